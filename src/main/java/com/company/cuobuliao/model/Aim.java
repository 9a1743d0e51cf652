package com.company.cuobuliao.model;

/**
 * A learning target of the child (getjzindexlscaninfo); image is the icon set by the app.
 */
public class Aim {
    private String name;
    private String score;
    private int image;

    public String getName() {
        return name;
    }

    public String getScore() {
        return score;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }
}
