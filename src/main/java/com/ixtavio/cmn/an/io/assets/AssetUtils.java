/*
 * Opens a named file from the app's assets and decodes it as a bitmap, or wraps that bitmap as a
 * drawable tied to the app's resources; a failed open is logged and yields null, which getDrawable
 * passes on.
 */
package com.ixtavio.cmn.an.io.assets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ixtavio.cmn.an.log.LogUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Images read from the app's assets/.
 */
public final class AssetUtils {

    private AssetUtils() {
    }

    /**
     * The asset decoded, or null when it can't be read.
     */
    public static Bitmap getBitmap(Context context, String name) {
        // Try-with-resources closes the stream whether or not decoding succeeds.
        try (InputStream in = context.getAssets().open(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            LogUtils.error("AssetUtils", name, e);
            return null;
        }
    }

    public static Drawable getDrawable(Context context, String name) {
        Bitmap bitmap = getBitmap(context, name);
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }
}
