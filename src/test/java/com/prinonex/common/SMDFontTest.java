package com.prinonex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class SMDFontTest {

    @Test
    public void fontsWithTheSameSettingsAreEqualWhetherOrNotTheJavaFontWasMade() {
        SMDFont shown = new SMDFont("Tahoma", 12, true, false, Color.black, Color.white);
        SMDFont saved = new SMDFont("Tahoma", 12, true, false, Color.black, Color.white);
        shown.createJavaFont();

        assertEquals(saved, shown);
        assertEquals(saved.hashCode(), shown.hashCode());
        Set<SMDFont> fonts = new HashSet<SMDFont>();
        fonts.add(saved);
        assertTrue(fonts.contains(shown));
    }
}
