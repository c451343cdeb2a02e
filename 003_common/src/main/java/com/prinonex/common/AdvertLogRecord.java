/*
 * JPA entity for table rpt_advert_log, one row per logged advert event with the advert, the login,
 * the time and a deleted flag. The key advert_log_id is assigned by a database identity column on
 * insert, so new records leave id unset.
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
@Table(name = "rpt_advert_log")
public class AdvertLogRecord implements Serializable {
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "advert_log_id")
	private int id;
	private int logType;
	private String advertId;
	private String loginId;
	/**
	 * Unlike the Date fields of the other classes here, this one is stored and returned by
	 * reference, so a caller changing its Date changes the record.
	 */
	private Date logDate;
	private boolean deleted;
	

	/**
	 * Two event codes, 0 for a display and 1 for a click, for logType.
	 */
	public static final int ADVERT_DISPLAY_EVENT = 0;
	public static final int ADVERT_CLICK_EVENT = 1;
	

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getLogType() {
		return logType;
	}

	public void setLogType(int logType) {
		this.logType = logType;
	}

	public String getAdvertId() {
		return advertId;
	}

	public void setAdvertId(String advertId) {
		this.advertId = advertId;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public Date getLogDate() {
		return logDate;
	}

	public void setLogDate(Date logDate) {
		this.logDate = logDate;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

}
