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
 * A named expression (a value or SQL snippet usable in reports as {{EXPR:name}}), one row of
 * rpt_exprs. Global expressions have the profile id -1; the others belong to a user profile.
 */
@Entity
@Table(name = "rpt_exprs")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "SMD")
public class GlobalExpression extends TableRowRecord implements Serializable, ExportableRecord {

    private static final long serialVersionUID = 3829271957245102741L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "expr_id")
    private String id;

    private String name;

    @Column(name = "expr_type")
    private int type;

    private String value;

    @Column(name = "props")
    private String property;

    @Column(name = "grp")
    private String group;

    /** Numeric in the table, so that the repository can select the global ones with -1 */
    @Column(name = "profile_id")
    private int profileId;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    /**
     * Sets the id of the profile the expression belongs to, "-1" for a global expression.
     */
    public void setProfileId(String profileId) {
        this.profileId = Integer.parseInt(profileId);
    }

    /**
     * Expressions are the same when their names match, ignoring case.
     */
    public boolean isDuplicate(ExportableRecord record) {
        if (record == null) {
            return false;
        }
        return Utils.checkEqualsIgnoreNullAndCase(getName(), ((GlobalExpression) record).getName());
    }

    @Override
    public String toString() {
        return name;
    }
}
