/*
 * Base for splash ad creatives: it builds a white full-screen root layout, runs a once-per-second
 * countdown that updates either the default skip TextView or a custom SkipController, and closes
 * the ad when the countdown ends or 500ms after a jump click. The constructor stores the listener
 * and skip controls, then calls createRootLayout and buildViews so subclasses can add views
 * through the protected add methods. Every task runs on one main-looper Handler, and the shared
 * clicked flag lets the first jump or skip click stop the countdown. When no controller is set,
 * addSkipArea must run before startCountdown, because the countdown task writes into skipView.
 */
package com.ixtavio.mobad.biz.ui.splash;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavio.cmn.an.syssvc.display.DisplayUtils;
import com.ixtavio.mobad.biz.ui.creative.BaseCreativeView;
import com.ixtavio.mobad.biz.ui.util.ClickAreaType;
import com.ixtavio.mobad.biz.ui.util.SplashViewUtils;
import com.ixtavio.mobad.biz.ui.data.AdItemData;
import com.ixtavio.mobad.biz.ui.view.splash.SplashAdConfig;

import java.util.List;

/**
 * 开屏广告基类
 */
public abstract class BaseSplashCreative extends BaseCreativeView
        implements SkipController.ViewStatusListener {
    private static final String TAG = "BaseSplashCreative";

    /**
     * 跳过文本格式
     */
    protected final String skipTextFormat = "跳过 %1$d";

    /**
     * 倒计时文本格式
     */
    protected final String countdownFormat = "%1$d";

    /**
     * 跳过图标
     */
    protected final String skipImageName = "opos_module_biz_ui_splash_skip_bn_img.png";

    /**
     * 倒计时图标
     */
    protected final String countdownImageName = "opos_module_biz_ui_splash_countdown_bn_img.png";

    /**
     * 上下文
     */
    protected Context context;

    /**
     * 点击事件监听
     */
    protected SplashAdConfig clickListener;

    /**
     * 跳过/倒计时按钮
     */
    protected TextView skipView;

    /**
     * 剩余倒计时时间（秒）
     */
    protected int countdown;

    /**
     * 是否已点击
     */
    protected boolean clicked = false;

    /**
     * 开屏创意视图根布局
     */
    protected RelativeLayout rootLayout;

    /**
     * 主视图
     */
    protected View mainView;

    /**
     * 内容布局
     */
    protected RelativeLayout contentLayout;

    /**
     * 自定义跳过视图控制，当用户需要自定义跳过view时需要
     */
    protected SkipController skipController;

    /**
     * 跳过按钮区域，容纳自定义跳过view
     */
    protected RelativeLayout skipContainer;

    /**
     * 自定义跳过view列表
     */
    protected List<View> customSkipViews;

    /**
     * Set by addSkipArea and replaced by startCountdown; it is the data passed to the onClose and
     * onError calls made in this class.
     */
    private AdItemData adData;

    /**
     * 倒计时任务
     */
    private final Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Each run shows the current value, then decrements and reschedules itself one second
            // later. A click sets clicked, which stops a run that was already queued. Example:
            // getCountdownMillis 5000 gives countdown 5, so the label reads 5, 4, 3, 2, 1 at about
            // 0 to 4 seconds, and the run at about 5 seconds calls onClose.
            if (!clicked) {
                if (countdown > 0) {
                    com.ixtavio.cmn.an.log.LogUtils.d(TAG, "mCountdown=" + countdown);
                    if (null != skipController) {
                        skipController.onSkipCountDown(countdown);
                    } else {
                        // Skippable ads use skipTextFormat, so countdown 3 shows "跳过 3"; other ads
                        // show only "3".
                        if (adData.isSkippable()) {
                            skipView.setText(String.format(skipTextFormat, countdown));
                        } else {
                            skipView.setText(String.format(countdownFormat, countdown));
                        }
                    }
                    --countdown;
                    handler.postDelayed(this, 1000);
                } else {
                    // Reached only when countdown is 0 and no click happened, so the ad closes on
                    // its own; nothing is rescheduled after this.
                    clickListener.onClose(adData);
                }
            }

        }
    };

    /**
     * 点击后关闭任务
     */
    private final Runnable clickTask = new Runnable() {
        @Override
        public void run() {
            // Posted by bindClickListener and reports the same close as a finished countdown,
            // using whatever adData holds when it runs.
            clickListener.onClose(adData);
        }
    };

    /**
     * 消息处理
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * @param context         上下文context
     * @param splashListener  事件监听对象
     * @param mainView        主视图
     * @param skipController  自定义skip View关闭按钮（按钮与监听控制器）
     * @param customSkipViews 自定义skip View列表
     */
    public BaseSplashCreative(Context context, SplashAdConfig splashListener, View mainView,
        SkipController skipController, List<View> customSkipViews) {
        super(context);
        this.context = context;
        this.clickListener = splashListener;
        this.mainView = mainView;
        this.skipController = skipController;
        // customSkipViews is kept only when there is a controller and the list is non-empty. A
        // null or empty list leaves the field null, which onAttachedToWindow treats as illegal and
        // startCountdown simply skips.
        if (null != skipController) {
            skipController.setViewStatusListener(this);
            if ((customSkipViews != null) && (customSkipViews.size() > 0)) {
                this.customSkipViews = customSkipViews;
            }
        }
        // Order matters: skipController and customSkipViews are set first so subclass builds can
        // see them. Subclass fields assigned after super() are still unset during these two calls.
        createRootLayout();
        buildViews();
        // 禁用系统强制深色模式
        if (null != contentLayout) {
            if (Build.VERSION.SDK_INT >= 29) {
                contentLayout.setForceDarkAllowed(false);
            }
        }
    }

    /**
     * 创建根布局
     */
    protected void createRootLayout() {
        // The root is white and fills its parent. addMainView and addSkipArea (position 2) attach
        // straight to it, and overrides such as the video base call super first so rootLayout
        // exists.
        rootLayout = new RelativeLayout(context);
        rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        rootLayout.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public final RelativeLayout getRootLayout() {
        return rootLayout;
    }

    @Override
    public void destroy() {
        // Clearing every callback on the handler drops any queued countdown or close run, so no
        // onClose arrives after destroy; the views are then detached.
        handler.removeCallbacksAndMessages(null);
        rootLayout.removeAllViews();
    }

    /**
     * 绑定跳转点击事件
     *
     * @param view     对应View
     * @param data     点击跳转参数对象
     * @param areaType 广告点击区域类型
     */
    protected final void bindClickListener(View view, final AdItemData data,
                                           final ClickAreaType areaType) {
        if (view != null) {
            // Touch handling only records coordinates for the click report: clickPoints[0..1] on
            // ACTION_DOWN and [2..3] on ACTION_UP. Returning false leaves the event unconsumed, so
            // the click listener below still fires.
            view.setOnTouchListener(new View.OnTouchListener() {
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
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When isClickEnabled rejects this data and area type, the click is ignored
                    // entirely and the countdown keeps running.
                    if (SplashViewUtils.isClickEnabled(data, areaType)) {
                        // 跳转点击追踪
                        clickListener.onClick(v, clickPoints, data, areaType);
                        if (null != countdownTask) {
                            handler.removeCallbacks(countdownTask);
                        }
                        // clicked stops any queued countdown run and turns later skip clicks into
                        // no-ops. Jump clicks do not check it, so each enabled click is reported
                        // again and pushes the close back.
                        clicked = true;
                        // Closes 500ms after the last click, once. The countdown was removed above,
                        // so it cannot close first.
                        handler.removeCallbacks(clickTask);
                        handler.postDelayed(clickTask, 500);
                    }

                }
            });
        }
    }

    protected void startCountdown(AdItemData data) {
        if (data != null) {
            adData = data;
            // Whole seconds, truncated: 5999 ms gives 5, and anything under 1000 gives 0, in which
            // case the first run closes at once.
            countdown = (int) (adData.getCountdownMillis() / 1000);
            // 是否是跳过来触发的倒计时，且需要绑定关闭逻辑
            if (adData.isSkippable()) {
                // With a controller, close handlers go on each custom skip view rather than on the
                // controller. Without one they go on skipView, which stays null unless addSkipArea
                // ran first, and then nothing is bound. Non-skippable ads bind nothing, so they
                // end only by timing out or by a jump click.
                if(skipController != null) {
                    // 提供自定义跳过view时，为自定义跳过view列表绑定关闭事件
                    if ((customSkipViews != null) && (customSkipViews.size() > 0)) {
                        for (View view : customSkipViews) {
                            bindCloseListener(view, adData);
                        }
                    }
                } else {
                    bindCloseListener(skipView, adData);
                }
            }
            // post runs the first tick right away on the main thread, so the first number appears
            // without a one-second wait.
            handler.post(countdownTask);
        }
    }

    /**
     * 绑定倒计时关闭点击事件
     *
     * @param data 点击跳转参数对象
     * @param view 对应View
     */
    protected final void bindCloseListener(final View view, final AdItemData data) {
        if (view != null) {
            // Same coordinate capture as bindClickListener into the shared clickPoints, so the
            // skip report carries this view's last down and up points.
            view.setOnTouchListener(new View.OnTouchListener() {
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

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.ixtavio.cmn.an.log.LogUtils.d(TAG, "close click origin");
                    // Only the first click of either kind counts: a skip after a jump click, or a
                    // second skip, is ignored. Unlike a jump click, no close task is posted here.
                    if (!clicked) {
                        if (null != countdownTask) {
                            handler.removeCallbacks(countdownTask);
                        }
                        clicked = true;
                        // 跳过点击追踪
                        clickListener.onSkipClick(v, clickPoints, data);
                    }
                }
            });
        }
    }

    /**
     * 设置文本内容
     *
     * @param textView 文本视图
     * @param text     文本内容
     */
    protected static void setTextOrEmpty(TextView textView, String text) {
        if (textView != null) {
            // A null view is ignored; null or empty text is written as an empty string.
            textView.setText(com.ixtavio.cmn.an.text.StringUtils.isNullOrEmpty(text) ? "" : text);
        }
    }

    /**
     * 添加左下文本视图
     *
     * @param data 视图参数对象
     */
    protected void addBottomLeftView(AdItemData data) {
        // Pins the ad label 16dp from the left and 22dp from the bottom of contentLayout, which
        // must already exist. BottomBarSplashCreative overrides this to place the label at the top
        // instead.
        createAdLabel(data);
        RelativeLayout.LayoutParams params = getAdLabelParams();
        params.leftMargin = DisplayUtils.dpToPx(context, 16);
        params.bottomMargin = DisplayUtils.dpToPx(context, 22);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        contentLayout.addView(adLabelView, params);
    }

    /**
     * 添加跳过区域（自定义跳过视图或默认跳过按钮）
     *
     * @param data 广告数据参数对象
     */
    protected final void addSkipArea(AdItemData data) {
        // The controller may get attached below, and onAttachedToWindow reports adData.
        adData = data;
        // With a controller the default skipView is never created, so it stays null and the
        // countdown writes only to the controller. The container takes the controller's own size.
        if (null != skipController) {
            // 视图容器，容纳自定义跳过视图
            skipContainer = new RelativeLayout(context);
            // 添加自定义跳过视图
            skipContainer.addView(skipController);
            // 容器的大小由自定义View决定
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Positions 1 and 2 both go to the bottom; the only difference for 2 is the parent
            // chosen below, so it measures from the root's bottom edge rather than from
            // contentLayout's.
            applyPosition(data, params);

            // 位置类型为2时添加到根布局
            if (data.getSkipPosition() == 2) {
                rootLayout.addView(skipContainer, params);
            } else {
                contentLayout.addView(skipContainer, params);
            }
        } else {
            // The text stays empty until the countdown task fills it.
            skipView = new TextView(context);
            skipView.setGravity(Gravity.CENTER);
            skipView.setTextColor(Color.parseColor("#ffffff"));
            skipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
            // 设置背景
            if (data.isSkippable()) {
                SplashViewUtils.setBackground(skipView, com.ixtavio.cmn.an.io.assets.AssetUtils.getDrawable(
                        context, skipImageName));
            } else {
                SplashViewUtils.setBackground(skipView, com.ixtavio.cmn.an.io.assets.AssetUtils.getDrawable(
                        context, countdownImageName));
            }

            // 设置跳过按钮位置大小
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    DisplayUtils.dpToPx(context, data.isSkippable() ? 64 : 30),
                    DisplayUtils.dpToPx(context, data.isSkippable() ? 27 : 30));
            applyPosition(data, params);

            // 位置类型为2时添加到根布局
            if (data.getSkipPosition() == 2) {
                rootLayout.addView(skipView, params);
            } else {
                contentLayout.addView(skipView, params);
            }
        }
    }

    /**
     * 根据跳过按钮位置类型设置位置
     *
     * @param data   广告数据
     * @param params 布局参数
     */
    private void applyPosition(AdItemData data, RelativeLayout.LayoutParams params) {
        // Positions 1 and 2 pin to the bottom with a 22dp margin; any other value, including 0 or
        // an unknown code, pins to the top at getTopOffset. Every position sits 16dp from the
        // right edge.
        switch (data.getSkipPosition()) {
            case 1:
            case 2:
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.bottomMargin = DisplayUtils.dpToPx(context, 22);
                break;
            default:
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.topMargin = DisplayUtils.dpToPx(context, getTopOffset());
                break;
        }
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.rightMargin = DisplayUtils.dpToPx(context, 16);
    }

    /**
     * 计算顶部偏移量（dp）
     */
    protected final int getTopOffset() {
        // Top margin in dp: 22 normally, or 27 when isNotchScreen or isFullScreen is true, giving
        // 5dp more space below the top edge. Callers convert it with dpToPx.
        int offset = 22;
        if (isNotchScreen() || isFullScreen()) {
            offset = 27;
        }
        return offset;
    }

    /**
     * 添加主视图
     **/
    protected final void addMainView() {
        mainView.setId(1);
        // Fills the width at the height SplashViewUtils computes and is anchored to the root's
        // bottom, so uncovered space above it shows the white root background.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, SplashViewUtils.getMainViewHeight(context));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(mainView, params);
    }

    /**
     * 添加左上文本视图
     *
     * @param data 视图参数对象
     */
    protected final void addTopLeftView(AdItemData data) {
        // The top-left counterpart of addBottomLeftView. It uses the same top offset as a
        // top-positioned skip button, so the two line up.
        createAdLabel(data);
        RelativeLayout.LayoutParams params = getAdLabelParams();
        params.topMargin = DisplayUtils.dpToPx(context, getTopOffset());
        params.leftMargin = DisplayUtils.dpToPx(context, 16);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        contentLayout.addView(adLabelView, params);
    }

    @Override
    public final void onAttachedToWindow() {
        com.ixtavio.cmn.an.log.LogUtils.d(TAG, "SplashSkipCreativeView onAttachedToWindow");
        // 自定义跳过view列表为空，或其中有不属于跳过控件的视图时，关闭广告并回调错误
        if (null != skipController) {
            // With a controller, at least one custom skip view must exist, and every one must be
            // the controller itself or inside it. Otherwise the ad is dismissed and onError is
            // reported. adData is set once bindData adds the skip area, so it is null only when the
            // controller is attached before that.
            boolean legal = false;
            if (customSkipViews != null && customSkipViews.size() > 0) {
                legal = true;
                for (View view : customSkipViews) {
                    // A view passes if it is the controller itself or SplashViewUtils.containsView
                    // finds it inside the controller; the first failure ends the scan.
                    if (skipController != view && !SplashViewUtils.containsView(skipController, view)) {
                        legal = false;
                        break;
                    }
                }
            }
            if (!legal) {
                dismiss();
                clickListener.onError(adData, "custom skipText is illegal");
            }
        }
    }
}
