/*
 * Stores where a report is placed in rpt_open_map: a report id, up to five level names and a
 * position. The row id can be read and set through both getId and getRowid. The linked
 * AdminReportItem is not stored, and setting it keeps reportId in step. isDuplicate compares only
 * the level names.
 */
package com.prinonex.common;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Entity
@Table(name = "rpt_open_map")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "SMD")
public class OpenReportItem extends TableRowRecord implements Serializable,
		ExportableRecord, Cloneable {
	private static final long serialVersionUID = -791382216761449226L;
	
	/**
	 * getRowid and setRowid read and write this same field.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "open_map_id")
	private String id;

    @Column(name = "rpt_id")
	private String reportId;
	
	private String LVL1;
	
	private String LVL2;
	
	private String LVL3;
	
	private String LVL4;
	
	private String LVL5;
	
	/**
	 * Not stored in the table. Only reportId is saved, so after loading this is null until it is
	 * set.
	 */
	@Transient
	private AdminReportItem reportItem;

	@Column(name = "position")
	private int index;

	public OpenReportItem() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRowid() {
		return id;
	}

	public void setRowid(String id) {
		this.id = id;
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getLVL1() {
		return LVL1;
	}

	public void setLVL1(String lvl1) {
		this.LVL1 = lvl1;
	}

	public String getLVL2() {
		return LVL2;
	}

	public void setLVL2(String lvl2) {
		this.LVL2 = lvl2;
	}

	public String getLVL3() {
		return LVL3;
	}

	public void setLVL3(String lvl3) {
		this.LVL3 = lvl3;
	}

	public String getLVL4() {
		return LVL4;
	}

	public void setLVL4(String lvl4) {
		this.LVL4 = lvl4;
	}

	public String getLVL5() {
		return LVL5;
	}

	public void setLVL5(String lvl5) {
		this.LVL5 = lvl5;
	}

	public AdminReportItem getReportItem() {
		return reportItem;
	}

	/**
	 * Setting null also clears reportId, so a later save stores no report link.
	 */
	public void setReportItem(AdminReportItem reportItem) {
		this.reportItem = reportItem;
		if (this.reportItem != null) {
			setReportId(this.reportItem.getId());
		} else {
			setReportId(null);
		}
	}
	
	/**
	 * Compares the five levels with Utils.checkEqualsIgnoreNullAndCase and ignores id, reportId
	 * and position. So two items with the same level path count as duplicates even if they point
	 * to different reports. An argument that is not an OpenReportItem throws ClassCastException.
	 */
	public boolean isDuplicate(ExportableRecord record) {
		if (Utils.checkEqualsIgnoreNullAndCase(this.getLVL1(), ((OpenReportItem)record).getLVL1()) && 
				Utils.checkEqualsIgnoreNullAndCase(this.getLVL2(), ((OpenReportItem)record).getLVL2()) &&
				Utils.checkEqualsIgnoreNullAndCase(this.getLVL3(), ((OpenReportItem)record).getLVL3()) &&
				Utils.checkEqualsIgnoreNullAndCase(this.getLVL4(), ((OpenReportItem)record).getLVL4()) &&
				Utils.checkEqualsIgnoreNullAndCase(this.getLVL5(), ((OpenReportItem)record).getLVL5())) {
			return true;
		}
		return false;
	}

	/**
	 * This is a shallow copy, so the clone shares the same reportItem object.
	 */
	public Object clone() throws CloneNotSupportedException{
		return (OpenReportItem) super.clone();
	}
}
