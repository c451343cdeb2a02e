package com.prinonex.common;

import java.util.List;

/**
 * Typed parameter value. The constants identify the kind returned by getParaValueType and must
 * stay stable.
 */
public interface ParaValue {
	final int STRING_VALUE = 1;
	final int LIST_VALUE = 2;
	final int NUM_LIST_VALUE = 3;
	final int DATE_VALUE = 4;
	final int ORDER_VALUE = 5;
	final int SAP_RANGE_VALUE = 6;
	final int CONDITON_VALUE = 7;
	final int NUMERIC_VALUE = 8;
	final int EMPTY_VALUE = 9;
	final int UNQUOTED_STRING_VALUE = 10;
	final int DATE_FUNCTION_VALUE = 11;
	final int HIDDEN_PARA_VALUE = 12;
	final int SQL_VALUE = 13;

	Object getValue();

	String getDisplayValue();

	String getValueDisplay();

	/**
	 * Access to other values so that we will not store the special value in the
	 * table
	 */
	List<List<Object>> getOtherValues();

	String getTokenValue();

	/**
	 * encode and decode convert the value to and from a string form and are expected to
	 * round-trip.
	 */
	String encode();

	void decode(String encodedValue);

	int getParaValueType();

}
