/*
 * Shared constants for the classes that implement this interface: string commands whose names end
 * in Action, and two sets of integer codes.
 */
package com.prinonex.reporter.dialogs;

public interface ToolbarActions
{
    /**
     * All command strings are distinct; paired actions such as showing and hiding parameters,
     * showing and hiding the designer, and expanding and collapsing all have separate strings
     * rather than one toggle.
     */
    public static final String filterAction = "FILTER";
    public static final String backAction = "BACK";
    public static final String forwardAction = "FORWARD";
    public static final String drillDownAction = "DRILLDOWN";
    public static final String sortAction = "SORT";
    public static final String searchAction = "SEARCH";
    public static final String grexAction = "GREX";
    public static final String pivotAction = "PIVOT";
    public static final String advancedPivotAction = "ADVANCED_PIVOT";
    public static final String unpivotAction = "UNPIVOT";
    public static final String pivotConfigAction = "PIVOT_CONFIG";
    public static final String tableConfigAction = "TABLE_CONFIG";
    public static final String reportHelpAction = "REPORT_HELP";
    public static final String showParametersAction = "SHOW_PARAMETERS";
    public static final String hideParametersAction = "HIDE_PARAMETERS";
    public static final String reportStopAction = "REPORT_STOP";
    public static final String poweredByAction = "POWERED_BY";
    public static final String notesAction = "NOTES";
    public static final String expandAllAction = "EXPAND_ALL";
    public static final String collapseAllAction = "COLLAPSE_ALL";
    public static final String printAction = "PRINT";
    public static final String saveAction = "SAVE";
    public static final String changeDisplayTypeAction = "CHANGE_DISPLAY_TYPE";
    public static final String commitChangesAction = "COMMIT_CHANGES";
    public static final String refreshAction = "REFRESH";  
    public static final String timerAction = "TIMER";
    public static final String cancelReportAction = "CANCEL_REPORT";  
    public static final String showDesignerAction = "SHOW_DESIGNER";
    public static final String hideDesignerAction = "HIDE_DESIGNER";
    
    /**
     * codeOne to codeFour and altCodeOne to altCodeFour hold the same values 1 to 4, so an
     * equality test or switch cannot tell a code from its alt counterpart.
     */
    public static final int codeOne = 1;
    public static final int codeTwo = 2;
    public static final int codeThree = 3;
    public static final int codeFour = 4;
    public static final int altCodeOne = 1;
    public static final int altCodeTwo = 2;
    public static final int altCodeThree = 3;
    public static final int altCodeFour = 4;
}
