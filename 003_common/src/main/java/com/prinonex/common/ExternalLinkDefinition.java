package com.prinonex.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings of an external link report: the link it opens. Round-trips through a single string
 * via encode() and decode().
 */
public class ExternalLinkDefinition implements Serializable, Cloneable
{
	private static final long serialVersionUID = -1290861604402788207L;

	/**
	 * Every encoded string starts with this prefix; decode() ignores any input that lacks it.
	 */
	private static final String ENCODE_KEY = ":REPORT_DEFINITION:EXTERNAL_LINK";

	private static final int LINK = 11;

	private String link;

	public ExternalLinkDefinition()
	{
	}

	public String getLink()
	{
		return link;
	}

	public void setLink(String link)
	{
		this.link = link;
	}

	public String encode()
	{
		List<String> tokens = new ArrayList<String>();
		tokens.add(LINK + "^^" + Utils.getString(link));

		return ENCODE_KEY + "~#" + Utils.getTokenSeparatedString(tokens, "~#");
	}

	/**
	 * Tokens with empty or blank values are skipped, so those fields keep their current values.
	 */
	public void decode(String str)
	{
		if (!Utils.getString(str).startsWith(ENCODE_KEY))
		{
			return;
		}

		str = str.substring(ENCODE_KEY.length());

		List<String[]> keyValuePairs = SMDUtils.decodeTokens(str, "~#", "^^");
		for (String[] tokens : keyValuePairs)
		{
			int key = Integer.parseInt(tokens[0]);
			String value = tokens[1];
			if (value == null || value.trim().length() == 0)
			{
				continue;
			}

			switch (key)
			{
				case LINK:
					setLink(value);
					break;
			}
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
