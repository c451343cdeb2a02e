/*
 * Replaces the standard split pane UI with a Metal split pane UI whose divider is a
 * CustomSplitDivider, so the custom divider is used from construction onward.
 */
package com.prinonex.ui;

import java.awt.Component;

import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.metal.MetalSplitPaneUI;

public class CustomSplitPane extends JSplitPane {

	public CustomSplitPane(int newOrientation, Component newLeftComponent,
			Component newRightComponent) {
		super(newOrientation, newLeftComponent, newRightComponent);
	}
	
	@Override
	public void updateUI() {
		setUI(new MetalSplitPaneUI() {
			@Override
			public BasicSplitPaneDivider createDefaultDivider() {
				return new CustomSplitDivider(this);
			}
		});
		// Revalidate so the layout picks up the new UI's divider.
		revalidate();
	}

}
