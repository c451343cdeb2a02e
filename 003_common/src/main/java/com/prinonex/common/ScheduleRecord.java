/*
 * Holds the timing settings of one schedule. A frequency code selects which group of hour, minute,
 * day or date fields applies, and getDisplayTime reads only that group to build readable text,
 * which toString reuses. The class is embedded in a persisted owner, so its mapped fields live in
 * the owner's table, while id and timeOffset are transient. Date fields are copied on the way in
 * and on the way out, so a caller holding a Date cannot alter the stored one. The id is set from
 * outside and is the sole basis of equals and hashCode.
 */
package com.prinonex.common;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Transient;

@Embeddable
public class ScheduleRecord implements Serializable, Cloneable {
	private static final long serialVersionUID = -5507051430388588914L;
	/**
	 * Status codes for the status field; a new record starts at STATUS_PENDING.
	 */
	public static final int STATUS_SUSPENDED = 1;
	public static final int STATUS_AUTHORIZED = 2;
	public static final int STATUS_PENDING = 3;
	/**
	 * Not persisted: the owning report item copies its own id here when its id is set or after
	 * loading, so equality works only after that copy.
	 */
	@Transient
	private String id;
	@Column(name = "frequency")
	private String repeatFrequency;// 'H'-hours, 'D'-daily, 'W'-weekly,
									// 'M'-monthly, 'O'-one time only
	@Column(name = "RUN_ON_WEEKEND")
	private boolean runOnWeekend;
	@Column(name = "LAST_RUN")
	private Date lastRun;
	private Date created;
	@Column(name = "LAST_SUCCESS")
	private Date lastSuccess;
	@Column(name = "LAST_CHANGED")
	private Date lastChanged;
	/**
	 * Repeat multiplier. A value of 1 or less adds nothing to getDisplayTime, and a larger value
	 * appends an Interval suffix.
	 */
	private int interval = 1;
	@Column(name = "TIME_ZONE_ID")
	private String timeZone;
	@Transient
	private double timeOffset;
	// values for different repeated frequencies
	private Date onetimeTime;// run once only
	private int hourlyMin;// run at nth minute every hourly-frequence hours
	private int hourlyStart;
	private int hourlyEnd;
	private int dailyHour;
	private int dailyMin;
	/**
	 * Day of week from 1 to 7, which getDisplayTime reads as Monday through Sunday; any value
	 * outside that range makes the array lookup throw.
	 */
	private int weeklyDay;
	private int weeklyHour;
	private int weeklyMin;
	/**
	 * Day of month; 99 is shown as the localized last-day label instead of a number.
	 */
	private int monthlyDate;
	private int monthlyHour;
	private int monthlyMin;
	private int status = STATUS_PENDING;
	@Column(name="PROCESS_STATUS")
	private boolean processingStatus;
	public String getRepeatFrequency() {
		return repeatFrequency;
	}

