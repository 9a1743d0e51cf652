// Replacement of the MPAndroidChart legend: where and how the entry labels are listed (spaces in dp).
package com.github.mikephil.charting.components;

public class Legend {
    /**
     * Each enum here has one constant, whereas MPAndroidChart's LegendPosition and LegendForm
     * offer several positions and forms.
     */
    public enum LegendPosition { LEFT_OF_CHART }

    public enum LegendForm { SQUARE }

    private LegendPosition position = LegendPosition.LEFT_OF_CHART;
    private LegendForm form = LegendForm.SQUARE;
    private float xEntrySpace = 6f;
    private float yEntrySpace = 0f;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }

    public void setYEntrySpace(float space) {
        yEntrySpace = space;
    }

    public float getYEntrySpace() {
        return yEntrySpace;
    }
}
