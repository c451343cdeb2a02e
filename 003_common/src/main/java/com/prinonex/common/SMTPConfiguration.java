package com.prinonex.common;

import java.io.Serializable;

/**
 * Outgoing mail server settings: the mail server settings plus the sender address and the
 * authentication and debug switches of the mail session.
 */
public class SMTPConfiguration extends SMDMailServerConfiguration implements Serializable, Cloneable
{
	private static final long	serialVersionUID	= -1472215936613640712L;

	private String fromEmail;

	private boolean authenticate;

	private boolean debug;

	public String getFromEmail()
	{
		return fromEmail;
	}

	public void setFromEmail(String fromEmail)
	{
		this.fromEmail = fromEmail;
	}

	public boolean isAuthenticate()
	{
		return authenticate;
	}

	public void setAuthenticate(boolean authenticate)
	{
		this.authenticate = authenticate;
	}

	public boolean isDebug()
	{
		return debug;
	}

	public void setDebug(boolean debug)
	{
		this.debug = debug;
	}

	@Override
	public SMTPConfiguration clone() throws CloneNotSupportedException
	{
		return (SMTPConfiguration) super.clone();
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + (authenticate ? 1231 : 1237);
		result = prime * result + (debug ? 1231 : 1237);
		result = prime * result + ((fromEmail == null) ? 0 : fromEmail.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		SMTPConfiguration other = (SMTPConfiguration) obj;
		if (authenticate != other.authenticate)
			return false;
		if (debug != other.debug)
			return false;
		if (!Utils.checkEqualsIgnoreNull(fromEmail, other.fromEmail))
			return false;
		return true;
	}
}
