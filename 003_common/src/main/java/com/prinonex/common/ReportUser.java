/*
 * Maps a user row of rpt_user to an object, with its group names and ordered properties held in
 * linked tables. The password is encrypted only while it crosses the persistence boundary: the
 * load callback decrypts it into the field, and the insert/update callbacks encrypt it again
 * unless it already starts with PREPEND_VALUE. User roles are packed into one int bitmask, which
 * the boolean setters build and the static and instance checks test. Accessors copy dates and
 * groups in and out, but the properties list is shared by reference. Custom serialization swaps
 * both collections for plain JDK ones before writing.
 */
package com.prinonex.common;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.OneToMany;
import javax.persistence.PostLoad;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CollectionOfElements;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.IndexColumn;

/**
 * The persistent class for the rpt_user database table.
 */

@Entity
@Table(name = "rpt_user")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "SMD")
public class ReportUser extends TableRowRecord implements Serializable, ExportableRecord, Cloneable {
    private static final long serialVersionUID = -5752362813175488381L;
    /**
     * Key passed to Utils by encryptPassword and decryptPassword.
     */
    private static final int[] KEY = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * Marker prefix put in front of every encrypted password. entityUpdated checks for it so a
     * value is not encrypted twice, and decryptPassword drops this many leading characters.
     */
    public static final String PREPEND_VALUE = "SMD_R30-113_JAVA";
    /**
     * Role flags are distinct bits, so one int can hold several roles; for example ADMIN_USER |
     * DEV_USER = 2 + 4 = 6.
     */
    public static final int REPORT_USER = 0x01;
    public static final int ADMIN_USER = 0x02;
    public static final int DEV_USER = 0x04;
    public static final int POWER_USER = 0x08;
    public static final int REMOTE_USER = 0x10;
    private static final int[] ENCRYPT_KEY = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * Primary key, also exposed as the row id through getRowid and setRowid.
     */
    @Id
    private String loginId;
    private String firstName;
    private String lastName;
    private String password;
    private String email;
    private String phone;
    private String mobile;
    private String timezoneId;
    private String loginMethod;
    private String profileId;
    private Date createdDate;
    private Date expireDate;
    /**
     * A new user starts with only the reporter bit set.
     */
    private int userType = REPORT_USER;

