package com.prinonex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ComboBoxFieldTest {

    private static final String[][] TABLE = { { "Daily", "Weekly" }, { "1", "7" } };

    @Test
    public void showsLabelsAndHoldsCodes() {
        ComboBoxField box = new ComboBoxField(TABLE, true);
        box.setValue("7");
        assertEquals("Weekly", box.getSelectedItem());
        assertEquals("7", box.getValue());
        assertEquals(7, box.getIntValue());

        box.setValue("99");
        assertNull(box.getValue());
    }

    @Test
    public void codeComboReadsAndWritesCodes() {
        CodeComboBox box = new CodeComboBox(TABLE);
        box.setSelectedCode(1);
        assertEquals("Daily", box.getSelectedItem());
        assertEquals("1", box.getCode());
    }
}
