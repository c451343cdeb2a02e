package com.prinonex.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * A tiled background icon.  It fills its area with a checker pattern
 * image, sharing one pattern per graphics configuration and color set.
 */
class TiledBackgroundIcon implements Icon
{
  // Fields
  // ======

  /**
   * Pre-computed half-width.
   */
  protected int halfWidth;
  /**
   * Pre-computed half-height.
   */
  protected int halfHeight;

  /**
   * Highlight color of the pattern.
   */
  protected Color highlightColor;
  /**
   * Dark shadow color of the pattern.
   */
  protected Color darkShadowColor;
  /**
   * Shadow color of the pattern.
   */
  protected Color shadowColor;

  /**
   * Shared by all instances, so icons on the same configuration with the same colors reuse one
   * pattern.
   */
  protected static Vector<CheckerPattern> tileCache = new Vector<>();
  /**
   * The last pattern this icon painted with; it is checked before the shared cache is scanned.
   */
  protected CheckerPattern tile;

  // Constructors
  // ============

  public TiledBackgroundIcon(Dimension inDimension)
  {
    this(inDimension.width, inDimension.height);
  }

  public TiledBackgroundIcon(int inWidth, int inHeight)
  {
    this(inWidth, inHeight, MetalLookAndFeel.getPrimaryControlHighlight(),
                            MetalLookAndFeel.getPrimaryControlDarkShadow(),
                            MetalLookAndFeel.getPrimaryControlShadow());
  }

  public TiledBackgroundIcon(int inWidth, int inHeight,
                             Color inHighColor, Color inDarkColor,
                             Color inLowColor)
  {
    setSize(inWidth, inHeight);
    setColors(inHighColor, inDarkColor,    inLowColor);
  }

  /**
   * Returns a pattern matching the configuration and colors, creating and caching one when the
   * cache has none.
   */
  private CheckerPattern findTile(GraphicsConfiguration inConfiguration,
                                  Color inHighColor,
                                  Color inDarkColor,
                                  Color inLowColor)
  {
    if (tile != null && tile.matches(inConfiguration, inHighColor, inDarkColor, inLowColor))
    {
      return tile;
    }

    CheckerPattern found = null;
    for (Enumeration e=tileCache.elements(); e.hasMoreElements(); )
    {
      CheckerPattern aPattern = (CheckerPattern)e.nextElement();
      if (aPattern.matches(inConfiguration, inHighColor, inDarkColor, inLowColor))
      {
        found = aPattern;
        break;
      }
    }

    // No match - create it.
    if (found == null)
    {
      // Built from the instance fields; paintIcon passes those same fields, so the new pattern
      // matches the lookup.
      found = new CheckerPattern(inConfiguration, highlightColor, darkShadowColor, shadowColor);

      tileCache.addElement(found);
    }

    return found;
  }

  /**
   * Changes the dimension of this background icon.
   *
   * @param inDimension new dimension to apply for this background icon.
   */
  public void setSize(Dimension inDimension)
  {
    setSize(inDimension.width, inDimension.height);
  }

  /**
   * Changes the width and height of this background icon.
   *
   * @param inWidth new width to apply for this background icon.
   * @param inHeight new height to apply for this background icon.
   */
  public void setSize(int inWidth, int inHeight)
  {
    // Stored halved; getIconWidth and getIconHeight double it again.
    halfWidth = inWidth / 2;
    halfHeight = inHeight / 2;
  }

  /**
   * Sets the colors for this instance of the background icon.
   *
   * @param inHighlightColor the highlight color of the pattern.
   * @param inDarkColor the dark shadow color of the pattern.
   * @param inShadowColor the shadow color of the pattern.
   */
  public void setColors(Color inHighlightColor, Color inDarkColor, Color inShadowColor)
  {
    highlightColor = inHighlightColor;
    darkShadowColor = inDarkColor;
    shadowColor = inShadowColor;
  }

  /**
   * Draws the icon at the specified location.
   *
   * @param inComponent target component.
   * @param inGraphics graphics object to paint into.
   * @param inX x coordinate of where to paint the icon.
   * @param inY y coordinate of where to paint the icon.
   */
  public void paintIcon(Component inComponent, Graphics inGraphics, int inX, int inY)
  {
    // Looked up on every paint because the device or colors may have changed. Non-2D graphics use
    // a null configuration.
    tile = findTile(inGraphics instanceof Graphics2D ? ((Graphics2D)inGraphics).getDeviceConfiguration() : null, highlightColor, darkShadowColor, shadowColor);

    int tileWidth = tile.getSize().width;
    int tileHeight = tile.getSize().height;

    int iconWidth = getIconWidth();
    int iconHeight = getIconHeight();

    int endX = inX + iconWidth;
    int entY = inY + iconHeight;

    // Tiles start at the icon origin. Partial tiles at the right and bottom draw only their
    // top-left w x h part; a 10-wide icon with 8-wide tiles draws one full tile and one 2 pixels
    // wide. Tile sizes must be positive or the loops never advance.
    for (int y=inY; y<entY; y+=tileHeight)
    {
      int h = Math.min(entY - y, tileHeight);
      for (int x=inX; x<endX; x+=tileWidth)
      {
        int w = Math.min(endX - x, tileWidth);
        inGraphics.drawImage(tile.getImage(), x, y, x+w, y+h, 0,0,w,h, null);
      }
    }
  }

  /**
   * Gets the width of this icon.
   *
   * @return the width of the icon.
   */
  public int getIconWidth()
  {
    // Always even: a width of 11 is stored as 5 and reported as 10.
    return halfWidth * 2;
  }

  /**
   * Gets the height of this icon.
   *
   * @return the height of the icon.
   */
  public int getIconHeight()
  {
    return halfHeight * 2;
  }
}
