/*
 * Lets the user pick a relative date function, grouped by period, and optionally type its
 * argument. A column of radio buttons selects one of the five groups in functionsByType, and
 * showFunctions fills the three-column table with that group's display names and hidden argument
 * counts while remembering the group in functions. onValueChanged takes a stored value, either
 * "code;param" text or a {code, param} array, and selectItem finds the code across all groups,
 * switches to its group and selects its row. getValue reads the selected row back as {code, param,
 * name}, mapping the name to its code through the group currently shown.
 */
package com.prinonex.ui;

import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

public class DateFunctionPanel extends JPanel implements CellEditorPanel.EditorHandler
{
    private JTable table;
    private DefaultTableModel tableModel;
    /**
     * One button per entry of typeNames; button i shows functionsByType[i], so both arrays must
     * keep the same order and length.
     */
    private JRadioButton[] typeButtons;
    /**
     * Must stay declared above functionsByType: static fields are initialised in textual order,
     * and if this came later every code would start with "null" instead of the prefix.
     */
    private static String prefix = "SMD_";
    /**
     * Group currently in the table, set by showFunctions; getFunctionCode searches only this
     * group, so a name is resolved against what the user sees.
     */
    private String[][] functions;
    
    private static final String[] typeNames = new String[] { 
        SMDResourceBundle.getInstance().getString("DateFunctions.Day"), 
        SMDResourceBundle.getInstance().getString("DateFunctions.Week"), 
        SMDResourceBundle.getInstance().getString("DateFunctions.Month"),
        SMDResourceBundle.getInstance().getString("DateFunctions.Qtr"),
        SMDResourceBundle.getInstance().getString("DateFunctions.Year") 
    };

