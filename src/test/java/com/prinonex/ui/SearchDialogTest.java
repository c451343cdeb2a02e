package com.prinonex.ui;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.swing.JTable;

import org.junit.Test;

import com.prinonex.common.SMDResourceBundle;

public class SearchDialogTest {

    /** Find text is matched as typed, "*" being the only wildcard, whatever regex characters it holds. */
    @Test
    public void findsTextWithRegexCharactersAsTyped() {
        if (SMDResourceBundle.getInstance() == null) {
            InputStream[] none = { new ByteArrayInputStream(new byte[0]) };
            SMDResourceBundle.setInstance(new SMDResourceBundle(none, none, none, none, "en"));
        }
        SearchDialog dialog = new SearchDialog(null, new JTable(new Object[][] { { "Total +5% (net" } }, new Object[] { "NAME" }));
        assertTrue(dialog.matchesCell("+5% (", 0, 0, false, false, false));
        assertTrue(dialog.matchesCell("total*(net", 0, 0, false, false, false));
    }
}
