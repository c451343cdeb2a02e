/*
 * Pivot constants: the grand-total label, black as default colour and 1 as default level,
 * alongside those inherited from ReportKeys.
 */
package com.prinonex.reporter.dialogs;

import java.awt.Color;

import com.prinonex.ui.ReportKeys;

public interface PivotLabels extends ReportKeys
{
    public static final String GRAND_TOTAL_LABEL = "Pivot Grand Total";
    public static final Color DEFAULT_COLOR = Color.black;
    public static final int DEFAULT_LEVEL = 1;
}
