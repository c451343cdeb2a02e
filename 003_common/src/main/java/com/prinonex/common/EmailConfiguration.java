package com.prinonex.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Mail settings of an environment: the SMTP and POP3 servers, the admin and report addresses and
 * the domain validation of recipient addresses.
 */
public class EmailConfiguration implements Serializable, Cloneable
{
	private static final long	serialVersionUID	= 6655290742946516563L;

	private SMTPConfiguration smtpConfig;

	private Pop3Configuration pop3Config;

	private String adminEmail;

	private String reportEmail;

	private String defaultDomain;

	private List<String> validDomains;

	private boolean domainValidationEnabled;

	public EmailConfiguration()
	{
	}

	public EmailConfiguration(SMTPConfiguration smtpConfig, Pop3Configuration pop3Config)
	{
		this.smtpConfig = smtpConfig;
		this.pop3Config = pop3Config;
	}

	public SMTPConfiguration getSmtpConfig()
	{
		return smtpConfig;
	}

	public void setSmtpConfig(SMTPConfiguration smtpConfig)
	{
		this.smtpConfig = smtpConfig;
	}

	public Pop3Configuration getPop3Config()
	{
		return pop3Config;
	}

	public void setPop3Config(Pop3Configuration pop3Config)
	{
		this.pop3Config = pop3Config;
	}

	public String getAdminEmail()
	{
		return adminEmail;
	}

	public void setAdminEmail(String adminEmail)
	{
		this.adminEmail = adminEmail;
	}

	public String getReportEmail()
	{
		return reportEmail;
	}

	public void setReportEmail(String reportEmail)
	{
		this.reportEmail = reportEmail;
	}

	public String getDefaultDomain()
	{
		return defaultDomain;
	}

	public void setDefaultDomain(String defaultDomain)
	{
		this.defaultDomain = defaultDomain;
	}

	public List<String> getValidDomains()
	{
		return validDomains;
	}

	public void setValidDomains(List<String> validDomains)
	{
		this.validDomains = validDomains;
	}

	public boolean isDomainValidationEnabled()
	{
		return domainValidationEnabled;
	}

	public void setDomainValidationEnabled(boolean domainValidationEnabled)
	{
		this.domainValidationEnabled = domainValidationEnabled;
	}

	/**
	 * The server settings and the domain list are copied, so the copy shares no mutable part.
	 */
	@Override
	public EmailConfiguration clone() throws CloneNotSupportedException
	{
		EmailConfiguration configuration = (EmailConfiguration) super.clone();
		if (smtpConfig != null)
			configuration.setSmtpConfig(smtpConfig.clone());
		if (pop3Config != null)
			configuration.setPop3Config(pop3Config.clone());
		if (validDomains != null)
			configuration.setValidDomains(new ArrayList<String>(validDomains));
		return configuration;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((adminEmail == null) ? 0 : adminEmail.hashCode());
		result = prime * result + ((defaultDomain == null) ? 0 : defaultDomain.hashCode());
		result = prime * result + (domainValidationEnabled ? 1231 : 1237);
		result = prime * result + ((pop3Config == null) ? 0 : pop3Config.hashCode());
		result = prime * result + ((reportEmail == null) ? 0 : reportEmail.hashCode());
		result = prime * result + ((smtpConfig == null) ? 0 : smtpConfig.hashCode());
		result = prime * result + ((validDomains == null) ? 0 : validDomains.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		EmailConfiguration other = (EmailConfiguration) obj;
		if (!Utils.checkEqualsIgnoreNull(adminEmail, other.adminEmail))
			return false;
		if (!Utils.checkEqualsIgnoreNull(defaultDomain, other.defaultDomain))
			return false;
		if (domainValidationEnabled != other.domainValidationEnabled)
			return false;
		if (pop3Config == null ? other.pop3Config != null : !pop3Config.equals(other.pop3Config))
			return false;
		if (!Utils.checkEqualsIgnoreNull(reportEmail, other.reportEmail))
			return false;
		if (smtpConfig == null ? other.smtpConfig != null : !smtpConfig.equals(other.smtpConfig))
			return false;
		if (!Utils.checkSameCollections(validDomains, other.validDomains))
			return false;
		return true;
	}
}
