package com.prinonex.common;

import java.io.Serializable;

/**
 * Connection settings shared by the mail servers (SMTP, POP3): host, user and password.
 */
public class SMDMailServerConfiguration implements Serializable, Cloneable
{
	private static final long	serialVersionUID	= 2687716135573389054L;

	private String server;

	private String user;

	private String password;

	public String getServer()
	{
		return server;
	}

	public void setServer(String server)
	{
		this.server = server;
	}

	public String getUser()
	{
		return user;
	}

	public void setUser(String user)
	{
		this.user = user;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	@Override
	public SMDMailServerConfiguration clone() throws CloneNotSupportedException
	{
		return (SMDMailServerConfiguration) super.clone();
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((password == null) ? 0 : password.hashCode());
		result = prime * result + ((server == null) ? 0 : server.hashCode());
		result = prime * result + ((user == null) ? 0 : user.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SMDMailServerConfiguration other = (SMDMailServerConfiguration) obj;
		if (!Utils.checkEqualsIgnoreNull(password, other.password))
			return false;
		if (!Utils.checkEqualsIgnoreNull(server, other.server))
			return false;
		if (!Utils.checkEqualsIgnoreNull(user, other.user))
			return false;
		return true;
	}
}
