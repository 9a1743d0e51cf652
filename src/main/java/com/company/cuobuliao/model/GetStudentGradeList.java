package com.company.cuobuliao.model;

/**
 * A student row of getscaninfolist "data"; color is the colour resource set by the app.
 */
public class GetStudentGradeList {
    private int number;
    private String name;
    private String status;
    private String score;
    private int color;

    public int getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getScore() {
        return score;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
