package com.ixtavio.mobad.ad.content;

import java.util.List;

/**
 * Loads content ads page by page.
 */
public interface IContentAdLoader {

    /**
     * Asks for the next page.
     */
    void loadAd();

    interface Listener {
        void onAdLoaded(List<IContentAdItem> ads);

        void onAdFailed(int code, String msg);
    }
}
