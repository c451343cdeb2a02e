/*
 * Swing dialog that creates or edits a DataSource: it builds the form, fills it from an existing
 * or name-only DataSource, and assembles a new DataSource from the fields for saving, for a
 * catalog lookup or for a background connection test. createContent must run before
 * showDataSource, because it creates the widgets and the parallel driver, display-name, example
 * and control lists that the other methods index into. The selected type decides which URL editor
 * (plain text or SAP parameter table) is active, whether the OLAP driver list and catalog field
 * appear, and which fields validate requires. F8 in the URL text runs a separate host:port
 * reachability check on the server.
 */
package com.prinonex.admin;

import com.prinonex.common.DataSource;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDFileInfo;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.backup.ClientLogger;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.client.ClientServices;
import com.prinonex.reporter.filebrowser.RemoteFileChooserDialog;
import com.prinonex.ui.AbstractConfigDialog;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.ButtonBar.ButtonBarListener;
import com.prinonex.ui.CellEditorPanel;
import com.prinonex.ui.CellEditorPanel.EditorHandler;
import com.prinonex.ui.CheckBoxField;
import com.prinonex.ui.ChoiceDialog;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.DualListPanel;
import com.prinonex.ui.EditableTable;
import com.prinonex.ui.EditorOptions;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.InputDialog;
import com.prinonex.ui.LabeledTextField;
import com.prinonex.ui.ListSelectionEditor;
import com.prinonex.ui.LocalizedLabel;
import com.prinonex.ui.PasswordField;
import com.prinonex.ui.ResultScrollPane;
import com.prinonex.ui.TextDocuments.LimitedDocument;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Future;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableModel;

/**
 * Dialog for creating and editing a DataSource.
 */
public class DataSourceDialog extends AbstractConfigDialog<DataSource>{
	private LabeledTextField identifierField;
	private LabeledTextField userField;
	private PasswordField passwordField;
	private DualListPanel<String> groupsList;
	private JComboBox driverCombo;
	private JComboBox typeCombo;
	/**
	 * Driver class names from the resource bundle; index i lines up with driverItems, examples and
	 * controls.
	 */
	private List<String> drivers;
	/**
	 * Display strings of the form "<database name> - <driver>", built by pairing the two bundle
	 * lists by index.
	 */
	private List<String> driverItems;
	private List<String> examples;
	private List<String> controls;
	/**
	 * OLAP driver classes, paired by index with olapDriverItems and olapExamples in the same way
	 * as the plain lists.
	 */
	private List<String> olapDrivers;
	private List<String> olapDriverItems;
	private List<String> olapExamples;
	private List<String> jetExamples;
	private List<String> jetDatabaseNames;
	/**
	 * allDrivers, allDriverItems and allExamples are the plain lists followed by the OLAP lists,
	 * so one index found in allDriverItems also selects the matching driver class and example.
	 */
	private List<String> allDrivers;
	private List<String> allDriverItems;
	private List<String> allExamples;
	private JCheckBox usePreparedCheck;
	private CellEditorPanel propertiesField;
	private CellEditorPanel catalogField;
	private CellEditorPanel activeUrlField; //urlField or sapUrlField
	private CellEditorPanel urlField;
	private CellEditorPanel sapUrlField;
	private JLabel catalogLabel;

	public DataSourceDialog(Component parent, DataSource ds) {
		super(parent, SMDResourceBundle.getInstance().getTitle("DataSourceDialog")+" - "+
				(ds==null?"New DataSource":ds.getName()));
		setSize(550, 400);
		setLocation(200,200);
	}

