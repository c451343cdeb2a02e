/*
 * Shows a report's saved treatments in a modal dialog with a sortable four-column table, where the
 * user can rename them, change their application and sharing modes, edit their stored content,
 * delete them or group several together. setTreatments fills both the inner model's treatment list
 * and its cell data, which holds catalog codes that the model shows as labels and turns back into
 * codes on edit. Deleting and grouping go to the server at once. Name and mode edits, and content
 * edits made in modifyTreatment, stay in memory until onOk runs saveChanges. Selected view rows
 * are mapped to model rows before any list lookup.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.CustomiseViewTreatment;
import com.prinonex.common.Filter;
import com.prinonex.common.FilterTreatment;
import com.prinonex.common.FilterTreatmentData;
import com.prinonex.common.GraphicalExplorerConfig;
import com.prinonex.common.GraphicalExplorerConfigTreatment;
import com.prinonex.common.ParameterTreatment;
import com.prinonex.common.PivotConfiguration;
import com.prinonex.common.PivotTreatment;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.ReportTreatment;
import com.prinonex.common.ReportUser;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.data.PivotManager;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.reporter.table.TableReportView2;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.IconLoader;
import com.prinonex.ui.OptionCatalog;
import com.prinonex.ui.TableButtonPanel;
import com.prinonex.ui.HeaderRenderer;
import com.prinonex.ui.ResultTableHelper;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Filled by setTreatments after construction; until then the model's treatment list is null and
 * the table shows no rows.
 */
public class ManageTreatmentDialog extends JDialog {

	private JTable treatmentTable;
	private TreatmentTableModel treatmentModel;
	private TableButtonPanel buttonPanel;
	private JButton deleteButton;
	private JButton modifyButton;
	/**
	 * The dialog's own copy; the inner model holds this same list instance, so removals through
	 * the model and lookups in groupTreatments see the same rows.
	 */
	private List<ReportTreatment> treatments;
	private ReportComponent reportWindow;
	private ReportDetails reportDetails;
	/**
	 * Sorting layer between the table and treatmentModel; selected indices are view indices and go
	 * through its getModelRow before indexing the list.
	 */
	private ResultTableHelper rowMapModel;

	/**
	 * The order fixes the column indices used throughout: 0 type, 1 name, 2 application mode, 3
	 * sharing type.
	 */
	private static final String[] columnNames = { 
		SMDResourceBundle.getInstance().getString("TreatmentTableDialog.Type.column"),
		SMDResourceBundle.getInstance().getString("TreatmentTableDialog.Name.column"),
		SMDResourceBundle.getInstance().getString("TreatmentTableDialog.ApplicationMode.column"),
		SMDResourceBundle.getInstance().getString("TreatmentTableDialog.SharingType.column"), 
	};

	/**
	 * initComponents must run here, because it creates the model and table that setTreatments
	 * later fills.
	 */
	public ManageTreatmentDialog(ReportComponent window) {
		super(IconLoader.getParentFrame(window.getComponent()),true);
		this.reportWindow = window;
		reportDetails = window.getReportDetails();
		initComponents();
		setTitle(SMDResourceBundle.getInstance().getTitle("ManageTreatmentDialog"));
		setSize(600, 250);
		setLocationRelativeTo(window.getComponent());
	}

	/**
	 * Copies the list so that deleting rows from the table never shrinks the caller's list; the
	 * report's treatments are loaded with the report (ReportPeer.loadReportDetails).
	 */
	public void setTreatments(List<ReportTreatment> treatments) {
		this.treatments = new ArrayList<ReportTreatment>(treatments);
		treatmentModel.setTreatments(this.treatments);
		if ((treatments == null) || (treatments.size() == 0)) {
			return;
		}
		// Cells hold stored codes here. The model's setValueAt is bypassed by setDataVector, so
		// the codes are written directly and the model turns them into labels on read.
		Object[][] values = new Object[treatments.size()][columnNames.length];
		for (int i = 0; i < this.treatments.size(); i++) {
			ReportTreatment t = this.treatments.get(i);
			values[i][0] = String.valueOf(t.getTreatmentType());
			values[i][1] = t.getTreatmentName();
			values[i][2] = String.valueOf(t.getApplicationType());
			values[i][3] = String.valueOf(t.getSharingType());
		}
		// The cells are replaced here, but getRowCount is read from the list, so both must hold
		// one row per treatment in the same order.
		treatmentModel.setDataVector(values, columnNames);

		if (treatmentTable.getDefaultEditor(Object.class) != null)
			((DefaultCellEditor)treatmentTable.getDefaultEditor(Object.class)).setClickCountToStart(1);
		// Replacing the data vector rebuilds the table's columns and drops earlier editors and
		// widths, so they are set again after each load.
		configureColumns();
	}

