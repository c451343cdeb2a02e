package com.prinonex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundexTest {

    /** The search dialog's sounds-like match: names that standard Soundex codes alike match. */
    @Test
    public void namesWithTheSameStandardSoundexMatch() {
        assertEquals("J250", Soundex.soundex("Jackson"));
        assertTrue(Soundex.isSoundexMatch("Jackson", "Jaxon"));
    }
}
