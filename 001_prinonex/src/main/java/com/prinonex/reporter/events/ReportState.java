package com.prinonex.reporter.events;

import com.prinonex.common.ReportDetails;
import com.prinonex.reporter.dialogs.AbstractReportView;
import com.prinonex.reporter.dialogs.ReportContainer;

/**
 * Holds one history position: the report details plus the container and view it was shown in. Any
 * of the three may be null.
 */
public class ReportState {

    private ReportDetails details;
    private ReportContainer reporter;
    private AbstractReportView getView;

    public ReportState(ReportDetails details, ReportContainer reporter, AbstractReportView view) {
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

    /**
     * The view is kept in the field getView, which the getter of the same name returns.
     */
    public void setView(AbstractReportView view) {
        this.getView = view;
    }

    public ReportContainer getReporter() {
        return reporter;
    }

    public void setReporter(ReportContainer reporter) {
        this.reporter = reporter;
    }
}
