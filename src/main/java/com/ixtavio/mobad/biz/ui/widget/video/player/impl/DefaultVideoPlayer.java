/*
 * Plays one video at a time through a MediaPlayer that draws into a SurfaceView, and reports its
 * state changes to a VideoPlayerListener. prepare() must run first, because it creates both the
 * player and the view. setVideoPath() then loads a source, and play() starts an asynchronous
 * preparation whose end starts playback by itself. The prepared, preparing, paused and hasSource
 * flags carry state between these calls and the MediaPlayer callbacks.
 */
package com.ixtavio.mobad.biz.ui.widget.video.player.impl;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.ixtavio.cmn.an.log.LogUtils;
import com.ixtavio.mobad.biz.ui.widget.video.player.VideoPlayer;
import com.ixtavio.mobad.biz.ui.widget.video.player.listener.VideoPlayerListener;

/**
 * A VideoPlayer over android.media.MediaPlayer, showing the video in a SurfaceView.
 */
public final class DefaultVideoPlayer implements VideoPlayer, SurfaceHolder.Callback {
    private static final String TAG = "DefaultVideoPlayer";

    private final Context context;
    private final VideoPlayerListener listener;
    private MediaPlayer mediaPlayer;
    private SurfaceView surfaceView;
    /**
     * prepared is set only by the prepared callback. Until then, position and duration read 0 and
     * pause does nothing.
     */
    private boolean prepared = false;
    private boolean preparing = false;
    private boolean paused = false;
    private boolean hasSource = false;

    /**
     * @param isReport whether the caller reports playback; the listener is told of it either way
     */
    public DefaultVideoPlayer(Context context, VideoPlayerListener listener, boolean isReport) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void prepare() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                preparing = false;
                prepared = true;
                listener.onPrepare();
                // Playback starts as soon as preparation ends, so one play() call both prepares
                // and starts the video.
                start();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onComplete();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                preparing = false;
                listener.onError(what, "extra=" + extra);
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    listener.onBufferingStart();
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    listener.onBufferingEnd();
                }
                return false;
            }
        });
        surfaceView = new SurfaceView(context);
        // The player gets its display only once the surface exists, through surfaceCreated.
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void setVolume(float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    @Override
    public View getView() {
        return surfaceView;
    }

    @Override
    public void setVideoPath(String path) {
        try {
            // reset returns the player to its idle state so a new source can be set. The flags are
            // cleared to match before setDataSource gets a chance to fail.
            mediaPlayer.reset();
            prepared = false;
            paused = false;
            hasSource = false;
            mediaPlayer.setDataSource(path);
            hasSource = true;
        } catch (Exception e) {
            LogUtils.error(TAG, path, e);
            // A bad path leaves hasSource false, so later play() calls do nothing.
            listener.onError(-1, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Starts once prepared; a paused video resumes.
     */
    @Override
    public void play() {
        if (!hasSource) {
            return;
        }
        // When prepared, the video starts or resumes at once. Otherwise prepareAsync is called
        // only when no preparation is pending, so repeated plays during preparation do not prepare
        // twice.
        if (prepared) {
            start();
        } else if (!preparing) {
            preparing = true;
            mediaPlayer.prepareAsync();
        }
    }

    private void start() {
        mediaPlayer.start();
        // Only pause() sets paused. The listener therefore hears onResume after a pause, and
        // onStart for the first start or for a replay after completion.
        if (paused) {
            paused = false;
            listener.onResume();
        } else {
            listener.onStart();
        }
    }

    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            paused = true;
            listener.onPause();
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public boolean isPaused() {
        return paused;
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
