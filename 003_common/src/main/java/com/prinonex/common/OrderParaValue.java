/*
 * A string parameter value of type ORDER_VALUE that can carry its own display text. When set, the
 * display text takes the place of the inherited display value. encode and decode keep it after a
 * "^~" separator.
 */
package com.prinonex.common;

public class OrderParaValue extends StringValue {
	private static final long serialVersionUID = 8807131809792818481L;
	private String orderDisplayValue;
	
	public OrderParaValue() {
		super();
	}

	public OrderParaValue(String val) {
		super(val);
	}

	public void setValueDisplay(String value) {
		setOrderDisplayValue(value);
	}

	@Override
	public String getValueDisplay() {
		if (orderDisplayValue != null)
			return orderDisplayValue;
		return getDisplayValue();
	}

	@Override
	public String getTokenValue() {
		return getStringValue();
	}

	public String getOrderDisplayValue() {
		return orderDisplayValue;
	}

	public void setOrderDisplayValue(String orderDisplayValue) {
		this.orderDisplayValue = orderDisplayValue;
	}
	
	/**
	 * Value "NAME" with display "Name" encodes as "NAME^~Name". Without a display text the result
	 * is just "NAME".
	 */
	@Override
	public String encode() {
		if (orderDisplayValue == null) {
			return getStringValue();
		}
		return getStringValue() + "^~" + orderDisplayValue;
	}


	/**
	 * Splits at the first "^~". Input without "^~" leaves orderDisplayValue as it was, not
	 * cleared. Null input throws.
	 */
	@Override
	public void decode(String value) {
		int idx = value.indexOf("^~");
		if (idx == -1) {
			setStringValue(value);
		} else {
			setStringValue(value.substring(0, idx));
			orderDisplayValue = value.substring(idx + "^~".length());
		}
	}

	@Override
	public int getParaValueType() {
		return ORDER_VALUE;
	}
}
