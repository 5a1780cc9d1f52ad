package com.ixtavio.mobad.biz.ui.view.splash;

import android.view.View;

import com.ixtavio.mobad.biz.ui.data.AdItemData;
import com.ixtavio.mobad.biz.ui.util.ClickAreaType;

/**
 * What the app is told of its splash.
 */
public interface SplashAdConfig {
    void onClose(AdItemData data);

    /**
     * @param clickPoints down x, down y, up x, up y
     */
    void onClick(View view, int[] clickPoints, AdItemData data, ClickAreaType areaType);

    void onSkipClick(View view, int[] clickPoints, AdItemData data);

    void onError(AdItemData data, String msg);
}
