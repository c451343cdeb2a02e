/*
 * Holds the single sign-on switch and the names of the user and domain parameters. equals and
 * hashCode compare by value over all three fields, and clone produces an independent copy.
 */
package com.prinonex.common;

import java.io.Serializable;

public class SingleSignOnConfiguration implements Serializable,Cloneable{
	private boolean singleSignonEnabled;
	private String ssoUserParameter;
	private String ssoDomainParameter;
	public SingleSignOnConfiguration() {
	}
	public String getSSODomainParameter() {
		return this.ssoDomainParameter;
	}
	public void setSSODomainParameter(String ssoDomainParameter) {
		this.ssoDomainParameter = ssoDomainParameter;
	}
	public String getSSOUserParameter() {
		return this.ssoUserParameter;
	}
	public void setSSOUserParameter(String ssoUserParameter) {
		this.ssoUserParameter = ssoUserParameter;
	}
	public boolean isSingleSignonEnabled() {
		return this.singleSignonEnabled;
	}
	public void setSingleSignonEnabled(boolean singleSignonEnabled) {
		this.singleSignonEnabled = singleSignonEnabled;
	}
	/**
	 * Shallow copy: each field is either a boolean or an immutable String, so the copy shares no
	 * mutable state with the original.
	 */
	public SingleSignOnConfiguration clone() throws CloneNotSupportedException {
		return (SingleSignOnConfiguration) super.clone();
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ (singleSignonEnabled ? 1231 : 1237);
		result = prime
				* result
				+ ((ssoDomainParameter == null) ? 0 : ssoDomainParameter
						.hashCode());
		result = prime * result
				+ ((ssoUserParameter == null) ? 0 : ssoUserParameter.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so an instance of a subclass never equals an instance of
		// this class.
		if (getClass() != obj.getClass())
			return false;
		SingleSignOnConfiguration other = (SingleSignOnConfiguration) obj;
		if (singleSignonEnabled != other.singleSignonEnabled)
			return false;
		if (!Utils.checkEqualsIgnoreNull(ssoDomainParameter, other.ssoDomainParameter))
			return false;
		if (!Utils.checkEqualsIgnoreNull(ssoUserParameter, other.ssoUserParameter))
			return false;
		return true;
	}
}
