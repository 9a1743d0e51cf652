/*
 * Read-only pair of a subject's name and its integer total score.
 */
package com.company.cuobuliao.model;

/**
 * A subject total of getjzindexrscaninfo.
 */
public class SubjectCode {
    private String subjectName;
    private int score;

    public String getSubjectName() {
        return subjectName;
    }

    public int getScore() {
        return score;
    }
}
