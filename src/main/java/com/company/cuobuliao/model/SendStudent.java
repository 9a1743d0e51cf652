/*
 * Holds a name, an int id and a send flag, all fixed at construction since there are no setters.
 * The two-argument constructor leaves send false, and the empty one also leaves name null and id
 * 0.
 */
package com.company.cuobuliao.model;

//发送学生的bean
public class SendStudent {
    private String name;
    private  int studengId;
    private boolean send;

    public SendStudent(String name, int studengId, boolean send) {
        this.name = name;
        this.studengId = studengId;
        this.send = send;
    }

    public SendStudent(String name, int studengId) {
        this.name = name;
        this.studengId = studengId;
    }
    public SendStudent() {
    }
    public String getName() {
        return name;
    }

    public int getStudengId() {
        return studengId;
    }

    public boolean isSend() {
        return send;
    }
}
