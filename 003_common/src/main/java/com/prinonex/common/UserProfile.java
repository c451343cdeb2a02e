package com.prinonex.common;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.CollectionOfElements;

/**
 * A user profile: a named set of feature settings (which report client and admin features its
 * users may use) and of expressions, given to users through ReportUser.profileId. Kept in
 * rpt_profile, rpt_profile_feature and rpt_exprs.
 */
@Entity
@Table(name = "rpt_profile")
public class UserProfile extends TableRowRecord implements Serializable, ExportableRecord, Comparable<UserProfile> {

    private static final long serialVersionUID = 6107771990549574306L;

    /** Returned by getFeatureValue for a feature the profile does not set */
    public static final int FEATURE_NOT_SET = 0;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "profile_id")
    private String id;

    @Column(name = "profile_name")
    private String name;

    @Column(name = "descr")
    private String description;

    private String status;

    private Date lastModified;

    @CollectionOfElements(fetch = FetchType.EAGER)
    @JoinTable(name = "rpt_profile_feature", joinColumns = @JoinColumn(name = "profile_id"))
    private List<FeatureRecord> features;

    /** Not stored here: the expressions of rpt_exprs with this profile id */
    @Transient
    private List<GlobalExpression> expressions;

    /** Not stored: the users whose profile id is this one */
    @Transient
    private List<ReportUser> users;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public List<FeatureRecord> getFeatures() {
        return features;
    }

    public void setFeatures(List<FeatureRecord> features) {
        this.features = features;
    }

    public List<GlobalExpression> getExpressions() {
        return expressions;
    }

    public void setExpressions(List<GlobalExpression> expressions) {
        this.expressions = expressions;
    }

    public List<ReportUser> getUsers() {
        return users;
    }

    public void setUsers(List<ReportUser> users) {
        this.users = users;
    }

    /**
     * Returns the value the profile gives the named feature (1 enables it, 2 disables it), or
     * FEATURE_NOT_SET when the profile has no setting for it, in which case
     * the defaults decide. Names are compared ignoring case; the first match wins.
     */
    public int getFeatureValue(String feature) {
        if (features != null && feature != null) {
            for (FeatureRecord record : features) {
                if (record != null && feature.equalsIgnoreCase(record.getName())) {
                    return record.getValue();
                }
            }
        }
        return FEATURE_NOT_SET;
    }

    /**
     * Makes this profile a copy of the given one, sharing its lists.
     */
    public void copyProfile(UserProfile profile) {
        setId(profile.getId());
        setName(profile.getName());
        setDescription(profile.getDescription());
        setStatus(profile.getStatus());
        setLastModified(profile.getLastModified());
        setFeatures(profile.getFeatures());
        setExpressions(profile.getExpressions());
        setUsers(profile.getUsers());
    }

    /**
     * Returns the profile of the list with the given id, or null.
     */
    public static UserProfile getProfileById(List<UserProfile> profiles, String id) {
        if (profiles != null && id != null) {
            for (UserProfile profile : profiles) {
                if (profile != null && id.equals(profile.getId())) {
                    return profile;
                }
            }
        }
        return null;
    }

    /**
     * Profiles are the same when their names match, ignoring case.
     */
    public boolean isDuplicate(ExportableRecord record) {
        if (record == null) {
            return false;
        }
        return Utils.checkEqualsIgnoreNullAndCase(getName(), ((UserProfile) record).getName());
    }

    /** Profiles sort by name, ignoring case, as the user editor's profile combo lists them */
    public int compareTo(UserProfile profile) {
        return String.valueOf(name).compareToIgnoreCase(String.valueOf(profile.getName()));
    }

    /** Shown in the profile lists and combo boxes */
    @Override
    public String toString() {
        return name;
    }
}
