package com.prinonex.ui.header;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import org.junit.Test;

public class GroupableTableHeaderTest {

    @Test
    public void groupSpansItsColumnsInAnExtraHeaderRow() {
        JTable table = new JTable(2, 3);
        TableColumnModel cm = table.getColumnModel();
        int plainHeight = new JTableHeader(cm).getPreferredSize().height;

        GroupableTableHeader header = new GroupableTableHeader(cm);
        table.setTableHeader(header);
        ColumnGroup group = new ColumnGroup(null, "Q1", null);
        group.add(cm.getColumn(0));
        group.add(cm.getColumn(1));
        header.addColumnGroup(group);

        assertEquals(Arrays.asList(group), header.getColumnGroups(cm.getColumn(1)));
        assertTrue(header.getColumnGroups(cm.getColumn(2)).isEmpty());
        assertEquals(cm.getColumn(0).getWidth() + cm.getColumn(1).getWidth(), group.getWidth());
        assertEquals(2 * plainHeight, header.getPreferredSize().height);
        // a label holding <br> shows on two lines
        ColumnGroup twoLines = new ColumnGroup(null, "Sold<br>figures", null);
        assertTrue(twoLines.getPreferredSize(header).height > group.getPreferredSize(header).height);

        header.setHeaderHeight(50);
        assertEquals(50, header.getPreferredSize().height);

        header.setSize(cm.getTotalColumnWidth(), 50);
        BufferedImage image = new BufferedImage(header.getWidth(), 50, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        header.paint(g);
        g.dispose();
    }
}
