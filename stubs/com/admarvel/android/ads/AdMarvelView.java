// Stand-in for the AdMarvel ad SDK's AdMarvelView (SDK not served): a plain FrameLayout whose ad
// requests are answered on the main thread with "no ad found". Never shows an ad.
package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * requestNewAd ignores its parameters, partner id, site id and activity, and posts to the main
 * looper; the listener set when that post runs, not at the call, hears onRequestAd, then
 * onFailedToReceiveAd.
 */
public class AdMarvelView extends FrameLayout {

    public interface AdMarvelViewListener {
        void onRequestAd(AdMarvelView view);

        void onReceiveAd(AdMarvelView view);

        void onFailedToReceiveAd(AdMarvelView view, int errorCode, AdMarvelUtils.ErrorReason errorReason);

        void onExpand();

        void onClose();

        void onClickAd(AdMarvelView view, String url);
    }

    private AdMarvelViewListener listener;
    private boolean enableAutoScaling;

    public AdMarvelView(Context context) {
        super(context);
    }

    public AdMarvelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Null removes the listener. */
    public void setListener(AdMarvelViewListener listener) {
        this.listener = listener;
    }

    public void setEnableAutoScaling(boolean enableAutoScaling) {
        this.enableAutoScaling = enableAutoScaling;
    }

    public void requestNewAd(Map<String, Object> params, String partnerId, String siteId, Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRequestAd(AdMarvelView.this);
                    listener.onFailedToReceiveAd(AdMarvelView.this, AdMarvelUtils.ErrorReason.NO_AD_FOUND.ordinal(),
                            AdMarvelUtils.ErrorReason.NO_AD_FOUND);
                }
            }
        });
    }
}
