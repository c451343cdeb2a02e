package com.prinonex.common;

import java.io.Serializable;
import java.util.Map;

/**
 * Limits applied to one installation. The -1 count defaults and true flags mean nothing is
 * restricted until one of the Fredi restriction sets is applied.
 */
public class LicenseRestrictions implements Serializable {

	// *******************************************************Meta model objects
	// restrictions*************************************************** //
	private int compositeCount = -1; // Max number of Composites that we can
										// create

	private int mapReportCount = -1; // Max number of Map Reports that we can
										// create

	private int databaseCount = -1; // Max number of Databases that we can
									// create

	private int scheduleItemCount = -1; // Max number of Schedule Items that we
										// can create

	private int dataObjectCount = -1; // Max number of Data Objects that we can
										// create.

	private int callableReportMappingsCount = -1; // Max number of application
													// user mappings that we
													// can create.

	// **********************************************************
	// Other Features restrictions ************************************* //
	// **********************************************************

	private boolean smsSupported = true; // Whether SMS is supported or not

	private boolean i18nSupported = true; // Whether translations are supported
											// or not.

	private boolean jnlpSupported = true; // Whether JNLP is supported or not.

	private boolean multipleLangSupported = true; // Whether multiple language
													// support is enabled or
													// not.

	private boolean multipleEnvSupported = true; // Whether multiple environment
													// support is enabled or
													// not.

	private boolean etlSupported = true; // Whether ETL is supported or not.

	private boolean writebackSupported = true; // Whether writeback is supported
												// or not.

	private boolean dataObjectSupported = true;

	//Whether SAP Database is supported or not
	private boolean sapDBSupported = true;

	private boolean openReportSupported = true; // Whether the Open Report
												// facility is supported or not

	private boolean staticReportSupported = true;// Whether the static Report
													// facility is supported or
													// not

	private int licenseType; // 3-Fredi, 4-Fredi supported. This is important
								// only for fredi
	
	private Map<String, String> features;

	// ************************************************** //

	/**
	 * @return the databaseCount
	 */
	public int getDatabaseCount() {
		return databaseCount;
	}

	/**
	 * @param databaseCount
	 *            the databaseCount to set
	 */
	public void setDatabaseCount(int databaseCount) {
		this.databaseCount = databaseCount;
	}

	/**
	 * @return the scheduleItemCount
	 */
	public int getScheduleItemCount() {
		return scheduleItemCount;
	}

	/**
	 * @param scheduleItemCount
	 *            the scheduleItemCount to set
	 */
	public void setScheduleItemCount(int scheduleItemCount) {
		this.scheduleItemCount = scheduleItemCount;
	}

	/**
	 * @return the dataObjectCount
	 */
	public int getDataObjectCount() {
		return dataObjectCount;
	}

	/**
	 * @param dataObjectCount
	 *            the dataObjectCount to set
	 */
	public void setDataObjectCount(int dataObjectCount) {
		this.dataObjectCount = dataObjectCount;
	}

	/**
	 * @return the compositeCount
	 */
	public int getCompositeCount() {
		return compositeCount;
	}

	/**
	 * @param compositeCount
	 *            the compositeCount to set
	 */
	public void setCompositeCount(int compositeCount) {
		this.compositeCount = compositeCount;
	}

	/**
	 * @return the mapReportCount
	 */
	public int getMapReportCount() {
		return mapReportCount;
	}

	/**
	 * @param mapReportCount
	 *            the mapReportCount to set
	 */
	public void setMapReportCount(int mapReportCount) {
		this.mapReportCount = mapReportCount;
	}

	public int getLicenseType() {
		return licenseType;
	}

	public void setLicenseType(int licenseType) {
		this.licenseType = licenseType;
	}
	


	public Map<String, String> getFeatures() {
		return features;
	}

	public void setFeatures(Map<String, String> features) {
		this.features = features;
	}

	public int getCallableReportMappingsCount() {
		return callableReportMappingsCount;
	}

	public void setCallableReportMappingsCount(int callableReportMappingsCount) {
		this.callableReportMappingsCount = callableReportMappingsCount;
	}

	public boolean isSmsSupported() {
		return smsSupported;
	}

	public void setSmsSupported(boolean smsSupported) {
		this.smsSupported = smsSupported;
	}

	public boolean isI18nSupported() {
		return i18nSupported;
	}

	public void setI18nSupported(boolean i18nSupported) {
		this.i18nSupported = i18nSupported;
	}

	public boolean isJnlpSupported() {
		return jnlpSupported;
	}

	public void setJnlpSupported(boolean jnlpSupported) {
		this.jnlpSupported = jnlpSupported;
	}

	public boolean isMultipleLangSupported() {
		return multipleLangSupported;
	}

	public void setMultipleLangSupported(boolean multipleLangSupported) {
		this.multipleLangSupported = multipleLangSupported;
	}

	public boolean isMultipleEnvSupported() {
		return multipleEnvSupported;
	}

	public void setMultipleEnvSupported(boolean multipleEnvSupported) {
		this.multipleEnvSupported = multipleEnvSupported;
	}

	public boolean isEtlSupported() {
		return etlSupported;
	}

	public void setEtlSupported(boolean etlSupported) {
		this.etlSupported = etlSupported;
	}

