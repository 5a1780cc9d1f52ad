/*
 * Clips the image's drawing to a rounded rectangle the size of the view. The path is rebuilt on
 * each draw, so it follows size changes, while the radius stays fixed from construction.
 */
package com.ixtavio.mobad.biz.ui.view.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * An ImageView drawn with rounded corners.
 */
public class RoundCornerImageView extends ImageView {
    private final float radius;
    private final Path clip = new Path();
    private final RectF bounds = new RectF();

    /**
     * @param radius the corners' radius, in px
     */
    public RoundCornerImageView(Context context, float radius) {
        super(context);
        this.radius = radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // save and restore bracket the clip so that it ends with this view's own drawing.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
