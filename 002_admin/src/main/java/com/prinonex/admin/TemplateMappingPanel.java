/*
 * Edits a report's template-field mappings: a template chooser sits above a table whose rows pair
 * a template field, a report column and a row number. loadDetails fills the chooser and the table
 * from AdminReportDetails. Setting a template runs the chooser's applyValue, which fetches the
 * template's field names from the controller and rebuilds the field-name editor. getMappings turns
 * the table rows back into TemplateFieldMapping objects, and hasChanges compares them, together
 * with the chosen template, against the original details. Editor rebuilds and reads first stop any
 * active cell edit on the table.
 */
package com.prinonex.admin;

import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.ReportTemplate;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.TemplateFieldMapping;
import com.prinonex.common.Utils;
import com.prinonex.ui.BasePanel;
import com.prinonex.ui.CellEditorPanel;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.HeaderRenderer;
import com.prinonex.ui.ResultTableHelper;
import com.prinonex.ui.TableButtonPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;


/**  A panel for defining a mapping between template fields and report columns.
 */
public class TemplateMappingPanel extends BasePanel {

	private JTable mappingTable;
	private DefaultTableModel mappingModel;
	private TableButtonPanel tableButtons;
	/**
	 * Wraps mappingModel and serves as the JTable's model. View rows must pass through toModelRow
	 * before use against mappingModel.
	 */
	private ResultTableHelper rowMapper;
	private JButton addButton, deleteButton;
	/**
	 * Read by the model's isCellEditable for every cell, so setEnabled(false) makes the whole
	 * table read-only.
	 */
	private boolean editable = true;
	private CellEditorPanel templateSelector;
	private ReportController controller;
	/**
	 * Last field list obtained from the controller; loadDetails reapplies it after replacing the
	 * table data.
	 */
	private List<String> templateFieldNames;
	

	/**  Column names.
	 */
	private final String[] columnNames = new String[] {
		/* 0 */ SMDResourceBundle.getInstance().getString("TemplateFieldName.column"),
		/* 1 */ SMDResourceBundle.getInstance().getString("ColumnName.column"),
		/* 2 */ SMDResourceBundle.getInstance().getString("RowNumber.column"),
	};


	/**  Create the panel.
	 */
	public TemplateMappingPanel(ReportController controller) {
		this.controller = controller;
		initComponents();
	}
	

	/**  Load the template field mappings into the panel.
	 *  @param details  the report to load
	 */
	public void loadDetails(AdminReportDetails details) {
		// Column choices come from the controller, not from the details passed in.
		List dbFields = controller.getAvailableFields();

		List mappings = null;
		if (details != null) {
			// A template is looked up only for child types other than "template" that have a
			// template id. All other cases clear the chooser.
			if (! "template".equals(details.getChildType()) && (details.getTemplateDefinition().getTemplateId() != null)) {
				try {
					ReportTemplate template = AdminServerClient.getInstance().getReportTemplate(details.getTemplateDefinition().getTemplateId(), false);
					templateSelector.setTemplate(template);
				} catch(ServerException e) {
					templateSelector.setTemplate(null);	//no template set
					DialogUtils.showError(this, e.getMessage());
				}
			}
			else {
				templateSelector.setTemplate(null);	//no template set
			}
			mappings = details.getTemplateDefinition().getTemplateFieldMappings();
		}
		else {
			templateSelector.setTemplate(null);	//no template set
			mappings = new ArrayList();
		}
		
		// Each mapping becomes three strings, e.g. a row index of 3 is stored as "3".
		String[][] data = new String[mappings.size()][];
		for (int i = 0; i < mappings.size(); i++) {
			TemplateFieldMapping mapping = (TemplateFieldMapping)mappings.get(i);
			data[i] = new String[3];
			data[i][0] = mapping.getTemplateField();
			data[i][1] = mapping.getColumnName();
			data[i][2] = String.valueOf(mapping.getRowIndex());
		}
		// setDataVector replaces the model's rows and columns, so both column editors are
		// installed again afterwards.
		mappingModel.setDataVector(data, columnNames);
		this.setColumnChoices(dbFields);
		setTemplateFieldChoices(templateFieldNames);		
	}
	

