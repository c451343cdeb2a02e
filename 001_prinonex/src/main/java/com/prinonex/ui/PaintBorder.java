/*
 * Border that fills its area either by repeating an image or with a Paint, the image taking
 * precedence when one was given. Its insets are zero, so it reserves no space around the
 * component.
 */
package com.prinonex.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.image.BufferedImage;

import javax.swing.border.Border;

public class PaintBorder implements Border
{
  private Paint paint;
  private BufferedImage image;

  public PaintBorder(BufferedImage inBackgroundImage)
  {
      image = inBackgroundImage;
  }

  public PaintBorder(Paint inPaint)
  {
      paint = inPaint;
  }

  public void paintBorder(Component inComponent, Graphics inGraphics, int inX, int inY, int inWidth, int inHeight)
  {
    if (image != null)
    {
      // Example: width 100 and an image 30 wide draw copies at x 0, 30, 60 and 90, all at y 0 in
      // one row.
      for (int currentX=0; currentX<inWidth; currentX+=image.getWidth())
      {
        inGraphics.drawImage(image, currentX, 0, null);
      }
    }
    else
    {
      ((Graphics2D)inGraphics).setPaint(paint);
      ((Graphics2D)inGraphics).fillRect(inX, inY, inWidth, inHeight);
    }
  }

  public java.awt.Insets getBorderInsets(Component inComponent)
  {
    return new Insets(0, 0, 0, 0);
  }

  public boolean isBorderOpaque()
  {
    return true;
  }
}
