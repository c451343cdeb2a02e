/*
 * Carries summary figures for the repository: the schema install date, connection type, total user
 * count, user counts per role, and a list of int arrays for data source types. The values are
 * filled in and read through plain getters and setters, and toString renders them as a
 * tab-separated report with one line per figure.
 */
package com.prinonex.common;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A plain holder with no validation: all counts default to 0, and the date and the list stay null
 * until they are set.
 */
public class RepositoryStats implements Serializable {
    private Date schemaInstallDate;
    private int connectionType;
    private int numberOfUsers;
    private int adminUsersCnt;
    private int devUsersCnt;
    private int reporterUsersCnt;
    private int powerUserCnt;
    private int remoteUserCnt;
    /**
     * Stored and returned as the same list reference; the layout of each int array is not defined
     * here.
     */
    private List<int[]> datasourceTypeCount;

    public Date getSchemaInstallDate() {
        return schemaInstallDate;
    }

    public void setSchemaInstallDate(Date schemaInstallDate) {
        this.schemaInstallDate = schemaInstallDate;
    }

    public int getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public int getNumberOfUsers() {
        return numberOfUsers;
    }

    public void setNumberOfUsers(int numberOfUsers) {
        this.numberOfUsers = numberOfUsers;
    }

    public int getAdminUsersCnt() {
        return adminUsersCnt;
    }

    public void setAdminUsersCnt(int adminUsersCnt) {
        this.adminUsersCnt = adminUsersCnt;
    }

    public int getDevUsersCnt() {
        return devUsersCnt;
    }

    public void setDevUsersCnt(int devUsersCnt) {
        this.devUsersCnt = devUsersCnt;
    }

    public int getReporterUsersCnt() {
        return reporterUsersCnt;
    }

    public void setReporterUsersCnt(int reporterUsersCnt) {
        this.reporterUsersCnt = reporterUsersCnt;
    }

    public int getPowerUserCnt() {
        return powerUserCnt;
    }

    public void setPowerUserCnt(int powerUserCnt) {
        this.powerUserCnt = powerUserCnt;
    }

    public int getRemoteUserCnt() {
        return remoteUserCnt;
    }

    public void setRemoteUserCnt(int remoteUserCnt) {
        this.remoteUserCnt = remoteUserCnt;
    }

    public List<int[]> getDatasourceTypeCount() {
        return datasourceTypeCount;
    }

    public void setDatasourceTypeCount(List<int[]> datasourceTypeCount) {
        this.datasourceTypeCount = datasourceTypeCount;
    }

    /**
     * Builds a header line plus one "label TAB value" line per figure. connectionType and
     * datasourceTypeCount are not included, and a null install date prints as "null".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Repository Statistics\n");
        builder.append("Schema Install Date \t" + schemaInstallDate + "\n");
        builder.append("Total User Count \t" + numberOfUsers + "\n");
        builder.append("Admin User Count \t" + adminUsersCnt + "\n");
        builder.append("Developer User Count \t" + devUsersCnt + "\n");
        builder.append("Reporter User Count \t" + reporterUsersCnt + "\n");
        builder.append("Power User Count \t" + powerUserCnt + "\n");
        builder.append("Remote User Count \t" + remoteUserCnt + "\n");
        return builder.toString();
    }
}