    /**
     * Each row is {display name, code, optional argument count}. Only the codes with parentheses
     * have the third element, e.g. GET_DAY_OF_WEEK_START(0,1) with "2"; two-element rows leave the
     * count cell null, and their argument cell stays read-only.
     */
    private static final String[][][] functionsByType = 
        new String[][][] 
		{
            // DATES
            {
                {SMDResourceBundle.getInstance().getString("DateFunctions.Today.Date"), prefix+"TODAY_DATE"},
                {SMDResourceBundle.getInstance().getString("DateFunctions.Today.Start"), prefix+"TODAY_START"},
                {SMDResourceBundle.getInstance().getString("DateFunctions.Today.End"), prefix+"TODAY_END"},
                {SMDResourceBundle.getInstance().getString("DateFunctions.Date.GetStart"), prefix+"GET_DATE_START(0)", "1" },
                {SMDResourceBundle.getInstance().getString("DateFunctions.Date.GetEnd"), prefix+"GET_DATE_END(0)", "1" },
            },

            // WEEK
            {
                {SMDResourceBundle.getInstance().getString("DateFunctions.Week.ThisStart"), prefix+"THIS_WEEK_START"},
                {SMDResourceBundle.getInstance().getString("DateFunctions.Week.ThisEnd"), prefix+"THIS_WEEK_END"},
                {SMDResourceBundle.getInstance().getString("DateFunctions.Week.LastStart"), prefix+"LAST_WEEK_START"},
                {SMDResourceBundle.getInstance().getString("DateFunctions.Week.LastEnd"), prefix+"LAST_WEEK_END"},
                {SMDResourceBundle.getInstance().getString("DateFunctions.Week.NextStart"), prefix+"NEXT_WEEK_START"},
                {SMDResourceBundle.getInstance().getString("DateFunctions.Week.NextEnd"), prefix+"NEXT_WEEK_END"},
                {SMDResourceBundle.getInstance().getString("DateFunctions.Week.GetStart"), prefix+"GET_WEEK_START(0)", "1" },
                {SMDResourceBundle.getInstance().getString("DateFunctions.Week.GetEnd"), prefix+"GET_WEEK_END(0)", "1" },
                {SMDResourceBundle.getInstance().getString("DateFunctions.Week.GetDayOfWeekStart"), prefix+"GET_DAY_OF_WEEK_START(0,1)", "2" },
                {SMDResourceBundle.getInstance().getString("DateFunctions.Week.GetDayOfWeekEnd"), prefix+"GET_DAY_OF_WEEK_END(0,1)", "2" },
            },

            // MONTH
            {
                {SMDResourceBundle.getInstance().getString("DateFunctions.Month.ThisStart"), prefix+"THIS_MONTH_START"},
                {SMDResourceBundle.getInstance().getString("DateFunctions.Month.ThisEnd"), prefix+"THIS_MONTH_END"},
                {SMDResourceBundle.getInstance().getString("DateFunctions.Month.LastStart"), prefix+"LAST_MONTH_START"},
                {SMDResourceBundle.getInstance().getString("DateFunctions.Month.LastEnd"), prefix+"LAST_MONTH_END"},
                {SMDResourceBundle.getInstance().getString("DateFunctions.Month.NextStart"), prefix+"NEXT_MONTH_START"},
                {SMDResourceBundle.getInstance().getString("DateFunctions.Month.NextEnd"), prefix+"NEXT_MONTH_END"},
                {SMDResourceBundle.getInstance().getString("DateFunctions.Month.GetStart"), prefix+"GET_MONTH_START(0)", "1" },
                {SMDResourceBundle.getInstance().getString("DateFunctions.Month.GetEnd"), prefix+"GET_MONTH_END(0)", "1" },
            },

            // Qtr
            {
                {SMDResourceBundle.getInstance().getString("DateFunctions.Qtr.ThisStart"), prefix+"THIS_QTR_START"},
                {SMDResourceBundle.getInstance().getString("DateFunctions.Qtr.ThisEnd"), prefix+"THIS_QTR_END"},
                {SMDResourceBundle.getInstance().getString("DateFunctions.Qtr.LastStart"), prefix+"LAST_QTR_START"},
                {SMDResourceBundle.getInstance().getString("DateFunctions.Qtr.LastEnd"), prefix+"LAST_QTR_END"},
                {SMDResourceBundle.getInstance().getString("DateFunctions.Qtr.NextStart"), prefix+"NEXT_QTR_START"},
                {SMDResourceBundle.getInstance().getString("DateFunctions.Qtr.NextEnd"), prefix+"NEXT_QTR_END"},
                {SMDResourceBundle.getInstance().getString("DateFunctions.Qtr.GetStart"), prefix+"GET_QTR_START(0)", "1" },
                {SMDResourceBundle.getInstance().getString("DateFunctions.Qtr.GetEnd"), prefix+"GET_QTR_END(0)", "1" },
            },
            
            // Year
            {
                {SMDResourceBundle.getInstance().getString("DateFunctions.Year.ThisStart"), prefix+"THIS_YEAR_START"},
                {SMDResourceBundle.getInstance().getString("DateFunctions.Year.ThisEnd"), prefix+"THIS_YEAR_END"},
                {SMDResourceBundle.getInstance().getString("DateFunctions.Year.LastStart"), prefix+"LAST_YEAR_START"},
                {SMDResourceBundle.getInstance().getString("DateFunctions.Year.LastEnd"), prefix+"LAST_YEAR_END"},
                {SMDResourceBundle.getInstance().getString("DateFunctions.Year.NextStart"), prefix+"NEXT_YEAR_START"},
                {SMDResourceBundle.getInstance().getString("DateFunctions.Year.NextEnd"), prefix+"NEXT_YEAR_END"},
                {SMDResourceBundle.getInstance().getString("DateFunctions.Year.GetStart"), prefix+"GET_YEAR_START(0)", "1" },
                {SMDResourceBundle.getInstance().getString("DateFunctions.Year.GetEnd"), prefix+"GET_YEAR_END(0)", "1" },
            }
        };
    
    /**
     * Headers for name, argument and argument count; the count column is hidden by showFunctions
     * but still holds the value isCellEditable reads.
     */
    private static final String[] columnNames = new String[] { 
    	SMDResourceBundle.getInstance().getString("DateFunctionPopupComponent.Function.column"),
    	SMDResourceBundle.getInstance().getString("DateFunctionPopupComponent.Arg.column"),
    	SMDResourceBundle.getInstance().getString("DateFunctionPopupComponent.ArgCount.column")
    };
    
