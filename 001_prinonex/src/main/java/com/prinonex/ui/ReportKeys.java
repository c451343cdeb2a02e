package com.prinonex.ui;

/**
 * Keys for report settings; the string values are what is stored and looked up, so renaming a
 * constant is safe but changing a value is not.
 */
public interface ReportKeys
{
	// range-axis data
	public static final String RANGE_AXIS = "RANGE-AXIS";
		
	// second range-axis data for the chart of pivot analysis
	public static final String RANGE_AXIS_2 = "RANGE-AXIS2";
	
	// flag for pivot analysis
	public static final String PIVOT_ANALYSIS_DONE = "PIVOT_ANALYSIS_DONE";
	
	// unit string to append after a real value
	public static final String UNIT = "UNIT";
		
	// parameters occurring in the report body
	public static final String PARA_REPORT_COLUMN = "PARA-REPORT-COLUMN";
	
	// parameters occurring in the report filter dialog
	public static final String PARA_DIALOG_COLUMN = "PARA-DIALOG-COLUMN";
	
	// minimal width of a column
	public static final String MIN_COLUMN_WIDTH = "MIN-COLUMN-WIDTH";
		
	// Should filter panel shown or hidden
	public static final String SHOW_FILTER = "SHOW-FILTER";	
			
	// token for export generation
	public static final String EXPORT_TOKEN = "EXPORT-TOKEN";
	
	// file name for export
	public static final String FILE_NAME = "FILE-NAME";
					
	// Should use timestamp as part of file name when export
	public static final String USE_TIMESTAMP_PARA = "USE-TIMESTAMP-PARA";
			
	// the desired row height when export
	public static final String ROW_HEIGHT = "ROW-HEIGHT";
	
	// the maximum name/value pairs in one row
	public static final String NAME_VALUE_COUNT_PER_ROW = "NAME-VALUE-COUNT-PER-ROW";

	// the column width of one column for name or value
	public static final String NAME_VALUE_COLUMN_WIDTH = "NAME-VALUE-COLUMN-WIDTH";
		
	/**
	 * Whether a colon is put after each name in name/value rows.
	 */
	public static final String NAME_VALUE_USE_COLON = "NAME-VALUE-USE-COLON";
			
	/**
	 * Color of the side border drawn around the report.
	 */
	public static final String SIDE_BORDER_COLOR = "SIDE-BORDER-COLOR";
		
	// the width of border 
	public static final String SIDE_BORDER_WIDTH = "SIDE-BORDER-WIDTH";
		
	// Should display border around report
	public static final String SHOW_REPORT_BORDER = "SHOW-REPORT-BORDER";
			
	// the height of report header
	public static final String REPORT_HEIGHT = "REPORT-HEIGHT";
	
	//  the page margin of left and right
	public static final String PRINT_MARGIN_X = "PRINT-MARGIN_X";
					
	// the page margin of top and bottom
	public static final String PRINT_MARGIN_Y = "PRINT-MARGIN_Y";
						
	// the customer header of the page
	public static final String CUSTOMER_HEADER = "CUSTOMER-HEADER";

	/**
	 * Gap kept at the bottom of a printed page.
	 */
	public static final String PRINT_GAP_BOTTOM = "PRINT-GAP-BOTTOM";
	
	/**
	 * Height of the report title area.
	 */
	public static final String REPORT_TITLE_HEIGHT = "REPORT-TITLE-HEIGHT";
	
	/**
	 * Height of the table column header.
	 */
	public static final String TABLE_HEADER_HEIGHT = "TABLE-HEADER-HEIGHT";
	
	/**
	 * Flag that selects the simple Excel export.
	 */
	public static final String SIMPLE_EXCEL_EXPORT = "SIMPLE_EXCEL_EXPORT";
	
	/**
	 * If true, expanding all nodes expands them recursively,
	 * not only the first level.
	 */
	public static final String EXPAND_ALL_RECURSIVE = "EXPAND-ALL-RECURSIVE";
	
	// whether the export function will export the report header.
	public static final String EXPORT_REPORT_HEADER = "EXPORT-REPORT-HEADER";
	
	// whether the export function will export the column header.
	public static final String EXPORT_COLUMN_HEADER = "EXPORT-COLUMN-HEADER";
	
	// whether the export function will export the report title.
	public static final String EXPORT_REPORT_TITLE = "EXPORT-REPORT-TITLE";
	
	// the default view type of report
	public static final String DEFAULT_VIEW = "DEFAULT_VIEW";
	
	// the default report type.
	public static final String DEFAULT_REPORT_TYPE = "DEFAULT_REPORT_TYPE";

	// Set the auto refresh interval time
	public static final String AUTO_REFRESH_TIME = "AUTO_REFERSH_TIME";
	
	// which page is the hierarchical child page
	public static final String HIERARCHICAL_CHILD = "HIERARCHICAL_CHILD";
	
	/**
	 * Height and width keys for the hierarchical child page.
	 */
	public static final String HIERARCHICAL_CHILD_HEIGHT = "HIERARCHICAL_CHILD_HEIGHT";
	
	public static final String HIERARCHICAL_CHILD_WIDTH = "HIERARCHICAL_CHILD_WIDTH";

	/**
	 * Flag that the GREX preparation step has been done.
	 */
	public static final String GREX_PRE_DONE = "GREX_PRE_DONE";
}
