/*
 * Describes one report run for persistence through JPA in table rpt_run_log. The record carries
 * who ran which report, from where, its status, comments, caching and deleted flags, and start and
 * end times. The times are held both as Dates and as millisecond counts. The Date getters and
 * setters copy their argument, so callers cannot change the stored times through a shared
 * reference.
 */
package com.prinonex.common;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="rpt_run_log")
public class RunLogRecord implements Serializable{
	private static final long serialVersionUID = 350100;
	
	@Id @Column(name="run_log_id")
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	private String id;
	private String rptId;
	private String source;
	private String loginId;
	private String runStatus, comments, reportingUser;
	
	private Date startTime, endTime;
	/**
	 * Kept apart from the Date fields and set through their own setters. Nothing here keeps them
	 * in step with startTime and endTime.
	 */
	private long startMsec, endMsec;
	
	private boolean caching;
	private boolean deleted;
	
	/**
	 * JPA needs a no-argument constructor to build instances when loading rows.
	 */
	public RunLogRecord(){
		
	}
	
	/**
	 * Leaves the times, millisecond counts and deleted flag at their defaults: null, 0 and false.
	 */
	public RunLogRecord(String id, String rptId, String source, String loginId, String runStatus, String comments, boolean caching, String reportingUser){
		this.id = id;
		this.rptId = rptId;
		this.source = source;
		this.loginId = loginId;
		this.runStatus = runStatus;
		this.comments = comments;
		this.caching = caching;
		this.reportingUser = reportingUser;
		
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getRptId() {
		return rptId;
	}
	public void setRptId(String rptId) {
		this.rptId = rptId;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getLoginId() {
		return loginId;
	}
	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}
	public String getRunStatus() {
		return runStatus;
	}
	public void setRunStatus(String runStatus) {
		this.runStatus = runStatus;
	}
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public Date getStartTime() {
		// Returns a copy, so changing the returned Date does not change the record.
		return (startTime == null? null:(Date)startTime.clone());
	}
	public void setStartTime(Date startTime) {
		this.startTime = startTime == null ? null : (Date)startTime.clone();
	}
	public Date getEndTime() {
		return (endTime == null? null:(Date)endTime.clone());
	}
	public void setEndTime(Date endTime) {
		this.endTime = endTime == null ? null : (Date)endTime.clone();
	}
	public long getStartMsec() {
		return startMsec;
	}
	public void setStartMsec(long startMsec) {
		this.startMsec = startMsec;
	}
	public long getEndMsec() {
		return endMsec;
	}
	public void setEndMsec(long endMsec) {
		this.endMsec = endMsec;
	}
	public boolean isCaching() {
		return caching;
	}
	public void setCaching(boolean caching) {
		this.caching = caching;
	}
	public boolean isDeleted() {
		return deleted;
	}
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
	
	public String getReportingUser() {
		return reportingUser;
	}
	public void setReportingUser(String reportingUser) {
		this.reportingUser = reportingUser;
	}
	
	

}
