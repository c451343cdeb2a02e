/*
 * Holds two report-definition settings: an index column count and an inline-view flag. They
 * round-trip through a tagged string. encode writes a fixed header followed by numbered key/value
 * tokens, and decode accepts only strings that begin with that header.
 */
package com.prinonex.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DataObjectReportDefinition implements Serializable, Cloneable
{
	private static final long serialVersionUID = 6023715276789558926L;

	/**
	 * A header that marks a string as this type's encoding; decode ignores any string that lacks
	 * it.
	 */
	private static final String ENCODE_KEY = ":REPORT_DEFINITION:DATA_OBJECT";

	private int indexColumns;
	private boolean resolveAsInlineView;

	/**
	 * Numeric token keys written before "^^" in each encoded token.
	 */
	private static final int INDEX_COLUMNS = 11;
	private static final int INLINE_VIEW = 12;

	public int getIndexColumns()
	{
		return indexColumns;
	}

	public void setIndexColumns(int indexColumns)
	{
		this.indexColumns = indexColumns;
	}

	public boolean isResolveAsInlineView()
	{
		return resolveAsInlineView;
	}

	public void setResolveAsInlineView(boolean resolveAsInlineView)
	{
		this.resolveAsInlineView = resolveAsInlineView;
	}

	public String encode()
	{
		List<String> tokens = new ArrayList<String>();
		tokens.add(INDEX_COLUMNS + "^^" + getIndexColumns());
		tokens.add(INLINE_VIEW + "^^" + isResolveAsInlineView());

		// For indexColumns 3 and the flag true, the result starts with the header and "~#", then
		// holds the tokens "11^^3" and "12^^true".
		return ENCODE_KEY + "~#" + Utils.getTokenSeparatedString(tokens, "~#");
	}

	public void decode(String str)
	{
		// On a foreign string, decode returns and leaves both fields unchanged.
		if (!Utils.getString(str).startsWith(ENCODE_KEY))
		{
			return;
		}

		// The remainder still begins with "~#", which decodeTokens receives as a leading
		// separator.
		str = str.substring(ENCODE_KEY.length());

		List<String[]> keyValuePairs = SMDUtils.decodeTokens(str, "~#", "^^");
		for (String[] tokens : keyValuePairs)
		{
			// A non-numeric key throws NumberFormatException out of decode.
			int key = Integer.parseInt(tokens[0]);
			String value = tokens[1];
			// Blank values are skipped, so the field keeps its current value.
			if (value == null || value.trim().length() == 0)
			{
				continue;
			}

			// Keys other than 11 and 12 are ignored.
			switch (key)
			{
				case INDEX_COLUMNS:
					setIndexColumns(Integer.parseInt(value));
					break;

				case INLINE_VIEW:
					setResolveAsInlineView(Boolean.valueOf(value));
					break;
			}
		}
	}

	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
