/*
 * Holds fixed two-row lookup tables and lets callers translate between display labels and stored
 * codes by list key. The labels come from SMDResourceBundle once, while the class initializes.
 * Every registered table is a String[2][] whose NAME_COLUMN row holds labels and whose CODE_COLUMN
 * row holds codes, matched by position; the static block files each table under its public key in
 * comboTables. toLabel and toCode scan one row and return the entry at the same index in the
 * other, falling back to the input when nothing matches. Three standalone arrays stay out of the
 * registry and are handed out as copies, and the methods at the end are other names that delegate
 * to the core lookups.
 */
package com.prinonex.ui;

import com.prinonex.common.SMDResourceBundle;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * All members are static, so every lookup works without an instance and all callers share the one
 * comboTables registry.
 */
public class OptionCatalog implements ReportKeys {
    /**
     * A row index, not a column: table[NAME_COLUMN] is the whole array of display labels for one
     * list.
     */
    public static final int NAME_COLUMN = 0;
    /**
     * Row index of the codes; table[CODE_COLUMN][i] is the code paired with table[NAME_COLUMN][i],
     * so both rows of a table must keep the same length and the same order.
     */
    public static final int CODE_COLUMN = 1;
    /**
     * Filled by the static block under the public *Key constants. Static initializers run in
     * textual order, and this map is declared before every table and before that block, so it
     * exists before any put. The arrays stored as values are the private fields themselves, not
     * copies.
     */
    protected static final Map<String, String[][]> comboTables = new HashMap<String, String[][]>();

    public static final String reportDisplayTypesKey = "REPORT_DISPLAY_TYPES";
    /**
     * Labels for every report type paired with numeric type codes (32 entries in each row). Codes
     * do not follow position: the label fetched for "pie3DChart" sits at index 2 and pairs with
     * "19", so toCode on that label returns "19". Labels are resolved once at class initialization
     * and kept as immutable Strings, so later lookups compare against that text.
     */
    private static final String[][] reportDisplayTypes = {
        {
            SMDResourceBundle.getInstance().getString("category"),
            SMDResourceBundle.getInstance().getString("tableReport"),
            SMDResourceBundle.getInstance().getString("pie3DChart"),
            SMDResourceBundle.getInstance().getString("pieChart"),
            SMDResourceBundle.getInstance().getString("pieChartMultiple"),
            SMDResourceBundle.getInstance().getString("pie3DChartMultiple"),
            SMDResourceBundle.getInstance().getString("plotChart"),
            SMDResourceBundle.getInstance().getString("bar3DChart"),
            SMDResourceBundle.getInstance().getString("barChart"),
            SMDResourceBundle.getInstance().getString("horizontalBar3DChart"),
            SMDResourceBundle.getInstance().getString("horizontalBarChart"),
            SMDResourceBundle.getInstance().getString("stackedBarChart3D"),
            SMDResourceBundle.getInstance().getString("stackedBarChart"),
            SMDResourceBundle.getInstance().getString("containedBarChart"),
            SMDResourceBundle.getInstance().getString("meterChart"),
            SMDResourceBundle.getInstance().getString("spiderChart"),
            SMDResourceBundle.getInstance().getString("ganttChart"),
            SMDResourceBundle.getInstance().getString("compositeReport"),
            SMDResourceBundle.getInstance().getString("pdfReport"),
            SMDResourceBundle.getInstance().getString("htmlReport"),
            SMDResourceBundle.getInstance().getString("xslReport"),
            SMDResourceBundle.getInstance().getString("wordTemplate"),
            SMDResourceBundle.getInstance().getString("plainTextReport"),
            SMDResourceBundle.getInstance().getString("htmlTextReport"),
            SMDResourceBundle.getInstance().getString("nameValueHtmlReport"),
            SMDResourceBundle.getInstance().getString("externalLink"),
            SMDResourceBundle.getInstance().getString("alias"),
            SMDResourceBundle.getInstance().getString("dataObject"),
            SMDResourceBundle.getInstance().getString("function"),
            SMDResourceBundle.getInstance().getString("writebackDataset"),
            SMDResourceBundle.getInstance().getString("mapReport"),
            SMDResourceBundle.getInstance().getString("olapReport")},
        {
            String.valueOf(1),
            String.valueOf(2),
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
            String.valueOf(5),
            String.valueOf(6),
            String.valueOf(7),
            String.valueOf(32),
            String.valueOf(9),
            String.valueOf(10),
            String.valueOf(8),
            String.valueOf(31),
            String.valueOf(22),
            String.valueOf(3),
            String.valueOf(36),
            String.valueOf(39),
            String.valueOf(35),
            String.valueOf(40)}};

