package com.prinonex.reporter.events;

import com.prinonex.common.ReportDetails;

/**
 * SMDReport & Element selection seletion
 */
public interface ReportSelectionListener {

    /* 
     * details contains the report selected.
     * Object source is the element which fired the event, it may be null.
     */
    public void onReportSelected(Object source, ReportDetails details);
}
