/*
 * A serializable holder for a database type code, which starts at 0, and an identifier quote
 * string, which defaults to a double quote.
 */
package com.prinonex.common;

import java.io.Serializable;

public class DatabaseInfo implements Serializable
{
	private static final long serialVersionUID = -7404901164614965207L;

	private int databaseType = 0;
	private String quoteChar = "\"";

	public int getDatabaseType()
	{
		return databaseType;
	}

	public void setDatabaseType(int databaseType)
	{
		this.databaseType = databaseType;
	}

	public String getQuoteChar()
	{
		return quoteChar;
	}

	public void setQuoteChar(String quoteChar)
	{
		this.quoteChar = quoteChar;
	}
}
