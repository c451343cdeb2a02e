package com.prinonex.admin.querydesigner;

import com.prinonex.admin.querydesigner.QueryDesignerData.ExpressionArgValue;
import com.prinonex.common.QueryDesignerExpressionData.Expression;
import com.prinonex.common.QueryDesignerExpressionData.ExpressionArg;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;
import com.prinonex.ui.CellEditorPanel;
import com.prinonex.ui.UndoableTextArea;
import com.prinonex.ui.ComboBoxField;
import com.prinonex.ui.DataSourceDialog;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.TextDocuments;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.LabeledTextField;
import com.prinonex.ui.ValueHolder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Panel containing arguments for an expression.
 */
public class ExpressionArgPanel extends JPanel implements CellEditorPanel.EditorHandler
{
	private static final long serialVersionUID = -9040157282312175006L;

	private String expressionName;
	private JPanel argsPanel;
	private JPanel wrapperPanel;
	private List<ExpressionArg> args;
	private List<Object> valueComponents;
	private List<Object> layoutEntries;
	private JComponent parentComponent;
	private ExpressionDialog context;

	private static final int FIELD_WIDTH = 150;
	private static final int FIELD_HEIGHT = 22;
	private JComponent scrollPanel;

	/**
	 * Constructor.
	 * 
	 * @param parentComponent The parent container.
	 * @param context The context in which the expression is being edited.
	 */
	public ExpressionArgPanel(JComponent parentComponent, ExpressionDialog context)
	{
		this.context = context;
		this.parentComponent = parentComponent;

		initLayout();
	}

	/**
	 * Define the values for the expression arguments.
	 * 
	 * @param argumentValues A map containing the expression argument values.
	 */
	public void setArgumentValues(Map<String, ExpressionArgValue> argumentValues)
	{
		Expression expression = context.getExpressionData().getExpression(expressionName, context.getDatabaseType2());

		// Indices into args, layoutEntries and valueComponents must match; they are filled
		// together in setExpressionName for the same expression.
		for (int i = 0; args != null && i < args.size(); i++)
		{
			ExpressionArg arg = args.get(i);
			ExpressionArgValue argValue = argumentValues.get(arg.getName());

			if (argValue != null)
			{
				Object obj = argValue.getValue();
				// Handle arguments that can specify repeated values:
				if (obj instanceof List)
				{
					List<Object> vals = (List<Object>) obj;
					// Remove any existing rows:
					List<GridItem[]> rows = (List<GridItem[]>) layoutEntries.get(i);
					// Existing rows are cleared first so loading values replaces the current rows
					// instead of adding to them.
					rows.clear();
					List<Object> components = (List<Object>) valueComponents.get(i);
					components.clear();

					// Add rows for each value and specify the value in
					// the field:
					for (int j = 0; j < vals.size(); j++)
					{
						addArgRow(expression, arg, rows, components, j);
						((ValueHolder) components.get(j)).setValue(vals.get(j));
					}

					// Add an empty row if none were specified:
					if (Utils.checkNullEmpty(vals))
					{
						addArgRow(expression, arg, rows, components, 0);
					}
				}
				else // Single value:
				{
					((ValueHolder) valueComponents.get(i)).setValue(obj);
				}
			}
			else if (!Utils.checkNullEmpty(arg.getDefaultValue()))
			{
				Object holder = valueComponents.get(i);
				// Repeating arguments hold a list of row editors; the default goes in the first row:
				if (holder instanceof List)
				{
					holder = ((List<Object>) holder).get(0);
				}
				((ValueHolder) holder).setValue(
						arg.getDefaultValue());
			}
		}

		rebuildLayout();
	}

	/**
	 * Initialise the layout for the new panel.
	 */
	public void initLayout()
	{
		argsPanel = new JPanel();
		wrapperPanel = new JPanel(new BorderLayout());
		wrapperPanel.add(argsPanel, BorderLayout.NORTH);
		setLayout(new BorderLayout(0, 0));
		add(wrapperPanel);
	}

