/*
 * Loads pages of content ads for one slot through AdRequestManager, with a state machine gating
 * each request. loadAd goes ahead only when moving to state 1 returns 1. A successful response
 * moves back to 0, advances pageNo and stores the server cursor, so the next call asks for the
 * following page. Results and failures are posted to the listener on the main thread. The
 * constructor also initialises the shared ContentAdManager with the config.
 */
package com.ixtavio.mobad.contentad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Content Ad Loader
 */
public final class ContentAdLoader implements com.ixtavio.mobad.ad.content.IContentAdLoader {

    /**
     * Holds the application context, so the loader keeps no reference to the caller's Activity.
     */
    private Context appContext;                 // Used to save the context

    private String requestId;
    private String slotId;                      // Ad placement ID
    private String channel;
    private String appKey;
    private String sourceTag;                   // Ad source label
    private int pageSize;                       // Ad quantity
    private String sessionId;

    com.ixtavio.mobad.ad.content.IContentAdLoader.Listener listener;

    /**
     * pageNo starts at 1 and nextCursor at null; both change only after a successful load.
     */
    int pageNo = 1;
    String nextCursor = null;

    com.ixtavio.mobad.ad.StateMachine stateMachine;
    Handler mainHandler;

    /**
     * Content Ad Loader constructor
     */
    public ContentAdLoader(Context context, String requestId, String slotId, String channel, String appKey,
                           String sourceTag, int pageSize, String sessionId,
                           com.ixtavio.mobad.core.config.AdConfig cfg, com.ixtavio.mobad.ad.content.IContentAdLoader.Listener adListener) {
        mainHandler = new Handler(Looper.getMainLooper());

        appContext = context.getApplicationContext();
        this.slotId = slotId;
        this.channel = channel;
        this.appKey = appKey;

        this.requestId = requestId;
        this.sourceTag = sourceTag;
        this.pageSize = pageSize;
        this.sessionId = sessionId;

        this.listener = adListener;
        ContentAdManager.getInstance().init(cfg);

        // Registers states 0, 1 and 5; loadAd and its success callback use 0 and 1.
        stateMachine = new com.ixtavio.mobad.ad.StateMachine.Builder().addStates(0, 1, 5).init().build();
    }

    /**
     * Send an ad request
     */
    @Override
    public final void loadAd() {
        // A request is sent only when the move to state 1 returns 1.
        if (1 != stateMachine.moveTo(1))
            return;

        AdRequestManager.getInstance().requestAds(appContext.getApplicationContext(), requestId, slotId, channel, appKey, pageNo, nextCursor, sourceTag, pageSize, sessionId, new AdRequestManager.Callback() {
            @Override
            public void onSuccess(final List<com.ixtavio.mobad.ad.content.IContentAdItem> ads, final String cursor) {
                // Page and cursor are advanced inside the Callable given to moveTo(0), and the
                // listener is called only when that move returns 0.
                if (0 != stateMachine.moveTo(0, new Callable() {
                    @Override
                    public Object call() throws Exception {
                        pageNo++;
                        nextCursor = cursor;
                        return true;
                    }
                }))
                    return;

                // Without a listener, the loaded ads are dropped.
                if (null == listener)
                    return;

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdLoaded(ads);
                    }
                });
            }

            @Override
            public void onFail(final String errMsg) {
                // Failures reach the listener with code -1 and the request manager's message.
                if (null == listener)
                    return;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdFailed(-1, errMsg);
                    }
                });
            }
        });
    }
}
