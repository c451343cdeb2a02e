/*
 * Contract for logging informational messages or throwables; implementations choose the
 * destination.
 */
package com.prinonex.common;

public interface SMDLogger {
	public void logInformation(String message);
	public void logInformation(Throwable t);
}
