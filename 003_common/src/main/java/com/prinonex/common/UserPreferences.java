package com.prinonex.common;

import java.io.Serializable;

/**
 * The preferences of a user, kept on the server: one part for the admin client and one for the
 * report client. A part that was never saved is null.
 */
public class UserPreferences implements Serializable {

    private static final long serialVersionUID = -6377618916203117312L;

    private AdminUserPreferences adminUserPreferences;

    private ReporterUserPreferences reporterUserPreferences;

    public AdminUserPreferences getAdminUserPreferences() {
        return adminUserPreferences;
    }

    public void setAdminUserPreferences(AdminUserPreferences adminUserPreferences) {
        this.adminUserPreferences = adminUserPreferences;
    }

    public ReporterUserPreferences getReporterUserPreferences() {
        return reporterUserPreferences;
    }

    public void setReporterUserPreferences(ReporterUserPreferences reporterUserPreferences) {
        this.reporterUserPreferences = reporterUserPreferences;
    }
}
