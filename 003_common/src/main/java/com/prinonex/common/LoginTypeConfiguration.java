package com.prinonex.common;

import java.io.Serializable;

/**
 * Base of the login types of an environment (SMD, Database, LDAP, Datasource, Siebel): the id the
 * login is chosen by, the type it was resolved to, the type text as read from the configuration
 * (written back unchanged) and the reporter timeout interval.
 */
public class LoginTypeConfiguration extends TableRowRecord implements Serializable, Cloneable {

	private static final long serialVersionUID = -6182470953129305851L;

	private String id;

	private String loginType;

	private String loginTypeText;

	private int timeoutInterval;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLoginType() {
		return loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public String getLoginTypeText() {
		return loginTypeText;
	}

	public void setLoginTypeText(String loginTypeText) {
		this.loginTypeText = loginTypeText;
	}

	public int getTimeoutInterval() {
		return timeoutInterval;
	}

	public void setTimeoutInterval(int timeoutInterval) {
		this.timeoutInterval = timeoutInterval;
	}

	/**
	 * A login type is stored in the configuration, keyed by its id.
	 */
	@Override
	public String getRowid() {
		return id;
	}

	@Override
	public void setRowid(String rowid) {
		this.id = rowid;
	}

	@Override
	public LoginTypeConfiguration clone() throws CloneNotSupportedException {
		return (LoginTypeConfiguration) super.clone();
	}

	/**
	 * The modified flag takes no part, so an edited row still finds its original.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((loginType == null) ? 0 : loginType.hashCode());
		result = prime * result + ((loginTypeText == null) ? 0 : loginTypeText.hashCode());
		result = prime * result + timeoutInterval;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LoginTypeConfiguration other = (LoginTypeConfiguration) obj;
		if (!Utils.checkEqualsIgnoreNull(id, other.id))
			return false;
		if (!Utils.checkEqualsIgnoreNull(loginType, other.loginType))
			return false;
		if (!Utils.checkEqualsIgnoreNull(loginTypeText, other.loginTypeText))
			return false;
		if (timeoutInterval != other.timeoutInterval)
			return false;
		return true;
	}
}
