/*
 * Describes one pivot or row field: the column name and optional sort column, bands, value count,
 * sort direction and group style. encode writes Name=value pairs joined by ";", with only options
 * that differ from their defaults and with Column last. decode reads the pairs back in any order.
 * getOtherInfoString gives the same pairs without the column. displayColumn, columnIndex and
 * sortIndex are never encoded.
 */
package com.prinonex.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PivotField implements Serializable {
	
	private static final long serialVersionUID = -3502978285122396106L;
	
	private String column;
	
	private String displayColumn;
	
	private String sortColumn;
	
	private String bands;
	
	/**
	 * -1 means not set; getValuesListWithoutName leaves it out of the encoded pairs.
	 */
	private int valueCount = -1;
	
	private int groupStyle = -1;
	
	/**
	 * True is the default and is not written; only false appears, as Asc=false.
	 */
	private boolean sortOrder = true;
	
	private int columnIndex;

	private int sortIndex = -1;
	
	private static final String COLUMN = "Column"; 
	
	private static final String SORT_COLUMN = "Sort"; 

	private static final String BANDS = "Bands"; 
	
	private static final String ASC = "Asc"; 

	private static final String COUNT = "Count"; 
	
	private static final String STYLE = "Style"; 
	
	
	public PivotField() {
		
	}
	
	public PivotField(String pivotColumn) {
		this.column = pivotColumn;
	}
	
	public String getColumn() {
		return column;
	}
	public void setColumn(String pivotColumn) {
		this.column = pivotColumn;
	}
	public String getDisplayColumn() {
		return displayColumn;
	}
	public void setDisplayColumn(String displayColumn) {
		this.displayColumn = displayColumn;
	}
	public String getSortColumn() {
		return sortColumn;
	}
	public void setSortColumn(String sortColumn) {
		this.sortColumn = sortColumn;
	}
	
	public String getBands() {
		return bands;
	}
	public void setBands(String bands) {
		this.bands = bands;
	}
	public int getValueCount() {
		return valueCount;
	}
	public void setValueCount(int valueCount) {
		this.valueCount = valueCount;
	}
	public boolean getSortOrder() {
		return sortOrder;
	}
	public void setSortOrder(boolean sortOrder) {
		this.sortOrder = sortOrder;
	}
	
	public int getColumnIndex() {
		return columnIndex;
	}
	
	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public int getSortIndex() {
		return sortIndex;
	}

	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}
	

	public int getGroupStyle() {
		return groupStyle;
	}

	public void setGroupStyle(int groupStyle) {
		this.groupStyle = groupStyle;
	}

	public String getOtherInfoString() {
		return Utils.getTokenSeparatedString(getValuesListWithoutName(), ";");
	}
	
	/**
	 * Builds only the pairs that differ from their defaults. For example, sort column Name, count
	 * 5 and descending order give Sort=Name, Count=5 and Asc=false, in that order.
	 */
	public List<String> getValuesListWithoutName() {
		List<String> values = new ArrayList<String>();
		if(! Utils.checkNullEmpty(getSortColumn())) {
			values.add(SORT_COLUMN + "=" + getSortColumn());
		}
		if(! Utils.checkNullEmpty(getBands())) {
			values.add(BANDS + "=" + getBands());
		}
		if(getValueCount() != -1) {
			values.add(COUNT + "=" + String.valueOf(getValueCount()));
		}
		if(! getSortOrder()) {
			values.add(ASC + "=" + getSortOrder());
		}
		if(getGroupStyle() != -1) {
			values.add(STYLE + "=" + String.valueOf(getGroupStyle()));
		}
		return values;
	}
	
	
	public String encode() {
		
		List<String> values = getValuesListWithoutName();
		// Column is always added, after the other pairs; a null column is written as the text null
		// through concatenation.
		values.add(COLUMN + "=" + getColumn());
		
		return Utils.getTokenSeparatedString(values, ";");
	}
	
	
	/**
	 * Null or empty input leaves the object unchanged. Pairs with no value after = are skipped,
	 * and unknown names are ignored.
	 */
	public void decode(String encodedString) {
		if(encodedString == null || encodedString.length() == 0) {
			return;
		}
		List<String> values = Utils.getValueAsList(encodedString, ";");
		
		for (int i = 0; i < values.size(); i++) {
			
			List<String> nameValues = Utils.getValueAsList(values.get(i), "=");
			String name = nameValues.get(0);
			String value = null;
			if(nameValues.size() > 1) {
				value = nameValues.get(1);
			}
			
			if(value == null) {
				continue;
			}
			
			if(name.equals(COLUMN)) {
				setColumn(value);
			} else if(name.equals(SORT_COLUMN)) {
				setSortColumn(value);
			} else if(name.equals(BANDS)) {
				setBands(value);
			} else if(name.equals(COUNT)) {
				// Count and Style must be numeric; any other value throws NumberFormatException.
				setValueCount(Integer.parseInt(value));
			} else if(name.equals(ASC)) {
				setSortOrder(Boolean.valueOf(value));
			} else if(name.equals(STYLE)) {
				setGroupStyle(Integer.parseInt(value));
			}
		}
	}
	
	
	/**
	 * Returns the encoded form, so printing a field shows its pairs.
	 */
	@Override
	public String toString() {
		return encode();
	}
}
