package com.prinonex.ui;

import java.awt.Component;

/**
 * Validates a change of value on a component.
 * 
 * @param <V>
 *            the value to use for the validation
 */
public interface EntryValidator<V> {
	/**
	 * Checks whether the component may change from the old value to the new
	 * value.
	 * 
	 * @param component
	 *            the component being initialized
	 * @param oldValue
	 *            the current value
	 * @param newValue
	 *            the new value about to be assigned
	 * @return <code>true</code> if the values verify
	 */
	boolean validate(Component component, V oldValue, V newValue);
}
