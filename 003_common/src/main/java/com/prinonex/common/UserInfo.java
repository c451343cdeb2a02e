package com.prinonex.common;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKey;

/**
 * The logged-in user of a client session, sent between client and server: the login details
 * and result (validUser, msg), the environment the user works in, and what the login found out
 * about the user (type, groups, profile, Siebel positions, session key).
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 3012963004917934522L;

    private String userName;

    private String password;

    /** Name of the server environment (repository) the user is logged into */
    private String env;

    private String language;

    private String email;

    /** Message of the last login or request, shown to the user (for example why a login failed) */
    private String msg;

    private String positionCode;

    private String loginType;

    private int userType;

    private boolean validUser;

    private String timezone;

    private String sessionId;

    /** The user an external system logged in on behalf of, if any */
    private String externalUser;

    private SecretKey encryptKey;

    /** Siebel positions of the user: position code to position name */
    private Map<String, String> positionMap;

    private List<String> userGroups;

    private UserProfile userProfile;

    public UserInfo() {
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getPositionCode() {
        return positionCode;
    }

    public void setPositionCode(String positionCode) {
        this.positionCode = positionCode;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public boolean isValidUser() {
        return validUser;
    }

    public void setValidUser(boolean validUser) {
        this.validUser = validUser;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setExternalUser(String externalUser) {
        this.externalUser = externalUser;
    }

    /**
     * The user reports are run for: the external user when one was given at login, else the
     * user name.
     */
    public String getReportingUser() {
        return Utils.checkNullEmpty(externalUser) ? userName : externalUser;
    }

    public SecretKey getEncryptKey() {
        return encryptKey;
    }

    public void setEncryptKey(SecretKey encryptKey) {
        this.encryptKey = encryptKey;
    }

    public Map<String, String> getPositionMap() {
        return positionMap;
    }

    public void setPositionMap(Map<String, String> positionMap) {
        this.positionMap = positionMap;
    }

    public List<String> getUserGroups() {
        return userGroups;
    }

    public void setUserGroups(List<String> userGroups) {
        this.userGroups = userGroups;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }
}
