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
        features.add(new FeatureRecord(0, "Add", UserProfile.FEATURE_DISABLED));
        features.add(new FeatureRecord(1, "Delete", UserProfile.FEATURE_ENABLED));
        profile.setFeatures(features);

        assertEquals(UserProfile.FEATURE_DISABLED, profile.getFeatureValue("add"));
        assertEquals(UserProfile.FEATURE_ENABLED, profile.getFeatureValue("Delete"));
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
