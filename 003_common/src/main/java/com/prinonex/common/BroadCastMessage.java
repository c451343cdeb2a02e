package com.prinonex.common;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A message broadcast to the users of the report client; only messages with the enabled status
 * are shown.
 */
@Entity
@Table(name = "rpt_bcst")
public class BroadCastMessage extends TableRowRecord implements Serializable {

    private static final long serialVersionUID = 8093311727771096166L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "bcst_id")
    private String rowid;

    @Column(name = "bsct_name")
    private String name;

    @Column(name = "bcst_message")
    private String message;

    @Column(name = "bcst_status")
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
