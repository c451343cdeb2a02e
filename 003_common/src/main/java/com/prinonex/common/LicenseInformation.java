/*
 * Holds the license type and the per-source connection limits, and checks requested connection
 * counts against them. loadLicense decrypts the license bytes, parses the text as Java properties
 * and overwrites every limit field. checkDatasourceCount compares a six-slot count array with
 * those limits and returns a localized message for the first limit exceeded, or null.
 * getLicenseDisplay renders the limits as one or two text lines.
 */
package com.prinonex.common;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;

public class LicenseInformation implements Serializable //FipsIgnore
{
 	private static final int[] KEY = {					0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	
 	private int oemType;
 	private int sapReportCount;
	private int sapOpenSQLCount;
	private int sapFunctionCount;
	private int databaseCount;
	/*
	 * Excel connections are unlimited unless a license sets a count
	 */
	private int excelCount = Integer.MAX_VALUE; 	
	private int accessCount;
	/**
	 * Zero until loadLicense or the setter assigns it; loadLicense yields 1 to 4 for a recognised
	 * LICENSE_TYPE.
	 */
	private int licenseType;
 	
	public int getOemType() {
		return oemType;
	}

	public void setOemType(int oemType) {
		this.oemType = oemType;
	}

	public int getSapReportCount() {
		return sapReportCount;
	}

	public void setSapReportCount(int sapReportCount) {
		this.sapReportCount = sapReportCount;
	}

	public int getSapOpenSQLCount() {
		return sapOpenSQLCount;
	}

	public void setSapOpenSQLCount(int sapOpenSQLCount) {
		this.sapOpenSQLCount = sapOpenSQLCount;
	}

	public int getSapFunctionCount() {
		return sapFunctionCount;
	}

	public void setSapFunctionCount(int sapFunctionCount) {
		this.sapFunctionCount = sapFunctionCount;
	}

	public int getDatabaseCount() {
		return databaseCount;
	}

	public void setDatabaseCount(int databaseCount) {
		this.databaseCount = databaseCount;
	}
	
	public int getExcelCount() {
		return excelCount;
	}

	public void setExcelCount(int excelCount) {
		this.excelCount = excelCount;
	}

	public int getAccessCount() {
		return accessCount;
	}

	public void setAccessCount(int accessCount) {
		this.accessCount = accessCount;
	}

	/**
	 * Return the error message if count of connections are larger than allowed
	 * @param connectionCounts counts of connections: database, SAP function, SAP Open SQL, SAP report, Excel, Access
	 * @return the error message, or null if all counts are allowed
	 */
	public String checkDatasourceCount(int[] connectionCounts){
		// Slots are tested in array order and the first over-limit slot wins. For example, counts
		// {2,0,0,0,0,0} with databaseCount 1 return the database message with arguments "2" and
		// "1". The array needs at least six entries, or indexing throws.
		if (connectionCounts[0] > databaseCount)
			return SMDResourceBundle.getInstance().getServerString("LicenseInformation.DatabaseCount.msg", String.valueOf(connectionCounts[0]), String.valueOf(databaseCount));
		if (connectionCounts[1] > sapFunctionCount)
			return SMDResourceBundle.getInstance().getServerString("LicenseInformation.SapFunctionCount.msg", String.valueOf(connectionCounts[1]), String.valueOf(sapFunctionCount));
		if (connectionCounts[2] > sapOpenSQLCount)
			return SMDResourceBundle.getInstance().getServerString("LicenseInformation.SapOpenSQLCount.msg", String.valueOf(connectionCounts[2]), String.valueOf(sapOpenSQLCount));
		if (connectionCounts[3] > sapReportCount)
			return SMDResourceBundle.getInstance().getServerString("LicenseInformation.SapReportCount.msg", String.valueOf(connectionCounts[3]), String.valueOf(sapReportCount));
		if (connectionCounts[4] > excelCount)
			return SMDResourceBundle.getInstance().getServerString("LicenseInformation.ExcelCount.msg", String.valueOf(connectionCounts[4]), String.valueOf(excelCount));
		if (connectionCounts[5] > accessCount)
			return SMDResourceBundle.getInstance().getServerString("LicenseInformation.AccessCount.msg", String.valueOf(connectionCounts[5]), String.valueOf(accessCount));
		return null;
	}

	public int getLicenseType() {
		return licenseType;
	}

	public void setLicenseType(int licenseType) {
		this.licenseType = licenseType;
	}
	
	public void loadLicense(byte[] license) throws IOException
	{
		// The license bytes are turned into text with the platform default charset before
		// decryption, and the result is re-encoded as UTF-8 for Properties.load.
		String decryptLicense = Utils.decrypt(new String(license) , KEY);	
		Properties properties = new Properties();
		properties.load(new ByteArrayInputStream(decryptLicense.getBytes("UTF-8"))); //FipsIgnore
	
		String licenseType = Utils.getString(properties.getProperty("LICENSE_TYPE"));
		
		// A missing or unrecognised LICENSE_TYPE matches no branch and leaves licenseType at its
		// previous value. The mapping is NORMAL 1, OEM 2, CE 3, CE_SUPP 4.
		if (Utils.checkEquals(licenseType, "NORMAL")) //FipsIgnore
		{
			this.licenseType = 1;	
		}
		else if (Utils.checkEquals(licenseType, "OEM")) //FipsIgnore
		{
			this.licenseType = 2;	
		}
		else if (Utils.checkEquals(licenseType, "CE")) //FipsIgnore
		{
			this.licenseType = 3;	
		}
		else if (Utils.checkEquals(licenseType, "CE_SUPP")) //FipsIgnore
		{
			this.licenseType = 4;	
		}
		
		// Unlike licenseType, each count is reassigned unconditionally from its key, whatever
		// Utils.getInt returns for a missing one.
		oemType = Utils.getInt(properties.getProperty("OEM_TYPE"));
		
		databaseCount = Utils.getInt(properties.getProperty("DATABASE_COUNT")); //FipsIgnore
		sapFunctionCount = Utils.getInt(properties.getProperty("SAP_FUNCTION_COUNT")); //FipsIgnore
		sapOpenSQLCount = Utils.getInt(properties.getProperty("SAP_OPENSQL_COUNT")); //FipsIgnore
		sapReportCount = Utils.getInt(properties.getProperty("SAP_REPORT_COUNT")); //FipsIgnore
		excelCount = Utils.getInt(properties.getProperty("EXCEL_COUNT")); //FipsIgnore
		accessCount = Utils.getInt(properties.getProperty("ACCESS_COUNT")); //FipsIgnore
	}
	
	public String getLicenseDisplay()
	{
		String ret = "License Information: Database: " + this.databaseCount + ", " + "Excel: " + this.excelCount + ", " + "Access: " + this.accessCount; //FipsIgnore
		// The SAP line is appended only when at least one SAP count is positive. For example,
		// database 5, Excel 3, Access 0 and all SAP counts 0 give just "License Information:
		// Database: 5, Excel: 3, Access: 0".
		if(this.sapFunctionCount > 0 ||this.sapReportCount > 0 || this.sapOpenSQLCount > 0)
		{
			ret = ret + "\n"; //FipsIgnore
			ret = ret + "License Information: SAP Function: " + this.sapFunctionCount + ", " + "SAP Open SQL: " + this.sapOpenSQLCount + ", " + "SAP Report: " + this.sapReportCount; //FipsIgnore
		}
		return ret;
	}
	
}