    public static final String outputFormatsKey = "OUTPUT_FORMATS";
    /**
     * Eleven output formats whose label order differs from code order. The PDF label comes first
     * but carries code "2", the HTML label carries "1", and the last label pairs with "9". Worked:
     * toLabel(outputFormatsKey, "2") scans the code row, matches index 0 and returns the PDF
     * label.
     */
    private static final String[][] outputFormats = {
        {
            SMDResourceBundle.getInstance().getCommonString("OutputFormat.PDF"),
            SMDResourceBundle.getInstance().getCommonString("OutputFormat.HTML"),
            SMDResourceBundle.getInstance().getCommonString("OutputFormat.XML"),
            SMDResourceBundle.getInstance().getCommonString("OutputFormat.PNG"),
            SMDResourceBundle.getInstance().getCommonString("OutputFormat.RTF"),
            SMDResourceBundle.getInstance().getCommonString("OutputFormat.EXCEL"),
            SMDResourceBundle.getInstance().getCommonString("OutputFormat.TEXT"),
            SMDResourceBundle.getInstance().getCommonString("OutputFormat.CSV"),
            SMDResourceBundle.getInstance().getCommonString("OutputFormat.TOKEN"),
            SMDResourceBundle.getInstance().getCommonString("OutputFormat.WORD"),
            SMDResourceBundle.getInstance().getCommonString("OutputFormat.USER")},
        {String.valueOf(2),
            String.valueOf(1),
            String.valueOf(3),
            String.valueOf(4),
            String.valueOf(5),
            String.valueOf(6),
            String.valueOf(7),
            String.valueOf(8),
            String.valueOf(14),
            String.valueOf(13),
            String.valueOf(9)}};

    public static final String reportChartTypesKey = "REPORT_CHART_TYPES";
    /**
     * Chart-only list that uses the same codes as reportDisplayTypes for the same bundle keys, for
     * example "19" for "pie3DChart" and "25" for "pieChartMultiple". It adds a "flowChart" entry
     * coded "38" that the display-type list lacks, and its order differs, so combos built from the
     * two lists show different sequences.
     */
    private static final String[][] reportChartTypes = {{SMDResourceBundle.getInstance().getString("pie3DChart"), SMDResourceBundle.getInstance().getString("pieChart"),
            SMDResourceBundle.getInstance().getString("plotChart"), SMDResourceBundle.getInstance().getString(
            "bar3DChart"), SMDResourceBundle.getInstance().getString("barChart"), SMDResourceBundle.getInstance().getString(
            "horizontalBar3DChart"), SMDResourceBundle.getInstance().getString("horizontalBarChart"),
            SMDResourceBundle.getInstance().getString("stackedBarChart3D"), SMDResourceBundle.getInstance().getString(
            "stackedBarChart"), SMDResourceBundle.getInstance().getString("containedBarChart"),
            SMDResourceBundle.getInstance().getString("meterChart"), SMDResourceBundle.getInstance().getString("spiderChart"),
            SMDResourceBundle.getInstance().getString("pieChartMultiple"), SMDResourceBundle.getInstance().getString(
            "pie3DChartMultiple"), SMDResourceBundle.getInstance().getString("ganttChart"), SMDResourceBundle.getInstance().getString("flowChart")},
        {String.valueOf(19), String.valueOf(18), String.valueOf(
            20), String.valueOf(12),
            String.valueOf(11), String.valueOf(14),
            String.valueOf(13), String.valueOf(16),
            String.valueOf(15), String.valueOf(
            17), String.valueOf(21),
            String.valueOf(24), String.valueOf(25),
            String.valueOf(26), String.valueOf(27),
            String.valueOf(38)}};

    public static final String emailTypesKey = "EMAIL_TYPES";
    /**
     * Three email delivery choices coded "1", "3" and "4"; no entry has "2", so toLabel with "2"
     * returns "2" unchanged.
     */
    private static final String[][] emailTypes = {
        {
            SMDResourceBundle.getInstance().getCommonString("emailTypeAttachment"),
            SMDResourceBundle.getInstance().getCommonString("emailTypeZIP"),
            SMDResourceBundle.getInstance().getCommonString("emailTypeLink")},
        {
            String.valueOf(1),
            String.valueOf(3),
            String.valueOf(4)}};

