/*
 * Holds an installed app's label and version name; the package name and version code are accepted
 * but not kept.
 */
package com.fenrivio.inode.entity;

/**
 * 已安装的应用程序信息：检查按名称和版本匹配
 */
public class SoftInfo {
	public String appLabel;
	public String versionName;

	public SoftInfo(String appLabel, String packageName, int versionCode,
			String versionName) {
		this.appLabel = appLabel;
		// A null version becomes empty, so getVersionName never returns null.
		this.versionName = versionName == null ? "" : versionName;
	}

	public String getAppLabel() {
		return appLabel;
	}

	public String getVersionName() {
		return versionName;
	}
}