	/**
	 * Fills the form from ds, or from nameOnlyDS when ds is null; when both are null the form is
	 * set up for a new data source. The password is copied only from ds, so a name-only source
	 * leaves the password field empty.
	 */
	public void showDataSource(DataSource ds, List<String> allGroups, DataSource nameOnlyDS){
		super.setValue(ds);
		if((ds==null) && (nameOnlyDS==null)){
			activeUrlField=urlField;
			identifierField.setText("New DataSource");
			// Drops the first entry of the type list, so a new data source cannot be given that
			// type; the default selection is then type 1.
			typeCombo.removeItemAt(0);
			typeCombo.setSelectedItem(ReportConstants.lookupPair("DATASOURCE_TYPES", String.valueOf(1)));

			groupsList.setValues(allGroups, new ArrayList<String>());
			usePreparedCheck.setSelected(true);
			propertiesField.setValue(null);
			catalogField.setValue(null);
		}
		else{
			DataSource dss=null;
			if(ds!=null){
				dss=ds;
			}
			else{
				dss=nameOnlyDS;
			}
			boolean populateData=true;
			// Type 0 locks name, type and driver. Only the id "-4" keeps URL, user, password,
			// prepared-statement and OK enabled and lets its data load; any other type-0 source
			// shows only its name, groups, properties and catalog, with OK disabled.
			if(dss.getType()==0){
				identifierField.setText(dss.getName());
				identifierField.setEnabled(false);
				typeCombo.setSelectedItem(ReportConstants.lookupPair("DATASOURCE_TYPES", String.valueOf(dss.getType())));
				typeCombo.setEnabled(false);
				driverCombo.setEnabled(false);
				if(Utils.checkEquals(dss.getId(), "-4")){
					urlField.setControlsEnabled(true, true, true);
					userField.setEnabled(true);
					passwordField.setEnabled(true);
					usePreparedCheck.setEnabled(true);
					usePreparedCheck.setSelected(dss.isUsePreparedStatementAndBindVariable());
					buttonPanel.getOkButton().setEnabled(true);
				}
				else {
					driverCombo.setSelectedItem(null);
					urlField.setControlsEnabled(false, false, false);
					userField.setEnabled(false);
					passwordField.setEnabled(false);
					usePreparedCheck.setEnabled(false);
					usePreparedCheck.setSelected(dss.isUsePreparedStatementAndBindVariable());
					buttonPanel.getOkButton().setEnabled(false);
					populateData=false;
				}
			}
			else{
				identifierField.setEnabled(true);
				// Editable types also lose the first type entry, matching the new-data-source
				// case.
				typeCombo.removeItemAt(0);
				typeCombo.setEnabled(true);
				driverCombo.setEnabled(true);
				urlField.setControlsEnabled(true, true, true);
				userField.setEnabled(true);
				passwordField.setEnabled(true);
				usePreparedCheck.setEnabled(true);
			}
			if(populateData){
				identifierField.setText(dss.getName());
				typeCombo.setSelectedItem(ReportConstants.lookupPair("DATASOURCE_TYPES", String.valueOf(dss.getType())));
				// Maps the stored driver class back to its display string; a driver not in the
				// known lists was typed by hand and is shown as is.
				int idx=allDrivers.indexOf(dss.getDriver());
				if(idx!=-1){
					driverCombo.setSelectedItem(allDriverItems.get(idx));
				}
				else{
					driverCombo.setSelectedItem(dss.getDriver());
				}
				urlField.setValue(dss.getUrl());
				//set the url in both editors so that either one can be shown
				sapUrlField.setValue(dss.getUrl());
				userField.setText(dss.getUser());
				if(ds!=null)
					passwordField.setText(dss.getPassword());
				usePreparedCheck.setSelected(dss.isUsePreparedStatementAndBindVariable());
			}
			// Sorts the list returned by getGroups before it becomes the selected side of the dual
			// list.
			Collections.sort(dss.getGroups());
			groupsList.setValues(allGroups, dss.getGroups());
			propertiesField.setValue(dss.getProperties());
			catalogField.setValue(dss.getCatalogName());
			// Types 2, 3 and 4 store their URL as SAP parameters, so validate and buildDataSource
			// must read the SAP editor for them.
			int type=dss.getType();
			if(type==2 ||
					type==3 ||
					type==4)
				activeUrlField=sapUrlField;
			else
				activeUrlField=urlField;
		}

	}

	@Override
	protected ButtonBar createButtonPanel(){
		// The listener's onOk runs the connection test, its onCancel commits through this dialog's
		// onOk, and onNo hides the dialog; the labels are passed in the order test, ok, cancel,
		// help, the last shown only when help is loaded.
		ButtonBar rc = new ButtonBar(new ButtonBarListener(){
			public void onOk() {
				testConnection();
			}

			public void onCancel() {
				DataSourceDialog.this.onOk();
			}

			public void onNo() {
				setVisible(false);
			}}, true, SMDResourceBundle.getInstance().getLabel("DataSourceDialog.test"),
				true, SMDResourceBundle.getInstance().getCommonString("ok.label"),
				true, SMDResourceBundle.getInstance().getCommonString("cancel.label"),
				FileDialogSettings.getInstance().isHelpLoaded(), SMDResourceBundle.getInstance().getCommonString("help.label"));
		// Enter triggers the bar's OK button, which is the one wired to the listener's onOk.
		getRootPane().setDefaultButton(rc.getOkButton());
		return rc;
	}

