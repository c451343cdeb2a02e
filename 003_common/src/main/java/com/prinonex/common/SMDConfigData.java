/*
 * Groups an SMDConfiguration with two SMDDefaults objects: system defaults and overriding
 * defaults. clone copies the configuration and the overriding defaults through their own clone
 * methods but keeps the same system defaults. equals and hashCode compare all three references by
 * value, treating two nulls as equal.
 */
package com.prinonex.common;

import java.io.Serializable;

public class SMDConfigData implements Serializable, Cloneable{
	private SMDConfiguration smdConfiguration;
	private SMDDefaults systemDefaults;
	private SMDDefaults overridenDefaults;
	
	/**
	 * Stores the given references as they are, and any of them may be null. The system defaults
	 * have no setter, so they are fixed after construction except through clone.
	 */
	public SMDConfigData(SMDConfiguration smdConfiguration, SMDDefaults systemDefaults, SMDDefaults overridenDefaults){
		this.smdConfiguration = smdConfiguration;
		this.systemDefaults = systemDefaults;
		this.overridenDefaults = overridenDefaults;
		
	}
	
	public SMDConfiguration getSMDConfiguration(){
		return smdConfiguration;
	}
	
	public SMDDefaults getSystemDefaults(){
		return systemDefaults;
	}
	
	public SMDDefaults getOverridenDefaults(){
		return overridenDefaults;
	}
	public void setOverridenDefaults(SMDDefaults overridenDefaults) {
		this.overridenDefaults = overridenDefaults;
	}
	public void setSMDConfiguration(SMDConfiguration smdConfiguration) {
		this.smdConfiguration = smdConfiguration;
	}

	@Override
	public SMDConfigData clone() throws CloneNotSupportedException {
		SMDConfigData clone = (SMDConfigData)super.clone();
		if(smdConfiguration != null){
			clone.setSMDConfiguration(smdConfiguration.clone());
		}
		if(overridenDefaults != null){
			clone.setOverridenDefaults(overridenDefaults.clone());
		}
		return clone;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((overridenDefaults == null) ? 0 : overridenDefaults
						.hashCode());
		result = prime
				* result
				+ ((smdConfiguration == null) ? 0 : smdConfiguration.hashCode());
		result = prime * result
				+ ((systemDefaults == null) ? 0 : systemDefaults.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires the exact same class, so a subclass instance never equals a plain instance.
		if (getClass() != obj.getClass()) {
			return false;
		}
		SMDConfigData other = (SMDConfigData) obj;
		if (overridenDefaults == null) {
			if (other.overridenDefaults != null) {
				return false;
			}
		} else if (!overridenDefaults.equals(other.overridenDefaults)) {
			return false;
		}
		if (smdConfiguration == null) {
			if (other.smdConfiguration != null) {
				return false;
			}
		} else if (!smdConfiguration.equals(other.smdConfiguration)) {
			return false;
		}
		if (systemDefaults == null) {
			if (other.systemDefaults != null) {
				return false;
			}
		} else if (!systemDefaults.equals(other.systemDefaults)) {
			return false;
		}
		return true;
	}
}
