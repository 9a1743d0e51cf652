/*
 * Read-only scan record: time, exercise name and status label as strings, and points as an int
 * that ScoreQueryPAdapter turns into text.
 */
package com.company.cuobuliao.model;

/**
 * A scan of the child in gethistoricalintegral.
 */
public class Score {
    private String time;
    private String name;
    private String status;
    private int score;

    public String getTime() {
        return time;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public int getScore() {
        return score;
    }
}
