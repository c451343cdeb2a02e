/*
 * Holds the broadcasting settings: an enabled flag, an interval and a speed. Copies come from
 * clone, and equality is by value over the three fields, with hashCode built from the same fields.
 */
package com.prinonex.common;

import java.io.Serializable;

public class SMDBroadCastingConfiguration implements Serializable, Cloneable {

	private static final long serialVersionUID = 4815637160011980817L;
	
	private boolean broadCastingEnabled;
	private int broadCastingInterval;
	private int broadCastingSpeed;
	
	public boolean isBroadCastingEnabled() {
		return broadCastingEnabled;
	}
	public void setBroadCastingEnabled(boolean broadCastingEnabled) {
		this.broadCastingEnabled = broadCastingEnabled;
	}
	public int getBroadCastingInterval() {
		return broadCastingInterval;
	}
	public void setBroadCastingInterval(int broadCastingInterval) {
		this.broadCastingInterval = broadCastingInterval;
	}
	public int getBroadCastingSpeed() {
		return broadCastingSpeed;
	}
	public void setBroadCastingSpeed(int broadCastingSpeed) {
		this.broadCastingSpeed = broadCastingSpeed;
	}
	@Override
	public SMDBroadCastingConfiguration clone() throws CloneNotSupportedException {
		return (SMDBroadCastingConfiguration)super.clone();
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (broadCastingEnabled ? 1231 : 1237);
		result = prime * result + broadCastingInterval;
		result = prime * result + broadCastingSpeed;
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so a subclass instance never equals a plain instance.
		if (getClass() != obj.getClass())
			return false;
		SMDBroadCastingConfiguration other = (SMDBroadCastingConfiguration) obj;
		if (broadCastingEnabled != other.broadCastingEnabled)
			return false;
		if (broadCastingInterval != other.broadCastingInterval)
			return false;
		if (broadCastingSpeed != other.broadCastingSpeed)
			return false;
		return true;
	}
	
	
}
