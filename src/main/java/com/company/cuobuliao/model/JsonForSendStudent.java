/*
 * Wraps a single string ID, set through the constructor or setID; the no-argument constructor
 * leaves it null.
 */
package com.company.cuobuliao.model;

/**
 * ID	学生id
 */
public class JsonForSendStudent {
    private String ID;


    public JsonForSendStudent(String ID) {
        this.ID = ID;

    }



    public JsonForSendStudent() {
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }
}
