/*
 * Holds one colouring rule for a report cell or row: the column it tests, the column it applies
 * to, an operator, a style number and a sequence. isApplicable checks a cell value against a
 * parameter using the operator. The static encode/decode pair turns the style, operator, value,
 * target column and expression into one comma-separated string and back. compareTo orders rules by
 * sequence, and equals/hashCode compare every field.
 */
package com.prinonex.common;

import java.util.ArrayList;
import java.util.List;

public class RowColorMask implements Comparable<RowColorMask>{
	/**
	 * applyToIndex stays at -1 until setApplyToColumn is called; -1 means the rule targets its own
	 * test column.
	 */
	private int columnIndex, applyToIndex=-1;
	private String applyToColumnStr;
	private boolean numericColumn, isCellStyle = false;
	private String operator="=", expression;
	private int style=0, sequence;
	private String value;
	private boolean isForegroundOnly = true;
	/**
	 * Each numeric isApplicable call overwrites this with the parsed parameter. It also takes part
	 * in equals and hashCode.
	 */
	private double doubleValue =0;
	public int getColumnIndex() {
		return columnIndex;
	}
	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}
	public boolean isNumericColumn() {
		return numericColumn;
	}
	public void setNumericColumn(boolean numericColumn) {
		this.numericColumn = numericColumn;
	}
	
	public String getOperator() {
		return operator;
	}
	public void setOperator(String operator) {
		this.operator = operator;
	}
	public String getExpression() {
		return expression;
	}
	public void setExpression(String expression) {
		this.expression = expression;
	}
	public int getStyle() {
		return style;
	}
	public void setStyle(int style) {
		this.style = style;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public int getSequence() {
		return sequence;
	}
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
	public boolean isCellStyle() {
		return isCellStyle;
	}
	public void setCellStyle(boolean isCellStyle) {
		this.isCellStyle = isCellStyle;
	}
	public boolean isForegroundOnly() {
		return isForegroundOnly;
	}
	public void setIsForegroundOnly(boolean isForegroundOnly) {
		this.isForegroundOnly = isForegroundOnly;
	}
	public int getApplyToColumn() {
		// With columnIndex 4 and no target set, this returns 4. After setApplyToColumn(7) it
		// returns 7.
		return applyToIndex == -1?getColumnIndex():applyToIndex;
	}
	public void setApplyToColumn(int applyToIndex) {
		this.applyToIndex = applyToIndex;
	}
	public String getApplyToColumnStr() {
		return applyToColumnStr;
	}
	public void setApplyToColumnStr(String applyToColumnStr) {
		this.applyToColumnStr = applyToColumnStr;
	}
	
	/**
	 * The cell value is compared with para, not with the stored value field. IS NULL and IS NOT
	 * NULL are checked before the numeric flag, so they work for either kind of column. All other
	 * operators are matched case-sensitively except CONTAINS.
	 */
	public boolean isApplicable(Object value, Object para){
		if ("IS NULL".equals(operator)){
			return (value == null);
		}
		if("IS NOT NULL".equals(operator)){
			return (value != null);
		}
		if(this.isNumericColumn()){
			try {
				// the parsed parameter is kept in the doubleValue field
				if (para instanceof Number){
					doubleValue = ((Number)para).doubleValue();
				}else{
					// A parameter that is not a Number is parsed from its string form. An
					// unparsable one throws NumberFormatException, which the catch below turns
					// into false.
					doubleValue = Double.parseDouble(Utils.getString(para));
				}
				double cellValue;
				if(value instanceof Number){
					cellValue  = ((Number)value).doubleValue();
				}else if(value == null || Utils.getString(value).trim().length() == 0){
					return false;
				}else{
					cellValue = Double.parseDouble(Utils.getString(value));
				}
				// The parameter is the right-hand side. For example, with para "10", cell 12 and
				// operator ">", the test is 12 > 10, which is true.
				if("=".equals(operator)){
					return (doubleValue == cellValue);
				}
				if("!=".equals(operator)){
					return (doubleValue != cellValue);
				}
				if(">".equals(operator)){
					return (cellValue > doubleValue);
				}
				if(">=".equals(operator)){
					return (cellValue >= doubleValue);
				}
				if("<".equals(operator)){
					return (cellValue <  doubleValue);
				}
				if("<=".equals(operator)){
					return (cellValue <= doubleValue);
				}
			} catch (NumberFormatException e) {
				Utils.logInfo("Exception in parsing Number: " + e.getMessage());
				return false;
			}
		}else {
			if("=".equals(operator)){
				// "=" and "!=" ignore case here, but CONTAINS uses indexOf and is case-sensitive.
				// With cell "Open Item" and para "item", "=" is false and CONTAINS is false.
				return Utils.getString(value).equalsIgnoreCase(Utils.getString(para));
			}
			if("!=".equals(operator)){
				return !Utils.getString(value).equalsIgnoreCase(Utils.getString(para));
			}
			if("CONTAINS".equalsIgnoreCase(operator)){
				return (Utils.getString(value).indexOf(Utils.getString(para)) != -1);
			}
		}
		
		// Reached for any operator not handled by the branch taken, for example CONTAINS on a
		// numeric column.
		return false;
	}
	/**
	 * Fields are joined with commas in the order decode reads them: style, operator, value, target
	 * column, expression. A comma or backslash inside a field is written after a backslash, so a
	 * field without them is written as it is.
	 */
	public static String encode(String operator, String value, int style, String applyToColumnStr, String expression){
		// For example, encode("CONTAINS", "a,b", 3, "Col", "x") gives 3,CONTAINS,a\,b,Col,x.
		return style + "," + escape(operator) + "," + escape(value) + "," + escape(applyToColumnStr) + "," + escape(expression);
	}
	private static String escape(String field){
		// Backslashes are doubled first so that the backslashes added before commas are not
		// doubled again.
		return Utils.getString(field).replace("\\", "\\\\").replace(",", "\\,");
	}
	/**
	 * Splits at the commas that encode put between the fields, trimming each field and undoing its
	 * escapes.
	 */
	private static List<String> splitFields(String str){
		List<String> fields = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Only a backslash followed by a backslash or a comma is an escape. Any other
			// backslash, including a trailing one, is kept as it is.
			if (c == '\\' && i + 1 < str.length() && (str.charAt(i + 1) == '\\' || str.charAt(i + 1) == ',')) {
				field.append(str.charAt(++i));
			} else if (c == ',') {
				fields.add(field.toString().trim());
				field.setLength(0);
			} else {
				field.append(c);
			}
		}
		// The last field has no comma after it, so it is added here. A string with n unescaped
		// commas yields n+1 fields, and input without commas yields one.
		fields.add(field.toString().trim());
		return fields;
	}
	public static RowColorMask decode(String str){
		RowColorMask rowColorMask = new RowColorMask();
		List<String> vList = splitFields(Utils.getString(str));
		// A single field is taken as a plain value. It is stored as the raw string, with escapes
		// and surrounding spaces left in.
		if(vList.size() == 1){
			rowColorMask.setValue(str);
		}else{
			// Any exception stops filling the mask and is swallowed, so fields read before it keep
			// their values. For example, "2,>=,5" sets style 2, operator ">=" and value "5", and
			// leaves the target column and expression null.
			try{
				rowColorMask.setStyle(Integer.parseInt(vList.get(0)));
				rowColorMask.setOperator(vList.get(1));
				rowColorMask.setValue(vList.get(2));
				if(vList.size() > 2)
					rowColorMask.setApplyToColumnStr(vList.get(3));
				if(vList.size() > 3)
					rowColorMask.setExpression(vList.get(4));
			}catch (Exception e) {
			}
		}
		return rowColorMask;
	}
	@Override
	public int compareTo(RowColorMask other) {
		// Gives ascending order by sequence. The result is the difference of the two sequences.
		return (getSequence() - other.getSequence());
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((applyToColumnStr == null) ? 0 : applyToColumnStr.hashCode());
		result = prime * result + applyToIndex;
		result = prime * result + columnIndex;
		long temp;
		temp = Double.doubleToLongBits(doubleValue);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result
				+ ((expression == null) ? 0 : expression.hashCode());
		result = prime * result + (isCellStyle ? 1231 : 1237);
		result = prime * result + (isForegroundOnly ? 1231 : 1237);
		result = prime * result + (numericColumn ? 1231 : 1237);
		result = prime * result
				+ ((operator == null) ? 0 : operator.hashCode());
		result = prime * result + sequence;
		result = prime * result + style;
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof RowColorMask))
			return false;
		RowColorMask other = (RowColorMask) obj;
		if (applyToColumnStr == null) {
			if (other.applyToColumnStr != null)
				return false;
		} else if (!applyToColumnStr.equals(other.applyToColumnStr))
			return false;
		if (applyToIndex != other.applyToIndex)
			return false;
		if (columnIndex != other.columnIndex)
			return false;
		if (Double.doubleToLongBits(doubleValue) != Double
				.doubleToLongBits(other.doubleValue))
			return false;
		if (expression == null) {
			if (other.expression != null)
				return false;
		} else if (!expression.equals(other.expression))
			return false;
		if (isCellStyle != other.isCellStyle)
			return false;
		if (isForegroundOnly != other.isForegroundOnly)
			return false;
		if (numericColumn != other.numericColumn)
			return false;
		if (operator == null) {
			if (other.operator != null)
				return false;
		} else if (!operator.equals(other.operator))
			return false;
		if (sequence != other.sequence)
			return false;
		if (style != other.style)
			return false;
		if (value == null) {
			if (other.value != null)
				return false;
		} else if (!value.equals(other.value))
			return false;
		return true;
	}
}
