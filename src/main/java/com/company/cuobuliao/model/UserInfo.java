/*
 * Holds the teacher's profile as nine strings, with type, roleid and isAlias kept as text rather
 * than numbers or booleans. Every field has a getter, and all but name also have a setter. name
 * therefore keeps whatever value the object was first filled with, while the other eight fields
 * can be overwritten afterwards.
 */
package com.company.cuobuliao.model;

/**
 * The teacher (getuserinfo); userid is the login token.
 */
public class UserInfo {
    private String userid;
    private String type;
    private String roleid;
    private String name;
    private String age;
    private String sex;
    private String school;
    private String subject;
    private String isAlias;

    public String getUserid() {
        return userid;
    }

    public String getType() {
        return type;
    }

    public String getRoleid() {
        return roleid;
    }

    public String getName() {
        return name;
    }

    public String getAge() {
        return age;
    }

    public String getSex() {
        return sex;
    }

    public String getSchool() {
        return school;
    }

    public String getSubject() {
        return subject;
    }

    public String getIsAlias() {
        return isAlias;
    }

    /**
     * Setters follow. Replacing userid changes the login token that any later reader of this
     * object gets.
     */
    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setIsAlias(String isAlias) {
        this.isAlias = isAlias;
    }
}
