/*
 * Swing form that edits a GraphicalExplorerConfig. It offers a table of measure rows (column,
 * aggregate function, axis) and controls for chart type, scroll pane use, grouping, sort column
 * and sort order. The constructor builds the widgets, then populate loads a config into them by
 * turning stored column names into display names, and buildConfig reads them back and maps them
 * the other way. populate must run before buildConfig, which copies options from the populated
 * config and uses the name lists it set. The displayNames and columnNames lists are parallel and
 * must have matching indexes.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.common.GraphicalExplorerConfig;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.Utils;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.IconLoader;
import com.prinonex.ui.OptionCatalog;
import com.prinonex.ui.TableButtonPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

/**
 * Panel for setting Graphical Explorer configuration.
 */
public class GraphicalExplorerConfigPanel
{
	private JPanel panel;
    /**
     * Config last given to populate, or a new default one when null was passed; buildConfig copies
     * its options so settings this panel does not edit are kept.
     */
    private GraphicalExplorerConfig config;
	private JCheckBox sortOrderCheck;
    private JCheckBox scrollPaneCheck;
    private JTable table;
    private JComboBox sortColumnBox;
    private JComboBox chartTypeBox;
    private JComboBox groupByBox;
    private DefaultTableModel tableModel;
    private TableButtonPanel tablePanel;
    /**
     * Parallel to columnNames: entry i of one matches entry i of the other, which is what
     * toColumnName and toDisplayName rely on.
     */
    private List<String> displayNames; // display names
    private List<String> columnNames; // column names
    /**
     * Array copy of displayNames, used for both the column-0 cell editor and the group-by model.
     */
    private String[] choices; // display names offered in the combo boxes
    /**
     * When true, the column and group-by combos accept typed text, and buildConfig stores the
     * group-by text without mapping it.
     */
    private boolean editable=false;
    private static final String columnHeaders[] = { "Column", "Function", "Axis" };
    /**
     * Column-2 editor choices; buildConfig treats only the secondary label as "true", so the
     * primary label or an empty cell both become "false".
     */
    private static final String axisLabels[] = { SMDResourceBundle.getInstance().getLabel("GraphicalExplorerConfigDialog.PrimaryAxis"),
                                                 SMDResourceBundle.getInstance().getLabel("GraphicalExplorerConfigDialog.SecondaryAxis") };
    /**
     * Six entries: index 0 sorts by the group column, and indexes 1 to 5 are the measure label
     * with the digit appended as a string. The selected index is stored directly as the sort
     * column.
     */
    private static final String sortOptions[] = { SMDResourceBundle.getInstance().getString("GraphicalExplorerConfigDialog.SortGroupColumn"),
                                                  SMDResourceBundle.getInstance().getString("GraphicalExplorerConfigDialog.SortMeasure")+1,
        SMDResourceBundle.getInstance().getString("GraphicalExplorerConfigDialog.SortMeasure") + 2, SMDResourceBundle.getInstance().getString("GraphicalExplorerConfigDialog.SortMeasure") + 3,
        SMDResourceBundle.getInstance().getString("GraphicalExplorerConfigDialog.SortMeasure") + 4, SMDResourceBundle.getInstance().getString("GraphicalExplorerConfigDialog.SortMeasure") + 5 };

	/**
	 * Widgets exist after construction, but the table has no rows and the combos have no names
	 * until populate is called.
	 */
	public GraphicalExplorerConfigPanel(boolean editable)
	{
        this.editable = editable;
        buildComponents();
	}

