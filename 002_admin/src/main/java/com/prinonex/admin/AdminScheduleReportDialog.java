/*
 * Admin form of the schedule wizard, which also chooses whose schedule it is. Outside ETL mode,
 * buildScheduleItem first opens a modal ScheduleWizardDialog where the admin picks a top-level
 * report, the owning user and a position code. It then loads that report's details and, for a new
 * master-detail schedule, resolves the master report. The base buildItem then builds the item, and
 * the chosen user, report and position are written onto it. In ETL mode the dialog is skipped, ETL
 * tasks go to buildItem and the owner stays the current admin; any cancel or error yields null.
 */
package com.prinonex.admin;

import com.prinonex.common.AdminReportItem;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.ScheduleReportItem;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.backup.ClientLogger;
import com.prinonex.reporter.dialogs.ReportPeer;
import com.prinonex.reporter.dialogs.ScheduleWizard;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.CellEditorPanel;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.LabeledTextField;
import com.prinonex.ui.ReportTreeSelector;
import com.prinonex.ui.TextDocuments;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.DefaultTreeModel;

public class AdminScheduleReportDialog extends ScheduleWizard
{
	public AdminScheduleReportDialog(Component owner, ScheduleReportItem scheduleItem,
		ReportDetails details, List<List<String>> masterValues, boolean newItem, String defJobId,
		boolean etlMode)
	{
		super(owner, scheduleItem, details, masterValues, newItem, defJobId, etlMode);
	}

	public ScheduleReportItem buildScheduleItem()
	{
		// this is admin only step, that selects user/report whom schedule will be for.
		String reportId = null;
		// Defaults to the logged-in admin, which stays the owner in ETL mode.
		String userName = AdminContext.getInstance().getUserInfo().getUserName();
		String positionCode = null;

		if (!etlMode)
		{
			// The constructor shows the modal dialog and blocks until it is hidden, so its result
			// fields are ready on the next line.
			ScheduleWizardDialog wizard = new ScheduleWizardDialog(schedule);

			// False after Cancel, after closing the window, or when OK validation cleared it.
			if (!wizard.isConfirmed())
			{
				return null;
			}

			reportId = wizard.reportId;
			userName = wizard.userName;
			positionCode = wizard.positionCode;

			try
			{
				// The details drive applyDetails below, which prepares the base wizard for the
				// chosen report.
				ReportDetails details = AdminServerClient.getInstance().getReportDetails(
					wizard.reportId);

				// Master-detail resolution is done only for a new schedule. If the user
				// cancels it, the whole build is abandoned.
				if (newSchedule && details.isMasterDetailReport())
				{
					masterReport = ReportPeer.getResolver().resolveMasterDetail(details);

					if (masterReport == null)
					{
						return null;
					}
				}

				// Any exception above, including from master resolution, shows an error and aborts
				// with null.
				applyDetails(details);
			}
			catch (Exception e)
			{
				ClientLogger.logException(e);
				DialogUtils.showError(owner, e.getMessage());

				return null;
			}
		}

		try
		{
			// Stays null outside ETL mode, so buildItem then gets no task list.
			List tasks = null;

			if (etlMode)
			{
				tasks = AdminServerClient.getInstance().getEtlTasks();
			}

			// A null from the base wizard is returned unchanged.
			ScheduleReportItem item = super.buildItem(tasks);

			if (item != null)
			{
				// set schedule item owner to the chosen user
				// after the base item is built
				item.setUserName(userName);

				// Only a report schedule has a report and position; in ETL mode neither was
				// chosen.
				if (!etlMode)
				{
					item.setReportId(reportId);
					item.setPositionCode(positionCode);
				}
			}

			return item;
		}
		catch (Exception e)
		{
			ClientLogger.logException(e);
			DialogUtils.showError(owner, e.getMessage());

			return null;
		}
	}

	protected int getDialogMode()
	{
		return 2;
	}

