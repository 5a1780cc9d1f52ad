/*
 * Base for an app-supplied skip view: a RelativeLayout that subclasses fill with their own views,
 * and that is told the countdown in seconds, the ad's show, video completion and errors. It
 * forwards its own window attach and detach to an optional ViewStatusListener, after the
 * framework's handling runs.
 */
package com.ixtavio.mobad.biz.ui.splash;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixtavio.mobad.biz.ui.data.AdItemData;

/**
 * The app's own skip view: it lays out its custom skip views and is told the countdown and the
 * splash's events.
 */
public abstract class SkipController extends RelativeLayout {

    private ViewStatusListener viewStatusListener;

    public SkipController(Context context) {
        super(context);
    }

    public final void setViewStatusListener(ViewStatusListener listener) {
        viewStatusListener = listener;
    }

    public abstract void onSkipCountDown(int seconds);

    public abstract void onAdShow(View rootView, AdItemData data);

    public abstract void onVideoComplete(AdItemData data);

    public abstract void onAdError(AdItemData data, String msg);

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only one listener is held; setting another replaces it, and null stops the forwarding.
        if (viewStatusListener != null) {
            viewStatusListener.onAttachedToWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (viewStatusListener != null) {
            viewStatusListener.onDetach();
        }
    }

    public interface ViewStatusListener {
        void onAttachedToWindow();

        void onDetach();
    }
}
