/*
 * Edits one ETL task in a Swing dialog: createContent builds and assigns every form field,
 * loadTask fills them from a target task, a source task or a new default task, and onOk checks the
 * form and builds a fresh ETLTask from it. loadTask writes into fields that createContent creates,
 * so it can only run after the content exists. The source-report selector accepts a report only if
 * its type is not 1 and it has no child type. Each accepted report rebuilds the column-name editor
 * of the column-type table from that report's columns, read through MetadataCache. The
 * target-datasource popup fills its table from a server datasource list request.
 */
package com.prinonex.admin;

import com.prinonex.common.AdminReportItem;
import com.prinonex.common.ColumnData;
import com.prinonex.common.DataSource;
import com.prinonex.common.ETLTask;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.backup.ClientLogger;
import com.prinonex.common.RequestConstants;
import com.prinonex.ui.AbstractConfigDialog;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.CellEditorPanel;
import com.prinonex.ui.ComboBoxField;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.TextDocuments;
import com.prinonex.ui.EditableTable;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.LabeledTextField;
import com.prinonex.ui.LocalizedLabel;
import com.prinonex.ui.ReportTreeSelector;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.table.TableColumnModel;

/**
 * The generic type makes the inherited value and previousValue ETLTask objects; value is the task
 * passed as target to loadTask, and previousValue is the task built on OK.
 */
public class ETLTargetDialog extends AbstractConfigDialog<ETLTask> {
	private LabeledTextField nameField;
	private LabeledTextField descField;
	private LabeledTextField tableNameField;
	private LabeledTextField batchSizeField;
	private LabeledTextField inMemoryBatchesField;
	
	private JTextArea insertTemplateArea;
	private JTextArea truncateTemplateArea;
	private JTextArea createTemplateArea;
	
	private ETLStatementPanel postETLTemplateEditor;
	private ETLStatementPanel preETLTemplateEditor;
	
	private JComboBox insertModeCombo;
	private JComboBox commitModeCombo;
	private CellEditorPanel targetDatasourcePanel;
	
	private ReportTreeSelector sourceReportSelector;
	
	private EditableTable columnTypeMapTable;
	
	/**
	 * Resolved once when the class loads; index 0 is the column-name column, whose cell editor
	 * updateColumnEditor replaces with a combo of source columns.
	 */
	private static final String[] columnHeaders = {
		SMDResourceBundle.getInstance().getString("ETLTargetDialog.ColumnName.label"),
		SMDResourceBundle.getInstance().getString("ETLTargetDialog.ColumnType.label"),
		SMDResourceBundle.getInstance().getString("ETLTargetDialog.ColumnSize.label"),
	};
	
	/**
	 * The source task only shapes the title here, with "New Task" when it is null; no field is
	 * filled until loadTask is called.
	 */
	public ETLTargetDialog(Component parent, ETLTask source) {
		super(parent, SMDResourceBundle.getInstance().getTitle("ETLTargetDialog") + " - " + ((source == null) ? "New Task" : source.getName()));
		setSize(750,400);
		setLocation(100, 100);
	}

	/**
	 * Setting value to target matters later: buildTask copies the id only from value. So
	 * loadTask(null, existing) fills the form from existing but saves a task with no id, a copy,
	 * while loadTask(existing, null) keeps the id and edits in place.
	 */
	public void loadTask(ETLTask target, ETLTask source) {
		super.setValue(target);
		
		ETLTask initTask = null;
		
		// Target wins over source; with both null a blank task named "New Target" supplies the
		// defaults.
		if (target == null && source == null) {
			initTask = new ETLTask();
			initTask.setName("New Target");
		} else if (target != null) {
			initTask = target;
		} else {
			initTask = source;
		}
		
		nameField.setText(initTask.getName());
		descField.setText(initTask.getDesc());
		tableNameField.setText(initTask.getTableName());
		
		// Numbers become decimal text here; buildTask parses them back with Utils.getInt.
		batchSizeField.setText(String.valueOf(initTask.getBatchSize()));
		inMemoryBatchesField.setText(String.valueOf(initTask.getInMemoryBatches()));
		
		createTemplateArea.setText(initTask.getCreateTemplate());
		insertTemplateArea.setText(initTask.getInsertTemplate());
		truncateTemplateArea.setText(initTask.getTruncateTemplate());
		preETLTemplateEditor.setRecords(initTask.getPreETLTemplateList());
		postETLTemplateEditor.setRecords(initTask.getPostETLTemplateList());
		
		// lookupPair turns the stored numeric mode into the combo's display item; buildTask
		// reverses it with lookupPairAlt, so both must use the same key.
		insertModeCombo.setSelectedItem(ReportConstants.lookupPair("ETL_INSERT_MODES", String.valueOf(initTask.getInsertMode())));
		commitModeCombo.setSelectedItem(ReportConstants.lookupPair("ETL_COMMIT_MODES", String.valueOf(initTask.getCommitMode())));
	
		targetDatasourcePanel.setValue(initTask.getTargetDatasourceObj());
		
		// The id is resolved to a report tree item. Selecting it goes through the overridden
		// setValue below, which shows an error and keeps the old value for a nested report, and
		// clears the selection for null.
		sourceReportSelector.setValue(AdminMainWindow.getInstance().findReport(initTask.getSourceReport()));
		
		columnTypeMapTable.setData(initTask.getColumnTypeMap());
		
		// Builds the column-name combo for whatever source report is selected after loading.
		updateColumnEditor();
	}
	
