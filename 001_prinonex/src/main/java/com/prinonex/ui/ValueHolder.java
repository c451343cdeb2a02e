package com.prinonex.ui;

/**
 * Component that holds a value.
 */
public interface ValueHolder {
	/**
	 * Returns the current value.
	 * 
	 * @return the current value
	 */
	Object getValue();

	/**
	 * Sets the value for the component.
	 * 
	 * @param value
	 *            the new value to be set
	 */
	void setValue(Object value);
}
