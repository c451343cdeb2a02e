/*
 * Provides a Swing form for editing a graph report definition: the layout, the orientation, a
 * default cell style, a default line style, per-row cell and line style lists, column-to-field
 * mappings and advanced options. loadDefinition copies a GraphReportDefinition into the widgets,
 * and saveDefinition builds values from the widgets and writes them back into the same definition
 * object. isModified compares the two without writing anything. validateIdParentMapping checks
 * that the mapping rows contain the required fields. Two nested EditableTable subclasses convert
 * between style objects and table rows, and setMappingColumns should run before loading so the
 * mapping table's column choices are filled.
 */
package com.prinonex.admin;

import com.jidesoft.grid.ColorCellEditor;
import com.jidesoft.grid.ColorCellRenderer;
import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.GraphCellStyle;
import com.prinonex.common.GraphLineStyle;
import com.prinonex.common.GraphReportDefinition;
import com.prinonex.common.SMDFont;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;
import com.prinonex.ui.BasePanel;
import com.prinonex.ui.CellEditorPanel;
import com.prinonex.ui.CheckBoxField;
import com.prinonex.ui.ClickStartEditor;
import com.prinonex.ui.ColorButton;
import com.prinonex.ui.ComboBoxField;
import com.prinonex.ui.ComboCellEditor;
import com.prinonex.ui.ComboCellRenderer;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.EditableTable;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.LocalizedLabel;
import com.prinonex.ui.font.FontButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumnModel;

/**
 * Every widget is created once in the constructor; later calls only move values in and out of
 * them, so each field is non-null after construction.
 */
public class GraphDefinitionPanel extends BasePanel
{

   /**
    * Names of the result columns that can be mapped; it is read only when the mapping table's
    * setData runs, and stays null until setMappingColumns is called.
    */
   private List<String> mappingColumns;

   
   // field declarations
   
   private ColorButton cellBackgroundSelector;
   private ColorButton lineColorSelector;
   private FontButton cellFontSelector;
   private ComboBoxField cellShapeCombo;
   private ComboBoxField lineStyleCombo;
   private ComboBoxField lineShapeCombo;
   private ComboBoxField arrowStyleCombo;
   private ComboBoxField layoutCombo;
   private ComboBoxField orientationCombo;
   private ComboBoxField lineShapeScaleCombo;
   
   private CheckBoxField gradientCheckBox;
   
   /**
    * The mapping and option tables hold rows of strings, while the two style tables hold lists of
    * GraphCellStyle and GraphLineStyle produced by the nested table classes.
    */
   private CellEditorPanel columnMappingsTable;
   private CellEditorPanel advanceOptionsTable;
   private CellEditorPanel cellStylesTable;
   private CellEditorPanel lineStylesTable;
   
   private static final String[] mappingHeaders = new String[] {SMDResourceBundle.getInstance().getString("GraphDefinitionPanel.Field.column"), SMDResourceBundle.getInstance().getString("GraphDefinitionPanel.Column.column")} ; 
   /**
    * These are the fixed field names offered in the first mapping column; validateIdParentMapping
    * looks up "Id", "Parent" and "Children" by these exact strings, so renaming an entry here
    * breaks that check.
    */
   private static final String[] mappingColumnNames = new String[] { "Id", "Parent", "Children", "Display", "Cell Style", "Line Style"}; 
   private static final String[] optionHeaders = new String[] {SMDResourceBundle.getInstance().getString("GraphDefinitionPanel.option.column"), SMDResourceBundle.getInstance().getString("GraphDefinitionPanel.value.column")} ; 
   
