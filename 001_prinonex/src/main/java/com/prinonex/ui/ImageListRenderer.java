package com.prinonex.ui;

import com.prinonex.common.Utils;

import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

/**
 * A cellrenderer that is used as the renderer for an Icon list. If no icon is available
 * for a given position, then it displays the text followed by "(No image available)" in italics.
 */
public class ImageListRenderer extends JLabel implements ListCellRenderer {
    private Object[] texts;
    private ImageIcon[] icons;
    private Font italicFont;


    /**
     * Arrays are cloned; both must have an entry for every list index used.
     */
    public ImageListRenderer(Object[] texts, ImageIcon[] icons) {
        this.texts = texts == null ? null : texts.clone();
        this.icons = icons == null ? null : icons.clone();
        setOpaque(true);
        setHorizontalAlignment(LEFT);
        setVerticalAlignment(CENTER);
    }

    /*
     * This method finds the image and text corresponding
     * to the given index and returns the label, set up
     * to display the text and image.
     */
    public Component getListCellRendererComponent(
                                       JList list,
                                       Object value,
                                       int index,
                                       boolean isSelected,
                                       boolean cellHasFocus) {
        if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }
        // Index -1, the closed combo display, keeps the previous icon and text.
        if (index >= 0) {
            //Set the icon and text.  If icon was null, say so.
            ImageIcon icon = icons[index];
            String label = Utils.getString(texts[index]);
            setIcon(icon);
            if (icon != null) {
                setText(label);
                setFont(list.getFont());
            }
            else {
                // A missing icon shows the text in italics with a notice appended.
                showMessage(label + " (No image available)", list.getFont());
            }
        }
        // A fresh 5 pixel empty border is set on every render.
        setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        return this;
    }

    protected void showMessage(String message, Font font) {
        // The italic font is derived once from the first font seen and reused afterwards.
        if (italicFont == null) {
            italicFont = font.deriveFont(Font.ITALIC);
        }
        setFont(italicFont);
        setText(message);
    }
}
