/*
 * Wraps a single String that is fixed at construction and returned by getValue.
 */
package com.prinonex.server.map;

public class StringHolder {

	private String value;

	public StringHolder(String value){
		this.value = value;
	}

	public String getValue(){
		return value;
	}

}
