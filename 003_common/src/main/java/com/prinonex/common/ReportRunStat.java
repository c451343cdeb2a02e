package com.prinonex.common;

import java.io.Serializable;
import java.util.Date;

/**
 * Number of report runs of one user on one day (usage statistics). The user is identified by
 * a hash of the login only.
 */
public class ReportRunStat implements Serializable {

    private static final long serialVersionUID = -7361358519962785112L;

    private String userId;

    private Date statDate;

    private int runCount;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Date getStatDate() {
        return statDate;
    }

    public void setStatDate(Date statDate) {
        this.statDate = statDate;
    }

    public int getRunCount() {
        return runCount;
    }

    public void setRunCount(int runCount) {
        this.runCount = runCount;
    }
}
