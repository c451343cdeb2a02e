/*
 * Serializable value object for one filter condition or hidden-column marker, read by Filter when
 * it builds SQL.
 */
package com.prinonex.common;

import java.io.Serializable;

public class FilterItem implements Serializable {
	private static final long serialVersionUID = 117313534200157018L;
	/**
	 * The shown Filter code reads only column, not columnName, and column is the name it quotes
	 * into SQL.
	 */
	private String columnName;
    private String column;
    /**
     * 0 is Filter.COLUMN_CLASS_STRING, so values are quoted unless this is set to
     * COLUMN_CLASS_NUMERIC.
     */
    private int columnClass = 0;
    private String operator;
    private String value;
    /**
     * This text is placed between this condition and the next one, so the last item's value is
     * never used.
     */
    private String joinType;
    /**
     * When true, Filter compares UPPER(column) with an uppercased value, except for ordering
     * operators, null tests and numeric columns.
     */
    private boolean ignoreCase;
    
    
    public FilterItem() {
    	
    }
    
    public FilterItem(String columnName, String column, int columnClass, String operator, String value) {
    	// Delegates with a null joinType.
    	this(columnName, column, columnClass, operator, value, null);
    }
    
	public FilterItem(String columnName, String column, int columnClass,
			String operator, String value, String joinType) {
		super();
		this.columnName = columnName;
		this.column = column;
		this.columnClass = columnClass;
		this.operator = operator;
		this.value = value;
		this.joinType = joinType;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public String getColumn() {
		return column;
	}

	public int getColumnClass() {
		return columnClass;
	}

	public void setColumnClass(int columnClass) {
		this.columnClass = columnClass;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getJoinType() {
		return joinType;
	}

	public void setJoinType(String joinType) {
		this.joinType = joinType;
	}

	public boolean isIgnoreCase() {
		return ignoreCase;
	}

	public void setIgnoreCase(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}
}
