package com.prinonex.reporter.olap;

import com.jidesoft.swing.DefaultOverlayable;
import com.prinonex.backup.ClientLogger;
import com.prinonex.common.DataFormatException;
import com.prinonex.common.ReportDetails;
import com.prinonex.reporter.table.TableReportView2;
import com.prinonex.ui.IconLoader;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The result of the designed query, shown as a table report.
 */
@SuppressWarnings("serial")
public class ResultPanel extends JPanel {
    private final TableReportView2 view;

    public ResultPanel(QueryDesignerPanel designer) {
        super(new BorderLayout());
        view = new TableReportView2(designer.getContext());
    }

    public void showReport(ReportDetails reportDetails) {
        try {
            view.setReportDetails(reportDetails);
        } catch (DataFormatException ex) {
            ClientLogger.logException(ex);
            IconLoader.showMessage(this, ex.getMessage());
        }
        // the designer's placeholder over the results goes once a report is shown
        if (getParent() instanceof DefaultOverlayable)
            ((DefaultOverlayable) getParent()).setOverlayVisible(false);
        removeAll();
        add(view.getReportPanel(), BorderLayout.CENTER);
        revalidate();
        repaint();
    }

    public TableReportView2 getView() {
        return view;
    }
}
