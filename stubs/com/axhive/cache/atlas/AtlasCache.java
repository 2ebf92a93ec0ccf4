// Stand-in for the axhive cache library's AtlasCache (private, not served): loads drawables through
// ImageLoader off the main thread, keeps them in memory by url and delivers them through a Handler.
package com.axhive.cache.atlas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.google.inject.Inject;

import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AtlasCache {

    public interface LoadDrawableCallback {
        void loaded(Drawable drawable, Object cookie);
    }

    private final Context context;
    private final ImageLoader imageLoader;
    private final ImageDecoder imageDecoder = new ImageDecoder();
    private final Map<String, Drawable> drawables = new ConcurrentHashMap<String, Drawable>();
    private volatile boolean active = true;
    // Bumped by cancelAll: loads requested before it never deliver.
    private volatile int generation;

    @Inject
    public AtlasCache(Context context, ImageLoader imageLoader) {
        this.context = context.getApplicationContext();
        this.imageLoader = imageLoader;
    }

    /**
     * Delivers loaded(drawable or null, cookie) through handler. A drawable already in memory is
     * answered from there; otherwise it is loaded, decoded and scaled to width/height (one of them
     * given keeps the aspect ratio). A null fileName is derived from the url.
     */
    @SuppressWarnings("deprecation")
    public void loadOrGetDrawable(final String url, String fileName, String md5, final Integer width,
                                  final Integer height, boolean useCache, final Object cookie,
                                  final LoadDrawableCallback callback, final Handler handler) {
        final int requestGeneration = generation;
        Drawable cached = drawables.get(url);
        if (cached != null) {
            deliver(cached, cookie, callback, handler, requestGeneration);
            return;
        }
        String name = fileName != null ? fileName : URLEncoder.encode(url);
        imageLoader.asyncLoadImage(url, name, md5, useCache, new ImageLoader.LoadedCallback() {
            @Override
            public void loaded(ImageLoader.ImageLoaderResult result) {
                Drawable drawable = result == null ? null : toDrawable(result.getRawImage(), width, height);
                if (drawable != null) {
                    drawables.put(url, drawable);
                }
                deliver(drawable, cookie, callback, handler, requestGeneration);
            }
        }, null);
    }

    /** Pending loads do not deliver. */
    public void cancelAll() {
        active = false;
        generation++;
    }

    /** Loads deliver again. */
    public void activate() {
        active = true;
    }

    private Drawable toDrawable(byte[] raw, Integer width, Integer height) {
        Bitmap bitmap = imageDecoder.decode(raw, false, false, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            return null;
        }
        if (width != null || height != null) {
            int w = width != null ? width : bitmap.getWidth() * height / bitmap.getHeight();
            int h = height != null ? height : bitmap.getHeight() * width / bitmap.getWidth();
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    private void deliver(final Drawable drawable, final Object cookie, final LoadDrawableCallback callback,
                         Handler handler, final int requestGeneration) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (active && requestGeneration == generation) {
                    callback.loaded(drawable, cookie);
                }
            }
        });
    }
}
