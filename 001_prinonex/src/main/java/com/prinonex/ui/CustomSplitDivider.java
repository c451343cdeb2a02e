/*
 * Draws a split-pane divider as a solid fill in one resource-bundle color, with a tiled
 * checker-pattern icon on top, and supplies its own arrow-shaped one-touch buttons. paint picks
 * the focused or unfocused icon according to whether the split pane holds focus. It fills the
 * clip, tiles the icon inside a border and the insets, then lets the superclass paint the child
 * buttons. Each button draws a small pixel map whose cell values index a color array, and
 * OneTouchLayout places the buttons along the divider or moves them out of view when the pane is
 * not one-touch expandable.
 */
package com.prinonex.ui;

import com.prinonex.common.SMDResourceBundle;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JSplitPane;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class CustomSplitDivider extends BasicSplitPaneDivider
{
  /**
   * Also read by both anonymous buttons, which fill their whole area with it before drawing the
   * arrow.
   */
  private Color dividerColor;
  private TiledBackgroundIcon unfocusedIcon;
  private TiledBackgroundIcon focusedIcon;
  /**
   * Width of the fill-colored frame that paint leaves on every side of the tiled icon.
   */
  private int borderWidth;
  /**
   * Color to use for offsetting the background.
   */
  private Color unfocusedColor;
  /**
   * Color to use for offsetting the background.
   */
  private Color focusedColor;

  public CustomSplitDivider(BasicSplitPaneUI inUI)
  {
    super(inUI);

    // This single bundle color backs the fill, the icons' dark and shadow colors, both offset
    // colors and the component background, so changing "SplitBarDividerColor" restyles the whole
    // divider.
    dividerColor = SMDResourceBundle.getInstance().getColor("SplitBarDividerColor");
    // The 10x10 size is only a starting value because paint resizes the chosen icon on every call;
    // the two icons differ only in their highlight color.
    unfocusedIcon = new TiledBackgroundIcon(10, 10, MetalLookAndFeel.getControlHighlight(), dividerColor, dividerColor);
    focusedIcon = new TiledBackgroundIcon(10, 10, MetalLookAndFeel.getPrimaryControlHighlight(), dividerColor, dividerColor);
    borderWidth = 2;
    unfocusedColor = dividerColor;
    focusedColor = dividerColor;

    // Replaces the inherited layout, so OneTouchLayout positions the arrow buttons.
    setLayout(new OneTouchLayout());
    setBackground(dividerColor);
  }

  /**
   * Paints the divider.
   *
   * @param inGraphics the <code>Graphics</code> object used for painting
   * @see #setBasicSplitPaneUI
   */
  @Override
  public void paint(Graphics inGraphics)
  {
    TiledBackgroundIcon icon;

    // Focus is checked on the split pane, not on the divider. The arrow buttons report themselves
    // unfocusable, so clicking them does not switch the icon.
    if (splitPane.hasFocus())
    {
      icon = focusedIcon;
      inGraphics.setColor(focusedColor);
    }
    else
    {
      icon = unfocusedIcon;
      inGraphics.setColor(unfocusedColor);
    }

    // Only the clip region is filled, so a partial repaint covers no more than was asked.
    Rectangle clipRect = inGraphics.getClipBounds();
    Insets insets = getInsets();

    // Paint the background first.
    inGraphics.fillRect(clipRect.x, clipRect.y, clipRect.width, clipRect.height);

    // Example: a 10x300 divider with no insets gives a 6x296 icon at (2,2), with a 2-pixel frame
    // of fill color around it. The icon stores halved sizes, so an odd width such as 7 is drawn as
    // 6.
    Dimension size = getSize();
    size.width  -= borderWidth * 2;
    size.height -= borderWidth * 2;
    int x = borderWidth;
    int y = borderWidth;

    // Adjust the size by the insets.
    if (insets != null)
    {
      size.width -= insets.left + insets.right;
      size.height -= insets.top + insets.bottom;
      x += insets.left;
      y += insets.top;
    }

    // The icon is resized on every paint, so the tiled area follows the divider when it is
    // resized.
    icon.setSize(size);
    icon.paintIcon(this, inGraphics, x, y);

    // Paint the arrows next.
    super.paint(inGraphics);
  }

  /** Creates and return an instance of JButton that can be
   * used to collapse the left component in the split pane.
   */
  @Override
  protected JButton createLeftOneTouchButton()
  {
    JButton b = new JButton()
    {
      // Pixel map of the left arrow. Each nonzero value indexes colors below: 1 is the dark-shadow
      // body, 2 the control-info outline and 3 the highlight edge. Rows run along y in a vertical
      // split and along x in a horizontal one.
      private int[][] buffer = {{0,0,0,2,2,0,0,0,0},
                                {0,0,2,1,1,1,0,0,0},
                                {0,2,1,1,1,1,1,0,0},
                                {2,1,1,1,1,1,1,1,0},
                                {0,3,3,3,3,3,3,3,3}};

      // Ignores every border, including one the look and feel installs, so only the drawn arrow
      // shows.
      @Override
      public void setBorder(Border border)
      {}

      @Override
      public void paint(Graphics g)
      {
        if (getSplitPane() != null)
        {
          int blockSize = getOneTouchSize();
          int orientation = getSplitOrientation();
          // Only rows 1 through blockSizeToUse-1 are drawn. At the default size 6 all five map
          // rows appear, while a divider 4 pixels thick shows only the first three.
          int blockSizeToUse = Math.min(getDividerSize(), blockSize);

          // Entry 0 is never drawn because zero cells are skipped; when the button is pressed,
          // entry 1 is replaced by entry 2, so the body takes the outline color.
          Color[] colors = {getBackground(),
                            MetalLookAndFeel.getPrimaryControlDarkShadow(),
                            MetalLookAndFeel.getPrimaryControlInfo(),
                            MetalLookAndFeel.getPrimaryControlHighlight()};
          g.setColor(dividerColor);
          g.fillRect(0, 0, getWidth(), getHeight());

          // Fill in arrow.
          if (getModel().isPressed())
            colors[1] = colors[2];

          // In a vertical split, map columns become x and rows become y, one pixel in from the
          // corner. The other branch swaps the axes, so the same map points along the other
          // direction.
          if (orientation == JSplitPane.VERTICAL_SPLIT)
          {
            for (int counter = 1; counter <= buffer[0].length; counter++)
            {
              for (int counter2 = 1; counter2 < blockSizeToUse; counter2++)
              {
                if (buffer[counter2 - 1][counter - 1] != 0)
                {
                  g.setColor(colors[buffer[counter2 - 1][counter - 1]]);
                  g.drawLine(counter, counter2, counter, counter2);
                }
              }
            }
          }
          else
          {
            for (int counter = 1; counter <= buffer[0].length; counter++)
            {
              for (int counter2 = 1; counter2 < blockSizeToUse; counter2++)
              {
                if (buffer[counter2 - 1][counter - 1] != 0)
                {
                  g.setColor(colors[buffer[counter2 - 1][counter - 1]]);
                  g.drawLine(counter2, counter, counter2, counter);
                }
              }
            }
          }
        }
      }

      // Keeps focus on the split pane, which is what paint tests to choose the icon.
      @Override
      public boolean isFocusable()
      {
        return false;
      }
    };

    b.setRequestFocusEnabled(false);
    // Default cursor over the button instead of the divider's resize cursor; focus and border
    // painting are turned off.
    b.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    b.setFocusPainted(false);
    b.setBorderPainted(false);
    return b;
  }

  /** Creates and return an instance of JButton that can be
   * used to collapse the right component in the split pane.
   */
  @Override
  protected JButton createRightOneTouchButton()
  {
    JButton b = new JButton()
    {
      // Right arrow map with the same color codes: the 2s form the flat outline edge and the 3s
      // the highlighted diagonal, with eight columns against the left map's nine.
      private int[][] buffer = {{2,2,2,2,2,2,2,2},
                                {0,1,1,1,1,1,1,3},
                                {0,0,1,1,1,1,3,0},
                                {0,0,0,1,1,3,0,0},
                                {0,0,0,0,3,0,0,0}};

      @Override
      public void setBorder(Border border)
      {}

      @Override
      public void paint(Graphics g)
      {
        if (getSplitPane() != null)
        {
          int blockSize = getOneTouchSize();
          int orientation = getSplitOrientation();
          int blockSizeToUse = Math.min(getDividerSize(), blockSize);

          Color[] colors = {getBackground(),
                            MetalLookAndFeel.getPrimaryControlDarkShadow(),
                            MetalLookAndFeel.getPrimaryControlInfo(),
                            MetalLookAndFeel.getPrimaryControlHighlight()};
          g.setColor(dividerColor);
          g.fillRect(0, 0, getWidth(), getHeight());

          // Fill in arrow.
          if (getModel().isPressed())
            colors[1] = colors[2];

          // Same drawing as the left button; only the map differs.
          if (orientation == JSplitPane.VERTICAL_SPLIT)
          {
            for (int counter = 1; counter <= buffer[0].length; counter++)
            {
              for (int counter2 = 1; counter2 < blockSizeToUse; counter2++)
              {
                if (buffer[counter2 - 1][counter - 1] != 0)
                {
                  g.setColor(colors[buffer[counter2 - 1][counter - 1]]);
                  g.drawLine(counter, counter2, counter, counter2);
                }
              }
            }
          }
          else
          {
            for (int counter = 1; counter <= buffer[0].length; counter++)
            {
              for (int counter2 = 1; counter2 < blockSizeToUse; counter2++)
              {
                if (buffer[counter2 - 1][counter - 1] != 0)
                {
                  g.setColor(colors[buffer[counter2 - 1][counter - 1]]);
                  g.drawLine(counter2, counter, counter2, counter);
                }
              }
            }
          }
        }
      }

      @Override
      public boolean isFocusable()
      {
        return false;
      }
    };

    b.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    b.setFocusPainted(false);
    b.setBorderPainted(false);
    b.setRequestFocusEnabled(false);
    return b;
  }

  /** Lays out the two one touch buttons of this divider, or hides them
   * when the split pane is not one touch expandable.
   */
  public class OneTouchLayout implements LayoutManager
  {
    public void layoutContainer(Container container)
    {
      JButton leftB = getLeftButton();
      JButton rightB = getRightButton();
      JSplitPane splitPane = getSplitPane();
      int orientation = getSplitOrientation();
      int blockSize = getOneTouchSize();
      int buttonOffset = getOneTouchOffset();
      Insets insets = getInsets();

      // Acts only when both buttons exist and the container is this divider; otherwise the bounds
      // are left untouched.
      if (leftB != null && rightB != null && container == CustomSplitDivider.this)
      {
        // If the one touch expandable is set, use the buttons.
        if (splitPane.isOneTouchExpandable())
        {
          if (orientation == JSplitPane.VERTICAL_SPLIT)
          {
            int extraY = (insets != null) ? insets.top : 0;
            // Button thickness is the divider size minus the insets, capped at getOneTouchSize.
            // Example: divider 10, no insets gives left at (2,0) sized 12x6 and right at (14,0).
            // The right button's position uses the uncapped blockSize, so on a 4-pixel divider the
            // buttons are 8 wide with a 4-pixel gap between them.
            int blockSizeToUse = getDividerSize();
            if (insets != null)
              blockSizeToUse -= (insets.top + insets.bottom);
            blockSizeToUse = Math.min(blockSizeToUse, blockSize);
            // Set the size of the buttons.
            leftB.setBounds(buttonOffset, extraY,
                            blockSizeToUse * 2, blockSizeToUse);
            rightB.setBounds(buttonOffset + blockSize * 2, extraY,
                             blockSizeToUse * 2, blockSizeToUse);
          }
          else
          {
            // Same calculation with x and y swapped for a horizontal split.
            int blockSizeToUse = getDividerSize();
            int extraX = (insets != null) ? insets.left : 0;
            if (insets != null)
              blockSizeToUse -= (insets.left + insets.right);
            blockSizeToUse = Math.min(blockSizeToUse, blockSize);
            // Set the size of the buttons.
            leftB.setBounds(extraX, buttonOffset,
                            blockSizeToUse, blockSizeToUse * 2);
            rightB.setBounds(extraX, buttonOffset + blockSize * 2,
                             blockSizeToUse, blockSizeToUse * 2);
          }
        }
        else
        {
          // The buttons stay children but are moved to 1x1 bounds outside the visible area.
          leftB.setBounds(-5, -5, 1, 1);
          rightB.setBounds(-5, -5, 1, 1);
        }
      }
    }

    /**
     * Contributes no size of its own; add and remove do nothing because the buttons are fetched
     * from the divider at every layout.
     */
    public Dimension minimumLayoutSize(Container c) { return new Dimension(0, 0); }
    public Dimension preferredLayoutSize(Container c) { return new Dimension(0, 0); }
    public void removeLayoutComponent(Component c) {}
    public void addLayoutComponent(String string, Component c) {}
  }

  /**
   * Fixed button thickness, and the 2-pixel offset below, are shared by layout and painting.
   */
  int getOneTouchSize()
  {
    return 6;
  }

  int getOneTouchOffset()
  {
    return 2;
  }

  /**
   * These accessors expose inherited divider fields to the inner layout and the anonymous buttons.
   */
  int getSplitOrientation()
  {
    return orientation;
  }

  JSplitPane getSplitPane()
  {
    return splitPane;
  }

  JButton getLeftButton()
  {
    return leftButton;
  }

  JButton getRightButton()
  {
    return rightButton;
  }
}
