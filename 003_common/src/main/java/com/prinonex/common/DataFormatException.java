/*
 * A checked exception that carries only a message string.
 */
package com.prinonex.common;

public class DataFormatException extends Exception
{
	private static final long serialVersionUID = 8308442032571856582L;

	public DataFormatException(String msg)
	{
		super(msg);
	}
}
