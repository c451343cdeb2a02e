/*
 * Dialog listing report treatments in a read-only table of type, name and application mode, for
 * picking one treatment or, in multi-select mode, several. OK without a selection shows a message
 * and keeps the dialog open. OK and skip both confirm the selection and cancel does not, and the
 * getters return null unless it was confirmed. Rows follow the list's order, so a selected row
 * index is looked up directly in the stored list.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.common.ReportTreatment;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.ui.AbstractConfigDialog;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.OptionCatalog;
import com.prinonex.ui.PaintedPanel;
import com.prinonex.ui.TableButtonPanel;
import com.prinonex.ui.IconLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

public class TreatmentTableDialog extends AbstractConfigDialog<ReportTreatment> {
	private List<ReportTreatment> treatments;
	private DefaultTableModel tableModel;
	private JTable table;
	protected boolean showCancel;
	protected boolean multiSelect;
	/**
	 * Set by the button handlers; it gates both selection getters.
	 */
	protected boolean selectionConfirmed;
	private static final String[] columnNames = new String[] {
		SMDResourceBundle.getInstance().getString("TreatmentTableDialog.Type.column"),
		SMDResourceBundle.getInstance().getString("TreatmentTableDialog.Name.column"),
		SMDResourceBundle.getInstance().getString("TreatmentTableDialog.ApplicationMode.column")
	};

	public TreatmentTableDialog(Component owner,List<ReportTreatment> treatments) {
		this(owner,treatments,false);
	}

	public TreatmentTableDialog(Component owner,List<ReportTreatment> treatments,boolean showCancel) {
		this(owner,treatments,showCancel,false);
	}

	public TreatmentTableDialog(Component owner,List<ReportTreatment> treatments,boolean showCancel,boolean multiSelect) {
		super(IconLoader.getParentFrame(owner),SMDResourceBundle.getInstance().getTitle("TreatmentTableDialog"));
		this.showCancel = showCancel;
		this.multiSelect = multiSelect;
		// The mode is applied again here because createContent picks it from this field, which is
		// still false if the content is built during the super constructor.
		if(multiSelect)
			table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		this.treatments = treatments;
		this.loadTreatments(treatments);
		setSize(550,250);
		setLocationRelativeTo(owner);
	}

	public void loadTreatments(List<ReportTreatment> treatments) {
		// The cancel button keeps the skip label unless showCancel asks for the cancel label.
		if(showCancel)
			buttonPanel.getCancelButton().setText(SMDResourceBundle.getInstance().getCommonString("cancel.label"));
		ReportTreatment p = null;
		// Row i shows treatments.get(i). The getters index the list stored by the constructor, so
		// rows map back correctly only while the two lists match.
		Object[][] data = new Object[treatments.size()][columnNames.length];
		for(int i=0;i<treatments.size();i++) {
			p = treatments.get(i);
			// Type and application mode are numeric codes, shown through their catalog labels.
			data[i][0] = OptionCatalog.toLabel("TREATMENT_TYPES",String.valueOf(p.getTreatmentType()));
			data[i][1] = p.getTreatmentName();
			data[i][2] = OptionCatalog.toLabel("TREATMENT_APPLICATION_TYPES",String.valueOf(p.getApplicationType()));
		}
		tableModel.setDataVector(data,columnNames);
		// setDataVector rebuilds the table columns, so the widths and the column 2 editor must be
		// set again after every load.
		configureColumns();
	}

	@Override
	public Component createContent() {
		PaintedPanel pnlRoot = new PaintedPanel();
		tableModel = new DefaultTableModel() {
			@Override
			public boolean isCellEditable(int row, int col) {
				return false;
			}
		};

		table = new JTable(tableModel);
		if(multiSelect)
			table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		else
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		tableModel.setColumnIdentifiers(columnNames);
		table.setRowHeight(25);

		pnlRoot.add(new TableButtonPanel(table), BorderLayout.CENTER);
		return pnlRoot;
	}

	@Override
	protected ButtonBar createButtonPanel() {
		return new ButtonBar(new ButtonBar.ButtonBarListener() {
			@Override
			public void onOk() {
				selectionConfirmed = true;
				TreatmentTableDialog.this.onOk();
			}
			@Override
			public void onCancel() {
				selectionConfirmed = false;
				TreatmentTableDialog.this.onCancel();
			}
			@Override
			public void onNo() {
				TreatmentTableDialog.this.onNo();
				// Skip, the no action, still counts as a confirmed selection.
				selectionConfirmed = true;
			}
		}, true,SMDResourceBundle.getInstance().getCommonString("ok.label"),true,
			SMDResourceBundle.getInstance().getCommonString("skip.label"),hasNoButton,noButtonText);
	}

	public void configureColumns() {
		table.getColumnModel().getColumn(0).setPreferredWidth(200);
		table.getColumnModel().getColumn(1).setPreferredWidth(200);
		JComboBox jc = new JComboBox(OptionCatalog.getLabels("TREATMENT_APPLICATION_TYPES"));
		table.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(jc));
		table.getColumnModel().getColumn(2).setPreferredWidth(100);
	}

	@Override
	protected void onOk() {
		// Without a selected row the dialog stays open and the selection is left unconfirmed.
		if(table.getSelectedRow() == -1) {
			IconLoader.showLocalizedMessage(this,"TreatmentTableDialog.SelectTreatment");
			selectionConfirmed = false;
			return;
		}
		super.onOk();
	}

	public ReportTreatment getSelectedTreatment() {
		if(!selectionConfirmed)
			return null;
		if(table.getSelectedRow() == -1)
			return null;
		// In multi-select mode this returns the treatment of the first selected row.
		return treatments.get(table.getSelectedRow());
	}

	public List<ReportTreatment> getSelectedTreatments() {
		if(!multiSelect || !selectionConfirmed)
			return null;
		if(treatments == null)
			return null;
		// Rows come back in ascending order. No sorter is set, so view rows equal list indexes.
		int[] selectedRows = table.getSelectedRows();
		List<ReportTreatment> out = new ArrayList<ReportTreatment>();
		for(int row : selectedRows)
			out.add(treatments.get(row));
		return out;
	}
}
