package com.company.cuobuliao.model;

/**
 * A student row of getstudentlist; send is the pick state kept by the app.
 */
public class StudentList {
    private String ID;
    private String name;
    private String number;
    private String phone;
    private boolean send;

    public String getID() {
        return ID;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isSend() {
        return send;
    }

    public void setSend(boolean send) {
        this.send = send;
    }
}
