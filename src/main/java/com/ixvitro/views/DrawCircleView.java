/*
 * Holds a progress value as an arc angle for subclasses to draw, and offers a helper that clips a
 * canvas to a pie slice.
 */
package com.ixvitro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A round view whose progress is kept as an arc angle (0-360).
 */
public class DrawCircleView extends ImageView {

    protected float endArc;

    public DrawCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param value percentage (0-100); larger values are clamped to a full circle
     */
    public void setArcAngle(int value) {
        // A percent becomes degrees at 3.6 each: 25 gives 90, 150 would give 540 and is capped at
        // 360, and -5 becomes 0.
        endArc = Math.max(0, Math.min(360F, value * 3.6F));
    }

    /**
     * Clips the canvas to the sector that starts at endAngle and sweeps to startAngle.
     */
    protected void getSectorClip(Canvas canvas, float x, float y, float radius, float startAngle, float endAngle) {
        Path path = new Path();
        path.moveTo(x, y);
        // The sweep is startAngle minus endAngle, going clockwise when positive, so from 0 to 270
        // it covers three quarters. clipPath narrows the current clip until the canvas is
        // restored.
        path.arcTo(new RectF(x - radius, y - radius, x + radius, y + radius), endAngle, startAngle - endAngle);
        path.close();
        canvas.clipPath(path);
    }
}
