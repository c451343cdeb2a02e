package com.prinonex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.Test;

public class GridItemTest {

    @Test
    public void layoutPutsEachComponentAtItsCellWithItsInsets() {
        JPanel panel = new JPanel();
        JLabel label = new JLabel("Name");
        JTextField field = new JTextField();
        Insets fieldInsets = new Insets(1, 2, 3, 4);

        GridItem.addItems(panel, new GridItem[] {
            new GridItem(label, 0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
            new GridItem(field, 1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                    GridBagConstraints.HORIZONTAL, fieldInsets, 5, 6) });

        assertTrue(panel.getLayout() instanceof GridBagLayout);
        assertEquals(2, panel.getComponentCount());
        assertSame(label, panel.getComponent(0));
        GridBagLayout layout = (GridBagLayout) panel.getLayout();
        GridBagConstraints c = layout.getConstraints(field);
        assertEquals(1, c.gridx);
        assertEquals(0, c.gridy);
        assertEquals(2, c.gridwidth);
        assertEquals(1.0, c.weightx, 0.0);
        assertEquals(GridBagConstraints.HORIZONTAL, c.fill);
        assertEquals(fieldInsets, c.insets);
        assertEquals(5, c.ipadx);
        assertEquals(6, c.ipady);
        assertEquals(GridItem.LABEL_INSETS, layout.getConstraints(label).insets);
    }
}