    public static final String pivotFunctionsDatabaseDisplayKey = "PIVOT_FUNCTIONS_DATABASE_DISPLAY";
    /**
     * Eleven aggregate functions whose codes are fixed English tokens rather than numbers, so a
     * stored code does not depend on the locale the labels came from. "Calc" at index 5 pairs with
     * the functionCalculation label.
     */
    private static final String[][] pivotFunctionsDatabaseDisplay = {{
        SMDResourceBundle.getInstance().getCommonString("functionCount"),
        SMDResourceBundle.getInstance().getCommonString("functionSum"),
        SMDResourceBundle.getInstance().getCommonString("functionAvg"),
        SMDResourceBundle.getInstance().getCommonString("functionMin"),
        SMDResourceBundle.getInstance().getCommonString("functionMax"),
        SMDResourceBundle.getInstance().getCommonString("functionCalculation"),
        SMDResourceBundle.getInstance().getCommonString("functionCountExclNull"),
        SMDResourceBundle.getInstance().getCommonString("functionCountExclZero"),
        SMDResourceBundle.getInstance().getCommonString("functionCountUnique"),
        SMDResourceBundle.getInstance().getCommonString("functionAvgExclNull"),
        SMDResourceBundle.getInstance().getCommonString("functionAvgExclZero")
    }, {
        "Count", "Sum", "Average", "Minimum", "Maximum", "Calc", "CountExNVL", "CountExZro", "CountUni", "AvgExNVL", "AvgExZero"
    }
    };

    public static final String functionsDatabaseDisplayKey = "FUNCTIONS_DATABASE_DISPLAY";
    /**
     * Same bundle keys and the same codes in the same order as pivotFunctionsDatabaseDisplay, but
     * a separate array under its own key, so writes made through getTable on one list do not show
     * in the other.
     */
    private static final String[][] functionsDatabaseDisplay = {{
        SMDResourceBundle.getInstance().getCommonString("functionCount"),
        SMDResourceBundle.getInstance().getCommonString("functionSum"),
        SMDResourceBundle.getInstance().getCommonString("functionAvg"),
        SMDResourceBundle.getInstance().getCommonString("functionMin"),
        SMDResourceBundle.getInstance().getCommonString("functionMax"),
        SMDResourceBundle.getInstance().getCommonString("functionCalculation"),
        SMDResourceBundle.getInstance().getCommonString("functionCountExclNull"),
        SMDResourceBundle.getInstance().getCommonString("functionCountExclZero"),
        SMDResourceBundle.getInstance().getCommonString("functionCountUnique"),
        SMDResourceBundle.getInstance().getCommonString("functionAvgExclNull"),
        SMDResourceBundle.getInstance().getCommonString("functionAvgExclZero")
    }, {
        "Count", "Sum", "Average", "Minimum", "Maximum", "Calc", "CountExNVL", "CountExZro", "CountUni", "AvgExNVL", "AvgExZero"
    }
    };

    public static final String pivotFunctionsTotalsDisplayKey = "PIVOT_FUNCTIONS_TOTALS_DISPLAY";
    /**
     * The database display list without the calculation entry, so it has ten entries and each
     * later index shifts down by one: "CountExNVL" is at index 5 here but at index 6 there. A
     * stored position therefore cannot be carried between these lists; a stored code can.
     */
    private static final String[][] pivotFunctionsTotalsDisplay = {{
        SMDResourceBundle.getInstance().getCommonString("functionCount"),
        SMDResourceBundle.getInstance().getCommonString("functionSum"),
        SMDResourceBundle.getInstance().getCommonString("functionAvg"),
        SMDResourceBundle.getInstance().getCommonString("functionMin"),
        SMDResourceBundle.getInstance().getCommonString("functionMax"),
        SMDResourceBundle.getInstance().getCommonString("functionCountExclNull"),
        SMDResourceBundle.getInstance().getCommonString("functionCountExclZero"),
        SMDResourceBundle.getInstance().getCommonString("functionCountUnique"),
        SMDResourceBundle.getInstance().getCommonString("functionAvgExclNull"),
        SMDResourceBundle.getInstance().getCommonString("functionAvgExclZero")
    }, {
        "Count", "Sum", "Average", "Minimum", "Maximum", "CountExNVL", "CountExZro", "CountUni", "AvgExNVL", "AvgExZero"
    }
    };