    /** Populate the panel from a config
     */
	public void populate(GraphicalExplorerConfig config,List<String> displayNames,List<String> columnNames)
	{
        this.config=config;
        this.displayNames=displayNames;
        this.columnNames=columnNames;
        // displayNames must be non-null here, even when config is null.
        this.choices = displayNames.toArray(new String[displayNames.size()]);
		if(config==null){
			this.config=new GraphicalExplorerConfig();
		}

        List measuresColumns = this.config.getMeasureColumns();
        List funcs = this.config.getFunctions();
        List secondAxis = this.config.getSecondaryAxisColumns();
        // Always at least one row: a null or empty measure list gives a single row with no column
        // and the Sum function.
        String[][] data = new String[(measuresColumns==null || measuresColumns.size()==0)?1:measuresColumns.size()][3];
        if( measuresColumns==null || measuresColumns.size()==0 ) {
            data[0][1] = OptionCatalog.toLabel("FUNCTIONS_DATABASE_DISPLAY", "Sum");
        } else {
            for( int i=0; measuresColumns!=null && i<measuresColumns.size(); i++ ) {
                String col = (String)measuresColumns.get(i);
                data[i][0] = toDisplayName(col);
                // Expects the functions list to run parallel to the measure columns, one entry per
                // index.
                data[i][1] = OptionCatalog.toLabel("FUNCTIONS_DATABASE_DISPLAY", ((String)funcs.get(i)));
                // Only the string "true" marks the secondary axis; otherwise the axis cell stays
                // null.
                if( secondAxis!=null && "true".equals(secondAxis.get(i)) ) {
                    data[i][2] = SMDResourceBundle.getInstance().getLabel("GraphicalExplorerConfigDialog.SecondaryAxis");
                }
            }
        }

        // Replacing the data recreates the table columns, so the editors and widths below must be
        // set after this call or they would be lost.
        tableModel.setDataVector(data, columnHeaders);

        JComboBox combo = new JComboBox(choices);
        combo.setEditable(editable);
        table.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(combo));
        table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(new JComboBox(OptionCatalog.getLabels("FUNCTIONS_DATABASE_DISPLAY"))));
        table.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(new JComboBox(axisLabels)));
        table.getColumnModel().getColumn(0).setPreferredWidth(200);
        table.getColumnModel().getColumn(1).setPreferredWidth(150);
        table.getColumnModel().getColumn(2).setPreferredWidth(100);

        if( table.getDefaultEditor(Object.class)!=null ) {
            ((DefaultCellEditor)table.getDefaultEditor(Object.class)).setClickCountToStart(1);
        }
        // Selecting an item fires chartTypeBox's action listener, which changes scrollPaneCheck;
        // that is why the stored scroll pane value is applied last.
        chartTypeBox.setSelectedItem(OptionCatalog.toLabel("GREX_CHART_TYPES", String.valueOf(this.config.getDisplayType())));
        groupByBox.setModel(new DefaultComboBoxModel(choices));
        // Blank entry at index 0 means no grouping; buildConfig in non-editable mode skips
        // grouping when it is chosen.
        groupByBox.insertItemAt("",0);
        if( this.config.getCurrentGrouping()!=null ) {
            // A name not in columnNames passes through unchanged; a non-editable combo ignores an
            // item that is not in its list, so the blank selection from before stays.
            groupByBox.setSelectedItem(toDisplayName(this.config.getCurrentGrouping()));
        } else {
            groupByBox.setSelectedIndex(0);
        }
        // Stored sort column must lie within 0 to 5, the indexes of sortOptions.
        sortColumnBox.setSelectedIndex(this.config.getSortColumn());
		sortOrderCheck.setSelected(this.config.isSortOrderAsc());
        // Must follow the chart type selection, which would otherwise leave the checkbox forced on
        // or off.
        scrollPaneCheck.setSelected(this.config.isUseScrollPane());
	}

    /** Build GUI components
     */
	public void buildComponents()
	{
        panel = new JPanel();
        panel.setPreferredSize(new Dimension(600,300));

        // Casting null through Object picks the Object[][] constructor over the Vector overload;
        // rows arrive later through populate.
        tableModel = new DefaultTableModel((Object[][])(Object)null,columnHeaders){
            @Override
            public boolean isCellEditable(int row,int col) {
                if( col==2 ) {
                    // the axis column is locked for chart type 2
                    int code = Integer.parseInt(OptionCatalog.toCode("GREX_CHART_TYPES", (String)chartTypeBox.getSelectedItem()));
                    if( code==2 ) {
                        return false;
                    }
                }
                return true;
            }
        };

        table = new JTable(tableModel);
        table.setRowHeight(20);

        JLabel reportTypeLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("GraphicalExplorerConfigDialog.reportType"));
        scrollPaneCheck = new JCheckBox(SMDResourceBundle.getInstance().getLabel("GraphicalExplorerConfigDialog.useScrollPane"),false);

        chartTypeBox = new JComboBox(OptionCatalog.getLabels("GREX_CHART_TYPES"));
        chartTypeBox.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                // Ends any open cell edit first so the pending value is committed before the chart
                // type changes.
                IconLoader.stopTableEditing(table);
                int code = Integer.parseInt(OptionCatalog.toCode("GREX_CHART_TYPES", (String)chartTypeBox.getSelectedItem()));
                // chart types 18 and 19 cannot use a scroll pane
                if( code==18 || code==19 ) {
                    scrollPaneCheck.setSelected(false);
                    scrollPaneCheck.setEnabled(false);
                } else {
                    scrollPaneCheck.setEnabled(true);
                    scrollPaneCheck.setSelected(true);
                }
            }
        });

        JLabel groupByLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("GraphicalExplorerConfigDialog.groupBy"));
        groupByBox = new JComboBox();
        groupByBox.setEditable(editable);

        JButton addButton = new JButton(SMDResourceBundle.getInstance().getCommonString("add.label"));
        addButton.setMnemonic(KeyEvent.VK_A);
        addButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                IconLoader.stopTableEditing(table);
                // New row has no column, so the user must choose one, and uses Sum as the
                // function. The missing axis cell is padded to null, which buildConfig reads as
                // primary axis.
                Vector row = new Vector();
                row.add(null);
                row.add(OptionCatalog.toLabel("FUNCTIONS_DATABASE_DISPLAY", "Sum"));
                tableModel.addRow(row);
            }
        });

        JButton delButton = new JButton(SMDResourceBundle.getInstance().getCommonString("delete.label"));
        delButton.setEnabled(false);
        delButton.setMnemonic(KeyEvent.VK_D);
        delButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                IconLoader.stopTableEditing(table);
                int[] rows = table.getSelectedRows();
                // Removes the highest index first so earlier removals do not shift rows still to
                // be removed; for example, selected rows 1 and 3 are removed as 3, then 1.
                for( int i=rows.length-1; i>=0; i-- ) {
                    tableModel.removeRow(rows[i]);
                }
            }
        });

        tablePanel = new TableButtonPanel(table,addButton,delButton,null);
        tablePanel.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(),SMDResourceBundle.getInstance().getLabel("GraphicalExplorerConfigDialog.measure")));
        JLabel sortColumnLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("GraphicalExplorerConfigDialog.sortColumn"));
        sortColumnBox = new JComboBox(sortOptions);
        sortOrderCheck = new JCheckBox(SMDResourceBundle.getInstance().getLabel("GraphicalExplorerConfigDialog.sortOrder"));

        // Table spans four columns and three rows at the top, with the buttons in column 4. Below
        // it, grid row 4 holds chart type, row 5 sort and row 6 group-by, whatever their order in
        // this array.
        GridItem[] items={
            new GridItem(tablePanel,0,0,4,3,1.0,0.5,GridBagConstraints.CENTER,GridBagConstraints.BOTH,GridItem.TABLE_INSETS,0,0),
            new GridItem(addButton,4,0,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,GridItem.BUTTON_INSETS,0,0),
            new GridItem(delButton,4,1,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,GridItem.BUTTON_INSETS, 0,0),
            new GridItem(reportTypeLabel, 0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, GridItem.FIELD_INSETS, 0, 0),
            new GridItem(chartTypeBox, 1, 4, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
            new GridItem(scrollPaneCheck, 3, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, GridItem.BUTTON_INSETS, 0, 0),
            new GridItem(groupByLabel, 0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, GridItem.FIELD_INSETS, 0,0),
            new GridItem(groupByBox,1,6,3,1,1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, GridItem.BUTTON_INSETS, 0, 0),
            new GridItem(sortColumnLabel, 0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, GridItem.FIELD_INSETS, 0, 0),
            new GridItem(sortColumnBox, 1, 5, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
            new GridItem(sortOrderCheck, 3, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, GridItem.BUTTON_INSETS, 0, 0) };

        GridItem.addItems(panel, items);
	}

    /** Construct Graphical Explorer Config based on input.
	 */
	public GraphicalExplorerConfig buildConfig()
	{
        // Builds a new object instead of changing this.config, so a failed check leaves the
        // populated config untouched.
        GraphicalExplorerConfig config = new GraphicalExplorerConfig();
        config.copyOptions(this.config);

        List measures=new ArrayList();
        List functions = new ArrayList();
        List secondAxis = new ArrayList();

		// Each table row adds one entry to each of the three parallel lists, in row order.
		for(int row=0;row<table.getRowCount();row++){
            // Function label is turned into its code first because a blank column is allowed only
            // for a count function.
            String func = OptionCatalog.toCode("FUNCTIONS_DATABASE_DISPLAY", Utils.getString(table.getValueAt(row,1)));
            if( Utils.getString(table.getValueAt(row,0)).trim().length()==0 && !SMDUtils.isCountFunction(func) ) {
                // Row number is shown 1-based, so table row 0 is reported as "1". A null return
                // tells the caller that checking failed.
                IconLoader.showMessage(panel,MessageFormat.format(SMDResourceBundle.getInstance().getMessage("GraphicalExplorerConfigDialog.selectColumn"),String.valueOf(row+1)));
                return null;
            }
            // Names not found in displayNames pass through unchanged, so text typed in editable
            // mode is stored as entered.
            String measure = toColumnName(Utils.getString(table.getValueAt(row,0)));
            functions.add(func);
			measures.add(measure);
            if( SMDResourceBundle.getInstance().getLabel("GraphicalExplorerConfigDialog.SecondaryAxis").equals(table.getValueAt(row,2)) ) {
                secondAxis.add("true");
            } else {
                secondAxis.add("false");
            }
		}
        int displayType =Integer.parseInt(OptionCatalog.toCode("GREX_CHART_TYPES", (String)chartTypeBox.getSelectedItem()));
        // Reached when the user has deleted every row.
        if( measures.size()==0 ) {
            IconLoader.showMessage(panel, SMDResourceBundle.getInstance().getMessage("GraphicalExplorerConfigDialog.selectOneMeasureColumn"));
            return null;
        }
        // Chart types 18 and 19 accept exactly one measure.
        if( measures.size()>1 && (displayType==18 || displayType==19 )) {
            IconLoader.showMessage(panel, SMDResourceBundle.getInstance().getMessage("GraphicalExplorerConfigDialog.pieChart"));
            return null;
        }
       
		config.setMeasureColumns(measures);
        config.setFunctions(functions);
        config.setSecondaryAxisColumns(secondAxis);
        config.setDisplayType(displayType);
        // Editable mode stores the typed text as is, including the blank entry. In non-editable
        // mode, index 0 leaves grouping unset here and the selected name is mapped back to a
        // column name.
        if( this.editable ) {
            config.setCurrentGrouping((String)groupByBox.getSelectedItem());
        } else {
            if (groupByBox.getSelectedIndex() > 0) {
                config.setCurrentGrouping(toColumnName((String) groupByBox.getSelectedItem()));
            }
        }
        int sortCol = sortColumnBox.getSelectedIndex();
        // An index past the last measure falls back to 1, the first measure. For example, with two
        // measures and option index 4 the stored value is 1, while 0 through 2 are kept.
        if( sortCol>measures.size() ) sortCol=1;
        config.setSortColumn(sortCol);
		config.setSortOrderAsc(sortOrderCheck.isSelected());
        config.setUseScrollPane(scrollPaneCheck.isSelected());

		return config;
	}

    /**
     * Returns the single panel built once by buildComponents.
     */
    public Component getPanel() {
        return panel;
    }

    /** Convert display names to column names
     * @return column name
     */
    public String toColumnName(String disp) {
        // Case-insensitive lookup. For example, with displayNames ["Region"] and columnNames
        // ["REG_CD"], "region" gives "REG_CD" and "Other" is returned unchanged.
        int idx = Utils.getIndexIgnoreCase(displayNames,disp);
        if( idx==-1 ) {
            return disp;
        }
        return columnNames.get(idx);
    }

    /** Convert column names to display names
     * @return display names
     */
    public String toDisplayName(String col) {
        // Reverse of toColumnName over the same parallel lists; an unknown column name is returned
        // as is.
        int idx = Utils.getIndexIgnoreCase(columnNames,col);
        if( idx==-1 ) {
            return col;
        }
        return displayNames.get(idx);
    }

}
