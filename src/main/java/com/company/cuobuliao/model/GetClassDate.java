package com.company.cuobuliao.model;

/**
 * A class row of getclasslist / getscinfoclass.
 */
public class GetClassDate {
    private String ID;
    private String name;

    public String getID() {
        return ID;
    }

    public String getName() {
        return name;
    }
}
