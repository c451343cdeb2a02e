/*
 * POP3 mail server configuration whose clone casts the superclass copy to Pop3Configuration.
 */
package com.prinonex.common;

import java.io.Serializable;

public class Pop3Configuration extends SMDMailServerConfiguration implements Serializable, Cloneable
{
	private static final long	serialVersionUID	= -5124667397836968920L;

	@Override
	public Pop3Configuration clone() throws CloneNotSupportedException
	{
		return (Pop3Configuration) super.clone();
	}
}
