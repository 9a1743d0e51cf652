/*
 * One status option of a scan setting: its id, tag text, score as a string and an int default
 * flag. It must be Serializable for a serialised ListScansettingDate to carry its list.
 */
package com.company.cuobuliao.model;

import java.io.Serializable;

/**
 * One status of a scan setting.
 */
public class ScansettingDate implements Serializable {
    private String ID;
    private String tags;
    private String score;
    private int isDefault;

    public String getID() {
        return ID;
    }

    public String getTags() {
        return tags;
    }

    public String getScore() {
        return score;
    }

    public int getIsDefault() {
        return isDefault;
    }
}
