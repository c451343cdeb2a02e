/*
 * Extends the string parameter value with an optional default condition, which is stored after a
 * ^~ separator when encoded.
 */
package com.prinonex.common;

public class ConditionParaValue extends StringValue{


    private static final long serialVersionUID = -7679384957676829828L;
    private String defaultCondition;

    public ConditionParaValue() {
    }

    public ConditionParaValue(String stringValue) {
        super(stringValue);
    }

    public String getDefaultCondition() {
        return defaultCondition;
    }

    public void setDefaultCondition(String defaultCondition) {
        this.defaultCondition = defaultCondition;
    }

    /**
     * Method override for getTokenValue.
     *
     * @return String
     */
    public String getTokenValue() {
        return getStringValue();
    }

	/**
	 * Example: value x with default condition y encodes as x^~y; with no default condition, only x
	 * is written.
	 */
	public String encode() 
	{
		if(Utils.checkNullEmpty(getDefaultCondition()))
			return getStringValue();
		else
			return getStringValue() + "^~" + getDefaultCondition();
	}
    
	/**
	 * Splits at the first ^~ only; when no separator is present, the default condition keeps its
	 * previous value rather than being cleared.
	 */
	public void  decode(String param)
	{
		int index = param.indexOf("^~");
		if ( index == -1 )
		{
			setStringValue(param);
		}
		else
		{
			setStringValue(param.substring(0, index));
			setDefaultCondition(param.substring(index+2));
		}
	}
	
	public int getParaValueType() {
		return CONDITON_VALUE;
	}
}