	public void setRepeatFrequency(String repeatFrequency) {
		this.repeatFrequency = repeatFrequency;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isRunOnWeekend() {
		return runOnWeekend;
	}

	public void setRunOnWeekend(boolean runOnWeekend) {
		this.runOnWeekend = runOnWeekend;
	}

	public Date getCreated() {
		// Every Date getter and setter clones the value, so the stored Date and the caller's Date
		// are separate objects; null passes through as null.
		return created == null ? null : (Date) created.clone();
	}

	public void setCreated(Date created) {
		this.created = created == null ? null : (Date) created.clone();
	}

	public Date getLastRun() {
		return lastRun == null ? null : (Date) lastRun.clone();
	}

	public void setLastRun(Date lastRun) {
		this.lastRun = lastRun == null ? null : (Date) lastRun.clone();
	}

	public Date getLastChanged() {
		return lastChanged == null ? null : (Date) lastChanged.clone();
	}

	public void setLastChanged(Date lastChanged) {
		this.lastChanged = lastChanged == null ? null : (Date) lastChanged
				.clone();
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public Date getOnetimeTime() {
		return onetimeTime == null ? null : (Date) onetimeTime.clone();
	}

	public void setOnetimeTime(Date onetimeTime) {
		this.onetimeTime = onetimeTime == null ? null : (Date) onetimeTime
				.clone();
	}

	public int getHourlyEnd() {
		return hourlyEnd;
	}

	public void setHourlyEnd(int hourlyEnd) {
		this.hourlyEnd = hourlyEnd;
	}

	public int getHourlyStart() {
		return hourlyStart;
	}

	public void setHourlyStart(int hourlyStart) {
		this.hourlyStart = hourlyStart;
	}

	public int getHourlyMin() {
		return hourlyMin;
	}

	public void setHourlyMin(int hourlyMin) {
		this.hourlyMin = hourlyMin;
	}

	public int getDailyMin() {
		return dailyMin;
	}

	public void setDailyMin(int dailyMin) {
		this.dailyMin = dailyMin;
	}

	public int getDailyHour() {
		return dailyHour;
	}

	public void setDailyHour(int dailyHour) {
		this.dailyHour = dailyHour;
	}

	public int getWeeklyMin() {
		return weeklyMin;
	}

	public void setWeeklyMin(int weeklyMin) {
		this.weeklyMin = weeklyMin;
	}

	public int getWeeklyHour() {
		return weeklyHour;
	}

	public void setWeeklyHour(int weeklyHour) {
		this.weeklyHour = weeklyHour;
	}

	public int getWeeklyDay() {
		return weeklyDay;
	}

	public void setWeeklyDay(int weeklyDay) {
		this.weeklyDay = weeklyDay;
	}

	public int getMonthlyMin() {
		return monthlyMin;
	}

	public void setMonthlyMin(int monthlyMin) {
		this.monthlyMin = monthlyMin;
	}

	public int getMonthlyHour() {
		return monthlyHour;
	}

	public void setMonthlyHour(int monthlyHour) {
		this.monthlyHour = monthlyHour;
	}

	public int getMonthlyDate() {
		return monthlyDate;
	}

	public void setMonthlyDate(int monthlyDate) {
		this.monthlyDate = monthlyDate;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public double getTimeOffset() {
		return timeOffset;
	}

	public void setTimeOffset(double timeOffset) {
		this.timeOffset = timeOffset;
	}

	public Date getLastSuccess() {
		return lastSuccess == null ? null : (Date) lastSuccess.clone();
	}

	public void setLastSuccess(Date lastSuccess) {
		this.lastSuccess = lastSuccess == null ? null : (Date) lastSuccess
				.clone();
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isProcessingStatus() {
		return processingStatus;
	}

	public void setProcessingStatus(boolean processingStatus) {
		this.processingStatus = processingStatus;
	}

	@Override
	public boolean equals(Object o) {
		// Equality rests on id alone, so two records with the same id are equal even when their
		// timing differs; the other record's id is dereferenced, so both ids must be set.
		if (o instanceof ScheduleRecord) {
			return ((ScheduleRecord) o).getId().equals(this.getId());
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Hashes only the id, consistent with equals.
		return HashCodeUtil.hash(47, getId());
	}

	public String getDisplayTime() {
		// Starts empty, so an unknown or null frequency yields only the interval suffix, if there
		// is one.
		String ret = "";
		if ("O".equals(repeatFrequency)) {
			// Formats the one-time date as day, abbreviated month, year and 24-hour time, using
			// the default locale and time zone.
			ret = getOnetimeTime() == null ? null : new SimpleDateFormat(
					"dd-MMM-yyyy HH:mm:ss").format(getOnetimeTime());
		} else if ("I".equals(repeatFrequency)) {
			ret = "Start Hour: " + getHourlyStart() + ", End Hour: "
					+ getHourlyEnd() + ", Minute: " + getHourlyMin();
		} else if ("H".equals(repeatFrequency)) {
			ret = "Start Hour: " + getHourlyStart() + ", End Hour: "
					+ getHourlyEnd() + ", Minute: " + getHourlyMin();
		} else if ("D".equals(repeatFrequency)) {
			ret = "Hour: " + getDailyHour() + ", Minute: " + getDailyMin();
		} else if ("W".equals(repeatFrequency)) {
			// Day names come from the resource bundle, so they follow its locale; index 0 holds
			// Monday.
			String[] days = new String[] {
					SMDResourceBundle.getInstance().getString("Monday"),
					SMDResourceBundle.getInstance().getString("Tuesday"),
					SMDResourceBundle.getInstance().getString("Wednesday"),
					SMDResourceBundle.getInstance().getString("Thursday"),
					SMDResourceBundle.getInstance().getString("Friday"),
					SMDResourceBundle.getInstance().getString("Saturday"),
					SMDResourceBundle.getInstance().getString("Sunday") };
			// Example: weeklyDay 3, hour 9 and minute 30 give the Wednesday entry followed by ",
			// Hour 9, Minute: 30".
			ret = days[getWeeklyDay() - 1] + ", Hour " + getWeeklyHour()
					+ ", Minute: " + getWeeklyMin();
		} else if ("M".equals(repeatFrequency)) {
			Object date = null;
			if (getMonthlyDate() == 99) {// last day of month
				date = SMDResourceBundle.getInstance().getLabel(
						"ScheduleWizard.LastDay");
			} else {
				// Any other date is printed as a plain number, so 15 gives "Date: 15".
				date = getMonthlyDate() + "";
			}
			ret = "Date: " + date + ", Hour: " + getMonthlyHour() + ", Minute: "
					+ getMonthlyMin();
		}
		// Example: a daily record at hour 8, minute 5 with interval 2 returns "Hour: 8, Minute: 5,
		// Interval: 2".
		return ret + (this.interval <= 1 ? "" : ", Interval: " + this.interval);
	}

	public String toString() {
		return "ID: " + getId() + ", Frequency: " + getRepeatFrequency()
				+ ", Time: " + getDisplayTime();
	}
	
	/**
	 * Shallow copy from Object.clone, so the copy and the original share the same Date objects;
	 * the setters replace those Dates rather than mutate them. Because the class implements
	 * Cloneable, the catch branch does not run in practice.
	 */
	public ScheduleRecord clone() {
		try {
			return (ScheduleRecord) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;// never occures
		}
	}
}
