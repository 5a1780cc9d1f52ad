/*
 * Screen measurements from the context's display metrics: dp converts through DisplayUtils'
 * rounded density, sp through the scaled density that follows the font-size setting, and width and
 * height come back in raw pixels.
 */
package com.ixtavio.cmn.an.syssvc.display;

import android.content.Context;

/**
 * 屏幕尺寸与单位换算
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int dip2px(Context context, float dp) {
        return DisplayUtils.dpToPx(context, dp);
    }

    public static int sp2px(Context context, float sp) {
        return Math.round(sp * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Screen width in px.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Screen height in px.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
