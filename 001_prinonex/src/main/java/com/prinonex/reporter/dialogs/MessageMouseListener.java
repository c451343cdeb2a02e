package com.prinonex.reporter.dialogs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

/**
 * The popup menu of the schedule's mail message: inserts a report column token (<<name>>) at the
 * caret, which the server fills per row when it sends the mail.
 */
class MessageMouseListener extends MouseAdapter {
	protected final ScheduleWizardStep step;

	MessageMouseListener(ScheduleWizardStep step) {
		this.step = step;
	}

	protected JTextComponent getTarget() {
		return step.dialog.messageArea;
	}

	public void mousePressed(MouseEvent e) {
		showPopup(e);
	}

	public void mouseReleased(MouseEvent e) {
		showPopup(e);
	}

	private void showPopup(MouseEvent e) {
		if (!e.isPopupTrigger())
			return;
		final JTextComponent target = getTarget();
		JPopupMenu menu = new JPopupMenu();
		for (final String token : step.listTargets(true)) {
			JMenuItem item = new JMenuItem(token);
			item.addActionListener(a -> target.replaceSelection(token));
			menu.add(item);
		}
		if (menu.getComponentCount() > 0)
			menu.show(e.getComponent(), e.getX(), e.getY());
	}
}
