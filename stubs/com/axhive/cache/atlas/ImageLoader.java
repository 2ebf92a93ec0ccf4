// Stand-in for the axhive cache library's ImageLoader (private, not served): HTTP GET with a file cache
// in the app's cache dir, keyed by the given name and checked against the given md5.
package com.axhive.cache.atlas;

import android.content.Context;
import android.os.Handler;

import com.axhive.logging.LogFactory;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@Singleton
public class ImageLoader {

    public static class ImageLoaderResult {
        private final byte[] rawImage;

        ImageLoaderResult(byte[] rawImage) {
            this.rawImage = rawImage;
        }

        public byte[] getRawImage() {
            return rawImage;
        }
    }

    public interface LoadedCallback {
        void loaded(ImageLoaderResult result);
    }

    private final File cacheDir;

    @Inject
    public ImageLoader(Context context) {
        cacheDir = new File(context.getApplicationContext().getCacheDir(), "images");
    }

    /**
     * Returns the cached bytes when useCache is set and their md5 equals md5, otherwise downloads
     * them (and caches them when useCache is set). Null when the download fails.
     */
    public ImageLoaderResult loadImage(String url, String name, String md5, boolean useCache) {
        File file = new File(cacheDir, name);
        try {
            if (useCache && file.isFile()) {
                byte[] cached = Files.readAllBytes(file.toPath());
                if (md5Hex(cached).equalsIgnoreCase(md5)) {
                    return new ImageLoaderResult(cached);
                }
            }
            byte[] bytes = download(url);
            if (useCache) {
                cacheDir.mkdirs();
                Files.write(file.toPath(), bytes);
            }
            return new ImageLoaderResult(bytes);
        } catch (IOException e) {
            LogFactory.get().e(ImageLoader.class, "Cannot load image " + url, e);
            return null;
        }
    }

    /** Loads on a worker thread; the callback runs through handler, or on the worker when it is null. */
    public void asyncLoadImage(final String url, final String name, final String md5, final boolean useCache,
                               final LoadedCallback callback, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ImageLoaderResult result = loadImage(url, name, md5, useCache);
                if (handler == null) {
                    callback.loaded(result);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.loaded(result);
                        }
                    });
                }
            }
        }, "ImageLoader").start();
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                return in.readAllBytes();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String md5Hex(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
