/*
 * Draws a ring of twelve thin bars around the centre of the component and animates it with a Swing
 * Timer that fires every 62 ms. The constructor builds the bars once, in unscaled coordinates, and
 * gives each bar its own grey shade. setBounds derives a transform that centres the bars and
 * scales them by 1.2, and it also works out the on-screen rectangle they cover. Each tick advances
 * frame, which shifts the shade each bar receives, and repaints only that rectangle once it is
 * known. Showing or hiding the component starts or stops the timer.
 */
package com.prinonex.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.Timer;

public class BusySpinner extends JComponent implements ActionListener
{
	private final static int DEFAULT_SEGMENTS = 12;

	private int segments;

	// the scale of the icon
	private double scale = 1.2d;

	private Area segmentAreas[];

	private Rectangle bounds = null, dirtyBounds = null;

	private AffineTransform transform = null;

	private Timer animationTimer = null;

	private Color colors[] = null;

	// next frame animation
	private int frame = 0;

	private boolean paused = false;

	/**	 Creates a new spinner.	 */
	public BusySpinner()
	{
		int i;

		// A 62 ms interval gives about 16 frames a second; the timer runs only between
		// setVisible(true) and setVisible(false).
		animationTimer = new Timer(62, this);
		segments = DEFAULT_SEGMENTS;
		colors = new Color[segments * 2];
		segmentAreas = createSegments(segments);

		// compute the total width/height
		bounds = new Rectangle();
		for (Area area : segmentAreas)
		{
			bounds = bounds.union(area.getBounds());
		}

		// the colors are doubled up so that colors[i + frame] stays in range
		for (i = 0; i < segmentAreas.length; i++)
		{
			// Integer division makes the shades lighten quickly and then level off: i = 0 gives
			// 224 - 128 = 96, i = 1 gives 160, and i = 11 gives 224 - 10 = 214.
			int val = 224 - ( 128 / (i+1) );
			colors[i] = new Color( val, val, val );
			colors[segments+i] = colors[i];
		}

		setOpaque( true );
	}

	/**	 Animate the event.	 */
	public void actionPerformed(ActionEvent evt)
	{
		// frame cycles through 0..segments-1, so colors[i + frame] never reads past index 2 *
		// segments - 2, which is 22 of 0..23.
		if (frame == segments - 1)
		{
			frame = 0;
		}
		else
		{
			frame++;
		}

		if (dirtyBounds != null)
		{
			repaint(dirtyBounds);
		}
		else
		{
			repaint();
		}
	}

	public void setVisible( boolean visible )
	{
		// Any show or hide turns opacity off, so from then on paintComponent skips the background
		// fill and only draws the bars.
		setOpaque( false );
		if( visible )
		{
			animationTimer.start();
		}
		else
		{
			animationTimer.stop();
		}
		super.setVisible( visible );
	}

	public void setBounds(int x, int y, int width, int height)
	{
		super.setBounds(x, y, width, height);

		// scale and center the spinner
		transform = new AffineTransform();
		// The segment geometry is built around the origin, so translating to the middle of the new
		// size and then scaling keeps the ring centred at whatever size the layout gives.
		transform.translate(getWidth() / 2.0, getHeight() / 2.0);
		transform.scale(scale, scale);

		// The union of the segment shapes, mapped through the same transform, is the only region
		// the animation changes, and actionPerformed repaints just that rectangle.
		if (bounds != null)
		{
			Area a = new Area(bounds);
			a.transform(transform);
			// getting the dirty paint bounds now
			dirtyBounds = a.getBounds();
		}

	}
	protected void paintComponent(Graphics g)
	{
		if(!paused)
		{
			Rectangle clip = g.getClipBounds();
			if( isOpaque() )
			{
				g.setColor(getBackground());
				g.fillRect( clip.x, clip.y, clip.width, clip.height );
			}
			Graphics2D g2d = (Graphics2D) g.create();
			// enable anti-aliasing
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.transform(this.transform);
			for (int i = 0; i < segmentAreas.length; i++)
			{
				// Bar i takes shade (i + frame) mod 12 through the doubled array, so each tick
				// moves the whole shade pattern along by one bar.
				g2d.setColor(colors[i+frame]);
				g2d.fill(segmentAreas[i]);
			}
		}
	}

	/* creates a set of segments that each have a rotated transform */
	private static Area[] createSegments( int n )
	{
		Area segments[];
		Point2D.Double center = new Point2D.Double( 0.0, 0.0 );

		// the vertical offset of each segment
		double dist = 0.4;

		segments = new Area[n];
		
		// One twelfth of a full turn, 30 degrees, separates neighbouring bars.
		double angle = 2 * Math.PI / n;

		for (double current = 0; current < n; current += 1)
		{
			Area a = createSegment();

			AffineTransform key = AffineTransform.getTranslateInstance( center.getX(),
					center.getY());

			AffineTransform center2 = AffineTransform.getTranslateInstance( 2.0, -dist);

			AffineTransform tr = AffineTransform.getRotateInstance(-current * angle, center.getX(),
							center.getY());

            AffineTransform composite = new AffineTransform();
            // compute the composed transform
            composite.concatenate(key);
            composite.concatenate(center2);


			// Each 6 x 1 bar is first moved 2 units out from the centre (and 0.4 up) and only then
			// rotated about the origin, so the bars point outward like clock ticks; rotating first
			// would leave every bar around the same point.
			a.transform(composite);
			a.transform( tr );

			segments[(int) current] = a;
		}
		return segments;
	}
	
	/* A single segment, drawn as a thin bar */
	private static Area createSegment()
	{
        Rectangle2D.Double roundedRect = new Rectangle2D.Double(0.0d, 0.0d, 6.0d, 1.0d);
        return new Area(roundedRect);
	}

	public void start(){
		setVisible(true);
	}
	public void stop(){
		setVisible(false);
	}

}
