package com.prinonex.common;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * A named property of a user (for example a single sign-on attribute), one row of
 * rpt_user_property; the rows of a user are kept in order by ReportUser.
 */
@Entity
@Table(name = "rpt_user_property")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "SMD")
public class UserProperty implements Serializable {

    private static final long serialVersionUID = -1218867283735815405L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "property_id")
    private int id;

    /** Written through the join column of ReportUser.properties */
    @Column(name = "login_id", insertable = false, updatable = false)
    private String loginId;

    private String name;

    private String value;

    public UserProperty() {
    }

    /**
     * Creates the property from a [name, value] pair as returned by
     * ReportUser.getPropertiesList; a missing value is left null.
     */
    public UserProperty(List<String> nameValue) {
        this.name = nameValue.get(0);
        if (nameValue.size() > 1) {
            this.value = nameValue.get(1);
        }
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
