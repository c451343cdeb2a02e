/*
 * Holds repository, usage and advert statistics together as one serializable object, filled
 * through its setters and printed by toString.
 */
package com.prinonex.common;

import java.io.Serializable;
import java.util.List;

/**
 * Collective Stats Object
 */
public class CollectiveStats implements Serializable {


    private com.prinonex.common.RepositoryStats repStats;
    private UsageStats usageStats;
    private List<com.prinonex.common.AdvertStat> advertStats;

    public RepositoryStats getRepStats() {
        return repStats;
    }

    public void setRepStats(RepositoryStats repStats) {
        this.repStats = repStats;
    }

    public UsageStats getUsageStats() {
        return usageStats;
    }

    public void setUsageStats(UsageStats usageStats) {
        this.usageStats = usageStats;
    }

    public List<com.prinonex.common.AdvertStat> getAdvertStats() {
        return advertStats;
    }

    public void setAdvertStats(List<com.prinonex.common.AdvertStat> advertStats) {
        this.advertStats = advertStats;
    }

    /**
     * Both the repository and usage stats must be set before calling, since each is dereferenced;
     * the advert stats list is left out, and the text is the two parts joined by a newline.
     */
    public String toString() {
        String repStr = getRepStats().toString();
        String usageStr = getUsageStats().toString();

        return repStr + "\n"+ usageStr;
    }

}
