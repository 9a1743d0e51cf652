/*
 * Carries one record joining an id, a wrong-question id, sender and user ids, a sender name, a
 * student id, an add time and a viewed flag. Every id and the time are plain strings, and each
 * getter and setter stores or returns its value as given, without checks or conversion.
 */
package com.company.cuobuliao.model;

public class ErrorCheckSituation {
    //错误收藏id
    private String ID;
    /**
     * Time is kept as an unparsed string.
     */
    private String Add_Time;
    private String SendUserName;
    private String SenderID;
    private String SendUserID;
    //错题id
    private String WQID;
    /**
     * Read and written by two accessor pairs, isView/setView and isIsView/setIsView, which both
     * act on this same field; it defaults to false.
     */
    private boolean isView;
    private String studentID;

    public String getStudentID() {
        return studentID;
    }

    public void setStudentID(String studentID) {
        this.studentID = studentID;
    }

    public String getID() {
        return ID;
    }



    public void setID(String ID) {
        this.ID = ID;
    }


    public String getSendUserID() {
        return SendUserID;
    }

    public void setSendUserID(String sendUserID) {
        SendUserID = sendUserID;
    }

    public String getSendUserName() {
        return SendUserName;
    }

    public void setSendUserName(String sendUserName) {
        SendUserName = sendUserName;
    }

    public String getSenderID() {
        return SenderID;
    }

    public void setSenderID(String senderID) {
        SenderID = senderID;
    }

    public boolean isView() {
        return isView;
    }

    public void setView(boolean view) {
        isView = view;
    }

    public String getWQID() {
        return WQID;
    }

    public void setWQID(String WQID) {
        this.WQID = WQID;
    }

    public boolean isIsView() {
        return isView;
    }

    public void setIsView(boolean isView) {
        this.isView = isView;
    }

    public String getAdd_Time() {
        return Add_Time;
    }

    public void setAdd_Time(String add_Time) {
        Add_Time = add_Time;
    }
}
