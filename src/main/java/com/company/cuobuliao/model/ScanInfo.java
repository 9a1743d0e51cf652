/*
 * Holds one scan as four strings given to the constructor: code number, status, exercise id and
 * time. No setters exist, so the values never change afterwards.
 */
package com.company.cuobuliao.model;

/**
 * One scanned code, sent as the data of addscaninfo.
 */
public class ScanInfo {
    private String number;
    private String status;
    private String exerciseID;
    private String time;

    public ScanInfo(String number, String status, String exerciseID, String time) {
        this.number = number;
        this.status = status;
        this.exerciseID = exerciseID;
        this.time = time;
    }

    public String getNumber() {
        return number;
    }

    public String getStatus() {
        return status;
    }

    public String getExerciseID() {
        return exerciseID;
    }
}
