/*
 * JPA entity for table rpt_cache, cached by Hibernate in the read-write SMD region, recording one
 * cached report result: the report, login, data source, parameter string, SQL hash, size and
 * creation time. The full constructor fills every field except id, which the database assigns on
 * insert through an identity column. The creation Date is copied on entry and exit, so the stored
 * time cannot be changed through a caller's reference.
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

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Entity
@Table(name = "rpt_cache")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "SMD")
public class CacheReportRecord implements Serializable {
	private static final long serialVersionUID = 350100L;
	

	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "rpt_cache_id")
	private String id;
	private String rptId;
	private String loginId;
	/**
	 * Only datasourceId and paraStr override their column names, to data_source_id and para; the
	 * other fields use the mapping's default names.
	 */
	@Column(name = "data_source_id")
	private String datasourceId;
	@Column(name = "para")
	private String paraStr;
	private String sqlHash;
	private int cacheSize;
	private Date created;
	

	public CacheReportRecord() {
		
	}

	public CacheReportRecord(String rptId, String loginId, String datasourceId, String paraStr, String sqlHash, int cacheSize, Date created) {
		this.rptId = rptId;
		this.loginId = loginId;
		this.datasourceId = datasourceId;
		this.paraStr = paraStr;
		this.sqlHash = sqlHash;
		this.cacheSize = cacheSize;
		// Copies the Date, keeping null as null, the same way setCreated does.
		this.created = (created == null) ? null : (Date)(created.clone());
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
	
	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getDatasourceId() {
		return datasourceId;
	}

	public void setDatasourceId(String datasourceId) {
		this.datasourceId = datasourceId;
	}

	public String getParaStr() {
		return paraStr;
	}

	public void setParaStr(String paraStr) {
		this.paraStr = paraStr;
	}

	public String getSqlHash() {
		return sqlHash;
	}

	public void setSqlHash(String sqlHash) {
		this.sqlHash = sqlHash;
	}

	public int getCacheSize() {
		return cacheSize;
	}

	public void setCacheSize(int cacheSize) {
		this.cacheSize = cacheSize;
	}

	public Date getCreated() {
		// Returns a copy; edits to it do not reach the stored value.
		return created == null ? null : (Date) (created.clone());
	}

	public void setCreated(Date created) {
		this.created = (created == null) ? null : (Date) (created.clone());
	}

}
