package com.prinonex.common;

import java.io.Serializable;
import java.util.List;

/**
 * What a filter treatment stores: the filter itself, its filter text and the columns it hides.
 * FilterTreatment writes it with the bean XML encoder, so it keeps bean accessors.
 */
public class FilterTreatmentData implements Serializable {
	private static final long serialVersionUID = 3398806931297734146L;

	private Filter filter;
	private String filterText;
	private List<String> hiddenColumns;

	public FilterTreatmentData() {
	}

	public Filter getFilter() {
		return filter;
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	public String getFilterText() {
		return filterText;
	}

	public void setFilterText(String filterText) {
		this.filterText = filterText;
	}

	public List<String> getHiddenColumns() {
		return hiddenColumns;
	}

	public void setHiddenColumns(List<String> hiddenColumns) {
		this.hiddenColumns = hiddenColumns;
	}
}
