package com.ixtavio.mobad.biz.ui.widget.video.player;

import android.view.View;

/**
 * 视频播放器
 */
public interface VideoPlayer {
    /**
     * Makes the player ready to take a video.
     */
    void prepare();

    void setVolume(float volume);

    /**
     * The view the video shows in.
     */
    View getView();

    void setVideoPath(String path);

    /**
     * Starts the video, or resumes it when paused.
     */
    void play();

    void release();
}
