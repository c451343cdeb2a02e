package com.prinonex.reporter.dialogs;

import com.prinonex.common.ETLTask;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ScheduleRecord;
import com.prinonex.common.ScheduleReportItem;
import com.prinonex.ui.CellEditorPanel;
import com.prinonex.ui.CheckBoxField;
import com.prinonex.ui.ConfirmDialog;
import com.prinonex.ui.EditorOptions;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.OptionCatalog;
import com.prinonex.ui.UndoableTextArea;
import com.prinonex.ui.calendar.DateField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.util.Collection;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Schedules a report, or edits a schedule: a first step chooses the frequency and the status, the
 * second step (ScheduleWizardStep) the times, the mail or ETL target and the advanced options.
 * showDialog returns the filled schedule item, or null on cancel.
 */
public class ScheduleWizard {
	static final String[] MINUTES = numbers(0, 59, true);
	static final String[] HOURS = numbers(0, 23, true);
	static final String[] MINUTE_INTERVALS = numbers(1, 59, false);
	static final String[] HOUR_INTERVALS = numbers(1, 23, false);
	static final String[] DAY_INTERVALS = numbers(1, 30, false);
	static final String[] WEEK_INTERVALS = numbers(1, 4, false);
	static final String[] MONTH_INTERVALS = numbers(1, 12, false);
	static final String[] MONTH_DAYS;

	static {
		String[] days = numbers(1, 31, false);
		MONTH_DAYS = new String[days.length + 1];
		System.arraycopy(days, 0, MONTH_DAYS, 0, days.length);
		MONTH_DAYS[days.length] = SMDResourceBundle.getInstance().getLabel("ScheduleWizard.LastDay");
	}

	protected final Component owner;
	protected final ScheduleReportItem schedule;
	ReportDetails report;
	/** The master report with its parameters, for a master-detail report (see applyDetails). */
	protected ReportDetails masterReport;
	final List<List<String>> timeZoneLists;
	protected final boolean newSchedule;
	final boolean defaultTimes;
	final String detailMode;
	protected final boolean etlMode;
	List<ETLTask> etlTargets;

	JComboBox etlTargetCombo;
	JComboBox outputFormatCombo;
	InputField attachmentNameField;
	InputField subjectField;
	DateField lastRunField;
	CheckBoxField distributionListBox;
	UndoableTextArea messageArea;
	private int scheduleStatus;

	/**
	 * @param timeZoneLists display names at 0 and time zone ids at 1 (request 238)
	 * @param defaultTimes  a new schedule starts from the default times, not from its record
	 * @param detailMode    how master-detail children go with it ("ALL_MD_CHILDS" for all)
	 * @param etlMode       the schedule fills an ETL target instead of sending mail
	 */
	public ScheduleWizard(Component owner, ScheduleReportItem schedule, ReportDetails report,
			List<List<String>> timeZoneLists, boolean defaultTimes, String detailMode, boolean etlMode) {
		this.owner = owner;
		// a new schedule may come without an item (the admin client chooses its report later)
		if (schedule == null)
			schedule = new ScheduleReportItem();
		this.schedule = schedule;
		this.report = report;
		this.timeZoneLists = timeZoneLists;
		this.newSchedule = schedule.getId() == null;
		this.defaultTimes = defaultTimes;
		this.detailMode = detailMode;
		this.etlMode = etlMode;
		if (schedule.getScheduleRecord() == null)
			schedule.setScheduleRecord(new ScheduleRecord());
		this.scheduleStatus = schedule.getScheduleRecord().getStatus();
	}

	public void setEtlTargets(List<ETLTask> etlTargets) {
		this.etlTargets = etlTargets;
	}

	/** The report the schedule is for, when it is chosen after the wizard was made. */
	public void applyDetails(ReportDetails details) {
		this.report = details;
	}

	/**
	 * Runs the wizard with the given ETL targets; the filled item, or null on cancel. A resolved
	 * master report gives the item its parameter values.
	 */
	public ScheduleReportItem buildItem(List<ETLTask> etlTargets) {
		setEtlTargets(etlTargets);
		ScheduleReportItem item = showDialog();
		if (item != null && masterReport != null && masterReport.getParameterValueMap() != null)
			item.setParameterString(ScheduleReportItem.encodeParameterString(masterReport.getParameterValueMap()));
		return item;
	}

	/** An ETL schedule made in the admin client has no report. */
	private String getReportName() {
		return report == null ? null : report.getName();
	}

	int getScheduleStatus() {
		return scheduleStatus;
	}

