package com.ixtavio.cmn.an.syssvc.display;

import android.content.Context;

/**
 * dp 与 px 换算
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * dp to px, rounded to the nearest pixel.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * dp to px, the fraction cut off.
     */
    public static int dpToPxTruncated(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
}
