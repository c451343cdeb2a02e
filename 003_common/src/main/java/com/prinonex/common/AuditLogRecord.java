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
 * One audited access (a report run, an admin change...), one row of rpt_audit_log. Cleared
 * rows are only marked deleted.
 */
@Entity
@Table(name = "rpt_audit_log")
public class AuditLogRecord implements Serializable {

    private static final long serialVersionUID = -611541431298869640L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "audit_log_id")
    private int id;

    @Column(name = "audit_type")
    private String type;

    @Column(name = "rpt_id")
    private String reportId;

    @Column(name = "rpt_name")
    private String reportName;

    @Column(name = "login_id")
    private String user;

    private String logDetails;

    private String ip;

    private Date auditDate;

    private boolean deleted;

    public AuditLogRecord() {
    }

    public AuditLogRecord(String type, String reportId, String reportName, String user, String logDetails,
            String ip) {
        this.type = type;
        this.reportId = reportId;
        this.reportName = reportName;
        this.user = user;
        this.logDetails = logDetails;
        this.ip = ip;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAuditDate(Date auditDate) {
        this.auditDate = auditDate;
    }
}
