/*
 * Renders each list entry as a colour swatch: one shared panel is reconfigured for every cell,
 * taking its border from the selection state and its fill from the cell's value. The stored colour
 * is then applied as the background when the panel paints, so the two methods work as a pair.
 */
package com.prinonex.ui.font;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;

public class ColorCellRenderer extends JPanel implements ListCellRenderer
{
    private Color currentColor;
    private Color selectedColor;
    private Color unselectedColor;
    private Border selectedBorder;
    private Border unselectedBorder;

    public ColorCellRenderer()
    {
        currentColor = Color.BLACK;
        selectedColor = (Color) UIManager.get("List.selectionBackground");
        unselectedColor = Color.WHITE;
        // Each border is a 2-pixel top and bottom and 10-pixel side margin, filled in the
        // selection or white colour, around a black line that outlines the swatch.
        selectedBorder = new CompoundBorder(new MatteBorder(2, 10, 2, 10, selectedColor), new LineBorder(Color.BLACK));
        unselectedBorder = new CompoundBorder(new MatteBorder(2, 10, 2, 10, unselectedColor), new LineBorder(Color.BLACK));
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        if (cellHasFocus || isSelected)
            setBorder(selectedBorder);
        else
            setBorder(unselectedBorder);
        // A value that is not a Color leaves the colour from the previously rendered cell in
        // place.
        if (value instanceof Color)
           currentColor = (Color) value;
        return this;
    }

    @Override
    public void paintComponent(Graphics g)
    {
        // The background is set just before painting because this single panel stands in for every
        // cell, each with its own colour.
        setBackground(currentColor);
        super.paintComponent(g);
    }
}
