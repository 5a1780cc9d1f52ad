package com.ixtavio.mobad.biz.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.ixtavio.cmn.an.syssvc.display.DisplayUtils;
import com.ixtavio.mobad.biz.ui.data.AdItemData;

/**
 * 开屏视图工具
 */
public final class SplashViewUtils {
    /**
     * Height of the app's bottom area (its main view), in dp.
     */
    private static final int BOTTOM_AREA_DP = 100;

    private SplashViewUtils() {
    }

    /**
     * Whether the ad takes clicks on that area.
     */
    public static boolean isClickEnabled(AdItemData data, ClickAreaType areaType) {
        return data != null && data.isClickEnabled(areaType);
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static int getMainViewHeight(Context context) {
        return getBottomAreaHeight(context);
    }

    /**
     * The app's bottom area, in px.
     */
    public static int getBottomAreaHeight(Context context) {
        return DisplayUtils.dpToPx(context, BOTTOM_AREA_DP);
    }

    /**
     * Whether view lies inside parent, at any depth.
     */
    public static boolean containsView(ViewGroup parent, View view) {
        for (ViewParent p = view.getParent(); p != null; p = p.getParent()) {
            if (p == parent) {
                return true;
            }
        }
        return false;
    }

    /**
     * The image file at path, sampled down by powers of two while it stays at least width x height;
     * null when it can't be decoded.
     */
    public static Bitmap decodeBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The image file at path scaled to width, its aspect kept; null when it can't be decoded.
     */
    public static Bitmap decodeFitBitmap(String path, int width, int height) {
        Bitmap bitmap = decodeBitmap(path, width, height);
        if (bitmap == null || bitmap.getWidth() == width) {
            return bitmap;
        }
        int scaledHeight = Math.round((float) bitmap.getHeight() * width / bitmap.getWidth());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, Math.max(scaledHeight, 1), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * Whether the bitmap, drawn unscaled from the top-left, fills the target: as wide, at least as
     * high (the rest is cut at the bottom).
     */
    public static boolean shouldUseMatrixScale(int targetHeight, int targetWidth, int bitmapHeight, int bitmapWidth) {
        return bitmapWidth == targetWidth && bitmapHeight >= targetHeight;
    }
}
