/*
 * Renders a Swing component off screen into a new image of the component's preferred size, using
 * RGB without alpha unless the caller passes another image type.
 */
package com.prinonex.ui;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public final class ComponentImages {
  private ComponentImages() {
  }

  public static BufferedImage createImage(JComponent component) {
    return createImage(component, BufferedImage.TYPE_INT_RGB);
  }

  public static BufferedImage createImage(JComponent component, int type) {
    Dimension d = component.getPreferredSize();
    // The component is resized to its preferred size first, so it paints at that size even if it
    // was never laid out or shown.
    component.setSize(d);

    BufferedImage image = new BufferedImage(d.width, d.height, type);
    Graphics2D g = image.createGraphics();
    g.fillRect(0, 0, image.getWidth(), image.getHeight());
    component.paint(g);

    return image;
  }
}
