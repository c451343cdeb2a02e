package com.prinonex.common;

import java.io.Serializable;

/**
 * Class to hold the value of an SQL expression
 */
public class SQLValue extends StringValue implements ParaValue, Serializable {

	private static final long serialVersionUID = -4672652210042704839L;

	public SQLValue() {
		super();
	}
	
	/**
	 * Create a new SQL value using the string
	 * @param sql The SQL string
	 */
	public SQLValue(String sql) {
		super(sql);
	}
	
	/**
	 * The SQL text itself serves as the token, with no quoting added.
	 */
	@Override
	public String getTokenValue() {
		// The string value is the token value.
		return (getStringValue());
	}

	/**
	 * The type code 13 identifies this value type to the ParaValue contract and must stay stable.
	 */
	@Override
	public int getParaValueType() {
		return SQL_VALUE;
	}
}
