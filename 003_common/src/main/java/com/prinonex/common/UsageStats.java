/*
 * Carries a list of report run statistics as one serializable object, with no logic beyond getting
 * and setting it.
 */
package com.prinonex.common;

import java.io.Serializable;
import java.util.List;

/**
 * Class to hold usage stats.
 */
public class UsageStats implements Serializable
{
   private List<ReportRunStat> runStats;


   public List<ReportRunStat> getRunStats()
   {
      return runStats;
   }

   public void setRunStats(List<ReportRunStat> runStats)
   {
      this.runStats = runStats;
   }
}
