/*
 * Describes one web link or program to launch, the authentication type it relates to, and a run
 * type saying when it runs. isRunNow, isRunSuccess and isRunFail compare runType with the
 * RUN_TYPE_ constants, ignoring case. afterSecAuth counts as both the success case and the failure
 * case.
 */
package com.fenrivio.inode.entity;

public class WebURLItem {

	public static final int DEFAULT_WIDTH = 0;
	public static final int DEFAULT_HEIGTH = 0;

	public static final String RUN_TYPE_CLICK = "click";
	public static final String RUN_TYPE_NOW = "now";
	public static final String RUN_TYPE_AFTER_SECAUTH = "afterSecAuth";
	public static final String RUN_TYPE_SECAUTH_SUCCESS = "SecAuthSucc";
	public static final String RUN_TYPE_SECAUTH_FAIL = "SecAuthFail";

	/**
	 * Values for authType.
	 */
	public static final String AUTH_TYPE_PASSWORD = "passwordAuth";
	public static final String AUTH_TYPE_TIME = "timeAuth";
	public static final String AUTH_TYPE_PASSWORD_AND_TIME = "passtimeAuth";
	public static final String AUTH_TYPE_NO_AUTH = "noAuth";

	/**
	 * Item kinds; no field of this class stores them.
	 */
	public static final int TYPE_WEB = 1;
	public static final int TYPE_PROGRAM = 2;

	private String name;

	private String url; // web url

	private String authType; // auth type, related with auth item

	private String runType; // when to run url

	private Integer priority;

	/**
	 * runType must be non-null before isRunNow, isRunSuccess or isRunFail is called, since each
	 * calls equalsIgnoreCase on it.
	 */
	public WebURLItem(String name, String url, String authType, String runType,
			Integer priority) {
		super();
		this.name = name;
		this.url = url;
		this.authType = authType;
		this.runType = runType;
		this.priority = priority;
	}

	public String getAuthType() {
		return authType;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public boolean isRunNow() {
		return runType.equalsIgnoreCase(RUN_TYPE_NOW);
	}

	/**
	 * True for "SecAuthSucc" or "afterSecAuth" in any letter case, e.g. "AFTERSECAUTH".
	 */
	public boolean isRunSuccess() {
		return runType.equalsIgnoreCase(RUN_TYPE_SECAUTH_SUCCESS) || runType.equalsIgnoreCase(RUN_TYPE_AFTER_SECAUTH);
	}

	public boolean isRunFail() {
		return runType.equalsIgnoreCase(RUN_TYPE_SECAUTH_FAIL) || runType.equalsIgnoreCase(RUN_TYPE_AFTER_SECAUTH);
	}
	
	/**
	 * Returns the same value as getRunType.
	 */
	public String getRunMode(){
		return runType;
	}

	 public String getRunType() {
		return runType;
	}

	public void setRunType(String runType) {
		this.runType = runType;
	}

}
