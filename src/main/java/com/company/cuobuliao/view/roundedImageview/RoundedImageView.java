/*
 * Paints the drawable as a circle whose diameter is the view's shorter side. It takes the bitmap
 * from a BitmapDrawable, or renders other drawables into a new bitmap. It scales that bitmap so
 * its shorter side fills the diameter, centres it, and paints it through a BitmapShader, so the
 * circle shows the centre crop. onDraw does not call super, so ImageView's own drawing is skipped.
 */
package com.company.cuobuliao.view.roundedImageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture centre-cropped into a circle.
 */
public class RoundedImageView extends ImageView {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Matrix matrix = new Matrix();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Drawables with no intrinsic size are rendered at the view's size instead.
            int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
            int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
            // A new bitmap is allocated and drawn on every onDraw for drawables that are not
            // BitmapDrawables.
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(c);
        }
        float size = Math.min(getWidth(), getHeight());
        // A 200x100 view with a 400x300 bitmap gives size 100 and scale 1/3, so the bitmap becomes
        // about 133x100 with an offset of (33, 0), and the radius-50 circle at (100, 50) shows its
        // middle.
        float scale = size / Math.min(bitmap.getWidth(), bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2,
                (getHeight() - bitmap.getHeight() * scale) / 2);
        // CLAMP repeats edge pixels outside the bitmap; with this scale the circle stays within
        // the scaled bitmap.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2, paint);
    }
}
