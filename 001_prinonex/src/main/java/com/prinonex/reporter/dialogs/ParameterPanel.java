/*
 * Builds a Swing form of input widgets from report parameter definitions and turns what the user
 * enters back into a map of upper-cased parameter names to values. buildPanel merges default, user
 * and server-resolved hidden values, then asks createComponent for one widget per visible
 * parameter; createComponent picks a builder from the parameter's type string, and
 * createLayoutPanel places the widgets in a grid. The components and visibleParameters lists are
 * filled in step, so index i of one belongs to index i of the other. collectValues, validateInput
 * and getValues all rely on that pairing, so buildPanel must run before any of them. resolveValues
 * then overlays master key values and server-resolved hidden and default parameters, and the
 * nested SapRangePanel and SapRangeTableModel edit sign/option/low/high rows for the SAP range
 * widget.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.DataFormatException;
import com.prinonex.common.DateFunctionValue;
import com.prinonex.common.DateValue;
import com.prinonex.common.EmptyParaValue;
import com.prinonex.common.ListValue;
import com.prinonex.common.MasterKeyDetails;
import com.prinonex.common.NumericListValue;
import com.prinonex.common.NumericValue;
import com.prinonex.common.OrderParaValue;
import com.prinonex.common.ParaValue;
import com.prinonex.common.Parameter;
import com.prinonex.common.ReportData;
import com.prinonex.common.SAPRangeValue;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.ServerException;
import com.prinonex.common.StringValue;
import com.prinonex.common.UnQuotedStringValue;
import com.prinonex.common.Utils;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.ui.CodeComboBox;
import com.prinonex.ui.ClickStartEditor;
import com.prinonex.ui.EditableTable;
import com.prinonex.ui.ListSelectionEditor;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.IconLoader;
import com.prinonex.ui.LabeledTextField;
import com.prinonex.ui.CellEditorPanel;
import com.prinonex.ui.TextDocuments;
import com.prinonex.ui.CheckBoxField;
import com.prinonex.ui.ValueHolder;
import com.prinonex.ui.ValueRadioButton;
import com.prinonex.ui.calendar.DateField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

public class ParameterPanel extends JPanel{
	
	/**
	 * Full parameter list, including hidden, condition and sql-hidden entries that get no widget;
	 * resolveValues and checkDependencies scan all of it.
	 */
	private List<Parameter> parameters;
	private String sourceName;
	private Component owner;
	/**
	 * Parallel to visibleParameters: the widget at index i edits the parameter at index i, and
	 * each one is cast to ValueHolder when read.
	 */
	private List<JComponent> components;
	private List<Parameter> visibleParameters;
	private MasterKeyDetails keyDetails;
	/**
	 * Caller-supplied defaults; buildPanel lets userValues override them, and resolveValues lets
	 * collected widget values override them.
	 */
	private Map<String, Object> defaultValues;
	/**
	 * A value of zero or less is replaced in createLayoutPanel: 1 column for up to 10 widgets,
	 * otherwise 2.
	 */
	private int columns = 1;
	/**
	 * Set by buildPanel; createComponent looks entries up by the upper-cased parameter name.
	 */
	private Map<String, Object> userValues;
	/**
	 * When true, non-mandatory list selectors get an extra "all" button.
	 */
	private boolean allowAll;
	/**
	 * Passed to every DateValue and DateFunctionValue the date widgets produce.
	 */
	private boolean useTimestamp;
	
	/**
	 * Only stores the arguments; no widgets exist until buildPanel is called.
	 */
	public ParameterPanel(Component owner, List<Parameter> parameters, String sourceName, Map<String, Object> defaultValues, MasterKeyDetails keyDetails, int columns, boolean allowAll, boolean useTimestamp){
		this.keyDetails = keyDetails;
		this.owner = owner;
		this.parameters = parameters;
		this.sourceName = sourceName;
		this.defaultValues = defaultValues;
		this.columns = columns;
		this.allowAll = allowAll;
		this.useTimestamp = useTimestamp;
	}
	
	/**
	 * Returns the number of visible parameters. Values are merged in rising priority: defaults,
	 * then user values, then the hidden and default values the server resolves. If the server call
	 * fails, the message is shown and the form is still built without hidden values.
	 */
	protected int buildPanel(Map<String, Object> userValues){
		this.userValues = userValues;
		Map<String, Object> values = new HashMap<String, Object>();
		Map<String, Object> hiddenValues = null;
		if(defaultValues != null){
			values.putAll(defaultValues);
		}
		if(userValues != null){
			values.putAll(userValues);
		}
		try{
			hiddenValues = ReportUtils.getHiddenAndDefaultParameters(parameters, values, keyDetails, sourceName);
		}catch(ServerException e){
			ClientLogger.logException(e);
			IconLoader.showMessage(owner, e.getMessage());
		}
		if(hiddenValues != null){
			values.putAll(hiddenValues);
		}
		
		setLayout(new BorderLayout());
		List<String> labels = new ArrayList<String>();
		visibleParameters = new ArrayList<Parameter>();
		components = new ArrayList<JComponent>();
		Map<String, ButtonGroup> groupMap = new HashMap<String, ButtonGroup>();
		for(int i=0; i<parameters.size(); i++){
			Parameter parameter = parameters.get(i);
			// Hidden, condition and sql-hidden parameters get neither a label nor a widget, so
			// they never enter components or visibleParameters.
			if(!parameter.getType().equals("hidden") && !parameter.getType().equals("condition") && !parameter.getType().equals("sql-hidden")){
				String prompt = parameter.getPrompt();
				// Only editable date fields with a format show it in the label, e.g. prompt
				// "Start" with format "dd.MM.yyyy" becomes "Start (dd.MM.yyyy)".
				if((parameter.getType().equals("date") || parameter.getType().equals("sap-date"))
					&& !Utils.checkNullEmpty(parameter.getDateFormat()) 
					&& parameter.isDateEditable()
					){
					prompt = prompt + " ("+parameter.getDateFormat()+")";
				}
				labels.add(prompt);
				JComponent component = createComponent(parameter, sourceName, values);
				// The group key is the text between the first and last dot, e.g. "GROUP.SORT.ASC"
				// gives "SORT"; radio buttons with the same key share one ButtonGroup, so
				// selecting one deselects the others. createBooleanComponent builds a radio button
				// for every GROUP. name, which is what the cast expects.
				if(parameter.getName().startsWith("GROUP.")){
					String groupKey = parameter.getName().substring(parameter.getName().indexOf(".")+1, parameter.getName().lastIndexOf("."));
					ButtonGroup group = groupMap.get(groupKey);
					if(group == null){
						group = new ButtonGroup();
						groupMap.put(groupKey, group);
					}
					group.add((JRadioButton)component);
				}
				components.add(component);
				visibleParameters.add(parameter);
			}
		}
		
		JPanel panel = createLayoutPanel(labels, components);
		JPanel outerPanel = new JPanel(new BorderLayout());
		// Forms with more than 20 visible parameters are wrapped in a scroll pane; smaller ones
		// are added directly.
		if(visibleParameters.size() <= 20){
			outerPanel.add(panel, BorderLayout.CENTER);
			add(outerPanel);
		} else {
			outerPanel.add(new JScrollPane(panel), BorderLayout.CENTER);
			add(outerPanel);
		}
		return visibleParameters.size();
	}
	
	/**
	 * A user value is looked up by upper-cased name; the default is computed only when no user
	 * value exists, which avoids the server-side default lookup for fields the user already
	 * filled. The "date" and "sap-date" checks ignore case, while every other type must match
	 * exactly.
	 */
	private JComponent createComponent(final Parameter parameter, final String sourceName, Map<String, Object> values){
		Object userValue = null;
		if(userValues != null){
			userValue = userValues.get(Utils.getString(parameter.getName()).toUpperCase());
		}
		Object defaultValue = null;
		if(userValue == null)
			defaultValue = getDefaultValue(parameter, sourceName, values);
		
		// For text parameters, getValue() of the definition is the value type (NUMBER, UNQUOTED or
		// anything else), not a list of choices.
		if(parameter.getType().equals("text")){
			return createTextComponent(userValue, defaultValue == null? null : Utils.getString(defaultValue), parameter.getValue());
			
		} else if(parameter.getType().equals("list") 
				|| parameter.getType().equals("m-list") 
				|| parameter.getType().equals("sql") 
				|| parameter.getType().equals("m-sql") 
				|| parameter.getType().equals("m-sql-num")
				|| parameter.getType().equals("m-list-num")
				){
			
				return createListComponent(parameter, sourceName, values, defaultValue, userValue);
			
		} else if(parameter.getType().equals("order")){
			
				return createOrderComponent(parameter, sourceName, values, defaultValue, userValue);
			
		} else if(parameter.getType().equalsIgnoreCase("date") || parameter.getType().equalsIgnoreCase("sap-date")){
		
				return createDateComponent(parameter, sourceName, values, defaultValue, userValue);
			
		} else if(parameter.getType().equals("boolean")){
			
			return createBooleanComponent(parameter, sourceName, values, defaultValue, userValue);

		} else if(parameter.getType().equals("sap-r") || parameter.getType().equals("sap-d-r")){
			
			return createSapRangeComponent(this, parameter, userValue, defaultValue == null? null : Utils.getString(defaultValue));
			
		}
		return null;
	}
	
	/**
	 * Types starting with "m-" allow several selections, and the "-num" types make getValue
	 * produce NumericListValue instead of ListValue. "sql" types load their choices from a query
	 * each time the popup opens, and the others parse a fixed comma list.
	 */
	private JComponent createListComponent(final Parameter parameter, final String sourceName, Map<String, Object> values, Object defaultValue, Object userValue){
		final boolean multiSelect = parameter.getType().equals("m-list") 
										|| parameter.getType().equals("m-sql") 
										|| parameter.getType().equals("m-sql-num")
										|| parameter.getType().equals("m-list-num");
		
		final boolean numeric = parameter.getType().equals("m-sql-num") || parameter.getType().equals("m-list-num");
		
		ListSelectionEditor filterablePanel = new ListSelectionEditor(null, null, multiSelect, true){

			@Override
			public void onValueChanged(Object userValue) {
				super.onValueChanged(userValue);
			}
		};
		((JPanel)filterablePanel.getComponent()).setPreferredSize(new Dimension(parameter.isMandatory()? 250 : 325, 260));
		// The clear button is always present; the "all" button is offered only for non-mandatory
		// parameters when allowAll is set.
		CellEditorPanel listSelector = new CellEditorPanel(this, filterablePanel, true, SMDResourceBundle.getInstance().getCommonString("clear.label"), !parameter.isMandatory() && allowAll ? SMDResourceBundle.getInstance().getCommonString("all.label") : null){
			// These three lists are rebuilt by openPopupAt and stay index-aligned: keys[i] is
			// stored, displayValues[i] is shown, and extraValues[i] holds any further query
			// columns for that row.
			private List<Object> displayValues = null;
			private List<Object> keys = null;
			private List<List<Object>> extraValues = null;
			
			@Override
			public Object getValue(){
				Object superValue = super.getValue();
				if(superValue instanceof ParaValue)
					return superValue;
				if(superValue instanceof List){
					List<Object> userValue = (List<Object>)super.getValue();
					Object paraValue = null;
					if(userValue != null && userValue.size() > 0){
						if(numeric)
							paraValue = new NumericListValue(userValue);
						else
							paraValue = new ListValue(userValue);
						((ListValue)paraValue).setValueDisplay(getText());
						// extraValues is only created when the query returned more than two
						// columns, and keys is created whenever it returned more than one, so keys
						// is never null here. Selected keys not found in keys add nothing, e.g.
						// selection [B, Z] with keys [A, B, C] adds only B's extra row.
						if(this.extraValues != null){
							List<Object> paraValueList = userValue;
							List<List<Object>> evaluesToAdd = new ArrayList<List<Object>>();
							for(int i=0; i<paraValueList.size(); i++){
								int index = keys.indexOf(paraValueList.get(i));
								if(index != -1){
									evaluesToAdd.add(this.extraValues.get(index));
								}
							}
							((ListValue)paraValue).setOtherValues(evaluesToAdd);
						}					
					} else {
						paraValue = new EmptyParaValue();
					}
					return paraValue;
				} else {
					if(!Utils.checkNullEmpty(superValue)){
						if(numeric)
							return new NumericListValue(Utils.getValueAsList(Utils.getString(superValue)));
						else
							return new ListValue(Utils.getValueAsList(Utils.getString(superValue)));
					} else {
						return new EmptyParaValue();
					}
				}
			}
			
			@Override
			public void applyValue(Object value){
				this.value = value;
				if(value instanceof ParaValue){
					setDisplayText(((ParaValue)value).getValueDisplay());
				} else if(this.value instanceof List){
					List<Object> values = new ArrayList<Object>();
					List<Object> paraValues = (List<Object>)value;
					if(this.keys != null){
						if(paraValues != null){
							for(int i=0; i<paraValues.size(); i++){
								int index = this.keys.indexOf(paraValues.get(i));
								if(index != -1){
									values.add(this.displayValues.get(index));
								} else {
									values.add(paraValues.get(i));
								}
							}
						}
					} else {
						values = paraValues;
					}
					setDisplayText(Utils.getCommaSeparatedString(values));
				} else {
					setDisplayText(Utils.getString(value));
				}
			}
			
			@Override
			protected void openPopupAt(int relativeX, int relativeY){
				this.keys = null;
				this.displayValues = null;
				this.extraValues = null;//has the extra values other than keys
				if(parameter.getType().equals("sql") 
						|| parameter.getType().equals("m-sql")
						|| parameter.getType().equals("m-sql-num")
						){
					try{
						// Current values of the whole form feed the query, and the popup is not
						// shown if a parameter the query refers to has no value yet.
						Map<String, Object> otherValues = ParameterPanel.this.collectValues();
						if(!ParameterPanel.this.checkDependencies(parameter, otherValues)){
							return;
						}
						// The parameter's own datasource is used when set, otherwise the report
						// source; "<BR>" markers in the query text become line breaks.
						ReportData queryResult = ReportDataAccess.getInstance().getReportDataByKeys(null, parameter.getDatasource() != null && parameter.getDatasource().trim().length() != 0? parameter.getDatasource() : sourceName, Utils.replace(parameter.getValue(), "<BR>", "\n"), null, null, true, false, false, otherValues, null);
						List<List<Object>> data = queryResult.getData();
					
						displayValues = new ArrayList<Object>();
						// One result column gives display values only and leaves keys null; two
						// give key and display; three or more also collect the remaining columns
						// per row.
						if(queryResult.getColumns().size() > 1){
							this.keys = new ArrayList<Object>();
						}
						if(queryResult.getColumns().size() > 2){
							extraValues = new ArrayList<List<Object>>();
						}
						for(int i=0; i<data.size(); i++){
							if(queryResult.getColumns().size() > 1){
								List<Object> row = data.get(i);
								this.keys.add(row.get(0));
								displayValues.add(row.get(1));
								if(queryResult.getColumns().size() > 2){
									List<Object> evalues = new ArrayList<Object>();
									for(int j=2; j<row.size(); j++){
										evalues.add(row.get(j));
									}
									extraValues.add(evalues);
								}
							} else {
								displayValues.add(data.get(i).get(0));
							}
						}
						
					} catch(ServerException e){
						// On a query failure the message is shown and the popup stays closed, with
						// the lists left null.
						ClientLogger.logException(e);
						IconLoader.showMessage(this, e.getMessage());
						return;
					}
					
				} else {
					// Each comma-separated entry may be "code AS label", matched without regard to
					// case, e.g. "01 as Open" gives key "01" and display "Open"; an entry without
					// AS is used for both.
					List<String> items = Utils.getValueAsList(parameter.getValue(), ",");
					this.keys = new ArrayList<Object>();
					this.displayValues = new ArrayList<Object>();
					for(int i=0; i<items.size(); i++){
						String value = items.get(i);
						int index = value.toUpperCase().indexOf(" AS ");
						if(index != -1){
							this.keys.add(value.substring(0, index).trim());
							this.displayValues.add(value.substring(index + 4).trim());
						} else {
							this.keys.add(value.trim());
							this.displayValues.add(value.trim());
						}
					}
				}
				// Tooltips are built while keys may still be null, so single-column query results
				// get plain text tooltips instead of "X (X)".
				List<String> tooltiptextValues = buildDisplayList(keys, displayValues);
				if(this.keys == null){
					this.keys = this.displayValues;
				}
				ListSelectionEditor myPanel = (ListSelectionEditor)owner;
				myPanel.resetItems(keys, displayValues, displayValues.size() > 10);
				myPanel.setTooltipValues(tooltiptextValues);
				
				super.positionPopup(relativeX, relativeY);
				// Preselected indices are applied only when the editor holds no value, so an
				// existing selection is kept.
				if(Utils.checkNullEmpty(myPanel.getValue())){
					myPanel.setSelectedIndices(ReportUtils.getListParameterSelectedIndex(parameter, keys.size()));
				}
				showPopup();
			}

			@Override
			public void onClose(){
				clear();
				applyValue(new EmptyParaValue());
			}
		};
		
		// The initial value comes from the user value, else the default (a ParaValue as is,
		// otherwise its string split into a list), else null.
		if(userValue != null){
			listSelector.applyValue(userValue);
		} else if(defaultValue != null){
			if(defaultValue instanceof ParaValue){
				listSelector.applyValue(defaultValue);
			} else {
				List<Object> defaultList = new ArrayList<Object>();
				defaultList.addAll(Utils.getValueAsList(Utils.getString(defaultValue)));
				listSelector.applyValue(defaultList);
			}
		} else {
			listSelector.applyValue(null);
		}
		listSelector.setEnabledState(false, true, true);
		return listSelector;
	}
	
	/**
	 * Entries are separated by semicolons and may be "key AS label"; the combo shows labels while
	 * getValue returns an OrderParaValue holding the key.
	 */
	private JComponent createOrderComponent(final Parameter parameter, final String sourceName, Map<String, Object> values, Object defaultValue, Object userValue){
		List<String> strValues = Utils.getValueAsList(parameter.getValue(), ";");
		final String[] displayValues = new String[strValues.size()];
		final String[] keys = new String[strValues.size()];
		for(int i=0; i<strValues.size(); i++){
			String value = strValues.get(i);
			int index = value.toUpperCase().indexOf(" AS ");
			if(index != -1){
				keys[i] = value.substring(0, index).trim();
				displayValues[i] = value.substring(index + 4).trim();
			} else {
				displayValues[i] = value.trim();
				keys[i] = value.trim();
			}
		}
		CodeComboBox combo = new CodeComboBox(new DefaultComboBoxModel(displayValues)){
			@Override
			public Object getValue(){
				int index = getSelectedIndex();
				OrderParaValue paraValue = null;
				if(index != -1){
					paraValue = new OrderParaValue(keys[index]);
					paraValue.setValueDisplay(displayValues[index]);
					return paraValue;
				} else {
					return new EmptyParaValue();
				}
			}
			
			@Override
			public void setValue(Object value){
				 // Matching is against keys, not labels, and exact; a value with no matching key
				 // leaves the current selection unchanged.
				 String strValue;
				if(value instanceof ParaValue){
					 strValue = Utils.getString(((ParaValue)value).getValue());
				} else {
					strValue = Utils.getString(value);
				}
				for(int i=0; i<keys.length; i++){
					if(strValue.equals(keys[i])){
						setSelectedIndex(i);
						break;
					}
				}
			}
		};
		if(userValue != null){
			combo.setValue(userValue);
		} else {
			// With no user value and an empty default, the first entry is selected.
			if(Utils.checkNullEmpty(defaultValue)){
				combo.setSelectedIndex(0);
			} else {
				combo.setValue(defaultValue);
			}
		}
		return combo;
	}
	
	/**
	 * The parameter's format is used when set; an invalid pattern is logged and replaced by
	 * yyyy/MM/dd.
	 */
	private JComponent createDateComponent(final Parameter parameter, final String sourceName, Map<String, Object> values, Object defaultValue, Object userValue){
		SimpleDateFormat defaultPattern = new SimpleDateFormat("yyyy/MM/dd");
		if(!Utils.checkNullEmpty(parameter.getDateFormat())){
			try{
				defaultPattern = new SimpleDateFormat(parameter.getDateFormat());
			} catch(Exception e){
				ClientLogger.logException(e);
				defaultPattern = new SimpleDateFormat("yyyy/MM/dd");
			}
		} 
		// Whether a time part is shown comes from the configured pattern, even for sap-date, whose
		// field always uses yyyyMMdd.
		final boolean timeComponentUsed = DateValue.isTimeComponentUsed(defaultPattern);
			
		final SimpleDateFormat format = parameter.getType().equals("sap-date")? new SimpleDateFormat("yyyyMMdd")
			: defaultPattern;
		
		DateField dateField = new DateField(owner, format, timeComponentUsed, true, false){

			@Override
			public Object getCurrentValue() {
				try {
					return getParsedValue();
				} catch (ParseException e) {
					IconLoader.showMessage(this, e.getMessage());
					return null;
				}
			}

			@Override
			public Object getValue(){
				// A parsed Date becomes an eight-digit yyyyMMdd StringValue for sap-date,
				// otherwise a DateValue. Any non-Date value is cast to String[] and wrapped as a
				// DateFunctionValue.
				Object value = getCurrentValue();
				if(value != null){
					if(value instanceof Date){
						if(parameter.getType().equals("sap-date")){
							return new StringValue(dateFormat.format((Date)value));
						} else {
							DateValue paraValue = new DateValue((Date)value, dateFormat);
							paraValue.setUseTimestamp(ParameterPanel.this.useTimestamp);
							return paraValue;
						}
					} else {
						DateFunctionValue paraValue = new DateFunctionValue((String[])value, dateFormat);
						paraValue.setUseTimestamp(ParameterPanel.this.useTimestamp);
						return paraValue;
					}
				} else {
					return new EmptyParaValue();
				}
			}
		};
		dateField.setEditable(parameter.isDateEditable());
		
		// A DateValue is unwrapped to its date, and other non-Date values go through
		// SMDUtils.getDateParaDefaultValue with the field's pattern.
		if(userValue != null){
			if(userValue instanceof DateValue){
				dateField.applyValue(((DateValue)userValue).getValue());
			} else if(userValue instanceof Date){
				dateField.applyValue(userValue);
			} else {
				dateField.applyValue(SMDUtils.getDateParaDefaultValue(Utils.getString(userValue), format == null? null : format.toPattern()));
			}
		} else {
			if(defaultValue instanceof DateValue){
				dateField.applyValue(((DateValue)defaultValue).getValue());
			} else if(defaultValue instanceof Date){
				dateField.applyValue(defaultValue);
			} else {
				dateField.applyValue(SMDUtils.getDateParaDefaultValue(defaultValue == null? null : Utils.getString(defaultValue), format == null? null : format.toPattern()));
			}
		}
		return dateField;
	}
	
	/**
	 * A name without the GROUP. prefix gives a check box whose items come from the comma list in
	 * the definition; GROUP. names give a radio button that buildPanel adds to its ButtonGroup.
	 * The check box receives the user value as a string, while the radio button receives it
	 * unchanged.
	 */
	private JComponent createBooleanComponent(final Parameter parameter, final String sourceName, Map<String, Object> values, Object defaultValue, Object userValue){
		if(!parameter.getName().startsWith("GROUP.")){
			List<String> items = Utils.getValueAsList(parameter.getValue(), ",", false);
			CheckBoxField checkBox = new CheckBoxField(parameter.getPrompt(), items){
				@Override
				public Object getValue(){
					Object value = super.getValue();
					// An empty check box value is reported as EmptyParaValue, so a mandatory box
					// counts as unfilled.
					if(!Utils.checkNullEmpty(value)){
						return value;
					} else {
						return new EmptyParaValue();
					}
				}
			};
			checkBox.setValue(userValue == null? defaultValue : userValue.toString());
			return checkBox;
		} else {
			List<String> items = Utils.getValueAsList(parameter.getValue());
			ValueRadioButton radioButton = new ValueRadioButton(parameter.getPrompt(), items);
			radioButton.setValue(userValue != null? userValue : defaultValue);
			return radioButton;
		}
	}
	
	/**
	 * Each parameter takes three grid columns: label at 3*col (width 1) and widget at 3*col+1
	 * (width 2). Check boxes and radio buttons carry their own text and span all three, with a
	 * zero-width empty label filling their second slot. Example: columns 2, widget index 3 gives
	 * row 2, col 1, so its label sits at gridx 3 and the widget at gridx 4, gridy 2.
	 */
	private JPanel createLayoutPanel(List<String> labels, List<JComponent> components){
		JPanel panel = new JPanel();
		GridItem[] items = new GridItem[components.size() * 2];
		if(columns <= 0){
			columns = components.size() <= 10? 1 : 2;
		}
		// row steps by columns and doubles as gridy, so gridy values jump (0, 2, 4 for two
		// columns).
		for(int row=0; row< components.size(); row += columns){
			for(int col=0; col<columns; col++){
				if(row+col < components.size()){
					boolean normalLabel = true;
					if(components.get(row+col) instanceof CheckBoxField || components.get(row+col) instanceof ValueRadioButton){
						normalLabel = false;
					}
					if(normalLabel){
						items[2*(row+col)] = new GridItem(new JLabel(labels.get(row+col)), 3*col, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0);
						items[2*(row+col)+1] = new GridItem(components.get(row+col), 3*col+1, row, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0);
					} else {
						items[2*(row+col)] = new GridItem(components.get(row+col), 3*col, row, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0);
						items[2*(row+col)+1] = new GridItem(new JLabel(), 3*col+1, row, 0, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0);
					}
				}
			}
		}
		GridItem.layoutComponents(panel, items);
		return panel;
	}
	
	/**
	 * Returns null if a mandatory field is empty (after showing a message) or if resolveValues
	 * fails.
	 */
	public Map<String, Object> getValues(){
		if(!validateInput()){
			return null;
		}
		return collectValues();
	}
	
	/**
	 * A DataFormatException is logged and shown, and null is returned, so the widget starts empty.
	 */
	public Object getDefaultValue(Parameter parameter, String sourceName, Map<String, Object> values){
		try{
			return ReportUtils.getParameterDefaultWithContext(parameter, sourceName, values, keyDetails, true, true);
		}catch(DataFormatException e){
			ClientLogger.logException(e);
			IconLoader.showMessage(this, e.getMessage());
			return null;
		}
	}
	
	/**
	 * Validation is skipped here, because the list popups also call this to feed dependent
	 * queries. Names are upper-cased, and a GROUP. name keeps only its last segment, e.g.
	 * "GROUP.SORT.ASC" gives "ASC".
	 */
	private Map<String, Object> collectValues(){
		Map<String, Object> values = new HashMap<String, Object>();
		for(int i=0; i<visibleParameters.size(); i++){
			Object value = ((ValueHolder)components.get(i)).getValue();
			String paraName = visibleParameters.get(i).getName().toUpperCase();
			if(paraName.startsWith("GROUP.")){
				paraName = paraName.substring(paraName.lastIndexOf(".") + 1);
			}
			values.put(paraName, value);
		}
		return resolveValues(this, parameters, values, defaultValues, keyDetails, sourceName);
	}
	
	/**
	 * Hidden parameters are always re-resolved, and any parameter whose upper-cased name has no
	 * non-null value is resolved too. EmptyParaValue is non-null, so a cleared widget is not
	 * replaced by a default. Priority rises from master key values, through defaults and collected
	 * values, to the server-resolved values. If the server fails, the message is shown and null is
	 * returned.
	 */
	public static final Map<String,Object> resolveValues(Component component, List<Parameter> parameters, Map<String, Object> values, Map<String, Object> defaultValues, MasterKeyDetails keyDetails, String sourceName){
		Map<String,Object> keyMap = new HashMap<String,Object>();
		if(keyDetails != null){
			keyMap = keyDetails.getAllKeyMap();
		}
		Map<String, Object> allvalues = new HashMap<String,Object>();
		if(defaultValues != null){
			allvalues.putAll(defaultValues);
		}
		if(values != null){
			allvalues.putAll(values);
		}
		List<Parameter> toFetchParas = new ArrayList<Parameter>();
		//hidden parameters and those without a value are resolved separately
		for(int i=0; parameters != null && i<parameters.size(); i++){
			Parameter parameter = parameters.get(i);
			if(parameter.getType().equals("hidden") || allvalues.get(parameter.getName().toUpperCase()) == null){
				toFetchParas.add(parameter);
			}
		}
		Map<String,Object> defaults = null;
		try{
			defaults = ReportUtils.getHiddenAndDefaultParameters(toFetchParas, allvalues, keyDetails, sourceName);
		}catch(ServerException e){
			ClientLogger.logException(e);
			IconLoader.showMessage(component, e.getMessage());
			return null;
		}
		//later entries override earlier ones
		Map<String,Object> finalValues = new HashMap<String, Object>();
		finalValues.putAll(keyMap);
		finalValues.putAll(allvalues);
		if(defaults != null){
			finalValues.putAll(defaults);
		}
		return finalValues;
	}
	
	/**
	 * The parameter text is searched, ignoring case, for <<NAME>> or {{NAME}} of every parameter;
	 * the first referenced one whose value is null stops the check with a message naming its
	 * prompt. EmptyParaValue counts as present here.
	 */
	private boolean checkDependencies(Parameter parameter, Map<String, Object> otherValues){
		String value = parameter.getValue();
		if(value == null)
			return true;
		String checkValue = value.toUpperCase();
		for(int i=0; i<parameters.size(); i++){
			Parameter dependentPara = parameters.get(i);
			String paraName = dependentPara.getName().toUpperCase();
			if(checkValue.indexOf("<<"+paraName+">>") != -1 || checkValue.indexOf("{{"+paraName+"}}") != -1){
				if(otherValues.get(paraName) == null){
					IconLoader.showMessage(this, MessageFormat.format(SMDResourceBundle.getInstance().getMessage("ParameterSelectionDialog.dependentPara"), dependentPara.getPrompt()));
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Only mandatory visible parameters are checked, in form order; a null or EmptyParaValue stops
	 * at the first one with a message. The SAP range widget returns null when empty, so it is
	 * caught too.
	 */
	protected boolean validateInput(){
		for(int i=0; i<visibleParameters.size(); i++){
			Parameter parameter = visibleParameters.get(i);
			if(parameter.isMandatory()){
				Object value = ((ValueHolder)components.get(i)).getValue();
				if(value == null || (value instanceof EmptyParaValue)){
					IconLoader.showMessage(this, MessageFormat.format(SMDResourceBundle.getInstance().getMessage("ParameterSelectionDialog.selectValue"), parameter.getPrompt()));
					return false;
				}
			}
		}
		return true;
	}
	
	//===================================================================================static methods
	public static LabeledTextField createTextComponent(Object userValue, String defaultValue, String valueType){
		final boolean numeric = Utils.checkEqualsIgnoreNullAndCase("NUMBER", valueType);
		final boolean textOnly = Utils.checkEqualsIgnoreNullAndCase("UNQUOTED", valueType);
		LabeledTextField textField = null;
		if(numeric){
			textField = new LabeledTextField(new TextDocuments.NumericDocument(1), 150){
				@Override
				public Object getValue(){
					String value = (String)super.getValue();
					if(!Utils.checkNullEmpty(value)){
						return new NumericValue(value);
					} else {
						return new EmptyParaValue();
					}
				}
			};
		} else if(textOnly){
			textField = new LabeledTextField(150){
				@Override
				public Object getValue(){
					String value = (String)super.getValue();
					if(!Utils.checkNullEmpty(value)){
						return new UnQuotedStringValue(value);
					} else {
						return new EmptyParaValue();
					}
				}
			};
		} else {
			textField = new LabeledTextField(150){
				@Override
				public Object getValue(){
					String value = (String)super.getValue();
					if(!Utils.checkNullEmpty(value)){
						return new StringValue(value);
					} else {
						return new EmptyParaValue();
					}
				}
			};
		}
		// A default is set as text and fully selected so typing replaces it, while a user value
		// goes through setValue.
		if(userValue != null){
			textField.setValue(userValue);
		} else {
			if(defaultValue != null){
				textField.setText(defaultValue);
				textField.selectAll();
			}
		}
		return textField;
	}
	
	/**
	 * Returns null when displays is null. With non-empty codes each entry is "display (code)",
	 * e.g. "North (1)", so codes must be at least as long as displays; otherwise each entry is the
	 * display value alone.
	 */
	public static List<String> buildDisplayList(List<Object> codes, List<Object> displays){
		if(displays == null)
			return null;
		List<String> tooltiptextValues = new ArrayList<String>(displays.size());
		boolean isKeyValuePairs = !Utils.checkNullEmpty(codes);
		for(int i=0; i<displays.size(); i++){
			String tooltipText = null;
			if(isKeyValuePairs){
				tooltipText = Utils.getString(displays.get(i))+" ("+Utils.getString(codes.get(i))+")";
			} else {
				tooltipText = String.valueOf(displays.get(i));
			}
			tooltiptextValues.add(tooltipText);
		}
		return tooltiptextValues;
	}
	
	/**
	 * The text holds rows separated by ";" and fields by ",". A single bare value becomes an
	 * include row: "AB*" gives "I,CP,AB*," because it contains * (+ also selects CP), and "100"
	 * gives "I,EQ,100,". Empty text makes getValue return null rather than EmptyParaValue.
	 */
	public static CellEditorPanel createSapRangeComponent(Component component, Parameter parameter, Object userValue, String defaultValue){
		SapRangePanel editablePanel = new SapRangePanel(parameter.getType().equals("sap-d-r"));
		
		CellEditorPanel sapRangeSelector = new CellEditorPanel(component, editablePanel, true){
			
			@Override
			public Object getCurrentValue(){
				String currentValue = getText();
				if(currentValue != null && currentValue.trim().length() != 0){
					Object value = Utils.getValueAsList(currentValue, ";", false);
					String strValue = currentValue;
					if(((List<Object>)value).size() == 1 && Utils.getValueAsList((String)((List<Object>)value).get(0), ",", false).size() == 1){
						String sign = "I";
						String operator;
						if(Utils.getString(((List<Object>)value).get(0)).indexOf("*") != -1 || Utils.getString(((List<Object>)value).get(0)).indexOf("+") != -1){
							operator = "CP";
						} else {
							operator = "EQ";
						}
						strValue = sign+","+operator+","+currentValue+",";
					}
					return strValue;
				}
				return null;
			}
			
			@Override
			public Object getValue(){
				String value = (String)getCurrentValue();
				if(value != null && value.trim().length() != 0){
					return new SAPRangeValue(value);
				} else {
					return null;
				}
			}
		};
		// A ParaValue user value is unwrapped to its raw string before being applied.
		if(userValue != null){
			if(userValue instanceof ParaValue){
				sapRangeSelector.applyValue(Utils.getString(((ParaValue)userValue).getValue()));
			} else {
				sapRangeSelector.applyValue(Utils.getString(userValue));
			}
		} else {
			sapRangeSelector.applyValue(defaultValue);
		}
		return sapRangeSelector;
	}
	
	/**
	 * Table editor with sign, option, low and high columns; dateRange switches the option list and
	 * adds date editors for low and high.
	 */
	public static class SapRangePanel extends EditableTable{
		private boolean dateRange;
		private static final String[] columnTitles = {
			SMDResourceBundle.getInstance().getCommonString("SAPSelection.sign.column")
			, SMDResourceBundle.getInstance().getCommonString("SAPSelection.op.column")
			, SMDResourceBundle.getInstance().getCommonString("SAPSelection.low.column")
			, SMDResourceBundle.getInstance().getCommonString("SAPSelection.high.column")
		};
		
		public SapRangePanel(boolean dateRange){
			super(columnTitles, new SapRangeTableModel(), false);
			this.dateRange = dateRange;
		}
		
		@Override
		protected void initComponents(){
			super.initComponents();
			setPreferredSize(new Dimension(600, 150));
		}
		
		@Override
		public void onValueChanged(Object value){
			// Parses the same ";" and "," text as the range selector, expanding one bare value
			// into an I/EQ or I/CP row with no high entry. Column editors are set again after
			// every load.
			String stringValue = (String)value;
			if(stringValue != null && stringValue.trim().length() != 0){
				List<List<Object>> tableValues = new ArrayList<List<Object>>();
				List<Object> rowValues = (List)Utils.getValueAsList(stringValue, ";", false);
				if(rowValues.size() == 1 && Utils.getValueAsList((String)rowValues.get(0), ",", false).size() == 1){
					List<Object> rowValue = new ArrayList<Object>();
					rowValue.add("I");
					if(Utils.getString(rowValues.get(0)).indexOf("*") != -1 || Utils.getString(rowValues.get(0)).indexOf("+") != -1){
						rowValue.add("CP");
					} else {
						rowValue.add("EQ");
					}
					rowValue.add(rowValues.get(0));
					tableValues.add(rowValue);
				} else {
					for(int i=0; i<rowValues.size(); i++){
						tableValues.add(new ArrayList<Object>(Utils.getValueAsList((String)rowValues.get(i), ",", false)));
					}
				}
				super.onValueChanged(tableValues);
			} else {
				super.onValueChanged((Object) null);
			}
			configureColumns();
		}
		
		/**
		 * Date ranges drop the pattern options CP and NP and edit low and high with yyyyMMdd date
		 * fields. Row 0 of each option array holds the labels the combo boxes show.
		 */
		protected void configureColumns(){
			TableColumnModel columnModel = table.getColumnModel();
			columnModel.getColumn(0).setCellEditor(new DefaultCellEditor(new JComboBox(SapRangeTableModel.signValues[0])));
			if(dateRange){
				columnModel.getColumn(1).setCellEditor(new DefaultCellEditor(new JComboBox(SapRangeTableModel.dateOperatorValues[0])));
				columnModel.getColumn(2).setCellEditor(new ClickStartEditor(new DateField(this, new SimpleDateFormat("yyyyMMdd"), false)));
				columnModel.getColumn(3).setCellEditor(new ClickStartEditor(new DateField(this, new SimpleDateFormat("yyyyMMdd"), false)));
			} else {
				columnModel.getColumn(1).setCellEditor(new DefaultCellEditor(new JComboBox(SapRangeTableModel.operatorValues[0])));
			}
			columnModel.getColumn(0).setPreferredWidth(50);
			columnModel.getColumn(1).setPreferredWidth(125);
		}
		
		@Override
		public Object getValue(){
			// Editing is stopped first so a cell still being typed into is committed before the
			// rows are read. Each row is comma-joined and the rows are ";"-joined, the inverse of
			// onValueChanged.
			IconLoader.stopTableEditing(table);
			List tableValues = tableModel.getDataVector();
			List<String> strvalues = new ArrayList<String>();
			for(int i=0; i<tableValues.size(); i++){
				strvalues.add(Utils.getCommaSeparatedString((List)tableValues.get(i)));
			}
			return Utils.getTokenSeparatedString(strvalues, ";");
		}
	}
	
	/**
	 * Cells store codes such as "I" or "EQ" but show their labels. In each array row 0 holds
	 * labels and row 1 the codes, in the same order.
	 */
	public static class SapRangeTableModel extends DefaultTableModel{
		private static final String[][] signValues = {
			{
				SMDResourceBundle.getInstance().getCommonString("SAPSelection.incl")
				, SMDResourceBundle.getInstance().getCommonString("SAPSelection.excl")
			}
			, {
				"I"
				, "E"
			}
		};
		private static final String[][] operatorValues = {
			{
				SMDResourceBundle.getInstance().getCommonString("SAPSelection.EQ")
				, SMDResourceBundle.getInstance().getCommonString("SAPSelection.BT")
				, SMDResourceBundle.getInstance().getCommonString("SAPSelection.CP")
				, SMDResourceBundle.getInstance().getCommonString("SAPSelection.LE")
				, SMDResourceBundle.getInstance().getCommonString("SAPSelection.GE")
				, SMDResourceBundle.getInstance().getCommonString("SAPSelection.NE")
				, SMDResourceBundle.getInstance().getCommonString("SAPSelection.NB")
				, SMDResourceBundle.getInstance().getCommonString("SAPSelection.NP")
				, SMDResourceBundle.getInstance().getCommonString("SAPSelection.GT")
				, SMDResourceBundle.getInstance().getCommonString("SAPSelection.LT")
			}
			, {
				"EQ"
				, "BT"
				, "CP"
				, "LE"
				, "GE"
				, "NE"
				, "NB"
				, "NP"
				, "GT"
				, "LT"
			}
		};
		
		private static final String[][] dateOperatorValues = {
			{
				SMDResourceBundle.getInstance().getCommonString("SAPSelection.EQ")
				, SMDResourceBundle.getInstance().getCommonString("SAPSelection.BT")
				, SMDResourceBundle.getInstance().getCommonString("SAPSelection.LE")
				, SMDResourceBundle.getInstance().getCommonString("SAPSelection.GE")
				, SMDResourceBundle.getInstance().getCommonString("SAPSelection.NE")
				, SMDResourceBundle.getInstance().getCommonString("SAPSelection.NB")
				, SMDResourceBundle.getInstance().getCommonString("SAPSelection.GT")
				, SMDResourceBundle.getInstance().getCommonString("SAPSelection.LT")
			}
			, {
				"EQ"
				, "BT"
				, "LE"
				, "GE"
				, "NE"
				, "NB"
				, "GT"
				, "LT"
			}
		};
		
		/**
		 * Column 1 is translated with operatorValues for both range kinds; every code in
		 * dateOperatorValues also appears there.
		 */
		@Override
		public Object getValueAt(int row, int column){
			String value = (String)super.getValueAt(row, column);
			if(column == 0){
				return Utils.getDisplayString(signValues, value);
			} else if(column == 1){
				return Utils.getDisplayString(operatorValues, value);
			} else {
				return value;
			}
		}
		
		@Override
		public void setValueAt(Object value, int row, int column){
			if(column == 0){
				super.setValueAt(Utils.getDatabaseString(signValues, (String)value), row, column);
			} else if(column == 1){
				super.setValueAt(Utils.getDatabaseString(operatorValues, (String)value), row, column);
			} else {
				super.setValueAt(value, row, column);
			}
		}
	}
}
