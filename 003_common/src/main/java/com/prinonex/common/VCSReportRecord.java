package com.prinonex.common;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A report checked out of version control: who checked it out and when. The report id is the
 * key of the record.
 */
public class VCSReportRecord extends TableRowRecord implements Serializable {

    private static final long serialVersionUID = -4478364338627185637L;

    private String reportId;

    private String reportName;

    private String checkoutBy;

    private Timestamp checkoutDate;

    @Override
    public String getRowid() {
        return reportId;
    }

    @Override
    public void setRowid(String rowid) {
        this.reportId = rowid;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getCheckoutBy() {
        return checkoutBy;
    }

    public void setCheckoutBy(String checkoutBy) {
        this.checkoutBy = checkoutBy;
    }

    public Timestamp getCheckoutDate() {
        return checkoutDate;
    }

    public void setCheckoutDate(Timestamp checkoutDate) {
        this.checkoutDate = checkoutDate;
    }
}
