/*
 * Holds logging settings as a serializable bean that callers read and write through plain getters
 * and setters. clone() copies every field through super.clone(). equals() and hashCode() use the
 * same six fields (count, frequency, text, level, type and the report flag), so two configs that
 * differ only in logFile compare equal and hash alike.
 */
package com.prinonex.common;

import java.io.Serializable;

public class SMDLoggingConfig implements Serializable, Cloneable{

    private static final long serialVersionUID = 350107L;
    private String logLevel;
    private String logType;
    private String logFile;
    /**
     * Starts as the date pattern yyyy-MM-dd rather than null, so a new config already has a
     * frequency value; a setter call replaces it, and null is accepted.
     */
    private String logFileFrequency = "yyyy-MM-dd";
    private String logFileText;
    /**
     * Starts at 20 when nothing is set; the setter accepts any int, including zero or negative
     * values.
     */
    private int logFileCount = 20;
    private boolean reportDataLogging = true;

    public String getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public String getLogFile() {
        return logFile;
    }

    public void setLogFile(String logFile) {
        this.logFile = logFile;
    }

    public String getLogFileText() {
        return logFileText;
    }

    public void setLogFileText(String logFileText) {
        this.logFileText = logFileText;
    }

    public String getLogFileFrequency() {
        return logFileFrequency;
    }

    public void setLogFileFrequency(String logFileFrequency) {
        this.logFileFrequency = logFileFrequency;
    }

    public boolean isReportDataLogging() {
        return reportDataLogging;
    }

    public void setReportDataLogging(boolean reportDataLogging) {
        this.reportDataLogging = reportDataLogging;
    }

    public int getLogFileCount() {
        return logFileCount;
    }

    public void setLogFileCount(int logFileCount) {
        this.logFileCount = logFileCount;
    }
    
    /**
     * Every field is a String or a primitive, and Java strings are immutable, so the
     * field-by-field copy from super.clone() leaves the clone sharing no mutable state with this
     * object.
     */
    @Override
    public SMDLoggingConfig clone() throws CloneNotSupportedException {
        return (SMDLoggingConfig)super.clone();
    }

    @Override
    public int hashCode() {
    	final int prime = 31;
    	int result = 1;
    	// Combines the fields in a fixed order with multiplier 31, and a null string adds 0, so
    	// equal configs hash alike.
    	result = prime * result + logFileCount;
    	result = prime * result + ((logFileFrequency == null) ? 0 : logFileFrequency.hashCode());
    	result = prime * result + ((logFileText == null) ? 0 : logFileText.hashCode());
    	result = prime * result + ((logLevel == null) ? 0 : logLevel.hashCode());
    	result = prime * result + ((logType == null) ? 0 : logType.hashCode());
    	// 1231 and 1237 are the same values Boolean.hashCode returns for true and false.
    	result = prime * result + (reportDataLogging ? 1231 : 1237);
    	return result;
    }

    @Override
    public boolean equals(Object obj) {
    	if (this == obj)
    	    return true;
    	if (obj == null)
    	    return false;
    	// Uses instanceof rather than a getClass comparison, so an instance of a subclass can
    	// compare equal to a plain SMDLoggingConfig.
    	if (!(obj instanceof SMDLoggingConfig))
    	    return false;
    	SMDLoggingConfig other = (SMDLoggingConfig) obj;
    	if (logFileCount != other.logFileCount)
    	    return false;
    	if (logFileFrequency == null) {
    	    if (other.logFileFrequency != null)
    		return false;
    	} else if (!logFileFrequency.equals(other.logFileFrequency))
    	    return false;
    	if (logFileText == null) {
    	    if (other.logFileText != null)
    		return false;
    	} else if (!logFileText.equals(other.logFileText))
    	    return false;
    	if (logLevel == null) {
    	    if (other.logLevel != null)
    		return false;
    	} else if (!logLevel.equals(other.logLevel))
    	    return false;
    	if (logType == null) {
    	    if (other.logType != null)
    		return false;
    	} else if (!logType.equals(other.logType))
    	    return false;
    	if (reportDataLogging != other.reportDataLogging)
    	    return false;
    	return true;
        }
}
