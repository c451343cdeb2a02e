package com.prinonex.common;

/**
 * This class represent a Value for hidden parameters.
 */
public class HiddenParaValue extends StringValue {

	private static final long serialVersionUID = -8507861723133393213L;

	public HiddenParaValue() {
		super();
	}

	public HiddenParaValue(String string) {
		super(string);
	}

	/**
	 * This method gets the type of this particular type of <code>ParameterValue</code> i.e. the
	 * hidden parameter type.
	 */
	@Override
	public int getParaValueType() {
		return HIDDEN_PARA_VALUE;
	}

}
