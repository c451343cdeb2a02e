package com.prinonex.common;

/**
 * This interface is to be implemented by Classes which allow persistence and management functions
 * through this package.
 */
public interface HibernatePersistable {

	/**
	 * This function is used to perform all pre-persistence and encoding operations for the entity
	 * against which it was called, and it is assumed that it is called on every entity that is to
	 * be persisted.
	 * 
	 */
	public void preSaveEntity();

}