    public static final String functionsDatabaseReportKey = "FUNCTIONS_DATABASE_REPORT";
    /**
     * Ten functions in another order, with labels from the functionDisplay* keys, but the same
     * code tokens as the display lists. Example: the functionDisplaySum label at index 0 maps to
     * "Sum", and toLabel(pivotFunctionsTotalsDisplayKey, "Sum") then returns that list's
     * functionSum label from index 1.
     */
    private static final String[][] functionsDatabaseReport = {{
        SMDResourceBundle.getInstance().getCommonString("functionDisplaySum"),
        SMDResourceBundle.getInstance().getCommonString("functionDisplayCount"),
        SMDResourceBundle.getInstance().getCommonString("functionDisplayCountExclNull"),
        SMDResourceBundle.getInstance().getCommonString("functionDisplayCountExclZero"),
        SMDResourceBundle.getInstance().getCommonString("functionDisplayCountUnique"),
        SMDResourceBundle.getInstance().getCommonString("functionDisplayAvg"),
        SMDResourceBundle.getInstance().getCommonString("functionDisplayAvgExclNull"),
        SMDResourceBundle.getInstance().getCommonString("functionDisplayAvgExclZero"),
        SMDResourceBundle.getInstance().getCommonString("functionDisplayMin"),
        SMDResourceBundle.getInstance().getCommonString("functionDisplayMax")
    }, {
        "Sum", "Count", "CountExNVL", "CountExZro", "CountUni", "Average", "AvgExNVL", "AvgExZero", "Minimum", "Maximum"
    }
    };

    public static final String pivotOperationsKey = "PIVOT_OPERATIONS";
    /**
     * Four choices whose codes "0" to "3" equal their positions; only the last three labels come
     * from the bundle.
     */
    private static final String[][] pivotOperations = {{
        "",
        SMDResourceBundle.getInstance().getString("PivotDialog.GRAND_PERCENTAGE"),
        SMDResourceBundle.getInstance().getString("PivotDialog.ROW_PERCENTAGE"),
        SMDResourceBundle.getInstance().getString("PivotDialog.COLUMN_PERCENTAGE")
    },
        {String.valueOf(0),
            String.valueOf(1),
            String.valueOf(2),
            String.valueOf(3)}};

    public static final String treatmentTypesKey = "TREATMENT_TYPES";
    /**
     * The first entry is the literal "All" in both rows, so it is not localized and toLabel or
     * toCode on "All" returns "All". The other codes skip "5", list "7" before "6" and end with
     * "11" and "12", so position cannot stand in for code.
     */
    private static final String[][] treatmentTypes = {{
        "All",
        SMDResourceBundle.getInstance().getString("TreatmentTypeParameter"),
        SMDResourceBundle.getInstance().getString("TreatmentTypePivot"),
        SMDResourceBundle.getInstance().getString("TreatmentTypeGREX"),
        SMDResourceBundle.getInstance().getString("TreatmentTypeFilter"),
        SMDResourceBundle.getInstance().getString("TreatmentTypeCustomiseView"),
        SMDResourceBundle.getInstance().getString("TreatmentTypeGroup"),
        SMDResourceBundle.getInstance().getString("TreatmentTypeJideTableLayout"),
        SMDResourceBundle.getInstance().getString("TreatmentTypeJidePivotLayout")
    }, {
        "All",
        String.valueOf(1),
        String.valueOf(2),
        String.valueOf(3),
        String.valueOf(4),
        String.valueOf(7),
        String.valueOf(6),
        String.valueOf(11),
        String.valueOf(12)
    }
    };

    public static final String tabPositionsKey = "TAB_POSITIONS";
    /**
     * Five tab placements whose codes "0" to "4" equal their positions, so a combo's selected
     * index and its code coincide; among the registered tables this also holds only for
     * pivotOperations.
     */
    private static final String[][] tabPositions = {{
        SMDResourceBundle.getInstance().getString("CompositeDefinitionPanel.TabPositionNone"),
        SMDResourceBundle.getInstance().getString("CompositeDefinitionPanel.TabPositionTop"),
        SMDResourceBundle.getInstance().getString("CompositeDefinitionPanel.TabPositionBottom"),
        SMDResourceBundle.getInstance().getString("CompositeDefinitionPanel.TabPositionLeft"),
        SMDResourceBundle.getInstance().getString("CompositeDefinitionPanel.TabPositionRight")
    }, {
        String.valueOf(0),
        String.valueOf(1),
        String.valueOf(2),
        String.valueOf(3),
        String.valueOf(4)
    }
    };


