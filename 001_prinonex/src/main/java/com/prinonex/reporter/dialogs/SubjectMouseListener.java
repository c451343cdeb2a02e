package com.prinonex.reporter.dialogs;

import com.prinonex.ui.EditorOptions;

import javax.swing.text.JTextComponent;

/** The popup menu of the schedule's mail subject: inserts a report column token at the caret. */
class SubjectMouseListener extends MessageMouseListener {
	SubjectMouseListener(ScheduleWizardStep step) {
		super(step);
	}

	protected JTextComponent getTarget() {
		return ((EditorOptions) step.dialog.subjectField.getEditor()).getTextArea();
	}
}
