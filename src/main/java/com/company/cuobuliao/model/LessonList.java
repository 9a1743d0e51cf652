package com.company.cuobuliao.model;

/**
 * A subject row of getsubjectlist.
 */
public class LessonList {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
