/*
 * Carries the layout of an OLAP view: the names on the row axes, the column axes and the measures,
 * plus the format masks. All four lists start null. The setters store the list given and the
 * getters return that same list, so caller and holder share one list.
 */
package com.prinonex.common;

import java.io.Serializable;
import java.util.List;

public class OLAPData implements Serializable {
	private static final long serialVersionUID = 550104L;
	
	private List<String> rowAxes;
	private List<String> columnAxes;
	private List<String> measures;
	private List<FormatMask> formatMasks;
	
	public OLAPData() {
		super();
	}

	public List<String> getRowAxes() {
		return rowAxes;
	}

	public void setRowAxes(List<String> rowAxes) {
		this.rowAxes = rowAxes;
	}

	public List<String> getColumnAxes() {
		return columnAxes;
	}

	public void setColumnAxes(List<String> columnAxes) {
		this.columnAxes = columnAxes;
	}

	public List<String> getMeasures() {
		return measures;
	}

	public void setMeasures(List<String> measures) {
		this.measures = measures;
	}

	public List<FormatMask> getFormatMasks() {
		return formatMasks;
	}

	public void setFormatMasks(List<FormatMask> formatMasks) {
		this.formatMasks = formatMasks;
	}
	
}
