package com.ixtavio.mobad.ad.content;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The layout an app wraps an ad's views in.
 */
public class ContentAdContainer extends FrameLayout {

    public ContentAdContainer(Context context) {
        super(context);
    }

    public ContentAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
