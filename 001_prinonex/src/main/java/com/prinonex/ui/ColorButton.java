package com.prinonex.ui;

import com.prinonex.common.SMDResourceBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;
import javax.swing.border.EtchedBorder;

/**
 * Panel that shows a button with a colored background and provides a color chooser dialog
 * for selecting a new color.
 *
 */
public class ColorButton extends JPanel {

	/**
	 * Holds the selected color; the swatch background always mirrors it through setColor.
	 */
	private Color color;
	private JButton swatch;
	private JColorChooser chooser;
	private JDialog dialog;

	/**
	 * Constructor.
	 */
	public ColorButton() {
		this.buildUi();
		this.setColor(Color.black);
	}
	
	/**
	 * Returns the current selected color.
	 * 
	 * @return Color
	 */
	public Color getColor() {
		return this.color;
	}

	/**
	 * Sets the selected color.
	 * 
	 * @param color
	 */
	public void setColor(Color color) {
		// A null color is stored as is and clears the swatch background.
		this.color = color;
		this.swatch.setBackground(this.color);
	}
	
	public Color getSelectedColor() {
		return getColor();
	}

	public void setSelectedColor(Color color) {
		setColor(color);
	}

	/**
	 * Called to notify listeners when the color changed.
	 */
	protected void onColorChanged(Color newColor) {
		// no-op
	}

	/**
	 * Builds the UI.
	 */
	protected void buildUi() {
		this.setLayout(new BorderLayout(0,0));
				
		this.swatch = new ResourceButton();
		
		this.swatch.setToolTipText(SMDResourceBundle.getInstance().getCommonString("SMDColorChooser.tooltip"));
		ToolTipManager.sharedInstance().registerComponent(this.swatch);
		this.swatch.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		this.swatch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser and dialog are created on first click and reused afterwards, so
				// choices made in one opening do not carry over unless accepted.
				if (chooser==null) chooser = createChooser();
				if (dialog == null) {
					// The dialog is modal, so setVisible blocks until it closes. Only the OK
					// listener updates the color; cancel passes null and leaves it unchanged.
					dialog = JColorChooser.createDialog(swatch, 
										 SMDResourceBundle.getInstance().getCommonString("SMDColorChooser.title"), 
										 true, 
										 chooser, 
										 new ActionListener() {
											 public void actionPerformed(ActionEvent evt) {
												 setColor(chooser.getColor());
												 // Called after setColor, so subclasses overriding
												 // this see getColor already equal to newColor.
												 onColorChanged(chooser.getColor());
											 }
										 }, 
										 null);
				}
				// Loads the current color each time so the dialog starts from what the swatch
				// shows rather than from the last chooser state.
				chooser.setColor(getColor());
				dialog.setVisible(true);
			}
		});
		this.add(this.swatch);
		this.setPreferredSize(new Dimension(100,20));
	}

	/**
	 * Creates the color chooser.
	 */
	private JColorChooser createChooser() {
		return new JColorChooser();
	}
	
	/**
	 * Opens a frame showing a single swatch.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		JPanel panel = new JPanel();
		panel.add(new JLabel("Bg Color"));
		panel.add(new ColorButton());
		frame.getContentPane().add(panel);
		frame.setSize(400,400);
		frame.setVisible(true);
	}
	
}
