package com.company.cuobuliao.model;

/**
 * A learning goal row of getlearninggoals: status "0" pending, "1" agreed, "2" refused; isMy "1" when asked by this parent.
 */
public class AimInfo {
    private String ID;
    private String name;
    private String description;
    private String status;
    private String isMy;

    public String getID() {
        return ID;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getStatus() {
        return status;
    }

    public String getIsMy() {
        return isMy;
    }
}
