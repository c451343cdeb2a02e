package com.prinonex.common;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * The setting of one feature in a user profile: value 1 enables the feature, 2 disables it (see
 * UserProfile.getFeatureValue). Feature type 0 is a report client feature, 1 an admin feature.
 */
@Embeddable
public class FeatureRecord implements Serializable {

    private static final long serialVersionUID = -1349049633117064286L;

    @Column(name = "feature")
    private String name;

    private int value;

    /** other_info: 0 report client, 1 admin */
    @Column(name = "other_info")
    private int featureType;

    public FeatureRecord() {
    }

    public FeatureRecord(int featureType, String name, int value) {
        this.featureType = featureType;
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getFeatureType() {
        return featureType;
    }

    public void setFeatureType(int featureType) {
        this.featureType = featureType;
    }
}
