package com.prinonex.common;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Tracks an object the server created at run time (for example the table of a data object),
 * one row of rpt_runtime_data.
 */
@Entity
@Table(name = "rpt_runtime_data")
public class RuntimeData implements Serializable {

    private static final long serialVersionUID = 6625372458770117044L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "runtime_data_id")
    private int id;

    private String objectId;

    private String objectType;

    private Date created;

    public int getId() {
        return id;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public void setCreated(Date created) {
        this.created = created;
    }
}
