/*
 * Shows a month calendar grid that starts on the current month and returns the tapped date to the
 * caller as a "year-month-day" string. initData records today's date twice: the capitalised
 * Year/Month/Day fields never change, while year/month track the month on screen. initData must
 * run before initView because the first grid is built from those fields. The arrow clicks go
 * through prevMonth/nextMonth, which move year/month and fetch a fresh 6×7 grid from DateUtils;
 * onClick then flattens that grid into daysList and rebuilds the adapter and title. The item click
 * reads daysList and uses the cell's position to tell which month a day number belongs to.
 */
package com.company.cuobuliao.ui.teacher.home.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.company.cuobuliao.R;
import com.company.cuobuliao.base.BaseActivity;
import com.company.cuobuliao.view.ThinFontTextView;

public class ChooseTimeActivity extends BaseActivity implements View.OnClickListener {

    private GridView gv;
    private String title;
    private DateAdapter dateAdapter;
    private int Year;
    private int Month;
    private int Day;
    private int year;
    private int month;
    /**
     * Six weeks of seven days per grid; each call to DateUtils.getDayOfMonthFormat replaces this
     * array.
     */
    private int[][] days = new int[6][7];
    private int day;
    /**
     * Flattened copy of days (6 × 7 = 42 cells), indexed by the grid position the click listener
     * receives. It must be refilled whenever days changes, or a tap would resolve against the
     * previous month.
     */
    private int[] daysList = new int[42];
    private String strReturnTime = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_choosetime);
        initData();
        initView();
    }

    private void initData() {
        back(R.id.rllyBack);
        Year = DateUtils.getYear();
        Month = DateUtils.getMonth();
        Day = DateUtils.getDay();
        year = DateUtils.getYear();
        month = DateUtils.getMonth();
        day = DateUtils.getDay();
        setTile();
    }

    private void initView() {
        findViewById(R.id.ivLeft).setOnClickListener(this);
        findViewById(R.id.ivRight).setOnClickListener(this);
        gv = findViewById(R.id.record_gridView);
        // Year/Month still equal year/month here, so the first grid is today's month.
        days = DateUtils.getDayOfMonthFormat(Year, Month);
        int k = 0;
        for (int i = 0; i < days.length; i++) {
            for (int j = 0; j < days[i].length; j++) {
                daysList[k] = days[i][j];
                k++;
            }
        }
        // Today's day number is passed because the grid is showing today's month.
        dateAdapter = new DateAdapter(this, days, day);
        gv.setAdapter(dateAdapter);
        gv.setVerticalSpacing(40);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first row (positions 0–6) can only hold a large number when it is a trailing
                // day of the previous month. For example, if month is 1 and the cell holds 30, the
                // result is "(year-1)-12-30".
                if (position < 7 && daysList[position] > 20) {//点击了上个月的日子
                    if (month == 1) {
                        strReturnTime = (year - 1) + "-" + 12 + "-" + daysList[position];
                    } else {
                        strReturnTime = year + "-" + (month - 1) + "-" + daysList[position];
                    }
                } else if (position > 20 && daysList[position] < 15) {//点击了下个月的日子
                    if (month == 12) {
                        strReturnTime = (year + 1) + "-" + 1 + "-" + daysList[position];
                    } else {
                        strReturnTime = year + "-" + (month + 1) + "-" + daysList[position];
                    }
                } else {
                    // The parts are not zero-padded: month 3 and day 5 give "year-3-5".
                    strReturnTime = year + "-" + month + "-" + daysList[position];
                }
                Intent intent = new Intent();
                intent.putExtra("time", strReturnTime);
                // The caller receives result code 111 with the date under the "time" extra.
                setResult(111, intent);
                finish();
            }
        });

    }

    /**
     * Rolls December over to January of the next year. It also updates the shared days field,
     * which the caller must then flatten into daysList.
     */
    private int[][] nextMonth() {
        if (month == 12) {
            month = 1;
            year++;
        } else {
            month++;
        }
        days = DateUtils.getDayOfMonthFormat(year, month);
        return days;
    }

    /**
     * Mirror of nextMonth: rolls January back to December of the previous year.
     */
    private int[][] prevMonth() {
        if (month == 1) {
            month = 12;
            year--;
        } else {
            month--;
        }
        days = DateUtils.getDayOfMonthFormat(year, month);
        return days;
    }

    private void setTile() {
        title = year + "年" + month + "月";
        ((ThinFontTextView) findViewById(R.id.tvTime)).setText(title);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivLeft:

                days = prevMonth();
                int k = 0;
                for (int i = 0; i < days.length; i++) {
                    for (int j = 0; j < days[i].length; j++) {
                        daysList[k] = days[i][j];
                        k++;
                    }
                }
                // Today's day is passed only when the shown month is today's month; any other
                // month gets 0.
                if (Year == year && Month == month) {
                    dateAdapter = new DateAdapter(this, days, day);
                } else {
                    dateAdapter = new DateAdapter(this, days, 0);
                }
                gv.setAdapter(dateAdapter);
                dateAdapter.notifyDataSetChanged();
                setTile();
                break;
            case R.id.ivRight:
                // Same steps as the left arrow, moving forward one month.
                days = nextMonth();
                int k2 = 0;
                for (int i = 0; i < days.length; i++) {
                    for (int j = 0; j < days[i].length; j++) {
                        daysList[k2] = days[i][j];
                        k2++;
                    }
                }
                if (Year == year && Month == month) {
                    dateAdapter = new DateAdapter(this, days, day);
                } else {
                    dateAdapter = new DateAdapter(this, days, 0);
                }
                gv.setAdapter(dateAdapter);
                dateAdapter.notifyDataSetChanged();
                setTile();
                break;
        }
    }
}
