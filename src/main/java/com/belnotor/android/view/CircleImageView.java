/*
 * Rebuilds one reused Path on every draw from the current width and height, so size changes need
 * no extra handling, and limits the parent's image drawing to that clip.
 */
package com.belnotor.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image clipped to the largest centred circle.
 */
public class CircleImageView extends ImageView {

    /**
     * Kept as a field and reset each draw to avoid allocating inside onDraw.
     */
    private Path mPath = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        mPath.reset();
        // For a 200x120 view the circle is centred at (100, 60) with radius 60.
        mPath.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
        // save and restore confine the clip to this draw, so it does not affect anything drawn
        // afterwards on the same canvas.
        canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
