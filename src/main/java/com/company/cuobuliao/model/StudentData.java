package com.company.cuobuliao.model;

/**
 * A status label with its count.
 */
public class StudentData {
    private String name;
    private float count;

    public String getName() {
        return name;
    }

    public float getCount() {
        return count;
    }
}
