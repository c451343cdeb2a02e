/*
 * Modal confirm dialog for picking one date with a DateField. The constructors chain down to the
 * seven-argument one, which stores the initial date string, builds the SimpleDateFormat and keeps
 * the allowNull and showTime flags. createBody makes the field from those settings, and showAt
 * applies the stored editable flag to it, then sizes and shows the dialog. getResult gives the
 * field's current value only after a confirm.
 */
package com.prinonex.ui;

import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.ui.calendar.DateField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.text.SimpleDateFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The Date selector option dialog. This will have a date panel.
 */
public class DatePickerDialog extends ConfirmDialog {
	private DateField datePanel;
	private String initialDate;
	private SimpleDateFormat dateFormat;
	private boolean allowNull;
	private boolean showTime;

	private boolean editable;

	public DatePickerDialog(Component owner, String title, String msg) {
		this(owner, title, msg, null);
	}

	public DatePickerDialog(Component owner, String title, String msg,
			String initialDate) {
		this(owner, title, msg, initialDate, null);
	}

	public DatePickerDialog(Component owner, String title, String msg,
			String initialDate, String pattern) {
		this(owner, title, msg, initialDate, pattern, false);
	}

	public DatePickerDialog(Component owner, String title, String msg,
			String initialDate, String pattern, boolean allowNull) {
		this(owner, title, msg, initialDate, pattern, allowNull, false);
	}

	public DatePickerDialog(Component owner, String title, String msg,
			String initialDate, String pattern, boolean allowNull,
			boolean showTime) {
		super(owner, title, msg, true);
		this.initialDate = initialDate;
		// With no pattern given, the format is yyyy/MM/dd, so the initial date string is read
		// against that pattern in createBody.
		if (pattern == null) {
			pattern = "yyyy/MM/dd";
		}
		this.dateFormat = new SimpleDateFormat(pattern);
		this.allowNull = allowNull;
		this.showTime = showTime;
	}

	@Override
	public Component createBody() {
		JPanel panel = new JPanel(new BorderLayout(20, 20));
		datePanel = new DateField(this, this.dateFormat, this.showTime,
				this.allowNull, true);
		// The initial string, which may be null, goes to SMDUtils with the active pattern to get
		// the value applied to the field.
		datePanel.applyValue(SMDUtils.getDateParaDefaultValue(
				this.initialDate, dateFormat.toPattern()));
		panel.add(
				new JLabel(
						SMDResourceBundle.getInstance().getLabel("date")),
				BorderLayout.WEST);
		panel.add(datePanel, BorderLayout.CENTER);
		return panel;
	}

	@Override
	public Object getResult() {
		// A cancelled dialog returns null, so callers also get null if the field's current value
		// is null.
		if (this.confirmed) {
			return datePanel.getCurrentValue();
		} else {
			return null;
		}
	}

	/**
	 * Returns the date panel from this selector.
	 * 
	 * @return the date panel used in this dialog
	 */
	public DateField getDatePanel() {
		// Null until createBody has run.
		return this.datePanel;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	@Override
	public void showAt(int w, int h) {
		this.buildContent();
		// datePanel is null until createBody runs, so the flag stored by setEditable is applied
		// here, after buildContent; it defaults to false.
		this.datePanel.setEditable(editable);
		// A width of 0 packs to the preferred size and ignores h; showAt(300, 150) sets that exact
		// size.
		if (w == 0) {
			this.pack();
		} else {
			this.setSize(w, h);
		}
		this.setLocationRelativeTo(this.owner);
		this.setVisible(true);
	}
}