    /**
     * Group names live in rpt_user_group keyed by login_id and are loaded eagerly with a
     * subselect; the Set drops duplicate names.
     */
    @CollectionOfElements(fetch = FetchType.EAGER)
    @Fetch(FetchMode.SUBSELECT)
    @JoinTable(name = "rpt_user_group", joinColumns = @JoinColumn(name = "login_id"))
    @Column(name = "group_name")
    @Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "SMD")
    private Set<String> groups = new HashSet<String>();

    /**
     * Child UserProperty rows follow the user's lifecycle: cascade ALL plus DELETE_ORPHAN deletes
     * any row removed from this list, and the position column keeps the list order.
     */
    @OneToMany(fetch = FetchType.EAGER)
    @Fetch(FetchMode.SUBSELECT)
    @Cascade( { org.hibernate.annotations.CascadeType.ALL, org.hibernate.annotations.CascadeType.DELETE_ORPHAN })
    @JoinColumn(name = "login_id")
    @IndexColumn(name = "position")
    @Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "SMD")
    private List<UserProperty> properties = new ArrayList<UserProperty>();

    /**
     * Returns a copy so that callers cannot change the shared static array.
     */
    public static int[] getEncryptKey() {
        return ENCRYPT_KEY.clone();
    }

    public ReportUser() {
    }

    public String getLoginId() {
        return this.loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    @Override
    public String getRowid() {
        return this.loginId;
    }

    @Override
    public void setRowid(String loginId) {
        this.loginId = loginId;
    }

    public String getLoginMethod() {
        return this.loginMethod;
    }

    public void setLoginMethod(String loginMethod) {
        this.loginMethod = loginMethod;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getUserType() {
        return this.userType;
    }

    public void setUserType(int usertype) {
        this.userType = usertype;
    }

    /**
     * Dates are cloned on the way in and on the way out, so a caller that mutates its own Date
     * cannot change this entity.
     */
    public Date getCreatedDate() {
        return (this.createdDate == null) ? null : (Date) this.createdDate.clone();
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = (createdDate == null) ? null : (Date) createdDate.clone();
    }

    public Date getExpireDate() {
        return (this.expireDate == null) ? null : (Date) this.expireDate.clone();
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = (expireDate == null) ? null : (Date) expireDate.clone();
    }

    /**
     * Returns a fresh list, so edits to it do not reach the user; the order follows HashSet
     * iteration and is unspecified.
     */
    public List<String> getGroups() {
        return new ArrayList<String>(groups);
    }

    /**
     * Copies the names into a new HashSet, which collapses duplicates; a null list throws
     * NullPointerException.
     */
    public void setGroups(List<String> groups) {
        this.groups = new HashSet<String>(groups);
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMobile() {
        return this.mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTimezone() {
        return this.timezoneId;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public void setTimezone(String timezone) {
        this.timezoneId = timezone;
    }

    /**
     * Unlike groups, the live list is returned and stored, so a caller's changes go straight into
     * the entity and its cascaded rows.
     */
    public List<UserProperty> getProperties() {
        return this.properties;
    }

    public void setProperties(List<UserProperty> properties) {
        this.properties = properties;
    }

    /**
     * Flattens each property into a two-item [name, value] list. Null properties give null, and an
     * empty list gives an empty result.
     */
    public List<List<String>> getPropertiesList() {
        if (properties == null)
            return null;
        List<List<String>> returnValue = new ArrayList<List<String>>();
        if (properties != null) {
            for (UserProperty property : properties) {
                List<String> list = new ArrayList<String>();
                list.add(property.getName());
                list.add(property.getValue());
                returnValue.add(list);
            }
        }
        return returnValue;
    }

    /**
     * Rebuilds properties from such lists, creating one UserProperty per inner list; a null
     * argument sets properties to null.
     */
    public void setPropertiesList(List<List<String>> list) {
        if (list == null)
            this.properties = null;
        else {
            this.properties = new ArrayList<UserProperty>();
            if (list != null) {
                for (List<String> plist : list) {
                    this.properties.add(new UserProperty(plist));
                }
            }
        }
    }

    /**
     * Returns the value of the first property whose name matches according to
     * Utils.checkEqualsIgnoreNullAndCase. It returns null if no property matches, or if name or
     * properties is null.
     */
    public String getPropertyValue(String name) {
        if (properties != null && name != null) {
            for (UserProperty property : properties) {
                if (Utils.checkEqualsIgnoreNullAndCase(property.getName(), name))
                    return property.getValue();
            }
        }
        return null;
    }

    /**
     * Sums the chosen flags into the bitmask; for example (true, false, true) gives 1 + 0 + 2 = 3.
     * The whole value is replaced, so any power or remote bit is cleared.
     */
    public void setUserType(boolean repuser, boolean devuser, boolean adminuser) {
        setUserType(((repuser) ? 1 : 0) * REPORT_USER + ((devuser) ? 1 : 0) * DEV_USER + ((adminuser) ? 1 : 0) * ADMIN_USER);
    }

    /**
     * Works the same way with all five flags; for example, with only poweruser and remoteuser true
     * the result is 8 + 16 = 24.
     */
    public void setUserType(boolean repuser, boolean devuser, boolean adminuser, boolean poweruser, boolean remoteuser) {
        setUserType(((repuser) ? 1 : 0) * REPORT_USER + ((devuser) ? 1 : 0) * DEV_USER + ((adminuser) ? 1 : 0) * ADMIN_USER + ((poweruser) ? 1 : 0) * POWER_USER + ((remoteuser) ? 1 : 0)
                * REMOTE_USER);
    }

    public boolean isReporterUser() {
        return isReporterUser(getUserType());
    }

    public boolean isAdminUser() {
        return isAdminUser(getUserType());
    }

    public boolean isDevUser() {
        return isDevUser(getUserType());
    }

    public boolean isPowerUser() {
        return isPowerUser(getUserType());
    }

    public boolean isRemoteUser() {
        return isRemoteUser(getUserType());
    }

    /**
     * Copies every field from another user and ignores null. Dates and groups are copied, but the
     * properties list becomes shared with the source.
     */
    public void setValues(ReportUser user) {
        if (user == null)
            return;
        setLoginId(user.getLoginId());
        setPassword(user.getPassword());
        setFirstName(user.getFirstName());
        setLastName(user.getLastName());
        setUserType(user.getUserType());
        setTimezone(user.getTimezone());
        setPhone(user.getPhone());
        setMobile(user.getMobile());
        setEmail(user.getEmail());
        setGroups(user.getGroups());
        setCreatedDate(user.getCreatedDate());
        setExpireDate(user.getExpireDate());
        setLoginMethod(user.getLoginMethod());
        setProfileId(user.getProfileId());
        setProperties(user.getProperties());
    }

    /**
     * Each check masks one bit: isAdminUser(3) computes 3 & 2 = 2 and returns true, while
     * isDevUser(3) computes 3 & 4 = 0 and returns false.
     */
    public static boolean isReporterUser(int value) {
        return (value & REPORT_USER) != 0;
    }

    public static boolean isAdminUser(int value) {
        return (value & ADMIN_USER) != 0;
    }

    public static boolean isDevUser(int value) {
        return (value & DEV_USER) != 0;
    }

    public static boolean isPowerUser(int value) {
        return (value & POWER_USER) != 0;
    }

    public static boolean isRemoteUser(int value) {
        return (value & REMOTE_USER) != 0;
    }

    /**
     * Expects a value made by encryptPassword: it drops the first PREPEND_VALUE.length()
     * characters and decrypts the rest with KEY. A null input throws NullPointerException from
     * substring.
     */
    public static String decryptPassword(String input) {
        return Utils.decrypt(input.substring(PREPEND_VALUE.length()), KEY);
    }

    /**
     * Encrypts with KEY, turns the result into a string through Utils.getString, and prefixes
     * PREPEND_VALUE so the stored value can be recognised.
     */
    public static String encryptPassword(String input) {
        return PREPEND_VALUE + Utils.getString(Utils.encrypt(input, KEY));
    }

    /**
     * Runs after the entity is loaded, so in memory the password field holds the decrypted value;
     * a null or empty password is left alone.
     */
    @PostLoad
    public void entityLoaded() {
        if (!Utils.checkNullEmpty(password))
            setPassword(decryptPassword(password));
    }

    /**
     * Runs before insert and update, and the prefix check skips values that are already encrypted.
     * After the write the field keeps the encrypted text until the entity is loaded again.
     */
    @PreUpdate
    @PrePersist
    public void entityUpdated() {
        if (!Utils.checkNullEmpty(password) && !password.startsWith(PREPEND_VALUE))
            setPassword(encryptPassword(password));
    }

    /**
     * Replaces both collections with plain HashSet and ArrayList copies before default
     * serialization, so the stream holds standard JDK collections rather than whatever collection
     * types the persistence layer put in these fields. This also changes the fields of the live
     * object.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        setGroups(new ArrayList<String>(getGroups()));
        setProperties(getProperties() == null ? null : new ArrayList<UserProperty>(getProperties()));
        oos.defaultWriteObject();
    }

    /**
     * Two users count as duplicates when their login ids match according to
     * Utils.checkEqualsIgnoreNullAndCase. The record must be a ReportUser, or the cast throws
     * ClassCastException.
     */
    public boolean isDuplicate(ExportableRecord record) {
        if (record == null)
            return false;
        if (Utils.checkEqualsIgnoreNullAndCase(getLoginId(), ((ReportUser) record).getLoginId()))
            return true;
        return false;
    }

    @Override
    public String toString() {
        return loginId;
    }

    /**
     * Makes a shallow copy: the clone shares the groups set, the properties list and the Date
     * objects with this user. Returns null if cloning is refused.
     */
    @Override
    public ReportUser clone() {
        try {
            return (ReportUser) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