   /**
    * The only option name offered in the first column of the advanced options table.
    */
   private static final String[] rootOption = new String[] { "ROOTS"}; 
   /**
    * Shared by the default line scale combo and the third LineStyleTable column; both combos are
    * editable, so a typed value outside this list is kept as text, and the leading empty entry
    * lets the scale be left blank.
    */
   private static final String[] shapeScaleChoices = new String[] { "", "25%", "50%", "50", "100", "200"};
   
   
   /**
    * Only builds the widgets; they show no definition values until loadDefinition is called.
    */
   public GraphDefinitionPanel()
   {
      initComponents();
   }
   
   
   /**
    * Scalar widgets are filled first and the four tables last, all read from the definition held
    * by reportDetails.
    */
   public void loadDefinition(AdminReportDetails reportDetails)
   {
      GraphReportDefinition def = reportDetails.getGraphDefinition();
      
      layoutCombo.selectValue(def.getLayout());
      orientationCombo.selectValue(def.getOrientation());
      cellShapeCombo.selectValue(def.getCellStyle().getShape());
      cellBackgroundSelector.setSelectedColor(def.getCellStyle().getBackground());
      cellFontSelector.setSelectedFont(def.getCellStyle().getFont());
      // gradient type 1 turns the gradient fill on
      gradientCheckBox.setSelected(def.getCellStyle().getGradientType() == 1);

      lineStyleCombo.selectValue(def.getLineStyle().getLineStyle());
      lineShapeCombo.selectValue(def.getLineStyle().getLineShape());
      // The scale is held as a string rather than an int code, so the cast makes the compiler pick
      // a selectValue overload that takes an Object.
      lineShapeScaleCombo.selectValue((Object) def.getLineStyle().getLineShapeScale());
      arrowStyleCombo.selectValue(def.getLineStyle().getArrowStyle());
      lineColorSelector.setSelectedColor(def.getLineStyle().getLineColor());

      
      
      // setValue on these panels goes through the overrides in initComponents, which turn a Map
      // into rows and also store an encoded form.
      columnMappingsTable.setValue(def.getAttributeMappings());
      advanceOptionsTable.setValue(def.getAdvanceOptions());
      cellStylesTable.setValue(def.getGraphCellStyles());
      lineStylesTable.setValue(def.getGraphLineStyles());
      
   }
   
   /**
    * Casts whatever the mapping table holds to rows of strings; there is no check, so the panel
    * must hold a list of string rows here.
    */
   private List<List<String>> getAttributeMappingRows()
   {
      return (List<List<String>>) columnMappingsTable.getValue();
   }
   
   private List<List<String>> getAdvanceOptionRows()
   {
     return (List<List<String>>) advanceOptionsTable.getValue();
   }
   
   /**
    * Writes into the definition owned by reportDetails rather than a copy, so the caller sees the
    * change without a return value.
    */
   public void saveDefinition(AdminReportDetails reportDetails)
   {
      GraphReportDefinition def = reportDetails.getGraphDefinition();
      
      def.setLayout(layoutCombo.getIntValue());
      def.setOrientation(orientationCombo.getIntValue());
      
      def.setAttributeMappings(getAttributeMappingRows());
      def.setAdvanceOptions(getAdvanceOptionRows());
     
      // A new GraphCellStyle is built on every save, so any field of the old default style that
      // this panel does not edit, such as width, is not carried over.
      def.setCellStyle(buildCellStyle());
      
      def.setLineStyle(buildLineStyle());
      
      def.setGraphCellStyles((List<GraphCellStyle>) cellStylesTable.getValue());
      def.setGraphLineStyles((List<GraphLineStyle>) lineStylesTable.getValue());

   }

   /**
    * Reads four widgets into a fresh GraphCellStyle; the checkbox maps to gradient type 1 when
    * checked and 0 otherwise, the reverse of the test in loadDefinition.
    */
   private GraphCellStyle buildCellStyle()
   {
      GraphCellStyle cellStyle = new GraphCellStyle();
      cellStyle.setShape(cellShapeCombo.getIntValue());
      cellStyle.setBackground(cellBackgroundSelector.getSelectedColor());
      cellStyle.setFont(cellFontSelector.getSelectedFont());     
      cellStyle.setGradientType(gradientCheckBox.isSelected() ? 1 : 0);
      
      return cellStyle;
   }
   
