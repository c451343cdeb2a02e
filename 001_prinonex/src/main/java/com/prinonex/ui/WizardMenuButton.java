package com.prinonex.ui;

import com.prinonex.common.Utils;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

/**
 * Clicking the button opens a popup of the given choices; subclasses receive the chosen item's
 * text in onItemSelected.
 */
public abstract class WizardMenuButton extends JButton
{
  private JPopupMenu popupMenu;

  public WizardMenuButton(String inTextLabel, String[] inChoiceStrings)
  {
    this(inTextLabel, new ImageIcon(Utils.getImage("/com/prinonex/ui/DownArrow.gif")), inChoiceStrings);
  }

  public WizardMenuButton(String inTextLabel, Icon inIcon, String[] inChoiceStrings)
  {
    super(inTextLabel, inIcon);

    if (inIcon != null)
    {
      // The text goes before the icon, so the arrow sits on the trailing side.
      setHorizontalTextPosition(SwingConstants.LEADING);
      setHorizontalAlignment(CENTER);
      setMargin(new Insets(2,14,2,5));
    }

    setItems(inChoiceStrings);

    addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        showPopup();
      }
    });
  }

  /**
   * Each call replaces the whole popup. A null array gives an empty menu.
   */
  public void setItems(String[] inChoiceStrings)
  {
    popupMenu = new JPopupMenu();

    for (int i=0; inChoiceStrings != null && i<inChoiceStrings.length; i++)
    {
      JMenuItem aMenuItem = new JMenuItem(inChoiceStrings[i]);
      popupMenu.add(aMenuItem);
      aMenuItem.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          // Only the text is passed on, so duplicate choice strings cannot be told apart.
          onItemSelected(((JMenuItem)ae.getSource()).getText());
        }
      });
    }
  }

  private void showPopup()
  {
    Rectangle dropDownButtonBounds = getBounds();

    // A y of the button height opens the popup just below the button.
    popupMenu.show(this, 0, dropDownButtonBounds.height);
  }

  public abstract void onItemSelected(String inItemName);
}
