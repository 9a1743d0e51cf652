package com.company.cuobuliao.view;

/**
 * One row of PickerScrollView: an id and the text shown.
 */
public class Pickers {
    private String id;
    private String conetnt;

    public Pickers(String id, String conetnt) {
        this.id = id;
        this.conetnt = conetnt;
    }

    public String getId() {
        return id;
    }

    public String getConetnt() {
        return conetnt;
    }
}
