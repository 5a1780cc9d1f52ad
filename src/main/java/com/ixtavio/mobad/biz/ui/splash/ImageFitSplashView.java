/*
 * Shows a splash ad as a single image that fills the area above the bottom region. createViews
 * adds the main view and a content layer holding a full-size ImageView. bindData decodes the first
 * image of the first material for the screen width and for the screen height minus the bottom area
 * height. It then picks the scale type, adds the skip area and countdown and reports the show.
 * destroy removes the image view and recycles the bitmap.
 */
package com.ixtavio.mobad.biz.ui.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtavio.cmn.an.log.LogUtils;
import com.ixtavio.cmn.an.syssvc.display.ScreenUtils;
import com.ixtavio.mobad.biz.ui.data.AdItemData;
import com.ixtavio.mobad.biz.ui.data.MaterialData;
import com.ixtavio.mobad.biz.ui.data.MaterialFileData;
import com.ixtavio.mobad.biz.ui.util.ClickAreaType;
import com.ixtavio.mobad.biz.ui.util.SplashViewUtils;
import com.ixtavio.mobad.biz.ui.view.splash.SplashAdConfig;

import java.util.List;

public final class ImageFitSplashView extends BaseSplashCreative {
    private ImageView imageView;
    private Bitmap bitmap;

    public ImageFitSplashView(Context context, SplashAdConfig adConfig, View mainView, SkipController skipController,
                              List<View> customSkipViews) {
        super(context, adConfig, mainView, skipController, customSkipViews);
    }

    @Override
    public void createViews() {

        addMainView();

        contentLayout = new RelativeLayout(context);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        contentLayout.addView(imageView, params);

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The content layer ends at the top edge of the view with id 1, rather than covering the
        // whole root.
        params.addRule(RelativeLayout.ABOVE, 1);
        rootLayout.addView(contentLayout, params);
    }

    @Override
    public void onDetach() {
    }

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
        // Clicks are bound on the image itself, whereas ImageSplashView binds its content layer.
        bindClickListener(imageView, adItemData, ClickAreaType.NonClickBt);

        List<MaterialFileData> fileDataList = materialData.getImageFileList();
        if (fileDataList != null && fileDataList.size() > 0) {
            MaterialFileData materialFileData = fileDataList.get(0);
            if (materialFileData != null) {
                // Target height for decoding and for the scale test. For example, a 2400 px screen
                // with a 300 px bottom area gives 2100 px.
                int height = ScreenUtils.getScreenHeight(context) - SplashViewUtils.getBottomAreaHeight(context);
                bitmap = SplashViewUtils.decodeFitBitmap(materialFileData.getUrl(), ScreenUtils.getScreenWidth(context), height);
                if (bitmap != null) {
                    // FIT_XY stays unless shouldUseMatrixScale asks for MATRIX. Note the argument
                    // order: area height and width first, then bitmap height and width.
                    if (SplashViewUtils.shouldUseMatrixScale(height, ScreenUtils.getScreenWidth(context), bitmap.getHeight(),
                            bitmap.getWidth())) {
                        imageView.setScaleType(ImageView.ScaleType.MATRIX);
                    }
                    imageView.setImageBitmap(bitmap);
                }
            }
        }

        // These run even when no image was decoded.
        addSkipArea(adItemData);
        startCountdown(adItemData);
        if (skipController != null) {
            skipController.onAdShow(rootLayout, adItemData);
        }
    }

    @Override
    public void destroy() {
        // super.destroy runs first; if a later step throws, the remaining steps are skipped and
        // the exception is only logged.
        super.destroy();
        try {
            if (imageView != null) {
                contentLayout.removeView(imageView);
            }
            // The bitmap is recycled only when present and not yet recycled, and the field is then
            // cleared, so a repeated destroy skips it.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
                LogUtils.debug("ImgSplash", "mImgBitmap.recycle()");
            }
        } catch (Exception e) {
            LogUtils.debug("ImgSplash", "");
        }
    }

}
