/*
 * A map from URL to Bitmap shared across the process. It is synchronized on the class, so
 * background download tasks and the main thread can both use it. Null images are not stored, and
 * entries stay until clearCache.
 */
package jp.co.sydenix.gl;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * URLごとの画像キャッシュ
 */
public class ImageCache {
    private static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

    public static synchronized Bitmap getImage(String key) {
        return cache.get(key);
    }

    public static synchronized void setImage(String key, Bitmap image) {
        if (image != null) {
            cache.put(key, image);
        }
    }

    public static synchronized void clearCache() {
        cache.clear();
    }
}
