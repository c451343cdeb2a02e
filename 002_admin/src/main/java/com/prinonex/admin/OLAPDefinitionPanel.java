package com.prinonex.admin;

import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.OLAPDefinition;
import com.prinonex.ui.BasePanel;
import com.prinonex.ui.CheckBoxField;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.GridItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;


/**  Tab for defining olap definition options.
 */
public class OLAPDefinitionPanel extends BasePanel {

	private ReportController controller;
    private CheckBoxField showDesignerBox;
    private CheckBoxField enableDesignerBox;

	/**  Create the panel.
	 */
	public OLAPDefinitionPanel(ReportController controller) {
		this.controller = controller;
		initComponents();
	}
	
	/**  Load olap definition options into the panel.
	 *  @param details  the report config to load
	 */
	public void loadFromDetails(AdminReportDetails details) {
		// With no report, a fresh OLAPDefinition supplies the defaults for both boxes.
		OLAPDefinition definition = null;
		if (details != null) {
			definition = details.getOLAPDefinition();
		}
		else {
			definition = new OLAPDefinition();
		}
		
		// The show box is set after the enable box; the enable box's listener runs only on user
		// action, so loading does not gray out or clear the show box.
		enableDesignerBox.setSelected(definition.isEnableDesigner());
		showDesignerBox.setSelected(definition.isShowDesigner());
	}
	
	/**  Save olap definition options on the panel.
	 *  @param details  the report config to save to
	 */
	public void saveToDetails(AdminReportDetails details) {
		OLAPDefinition definition = details.getOLAPDefinition();
		// Writes into the details' own OLAPDefinition, so the caller sees the change without a
		// return value.
		definition.setEnableDesigner(enableDesignerBox.isSelected());
		definition.setShowDesigner(showDesignerBox.isSelected());
	}

	/**  Check for changes.
	 *  @param details  report with original report for comparison
	 *  @returns true if there are differences
	 */
	public boolean hasChanges(AdminReportDetails details) {
		OLAPDefinition definition = details.getOLAPDefinition();
		if (definition.isShowDesigner() != showDesignerBox.isSelected() ||
			definition.isEnableDesigner() != enableDesignerBox.isSelected()) {
			return true;
		}
		return false;
	}

	/**  Disable editing of the panel.
	 */
	@Override
	public void setEnabled(boolean status) {
		// This enables both boxes together, so show can be enabled again even when enable is
		// unchecked, until the user toggles enable.
		DialogUtils.setComponentsEnabled(status, new JComponent[] {
			enableDesignerBox, showDesignerBox
		});
	}


	/**  Check if this tab is available.
	 */
	public boolean isAvailable() {
		return true;
	}

	/**  Initialize the components on the panel.
	 */
	public void initComponents() {
        enableDesignerBox = new CheckBoxField("OLAPDefinitionPanel.enableDesigner", Color.white);
        enableDesignerBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Show designer only makes sense when the designer is enabled, so unchecking
				// enable also clears show.
				if (enableDesignerBox.isSelected()) {
					showDesignerBox.setEnabled(true);
				} else {
					showDesignerBox.setEnabled(false);
					showDesignerBox.setSelected(false);
				}
			}
        });

        showDesignerBox = new CheckBoxField("OLAPDefinitionPanel.showDesigner", Color.white);
        
		BasePanel mainPanel = new BasePanel();
		GridItem.layout(mainPanel, new GridItem[] {
				new GridItem(enableDesignerBox, 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0),
				new GridItem(showDesignerBox, 0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0),
		});
		this.add(mainPanel, BorderLayout.NORTH);
	}

}
