/*
 * Draws the image first, then a theme-coloured ring that starts at the top and sweeps clockwise by
 * the stored arc angle.
 */
package com.ixvitro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.ixvitro.xuanling.R;

/**
 * The play icon of a ring row, with the part of the track played drawn as an arc around it.
 */
public class PlayCircleView extends DrawCircleView {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PlayCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        // 3 density-independent pixels, which is 6 pixels at density 2.
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mPaint.setColor(getResources().getColor(R.color.theme_color));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (endArc > 0) {
            // The oval is inset by half the stroke so the line is not cut off by the view's edges.
            // With a 6-pixel stroke it spans 3 to width minus 3. Nothing is drawn at zero.
            float w = mPaint.getStrokeWidth() / 2;
            canvas.drawArc(new RectF(w, w, getWidth() - w, getHeight() - w), -90, endArc, false, mPaint);
        }
    }
}
