package com.prinonex.ui;

import com.prinonex.common.ReportTheme;
import com.prinonex.common.SMDResourceBundle;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Two-column table: column 0 holds a free-text label, column 1 a chart color index stored as a
 * string.
 */
public abstract class ColorMappingTable extends EditableTable {

   private CodeComboBox colorEditor;
   private ReportTheme theme;
   protected CodeComboBox labelEditor;

   public ColorMappingTable(String[] columns, ReportTheme theme) {
      super(columns);
      this.theme = theme;
   }


   @Override
   protected void initComponents() {
      super.initComponents();
      labelEditor = new CodeComboBox();
      labelEditor.setEditable(true);
      colorEditor = new CodeComboBox();
      // The color combo offers one entry per theme chart color; each item is the color's index as
      // a string, e.g. "0".."N-1" for N colors.
      String[] comboModel = new String[ReportTheme.CHART_COLOR_COUNT];
      for (int i = 0; i < comboModel.length; i ++) {
         comboModel[i] = String.valueOf(i);
      }
      colorEditor.setModel(new DefaultComboBoxModel<String>(comboModel));
   }



   /**
    * Rebuilds the color renderer and both column editors, so it must run after initComponents has
    * created the combo boxes and the table.
    */
   public void setReportTheme(ReportTheme theme) {
      this.theme = theme;
      colorEditor.setRenderer(new DefaultListCellRenderer() {

         @Override
         public Component getListCellRendererComponent(JList list, Object value,
               int index, boolean isSelected, boolean cellHasFocus) {
            Component compo = super.getListCellRendererComponent(list, value, index,
                  isSelected, cellHasFocus);

            // A null theme is replaced with a default one on first paint, so later calls see that
            // instance.
            if (ColorMappingTable.this.theme == null) {
               ColorMappingTable.this.theme = new ReportTheme();
            }

            // Index -1 is the closed combo's own display; it gets the list background and an empty
            // text instead of a series color.
            if (index >= 0) {
               compo.setBackground(ColorMappingTable.this.theme.getChartColor(index));
            } else {
               compo.setBackground(list.getBackground());
            }
            if (isSelected) {
               compo.setBackground(list.getSelectionBackground());
               compo.setForeground(list.getSelectionForeground());
            }
            ((JLabel)compo).setOpaque(true);

            if (index >= 0) {
               ((JLabel)compo).setText(SMDResourceBundle.getInstance().getLabel(
                     "ChartDefinitionPanel.ChartSeries")+ (index+1));
            } else {
               ((JLabel)compo).setText("");
            }
            return compo;
         }

      });
      DefaultCellEditor colorCellEditor = new DefaultCellEditor(colorEditor);
      DefaultCellEditor labelCellEditor = new DefaultCellEditor(labelEditor);
      table.getColumnModel().getColumn(0).setCellEditor(labelCellEditor);
      table.getColumnModel().getColumn(1).setCellEditor(colorCellEditor);
      table.getColumnModel().getColumn(1).setCellRenderer(new DefaultTableCellRenderer() {

         @Override
         public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
               boolean hasFocus, int row, int column) {
            Component compo = super.getTableCellRendererComponent(table, value, isSelected,
                  hasFocus, row, column);
            // Values must be numeric strings; the shown index is one-based, so "2" reads as series
            // 3.
            if (value != null) {
               ((JLabel)compo).setText(SMDResourceBundle.getInstance().getLabel(
               "ChartDefinitionPanel.ChartSeries")+ (Integer.parseInt((String)value)+1));
            }
            return compo;
         }

      });

      // Zero clicks lets editing start at once, without a double click.
      colorCellEditor.setClickCountToStart(0);
      labelCellEditor.setClickCountToStart(0);

   }


   public abstract void refreshColors();


   /**
    * Reapplies the current theme so the renderer and editors are rebuilt after every value change.
    */
   @Override
   public void onValueChanged(Object value) {
      super.onValueChanged(value);
      setReportTheme(theme);
   }

}
