/*
 * Holds one record of an id, subject id, teacher id, name, grade id and add time, each with a
 * setter and getter that pass values through unchanged.
 */
package com.company.cuobuliao.model;

/**
 * Add_Time 日期
 * TearchID	老师id
 * Name	 知识点名称
 */
public class KnowledgePointDate {
    private String ID;
    /**
     * SubjectID and TearchID are ints that default to 0, while ID and gradeid are strings that
     * default to null, so an unset id reads as 0 for these two and as null for the others.
     */
    private int SubjectID;
    private int TearchID;
    private String Name;
    private String gradeid;
    private String Add_Time;

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getID() {
        return ID;
    }

    public void setSubjectID(int SubjectID) {
        this.SubjectID = SubjectID;
    }

    public int getSubjectID() {
        return SubjectID;
    }

    public void setTearchID(int TearchID) {
        this.TearchID = TearchID;
    }

    public int getTearchID() {
        return TearchID;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getGradeid() {
        return gradeid;
    }

    public void setGradeid(String gradeid) {
        this.gradeid = gradeid;
    }

    public String getName() {
        return Name;
    }

    public void setAdd_Time(String Add_Time) {
        this.Add_Time = Add_Time;
    }

    public String getAdd_Time() {
        return Add_Time;
    }
}
