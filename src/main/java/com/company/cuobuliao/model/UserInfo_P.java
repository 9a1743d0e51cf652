/*
 * Plain mutable holder for the signed-in parent's session and the bound student's profile. The
 * parent screens read it through MyApplication.getUserInfo_p(). It does no validation, so any
 * field may be null until it is set.
 */
package com.company.cuobuliao.model;

/**
 * The parent and the bound student (getstudentinfo); id is the login token, ID the student.
 */
public class UserInfo_P {
    /**
     * Sent as the token parameter by every request in the parent screens here. Lowercase id and
     * uppercase ID are separate fields with separate accessors.
     */
    private String id;
    private String ID;
    private String type;
    private String name;
    private String schoolName;
    private String className;
    /**
     * ReSetStudentInfoActivity compares this with 男 and 女 to tick the matching checkbox.
     */
    private String sexName;
    /**
     * ReSetStudentInfoActivity keeps only its first ten characters, so the stored text may run
     * past a yyyy-MM-dd date.
     */
    private String birthday;
    private String phone;
    /**
     * Holds an OSS object key, not a full URL. ReSetStudentInfoActivity presigns it for display
     * and overwrites it with a newly uploaded key.
     */
    private String picUrl;
    private String isAlias;

    public String getId() {
        return id;
    }

    public String getID() {
        return ID;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getClassName() {
        return className;
    }

    public String getSexName() {
        return sexName;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getPhone() {
        return phone;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getIsAlias() {
        return isAlias;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setSexName(String sexName) {
        this.sexName = sexName;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setIsAlias(String isAlias) {
        this.isAlias = isAlias;
    }
}
