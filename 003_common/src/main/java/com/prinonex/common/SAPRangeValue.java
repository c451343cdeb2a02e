/*
 * A StringValue whose parameter value type is reported as SAP_RANGE_VALUE instead of the parent's
 * type.
 */
package com.prinonex.common;

public class SAPRangeValue extends StringValue{
	public SAPRangeValue(){
		super();
	}
	public SAPRangeValue(String value){
		super(value);
	}
	@Override
	public int getParaValueType(){
		return SAP_RANGE_VALUE;
	}
	private static final long serialVersionUID = -177168995577654196L;
}
