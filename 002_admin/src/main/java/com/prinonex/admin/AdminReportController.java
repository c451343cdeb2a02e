package com.prinonex.admin;

import com.prinonex.reporter.ContextHolder;

public class AdminReportController extends ContextHolder
{
  //---------------------------------------------------------------------
  public AdminReportController (AdminContext admin_)
  {
    super (admin_);
  }

  //---------------------------------------------------------------------
  public AdminContext getAdminModel()
  {
    // The cast holds because the only constructor accepts an AdminContext.
    return (AdminContext)context;
  }
}
