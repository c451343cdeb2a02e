package com.prinonex.common;

import java.io.Serializable;

/**
 * Login through Siebel; carries the Siebel version read from the configuration.
 */
public class SiebelLoginType extends LoginTypeConfiguration implements Serializable {

	private static final long serialVersionUID = -3370518204639164472L;

	private String siebelVersion;

	public String getSiebelVersion() {
		return siebelVersion;
	}

	public void setSiebelVersion(String siebelVersion) {
		this.siebelVersion = siebelVersion;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((siebelVersion == null) ? 0 : siebelVersion.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj)) // call LoginTypeConfiguration
			return false;
		SiebelLoginType other = (SiebelLoginType) obj;
		return Utils.checkEqualsIgnoreNull(siebelVersion, other.siebelVersion);
	}
}
