// Stand-in for the axhive cache library's ImageDecoder (private, not served): decodes with BitmapFactory.
package com.axhive.cache.atlas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageDecoder {

    /** Returns null when the bytes cannot be decoded. */
    @SuppressWarnings("deprecation")
    public Bitmap decode(byte[] data, boolean purgeable, boolean inputShareable, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = purgeable;
        options.inInputShareable = inputShareable;
        options.inPreferredConfig = config;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
