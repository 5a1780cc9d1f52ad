/*
 * Receives a video player's playback events: preparation, start, pause, resume, completion,
 * buffering and errors.
 */
package com.ixtavio.mobad.biz.ui.widget.video.player.listener;

/**
 * 视频播放状态回调
 */
public interface VideoPlayerListener {
    void onStart();

    void onPrepare();

    void onPause();

    void onComplete();

    void onError(int code, String msg);

    void onResume();

    void onBufferingStart();

    void onBufferingEnd();
}
