package com.prinonex.ui;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class ListSelectionEditorTest {

    /** An editor made with its items filters the shown items, and a selection gives the item behind it. */
    @Test
    public void filteredSelectionOfItemsGivenAtConstructionGivesItsItem() {
        ListSelectionEditor editor = new ListSelectionEditor(Arrays.asList("k1", "k2", "k3"),
                Arrays.asList("apple", "pear", "plum"), false);
        editor.filterField.getTextField().setText("um");
        editor.list.setSelectedIndex(0);
        assertEquals("plum", editor.list.getSelectedValue());
        assertEquals(Arrays.asList("k3"), editor.getValue());
    }
}
