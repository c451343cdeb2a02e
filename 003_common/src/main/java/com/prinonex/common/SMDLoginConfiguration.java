/*
 * Holds an ordered list of login type configurations, the id of the default type, an admin timeout
 * and an optional single sign-on configuration. Both lookup methods scan the list and return the
 * first entry whose id Utils.checkEqualsIgnoreNullAndCase accepts, or null if none does. clone()
 * copies each list entry and the SSO config, so a clone can be changed without touching the
 * original. equals() rejects subclasses and compares the list through Utils.checkSameCollections.
 */
package com.prinonex.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SMDLoginConfiguration implements Serializable, Cloneable{

    private static final long serialVersionUID = -847367375563299478L;
    
    /**
     * A List despite its name; order matters because both lookups return the first matching entry,
     * so with duplicate ids the earlier one wins.
     */
    private List<LoginTypeConfiguration> loginTypeMap;
    private String defaultLoginType;
    private int adminTimeoutInterval;
    private SingleSignOnConfiguration ssoConfig;

    public SMDLoginConfiguration() {
        loginTypeMap = new ArrayList<LoginTypeConfiguration>();
        // Default admin timeout when none is set; the SSO config stays null until setSsoConfig is
        // called.
        adminTimeoutInterval = 120;
        ssoConfig = null;
    }
    
    /**
     * Scans the list in order and returns the first entry whose id matches the argument under
     * Utils.checkEqualsIgnoreNullAndCase. An empty list returns null.
     */
    public LoginTypeConfiguration getLoginTypeConfiguration(String logintype) {
        for(LoginTypeConfiguration lsc: loginTypeMap) 
            if(Utils.checkEqualsIgnoreNullAndCase(lsc.getId(), logintype))    
                return lsc;
        return null;
    }
    
    /**
     * Does the same scan as getLoginTypeConfiguration, keyed by defaultLoginType. It returns null
     * when the list is empty or no id matches.
     */
    public LoginTypeConfiguration getDefaultLoginTypeConfiguration() {
        for(LoginTypeConfiguration lsc: loginTypeMap) 
            if(Utils.checkEqualsIgnoreNullAndCase(lsc.getId(), defaultLoginType))    
                return lsc;
        return null;
    }
    
    public SingleSignOnConfiguration getSsoConfig() {
        return ssoConfig;
    }

    public void setSsoConfig(SingleSignOnConfiguration ssoConfig) {
        this.ssoConfig = ssoConfig;
    }

    public int getAdminTimeoutInterval() {
        return adminTimeoutInterval;
    }

    public void setAdminTimeoutInterval(int adminTimeoutInterval) {
        this.adminTimeoutInterval = adminTimeoutInterval;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public List<LoginTypeConfiguration> getLoginTypes() {
        // Returns the live list, not a copy, so changes a caller makes to it change this
        // configuration.
        return loginTypeMap;
    }

    public void setLoginTypes(List<LoginTypeConfiguration> loginTypes) {
        this.loginTypeMap = loginTypes;
    }

    public String getDefaultLoginType() {
        return defaultLoginType;
    }

    public void setDefaultLoginType(String defaultLoginType) {
        this.defaultLoginType = defaultLoginType;
    }
    
    @Override
    public SMDLoginConfiguration clone() throws CloneNotSupportedException {
        // super.clone() alone would leave the clone sharing the list and the SSO object, so the
        // following steps replace both with copies.
        SMDLoginConfiguration newObj = (SMDLoginConfiguration)super.clone();
        List<LoginTypeConfiguration> newLoginTypeConfigs = new ArrayList<LoginTypeConfiguration>();
        // When Utils.checkNullEmpty reports the list null or empty, the clone still gets a new
        // empty ArrayList.
        if(!Utils.checkNullEmpty(loginTypeMap))
            for(LoginTypeConfiguration ltc: loginTypeMap)
                newLoginTypeConfigs.add(ltc.clone());
        newObj.setLoginTypes(newLoginTypeConfigs);
        if(ssoConfig != null)
            newObj.setSsoConfig(ssoConfig.clone());
        return newObj;
    }

    @Override
    public int hashCode() {
	final int prime = 31;
	int result = 1;
	result = prime * result + adminTimeoutInterval;
	result = prime * result + ((defaultLoginType == null) ? 0 : defaultLoginType.hashCode());
	result = prime * result + ((loginTypeMap == null) ? 0 : loginTypeMap.hashCode());
	result = prime * result + ((ssoConfig == null) ? 0 : ssoConfig.hashCode());
	return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing getClass() means an instance of a subclass is never equal to a plain
        // SMDLoginConfiguration.
        if (getClass() != obj.getClass())
            return false;
        SMDLoginConfiguration other = (SMDLoginConfiguration) obj;
        if (adminTimeoutInterval != other.adminTimeoutInterval)
            return false;
        if (!Utils.checkEqualsIgnoreNull(defaultLoginType,other.defaultLoginType))
            return false;
        if (!Utils.checkSameCollections(loginTypeMap, other.loginTypeMap))
            return false;
        if (ssoConfig == null) {
            if (other.ssoConfig != null)
        	return false;
        } else if (!ssoConfig.equals(other.ssoConfig))
            return false;
        return true;
    }
}
