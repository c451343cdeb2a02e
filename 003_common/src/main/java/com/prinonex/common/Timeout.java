/*
 * Stores, as a persisted entity, a per-user and per-data-source time window with warning and error
 * timeout values. It answers two questions: whether another record describes the same window, and
 * whether a given moment falls inside this window. Times are held as text such as 08:30 and
 * compared as HHmm integers. The data source object is transient; only its id is persisted, and
 * setDatasource keeps the two in step.
 */
package com.prinonex.common;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Transient;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * Timeout definition.
 */
@Entity
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "SMD")
public class Timeout extends TableRowRecord implements Serializable, ExportableRecord, Cloneable
{
   private static final long serialVersionUID = -1796303787158140183L;

   /**
    * The entity id is also exposed as the row id through getRowid and setRowid.
    */
   @Id @GeneratedValue(strategy = GenerationType.IDENTITY) @Column(name = "timeout_id")
   private String id;

   @Column(name = "login_id")
   private String userName;

   private String startTime;

   private String endTime;

   private int timeoutWarning;

   private int timeoutError;

   @Column(name = "data_source_id")
   private String datasourceId;

   /**
    * Transient, so the modified flag is not persisted; isModified and isIsModified read the same
    * field.
    */
   @Transient
   private boolean isModified;

   @Transient
   private DataSource datasource;

   public String getId()
   {
      return id;
   }

   public void setId(String id)
   {
      this.id = id;
   }

   @Override
   public String getRowid()
   {
      return id;
   }

   @Override
   public void setRowid(String rowid)
   {
      this.id = rowid;
   }

   public String getUserName()
   {
      return userName;
   }

   public void setUserName(String userName)
   {
      this.userName = userName;
   }

   public String getStartTime()
   {
      return startTime;
   }

   public void setStartTime(String startTime)
   {
      this.startTime = startTime;
   }

   public String getEndTime()
   {
      return endTime;
   }

   public void setEndTime(String endTime)
   {
      this.endTime = endTime;
   }

   public int getTimeoutWarning()
   {
      return timeoutWarning;
   }

   public void setTimeoutWarning(int timeoutWarning)
   {
      this.timeoutWarning = timeoutWarning;
   }

   public int getTimeoutError()
   {
      return timeoutError;
   }

   public void setTimeoutError(int timeoutError)
   {
      this.timeoutError = timeoutError;
   }

   @Override
   public boolean isModified()
   {
      return isModified;
   }

   @Override
   public void setModified(boolean isModified)
   {
      this.isModified = isModified;
   }

   public DataSource getDatasource()
   {
      return datasource;
   }

   public void setDatasource(DataSource datasource)
   {
      this.datasource = datasource;
      // Keeps the persisted id in step with the object. setDatasourceId alone does not update the
      // object.
      this.datasourceId = datasource == null ? null : datasource.getId();
   }

   public static long getSerialVersionUID()
   {
      return serialVersionUID;
   }

   public boolean isIsModified()
   {
      return isModified;
   }

   public void setIsModified(boolean isModified)
   {
      this.isModified = isModified;
   }

   public String getDatasourceId()
   {
   
      return datasourceId;
   }

   public void setDatasourceId(String datasourceId)
   {
   
      this.datasourceId = datasourceId;
   }

   /**
    * @see com.prinonex.common.ExportableRecord#isDuplicate(com.prinonex.common.ExportableRecord)
    */
   public boolean isDuplicate(ExportableRecord record)
   {
      // The record must be a Timeout, since it is cast without a check. User name and times are
      // compared through Utils.checkEqualsIgnoreNullAndCase.
      if (record == null)
         return false;

      if (!Utils.checkEqualsIgnoreNullAndCase(getUserName(), ((Timeout) record).getUserName()))
         return false;

      if (!Utils.checkEqualsIgnoreNullAndCase(getStartTime(), ((Timeout) record).getStartTime()))
         return false;

      if (!Utils.checkEqualsIgnoreNullAndCase(getEndTime(), ((Timeout) record).getEndTime()))
         return false;

      // Data sources are matched through the transient objects, not datasourceId. If both are set,
      // their ids are compared; if both are unset, they count as equal; if only one is set, the
      // record is not a duplicate.
      if (getDatasource() != null && ((Timeout) record).getDatasource() != null)
         return getDatasource().getId().equals(((Timeout) record).getDatasource().getId());

      if (getDatasource() == null && ((Timeout) record).getDatasource() == null)
         return true;

      return false;
   }

   public boolean isApplicable(Date date)
   {
      // Colons are removed, so 08:30 becomes 830 and the times can be compared as integers.
      int startTimeInt = Utils.getInt(Utils.getString(getStartTime()).replace(":", ""));
      int endTimeInt = Utils.getInt(Utils.getString(getEndTime()).replace(":", ""));

      // An end of 0, as from 00:00, is read as 2400 so that the window runs to the end of the day.
      if (endTimeInt == 0)
         endTimeInt = 2400;

      int currentTimeInt = Utils.getInt(new SimpleDateFormat("HHmm").format(date));

      // When start is not after end, the window is inclusive at both ends, e.g. 0800 to 1700
      // accepts 1700. Otherwise it wraps past midnight: start 2200 and end 0600 accept 2315 and
      // 0545 but reject 1200.
      if (startTimeInt <= endTimeInt)
      {
         if (currentTimeInt >= startTimeInt && currentTimeInt <= endTimeInt)
            return true;
      }
      else
      {
         // Range wraps past midnight
         if (currentTimeInt >= startTimeInt || currentTimeInt <= endTimeInt)
            return true;
      }

      return false;
   }

   @Override
   public Timeout clone()
   {
      try
      {
         return (Timeout) super.clone();
      }
      catch (CloneNotSupportedException e)
      {
         e.printStackTrace();
         return null;
      }
   }
}
