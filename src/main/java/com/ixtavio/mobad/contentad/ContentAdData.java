/*
 * Wraps one parsed ad record for display: it supplies text, image and logo materials, a style code
 * and a button label, and holds an expiry deadline. bindView attaches an AdMonitorView whose
 * visibility and attachment callbacks set the visible and attached flags. When both are true, the
 * ad reports one exposure and may start autoplay. Clicks are checked against those flags and the
 * deadline, then handed to ContentAdManager, whose action callbacks report them with the recorded
 * touch points. bindMediaView builds the video and cover layers that playerListener switches as
 * VideoPlayerManager plays, pauses, fails or completes, while progress is reported in quarter
 * steps.
 */
package com.ixtavio.mobad.contentad;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtavio.cmn.biz.monitor.MonitorEvent;
import com.ixtavio.mobad.ad.common.MediaView;
import com.ixtavio.mobad.ad.common.Material;
import com.ixtavio.mobad.contentad.proto.Ad;
import com.ixtavio.mobad.contentad.proto.Mat;

import java.util.ArrayList;
import java.util.List;

/**
 * Content ad materials
 */
public final class ContentAdData implements com.ixtavio.mobad.ad.content.IContentAdData {

    // Attributes
    private boolean exposed = false;    // Whether to expose
    /**
     * Set by the first action callback; later actions are still reported but pass true, and
     * onClicked fires only once.
     */
    private boolean clicked = false;    // Whether to click
    /**
     * Set by onComplete; once true, onProgress stops reporting and nothing in this class clears
     * it.
     */
    private boolean playEnded = false;  // Whether the video is finished

    // Tool instances
    private Handler mainHandler = null;
    /**
     * Replaced with the application context in bindView; bindMediaView fills it only when it is
     * still null.
     */
    private Context context = null;
    private AdReporter reporter;

    // Interface events
    private com.ixtavio.mobad.ad.content.IContentAdInteractionListener interactionListener;
    /**
     * Set in bindMediaView and null-checked before every video callback.
     */
    private com.ixtavio.mobad.ad.content.IContentAdMediaListener mediaListener = null;

    // Data
    private Ad ad;
    /**
     * Built on the first getImageList call and returned as the same list afterwards.
     */
    private List<com.ixtavio.mobad.ad.common.IMaterial> materials;  // List of material view objects
    /**
     * Created on the first getLogo call that finds a logo file, then reused.
     */
    private com.ixtavio.mobad.ad.common.IMaterial logoMaterial;     // AD LOGO material
    private String posId;
    private String trackId;
    /**
     * Deadline in SystemClock.elapsedRealtime milliseconds, compared in isValid.
     */
    private long expireTime;
    /**
     * Passed unchanged to every reporter call.
     */
    private long sessionTime;
    private int adIndex;
    /**
     * visible and attached are both needed for isMediaReady and are updated only by
     * videoStateListener.
     */
    private boolean visible = false;
    private boolean attached = false;

    // Container objects (materials)
    private RelativeLayout coverLayout = null;
    /**
     * Its tag holds the URL of the last cover requested, which lets loadCoverImage skip repeat
     * loads.
     */
    private ImageView coverImage = null;
    /**
     * The inner layout VideoPlayerManager renders into; it stays null until bindMediaView runs.
     */
    private ViewGroup videoContainer = null;
    /**
     * Installed on the container's AdMonitorView by bindView, so these callbacks follow the
     * container's visibility and window attachment.
     */
    public AdMonitorView.Listener videoStateListener = new AdMonitorView.Listener() {
        @Override
        public void onInvisible() {
            // Pausing only on a true-to-false change means a repeated onInvisible does not pause
            // again.
            boolean wasVisible = visible;
            visible = false;
            if (wasVisible && isVideoAd())
                VideoPlayerManager.getInstance().pause(playerToken, ad.videoUrl);
        }

        @Override
        public void onVisible() {
            visible = true;
            tryAutoPlay();

            // Exposure is reported and forwarded at most once per instance, and only once the ad
            // is both visible and attached.
            if (isMediaReady() && !exposed) {
                reporter.reportExpose(posId, sessionTime, ad, adIndex);
                if (interactionListener != null)
                    interactionListener.onExposed();

                exposed = true;
            }
        }

        @Override
        public void onDetached() {
            // The player is released only when the view really goes from attached to detached.
            boolean wasAttached = attached;
            attached = false;
            if (wasAttached && isVideoAd())
                VideoPlayerManager.getInstance().release(playerToken, ad.videoUrl);
        }

        @Override
        public void onAttached() {
            attached = true;
            tryAutoPlay();

            // Either of onVisible or onAttached may complete the pair, so both run the same
            // exposure check.
            if (isMediaReady() && !exposed) {
                reporter.reportExpose(posId, sessionTime, ad, adIndex);
                if (interactionListener != null)
                    interactionListener.onExposed();

                exposed = true;
            }
        }
    };

