package com.prinonex.common;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * The fields of a report tree item shared by ReportItem and AdminReportItem, both mapped to the
 * rpt_mstr table (the same columns as AbstractReportDetails).
 */
@MappedSuperclass
public abstract class AbstractReportItem implements Serializable, Cloneable {

    private static final long serialVersionUID = -3160420468254717283L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "rpt_id")
    private String id;

    @Column(name = "unique_id")
    private String uID;

    private String internalId;

    private int type = 0;

    @Column(name = "rpt_name")
    private String name;

    @Column(name = "parent_rpt_id")
    private String parentId;

    private String childType;

    /** The data source, as the repository's queries select data objects by it. */
    @Column(name = "data_source_id")
    private String datasourceId;

    private String owner;

    private int accessType = 0;

    private int sequence;

    private boolean hidden;

    private boolean deleted;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The unique identifier (code) of the report */
    public String getUID() {
        return uID;
    }

    public void setUID(String uID) {
        this.uID = uID;
    }

    public String getInternalId() {
        return internalId;
    }

    public void setInternalId(String internalId) {
        this.internalId = internalId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The text a report tree shows for the item.
     */
    @Override
    public String toString() {
        return getName();
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getChildType() {
        return childType;
    }

    public void setChildType(String childType) {
        this.childType = childType;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public int getAccessType() {
        return accessType;
    }

    public void setAccessType(int accessType) {
        this.accessType = accessType;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Items are the same report when id, type and parent match.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((parentId == null) ? 0 : parentId.hashCode());
        result = prime * result + type;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        AbstractReportItem other = (AbstractReportItem) obj;
        return Utils.checkEquals(id, other.id) && Utils.checkEquals(parentId, other.parentId)
                && type == other.type;
    }
}