	public ScheduleReportItem showDialog() {
		FrequencyStep first = new FrequencyStep();
		first.showDefault();
		if (!first.isConfirmed())
			return null;
		ScheduleWizardStep second = new ScheduleWizardStep(this, owner,
				SMDResourceBundle.getInstance().getTitle("ScheduleWizard"), getReportName());
		second.showDefault();
		return (ScheduleReportItem) second.getResult();
	}

	private static String[] numbers(int from, int to, boolean twoDigits) {
		String[] result = new String[to - from + 1];
		for (int i = from; i <= to; i++)
			result[i - from] = twoDigits && i < 10 ? "0" + i : String.valueOf(i);
		return result;
	}

	/** First step: the frequency and the status of the schedule. */
	private class FrequencyStep extends ConfirmDialog {
		private JComboBox frequencyCombo;
		private JComboBox statusCombo;

		FrequencyStep() {
			super(ScheduleWizard.this.owner, SMDResourceBundle.getInstance().getTitle("ScheduleWizard"), getReportName());
		}

		public Component createBody() {
			JPanel panel = new JPanel();
			frequencyCombo = new JComboBox(OptionCatalog.getLabels(OptionCatalog.schedulerFrequencyKey));
			String frequency = schedule.getScheduleRecord().getRepeatFrequency();
			frequencyCombo.setSelectedItem(OptionCatalog.toLabel(OptionCatalog.schedulerFrequencyKey,
					frequency == null ? "D" : frequency));
			statusCombo = new JComboBox(OptionCatalog.getLabels(OptionCatalog.schedulerStatusKey));
			if (scheduleStatus != 0)
				statusCombo.setSelectedItem(OptionCatalog.toLabel(OptionCatalog.schedulerStatusKey,
						String.valueOf(scheduleStatus)));
			GridItem.layout(panel, new GridItem[] {
					new GridItem(new JLabel(SMDResourceBundle.getInstance().getLabel("ScheduleWizard.Frequency")), 0, 0, 1,
							1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
					new GridItem(frequencyCombo, 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
					new GridItem(new JLabel(SMDResourceBundle.getInstance().getLabel("ScheduleWizard.Status")), 0, 1, 1, 1,
							0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
					new GridItem(statusCombo, 1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0) });
			return panel;
		}

		public Object getResult() {
			if (!isConfirmed())
				return null;
			schedule.getScheduleRecord().setRepeatFrequency(
					OptionCatalog.toCode(OptionCatalog.schedulerFrequencyKey, (String) frequencyCombo.getSelectedItem()));
			scheduleStatus = Integer.parseInt(
					OptionCatalog.toCode(OptionCatalog.schedulerStatusKey, (String) statusCombo.getSelectedItem()));
			return schedule;
		}

		protected void onOk() {
			super.onOk();
			getResult();
		}
	}

	/** A one-line value edited in a popup text area (attachment name, subject). */
	static class InputField extends CellEditorPanel {
		InputField(Component owner) {
			super(owner, new EditorOptions());
		}

		/** The text typed in the field: the value that getResult stores and the popup opens on. */
		@Override
		public Object getCurrentValue() {
			return getText();
		}
	}

	/**
	 * The mail addresses of a schedule. For a distribution list the addresses come from report
	 * columns: the two combos insert a column token (<<name>>) into the addresses.
	 */
	static class EmailField extends CellEditorPanel {
		EmailField(JPanel parent) {
			super(parent, new EmailEditor());
		}

		/** The addresses typed in the field: the value that getResult stores and the popup opens on. */
		@Override
		public Object getCurrentValue() {
			return getText();
		}

		void setSuggestions(Collection<String> emails) {
			JComboBox suggestions = ((EmailEditor) getEditor()).suggestions;
			suggestions.setModel(new DefaultComboBoxModel(emails.toArray()));
			suggestions.setSelectedIndex(-1);
		}
	}

	static class EmailEditor extends EditorOptions {
		final JComboBox firstColumnCombo = new JComboBox();
		final JComboBox secondColumnCombo = new JComboBox();
		final JComboBox suggestions = new JComboBox();

		EmailEditor() {
			JPanel combos = new JPanel(new BorderLayout());
			combos.add(suggestions, BorderLayout.NORTH);
			combos.add(firstColumnCombo, BorderLayout.CENTER);
			combos.add(secondColumnCombo, BorderLayout.SOUTH);
			add(combos, BorderLayout.SOUTH);
			for (final JComboBox combo : new JComboBox[] { suggestions, firstColumnCombo, secondColumnCombo })
				combo.addItemListener(e -> {
					if (e.getStateChange() == ItemEvent.SELECTED && e.getItem() != null)
						append(String.valueOf(e.getItem()));
				});
		}

		private void append(String address) {
			String text = getTextArea().getText().trim();
			getTextArea().setText(text.length() == 0 ? address : text + ";" + address);
		}
	}
}
