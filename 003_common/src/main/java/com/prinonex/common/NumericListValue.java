/*
 * A list parameter value of type NUM_LIST_VALUE whose token form is its elements joined by commas
 * through Utils.getCommaSeparatedString.
 */
package com.prinonex.common;

import java.util.Collection;

public class NumericListValue extends ListValue {
	private static final long serialVersionUID = -8521835023875233571L;

	public NumericListValue() {
		super();
		
	}

	public NumericListValue(Collection<?> c) {
		super(c);
		
	}

	@Override
	public String getTokenValue() {
		return Utils.getCommaSeparatedString(this, false, true);
	}

	@Override
	public int getParaValueType() {
		return NUM_LIST_VALUE;
	}
}
