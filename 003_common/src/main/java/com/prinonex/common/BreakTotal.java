/*
 * Persisted row of rpt_total describing one total line of a report, either report wide or per
 * group column, plus static helpers that pack a list of totals into text and unpack it.
 * encodeTotals and decodeTotals form one pair, writing all ten fields per total with the
 * separators ^> and :~. encodeTotalsOracle and decodeTotalOracle form another, splitting report
 * and group totals into two strings and carrying onlyGroupColumn and formula in one field joined
 * by ^. Each decoder reads fields by position, so the order its encoder writes must not change.
 */
package com.prinonex.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "rpt_total")
public class BreakTotal implements Serializable {
	private static final long serialVersionUID = -7075432579756076877L;
	
	/**
	 * Values for type; only REPORT and GROUP take part in the two-string encoding.
	 */
	public static final String EMPTY_LINE = "Empty Line";
	public static final String REPORT = "Report";
	public static final String GROUP = "Group";
	

	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "total_id")
	private int id;
	
	@Column(name = "total_function")
	private String function;
	private String totalColumn;
	private String groupColumn;
	private String type;
	private String display;
	private String displayTotalColumn;
	private boolean showAtTop;
	private boolean onlyGroupColumn;
	/**
	 * Starts at -1; decodeTotalsOracle leaves it there when a record has no style field.
	 */
	private int style = -1;
	private String formula;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTotalColumn() {
		return totalColumn;
	}

	public void setTotalColumn(String totalColumn) {
		this.totalColumn = totalColumn;
	}

	public String getGroupColumn() {
		return groupColumn;
	}

	public void setGroupColumn(String groupColumn) {
		this.groupColumn = groupColumn;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public String getDisplayTotalColumn() {
		return displayTotalColumn;
	}

	public void setDisplayTotalColumn(String displayTotalColumn) {
		this.displayTotalColumn = displayTotalColumn;
	}

	public boolean isShowAtTop() {
		return showAtTop;
	}

	public void setShowAtTop(boolean showAtTop) {
		this.showAtTop = showAtTop;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public boolean isOnlyGroupColumn() {
		return onlyGroupColumn;
	}

	public void setOnlyGroupColumn(boolean onlyGroupColumn) {
		this.onlyGroupColumn = onlyGroupColumn;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int styleType) {
		this.style = styleType;
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public static String encodeTotals(List<BreakTotal> totals) {
		// Null or empty input gives null, whereas decodeTotals of null gives an empty list.
		if (Utils.checkNullEmpty(totals)) {
			return null;
		}
		List<List<String>> totalList = new ArrayList<List<String>>();
		for (BreakTotal total : totals) {
			List<String> totalValues = new ArrayList<String>();
			// Ten fields in fixed order: type, group column, total column, function, display,
			// display total column, formula, showAtTop, style, onlyGroupColumn; decodeTotals reads
			// them back at indexes 0 to 9.
			totalValues.add(total.getType());
			totalValues.add(total.getGroupColumn());
			totalValues.add(total.getTotalColumn());
			totalValues.add(total.getFunction());
			totalValues.add(total.getDisplay());
			totalValues.add(total.getDisplayTotalColumn());
			totalValues.add(total.getFormula());
			totalValues.add(String.valueOf(total.isShowAtTop()));
			totalValues.add(String.valueOf(total.getStyle()));
			totalValues.add(String.valueOf(total.isOnlyGroupColumn()));
			totalList.add(totalValues);
		}
		return Utils.encodeList(totalList, "^>", ":~");
	}
	
	public static String[] encodeTotalsOracle(List<BreakTotal> totals) {
		if (Utils.checkNullEmpty(totals)) {
			return null;
		}
		List<List<String>> reportTotalList = new ArrayList<List<String>>();
		List<List<String>> groupTotalList = new ArrayList<List<String>>();
		
		for (BreakTotal total : totals) {
			// Totals of any other type, such as EMPTY_LINE, are left out of both strings.
			if (Utils.checkEquals(total.getType(), REPORT)) {
				List<String> totalValues = new ArrayList<String>();
				totalValues.add(total.getTotalColumn());
				totalValues.add(total.getFunction());
				totalValues.add(total.getDisplay());
				totalValues.add(total.getDisplayTotalColumn());
				totalValues.add(String.valueOf(total.isShowAtTop()));
				// Flag and formula share one field, so true with formula A+B becomes true^A+B;
				// decodeTotalsOracle splits them apart again.
				totalValues.add(String.valueOf(total.isOnlyGroupColumn()) + "^" + Utils.getString(total.getFormula()));
				totalValues.add(String.valueOf(total.getStyle()));
				reportTotalList.add(totalValues);
			} else if (Utils.checkEquals(total.getType(), GROUP)) {
				List<String> totalValues = new ArrayList<String>();
				// Group records carry the group column first, so each later field sits one index
				// higher than in a report record.
				totalValues.add(total.getGroupColumn());
				totalValues.add(total.getTotalColumn());
				totalValues.add(total.getFunction());
				totalValues.add(total.getDisplay());
				totalValues.add(total.getDisplayTotalColumn());
				totalValues.add(String.valueOf(total.isShowAtTop()));
				totalValues.add(String.valueOf(total.isOnlyGroupColumn()) + "^" + Utils.getString(total.getFormula()));
				totalValues.add(String.valueOf(total.getStyle()));
				groupTotalList.add(totalValues);
			}
		}
		String reportTotals = Utils.encodeList(reportTotalList, ">", ":~");
		if (!Utils.checkNullEmpty(reportTotals)) {
			// Each non-empty string gets a leading :~; an empty or null result is returned without
			// it.
			reportTotals = ":~" + reportTotals;
		}
		String groupTotals = Utils.encodeList(groupTotalList, ">", ":~");
		if (!Utils.checkNullEmpty(groupTotals)) {
			groupTotals = ":~" + groupTotals;
		}
		// Index 0 holds report totals and index 1 group totals, the order in which
		// decodeTotalOracle takes them.
		return new String[] { reportTotals, groupTotals };
	}
	
	public static List<BreakTotal> decodeTotals(String value) {
		List<BreakTotal> totals = new ArrayList<BreakTotal>();
		// Null or empty input yields an empty, modifiable list rather than null.
		if (Utils.checkNullEmpty(value)) {
			return totals;
		}
		List<String> totalList = Utils.getValueAsList(value, ":~", true);
		for (String totalValue : totalList) {
			// Each record must hold all ten fields; a shorter one makes get throw
			// IndexOutOfBoundsException.
			List<String> totalString = Utils.getValueAsList(totalValue, "^>", false);
			BreakTotal total = new BreakTotal();
			total.setType(totalString.get(0));
			total.setGroupColumn(totalString.get(1));
			total.setTotalColumn(totalString.get(2));
			total.setFunction(totalString.get(3));
			total.setDisplay(totalString.get(4));
			total.setDisplayTotalColumn(totalString.get(5));
			total.setFormula(totalString.get(6));
			total.setShowAtTop(Utils.getBoolean(totalString.get(7)));
			total.setStyle(Utils.getInt(totalString.get(8), -1));
			total.setOnlyGroupColumn(Utils.getBoolean(totalString.get(9)));
			totals.add(total);
		}
		return totals;
	}
	
	public static List<BreakTotal> decodeTotalOracle(String reportTotalInfo, String groupTotalInfo) {
		List<BreakTotal> totals = new ArrayList<BreakTotal>();
		// Report totals are appended before group totals into the same list, so the result keeps
		// that order.
		decodeTotalsOracle(totals, reportTotalInfo, 1);
		decodeTotalsOracle(totals, groupTotalInfo, 2);
		return totals;
	}
	
	/**
	 * Appends decoded totals to the given list, creating one when it is null, and returns it; type
	 * 1 means report records and any other value means group records.
	 */
	public static List<BreakTotal> decodeTotalsOracle(List<BreakTotal> totals, String value, int type) {
		// A null string adds nothing and returns the list as passed, which may itself be null.
		if (value == null) {
			return totals;
		}
		if (totals == null) {
			totals = new ArrayList<BreakTotal>();
		}
		List<String> totalList = Utils.getValueAsList(value, ":~", true);
		for (String totalValue : totalList) {
			// Fields after the function are optional and read only when the record is long enough,
			// so a short record decodes with defaults: no display, showAtTop false, style -1.
			List<String> totalString = Utils.getValueAsList(totalValue, ">", false);
			BreakTotal total = new BreakTotal();
			if (type == 1) {
				total.setType(REPORT);								//report level total 
				total.setTotalColumn(totalString.get(0));
				total.setFunction(totalString.get(1));
				if (totalString.size() > 2) {
					total.setDisplay(totalString.get(2));
				}
				if (totalString.size() > 3) {
					total.setDisplayTotalColumn(totalString.get(3));
				}
				if (totalString.size() > 4) {
					total.setShowAtTop(Boolean.valueOf(totalString.get(4)));
				}
				if (totalString.size() > 5) {
					// The literal ONLY_GROUP_COLUMN sets the flag alone; otherwise the field is
					// split on ^, so true^A+B gives flag true and formula A+B, while a field with
					// no ^ is read whole as the flag.
					if (Utils.checkEqualsIgnoreNullAndCase("ONLY_GROUP_COLUMN", totalString.get(5))) {
						total.setOnlyGroupColumn(true);
					} else {
						List<String> totalString1 = Utils.getValueAsList(totalString.get(5), "^", false);
						if (totalString1.size() < 2) {
							total.setOnlyGroupColumn(Utils.getBoolean(totalString.get(5)));
						} else {
							total.setOnlyGroupColumn(Utils.getBoolean(totalString1.get(0)));
							total.setFormula(totalString1.get(1));
						}
					}
				}
				if (totalString.size() > 6) {
					total.setStyle(Utils.getInt(totalString.get(6), -1));
				}
			} else {
				// Same layout shifted by one: group column, total column, function, then the
				// optional fields at indexes 3 to 7.
				total.setType(GROUP);								//group level total 
				total.setGroupColumn(totalString.get(0));
				total.setTotalColumn(totalString.get(1));
				total.setFunction(totalString.get(2));
				if (totalString.size() > 3) {
					total.setDisplay(totalString.get(3));
				}
				if (totalString.size() > 4) {
					total.setDisplayTotalColumn(totalString.get(4));
				}
				if (totalString.size() > 5) {
					total.setShowAtTop(Boolean.valueOf(totalString.get(5)));
				}
				if (totalString.size() > 6) {
					if (Utils.checkEqualsIgnoreNullAndCase("ONLY_GROUP_COLUMN", totalString.get(6))) {
						total.setOnlyGroupColumn(true);
					} else {
						List<String> totalString1 = Utils.getValueAsList(totalString.get(6), "^", false);
						if (totalString1.size() < 2) {
							total.setOnlyGroupColumn(Utils.getBoolean(totalString.get(6)));
						} else {
							total.setOnlyGroupColumn(Utils.getBoolean(totalString1.get(0)));
							total.setFormula(totalString1.get(1));
						}
					}
				}
				if (totalString.size() > 7) {
					total.setStyle(Utils.getInt(totalString.get(7), -1));
				}
			}
			totals.add(total);
		}
		return totals;
	}

}
