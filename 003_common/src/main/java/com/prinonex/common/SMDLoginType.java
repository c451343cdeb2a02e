/*
 * A LoginTypeConfiguration subtype that adds only its own serialVersionUID.
 */
package com.prinonex.common;

import java.io.Serializable;

public class SMDLoginType extends LoginTypeConfiguration implements Serializable{

  private static final long serialVersionUID = 5975359645695013378L;
}
