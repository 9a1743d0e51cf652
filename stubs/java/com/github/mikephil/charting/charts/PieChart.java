// Replacement of the MPAndroidChart pie chart: a View that draws the slices, hole, centre text and a legend.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

/**
 * Touch input is not handled here, so tapping a slice highlights nothing and setRotationEnabled
 * has no effect; in MPAndroidChart a tap highlights the touched slice, and enabled rotation lets
 * the user spin the chart by dragging.
 */
public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legend = new Legend();
    private PieData data;
    private String noDataText = "No chart data available.";
    private String description = "";
    private CharSequence centerText = "";
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private float rotationAngle = 270f;
    private boolean drawCenterText = true;
    private boolean drawHole = true;
    private boolean rotationEnabled = true;
    private boolean usePercentValues;
    private boolean drawSliceText = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setDescription(String text) {
        description = text;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setCenterText(CharSequence text) {
        centerText = text;
    }

    public void setDrawSliceText(boolean enabled) {
        drawSliceText = enabled;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    /** No animation: the chart is redrawn at its final state. */
    public void animateXY(int durationX, int durationY) {
        invalidate();
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextAlign(Paint.Align.LEFT);
        if (data == null || data.getDataSet().getEntries().isEmpty()) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(dp(12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getEntries();

        // legend, left of the chart: a coloured square and the label per entry
        float text = dp(9), form = dp(8), left = dp(5);
        paint.setTextSize(text);
        float legendWidth = 0, lineHeight = text + dp(legend.getYEntrySpace());
        float y = (getHeight() - lineHeight * entries.size()) / 2f + text;
        for (int i = 0; i < entries.size(); i++) {
            String label = entries.get(i).getLabel();
            paint.setColor(set.getColor(i));
            canvas.drawRect(left, y - form, left + form, y, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(label, left + form + dp(legend.getXEntrySpace()) / 2, y, paint);
            legendWidth = Math.max(legendWidth, form + dp(legend.getXEntrySpace()) / 2 + paint.measureText(label));
            y += lineHeight;
        }

        // slices
        float chartLeft = left + legendWidth + dp(legend.getXEntrySpace());
        float cx = (chartLeft + getWidth()) / 2f, cy = getHeight() / 2f;
        float radius = Math.min(getWidth() - chartLeft, getHeight()) / 2f - dp(set.getSelectionShift());
        if (radius <= 0) {
            return;
        }
        float total = 0;
        for (PieEntry e : entries) {
            total += Math.abs(e.getValue());
        }
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.FILL);
        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = total == 0 ? 0 : Math.abs(entries.get(i).getValue()) / total * 360f;
            if (sweep > 0) {
                paint.setColor(set.getColor(i));
                canvas.drawArc(oval, angle + set.getSliceSpace() / 2f, sweep - set.getSliceSpace(), true, paint);
            }
            angle += sweep;
        }

        // hole, centre text, values, slice labels, description
        if (drawHole) {
            paint.setColor(Color.argb(100, 255, 255, 255));
            canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
            if (drawCenterText && centerText != null) {
                paint.setColor(Color.BLACK);
                paint.setTextSize(dp(12));
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(centerText.toString(), cx, cy + dp(4), paint);
            }
        }
        paint.setTextAlign(Paint.Align.CENTER);
        float labelRadius = drawHole ? radius * (1 + holeRadius / 100f) / 2f : radius * 0.7f;
        angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            PieEntry e = entries.get(i);
            float sweep = total == 0 ? 0 : Math.abs(e.getValue()) / total * 360f;
            double mid = Math.toRadians(angle + sweep / 2f);
            float x = cx + (float) (labelRadius * Math.cos(mid)), ly = cy + (float) (labelRadius * Math.sin(mid));
            if (data.getValueTextSize() > 0) {
                float value = usePercentValues ? (total == 0 ? 0 : Math.abs(e.getValue()) / total * 100f) : e.getValue();
                paint.setColor(data.getValueTextColor());
                paint.setTextSize(dp(data.getValueTextSize()));
                canvas.drawText(String.format("%.1f", value) + (usePercentValues ? " %" : ""), x, ly, paint);
            }
            if (drawSliceText && e.getLabel() != null) {
                paint.setColor(Color.WHITE);
                paint.setTextSize(dp(10));
                canvas.drawText(e.getLabel(), x, ly + dp(12), paint);
            }
            angle += sweep;
        }
        if (description != null) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(dp(8));
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - dp(10), getHeight() - dp(10), paint);
        }
    }
}
