/*
 * Callbacks for a bound video's start, pause, completion and error message.
 */
package com.ixtavio.mobad.ad.content;

public interface IContentAdMediaListener {
    void onVideoStart();

    void onVideoPause();

    void onVideoComplete();

    void onVideoError(String msg);
}
