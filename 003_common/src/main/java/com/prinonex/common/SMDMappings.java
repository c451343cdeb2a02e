package com.prinonex.common;

/**
 * Static lookup tables; the private constructor prevents instances.
 */
public final class SMDMappings implements SMDConstants {

    private SMDMappings() {

    }

    /**
     * Row 0 holds numeric codes and row 1 the names at the same index, so both rows must keep the
     * same length and order; 34 entries each.
     */
    private static final String[][] REPORT_TYPES = {
	{
	    String.valueOf(1),
	    String.valueOf(2),
	    String.valueOf(33),
	    String.valueOf(34),
	    String.valueOf(19),
	    String.valueOf(18),
	    String.valueOf(25),
	    String.valueOf(26),
	    String.valueOf(20),
	    String.valueOf(12),
	    String.valueOf(11),
	    String.valueOf(14),
	    String.valueOf(13),
	    String.valueOf(16),
	    String.valueOf(15),
	    String.valueOf(17),
	    String.valueOf(21),
	    String.valueOf(24),
	    String.valueOf(27),
	    String.valueOf(4),
	    String.valueOf(5), String.valueOf(6), String.valueOf(7),
	    String.valueOf(32), String.valueOf(9), String.valueOf(10), String.valueOf(8), String.valueOf(31),
	    String.valueOf(35), String.valueOf(38),String.valueOf(40),
	    String.valueOf(22),
	    String.valueOf(3),
	    String.valueOf(36)
	    },
	 	{
	    "cat", "text", "tableNew", "hierarchical", "pie3D", "pie",
	    "pieM", "pieM3D", "plot", "bar3D", "bar", "barH3D", "barH",
	    "barS3D", "barS", "barC", "meter", "spider", "gantt",
	    "composite", "pdf", "html", "xsl", "word", "plain-text", "html-text","name-value","external-link", "map","flowchart","olap",
	    "alias","data-object","function"
		}};

    public static String[][] getReportTypes() {
	// clone copies only the outer array, so callers still share and can change the inner rows.
	return REPORT_TYPES.clone();
    }

    /**
     * Row 0 codes pair with row 1 letters by index, so 2 pairs with A, 3 with P and 1 with S.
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
