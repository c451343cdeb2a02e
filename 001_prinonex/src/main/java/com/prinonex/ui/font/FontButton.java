package com.prinonex.ui.font;

import com.prinonex.common.SMDFont;
import com.prinonex.ui.CellEditorPanel;

import java.awt.Component;

/**
 * Popup field that edits an SMDFont through a FontChooserPanel; the value it holds is the SMDFont
 * built by that panel.
 */
public class FontButton extends CellEditorPanel
{
    public FontButton(Component anchor)
    {
        super(anchor, new FontChooserPanel(), true, "Reset");
        setEnabledState(false, true, true);
    }

    public SMDFont getSelectedFont()
    {
        // Cast assumes the current value is an SMDFont or null.
        return (SMDFont) getCurrentValue();
    }

    public void setSelectedFont(SMDFont font)
    {
        applyValue(font);
    }
}
