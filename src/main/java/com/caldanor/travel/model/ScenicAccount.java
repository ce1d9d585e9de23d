/*
 * Serializable holder of four strings, scenicname, ratio, provincename and pnum, each starting
 * empty. No serialVersionUID is declared, so Java computes one from the class shape, and changing
 * the fields can stop older serialized copies from being read.
 */
package com.caldanor.travel.model;

import java.io.Serializable;

public class ScenicAccount implements Serializable {

	private String scenicname = "";
	private String ratio = "";
	private String provincename = "";
	private String pnum = "";

	public String getScenicname() {
		return scenicname;
	}

	public void setScenicname(String scenicname) {
		this.scenicname = scenicname;
	}

	public String getRatio() {
		return ratio;
	}

	public void setRatio(String ratio) {
		this.ratio = ratio;
	}

	public String getProvincename() {
		return provincename;
	}

	public void setProvincename(String provincename) {
		this.provincename = provincename;
	}

	public String getPnum() {
		return pnum;
	}

	public void setPnum(String pnum) {
		this.pnum = pnum;
	}
}
