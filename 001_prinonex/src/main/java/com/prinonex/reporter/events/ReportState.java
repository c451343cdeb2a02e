/*
 * Mutable holder for one history entry's report details, the component that shows the report and
 * its view; ReportHistory compares and updates these three fields.
 */
package com.prinonex.reporter.events;

import com.prinonex.common.ReportDetails;
import com.prinonex.reporter.dialogs.AbstractReportView;
import com.prinonex.reporter.dialogs.ReportComponent;

public class ReportState {

    private ReportDetails details;
    private ReportComponent reporter;
    /**
     * Holds the view returned by getView(); null is allowed and is stored as given.
     */
    private AbstractReportView getView;

    public ReportState(ReportDetails details, ReportComponent reporter, AbstractReportView view) {
        this.details = details;
        this.reporter = reporter;
        this.getView = view;
    }

    public ReportDetails getDetails() {
        return details;
    }

    public void setDetails(ReportDetails details) {
        this.details = details;
    }

    public AbstractReportView getView() {
        return getView;
    }

    public void setView(AbstractReportView view) {
        this.getView = view;
    }

    public ReportComponent getReporter() {
        return reporter;
    }

    public void setReporter(ReportComponent reporter) {
        this.reporter = reporter;
    }
}
