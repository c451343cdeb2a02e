/*
 * Border that paints a filled rounded rectangle over the component's whole area and outlines it,
 * reserving radius pixels on every side.
 */
package com.prinonex.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.RoundRectangle2D;

import javax.swing.border.Border;

public class RoundedBorder implements Border
{
//	 the radius for the rounded corners
	private int radius;

	// the color used to fill the border
	private Color fillColor;

	// the color used to draw the border
	private Color lineColor;

	public RoundedBorder(Color fill, int radius) {
		this(fill, radius, Color.black);
	}

	public RoundedBorder(Color paint, int radius, Color lineColor) {
		this.fillColor = paint;
		this.lineColor = lineColor;
		this.radius = radius;
	}

	public Insets getBorderInsets(Component c) {
		// The inset equals radius on every side, so radius 8 keeps content 8 pixels from each
		// edge.
		return new Insets(radius, radius, radius, radius);
	}

	public boolean isBorderOpaque() {
		return true;
	}

	public void paintBorder(Component c, Graphics graphics, int x, int y,
			int width, int height) {
		
		Graphics2D g = (Graphics2D) graphics;
		g.setColor( fillColor );
		// radius is passed as both arc width and arc height, which are the diameters of the corner
		// arcs, so the visible corner curve has half this radius. The size is reduced by one so
		// the outline's right and bottom edges stay inside the area.
		RoundRectangle2D.Double roundedRect = new RoundRectangle2D.Double(x,
				y, width - 1, height - 1, radius, radius);
		((Graphics2D) graphics).fill(roundedRect);
		g.setColor(lineColor);
		g.draw(roundedRect);
	}
}
