/*
 * Provides static two-row lookup tables that pair numeric constants from SMDConstants, written as
 * strings, with short text codes. Row 0 holds the numbers and row 1 holds the codes, and entries
 * at the same index belong together. The private constructor prevents instances, so callers use
 * the two static getters.
 */
package com.prinonex.common;

public final class SMDMappings implements SMDConstants {

    private SMDMappings() {

    }

    /**
     * Both rows hold 34 entries in matching order, so an entry added to or removed from one row
     * must change the other at the same index. For example, REPORT_TYPE_CATEGORY pairs with "cat"
     * and REPORT_TYPE_TABLE with "text".
     */
    private static final String[][] REPORT_TYPES = {
	{
	    String.valueOf(REPORT_TYPE_CATEGORY),
	    String.valueOf(REPORT_TYPE_TABLE),
	    String.valueOf(REPORT_TYPE_TABLE_NEW),
	    String.valueOf(REPORT_TYPE_TABLE_HIERARCHICAL),
	    String.valueOf(REPORT_TYPE_PIE_3D),
	    String.valueOf(REPORT_TYPE_PIE),
	    String.valueOf(REPORT_TYPE_PIE_MULTIPLE),
	    String.valueOf(REPORT_TYPE_PIE_MULTIPLE_3D),
	    String.valueOf(REPORT_TYPE_PLOT),
	    String.valueOf(REPORT_TYPE_BAR_3D),
	    String.valueOf(REPORT_TYPE_BAR),
	    String.valueOf(REPORT_TYPE_BAR_HORIZONTAL_3D),
	    String.valueOf(REPORT_TYPE_BAR_HORIZONTAL),
	    String.valueOf(REPORT_TYPE_STACKED_BAR_3D),
	    String.valueOf(REPORT_TYPE_STACKED_BAR),
	    String.valueOf(REPORT_TYPE_BAR_CONTAINED),
	    String.valueOf(REPORT_TYPE_METER),
	    String.valueOf(REPORT_TYPE_SPIDER),
	    String.valueOf(REPORT_TYPE_GANTT),
	    String.valueOf(REPORT_TYPE_COMPOSITE),
	    String.valueOf(REPORT_TYPE_PDF), String.valueOf(REPORT_TYPE_HTML), String.valueOf(REPORT_TYPE_XSL),
	    String.valueOf(REPORT_TYPE_WORD), String.valueOf(REPORT_TYPE_PLAIN_TEXT), String.valueOf(REPORT_TYPE_HTML_TEXT), String.valueOf(REPORT_TYPE_NAME_VALUE), String.valueOf(REPORT_TYPE_EXTERNAL_LINK),
	    String.valueOf(REPORT_TYPE_MAP), String.valueOf(REPORT_TYPE_FLOWCHART),String.valueOf(REPORT_TYPE_OLAP),
	    String.valueOf(REPORT_TYPE_ALIAS),
	    String.valueOf(REPORT_TYPE_DATA_OBJECT),
	    String.valueOf(REPORT_TYPE_FUNCTION)
	    },
	 	{
	    "cat", "text", "tableNew", "hierarchical", "pie3D", "pie",
	    "pieM", "pieM3D", "plot", "bar3D", "bar", "barH3D", "barH",
	    "barS3D", "barS", "barC", "meter", "spider", "gantt",
	    "composite", "pdf", "html", "xsl", "word", "plain-text", "html-text","name-value","external-link", "map","flowchart","olap",
	    "alias","data-object","function"
		}};

    public static String[][] getReportTypes() {
	// clone() copies only the outer array; the two row arrays are the same objects the table
	// holds, so callers should treat them as read-only.
	return REPORT_TYPES.clone();
    }

    /**
     * Pairs 2 with "A", 3 with "P" and 1 with "S", by index.
     */
    private static final String[][] SCHEDULE_STATUS = {
	    { String.valueOf(2),
			String.valueOf(3),
			String.valueOf(1) },
	    { "A", "P", "S" } };

    public static String[][] getScheduleStatuses() {
	return SCHEDULE_STATUS.clone();
    }
}
