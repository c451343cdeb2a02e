package com.prinonex.common;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * A time zone users and schedules can refer to: a reference city and its offset in hours from
 * GMT, one row of rpt_timezone.
 */
@Entity
@Table(name = "rpt_timezone")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "SMD")
public class Timezone extends TableRowRecord implements Serializable, ExportableRecord {

    private static final long serialVersionUID = -2934785609473616043L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "tz_id")
    private String id;

    @Column(name = "ref_city")
    private String city;

    @Column(name = "offset_hours")
    private String offset;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getRowid() {
        return id;
    }

    @Override
    public void setRowid(String rowid) {
        this.id = rowid;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    /**
     * Time zones are the same when their cities match, ignoring case.
     */
    public boolean isDuplicate(ExportableRecord record) {
        if (record == null) {
            return false;
        }
        return Utils.checkEqualsIgnoreNullAndCase(getCity(), ((Timezone) record).getCity());
    }

    @Override
    public String toString() {
        return city;
    }
}