    /**
     * Default constructor.
     */
    public DateFunctionPanel() {
		super(new BorderLayout(10, 10));
		this.buildLayout();
		// Needs typeButtons from buildLayout, so these two calls must stay in this order; the
		// first group is shown directly rather than through a button click.
		this.selectFirstType();
	}

	protected void selectFirstType() {
		this.typeButtons[0].setSelected(true);
		this.showFunctions(functionsByType[0]);		
	}

	protected void buildLayout() {
		JPanel left = new JPanel(new GridLayout(typeNames.length, 1));
		left.setPreferredSize(new Dimension(125,300));
		ButtonGroup groupFunctionTypes = new ButtonGroup();
		this.typeButtons = new JRadioButton[typeNames.length];
		for (int i=0; i<typeNames.length; i++) {
		    typeButtons[i] = new JRadioButton(typeNames[i]);
		    // Copied into a final local because the anonymous listener can only capture
		    // effectively final values, and each listener must keep its own index rather than the
		    // shared loop counter.
		    final int typeIndex = i;
		    typeButtons[i].addActionListener( new ActionListener()	{
		            public void actionPerformed(ActionEvent e) {
		                showFunctions(functionsByType[typeIndex]);
		            }
		        });
		    groupFunctionTypes.add(typeButtons[i]);
		    left.add(typeButtons[i]);
		}       

		// Anonymous model so that editability can depend on each row's hidden count.
		this.tableModel = new DefaultTableModel(columnNames, 0) {
			public boolean isCellEditable(int row, int col) {
				// Only column 1 of a row whose count in hidden column 2 is above zero can be
				// edited; a row with count "2" allows typing an argument, a row from a two-element
				// entry carries null there and does not.
				int argCount = Utils.getInt((String)getValueAt(row, 2), 0);
				if (col == 1 && argCount>0) {
					return true;
				} else {
					return false;
				}
			}     
		};

		this.table = new JTable(tableModel);
		this.table.setRowHeight(22);
		((DefaultCellEditor)table.getDefaultEditor(Object.class)).setClickCountToStart(1); // open on first click
		JScrollPane tableScrollPane = new ResultScrollPane(table);
		tableScrollPane.getViewport().setBackground(Color.white);
		JPanel rightPanel = new JPanel(new BorderLayout());
		rightPanel.add(tableScrollPane);
		
		left.setBorder(new TitledBorder(
						LineBorder.createBlackLineBorder(), 
						SMDResourceBundle.getInstance().getLabel("DateFunctionPopupComponent.FunctionType")));
		rightPanel.setBorder(new TitledBorder(
						LineBorder.createBlackLineBorder(), 
						SMDResourceBundle.getInstance().getLabel("DateFunctionPopupComponent.Function")));
		
		this.add(left, BorderLayout.WEST);
		this.add(rightPanel, BorderLayout.CENTER);
		this.setPreferredSize(new Dimension(400,200));
	}

    /**
     * Rebuilds the table for one group; argument cells start empty, so any argument typed before
     * switching groups is dropped.
     */
    protected void showFunctions(String[][] functions) {
		this.functions = functions;
		// Column 1 is left null here; selectItem may fill it afterwards from a stored parameter.
		String[][] entries = new String[functions.length][3];
		for (int i=0; i<functions.length; i++) {
		    entries[i][0] = functions[i][0];
		    if (functions[i].length >= 3) {
		        entries[i][2] = functions[i][2];                
		    }
		}

		// now update the table
		tableModel.setDataVector(entries, columnNames);
		// Widths are set again after every setDataVector because replacing the column identifiers
		// makes the table rebuild its columns, dropping earlier widths.
		table.getColumnModel().getColumn(0).setPreferredWidth(150);
		table.getColumnModel().getColumn(1).setPreferredWidth(50);
		
		// make the argument count column invisible.
		table.getColumnModel().getColumn(2).setPreferredWidth(0);
		// Minimum and maximum are pinned to 0 as well, otherwise the layout or the user could
		// widen the hidden column again.
		table.getColumnModel().getColumn(2).setMinWidth(0);
		table.getColumnModel().getColumn(2).setMaxWidth(0);
	}
	
