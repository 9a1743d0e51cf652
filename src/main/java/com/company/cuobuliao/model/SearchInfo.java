/*
 * Collects search filters as strings: tags, a knowledge point id, start and end times, and grade,
 * class, jiji and subject ids. Every field starts as an empty string, and six of the eight setters
 * turn null into an empty string so their getters return non-null text. It implements
 * Serializable, so instances can go through Java serialization.
 */
package com.company.cuobuliao.model;

import java.io.Serializable;

public class SearchInfo implements Serializable {
	/**
	 * 标签
	 */
	private String tags = "";
	/**
	 * 知识点id
	 */
	private String kid = "";
	/**
	 * 起始时间
	 */
	private String sat = "";
	/**
	 * 截至时间
	 */
	private String eat = "";
	/**
	 * 年级id
	 */
	private String gradeid = "";
	/**
	 * 班级id
	 */
	private String classid = "";
	/**
	 * 即即班id
	 */
	private String jiji = "";
	/**
	 * 科目id
	 */
	private String subjectid = "";

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		if (tags == null) {
			this.tags = "";
		} else {

			this.tags = tags;
		}
	}

	public String getKid() {
		return kid;
	}

	/**
	 * Unlike the setters that map null to an empty string, setKid and setClassid store the
	 * argument as given, so getKid and getClassid can return null.
	 */
	public void setKid(String kid) {
		this.kid = kid;
	}

	public String getSat() {
		return sat;
	}

	public void setSat(String sat) {
		if (sat == null) {
			this.sat = "";
		} else {

			this.sat = sat;
		}
	}

	public String getEat() {
		return eat;
	}

	public void setEat(String eat) {
		if (eat == null) {
			this.eat = "";
		} else {

			this.eat = eat;
		}
	}

	public String getGradeid() {
		return gradeid;
	}

	public void setGradeid(String gradeid) {
		if (gradeid == null) {
			this.gradeid = "";
		} else {

			this.gradeid = gradeid;
		}
	}

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getJiji() {
		return jiji;
	}

	public void setJiji(String jiji) {
		if (jiji == null) {
			this.jiji = "";
		} else {

			this.jiji = jiji;
		}
	}

	public String getSubjectid() {
		return subjectid;
	}

	public void setSubjectid(String subjectid) {
		if (subjectid == null) {
			this.subjectid = "";
		} else {

			this.subjectid = subjectid;
		}
	}
}
