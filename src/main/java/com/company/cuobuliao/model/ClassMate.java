/*
 * Holds a grade and a class as two mutable strings read and written through paired accessors. The
 * one-argument constructor fills only the class, so the grade stays null until setmGrade runs.
 */
package com.company.cuobuliao.model;

public class ClassMate {
    private String mGrade;
    private String mClass;

    public ClassMate() {
    }

    public ClassMate(String mClass) {
        this.mClass = mClass;

    }

    public ClassMate(String mGrade, String mClass) {
        this.mGrade = mGrade;
        this.mClass = mClass;

    }

    public void setmClass(String mClass) {
        this.mClass = mClass;
    }

    public String getmGrade() {
        return mGrade;
    }

    public void setmGrade(String mGrade) {
        this.mGrade = mGrade;
    }

    public String getmClass() {
        return mClass;
    }
}
