/*
 * Holds one pivot total (a type code, the column it totals and its aggregate function) and
 * converts it to and from a ';'-separated string of TYPE, COLUMN and FUNCTION pairs, which
 * toString also returns.
 */
package com.prinonex.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PivotTotal implements Serializable
{
	private static final long	serialVersionUID	= -1505516195543757185L;

	private int					type;

	private String				totalColumn;

	private String				function;

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public String getTotalColumn()
	{
		return totalColumn;
	}

	public void setTotalColumn(String column)
	{
		this.totalColumn = column;
	}

	public String getFunction()
	{
		return function;
	}

	public void setFunction(String function)
	{
		this.function = function;
	}

	public String encode()
	{
		List<String> values = new ArrayList<String>();
		// All three pairs are always written; for example, type 1, column Sales and function Sum
		// give TYPE=1;COLUMN=Sales;FUNCTION=Sum.
		values.add("TYPE=" + String.valueOf(getType()));
		values.add("COLUMN=" + getTotalColumn());
		values.add("FUNCTION=" + getFunction());
		return Utils.getTokenSeparatedString(values, ";");
	}

	public void decode(String str)
	{
		if (str == null || str.length() == 0)
		{
			return;
		}

		// Split with ;
		List<String> lst = Utils.getValueAsList(str, ";");
		for (int i = 0; i < lst.size(); i++)
		{
			List<String> subLst = Utils.getValueAsList(lst.get(i), "=");
			String name = subLst.get(0);
			String value = null;
			if (subLst.size() > 1)
				value = subLst.get(1);
			if (value != null)
			{
				if (name.equals("COLUMN"))
				{
					setTotalColumn(value);
				}
				else if (name.equals("FUNCTION"))
				{
					setFunction(value);
				}
				else if (name.equals("TYPE"))
				{
					// Integer.parseInt throws NumberFormatException for a non-numeric TYPE value,
					// which ends decoding before any later pairs are read.
					setType(Integer.parseInt(value));
				}
			}
		}
	}

	public String toString()
	{
		return encode();
	}
}
