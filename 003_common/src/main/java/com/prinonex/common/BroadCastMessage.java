package com.prinonex.common;

import java.io.Serializable;

/**
 * A message broadcast to the users of the report client; only messages with the enabled status
 * are shown.
 */
public class BroadCastMessage extends TableRowRecord implements Serializable {

    private static final long serialVersionUID = 8093311727771096166L;

    private String rowid;

    private String name;

    private String message;

    private int status;

    @Override
    public String getRowid() {
        return rowid;
    }

    @Override
    public void setRowid(String rowid) {
        this.rowid = rowid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
