/*
 * Holds the picture's placement in one Matrix. fitImage resets it to a centred fit that keeps the
 * aspect ratio whenever the drawable or the view size changes. Pinches reach onScale through the
 * ScaleGestureDetector, which scales around the fingers' focus and clamps the result between
 * fitScale and four times fitScale. One-finger drags in onTouchEvent pan only while the picture is
 * zoomed past the fit. Both gestures read the current scale back from the matrix and compare it
 * with fitScale.
 */
package com.company.cuobuliao.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its picture to the view; two fingers zoom it (up to 4 times), one finger
 * moves a zoomed picture.
 */
public class ZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {
    private static final float MAX_ZOOM = 4f;
    private Matrix matrix;
    private ScaleGestureDetector scaleDetector;
    /**
     * Stays 1 until a drawable and a non-zero view size let fitImage compute the real fit.
     */
    private float fitScale = 1;
    private float lastX;
    private float lastY;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        matrix = new Matrix();
        scaleDetector = new ScaleGestureDetector(context, this);
        setScaleType(ScaleType.MATRIX);
        // At this point the view has no size yet, so this call usually returns early; the call in
        // onSizeChanged does the real fit.
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private void fitImage() {
        Drawable d = getDrawable();
        // The null check on matrix matters because ImageView's own constructor can call
        // setImageDrawable before this class has built its matrix; drawables with no intrinsic
        // size are left as they are.
        if (matrix == null || d == null || getWidth() == 0 || getHeight() == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // Takes the smaller ratio so the whole picture fits: a 400x300 view with an 800x400
        // picture gives min(0.5, 0.75) = 0.5, a 400x200 result and a vertical offset of 50.
        fitScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        matrix.setScale(fitScale, fitScale);
        matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * fitScale) / 2,
                (getHeight() - d.getIntrinsicHeight() * fitScale) / 2);
        setImageMatrix(matrix);
    }

    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Reading MSCALE_X alone is enough because the matrix only ever gets uniform scales and
        // translations.
        return values[Matrix.MSCALE_X];
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (getDrawable() == null) {
            return true;
        }
        float scale = currentScale();
        float factor = detector.getScaleFactor();
        // Clamps the factor so the new scale stays between fitScale and 4 x fitScale. With
        // fitScale 0.5, a current scale of 1.8 and a pinch factor of 1.5, the upper bound 2/1.8 ≈
        // 1.11 wins and the scale lands on 2.0.
        factor = Math.max(fitScale / scale, Math.min(fitScale * MAX_ZOOM / scale, factor));
        matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        // Once the scale is back at the fit, fitImage recentres the picture, because scaling
        // around an off-centre focus point leaves it shifted.
        if (scale * factor <= fitScale) {
            fitImage();
        } else {
            setImageMatrix(matrix);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector go on to deliver onScale calls for this gesture.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector first; its isInProgress state below keeps a pinch from
        // also panning.
        scaleDetector.onTouchEvent(event);
        Drawable d = getDrawable();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                && d != null && !scaleDetector.isInProgress() && currentScale() > fitScale) {
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rect);
            // Limits the move to the space between the picture's edges and the view's edges. With
            // a view 400 wide, a picture mapped from -100 to 500 and a finger move of +300,
            // min(100, 300) = 100 and max(-100, 100) = 100, so the picture's left edge stops at 0.
            float dx = Math.max(getWidth() - rect.right, Math.min(-rect.left, event.getX() - lastX));
            float dy = Math.max(getHeight() - rect.bottom, Math.min(-rect.top, event.getY() - lastY));
            // An axis on which the picture is no larger than the view is not panned at all.
            matrix.postTranslate(rect.width() > getWidth() ? dx : 0, rect.height() > getHeight() ? dy : 0);
            setImageMatrix(matrix);
            lastX = event.getX();
            lastY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            // When one finger lifts, the reference point moves to another pointer (index 1 if
            // pointer 0 lifted, else 0), so the next one-finger move does not jump.
            int keep = event.getActionIndex() == 0 ? 1 : 0;
            lastX = event.getX(keep);
            lastY = event.getY(keep);
        }
        // Always claims the event so that later moves of the same gesture keep arriving.
        return true;
    }
}
