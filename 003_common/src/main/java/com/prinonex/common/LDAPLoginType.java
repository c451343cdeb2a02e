/*
 * Login type configuration that adds three LDAP settings (server URL, authentication type and a
 * free-form parameter string) to its base configuration. Equality and hashing extend the base
 * class versions with these three fields, so two instances match only when both the inherited
 * state and the LDAP settings agree.
 */
package com.prinonex.common;

import java.io.Serializable;

public class LDAPLoginType extends LoginTypeConfiguration implements Serializable {
	
	private static final long serialVersionUID = 1933814816910034229L;
	
	private String ldapServerURL;
	
	private String ldapAuthType;
	
	private String ldapParameters;

	public String getLdapServerURL() {
		return ldapServerURL;
	}

	public void setLdapServerURL(String ldapServerURL) {
		this.ldapServerURL = ldapServerURL;
	}

	public String getLdapAuthType() {
		return ldapAuthType;
	}

	public void setLdapAuthType(String ldapAuthType) {
		this.ldapAuthType = ldapAuthType;
	}

	public String getLdapParameters() {
		return ldapParameters;
	}

	public void setLdapParameters(String ldapParameters) {
		this.ldapParameters = ldapParameters;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		// Seeds from the base hash so inherited fields still spread values, then mixes the three
		// LDAP fields in the same order equals compares them, with null counting as 0.
		int result = super.hashCode();
		result = prime * result + ((ldapAuthType == null) ? 0 : ldapAuthType.hashCode());
		result = prime * result + ((ldapParameters == null) ? 0 : ldapParameters.hashCode());
		result = prime * result + ((ldapServerURL == null) ? 0 : ldapServerURL.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The base comparison runs first, so any mismatch in inherited fields ends the check
		// before the LDAP fields are read.
		if (!super.equals(obj)) // call LoginTypeConfiguration
			return false;
		// Exact class comparison means a subclass instance never equals an LDAPLoginType, even
		// with identical fields.
		if (getClass() != obj.getClass())
			return false;
		LDAPLoginType other = (LDAPLoginType) obj;
		if (!Utils.checkEqualsIgnoreNull(ldapAuthType, other.ldapAuthType))
			return false;
		if (!Utils.checkEqualsIgnoreNull(ldapParameters, other.ldapParameters))
			return false;
		if (!Utils.checkEqualsIgnoreNull(ldapServerURL, other.ldapServerURL))
			return false;
		return true;
	}
	
}