	/**
	 * Set the name of the expression for which the parameters will be
	 * displayed.
	 * 
	 * @param expressionName the expressionName to set
	 */
	public void setExpressionName(String expressionName)
	{
		// Setting the same name again keeps the current components and their entered values.
		if (Utils.checkEqualsIgnoreNull(expressionName, this.expressionName))
		{
			return;
		}

		this.expressionName = expressionName;

		// A null or empty name leaves the previous components and layout as they were.
		if (Utils.checkNullEmpty(expressionName))
		{
			return;
		}

		Expression expression = context.getExpressionData().getExpression(
				expressionName, context.getDatabaseType2());

		// Layout contains a list of GridItem arrays and lists:
		layoutEntries = new ArrayList<>();

		if (expression != null)
		{
			args = expression.getArgs();
			valueComponents = new ArrayList<>();
			for (int i = 0; args != null && i < args.size(); i++)
			{
				ExpressionArg arg = args.get(i);

				// For repeating arguments these components are not used; addArgRow creates each
				// row's own components.
				JComponent[] comps = createArgComponents(expression, arg);

				if (arg.isRepeat())
				{
					// If this argument allows repeating then use a list to hold
					// multiple rows:
					// Rows contain separate lists of GridItems for each
					// arg. The GridItem parameters are:
					// Label, Component, Button ("+"), Button ("-")
					List<GridItem[]> rows = new ArrayList<>();
					layoutEntries.add(rows);
					List<Object> values = new ArrayList<>();
					// For repeating args, specify a value per row.
					valueComponents.add(values);
					addArgRow(expression, arg, rows, values, 0);
				}
				else
				{
					if (arg.isShowLabel()) // Label and field on the same row:
					{
						layoutEntries.add(new GridItem[] {
								new GridItem(comps[0], 0, i, 1, 1, 0, 0,
										GridBagConstraints.NORTHWEST,
										GridBagConstraints.NONE,
										GridItem.LABEL_INSETS, 0, 0),
								new GridItem(comps[1], 1, i, 4, 1, 1, 0,
										GridBagConstraints.NORTHWEST,
										GridBagConstraints.HORIZONTAL,
										GridItem.FIELD_INSETS, 0, 0) });
					}
					else // No label - field on its own row:
					{
						// Without a label the field takes vertical weight 1 and fills both ways,
						// so a larger editor such as a text area can grow.
						layoutEntries.add(new GridItem[] { new GridItem(
								comps[1], 1, i, 4, 1, 1, 1,
								GridBagConstraints.NORTHWEST,
								GridBagConstraints.BOTH,
								GridItem.FIELD_INSETS, 0, 0) });
					}
					valueComponents.add(comps[1]);
				}
			}
		}

		rebuildLayout();
	}

	/**
	 * Revalidate the entire layout of the arguments.
	 */
	private void rebuildLayout()
	{
		// All components are removed and added again from layoutEntries, so the grid follows the
		// current row lists after any change.
		argsPanel.removeAll();

		List<GridItem> items = new ArrayList<>();
		addLayoutRows(items, layoutEntries, 0, false);

		GridItem[] itemArray = items.toArray(new GridItem[items.size()]);

		GridItem.layoutComponents(argsPanel, itemArray);

		// Revalidate each container in the hierarchy so the new layout is shown:
		argsPanel.validate();
		wrapperPanel.validate();
		parentComponent.validate();
		if (scrollPanel != null)
		{
			scrollPanel.validate();
		}
	}