	public boolean isWritebackSupported() {
		return writebackSupported;
	}

	public void setWritebackSupported(boolean writebackSupported) {
		this.writebackSupported = writebackSupported;
	}

	public boolean isDataObjectSupported() {
		return dataObjectSupported;
	}

	public void setDataObjectSupported(boolean dataObjectSupported) {
		this.dataObjectSupported = dataObjectSupported;
	}

	public boolean isSapDBSupported() {
		return sapDBSupported;
	}

	public void setSapDBSupported(boolean sapDBSupported) {
		this.sapDBSupported = sapDBSupported;
	}

	public boolean isOpenReportSupported() {
		return openReportSupported;
	}

	public void setOpenReportSupported(boolean openReportSupported) {
		this.openReportSupported = openReportSupported;
	}

	public boolean isStaticReportSupported() {
		return staticReportSupported;
	}

	public void setStaticReportSupported(boolean staticReportSupported) {
		this.staticReportSupported = staticReportSupported;
	}

	/**
	 * Builds restrictions from either source, or from both. With neither, type 3 is assumed and
	 * the Fredi limits apply. When both are given, the key details win: their licType replaces the
	 * one from licenseInformation unless it is 0, and their features map is added. Limits are
	 * applied only when the final type is 3 or 4.
	 */
	public static LicenseRestrictions createLicenseRestrictions(LicenseInformation licenseInformation, LicenseKeyDetails lkDetails) {
		LicenseRestrictions restrictions = new LicenseRestrictions();
		if (licenseInformation == null) {
			if (lkDetails == null) {
				licenseInformation = new LicenseInformation();
				// setDatabaseCount on licenseInformation is not read by setLicenseInfoValues. Only
				// the license type 3 affects the result here.
				licenseInformation.setLicenseType(3);
				licenseInformation.setDatabaseCount(1);
				restrictions.setLicenseInfoValues(licenseInformation);
				restrictions.setFrediRestrictions();
			} else {
				restrictions.setLKDetailsValues(lkDetails);
				// The key-only path sets no license type first, so a licType of 0 leaves the int
				// default 0 and no Fredi limits apply.
				if (restrictions.getLicenseType() == 4) {
					restrictions.setSupportedFrediRestrictions();
				} else if (restrictions.getLicenseType() == 3) {
					restrictions.setFrediRestrictions();
				}
			}
		} else {
			restrictions.setLicenseInfoValues(licenseInformation);
			if (lkDetails != null) {
				restrictions.setLKDetailsValues(lkDetails);
				if (restrictions.getLicenseType() == 4) {
					restrictions.setSupportedFrediRestrictions();
				} else if (restrictions.getLicenseType() == 3) {
					restrictions.setFrediRestrictions();
				}
			}
		}
		return restrictions;
	}

	/**
	 * Limits for license type 3: five of most objects, one database, and every optional feature
	 * off except data objects. Each setter here replaces a default.
	 */
	private void setFrediRestrictions() {
		this.setCallableReportMappingsCount(5); // Max number of application
												// user mappings that we can
												// create.

		this.setScheduleItemCount(5); // Max number of Schedule Items that we
										// can create
		this.setDatabaseCount(1); // Max number of Databases that we can create
		this.setDataObjectCount(5); // Max number of Data Objects that we can
									// create.
		this.setCompositeCount(5);
		this.setMapReportCount(5);

		this.setSmsSupported(false);
		this.setI18nSupported(false);
		this.setJnlpSupported(false);
		this.setMultipleLangSupported(false);
		this.setMultipleEnvSupported(false);
		this.setEtlSupported(false);
		this.setWritebackSupported(false);
		this.setDataObjectSupported(true);
		this.setSapDBSupported(false);
		this.setOpenReportSupported(false);
		this.setStaticReportSupported(false);

	}

	/**
	 * Limits for license type 4: higher counts than type 3, and SMS, translations and JNLP
	 * enabled. Composite and map report counts stay at 5, as for type 3.
	 */
	private void setSupportedFrediRestrictions() {
		this.setCallableReportMappingsCount(25);
		this.setScheduleItemCount(25);
		this.setDatabaseCount(2);
		this.setDataObjectCount(25);
		this.setCompositeCount(5);
		this.setMapReportCount(5);

		this.setSmsSupported(true);
		this.setI18nSupported(true);
		this.setJnlpSupported(true);
		this.setMultipleLangSupported(false);
		this.setMultipleEnvSupported(false);
		this.setEtlSupported(false);
		this.setWritebackSupported(false);
		this.setDataObjectSupported(true);
		this.setSapDBSupported(false);
		this.setOpenReportSupported(false);
		this.setStaticReportSupported(false);
	}

	/**
	 * Throws NullPointerException when info is null. Only the license type is copied.
	 */
	public void setLicenseInfoValues(LicenseInformation info) {
		this.setLicenseType(info.getLicenseType());
	}

	/**
	 * A licType of 0 is treated as unset, so it keeps the current type. The features map is always
	 * replaced and may throw as described for getFeaturesMap.
	 */
	public void setLKDetailsValues(LicenseKeyDetails info) {
		if (info.getLicType() != 0)
			this.setLicenseType(info.getLicType());
		this.setFeatures(info.getFeaturesMap());
	}
}
