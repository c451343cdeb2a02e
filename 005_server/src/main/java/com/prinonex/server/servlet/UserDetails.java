package com.prinonex.server.servlet;

import com.prinonex.common.UserInfo;

/**
 * The user a report runs for: name, login, language, position and profile.
 */
public class UserDetails {

    private String userName;
    private String loginId;
    private String language;
    private String positionCode;
    private String profile;

    public UserDetails(UserInfo userInfo) {
        this(userInfo.getLanguage(), userInfo.getUserName(), userInfo.getUserName(), null, null);
    }

    public UserDetails(String language, String userName, String loginId, String positionCode, String profile) {
        this.language = language;
        this.userName = userName;
        this.loginId = loginId;
        this.positionCode = positionCode;
        this.profile = profile;
    }

    public String getUserName() {
        return userName;
    }

    public String getLoginId() {
        return loginId;
    }

    public String getLanguage() {
        return language;
    }

    public String getProfile() {
        return profile;
    }

    public String getPositionCode() {
        return positionCode;
    }

    public void setPositionCode(String positionCode) {
        this.positionCode = positionCode;
    }

    @Override
    public String toString() {
        return userName + (positionCode == null ? "" : "/" + positionCode);
    }
}