	/**
	 * Add display properties for an argument to a list of GridItems. Each
	 * argument can require any number of rows, so we have to handle the
	 * layout dynamically.
	 * 
	 * @param items A list to which the items will be added.
	 * @param rows A list containing the each row of GridItems to be added for
	 *            this argument.
	 * @param startRow The row to be started on.
	 * @param repeat True when called for the rows of a repeating argument.
	 * @return The next row to be used by the UI.
	 */
	private int addLayoutRows(List<GridItem> items, List<Object> rows,
			int startRow, boolean repeat)
	{
		for (int i = 0; i < rows.size(); i++)
		{
			// A nested list holds all the rows of one repeating argument; recursing lays them out
			// on consecutive grid rows and returns the row after the last.
			if (rows.get(i) instanceof List)
			{
				List<Object> additionalRows = (List<Object>) rows.get(i);
				startRow = addLayoutRows(items, additionalRows, startRow, true);
			}
			else
			{
				GridItem[] row = (GridItem[]) rows.get(i);
				for (int j = 0; j < row.length; j++)
				{
					// The gridy given when the GridItem was built is overwritten here, so rows can
					// be inserted or removed without renumbering them by hand.
					row[j].getConstraints().gridy = startRow;
					items.add(row[j]);
				}
			}

			// The increment also runs after a nested list, so each repeating argument is followed
			// by one unused grid row. For example, a single argument with 3 repeated rows takes
			// rows 0 to 2 and the next argument starts at 4.
			startRow++;
		}

		return startRow;
	}

