/*
 * Read-only record of ten string fields. Each starts empty, so a key missing from the JSON reads
 * as an empty string rather than null.
 */
package com.caldanor.travel.model;

/**
 * 导游信息，由 Gson 按字段名填充。
 */
public class DaoyouItem {

	private String int_id="";
	private String name="";
	private String tel="";
	private String gender="";
	private String level_name="";
	private String lxs_jc="";
	private String job_type="";
	private String education="";
	/**
	 * born_date is kept as raw text; nothing here parses it.
	 */
	private String born_date="";
	private String guide_no="";

	public String getInt_id() {
		return int_id;
	}
	public String getName() {
		return name;
	}
	public String getTel() {
		return tel;
	}
	public String getGender() {
		return gender;
	}
	public String getLevel_name() {
		return level_name;
	}
	public String getLxs_jc() {
		return lxs_jc;
	}
	public String getJob_type() {
		return job_type;
	}
	public String getEducation() {
		return education;
	}
	public String getBorn_date() {
		return born_date;
	}
	public String getGuide_no() {
		return guide_no;
	}
}
