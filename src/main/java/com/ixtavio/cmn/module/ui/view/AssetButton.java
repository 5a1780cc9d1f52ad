package com.ixtavio.cmn.module.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

import com.ixtavio.cmn.an.io.assets.AssetUtils;

/**
 * A Button drawn from two asset images: the background, and the image for the pressed state,
 * darkened so that a press shows.
 */
public class AssetButton extends Button {

    public AssetButton(Context context, String bgAssetName, String imageAssetName) {
        super(context);
        Drawable pressed = AssetUtils.getDrawable(context, imageAssetName);
        pressed.setColorFilter(Color.argb(80, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, pressed);
        background.addState(new int[0], AssetUtils.getDrawable(context, bgAssetName));
        setBackground(background);
    }
}