   /**
    * The scale comes from getStringValue, so a value typed into the editable combo is saved as
    * text, while the other three combos give int codes.
    */
   private GraphLineStyle buildLineStyle()
   {
      GraphLineStyle lineStyle = new GraphLineStyle();
      lineStyle.setLineStyle(lineStyleCombo.getIntValue());
      lineStyle.setLineShape(lineShapeCombo.getIntValue());
      lineStyle.setLineShapeScale(lineShapeScaleCombo.getStringValue());
      lineStyle.setArrowStyle(arrowStyleCombo.getIntValue());
      lineStyle.setLineColor(lineColorSelector.getSelectedColor());
      
      return lineStyle;
   }
   
   /**
    * Nothing is written back; the default styles are rebuilt from the widgets and compared with
    * Utils.checkEquals, and the || chain stops at the first difference, so the table values are
    * read only when all earlier parts match.
    */
   public boolean isModified(AdminReportDetails reportDetails)
   {
      GraphReportDefinition def = reportDetails.getGraphDefinition();
      boolean modified = (def.getLayout() != layoutCombo.getIntValue())
            || (def.getOrientation() != orientationCombo.getIntValue())
            || !(Utils.checkEquals(def.getCellStyle(), buildCellStyle()))
            || !(Utils.checkEquals(def.getLineStyle(), buildLineStyle()))
            || !(Utils.checkEquals(def.getGraphCellStyles(), cellStylesTable.getValue()))
            || !(Utils.checkEquals(def.getGraphLineStyles(), lineStylesTable.getValue()))
            || !(Utils.checkEquals(def.getAttributeMappings(), getAttributeMappingRows()))
            || !(Utils.checkEquals(def.getAdvanceOptions(), getAdvanceOptionRows()))
            ;
      
      return modified;

   }
   
   @Override
   public void setEnabled(boolean enabled)
   {
      // Only these eleven scalar widgets are toggled here; the four tables are handled separately
      // below through their own editing state.
      DialogUtils.setComponentsEnabled(enabled, new JComponent[] {layoutCombo, orientationCombo, cellShapeCombo, cellBackgroundSelector, cellFontSelector, lineStyleCombo, lineShapeCombo, lineShapeScaleCombo, arrowStyleCombo, lineColorSelector, gradientCheckBox });   
      
      // Only the third argument follows the enabled flag; the first two are the same constants
      // used when the tables are built.
      columnMappingsTable.setEditingState(false, true, enabled);
      advanceOptionsTable.setEditingState(false, true, enabled);
      cellStylesTable.setEditingState(false, true, enabled);
      lineStylesTable.setEditingState(false, true, enabled);
   }
   
   /**
    * Passes only when the mapping table has rows, "Id" is mapped, and at least one of "Parent" or
    * "Children" is mapped. For example, rows for Id and Children pass, while a single Id row fails
    * and shows the error message before returning false.
    */
   public boolean validateIdParentMapping()
   {
      List<List<String>> mappings = getAttributeMappingRows();
      
      if (Utils.checkNullEmpty(mappings) ||  Utils.checkNullEmpty(Utils.getFlagValue(mappings, "Id"))
            || (Utils.checkNullEmpty(Utils.getFlagValue(mappings, "Parent")) && Utils.checkNullEmpty(Utils.getFlagValue(mappings, "Children"))))
      {
         DialogUtils.showErrorMessage(this, "GraphDefinitionPanel.IdParentMappingRequired");
         return false;
      }
      
      return true;

   }