	/**  Initialize the components of this panel.
	 */
	public void initComponents() {
		this.setLayout(new BorderLayout());
		JPanel inputPanel = new JPanel();
		JLabel lblTemplate = new JLabel(SMDResourceBundle.getInstance().getLabel("ReportTemplate"));
		// The overridden applyValue refreshes the template field editor whenever the selected
		// template changes: picked in the popup, set by loadDetails, or cleared.
		this.templateSelector = new CellEditorPanel(this, new ReportTemplatePanel(this.controller), true) {	
			//populate template fields after template is loaded
			public void applyValue(Object t) {
				// super runs first so the new template is in place before the controller is asked
				// for its fields.
				super.applyValue(t);
				templateFieldNames = controller.getTemplateFields();
				setTemplateFieldChoices(templateFieldNames);
			}
			
			//configure popup size for template selection
			protected void createPopup() {
				super.createPopup();
				// Popup size is set after the base popup exists.
				setPopupSize(100, 200);
			}
		};
		this.templateSelector.setOptions(false, true, true);
		
		addButton = new JButton(SMDResourceBundle.getInstance().getCommonString("add.label")); 
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogUtils.stopCellEditing(mappingTable);
				// An empty Vector adds a row with empty cells. getMappings reads such a row with
				// null strings.
				mappingModel.addRow(new Vector());
			}			
		});
		deleteButton = new JButton(SMDResourceBundle.getInstance().getCommonString("delete.label")); 
		deleteButton.setEnabled(false);
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogUtils.stopCellEditing(mappingTable);
				// These are view indices; they are converted to model rows below.
				int[] modelRows = mappingTable.getSelectedRows();
				//convert view rows to model rows
				int[] rows = new int[modelRows.length];
				for (int i = 0; i < modelRows.length; i++) {
					rows[i] = rowMapper.toModelRow(modelRows[i]);
				}
				// Rows are removed from highest to lowest so earlier removals do not shift later
				// ones, e.g. model rows 1 and 3 are removed as 3, then 1.
				Arrays.sort(rows);
				for (int i = rows.length - 1; i >= 0; i--) {
					mappingModel.removeRow(rows[i]);
				}
			}			
		});
		mappingModel = new DefaultTableModel(columnNames, 0) {
			public boolean isCellEditable(int row, int col) {
				return editable;
			}		
		};
		rowMapper = new ResultTableHelper(mappingModel);
		// The table shows rowMapper rather than mappingModel, which is why the delete handler
		// converts row indices.
		mappingTable = new JTable(rowMapper);
		rowMapper.bindTable(mappingTable);
		mappingTable.getTableHeader().setDefaultRenderer(new HeaderRenderer(rowMapper));
		mappingTable.getTableHeader().setPreferredSize(new Dimension(500, 22));
		mappingTable.setRowHeight(22);
		tableButtons = new TableButtonPanel(mappingTable, addButton, deleteButton, null);
		
		GridItem.layout(inputPanel, new GridItem[] {
			new GridItem(lblTemplate, 0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, 
				GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),		
			new GridItem(this.templateSelector, 1, 0, 3, 1, 1, 0, GridBagConstraints.NORTHWEST, 
			GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
			new GridItem(tableButtons, 0, 1, 4, 4, 1, 1, GridBagConstraints.NORTHWEST, 
			GridBagConstraints.BOTH, GridItem.DEFAULT_INSETS, 0, 0),					
			new GridItem(addButton, 4, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, 
			GridBagConstraints.HORIZONTAL, GridItem.FIRST_BUTTON_INSETS, 0, 0),
			new GridItem(deleteButton, 4, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, 
			GridBagConstraints.HORIZONTAL, GridItem.NEXT_BUTTON_INSETS, 0, 0),					
		});
		this.add(inputPanel, BorderLayout.CENTER);
	}

	
	/**  Get the list of mappings created.
	 */
	public List<TemplateFieldMapping> getMappings() {
		// Ends any active cell edit before the model is read.
		DialogUtils.stopCellEditing(mappingTable);
		List<TemplateFieldMapping> result = new ArrayList<TemplateFieldMapping>();
		for (int i = 0; i < mappingModel.getRowCount(); i++) {
			TemplateFieldMapping mapping = new TemplateFieldMapping();
			mapping.setTemplateField((String)mappingModel.getValueAt(i, 0));
			mapping.setColumnName((String)mappingModel.getValueAt(i, 1));
			// The row-number text goes through Utils.getInt with 1 as its default argument.
			mapping.setRowIndex(Utils.getInt((String)mappingModel.getValueAt(i, 2), 1));
			result.add(mapping);
		}
		return result;
	}
	

	/**  Set the choices for column names.
	 */
	public void setColumnChoices(List<String> columnNames) {
		DialogUtils.stopCellEditing(mappingTable);
		// An editable combo lets users type column names that are not in the list.
		JComboBox combo = new JComboBox(new DefaultComboBoxModel(columnNames.toArray()));
		combo.setEditable(true);
		mappingTable.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(combo));
		
		// The row-number editor offers the fixed strings "1" to "100" and does not accept typed
		// values.
		String[] rows = new String[100];
		for (int i = 0; i < 100; i++) {
			rows[i] = ""+(i + 1);
		}
		mappingTable.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(new JComboBox(rows)));
	}	
	

	/**  Set the choices for template field names.
	 */
	public void setTemplateFieldChoices(List<String> templateFieldNames) {
		// The field is stored before the null check, so a null list stays stored; the empty list
		// is used only for the combo.
		this.templateFieldNames = templateFieldNames;
		DialogUtils.stopCellEditing(mappingTable);
		if (templateFieldNames == null) {
			templateFieldNames = new ArrayList<String>();
		}
		JComboBox combo = new JComboBox(new DefaultComboBoxModel(templateFieldNames.toArray()));
		combo.setEditable(true);
		// Column 0 exists only once the table has columns, so the editor is skipped before then.
		if(mappingTable.getColumnCount() > 0) {
			mappingTable.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(combo));
		}
	}	
	
	
	/**  Enable or disable editing of the mappings.
	 */
	@Override
	public void setEnabled(boolean status) {
		// Enabling turns on only the add button and leaves the delete button as it was. Disabling
		// turns both off.
		editable = status;
		if (status) {
			addButton.setEnabled(true);
		}
		else {
			addButton.setEnabled(false);
			deleteButton.setEnabled(false);
		}
		tableButtons.setButtonsEnabled(status);
	}


	/**  Get the template selected.
	 */
	public Object getSelectedTemplate() {
		return this.templateSelector.getValue();
	}


	/**  Check for changes.
	 *  @param details  report with original report for comparison
	 *  @returns true if there are differences
	 */
	public boolean hasChanges(AdminReportDetails details) {
		String originalTemplateId = details.getTemplateDefinition().getTemplateId();
		// "-1" is treated the same as no template.
		if ("-1".equals(originalTemplateId)) {
			originalTemplateId = null;
		}
		
		// Mapping differences are checked for every child type. The template comparison below
		// applies only to child types other than "template".
		if (! Utils.checkSameCollections(details.getTemplateDefinition().getTemplateFieldMappings(), getMappings())) {
			return true;
		}
		
		if (! "template".equals(controller.getChildType())) {
			if (originalTemplateId == null && getSelectedTemplate() != null) {
				return true;
			}

			if (originalTemplateId != null && getSelectedTemplate() == null) {
				return true;
			}
			
			// Compares ids. This assumes the selected value is a ReportTemplate.
			if (originalTemplateId != null && (! originalTemplateId.equals(((ReportTemplate)getSelectedTemplate()).getId()))) {
				return true;
			}
		}
		
		return false;
	}

}
