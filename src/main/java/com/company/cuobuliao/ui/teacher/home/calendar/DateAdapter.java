/*
 * Turns a 6x7 day grid into a flat list of 42 cells for a grid view, with one TextView per cell.
 * Cells that belong to the previous or next month are greyed, and the cell that matches day gets a
 * white-on-orange highlight.
 */
package com.company.cuobuliao.ui.teacher.home.calendar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.company.cuobuliao.R;

/**
 * The 42 day cells of ChooseTimeActivity's grid, row by row. Days of the previous and next month
 * are grey; `day` (0 for none) is highlighted.
 */
public class DateAdapter extends BaseAdapter {
    private Context context;
    /**
     * The array always holds 42 cells. A grid with fewer values leaves trailing zeros, and one
     * with more than 42 throws in the constructor.
     */
    private int[] days = new int[42];
    private int day;

    /**
     * The rows are copied in order, so cell k sits at row k / 7, column k % 7.
     */
    public DateAdapter(Context context, int[][] days, int day) {
        this.context = context;
        this.day = day;
        int k = 0;
        for (int[] row : days) {
            for (int d : row) {
                this.days[k++] = d;
            }
        }
    }

    @Override
    public int getCount() {
        return days.length;
    }

    @Override
    public Object getItem(int position) {
        return days[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            // Each cell is 36dp tall, converted to pixels through the screen density.
            tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (36 * context.getResources().getDisplayMetrics().density)));
        }
        int d = days[position];
        tv.setText(String.valueOf(d));
        // A value above 20 in the first row must come from the previous month, such as 30 at
        // position 2, and a value below 15 from position 21 onward must come from the next month,
        // such as 3 at position 38.
        boolean otherMonth = (position < 7 && d > 20) || (position > 20 && d < 15);
        if (otherMonth) {
            tv.setTextColor(context.getResources().getColor(R.color.progress_gray));
            tv.setBackgroundResource(R.color.transparent);
        } else if (d == day) {
            tv.setTextColor(context.getResources().getColor(R.color.white));
            tv.setBackgroundResource(R.color.orange);
        } else {
            tv.setTextColor(context.getResources().getColor(R.color.black_text));
            tv.setBackgroundResource(R.color.transparent);
        }
        return tv;
    }
}
