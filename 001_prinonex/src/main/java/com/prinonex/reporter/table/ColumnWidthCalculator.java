package com.prinonex.reporter.table;

import com.prinonex.common.ReportDetails;
import com.prinonex.common.Utils;
import com.prinonex.reporter.dialogs.ReportUtils;
import com.prinonex.ui.IconLoader;

/**
 * The column widths of a table report: a width mask gives its width (0 hides the column); the
 * other columns get the minimum width, MIN-COLUMN-WIDTH characters or else 100 pixels.
 */
public class ColumnWidthCalculator {
    private final ReportDetails reportDetails;

    public ColumnWidthCalculator(ReportDetails reportDetails) {
        this.reportDetails = reportDetails;
    }

    public int[] calculateWidths() {
        int minWidth = Utils.getInt(Utils.getFlagValue(reportDetails.getGeneralReportDefinition().getAdvanceOptions(),
                "MIN-COLUMN-WIDTH"), -1);
        if (minWidth == -1) {
            minWidth = 100;
        } else {
            minWidth = IconLoader.measureAverageCharWidth(ReportUtils.getReportTheme(reportDetails).getFont(), true) * minWidth;
        }
        return TableReportView2.computeColumnWidths(reportDetails, minWidth, -1);
    }
}
