package com.prinonex.common;

/**
 * Interface for persistable object, which provide encode and decode methods
 */
public interface PersistableObject<T> {
	public String encode();
	/**
	 * Counterpart of encode; the string format belongs to each implementation.
	 */
	public T decode(String code);
}
