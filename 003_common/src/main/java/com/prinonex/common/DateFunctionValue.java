/*
 * A date parameter value defined by a function rather than a fixed date. It keeps a function
 * string, its arguments and a function name alongside the inherited format and timestamp flag.
 * Every constructor passes a null date to DateValue. encode writes the fields as
 * semicolon-separated text, and decode reads them back in the same order.
 */
package com.prinonex.common;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class DateFunctionValue extends DateValue implements ParaValue, Serializable
{
	public static final long serialVersionUID = -7668598025311932679L;

	protected String function;
	protected String args;
	protected String functionName;

	public DateFunctionValue()
	{
		// A null format here makes DateValue substitute "yyyy/MM/dd".
		this(null, null, null, null);
	}

	/**
	 * A non-null array needs at least three elements, in the order function, args, name.
	 */
	public DateFunctionValue(String[] tokens, DateFormat format)
	{
		super(null, format);

		if (tokens != null)
		{
			function = tokens[0];
			args = tokens[1];
			functionName = tokens[2];
		}
	}

	public DateFunctionValue(String function, String args, String functionName, DateFormat format)
	{
		this(function, args, functionName, format, false);
	}

	public DateFunctionValue(String function, String args, String functionName, DateFormat format, boolean useTimestamp)
	{
		super(null, format);

		this.function = function;
		this.args = args;
		this.functionName = functionName;
		this.useTimestamp = useTimestamp;
	}

	public String getFunction()
	{
	    return function;
	}

	public void setFunction(String function)
	{
	    this.function = function;
	}

	public String getArgs()
	{
	    return args;
	}

	public void setArgs(String args)
	{
	    this.args = args;
	}

	public String getFunctionName()
	{
	    return functionName;
	}

	public void setFunctionName(String functionName)
	{
	    this.functionName = functionName;
	}

	/**
	 * The format must be a SimpleDateFormat. For function "F", args "1", name "N" and pattern
	 * "yyyy/MM/dd" without timestamp, this gives "F;1;N;yyyy/MM/dd", and the timestamp flag
	 * appends ";UseTimestamp". A null function or name is written as "null".
	 */
	public String encode()
	{
		return getFunction() + ";" + Utils.getString(getArgs()) + ";" +
			getFunctionName() + ";" + ((SimpleDateFormat)format).toPattern() +
				(isUseTimestamp() ? ";" + "UseTimestamp" : "");
	}

	/**
	 * Reads tokens 0 to 3 as function, args, name and pattern, and an optional token 4 as the
	 * flag. A short list or bad pattern is printed and swallowed, keeping whatever was set before
	 * the failure.
	 */
	public void decode(String str)
	{
		List<String> tokens;
		try
		{
	        tokens = Utils.getValueAsList(str, ";", false);

	        setFunction(tokens.get(0));
	        setArgs(tokens.get(1));
	        setFunctionName(tokens.get(2));
	        setFormat(new SimpleDateFormat(tokens.get(3)));

	        if (tokens.size() > 4)
	        {
	        	setUseTimestamp(Utils.checkEqualsIgnoreNullAndCase(tokens.get(4), "UseTimestamp"));
	        }
		}
		catch (Exception e)
		{
	        e.printStackTrace();
		}
	}

	public int getParaValueType()
	{
		return DATE_FUNCTION_VALUE;
	}
}
