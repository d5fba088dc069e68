package com.fenrivio.inode.entity;

/**
 * 已安装的应用程序信息
 */
public class SoftInfo {
	public String appLabel;
	public String packageName;
	public int versionCode;
	public String versionName;

	public SoftInfo(String appLabel, String packageName, int versionCode,
			String versionName) {
		this.appLabel = appLabel;
		this.packageName = packageName;
		this.versionCode = versionCode;
		this.versionName = versionName == null ? "" : versionName;
	}

	public String getAppLabel() {
		return appLabel;
	}

	public String getVersionName() {
		return versionName;
	}
}