	/**
	 * Add an entry to a list containing all of the GridItems for a single
	 * argument at an index within this list. The index can be used if more than
	 * one row is to be added for this argument.
	 * 
	 * @param expression The expression object.
	 * @param arg The ExpressionArg object defining the argument.
	 * @param rows The list containing all GridItems for this argument.
	 * @param values The list containing the value components for this argument.
	 * @param index The index (used for repeated rows).
	 */
	private void addArgRow(Expression expression, ExpressionArg arg,
			List<GridItem[]> rows, List<Object> values, int index)
	{
		// Add components for the new row:
		final JComponent[] comps = createArgComponents(expression, arg);

		// Create +ve and -ve buttons:
		JButton addRowButton = new JButton("+");
		addRowButton.setFont(addRowButton.getFont().deriveFont(Font.PLAIN, 16));
		addRowButton.setPreferredSize(new Dimension(FIELD_HEIGHT, FIELD_HEIGHT));
		addRowButton.setMargin(new Insets(0, 0, 0, 0));
		addRowButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// The clicked row is located by its value component at click time, not by the
				// index captured at creation, because rows above it may have been added or removed
				// since.
				int index = indexOfComponent(values, comps[1]);
				// The new row goes directly below the clicked one; rows and values are inserted at
				// the same index so the two lists stay aligned.
				addArgRow(expression, arg, rows, values, index + 1);
				rebuildLayout();
			}
		});

		JButton deleteRowButton = null;
		// Only rows after the first get a "-" button, so a repeating argument always keeps at
		// least one row.
		if (index != 0)
		{
			deleteRowButton = new JButton("-");
			deleteRowButton.setFont(deleteRowButton.getFont().deriveFont(Font.PLAIN, 16));
			deleteRowButton.setPreferredSize(new Dimension(FIELD_HEIGHT, FIELD_HEIGHT));
			deleteRowButton.setMargin(new Insets(0, 0, 0, 0));
			deleteRowButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					// Looked up again on each click because earlier deletions or insertions shift
					// this row's position in the list.
					int index = indexOfComponent(values, comps[1]);
					// Removing from rows and values together keeps index i in one list pointing at
					// the same row in the other.
					rows.remove(index);
					values.remove(index);
					rebuildLayout();
				}
			});
		}

		// The first row's "+" button takes the right-hand inset of 5; later rows give that inset
		// to their "-" button instead, so the outer edge lines up.
		if (index == 0)
		{
			rows.add(index, new GridItem[] {
					new GridItem(comps[0], 0, 0, 1, 1, 0, 0, 
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.NONE,
							GridItem.LABEL_INSETS, 0, 0),
					new GridItem(comps[1], 1, 0, 4, 1, 1, 0,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.HORIZONTAL,
							GridItem.FIELD_INSETS, 0, 0),
					new GridItem(addRowButton, 5, 0, 1, 1, 0, 0, 
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.NONE, 
							new Insets(5, 0, 0, 5), 0, 0) });
		}
		else
		{
			rows.add(index, new GridItem[] {
					new GridItem(comps[0], 0, 0, 1, 1, 0, 0,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.NONE,
							GridItem.LABEL_INSETS, 0, 0),
					new GridItem(comps[1], 1, 0, 4, 1, 1, 0, 
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.HORIZONTAL,
							GridItem.FIELD_INSETS, 0, 0),
					new GridItem(addRowButton, 5, 0, 1, 1, 0, 0, 
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.NONE, 
							new Insets(5, 0, 0, 0), 0, 0),
					new GridItem(deleteRowButton, 6, 0, 1, 1, 0, 0,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.NONE, 
							new Insets(5, 0, 0, 5), 0, 0) });
		}

		// Each value component is stored at the same index as its row, which the button listeners
		// rely on when looking it up.
		values.add(index, comps[1]);
	}

	/**
	 * Find the index of a component within a list.
	 * 
	 * @param list The list to be searched.
	 * @param component The component to find the index for.
	 * @return The index of the component.
	 */
	private int indexOfComponent(List<?> list, JComponent component)
	{
		for (int i = 0; i < list.size(); i++)
		{
			// Compared with equals, so the match is by the component held in the list, not by
			// position.
			if (list.get(i).equals(component))
			{
				return i;
			}
		}

		// -1 when the component is not in the list; a delete listener would then fail on
		// remove(-1).
		return -1;
	}

	/**
	 * Create the components required for an expression argument. This generally
	 * consists of a label and field component. These are also scoped to the
	 * specific expression to allow for custom names etc.
	 * 
	 * @param expression The expression.
	 * @param arg The argument to be added.
	 * @return An array of JComponents. They are returned explicitly so that
	 *         they can be tracked and values obtained.
	 */
	private JComponent[] createArgComponents(Expression expression,
			ExpressionArg arg)
	{
		// Creating a name in the correct scope:
		String expressionArgKey = "QueryDesignerExpressionData.ARG." + expression.getName() + "." + arg.getName();

		String argName = SMDResourceBundle.getInstance().getString(expressionArgKey, true);
		JLabel lblArgName = new JLabel(argName);
		// Optional arguments get a plain font, so mandatory ones stand out in the default font.
		if (!arg.isMandatory())
		{
			lblArgName.setFont(lblArgName.getFont().deriveFont(Font.PLAIN));
		}

		lblArgName.setName(argName);
		JComponent argField = (JComponent) createEditor(arg);

		return new JComponent[] { lblArgName, argField };
	}

	/**
	 * Create a ValueHolder based on the expression argument type.
	 * 
	 * @param arg The ExpressionArg object that defines the argument type.
	 * @return A ValueHolder instance that can be used to edit the argument value.
	 */
	private ValueHolder createEditor(ExpressionArg arg)
	{
		String type = arg.getType();

		// Unknown types fall through to the final branch; a null type fails here.
		if (type.equals("TEXT") || type.equals("STRING")
				|| type.equals("KEYWORD") || type.equals("NUMBER"))
		{
			if (!Utils.checkNullEmpty(arg.getOptions()))
			{
				ComboBoxField field = new ComboBoxField(FIELD_WIDTH, FIELD_HEIGHT);
				field.setFont(field.getFont().deriveFont(Font.PLAIN));
				List<String> options = new ArrayList<String>(
						arg.getOptions());
				if (type.equals("TEXT") || type.equals("STRING")
						|| type.equals("NUMBER"))
				{
					// The parameter names are added to the options for text and number types but
					// not for KEYWORD.
					options.addAll(Arrays.asList(context.getDesigner().getParameterNames()));
				}
				field.setModel(new DefaultComboBoxModel(options.toArray()));
				// A leading null item lets the field start with nothing selected.
				field.insertItemAt(null, 0);
				field.setSelectedItem(null);
				field.setEditable(arg.isEditable());

				return field;
			}
			else if (arg.isIncludeParas()
					&& !Utils.checkNullEmpty(context.getDesigner().getParameterNames()))
			{
				ComboBoxField field = new ComboBoxField(FIELD_WIDTH, FIELD_HEIGHT);
				field.setFont(field.getFont().deriveFont(Font.PLAIN));
				field.setModel(new DefaultComboBoxModel(context.getDesigner().getParameterNames()));
				field.insertItemAt(null, 0);
				field.setSelectedItem(null);
				field.setEditable(true);

				return field;
			}

			LabeledTextField field = new LabeledTextField(FIELD_WIDTH, FIELD_HEIGHT);
			if (type.equals("NUMBER"))
			{
				// NUMBER fields with no options use a limited document to restrict what can be
				// entered.
				field.setDocument(new TextDocuments.NumericDocument(1, 100));
			}

			return field;
		}
		else if (type.equals("COLUMN"))
		{
			return new ColumnArgPanel(arg.isEditable(),
					arg.isIncludeParas(), arg.getOperators());
		}
		else if (type.equals("TEXT-AREA"))
		{
			return new UndoableTextArea();
		}
		else if (type.equals("EXPRESSION"))
		{
			// A nested panel edits a sub-expression named by the argument's template and is shown
			// in a popup through the cell editor.
			ExpressionArgPanel argPanel = new ExpressionArgPanel(this,
					context);
			argPanel.setExpressionName(arg.getTemplate());

			final ExpressionArgPanel finalArgPanel = argPanel;

			CellEditorPanel editor = new CellEditorPanel(context,
					argPanel, true)
			{
				private static final long serialVersionUID = 8854324906315685592L;

				@Override
				protected void createPopup()
				{
					// Use a popup dialog to display the sub-expression:
					popup = new DataSourceDialog(parent, this,
							owner, dialogTitle, allowClear, clearLabel)
					{
						private static final long serialVersionUID = 4272018805185878117L;

						@Override
						public void confirm()
						{
							// Ensure that the values are validated before
							// updating the cell:
							if (!finalArgPanel.validateArgs())
							{
								return;
							}

							super.confirm();
						}
					};
					popup.setSize(500, 200);
				}
			};

			editor.setEditingOptions(false, true, true);
			editor.setPreferredSize(new Dimension(FIELD_WIDTH, FIELD_HEIGHT));
			editor.setDialogTitle(
					SMDResourceBundle.getInstance().getTitle("ExpressionArgPanel.popup"));
			return editor;
		}
		else
		// If the arg is unknown then use a normal string-entry component.
		{
			return new LabeledTextField();
		}
	}
	/**
	 * Get a map of argument values for the expression.
	 * 
	 * @return The map for each argument (which has a name and value).
	 */
	@SuppressWarnings("unchecked")
	public Map<String, ExpressionArgValue> getArgumentValues()
	{
		Map<String, ExpressionArgValue> values = new HashMap<>();

		// For each argument read the associated value.
		for (int i = 0; args != null && i < args.size(); i++)
		{
			ExpressionArg arg = args.get(i);
			ExpressionArgValue val = new ExpressionArgValue(arg);
			Object obj = valueComponents.get(i);
			Object value = null;
			if (obj instanceof List) // Repeating parameter - value is a list:
			{
				value = new ArrayList<Object>();
				List<Object> items = (List<Object>) obj;
				for (int j = 0; j < items.size(); j++)
				{
					Object val2 = ((ValueHolder) items.get(j)).getValue();
					// Null row values, such as a column row without both table and column, are
					// dropped, so the list can be shorter than the number of rows.
					if (val2 != null)
					{
						((List) value).add(val2);
					}
				}
				val.setValue(value);
			}
			else // Single value:
			{
				ValueHolder v = ((ValueHolder) obj);

				value = v.getValue();
				val.setValue(value);
			}

			// Leave out mandatory fields whose value is blank:
			if (!Utils.checkNullEmpty(value) || !arg.isMandatory())
			{
				values.put(arg.getName(), val);
			}
		}

		return values;
	}

	/**
	 * Validate whether an argument is required but does not have a value
	 * specified for it.
	 */
	public boolean validateArgs()
	{
		Expression expression = context.getExpressionData().getExpression(
				expressionName, context.getDatabaseType2());

		// Validation reads the same map the editor would return, so it checks exactly what would
		// be saved.
		Map<String, ExpressionArgValue> values = getArgumentValues();

		// For each argument read the associated value.
		for (int i = 0; args != null && i < args.size(); i++)
		{
			ExpressionArg arg = args.get(i);

			if (arg.isMandatory()
					&& !values.containsKey(arg.getName()))
			{
				String argName = SMDResourceBundle.getInstance().getString(
						"QueryDesignerExpressionData.ARG."
								+ expression.getName() + "." + arg.getName(),
						true);
				DialogUtils.showError(
						this,
						MessageFormat.format(
								SMDResourceBundle.getInstance().getMessage("ExpressionDialog.mandatoryArg"),
								argName));
				return false;
			}
		}

		return true;
	}

	@Override
	public void attach(CellEditorPanel cep)
	{
		// Do nothing
	}

	@Override
	public Component getComponent()
	{
		// Built once and reused; rebuildLayout also validates it once it exists.
		if (scrollPanel == null)
		{
			scrollPanel = new JPanel(new BorderLayout());
			scrollPanel.add(new JScrollPane(this));
		}
		return scrollPanel;
	}

	/**
	 * ArgPanel is embedded in a JScrollpane (created above)
	 */
	public boolean isScrollable()
	{
		return true;
	}

	/**
	 * The arguments are checked by the popup's confirm (see createEditor), so the value is
	 * always accepted here.
	 */
	@Override
	public boolean isValueValid()
	{
		return true;
	}

	@Override
	public Object getValue()
	{
		QueryExpression expressionData = new QueryExpression();

		// Assumes expressionName is set and matches a definition; with none this fails on
		// expressionDef.
		Expression expressionDef = context.getExpressionData().getExpression(
				expressionName, context.getDatabaseType2());

		expressionData.setName(
				SMDResourceBundle.getInstance().getString("QueryDesignerExpressionData.EXPRESSION." + expressionDef.getName(), true));
		expressionData.setCategory(expressionDef.getCategory());
		expressionData.setExpressionName(expressionDef.getName());
		expressionData.setArgumentsMap(getArgumentValues());
		expressionData.setExpressionDefinition(expressionDef);
		expressionData.setDisplaySQL(context.getDesigner().buildDesignerData().expressionSql(
				expressionData, null, context.getDesigner().getTables().size() == 1));

		return expressionData;
	}

	@Override
	public void onValueChanged(Object obj)
	{
		if (obj != null)
		{
			QueryExpression expressionData = (QueryExpression) obj;
			setExpressionName(expressionData.getExpressionName());
			setArgumentValues(expressionData.getArgumentsMap());
		}
		else
		{
			setArgumentValues(new HashMap<String, ExpressionArgValue>());
		}
	}


	/**
	 * This is a combined component including several subcomponents that allow
	 * editing a single column name or column list (depending whether the
	 * argument permits repetition). This is more complex than a standard field
	 * display as the table name must also be configurable for a column name to
	 * be specified.
	 */
	public class ColumnArgPanel extends JPanel implements ValueHolder
	{
		private static final long serialVersionUID = 6252227553453097580L;
		private ComboBoxField tableCombo;
		private ComboBoxField columnCombo;
		private boolean editable;
		private boolean includeParas;
		private List<String> operators;

		public ColumnArgPanel(boolean edit, boolean paras)
		{
			this(edit, paras, null);
		}

		public ColumnArgPanel(boolean edit, boolean paras, List<String> operators)
		{
			this.editable = edit;
			this.includeParas = paras;
			this.operators = operators;
			initComponents();
		}

		/**
		 * Build the table and column components.
		 */
		public void initComponents()
		{
			tableCombo = new ComboBoxField(FIELD_WIDTH, FIELD_HEIGHT);
			tableCombo.setFont(tableCombo.getFont().deriveFont(Font.PLAIN));
			tableCombo.setModel(new DefaultComboBoxModel(context.getDesigner().buildAvailableNames(
					true, editable, editable, editable && includeParas, !Utils.checkNullEmpty(operators))
					.toArray()));
			tableCombo.insertItemAt(null, 0);
			tableCombo.setSelectedItem(null);
			tableCombo.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					// Changing the table resets the column choices and selection.
					updateColumnChoices(tableCombo.getValue());
				}
			});

			columnCombo = new ComboBoxField(FIELD_WIDTH, FIELD_HEIGHT);
			columnCombo.setFont(columnCombo.getFont().deriveFont(Font.PLAIN));

			// Arrange layout:
			GridItem.layoutComponents(this, new GridItem[] {
					new GridItem(tableCombo, 0, 0, 1, 1, 1, 0,
							GridBagConstraints.WEST,
							GridBagConstraints.HORIZONTAL,
							new Insets(0, 0, 0, 5), 0, 0),
					new GridItem(columnCombo, 1, 0, 1, 1, 1, 0,
							GridBagConstraints.WEST,
							GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0) });
		}

		/**
		 * Update the choices for the columnCombo component based on the choice
		 * that was made in the table combo box.
		 * 
		 * @param table The table name selected in the table combo box.
		 */
		private void updateColumnChoices(String table)
		{
			// Update possible column selections in column combo box:
			if (Utils.checkNullEmpty(table))
			{
				columnCombo.setModel(new DefaultComboBoxModel());
				columnCombo.setSelectedItem(null);
			}
			else
			{
				List<String> columnChoices = new ArrayList<>(context.getDesigner().getOptionStrings(table));
				if (QueryDesignerData.isExpressionKey(table))
				{
					// Leave the context's name out of the column choices:
					columnChoices.remove(context.getNameText());
				}

				columnCombo.setModel(new DefaultComboBoxModel(columnChoices.toArray()));
				columnCombo.insertItemAt(null, 0);
				columnCombo.setSelectedItem(null);
			}

			// Update editable state based on the type of table selected:
			if (QueryDesignerData.isStringKey(table))
			{
				columnCombo.setEditable(true);
			}
			else if (QueryDesignerData.isNumericKey(table))
			{
				columnCombo.setEditable(true);
			}
			else if (QueryDesignerData.isParameterKey(table))
			{
				String[] columnChoices = context.getDesigner().getParameterNames();
				// For a parameter table the column choices become the parameter names,
				// replacing any columns set above.
				columnCombo.setModel(columnChoices == null ? new DefaultComboBoxModel()
						: new DefaultComboBoxModel(columnChoices));
				columnCombo.insertItemAt(null, 0);
				columnCombo.setSelectedItem(null);
				columnCombo.setEditable(true);
			}			
			else if (QueryDesignerData.isOperatorKey(table))
			{
				columnCombo.setModel(Utils.checkNullEmpty(operators) ? 
						new DefaultComboBoxModel() : new DefaultComboBoxModel(operators.toArray()));
				columnCombo.setSelectedItem(null);
				columnCombo.setEditable(false);
			}
			else
			{
				columnCombo.setEditable(false);
			}
		}

		/**
		 * Get a String array containing the table and column values.
		 * 
		 * @return A String array containing the table and column values. This
		 *         will normally be 2 elements - if it is for a repeating
		 *         parameter field then the String[] will be added to a list.
		 */
		public Object getValue()
		{
			String[] selection = new String[2];
			selection[0] = Utils.getString(tableCombo.getValue());
			selection[1] = Utils.getString(columnCombo.getValue());

			// A value is returned only when both table and column are filled; otherwise null,
			// which getArgumentValues skips for repeating rows.
			if (!Utils.checkNullEmpty(selection[0])
					&& !Utils.checkNullEmpty(selection[1]))
			{
				return selection;
			}

			return null;
		}

		/**
		 * Set values for the table combo box and column combo box.
		 * 
		 * @param value The values for the components. The value should be a
		 *            String[].
		 */
		public void setValue(Object value)
		{
			// Values other than a String[] are ignored, so the current selection stays; the array
			// needs at least 2 elements.
			if (value instanceof String[])
			{
				String[] arr = (String[]) value;
				tableCombo.setSelectedItem(arr[0]);
				columnCombo.setSelectedItem(arr[1]);
			}
		}
	}
}
