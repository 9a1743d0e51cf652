/*
 * Describes one student by name, numeric id, level and checked flag, plus grade and class strings.
 * There are no setters, so everything comes from constructors, and each constructor fills only its
 * own parameters and leaves the rest null or zero.
 */
package com.company.cuobuliao.model;

public class ClassStudent {
    private String name;
    private int studentId;
    private String level;
    /**
     * Boxed Boolean, so it stays null unless the constructor taking a checked flag is used.
     */
    private Boolean checked;
    private String mGrade;
    private String mClass;


    /**
     * The only place mGrade and mClass are assigned, and being private it can be called only
     * inside this class; every public constructor leaves them null.
     */
    private ClassStudent(String mGrade, String mClass) {

        this.mClass = mClass;
        this.mGrade = mGrade;
    }

    public ClassStudent() {

    }

    public ClassStudent(String name) {
        this.name = name;
    }

    public ClassStudent(String name, int studentId) {
        this.name = name;
        this.studentId = studentId;
    }

    public ClassStudent(String name, int studentId, String level) {
        this.name = name;
        this.studentId = studentId;
        this.level = level;
    }

    public ClassStudent(String name, int studentId, boolean checked) {
        this.name = name;
        this.studentId = studentId;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public int getStudentId() {
        return studentId;
    }

    public String getLevel(){
        return  level;
    }
    /**
     * Returns the same Boolean as getChecked; unboxing it into a boolean while it is null throws
     * NullPointerException.
     */
    public Boolean isChecked(){
        return  checked;
    }
    public Boolean getChecked() {
        return checked;
    }

    public String getmGrade() {
        return mGrade;
    }

    public String getmClass() {
        return mClass;
    }
}
