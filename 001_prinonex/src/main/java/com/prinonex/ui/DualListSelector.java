package com.prinonex.ui;

import com.prinonex.common.SMDResourceBundle;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

/**
 * Panel with two selectable lists and arrows to move items between the two lists.
 */
public class DualListSelector<V> extends JPanel {

  private FilterableListPanel<V> leftList;
  private FilterableListPanel<V> rightList;
  private JButton                  rightButton;
  private JButton                  leftButton;
  private String                   leftTitle;
  private String                   rightTitle;
  private JPanel                   extraPanel;

  /**
   * Constructor
   * @param leftLabel the title of the left list
   * @param rightLabel the title of the right list
   */
  public DualListSelector(final String leftLabel, final String rightLabel) {
    this(leftLabel, rightLabel, false);
  }

  /**
   * Constructor
   * @param leftLabel the title of the left list
   * @param rightLabel the title of the right list
   */
  public DualListSelector(final String leftLabel, final String rightLabel, final boolean isRandomAccess) {
    leftTitle = leftLabel;
    rightTitle = rightLabel;
    buildUi();
  }

  private void buildUi() {
    // Create the buttons and assign listeners
    final ImageIcon rightImage = new ImageIcon(SMDResourceBundle.getInstance().getImage("/com/prinonex/ui/RightArrow.gif")); //$NON-NLS-1$
    rightButton = new JButton(rightImage);
    rightButton.setName("Right"); //$NON-NLS-1$
    rightButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent event) {
        // The right arrow moves the left selection to the right list, the left arrow does the
        // reverse.
        moveSelected(leftList.getList());
      }
    });
    rightButton.setMargin(new Insets(1,1,1,1));

    final ImageIcon leftImage = new ImageIcon(SMDResourceBundle.getInstance().getImage("/com/prinonex/ui/LeftArrow.gif")); //$NON-NLS-1$
    leftButton = new JButton(leftImage);
    leftButton.setName("Left"); //$NON-NLS-1$
    leftButton.setMargin(new Insets(1,1,1,1));
    leftButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent event) {
        moveSelected(rightList.getList());
      }
    });

    // Create the left list with title
    final JLabel leftL = new JLabel(leftTitle);
    leftList = new FilterableListPanel<V>(true, true);
    leftList.getList().addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(final MouseEvent event) {
        // Double click moves the clicked selection, so the first click must have selected it.
        if (event.getClickCount() >= 2) {
          moveSelected(leftList.getList());
        }
      }
    });

    // Create the right list with title
    final JLabel rightL = new JLabel(rightTitle);
    rightList = new FilterableListPanel<V>(true, true);
    rightList.getList().addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(final MouseEvent event) {
        if (event.getClickCount() >= 2) {
          moveSelected(rightList.getList());
        }
      }
    });

    int col = 0;
    int row = -1;
    extraPanel = createExtraPanel();
    int gridw = 5;

    // Transfer between lists code setup below
    int transferGridX = 2;
    final double weightButtonsX = 0.0;
    final int anchorType = GridBagConstraints.CENTER;
    final int fillType = GridBagConstraints.NONE;
    int padding = 1;
    int paddingX = 0;
    int paddingY = 0;
    
    // Lists take columns 0 to 1 and 3 to 4, arrows sit in column 2 on rows 2 and 3, and the left
    // list gets 0.6 of extra width.
    GridItem.addComponents(this, 
        new GridItem[] {
            new GridItem(leftL,          col, ++row, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, GridItem.LIST_SPACING,  0, 0),
            new GridItem(rightL,         3, row, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, GridItem.LIST_SPACING,  0, 0),
            new GridItem(leftList,       col, ++row, 2, 4, 0.6, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, GridItem.LIST_SPACING,  0, 0),
            new GridItem(rightList,      3, row, 2, 4, 0.4, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, GridItem.LIST_SPACING, 0, 0),
            new GridItem(rightButton,    transferGridX, ++row, 1,  1, weightButtonsX, 0.0, anchorType, fillType, GridItem.BUTTON_SPACING, 0,padding),
            new GridItem(leftButton,     transferGridX, ++row, 1,  1, weightButtonsX, 0.0, anchorType, fillType, GridItem.BUTTON_SPACING, 0,padding),
            // the lists span four rows, so the extra panel goes below them
            new GridItem(extraPanel, 0,row + 2,gridw,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,GridItem.BUTTON_SPACING,paddingX,paddingY)
        });

    this.setBorder(new EtchedBorder());
    this.setPreferredSize(new Dimension(400, 250));
  }
  
  protected JPanel createExtraPanel() {
    return new JPanel();
  }

  /**
   * Reset both of the lists using the same source collection
   */
  public void resetItems(final List<V> mainItems) {
    // With a null selected list the right list is set to null items and nothing is removed from
    // the left.
    setItems(mainItems, null);
  }

  /**
   * Reset both of the lists using different source collections
   */
  public void setItems(final List<V> mainItems, final List<V> selected) {
    setLeftItems(mainItems);
    setRightItems(selected);
  }

  /**
   * Reset the items in the left hand list
   */
 public void setLeftItems(final List<V> mainItems) {
    leftList.setItems(mainItems);
  }

  /**
   * Set the list of items to show in the Right List
   */
 public void setRightItems(final List<V> selected) {
    // Items already in the left list are taken out so one item does not appear on both sides.
    rightList.setItems(selected);

    //Remove selected items from the left list also if any
    if (selected != null) {
      List<V> leftItems = this.leftList.getItems();  
      for (Object item : selected) {
        // Removal uses equals and removes one occurrence per selected item.
        leftItems.remove(item);
      }
      setLeftItems(leftItems);
    }
  }
 
  /**
   * Move the selected items in the given source list to the opposite list, 
   * removing them from their original location.
   * @param from the source list to move selected items from
   */
  public void moveSelected(final JList from) {
    // Selected values are copied first because the source list is changed in the loop below.
    List<Object> selected = new ArrayList<Object>();
    Object[] selectedValues = from.getSelectedValues();
    if (selectedValues != null) {
      for (Object o : selectedValues) {
        selected.add(o);
      }
    }
    
    List<V> leftItems = leftList.getItems();
    List<V> rightItems = rightList.getItems();


    // Only a list owned by this panel moves anything; another JList is ignored.
    if (from == leftList.getList()) {
      for (int i=0; i< selected.size(); i++) {
        leftItems.remove(selected.get(i));
        // Moving skips duplicates, so an item already on the target side is only removed from the
        // source.
        if (rightItems.indexOf(selected.get(i)) == -1){ // push right only if it doesn't exist
          rightItems.add((V)selected.get(i));
        }
      }
    }

    if (from == rightList.getList()) {
      for (int i=0; i< selected.size(); i++) {
        rightItems.remove(selected.get(i));
        if (leftItems.indexOf(selected.get(i)) == -1){ // Add to left list only if it doesn't exist already. 
          leftItems.add((V)selected.get(i));
        }
      }

    }

    // Both lists are reset so the filtered views show the changed items.
    leftList.setItems(leftItems);
    rightList.setItems(rightItems);
  }


  public List<V> getRightItems() {
    return rightList.getItems();
  }

  // The admin client calls the same operations under these names.

  public void setValues(final List<V> mainItems, final List<V> selected) {
    setItems(mainItems, selected);
  }

  public void setChoices(final List<V> mainItems, final List<V> selected) {
    setItems(mainItems, selected);
  }

  public void setChoices(final List<V> mainItems) {
    setLeftItems(mainItems);
  }

  public void setSelectedChoices(final List<V> selected) {
    setRightItems(selected);
  }

  public List<V> getSelectedValues() {
    return getRightItems();
  }

  public List<V> getSelectedChoices() {
    return getRightItems();
  }

}
