/*
 * Video variant of the splash base: the constructor creates a DefaultVideoPlayer that reports back
 * to this class, prepares it, mutes it and then calls the subclass hook initPlayer.
 * createRootLayout adds a hidden volume toggle whose state lives in soundOn, and both the toggle's
 * click and setMuted keep that flag in step with the player volume and the icon. Its own countdown
 * only updates the skip display and never closes the ad. A skippable ad binds its close handler to
 * the controller itself rather than to the custom skip views. A white mask placed in contentLayout
 * can be hidden later.
 */
package com.ixtavio.mobad.biz.ui.splash;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtavio.cmn.an.syssvc.display.DisplayUtils;
import com.ixtavio.mobad.biz.ui.data.AdItemData;
import com.ixtavio.mobad.biz.ui.widget.video.player.VideoPlayer;
import com.ixtavio.mobad.biz.ui.view.splash.SplashAdConfig;

import java.util.List;

/**
 * 视频开屏广告基类
 */
public abstract class BaseVideoSplashCreative extends BaseSplashCreative
        implements com.ixtavio.mobad.biz.ui.widget.video.player.listener.VideoPlayerListener {
    /**
     * 音量开关按钮
     */
    protected ImageView volumeImage;

    /**
     * 视频声音是否开启
     */
    protected boolean soundOn = false;

    /**
     * 视频播放器
     */
    protected VideoPlayer videoController;

    /**
     * 广告数据对象
     */
    protected AdItemData videoAdData;

    /**
     * 白色背景遮罩层
     */
    private ImageView mask;

    /**
     * 是否自动播放
     */
    protected boolean autoPlay = false;

    /**
     * Unlike the base task, reaching 0 or a click just ends the chain without calling onClose, so
     * nothing in this class closes the ad when the count runs out. Example: countdown 3 shows 3,
     * 2, 1, and the run at 0 stops.
     */
    private final Runnable videoCountdownTask = new Runnable() {
        @Override
        public void run() {
            if (!clicked && countdown > 0) {
                com.ixtavio.cmn.an.log.LogUtils.d("BaseVideoSplashCreative", "mCountdown=" + countdown);
                if (null != skipController) {
                    skipController.onSkipCountDown(countdown);
                } else {
                    // videoAdData is set by startCountdown before the first post, so it is
                    // non-null here.
                    if (videoAdData.isSkippable()) {
                        skipView.setText(String.format(skipTextFormat, countdown));
                    } else {
                        skipView.setText(String.format(countdownFormat, countdown));
                    }
                }
                --countdown;
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * 开屏视频创意布局
     *
     * @param context        上下文context
     * @param splashListener 事件监听对象
     * @param mainView       主视图
     * @param autoPlay       是否自动播放
     * @param skipController 自定义skip View关闭按钮
     * @param customViews    自定义skip View列表
     */
    public BaseVideoSplashCreative(Context context, SplashAdConfig splashListener,View mainView, boolean isReport,
         boolean autoPlay, SkipController skipController, List<View> customViews) {
        // super calls the overridden createRootLayout and the empty buildViews before this body
        // runs. This class's field initializers then run; volumeImage has none, so the value set
        // during super survives, but adding an initializer to it would reset it.
        super(context, splashListener, mainView,skipController, customViews);
        this.autoPlay = autoPlay;
        // The player gets this class as its listener along with the isReport flag. It is created
        // and prepared before initPlayer, so the subclass hook can use it.
        videoController = new com.ixtavio.mobad.biz.ui.widget.video.player.impl.DefaultVideoPlayer(context, this, isReport);
        videoController.prepare();
        // Starts at volume 0, matching soundOn = false and the off icon set in createRootLayout.
        videoController.setVolume(0F);
        // initPlayer runs inside this constructor, before any subclass constructor body or field
        // initializer, so subclass fields are still unset there.
        initPlayer();
     }

    @Override
    protected final void createRootLayout() {
        super.createRootLayout();
        // Built during the base constructor, so the volume button exists before any add method is
        // called. It stays GONE until something makes it visible; addVolumeButton only places it.
        volumeImage = new ImageView(context);
        volumeImage.setScaleType(ImageView.ScaleType.FIT_XY);
        volumeImage.setImageDrawable(com.ixtavio.cmn.an.io.assets.AssetUtils.getDrawable(
                context, "opos_module_biz_ui_cmn_volume_switch_off_img.png"));
        volumeImage.setVisibility(View.GONE);
        // Same down and up coordinate capture into clickPoints as the base listeners, so the click
        // sees this button's points.
        volumeImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((MotionEvent.ACTION_DOWN == event.getAction())
                        || (MotionEvent.ACTION_UP == event.getAction())) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            clickPoints[0] = (int) event.getX();
                            clickPoints[1] = (int) event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            clickPoints[2] = (int) event.getX();
                            clickPoints[3] = (int) event.getY();
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
        volumeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sound on sets volume 1 and the on icon, and sound off sets volume 0 and the off
                // icon. The assignments inside each branch repeat this toggle.
                soundOn = !soundOn;
                if (soundOn) {
                    videoController.setVolume(1F);
                    volumeImage.setImageDrawable(com.ixtavio.cmn.an.io.assets.AssetUtils.getDrawable(
                            context, "opos_module_biz_ui_cmn_volume_switch_on_img.png"));
                    soundOn = true;
                } else {
                    videoController.setVolume(0F);
                    volumeImage.setImageDrawable(com.ixtavio.cmn.an.io.assets.AssetUtils.getDrawable(
                            context, "opos_module_biz_ui_cmn_volume_switch_off_img.png"));
                    soundOn = false;
                }
            }
        });
    }

    @Override
    public final void buildViews() {
    }

    /**
     * 视频音量按键
     *
     * @param data 视图参数对象
     */
    protected final void addVolumeButton(AdItemData data) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                DisplayUtils.dpToPx(context, 30), DisplayUtils.dpToPx(context, 30));
        // Placed on the opposite edge from the skip control: skip positions 1 and 2 (bottom) put
        // this at the top with getTopOffset, and any other value puts it 13dp from the bottom. It
        // is always 13dp from the right in contentLayout, which must exist.
        switch (data.getSkipPosition()) {
            case 1:
            case 2:
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.topMargin = DisplayUtils.dpToPx(context, getTopOffset());
                break;
            default:
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.bottomMargin = DisplayUtils.dpToPx(context, 13);
                break;
        }
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.rightMargin = DisplayUtils.dpToPx(context, 13);
        contentLayout.addView(volumeImage, params);
    }

    /**
     * 设置视频声音
     *
     * @param mute 是否开启声音
     */
    public final void setMuted(boolean mute) {
        // true turns sound on (volume 1, on icon) and false turns it off. A call that matches the
        // current soundOn changes nothing, and nothing happens while volumeImage is null.
        if (null != volumeImage) {
            if (mute) {
                if (!soundOn) {
                    videoController.setVolume(1F);
                    volumeImage.setImageDrawable(com.ixtavio.cmn.an.io.assets.AssetUtils.getDrawable(
                            context, "opos_module_biz_ui_cmn_volume_switch_on_img.png"));
                    soundOn = true;
                }
            } else {
                if (soundOn) {
                    videoController.setVolume(0F);
                    volumeImage.setImageDrawable(com.ixtavio.cmn.an.io.assets.AssetUtils.getDrawable(
                            context, "opos_module_biz_ui_cmn_volume_switch_off_img.png"));
                    soundOn = false;
                }
            }
        }
    }

    /**
     * 初始化视频
     */
    protected abstract void initPlayer();

    /**
     * 添加视频后的背景图
     */
    protected final void addBackground() {
        // A full-size white cover added to contentLayout when called; views added later draw above
        // it. hideBackground does nothing if this was never called.
        mask = new ImageView(context);
        mask.setScaleType(ImageView.ScaleType.FIT_XY);
        mask.setImageDrawable(new ColorDrawable(Color.WHITE));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        contentLayout.addView(mask, params);
    }

    /**
     * 隐藏视频后的背景图
     */
    protected final void hideBackground() {
        // Any exception while hiding is logged and then ignored.
        try {
            if (null != mask) {
                mask.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            com.ixtavio.cmn.an.log.LogUtils.d("BaseVideoSplashCreative", "", e);
        }
    }

    @Override
    protected final void startCountdown(AdItemData data) {
        if (data != null) {
            videoAdData = data;
            countdown = (int) (videoAdData.getCountdownMillis() / 1000);
            // 是否是跳过来触发的倒计时，且需要绑定关闭逻辑
            if (videoAdData.isSkippable()) {
                if (skipController != null) {
                    // 提供自定义跳过view时，为其绑定关闭事件
                    bindCloseListener(skipController, videoAdData);
                } else {
                    bindCloseListener(skipView, videoAdData);
                }
            }
            handler.post(videoCountdownTask);
        }
    }

}
