/*
 * Holds the admin window's current report, a name and a date. setName passes the name to the main
 * window only when it actually changes. The date is copied both on the way in and on the way out,
 * so callers never share the stored Date object.
 */
package com.prinonex.admin.reportdetails;

import com.prinonex.admin.AdminMainWindow;
import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.Utils;

import java.util.Date;

 public class ReportState
 {
   private AdminReportDetails report;
   private String name;
   private Date date;
 
   public AdminReportDetails getReport()
   {
     return this.report;
   }
 
   public void setReport(AdminReportDetails report) {
     this.report = report;
   }
 
   public String getName() {
     return this.name;
   }
 
   public void setName(String name) {
     // Setting the name it already holds does nothing, so logIn runs only on a real change.
     if (!Utils.checkEqualsIgnoreNull(name, this.name)) {
       this.name = name;
       // If the main window does not exist yet, the name is stored without calling logIn.
       if (AdminMainWindow.getInstance() != null)
         AdminMainWindow.getInstance().logIn(this.name);
     }
   }
 
   public Date getDate()
   {
     // A copy is returned, so changing it leaves the stored date untouched.
     return this.date == null ? null : (Date)this.date.clone();
   }
 
   public void setDate(Date date) {
     this.date = (date == null ? null : (Date)date.clone());
   }
 }