    public static final String emailRecipientTypesKey = "EMAIL_RECIPIENT_TYPES";
    private static final String[][] emailRecipientTypes = {{
        SMDResourceBundle.getInstance().getCommonString("EmailRecipientTypeEmail"),
        SMDResourceBundle.getInstance().getCommonString("EmailRecipientTypeFile"),
        SMDResourceBundle.getInstance().getCommonString("EmailRecipientTypeFTP"),
        SMDResourceBundle.getInstance().getCommonString("EmailRecipientTypeSMS")
    }, {
        "email://",
        "file://",
        "ftp://",
        "sms://"
    }
    };

    /**
     * The key text begins with a space, so a lookup must pass this constant or that exact text;
     * "PIVOT_TOTALS" without the space finds no table, and toLabel, toCode, getLabels and getCodes
     * then throw NullPointerException.
     */
    public static final String pivotTotalsKey = " PIVOT_TOTALS";
    /**
     * Three total levels coded "1" to "3", each one above its position.
     */
    private static final String[][] pivotTotals = {{
        SMDResourceBundle.getInstance().getString("PivotComponent.ROW_TOTAL"),
        SMDResourceBundle.getInstance().getString("PivotComponent.GROUP_TOTAL"),
        SMDResourceBundle.getInstance().getString("PivotComponent.GRAND_TOTAL")
    }, {
        String.valueOf(1),
        String.valueOf(2),
        String.valueOf(3)
    }
    };

    public static final String schedulerFrequencyKey = "SCHEDULER_FREQUENCY";
    /**
     * Six recurrence choices coded by single letters; toCode on the label fetched for "Daily"
     * matches index 3 and returns "D".
     */
    private static final String[][] schedulerFrequency = {{
        SMDResourceBundle.getInstance().getString("OneTime"),
        SMDResourceBundle.getInstance().getString("MinuteInterval"),
        SMDResourceBundle.getInstance().getString("Hourly"),
        SMDResourceBundle.getInstance().getString("Daily"),
        SMDResourceBundle.getInstance().getString("Weekly"),
        SMDResourceBundle.getInstance().getString("Monthly")
    }, {
        "O",
        "I",
        "H",
        "D",
        "W",
        "M"
    }
    };

    public static final String treatmentApplicationTypesKey = "TREATMENT_APPLICATION_TYPES";
    /**
     * Three application modes coded "11" to "13". "11" and "12" are also codes in treatmentTypes
     * with other meanings, so a code is only meaningful together with its list key.
     */
    private static final String[][] treatmentApplicationTypes = {{
        SMDResourceBundle.getInstance().getString("TreatmentTypeAutoApply"),
        SMDResourceBundle.getInstance().getString("TreatmentTypePrompt"),
        SMDResourceBundle.getInstance().getString("TreatmentTypeIdle")
    }, {
        String.valueOf(11),
        String.valueOf(12),
        String.valueOf(13)
    }
    };

    // Grex chart types
    public static final String grexChartTypesKey = "GREX_CHART_TYPES";
    /**
     * Eight chart choices that reuse the reportDisplayTypes codes for matching chart types, for
     * example "18" for pie and "2" for table. Labels come from separate Grex.* bundle keys, so
     * their text can differ from the display-type label for the same code.
     */
    private static final String[][] grexChartTypes = {
        {
            SMDResourceBundle.getInstance().getString("Grex.pieChart"),
            SMDResourceBundle.getInstance().getString("Grex.pie3DChart"),
            SMDResourceBundle.getInstance().getString("Grex.barChart"),
            SMDResourceBundle.getInstance().getString("Grex.bar3DChart"),
            SMDResourceBundle.getInstance().getString("Grex.horizontalBarChart"),
            SMDResourceBundle.getInstance().getString("Grex.horizontalBar3DChart"),
            SMDResourceBundle.getInstance().getString("Grex.plotChart"),
            SMDResourceBundle.getInstance().getString("Grex.tableReport")},
        {String.valueOf(18),
            String.valueOf(19),
            String.valueOf(11),
            String.valueOf(12),
            String.valueOf(13),
            String.valueOf(14),
            String.valueOf(20),
            String.valueOf(2)}
    };

