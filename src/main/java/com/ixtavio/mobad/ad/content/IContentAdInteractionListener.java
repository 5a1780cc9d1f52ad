/*
 * Callbacks for an ad's exposure, its click, and an error code with message.
 */
package com.ixtavio.mobad.ad.content;

public interface IContentAdInteractionListener {
    void onExposed();

    void onClicked();

    void onError(int code, String msg);
}