	/**
	 * Reads the driver, example and control lists from the resource bundle, builds every widget,
	 * and lays them out in a GridBag grid. The URL row holds two editors in the same cell, and the
	 * type combo's listener shows one of them.
	 */
	@SuppressWarnings("unchecked")
    protected Component createContent(){
		drivers = Utils.getValueAsList(SMDResourceBundle.getInstance()
				.getString("DataSource.Drivers"));
		List<String> displayNames = Utils.getValueAsList(SMDResourceBundle.getInstance()
				.getString("DataSource.DatabaseNames"));
		driverItems=new ArrayList<String>();
		// Assumes DatabaseNames has at least as many entries as Drivers; for example drivers [a,
		// b] and names [X, Y] give "X - a" and "Y - b".
		for (int i = 0; i < drivers.size(); i++) {
			driverItems.add(displayNames.get(i) + " - " + drivers.get(i));
		}
		// Examples, controls and Jet examples are split on "^~" instead of the default separator.
		examples = Utils.getValueAsList(SMDResourceBundle.getInstance()
				.getString("DataSource.Examples"), "^~");
		controls = Utils.getValueAsList(SMDResourceBundle.getInstance()
				.getString("DataSource.Controls"), "^~");
		jetExamples = Utils.getValueAsList(SMDResourceBundle.getInstance()
				.getString("DataSource.JetExamples"), "^~");
		jetDatabaseNames = Utils.getValueAsList(SMDResourceBundle.getInstance()
				.getString("DataSource.JetDatabaseNames"));
		olapDrivers = Utils.getValueAsList(SMDResourceBundle.getInstance()
				.getString("DataSource.OLAPDrivers"));
		displayNames = Utils.getValueAsList(SMDResourceBundle.getInstance()
				.getString("DataSource.OLAPDatabaseNames"));
		olapDriverItems=new ArrayList<String>();
		for (int i = 0; i < olapDrivers.size(); i++) {
			olapDriverItems.add(displayNames.get(i) + " - " + olapDrivers.get(i));
		}
		olapExamples = Utils.getValueAsList(SMDResourceBundle.getInstance()
				.getString("DataSource.OLAPExamples"), "^~");
		allDrivers=new ArrayList<String>();
		allDrivers.addAll(drivers);
		allDrivers.addAll(olapDrivers);
		allDriverItems=new ArrayList<String>();
		allDriverItems.addAll(driverItems);
		allDriverItems.addAll(olapDriverItems);
		allExamples=new ArrayList<String>();
		allExamples.addAll(examples);
		allExamples.addAll(olapExamples);

		JPanel rc = new JPanel();

		LocalizedLabel ln = new LocalizedLabel(SMDResourceBundle.getInstance()
				.getLabel("DataSourceDialog.identifier"), true);
		identifierField = new LabeledTextField(
				new LimitedDocument(100), 200);

		LocalizedLabel lt = new LocalizedLabel(SMDResourceBundle.getInstance()
				.getLabel("DataSourceDialog.type"), true);
		// Types are removed from the combo when a license or default does not allow them: type 7
		// needs writeback support, type 6 needs ETL support.
		typeCombo = new JComboBox(ReportConstants.splitValues("DATASOURCE_TYPES"));
		if(!SMDDefaults.getInstance().isWritebackReportEnabled()
				&& !ApplicationContext.getInstance().getLicenseRestrictions().isWritebackSupported()){
			typeCombo.removeItem(ReportConstants.lookupPair("DATASOURCE_TYPES",
				String.valueOf(7)));
		}
		if(!ApplicationContext.getInstance().getLicenseRestrictions().isEtlSupported()){
			typeCombo.removeItem(ReportConstants.lookupPair("DATASOURCE_TYPES", String.valueOf(6)));
		}
		//hide the SAP types unless SAP databases are supported or the show-sap-datasources default is set
		if(!ApplicationContext.getInstance().getLicenseRestrictions().isSapDBSupported() && 
				!Utils.getBoolean(SMDDefaults.getInstance().getDefaltValue("show-sap-datasources"))){
			typeCombo.removeItem(ReportConstants.lookupPair("DATASOURCE_TYPES", String.valueOf(2)));
            typeCombo.removeItem(ReportConstants.lookupPair("DATASOURCE_TYPES", String.valueOf(4)));
            typeCombo.removeItem(ReportConstants.lookupPair("DATASOURCE_TYPES", String.valueOf(3)));
		}
		// Because it is attached after the removals above, they never reach it. It uses
		// driverCombo, catalogLabel and catalogField, which are assigned later in this method, so
		// it can only run after createContent has finished.
		typeCombo.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				int type = Integer.parseInt(ReportConstants
						.lookupPairAlt("DATASOURCE_TYPES", (String) typeCombo
								.getSelectedItem()));
				usePreparedCheck.setVisible(true);
				catalogLabel.setVisible(false);
				catalogField.setVisible(false);
				// Before switching editors, the current URL text is copied into the editor about
				// to become active, so changing type keeps the typed URL.
				if(type==2 ||
						type==3 ||
						type==4){
					urlField.setVisible(false);
					sapUrlField.setVisible(true);
					if(activeUrlField!=null){
						sapUrlField.setValue(activeUrlField.getText());
					}
					activeUrlField=sapUrlField;
					// SAP types have no driver: the selection is cleared and the combo disabled.
					driverCombo.setSelectedItem(null);
					driverCombo.setEnabled(false);
				}
				else if(type==8){
					urlField.setVisible(true);
					sapUrlField.setVisible(false);
					if(activeUrlField!=null){
						urlField.setValue(activeUrlField.getText());
					}
					activeUrlField=urlField;
					// Type 8 swaps the driver list to the OLAP entries, hides the
					// prepared-statement option and shows the catalog row; every other type gets
					// the plain driver list.
					driverCombo.setModel(new DefaultComboBoxModel(olapDriverItems.toArray()));
					driverCombo.setEnabled(true);
					usePreparedCheck.setVisible(false);
					catalogLabel.setVisible(true);
					catalogField.setVisible(true);
				}
				else{
					urlField.setVisible(true);
					sapUrlField.setVisible(false);
					if(activeUrlField!=null){
						urlField.setValue(activeUrlField.getText());
					}
					activeUrlField=urlField;
					driverCombo.setModel(new DefaultComboBoxModel(driverItems.toArray()));
					driverCombo.setEnabled(true);
				}
			}});

		LocalizedLabel ld = new LocalizedLabel(SMDResourceBundle.getInstance()
				.getLabel("DataSourceDialog.driver"), true);
		// Editable so that a driver not in the bundle lists can be typed; buildDataSource keeps
		// such text as the driver class.
		driverCombo = new JComboBox(driverItems.toArray());
		driverCombo.setEditable(true);

		LocalizedLabel l1 = new LocalizedLabel(SMDResourceBundle.getInstance()
				.getLabel("DataSourceDialog.url"), true);

		// getValue returns the panel text, which SapParamPanel.getValue keeps as a colon-joined
		// parameter string.
		sapUrlField=new CellEditorPanel(DataSourceDialog.this, new SapParamPanel()) {
			@Override
			public Object getValue() {
				return super.getText();
			}};
		final EditorOptions bo = new EditorOptions();
		bo.setPreferredSize(new Dimension(400, 150));
		urlField = new CellEditorPanel(DataSourceDialog.this, bo, true,
				SMDResourceBundle.getInstance().getLabel(
						"DataSourceDialog.Example"), SMDResourceBundle
						.getInstance().getLabel("DataSourceDialog.Browse")) {
			@Override
			protected void positionPopup(int option, int flags) {
				super.positionPopup(option, flags);
				boolean rmtBrowser = DataSourceDialog.this.isRemoteBrowse();
				getPopup().setExtraVisible(rmtBrowser);
			}

			// clear() does not empty the field; it calls insertExample to fill in the selected
			// driver's example URL.
			public void clear() {
				insertExample();
			}
			@Override
			public Object getCurrentValue() {
				return super.getText();
			}

			// Lets the user pick a Jet example, then a remote file, and fills the chosen file into
			// that example; cancelling the example choice skips the file chooser.
			public void onClose() {
				String example = chooseExample();
				if (example != null) {
					RemoteFileChooserDialog dlg = new RemoteFileChooserDialog(
							DataSourceDialog.this);
					dlg.setVisible(true);
					SMDFileInfo fileInfo = dlg.getSelectedFile();
					applyFileExample(example, fileInfo);
				}
			}
		};
		addF8Shortcut(urlField.getTextComponent());

		JLabel l2 = new JLabel(SMDResourceBundle.getInstance().getLabel(
				"DataSourceDialog.userName"));
		userField = new LabeledTextField(new LimitedDocument(
				100), 200);

		JLabel l3 = new JLabel(SMDResourceBundle.getInstance().getLabel(
				"DataSourceDialog.password"));
		passwordField = new PasswordField(new LimitedDocument(
				100), 200);

		usePreparedCheck = new CheckBoxField("DataSourceDialog.UsePreparedStmt");

		groupsList = new DualListPanel<String>(SMDResourceBundle
				.getInstance().getString("UserDialog.userAllValues.label"),
				SMDResourceBundle.getInstance().getString(
						"UserDialog.userSelectedValues.label"));

		LocalizedLabel lp=new LocalizedLabel("DataSourceDialog.properties");
		// Properties are edited as a table with Type, Name and Value columns; the second argument
		// makes the panel editable.
		propertiesField=new CellEditorPanel(DataSourceDialog.this,
				new EditableTable(new String[]{"Type","Name","Value"}){
			@Override
			protected void initComponents(){
				super.initComponents();
				setPreferredSize(new Dimension(550,200));
			}

			@Override
			public void onValueChanged(Object option){
				super.onValueChanged(option);
				DialogUtils.stopEditing(table);
				// Each value change reinstalls the editors: column 0 picks a property type from a
				// fixed list, column 1 uses the context-dependent editor below.
				table.getColumnModel().getColumn(0).setCellEditor(
						new DefaultCellEditor(new JComboBox(new String[]{
								"Driver", "Default", "SESSION", "SQL", "SMD"}))
						);
				table.getColumnModel().getColumn(1).setCellEditor(
						createValueEditor(this));
			}

			// Builds a cell editor that switches per row between a text field and an editable
			// combo of two preset bundle strings.
			public DefaultCellEditor createValueEditor(final Component item){
				DefaultCellEditor desc=
					new DefaultCellEditor(new JTextField()){

	// Per-editor state: activeEditor records which component the last getTableCellEditorComponent
	// returned, so getCellEditorValue reads the same one.
	private LabeledTextField textField;
	private Component activeEditor;
	private JComboBox comboEditor;
{
	textField= new LabeledTextField();
	comboEditor=new JComboBox(
			new String[]{
					SMDResourceBundle.getInstance()
					.getString("TransactionLevel"),
					SMDResourceBundle.getInstance()
					.getString("SetNoCountON")
					}
					);
}

	@Override
	public Component getTableCellEditorComponent(JTable table,
			Object value, boolean isSelected, int row, int column){
		super.getTableCellEditorComponent(table, value, isSelected, row, column);

		String propType=Utils.getString(table.getValueAt(row, 0));
		String driver=(String)driverCombo.getSelectedItem();

		// The combo is used only for SQL-type rows when the driver display text starts with
		// "Microsoft SQL Server"; otherwise, including an empty driver, the text field is used.
		if("SQL".equals(propType) && !Utils.checkNullEmpty(driver)
				&& driver.startsWith("Microsoft SQL Server")){
			activeEditor=comboEditor;
			comboEditor.setEditable(true);
			comboEditor.setSelectedItem(Utils.getString(value));
			return comboEditor;
		}
		else{
			textField.setText(Utils.getString(value));
			activeEditor=textField;
			return textField;
		}
	}
	@Override
	public Object getCellEditorValue(){
		super.getCellEditorValue();
		if(activeEditor.equals(comboEditor)){
			return comboEditor.getSelectedItem();
		}
		else{
			return textField.getText();
		}
	}

	@Override
	public boolean stopCellEditing(){
		// An editable combo may still hold typed text that is not yet its selected item; firing
		// its actionPerformed commits that text before editing stops.
		if(activeEditor instanceof JComboBox &&
				((JComboBox)activeEditor).isEditable()){
			((JComboBox)activeEditor).actionPerformed(new ActionEvent(this, 0, ""));
		}
		return super.stopCellEditing();
	}};
	// Editing starts on a single click instead of the default double click.
	desc.setClickCountToStart(1);
				return desc;
			}
			@Override
			public Object getValue(){
				return super.getValue();
			}
		}, true);//eo CellEditorPanel
		// The first control of the properties panel is disabled while the other two stay enabled.
		propertiesField.setControlsEnabled(false, true, true);

		catalogLabel=new LocalizedLabel("DataSourceDialog.catalog", 1);
        // Catalog picker whose list is loaded from the server each time the popup opens.
        catalogField = new CellEditorPanel(DataSourceDialog.this, new ListSelectionEditor(
                null, null, false) {
            @Override
            public Object getValue() {
                return list.getSelectedValue();
            }
        }) {
            @Override
            protected void openPopupAt(int option, int flags) {
                try {
                    DataSource ds = buildDataSource();

                    AdminServerClient asc = AdminServerClient.getInstance();
                    List<String> catalogs = asc.getDataSourceTables(ds);
                    ListSelectionEditor listPanel = (ListSelectionEditor) owner;
                    listPanel.setItems(catalogs, catalogs, false);
                    listPanel.setAllItems(catalogs);
                } catch (ServerException se) {
                	ClientLogger.logException(se);
                    DialogUtils.showError(this, se.getMessage());
                }
                super.openPopupAt(option, flags);
            }

            @Override
            public Object getValue(){
            	return getText();
            }
        };
        catalogField.setControlsEnabled(true, true, true);

		// GridBag layout: identifier and type share row 0, driver row 1, both URL editors row 2 in
		// the same cell, user and password row 3, catalog row 4, properties row 5, the checkbox
		// row 6, and the groups list fills rows 7 to 10 and takes all extra vertical space.
		GridItem.addAll(rc, new GridItem[] {
				/* row 0 */
				new GridItem(ln, 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
				new GridItem(identifierField, 1, 0, 2, 1, 0.7, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
				new GridItem(lt, 3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0), new GridItem(typeCombo, 4, 0, 2, 1,
						0.3, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
				/* row 1 */
				new GridItem(ld, 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0), new GridItem(driverCombo, 1, 1, 5, 1,
						1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
				/* row 2 */
				new GridItem(l1, 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0), new GridItem(urlField, 1, 2, 5, 1, 1.0,
						0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
				new GridItem(sapUrlField, 1, 2, 5, 1, 1.0,
						0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
				/* row 3 */
				new GridItem(l2, 0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
				new GridItem(userField, 1, 3, 2, 1, 0.7, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
				new GridItem(l3, 3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0), new GridItem(passwordField, 4, 3, 2,
						1, 0.3, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
				/* row 4 */
				new GridItem(catalogLabel, 0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0), new GridItem(catalogField, 1, 4, 5, 1,
						1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
				/* row 5 */
				new GridItem(lp, 0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0), new GridItem(propertiesField, 1, 5, 5, 1,
						1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
				/* row 6 */
				new GridItem(usePreparedCheck, 0, 6, 4, 1,
						1.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, GridItem.LABEL_INSETS, 0, 0),
				/* rows 7-10 */
				new GridItem(groupsList, 0, 7, 6, 4, 1.0, 1.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH, GridItem.PANEL_INSETS, 0, 0) });
		return rc;
	}

	/**
	 * Stops on failed validation; otherwise stores the form's DataSource as previousValue before
	 * super.onOk runs.
	 */
	@Override
	protected void onOk() {
		if (!validate(false)) {
			return;
		}

		previousValue = buildDataSource();
		super.onOk();
		//clear the cache if we are trying to edit an existing datasource
		if(previousValue!=null && previousValue.getId()!=null){
			MetadataCache.getInstance().removeDatasource(previousValue.getId());
		}
	}

	/**
	 * The identifier is always required. Types 1, 5 and 6 also need a driver and a non-empty
	 * active URL. Type 8 needs a catalog only when saving, so a connection test with
	 * testConnection true can run without one. Other types pass with just the identifier.
	 */
	private boolean validate(boolean testConnection) {
		if (!DialogUtils.checkNotEmpty(this, identifierField, SMDResourceBundle
				.getInstance().getMessage("DataSourceDialog.EmptyIdentifier"))) {
			return false;
		}
		int type = Integer.parseInt(ReportConstants.lookupPairAlt(
				"DATASOURCE_TYPES", (String) typeCombo.getSelectedItem()));
		if(type==1 || type==5
				|| type==6){
			if (!DialogUtils.checkNotEmpty(this, driverCombo,
					SMDResourceBundle.getInstance().getMessage("DataSourceDialog.EmptyDriver"))) {
				return false;
			}
			if (Utils.checkNullEmpty(activeUrlField.getText())) {
				DialogUtils.showError(this, SMDResourceBundle
						.getInstance().getMessage("DataSourceDialog.EmptyURL"));
				return false;
			}
		}
		else if(type==8){
			if (!testConnection && !DialogUtils.checkNotEmpty(this, catalogField,
					SMDResourceBundle.getInstance().getMessage("DataSourceDialog.EmptyCatalog"))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Creates a new DataSource from the form, keeping the edited value's id so a save updates it
	 * rather than creating another.
	 */
	private DataSource buildDataSource() {
		DataSource rc = new DataSource();
		if (value != null)
			rc.setId(value.getId());

		rc.setName(identifierField.getText());
		rc.setType(Integer.parseInt(ReportConstants.lookupPairAlt("DATASOURCE_TYPES",
				(String) typeCombo.getSelectedItem())));
		// A selected display item maps back to its driver class by index; text typed by hand is
		// not in allDriverItems and is used directly as the driver.
		String dispStr = (String) driverCombo.getSelectedItem();
		int idx = allDriverItems.indexOf(dispStr);
		if (idx == -1) {// check if dropdown value was manually entered
			rc.setDriver(dispStr);
		} else {
			rc.setDriver(allDrivers.get(idx));
		}
		// Reads whichever URL editor is active, so SAP types store the colon-joined parameter
		// string.
		rc.setUrl(activeUrlField.getText());
		rc.setUser(userField.getText());
		rc.setPassword(passwordField.getPasswordText());

		rc.setGroups(new ArrayList<String>(groupsList.getSelectedValues()));
		rc.setUsePreparedStatementAndBindVariable(usePreparedCheck
				.isSelected());
		// Type 8 always stores false for prepared statements, whatever the hidden checkbox holds.
		if(rc.getType()==8){
			rc.setUsePreparedStatementAndBindVariable(false);
		}
		rc.setProperties((List<List<String>>)propertiesField.getValue());
		rc.setCatalogName(catalogField.getText());
		return rc;
	}

	/**
	 * Validates without requiring a catalog, then runs the server check on the client executor
	 * while a modal "testing" dialog blocks this thread. The task reports success for a null or
	 * blank reply, shows any other reply or a ServerException message, and hides the modal dialog
	 * when it ends.
	 */
	private void testConnection() {
		if (!validate(true)) {
			return;
		}
		final JDialog dialog = new JOptionPane(SMDResourceBundle.getInstance()
				.getMessage("DataSourceDialog.TestingInProgress"),
				JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION,
				null, new String[] { SMDResourceBundle.getInstance()
						.getString("DataSourceDialog.cancelTest.label") })
				.createDialog(this, SMDResourceBundle.getInstance().getTitle(
						"DataSourceDialog.TestingInProgress"));

		Future<?> handle = ClientServices.getInstance().getExecutor().submit(
				new Runnable() {
					public void run() {
						try {
							AdminServerClient asc = AdminServerClient
									.getInstance();
							DataSource ds = buildDataSource();

							String msg = asc.checkDataSourceConnection(ds);
							if (msg == null || msg.trim().length() == 0) {
								DialogUtils
										.showMessage(DataSourceDialog.this,
												SMDResourceBundle
														.getInstance()
														.getMessage(
																"DataSource.DataSourceOK"));
							} else{
								DialogUtils.showMessage(DataSourceDialog.this,
												msg);
							}
						} catch (ServerException se) {
							DialogUtils
									.showMessage(DataSourceDialog.this, se
											.getMessage());
						}
						dialog.setVisible(false);
					}
				});
		// The modal dialog is shown only if the task has not finished yet; setVisible returns when
		// the task hides it or the user presses the cancel-test button.
		if (!handle.isDone()) {
			dialog.setVisible(true);
		}
		// If the user closed the dialog first, the still-running task is cancelled with
		// interruption.
		if (!handle.isDone()) {
			handle.cancel(true);
		}
	}

	/**
	 * Looks up the example for the selected driver by its index in allDriverItems. An example
	 * without "||" is inserted directly; otherwise each "||" part is split on ":~" into a display
	 * text and a URL, and the URL picked in a ChoiceDialog is inserted.
	 */
	private void insertExample() {
		if (driverCombo.getSelectedItem() != null) {
			int idx = allDriverItems.indexOf(driverCombo.getSelectedItem());
			if (idx != -1 && idx < allExamples.size()) {
				String item = allExamples.get(idx);
				List<String> values = Utils.getValueAsList(item, "||");
				if (values.size() <= 1) {
					urlField.getTextEditor().setText(item);
				} else {
					String[] displays = new String[values.size()];
					String[] names = new String[values.size()];
					for (int i = 0; i < values.size(); i++) {
						// Each part must hold both halves; the first becomes the shown label and
						// the second the value returned by the dialog.
						List<String> pair = Utils.getValueAsList(values
								.get(i), ":~");
						displays[i] = pair.get(0);
						names[i] = pair.get(1);
					}

					ChoiceDialog dlg = new ChoiceDialog(urlField
							.getDialogParent(), SMDResourceBundle.getInstance()
							.getString("DataSourceDialog.example.title"), null,
							names, displays, names[0]);
					dlg.showDialog();
					String choice = (String) dlg.getResult();
					if (choice != null) {
						urlField.getTextEditor().setText(choice);
					}
				}
			}
		}
	}

	/**
	 * True only when the selected driver's index has a controls entry equal to
	 * Browse_Remote_Files; OLAP drivers sit past the end of controls, so they return false.
	 */
	public boolean isRemoteBrowse() {
		if (driverCombo.getSelectedItem() != null) {
			int idx = allDriverItems.indexOf(driverCombo.getSelectedItem());
			if (idx != -1 && controls.size() > idx
					&& Utils.checkEquals(controls.get(idx),
							"Browse_Remote_Files")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Offers the Jet examples labelled by jetDatabaseNames, with the first one preselected;
	 * returns null when the dialog gives no result.
	 */
	private String chooseExample() {
		ChoiceDialog dlg = new ChoiceDialog(urlField
				.getDialogParent(), SMDResourceBundle.getInstance().getString(
				"DataSourceDialog.example.title"), null, jetExamples
				.toArray(), jetDatabaseNames.toArray(), jetExamples.get(0));
		dlg.showDialog();
		return (String) dlg.getResult();
	}

	/**
	 * Checks the chosen file's extension against the example picked by its position in
	 * jetExamples, then puts the file path into the example's {{FILE_PATH}} placeholder. Examples
	 * 0 to 3 accept xls; xls, xlsx, xlm or xlsb; txt, csv or no extension; and mdb. An unknown
	 * example or no file leaves the URL unchanged.
	 */
	private void applyFileExample(String example, SMDFileInfo fileInfo) {
		String path = null;
		if (fileInfo == null) {
			return;
		}
		String fileExt = Utils.getFileExtension(fileInfo.getName());
		path = fileInfo.getPath();
		if (Utils.checkEquals(jetExamples.get(0), example)) {
			if (!Utils.checkEquals(fileExt, "xls")) {
				DialogUtils.showError(urlField.getDialogParent(), SMDResourceBundle.getInstance()
						.getMessage("DataSourceDialog.FormatNotSupported"));
				return;
			}
		} else if (Utils.checkEquals(jetExamples.get(1), example)) {
			if (!Utils.checkEquals(fileExt, "xls")
					&& !Utils.checkEquals(fileExt, "xlsx")
					&& !Utils.checkEquals(fileExt, "xlm")
					&& !Utils.checkEquals(fileExt, "xlsb")
					) {
				DialogUtils.showError(urlField.getDialogParent(), SMDResourceBundle
						.getInstance().getMessage(
								"DataSourceDialog.FormatNotSupported"));
				return;
			}
		} else if (Utils.checkEquals(jetExamples.get(2), example)) {
			if (!Utils.checkEquals(fileExt, "txt")
					&& !Utils.checkEquals(fileExt, "csv")
					&& !Utils.checkNullEmpty(fileExt)) {
				DialogUtils.showError(urlField.getDialogParent(), SMDResourceBundle.getInstance()
						.getMessage("DataSourceDialog.FormatNotSupported"));
				return;
			}
			//a text file points at its folder
			if (!Utils.checkNullEmpty(fileExt)) {
				// For example, a chosen file at /data/sales.csv gives the path /data, while a
				// selection without an extension is used as its own path.
				path = fileInfo.getFileObj().getParent();
			}
		} else if (Utils.checkEquals(jetExamples.get(3), example)) {
			if (!Utils.checkEquals(fileExt, "mdb")) {
				DialogUtils.showError(urlField.getDialogParent(), SMDResourceBundle
						.getInstance().getMessage(
								"DataSourceDialog.FormatNotSupported"));
				return;
			}
		} else {
			return;
		}

		example = Utils.replace(example, "{{FILE_PATH}}", path);
		if (example != null) {
			urlField.getTextEditor().setText(example);
		}
	}

	/**
	 * Adds the F8 key to the URL text so it opens the host:port check.
	 */
	private void addF8Shortcut(Component comp) {
		comp.addKeyListener(new KeyAdapter(){
			@Override
			public void keyPressed(KeyEvent e){
				if (e.getKeyCode() == KeyEvent.VK_F8){
					testPort();
				}
			}
		});
	}

	/**
	 * Asks for "host:port", splits it at the first colon, and shows the server's report on that
	 * port in an error-style dialog; a ServerException is logged and its message shown.
	 */
	public void testPort() {
		InputDialog dlg = new InputDialog(this, "Enter Host:Port", null, false);
		dlg.showDialog();
		String hostPort = (String) dlg.getResult();
		if (hostPort != null) {
			// For "db1:1433" this gives host "db1" and port string "1433"; the port is passed on
			// as text.
			String hostName = hostPort.substring(0,hostPort.indexOf(":"));
			String portStr = hostPort.substring(hostPort.indexOf(":")+1);
			try{
				AdminServerClient client = AdminServerClient.getInstance();
				String rc = client.testConnection(hostName, portStr);
				DialogUtils.showError(this, "Port status: "+rc);
			} catch (ServerException se){
				ClientLogger.logException(se);
				DialogUtils.showError(this, se.getMessage());
			}
		}
	}

	/**
	 * Editor for SAP connection parameters shown as a three-row table: a fixed parameter name and
	 * an editable value in each row. The value travels as one colon-joined string in the order of
	 * parameterNames.
	 */
	private static class SapParamPanel extends JPanel implements EditorHandler
	{
		private JTable table;
		private DefaultTableModel model;

		private static final String[] columnHeaders = { "Parameter", "Value" };
		private static final String[] parameterNames = { "APPLICATION_SERVER",
				"SAP_SYSTEM_NUMBER", "CLIENT_ID" };

		public SapParamPanel()
		{
			initLayout();
		}

		private void initLayout()
		{
			// The model always has 3 rows and 2 columns; column 0 holds the parameter names and
			// cannot be edited.
			model = new DefaultTableModel(3, 2)
			{
				@Override
				public boolean isCellEditable(int row, int col)
				{
					if (col == 0)
					{
						return false;
					}
					return true;
				}
			};

			table = new JTable(model);
			table.setBackground(Color.white);
			table.setRowHeight(25);
			// When the default editor is present, editing starts on one click; the cast requires
			// it to be a DefaultCellEditor.
			if (table.getDefaultEditor(Object.class) != null)
			{
				((DefaultCellEditor) table.getDefaultEditor(Object.class))
						.setClickCountToStart(1);
			}
			ResultScrollPane scroll = new ResultScrollPane(table);
			scroll.getViewport().setBackground(Color.white);

			setLayout(new BorderLayout());
			add(scroll, BorderLayout.CENTER);
			setBorder(new EtchedBorder());
			setPreferredSize(new Dimension(400, 200));
		}

		/**
		 * Splits the string on ":" and rebuilds the rows, for example "host1:00:100" gives
		 * APPLICATION_SERVER host1, SAP_SYSTEM_NUMBER 00 and CLIENT_ID 100. Missing parts give
		 * null values, and parts beyond the third are ignored.
		 */
		public void onValueChanged(Object value)
		{
			List<String> paramValues = Utils.getValueAsList((String) value,
					":", false);
			Vector rows = new Vector();
			for (int i = 0; i < parameterNames.length; i++)
			{
				Vector row = new Vector();
				row.add(parameterNames[i]);
				if (i < paramValues.size())
				{
					row.add(paramValues.get(i));
				}
				else
				{
					row.add(null);
				}
				rows.add(row);
			}
			Vector cols = new Vector();
			cols.addAll(Arrays.asList(columnHeaders));
			model.setDataVector(rows, cols);
		}

		public Object getValue()
		{
			// Ends any open cell edit first, so a value still being typed is included.
			DialogUtils.stopEditing(table);
			List values = new ArrayList();
			for (int i = 0; i < table.getRowCount(); i++)
			{
				values.add(table.getValueAt(i, 1));
			}
			// Joins the column 1 values of every row with ":" in row order, the reverse of
			// onValueChanged.
			return Utils.getTokenSeparatedString(values, ":");
		}

		public Component getComponent()
		{
			return this;
		}

		public void attach(CellEditorPanel cep)
		{
			// no need to do anything here
		}
		/**
		 * Accepts any entry; the parameters are not checked here.
		 */
		public boolean isValueValid(){
			return true;
		}
	}

}
