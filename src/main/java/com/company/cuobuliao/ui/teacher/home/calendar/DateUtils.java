package com.company.cuobuliao.ui.teacher.home.calendar;

import java.util.Calendar;

/**
 * Today's date and the 6x7 day grid of a month (weeks start on Sunday).
 */
public class DateUtils {

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * 1 to 12.
     */
    public static int getMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Days of the month (1-based) in 6 rows of 7, row 0 led by the last days of the previous
     * month and the cells after the month's end filled with 1, 2, ... of the next month.
     */
    public static int[][] getDayOfMonthFormat(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int lead = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.add(Calendar.MONTH, -1);
        int prevDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int[][] result = new int[6][7];
        for (int i = 0; i < 42; i++) {
            int day = i - lead + 1;
            if (day < 1) {
                day += prevDays;
            } else if (day > days) {
                day -= days;
            }
            result[i / 7][i % 7] = day;
        }
        return result;
    }
}
