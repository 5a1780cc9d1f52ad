package com.ixtavio.mobad.biz.ui.creative;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavio.cmn.an.syssvc.display.DisplayUtils;
import com.ixtavio.cmn.an.text.StringUtils;
import com.ixtavio.mobad.biz.ui.data.AdItemData;

/**
 * 广告创意基类: builds a creative's views and holds what all creatives share (the click points, the
 * ad label, the screen's kind).
 */
public abstract class BaseCreativeView {

    /**
     * Down x, down y, up x, up y of the last touch, for the click report.
     */
    protected final int[] clickPoints = new int[4];

    /**
     * 广告标识
     */
    protected TextView adLabelView;

    private final Context creativeContext;

    public BaseCreativeView(Context context) {
        this.creativeContext = context;
    }

    /**
     * Builds the creative's views.
     */
    public void buildViews() {
        createViews();
    }

    /**
     * Creates the creative's views; none unless a subclass has some.
     */
    public void createViews() {
    }

    /**
     * Frees what the creative holds.
     */
    public abstract void destroy();

    /**
     * Takes the creative away.
     */
    public void dismiss() {
        clearViews();
    }

    /**
     * Removes the ad label and frees the creative.
     */
    public void clearViews() {
        if (adLabelView != null && adLabelView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adLabelView.getParent()).removeView(adLabelView);
        }
        destroy();
    }

    protected void createAdLabel(AdItemData data) {
        adLabelView = new TextView(creativeContext);
        adLabelView.setText("广告");
        adLabelView.setTextColor(Color.WHITE);
        adLabelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
        adLabelView.setBackgroundColor(Color.argb(102, 0, 0, 0));
        int padding = DisplayUtils.dpToPx(creativeContext, 4);
        adLabelView.setPadding(padding, 0, padding, 0);
    }

    protected RelativeLayout.LayoutParams getAdLabelParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    protected void unbindClickListener(View view) {
        if (view != null) {
            view.setOnClickListener(null);
            view.setOnTouchListener(null);
            view.setClickable(false);
        }
    }

    /**
     * The ad's action text, "查看详情" when it has none.
     */
    protected String getActionText(AdItemData data) {
        return StringUtils.isNullOrEmpty(data.getActionText()) ? "查看详情" : data.getActionText();
    }

    protected String getClickButtonText(AdItemData data) {
        return getActionText(data);
    }

    /**
     * Whether the window has a display cutout.
     */
    protected boolean isNotchScreen() {
        if (Build.VERSION.SDK_INT < 28 || !(creativeContext instanceof Activity)) {
            return false;
        }
        WindowInsets insets = ((Activity) creativeContext).getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    /**
     * Whether the screen is at least twice as long as it is wide (18:9 and longer).
     */
    protected boolean isFullScreen() {
        DisplayMetrics metrics = creativeContext.getResources().getDisplayMetrics();
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        return shortSide > 0 && longSide >= 2 * shortSide;
    }

    protected boolean isLargeScreen() {
        return screenSize() >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    protected boolean isLongScreen() {
        return (creativeContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_LONG_MASK)
                == Configuration.SCREENLAYOUT_LONG_YES;
    }

    protected boolean isMediumScreen() {
        return screenSize() == Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    private int screenSize() {
        return creativeContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }
}
