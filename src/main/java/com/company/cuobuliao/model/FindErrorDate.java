/*
 * Holds one entry with a title, description, knowledge point id and name, subject and user names,
 * type, operator id, count, video URL and add time. Accessors store and return values unchanged,
 * and the int fields read 0 until set.
 */
package com.company.cuobuliao.model;

public class FindErrorDate {

    private String Add_Time;
    private int ID;
    private String Title;
    private int KnowledgePointsID;
    private String Description;
    /**
     * Typed as Object, so any value, including null, can be stored; callers must cast or test it
     * before treating it as text.
     */
    private Object VideoURL;
    private int Type;
    private int OperatorID;
    /**
     * Count is a plain int that this class only stores; nothing here increments or checks it.
     */
    private int Count;
    private String SubjectsName;
    private String UserName;
    /**
     * Reached through getKnowledgePointsName and setKnowledgePointsName, whose names carry an
     * extra s compared with the field, so lookups by field name must go through those accessors.
     */
    private String KnowledgePointName;


    public String getSubjectsName() {
        return SubjectsName;
    }

    public void setSubjectsName(String subjectsName) {
        SubjectsName = subjectsName;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getKnowledgePointsName() {
        return KnowledgePointName;
    }

    public void setKnowledgePointsName(String knowledgePointsName) {
        KnowledgePointName = knowledgePointsName;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public int getKnowledgePointsID() {
        return KnowledgePointsID;
    }

    public void setKnowledgePointsID(int KnowledgePointsID) {
        this.KnowledgePointsID = KnowledgePointsID;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public Object getVideoURL() {
        return VideoURL;
    }

    public void setVideoURL(Object VideoURL) {
        this.VideoURL = VideoURL;
    }

    public int getType() {
        return Type;
    }

    public void setType(int Type) {
        this.Type = Type;
    }

    public int getOperatorID() {
        return OperatorID;
    }
    public void setOperatorID(int OperatorID) {
        this.OperatorID = OperatorID;
    }
    public int getCount() {
        return Count;
    }

    public void setCount(int Count) {
        this.Count = Count;
    }

    public String getAdd_Time() {
        return Add_Time;
    }

    public void setAdd_Time(String Add_Time) {
        this.Add_Time = Add_Time;
    }
}
