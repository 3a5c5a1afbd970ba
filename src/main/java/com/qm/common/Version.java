/*
 * Plain holder for app version data set field by field, with getVer combining three of the numbers
 * into the request header value.
 */
package com.qm.common;

/**
 * 版本信息
 */
public class Version {

	private int versionId;
	private int pid;
	private int versionCode;
	/** 安装包的版本名 */
	private String versionLab;
	/** 服务器下发的版本名 */
	private String versionName;
	/** 小版本（日期，如 20150602） */
	private long versionMini;
	private long lastUpdate;

	public void setVersionId(int versionId) {
		this.versionId = versionId;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int getPid() {
		return pid;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionLab(String versionLab) {
		this.versionLab = versionLab;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionMini(long versionMini) {
		this.versionMini = versionMini;
	}

	public long getVersionMini() {
		return versionMini;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	/** 请求头 ver 的值：versionId.versionCode.versionMini */
	public String getVer() {
		// Example: versionId 2, versionCode 15 and versionMini 7 give "2.15.7"; unset fields
		// appear as 0.
		return versionId + "." + versionCode + "." + versionMini;
	}
}
