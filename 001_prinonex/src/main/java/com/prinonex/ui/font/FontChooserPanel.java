/*
 * Edits a text font as a set of style attributes (family, size, bold, italic and foreground
 * colour) and shows the result on a sample sentence. Values come in through onValueChanged or
 * setAttributes, which copy the set and load it into the controls. Any change to a combo box,
 * check box or the colour button redraws the preview through updatePreview. getAttributes writes
 * the controls back into the held set, and getValue wraps that set in a new SMDFont for the cell
 * editor.
 */
package com.prinonex.ui.font;

import com.prinonex.common.SMDFont;
import com.prinonex.ui.ColorButton;
import com.prinonex.ui.CellEditorPanel;
import com.prinonex.ui.LabeledComboBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class FontChooserPanel extends JPanel implements CellEditorPanel.EditorHandler
{
    private ColorButton colorButton;
    private LabeledComboBox fontNameBox;
    private LabeledComboBox fontSizeBox;
    private JCheckBox boldBox;
    private JCheckBox italicBox;
    private JLabel previewLabel;
    private MutableAttributeSet attributes;
    /**
     * Sizes are offered as strings; the size box turns the selection into a number for
     * getSelectedNumber.
     */
    private final static String[] fontSizes = {"8","9","10","11","12","14","16","18","20","22","24","26","28","36","48","72"};
    /**
     * Read once, when the class loads, from the fonts installed on the local graphics environment.
     */
    private final static String[] fontFamilies = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

    public FontChooserPanel()
    {
        this(fontFamilies, fontSizes);
    }
    
    public FontChooserPanel(String[] fontFamilies, String[] fontSizes)
    {
        // construct components
        JPanel fontPanel, stylePanel, buttonPanel, previewPanel;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        fontPanel = new JPanel(new GridLayout(1, 2, 10, 2));
        fontPanel.setBorder(new TitledBorder(new EtchedBorder(), "Font"));
        fontNameBox = new LabeledComboBox(fontFamilies, "Name:");
        fontPanel.add(fontNameBox);
        fontSizeBox = new LabeledComboBox(fontSizes, "Size:", true, false);
        fontPanel.add(fontSizeBox);
        add(fontPanel);

        stylePanel = new JPanel(new GridLayout(2, 1, 10, 5));
        stylePanel.setBorder(new TitledBorder(new EtchedBorder(), "Style"));
        boldBox = new JCheckBox("Bold");
        stylePanel.add(boldBox);
        italicBox = new JCheckBox("Italic");
        stylePanel.add(italicBox);
        add(stylePanel);

        add(Box.createVerticalStrut(5));
        
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(Box.createHorizontalStrut(10));
        buttonPanel.add(new JLabel("Color:"));
        buttonPanel.add(Box.createHorizontalStrut(20));
        colorButton = new ColorButton();
        buttonPanel.add(colorButton);
        buttonPanel.add(Box.createHorizontalStrut(10));
        add(buttonPanel);
        
        previewPanel = new JPanel(new BorderLayout());
        previewPanel.setBorder(new TitledBorder(new EtchedBorder(), "Preview"));
        previewLabel = new JLabel("The quick brown fox jumps over the lazy dog.", JLabel.CENTER);
        previewLabel.setBackground(Color.WHITE);
        previewLabel.setForeground(Color.BLACK);
        previewLabel.setOpaque(true);
        previewLabel.setBorder(new LineBorder(Color.BLACK));
        previewLabel.setPreferredSize(new Dimension(120, 40));
        previewPanel.add(previewLabel, BorderLayout.CENTER);
        add(previewPanel);

        // listeners for font, color or style values changes

        ListSelectionListener policyListener = new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                updatePreview();
            }
        };

        fontNameBox.addListSelectionListener(policyListener);
        fontSizeBox.addListSelectionListener(policyListener);

        ActionListener boxListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                updatePreview();
            }
        };
        
        boldBox.addActionListener(boxListener);
        italicBox.addActionListener(boxListener);

        setPreferredSize(new Dimension(400, 350));
    }

    public void setAttributes(AttributeSet set)
    {
        // Copies the incoming set so that attributes not edited here survive into getAttributes.
        attributes = new SimpleAttributeSet(set);
        // When the set has no family or size, StyleConstants falls back to its own defaults, so
        // the boxes always receive a value.
        String family = StyleConstants.getFontFamily(set);
        fontNameBox.setSelectedText(family);
        int size = StyleConstants.getFontSize(set);
        fontSizeBox.setSelectedNumber(size);
        boldBox.setSelected(StyleConstants.isBold(set));
        italicBox.setSelected(StyleConstants.isItalic(set));
        colorButton.setColor(StyleConstants.getForeground(set));
        // Called once after every control is loaded, so the preview matches the whole set whether
        // or not setting the controls fired their listeners.
        updatePreview();
    }

    public AttributeSet getAttributes()
    {
        // If nothing was loaded yet, the five edited keys go into a fresh empty set.
        if (attributes == null)
            attributes = new SimpleAttributeSet();
        // Only these five keys are overwritten, and the held set itself is returned rather than a
        // copy, so changes the caller makes to it reach this panel.
        StyleConstants.setFontFamily(attributes, fontNameBox.getSelectedText());
        StyleConstants.setFontSize(attributes, fontSizeBox.getSelectedNumber());
        StyleConstants.setBold(attributes, boldBox.isSelected());
        StyleConstants.setItalic(attributes, italicBox.isSelected());
        StyleConstants.setForeground(attributes, colorButton.getColor());
        return attributes;
    }

    private void updatePreview()
    {
        String family = fontNameBox.getSelectedText();
        int size = fontSizeBox.getSelectedNumber();
        // A non-positive size leaves the preview showing its previous font.
        if (size <= 0)
            return;
        // Flags combine by OR: bold and italic together give Font.BOLD | Font.ITALIC = 1 | 2 = 3.
        int style = 0;
        if (boldBox.isSelected())
            style |= Font.BOLD;
        if (italicBox.isSelected())
            style |= Font.ITALIC;
        Font font = new Font(family, style, size);
        previewLabel.setFont(font);
        previewLabel.setForeground(colorButton.getColor());
        previewLabel.repaint();
    }

    public Component getComponent()
    {
        return this;
    }

    public void onValueChanged(Object value)
    {
        // A null value is replaced by a new SMDFont, so the controls are loaded from that object's
        // attributes. A value of any other type leaves the panel unchanged.
        if (value == null)
            value = new SMDFont();
        if (value instanceof AttributeSet)
            setAttributes((AttributeSet) value);
        else if (value instanceof SMDFont)
            setAttributes(((SMDFont) value).getAttributes());
    }

    public Object getValue()
    {
        AttributeSet set = getAttributes();
        // Each call builds a new SMDFont from the panel's current control values.
        return new SMDFont(set);
    }

    public boolean isValueValid()
    {
        return true;
    }

    public void attach(CellEditorPanel psf)
    {
    }

    /**
     * Shadows the imported ColorButton inside this class, so the colorButton field gets this
     * subclass, and picking a colour redraws the preview just as the other controls do.
     */
    private class ColorButton extends com.prinonex.ui.ColorButton
    {
        public ColorButton()
        {
            super();
        }

        @Override
        public void onColorChanged(Color color)
        {
            updatePreview();
        }
    }
}
