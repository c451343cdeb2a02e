/*
 * Callback that receives the source of a report change and the new details, which are null when
 * the report is cleared.
 */
package com.prinonex.admin.reportdetails;

import com.prinonex.common.AdminReportDetails;

public interface ReportDetailsListener
{
  void onReportChanged(Object source, AdminReportDetails reportDetails);
}
