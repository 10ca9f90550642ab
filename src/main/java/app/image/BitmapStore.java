/*
 * Holds Lottie image assets by key together with a slash-terminated base path, and attaches
 * decoded bitmaps to them.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import java.util.Map;

import com.airbnb.lottie.LottieImageAsset;

public final class BitmapStore {

    public static final Object LOCK;

    public final Context context;

    public final String baseUrl;
    public final Map entries;

    public BitmapStore(Drawable.Callback drawable, String baseUrl, Map assets) {
        // Adds a trailing slash, so images becomes images/; null or empty stays as is.
        if (!TextUtils.isEmpty(baseUrl) && baseUrl.charAt(baseUrl.length() - 1) != '/') {
            baseUrl = baseUrl + '/';
        }
        this.baseUrl = baseUrl;
        this.entries = assets;
        // Application context of a View callback, otherwise null.
        context = (drawable instanceof View) ? ((View) drawable).getContext().getApplicationContext() : null;
    }

    public void setBitmap(String key, Bitmap bitmap) {
        // LOCK is static, so setBitmap calls on every store are serialised; a key missing from
        // entries causes a NullPointerException.
        synchronized (LOCK) {
            LottieImageAsset asset = (LottieImageAsset) entries.get(key);
            asset.setBitmap(bitmap);
        }
    }

    static {
        LOCK = new Object();
    }
}
