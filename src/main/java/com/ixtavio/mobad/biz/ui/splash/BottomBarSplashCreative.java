/*
 * Splash base with a bottom action bar. It passes null for both the skip controller and the custom
 * views, so the default skip view and countdown are always used. buildBottomBar lays out a
 * translucent 60dp bar on the root with the app icon, the title and subtitle from AdTextData, and
 * an action label on the right that bindActionText fills. textData is assigned only after the base
 * constructor, which runs buildViews, so buildBottomBar must be called after that point. The ad
 * label and skip view are placed at the top of contentLayout.
 */
package com.ixtavio.mobad.biz.ui.splash;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavio.cmn.an.syssvc.display.DisplayUtils;
import com.ixtavio.mobad.biz.ui.util.SplashViewUtils;
import com.ixtavio.mobad.biz.ui.data.AdItemData;
import com.ixtavio.mobad.biz.ui.data.AdTextData;
import com.ixtavio.mobad.biz.ui.view.splash.SplashAdConfig;

/**
 * 带有底部跳转栏的开屏广告基类
 */
public abstract class BottomBarSplashCreative extends BaseSplashCreative {

    /**
     * 右侧图片
     */
    private final String rightSideImageName = "opos_module_biz_ui_land_splash_bottom_bar_right_side_img.png";

    /**
     * 底部跳转栏
     */
    protected RelativeLayout bottomBar;

    /**
     * 跳转按钮文本内容
     */
    protected TextView actionText;

    /**
     * 广告中标题文本内容
     */
    private TextView titleText;

    /**
     * 广告中子标题文本内容
     */
    private TextView subtitleText;

    /**
     * 应用图标
     */
    private ImageView iconImage;

    /**
     * 标题、子标题文本
     */
    private AdTextData textData;

    /**
     * @param context        上下文context
     * @param splashListener 事件监听对象
     * @param textData       标题、子标题文本
     * @param mainView       主视图
     */
    public BottomBarSplashCreative(Context context, SplashAdConfig splashListener,
                                   AdTextData textData, View mainView) {
        // With no controller, onAttachedToWindow skips its check and startCountdown binds its
        // close handler to skipView.
        super(context, splashListener, mainView, null, null);
        this.textData = textData;
    }

    /**
     * 构建底部跳转栏
     */
    protected final void buildBottomBar() {
        bottomBar = new RelativeLayout(context);
        bottomBar.setId(2);
        // Alpha 102 of 255 gives 40% black.
        bottomBar.setBackgroundColor(Color.argb(102, 0, 0, 0));

        // 构建 跳转按钮布局
        actionText = new TextView(context);
        actionText.setTextColor(Color.parseColor("#ffffff"));
        actionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        actionText.setGravity(Gravity.CENTER);
        Drawable drawable = com.ixtavio.cmn.an.io.assets.AssetUtils.getDrawable(context, rightSideImageName);
        // The bounds give an 8dp-wide image (half of 16dp) running from 0.96dp to 13.6dp down,
        // about 12.64dp tall. They must be set, because setCompoundDrawables, unlike the
        // WithIntrinsicBounds variant, uses the bounds as given.
        drawable.setBounds(0, DisplayUtils.dpToPxTruncated(context, 0.96f),
                DisplayUtils.dpToPxTruncated(context, 16f) / 2, DisplayUtils.dpToPxTruncated(context, 13.6f));
        actionText.setCompoundDrawables(null, null, drawable, null);
        actionText.setCompoundDrawablePadding(DisplayUtils.dpToPxTruncated(context, 16f) / 2);
        RelativeLayout.LayoutParams actionTextParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        actionTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        actionTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        actionTextParams.rightMargin = DisplayUtils.dpToPx(context, 27);
        bottomBar.addView(actionText, actionTextParams);

        // 构建 图标布局
        iconImage = new ImageView(context);
        iconImage.setId(5);
        iconImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // Uses the host app's own icon; if none is returned, the image stays empty.
        Drawable iconDrawable = com.ixtavio.cmn.an.syssvc.pkg.PackageUtils.getAppIcon(context, context.getPackageName());
        if (iconDrawable != null) {
            iconImage.setImageDrawable(iconDrawable);
        }
        RelativeLayout.LayoutParams iconParam = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(context, 50),
                DisplayUtils.dpToPx(context, 50));
        iconParam.leftMargin = DisplayUtils.dpToPx(context, 39);
        iconParam.addRule(RelativeLayout.CENTER_VERTICAL);
        bottomBar.addView(iconImage, iconParam);