	/**
	 * Initial admin mode dialog that allow to select report 
	 * and user report will be scheduled for.
	 */
	private class ScheduleWizardDialog extends JDialog
	{
		private ReportTreeSelector reportSelector;
		private CellEditorPanel userSelector;
		private LabeledTextField positionField;
		/**
		 * Set true by OK and false by Cancel or failed checks; the outer wizard reads it after the
		 * dialog closes.
		 */
		private boolean confirmed;
		private String reportId;
		private String userName;
		private String positionCode;
		/**
		 * The schedule being edited; a non-null report name means an existing schedule whose
		 * values prefill the fields.
		 */
		private ScheduleReportItem item;
		private JLabel positionLabel;

		public ScheduleWizardDialog(ScheduleReportItem item)
		{
			super(DialogUtils.getFrame(AdminScheduleReportDialog.this.owner),
				SMDResourceBundle.getInstance().getTitle("AdminScheduleReportWizard"), true);
			this.item = item;

			// The components must exist before refreshFields fills them.
			buildUi();
			refreshFields();

			setSize(400, 200);
			setLocationRelativeTo(AdminScheduleReportDialog.this.owner);

			// Modal, so this call returns only after OK or Cancel hides the dialog.
			setVisible(true);
		}

		public boolean isConfirmed()
		{
			return confirmed;
		}

		public void refreshFields()
		{
			if ((item != null) && (item.getReportName() != null))
			{
				reportSelector.setSelectedItem(AdminMainWindow.getInstance().findReport(
					item.getReportId()));
				userSelector.setUserName(item.getUserName());
				positionField.setText(item.getPositionCode());
			}
			else
			{
				// select current report if its top level report ;-)
				Object selected = AdminMainWindow.getInstance().getReportList().getSelectedObject();

				if (selected instanceof AdminReportItem)
				{
					AdminReportItem selectedItem = (AdminReportItem)selected;

					// This is the same filter as the selector override below. Types 1 and 36 and
					// items with a child type are always skipped, and type 3 is skipped outside
					// ETL mode. Checking here avoids the override's error popup when preselecting.
					if ((selectedItem.getType() != 1)
						&& (selectedItem.getType() != 36)
						&& (etlMode || selectedItem.getType() != 3)
						&& (selectedItem.getChildType() == null))
					{
						reportSelector.setSelectedItem(selectedItem);
					}
				}

				// In ETL mode the owner is set to the current admin and the selector is
				// reconfigured.
				if (etlMode)
				{
					userSelector.setUserName(AdminContext.getInstance().getUserInfo().getUserName());
					userSelector.configure(false, false, false);
				}
			}

			// position only for install type 2
			if (AdminContext.getInstance().getDatabaseConfiguration().getInstallType() == 2)
			{
				positionField.setVisible(true);
				positionLabel.setVisible(true);
			}
			else
			{
				positionField.setVisible(false);
				positionLabel.setVisible(false);
			}
		}

