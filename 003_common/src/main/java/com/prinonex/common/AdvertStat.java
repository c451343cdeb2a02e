package com.prinonex.common;

import java.io.Serializable;
import java.util.Date;

/**
 * How often one advert was displayed and clicked on one day (usage statistics).
 */
public class AdvertStat implements Serializable {

    private static final long serialVersionUID = 2894096417071512311L;

    /** The advert id */
    private String id;

    private Date statDate;

    private int displayCount;

    private int clickCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getStatDate() {
        return statDate;
    }

    public void setStatDate(Date statDate) {
        this.statDate = statDate;
    }

    public int getDisplayCount() {
        return displayCount;
    }

    public void setDisplayCount(int displayCount) {
        this.displayCount = displayCount;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }
}
