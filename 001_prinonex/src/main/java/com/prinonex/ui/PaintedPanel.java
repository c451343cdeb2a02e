/*
 * JPanel that is always opaque and is coloured either by a plain background Color or by any Paint
 * drawn over the whole panel.
 */
package com.prinonex.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Paint;

import javax.swing.JPanel;

/**
 * Extends JPanel, and can take a color or a paint in the constructor
 * which then fills the panel
*/

public class PaintedPanel extends JPanel
{
    private Paint fillPaint;

    public PaintedPanel()
    {
        this( (Color) null );
    }

    public PaintedPanel( Color color )
    {
        this( new BorderLayout(), color );
    }

    public PaintedPanel(LayoutManager layout)
    {
        this( layout, null );
    }

    public PaintedPanel(LayoutManager layout, Color color )
    {
        super( layout );
        if( color != null )
        {
            setOpaque( true );
            setBackground( color );
            // keep the Synthetica background fully opaque
            this.putClientProperty ("Synthetica.background", color);
            this.putClientProperty ("Synthetica.background.alpha", new Float (1.0f));
        }
        else
        {
            setOpaque( true );
        }
    }
    public PaintedPanel( Paint paint )
    {
        // No layout is passed here, so this panel keeps JPanel's default FlowLayout, while the
        // other constructors use BorderLayout.
        fillPaint = paint;		
        setOpaque( true );
    }
    protected void paintComponent( Graphics g )
    {
        if( fillPaint == null )
        {
            super.paintComponent( g );
        }
        else
        {
            // The normal background is painted first and is then fully covered by fillPaint, so
            // with a Paint the background colour never shows.
            super.paintComponent( g );
            Graphics2D g2d = (Graphics2D) g;
            g2d.setPaint( fillPaint );
            g2d.fillRect( 0, 0, getWidth(), getHeight() );
        }
    }	
}
