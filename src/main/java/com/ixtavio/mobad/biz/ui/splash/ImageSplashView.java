/*
 * Shows a splash ad as one image covering the whole screen, with a content layer on top that
 * receives the clicks. createViews stacks the ImageView and the layer in rootLayout. bindData
 * decodes the first image of the first material for the full screen size, picks the scale type,
 * adds the top-left view, skip area and countdown and reports the show. destroy removes the image
 * view and recycles the bitmap.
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

public final class ImageSplashView extends BaseSplashCreative {
    private ImageView imageView;
    private Bitmap bitmap;

    public ImageSplashView(Context context, SplashAdConfig adConfig, View mainView, SkipController skipController,
                           List<View> customSkipViews) {
        super(context, adConfig, mainView, skipController, customSkipViews);
    }

    @Override
    public void createViews() {
        // No main view is added and neither child is anchored, so both fill rootLayout.
        // contentLayout is added second and draws over the image.
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(imageView, layoutParams);

        contentLayout = new RelativeLayout(context);
        layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(contentLayout, layoutParams);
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

        addTopLeftView(adItemData);
        // Clicks go to contentLayout, which lies over the image, not to the image view itself.
        bindClickListener(contentLayout, adItemData, ClickAreaType.NonClickBt);

        List<MaterialFileData> fileDataList = materialData.getImageFileList();
        if (fileDataList != null && fileDataList.size() > 0) {
            MaterialFileData materialFileData = fileDataList.get(0);
            if (materialFileData != null) {
                // Decoded for the full screen, for example 1080 by 2400 px, whereas
                // ImageFitSplashView subtracts the bottom area height.
                bitmap = SplashViewUtils.decodeFitBitmap(materialFileData.getUrl(), ScreenUtils.getScreenWidth(context),
                        ScreenUtils.getScreenHeight(context));
                if (bitmap != null) {
                    // FIT_XY stays unless shouldUseMatrixScale, given screen height and width and
                    // then bitmap height and width, asks for MATRIX.
                    if (SplashViewUtils.shouldUseMatrixScale(ScreenUtils.getScreenHeight(context),
                            ScreenUtils.getScreenWidth(context), bitmap.getHeight(), bitmap.getWidth())) {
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
                // The image view was added straight to rootLayout, so it is removed from there and
                // not from contentLayout.
                rootLayout.removeView(imageView);
            }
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
