/*
 * A serializable subtype of LoginTypeConfiguration that adds no members of its own.
 */
package com.prinonex.common;

import java.io.Serializable;

public class DatabaseLoginType extends LoginTypeConfiguration implements Serializable
{
	private static final long serialVersionUID = -802352372463638839L;
}