	/**
	 * Only reports whose type is not 1 and whose child type is null get a column combo, the same
	 * rule the selector enforces. Otherwise the editor is left as it was. Any exception is logged
	 * and the previous editor stays in place.
	 */
	private void updateColumnEditor() {
		// Assign Combo Select Editor to Column Name
		AdminReportItem reportItem = AdminMainWindow.getInstance().findReport(getSourceReportId());
		if (reportItem != null && reportItem.getType() != 1 && reportItem.getChildType() == null) {
			JComboBox columnNameCombo;
			
			try {
				List<ColumnData> sourceColumns = MetadataCache.getInstance().getColumns("-2", "[["+reportItem.getUID()+"]]");
				// Editing must stop before the editor is swapped, or a cell being edited would
				// still be bound to the old combo.
				DialogUtils.stopEditing(columnTypeMapTable.getTable());
				// A null column list yields an empty combo; being editable, it still lets the user
				// type a column name.
				if (sourceColumns == null)
					sourceColumns = new ArrayList<ColumnData>();
				columnNameCombo = new JComboBox(sourceColumns.toArray());
				columnNameCombo.setEditable(true);
				// Only column 0 gets the combo; the type and size columns keep the table's default
				// editors.
				columnTypeMapTable.getTable().getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(columnNameCombo));
			} catch (Exception e) {
				ClientLogger.logException(e);
			}
		}
	}
	
	@Override
	protected ButtonBar createButtonPanel() {
		// OK runs this dialog's onOk with its validation; Cancel only hides the dialog and leaves
		// previousValue untouched. The help action does nothing.
		ButtonBar buttonPanel = new ButtonBar(new ButtonBar.ButtonBarListener() {
			public void onOk() {
				ETLTargetDialog.this.onOk();
			}
			public void onCancel() {
				setVisible(false);
			}
			public void helpPressed() {
			}
		}, true, SMDResourceBundle.getInstance().getCommonString("ok.label"), true, SMDResourceBundle.getInstance().getCommonString("cancel.label"), false, null, FileDialogSettings.getInstance().isHelpLoaded(),SMDResourceBundle.getInstance().getCommonString("help.label"));
		
		// Setup buttons as default buttons to listen for enter key
		getRootPane().setDefaultButton(buttonPanel.getOkButton());
		// OK is also the default button, so Enter triggers the same validation path.
		return buttonPanel;
	}

	/**
	 * Assigns every form field that loadTask, validateInput and buildTask later read, and lays
	 * them out on a six-column grid with rows 0 to 6.
	 */
	protected Component createContent() {
		JPanel configPanel = new JPanel();
		
		LocalizedLabel nameLabel = new LocalizedLabel("ETLTargetDialog.name", 1);
		nameField = new LabeledTextField(new TextDocuments.MarkupFreeDocument(100), 150);
		LocalizedLabel descLabel = new LocalizedLabel("ETLTargetDialog.desc");
		descField = new LabeledTextField(new TextDocuments.LimitedDocument(100), 150);
		
		LocalizedLabel batchSizeLabel = new LocalizedLabel("ETLTargetDialog.batchSize");
		batchSizeField = new LabeledTextField(new TextDocuments.NumericDocument(2, 100), 150);
		
		LocalizedLabel inMemoryBatchesLabel = new LocalizedLabel("ETLTargetDialog.inMemoryBatches");
		inMemoryBatchesField = new LabeledTextField(new TextDocuments.NumericDocument(2, 100), 150);
		
		LocalizedLabel tableName = new LocalizedLabel("ETLTargetDialog.tableName", 1);
		tableNameField = new LabeledTextField(new TextDocuments.LimitedDocument(100), 150);
	
		LocalizedLabel targetDatasourceLabel = new LocalizedLabel("ETLTargetDialog.TargetDatasource", 1);
		// The popup reloads the datasource list from the server each time onValueChanged runs. On
		// a ServerException it shows the error and still tries to select the current datasource in
		// whatever records the model holds.
		targetDatasourcePanel = new CellEditorPanel(this, new DataSourcePopup() {
			@Override
			public void initComponents() {
				super.initComponents();
				// widen the dialog
				panel.setPreferredSize(new Dimension(700, 200));
			}

			@Override
			public void onValueChanged(Object initialSelection) {
				try {
					// load the list of datasources
					Map<String,String> params = new HashMap<String, String>();
					params.put("DataSourceType", String.valueOf(2));
					List<DataSource> slist = AdminServerClient.getInstance().sendListRequest(RequestConstants.GET_DATASOURCES_REQUEST, params);
					dataModel.setRecords(slist);
					TableColumnModel tcm = table.getColumnModel();
					tcm.getColumn(0).setPreferredWidth(150);
					tcm.getColumn(1).setPreferredWidth(200);
					tcm.getColumn(2).setPreferredWidth(250);
					tcm.getColumn(3).setPreferredWidth(100);
					tcm.getColumn(4).setPreferredWidth(100);
				} catch (ServerException e) {
					DialogUtils.showError(panel, e.getMessage());
				}	
				// select current item (if any)	
				if (initialSelection != null) {
					List<DataSource> data = dataModel.getRecords();
					for (int i = 0; i < data.size(); i++) {
						// Datasources are matched by id rather than by object identity, because
						// the list is freshly loaded and does not contain the same instance.
						if (data.get(i).getId().equals(((DataSource)initialSelection).getId())) {
							// The table is sorted, so the model index i must be converted to a
							// view row before selecting and scrolling; the method returns on the
							// first match.
							int viewRow = sortedModel.toViewRow(i);
							table.setRowSelectionInterval(viewRow, viewRow);
							table.scrollRectToVisible(table.getCellRect(viewRow, 0, false));
							return;
						}
					}
				}
				// Reached when there is no initial datasource or no id matched, so a stale row
				// from a previous opening is not left selected.
				table.clearSelection();
			}
		}, true) {
			protected void createPopup() {
				super.createPopup();
				setPopupSize(100, 200);
			}
		};
		targetDatasourcePanel.setButtonOptions(false, true, true);
		
		LocalizedLabel insertMode = new LocalizedLabel("ETLTargetDialog.InsertMode");
		
		insertModeCombo = new ComboBoxField(new DefaultComboBoxModel(ReportConstants.splitValues("ETL_INSERT_MODES")));

		LocalizedLabel commitMode = new LocalizedLabel("ETLTargetDialog.CommitMode");
		
		commitModeCombo = new ComboBoxField(new DefaultComboBoxModel(ReportConstants.splitValues("ETL_COMMIT_MODES")));
		
		createTemplateArea = new JTextArea();
		insertTemplateArea = new JTextArea();
		truncateTemplateArea = new JTextArea();
		
		LocalizedLabel sourceReportLabel = new LocalizedLabel("ETLTargetDialog.SourceReport", 1);
		// Acts as the gate for source reports: a value that is not an AdminReportItem, or one with
		// type 1 or a child type, shows the top-level-only error and keeps the previous selection.
		// Only an accepted report rebuilds the column editor; clearing to null leaves the old
		// combo in place.
		sourceReportSelector = new ReportTreeSelector(this, true) {
			@Override
			public void setValue(Object reportObj) {
				if (reportObj != null) {
					// ensure selection is top-level report
					if (!(reportObj instanceof AdminReportItem)) {
						DialogUtils.showError(ETLTargetDialog.this, SMDResourceBundle.getInstance().getMessage("ETLTargetDialog.OnlyTopLevelAllowed"));
						return;
					}
					AdminReportItem report = (AdminReportItem)reportObj;
					if (((report instanceof AdminReportItem) && report.getType() == 1 || report.getChildType() != null)) {
						DialogUtils.showError(ETLTargetDialog.this, SMDResourceBundle.getInstance().getMessage("ETLTargetDialog.OnlyTopLevelAllowed"));
						return;
					}
					super.setValue(reportObj);
					updateColumnEditor();
				} else {
					super.setValue(null);
				}
			}
		};
		// Shares the main window's report tree model, so the selector offers the same reports that
		// findReport resolves.
		sourceReportSelector.setTreeModel(AdminMainWindow.getInstance().getReportList().getTreeModel());
		sourceReportSelector.setPreferredSize(new Dimension(100, 20));
		
		columnTypeMapTable = new EditableTable(columnHeaders);

		// Post and pre ETL Templates
		postETLTemplateEditor = new ETLStatementPanel(new ETLStatementPanel.StatementTableModel());	
		preETLTemplateEditor = new ETLStatementPanel(new ETLStatementPanel.StatementTableModel());
		
		// Tab order is column map, pre-ETL statements, insert, create and truncate templates, then
		// post-ETL statements; the text areas are wrapped in scroll panes, the statement panels
		// are not.
		JTabbedPane templatePanel = new JTabbedPane();
		templatePanel.add(SMDResourceBundle.getInstance().getLabel("ETLTargetDialog.columnTypeMap"),columnTypeMapTable);
		templatePanel.add(SMDResourceBundle.getInstance().getLabel("ETLTargetDialog.preETLTemplate"),preETLTemplateEditor);		
		templatePanel.add(SMDResourceBundle.getInstance().getLabel("ETLTargetDialog.insertTemplate"),new JScrollPane(insertTemplateArea));
		templatePanel.add(SMDResourceBundle.getInstance().getLabel("ETLTargetDialog.createTemplate"),new JScrollPane(createTemplateArea));
		templatePanel.add(SMDResourceBundle.getInstance().getLabel("ETLTargetDialog.truncateTemplate"),new JScrollPane(truncateTemplateArea));	
		templatePanel.add(SMDResourceBundle.getInstance().getLabel("ETLTargetDialog.postETLTemplate"),postETLTemplateEditor);
		// The small preferred size lets the grid, not the tab contents, decide the size; the last
		// grid row takes all spare space through its 1.0 weights.
		templatePanel.setPreferredSize(new Dimension(100,100));	
		GridItem.addAll(configPanel, new GridItem[] {
				new GridItem(nameLabel, 0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, 0, GridItem.LABEL_INSETS, 0, 0),
				new GridItem(nameField, 1, 0, 2, 1, 0.5, 0, GridBagConstraints.CENTER, 2, GridItem.FIELD_INSETS, 0, 0),
				new GridItem(targetDatasourceLabel, 3, 0, 1, 1, 0, 0, GridBagConstraints.WEST, 0, GridItem.LABEL_INSETS, 0, 0),
				new GridItem(targetDatasourcePanel, 4, 0, 2, 1, 0.5, 0, GridBagConstraints.CENTER, 2, GridItem.FIELD_INSETS, 0, 0),
				new GridItem(descLabel, 0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, 0, GridItem.LABEL_INSETS, 0, 0),
				new GridItem(descField, 1, 1, 5, 1, 1.0, 0, GridBagConstraints.CENTER, 2, GridItem.FIELD_INSETS, 0, 0),
				new GridItem(tableName, 0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, 0, GridItem.LABEL_INSETS, 0, 0),
				new GridItem(tableNameField, 1, 2, 2, 1, 0.5, 0, GridBagConstraints.CENTER, 2, GridItem.FIELD_INSETS, 0, 0),
				new GridItem(insertMode, 3, 2, 1, 1, 0, 0, GridBagConstraints.WEST, 0, GridItem.LABEL_INSETS, 0, 0),
				new GridItem(insertModeCombo, 4, 2, 2, 1, 0.5, 0, GridBagConstraints.CENTER, 2, GridItem.FIELD_INSETS, 0, 0), 

				new GridItem(batchSizeLabel, 0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, 0, GridItem.LABEL_INSETS, 0, 0),
				new GridItem(batchSizeField, 1, 3, 2, 1, 0.5, 0, GridBagConstraints.CENTER, 2, GridItem.FIELD_INSETS, 0, 0),
				new GridItem(inMemoryBatchesLabel, 3, 3, 1, 1, 0, 0, GridBagConstraints.WEST, 0, GridItem.LABEL_INSETS, 0, 0),
				new GridItem(inMemoryBatchesField, 4, 3, 2, 1, 0.5, 0, GridBagConstraints.CENTER, 2, GridItem.FIELD_INSETS, 0, 0),

				
				new GridItem(commitMode, 0, 4, 1, 1, 0, 0, GridBagConstraints.WEST, 0, GridItem.LABEL_INSETS, 0, 0),
				new GridItem(commitModeCombo, 1, 4, 2, 1, 0.5, 0, GridBagConstraints.CENTER, 2, GridItem.FIELD_INSETS, 0, 0),
				
				new GridItem(sourceReportLabel, 0, 5, 1, 1, 0, 0, GridBagConstraints.WEST, 0, GridItem.LABEL_INSETS, 0, 0),
				new GridItem(sourceReportSelector, 1, 5, 5, 1, 1.0, 0, GridBagConstraints.CENTER, 2, GridItem.FIELD_INSETS, 0, 0),
						
				new GridItem(templatePanel, 0, 6, 6, 5, 1.0, 1.0, GridBagConstraints.WEST, 1, GridItem.FIELD_INSETS, 0, 0),
		});
		
		return configPanel;
	}

	/**
	 * If validation fails, or buildTask returns null for a bad table name, the method returns
	 * before super.onOk and the dialog stays open with the user's input intact.
	 */
	@Override
	protected void onOk() {
		// do all the validation
		if (! validateInput())
			return;
		previousValue = buildTask();
		if (previousValue == null) 
			// problem
			return;
		// continue with standard part
		super.onOk();
	}

	/**
	 * The checks run in a fixed order (name, target datasource, table name, source report, batch
	 * size) and stop at the first failure, so only one error is shown at a time.
	 */
	private boolean validateInput() {
		// name not empty
	    if (!DialogUtils.checkNotEmpty(this, nameField, SMDResourceBundle.getInstance().getMessage("ETLTargetDialog.emptyName"))) 
	    	return false;
	    
	    // target datasource selected
	    if(! DialogUtils.checkNotEmpty(this, targetDatasourcePanel, SMDResourceBundle.getInstance().getMessage("ETLTargetDialog.emptyTargetDatasource")))
	    	return false;
	    
	    // target table name not empty
	    if (!DialogUtils.checkNotEmpty(this, tableNameField, SMDResourceBundle.getInstance().getMessage("ETLTargetDialog.emptyTargetTableName"))) 
	    	return false;
	    
	    // source report selected
	    if(! DialogUtils.checkNotEmpty(this, sourceReportSelector, SMDResourceBundle.getInstance().getMessage("ETLTargetDialog.emptySourceReport")))
	    	return false;
	    
	    // batchSize not 0
		if (Utils.checkEquals(batchSizeField.getText(), "0")) {
			DialogUtils.showError(this, SMDResourceBundle.getInstance().getMessage("ETLTargetDialog.zeroBatchSize"));
			return false;
		}
	    return true;
	}
	

	/**
	 * Builds a new task rather than changing value, so the loaded task is not altered if the user
	 * later cancels; only the id is carried over.
	 */
	private ETLTask buildTask() {
		ETLTask task = new ETLTask();
		if (value != null)
			task.setId(value.getId());
		
		String tableName = tableNameField.getText();
		// Every character must be a letter, digit, space, underscore or hyphen. For example,
		// "sales_q1" passes, while "dbo.sales" fails at the dot and makes buildTask return null
		// after showing the error.
		for(int i=0; i<tableName.length(); i++) {
			char ch = tableName.charAt(i);
			if(!Character.isLetterOrDigit(ch)  && ch != ' ' && ch != '_' && ch != '-')
			{
				DialogUtils.showError(this, SMDResourceBundle.getInstance().getString("ETLTargetDialog.invalidTableName.msg"));
				return null;
			}
		}
		
		task.setName(nameField.getText());
		task.setDesc(descField.getText());
		task.setTableName(tableNameField.getText());
		task.setTargetDatasourceObj((DataSource)targetDatasourcePanel.getValue());
		// The combo's display item is mapped back to its stored code and parsed as an int.
		task.setInsertMode( Utils.getInt(ReportConstants.lookupPairAlt("ETL_INSERT_MODES",(String)insertModeCombo.getSelectedItem())));
		task.setCommitMode( Utils.getInt(ReportConstants.lookupPairAlt("ETL_COMMIT_MODES",(String)commitModeCombo.getSelectedItem())));
		task.setBatchSize(Utils.getInt(batchSizeField.getText()));
		task.setInMemoryBatches(Utils.getInt(inMemoryBatchesField.getText()));
		task.setCreateTemplate(createTemplateArea.getText());
		task.setInsertTemplate(insertTemplateArea.getText());
		task.setTruncateTemplate(truncateTemplateArea.getText());
		task.setPostETLTemplateList(postETLTemplateEditor.getRecords());
		task.setPreETLTemplateList(preETLTemplateEditor.getRecords());
		task.setSourceReport(getSourceReportId());
		// Raw-type cast: the table's rows are stored as the column type map without element
		// checks.
		task.setColumnTypeMap((List)columnTypeMapTable.getData());
		return task;
	}


	/**
	 * The cast holds for values that pass through the selector's setValue override, which forwards
	 * only AdminReportItem instances or null.
	 */
	public String getSourceReportId() {
		if (sourceReportSelector.getValue() != null)
			return ((AdminReportItem)sourceReportSelector.getValue()).getId();
		else 
			return null;
	}
}
