package com.prinonex.common;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

public class SMDResourceBundleTest {

    private static InputStream[] props(String text) {
        return new InputStream[] { new ByteArrayInputStream(text.getBytes()) };
    }

    @Test
    public void programBundleFallsBackToCommonKeys() {
        SMDResourceBundle bundle = new SMDResourceBundle(props("shared.label=Shared\nboth.label=Common text"),
                props("both.label=Program text"), props("Release=1.0.0"), null, "en");

        assertEquals("Shared", bundle.getLabel("shared"));
        assertEquals("Program text", bundle.getLabel("both"));
        assertEquals("Shared", bundle.getUIString("shared.label"));
        assertEquals("missing.label", bundle.getLabel("missing"));
    }
}
