package com.company.cuobuliao.model;

/**
 * A student total of getintegralcount; mingci is the rank set by the app.
 */
public class Integralcount {
    private String name;
    private int number;
    private int score;
    private int mingci;

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    public int getScore() {
        return score;
    }

    public int getMingci() {
        return mingci;
    }

    public void setMingci(int mingci) {
        this.mingci = mingci;
    }
}
