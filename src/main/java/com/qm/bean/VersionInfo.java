/*
 * Collects an update check result: an UPDATE_* code from CheckInInfo, the package URL, version and
 * info text. It also keeps a list of files with digests and a list of name-value data pairs, both
 * filled through the add methods.
 */
package com.qm.bean;

import com.qm.common.Version;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class VersionInfo {
	public int needUpdate = CheckInInfo.UPDATE_NONE;
	public String packageUrl;
	public Version version;
	public String info;
	private ArrayList<UpdateFile> updateFiles = new ArrayList<UpdateFile>();
	private ArrayList<BasicNameValuePair> updateData = new ArrayList<BasicNameValuePair>();
	public void addUpdateFile(String file, String digest) {
		updateFiles.add(new UpdateFile(file, digest));
	}
	public void addUpdateData(String name, String value) {
		updateData.add(new BasicNameValuePair(name, value));
	}
	/**
	 * Getters return the live lists; setters swap in the given list, which later add calls then
	 * append to.
	 */
	public ArrayList<UpdateFile> getUpdateFiles() {
		return updateFiles;
	}
	public void setUpdateFiles(ArrayList<UpdateFile> updateFiles) {
		this.updateFiles = updateFiles;
	}
	public ArrayList<BasicNameValuePair> getUpdateData() {
		return updateData;
	}
	public void setUpdateData(ArrayList<BasicNameValuePair> updateData) {
		this.updateData = updateData;
	}
}
