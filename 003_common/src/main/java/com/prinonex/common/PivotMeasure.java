/*
 * Describes one measure column of a pivot layout and round-trips it through a ';'-separated string
 * of NAME=value pairs. encode takes the optional pairs from getValuesListWithoutName, adds COLUMN
 * and, when set, FUNCTION, and joins them with ';'. decode splits such a string and applies each
 * recognised pair through the setters. columnIndex is never written, so it does not survive an
 * encode and decode, and toString returns the encoded form.
 */
package com.prinonex.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PivotMeasure implements Serializable
{
	private static final long serialVersionUID = -7833147433626306945L;

	private String	column;

	private String	display;

	private String	function;

	private int		columnIndex;

	/**
	 * Zero means no width was given; only widths above zero are written out.
	 */
	private int		columnWidth	= 0;

	/**
	 * Holds one of the NORMAL to COLUMN_PERCENTAGE codes below; NORMAL is the default and is left
	 * out of the encoded form.
	 */
	private int		operation	= 0;

	// Extra info
	private String	extraInfo;

	private String	formula;

	public static final int	NORMAL				= 0;

	public static final int	GRAND_PERCENTAGE	= 1;

	public static final int	ROW_PERCENTAGE		= 2;

	public static final int	COLUMN_PERCENTAGE	= 3;

	public String getColumn()
	{
		return column;
	}

	public void setColumn(String column)
	{
		this.column = column;
	}

	public String getDisplay()
	{
		return display;
	}

	public void setDisplay(String display)
	{
		this.display = display;
	}

	public String getFunction()
	{
		return function;
	}

	public void setFunction(String function)
	{
		this.function = function;
	}

	public int getColumnIndex()
	{
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex)
	{
		this.columnIndex = columnIndex;
	}

	public int getColumnWidth()
	{
		return columnWidth;
	}

	public void setColumnWidth(int columnWidth)
	{
		this.columnWidth = columnWidth;
	}

	public int getOperation()
	{
		return operation;
	}

	public void setOperation(int operation)
	{
		this.operation = operation;
	}

	public String getExtraInfo()
	{
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo)
	{
		this.extraInfo = extraInfo;
	}

	public void setFormula(String formula)
	{
		this.formula = formula;
	}

	public String getFormula()
	{
		return formula;
	}

	public String getOtherInfoString()
	{
		return Utils.getTokenSeparatedString(getValuesListWithoutName(), ";");
	}

	/**
	 * A pair is added only when its field differs from the default: non-empty text, a width above
	 * zero, or an operation other than NORMAL. A measure with display Total and width 120 yields
	 * [DISPLAY=Total, WIDTH=120]. The list is new on each call, so encode can append to it.
	 */
	public List<String> getValuesListWithoutName()
	{
		List<String> values = new ArrayList<String>();
		if (!Utils.checkNullEmpty(getDisplay()))
		{
			values.add("DISPLAY=" + getDisplay());
		}
		if (columnWidth > 0)
		{
			values.add("WIDTH=" + String.valueOf(getColumnWidth()));
		}
		if (operation != NORMAL)
		{
			values.add("OPERATION=" + String.valueOf(getOperation()));
		}
		if (!Utils.checkNullEmpty(getExtraInfo()))
		{
			values.add("EXTRA=" + getExtraInfo());
		}
		if (!Utils.checkNullEmpty(getFormula()))
		{
			values.add("FORMULA=" + getFormula());
		}

		return values;
	}

	public String encode()
	{
		List<String> values = getValuesListWithoutName();
		// COLUMN is always added, while FUNCTION is skipped when it is empty.
		values.add("COLUMN=" + getColumn());
		if (!Utils.checkNullEmpty(getFunction()))
		{
			values.add("FUNCTION=" + getFunction());
		}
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
			// Entries with no value after '=' are ignored, as are unknown names, and fields not
			// named in the string keep their current values.
			List<String> subLst = Utils.getValueAsList(lst.get(i), "=");
			String name = subLst.get(0);
			String value = null;
			if (subLst.size() > 1)
				value = subLst.get(1);
			if (value != null)
			{
				if (name.equals("COLUMN"))
				{
					setColumn(value);
				}
				else if (name.equals("FUNCTION"))
				{
					setFunction(value);
				}
				else if (name.equals("DISPLAY"))
				{
					setDisplay(value);
				}
				else if (name.equals("WIDTH"))
				{
					setColumnWidth(Utils.getInt(value));
				}
				else if (name.equals("OPERATION"))
				{
					setOperation(Utils.getInt(value));
				}
				else if (name.equals("EXTRA"))
				{
					setExtraInfo(value);
				}
				else if (name.equals("FORMULA"))
				{
					setFormula(value);
				}
			}
		}
	}

	public String toString()
	{
		return encode();
	}

	/**
	 * Chains through the one-argument constructor, so even a no-argument measure starts with
	 * function Sum.
	 */
	public PivotMeasure()
	{
		this(null);
	}

	public PivotMeasure(String col)
	{
		this(col, "Sum");
	}

	public PivotMeasure(String col, String func)
	{
		this.column = col;
		this.function = func;
	}
}
