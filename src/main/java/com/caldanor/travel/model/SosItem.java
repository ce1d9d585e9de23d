/*
 * Read-only help-request record whose keys match those SosDetailActivity reads from the detail
 * response, plus is_read, which that screen does not use. Coordinates and time stay as strings;
 * nothing here converts them, and missing keys read as empty.
 */
package com.caldanor.travel.model;

/**
 * 应急救助信息，由 Gson 按字段名填充。north 为纬度，east 为经度，
 * create_time 格式 yyyy-MM-dd HH:mm:ss。
 */
public class SosItem {

	private String int_id="";
	private String north="";
	private String east="";
	private String deptName="";
	private String location="";
	private String remark="";
	private String create_time="";
	private String cjlxsPeople="";
	private String mobile="";
	private String is_read="";

	public String getInt_id() {
		return int_id;
	}
	public String getNorth() {
		return north;
	}
	public String getEast() {
		return east;
	}
	public String getDeptName() {
		return deptName;
	}
	public String getLocation() {
		return location;
	}
	public String getRemark() {
		return remark;
	}
	public String getCreate_time() {
		return create_time;
	}
	public String getCjlxsPeople() {
		return cjlxsPeople;
	}
	public String getMobile() {
		return mobile;
	}
	public String getIs_read() {
		return is_read;
	}
}
