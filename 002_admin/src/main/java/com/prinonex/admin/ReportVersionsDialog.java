/*
 * Lists the saved versions of one report in a four-column table and opens the one the user picks.
 * showVersions stores the report name and fills the table from raw result rows. The Open button,
 * which is also the default button, reads the version from the selected row, hides the dialog and
 * asks AdminReportPeer to open that version of the stored report.
 */
package com.prinonex.admin;

import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.TableDialog;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ReportVersionsDialog extends TableDialog {

	private String reportName;


	private static final String columnNames[] = {
			SMDResourceBundle.getInstance().getString("ReportVersionsDialog.version.column"),
			SMDResourceBundle.getInstance().getString("ReportVersionsDialog.createdBy.column"),
			SMDResourceBundle.getInstance().getString("ReportVersionsDialog.ceratedTime.column"),
			SMDResourceBundle.getInstance().getString("ReportVersionsDialog.comment.column")};

	/**
	 * Pixel widths for the columns in columnNames, matched by position.
	 */
	private static final int columnWidths[] = new int[] {

			50,
			100,
			150,
			300
	};


	public ReportVersionsDialog(Component parent) {

		super(DialogUtils.getOwnerFrame(parent), SMDResourceBundle.getInstance().getString("ReportVersionsDialog.title"), columnNames);

		this.setSize(650, 300);

		this.setLocation(200, 200);
	}

	public void showVersions(String reportName, List<Object[]> versionsRs) {

		this.reportName = reportName;

		SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a");
		// Each input row must hold at least four values: the version, the creator, a
		// java.util.Date at index 2, and the comment. The date becomes text as day, short month
		// name, year, and 12-hour time with an AM/PM marker.
		Object rows[][] = new Object[versionsRs.size()][4];

		for (int i = 0; i < versionsRs.size(); i++) {
			Object row[] = versionsRs.get(i);

			rows[i][0] = row[0];
			rows[i][1] = row[1];
			rows[i][2] = formatter.format((Date) row[2]);
			rows[i][3] = row[3];
		}

		super.setData(rows);
		DialogUtils.setColumnWidths(table, columnWidths);
		DialogUtils.setRowHeight(table, 22);
	}

	protected ButtonBar createButtonPanel() {

		ButtonBar buttonBar = new ButtonBar(new ButtonBar.ButtonBarListener() {

			public void onOk() {
				openSelectedVersion();
			}

			public void onCancel() {
				closeDialog();
			}

			public void onExtraButton() {
			}

		},
				true,
				SMDResourceBundle.getInstance().getLabel("ReportVersionsDialog.open"),
				true,
				SMDResourceBundle.getInstance().getCommonString("close.label"),
				false,
				SMDResourceBundle.getInstance().getCommonString("close.label"));

		getRootPane().setDefaultButton(buttonBar.getOkButton());

		return buttonBar;

	}

	private void openSelectedVersion() {

		int selRow = table.getSelectedRow();

		// With no row selected, the dialog shows an error and stays open.
		if (selRow == -1) {
			DialogUtils.showError(this, SMDResourceBundle.getInstance().getMessage("ReportVersionsDialog.selectRow"));
			return;
		}

		// Column 0 holds the version exactly as it came in, turned into a string for openReport.
		String version = Utils.getString(table.getValueAt(selRow, 0));
		setVisible(false);

		AdminReportPeer.peer().openReport(this.reportName, version);
	}

	private void closeDialog() {

		setVisible(false);
	}

}