    public static final String treatmentSharingTypesKey = "TREATMENT_SHARING_TYPES";
    /**
     * Two sharing choices coded "1" and "2", after the private and shared label keys.
     */
    private static final String[][] treatmentSharingTypes = {{
        SMDResourceBundle.getInstance().getString("TreatmentShareTypePrivate"),
        SMDResourceBundle.getInstance().getString("TreatmentShareTypeShared")
    }, {
        String.valueOf(1),
        String.valueOf(2)
    }
    };

    public static final String schedulerStatusKey = "SCHEDULER_STATUS";
    /**
     * Status codes run out of position order: the label from ScheduledReportDialog.authorize pairs
     * with "2" and the suspend label with "1". Worked: toLabel(schedulerStatusKey, "1") matches at
     * index 2 and returns the suspend label.
     */
    private static final String[][] schedulerStatus = {{
        SMDResourceBundle.getInstance().getString("ScheduledReportDialog.authorize"),
        SMDResourceBundle.getInstance().getString("ScheduledReportDialog.pending"),
        SMDResourceBundle.getInstance().getString("ScheduledReportDialog.suspend")
    },
        {String.valueOf(2),
            String.valueOf(3),
            String.valueOf(1)}};

    public static final String reportTypeIconMapKey = "REPORT_TYPE_ICON_MAP";
    /**
     * Here the rows hold other kinds of values: row NAME_COLUMN holds report type numbers and row
     * CODE_COLUMN holds icon names, so toCode turns a type number into an icon name. Example:
     * toCode(reportTypeIconMapKey, "12") finds "12" at index 17 and returns "BarChartIcon".
     * Several numbers share one icon, so toLabel with an icon name returns only the first match,
     * "11" for "BarChartIcon". Both rows have 37 entries, and the "// 5" style markers give the
     * index of the entry that follows.
     */
    private static final String[][] reportTypeIcons = {{String.valueOf(2), String.valueOf(13), String.valueOf(11),
        String.valueOf(18), String.valueOf(20),
        // 5
        String.valueOf(4), String.valueOf(3), String.valueOf(6), String.valueOf(5), String.valueOf(32),
        // 10
        String.valueOf(90),
        String.valueOf(21), String.valueOf(27),
        String.valueOf(34), String.valueOf(24),
        // 15
        String.valueOf(35), String.valueOf(10),
        String.valueOf(12), String.valueOf(14),
        String.valueOf(15),
        // 20
        String.valueOf(16), String.valueOf(17), String.valueOf(19), String.valueOf(25),
        String.valueOf(26),
        // 25
        String.valueOf(33), String.valueOf(103), String.valueOf(104),
        String.valueOf(8), String.valueOf(7),
        // 30
        String.valueOf(31), String.valueOf(22), String.valueOf(36),
        String.valueOf(9), String.valueOf(38),
        // 35
        String.valueOf(39), String.valueOf(40)
    },
        {"TableIcon", "HorizontalBarChartIcon", "BarChartIcon", "PieChartIcon", "PlotChartIcon",
            // 5
            "CompositeIcon", "DataObjectIcon", "HTMLReportIcon", "PDFReportIcon", "WordReportIcon",
            // 10
            "ReportTreatmentIcon", "GuageChartIcon", "GanttChartIcon", "HierarchicalTableIcon", "RadarChartIcon",
            // 15
            "MapIcon", "TextIcon", "BarChartIcon", "BarChartIcon", "BarChartIcon",
            // 20
            "BarChartIcon", "BarChartIcon", "PieChartIcon", "PieChartIcon", "PieChartIcon",
            // 25
            "TableIcon", "HTMLReportIcon", "TableIcon", "NameValueIcon", "XSLIcon",
            // 30
            "LinkIcon", "LinkIcon", "DataObjectIcon", "TextIcon", "FlowChartIcon",
            // 35
            "WritebackIcon", "olapIcon"}
    };

    public static final String notesVisibilityTypesKey = "NOTES_VISIBILITY_TYPES";
    /**
     * Two visibility choices coded "1" and "2", after the private and public-read label keys.
     */
    private static final String[][] notesVisibilityTypes = {{
        SMDResourceBundle.getInstance().getString("NotesVisibilityTypePrivate"),
        SMDResourceBundle.getInstance().getString("NotesVisibilityTypePublicRead")
    }, {
        String.valueOf(1),
        String.valueOf(2)
    }
    };

