/*
 * Checked exception that carries a message plus an int type code taken from the constants below.
 * The one-argument constructor uses UNDEFINED, and setType can change the code after construction.
 */
package com.prinonex.common;

public class ServerException extends Exception {
	private static final long serialVersionUID = -8382693389341725877L;
	public static final int UNDEFINED = 0;
	public static final int QUESTION = 1;
	public static final int TIMEOUT_WARNING = 2;
	public static final int SESSION_EXPIRED = 3;
	public static final int REPORT_TIMEOUT = 4;
	public static final int MESSAGE = 5;
	private int type = UNDEFINED;// default is undefined
	public ServerException(String msg) {
		this(msg, UNDEFINED);
	}

	public ServerException(String msg, int type) {
		super(msg);
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
