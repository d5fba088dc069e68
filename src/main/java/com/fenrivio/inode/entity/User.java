/*
 * Holds one account's credentials, domain and login preferences, and builds the name with its
 * domain for login. getNameWithDomain uses a domain already written into userName after "@";
 * otherwise it appends the domain field when one is set.
 */
package com.fenrivio.inode.entity;

public class User {
	
	/**
	 * Default anonymous name and password; neither constructor applies them.
	 */
	public static final String ANONYMOUS_USERNAME_DEFAULT = "anonymous";
	public static final String ANONYMOUS_USERPWD_DEFAULT = "ANONYMOUS_PASSWORD_PLACEHOLDER";
	
	private Long id;
	private String userName;
	private String password;
	private String domain;
	private boolean uploadVersion;
	private boolean autoLogin;
	
	
	public User() {
		super();
	}
	
	public User(Long id, String userName, String password, String domain,
			boolean uploadVersion, boolean autoLogin) {
		super();
		this.id = id;
		this.userName = userName;
		this.password = password;
		this.domain = domain;
		this.uploadVersion = uploadVersion;
		this.autoLogin = autoLogin;
	}	
	
	/**
	 * Only the first "@" splits, and both sides are trimmed, so "user1 @ corp" gives "user1@corp".
	 * With no "@", userName "user1" and domain "corp" give "user1@corp", while a null or empty
	 * domain returns userName unchanged.
	 */
	public String getNameWithDomain(){
		String name = "";
		int index = userName.indexOf("@");
		if (index > -1) {
			name += userName.substring(0, index).trim() + "@"
					+ userName.substring(index + 1).trim();
		} else if (domain == null || "".equals(domain)) {
			name += userName;
		} else
			name += userName + "@" + domain;
		
		return name;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public boolean isUploadVersion() {
		return uploadVersion;
	}

	public void setUploadVersion(boolean uploadVersion) {
		this.uploadVersion = uploadVersion;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}
	
	
}
