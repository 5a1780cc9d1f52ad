package com.ixtavio.mobad.contentad;

import android.content.Context;
import android.view.View;

/**
 * An empty view placed in an ad's container to tell when the container is on screen: attached to a
 * window, and visible.
 */
final class AdMonitorView extends View {
    private Listener listener;

    AdMonitorView(Context context) {
        super(context);
    }

    /**
     * The listener is told at once of the state the view is already in.
     */
    void setListener(Listener listener) {
        this.listener = listener;
        if (isAttachedToWindow()) {
            listener.onAttached();
            if (isShown() && getWindowVisibility() == VISIBLE) {
                listener.onVisible();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            listener.onAttached();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (listener != null) {
            listener.onDetached();
        }
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        if (listener == null) {
            return;
        }
        if (isVisible) {
            listener.onVisible();
        } else {
            listener.onInvisible();
        }
    }

    interface Listener {
        void onVisible();

        void onInvisible();

        void onAttached();

        void onDetached();
    }
}
