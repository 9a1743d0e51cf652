package com.company.cuobuliao.model;

/**
 * One chosen target student, sent as the data of addlearninggoals.
 */
public class AimStudent {
    private String ID;
    private String name;

    public AimStudent(String ID, String name) {
        this.ID = ID;
        this.name = name;
    }
}
