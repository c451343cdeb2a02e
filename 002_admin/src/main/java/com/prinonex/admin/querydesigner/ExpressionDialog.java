/*
 * A dialog that creates or edits a QueryExpression: a name, a category and an expression picked
 * from the designer metadata for the current database type, argument values in an
 * ExpressionArgPanel, and a read-only SQL preview tab. createContent builds the widgets, and
 * setValue then loads metadata and fills them, so setValue relies on those fields existing.
 * Choosing a category refills the expression list. onOk validates the fields, builds the result
 * with buildExpression and stores it in previousValue before the base OK handling runs.
 */
package com.prinonex.admin.querydesigner;

import com.prinonex.admin.MetadataCache;
import com.prinonex.backup.ClientLogger;
import com.prinonex.common.QueryDesignerExpressionData;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.ui.AbstractConfigDialog;
import com.prinonex.ui.ComboBoxField;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.TextDocuments;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.LabeledTextField;
import com.prinonex.ui.LocalizedLabel;
import com.prinonex.ui.UndoTextPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ExpressionDialog extends AbstractConfigDialog<QueryExpression> {
	
	private LabeledTextField nameField;
	
	private ComboBoxField categoryCombo;
	
	private ComboBoxField expressionCombo;
	
	private UndoTextPane sqlArea;
	
	private JTabbedPane tabbedPane;
	
	private String[][] categories;
	
	private String[][] expressions;
	
	private GraphicQueryDesigner parentFrame;

	private JPanel sqlPanel;

	private ExpressionArgPanel argumentsPanel;
	
	private QueryDesignerExpressionData expressionData;
	
	private int databaseType;
	
	private static final int FIELD_WIDTH = 150;
	
	private static final int FIELD_HEIGHT = 22;

	public ExpressionDialog(GraphicQueryDesigner owner, QueryExpression exp) {
		this(owner, exp, false);
	}
	
	/**
	 * The wizard flag changes only the title. A null expression gives the "New Expression" suffix.
	 */
	public ExpressionDialog(GraphicQueryDesigner owner, QueryExpression exp, boolean wizard) {
		super(owner, (wizard ? SMDResourceBundle.getInstance().getTitle("ExpressionDialog.wizard") : SMDResourceBundle.getInstance().getTitle("ExpressionDialog")) + " - " + (exp == null ? "New Expression" : exp.getName()));
		this.parentFrame = owner;
		setSize(new Dimension(550, 250));
		setLocationRelativeTo(owner);
	}

	@Override
	public void setValue(final QueryExpression value) {
		// If the metadata fetch fails, an error is shown and the combos are left empty.
		super.setValue(value);
		
		try {
			expressionData = MetadataCache.getInstance().getDesignerData();
		} catch (ServerException e) {
			ClientLogger.logException(e);
			DialogUtils.showError(this, e.getMessage());
			return;
		}
		
		this.databaseType = this.parentFrame.getDatabaseInfo().getDatabaseType();
		
		categories = this.expressionData.getCategoriesMap(this.databaseType);
		expressions = this.expressionData.getExpressionsMap(this.databaseType);
		// Row 0 of each map supplies the combo entries. The null inserted at index 0 and selected
		// means nothing is chosen at first.
		categoryCombo.setModel(new DefaultComboBoxModel<String>(categories[0]));
		categoryCombo.insertItemAt(null, 0);
		categoryCombo.setSelectedIndex(0);
		
		expressionCombo.setModel(new DefaultComboBoxModel<String>(expressions[0]));
		expressionCombo.insertItemAt(null, 0);				
		expressionCombo.setSelectedIndex(0);
		
		// The listener is added after the initial selection, so filling the combos above does not
		// refill the expression list.
		categoryCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				populateExpressions((String)categoryCombo.getSelectedItem());
			}			
		});
		
		if (value != null) {			
			QueryDesignerExpressionData.Expression f = expressionData.getExpression(value.getExpressionName(), this.databaseType);
			nameField.setText(value.getName());
			// Selecting the category fires the listener, which loads that category's expressions
			// before the expression is selected on the next line. When no definition is found, the
			// expression's stored category is used.
			categoryCombo.setSelectedItem(Utils.getDisplayString(categories, (f==null)?value.getCategory():f.getCategory()));	
			expressionCombo.setSelectedItem(Utils.getDisplayString(expressions, value.getExpressionName()));	
			argumentsPanel.setExpressionName(getSelectedExpressionName());
			argumentsPanel.setArgumentValues(value.getArgumentsMap());
			
			if (f != null && !Utils.checkNullEmpty(f.getArgs())) {
				int argsSize = f.getArgs().size();
				// For example, 8 arguments give a height of 250 + 3 * 25 = 325.
				if (argsSize > 5) {
					// grow the dialog for each argument beyond the fifth
					setSize(new Dimension(550, 250 + (argsSize - 5) * 25));
				}
			}
		} else {
			nameField.setText("New Expression");
		}
	}
	
	private void populateExpressions(String categoryName) {		
		// Both branches replace the model without the leading null, so after a category change the
		// list starts at a real expression or is empty.
		if (Utils.checkNullEmpty(categoryName)) {
			expressionCombo.setModel(new DefaultComboBoxModel<String>());
		} else {
			String[][] data = expressionData.getExpressionsMapByCategory(this.databaseType, categoryName);
			expressionCombo.setModel(new DefaultComboBoxModel<String>(data[0]));
		}
	}
	
	protected Component createContent() {
		JPanel panel = new JPanel();
		
		LocalizedLabel expressionLabel = new LocalizedLabel("ExpressionDialog.name");
		nameField = new LabeledTextField(new TextDocuments.LimitedDocument(100));
		
		LocalizedLabel categoryLabel = new LocalizedLabel("ExpressionDialog.category");
		categoryCombo = new ComboBoxField(FIELD_WIDTH, FIELD_HEIGHT);

		LocalizedLabel nameLabel = new LocalizedLabel("ExpressionDialog.expression");
		expressionCombo = new ComboBoxField(FIELD_WIDTH, FIELD_HEIGHT);
		
		GridItem.addAll(
				panel, 
				new GridItem[] {

						new GridItem(expressionLabel, 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
						new GridItem(nameField, 1, 0, 5, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),

						new GridItem(categoryLabel, 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
						new GridItem(categoryCombo, 1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),									

						new GridItem(nameLabel, 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
						new GridItem(expressionCombo, 1, 2, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0)});
		
		JPanel expressionPanel = new JPanel(new BorderLayout());
		expressionPanel.add(panel, BorderLayout.NORTH);
		
		tabbedPane = new JTabbedPane();
		argumentsPanel = new ExpressionArgPanel(tabbedPane, this);
		
		sqlPanel = new JPanel(new BorderLayout());
		sqlArea = new UndoTextPane();
		sqlArea.setEditable(false);
		sqlArea.setBackground(SMDResourceBundle.getInstance().getColor("InactiveBackground"));
		sqlPanel.add(new JScrollPane(sqlArea));
		
		// Tab order matters: the change listener treats index 1 as the arguments tab, and
		// selectTab takes these indexes.
		tabbedPane.add(expressionPanel, SMDResourceBundle.getInstance().getLabel("ExpressionDialog.expressionTab"));
		tabbedPane.add(new JScrollPane(argumentsPanel), SMDResourceBundle.getInstance().getLabel("ExpressionDialog.argTab"));
		tabbedPane.add(sqlPanel, SMDResourceBundle.getInstance().getLabel("ExpressionDialog.sqlTab"));
		
		tabbedPane.addChangeListener(new ChangeListener(){

			public void stateChanged(ChangeEvent e) {
				Component comp = tabbedPane.getSelectedComponent();
				if (comp == null) {
					return;
				}
				
				if (tabbedPane.getSelectedIndex() == 1) {
					// Every visit to the arguments tab passes the current expression to the panel
					// so it can show that expression's arguments.
					argumentsPanel.setExpressionName(getSelectedExpressionName());
				} else if (comp.equals(sqlPanel)) {
					updateSql();
				}
			}});
		
		return tabbedPane; 
	}
	
	private void updateSql() {
		// Builds a fresh expression from the current fields. The last argument is true only when
		// the designer holds exactly one table.
		String sql = parentFrame.buildDesignerData().expressionSql(buildExpression(), null, parentFrame.getTables().size() == 1);
		sqlArea.setText(sql);
	}
	
	private String getSelectedExpressionName() {
		String selectedValue = (String)expressionCombo.getSelectedItem();
		if (selectedValue == null) {
			return null;
		}
		// Maps the displayed label back to its database name. The null placeholder returns null.
		selectedValue = Utils.getDatabaseString(expressions, selectedValue);
		return selectedValue;
	}
	
	public GraphicQueryDesigner getDesigner() {
		return parentFrame;
	}

	public QueryDesignerExpressionData getExpressionData() {
		return this.expressionData;
	}
	
	public int getDatabaseType2() {
		return this.databaseType;
	}
	
	public String getNameText(){
		return nameField.getText();
	}

	@Override
	protected void onOk() {
		if (!DialogUtils.checkNotEmpty(this, nameField, SMDResourceBundle.getInstance().getMessage("ExpressionDialog.emptyName"))) {
			return;
		}
		
		// Checks run in order: name, expression, then arguments. The first failure stops OK and
		// leaves previousValue unchanged.
		if (!DialogUtils.checkNotEmpty(this, expressionCombo, SMDResourceBundle.getInstance().getMessage("ExpressionDialog.emptyExpression"))) {
			return;
		}
		
		if (!argumentsPanel.validateArgs()) {
			return;
		}
		
		// previousValue is set only after the name, expression and arguments are all valid. The base
		// class OK handling runs afterwards.
		previousValue = buildExpression();
		
		super.onOk();
	}
	
	/**
	 * Creates a new object on every call. The definition is looked up by expression name for this
	 * database type and may be null.
	 */
	private QueryExpression buildExpression() {
		QueryExpression value = new QueryExpression();
		value.setName(nameField.getText());
		
		value.setCategory(Utils.getDatabaseString(categories, (String)categoryCombo.getSelectedItem()));
		value.setExpressionName(getSelectedExpressionName());
		value.setArgumentsMap(argumentsPanel.getArgumentValues());
		value.setExpressionDefinition(this.expressionData.getExpression(value.getExpressionName(), this.databaseType));
		
		return value;
	}

	public void setCategoryEnabled(boolean enabled) {
		categoryCombo.setEnabled(enabled);
	}

	public void setExpressionEnabled(boolean enabled) {
		expressionCombo.setEnabled(enabled);
	}

	public void selectTab(int index) {
		tabbedPane.setSelectedIndex(index);
	}
	
	
}
