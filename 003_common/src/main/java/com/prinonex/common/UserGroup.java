package com.prinonex.common;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * A user group (privilege) of the repository, with the login ids of its members. Reports and
 * data sources are made accessible to groups. The name is the key of the group.
 */
@Entity
@Table(name = "rpt_priv")
public class UserGroup extends TableRowRecord implements Serializable, ExportableRecord {

    private static final long serialVersionUID = -8190012655838440093L;

    @Id
    @Column(name = "priv_name")
    private String name;

    @Column(name = "priv_desc")
    private String description;

    @Column(name = "priv_type")
    private String groupType;

    /** Not stored: the members are the users whose groups hold the name */
    @Transient
    private List<String> users;

    @Override
    public String getRowid() {
        return name;
    }

    @Override
    public void setRowid(String rowid) {
        this.name = rowid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public List<String> getUsers() {
        return users;
    }

    public void setUsers(List<String> users) {
        this.users = users;
    }

    /**
     * Groups are the same when their names match, ignoring case.
     */
    public boolean isDuplicate(ExportableRecord record) {
        if (record == null) {
            return false;
        }
        return Utils.checkEqualsIgnoreNullAndCase(getName(), ((UserGroup) record).getName());
    }

    @Override
    public String toString() {
        return name;
    }
}