    /**
     * Stores the reference without copying it; the list takes effect the next time the mapping
     * table's setData runs, for example during loadDefinition.
     */
    public void setMappingColumns(List<String> columns)
    {
       this.mappingColumns = columns;
    }


   
   public void initComponents()
   {
      BasePanel middlePanel = new BasePanel();
         
      LocalizedLabel layoutLabel = new LocalizedLabel("GraphDefinitionPanel.layout", 1);
      layoutCombo = new ComboBoxField(ReportConstants.getChoices("GRAPH_LAYOUT_TYPES"));
      
      LocalizedLabel orientationLabel = new LocalizedLabel("GraphDefinitionPanel.orientation", 1);
      orientationCombo = new ComboBoxField(ReportConstants.getChoices("GRAPH_ORIENTATIONS"));
  
      LocalizedLabel cellFontLabel = new LocalizedLabel("GraphDefinitionPanel.cellFont");
      cellFontSelector = new FontButton(this);
      
      LocalizedLabel cellBackgroundLabel = new LocalizedLabel("GraphDefinitionPanel.cellBackground");
      cellBackgroundSelector = new ColorButton();
      
      LocalizedLabel lineStyleLabel = new LocalizedLabel("GraphDefinitionPanel.lineStyle", 1);
      lineStyleCombo = new ComboBoxField(ReportConstants.getChoices("GRAPH_LINE_STYLES"));

      LocalizedLabel lineShapeLabel = new LocalizedLabel("GraphDefinitionPanel.lineShape", 1);
      lineShapeCombo = new ComboBoxField(ReportConstants.getChoices("GRAPH_LINE_SHAPES"));

      LocalizedLabel lineShapeScaleLabel = new LocalizedLabel("GraphDefinitionPanel.lineShapeScale", 1);
      // The scale combo is editable so a scale not listed in shapeScaleChoices can be typed in.
      lineShapeScaleCombo = new ComboBoxField(shapeScaleChoices);
      lineShapeScaleCombo.setEditable(true);
      
      LocalizedLabel arrowStyleLabel = new LocalizedLabel("GraphDefinitionPanel.arrowStyle", 1);
      arrowStyleCombo = new ComboBoxField(ReportConstants.getChoices("GRAPH_ARROW_STYLES"));

      LocalizedLabel lineColorLabel = new LocalizedLabel("GraphDefinitionPanel.lineColor", 1);
      lineColorSelector = new ColorButton();
      
      LocalizedLabel cellShapeLabel = new LocalizedLabel("GraphDefinitionPanel.cellShape", 1);
      cellShapeCombo = new ComboBoxField(ReportConstants.getChoices("GRAPH_CELL_SHAPES"));

      gradientCheckBox = new CheckBoxField("GraphDefinitionPanel.useGradientColor");
      
      LocalizedLabel graphCellStylesLabel = new LocalizedLabel("GraphDefinitionPanel.graphCellStyles");
      // Each style table is wrapped in a CellEditorPanel with this panel as its first argument,
      // the same way as the mapping and option tables below.
      cellStylesTable = new CellEditorPanel(this, new CellStyleTable(), true);
      LocalizedLabel graphLineStylesLabel = new LocalizedLabel("GraphDefinitionPanel.graphLineStyles");
      lineStylesTable = new CellEditorPanel(this, new LineStyleTable(), true);

      
      LocalizedLabel columnMappingsLabel = new LocalizedLabel("GraphDefinitionPanel.columnMappings", 1);
      // The first column picks one of the fixed field names and the second picks a result column;
      // both editors are created once with the table and attached again each time data is set.
      columnMappingsTable = new CellEditorPanel(this, new EditableTable(mappingHeaders, false) {
         
         private DefaultCellEditor mappingColumnEditor = new DefaultCellEditor(new ComboBoxField());
         private DefaultCellEditor columnNameEditor = new DefaultCellEditor(new ComboBoxField(new DefaultComboBoxModel(mappingColumnNames)));
         

         
         @Override
         public void setData(Object value)
         {
            // After the base class has loaded the rows, the result-column combo is refreshed from
            // mappingColumns, so a list set after this call does not appear until the next
            // setData.
            super.setData(value);
           
            ((JComboBox) mappingColumnEditor.getComponent()).setEditable(true);
            ((JComboBox) mappingColumnEditor.getComponent()).setModel(mappingColumns == null ? new DefaultComboBoxModel<>() : new DefaultComboBoxModel<>(mappingColumns.toArray()));
              
            // The editors are attached after super.setData, so they are in place on whatever
            // column model the base class leaves behind.
            table.getColumnModel().getColumn(0).setCellEditor(columnNameEditor);
            table.getColumnModel().getColumn(1).setCellEditor(mappingColumnEditor);
            // With a click count of 0, DefaultCellEditor accepts any mouse event as the start of
            // editing, so one click opens the combo.
            columnNameEditor.setClickCountToStart(0);
            mappingColumnEditor.setClickCountToStart(0);
         }
      }, true) 

      {

         @Override
         public void setValue(Object value)
         {
            // The definition may hand over mappings as a Map; it is turned into a list of rows
            // before being stored, so the table always receives the list form.
            if (value instanceof Map)
            {
               value = Utils.getListFromMap((Map) value);
            }
            
            super.setValue(value);
            // Only list values are encoded, with "," and ";" as the two separators passed to
            // Utils.encodeList; other values are stored without an encoded form.
            if (value instanceof List)
               super.setEncodedValue(Utils.encodeList((List) value, ",", ";"));

         }
      }; 
      // Set up with the same constant arguments that setEnabled later passes for the mapping
      // table.
      columnMappingsTable.setEditingState(false, true, true);
      
      LocalizedLabel advanceOptionsLabel = new LocalizedLabel("GraphDefinitionPanel.advanceOptions");
      // Only the option-name column gets a combo, limited to rootOption; the value column keeps
      // the table's default editor, so any text can be typed.
      advanceOptionsTable = new CellEditorPanel(this, new EditableTable(optionHeaders, false) {
         private DefaultCellEditor optionEditor = new DefaultCellEditor(new ComboBoxField(new DefaultComboBoxModel(rootOption)));
        
         
         @Override
         public void setData(Object value)
         {
            super.setData(value);
            table.getColumnModel().getColumn(0).setCellEditor(optionEditor);
            optionEditor.setClickCountToStart(0);
         }
      }, true) {
         @Override
         public void setValue(Object value)
         {
            // Same Map-to-rows conversion and encoding as the mapping table above, so both tables
            // store their values in the same form.
            if (value instanceof Map)
            {
               value = Utils.getListFromMap((Map) value);
            }
            
            super.setValue(value);
            if (value instanceof List)
               super.setEncodedValue(Utils.encodeList((List) value, ",", ";"));

         }

      };
      
      advanceOptionsTable.setEditingState(false, true, true);

      // The grid is six columns wide: labels sit in columns 0 and 3, and fields span two columns
      // each. Separators span all six columns at rows 3, 7 and 12; skipped row indices hold no
      // components, so GridBagLayout gives them no height.
      GridItem.addItems(middlePanel, new GridItem[] {
            new GridItem(layoutLabel, 0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
            new GridItem(layoutCombo, 1, 0, 2, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
            new GridItem(orientationLabel, 3, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
            new GridItem(orientationCombo, 4, 0, 2, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
            
            new GridItem(DialogUtils.createSeparator(), 0, 3, 6, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0),
            
            new GridItem(cellShapeLabel, 0,4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
            new GridItem(cellShapeCombo, 1, 4, 2, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
            new GridItem(cellFontLabel, 3, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
            new GridItem(cellFontSelector, 4, 4, 2, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
            
            new GridItem(cellBackgroundLabel, 0, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
            new GridItem(cellBackgroundSelector, 1, 5, 2, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
            new GridItem(gradientCheckBox, 3, 5, 3, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.LABEL_INSETS, 0, 0),
            
            new GridItem(DialogUtils.createSeparator(), 0, 7, 6, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0),

            new GridItem(lineStyleLabel, 0, 8, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
            new GridItem(lineStyleCombo, 1, 8, 2, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
            new GridItem(arrowStyleLabel, 3, 8, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
            new GridItem(arrowStyleCombo, 4, 8, 2, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),

            new GridItem(lineShapeLabel, 0, 9, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
            new GridItem(lineShapeCombo, 1, 9, 2, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
            new GridItem(lineShapeScaleLabel, 3, 9, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
            new GridItem(lineShapeScaleCombo, 4, 9, 2, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
            
            new GridItem(lineColorLabel, 0, 10, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
            new GridItem(lineColorSelector, 1, 10, 2, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),

            
            new GridItem(DialogUtils.createSeparator(), 0, 12, 6, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0),
            new GridItem(graphCellStylesLabel, 0, 13, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
            new GridItem(cellStylesTable, 1, 13, 2, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
            new GridItem(graphLineStylesLabel, 3, 13, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
            new GridItem(lineStylesTable, 4, 13, 2, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
            
            new GridItem(columnMappingsLabel, 0, 14, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
            new GridItem(columnMappingsTable, 1, 14, 2, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0),
            new GridItem(advanceOptionsLabel, 3, 14, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.LABEL_INSETS, 0, 0),
            new GridItem(advanceOptionsTable, 4, 14, 2, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0, 0)});
      

      BasePanel contentPanel = new BasePanel();
      // The grid panel is nested in a second panel and then placed in a scroll pane, so a long
      // form can be scrolled inside the parent.
      contentPanel.add(middlePanel, BorderLayout.NORTH);

      add(new JScrollPane(contentPanel), BorderLayout.CENTER);

   }
   
   
/**
 * Edits a list of GraphCellStyle as rows of shape, background, font and width; setData turns
 * objects into rows and getData turns rows back into new objects.
 */
public static class CellStyleTable extends EditableTable
{
        
   //field declarations
   
   private static final String[] columnNames = new String[] { SMDResourceBundle.getInstance().getString("ReportTheme.cellShape.column"), 
         SMDResourceBundle.getInstance().getString("ReportTheme.cellBackground.column"), 
         SMDResourceBundle.getInstance().getString("ReportTheme.cellFont.column"), SMDResourceBundle.getInstance().getString("ReportTheme.cellWidth.column")};
   
   
   //constructors
   
   public CellStyleTable()
   {
      // The second constructor argument is true here and false in LineStyleTable; the base class
      // decides what it changes.
      super(columnNames, true);
   }
   

   //helpers
  
   @Override
   protected void initComponents()
   {
      super.initComponents();
      // Fixes the table's preferred size at 600 by 200 after the base components exist; the base
      // call must come first so that it exists to be sized.
      setPreferredSize(new Dimension(600, 200)); 
   }
   

   //data conversion
   
   @Override
   public void setData(Object value)
   {
      
      // Anything other than a List is passed to the base class unchanged, and column editors are
      // reattached in both cases.
      if (value instanceof List)
      {
         List<GraphCellStyle> data = (List<GraphCellStyle>) value;
         List<List<Object>> rows = new ArrayList<List<Object>>();
         
         for (GraphCellStyle gs : data)
         {
            List<Object> row = new ArrayList<Object>();
            // The shape code is stored as text, the form that the shape combo renderer and editor
            // work with and that getData parses back with Utils.getInt.
            row.add(String.valueOf(gs.getShape()));
            row.add(gs.getBackground());
            row.add(gs.getFont());
            // A width of zero or less is shown as an empty cell; for example width 0 leaves the
            // cell blank, while 120 shows "120".
            row.add(gs.getWidth() <= 0 ? null : String.valueOf(gs.getWidth()));
            
            rows.add(row);
         }
         
         super.setData(rows);
         
      }    
      else
         super.setData(value);
      
      // Runs after every data load so that each freshly loaded table has its shape, color and font
      // editors.
      initColumnEditors();
   }
   
   @Override
   public Object getData()
   {
      List<List<Object>> rows = (List<List<Object>>) super.getData();
      
      // An empty or null table is returned as it is, not as an empty list of GraphCellStyle, so
      // callers get the raw row value in that case.
      if (Utils.checkNullEmpty(rows))
         return rows;
      
      List<GraphCellStyle> graphCellStyles = new ArrayList<GraphCellStyle>();
      
      for (List<Object> row : rows)
      {
         GraphCellStyle gs = new GraphCellStyle();
         // Shape, background and font are set only when the cell has a value; otherwise the new
         // GraphCellStyle keeps its own defaults.
         if (!Utils.checkNullEmpty(row.get(0)))
            gs.setShape(Utils.getInt((String) row.get(0)));
         if (!Utils.checkNullEmpty(row.get(1)))
           gs.setBackground((Color) row.get(1));
         if (!Utils.checkNullEmpty(row.get(2)))
            gs.setFont((SMDFont) row.get(2));
         // Width is set on every row, even when the cell is empty, using whatever Utils.getInt
         // returns for that cell's text.
         gs.setWidth(Utils.getInt((String) row.get(3)));
         
         graphCellStyles.add(gs);
           
      }
      
      return graphCellStyles;
         
   }
   
   //TableColumnModel editors initialization
 
  private void initColumnEditors()
  {
     // Shape uses a combo editor and matching renderer built from the same choice list; background
     // uses JIDE color cells; width gets no custom editor and keeps the table's default.
     TableColumnModel model = table.getColumnModel();
  
    // set up cell shape cell
    model.getColumn(0).setCellEditor(new ComboCellEditor(ReportConstants.getChoices("GRAPH_CELL_SHAPES")));
    model.getColumn(0).setCellRenderer(new ComboCellRenderer(ReportConstants.getChoices("GRAPH_CELL_SHAPES")));
    
    // set up col1 color cell
    model.getColumn(1).setCellEditor(new ColorCellEditor());
    model.getColumn(1).setCellRenderer(new ColorCellRenderer());
    
    // Font cells are edited through a FontButton wrapped in ClickStartEditor, so the stored cell
    // value is the SMDFont that getData casts back.
    model.getColumn(2).setCellEditor(new ClickStartEditor(new FontButton(this), true));

 }
}   


/**
 * Edits a list of GraphLineStyle as six columns: style, shape, scale, arrow, color and label. It
 * is converted the same way as CellStyleTable, but has three int codes and two plain text fields.
 */
public static class LineStyleTable extends EditableTable
{
        
   //field declarations
   
   private static final String[] columnNames = new String[] { SMDResourceBundle.getInstance().getString("ReportTheme.lineStyle.column"), 
         SMDResourceBundle.getInstance().getString("ReportTheme.lineShape.column"), 
         SMDResourceBundle.getInstance().getString("ReportTheme.lineShapeScale.column"), 
         SMDResourceBundle.getInstance().getString("ReportTheme.arrowStyle.column"), 
         SMDResourceBundle.getInstance().getString("ReportTheme.lineColor.column"), 
         SMDResourceBundle.getInstance().getString("ReportTheme.lineLabel.column"), 
   };
   
   //constructors
   
   public LineStyleTable()
   {
      // Created with false as the second argument, unlike CellStyleTable.
      super(columnNames, false);
   }
   

   //helpers
  
   @Override
   protected void initComponents()
   {
      super.initComponents();
      // This table is wider than the cell style table, 800 by 200, to fit six columns.
      setPreferredSize(new Dimension(800, 200)); 
   }
   

   //data conversion
   
   @Override
   public void setData(Object value)
   {
      
      if (value instanceof List)
      {
         List<GraphLineStyle> data = (List<GraphLineStyle>) value;
         List<List<Object>> rows = new ArrayList<List<Object>>();
         
         for (GraphLineStyle gs : data)
         {
            List<Object> row = new ArrayList<Object>();
            // Style, shape and arrow codes of zero or less become empty cells; for example line
            // style 0 shows blank and 2 shows "2".
            row.add(gs.getLineStyle() <= 0 ? null : String.valueOf(gs.getLineStyle()));
            row.add(gs.getLineShape() <= 0 ? null : String.valueOf(gs.getLineShape()));
            // Scale, color and label go into the row unchanged; the scale is already text.
            row.add(gs.getLineShapeScale());
            row.add(gs.getArrowStyle() <= 0 ? null : String.valueOf(gs.getArrowStyle()));
            row.add(gs.getLineColor());
            row.add(gs.getLabel());
            
            rows.add(row);
         }
         
         super.setData(rows);
         
      }    
      else
         super.setData(value);
      
      // Runs after every data load so that the combo and color editors are attached to each
      // column.
      initColumnEditors();
   }
   

 
   @Override
   public Object getData()
   {
      List<List<Object>> rows = (List<List<Object>>) super.getData();
      
      // Returns the raw rows when the table is empty or null, as CellStyleTable does.
      if (Utils.checkNullEmpty(rows))
         return rows;
      
      List<GraphLineStyle> graphLineStyles = new ArrayList<GraphLineStyle>();
      
      for (List<Object> row : rows)
      {
         GraphLineStyle gs = new GraphLineStyle();
         // The three int codes are parsed only from non-empty cells, so a blank cell leaves the
         // new object's default code.
         if (!Utils.checkNullEmpty(row.get(0)))
            gs.setLineStyle(Utils.getInt((String) row.get(0)));
         if (!Utils.checkNullEmpty(row.get(1)))
            gs.setLineShape(Utils.getInt((String) row.get(1)));
         
         // Scale and label are copied on every row, so an empty cell sets them to whatever the
         // cell holds, possibly null.
         gs.setLineShapeScale((String) row.get(2));

         if (!Utils.checkNullEmpty(row.get(3)))
            gs.setArrowStyle(Utils.getInt((String) row.get(3)));
         // Color is set only when the cell has a value, like the background column in
         // CellStyleTable.
         if (!Utils.checkNullEmpty(row.get(4)))
            gs.setLineColor((Color) row.get(4));
         
         gs.setLabel((String) row.get(5));
         
         graphLineStyles.add(gs);
           
      }
      
      return graphLineStyles;
         
   }
   
   //TableColumnModel editors initialization
 
  private void initColumnEditors()
  {
     
     // Columns 0, 1 and 3 get combo editors and renderers built from the matching choice lists;
     // column 5, the label, keeps the default editor.
     TableColumnModel model = table.getColumnModel();
  
    // set up line style cell
    model.getColumn(0).setCellEditor(new ComboCellEditor(ReportConstants.getChoices("GRAPH_LINE_STYLES")));
    model.getColumn(0).setCellRenderer(new ComboCellRenderer(ReportConstants.getChoices("GRAPH_LINE_STYLES")));
    
    model.getColumn(1).setCellEditor(new ComboCellEditor(ReportConstants.getChoices("GRAPH_LINE_SHAPES")));
    model.getColumn(1).setCellRenderer(new ComboCellRenderer(ReportConstants.getChoices("GRAPH_LINE_SHAPES")));
    
    // An editable combo over shapeScaleChoices, the same choices as the default scale combo; it
    // has no renderer, so the raw scale text is shown.
    ComboBoxField combo1 = new ComboBoxField(shapeScaleChoices);
    combo1.setEditable(true);

    // Wrapped in a plain DefaultCellEditor, so whatever is selected or typed is stored as the
    // cell's text.
    model.getColumn(2).setCellEditor(new DefaultCellEditor(combo1));

    model.getColumn(3).setCellEditor(new ComboCellEditor(ReportConstants.getChoices("GRAPH_ARROW_STYLES")));
    model.getColumn(3).setCellRenderer(new ComboCellRenderer(ReportConstants.getChoices("GRAPH_ARROW_STYLES")));
    
    // set up line color cell
    model.getColumn(4).setCellEditor(new ColorCellEditor());
    // The JIDE color renderer draws the stored Color, matching the background column in
    // CellStyleTable.
    model.getColumn(4).setCellRenderer(new ColorCellRenderer());

 }
}   



}
