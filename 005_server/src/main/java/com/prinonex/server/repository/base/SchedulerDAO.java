package com.prinonex.server.repository.base;

import com.prinonex.common.ScheduleRecord;
import com.prinonex.common.ScheduleReportItem;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * The Interface SchedulerDAO.
 */
public interface SchedulerDAO {
    
    /**
     * List schedule records.
     * 
     * @param cdate the cdate
     * @return the list
     * @throws SQLException the SQL exception
     */
    public List<ScheduleRecord> listScheduleRecords(Date cdate) throws SQLException;        
	
	
	/**
	 * List schedule ids.
	 * 
	 * @return the list
	 * @throws SQLException the SQL exception
	 */
	public List<String> listScheduleIds() throws SQLException;	
	
	/**
	 * Gets the schedule item.
	 * 
	 * @param sch_id the sch_id
	 * @return the schedule item
	 * @throws SQLException the SQL exception
	 */
	public ScheduleReportItem getScheduleItem(String sch_id) throws SQLException;
	
	
	/**
	 * Delete schedule.
	 * 
	 * @param sch_id the sch_id
	 * @throws SQLException the SQL exception
	 */
	public void deleteSchedule(String sch_id) throws SQLException;
    
    
    /**
     * List schedule items.
     * 
     * @return the list
     * @throws SQLException the SQL exception
     */
    public List<ScheduleReportItem> listScheduleItems() throws SQLException;
    
    
    /**
     * List items by user.
     * 
     * @param qry the qry
     * @return the list
     * @throws SQLException the SQL exception
     */
    public List<ScheduleReportItem> listItemsByUser(String qry) throws SQLException;    
    
   
    
    /**
     * Gets the items by ids.
     * 
     * @param qry the qry
     * @return the items
     * @throws SQLException the SQL exception
     */
    public List<ScheduleReportItem> getItemsByIds(List<String> qry) throws SQLException;    
                        
    
    /**
     * Delete items.
     * 
     * @param idlist the idlist
     * @throws SQLException the SQL exception
     */
    public void deleteItems(List<String> idlist) throws SQLException;    

    
    /**
     * Schedule report.
     * 
     * @param qry the qry
     * @param cdate the cdate
     * @param runnow the runnow
     * @throws SQLException the SQL exception
     */
    public void scheduleReport(String qry, Date cdate, boolean runnow) throws SQLException;    
    
    /**
     * Builds the schedule args.
     * 
     * @param sr the sr
     * @return the string[]
     * @throws SQLException the SQL exception
     */
    public String[] buildScheduleArgs(ScheduleReportItem sr) throws SQLException;    
    
    /**
     * Update schedule.
     * 
     * @param qry the qry
     * @param cdate the cdate
     * @throws SQLException the SQL exception
     */
    public void updateSchedule(String qry, String cdate) throws SQLException;
	
    /**
     * Gets the schedule value.
     * 
     * @param reportId the report id
     * @param rprop the rprop
     * @return the schedule value
     * @throws SQLException the SQL exception
     */
    public String getScheduleValue(String reportId, String rprop) throws SQLException;	
    
}