    /**
     * Not registered in comboTables, so key-based lookups cannot reach it; it is only read through
     * getZoomPercentages. Entries are plain, unlocalized text, and the first, "All", is not a
     * number, so parsing every entry as an integer fails on it. Steps run by one from 1 to 20, by
     * five to 50, by ten to 100, then 200, 500 and 1000.
     */
    private static final String[] zoomPercentages = {
        "All", "1", "2", "3", "4", "5", "6", "7", "8", "9",
        "10", "11", "12", "13", "14", "15", "16", "17", "18", "19",
        "20", "25", "30", "35", "40", "45", "50", "60", "70", "80",
        "90", "100", "200", "500", "1000"
    };
    /**
     * Also kept outside comboTables. The static block sorts this array in place at class load, so
     * getExportParameterNames returns the names alphabetically, starting with "CUSTOMER-HEADER"
     * rather than "MIN-COLUMN-WIDTH". Names mix hyphens and underscores, so a match needs the
     * exact spelling.
     */
    private static final String[] exportParameterNames = {
        "MIN-COLUMN-WIDTH",
        "ROW-HEIGHT",
        "EXPORT-TOKEN",
        "PARA-DIALOG-COLUMN",
        "PARA-REPORT-COLUMN",
        "FILE-NAME",
        "USE-TIMESTAMP-PARA",
        "NAME-VALUE-COUNT-PER-ROW",
        "NAME-VALUE-COLUMN-WIDTH",
        "NAME-VALUE-USE-COLON",
        "SIDE-BORDER-COLOR",
        "SIDE-BORDER-WIDTH",
        "SHOW-REPORT-BORDER",
        "REPORT-HEIGHT",
        "PRINT-MARGIN_X",
        "PRINT-MARGIN_Y",
        "CUSTOMER-HEADER",
        "PRINT-GAP-BOTTOM",
        "REPORT-TITLE-HEIGHT",
        "TABLE-HEADER-HEIGHT",
        "SIMPLE_EXCEL_EXPORT",
        "EMPTY-REPORT-DATA",
        "EXPAND-ALL-RECURSIVE",
        "EXPORT-COLUMN-HEADER",
        "EXPORT-REPORT-HEADER",
        "EXPORT-REPORT-TITLE"};

    /**
     * Two localized labels with no codes, kept outside comboTables and returned by getSortOrders;
     * index 0 is ascending and index 1 descending.
     */
    private static final String[] sortOrders = {
        SMDResourceBundle.getInstance().getCommonString("Ascending"),
        SMDResourceBundle.getInstance().getCommonString("Descending")};

    static {
        // Runs once, and class initialization finishes before any static method here executes, so
        // every getter sees the sorted order. Arrays.sort on Strings compares UTF-16 code units,
        // which puts "EMPTY-REPORT-DATA" before "EXPAND-ALL-RECURSIVE".
        Arrays.sort(exportParameterNames);
        // A table is reachable by key only if it is put here, and all keys used are distinct;
        // putting a second table under an existing key would replace the first.
        comboTables.put(reportDisplayTypesKey, reportDisplayTypes);
        comboTables.put(outputFormatsKey, outputFormats);
        comboTables.put(reportChartTypesKey, reportChartTypes);
        comboTables.put(emailTypesKey, emailTypes);
        comboTables.put(pivotFunctionsDatabaseDisplayKey, pivotFunctionsDatabaseDisplay);
        comboTables.put(functionsDatabaseDisplayKey, functionsDatabaseDisplay);
        comboTables.put(pivotFunctionsTotalsDisplayKey, pivotFunctionsTotalsDisplay);
        comboTables.put(functionsDatabaseReportKey, functionsDatabaseReport);

        comboTables.put(pivotOperationsKey, pivotOperations);
        comboTables.put(treatmentTypesKey, treatmentTypes);
        comboTables.put(tabPositionsKey, tabPositions);
        comboTables.put(emailRecipientTypesKey, emailRecipientTypes);

        comboTables.put(pivotTotalsKey, pivotTotals);
        comboTables.put(schedulerFrequencyKey, schedulerFrequency);
        comboTables.put(treatmentApplicationTypesKey, treatmentApplicationTypes);
        comboTables.put(grexChartTypesKey, grexChartTypes);

        comboTables.put(treatmentSharingTypesKey, treatmentSharingTypes);
        comboTables.put(schedulerStatusKey, schedulerStatus);
        // For this entry getLabels yields report type numbers and getCodes yields icon names, not
        // display text and codes.
        comboTables.put(reportTypeIconMapKey, reportTypeIcons);
        comboTables.put(notesVisibilityTypesKey, notesVisibilityTypes);
    }

