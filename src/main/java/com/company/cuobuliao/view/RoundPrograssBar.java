/*
 * Draws a ring sized to the view's shorter side: a full grey track first, then the progress arc on
 * top of it. Each setter only stores its value and calls invalidate, so the new value appears at
 * the next onDraw.
 */
package com.company.cuobuliao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.company.cuobuliao.R;

/**
 * A progress ring: a grey track with an arc of progress/max in the progress colour, starting at
 * the top and running clockwise.
 */
public class RoundPrograssBar extends View {
    /**
     * Defaults to 100; when max is zero or negative only the grey track is drawn, which also
     * avoids dividing by zero.
     */
    private int max = 100;
    private int progress;
    private int cricleProgressColor;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();

    public RoundPrograssBar(Context context) {
        this(context, null);
    }

    public RoundPrograssBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The arc colour starts as the orange colour resource until setCricleProgressColor
        // replaces it.
        cricleProgressColor = getResources().getColor(R.color.orange);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setCricleProgressColor(int color) {
        cricleProgressColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        paint.setStrokeWidth(stroke);
        // Insetting the oval by half the stroke on every side keeps the whole stroke inside the
        // centred square; a 200x100 view gives size 100, stroke 10 and an oval from (55,5) to
        // (145,95).
        oval.set((getWidth() - size + stroke) / 2, (getHeight() - size + stroke) / 2,
                (getWidth() + size - stroke) / 2, (getHeight() + size - stroke) / 2);
        paint.setColor(getResources().getColor(R.color.progress_gray));
        canvas.drawArc(oval, 0, 360, false, paint);
        if (max > 0) {
            paint.setColor(cricleProgressColor);
            // The sweep starts at -90 degrees, which is twelve o'clock, and runs clockwise;
            // progress 25 of 100 gives 90 degrees. The 360f keeps the maths in float, so 1 of 400
            // gives 0.9 degrees instead of 0.
            canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
        }
    }
}
