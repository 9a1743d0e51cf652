/*
 * Draws a vertical list of Pickers labels centred on the selected one. Each row's size and opacity
 * shrink with its distance from the middle, and the selected row is drawn orange. Touch input
 * changes two shared values, selected and moveLen: a drag adds to moveLen and shifts selected each
 * time it passes half a row, and a tap jumps to the tapped row. Every lift of the finger resets
 * the drag and reports the current row to the listener.
 */
package com.company.cuobuliao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.company.cuobuliao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the selected Pickers row sits in the middle, larger and orange; dragging or
 * tapping a row selects it and reports it to the onSelectListener.
 */
public class PickerScrollView extends View {
    /**
     * The view is sized for this many rows, and rowHeight divides the actual height by the same
     * count.
     */
    private static final int SHOWN_ROWS = 5;
    private List<Pickers> list = new ArrayList<Pickers>();
    private int selected;
    /**
     * moveLen is the drag offset in pixels that has not yet been turned into a change of selected.
     * It stays within about half a row except at the list's ends.
     */
    private float moveLen;
    private float downY;
    private float lastY;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private onSelectListener listener;

    public interface onSelectListener {
        void onSelect(Pickers pickers);
    }

    public PickerScrollView(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public PickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }

    public void setData(List<Pickers> list) {
        this.list = list;
        selected = 0;
        moveLen = 0;
        invalidate();
    }

    public void setSelected(int index) {
        selected = index;
        moveLen = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view asks for 5 rows of 44dp, which is 220dp, unless the parent's measure spec
        // limits the height.
        int height = (int) (SHOWN_ROWS * 44 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float rowHeight() {
        return getHeight() / (float) SHOWN_ROWS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float row = rowHeight();
        float center = getHeight() / 2f;
        for (int i = 0; i < list.size(); i++) {
            // Row i is drawn (i - selected) rows from the centre, moved by the drag. With a 44px
            // row, the row two below the selected one sits at 88px.
            float offset = (i - selected) * row + moveLen;
            // Rows more than half the height plus one row from the centre are skipped, since they
            // would be off screen.
            if (Math.abs(offset) > center + row) {
                continue;
            }
            // scale is 1 at the centre and falls to 0 at the top and bottom edges, so the text
            // size runs from 0.5 of a row down to 0.3 and the alpha from 255 down to 80.
            float scale = Math.max(0, 1 - Math.abs(offset) / center);
            paint.setTextSize(row * (0.3f + 0.2f * scale));
            paint.setColor(getResources().getColor(i == selected ? R.color.orange : R.color.black_text));
            paint.setAlpha((int) (80 + 175 * scale));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Subtracting the middle of ascent and descent centres the text on the row's line.
            float baseline = center + offset - (fm.ascent + fm.descent) / 2;
            canvas.drawText(list.get(i).getConetnt(), getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no data the view does not take touches.
        if (list.isEmpty()) {
            return super.onTouchEvent(event);
        }
        float row = rowHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveLen += event.getY() - lastY;
                lastY = event.getY();
                // Each half row of drag moves the selection by one and takes a full row off
                // moveLen. At the first or last item moveLen keeps growing, and the lift resets
                // it.
                while (moveLen > row / 2 && selected > 0) {
                    selected--;
                    moveLen -= row;
                }
                while (moveLen < -row / 2 && selected < list.size() - 1) {
                    selected++;
                    moveLen += row;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // A lift that moved less than the touch slop from the press counts as a tap on a
                // row.
                if (Math.abs(event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    // With height 220, row 44 and a tap at y=200: (200 - 110) / 44 = 2.05, which
                    // rounds to 2, so the pick lands two rows below the selected one and is
                    // clamped to the list.
                    int index = selected + Math.round((event.getY() - getHeight() / 2f) / row);
                    selected = Math.max(0, Math.min(list.size() - 1, index));
                }
                moveLen = 0;
                invalidate();
                if (listener != null) {
                    // The listener hears on every lift, even when the selection did not change.
                    listener.onSelect(list.get(selected));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops the drag offset but keeps any change to selected and
                // does not notify the listener.
                moveLen = 0;
                invalidate();
                break;
        }
        return true;
    }
}
