package com.ixtavio.mobad.contentad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.ixtavio.mobad.biz.ui.widget.video.player.impl.DefaultVideoPlayer;
import com.ixtavio.mobad.biz.ui.widget.video.player.listener.VideoPlayerListener;

/**
 * The one video player that content ads share. Each play hands out a token; a call with a stale
 * token, or another URL, changes nothing. Used from the main thread.
 */
final class VideoPlayerManager {
    private static final long PROGRESS_INTERVAL_MS = 500;
    private static final VideoPlayerManager INSTANCE = new VideoPlayerManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private DefaultVideoPlayer player;
    private String url;
    private ViewGroup container;
    private Listener listener;
    private long token = 0;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                if (player.getDuration() > 0) {
                    listener.onProgress(player.getCurrentPosition(), player.getDuration());
                }
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    private VideoPlayerManager() {
    }

    static VideoPlayerManager getInstance() {
        return INSTANCE;
    }

    /**
     * Plays url in container; when it is already there it goes on (resumed when paused, played again
     * when done). Any other video stops.
     *
     * @return the token of this play; 0, which no call matches, when there is no URL or no container
     */
    long play(Context context, String url, ViewGroup container, Listener listener) {
        if (url == null || container == null) {
            return 0;
        }
        this.listener = listener;
        if (player != null && url.equals(this.url) && container == this.container) {
            if (!player.isPlaying()) {
                player.play();
            }
            return ++token;
        }
        releasePlayer();
        this.url = url;
        this.container = container;
        player = new DefaultVideoPlayer(context, new Relay(), false);
        player.prepare();
        container.addView(player.getView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        player.setVideoPath(url);
        player.play();
        return ++token;
    }

    void pause(long token, String url) {
        if (isCurrent(token, url)) {
            player.pause();
        }
    }

    /**
     * Pauses the video when listener is the one it plays for.
     */
    void pause(Listener listener) {
        if (player != null && listener == this.listener) {
            player.pause();
        }
    }

    void release(long token, String url) {
        if (isCurrent(token, url)) {
            releasePlayer();
        }
    }

    boolean canResume(String url) {
        return player != null && player.isPaused() && url != null && url.equals(this.url);
    }

    boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    private boolean isCurrent(long token, String url) {
        return player != null && token == this.token && url != null && url.equals(this.url);
    }

    private void releasePlayer() {
        if (player != null) {
            handler.removeCallbacks(progressTask);
            container.removeView(player.getView());
            player.release();
            player = null;
        }
    }

    /**
     * Hands the player's events on to the listener of the current play.
     */
    private final class Relay implements VideoPlayerListener {
        @Override
        public void onStart() {
            listener.onStart();
            handler.post(progressTask);
        }

        @Override
        public void onPrepare() {
            listener.onPrepared();
        }

        @Override
        public void onPause() {
            handler.removeCallbacks(progressTask);
            listener.onPause();
        }

        @Override
        public void onComplete() {
            handler.removeCallbacks(progressTask);
            listener.onComplete();
        }

        @Override
        public void onError(int code, String msg) {
            handler.removeCallbacks(progressTask);
            listener.onError(code, msg);
        }

        @Override
        public void onResume() {
            listener.onResume();
            handler.post(progressTask);
        }

        @Override
        public void onBufferingStart() {
            listener.onBufferingStart();
        }

        @Override
        public void onBufferingEnd() {
            listener.onBufferingEnd();
        }
    }

    interface Listener {
        void onPrepared();

        void onProgress(long position, long duration);

        void onError(int code, String msg);

        void onStart();

        void onComplete();

        void onResume();

        void onPause();

        void onBufferingStart();

        void onBufferingEnd();
    }
}