	public void configureColumns() {
		treatmentTable.getColumnModel().getColumn(0).setPreferredWidth(200);
		treatmentTable.getColumnModel().getColumn(1).setPreferredWidth(200);
		// The combo boxes offer catalog labels, so an edit hands a label to
		// TreatmentTableModel.setValueAt, which stores the matching code.
		String[] s = OptionCatalog.getLabels("TREATMENT_APPLICATION_TYPES");
		JComboBox jcb = new JComboBox(s);
		String[] s2 = OptionCatalog.getLabels("TREATMENT_SHARING_TYPES");
		JComboBox jcb2 = new JComboBox(s2);
		treatmentTable.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(jcb));
		treatmentTable.getColumnModel().getColumn(2).setPreferredWidth(200);
		treatmentTable.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(jcb2));
		treatmentTable.getColumnModel().getColumn(3).setPreferredWidth(200);
	}

	public void initComponents() {
		JPanel panel = new JPanel();
		deleteButton = new JButton(SMDResourceBundle.getInstance().getCommonString("delete.label"));
		deleteButton.setEnabled(false);
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Commits any open cell edit before the selection is read.
				IconLoader.stopTableEditing(treatmentTable);
				int[] rows = treatmentTable.getSelectedRows();
				int option = IconLoader.askChoice(ManageTreatmentDialog.this, 
						SMDResourceBundle.getInstance().getMessage("ManageTreatmentDialog.DeleteTreatmentConfirmation"),
						SMDResourceBundle.getInstance().getCommonString("confirm.title"), JOptionPane.YES_NO_OPTION);
				if (option != JOptionPane.YES_OPTION)
					return;
				//Delete in the upside down order
				for (int i = rows.length - 1; i >= 0; i--) {
					deleteTreatment(rows[i]);
				}
			}
		});

		modifyButton = new JButton(SMDResourceBundle.getInstance().getCommonString("modify.label"));
		modifyButton.setEnabled(false);
		modifyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// getSelectedRow gives the lowest selected index, so with several rows selected
				// only that one is edited.
				int row = treatmentTable.getSelectedRow();
				modifyTreatment(row);
			}
		});

		JButton groupTreatments = new JButton(SMDResourceBundle.getInstance().getString("ManageTreatmentDialog.groupTreatment.label"));
		groupTreatments.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				groupTreatments(treatmentTable.getSelectedRows());
			}
		});

		treatmentModel = new TreatmentTableModel();
		rowMapModel = new ResultTableHelper(treatmentModel);
		treatmentTable = new JTable(rowMapModel);
		rowMapModel.installSorter(treatmentTable);
        treatmentTable.getTableHeader().setDefaultRenderer(new HeaderRenderer(rowMapModel));
		treatmentTable.setRowHeight(20);
		buttonPanel = new TableButtonPanel(treatmentTable, null,deleteButton,modifyButton);
		GridItem.addItems(
				panel, 
				new GridItem[] {
						new GridItem(buttonPanel, 0, 0, 2, 4, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, GridItem.PANEL_INSETS, 0, 0),
						new GridItem(groupTreatments, 2, 0, 1,1,0.0, 0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,GridItem.BUTTON_INSETS, 0, 0),

						new GridItem(modifyButton, 2, 1, 1,1,0.0, 0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,GridItem.BUTTON_INSETS, 0, 0),
						new GridItem(deleteButton, 2, 2, 1,1,0.0, 0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,GridItem.BUTTON_INSETS, 0, 0)						
				});
		ButtonBar savePanel = new ButtonBar(
				new ButtonBar.ButtonBarListener() {
					public void onOk() {
						ManageTreatmentDialog.this.onOk();
					}
					public void onCancel() {
						ManageTreatmentDialog.this.onCancel();
					}
					public void onNo() {
					}
				}, true, SMDResourceBundle.getInstance().getCommonString("ok.label"),
				true,SMDResourceBundle.getInstance().getCommonString("cancel.label"));
		// Pressing Enter triggers OK, which saves and then closes the dialog.
		this.getRootPane().setDefaultButton(savePanel.getOkButton());
		this.getContentPane().add(panel, BorderLayout.CENTER);
		this.getContentPane().add(savePanel,BorderLayout.SOUTH);
	}

	/**
	 * Saving and closing happen together; if validation fails inside saveChanges, the dialog stays
	 * open.
	 */
	public void onOk() {
		saveChanges();
		
	}
	
	protected void saveChanges() {
		// Stops editing first so that a value still in a cell editor reaches the model before the
		// comparison below.
		IconLoader.stopTableEditing(treatmentTable);
		List<ReportTreatment> changed = new ArrayList<ReportTreatment>();
		List<ReportTreatment> valueUpdated = new ArrayList<ReportTreatment>();			
		// Rows are read through treatmentModel rather than the sorter, so index i is both the list
		// position and the model row.
		List<ReportTreatment> treatments = treatmentModel.getTreatments2();
		if (treatments == null)
			return;
		// When a check fails, the user has already seen a message, and nothing is sent to the
		// server.
		if (!validateTreatments()) {
			return;
		}
		for(int i = 0; i < treatments.size(); i++) {
			ReportTreatment t = treatments.get(i);
			// Cells read back as labels, so the application and sharing labels are turned into
			// codes and parsed before comparing them with the treatment's int fields. For example,
			// a row whose sharing label maps to code 2 while the treatment holds 1 counts as
			// changed.
			if (!Utils.checkEquals(t.getTreatmentName(), treatmentModel.getValueAt(i, 1)) ||
					t.getApplicationType() != Integer.parseInt(OptionCatalog.toCode("TREATMENT_APPLICATION_TYPES", 
							(String)treatmentModel.getValueAt(i, 2))) || 
							t.getSharingType() != Integer.parseInt(OptionCatalog.toCode("TREATMENT_SHARING_TYPES", 
									(String)treatmentModel.getValueAt(i, 3)))) {
				t.setTreatmentName((String)treatmentModel.getValueAt(i, 1));
				t.setApplicationType(Integer.parseInt(OptionCatalog.toCode("TREATMENT_APPLICATION_TYPES", 
						(String)treatmentModel.getValueAt(i, 2))));
				t.setSharingType(Integer.parseInt(OptionCatalog.toCode("TREATMENT_SHARING_TYPES",
						(String)treatmentModel.getValueAt(i, 3))));
				changed.add(t);
			}
			// This is separate from the check above: treatments whose content was edited in
			// modifyTreatment are saved one at a time, and they may also be in changed.
			if (t.isValueUpdated())
				valueUpdated.add(t);
		}
		if (valueUpdated.size() > 0) {
			for (int i = 0; i < valueUpdated.size(); i++) {
				try {
					// A failure is logged and shown, and the loop goes on with the next treatment.
					ReportDataAccess.getInstance().updateControlType(reportDetails.getId(), valueUpdated.get(i));
				} catch (ServerException e1) {
					ClientLogger.logException(e1);
					ReportPeer.getInstance().showMessage(e1.getMessage());
				}
			}			
		}
		if (changed.size() > 0) {
			try {
				// All renamed or re-moded treatments go to the server in one call.
				ReportDataAccess.getInstance().updateTreatments(changed);
			} catch (ServerException e1) {
				IconLoader.showMessage(this, e1.getMessage());
			}
		}
		// The dialog closes and the report's treatments are reloaded even when a server call above
		// failed.
		setVisible(false);
		TreatmentManager.getInstance().refreshTreatments(reportDetails);	
	}
	
	/**
	 * Checks rows in order; the first failure shows its message and ends the scan. A parameter
	 * treatment may not be auto-apply, at most one row may be auto-apply, and names must differ.
	 * The comparisons use displayed labels against resource strings.
	 */
	protected boolean validateTreatments() {
		boolean pass = true;
		for(int i = 0; i < treatmentModel.getRowCount(); i++) {
			if (((String)treatmentModel.getValueAt(i, 2)).equals(SMDResourceBundle.getInstance().getString("TreatmentTypeAutoApply")) && ((String)treatmentModel.getValueAt(i, 0)).equals(SMDResourceBundle.getInstance().getString("TreatmentTypeParameter"))) {
				IconLoader.showMessage(this, SMDResourceBundle.getInstance().getMessage("ManageTreatmentDialog.ParameterTypeNotAutoApply"));
				pass = false;
				break;
			}
			else {
				for (int j = i + 1; j < treatmentModel.getRowCount(); j++) {
					// Row j must be auto-apply and the two labels must be equal, so this fires for
					// any second auto-apply row, whatever its type.
					if (((String)treatmentModel.getValueAt(j, 2)).equals(SMDResourceBundle.getInstance().getString("TreatmentTypeAutoApply")) && ((String)treatmentModel.getValueAt(i, 2)).equals(treatmentModel.getValueAt(j, 2))) {
						IconLoader.showMessage(this, SMDResourceBundle.getInstance().getMessage("ManageTreatmentDialog.TreatmentTypeAutoApplyExists"));
						pass = false;
						break;
					}
					if (((String)treatmentModel.getValueAt(i, 1)).equals(treatmentModel.getValueAt(j, 1))) {
						IconLoader.showMessage(this, SMDResourceBundle.getInstance().getMessage("ManageTreatmentDialog.SameNameTreatmentExists"));
						pass = false;
						break;
					}					
				}
			}
			if (!pass)
				break;
		}
		return pass;
	}
	
	protected void modifyTreatment(int row) {
		IconLoader.stopTableEditing(treatmentTable);
		// The argument is a view index from the sorted table.
		row = rowMapModel.getModelRow(row);
		List<ReportTreatment> treatments = treatmentModel.getTreatments2();
		ReportTreatment oldt = treatments.get(row);
		// Only admin or developer users may change a treatment whose sharing type is 2; others get
		// a message.
		if (!canManageTreatments() && oldt.getSharingType() == 2) {
			IconLoader.showMessage(this, SMDResourceBundle.getInstance().getMessage(
			"ManageTreatmentDialog.NotEnoughPrivilegesToModifyTrt"));
			return;
		}
		ReportTreatment t = null;
		// A treatment already edited in this session is reused so that repeated edits build on the
		// unsaved content; otherwise the full treatment is fetched by id.
		if (oldt.isValueUpdated())
			t = oldt;
		else {
			try {
				t = ReportDataAccess.getInstance().getTreatmentsByIds(new String[]{oldt.getTreatmentId()})[0];
			} catch (ServerException e) {
				ClientLogger.logException(e);
				ReportPeer.getInstance().showMessage(e.getMessage());
			}
		}
		// A failed fetch leaves t null, and the edit is abandoned.
		if (t == null)
			return;
		// Each branch opens the editor for its treatment type. Closing an editor without
		// confirming returns before the treatment is marked as updated.
		if (t.getTreatmentType() == 1) {
			// Read from the report's advance options and passed on to the parameter dialog.
			boolean USE_TIMESTAMP_PARA = Utils.getBoolean(Utils.getFlagValue(reportDetails.getGeneralReportDefinition().getAdvanceOptions(), "USE-TIMESTAMP-PARA"));
			Map<String, Object> sel = new ParameterSelectionDialog(reportWindow.getComponent(),	
					reportDetails.getParameters(),
					reportDetails.getDatasourceId(),
					reportDetails.getParameterValueMap(),
					reportDetails.getMasterKeyDetails(),
					((ParameterTreatment)t).getValueMap(),
					-1,
					reportDetails.getGeneralReportDefinition().isShowAllButton(),USE_TIMESTAMP_PARA).getSelectedValues();
			if (sel == null)
				return;
			// The selection is passed through filterParameterValues with the report's parameters
			// before it replaces the stored value map.
			Map<String, Object> valueMap = TreatmentManager.getInstance().filterParameterValues(sel, reportDetails.getParameters());

			((ParameterTreatment)t).setValueMap(valueMap);
		}
		else if (t.getTreatmentType() == 2) {
			// Index 0 of the header list gives the row fields and index 1 the measures offered in
			// the pivot dialog.
			List header = PivotManager.getColumnHeaders(reportDetails);
			List rowFields = (List)header.get(0);
			List measures = (List)header.get(1);
			PivotDialog dialog = new PivotDialog();
			dialog.setConfiguration(((PivotTreatment)t).getPivotConfiguration(), rowFields, measures);
			dialog.setVisible(true);
			PivotConfiguration pivotConfig = null;
			if (!dialog.isConfirmed())
				return;
			pivotConfig = dialog.getConfiguration();
			((PivotTreatment)t).setPivotConfigration(pivotConfig);
		}
		else if (t.getTreatmentType() == 4) {
			FilterTreatmentData filterTreatmentData = ((FilterTreatment)t).getFilterTreatmentData();
			// With no stored filter data, the filter editor is not opened.
			if (filterTreatmentData != null) {
				Filter filter = filterTreatmentData.getFilter();
				if (filter == null)
					filter = new Filter();
				// The editor starts from the stored Filter, or an empty one, overlaid with the
				// stored text and hidden columns.
				filter.setFilterText(filterTreatmentData.getFilterText());
				filter.setHiddenColumns(filterTreatmentData.getHiddenColumns());
				filter = ReportPeer.getInstance().showFilterEditor(reportWindow, filter);
				if (filter == null)
					return;
				// A new data object copies the edited filter's text and hidden columns and also
				// keeps the filter itself.
				filterTreatmentData = new FilterTreatmentData();
				filterTreatmentData.setFilterText(filter.getFilterText());
				filterTreatmentData.setHiddenColumns(filter.getHiddenColumns());
				filterTreatmentData.setFilter(filter);
				((FilterTreatment)t).setFilterTreatmentData(filterTreatmentData);
			}
		}
		else if (t.getTreatmentType() == 3) {	
			GraphicalExplorerConfig grexConfig =
				((GraphicalExplorerConfigTreatment)t).getGREXConfiguration();
			grexConfig = ReportPeer.getInstance().showGrexEditor(reportWindow, grexConfig);
			if (grexConfig == null)
				return;
			((GraphicalExplorerConfigTreatment)t).setGREXConfigration(grexConfig);
		}
		else if (t.getTreatmentType() == 7) {
			// These casts require the report window to be a SimpleReportContainer showing a
			// TableReportView2; any other kind throws ClassCastException.
			AbstractReportView view = ((SimpleReportContainer)reportWindow).getView();
			CustomiseViewDialog dialog = new CustomiseViewDialog((TableReportView2)view);
			dialog.setTableLayout(((CustomiseViewTreatment)t).getTableLayoutProperties());
			dialog.setVisible(true);
			if (dialog.isConfirmed()) {
				((CustomiseViewTreatment)t).setTableLayoutProperties(dialog.getTableLayout());
			}
		}
		else if (t.getTreatmentType() == 6) {
			IconLoader.showMessage(this, SMDResourceBundle.getInstance().getMessage("ManageTreatmentDialog.ModifyNotSupported"));
		}
		// This flag sends the treatment through updateControlType in saveChanges. Storing it back
		// replaces the list entry with the fetched copy.
		t.setValueUpdated(true);
		treatments.set(row, t);
	}
	
	protected void deleteTreatment(int row) {
		// Converted to a model row. The server delete comes first, and the row leaves the table
		// only if it succeeds.
		row = rowMapModel.getModelRow(row);
		ReportTreatment t = treatmentModel.getTreatments2().get(row);
		if (!canManageTreatments() && t.getSharingType() == 2) {
			IconLoader.showMessage(this, SMDResourceBundle.getInstance().getMessage(
			"ManageTreatmentDialog.NotEnoughPrivilegesToDeleteTrt"));
			return;
		}
		try {
			ReportDataAccess.getInstance().deleteTreatment(t.getTreatmentId());
			treatmentModel.removeRow(row);
			// Reselects the row now at the same index, or the new last row when the deleted one
			// was last. With three rows, deleting index 2 selects 1, and deleting index 0 selects
			// the row that moved into 0. Deleting the only row selects nothing.
			if (row == treatmentModel.getRowCount()) {
				if (((row - 1) != -1) && ((row - 1) < treatmentModel.getRowCount())) {
					treatmentTable.setRowSelectionInterval(row - 1, row - 1);
				}
			} else if ((row != -1) && (row < treatmentModel.getRowCount())) {
				treatmentTable.setRowSelectionInterval(row, row);
			}
		} catch (ServerException e) {
			ClientLogger.logException(e);
			IconLoader.showMessage(this, e.getMessage());
		}
	}

	protected void groupTreatments(int[] rows) {
		ReportTreatment[] trt = new ReportTreatment[rows.length];
		for (int i = 0; i < trt.length; i++) {
			// Looks up this.treatments, the same list the model holds, so model rows index it
			// directly.
			trt[i] = treatments.get(rowMapModel.getModelRow(rows[i]));
		}
		if (!validateGroup(trt))
			return;
		if (TreatmentManager.getInstance().saveGroup(reportWindow, trt)) {
			// After a group is saved, the table is rebuilt from the report's current treatment
			// list.
			setTreatments(reportWindow.getReportDetails().getTreatments());
		}
	}
	
	/**
	 * Writes the labels for application code 13 and sharing code 2 through the table.
	 * TreatmentTableModel.setValueAt stores them back as those codes, and they reach the server
	 * only when saveChanges runs.
	 */
	protected void resetTreatmentDefaults(int[] rows) {
		if (rows.length == 0) {
			IconLoader.showMessage(this, SMDResourceBundle.getInstance().getMessage("ManageTreatmentDialog.selectOne"));
			return;
		}
		for (int i : rows) {
			treatmentTable.setValueAt(OptionCatalog.toLabel("TREATMENT_APPLICATION_TYPES", String.valueOf(13)), i, 2);
			treatmentTable.setValueAt(OptionCatalog.toLabel("TREATMENT_SHARING_TYPES", String.valueOf(2)), i, 3);
		}
	}

	/**
	 * The group must have at least one treatment and no parameter treatment (type 1). Each other
	 * type may appear once, except type 6, which may repeat and only adds a warning. Pivot (2) may
	 * not be combined with type 3. For example, types 4, 6, 6 pass with a warning, while 4, 4 and
	 * 2, 3 fail.
	 */
	private boolean validateGroup(ReportTreatment[] trt) {
		if (trt.length == 0) {
			IconLoader.showMessage(this, SMDResourceBundle.getInstance().getMessage("ManageTreatmentDialog.selectOne"));
			return false;
		}
		// one flag per treatment type, to allow each type only once in a group
		boolean[] exists = new boolean[10];
		boolean grex = false;
		boolean pivot = false;
		boolean warning = false;

		for (ReportTreatment t : trt) {
			if (t.getTreatmentType() == 1) {
				IconLoader.showMessage(this, SMDResourceBundle.getInstance().getMessage("ManageTreatmentDialog.ParaTreatmentCannotBePartOfGrpTreatment"));
				return false;
			}
			if (t.getTreatmentType() == 6) {
				warning = true;
				continue;
			}
			if (t.getTreatmentType() == 2) {
				pivot = true;
			} else if (t.getTreatmentType() == 3) {
				grex = true;
			}
			if (exists[t.getTreatmentType()]) {
				IconLoader.showMessage(this, SMDResourceBundle.getInstance().getMessage("ManageTreatmentDialog.selectOnlyOne"));
				return false;
			}
			exists[t.getTreatmentType()] = true;
		}

		if (pivot && grex) {
			IconLoader.showMessage(this, SMDResourceBundle.getInstance().getMessage("ManageTreatmentDialog.grexPivot"));;
			return false;
		}
		if (warning) {
			IconLoader.showMessage(this, SMDResourceBundle.getInstance().getMessage("ManageTreatmentDialog.groupWarning"));;
		}
		return true;
	}
	

	protected void onCancel() {
		setVisible(false);
	}
	
	/**
	 * Keeps two parallel stores: the treatment list, which alone sets the row count, and the
	 * inherited cell data holding catalog codes. Both setTreatments and setDataVector must be
	 * given matching rows.
	 */
	private static class TreatmentTableModel extends DefaultTableModel {

		private List<ReportTreatment> treatments;

		public TreatmentTableModel() {
			super(columnNames, 0);
		}

		/**
		 * Column 1 is returned as stored; columns 0, 2 and 3 are turned from code into label with
		 * their catalog; any other column gives null.
		 */
		public Object getValueAt(int row, int column) {
			String value = (String) super.getValueAt(row, column);
			if (column == 0) {
				return OptionCatalog.toLabel("TREATMENT_TYPES", value);
			}else if(column ==1)
			{
				return value;
			}	
			else if (column == 2) {
				return OptionCatalog.toLabel("TREATMENT_APPLICATION_TYPES", value);		
				
			} else if (column == 3) {
				return OptionCatalog.toLabel("TREATMENT_SHARING_TYPES", value);			
			}
			return null;
		}

		/**
		 * Values for columns 0 and 1 are stored unchanged; edits to columns 2 and 3 arrive as
		 * combo box labels and are stored as their codes.
		 */
		public void setValueAt(Object value, int row, int column) {
			if (column == 0 || column == 1) {
				//Type and name are stored as they are.
				super.setValueAt(value, row, column);				
			} else if (column == 2) {
				//Store only the code value.
				String code = OptionCatalog.toCode("TREATMENT_APPLICATION_TYPES", (String)value);
				super.setValueAt(code, row, column);								
			} else if (column == 3) {
				String code = OptionCatalog.toCode("TREATMENT_SHARING_TYPES", (String)value);
				super.setValueAt(code, row, column);								
			}
		}

		public int getRowCount() {
			// Before setTreatments runs, the list is null and the table reports no rows.
			if (treatments != null) {
				return treatments.size();
			}
			return 0;
		}

		public boolean isCellEditable(int rowIndex, int vColIndex) {
			// Only admin and developer users may edit, and the type column is never editable.
			if (!canManageTreatments())
				return false;
			if (vColIndex == 0)
				return false;
			return true;
		}

		/**
		 * The list entry is removed first, so the row-deleted event fired by the superclass
		 * already sees the reduced count.
		 */
		public void removeRow(int row) {
			treatments.remove(row);
			super.removeRow(row);
		}
		
		public void setTreatments(List<ReportTreatment> treatments) {
			// Fires a full change right away; the dialog sets the cell data separately.
			this.treatments = treatments;
			fireTableDataChanged();
		}

		public void setTreatment(int index, ReportTreatment t) {
			treatments.set(index, t);
			fireTableDataChanged();
		}

		public List<ReportTreatment> getTreatments2() {
			return treatments;
		}
	}

	/**
	 * Static so that the static nested model can call it; it reads the current user's type on
	 * every call.
	 */
	public static boolean canManageTreatments() {
		int utype = ApplicationContext.getInstance().getUserInfo().getUserType();
		return ReportUser.isAdminUser(utype) || ReportUser.isDevUser(utype);
	}

}
