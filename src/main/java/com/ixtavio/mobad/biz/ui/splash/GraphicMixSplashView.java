/*
 * Builds a splash ad that shows the ad's icon with a title, a description and a call-to-action
 * button. A blurred copy of the icon is set as the background of the full-size image view.
 * createViews lays out the content layer once: the background image, a centred column of icon,
 * title and description pushed down by a screen-size-dependent margin, and a hidden button at the
 * bottom. bindData then fills these from the first material, shows the button, adds the skip area
 * and countdown and reports the show to skipController. destroy detaches the images, recycles the
 * bitmaps, blanks the texts and removes the click listeners.
 */
package com.ixtavio.mobad.biz.ui.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavio.cmn.an.io.assets.AssetUtils;
import com.ixtavio.cmn.an.log.LogUtils;
import com.ixtavio.cmn.an.syssvc.display.ScreenUtils;
import com.ixtavio.cmn.module.ui.view.AssetButton;
import com.ixtavio.cmn.module.ui.view.BlurUtils;
import com.ixtavio.mobad.biz.ui.data.AdItemData;
import com.ixtavio.mobad.biz.ui.data.MaterialData;
import com.ixtavio.mobad.biz.ui.data.MaterialFileData;
import com.ixtavio.mobad.biz.ui.util.ClickAreaType;
import com.ixtavio.mobad.biz.ui.util.SplashViewUtils;
import com.ixtavio.mobad.biz.ui.view.image.RoundCornerImageView;
import com.ixtavio.mobad.biz.ui.view.splash.SplashAdConfig;

import java.util.List;

public final class GraphicMixSplashView extends BaseSplashCreative {
    /**
     * Asset file names, loaded through AssetUtils in createViews or handed to AssetButton.
     */
    private final String bgImageFileName = "opos_module_biz_ui_splash_graphic_mix_ad_bg_img.png";
    private final String clickButtonImageFileName = "opos_module_biz_ui_splash_click_bn_img.png";
    private final String clickButtonBgFileName = "opos_module_biz_ui_splash_click_bn_img.png";
    private final String titleLeftSideImageFileName = "opos_module_biz_ui_splash_title_tv_left_side_img.png";
    private final String titleRightSideImageFileName = "opos_module_biz_ui_splash_title_tv_right_side_img.png";
    private final String iconBgImageFileName = "opos_module_biz_ui_splash_icon_bg_img.png";
    private RoundCornerImageView iconImageView;
    private ImageView bgImageView;
    private AssetButton clickButton;
    private TextView titleTextView;
    private TextView descTextView;
    /**
     * Bitmaps held by this view and recycled in destroy. bgBitmap is loaded in createViews, while
     * iconBitmap and blurBitmap are made in bindData.
     */
    private Bitmap iconBitmap;
    private Bitmap bgBitmap;
    private Bitmap blurBitmap;
    private RelativeLayout titleLayout;

    public GraphicMixSplashView(Context context, SplashAdConfig adConfig, View mainView, SkipController skipController,
                                List<View> customSkipViews) {
        super(context, adConfig, mainView, skipController, customSkipViews);
    }