    /**
     * Returns a shallow copy, so a caller that writes into the result does not change what later
     * callers get; the elements are immutable Strings.
     */
    public static String[] getZoomPercentages() {
        return zoomPercentages.clone();
    }

    /**
     * Copy of the array after the static block has sorted it, so the result is in ascending order
     * and works with Arrays.binarySearch.
     */
    public static String[] getExportParameterNames() {
        return exportParameterNames.clone();
    }

    /**
     * Copy of the two localized labels; position, not a code, separates ascending (0) from
     * descending (1).
     */
    public static String[] getSortOrders() {
        return sortOrders.clone();
    }

    /**
     * Maps a stored code to its display label by scanning the code row from index 0 and returning
     * the label at the first equal index. Worked: toLabel(treatmentTypesKey, "7") matches at index
     * 5 and returns the TreatmentTypeCustomiseView label. When nothing matches, a null value
     * included, the input comes back unchanged, so an unknown code is shown as itself. listName
     * must be a registered key, or table[CODE_COLUMN] throws NullPointerException.
     */
    public static String toLabel(String listName, String value) {
        String[][] table = comboTables.get(listName);
        String[] column = table[CODE_COLUMN];
        for (int i = 0; i < column.length; ++i) {
            // First match wins, so later duplicates of a code are never returned; the label row
            // must be at least as long as the code row or this index throws.
            if (column[i].equals(value)) return table[NAME_COLUMN][i];
        }
        return value;
    }

    /**
     * Reverse of toLabel: scans the label row and returns the code at the first equal index, or
     * the label itself when none matches. Example: toCode(schedulerFrequencyKey, label fetched for
     * "Hourly") matches index 2 and returns "H". Matching is by exact text, so a label that is not
     * equal to the text loaded at class initialization comes back unchanged.
     */
    public static String toCode(String listName, String label) {
        String[][] table = comboTables.get(listName);
        String[] column = table[NAME_COLUMN];
        for (int i = 0; i < column.length; ++i) {
            // If two entries had the same label text, only the first one's code could ever be
            // returned.
            if (column[i].equals(label)) return table[CODE_COLUMN][i];
        }
        return label;
    }

    /**
     * Fills a new array the length of the label row, so callers may sort or overwrite the result
     * without changing the table. An unknown listName throws NullPointerException, as in toLabel.
     */
    public static String[] getLabels(String listName) {
        String[][] table = comboTables.get(listName);
        String[] labels = new String[table[NAME_COLUMN].length];
        System.arraycopy(table[NAME_COLUMN], 0, labels, 0, labels.length);
        return labels;
    }

    /**
     * Index i of this copy pairs with index i of getLabels for the same list, so a combo's
     * selected index turns into a code without calling toCode.
     */
    public static String[] getCodes(String listName) {
        String[][] table = comboTables.get(listName);
        String[] codes = new String[table[CODE_COLUMN].length];
        System.arraycopy(table[CODE_COLUMN], 0, codes, 0, codes.length);
        return codes;
    }

    /**
     * Returns the shared array held in comboTables itself, with no copy. Any write through the
     * result changes what every later lookup on that list sees. An unknown listName returns null.
     */
    public static String[][] getTable(String listName) {
        return comboTables.get(listName);
    }

    // The admin client looks the same tables up under these names.

    public static String getLabel(String listName, String value) {
        // Gives the same result as toLabel, including the fallback to value and the
        // NullPointerException for an unknown listName.
        return toLabel(listName, value);
    }

    /**
     * Also delegates to toLabel: value is a code and the result is its label.
     */
    public static String lookupPair(String listName, String value) {
        return toLabel(listName, value);
    }

    /**
     * Delegates to toCode: the label goes in and its code comes out, the reverse of lookupPair.
     */
    public static String lookupPairAlt(String listName, String label) {
        return toCode(listName, label);
    }

    /**
     * Returns the fresh label copy built by getLabels.
     */
    public static String[] splitValues(String listName) {
        return getLabels(listName);
    }

    /**
     * Returns the fresh code copy built by getCodes.
     */
    public static String[] splitValuesAlt(String listName) {
        return getCodes(listName);
    }

    /**
     * Unlike splitValues, hands out the shared table from getTable rather than a copy.
     */
    public static String[][] getChoices(String listName) {
        return getTable(listName);
    }

    /**
     * The same shared array as getChoices, with labels in row NAME_COLUMN and codes in row
     * CODE_COLUMN.
     */
    public static String[][] getCodePairs(String listName) {
        return getTable(listName);
    }
}
