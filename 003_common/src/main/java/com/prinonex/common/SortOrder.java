package com.prinonex.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The sort of a table view: its sort items in order of precedence.
 */
public class SortOrder implements Serializable {
	private static final long serialVersionUID = 7733930418924870471L;

	private List<SortItem> sortItems = new ArrayList<SortItem>();

	public List<SortItem> getSortItems() {
		return sortItems;
	}

	public void setSortItems(List<SortItem> sortItems) {
		this.sortItems = sortItems;
	}

	/**
	 * One sorted column and its order text (ascending or descending, as the sort order options
	 * name them).
	 */
	public static class SortItem implements Serializable {
		private static final long serialVersionUID = -1052532409426520806L;

		private final String column;
		private final String order;

		public SortItem(String column, String order) {
			this.column = column;
			this.order = order;
		}

		public String getColumn() {
			return column;
		}

		public String getOrder() {
			return order;
		}
	}
}
