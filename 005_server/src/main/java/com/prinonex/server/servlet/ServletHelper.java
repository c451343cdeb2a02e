/*
 * Declares an empty helper class for the servlet package.
 */
package com.prinonex.server.servlet;

public class ServletHelper {
}
