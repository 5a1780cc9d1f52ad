/*
 * Shows a splash ad whose creative is a cached video filling the root layout, with a content layer
 * stacked over it that receives clicks. initPlayer builds the layers, and bindData takes the first
 * video file of the first material, resolves its cache path and starts playback, keeping the ad as
 * videoAdData. The player callbacks drive the rest. onPrepare wires the click area, skip area and
 * countdown and reports the show, while onComplete and onError pass the outcome to skipController.
 * destroy lets the base tear down first and then releases the player.
 */
package com.ixtavio.mobad.biz.ui.splash;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixtavio.cmn.an.log.LogUtils;
import com.ixtavio.cmn.an.text.StringUtils;
import com.ixtavio.cmn.cache.CacheFileUtils;
import com.ixtavio.mobad.biz.ui.data.AdItemData;
import com.ixtavio.mobad.biz.ui.data.MaterialData;
import com.ixtavio.mobad.biz.ui.data.MaterialFileData;
import com.ixtavio.mobad.biz.ui.util.ClickAreaType;
import com.ixtavio.mobad.biz.ui.view.splash.SplashAdConfig;

import java.util.List;

public final class FullVideoSplashView extends BaseVideoSplashCreative {

    public FullVideoSplashView(Context context, SplashAdConfig adConfig, View mainView, boolean autoPlay,
                               boolean canJudgeScreenClick, SkipController skipController, List<View> customSkipViews) {
        super(context, adConfig, mainView, autoPlay, canJudgeScreenClick, skipController, customSkipViews);
    }

    @Override
    protected void initPlayer() {
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The video view is added first, so every later child of rootLayout draws above it.
        rootLayout.addView(videoController.getView(), layoutParams);
        // With autoPlay the main view is added here; without it no main view is added, and the
        // content layer below is not anchored above one.
        if (autoPlay) {
            addMainView();
        }

        contentLayout = new RelativeLayout(context);
        // The background added here stays until onPrepare hides it once the player reports it is
        // prepared.
        addBackground();
        layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (autoPlay) {
            // The content layer ends at the top edge of the view with id 1. The rule is set only
            // when autoPlay is true, the same case in which addMainView ran; without autoPlay the
            // layer covers the whole root.
            layoutParams.addRule(RelativeLayout.ABOVE, 1);
        }

        rootLayout.addView(contentLayout, layoutParams);
    }

    @Override
    public void onDetach() {
        // Unlike the image creatives, whose onDetach is empty, detaching here clears the views in
        // the base.
        super.clearViews();
    }

    @Override
    public void onStart() {
        LogUtils.debug("FullVideoSplash", "onStart");
    }

    @Override
    public void onPrepare() {
        LogUtils.debug("FullVideoSplash", "onPrepare");
        // Setup errors are logged and swallowed, so a failure does not propagate out of the player
        // callback.
        try {
            hideBackground();
            if (volumeImage != null) {
                volumeImage.setVisibility(View.VISIBLE);
            }
            // videoAdData is the ad that bindData stored just before calling play, so the click
            // area, skip area and countdown use the ad that is playing.
            bindClickListener(contentLayout, videoAdData, ClickAreaType.Video);
            addSkipArea(videoAdData);
            startCountdown(videoAdData);
            if (skipController != null) {
                skipController.onAdShow(rootLayout, videoAdData);
            }
        } catch (Exception e1) {
            LogUtils.debug("FullVideoSplash", "", e1);
        }
    }

    @Override
    public void onPause() {
        LogUtils.debug("FullVideoSplash", "onPause");
    }

    @Override
    public void onComplete() {
        LogUtils.debug("FullVideoSplash", "onComplete");
        try {
            if (skipController != null) {
                skipController.onVideoComplete(videoAdData);
            }
        } catch (Exception e1) {
            LogUtils.debug("FullVideoSplash", "", e1);
        }
    }

    @Override
    public void onError(int code, String msg) {
        LogUtils.debug("FullVideoSplash", "onError errCode=" + code + ",errMsg=" + (msg == null ? "null" : msg));
        try {
            if (skipController != null) {
                // The view argument is null, and the message joins code and text with no
                // separator. For example, code 1 and "x" give "1x", and a null msg gives "1null".
                skipController.onAdError(null, code + msg);
            }
        } catch (Exception e1) {
            LogUtils.debug("FullVideoSplash", "", e1);
        }
    }

    @Override
    public void onResume() {
        LogUtils.debug("FullVideoSplash", "onResume");
    }

    /**
     * Does nothing when the ad or its first material is missing. The corner view goes bottom-left
     * with autoPlay and top-left without it. Playback starts only when the first video file maps
     * to a non-empty path; otherwise the controls are still added, but videoAdData stays unset and
     * nothing plays.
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

        addVolumeButton(adItemData);
        if (autoPlay) {
            addBottomLeftView(adItemData);
        } else {
            addTopLeftView(adItemData);
        }

        List<MaterialFileData> fileDataList = materialData.getVideoFileList();
        if (fileDataList != null && fileDataList.size() > 0) {
            MaterialFileData materialFileData = fileDataList.get(0);
            if (materialFileData != null) {
                // The URL is mapped to a file path through CacheFileUtils; a null or empty path
                // skips playback.
                String filePath = CacheFileUtils.getFilePath(context, materialFileData.getUrl());
                if (!StringUtils.isNullOrEmpty(filePath)) {
                    // videoAdData is set before play, so callbacks fired by playback find it.
                    videoAdData = adItemData;
                    videoController.setVideoPath(filePath);
                    videoController.play();
                }
            }
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // The base stops the countdown and clears the views; then the player is released. An
        // exception there is logged and swallowed.
        try {
            LogUtils.debug("FullVideoSplash", "destroyAd");
            if (videoController != null) {
                videoController.release();
            }
        } catch (Exception e1) {
            LogUtils.debug("FullVideoSplash", "");
        }
    }

    @Override
    public void onBufferingStart() {
        LogUtils.debug("FullVideoSplash", "onBufferingStart");
    }

    @Override
    public void onBufferingEnd() {
        LogUtils.debug("FullVideoSplash", "onBufferingEnd");
    }

}
