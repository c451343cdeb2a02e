/*
 * Persistent record of a report for administration: JPA maps it to rpt_mstr, with the admin
 * columns kept in rpt_mstr_admin and joined on rpt_id, and Hibernate holds it in the read-write
 * cache region SMD. Fields marked @Transient, such as the working version, data source access,
 * child reports and template details, live only in memory and are never written by the mapping. As
 * a Transferable it offers itself under one flavor, so a drag or clipboard transfer hands over the
 * same object. Both Date fields are copied on the way in and out, so callers cannot change the
 * stored values.
 */
package com.prinonex.common;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.SecondaryTable;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Entity
@Table(name = "rpt_mstr")
@SecondaryTable(name = "rpt_mstr_admin", pkJoinColumns = { @PrimaryKeyJoinColumn(name = "rpt_id") })
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "SMD")
public class AdminReportDetails extends AbstractReportDetails implements Transferable, Serializable, Cloneable {
	private static final long serialVersionUID = 1159112448519564173L;
	

	// The representation class is this type, so a receiver asking for this flavor gets an
	// AdminReportDetails instance back.
	public static final DataFlavor REPORT_FLAVOR = new DataFlavor(AdminReportDetails.class, "Report Information");
	private static final DataFlavor[] FLAVORS = { REPORT_FLAVOR };
	

	// Int codes for checkout state, 0, 1 and 2; the setters take any int, so staying within these
	// is up to the caller.
	public static final int CHECKED_IN = 0;
	public static final int CHECKED_OUT_ME = 1;
	public static final int CHECKED_OUT_OTHER = 2;
		
	@Column(table = "rpt_mstr_admin")
	private int prodVersion;
	@Column(table = "rpt_mstr_admin")
	private String developerComment;
	

	@Column(name = "last_updated_date", table = "rpt_mstr_admin")
	private Date lastUpdated;
	@Column(table = "rpt_mstr_admin")
	private Date checkoutDate;
	@Column(table = "rpt_mstr_admin")
	private String lastUpdatedBy;
	// Stored in column checkout_user; checkoutStatus beside it is a free string, while
	// checkoutAuthStatus below is an int that is not persisted.
	@Column(name = "checkout_user", table = "rpt_mstr_admin")
	private String checkoutBy;
	@Column(table = "rpt_mstr_admin")
	private String checkoutStatus;
	@Transient
	private int checkoutAuthStatus;
	

	@Column(name = "query_designer", table = "rpt_mstr_admin")
	private String queryDesignerSQL;
	@Transient
	private int version;
	@Transient
	private int datasourceAccess;
	@Transient
	private boolean newReport;
	@Transient
	private boolean newVersion;
	@Transient
	private List<AdminReportDetails> childReportsDetails;
	@Transient
	private String reportTemplatePath;
	@Transient
	private String reportTemplateName;
	@Transient
	private String reportTemplateDesc;
	// Starts true, so a new instance counts as a production version until
	// setProductionVersion(false) is called; being transient, it is not loaded from the database.
	@Transient
	private boolean productionVersion = true;
	

	public AdminReportDetails() {

	}

	public int getProdVersion() {
		return prodVersion;
	}

	public void setProdVersion(int prodVersion) {
		this.prodVersion = prodVersion;
	}

	public boolean isProductionVersion() {
		return productionVersion;
	}

	public void setProductionVersion(boolean productionVersion) {
		this.productionVersion = productionVersion;
	}

	public boolean isNewReport() {
		return newReport;
	}

	public void setNewReport(boolean newReport) {
		this.newReport = newReport;
	}

	public boolean isNewVersion() {
		return newVersion;
	}

	public void setNewVersion(boolean newVersion) {
		this.newVersion = newVersion;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public List<AdminReportDetails> getChildReportsDetails() {
		return childReportsDetails;
	}

	// Keeps the caller's list itself, so later changes to that list show through this object.
	public void setChildReportsDetails(List<AdminReportDetails> childReportsDetails) {
		this.childReportsDetails = childReportsDetails;
	}

	public String getReportTemplatePath() {
		return reportTemplatePath;
	}

	public void setReportTemplatePath(String reportTemplatePath) {
		this.reportTemplatePath = reportTemplatePath;
	}

	public String getReportTemplateName() {
		return reportTemplateName;
	}

	public void setReportTemplateName(String reportTemplateName) {
		this.reportTemplateName = reportTemplateName;
	}

	public String getReportTemplateDesc() {
		return reportTemplateDesc;
	}

	public void setReportTemplateDesc(String reportTemplateDesc) {
		this.reportTemplateDesc = reportTemplateDesc;
	}

	public String getDeveloperComment() {
		return developerComment;
	}

	public void setDeveloperComment(String developerComment) {
		this.developerComment = developerComment;
	}

	public Date getLastUpdated() {
		// Returns a copy; changing the returned Date leaves this record unchanged.
		return lastUpdated == null ? null : (Date) (lastUpdated.clone());
	}

	public void setLastUpdated(Date lastUpdated) {
		// Clones the argument so the caller keeps no handle on the stored Date; null clears the
		// field.
		this.lastUpdated = (lastUpdated == null) ? null : (Date) (lastUpdated.clone());
	}

	public Date getCheckoutDate() {
		return checkoutDate == null ? null : (Date) (checkoutDate.clone());
	}

	public void setCheckoutDate(Date checkoutDate) {
		this.checkoutDate = (checkoutDate == null) ? null : (Date) (checkoutDate.clone());
	}

	public String getLastUpdatedBy() {
		return lastUpdatedBy;
	}

	public void setLastUpdatedBy(String lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy;
	}

	public String getCheckoutBy() {
		return checkoutBy;
	}

	public void setCheckoutBy(String checkoutBy) {
		this.checkoutBy = checkoutBy;
	}

	public String getCheckoutStatus() {
		return checkoutStatus;
	}

	public void setCheckoutStatus(String checkoutStatus) {
		this.checkoutStatus = checkoutStatus;
	}

	public int getCheckoutAuthStatus() {
		return checkoutAuthStatus;
	}

	public void setCheckoutAuthStatus(int checkoutAuthStatus) {
		this.checkoutAuthStatus = checkoutAuthStatus;
	}

	// Only REPORT_FLAVOR is accepted; a null flavor throws NullPointerException from equals.
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return flavor.equals(REPORT_FLAVOR);
	}

	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException {
		if (flavor.equals(REPORT_FLAVOR)) {
			// Hands over this very instance, not a copy, so the receiver shares state with the
			// sender.
			return this;
		}
		throw new UnsupportedFlavorException(flavor);
	}

	public DataFlavor[] getTransferDataFlavors() {
		return FLAVORS == null ? null : FLAVORS.clone();
	}

	// The accessor names say DatasourceAccessStatus but they read and write the transient
	// datasourceAccess field.
	public int getDatasourceAccessStatus() {
		return datasourceAccess;
	}

	public void setDatasourceAccessStatus(int datasourceAccess) {
		this.datasourceAccess = datasourceAccess;
	}

	public String getQueryDesignerSQL() {
		return queryDesignerSQL;
	}

	public void setQueryDesignerSQL(String queryDesignerSQL) {
		this.queryDesignerSQL = queryDesignerSQL;
	}

	@Override
	public AdminReportDetails clone() {
		return (AdminReportDetails)super.clone();
	}

}
