package com.prinonex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class UserProfileTest {

    @Test
    public void featureValueComesFromTheProfileOrIsNotSet() {
        UserProfile profile = new UserProfile();
        assertEquals(UserProfile.FEATURE_NOT_SET, profile.getFeatureValue("Add"));

        List<FeatureRecord> features = new ArrayList<FeatureRecord>();
        features.add(new FeatureRecord(0, "Add", 2));
        features.add(new FeatureRecord(1, "Delete", 1));
        profile.setFeatures(features);

        assertEquals(2, profile.getFeatureValue("add"));
        assertEquals(1, profile.getFeatureValue("Delete"));
        assertEquals(UserProfile.FEATURE_NOT_SET, profile.getFeatureValue("Export"));
    }

    @Test
    public void profileIsFoundById() {
        UserProfile a = new UserProfile();
        a.setId("1");
        UserProfile b = new UserProfile();
        b.setId("2");
        List<UserProfile> profiles = Arrays.asList(a, b);

        assertSame(b, UserProfile.getProfileById(profiles, "2"));
        assertNull(UserProfile.getProfileById(profiles, "3"));
    }
}
