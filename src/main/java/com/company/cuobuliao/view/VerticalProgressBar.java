/*
 * Draws a five-part horizontal bar whose parts are measured in hundredths of the view width.
 * setbili stores the five values in a DateForCount and requests a redraw. onDraw scales each value
 * to width/100 pixels per unit and chains them into cumulative end points mFirst to mFive. It
 * strokes each span 30 px thick along the vertical middle in orange, green, red, yellow and black.
 * setbili must run before the first draw, because onDraw reads dateForCount with no null check.
 */
package com.company.cuobuliao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.company.cuobuliao.R;
import com.company.cuobuliao.model.DateForCount;

public class VerticalProgressBar extends View {
    private float mWidth;
    private float mHeight;
    private int total;
    DateForCount dateForCount;
    /**
     * Cumulative right edges in pixels: each span starts where the previous one ends.
     */
    float mFirst;
    float mSecond;
    float mThird;
    float mFour;
    float mFive;

    public VerticalProgressBar(Context context) {
        super(context);

    }

    public VerticalProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Each call replaces the previous DateForCount, and invalidate schedules onDraw with the new
     * values.
     */
    public void setbili(int one,int two,int three,int four,int five){
        dateForCount=new DateForCount(one,two,three,four,five);
        total=one+two+three+four+five;
        invalidate();
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        mHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);


    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: values 20, 30, 10, 25, 15 on a 400 px width give 4 px per unit and ends at 80,
        // 200, 240, 340, 400. Values summing above 100 run past the right edge, and values summing
        // below 100 leave a gap.
        mFirst= ((float)dateForCount.getFirst() *(mWidth/100));
        mSecond=mFirst+ ((float)dateForCount.getSecond() *(mWidth/100));
        mThird=mSecond+ ((float)dateForCount.getThird() *(mWidth/100));
        mFour=mThird+ ((float)dateForCount.getFour() *(mWidth/100));
        mFive=mFour+ ((float)dateForCount.getFive() *(mWidth/100));
        super.onDraw(canvas);
        Paint painta = new Paint();
        // The stroke is a fixed 30 px, independent of mHeight, centered on mHeight/2. A view
        // shorter than 30 px clips it.
        painta.setStrokeWidth(30);
        painta.setColor(getResources().getColor(R.color.orange));
        painta.setAntiAlias(true);
        canvas.drawLine(0, mHeight / 2, mFirst, mHeight / 2, painta);

        Paint paintb = new Paint();
        paintb.setStrokeWidth(30);
        paintb.setColor(Color.GREEN);
        paintb.setAntiAlias(true);
        canvas.drawLine(mFirst, mHeight / 2, mSecond, mHeight / 2, paintb);

        Paint paintc = new Paint();
        paintc.setStrokeWidth(30);
        paintc.setColor(Color.RED);
        paintc.setAntiAlias(true);
        canvas.drawLine(mSecond, mHeight / 2, mThird, mHeight / 2, paintc);

        Paint paintd = new Paint();
        paintd.setStrokeWidth(30);
        paintd.setColor(Color.YELLOW);
        paintd.setAntiAlias(true);

        canvas.drawLine(mThird, mHeight / 2, mFour, mHeight / 2, paintd);

        Paint painte = new Paint();
        painte.setStrokeWidth(30);
        painte.setColor(Color.BLACK);
        painte.setAntiAlias(true);
        canvas.drawLine(mFour, mHeight / 2, mFive, mHeight / 2, painte);
    }
}
