package com.prinonex.common;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Class to capture configuration for supporting the sending of SMS message
 */
public class SMSConfiguration implements Serializable, Cloneable {
	private static final long serialVersionUID = 8273465147908836360L;
	
	private String user;
    private String password;
    private String replyTo;
    private String url;
    private String implementationClass;
    private Map<String, String> parameterMap;
    private boolean enabled = true;
    /**
     * The country code defaults to 61 when the configuration is not told otherwise.
     */
    private int smsDefaultCountryCode = 61; // Default to Australia
    
    public SMSConfiguration() {
    	// The map always starts non-null, but setParameterMap(null) would make getParameter throw
    	// NullPointerException.
    	parameterMap = new HashMap<String, String>();
    }
    
    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return the replyTo
     */
    public String getReplyTo() {
        return replyTo;
    }

    /**
     * @param replyTo the replyTo to set
     */
    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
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
     * @return the parameterMap
     */
    public Map<String, String> getParameterMap() {
        return parameterMap;
    }

    /**
     * @param parameterMap the parameterMap to set
     */
    public void setParameterMap(Map<String, String> parameterMap) {
        this.parameterMap = parameterMap;
    }

    /**
     * Get a parameter from the map
     * @param key The key for the value
     * @return The value requested or null if not present
     */
    public String getParameter(String key) {
    	return parameterMap.get(key);
    }
    
    /**
     * @return the implementationClass
     */
    public String getImplementationClass() {
        return implementationClass;
    }

    /**
     * @param implementationClass the implementationClass to set
     */
    public void setImplementationClass(String implementationClass) {
        this.implementationClass = implementationClass;
    }
    
    /**
     * Check if the SMS configuration is enabled or not
     * @return True,  the SMS configuration is enabled. False, not enabled
     */
    public boolean isSMSConfigEnabled() {
    	return enabled;
    }
    
    /**
     * Set whether the SMS configuration should be enabled or not
     * @param enabled True, it is enabled. False, it is not enabled
     */
    public void setSMSConfigEnabled(boolean enabled) {
    	this.enabled = enabled;
    }

    /**
     * @return the smsDefaultCountryCode
     */
    public int getSmsDefaultCountryCode() {
        return smsDefaultCountryCode;
    }

    /**
     * @param smsDefaultCountryCode the smsDefaultCountryCode to set
     */
    public void setSmsDefaultCountryCode(int smsDefaultCountryCode) {
        this.smsDefaultCountryCode = smsDefaultCountryCode;
    }
    
    public boolean isEmpty() {
    	// Counts as empty when either the implementation class or the user is null or empty,
    	// whatever the other fields hold.
    	return Utils.checkNullEmpty(implementationClass) || Utils.checkNullEmpty(user);
    }
    
	@Override
	public SMSConfiguration clone() throws CloneNotSupportedException {
		SMSConfiguration config = (SMSConfiguration) super.clone();
		// A null map is left as null; any other map, even an empty one, is copied so the clone
		// does not share the same map instance with the original.
		if (getParameterMap() != null) {
			config.setParameterMap(new HashMap<String, String>(getParameterMap()));
		}
		
		return config;
	}
	
	@Override
	public int hashCode() {
		int hashCode = 1;
		hashCode = 31 * hashCode + (enabled ? 1231 : 1237);
		hashCode = 31 * hashCode + (implementationClass == null ? 0 : implementationClass.hashCode());
		hashCode = 31 * hashCode + (parameterMap == null ? 0 : parameterMap.hashCode());
		hashCode = 31 * hashCode + (password == null ? 0 : password.hashCode());
		hashCode = 31 * hashCode + (replyTo == null ? 0 : replyTo.hashCode());
		// The country code is a primitive int, so it is added directly rather than through a null
		// check.
		hashCode = 31 * hashCode + smsDefaultCountryCode;
		hashCode = 31 * hashCode + (url == null ? 0 : url.hashCode());
		hashCode = 31 * hashCode + (user == null ? 0 : user.hashCode());
		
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
		
		if (getClass() != object.getClass()) {
			return false;
		}
		
		SMSConfiguration that = (SMSConfiguration) object;
		if (enabled != that.enabled) {
			return false;
		}
		
		if (!Utils.checkEqualsIgnoreNull(implementationClass, that.implementationClass) ||
			!Utils.checkEqualsIgnoreNull(password, that.password) ||
			!Utils.checkEqualsIgnoreNull(replyTo, that.replyTo) ||
			!Utils.checkEqualsIgnoreNull(user, that.user) ||
			!Utils.checkEqualsIgnoreNull(url, that.url)) {
			return false;
		}
		
		if (smsDefaultCountryCode != that.smsDefaultCountryCode) {
			return false;
		}
		
		// Unlike the string fields, the map is compared with a plain null-aware equals, and
		// hashCode folds in the same map, so the two stay consistent.
		if (parameterMap == null) {
			if (that.parameterMap != null) {
				return false;
			}
		} else if (!parameterMap.equals(that.parameterMap)) {
			return false;
		}
		
		return true;
	}
}