    @Override
    public void createViews() {

        // The main view goes into the root first. contentLayout is added last, with a rule that
        // ends it above the view with id 1.
        addMainView();

        contentLayout = new RelativeLayout(context);

        bgImageView = new ImageView(context);
        bgImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        bgBitmap = AssetUtils.getBitmap(context, bgImageFileName);
        bgImageView.setImageBitmap(bgBitmap);
        RelativeLayout.LayoutParams bgParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        contentLayout.addView(bgImageView, bgParams);

        titleLayout = new RelativeLayout(context);
        titleLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        RelativeLayout iconLayout = new RelativeLayout(context);
        iconLayout.setId(2);
        // The padding frames the 85 dp icon inside the 109 dp box: 12 + 85 + 12 = 109 wide and 8 +
        // 85 + 16 = 109 high.
        iconLayout.setPadding(ScreenUtils.dip2px(context, 12), ScreenUtils.dip2px(context, 8),
                ScreenUtils.dip2px(context, 12), ScreenUtils.dip2px(context, 16));
        SplashViewUtils.setBackground(iconLayout, AssetUtils.getDrawable(context, iconBgImageFileName));

        iconImageView = new RoundCornerImageView(context, 33f);
        iconImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams imageParams =
                new RelativeLayout.LayoutParams(ScreenUtils.dip2px(context, 85), ScreenUtils.dip2px(context, 85));
        iconLayout.addView(iconImageView, imageParams);

        RelativeLayout.LayoutParams iconLayoutParams =
                new RelativeLayout.LayoutParams(ScreenUtils.dip2px(context, 109), ScreenUtils.dip2px(context, 109));
        iconLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleLayout.addView(iconLayout, iconLayoutParams);

        titleTextView = new TextView(context);
        titleTextView.setId(3);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextColor(Color.parseColor("#ffffff"));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        titleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // At most 9 ems wide and on one line, so a long title is cut with an ellipsis at the end.
        titleTextView.setMaxEms(9);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setSingleLine();

        Drawable lDrawable = AssetUtils.getDrawable(context, titleLeftSideImageFileName);
        // Each side image is half as wide as it is tall, sized from the 22 sp title text size. For
        // example, if 22 sp is 66 px, the bounds are 33 by 66 px and the padding between image and
        // text is 33 px.
        lDrawable.setBounds(0, 0, ScreenUtils.sp2px(context, 22) / 2, ScreenUtils.sp2px(context, 22));
        Drawable rDrawable = AssetUtils.getDrawable(context, titleRightSideImageFileName);
        rDrawable.setBounds(0, 0, ScreenUtils.sp2px(context, 22) / 2, ScreenUtils.sp2px(context, 22));
        titleTextView.setCompoundDrawables(lDrawable, null, rDrawable, null);
        titleTextView.setCompoundDrawablePadding(ScreenUtils.sp2px(context, 22) / 2);
        RelativeLayout.LayoutParams textParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Id 2 places the title below iconLayout.
        textParams.addRule(RelativeLayout.BELOW, 2);
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textParams.topMargin = ScreenUtils.dip2px(context, 12);
        titleLayout.addView(titleTextView, textParams);

        descTextView = new TextView(context);
        descTextView.setGravity(Gravity.CENTER);
        descTextView.setTextColor(Color.parseColor("#ffffff"));
        descTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // At most 13 ems and one line, ellipsized at the end like the title.
        descTextView.setMaxEms(13);
        descTextView.setEllipsize(TextUtils.TruncateAt.END);
        descTextView.setSingleLine();
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Id 3 places the description below the title.
        params.addRule(RelativeLayout.BELOW, 3);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = ScreenUtils.dip2px(context, 10);
        titleLayout.addView(descTextView, params);

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Top margin in dp for the icon and title column: 202 on large or long screens, otherwise
        // 182 on medium screens, else 144. The large or long test comes first, so it wins when
        // several tests match.
        int xTop = 144;
        if (isLargeScreen() || isLongScreen()) {
            xTop = 202;
        } else if (isMediumScreen()) {
            xTop = 182;
        }

        layoutParams.topMargin = ScreenUtils.dip2px(context, xTop);
        contentLayout.addView(titleLayout, layoutParams);

        clickButton = new AssetButton(context, clickButtonBgFileName, clickButtonImageFileName);
        clickButton.setGravity(Gravity.CENTER);
        clickButton.setTextColor(Color.WHITE);
        clickButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // Hidden until bindData sets its text and shows it; it stays hidden if bindData returns
        // early.
        clickButton.setVisibility(View.GONE);
        // A 176 by 38 dp button, centred horizontally, 40 dp above the bottom of contentLayout.
        params = new RelativeLayout.LayoutParams(ScreenUtils.dip2px(context, 176), ScreenUtils.dip2px(context, 38));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.bottomMargin = ScreenUtils.dip2px(context, 40);
        contentLayout.addView(clickButton, params);

        RelativeLayout.LayoutParams paramsRoot =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // contentLayout ends at the top edge of the view with id 1 instead of covering the whole
        // root.
        paramsRoot.addRule(RelativeLayout.ABOVE, 1);
        rootLayout.addView(contentLayout, paramsRoot);
    }

