package com.prinonex.common;

import java.io.Serializable;

/**
 * JDBC connection settings of a repository or report database: driver, URL, user, password, the
 * pool size and the database type derived from the driver (13 Derby, 1 other).
 */
public class SMDDBConnectionConfiguration implements Serializable, Cloneable
{
	private static final long	serialVersionUID	= -4407781535941766329L;

	private String driver;

	private String connectionURL;

	private String user;

	private String password;

	private int maxConnections;

	private int databaseType;

	public String getDriver()
	{
		return driver;
	}

	public void setDriver(String driver)
	{
		this.driver = driver;
	}

	public String getConnectionURL()
	{
		return connectionURL;
	}

	public void setConnectionURL(String connectionURL)
	{
		this.connectionURL = connectionURL;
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

	public int getMaxConnections()
	{
		return maxConnections;
	}

	public void setMaxConnections(int maxConnections)
	{
		this.maxConnections = maxConnections;
	}

	public int getDatabaseType()
	{
		return databaseType;
	}

	public void setDatabaseType(int databaseType)
	{
		this.databaseType = databaseType;
	}

	@Override
	public SMDDBConnectionConfiguration clone() throws CloneNotSupportedException
	{
		return (SMDDBConnectionConfiguration) super.clone();
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((connectionURL == null) ? 0 : connectionURL.hashCode());
		result = prime * result + databaseType;
		result = prime * result + ((driver == null) ? 0 : driver.hashCode());
		result = prime * result + maxConnections;
		result = prime * result + ((password == null) ? 0 : password.hashCode());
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
		SMDDBConnectionConfiguration other = (SMDDBConnectionConfiguration) obj;
		if (!Utils.checkEqualsIgnoreNull(connectionURL, other.connectionURL))
			return false;
		if (databaseType != other.databaseType)
			return false;
		if (!Utils.checkEqualsIgnoreNull(driver, other.driver))
			return false;
		if (maxConnections != other.maxConnections)
			return false;
		if (!Utils.checkEqualsIgnoreNull(password, other.password))
			return false;
		if (!Utils.checkEqualsIgnoreNull(user, other.user))
			return false;
		return true;
	}
}
