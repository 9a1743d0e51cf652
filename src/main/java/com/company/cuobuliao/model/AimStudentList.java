package com.company.cuobuliao.model;

/**
 * A classmate row of getgrclasslist; send is the pick state kept by the app.
 */
public class AimStudentList {
    private String row_number;
    private String ID;
    private String name;
    private boolean send;

    public String getRow_number() {
        return row_number;
    }

    public String getID() {
        return ID;
    }

    public String getName() {
        return name;
    }

    public boolean isSend() {
        return send;
    }

    public void setSend(boolean send) {
        this.send = send;
    }
}
