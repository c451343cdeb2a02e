/*
 * Holds scheduler settings: a polling interval and its text form, host and login details, domain
 * and email options, and a list of valid domains. Values go in and out only through getters and
 * setters, which do no checks. clone returns a copy with its own domain list. equals and hashCode
 * use the same string and boolean fields plus the domain list, and both leave out the numeric
 * interval.
 */
package com.prinonex.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the configuration for connecting to a POP3 server to do automated tasks
 */
public class SMDSchedulerConfiguration implements Serializable, Cloneable {
	private static final long serialVersionUID = -6319107103790206324L;
	
	/**
	 * Neither hashCode nor equals reads this value, so two configurations that differ only in
	 * their interval compare equal and hash alike.
	 */
	private double interval;
	private String intervalText;
	private String host;
	private String user;
	private String password;
	private String defaultDomain;
	private String authEmail;
	private String popServer;
	private String reportEmail;
	private boolean domainValidationEnabled;
	private boolean authEmailEnabled;
	private List<String> validDomains;
	/**
	 * Starts false, the same value Java gives the other boolean flags when they are not set.
	 */
	private boolean autoStart = false;

    /**
     * @return the interval
     */
    public double getInterval() {
        return interval;
    }

    /**
     * @param interval the interval to set
     */
    public void setInterval(double interval) {
        this.interval = interval;
    }

    /**
     * @return the intervalText
     */
    public String getIntervalText() {
        return intervalText;
    }

    /**
     * @param intervalText the intervalText to set
     */
    public void setIntervalText(String intervalText) {
        this.intervalText = intervalText;
    }

    /**
     * @return the host
     */
    public String getHost() {
        return host;
    }

    /**
     * @param host the host to set
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * @return the user
     */
    public String getUser() {
        return user;
    }

    /**
     * @param user the user to set
     */
    public void setUser(String user) {
        this.user = user;
    }

    /**
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @param password the password to set
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return the defaultDomain
     */
    public String getDefaultDomain() {
        return defaultDomain;
    }

    /**
     * @param defaultDomain the defaultDomain to set
     */
    public void setDefaultDomain(String defaultDomain) {
        this.defaultDomain = defaultDomain;
    }

    /**
     * @return the domainValidationEnabled
     */
    public boolean isDomainValidationEnabled() {
        return domainValidationEnabled;
    }

    /**
     * @param domainValidationEnabled the domainValidationEnabled to set
     */
    public void setDomainValidationEnabled(boolean domainValidationEnabled) {
        this.domainValidationEnabled = domainValidationEnabled;
    }

    /**
     * @return the validDomains
     */
    public List<String> getValidDomains() {
        return validDomains;
    }

    /**
     * @param validDomains the validDomains to set
     */
    public void setValidDomains(List<String> validDomains) {
        this.validDomains = validDomains;
    }

    public String getAuthEmail() {
		return authEmail;
	}

	public void setAuthEmail(String authEmail) {
		this.authEmail = authEmail;
	}

	public boolean isAuthEmailEnabled() {
		return authEmailEnabled;
	}

	public void setAuthEmailEnabled(boolean authEmailEnabled) {
		this.authEmailEnabled = authEmailEnabled;
	}

	public String getPopServer() {
		return popServer;
	}
	
	public boolean isAutoStart() {
	    return autoStart;
	}

	public void setPopServer(String popServer) {
		this.popServer = popServer;
	}

	/**
	 * @param reportEmail the reportEmail to set
	 */
	public void setReportEmail(String reportEmail) {
		this.reportEmail = reportEmail;
	}

    /**
     * @param autoStart the autoStart to set
     */
    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

	/**
	 * @return the reportEmail
	 */
	public String getReportEmail() {
		return reportEmail;
	}

	@Override
	public SMDSchedulerConfiguration clone() throws CloneNotSupportedException {
		// super.clone makes a shallow copy of every field, so strings and primitives are shared as
		// they stand; only the mutable list needs its own copy.
		SMDSchedulerConfiguration config = (SMDSchedulerConfiguration) super.clone();
		// Copying the list means adding or removing domains on the clone does not change the
		// original's list. A null list stays null and is not turned into an empty one.
		config.setValidDomains(validDomains == null ? null : new ArrayList<String>(validDomains));

		return config;
	}
	
	@Override
	public int hashCode() {
		// Starts at 1 and folds in each field with the multiplier 31. Null strings and a null list
		// add 0, and each boolean adds 1231 for true and 1237 for false, as Boolean.hashCode does.
		// For example, a new object with every field unset gives 1 for the starting value and 1237
		// for each of its three boolean steps. A field added to equals must be added here too,
		// since equal objects must have equal hash codes.
		int hashCode = 1;
		hashCode = 31 * hashCode + (authEmail == null ? 0 : authEmail.hashCode());
		hashCode = 31 * hashCode + (authEmailEnabled ? 1231 : 1237);
		hashCode = 31 * hashCode + (autoStart ? 1231 : 1237);
		hashCode = 31 * hashCode + (defaultDomain == null ? 0 : defaultDomain.hashCode());
		hashCode = 31 * hashCode + (domainValidationEnabled ? 1231 : 1237);
		hashCode = 31 * hashCode + (host == null ? 0 : host.hashCode());
		hashCode = 31 * hashCode + (intervalText == null ? 0 : intervalText.hashCode());
		hashCode = 31 * hashCode + (password == null ? 0 : password.hashCode());
		hashCode = 31 * hashCode + (popServer == null ? 0 : popServer.hashCode());
		hashCode = 31 * hashCode + (reportEmail == null ? 0 : reportEmail.hashCode());
		hashCode = 31 * hashCode + (user == null ? 0 : user.hashCode());
		// List.hashCode depends on element order, so the same domains in a different order give a
		// different hash.
		hashCode = 31 * hashCode + (validDomains == null ? 0 : validDomains.hashCode());

		return hashCode;
	}
	
	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		
		if (object == null) {
			return false;
		}
		
		// Requires an exact class match rather than instanceof, so a subclass object never equals
		// a base-class object. This keeps equals symmetric.
		if (getClass() != object.getClass()) {
			return false;
		}
		
		SMDSchedulerConfiguration that = (SMDSchedulerConfiguration) object;
		// Compares each string field through the shared helper and returns false at the first
		// mismatch.
		if (!Utils.checkEqualsIgnoreNull(authEmail, that.authEmail) ||
			!Utils.checkEqualsIgnoreNull(defaultDomain, that.defaultDomain) ||
			!Utils.checkEqualsIgnoreNull(host, that.host) ||
			!Utils.checkEqualsIgnoreNull(intervalText, that.intervalText) ||
			!Utils.checkEqualsIgnoreNull(password, that.password) ||
			!Utils.checkEqualsIgnoreNull(popServer, that.popServer) ||
			!Utils.checkEqualsIgnoreNull(reportEmail, that.reportEmail) ||
			!Utils.checkEqualsIgnoreNull(user, that.user)) {
			return false;
		}
		
		// Compares the three flags directly and compares the domain lists through the shared
		// collection helper.
		if (authEmailEnabled != that.authEmailEnabled ||
			autoStart != that.autoStart ||
			domainValidationEnabled != that.domainValidationEnabled ||
			!Utils.checkSameCollections(validDomains, that.validDomains))  {

			return false;
		}
		
		return true;
	}

}
