package com.company.cuobuliao.model;

/**
 * An exercise row of getexercise.
 */
public class GetExercise {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
