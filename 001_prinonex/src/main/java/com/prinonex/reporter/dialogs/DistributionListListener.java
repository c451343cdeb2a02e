package com.prinonex.reporter.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * When a schedule is marked for a distribution list, the mail editor's column lists are filled
 * from the report's columns.
 */
class DistributionListListener implements ActionListener {
	private final ScheduleWizardStep step;

	DistributionListListener(ScheduleWizardStep step) {
		this.step = step;
	}

	public void actionPerformed(ActionEvent e) {
		if (step.dialog.distributionListBox.isSelected())
			step.refreshEmailLists();
	}
}
