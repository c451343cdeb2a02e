/*
 * A string-backed parameter value of type NUMERIC_VALUE whose token form is the stored string
 * unchanged. No numeric parsing or check is done here.
 */
package com.prinonex.common;

import java.io.Serializable;

public class NumericValue extends StringValue implements ParaValue, Serializable {
	private static final long serialVersionUID = -5935784877376159743L;

	public NumericValue() {
		super();
		
	}

	public NumericValue(String val) {
		super(val);
		
	}

	@Override
	public String getTokenValue() {
		return getStringValue();
	}

	@Override
	public int getParaValueType() {
		return NUMERIC_VALUE;
	}
}
