package com.prinonex.admin;

import com.prinonex.reporter.ReporterBase;

public class AdminReportController extends ReporterBase
{
  //---------------------------------------------------------------------
  public AdminReportController (Application admin_)
  {
    super (admin_);
  }

  //---------------------------------------------------------------------
  public Application getAdminModel()
  {
    // The cast holds because the only constructor accepts an Application.
    return (Application)application;
  }
}
