/*
 * Immutable holder of five ints, each set once by the constructor and read back by its matching
 * getter.
 */
package com.company.cuobuliao.model;

/**
 * The five values of VerticalProgressBar.
 */
public class DateForCount {
    private int first;
    private int second;
    private int third;
    private int four;
    private int five;

    /**
     * Arguments map to the getters in order: first, second, third, four, five.
     */
    public DateForCount(int first, int second, int third, int four, int five) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.four = four;
        this.five = five;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }

    public int getThird() {
        return third;
    }

    public int getFour() {
        return four;
    }

    public int getFive() {
        return five;
    }
}
