/*
 * Declares an empty public class with no fields, methods or explicit constructor.
 */
package com.prinonex.server.config;

public class Placeholder {

}
