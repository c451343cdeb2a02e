/*
 * Pairs a LicenseRestrictions object with a validity message as one serializable result; the field
 * named licenseInformation is reached only through getLicenseRestrictions and
 * setLicenseRestrictions.
 */
package com.prinonex.common;

import java.io.Serializable;

public class LicenseValidityResult implements Serializable { 
	private LicenseRestrictions licenseInformation;
	private String validityMsg;

	public LicenseRestrictions getLicenseRestrictions() {
		return licenseInformation;
	}

	public void setLicenseRestrictions(LicenseRestrictions licenseInformation) {
		this.licenseInformation = licenseInformation;
	}

	public String getValidityMsg() {
		return validityMsg;
	}

	public void setValidityMsg(String validityMsg) {
		this.validityMsg = validityMsg;
	}
}
