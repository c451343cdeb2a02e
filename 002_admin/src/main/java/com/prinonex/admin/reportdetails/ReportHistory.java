/*
 * Tracks the current report and a most-recent-first list of opened reports, and tells listeners
 * whenever the current report changes. notifyReportChanged stores the report in the shared
 * ReportState, updates the recent list, then calls each listener in the order it was added.
 * setReport does the same with a null source.
 */
package com.prinonex.admin.reportdetails;

import com.prinonex.common.AdminReportDetails;
import com.prinonex.ui.RecentReportItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

 public class ReportHistory
 {
   private ReportState state = new ReportState();
 
   private List<ReportDetailsListener> listeners = new ArrayList();
   /**
    * Newest first, at most MAX_RECENT_REPORTS entries, with one entry per report id.
    */
   private List<RecentReportItem> recentReports = new ArrayList();
   
   private static final int MAX_RECENT_REPORTS = 10;
 
   public ReportState getState() {
     return this.state;
   }
 
   public List<RecentReportItem> getRecentReports() {
     LinkedList rc = new LinkedList();
     return rc;
   }
 
   public void setReport(AdminReportDetails report) {
     notifyReportChanged(null, report);
   }
 
   public void notifyReportChanged(Object source, AdminReportDetails report) {
     this.state.setReport(report);
     // A null report clears the state but leaves the recent list as it is; listeners are still
     // called.
     if (report != null) {
       // move an already listed report to the front instead of listing it twice
       for (int i = 0; i < this.recentReports.size(); i++) {
         if (this.recentReports.get(i).getValue().equals(report.getId())) {
           this.recentReports.remove(i);
           break;
         }
       }
       // The new or moved entry always goes to the front.
       this.recentReports.add(0, new RecentReportItem(report.getName(), report.getId()));
       // For example, with 10 entries and a new id, the add makes 11 and the entry at index 10,
       // the oldest, is removed.
       if (this.recentReports.size() > MAX_RECENT_REPORTS) {
         this.recentReports.remove(MAX_RECENT_REPORTS);
       }
     }
     // Listeners run on the caller's thread, in registration order.
     for (int i = 0; i < this.listeners.size(); i++)
       this.listeners.get(i).onReportChanged(source, report);
   }
 
   public void addListener(ReportDetailsListener listener)
   {
     this.listeners.add(listener);
   }
 
   public void clearListeners() {
     this.listeners.clear();
   }
 }
