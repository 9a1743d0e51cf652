/*
 * Draws a horizontal stacked bar with one segment per StudentData entry. Each segment's width is
 * its share of the summed counts, and the segments are laid end to end across the measured width.
 * setDate stores the list and fills the color table, and onMeasure records the size. onDraw turns
 * the counts into cumulative right edges in rate and strokes each segment along the vertical
 * middle. Entries named "未计" are drawn gray, and every other entry takes the color at its own
 * index.
 */
package com.company.cuobuliao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.company.cuobuliao.R;
import com.company.cuobuliao.model.StudentData;

import java.util.ArrayList;
import java.util.List;

public class VerticalPrgrass extends View {

    private float mWidth;
    private float mHeight;
    private float total;
    /**
     * Color resource ids: eight colors listed twice, 16 entries. An entry at index 16 or above
     * that is not "未计" throws IndexOutOfBoundsException. Each setDate call appends another 16, but
     * indexes 0 to 15 keep the same colors.
     */
    private List<Integer> listColor=new ArrayList<>();
    private List<StudentData> list=new ArrayList<>();
    float []rate;
    /**
     * This does not call invalidate, so new data shows only at the next redraw. The list must be
     * non-null because onDraw calls size() on it.
     */
    public void setDate(List<StudentData> list){
        this.list=list;
        setColor();
    }
    private void setColor() {
        listColor.add(R.color.progress_1);
        listColor.add(R.color.progress_2);
        listColor.add(R.color.progress_3);
        listColor.add(R.color.progress_4);
        listColor.add(R.color.progress_5);
        listColor.add(R.color.progress_6);
        listColor.add(R.color.progress_7);
        listColor.add(R.color.progress_8);
        listColor.add(R.color.progress_1);
        listColor.add(R.color.progress_2);
        listColor.add(R.color.progress_3);
        listColor.add(R.color.progress_4);
        listColor.add(R.color.progress_5);
        listColor.add(R.color.progress_6);
        listColor.add(R.color.progress_7);
        listColor.add(R.color.progress_8);
    }

    public VerticalPrgrass(Context context) {
        super(context);
    }

    public VerticalPrgrass(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalPrgrass(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        mHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);


    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // rate[i] is the pixel x where segment i ends, so segment i spans rate[i-1] to rate[i].
        rate=new float[list.size()];
        total=0;
        for (int i=0;i<list.size();i++){
            float l=list.get(i).getCount();
            total=total+l;
        }
            // Example: counts 2, 3, 5 on a 200 px width give total 10 and rate 40, 100, 200. The
            // last edge lands at mWidth. If every count is 0, total is 0 and each share is 0/0,
            // which gives NaN.
            for (int i=0;i<list.size();i++){
                if (i==0){
                    rate[i]=list.get(i).getCount()/total*mWidth;
                    Log.e("rate"+i, ""+list.get(i).getCount());
                    Log.e("rate"+i, ""+rate[i]);
                }else {
                    Log.e("rate"+i, ""+list.get(i).getCount());
                    rate[i]=list.get(i).getCount()/total*mWidth+rate[i-1];
                    Log.e("rate"+i, ""+rate[i]);
                }
                Paint paint = new Paint();
                // The line is centered at mHeight/2, so this stroke leaves a 2 px margin above and
                // below.
                paint.setStrokeWidth(mHeight-4);
                // A null name here throws NullPointerException.
                if (list.get(i).getName().equals("未计")){
                    paint.setColor(getResources().getColor(R.color.progress_gray));
                }else {
                    paint.setColor(getResources().getColor(listColor.get(i)));
                }
                paint.setAntiAlias(true);
                if (i==0){
                    canvas.drawLine(0, mHeight / 2, rate[i], mHeight / 2, paint);
                }else {
                    canvas.drawLine(rate[i-1], mHeight / 2, rate[i], mHeight / 2, paint);
                }
            }
    }
}