	/* (non-Javadoc)
	 * @see com.prinonex.ui.CellEditorPanel.EditorHandler#onValueChanged(java.lang.Object)
	 */
	public void onValueChanged(Object newValue) {
		// Following the separator comment, text such as "SMD_GET_WEEK_START(0);3" gives code
		// SMD_GET_WEEK_START(0) and param 3; text with no second element gives only the code and a
		// null param.
		if (newValue instanceof String) {
	        // values are separated by ';'
	        List values = Utils.getValueAsList((String)newValue, ";");
			String selectedFunctionCode=(String) values.get(0);
			String param =null;
			if (values.size()>1) {
			    // Element 1 holds the argument.
			    param = (String) values.get(1);
			}
	        this.selectItem(selectedFunctionCode,param);
	    	
        } else if (newValue instanceof String[]){
        	// code, param
        	String[] selection = (String[])newValue;
        	// Matches the first two elements that getValue returns, so a value read out can be fed
        	// straight back in.
        	this.selectItem(selection[0], selection[1]);
        }
	}
	
	/* (non-Javadoc)
	 * @see com.prinonex.ui.CellEditorPanel.EditorHandler#getValue()
	 */
	public Object getValue() {
		IconLoader.stopTableEditing(table);
		// Null when no row is selected; otherwise {code, param, display name}, where param stays
		// null unless an argument was entered or restored.
		int row = table.getSelectedRow();
		if (row != -1) {
			String functionName = (String) table.getValueAt(row, 0);
			String param = (String) table.getValueAt(row, 1);
			// The code is found by display name within the shown group, so two functions sharing a
			// localized name would both resolve to the first one.
			return new String[] { getFunctionCode(functionName), param, functionName };
		} else {
			return null;
		}
	}
	
	private void selectItem(String functionCode, String param) {
		// A code matching no entry leaves typeIndex 0 and functionIndex -1: the first group is
		// shown with no row selected.
		int typeIndex = 0;
		int functionIndex = -1;
		for (int i=0; i<functionsByType.length; i++) {
			for (int j=0; j<functionsByType[i].length; j++) {
				// Compares the full code text, parentheses included, ignoring case; the break only
				// leaves the inner loop, hence the second check below.
				if (Utils.checkEqualsIgnoreNullAndCase(functionsByType[i][j][1], functionCode)) {
					typeIndex = i;
					functionIndex = j;
					break;
				}
			}
			if (functionIndex != -1) {
				break;
			}
		}
		
		// setSelected does not fire the button's action listener, so the functions of the
		// selected type are shown here.
		this.typeButtons[typeIndex].setSelected(true);
		this.showFunctions(functionsByType[typeIndex]);
		if (functionIndex != -1) {
			if (param != null) {
				// Written after showFunctions because that call empties the argument column.
				tableModel.setValueAt(param, functionIndex, 1);
			}
			table.setRowSelectionInterval(functionIndex, functionIndex);
		}
	}
	
	/**
	 * Given the name of a function, get its code.
	 */
	private String getFunctionCode (String functionName) {
		for (String[] function : this.functions) {
			if (Utils.checkEqualsIgnoreNullAndCase(function[0], functionName)) {
				return function[1];
			}
		}
		
		// Reached when the name is not in the shown group.
		return null;
	}

	/**
	 * @see com.prinonex.ui.CellEditorPanel.EditorHandler#isValueValid()
	 */
	public boolean isValueValid() {
		// Any state is accepted, including no selection; getValue signals that case with null
		// instead.
		return true;
	}

	@Override
	public Component getComponent() {
		// The panel itself is the editing component handed to CellEditorPanel.
		return this;
	}

	@Override
	public void attach(CellEditorPanel slf) {
		// no-op
	}

	
}