    /**
     * True only while the monitor view is both visible and attached to a window.
     */
    private boolean isMediaReady() {
        if (visible && attached)
            return true;

        return false;
    }

    /**
     * Ad data constructor
     */
    ContentAdData(Context context, Ad ad, int adIndex, String posId, String trackId, long duration,
                  long sessionTime, AdReporter reporter) {

        this.context = context;

        // data
        this.ad = ad;
        this.adIndex = adIndex;
        this.posId = posId;
        this.trackId = trackId;
        // duration is in seconds; for example, duration 1800 at elapsedRealtime 5000 gives a
        // deadline of 1805000 ms. This clock counts time since boot, so changing the wall clock
        // does not affect it.
        this.expireTime = duration * 1000 + SystemClock.elapsedRealtime();
        this.sessionTime = sessionTime;

        // tool
        this.reporter = reporter;
        // Posts UI work from loader and player callbacks onto the main thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Get Ad title
     */
    @Override
    public String getTitle() {
        return ad.title;
    }

    /**
     * Get Ad description
     */
    @Override
    public String getDescription() {
        return ad.subTitle;
    }

    /**
     * Get a list of material objects
     *
     * @return 每组有多个素材
     */
    @Override
    public List<com.ixtavio.mobad.ad.common.IMaterial> getImageList() {
        // Built only once, so later changes to ad.mats or ad.iconFile are not picked up.
        if (materials == null) {
            materials = new ArrayList<>();

            // Style "5" uses only the icon file as its single material. Every other style uses
            // each mat, in order.
            if ("5".equals(ad.styleCode)) {//资讯类型图片单独处理
                if (null != ad.iconFile)
                    materials.add(new Material(ad.iconFile.url, ad.iconFile.md5));
            } else {
                if (null != ad.mats) {
                    for (int i = 0; i < ad.mats.size(); ++i) {
                        Mat m = ad.mats.get(i);
                        materials.add(new Material(m.url, m.md5));
                    }
                }
            }
        }

        return materials;
    }

    /**
     * Get Ad style
     */
    @Override
    public int getStyle() {
        // Styles "1" to "4" map to themselves; "5" and any unrecognised code map to 2.
        switch (ad.styleCode) {
            case "1":
                return 1;
            case "2":
                return 2;
            case "3":
                return 3;
            case "4":
                return 4;
            case "5"://和2一样
                return 2;
            default:
                return 2;
        }
    }

    /**
     * Get the AD LOGO material
     */
    @Override
    public com.ixtavio.mobad.ad.common.IMaterial getLogo() {
        if (logoMaterial == null && null != ad.logoFile)
            logoMaterial = new Material(ad.logoFile.url, ad.logoFile.md5);

        return logoMaterial;
    }

    /**
     * Judge whether the ad is effective
     */
    @Override
    public boolean isValid() {
        // The ad is valid up to and including the deadline millisecond.
        if (SystemClock.elapsedRealtime() <= expireTime)
            return true;

        return false;
    }

    /**
     * Get the button description information
     *
     * @return 如 “立刻打开”、“点击查看”、“立即下载”等,默认为""
     */
    @Override
    public String getButtonText() {
        // For typeCode "2" with the package already installed, the open label takes priority even
        // over the ad's own btnText.
        if ("2".equals(ad.typeCode) && !TextUtils.isEmpty(ad.pkg) && com.ixtavio.cmn.an.syssvc.pkg.PackageUtils.isAppInstalled(context, ad.pkg))
            return "立刻打开";

        if (!TextUtils.isEmpty(ad.btnText))
            return ad.btnText;

        // Used only when btnText is empty: one default label for each typeCode, and "" for any
        // other code.
        switch (ad.typeCode) {
            case "1":
                return "点击查看";
            case "2":
                return "立即下载";
            case "3":
                return "秒开";
            default:
                return "";
        }
    }

    /**
     * Set the ad interaction listener
     */
    @Override
    public void setInteractionListener(com.ixtavio.mobad.ad.content.IContentAdInteractionListener listener) {
        interactionListener = listener;
    }

    /**
     * Whether the ad data contains video
     */
    private boolean isVideoAd() {
        // Counts as a video ad only for style 4 with a non-empty videoUrl; a style "5" ad never
        // qualifies, because it maps to 2.
        return (getStyle() == 4
                & !TextUtils.isEmpty(ad.videoUrl));
    }

    /**
     * Holds down X, down Y, up X and up Y from the latest touch on any bound view or the
     * container, in that view's own coordinates.
     */
    private int touchPoints[] = {0, 0, 0, 0};

    /**
     * Bind ads
     */
    @Override
    public void bindView(Context context, com.ixtavio.mobad.ad.content.ContentAdContainer adContainer, List<View> views) {
        // Missing or empty arguments report error -1, and nothing is bound.
        if (null == context || null == adContainer || null == views || views.size() <= 0) {
            if (interactionListener != null) {
                interactionListener.onError(-1, "unknown error.");
            }
            return;
        }

        this.context = context.getApplicationContext();

        //记录点击坐标
        View.OnTouchListener touchRecorder = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the down and up events are stored, and each overwrites the previous press.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    touchPoints[0] = ((int) motionEvent.getX());
                    touchPoints[1] = ((int) motionEvent.getY());
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    touchPoints[2] = ((int) motionEvent.getX());
                    touchPoints[3] = ((int) motionEvent.getY());
                }
                // Returning false lets the touch go on to the views' click listeners.
                return false;
            }
        };
        // Catches touches on container areas that are not covered by the bound views.
        adContainer.setOnTouchListener(touchRecorder);

        // 查找视频组件
        AdMonitorView videoView = null;
        // Scanning from the last child backward reuses an existing monitor view, so binding again
        // does not add a second one.
        for (int i = adContainer.getChildCount() - 1; i >= 0; --i) {
            View v = adContainer.getChildAt(i);
            if (v instanceof AdMonitorView) {
                videoView = (AdMonitorView) v;
                break;
            }
        }

        // 未绑定时，动态添加进去
        if (null == videoView) {
            videoView = new AdMonitorView(context);
            // Added at index 0 with a 0×0 size: it shows nothing and exists only to receive
            // visibility and attachment callbacks.
            adContainer.addView(videoView, 0, 0);
        }

        videoView.setListener(videoStateListener);

        // 点击事件
        View.OnClickListener adClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A click before the ad is visible and attached returns 12001; an expired ad
                // returns 12002. In both cases nothing reaches ContentAdManager.
                if (!isMediaReady()) {
                    if (null != interactionListener)
                        interactionListener.onError(12001, "ad has not show.");
                    return;
                }

                if (!isValid()) {
                    if (null != interactionListener)
                        interactionListener.onError(12002 /* 已失效 */, "ad has expired.");
                    return;
                }

                // 弹窗
                ContentAdManager.getInstance().handleClick(context, ad, posId, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // After the dialog closes, playback resumes only if the ad is still on
                        // screen and the player says it can resume; the new play call replaces
                        // playerToken.
                        if (isMediaReady() && VideoPlayerManager.getInstance().canResume(ad.videoUrl)) {
                            playerToken = VideoPlayerManager.getInstance().play(ContentAdData.this.context, ad.videoUrl, videoContainer, playerListener);
                        }
                    }
                }, playerListener, new ContentAdManager.ActionListener() {
                    @Override
                    public void onAction(int actionType) {
                        // Every action is reported with the stored touch points; the clicked flag
                        // tells the reporter whether an earlier action was already counted.
                        reporter.reportClick(posId, sessionTime, ad, adIndex,
                                toMonitorType(actionType), touchPoints[0], touchPoints[1], touchPoints[2], touchPoints[3], clicked);

                        if (!clicked) {
                            clicked = true;

                            if (null != interactionListener)
                                interactionListener.onClicked();
                        }
                    }

                    @Override
                    public void onActionResult(int actionType, int linkType) {
                        // Reports the outcome of the action together with the linkType from
                        // ContentAdManager.
                        reporter.reportAction(ad, adIndex,
                                toMonitorType(actionType), linkType, touchPoints[0], touchPoints[1], touchPoints[2], touchPoints[3]);
                    }
                });
            }
        };

        // 为素材添加事件
        for (View v : views) {
            if (views != null)
                v.setOnClickListener(adClickListener);
            // A touch that a bound view takes never reaches the container's listener.
            v.setOnTouchListener(touchRecorder);
        }
    }

    /**
     * Codes 2 and 3 both map to WEB_URL, and any code outside 1–6 maps to OTHER.
     */
    private static MonitorEvent.TargetType toMonitorType(int actionType) {
        switch (actionType) {
            case 1:
                return MonitorEvent.TargetType.APP_SHOP;
            case 2:
                return MonitorEvent.TargetType.WEB_URL;
            case 3:
                return MonitorEvent.TargetType.WEB_URL;
            case 4:
                return MonitorEvent.TargetType.APP_HOME;
            case 5:
                return MonitorEvent.TargetType.DEEP_LINK;
            case 6:
                return MonitorEvent.TargetType.QA;
        }

        return MonitorEvent.TargetType.OTHER;
    }

    /**
     * Bind video ad
     */
    @Override
    public void bindMediaView(MediaView videoContainer, com.ixtavio.mobad.ad.content.IContentAdMediaListener listener) {

        // Non-video ads or a null container report error -1, and no layers are built.
        if (!isVideoAd() || null == videoContainer) {

            if (interactionListener != null) {
                interactionListener.onError(-1, "fail bind media view");
            }

            return;
        }

        // Clearing old children keeps repeated binds from stacking layers.
        if (videoContainer.getChildCount() > 0)
            videoContainer.removeAllViews();

        mediaListener = listener;


        if (this.context == null)
            this.context = videoContainer.getContext();

        // 创建视频组件
        // 容器
        RelativeLayout outerLayout = new RelativeLayout(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoContainer.addView(outerLayout, lp);

        // The video layer is added first, so the cover added later is drawn over it.
        this.videoContainer = new RelativeLayout(context);
        outerLayout.addView(this.videoContainer, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        coverLayout = new RelativeLayout(context);

        coverImage = new ImageView(context);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        coverLayout.addView(coverImage, rlp);

        ImageView playImage = new ImageView(context);
        // The play icon is a 40 dp square, centred over the cover image.
        int playIconSize = com.ixtavio.cmn.an.syssvc.display.DisplayUtils.dpToPx(context, 40.0F);
        rlp = new RelativeLayout.LayoutParams(playIconSize, playIconSize);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        playImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_video_play));
        playImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        coverLayout.addView(playImage, rlp);

        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        outerLayout.addView(coverLayout, rlp);

        // The cover starts visible, showing the first mat while nothing plays.
        showCoverLayer();

        // Visibility callbacks may already have fired before this bind, so playback is tried now
        // instead of waiting for the next one.
        if (isMediaReady())
            tryAutoPlay();
    }

    /*
     * 预加载封面
     */
    private void loadCoverImage() {
        // The cover is always the first mat; with no mats, no cover image is loaded.
        if (null == ad.mats || ad.mats.size() <= 0)
            return;

        if (coverImage == null)
            return;

        try {
            final Mat mat = ad.mats.get(0);
            // Skips reloading when the same URL is already tagged and drawn.
            if (null != coverImage.getTag() && coverImage.getTag().equals(mat.url) && null != coverImage.getDrawable())
                return;

            coverImage.setImageDrawable(null);
            coverImage.setTag(mat.url);

            ImageLoader.getInstance().load(context, coverImage, mat.url, mat.md5, new ImageLoader.Callback() {
                @Override
                public void onLoaded(final String url, final Bitmap bitmap) {

                    // The bitmap is set on the main thread, and only if the loaded URL matches
                    // this cover's URL.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mat.url.equals(url))
                                coverImage.setImageBitmap(bitmap);
                        }
                    });
                }

                @Override
                public void onFailed() {
                    coverImage.setImageDrawable(null);
                }
            });
        } catch (Exception e) {
            // Load errors are logged and not rethrown, so the cover just stays empty.
            com.ixtavio.cmn.an.log.LogUtils.error("", "", e);
        }
    }

    private void showCoverLayer() {
        if (coverLayout == null)
            return;

        coverLayout.setVisibility(View.VISIBLE);

        loadCoverImage();
    }

    /**
     * Plays only while visible and attached, when no video is playing, and either on Wi-Fi or with
     * ad.autoPlay true.
     */
    private void tryAutoPlay() {
        if (!isMediaReady())
            return;

        if (VideoPlayerManager.getInstance().isPlaying())
            return;

        if (!NetworkUtils.isWifi(context)) {
            if (null == ad.autoPlay || !ad.autoPlay)
                return;
        }

        // The conditions are checked again inside the posted task, because visibility or network
        // state can change before it runs.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtils.isWifi(context) || (null != ad.autoPlay && ad.autoPlay)) {
                    if (isMediaReady()) {
                        autoPlayStarted = true;
                        playerToken = VideoPlayerManager.getInstance().play(context, ad.videoUrl, videoContainer, playerListener);
                    }
                }
            }
        });
    }

    /**
     * Identifies this ad's playback to VideoPlayerManager for pause and release; it is 0 before
     * the first play.
     */
    private long playerToken = 0;
    private boolean autoPlayStarted = false;
    private VideoPlayerManager.Listener playerListener = new VideoPlayerManager.Listener() {
        // Last quarter bucket reported; starting at -1 lets bucket 0 be reported on the first
        // callback.
        private long lastPercent = -1;
        // Largest duration seen so far, starting at 1; onComplete reports it as both position and
        // duration.
        private long maxDuration = 1;

        @Override
        public void onPrepared() {

        }

        @Override
        public void onProgress(long position, long duration) {
            com.ixtavio.cmn.an.log.LogUtils.debug("play", "" + position + "," + duration + "," + lastPercent);
            maxDuration = Math.max(duration, maxDuration);

            if (playEnded)
                return;

            // Buckets progress into quarters; for example, position 30000 of duration 100000 gives
            // 30 / 25 = 1. A report goes out only when the bucket rises, so buckets 0 to 4 are
            // each reported at most once per start.
            long curPercent = (position * 100 / duration) / 25;
            if (curPercent <= lastPercent)
                return;
            lastPercent = curPercent;

            reporter.reportVideoProgress(posId, sessionTime, ad, adIndex, position, duration);
        }

        @Override
        public void onError(int code, String message) {

            // 显示封面
            showCoverLayer();
            if (null != mediaListener)
                mediaListener.onVideoError(message);
        }

        @Override
        public void onStart() {
            // 隐藏封面
            lastPercent = -1;
            if (coverLayout != null) {
                coverLayout.setVisibility(View.GONE);
            }

            if (null != mediaListener)
                mediaListener.onVideoStart();
        }

        @Override
        public void onComplete() {
            // 显示封面
            showCoverLayer();
            playEnded = true;
            // The final report passes maxDuration twice, so completion always shows as full
            // length.
            reporter.reportVideoProgress(posId, sessionTime, ad, adIndex, maxDuration, maxDuration);
            if (null != mediaListener)
                mediaListener.onVideoComplete();
        }

        @Override
        public void onResume() {
            // A resume hides the cover like a start and reuses onVideoStart for the media
            // listener.
            if (coverLayout != null) {
                coverLayout.setVisibility(View.GONE);
            }

            if (null != mediaListener)
                mediaListener.onVideoStart();
        }

        @Override
        public void onPause() {
            // 显示封面
            showCoverLayer();

            // Pausing brings the cover back and reloads it only if its tag or drawable no longer
            // matches.
            if (null != mediaListener)
                mediaListener.onVideoPause();
        }

        @Override
        public void onBufferingStart() {

        }

        @Override
        public void onBufferingEnd() {

        }
    };

    @Override
    public void pauseVideo() {
        if (!isVideoAd()) {
            return;
        }
        // Pauses through the shared manager using this ad's token and URL; non-video ads are
        // ignored.
        VideoPlayerManager.getInstance().pause(playerToken, ad.videoUrl);
    }
}
