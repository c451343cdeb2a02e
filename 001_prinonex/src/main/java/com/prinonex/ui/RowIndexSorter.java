package com.prinonex.ui;

import java.text.Collator;
import java.util.List;

/**
 * Sorts a list of rows by one or more columns. The data itself is not moved; instead an
 * index array maps view rows to model rows.
 */
public class RowIndexSorter extends TableModelWrapper {
	/** Array of values. */
	private List<List<Object>> data;

	/** Index of column(s) to sort by. */
	private int[] sortColumns;

	/** Maps each view row to its model row. */
	private int[] viewToModel;

	/** Collator for comparing Strings. */
	private Collator collator = Collator.getInstance();

	/** Default ordering for columns without their own ascending/descending setting. */
	private boolean defaultAscending = true;

	/** Default mode (numeric or alphabetic) when comparing cells if not specified for each column. */
	private boolean defaultNumeric;

	/** Keeps track of which columns will be sorted numerically. */
	private boolean[] numericColumns;

	/** Keeps track of which columns will be sorted in ascending order (as opposed to descending order).<br><b>Can be <code>null</code>.</b>*/
	private boolean[] ascendingColumns;

	/** Number of row comparisons made during the current sort. */
	private int compareCount;

	/**
	 * Creates a sorter for the given data, sorting by the given columns.
	 * @param data The given data to sort.
	 * @param columns Specifies the columns to sort.
	 */
	public RowIndexSorter(List<List<Object>> data, List<Integer> columns) {
		// Copies the boxed list into an int array. A null element in the list would throw here
		// during unboxing.
		sortColumns = new int[columns.size()];
		
		for (int i = 0; i < columns.size(); i++) {
			sortColumns[i] = columns.get(i);
		}
		
		setData(data, sortColumns);
	}

	/**
	 * Creates a sorter for the given data, sorting by the given columns.
	 * @param data The given data to sort.
	 * @param columns Specifies the columns to sort.
	 */
	public RowIndexSorter(List<List<Object>> data, int[] columns) {
		setData(data, columns);
	}

	/**
	 * Sets the data and the columns to sort by, and resets the row order to the model order.
	 * @param data The given data to sort.
	 * @param columns Specifies the columns to sort.
	 */
	public void setData(List<List<Object>> data, int[] columns) {
		this.data = data;
		// The columns are cloned, so later changes to the caller's array do not change the sort. A
		// null array is kept as null.
		sortColumns = (columns == null) ? null : columns.clone();
		
		// The mapping always starts as the identity, with view row r mapped to model row r. Any
		// earlier sort is discarded.
		viewToModel = new int[data.size()];

		for (int r = 0; r < data.size(); r++) {
			viewToModel[r] = r;
		}
	}

