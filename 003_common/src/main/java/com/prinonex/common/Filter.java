/*
 * Holds a report's filter state and turns it into SQL text: applyFilter wraps a query with the
 * free-form filter text, while getFilterString renders the FilterItem list as a WHERE body joined
 * by each item's join type. Items with the operator HIDE COLUMN are not conditions;
 * getFilterString skips them, and getHiddenColumns collects their columns unless an explicit list
 * was set.
 */
package com.prinonex.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Filter implements Serializable {
	private static final long serialVersionUID = -4094993108383934052L;
	
	/**
	 * These are the column class codes stored in FilterItem; getFilterString only tests for
	 * NUMERIC, so DATE values are quoted like strings.
	 */
	public static final int COLUMN_CLASS_STRING = 0;
	public static final int COLUMN_CLASS_NUMERIC = 1;
	public static final int COLUMN_CLASS_DATE = 2;
	
	private List<FilterItem> filterItems = new ArrayList<FilterItem>();
	private List<String> hiddenColumns;
	private String filterText;
	private boolean showDetailFilter;
	
	/**
	 * These are the operator texts on offer; getFilterString also handles SOUNDEX, and HIDE COLUMN
	 * marks a hidden column, but neither appears in this list.
	 */
	private static final String[] OPERATORS = {"=", "CONTAINS", "NOT CONTAINS", "!=", "<", "<=", ">", ">=", "LIKE", "NOT LIKE", "IN", "IS NOT NULL", "IS NULL"};
	
	public static String[] getOperators(){
		// Returns a copy, so callers cannot change the shared array.
		return OPERATORS.clone();
	}
	
	public String applyFilter(String query){
		String result = query;
		
		String filterText = getFilterText();
		if(filterText != null && filterText.trim().length() > 0){
			// With filter text Age > 30 and query Q, the result is select * from ( Q
			// )orginal_query where Age > 30; null or blank text returns Q unchanged.
			result = "select * from ( " + query + " )orginal_query where " + filterText;
		}
		
		return result;
	}
	
	public String getFilterString(){
		String result = "";
		
		int filterCount = 0;
		for (int i = 0;i < filterItems.size();i++) {
			FilterItem filterItem = filterItems.get(i);
			
			if ("HIDE COLUMN".equals(filterItem.getOperator())) {
				continue;
			}
			
			// The separator goes before every condition except the first, and it uses the join
			// type of the item at index i-1.
			if (filterCount != 0) {
				result += " " + filterItems.get(i-1).getJoinType() + "\n";
			}
			
			String column = filterItem.getColumn();
			String tmpColumn = "\"" + column + "\"";
			
			String tmpOperator = filterItem.getOperator();
			
			String tmpValue = filterItem.getValue();
			// Single quotes are doubled, so O'Brien becomes O''Brien.
			String escapedValue = tmpValue == null ? null : tmpValue.replace("'", "''");
			
			if (tmpOperator == null) {
				tmpOperator = "";
			}
			
			if ((tmpOperator.equals("=")) || (tmpOperator.equals("!="))) {
				if (filterItem.getColumnClass() != 1) {
					tmpValue = "'" + escapedValue + "'";
				}
			} else if (tmpOperator.equals("CONTAINS")) {
				tmpValue = "'%" + escapedValue + "%'";
			} else if (tmpOperator.equals("NOT CONTAINS")) {
				tmpValue = "'%" + escapedValue + "%'";
			} else if (tmpOperator.equals("LIKE") || tmpOperator.equals("NOT LIKE")) {
				tmpValue = "'" + escapedValue + "'";
			} else if (tmpOperator.equals("IS NOT NULL") || tmpOperator.equals("IS NULL")) {
				tmpValue = "";
			} else if (tmpOperator.equals("IN")) {
				// IN puts the value between parentheses as given, so it must already be a list
				// such as 'a','b'.
				tmpValue = "(" + tmpValue + ")";
			} else if(filterItem.getColumnClass() != Filter.COLUMN_CLASS_NUMERIC){
				tmpValue = "'" + escapedValue + "'";
			}
			
			if (tmpOperator.equals("!=")) {
				tmpOperator = "<>";
			} else if (tmpOperator.equals("CONTAINS")) {
				tmpOperator = "LIKE";
			} else if (tmpOperator.equals("NOT CONTAINS")) {
				tmpOperator = "NOT LIKE";
			}
			
			// SOUNDEX is matched on the raw operator, bypasses the ignore-case handling and counts
			// as a condition.
			if("SOUNDEX".equals(tmpOperator)){
				result += "SOUNDEX(" + tmpColumn + ") = SOUNDEX('" + escapedValue + "')";
				filterCount++;
				continue;
			}
			
			if (filterItem.isIgnoreCase()
				&& !tmpOperator.equals(">")
				&& !tmpOperator.equals(">=")
				&& !tmpOperator.equals("<")
				&& !tmpOperator.equals("<=")
				&& !tmpOperator.equals("IS NOT NULL")
				&& !tmpOperator.equals("IS NULL")
				&& filterItem.getColumnClass() != Filter.COLUMN_CLASS_NUMERIC
			) {
				tmpColumn = "UPPER(" + tmpColumn + ")";
				// Uppercasing runs after quoting, so CONTAINS abc on Name gives UPPER("Name") LIKE
				// '%ABC%', while IS NULL yields "Name" IS NULL with a trailing space.
				tmpValue = tmpValue == null ? null : tmpValue.toUpperCase();
			}
			result += tmpColumn + " " + tmpOperator + " " + tmpValue;

			filterCount++;
		}
		return result;
	}
	
	public List<String> getHiddenColumns(){
		// An explicitly set list wins; otherwise each call builds a new list from the HIDE COLUMN
		// items.
		if(hiddenColumns != null) return hiddenColumns;
		List<String> result = new ArrayList<String>();
		for(int i=0;i<filterItems.size();i++){
			FilterItem filterItem = filterItems.get(i);
			if("HIDE COLUMN".equals(filterItem.getOperator())){
				result.add(filterItem.getColumn());
			}
		}
		
		return result;
	}
	
	public List<FilterItem> getFilterItems() {
		return filterItems;
	}
	public void setHiddenColumns(List<String> hiddenColumns) {
		this.hiddenColumns = hiddenColumns;
	}

	public void setFilterItems(List<FilterItem> filterItems) {
		this.filterItems = filterItems;
	}

	public String getFilterText() {
		return filterText;
	}

	public void setFilterText(String filterText) {
		this.filterText = filterText;
	}

	public boolean isShowDetailFilter() {
		return showDetailFilter;
	}

	public void setShowDetailFilter(boolean showDetailFilter) {
		this.showDetailFilter = showDetailFilter;
	}

	/**
	 * Maps a Java type to a column class code through Utils.checkEquals, testing Number before
	 * Date; any other type gives STRING.
	 */
	public static int convertColumnClass(Class<?> type) {
		if(Utils.checkEquals(Number.class, type)){
			return Filter.COLUMN_CLASS_NUMERIC;
		}
		if(Utils.checkEquals(Date.class, type)){
			return Filter.COLUMN_CLASS_DATE;
		}
		return Filter.COLUMN_CLASS_STRING;
	}
}
