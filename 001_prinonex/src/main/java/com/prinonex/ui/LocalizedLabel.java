package com.prinonex.ui;

import com.prinonex.common.SMDResourceBundle;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.ToolTipManager;

public class LocalizedLabel extends JLabel {

  // Pass in a resource bundle key for the label text.
  public LocalizedLabel(String str) {
    super(SMDResourceBundle.getInstance().getLabel(str));
    ToolTipManager.sharedInstance().registerComponent(this);
  }

  /**
   * Here the text is used as is, not looked up as a key.
   */
  public LocalizedLabel(String str, boolean bold) {
    super(str);
    if (bold) {
      Font f = getFont();
      setFont(f.deriveFont(f.getStyle() | Font.BOLD));
    }
    ToolTipManager.sharedInstance().registerComponent(this);
  }

  /**
   * Replaces the style outright, and this label is not registered for tooltips.
   */
  public LocalizedLabel(String resourceKey, int style) {
    super(SMDResourceBundle.getInstance().getLabel(resourceKey));
    setFont(getFont().deriveFont(style));
  }

}
