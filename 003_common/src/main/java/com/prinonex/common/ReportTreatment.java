package com.prinonex.common;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.PostLoad;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * This is an implementation that represents a report treatment that is run against a report.
 */
@Entity
@Table(name = "rpt_treatment")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "type", discriminatorType = DiscriminatorType.STRING)
@DiscriminatorValue("0")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "SMD")
public class ReportTreatment extends TableRowRecord implements Serializable, ExportableRecord, HibernatePersistable {

	public static final long serialVersionUID = -5853270383584823687L;

	/**
	 * Treatment type codes are read by decode(int, String); 5, 8, 9 and 10 are not used.
	 */
	public static final int PARAMETER = 1;
	public static final int PIVOT = 2;
	public static final int GREX = 3;
	public static final int FILTER = 4;
	public static final int GROUP = 6;
	public static final int CUSTOMISE_VIEW = 7;
	public static final int JIDE_TABLE_LAYOUT = 11;
	public static final int JIDE_PIVOT_LAYOUT = 12;

	// Treatment applications
	public static final int PRE_APPLY = 10;
	/**
	 * AUTO_APPLY and PROMPT share the values 11 and 12 with the JIDE treatment type codes, so the
	 * meaning depends on which field holds the value.
	 */
	public static final int AUTO_APPLY = 11;
	public static final int PROMPT = 12;
	public static final int USER_APPLY = 13;

	public static final int PRIVATE = 1;
	public static final int SHARED = 2;

	@Column(name = "rpt_id")
	protected String reportId;

	@Column(name = "login_id")
	protected String user;

	@Column(name = "name")
	protected String treatmentName;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	protected String treatmentId;

	protected int applicationType;

	/**
	 * The treatment type is not a column; after loading it stays 0 unless set elsewhere.
	 */
	@Transient
	protected int treatmentType;

	protected int sharingType = PRIVATE;

	/**
	 * flag to tell if the value has been updated and this treatment needs to be
	 * updated in the database.
	 */
	@Transient
	protected boolean valueUpdated = false;

	protected String data;

	public String getTreatmentId() {
		return this.treatmentId;
	}

	public void setTreatmentId(String treatmentId) {
		this.treatmentId = treatmentId;
	}

	/**
	 * Gets unique identifier.
	 *
	 * @return Value of unique identifier.
	 */
	@Override
	public String getRowid() {
		return treatmentId;
	}

	/**
	 * Sets new unique identifier.
	 *
	 * @param rowid New value of unique identifier.
	 */
	@Override
	public void setRowid(String rowid) {
		this.treatmentId = rowid;
	}

	/**
	 * This gets the id of the report for which this is a treatment.
	 *
	 * @return reportId
	 */
	public String getReportId() {
		return reportId;
	}

	/**
	 * This sets the id of the report for which this is a treatment.
	 *
	 * @param reportId to set
	 */
	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	/**
	 * This is the id of the user in whose name the treatment is ran.
	 *
	 * @return user id
	 */
	public String getUser() {
		return user;
	}

	/**
	 * This sets the id of the user in whose name the treatment is ran.
	 *
	 * @param user id to set
	 */
	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * Returns the type of this treatment.
	 *
	 * @return treatment type
	 */
	public int getTreatmentType() {
		return treatmentType;
	}

	/**
	 * Sets the type of this treatment.
	 *
	 * @param treatmentTypeObject to set
	 */
	public void setTreatmentType(int treatmentTypeObject) {
		this.treatmentType = treatmentTypeObject;
	}

	/**
	 * Returns the name of the saved treatment.
	 *
	 * @return name
	 */
	public String getTreatmentName() {
		return treatmentName;
	}

	/**
	 * Sets the name of the saved treatment.
	 *
	 * @param name of saved treatment
	 */
	public void setTreatmentName(String name) {
		this.treatmentName = name;
	}

	public int getApplicationType() {
		return applicationType;
	}

	public void setApplicationType(int applicationType) {
		this.applicationType = applicationType;
	}

	public boolean isValueUpdated() {
		return valueUpdated;
	}

