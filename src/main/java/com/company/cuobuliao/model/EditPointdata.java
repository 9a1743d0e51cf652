package com.company.cuobuliao.model;

/**
 * A new knowledge point, sent as the data of addknowledgePoints.
 */
public class EditPointdata {
    private String ID;
    private String name;

    public EditPointdata(String ID, String name) {
        this.ID = ID;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