	/**
	 * Compares the values in (<code>modelRow1</code>, <code>modelColumn</code>) and (<code>modelRow2</code>, <code>modelColumn</code>).<br>
	 * The values are compared numerically or by collation depending on the numeric setting of the column.
	 * @param modelRow1 Index of the first model row to compare.
	 * @param modelRow2 Index of the second model row to compare.
	 * @param modelColumn Index of the column to compare.
	 * @return Negative, zero, or positive number depending on whether {@code modelRow1}'s value is lesser than, equal to, or greater than {@code modelRow2}'s.
	 */
	public int compareCells(int modelRow1, int modelRow2, final int modelColumn) {
		// The column index is used directly on each row list, so every row must have at least
		// modelColumn + 1 cells.
		Object v1 = data.get(modelRow1).get(modelColumn);
		Object v2 = data.get(modelRow2).get(modelColumn);

		// Null sorts before any value, and two nulls are equal. The ascending flag may later
		// reverse this.
		if (v1 == null && v2 == null) {
			return 0;
		} else if (v1 == null) { // Define null less than everything.
			return -1;
		} else if (v2 == null) {
			return 1;
		}

		String s1 = v1.toString();
		String s2 = v2.toString();

		// Per-column flags win over the default. When they are set, the array must cover every
		// sorted column index.
		if (numericColumns == null ? defaultNumeric : numericColumns[modelColumn]) {
			// Numeric columns must hold text that parses as a double. Anything else throws
			// NumberFormatException partway through the sort.
			double n1 = Double.parseDouble(s1);
			double n2 = Double.parseDouble(s2);

			if (n1 < n2) {
				return -1;
			} else if (n1 > n2) {
				return 1;
			} else {
				return 0;
			}
		} else {
			// The collator's result is reduced to -1, 0 or 1 to match the numeric branch.
			int result = collator.compare(s1, s2);

			if (result < 0) {
				return -1;
			} else if (result > 0) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Compares two rows column by column in the sort column order.
	 * @param viewRow1 Index of the first row to compare.
	 * @param viewRow2 Index of the second row to compare.
	 * @return Negative, zero, or positive number depending on whether {@code viewRow1}'s value is lesser than, equal to, or greater than {@code viewRow2}'s.
	 * @see #compareCells(int, int, int)
	 */
	public int compareRows(int viewRow1, int viewRow2) {
		/*
		 * Iterate through the sort columns in order,
		 * until a difference is detected.
		 */

		compareCount++;

		// The first column that differs decides the order. Later columns only break ties.
		for (int sortColumn : sortColumns) {
			int result = compareCells(viewRow1, viewRow2, sortColumn);

			if (result != 0) {
				// Check if it is supposed to be ascending (true) or descending (false).
				boolean b = (ascendingColumns == null ? defaultAscending : ascendingColumns[sortColumn]);

				// Descending order negates the cell result, so nulls then sort last.
				return (b ? result : -result);
			}
		}

		return 0;
	}

	/**
	 * Sorts the data.
	 */
	public void sort() {
		// The counter is reset so it counts only the comparisons made by this sort.
		compareCount = 0;

		// Allocate a corresponding array and sort that instead.
		int clone[] = viewToModel.clone();
		mergeSort(clone, viewToModel, 0, viewToModel.length);
	}

	/**
	 * Merge sort of the row indices in the given range from <code>src</code> into <code>dest</code>.
	 * 
	 * @param src Source array
	 * @param dest Destination array
	 * @param lower Lower bound
	 * @param upper Upper bound
	 */
	public void mergeSort(int src[], int dest[], int lower, int upper) {
		if (upper - lower < 2) { // less than 2 elements
			return;
		}

		// The unsigned shift halves the sum correctly even if lower + upper overflows int.
		int mid = (lower + upper) >>> 1;

		// The source and destination are swapped on purpose. Each half is sorted into src, so it
		// can be merged from src into dest.
		mergeSort(dest, src, lower, mid);

		mergeSort(dest, src, mid, upper);

		int destIndex = lower;
		int leftIndex = lower;
		int rightIndex = mid;

		/*
		 * If the range has 4 or more elements and the two halves are already in order,
		 * copy them over unchanged.
		 */
		if (((upper - lower) >= 4) && (compareRows(src[mid - 1], src[mid]) <= 0)) {
			System.arraycopy(src, lower, dest, lower, upper - lower);

			return;
		}

		while (destIndex < upper) {
			if (rightIndex < upper) {
				// The right element is taken only when it is strictly greater than the left one.
				// Ties keep the left element, so the sort is stable: equal rows keep their
				// previous relative order.
				if (leftIndex >= mid || compareRows(src[leftIndex], src[rightIndex]) > 0)
					dest[destIndex++] = src[rightIndex++];
				else {
					dest[destIndex++] = src[leftIndex++];
				}
			} else {
				// The right half is used up, so the rest of the left half is copied in order.
				dest[destIndex++] = src[leftIndex++];
			}
		}
	}

	// The mapping only affects the contents of the data rows.
	// Pass all requests to these rows through the mapping array: "viewToModel".

	/**
	 * Swaps the order of rows <code>view_row1</code> and <code>view_row2</code>.
	 * @param view_row1 Index of the first row to swap.
	 * @param view_row2 Index of the second row to swap.
	 */
	public void swapRows(int view_row1, int view_row2) {
		// Only the mapping changes. The data rows themselves are never moved.
		int tmp = viewToModel[view_row1];
		viewToModel[view_row1] = viewToModel[view_row2];
		viewToModel[view_row2] = tmp;
	}

	/**
	 * Returns the model row at the corresponding view row.
	 * @param view_row Row index in the view.
	 * @return Index of the corresponding row in the table.
	 */
	public int getModelRow(int view_row) {
		return viewToModel[view_row];
	}

	/**
	 * Returns the view row at the corresponding model row
	 * @param model_row Row index in the table model.
	 * @return Index of the corresponding row in the table view, or -1 if not found.
	 */
	public int getViewRow(int model_row) {
		// This is a linear scan, O(n) per lookup, because only the view-to-model direction is
		// stored.
		for (int view_row = 0; view_row < viewToModel.length; view_row++) {
			if (getModelRow(view_row) == model_row) {
				return view_row;
			}
		}

		return -1;
	}

	/**
	 * Returns a copy of the array mapping view rows to model rows.
	 * @return Array mapping view rows to model rows.
	 */
	public int[] getIndexes() {
		// A copy is returned, so callers cannot change the sorter's order through it.
		return (viewToModel == null) ? null : viewToModel.clone();
	}

	/**
	 * Sets the default value for how values for columns are compared when creating the ordering of rows to display.
	 * @param defaultNumeric Default value for how values for columns are compared.
	 */
	public void setDefaultNumeric(boolean defaultNumeric) {
		this.defaultNumeric = defaultNumeric;
	}

	/**
	 * Copies the contents of the given array into <code>numericColumns</code>.
	 * @param numericColumns The given array of numeric flags per column.
	 * @see #compareCells(int, int, int)
	 */
	public void setNumericColumns(boolean[] numericColumns) {
		this.numericColumns = (numericColumns == null) ? null : numericColumns.clone();
	}

	/**
	 * Sets the default value for the sorting order for every column.
	 * @param defaultAscending Default ordering for columns without their own setting.
	 * @see #setAscendingColumns(boolean[])
	 */
	public void setDefaultAscending(boolean defaultAscending) {
		this.defaultAscending = defaultAscending;
	}

	/**
	 * Copies the contents of the given array into <code>ascendingColumns</code>.
	 * @param ascendingColumns The given array of ascending orders.
	 * @see #setDefaultAscending(boolean)
	 */
	public void setAscendingColumns(boolean[] ascendingColumns) {
		this.ascendingColumns = (ascendingColumns == null) ? null : ascendingColumns.clone();
	}
}
