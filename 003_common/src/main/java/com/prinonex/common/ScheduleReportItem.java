package com.prinonex.common;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.PostLoad;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Entity
@Table(name = "rpt_schedule")
@Cache(region = "SMD", usage = CacheConcurrencyStrategy.READ_WRITE)
public class ScheduleReportItem implements Serializable, Cloneable {
	private static final long serialVersionUID = 2431398111368631231L;
	@Column(name = "RPT_ID")
	private String reportId;
	@Transient
	private String reportName;
	@Column(name = "LOGIN_ID")
	//loginName
	private String userName;
	@Transient
	private String positionCode;
	@Column(name = "EMAIL")
	private String emailId;
	private String message;
	private String subject;
	private String attachmentName;
	/**
	 * Generated by the database on insert; setId also forwards the value to the schedule record.
	 */
	@Id
	@Column(name = "schedule_id")
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private String id;
	/**
	 * Created in the constructor, so a record exists before any setter runs. A record passed to
	 * setScheduleRecord gets this id only at the next setId or load.
	 */
	@Embedded
	private ScheduleRecord scheduleRecord;
	@Transient
	private boolean modified;
	@Column(name = "SEND_EMPTY")
	private boolean sendEmptyReport = true;
	@Column(name = "PARAMETER")
	private String parameterString;
	@Column(name = "EXPORT_FORMAT")
	private String outputFormat = String.valueOf(0);
	private String emailType = String.valueOf(1);
	@Column(name = "CODE_BASE")
	private String extraInfo;
	@Column(name = "EXTRA_OPTIONS")
	private String extraOptions;
	@Transient
	private boolean isDistributionList;
	public ScheduleReportItem(){
		scheduleRecord=new ScheduleRecord();
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
		// This guard covers a record that was replaced with null through setScheduleRecord.
		if (scheduleRecord != null) {
			scheduleRecord.setId(this.id);
		}
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}

	public String getPositionCode() {
		return positionCode;
	}

	public void setPositionCode(String positionCode) {
		this.positionCode = positionCode;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public ScheduleRecord getScheduleRecord() {
		return scheduleRecord;
	}

	public void setScheduleRecord(ScheduleRecord scheduleRecord) {
		this.scheduleRecord = scheduleRecord;
	}

	public String getParameterString() {
		return parameterString;
	}

	public void setParameterString(String parameterString) {
		this.parameterString = parameterString;
	}

	public String getEmailId() {
		return this.emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public boolean isSendEmptyReport() {
		return sendEmptyReport;
	}

	public void setSendEmptyReport(boolean sendEmptyReport) {
		this.sendEmptyReport = sendEmptyReport;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public String getEmailType() {
		return emailType;
	}

	public void setEmailType(String emailType) {
		this.emailType = emailType;
	}

	public String getOutputFormat() {
		return this.outputFormat;
	}

	public void setOutputFormat(String outputFormat) {
		this.outputFormat = outputFormat;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public String getExtraOptions() {
		return extraOptions;
	}

	public void setExtraOptions(String extraOptions) {
		this.extraOptions = extraOptions;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setAttachmentName(String att) {
		this.attachmentName = att;
	}

	public String getAttachmentName() {
		return attachmentName;
	}

	public boolean isForDistributionList() {
		return this.isDistributionList;
	}

	public void setForDistributionList(boolean isForDL) {
		this.isDistributionList = isForDL;
	}
	/**
	 * Whether the export option is to ETL
	 */
	public boolean isETLOption() {
		return this.emailId != null && this.emailId.toUpperCase().startsWith("ETL://");
	}
	public String getEtlTarget() {
		if (this.emailId != null && this.emailId.toUpperCase().startsWith("ETL://")) {
			return this.emailId.substring(6);
		}
		return null;
	}

	public void setEtlTarget(String projectAccessCode) {
		// Overwrites any stored email address and always writes the prefix in upper case.
		this.emailId = "ETL://" + projectAccessCode;
	}
	@PostLoad
	public void entityLoaded(){
		if (scheduleRecord != null) {
			scheduleRecord.setId(getId());
		}
	}
	public static <V> String encodeParameterString(Map<String, V> params) {
		Iterator<Map.Entry<String, V>> it = params.entrySet().iterator();
		// Each entry is appended as "^^key||value" in the map's iteration order. An empty map
		// yields an empty string, and a null value leaves the value part empty, so {a=null} gives
		// "^^a||".
		StringBuffer strParas = new StringBuffer("");
		while (it.hasNext()) {
			Map.Entry<String, V> entry = it.next();
			String k = entry.getKey();
			Object v = entry.getValue();

			String strV = "";
			if (v != null) {
				if (v instanceof ParaValue) {
					// ParaValue entries add a second "||" separator and their type after the
					// encoded value.
					strV = ((ParaValue) v).encode() + "||"
							+ ((ParaValue) v).getParaValueType();
				} else {
					strV = Utils.getString(v);
				}
			}
			strParas.append("^^").append(k).append("||").append(strV);
		}
		return strParas.toString();
	}
	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone alone would share one ScheduleRecord between both items, so the copy gets
		// its own clone of the record.
		ScheduleReportItem cp=(ScheduleReportItem) super.clone();
		cp.setScheduleRecord(getScheduleRecord().clone());
		return cp;
	}
}
