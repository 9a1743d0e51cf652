/*
 * Mutable holder for one calendar date (year, month, day) plus three flags. The full constructor
 * sets every field. The no-arg constructor leaves the date parts at 0, isToday and isChoose false,
 * and isReturn true, so callers using it must set the date through the setters.
 */
package com.company.cuobuliao.ui.teacher.home.calendar;

public class DateInfo {
    private int Year;
    private int Month;
    private int Day;
    private boolean isToday = false;
    private boolean isChoose = false;
    /**
     * This is the only flag that defaults to true when the no-arg constructor is used.
     */
    private boolean isReturn = true;

    public DateInfo(int year, int month, int day, boolean isToday, boolean isChoose, boolean isReturn) {
        this.Year = year;
        this.Month = month;
        this.Day = day;
        this.isToday = isToday;
        this.isChoose = isChoose;
        this.isReturn = isReturn;
    }

    public DateInfo() {
    }

    public int getYear() {
        return Year;
    }

    public void setYear(int year) {
        Year = year;
    }

    public int getMonth() {
        return Month;
    }

    public void setMonth(int month) {
        Month = month;
    }

    public int getDay() {
        return Day;
    }

    public void setDay(int day) {
        Day = day;
    }

    public boolean isToday() {
        return isToday;
    }

    public void setToday(boolean today) {
        isToday = today;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public void setChoose(boolean choose) {
        isChoose = choose;
    }

    public boolean isReturn() {
        return isReturn;
    }

    public void setReturn(boolean aReturn) {
        isReturn = aReturn;
    }
}