		public void buildUi()
		{
			JPanel panel = new JPanel();

			// OK runs the checks in onOkPressed; Cancel clears the flag and hides the dialog,
			// ending the modal wait.
			ButtonBar buttonBar = new ButtonBar(
				new ButtonBar.ButtonBarListener()
				{
					public void onOk()
					{
						onOkPressed();
					}

					public void onCancel()
					{
						confirmed = false;
						setVisible(false);
					}

					public void onHelp()
					{
					}
				}, true, SMDResourceBundle.getInstance().getCommonString("ok.label"), true,
				SMDResourceBundle.getInstance().getCommonString("cancel.label"));
			// Enter triggers OK.
			getRootPane().setDefaultButton(buttonBar.getOkButton());

			JLabel reportLabel = new JLabel(SMDResourceBundle.getInstance().getLabel(
				"AdminScheduleReportWizard.report"));
			// Rejects anything that is not an allowed top-level AdminReportItem with an error and
			// keeps the previous selection; null just clears the selection.
			reportSelector = new ReportTreeSelector(this)
			{
				@Override
				public void setSelectedItem(Object item)
				{
					if (item != null)
					{
						if (!(item instanceof AdminReportItem))
						{
							DialogUtils.showError(ScheduleWizardDialog.this, SMDResourceBundle
								.getInstance().getMessage("AdminScheduleReportWizard.OnlyTopLevelAllowed"));
						}
						else
						{
							AdminReportItem selectedItem = (AdminReportItem)item;

							if ((selectedItem.getType() == 1)
								|| (selectedItem.getType() == 36)
								|| (!etlMode && (selectedItem.getType() == 3))
								|| (selectedItem.getChildType() != null))
							{
								DialogUtils.showError(ScheduleWizardDialog.this, SMDResourceBundle
									.getInstance().getMessage("AdminScheduleReportWizard.OnlyTopLevelAllowed"));
							}
							else
							{
								super.setSelectedItem(item);
							}
						}
					}
					else
					{
						super.setSelectedItem(null);
					}
				}
			};
			// The tree comes from the main window's report lists.
			reportSelector.setTreeModel(new DefaultTreeModel(ReportTreePanel.buildTree(AdminMainWindow.getInstance().getReportList().getReportLists(), false)));

			JLabel userLabel = new JLabel(SMDResourceBundle.getInstance().getLabel(
				"AdminScheduleReportWizard.user"));
			userSelector = new CellEditorPanel(this, new UserSelectPanel())
			{
				protected void createPopup()
				{
					super.createPopup();
					setPopupSize(100, 200);
				}
			};
			userSelector.configure(false, true, true);

			positionLabel = new JLabel(SMDResourceBundle.getInstance().getLabel(
				"AdminScheduleReportWizard.position"));
			// The position code is capped at 100 characters.
			positionField = new LabeledTextField(new TextDocuments.LimitedDocument(100));

			// Labels sit in column 0 and fields in column 1 spanning two cells, with report, user
			// and position on rows 0 to 2.
			GridItem.layout(panel, new GridItem[]
				{
					new GridItem(reportLabel, 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0),
					new GridItem(reportSelector, 1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0),
					new GridItem(userLabel, 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
					new GridItem(userSelector, 1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
					new GridItem(positionLabel, 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
					new GridItem(positionField, 1, 2, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
				});

			this.getContentPane().setLayout(new BorderLayout());
			this.getContentPane().add(panel, BorderLayout.CENTER);
			this.getContentPane().add(buttonBar, BorderLayout.SOUTH);
		}

		private void onOkPressed()
		{
			// Set first; the rejecting branches below clear it again, while the missing-report
			// case only returns and leaves the dialog open.
			confirmed = true;

			if (reportSelector.getSelectedItem() == null)
			{
				DialogUtils.showError(this, SMDResourceBundle.getInstance().getMessage(
					"AdminScheduleReportWizard.noReportSelected"));

				return;
			}

			reportId = String.valueOf(((AdminReportItem)reportSelector.getSelectedItem()).getId());

			try
			{
				// do basic checks to prevent exotic compilated reports from being added to schedule
				ReportDetails details = AdminServerClient.getInstance().getReportDetails(reportId);

				// For type 4, a composite report with a non-empty dependency matrix is refused.
				if (details.getType() == 4)
				{
					if (!Utils.checkNullEmpty(details.getCompositeReportDefinition()
						.getDependencyMatrix()))
					{
						DialogUtils.showMessage(this, "ReportPeer.CompositeDepenndencySchedule");

						confirmed = false;

						return;
					}
				}

				// The error names the report type through the REPORT_TYPES lookup.
				if (!SMDUtils.isServerExportSupported(details.getType()))
				{
					DialogUtils
						.showError(this, MessageFormat.format(SMDResourceBundle.getInstance()
							.getMessage("ReportPeer.ServerExportNotSupported"),
							ReportConstants.lookupPair("REPORT_TYPES",
								String.valueOf(details.getType()))));

					confirmed = false;

					return;
				}
			}
			catch (ServerException e)
			{
				DialogUtils.showError(this, e.getMessage());
				ClientLogger.logException(e);

				confirmed = false;
			}

			// The selected user value is read as a String.
			userName = (String) userSelector.getValue();
			positionCode = positionField.getText();

			setVisible(false);
		}
	}
}
