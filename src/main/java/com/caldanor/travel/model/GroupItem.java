/*
 * Carries one group's data as eight strings: teamname, int_id, startplace, destname, starttime,
 * endtime, pnum and lxsname. Each starts empty, so getters return "" rather than null unless a
 * setter was given null.
 */
package com.caldanor.travel.model;

public class GroupItem {

	/**
	 * Times and pnum stay raw text; nothing here parses or validates them, so callers must convert
	 * them and handle malformed values themselves.
	 */
	private String startplace ="";
	private String teamname="";
	private String int_id="";
	private String endtime="";
	private String starttime="";
	private String pnum="";
	private String destname="";
	private String lxsname="";

	
	public String getLxsname() {
		return lxsname;
	}
	public void setLxsname(String lxsname) {
		this.lxsname = lxsname;
	}
	public String getStartplace() {
		return startplace;
	}
	public void setStartplace(String startplace) {
		this.startplace = startplace;
	}
	public String getTeamname() {
		return teamname;
	}
	public void setTeamname(String teamname) {
		this.teamname = teamname;
	}
	public String getInt_id() {
		return int_id;
	}
	public void setInt_id(String int_id) {
		this.int_id = int_id;
	}
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public String getPnum() {
		return pnum;
	}
	public void setPnum(String pnum) {
		this.pnum = pnum;
	}
	public String getDestname() {
		return destname;
	}
	public void setDestname(String destname) {
		this.destname = destname;
	}
	
}
