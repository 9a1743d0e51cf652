/*
 * Stores a time, title, unite and lesson that are fixed at construction, since there are no
 * setters; fields not passed to a constructor stay null.
 */
package com.company.cuobuliao.model;

public class Question {
    private String time;
    private String title;
    private String unite;
    private String lesson;

    public Question() {
    }

    public Question(String title, String unite) {
        this.title = title;
        this.unite = unite;

    }

    /**
     * Takes unite before title, unlike the field order and the two-argument constructor, which
     * takes title first.
     */
    public Question(String time, String unite, String title, String lesson) {
        this.time = time;
        this.title = title;
        this.unite = unite;

        this.lesson = lesson;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getUnite() {
        return unite;
    }

    public String getLesson() {
        return lesson;
    }

}