    @Override
    public void onDetach() {

    }

    /**
     * Returns without changes when the ad or its first material is missing, which leaves the
     * button hidden. Clicks on contentLayout and on clickButton are bound with different area
     * types, NonClickBt and ClickBt, so the two targets are reported apart.
     */
    public void bindData(final AdItemData adItemData) {
        if (adItemData == null) {
            return;
        }

        final List<MaterialData> materialDataList = adItemData.getMaterialDataList();
        final MaterialData materialData =
                materialDataList == null || materialDataList.isEmpty() ? null : materialDataList.get(0);
        if (materialData == null) {
            return;
        }

        addBottomLeftView(adItemData);
        bindClickListener(contentLayout, adItemData, ClickAreaType.NonClickBt);
        bindClickListener(clickButton, adItemData, ClickAreaType.ClickBt);
        if (adItemData != null) {
            clickButton.setText(getClickButtonText(adItemData));
            clickButton.setVisibility(View.VISIBLE);
        }
        List<MaterialFileData> iconFileList = materialData.getIconFileList();
        if (iconFileList != null && iconFileList.size() > 0) {
            MaterialFileData materialFileData = iconFileList.get(0);
            if (materialFileData != null) {
                // The icon is decoded at the 85 dp size of iconImageView, and the blur is made
                // from that bitmap. If decoding fails, the icon stays empty and no blur is made,
                // but the skip area, countdown and texts below are still set.
                iconBitmap = SplashViewUtils.decodeBitmap(materialFileData.getUrl(), ScreenUtils.dip2px(context, 85),
                        ScreenUtils.dip2px(context, 85));
                if (iconBitmap != null) {
                    blurBitmap = BlurUtils.blur(context, iconBitmap);
                    SplashViewUtils.setBackground(bgImageView, new BitmapDrawable(blurBitmap));
                    iconImageView.setImageBitmap(iconBitmap);
                }
            }
        }

        addSkipArea(adItemData);
        startCountdown(adItemData);

        // setTextOrEmpty is also used by destroy to blank both texts.
        setTextOrEmpty(titleTextView, materialData.getTitle());
        setTextOrEmpty(descTextView, materialData.getDesc());
        if (skipController != null) {
            skipController.onAdShow(rootLayout, adItemData);
        }

    }

    @Override
    public void destroy() {
        // super.destroy runs first. The rest sits in one try, so an exception in any step skips
        // the remaining cleanup and is only logged.
        super.destroy();
        try {
            // iconImageView sits inside iconLayout, which is not kept in a field, so the image is
            // removed through its parent.
            if (iconImageView != null) {
                ((ViewGroup) iconImageView.getParent()).removeView(iconImageView);
            }
            if (bgImageView != null) {
                contentLayout.removeView(bgImageView);
            }
            // Each bitmap is recycled only when present and not yet recycled, and its field is
            // then cleared, so a second destroy skips it.
            if (iconBitmap != null && !iconBitmap.isRecycled()) {
                iconBitmap.recycle();
                iconBitmap = null;
                LogUtils.debug("GraphicMixSplash", "mIconBitmap.recycle()");
            }
            if (bgBitmap != null && !bgBitmap.isRecycled()) {
                bgBitmap.recycle();
                bgBitmap = null;
                LogUtils.debug("GraphicMixSplash", "mBgBitmap.recycle()");
            }
            if (blurBitmap != null && !blurBitmap.isRecycled()) {
                blurBitmap.recycle();
                blurBitmap = null;
                LogUtils.debug("GraphicMixSplash", "mBlurBitmap.recycle()");
            }
            setTextOrEmpty(titleTextView, "");
            setTextOrEmpty(descTextView, "");
            // Removes the two listeners bound in bindData.
            unbindClickListener(contentLayout);
            unbindClickListener(clickButton);
        } catch (Exception e) {
            LogUtils.debug("GraphicMixSplash", "");
        }
    }

}
