package com.company.cuobuliao.model;

/**
 * An id/name row (getsubjectlist, getgradeclass, gettearchsubject).
 */
public class Gradeclass {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
