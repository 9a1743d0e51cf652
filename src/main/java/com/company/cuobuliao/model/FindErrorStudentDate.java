/*
 * Holds one row as seven strings: a row number, an id, an add time, a subject id and name, a title
 * and a sent teacher id. Every accessor stores or returns its value as given, so numeric-looking
 * fields such as the row number and ids need parsing by callers.
 */
package com.company.cuobuliao.model;

public class FindErrorStudentDate {

    private String row_number;
    private String ID;
    private String Add_Time;
    private String SubjectsID;
    private String SubjectsName;
    private String Title;
    /**
     * The only field named in lower camel case; its accessors are getSentTeacherID and
     * setSentTeacherID.
     */
    private String sentTeacherID;

    public String getRow_number() {
        return row_number;
    }

    public void setRow_number(String row_number) {
        this.row_number = row_number;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getAdd_Time() {
        return Add_Time;
    }

    public void setAdd_Time(String add_Time) {
        Add_Time = add_Time;
    }

    public String getSubjectsID() {
        return SubjectsID;
    }

    public void setSubjectsID(String subjectsID) {
        SubjectsID = subjectsID;
    }

    public String getSubjectsName() {
        return SubjectsName;
    }

    public void setSubjectsName(String subjectsName) {
        SubjectsName = subjectsName;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getSentTeacherID() {
        return sentTeacherID;
    }

    public void setSentTeacherID(String sentTeacherID) {
        this.sentTeacherID = sentTeacherID;
    }
}
