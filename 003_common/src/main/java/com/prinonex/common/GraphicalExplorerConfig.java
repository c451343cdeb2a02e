package com.prinonex.common;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.util.List;

/**
 * This class represents the configuration upon the generation of the grid/chart
 * view using the GrEx (Graphical Explorer) package.
 */

public class GraphicalExplorerConfig implements Serializable, Cloneable, PersistableObject<GraphicalExplorerConfig> {
	private static final long serialVersionUID = -3118499974149208086L;
	public static final int NORMAL_VIEW = 0;
	public static final int SUMMARY_VIEW = 1;
	public static final int DETAIL_VIEW = 2;

	/** The columns to be grouped by. */
	private List<String> groupingColumns;

	/** The columns on which the aggregation is to be performed. */
	private List<String> measureColumns;

	/** The functions to be used while performing aggregation. */
	private List<String> functions;

	/** The columns be plotted as second axis of the graph. */
	private List<String> secondaryAxisColumns;

	/** Stores the last set grouping. */
	private String currentGrouping;

	/** Type of the display: Grid/Graph. */
	private int displayType = 11;

	/**
	 * The report data is transient, so it is not kept by Java serialization; the static block also
	 * hides it from bean encoding.
	 */
	private transient ReportData detailData;

	private transient ReportData summaryData;

	private int viewType = NORMAL_VIEW;

	private boolean sortOrderAsc;

	private boolean changed;

	private boolean useScrollPane;

	private int sortColumn = 1;

	// Marks the report data properties as transient for bean encoding
	static {
		try {
			PropertyDescriptor[] pds = Introspector.getBeanInfo(GraphicalExplorerConfig.class)
					.getPropertyDescriptors();
			for (int i = 0; i < pds.length; i++) {
				PropertyDescriptor pd = pds[i];
				String propName = pd.getName();
				if (propName.equals("detailData") || propName.equals("summaryData")) {
					pd.setValue("transient", Boolean.TRUE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gets the grouping columns.
	 * 
	 * @return the grouping columns
	 */
	public List<String> getGroupingColumns() {
		return groupingColumns;
	}

	/**
	 * Sets the grouping columns.
	 * 
	 * @param groupingColumns
	 *            the new grouping columns
	 */
	public void setGroupingColumns(List<String> groupingColumns) {
		this.groupingColumns = groupingColumns;
	}

	/**
	 * Gets the measure columns.
	 * 
	 * @return the measure columns
	 */
	public List<String> getMeasureColumns() {
		return measureColumns;
	}

	/**
	 * Sets the measure columns.
	 * 
	 * @param measureColumns
	 *            the new measure columns
	 */
	public void setMeasureColumns(List<String> measureColumns) {
		this.measureColumns = measureColumns;
	}

	/**
	 * Gets the functions.
	 * 
	 * @return the functions
	 */
	public List<String> getFunctions() {
		return functions;
	}

	/**
	 * Sets the functions.
	 * 
	 * @param functions
	 *            the new functions
	 */
	public void setFunctions(List<String> functions) {
		this.functions = functions;
	}

	/**
	 * Gets the current grouping.
	 * 
	 * @return the current grouping
	 */
	public String getCurrentGrouping() {
		return currentGrouping;
	}

	/**
	 * Sets the current grouping.
	 * 
	 * @param currentGrouping
	 *            the new current grouping
	 */
	public void setCurrentGrouping(String currentGrouping) {
		this.currentGrouping = currentGrouping;
	}

	/**
	 * Gets the display type.
	 * 
	 * @return the display type
	 */
	public int getDisplayType() {
		return displayType;
	}

	/**
	 * Sets the display type.
	 * 
	 * @param displayType
	 *            the new display type
	 */
	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}

	public ReportData getDetailData() {
		return detailData;
	}

	public void setDetailData(ReportData detailData) {
		this.detailData = detailData;
	}

	public ReportData getSummaryData() {
		return summaryData;
	}

	public void setSummaryData(ReportData summaryData) {
		this.summaryData = summaryData;
	}

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	/**
	 * Gets the secondary axis columns.
	 * 
	 * @return the secondary axis columns
	 */
	public List<String> getSecondaryAxisColumns() {
		return secondaryAxisColumns;
	}

	/**
	 * Sets the secondary axis columns.
	 * 
	 * @param secondaryAxisColumns
	 *            the new secondary axis columns
	 */
	public void setSecondaryAxisColumns(List<String> secondaryAxisColumns) {
		this.secondaryAxisColumns = secondaryAxisColumns;
	}

	public boolean isSortOrderAsc() {
		return sortOrderAsc;
	}

	public void setSortOrderAsc(boolean sortOrderAsc) {
		this.sortOrderAsc = sortOrderAsc;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public int getSortColumn() {
		return sortColumn;
	}

	public void setSortColumn(int sortColumn) {
		this.sortColumn = sortColumn;
	}

	public boolean isUseScrollPane() {
		return useScrollPane;
	}

	public void setUseScrollPane(boolean useScrollPane) {
		this.useScrollPane = useScrollPane;
	}

	/**
	 * A shallow copy, so the column lists and the report data are shared with the original.
	 */
	@Override
	public GraphicalExplorerConfig clone() {
		try {
			return (GraphicalExplorerConfig) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Doesn't change this object. It returns a new instance, or null when the input is null or
	 * empty.
	 */
	public GraphicalExplorerConfig decode(String encodedStr) {
		if (Utils.checkNullEmpty(encodedStr)) {
			return null;
		}
		return Utils.decode(encodedStr, GraphicalExplorerConfig.class);
	}

	public String encode() {
		return Utils.encode(this);
	}

	/**
	 * This method copies the viewing options from the given configuration object
	 * without evaluating new data and applies the copied values to this object.
	 * 
	 * @param grexConfig
	 *            the configuration whose viewing options are to be copied.
	 */
	public void copyOptions(GraphicalExplorerConfig grexConfig) {
		if (grexConfig == null)
			return;
		setGroupingColumns(grexConfig.getGroupingColumns());
		setMeasureColumns(grexConfig.getMeasureColumns());
		setFunctions(grexConfig.getFunctions());
		setSecondaryAxisColumns(grexConfig.getSecondaryAxisColumns());
		setCurrentGrouping(grexConfig.getCurrentGrouping());
		setDisplayType(grexConfig.getDisplayType());
		setSortOrderAsc(grexConfig.isSortOrderAsc());
		setSortColumn(grexConfig.getSortColumn());
		setUseScrollPane(grexConfig.isUseScrollPane());
		setChanged(grexConfig.isChanged());
	}

	@Override
	public String toString() {
		return "Grex Configuration";
	}
}
