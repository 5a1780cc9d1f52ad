/*
 * One content ad as a page item: its texts, images, logo, style and validity, plus calls that
 * attach it to the app's views, namely a listener, a container with its views, and a media view
 * for video.
 */
package com.ixtavio.mobad.ad.content;

import android.content.Context;
import android.view.View;

import com.ixtavio.mobad.ad.common.IMaterial;
import com.ixtavio.mobad.ad.common.MediaView;

import java.util.List;

/**
 * A content ad: its materials, its views and its video.
 */
public interface IContentAdData extends IContentAdItem {
    String getTitle();

    String getDescription();

    List<IMaterial> getImageList();

    int getStyle();

    IMaterial getLogo();

    boolean isValid();

    String getButtonText();

    void setInteractionListener(IContentAdInteractionListener listener);

    void bindView(Context context, ContentAdContainer adContainer, List<View> views);

    void bindMediaView(MediaView mediaView, IContentAdMediaListener listener);

    void pauseVideo();
}
