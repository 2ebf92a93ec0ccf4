// Stand-in for the AdMarvel ad SDK's AdMarvelUtils (SDK not served): only the error reason is used.
package com.admarvel.android.ads;

public class AdMarvelUtils {

    public enum ErrorReason {
        NO_AD_FOUND
    }
}
