/*
 * Describes a release: an integer code to compare, plus text fields for the name, download url,
 * description and upload date.
 */
package com.cyneza.browser.entity;

/**
 * 服务器上的软件版本信息
 */
public class Version {
	private int versionCode;
	/**
	 * The text fields start empty rather than null, so the getters return a string even before any
	 * setter runs.
	 */
	private String versionName = "";
	private String url = "";
	private String description = "";
	private String uploadDate = "";

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUploadDate() {
		return uploadDate;
	}

	public void setUploadDate(String uploadDate) {
		this.uploadDate = uploadDate;
	}
}