        // 构建 标题布局
        titleText = new TextView(context);
        // Id 6 lets the subtitle sit BELOW the title, and id 5 on the icon lets both texts sit
        // RIGHT_OF it.
        titleText.setId(6);
        titleText.setTextColor(Color.parseColor("#ffffff"));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        titleText.setGravity(Gravity.CENTER);
        // At most 15 ems on one line, cut with an ellipsis at the end; the subtitle follows the
        // same rule.
        titleText.setMaxEms(15);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setSingleLine();
        titleText.setText(textData.getTitle());
        RelativeLayout.LayoutParams titleTextParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(context, 14));
        titleTextParams.leftMargin = DisplayUtils.dpToPx(context, 6);
        // Vertical stack: 17dp margin + 14dp title + 5dp gap + 12dp subtitle = 48dp inside the
        // 60dp bar.
        titleTextParams.topMargin = DisplayUtils.dpToPx(context, 17);
        titleTextParams.addRule(RelativeLayout.RIGHT_OF, 5);
        bottomBar.addView(titleText, titleTextParams);

        // 构建 子标题布局
        subtitleText = new TextView(context);
        // Alpha 0x7f makes the subtitle about half-transparent white.
        subtitleText.setTextColor(Color.parseColor("#7fffffff"));
        subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
        subtitleText.setGravity(Gravity.CENTER);
        subtitleText.setMaxEms(15);
        subtitleText.setEllipsize(TextUtils.TruncateAt.END);
        subtitleText.setSingleLine();
        subtitleText.setText(textData.getSubtitle());
        RelativeLayout.LayoutParams subtitleTextParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(context, 12));
        subtitleTextParams.leftMargin = DisplayUtils.dpToPx(context, 6);
        subtitleTextParams.topMargin = DisplayUtils.dpToPx(context, 5);
        subtitleTextParams.addRule(RelativeLayout.RIGHT_OF, 5);
        subtitleTextParams.addRule(RelativeLayout.BELOW, 6);
        bottomBar.addView(subtitleText, subtitleTextParams);

        // 添加底部跳转布局
        RelativeLayout.LayoutParams bottomBarParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context, 60));
        // The bar spans the full width at 60dp high. It is pinned to the bottom of rootLayout, not
        // contentLayout.
        bottomBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(bottomBar, bottomBarParams);
    }

    @Override
    protected final void addBottomLeftView(AdItemData data) {
        // Despite the inherited name, this places the label at the top-left, 27dp in and 22dp
        // down. The 22dp is fixed here rather than taken from getTopOffset.
        createAdLabel(data);
        RelativeLayout.LayoutParams params = getAdLabelParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.leftMargin = DisplayUtils.dpToPx(context, 27);
        params.topMargin = DisplayUtils.dpToPx(context, 22);
        contentLayout.addView(adLabelView, params);
    }

    /**
     * 绑定跳转按钮文本
     *
     * @param data 点击跳转参数对象
     */
    protected final void bindActionText(AdItemData data) {
        // actionText must already exist, so buildBottomBar has to run first. Null data leaves the
        // text and visibility unchanged; the label comes from the inherited getActionText.
        if (data != null) {
            actionText.setText(getActionText(data));
            actionText.setVisibility(View.VISIBLE);
        }
    }

    protected final void addSkipView(AdItemData data) {
        // Unlike addSkipArea, this ignores getSkipPosition and always pins the skip view top-right
        // in contentLayout at getTopOffset, with the same 64x27dp or 30x30dp sizes. It sets
        // skipView, which startCountdown and the countdown need, so it must run before them.
        skipView = new TextView(context);
        skipView.setGravity(Gravity.CENTER);
        skipView.setTextColor(Color.parseColor("#ffffff"));
        skipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
        if (data.isSkippable()) {
            SplashViewUtils.setBackground(skipView, com.ixtavio.cmn.an.io.assets.AssetUtils.
                    getDrawable(context, skipImageName));
        } else {
            SplashViewUtils.setBackground(skipView, com.ixtavio.cmn.an.io.assets.AssetUtils.
                    getDrawable(context, countdownImageName));
        }

        // 设置跳过按钮位置大小
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                DisplayUtils.dpToPx(context, data.isSkippable() ? 64 : 30),
                DisplayUtils.dpToPx(context, data.isSkippable() ? 27 : 30));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.topMargin = DisplayUtils.dpToPx(context, getTopOffset());
        params.rightMargin = DisplayUtils.dpToPx(context, 16);
        contentLayout.addView(skipView, params);
    }
}
