/*
 * A date parameter value paired with a SimpleDateFormat, which every constructor guarantees is
 * non-null and defaults to "yyyy/MM/dd". getValue hands out java.sql.Timestamp or java.sql.Date
 * depending on the pattern and the timestamp flag. encode and decode round-trip the pattern, the
 * formatted date and the flag as semicolon-separated text. The date is cloned on the way in and
 * out, so callers never share the stored instance.
 */
package com.prinonex.common;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DateValue implements ParaValue, Serializable
{
	private static final long serialVersionUID = 4160740871784908841L;

	protected DateFormat format;
	protected Date date;
	protected boolean useTimestamp;

	/**
	 * Defaults to the current date and time with the default pattern.
	 */
	public DateValue()
	{
		this(new Date(), null);
	}

	/**
	 * An empty pattern becomes "yyyy/MM/dd", and an invalid one is logged and replaced by it. The
	 * date is then taken from SMDUtils using the final pattern.
	 */
	public DateValue(String value, String patternStr)
	{
		if (Utils.checkNullEmpty(patternStr))
		{
			patternStr = "yyyy/MM/dd";
		}

		SimpleDateFormat format = null;

		try
		{
			format = new SimpleDateFormat(patternStr);
		}
		catch (Exception e)
		{
			Utils.logInfo("Exception: " + e);
		}

		if (format == null)
		{
			format = new SimpleDateFormat("yyyy/MM/dd");
		}

		date = SMDUtils.getDateParaDefaultValue(value, format.toPattern());
		this.format = format;
	}

	/**
	 * A non-null format must be a SimpleDateFormat or the cast throws; a pattern found empty is
	 * set to "yyyy/MM/dd" on the passed object itself.
	 */
	public DateValue(Date date, DateFormat format)
	{
		this.date = date == null ? null : (Date)date.clone();

		if (format == null)
		{
			format = new SimpleDateFormat("yyyy/MM/dd");
		}

		if (Utils.checkNullEmpty(((SimpleDateFormat)format).toPattern()))
		{
			((SimpleDateFormat)format).applyPattern("yyyy/MM/dd");
		}
		this.format = format;
	}

	/**
	 * A pattern such as "yyyy/MM/dd HH:mm", or the timestamp flag, yields a Timestamp;
	 * "yyyy/MM/dd" without the flag yields a java.sql.Date.
	 */
	public Object getValue()
	{
		if (getDate() == null)
		{
			return null;
		}

		if (isTimeComponentUsed(format) || isUseTimestamp())
		{
			return new Timestamp(getDate().getTime());
		}

		return new java.sql.Date(getDate().getTime());
	}

	public String getValueDisplay()
	{
		return getDisplayValue();
	}

	public List<List<Object>> getOtherValues()
	{
		return null;
	}

	public String getDisplayValue()
	{
		return date == null ? null : format.format(date);
	}

	/**
	 * Wraps the formatted date in single quotes so it can stand as a literal token.
	 */
	public String getTokenValue()
	{
		return date == null ? null : "'" + format.format(date) + "'";
	}

	public DateFormat getFormat()
	{
		return format;
	}

	public void setFormat(DateFormat format)
	{
		this.format = format;
	}

	public Date getDate()
	{
		return date == null ? null : (Date)date.clone();
	}

	public void setDate(Date date)
	{
		this.date = ((date == null) ? null : (Date)date.clone());
	}

	public boolean isUseTimestamp()
	{
		return useTimestamp;
	}

	public void setUseTimestamp(boolean useTimestamp)
	{
		this.useTimestamp = useTimestamp;
	}

	public String toString()
	{
		return getDisplayValue();
	}

	/**
	 * A null date encodes as the pattern followed by ";" and nothing after it.
	 */
	public String encode()
	{
		return ((SimpleDateFormat)format).toPattern() + ";" + (date == null ? "" : format.format(date)) +
					(isUseTimestamp() ? ";" + "UseTimestamp" : "");
	}

	/**
	 * With two or more tokens, this reads the pattern, then the date, then the optional flag. A
	 * single token is parsed with the current format. Parse errors are printed and swallowed.
	 */
	public void decode(String str)
	{
		List<String> tokens;
		try
		{
			tokens = Utils.getValueAsList(str, ";");

			if (tokens.size() > 1)
			{
				setFormat(new SimpleDateFormat(tokens.get(0)));
		        date = format.parse(tokens.get(1));
		        date.setTime(date.getTime());

		        if (tokens.size() > 2)
		        {
		        	setUseTimestamp(Utils.checkEqualsIgnoreNullAndCase(tokens.get(2), "UseTimestamp"));
		        }
			}
			else
			{
				date = format.parse(tokens.get(0));
		        date.setTime(date.getTime());
			}
		}
		catch (Exception e)
		{
	        e.printStackTrace();
		}
	}

	public int getParaValueType()
	{
		return DATE_VALUE;
	}

	/**
	 * Only doubled letters are detected: "hh" in either case, or a case-sensitive "kk". So
	 * "yyyy/MM/dd HH:mm" counts and "yyyy/MM/dd H:mm" does not.
	 */
	public static boolean isTimeComponentUsed(DateFormat dateFormat)
	{
		boolean timeUsed = false;

		if (((SimpleDateFormat)dateFormat).toPattern().toLowerCase().indexOf("hh") != -1 ||
			((SimpleDateFormat)dateFormat).toPattern().indexOf("kk") != -1)
		{
			timeUsed = true;
		}

		return timeUsed;
	}
}
