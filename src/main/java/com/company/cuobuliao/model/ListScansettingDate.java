package com.company.cuobuliao.model;

import java.io.Serializable;
import java.util.List;

/**
 * A scan setting of getscansettings with its statuses.
 */
public class ListScansettingDate implements Serializable {
    private String name;
    private List<ScansettingDate> sdata;

    public String getName() {
        return name;
    }

    public List<ScansettingDate> getSdata() {
        return sdata;
    }
}