	public void setValueUpdated(boolean valueUpdated) {
		this.valueUpdated = valueUpdated;
	}

	/**
	 * @return the type
	 */
	public int getSharingType() {
		return sharingType;
	}

	/**
	 * @param type the type to set
	 */
	public void setSharingType(int type) {
		this.sharingType = type;
	}

	/**
	 * Return encoded report treatment details
	 *
	 * @return encoded details
	 */
	public String getData() {
		return data;
	}

	/**
	 * Set encoded report treatment details
	 *
	 * @param data encoded details
	 */
	public void setData(String data) {
		this.data = data;
	}

	/**
	 * Encode treatment data to string
	 *
	 * @return encoded data
	 */
	public String encode() {
		// The base class cannot encode, so each subclass that is saved must override this;
		// preSaveEntity calls it when data is null.
		throw new UnsupportedOperationException();
	}

	/**
	 * Decode treatment data from string
	 *
	 * @param data encoded data
	 */
	public void decode(String data) {
		// The base class cannot decode; entityLoaded calls this whenever stored data is present,
		// so loading a base treatment with data throws.
		throw new UnsupportedOperationException();
	}

	/**
	 * Create treatment object from database values
	 *
	 * @param type of treatment
	 * @param dataString encoded treatment data
	 * @return treatment object or <code>null</code> if type is invalid
	 */
	public static ReportTreatment decode(int type, String dataString) {

		ReportTreatment treatment = null;
		// Unknown type codes leave the treatment null, and the data string is then never decoded.
		switch (type) {
			case PARAMETER:
				treatment = new ParameterTreatment();
				break;
			case PIVOT:
				treatment = new PivotTreatment();
				break;
			case GREX:
				treatment = new GraphicalExplorerConfigTreatment();
				break;
			case FILTER:
				treatment = new FilterTreatment();
				break;
			case GROUP:
				treatment = new GroupTreatment();
				break;
			case CUSTOMISE_VIEW:
				treatment = new CustomiseViewTreatment();
				break;
			case JIDE_TABLE_LAYOUT:
				treatment = new JideTableLayoutTreatment();
				break;
			case JIDE_PIVOT_LAYOUT:
				treatment = new JidePivotLayoutTreatment();
				break;
		}

		if (treatment != null) {
			treatment.decode(dataString);
		}

		return treatment;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + applicationType;
		// The hash covers every field, including the mutable valueUpdated flag, so changing any of
		// them changes the hash of a treatment kept in a hash-based collection.
		result = prime * result + (data == null ? 0 : data.hashCode());
		result = prime * result + (reportId == null ? 0 : reportId.hashCode());
		result = prime * result + sharingType;
		result = prime * result + (treatmentId == null ? 0 : treatmentId.hashCode());
		result = prime * result + (treatmentName == null ? 0 : treatmentName.hashCode());
		result = prime * result + treatmentType;
		result = prime * result + (user == null ? 0 : user.hashCode());
		result = prime * result + (valueUpdated ? 1231 : 1237);
		return result;
	}

	@Override
	public String toString() {
		return getTreatmentName();
	}

	public boolean isDuplicate(ExportableRecord otherRecord) {
		if (otherRecord instanceof ReportTreatment) {
			// Duplicates are matched on treatment id only; two records whose ids are both null
			// count as duplicates if Utils.checkEquals treats nulls as equal.
			if (Utils.checkEquals(getTreatmentId(), ((ReportTreatment) otherRecord).getTreatmentId())) {
				return true;
			}
		}
		return false;
	}

	@PostLoad
	public void entityLoaded() {
		if (!Utils.checkNullEmpty(data)) {
			// Once loaded, the encoded string is decoded into the subclass fields and cleared, so
			// preSaveEntity re-encodes from those fields on the next save.
			this.decode(data);
			data = null;
		}
	}

	public void preSaveEntity() {
		// Data still present, for example when it was set directly and never decoded, is saved as
		// is without calling encode.
		if (data == null) {
			data = this.encode();
		}
	}
}
