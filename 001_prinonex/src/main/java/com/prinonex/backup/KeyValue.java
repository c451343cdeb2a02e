package com.prinonex.backup;

import com.prinonex.common.HashCodeUtil;

/**
 * A key/value pair whose identity is the value, not the key.
 */
public class KeyValue {
	private String key;
	private String value;
	
	public KeyValue(String key,String value){
		this.key=key;
		this.value=value;
	}
	
	/**
	 * @return Returns the key.
	 */
	public  String getKey() {
		return key;
	}
	/**
	 * @param key The key to set.
	 */
	public void setKey(String key) {
		this.key = key;
	}
	/**
	 * @return Returns the value.
	 */
	public String getValue() {
		return value;
	}
	/**
	 * @param value The value to set.
	 */
	public void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * Returns a String Representation of the object.
	 */
	public String toString() {
		// Only the key is shown, for example when the pair is listed in a UI component.
		return getKey();
	}
	
	
	/**
	 * Returns true if the given object is equal to this.
	 */
	public boolean equals(Object obj){
		 // Equality and hashCode use the value alone, so pairs with different keys but the same
		 // value are equal.
		 if (obj instanceof KeyValue) { 
			return ((KeyValue)obj).getValue().equals(value);
		 } else {
			 return false;
		 }
	}
	
	public int hashCode() {
		return HashCodeUtil.hash(47,getValue());
	}
}
