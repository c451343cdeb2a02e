package com.prinonex.common;

import java.io.Serializable;
import java.util.List;

/**
 * A parameter the user left empty. It is present, so the parameter counts as answered where only
 * presence is checked, but mandatory checks treat it as missing. It has no value, shows as empty
 * text and stands in SQL as an empty string literal.
 */
public class EmptyParaValue implements ParaValue, Serializable
{
	private static final long serialVersionUID = -2917315380419264577L;

	public EmptyParaValue()
	{
	}

	public Object getValue()
	{
		return null;
	}

	public String getDisplayValue()
	{
		return "";
	}

	public String getValueDisplay()
	{
		return getDisplayValue();
	}

	public List<List<Object>> getOtherValues()
	{
		return null;
	}

	public String getTokenValue()
	{
		return "''";
	}

	@Override
	public String toString()
	{
		return getDisplayValue();
	}

	/**
	 * The type code alone identifies the value, so the encoded form is empty.
	 */
	public String encode()
	{
		return "";
	}

	public void decode(String value)
	{
	}

	public int getParaValueType()
	{
		return EMPTY_VALUE;
	}
}
