/*
 * Holds a named item with an optional date and an active flag; each new item takes an id from
 * Utils.getUniqueInternalId, and setId can replace it.
 */
package com.prinonex.backup;

import com.prinonex.common.Utils;

import java.util.Date;

public class TrackedItem {

	private String id;
	private String name;
	private Date date; // optional
	private boolean active = false; 
	
	public TrackedItem() {
		this.id = Utils.getUniqueInternalId();
	}
	
	public String getId(){
		return this.id;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	


	public Date getDate() {
		// The date is cloned on both get and set, so callers never share the stored Date instance.
		return this.date == null ? null : (Date) date.clone();
	}
	
	public void setDate(Date date) {
		this.date = date == null ? null : (Date) date.clone();
	}
	
	public boolean isActive() {
		return this.active;
	}
	
	public void setActive(boolean active) {
		this.active = active;
	}
	
}
