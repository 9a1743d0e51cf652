package com.company.cuobuliao.model;

/**
 * A status label of getscaninfolist "count" with the number of students.
 */
public class GetStudentGradeCount {
    private String name;
    private int count;
    private int score;

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public int getScore() {
        return score;
    }
}
