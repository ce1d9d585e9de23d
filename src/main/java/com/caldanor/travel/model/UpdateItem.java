/*
 * Mutable version record that can travel as a Serializable extra. All strings start empty, so a
 * forceUpgrade that was never set is an empty string, which is not the value 0.
 */
package com.caldanor.travel.model;

import java.io.Serializable;

/**
 * 最新版本信息。forceUpgrade 为 "0" 时可以不更新，desc 为 HTML 文本。
 */
public class UpdateItem implements Serializable {

	/**
	 * Fixed at 1, so instances serialized by one build still deserialize in another as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String version="";
	private String downloadUrl="";
	private String versionSize="";
	private String forceUpgrade="";
	private String desc="";

	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public void setVersionSize(String versionSize) {
		this.versionSize = versionSize;
	}
	public String getForceUpgrade() {
		return forceUpgrade;
	}
	public void setForceUpgrade(String forceUpgrade) {
		this.forceUpgrade = forceUpgrade;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
}
