package com.prinonex.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;

/**
 * Tiling checkerboard pattern drawn with two alternating colors over a
 * background color.
 */
class CheckerPattern {

	/** Size of the tile. */
	private static final int SIZE = 64;

	/** Size of the pattern. */
	private static Dimension size = new Dimension(SIZE, SIZE);

	/** Image that contains the pattern. */
	private transient Image image;

	/** Color of the foreground. */
	private Color foreground;

	/** Alternate color of the foreground. */
	private Color alternate;

	/** Color of the background. */
	private Color background;

	/** Graphics configuration for the image. */
	private GraphicsConfiguration graphicsConfig;

	/**
	 * Creates a new checker pattern with the given colors.
	 * 
	 * @param gc
	 *            the graphics configuration to be used when creating the
	 *            pattern image. May be <code>null</code>, in which case an
	 *            indexed color image is used
	 * @param foreground
	 *            main color of the squares
	 * @param alternate
	 *            alternate color of the squares
	 * @param background
	 *            colors of the background
	 */
	public CheckerPattern(GraphicsConfiguration gc, Color foreground,
			Color alternate, Color background) {
		this.graphicsConfig = gc;
		this.foreground = foreground;
		this.alternate = alternate;
		this.background = background;

		// The image must exist before it is painted; paintPattern draws onto the image field.
		createImage();
		paintPattern();
	}

	/**
	 * Returns whether the pattern matches the given configuration and colors.
	 * 
	 * @param gc
	 *            the graphics configuration to be compared
	 * @param foreground
	 *            main color of the squares
	 * @param alternate
	 *            alternate color of the squares
	 * @param background
	 *            colors of the background
	 * @return <code>true</code> if the values match
	 */
	public boolean matches(GraphicsConfiguration gc, Color foreground,
			Color alternate, Color background) {
		// Null configurations match only each other. The colors are compared with equals, so all
		// three colors of this pattern must be non-null.
		if (graphicsConfig != null) {
			if (!graphicsConfig.equals(gc)) {
				return false;
			}
		} else if (gc != null) {
			return false;
		}
		return this.foreground.equals(foreground)
				&& this.alternate.equals(alternate)
				&& this.background.equals(background);
	}

	/**
	 * Returns the image of the pattern.
	 * 
	 * @return an image containing the checkerboard pattern
	 */
	public Image getImage() {
		return image;
	}

	/**
	 * Returns the size of the pattern.
	 * 
	 * @return dimensions of the pattern
	 */
	public Dimension getSize() {
		// The dimension is shared by every instance and could be changed by callers.
		return size;
	}

	/**
	 * Fills the bitmap with the checker pattern.
	 */
	private void paintPattern() {
		Graphics graphics = image.getGraphics();
		graphics.setColor(background);
		graphics.fillRect(0, 0, SIZE, SIZE);
		graphics.setColor(foreground);
		// Each 4x4 cell gets foreground pixels at (0,0) and (2,2); for example, cell x=4,y=8 sets
		// (4,8) and (6,10). The 64-pixel tile holds exactly 16x16 cells, so it tiles without
		// seams.
		for (int x = 0; x < SIZE; x += 4) {
			for (int y = 0; y < SIZE; y += 4) {
				graphics.drawLine(x, y, x, y);
				graphics.drawLine(x + 2, y + 2, x + 2, y + 2);
			}
		}
		graphics.setColor(alternate);
		// Alternate pixels fill the other two diagonal positions, (1,1) and (3,3), leaving the
		// remaining background pixels showing.
		for (int x = 0; x < SIZE; x += 4) {
			for (int y = 0; y < SIZE; y += 4) {
				graphics.drawLine(x + 1, y + 1, x + 1, y + 1);
				graphics.drawLine(x + 3, y + 3, x + 3, y + 3);
			}
		}
		graphics.dispose();
	}

	/**
	 * Creates the image for the pattern, either with the given configuration or
	 * using an indexed color model.
	 */
	private void createImage() {
		if (graphicsConfig != null) {
			image = graphicsConfig.createCompatibleImage(SIZE, SIZE);

		} else {
			// The palette order sets the index each color gets: background 0, foreground 1,
			// alternate 2. With 8 bits and 3 entries, only these colors can be stored.
			int[] colors = new int[3];
			colors[0] = background.getRGB();
			colors[1] = foreground.getRGB();
			colors[2] = alternate.getRGB();
			IndexColorModel model = new IndexColorModel(8, 3, colors, 0, false,
					-1, DataBuffer.TYPE_BYTE);
			image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_BYTE_INDEXED,
					model);
		}
	}
}
