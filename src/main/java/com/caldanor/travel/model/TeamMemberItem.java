/*
 * Holds one team member's details as nine strings, among them name, pinyin, sex, birthday, contact
 * and credential numbers, signplace, expiration and tourismRep. Each starts empty, so getters
 * return "" until a setter stores a value.
 */
package com.caldanor.travel.model;

public class TeamMemberItem {
	/**
	 * Birthday and expiration are free text; nothing here checks a date format, so callers that
	 * compare or sort them must parse them first.
	 */
	private String birthday="";
	private String contactNum="";
	private String pinyin="";
    private String credentialsNum="";
    private String sex="";
    private String signplace="";
    private String name="";
    private String expiration="";
    private String tourismRep="";
	public String getTourismRep() {
		return tourismRep;
	}
	public void setTourismRep(String tourismRep) {
		this.tourismRep = tourismRep;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getContactNum() {
		return contactNum;
	}
	public void setContactNum(String contactNum) {
		this.contactNum = contactNum;
	}
	public String getPinyin() {
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	public String getCredentialsNum() {
		return credentialsNum;
	}
	public void setCredentialsNum(String credentialsNum) {
		this.credentialsNum = credentialsNum;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getSignplace() {
		return signplace;
	}
	public void setSignplace(String signplace) {
		this.signplace = signplace;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getExpiration() {
		return expiration;
	}
	public void setExpiration(String expiration) {
		this.expiration = expiration;
	}

}
