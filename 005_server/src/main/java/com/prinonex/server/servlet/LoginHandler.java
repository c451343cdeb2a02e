package com.prinonex.server.servlet;

import com.prinonex.common.LoginTypeConfiguration;
import com.prinonex.common.UserInfo;

/**
 * Custom handler that resolves a user's login.
 */
public interface LoginHandler
{
    /**
     * Resolves the login for the given user and login type configuration.
     */
    Object resolveLogin(UserInfo userInfo, LoginTypeConfiguration logincfg);
}
