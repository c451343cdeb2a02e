package com.prinonex.ui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ReportSelectDialog extends ConfirmDialog {
	private String label;
	
	private CellEditorPanel field;
	
	/**
	 * The initial value is pushed into the field before the dialog keeps it, so the field already
	 * shows it when the body is built.
	 */
	public ReportSelectDialog(Component parent, String title, String subtitle, String initialValue, String label, CellEditorPanel popupField) {
		super(parent, title, subtitle, true);
		
		popupField.setDisplayText(initialValue);
		this.label = label;
		this.field = popupField;
	}
	
	@Override
	public Component createBody() {
		JPanel panel = new JPanel(new BorderLayout(20, 20));
		
		panel.add(new JLabel(label), BorderLayout.WEST);
		
		panel.add(field, BorderLayout.CENTER);
		
		return panel;
	}
	
	@Override
	public Object getResult() {
		if (isConfirmed()) {
			return this.field.getText();
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the current value of the field once the dialog has been confirmed.
	 * @return Current value of the field, or <code>null</code> if the dialog was not confirmed.
	 * @see CellEditorPanel#getCurrentValue()
	 */
	public Object getSelection() {
		if (isConfirmed()) {
			return this.field.getCurrentValue();
		} else {
			return null;
		}
	}
}
