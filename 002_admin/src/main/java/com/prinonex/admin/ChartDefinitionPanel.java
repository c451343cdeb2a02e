/*
 * Provides the Swing panel that edits the chart settings of a report's ChartReportDefinition.
 * loadFromDetails first calls updateForChartType, which shows or hides controls and then rebuilds
 * the field grid through layoutFieldsForChartType; after that it copies every stored setting into
 * the controls. isModified compares the controls with the stored definition, checkInput validates
 * the Gantt and dial column mappings, and writeToDetails copies the controls back, reversing each
 * conversion made on load. The column names given to setColumnNames are shared state: the popup
 * table editors read them each time their value changes. ChartDataTypePanel is the popup editor
 * behind the data type field.
 */
package com.prinonex.admin;

import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.ChartReportDefinition;
import com.prinonex.common.ReportTheme;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.Utils;
import com.prinonex.reporter.dialogs.DateFormatPopupComponent;
import com.prinonex.ui.BasePanel;
import com.prinonex.ui.CellEditorPanel;
import com.prinonex.ui.CheckBoxField;
import com.prinonex.ui.ColorButton;
import com.prinonex.ui.ColorMappingTable;
import com.prinonex.ui.ComboBoxField;
import com.prinonex.ui.ComboCellEditor;
import com.prinonex.ui.ComboCellRenderer;
import com.prinonex.ui.OptionCatalog;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.EditableTable;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.LabeledTextField;
import com.prinonex.ui.LocalizedLabel;
import com.prinonex.ui.TextDocuments.LimitedDocument;
import com.prinonex.ui.TextDocuments.NumericDocument;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ChartDefinitionPanel extends BasePanel {
  private JCheckBox nameLabelsCheckBox;
  private JCheckBox valueLabelsCheckBox;
  private JCheckBox percentLabelsCheckBox;
  private JCheckBox scrollPaneCheckBox;
  private JCheckBox hideDomainLabelCheckBox;
  private JCheckBox hideRangeLabelCheckBox;
  private JCheckBox hideSecRangeLabelCheckBox;
  private JCheckBox wrapLabelsCheckBox;
  private JCheckBox convertNullToZeroCheckBox;
  private LabeledTextField domainAxisLabelField;
  private LabeledTextField rangeAxisLabelField;
  private LabeledTextField secondaryRangeAxisLabelField;
  private LabeledTextField verticalLabelThresholdField;
  private LabeledTextField containedCriticalField;
  private LabeledTextField lowerBoundField;
  private LabeledTextField upperBoundField;
  private LabeledTextField maxRowsField;
  private LabeledTextField maxLabelLengthField;
  private JLabel domainAxisTitleLabel;
  private JLabel rangeAxisTitleLabel;
  private JLabel secRangeAxisTitleLabel;
  private JLabel verticalLabelThresholdLabel;
  private JLabel dataTypeLabel;
  private JLabel containedCriticalLabel;
  private JLabel lowerBoundLabel;
  private JLabel upperBoundLabel;
  private JLabel maxRowsLabel;
  private JLabel maxLabelLengthLabel;
  private JLabel chartDisplayScaleLabel;
  private JLabel legendPositionLabel;
  private JLabel ganttDataTypeLabel;
  private JLabel ganttDataMappingLabel;
  private JLabel completeChartColorLabel;
  private JLabel incompleteChartColorLabel;
  private JComboBox chartDisplayScaleCombo;
  private JComboBox legendPositionCombo;
  private JComboBox ganttDataTypeCombo;
  private CellEditorPanel dataTypeEditor;
  private ColorButton dialBackgroundColorChooser;
  private ColorButton dialColorChooser;
  private ColorButton dialPointerColorChooser;
  private ColorButton dialPointerCapColorChooser;
  private JLabel dialRangesLabel;
  private JLabel dialBackgroundLabel;
  private JLabel dialColumnMappingLabel;
  private JLabel dialColorLabel;
  private JLabel dialPointerCapColorLabel;
  private JLabel dialPointerColorLabel;
  private JLabel dialStartAngleLabel;
  private JLabel dialSizeLabel;
  private CellEditorPanel dialRangesEditor;
  private CellEditorPanel ganttDataMappingEditor;
  private CellEditorPanel dateFormatEditor;
  private CellEditorPanel statusColorMappingEditor;
  private CellEditorPanel dialColumnMappingEditor;
  private CellEditorPanel seriesColorMappingEditor;
  private JLabel topNLabel;
  private JLabel plotLineSizeLabel;
  private JLabel plotSizeLabel;
  private JLabel plotTypeLabel;
  private JLabel dateFormatLabel;
  private JLabel statusColorMappingLabel;
  private JLabel seriesColorMappingLabel;
  private JComboBox topNCombo;
  private JComboBox plotTypeCombo, plotSizeCombo, plotLineSizeCombo;
  private JComboBox dialStartAngleCombo, dialSizeCombo;
  private JCheckBox topNAscendingCheckBox;
  private JCheckBox autoAdjustRangeAxisCheckBox;
  private JCheckBox showSeriesFilterCheckBox;
  /**
   * Inner grid that holds the visible fields; only layoutFieldsForChartType adds children to it,
   * so it stays empty until a chart type has been applied.
   */
  private BasePanel fieldLayoutPanel;
  /**
   * Supplies the current report type for setColumnNames and checkInput, and the report theme for
   * the colour tables and the dial range colour list; the null checks in createComponents allow it
   * to be absent while the components are built.
   */
  private ReportController reportEditor;
  /**
   * Column names offered in the editable combo of the mapping and range tables; each table's
   * onValueChanged reads it afresh, and a null list gives an empty combo.
   */
  private List<String> columnNames;
  private ColorButton ganttCompleteColorChooser;
  private ColorButton ganttIncompleteColorChooser;

  /**
   * Headers of the four dial range table columns; column 2 holds a chart colour index and column 3
   * a gradient choice, matching the editors installed in the dial range table. All these header
   * arrays are read from the resource bundle once, when the class is initialised.
   */
  private static final String[] dialRangeColumnNames = new String[] {
    SMDResourceBundle.getInstance().getString("ChartDefinitionPanel.Start.column"),
    SMDResourceBundle.getInstance().getString("ChartDefinitionPanel.End.column"),
    SMDResourceBundle.getInstance().getString("ChartDefinitionPanel.Color.column"),
    SMDResourceBundle.getInstance().getString("ChartDefinitionPanel.Gradient.column"),
  };
  private static final String[] ganttMappingColumnNames = new String[] {
    SMDResourceBundle.getInstance().getString("ChartDefinitionPanel.MappingAxis.column"),
    SMDResourceBundle.getInstance().getString("ChartDefinitionPanel.ColumnName.column")};
  private static final String[] statusMappingColumnNames = new String[] {
    SMDResourceBundle.getInstance().getString("ChartDefinitionPanel.Status.column"),
    SMDResourceBundle.getInstance().getString("ChartDefinitionPanel.Colour.column")};
  private static final String[] seriesMappingColumnNames = new String[] {
    SMDResourceBundle.getInstance().getString("ChartDefinitionPanel.Series.column"),
    SMDResourceBundle.getInstance().getString("ChartDefinitionPanel.Colour.column")};
  private static final String[] dialMappingColumnNames = new String[] {
    SMDResourceBundle.getInstance().getString("ChartDefinitionPanel.Field.column"),
    SMDResourceBundle.getInstance().getString("ChartDefinitionPanel.Column.column")};
  // Display labels of the gradient options and the values stored for them
  private static final String[][] gradientOptions = new String[][] {
    new String[] { SMDResourceBundle.getInstance().getString("ChartDefinitionPanel.GradientNone"),
        SMDResourceBundle.getInstance().getString("ChartDefinitionPanel.GradientClockwise"),
        SMDResourceBundle.getInstance().getString("ChartDefinitionPanel.GradientAntiClockwise")},
    new String[] { String.valueOf(1),
        String.valueOf(2),
        String.valueOf(3)}
  };

  /**
   * The components are built before the panel is shown, but the field grid stays empty until
   * updateForChartType or loadFromDetails runs.
   */
  public ChartDefinitionPanel(ReportController reportEditor) {
    this.reportEditor = reportEditor;
    createComponents();
    setVisible(true);
  }

  /**
   * Chart type visibility is applied before any value is set, so the grid already matches the
   * report type when the fields are filled.
   */
  protected void loadFromDetails(AdminReportDetails details) {
    ChartReportDefinition chartReportDefinition = details.getChartReportDefinition();
    updateForChartType(details.getType());
    domainAxisLabelField.setText(chartReportDefinition.getDomainAxisLabel());
    hideDomainLabelCheckBox.setSelected(chartReportDefinition.isHideDomainAxisLabel());
    rangeAxisLabelField.setText(chartReportDefinition.getRangeAxisLabel());
    hideRangeLabelCheckBox.setSelected(chartReportDefinition.isHideRangeAxisLabel());
    secondaryRangeAxisLabelField.setText(chartReportDefinition.getSecondaryRangeAxisLabel());
    hideSecRangeLabelCheckBox.setSelected(chartReportDefinition.isHideSecondaryRangeAxisLabel());
    // A stored threshold of -1 means "not set" and becomes an empty field; writeToDetails turns an
    // empty field back into -1, and isModified applies the same mapping, so an untouched field
    // does not count as a change.
    verticalLabelThresholdField.setText(
        chartReportDefinition.getVerticalLabelThreshold() == -1 ? null : String.valueOf(chartReportDefinition.getVerticalLabelThreshold()));
    nameLabelsCheckBox.setSelected(chartReportDefinition.isShowNameLabels());
    valueLabelsCheckBox.setSelected(chartReportDefinition.isShowValueLabels());
    percentLabelsCheckBox.setSelected(chartReportDefinition.isShowPercentLabels());
    scrollPaneCheckBox.setSelected(chartReportDefinition.isShowScrollPane());
    // The stored scale is matched to the combo by its text; for example, 80 becomes "80", which is
    // one of the listed scale strings.
    chartDisplayScaleCombo.setSelectedItem(String.valueOf(chartReportDefinition.getChartDisplayScale()));
    dialBackgroundColorChooser.setColor(chartReportDefinition.getDialBackground());
    dialColorChooser.setColor(chartReportDefinition.getDialColor());
    dialPointerCapColorChooser.setColor(chartReportDefinition.getDialPointerCapColor());
    dialPointerColorChooser.setColor(chartReportDefinition.getDialPointerColor());
    dialRangesEditor.setValue(chartReportDefinition.getDialRanges());
    // the dial size is stored negated
    dialSizeCombo.setSelectedItem(String.valueOf(-1 * chartReportDefinition.getDialSize()));
    dialStartAngleCombo.setSelectedItem(String.valueOf(chartReportDefinition.getDialStartAngle()));
    dialColumnMappingEditor.setValue(chartReportDefinition.getDialColumnMapping());
    // Numeric codes are turned into display labels through ReportConstants.lookupPair;
    // writeToDetails and isModified map the label back with lookupPairAlt, so the data type, Gantt
    // type, legend position and plot type all round-trip through their labels.
    dataTypeEditor.setValue(ReportConstants.lookupPair("CHART_DATA_TYPES", String.valueOf(chartReportDefinition.getDataType())));
    ganttDataTypeCombo
        .setSelectedItem(ReportConstants.lookupPair("GANTT_DATA_TYPES", String.valueOf(chartReportDefinition.getGanttDataType())));
    ganttDataMappingEditor.setValue(chartReportDefinition.getGanttDataMapping());
    statusColorMappingEditor.setValue(chartReportDefinition.getStatusColorMapping());
    dateFormatEditor.setValue(chartReportDefinition.getGanttDateFormat());
    ganttCompleteColorChooser.setColor(chartReportDefinition.getGanttChartCompleteColor());
    ganttIncompleteColorChooser.setColor(chartReportDefinition.getGanttChartIncompleteColor());
    containedCriticalField.setText(chartReportDefinition.getContainedCriticalLabel());
    legendPositionCombo.setSelectedItem(ReportConstants.lookupPair("LEGEND_POSITION", String.valueOf((chartReportDefinition.getLegendPosition()))));
    lowerBoundField.setText(chartReportDefinition.getLowerBound());
    upperBoundField.setText(chartReportDefinition.getUpperBound());
    // A maximum of 0 rows means "not set" and is shown as an empty field; writeToDetails stores an
    // empty field as 0, and isModified compares both sides as "0".
    if (chartReportDefinition.getMaximumRows() == 0) {
      maxRowsField.setText("");
    } else {
      maxRowsField.setText(String.valueOf(chartReportDefinition.getMaximumRows()));
    }
    // -1 is shown as "All" and any other count as its decimal text, for example 10 becomes "10";
    // getTopNValue reverses this on save.
    topNCombo.setSelectedItem((chartReportDefinition.getTopN() == - 1) ? "All" : "" + chartReportDefinition.getTopN());
    topNAscendingCheckBox.setSelected(chartReportDefinition.isTopNAscending());

    plotTypeCombo.setSelectedItem(ReportConstants.lookupPair("PLOT_TYPES", chartReportDefinition.getPlotType()));
    plotSizeCombo.setSelectedItem(String.valueOf(chartReportDefinition.getPlotSize()));
    plotLineSizeCombo.setSelectedItem(String.valueOf(chartReportDefinition.getPlotLineSize()));
    wrapLabelsCheckBox.setSelected(chartReportDefinition.isWrapLabels());
    convertNullToZeroCheckBox.setSelected(chartReportDefinition.isConvertNullToZero());
    autoAdjustRangeAxisCheckBox.setSelected(chartReportDefinition.isAutoAdjustRangeAxis());
    showSeriesFilterCheckBox.setSelected(chartReportDefinition.isShowSeriesFilter());
    maxLabelLengthField.setText(
        chartReportDefinition.getMaxLabelLength() == -1 ? null : String.valueOf(chartReportDefinition.getMaxLabelLength()));
    seriesColorMappingEditor.setValue(chartReportDefinition.getSeriesColorMapping());
  }

  /**
   * Shows the controls that fit the given chart type and hides the rest, setting the axis captions
   * on the way, and then rebuilds the grid. The category, pie, multiple-pie and Gantt flags drive
   * most of the choices; types 17, 20, 21 and 24 are tested directly.
   */
  public void updateForChartType(int chartType) {
    boolean categoryChart = SMDUtils.isCategoryChart(chartType);
    boolean dialChart = 24 == chartType;
    boolean pieChart = SMDUtils.isMultiplePieChart(chartType);
    boolean ganttChart = 27 == chartType;
    // Category and Gantt charts share the axis label fields, so only their captions change here;
    // for other types the captions stay as they were, and the fields are hidden below.
    if (categoryChart) {
      domainAxisTitleLabel.setText(SMDResourceBundle.getInstance().getLabel("ChartDefinitionPanel.DomainAxis"));
      rangeAxisTitleLabel.setText(SMDResourceBundle.getInstance().getLabel("ChartDefinitionPanel.RangeAxis"));
    } else if (ganttChart) {
      domainAxisTitleLabel.setText(SMDResourceBundle.getInstance().getLabel("ChartDefinitionPanel.TaskAxis"));
      rangeAxisTitleLabel.setText(SMDResourceBundle.getInstance().getLabel("ChartDefinitionPanel.IntervalAxis"));
    }
    domainAxisTitleLabel.setVisible(categoryChart || ganttChart);
    domainAxisLabelField.setVisible(categoryChart || ganttChart);
    hideDomainLabelCheckBox.setVisible(categoryChart || ganttChart);

    rangeAxisTitleLabel.setVisible(categoryChart || ganttChart);
    rangeAxisLabelField.setVisible(categoryChart || ganttChart);
    hideRangeLabelCheckBox.setVisible(categoryChart || ganttChart);
    // The secondary range axis, vertical label threshold, scroll pane, bounds and max rows
    // controls are shown only for category charts.
    secRangeAxisTitleLabel.setVisible(categoryChart);
    secondaryRangeAxisLabelField.setVisible(categoryChart);
    hideSecRangeLabelCheckBox.setVisible(categoryChart);
    verticalLabelThresholdLabel.setVisible(categoryChart);
    verticalLabelThresholdField.setVisible(categoryChart);
    scrollPaneCheckBox.setVisible(categoryChart);
    // Example: a multiple-pie chart shows the data type editor, a category chart shows it unless
    // its type is 17, and any other chart hides it.
    dataTypeLabel.setVisible(pieChart || (categoryChart && (chartType != 17)));
    dataTypeEditor.setVisible(pieChart || (categoryChart && (chartType != 17)));
    lowerBoundField.setVisible(categoryChart);
    lowerBoundLabel.setVisible(categoryChart);
    upperBoundField.setVisible(categoryChart);
    upperBoundLabel.setVisible(categoryChart);

    maxRowsField.setVisible(categoryChart);
    maxRowsLabel.setVisible(categoryChart);
    // The first branch covers single pie, multiple pie and type 24. Name and value labels are
    // shown, and percent labels only for the two pie kinds; every category-only option is hidden.
    if (SMDUtils.isPieChart(chartType) || dialChart || pieChart) {
      nameLabelsCheckBox.setVisible(true);
      valueLabelsCheckBox.setVisible(true);
      percentLabelsCheckBox.setVisible((SMDUtils.isPieChart(chartType) || pieChart));

      // Top-N controls are shown here but never hidden in this branch; for type 24 they keep their
      // earlier state until the pie layout in layoutFieldsForChartType sets them again.
      if (SMDUtils.isPieChart(chartType) || SMDUtils.isMultiplePieChart(chartType)) {
        topNLabel.setVisible(true);
        topNCombo.setVisible(true);
        topNAscendingCheckBox.setVisible(true);
      }
      plotTypeLabel.setVisible(false);
      plotTypeCombo.setVisible(false);
      plotSizeLabel.setVisible(false);
      plotSizeCombo.setVisible(false);
      plotLineSizeLabel.setVisible(false);
      plotLineSizeCombo.setVisible(false);
      wrapLabelsCheckBox.setVisible(false);
      convertNullToZeroCheckBox.setVisible(false);
      autoAdjustRangeAxisCheckBox.setVisible(false);
      showSeriesFilterCheckBox.setVisible(false);
    } else if (categoryChart) {
      nameLabelsCheckBox.setVisible(false);
      valueLabelsCheckBox.setVisible(true);
      percentLabelsCheckBox.setVisible(false);
      topNLabel.setVisible(false);
      topNCombo.setVisible(false);
      topNAscendingCheckBox.setVisible(false);
      if (20 == chartType) {
        plotTypeLabel.setVisible(true);
        plotTypeCombo.setVisible(true);
        plotSizeLabel.setVisible(true);
        plotSizeCombo.setVisible(true);
        plotLineSizeLabel.setVisible(true);
        plotLineSizeCombo.setVisible(true);
      } else {
        plotTypeLabel.setVisible(false);
        plotTypeCombo.setVisible(false);
        plotSizeLabel.setVisible(false);
        plotSizeCombo.setVisible(false);
        plotLineSizeLabel.setVisible(false);
        plotLineSizeCombo.setVisible(false);
      }
      autoAdjustRangeAxisCheckBox.setVisible(true);
      showSeriesFilterCheckBox.setVisible(true);
      wrapLabelsCheckBox.setVisible(true);
      convertNullToZeroCheckBox.setVisible(true);
    } else {
      nameLabelsCheckBox.setVisible(false);
      valueLabelsCheckBox.setVisible(false);
      percentLabelsCheckBox.setVisible(false);
      topNLabel.setVisible(false);
      topNCombo.setVisible(false);
      topNAscendingCheckBox.setVisible(false);
      plotTypeLabel.setVisible(false);
      plotTypeCombo.setVisible(false);
      plotSizeLabel.setVisible(false);
      plotSizeCombo.setVisible(false);
      plotLineSizeLabel.setVisible(false);
      plotLineSizeCombo.setVisible(false);
      wrapLabelsCheckBox.setVisible(false);
      convertNullToZeroCheckBox.setVisible(false);
      autoAdjustRangeAxisCheckBox.setVisible(false);
      showSeriesFilterCheckBox.setVisible(false);
    }

    // Type 21 is the only type that hides the max label length control; the category and pie grids
    // both place it.
    boolean hideMaxLabelLength = 21 == chartType;
    maxLabelLengthLabel.setVisible(!(hideMaxLabelLength));
    maxLabelLengthField.setVisible(!(hideMaxLabelLength));
    containedCriticalLabel.setVisible((17 == chartType));
    containedCriticalField.setVisible((17 == chartType));

    // Called last, so the visibility settings made by the layout step override those made above
    // for the same components.
    layoutFieldsForChartType(chartType);
  }

  // Rebuilds the field grid for the given chart type
  private void layoutFieldsForChartType(int chartType) {
    boolean categoryChart = SMDUtils.isCategoryChart(chartType);
    GridItem fbs[] = null;

    // The category grid uses columns 0 to 2 for a label, a field and a hide checkbox, and columns
    // 3 to 5 for a second set. Weights of 0.1 and 0.9 give most of the spare width to the
    // right-hand fields.
    if (categoryChart) {
      // dataType and containedCritical share row 4, columns 0 and 1. This works because at most
      // one of them is visible in a category chart: containedCritical for type 17 only, and
      // dataType for every category type except 17.
      fbs = new GridItem[] {
          new GridItem(domainAxisTitleLabel, 0, 0, 1, 1, 0, 0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 0),
          0, 0),
          new GridItem(domainAxisLabelField, 1, 0, 1, 1, 0.1, 0,
          GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 5,
          5, 0), 0, 0),
          new GridItem(hideDomainLabelCheckBox, 2, 0, 1, 1, 0,
          0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
          new Insets(10, 0, 5, 15), 0, 0),
          new GridItem(rangeAxisTitleLabel, 3, 0, 1, 1, 0, 0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 0),
          0, 0),
          new GridItem(rangeAxisLabelField, 4, 0, 1, 1, 0.9, 0,
          GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 0,
          5, 0), 0, 0),
          new GridItem(hideRangeLabelCheckBox, 5, 0, 1, 1, 0, 0,
          GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
          new Insets(10, 0, 5, 15), 0, 0),
          new GridItem(secRangeAxisTitleLabel, 0, 1, 1, 1, 0, 0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
          new GridItem(secondaryRangeAxisLabelField, 1, 1, 1, 1,
          0.1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
          GridItem.DEFAULT_INSETS, 0, 0),
          new GridItem(hideSecRangeLabelCheckBox, 2, 1, 1, 1, 0, 0,
          GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
          new Insets(5, 0, 5, 15), 0, 0),
          new GridItem(verticalLabelThresholdLabel, 3, 1, 1, 1, 0,
          0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
          new GridItem(verticalLabelThresholdField, 4, 1, 1, 1,
          0.9, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.TRAILING_INSETS, 0, 0),
          new GridItem(chartDisplayScaleLabel, 0, 2, 1, 1, 0, 0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
          new GridItem(chartDisplayScaleCombo, 1, 2, 1, 1, 0.1,
          0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
          new GridItem(legendPositionLabel, 3, 2, 1, 1, 0, 0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
          new GridItem(legendPositionCombo, 4, 2, 1, 1, 0.9, 0,
          GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.TRAILING_INSETS, 0, 0),
          new GridItem(dataTypeLabel, 0, 4, 1, 1, 0, 0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
          new GridItem(dataTypeEditor, 1, 4, 1, 1, 0.1, 0,
          GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
          new GridItem(containedCriticalLabel, 0, 4, 1, 1, 0, 0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
          new GridItem(containedCriticalField, 1, 4, 1, 1, 0.1, 0,
          GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
          new GridItem(seriesColorMappingLabel, 3, 4, 1, 1, 0, 0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
          new GridItem(seriesColorMappingEditor, 4, 4, 1, 1, 0.9, 0,
          GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),

          new GridItem(plotTypeLabel, 0, 5, 1, 1, 0, 0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
          new GridItem(plotTypeCombo, 1, 5, 1, 1, 0.1, 0,
          GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
          new GridItem(plotSizeLabel, 3, 5, 1, 1, 0, 0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
          new GridItem(plotSizeCombo, 4, 5, 1, 1, 0.9, 0,
          GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.TRAILING_INSETS, 0, 0),
          new GridItem(plotLineSizeLabel, 0, 6, 1, 1, 0, 0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
          new GridItem(plotLineSizeCombo, 1, 6, 1, 1, 0.9, 0,
          GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),

          new GridItem(lowerBoundLabel, 0, 7, 1, 1, 0, 0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
          new GridItem(lowerBoundField, 1, 7, 1, 1, 0.9, 0,
          GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.TRAILING_INSETS, 0, 0),
          new GridItem(upperBoundLabel, 3, 7, 1, 1, 0, 0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
          new GridItem(upperBoundField, 4, 7, 1, 1, 0.9, 0,
          GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.TRAILING_INSETS, 0, 0),
          new GridItem(maxRowsLabel, 0, 8, 1, 1, 0, 0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
          new GridItem(maxRowsField, 1, 8, 1, 1, 0.1, 0,
          GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
          new GridItem(valueLabelsCheckBox, 0, 9, 1, 1, 0, 0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
          new GridItem(wrapLabelsCheckBox, 1, 9, 1, 1, 0.1, 0,
          GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
          new GridItem(maxLabelLengthLabel, 3, 8, 1, 1, 0, 0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
          new GridItem(maxLabelLengthField, 4, 8, 1, 1, 0.9, 0,
          GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
          new GridItem(autoAdjustRangeAxisCheckBox, 0, 10, 1, 1, 0, 0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
          new GridItem(scrollPaneCheckBox, 1, 10, 1, 1, 0.1, 0,
          GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.TRAILING_INSETS, 0, 0),
          new GridItem(showSeriesFilterCheckBox, 3, 9, 1, 1, 0, 0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
          new GridItem(convertNullToZeroCheckBox, 0, 11, 3, 1, 0.1, 0,
          GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.LAST_ROW_INSETS, 0, 0)
      };
      // Plot and contained-critical controls are reset to hidden and then shown only for their
      // type. This repeats what updateForChartType decided, but it runs last, so it sets the final
      // state.
      plotTypeLabel.setVisible(false);
      plotTypeCombo.setVisible(false);
      plotSizeLabel.setVisible(false);
      plotSizeCombo.setVisible(false);
      plotLineSizeLabel.setVisible(false);
      plotLineSizeCombo.setVisible(false);
      containedCriticalLabel.setVisible(false);
      containedCriticalField.setVisible(false);
      if (20 == chartType) {
        plotTypeLabel.setVisible(true);
        plotTypeCombo.setVisible(true);
        plotSizeLabel.setVisible(true);
        plotSizeCombo.setVisible(true);
        plotLineSizeLabel.setVisible(true);
        plotLineSizeCombo.setVisible(true);
      }
      if (17 == chartType) {
        containedCriticalLabel.setVisible(true);
        containedCriticalField.setVisible(true);
      }
    } else if (SMDUtils.isPieChart(chartType) || (chartType == 24) ||
               (SMDUtils.isMultiplePieChart(chartType))) {
      // Shared grid for pie, multiple pie and type 24, starting at row 2 with larger top insets;
      // gaps in row numbers, such as 4 to 6 and 9, leave no space in a GridBagLayout.
      fbs = new GridItem[] {
          new GridItem(chartDisplayScaleLabel, 0, 2, 1, 1, 0, 0,
          GridBagConstraints.WEST, GridBagConstraints.NONE,
          new Insets(10, 5, 5, 0), 0, 0),
          new GridItem(chartDisplayScaleCombo, 1, 2, 1, 1,
          1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
          new Insets(10, 5, 5, 5), 0, 0),
          new GridItem(legendPositionLabel, 3, 2, 1, 1, 0, 0,
          GridBagConstraints.WEST, GridBagConstraints.NONE,
          new Insets(10, 5, 5, 0), 0, 0),
          new GridItem(legendPositionCombo, 4, 2, 2, 1, 1.0,
          0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
          new Insets(10, 5, 5, 5), 0, 0),
          new GridItem(topNLabel, 0, 3, 1, 1, 0, 0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
          new GridItem(topNCombo, 1, 3, 1, 1, 1.0, 0,
          GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.TRAILING_INSETS, 0, 0),
          new GridItem(topNAscendingCheckBox, 2, 3, 3, 1, 1.0, 0,
          GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.TRAILING_INSETS, 0, 0),
          new GridItem(nameLabelsCheckBox, 0, 7, 1, 1, 0, 0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
          new GridItem(valueLabelsCheckBox, 1, 7, 2, 1, 1.0, 0,
          GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.TRAILING_INSETS, 0, 0),
          new GridItem(percentLabelsCheckBox, 3, 7, 3, 1, 1.0, 0,
          GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.TRAILING_INSETS, 0, 0),
          new GridItem(dataTypeLabel, 0, 8, 1, 1, 0, 0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
          new GridItem(dataTypeEditor, 1, 8, 1, 1, 0.1, 0,
          GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.DEFAULT_INSETS, 0, 0),
          new GridItem(maxLabelLengthLabel, 0, 10, 1, 1, 0, 0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
          new GridItem(maxLabelLengthField, 1, 10, 2, 1, 1.0, 0,
          GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.TRAILING_INSETS, 0, 0),
          new GridItem(wrapLabelsCheckBox, 3, 10, 3, 1, 1.0, 0,
          GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, GridItem.TRAILING_INSETS, 0, 0)
      };
      // Within this grid only multiple-pie charts keep the data type editor. A single pie chart
      // loses it here even though updateForChartType did not hide it for that case.
      dataTypeEditor.setVisible(SMDUtils.isMultiplePieChart(chartType));
      dataTypeLabel.setVisible(SMDUtils.isMultiplePieChart(chartType));
      // True for both pie kinds and false for type 24, so a type-24 chart ends up without percent
      // labels or top-N controls.
      boolean isMultiPiePieChart = SMDUtils.isPieChart(chartType) || SMDUtils.isMultiplePieChart(chartType);
      percentLabelsCheckBox.setVisible(isMultiPiePieChart);
      topNLabel.setVisible(isMultiPiePieChart);
      topNCombo.setVisible(isMultiPiePieChart);
      topNAscendingCheckBox.setVisible(isMultiPiePieChart);
    } else if (chartType == 21) {
      // Grid of the dial editors for type 21: column mapping and ranges on row 1, start angle and
      // size on row 2, then four colour choosers in pairs.
      fbs = new GridItem[] {
          new GridItem(dialColumnMappingLabel, 0, 1, 1, 1, 0, 0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 0),
          0, 0),
          new GridItem(dialColumnMappingEditor, 1, 1, 2, 1, 1, 0,
          GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
          new Insets(10, 5, 5, 0), 0, 0),
          new GridItem(dialRangesLabel, 3, 1, 1, 1, 0, 0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 0),
          0, 0),
          new GridItem(dialRangesEditor, 4, 1, 2, 1, 1, 0,
          GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
          new Insets(10, 10, 5, 5), 0, 0),
          new GridItem(dialStartAngleLabel, 0, 2, 1, 1, 0, 0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 0),
          0, 0),
          new GridItem(dialStartAngleCombo, 1, 2, 2, 1, 1, 0,
          GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
          new Insets(10, 5, 5, 0), 0, 0),
          new GridItem(dialSizeLabel, 3, 2, 1, 1, 0, 0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 0),
          0, 0),
          new GridItem(dialSizeCombo, 4, 2, 2, 1, 1, 0,
          GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
          new Insets(10, 10, 5, 5), 0, 0),
          new GridItem(dialBackgroundLabel, 0, 3, 1, 1, 0, 0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 0),
          0, 0),
          new GridItem(dialBackgroundColorChooser, 1, 3, 1, 1, 1, 0,
          GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
          new Insets(10, 5, 5, 0), 0, 0),
          new GridItem(dialColorLabel, 3, 3, 1, 1, 0, 0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 0),
          0, 0),
          new GridItem(dialColorChooser, 4, 3, 1, 1, 1, 0,
          GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
          new Insets(10, 10, 5, 5), 0, 0),
          new GridItem(dialPointerColorLabel, 0, 4, 1, 1, 0, 0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 0),
          0, 0),
          new GridItem(dialPointerColorChooser, 1, 4, 1, 1, 1, 0,
          GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
          new Insets(10, 5, 5, 0), 0, 0),
          new GridItem(dialPointerCapColorLabel, 3, 4, 1, 1, 0, 0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 0),
          0, 0),
          new GridItem(dialPointerCapColorChooser, 4, 4, 1, 1, 1, 0,
          GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
          new Insets(10, 10, 5, 5), 0, 0)
      };
    } else if (chartType == 27) {
      // Gantt captions are set again here because this method can also be reached with type 27
      // while the captions still hold the category text.
      domainAxisTitleLabel.setText(SMDResourceBundle.getInstance().getLabel("ChartDefinitionPanel.TaskAxis"));
      rangeAxisTitleLabel.setText(SMDResourceBundle.getInstance().getLabel("ChartDefinitionPanel.IntervalAxis"));
      // In the Gantt grid the range axis field comes first, in columns 0 to 2, and the domain axis
      // field second, in columns 3 to 5, which reverses the category order.
      fbs = new GridItem[] {
          new GridItem(rangeAxisTitleLabel, 0, 0, 1, 1, 0, 0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 0),
          0, 0),
          new GridItem(rangeAxisLabelField, 1, 0, 1, 1, 0.9, 0,
          GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 5,
          5, 0), 0, 0),
          new GridItem(hideRangeLabelCheckBox, 2, 0, 1, 1, 0, 0,
          GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
          new Insets(10, 0, 5, 15), 0, 0),
          new GridItem(domainAxisTitleLabel, 3, 0, 1, 1, 0, 0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 0),
          0, 0),
          new GridItem(domainAxisLabelField, 4, 0, 1, 1, 0.1, 0,
          GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 5,
          5, 0), 0, 0),
          new GridItem(hideDomainLabelCheckBox, 5, 0, 1, 1, 0, 0,
          GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
          new Insets(10, 0, 5, 15), 0, 0),
          new GridItem(dateFormatLabel, 0, 1, 1, 1, 0, 0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 0),
          0, 0),
          new GridItem(dateFormatEditor, 1, 1, 1, 1, 0.5, 0,
          GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
          new Insets(10, 5, 5, 0), 0, 0),
          new GridItem(legendPositionLabel, 3, 1, 1, 1, 0, 0,
          GridBagConstraints.WEST, GridBagConstraints.NONE,
          new Insets(10, 5, 5, 0), 0, 0),
          new GridItem(legendPositionCombo, 4, 1, 1, 1, 1.0, 0,
          GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
          new Insets(10, 5, 5, 0), 0, 0),
          new GridItem(ganttDataTypeLabel, 0, 2, 1, 1, 0, 0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 0),
          0, 0),
          new GridItem(ganttDataTypeCombo, 1, 2, 1, 1, 0.5, 0,
          GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
          new Insets(10, 5, 5, 0), 0, 0),
          new GridItem(ganttDataMappingLabel, 3, 2, 1, 1, 0, 0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 0),
          0, 0),
          new GridItem(ganttDataMappingEditor, 4, 2, 1, 1, 0.5, 0,
          GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
          new Insets(10, 5, 5, 0), 0, 0),
          new GridItem(completeChartColorLabel, 0, 3, 1, 1, 0, 0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 0),
          0, 0),
          new GridItem(ganttCompleteColorChooser, 1, 3, 1, 1, 0.5,
          0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
          new Insets(10, 5, 5, 0), 0, 0),
          new GridItem(incompleteChartColorLabel, 3, 3, 1, 1, 0,
          0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 0),
          0, 0),
          new GridItem(ganttIncompleteColorChooser, 4, 3, 1, 1, 0.5,
          0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
          new Insets(10, 5, 5, 0), 0, 0),
          new GridItem(statusColorMappingLabel, 0, 4, 1, 1, 0, 0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 0),
          0, 0),
          new GridItem(statusColorMappingEditor, 1, 4, 1, 1, 0.5, 0,
          GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
          new Insets(10, 5, 5, 0), 0, 0)
      };
    }
    // Clearing first stops components from an earlier chart type from staying in the grid; a type
    // that matches no branch leaves the grid empty.
    fieldLayoutPanel.removeAll();
    if (fbs != null) {
      GridItem.addAll(fieldLayoutPanel, fbs);
    }
    // The container is validated so that the new set of children is laid out at once.
    fieldLayoutPanel.validate();
  }

  /**
   * Builds every control once, whatever the chart type; the type-dependent layout only chooses
   * which of them are placed and visible.
   */
  private void createComponents() {
    domainAxisTitleLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("ChartDefinitionPanel.DomainAxis"));
    domainAxisLabelField = new LabeledTextField(new LimitedDocument(100));
    hideDomainLabelCheckBox = new JCheckBox(SMDResourceBundle.getInstance().getLabel("ChartDefinitionPanel.HideDomain"));
    hideDomainLabelCheckBox.setBackground(Color.white);

    rangeAxisTitleLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("ChartDefinitionPanel.RangeAxis"));
    rangeAxisLabelField = new LabeledTextField(new LimitedDocument(100));
    hideRangeLabelCheckBox = new JCheckBox(SMDResourceBundle.getInstance().getLabel("ChartDefinitionPanel.HideRange"));
    hideRangeLabelCheckBox.setBackground(Color.white);

    secRangeAxisTitleLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("ChartDefinitionPanel.SecRangeAxis"));
    secondaryRangeAxisLabelField = new LabeledTextField(new LimitedDocument(100));
    hideSecRangeLabelCheckBox = new JCheckBox(SMDResourceBundle.getInstance().getLabel("ChartDefinitionPanel.HideSecRange"));
    hideSecRangeLabelCheckBox.setBackground(Color.white);

    verticalLabelThresholdLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("ChartDefinitionPanel.verticalLabelThreshold"));
    verticalLabelThresholdField = new LabeledTextField(new NumericDocument(2, 7));

    valueLabelsCheckBox = new JCheckBox(SMDResourceBundle.getInstance().getLabel("ChartDefinitionPanel.ChartValueLabels"));
    valueLabelsCheckBox.setBackground(Color.white);
    nameLabelsCheckBox = new JCheckBox(SMDResourceBundle.getInstance().getLabel("ChartDefinitionPanel.ChartNameLabels"));
    nameLabelsCheckBox.setBackground(Color.white);
    percentLabelsCheckBox = new JCheckBox(SMDResourceBundle.getInstance().getLabel("ChartDefinitionPanel.ChartPercentLabels"));
    percentLabelsCheckBox.setBackground(Color.white);
    scrollPaneCheckBox = new JCheckBox(SMDResourceBundle.getInstance().getLabel("ChartDefinitionPanel.ShowScrollPane"));
    scrollPaneCheckBox.setBackground(Color.white);
    // CheckBoxField is given a resource key and background colour, while the plain JCheckBoxes
    // above are given a resolved label and set to white by hand.
    wrapLabelsCheckBox = new CheckBoxField("ChartDefinitionPanel.WrapLabel", Color.white);
    convertNullToZeroCheckBox = new CheckBoxField("ChartDefinitionPanel.convertNullToZero", Color.white);
    autoAdjustRangeAxisCheckBox = new CheckBoxField("ChartDefinitionPanel.AutoAdjustRangeAxis", Color.white);
    showSeriesFilterCheckBox = new CheckBoxField("ChartDefinitionPanel.ShowSeriesFilter", Color.white);

    maxLabelLengthLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("ChartDefinitionPanel.maxLabelLength"));
    maxLabelLengthField = new LabeledTextField(new NumericDocument(2, 100));

    chartDisplayScaleLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("ChartDefinitionPanel.ChartDisplayScale"));
    // The scale choices are percent strings from 100 down to 10; isModified and writeToDetails
    // parse the selected one with Integer.parseInt.
    chartDisplayScaleCombo = new ComboBoxField(new DefaultComboBoxModel(new String[] { "100", "90", "80", "70", "60", "50", "40", "30", "20", "10" }));
    chartDisplayScaleCombo.setPreferredSize(new Dimension(200, 20));

    // The dial components are created here, before the rest, so that they all exist before any
    // layout or load can refer to them.
    createDialComponents();

    dataTypeLabel = new LocalizedLabel("ChartDefinitionPanel.DataType");
    // Data type is edited in a popup ChartDataTypePanel; its value is the display label chosen in
    // that panel's combo.
    dataTypeEditor = new CellEditorPanel(this, new ChartDataTypePanel());
    dataTypeEditor.setEditOptions(false, true, true);
    dataTypeEditor.setPreferredSize(new Dimension(200, 20));
    containedCriticalLabel = new LocalizedLabel("ChartDefinitionPanel.ContainedCritical");
    containedCriticalField = new LabeledTextField(new LimitedDocument(100));

    legendPositionLabel = new LocalizedLabel("ChartDefinitionPanel.LegendPosition");
    // The legend combo holds the display labels split from the LEGEND_POSITION constant, and the
    // selected label is mapped back to its code on save.
    legendPositionCombo = new ComboBoxField(new DefaultComboBoxModel(ReportConstants.splitValues("LEGEND_POSITION")));
    legendPositionCombo.setPreferredSize(new Dimension(200, 20));
    lowerBoundLabel = new LocalizedLabel("ChartDefinitionPanel.LowerBound");
    lowerBoundField = new LabeledTextField(new LimitedDocument(1));
    upperBoundLabel = new LocalizedLabel("ChartDefinitionPanel.UpperBound");
    upperBoundField = new LabeledTextField(new LimitedDocument(1));
    maxRowsLabel = new LocalizedLabel("ChartDefinitionPanel.MaxRowsPerPage");
    maxRowsField = new LabeledTextField(new NumericDocument(2, 100));

    topNLabel = new LocalizedLabel("ChartDefinitionPanel.TopNValues");
    // Top-N choices come from OptionCatalog.getZoomPercentages(); getTopNValue parses any choice
    // other than "All" as an integer.
    topNCombo = new ComboBoxField(new DefaultComboBoxModel(OptionCatalog.getZoomPercentages()));
    topNCombo.setPreferredSize(new Dimension(200, 20));
    topNAscendingCheckBox = new JCheckBox(SMDResourceBundle.getInstance().getLabel("ChartDefinitionPanel.TopNAscending"));
    topNAscendingCheckBox.setBackground(Color.white);

    plotTypeLabel = new LocalizedLabel("ChartDefinitionPanel.PlotType");
    plotTypeCombo = new ComboBoxField(new DefaultComboBoxModel(ReportConstants.splitValues("PLOT_TYPES")));
    plotTypeCombo.setPreferredSize(new Dimension(200, 20));
    plotSizeLabel = new LocalizedLabel("ChartDefinitionPanel.PlotSize");
    plotSizeCombo = new ComboBoxField(new DefaultComboBoxModel(ReportConstants.getNumericCodes()));
    plotSizeCombo.setPreferredSize(new Dimension(200, 20));
    plotLineSizeLabel = new LocalizedLabel("ChartDefinitionPanel.PlotLineSize");
    plotLineSizeCombo = new ComboBoxField(new DefaultComboBoxModel(ReportConstants.getRankCodes()));
    plotLineSizeCombo.setPreferredSize(new Dimension(200, 20));

    ganttDataTypeLabel = new LocalizedLabel("ChartDefinitionPanel.GanttDataType");
    ganttDataTypeCombo = new ComboBoxField(new DefaultComboBoxModel(ReportConstants.splitValues("GANTT_DATA_TYPES")));
    ganttDataTypeCombo.setPreferredSize(new Dimension(100, 20));
    ganttDataMappingLabel = new LocalizedLabel("ChartDefinitionPanel.GanttDataMapping");
    // Gantt data mapping table: column 0 picks a Gantt field and column 1 picks the data column
    // that feeds it, and the result is stored as a map through Utils.getMapFromList.
    ganttDataMappingEditor = new CellEditorPanel(this,
        new EditableTable(ganttMappingColumnNames) {
        // The full Gantt field list, with actual start and end dates; it is offered when the Gantt
        // data type matches code 3, the same code for which checkInput requires both actual date
        // fields.
        private String[] ganttColumnNames = new String[] { "Series", "Task", "Status", "Start Date", "End Date", "Actual Start Date",
        "Actual End Date" };
        // The shorter list, used for any other Gantt data type, replaces the actual dates with
        // "Percent Complete".
        private String[] ganttColumnNamesShort = new String[] { "Series", "Task", "Status", "Start Date", "End Date", "Percent Complete" };
          private DefaultCellEditor secondColumnEditor = new DefaultCellEditor(new ComboBoxField());
          private DefaultCellEditor firstColumnEditor = new DefaultCellEditor(new ComboBoxField());

          // Runs after super.onValueChanged each time the table value changes, so the column-name
          // list and the choice of Gantt field list are refreshed on every change. If the Gantt
          // data type is changed while the popup is open, the field list is not updated until the
          // next value change.
          @Override
          public void onValueChanged(Object list) {
            super.onValueChanged(list);
            ( (JComboBox) secondColumnEditor.getComponent()).setEditable(true);
            ( (JComboBox) secondColumnEditor.getComponent()).setModel(ChartDefinitionPanel.this.columnNames == null ?
                            new DefaultComboBoxModel() :
                            new DefaultComboBoxModel(ChartDefinitionPanel.this.columnNames.toArray()));
            // Compares the current combo label with the label of Gantt code 3 rather than
            // comparing codes, so both sides use the same display text.
            if (Utils.checkEquals(ganttDataTypeCombo.getSelectedItem(), ReportConstants.lookupPair("GANTT_DATA_TYPES", String.valueOf(3)))) {
              ((JComboBox) firstColumnEditor.getComponent()).setModel(new DefaultComboBoxModel(ganttColumnNames));
            } else {
              ((JComboBox) firstColumnEditor.getComponent()).setModel(new DefaultComboBoxModel(ganttColumnNamesShort));
            }
            // Column 0 gets the field-name combo and column 1 the editable data-column combo.
            table.getColumnModel().getColumn(0).setCellEditor(
                firstColumnEditor);
            table.getColumnModel().getColumn(1).setCellEditor(
                secondColumnEditor);
            // A click count of 0 lets a cell start editing without extra clicks.
            firstColumnEditor.setClickCountToStart(0);
            secondColumnEditor.setClickCountToStart(0);
          }
        }, true) {
      // A stored mapping arrives as a Map; it is turned into the table's list form first, and the
      // display text is encoded with "," and ";" as separators.
      @Override
      public void setValue(Object data) {
        if (data instanceof Map) {
          data = Utils.getListFromMap( (Map) data);
        }
        super.setValue(data);
        if (data instanceof List) {
          super.setDisplayText(Utils.encodeList( (List) data, ",", ";"));
        }
      }
    };
    ganttDataMappingEditor.setEditOptions(false, true, true);
    ganttDataMappingEditor.setPreferredSize(new Dimension(100, 20));
    dateFormatLabel = new LocalizedLabel("ChartDefinitionPanel.DateFormat");
    dateFormatEditor = new CellEditorPanel(this, new DateFormatPopupComponent());
    dateFormatEditor.setPreferredSize(new Dimension(100, 20));
    completeChartColorLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("ChartDefinitionPanel.CompleteChartColor"));
    ganttCompleteColorChooser = new ColorButton();
    ganttCompleteColorChooser.setPreferredSize(new Dimension(100, 20));
    incompleteChartColorLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("ChartDefinitionPanel.IncompleteChartColor"));
    ganttIncompleteColorChooser = new ColorButton();
    ganttIncompleteColorChooser.setPreferredSize(new Dimension(100, 20));
    statusColorMappingLabel = new LocalizedLabel("ChartDefinitionPanel.StatusColorMapping");
    // The status colour table is built with the report theme when reportEditor is present, and
    // with null otherwise. Its refreshColors is overridden to do nothing.
    statusColorMappingEditor = new CellEditorPanel(this,
        new ColorMappingTable(statusMappingColumnNames,
        reportEditor == null ? null : reportEditor.getReportTheme()) {
          @Override
          public void refreshColors() {
          }
        }, true) {
      @Override
      public void setValue(Object data) {
        if (data instanceof Map) {
          data = Utils.getListFromMap( (Map) data);
        }
        super.setValue(data);
        if (data instanceof List) {
          super.setDisplayText(Utils.encodeList( (List) data, ",", ";"));
        }
      }
    };
    statusColorMappingEditor.setEditOptions(false, true, true);
    statusColorMappingEditor.setPreferredSize(new Dimension(100, 20));
    seriesColorMappingLabel = new LocalizedLabel("ChartDefinitionPanel.SeriesColorMapping");
    // The series colour table is built in the same way; setColumnNames later gives it the current
    // theme for category reports.
    seriesColorMappingEditor = new CellEditorPanel(this,
        new ColorMappingTable(seriesMappingColumnNames,
               reportEditor == null? null : reportEditor.getReportTheme()) {
          @Override
          public void refreshColors() {
          }
        }, true) {
      @Override
      public void setValue(Object data) {
        if (data instanceof Map) {
          data = Utils.getListFromMap( (Map) data);
        }
        super.setValue(data);
        if (data instanceof List) {
          super.setDisplayText(Utils.encodeList( (List) data, ",", ";"));
        }
      }
    };
    seriesColorMappingEditor.setEditOptions(false, true, true);

    // fieldLayoutPanel sits at NORTH of a BorderLayout panel so that it keeps its preferred height
    // instead of stretching, and the outer scroll pane scrolls when the grid is taller than the
    // view.
    fieldLayoutPanel = new BasePanel();
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(fieldLayoutPanel, BorderLayout.NORTH);
    add(new JScrollPane(panel), BorderLayout.CENTER);
  }

  /**
   * Builds the dial colour choosers, start angle and size combos, column mapping table and range
   * table used by the type-21 grid.
   */
  private void createDialComponents() {
    dialBackgroundLabel = new LocalizedLabel("ChartDefinitionPanel.DialBackground");
    dialBackgroundColorChooser = new ColorButton();
    dialBackgroundColorChooser.setPreferredSize(new Dimension(50, 20));
    dialColorLabel = new LocalizedLabel("ChartDefinitionPanel.DialColor");
    dialColorChooser = new ColorButton();
    dialColorChooser.setPreferredSize(new Dimension(50, 20));
    dialPointerColorLabel = new LocalizedLabel("ChartDefinitionPanel.DialPointerColor");
    dialPointerColorChooser = new ColorButton();
    dialPointerColorChooser.setPreferredSize(new Dimension(50, 20));
    dialPointerCapColorLabel = new LocalizedLabel("ChartDefinitionPanel.DialPointerCapColor");
    dialPointerCapColorChooser = new ColorButton();
    dialPointerCapColorChooser.setPreferredSize(new Dimension(50, 20));

    dialStartAngleLabel = new LocalizedLabel("ChartDefinitionPanel.DialStartAngle");
    dialStartAngleCombo = new ComboBoxField(new DefaultComboBoxModel(new String[] { "270", "240", "210", "180", "150", "120", "90", "60", "30" }));
    dialSizeLabel = new LocalizedLabel("ChartDefinitionPanel.DialSize");
    // Sizes are listed as positive strings; loadFromDetails and writeToDetails negate them when
    // they read or store the definition.
    dialSizeCombo = new ComboBoxField(new DefaultComboBoxModel(new String[] { "180", "120", "90", "60", "30" }));
    dialColumnMappingLabel = new LocalizedLabel("ChartDefinitionPanel.DialColumnMapping");
    // Dial column mapping table: column 0 offers the fixed dial fields and column 1 the report's
    // data columns. checkInput requires a "Value" entry once the mapping is not empty.
    dialColumnMappingEditor = new CellEditorPanel(this,
        new EditableTable(dialMappingColumnNames) {
          private String rangeColumnNames[] = new String[] { "Range Start", "Range End", "Value" };
        private DefaultCellEditor textEditor = new DefaultCellEditor(new ComboBoxField());
        private DefaultCellEditor rangeEditor = new DefaultCellEditor(new ComboBoxField(new DefaultComboBoxModel(rangeColumnNames)));

        @Override
        public void onValueChanged(Object list) {
          // The data-column combo is made editable so that names not in columnNames can be typed;
          // its model is rebuilt from columnNames on every value change.
          super.onValueChanged(list);
          ( (JComboBox) textEditor.getComponent()).setEditable(true);
          ( (JComboBox) textEditor.getComponent()).setModel(ChartDefinitionPanel.this.columnNames == null ?
            new DefaultComboBoxModel() :
          new DefaultComboBoxModel(ChartDefinitionPanel.this.columnNames.toArray()));
          table.getColumnModel().getColumn(0).setCellEditor(
              rangeEditor);
          table.getColumnModel().getColumn(1).setCellEditor(
              textEditor);
          rangeEditor.setClickCountToStart(0);
          textEditor.setClickCountToStart(0);
        }
      }, true) {
      // Same Map-to-list conversion and display encoding as the other mapping editors.
      @Override
      public void setValue(Object data) {
        if (data instanceof Map) {
          data = Utils.getListFromMap( (Map) data);
        }
        super.setValue(data);
        if (data instanceof List) {
          super.setDisplayText(Utils.encodeList( (List) data, ",", ";"));
        }
      }
    };
    dialColumnMappingEditor.setEditOptions(false, true, true);
    dialRangesLabel = new LocalizedLabel("ChartDefinitionPanel.DialRanges");
    // Dial range table: start and end come from data columns, the colour is an index into the
    // theme's chart colours, and the gradient is one of the gradientOptions.
    dialRangesEditor = new CellEditorPanel(this, new EditableTable(dialRangeColumnNames) {
      private ComboBoxField colorCombo = new ComboBoxField();
      private ComboCellEditor gradientEditor;
      private ComboCellRenderer gradientRenderer;
      private DefaultCellEditor colorEditor;
      private DefaultCellEditor textEditor;

      {
        // Colour items are the index strings "0" to CHART_COLOR_COUNT - 1, so a stored value is
        // the index of a theme colour, not a colour itself.
        String items[] = new String[ReportTheme.CHART_COLOR_COUNT];
        for (int i = 0; i < items.length; i++) {
          items[i] = String.valueOf(i);
        }
        colorCombo.setModel(new DefaultComboBoxModel(items));
        colorCombo.setRenderer(new DefaultListCellRenderer() {

          // Paints each list entry in the theme colour at its index and labels it with the series
          // caption plus index + 1, so item "0" reads as the caption followed by 1. Index -1, the
          // closed combo's own display, gets the list background and empty text.
          @Override
          public Component getListCellRendererComponent(JList list, Object value, int index,
              boolean isSelected, boolean cellHasFocus) {
            Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // The theme is looked up on every paint, so a theme change on reportEditor appears
            // without rebuilding the combo; a default ReportTheme is used when none is available.
            ReportTheme theme = reportEditor == null ? null : reportEditor.getReportTheme();
            if (theme == null) {
              theme = new ReportTheme();
            }
            if (index >= 0) {
              comp.setBackground(theme.getChartColor(index));
            } else {
              comp.setBackground(list.getBackground());
            }
             // Selection colours are applied after the theme colour, so a highlighted entry shows
             // the list's selection colours instead of its chart colour.
             if (isSelected) {
               comp.setBackground(list.getSelectionBackground());
               comp.setForeground(list.getSelectionForeground());
             }
             ( (JLabel) comp).setOpaque(true);
             if (index >= 0) {
               ( (JLabel) comp).setText(SMDResourceBundle.getInstance().getLabel("ChartDefinitionPanel.ChartSeries") + (index + 1));
             } else {
               ( (JLabel) comp).setText("");
             }
            return comp;
          }

        });
        // The gradient editor and renderer both use gradientOptions, so the cell shows a display
        // label while the stored value stays "1", "2" or "3".
        gradientEditor = new ComboCellEditor(gradientOptions);
        gradientRenderer = new ComboCellRenderer(gradientOptions);
        colorEditor = new DefaultCellEditor(colorCombo);
        textEditor = new DefaultCellEditor(new ComboBoxField());
      }

      // Installs editors after every value change: text combos for columns 0 and 1, the colour
      // index combo for column 2 and the gradient combo for column 3, with a custom renderer for
      // the colour column.
      @Override
      public void onValueChanged(Object list) {
        super.onValueChanged(list);
        ( (JComboBox) textEditor.getComponent()).setEditable(true);
        ( (JComboBox) textEditor.getComponent()).setModel(ChartDefinitionPanel.this.columnNames == null ?
                        new DefaultComboBoxModel() :
                        new DefaultComboBoxModel(ChartDefinitionPanel.this.columnNames.toArray()));
        table.getColumnModel().getColumn(0).setCellEditor(
            textEditor);
        table.getColumnModel().getColumn(1).setCellEditor(
            textEditor);
        table.getColumnModel().getColumn(2).setCellEditor(
            colorEditor);
        table.getColumnModel().getColumn(2).setCellRenderer(
            new DefaultTableCellRenderer() {
          @Override
          public Component getTableCellRendererComponent(JTable table,
              Object value, boolean isSelected, boolean hasFocus, int row,
              int col) {
            Component c = super.getTableCellRendererComponent(table, value, isSelected,
                hasFocus, row, col);
            // The colour cell holds an index string and is shown as the series caption plus index
            // + 1; for example, "2" is shown with 3. A value that is not a decimal string makes
            // Integer.parseInt throw.
            if (value != null) {
              ( (JLabel) c).setText(SMDResourceBundle.getInstance().getLabel("ChartDefinitionPanel.ChartSeries") +
                  (Integer.parseInt( (String) value) + 1));
            }
            return c;
          }
        });
        table.getColumnModel().getColumn(3).setCellEditor(
            gradientEditor);
        table.getColumnModel().getColumn(3).setCellRenderer(
            gradientRenderer);
        colorEditor.setClickCountToStart(0);
        textEditor.setClickCountToStart(0);
      }

    }, true) {
      // This editor expects a List or null; any other type fails the cast. Unlike the mapping
      // editors, it stores the list as given, with no Map conversion.
      @Override
      public void setValue(Object data) {
        super.setValue(data);
        super.setDisplayText(Utils.encodeList( (List) data, ",", ";"));
      }
    };
    dialRangesEditor.setEditOptions(false, true, true);
  }

  /**
   * Stores the names read by the mapping and range tables the next time their value changes. For
   * category reports it also gives the series colour table the current theme and asks it to
   * refresh; reportEditor must not be null here.
   */
  public void setColumnNames(List<String> columnNames) {
    this.columnNames = columnNames;
    if (SMDUtils.isCategoryChart(reportEditor.getReportType())) {
      ((ColorMappingTable)seriesColorMappingEditor.getHandler()).setReportTheme(reportEditor.getReportTheme());
      ((ColorMappingTable)seriesColorMappingEditor.getHandler()).refreshColors();
    }
  }

  /**
   * Reports whether any control differs from the stored definition. It uses the same sentinel and
   * code conversions as writeToDetails, so loading and then checking without edits gives false.
   */
  public boolean isModified(AdminReportDetails details) {
    ChartReportDefinition chartReportDefinition = details.getChartReportDefinition();

    // Text is compared with checkEqualsIgnoreNull, flags directly, and combo labels after mapping
    // back to codes. Colour maps are compared through encodeMap strings, the Gantt mapping as
    // maps, dial ranges through encodeList, and dial size after negating the selection. Numeric
    // combos are parsed with Integer.parseInt, which throws NumberFormatException when the
    // selection is null or not a decimal integer.
    return !Utils.checkEqualsIgnoreNull(details.getChartReportDefinition().getDomainAxisLabel(), domainAxisLabelField.getText())
        || !Utils.checkEqualsIgnoreNull(details.getChartReportDefinition().getRangeAxisLabel(), rangeAxisLabelField.getText())
        || !Utils.checkEqualsIgnoreNull(details.getChartReportDefinition().getSecondaryRangeAxisLabel(), secondaryRangeAxisLabelField.getText())
        || !Utils.checkEqualsIgnoreNull(
                   details.getChartReportDefinition().getVerticalLabelThreshold() == -1 ? null :
                      String.valueOf(details.getChartReportDefinition().getVerticalLabelThreshold()),
                      verticalLabelThresholdField.getText())
        || (chartReportDefinition.isShowScrollPane() != scrollPaneCheckBox.isSelected())
        || (chartReportDefinition.isShowPercentLabels() != percentLabelsCheckBox.isSelected())
        || (chartReportDefinition.isShowNameLabels() != nameLabelsCheckBox.isSelected())
        || (chartReportDefinition.isShowValueLabels() != valueLabelsCheckBox.isSelected())
        || (chartReportDefinition.isHideDomainAxisLabel() != hideDomainLabelCheckBox.isSelected())
        || (chartReportDefinition.isHideRangeAxisLabel() != hideRangeLabelCheckBox.isSelected())
        || (chartReportDefinition.isHideSecondaryRangeAxisLabel() != hideSecRangeLabelCheckBox.isSelected())
        || (chartReportDefinition.getChartDisplayScale() != Integer.parseInt( (String) chartDisplayScaleCombo.getSelectedItem()))
        || (chartReportDefinition.getDataType() !=
            Utils.getInt(ReportConstants.lookupPairAlt("CHART_DATA_TYPES", (String) dataTypeEditor.getValue())))
        || (chartReportDefinition.getLegendPosition() !=
            Utils.getInt(ReportConstants.lookupPairAlt("LEGEND_POSITION", (String) legendPositionCombo.getSelectedItem())))
        || !Utils.checkEqualsIgnoreNull(chartReportDefinition.getLowerBound(), lowerBoundField.getText())
        || !Utils.checkEqualsIgnoreNull(chartReportDefinition.getUpperBound(), upperBoundField.getText())
        || !Utils.checkEqualsIgnoreNull(String.valueOf(details.getChartReportDefinition().getMaximumRows()), maxRowsField.getText().length() == 0 ? "0" : maxRowsField.getText())
        || !Utils.checkEqualsIgnoreNull(details.getChartReportDefinition().getContainedCriticalLabel(), containedCriticalField.getText())
        || (details.getChartReportDefinition().getTopN() != getTopNValue())
        || chartReportDefinition.isTopNAscending() != topNAscendingCheckBox.isSelected()
        || (details.getChartReportDefinition().getPlotSize() !=
            Integer.parseInt( (String) (plotSizeCombo.getSelectedItem())))
        || (details.getChartReportDefinition().getPlotLineSize() !=
            Integer.parseInt( (String) (plotLineSizeCombo.getSelectedItem())))
        || !Utils.checkEqualsIgnoreNull(chartReportDefinition.getPlotType(),
        ReportConstants.lookupPairAlt("PLOT_TYPES", (String) plotTypeCombo.getSelectedItem()))
        || (chartReportDefinition.isWrapLabels() != wrapLabelsCheckBox.isSelected())
        || (chartReportDefinition.isConvertNullToZero() != convertNullToZeroCheckBox.isSelected())
        || (chartReportDefinition.isAutoAdjustRangeAxis() != autoAdjustRangeAxisCheckBox.isSelected())
        || (chartReportDefinition.isShowSeriesFilter() != showSeriesFilterCheckBox.isSelected())
        || !Utils.checkEqualsIgnoreNull(details.getChartReportDefinition().getMaxLabelLength() == -1 ? null : String.valueOf(details.getChartReportDefinition().getMaxLabelLength()), maxLabelLengthField.getText())
        || (chartReportDefinition.getGanttDataType() !=
            Integer.parseInt(ReportConstants.lookupPairAlt("GANTT_DATA_TYPES", (String) ganttDataTypeCombo.getSelectedItem())))
        || !Utils.checkEquals(chartReportDefinition.getGanttDataMapping(), Utils.getMapFromList( (List) ganttDataMappingEditor.getValue()))
        || !Utils.checkEquals(chartReportDefinition.getGanttChartCompleteColor(), ganttCompleteColorChooser.getColor())
        || !Utils.checkEquals(chartReportDefinition.getGanttChartIncompleteColor(), ganttIncompleteColorChooser.getColor())
        || !Utils.checkEqualsIgnoreNull(chartReportDefinition.getGanttDateFormat(), dateFormatEditor.getValue())
        || !Utils.checkEquals(Utils.encodeMap(chartReportDefinition.getStatusColorMapping(), "^~", "^:"),
        Utils.encodeMap(Utils.getMapFromList( (List) statusColorMappingEditor.getValue()), "^~", "^:"))
        || !Utils.checkEquals(chartReportDefinition.getDialBackground(), dialBackgroundColorChooser.getColor())
        || !Utils.checkEquals(chartReportDefinition.getDialColor(), dialColorChooser.getColor())
        || !Utils.checkEquals(chartReportDefinition.getDialPointerColor(), dialPointerColorChooser.getColor())
        || !Utils.checkEquals(chartReportDefinition.getDialPointerCapColor(), dialPointerCapColorChooser.getColor())
        || !Utils.checkEqualsIgnoreNull(Utils.encodeList(chartReportDefinition.getDialRanges(), ",", ";"),
        Utils.encodeList( (List) dialRangesEditor.getValue(), ",", ";"))

        || !Utils.checkEqualsIgnoreNull(Utils.encodeMap(chartReportDefinition.getDialColumnMapping(), "^~", "^:"),
        Utils.encodeMap(Utils.getMapFromList( (List) dialColumnMappingEditor.getValue()), "^~", "^:"))
        || (chartReportDefinition.getDialStartAngle() !=
            Utils.getInt( (String) dialStartAngleCombo.getSelectedItem()))
        || (chartReportDefinition.getDialSize() !=
            -1 * Utils.getInt( (String) dialSizeCombo.getSelectedItem()))
        || !Utils.checkEquals(Utils.encodeMap(chartReportDefinition.getSeriesColorMapping(), "^~", "^:"),
        Utils.encodeMap(Utils.getMapFromList( (List) seriesColorMappingEditor.getValue()), "^~", "^:"));
  }

  /**
   * Copies every control into the definition, whatever the chart type, so hidden controls also
   * write back the values loaded into them.
   */
  public void writeToDetails(AdminReportDetails details) {
    ChartReportDefinition chartReportDefinition = details.getChartReportDefinition();
    chartReportDefinition.setDomainAxisLabel(domainAxisLabelField.getText());
    chartReportDefinition.setRangeAxisLabel(rangeAxisLabelField.getText());
    chartReportDefinition.setSecondaryRangeAxisLabel(secondaryRangeAxisLabelField.getText());
    // An empty threshold field is stored as -1, and any other text is parsed as an integer.
    chartReportDefinition.setVerticalLabelThreshold(Utils.checkNullEmpty(verticalLabelThresholdField.getText()) ? -1 : Integer.parseInt(verticalLabelThresholdField.getText()));
    // The data type label from the popup is mapped back to its code and parsed, which requires the
    // label to be one of the CHART_DATA_TYPES labels.
    chartReportDefinition.setDataType(Integer.parseInt(ReportConstants.lookupPairAlt("CHART_DATA_TYPES", (String) dataTypeEditor.getValue())));
    chartReportDefinition.setShowValueLabels(valueLabelsCheckBox.isSelected());
    chartReportDefinition.setShowNameLabels(nameLabelsCheckBox.isSelected());
    chartReportDefinition.setShowPercentLabels(percentLabelsCheckBox.isSelected());
    chartReportDefinition.setShowScrollPane(scrollPaneCheckBox.isSelected());
    chartReportDefinition.setChartDisplayScale(Integer.parseInt( (String) (chartDisplayScaleCombo.getSelectedItem())));
    chartReportDefinition.setHideDomainAxisLabel(hideDomainLabelCheckBox.isSelected());
    chartReportDefinition.setHideRangeAxisLabel(hideRangeLabelCheckBox.isSelected());
    chartReportDefinition.setHideSecondaryRangeAxisLabel(hideSecRangeLabelCheckBox.isSelected());
    chartReportDefinition.setContainedCriticalLabel(containedCriticalField.getText());
    chartReportDefinition.setLegendPosition(Integer.parseInt(ReportConstants.lookupPairAlt("LEGEND_POSITION",
        (String) legendPositionCombo.getSelectedItem())));
    chartReportDefinition.setLowerBound(lowerBoundField.getText());
    chartReportDefinition.setUpperBound(upperBoundField.getText());
    // An empty max rows field is stored as 0, the same value loadFromDetails shows as empty.
    chartReportDefinition.setMaximumRows(Utils.checkNullEmpty(maxRowsField.getText()) ? 0 : Integer.parseInt(maxRowsField.getText()));
    chartReportDefinition.setTopN(getTopNValue());
    chartReportDefinition.setTopNAscending(topNAscendingCheckBox.isSelected());
    chartReportDefinition.setPlotType(ReportConstants.lookupPairAlt("PLOT_TYPES", (String) plotTypeCombo.getSelectedItem()));
    chartReportDefinition.setPlotSize(Integer.parseInt( (String) (plotSizeCombo.getSelectedItem())));
    chartReportDefinition.setPlotLineSize(Integer.parseInt( (String) (plotLineSizeCombo.getSelectedItem())));
    chartReportDefinition.setWrapLabels(wrapLabelsCheckBox.isSelected());
    chartReportDefinition.setConvertNullToZero(convertNullToZeroCheckBox.isSelected());
    chartReportDefinition.setMaxLabelLength(Utils.checkNullEmpty(maxLabelLengthField.getText()) ? -1 : Integer.parseInt(maxLabelLengthField.getText()));
    chartReportDefinition.setGanttDataType(Utils.getInt(ReportConstants.lookupPairAlt("GANTT_DATA_TYPES", (String) ganttDataTypeCombo.getSelectedItem())));
    // Mapping tables hold lists while the definition holds maps, so each mapping is converted back
    // with Utils.getMapFromList.
    chartReportDefinition.setGanttDataMapping(Utils.getMapFromList( (List) ganttDataMappingEditor.getValue()));
    chartReportDefinition.setGanttChartIncompleteColor(ganttIncompleteColorChooser.getColor());
    chartReportDefinition.setGanttChartCompleteColor(ganttCompleteColorChooser.getColor());

    chartReportDefinition.setGanttDateFormat((String) dateFormatEditor.getValue());
    chartReportDefinition.setStatusColorMapping(Utils.getMapFromList( (List) statusColorMappingEditor.getValue()));
    chartReportDefinition.setDialBackground(dialBackgroundColorChooser.getColor());
    chartReportDefinition.setDialRanges( (List) dialRangesEditor.getValue());
    chartReportDefinition.setDialColumnMapping(Utils.getMapFromList( (List) dialColumnMappingEditor.getValue()));
    chartReportDefinition.setDialStartAngle(Utils.getInt( (String) dialStartAngleCombo.getSelectedItem()));
    // The selected size is negated before it is stored; for example, "120" is stored as -120.
    chartReportDefinition.setDialSize(-1 * Utils.getInt( (String) dialSizeCombo.getSelectedItem()));
    chartReportDefinition.setDialColor(dialColorChooser.getColor());
    chartReportDefinition.setDialPointerColor(dialPointerColorChooser.getColor());
    chartReportDefinition.setDialPointerCapColor(dialPointerCapColorChooser.getColor());
    chartReportDefinition.setAutoAdjustRangeAxis(autoAdjustRangeAxisCheckBox.isSelected());
    chartReportDefinition.setShowSeriesFilter(showSeriesFilterCheckBox.isSelected());
    chartReportDefinition.setSeriesColorMapping(Utils.getMapFromList( (List)seriesColorMappingEditor.getValue()));
  }

  /**
   * Validates only the current report type: for type 27 the Gantt mapping, and for type 21 the
   * dial column mapping. Each check applies only when the mapping is not empty. The first missing
   * entry shows its message and returns false; every other case returns true.
   */
  public boolean checkInput() {
    int chartType = reportEditor.getReportType();
    if (chartType == 27) {

      int ganttDataType = Utils.getInt(ReportConstants.lookupPairAlt("GANTT_DATA_TYPES", (String) ganttDataTypeCombo.getSelectedItem()));
      Map mapping = Utils.getMapFromList((List) ganttDataMappingEditor.getValue());
      String errorMessage = null;
      // Checks run in this order: Task, Start Date, End Date, then Series for Gantt type 2, then
      // both actual dates for Gantt type 3. A mapping without Task reports only the Task error,
      // even if other entries are also missing.
      if (!Utils.checkNullEmpty(mapping)) {
        if (Utils.checkNullEmpty(mapping.get("Task"))) {
          errorMessage = "ChartDefinitionPanel.EmptyTask";
        } else if (Utils.checkNullEmpty(mapping.get("Start Date"))) {
          errorMessage = "ChartDefinitionPanel.EmptyStartDate";
        } else if (Utils.checkNullEmpty(mapping.get("End Date"))) {
          errorMessage = "ChartDefinitionPanel.EmptyEndDate";
        } else if (ganttDataType == 2 &&
                   Utils.checkNullEmpty(mapping.get("Series"))) {
          errorMessage = "ChartDefinitionPanel.EmptySeries";
        } else if (ganttDataType == 3 &&
                   (Utils.checkNullEmpty(mapping.get("Actual Start Date")) ||
                   Utils.checkNullEmpty(mapping.get("Actual End Date")))) {
          errorMessage = "ChartDefinitionPanel.EmptyActualDates";
        }
        // errorMessage holds a resource key, which is passed to DialogUtils.showMessage with this
        // panel as the parent.
        if (errorMessage != null) {
          com.prinonex.ui.DialogUtils.showMessage(this, errorMessage);
          return false;
        }
      }
    }
    if(chartType == 21){
      Map mapping = Utils.getMapFromList((List) dialColumnMappingEditor.getValue());
      String errorMessage = null;
      // An empty dial mapping passes; a mapping that has entries must include "Value".
      if (!Utils.checkNullEmpty(mapping)) {
        if(Utils.checkNullEmpty(mapping.get("Value"))){
          errorMessage = "ChartDefinitionPanel.EmptyDialValue";
        }
        if (errorMessage != null) {
          com.prinonex.ui.DialogUtils.showMessage(this, errorMessage);
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Text fields are set read-only through setEditable, while maxLabelLengthField, combos,
   * checkboxes and colour buttons go through setEnabled.
   */
  @Override
  public void setEnabled(boolean enabled) {
    nameLabelsCheckBox.setEnabled(enabled);
    valueLabelsCheckBox.setEnabled(enabled);
    percentLabelsCheckBox.setEnabled(enabled);
    scrollPaneCheckBox.setEnabled(enabled);
    hideDomainLabelCheckBox.setEnabled(enabled);
    hideRangeLabelCheckBox.setEnabled(enabled);
    hideSecRangeLabelCheckBox.setEnabled(enabled);
    domainAxisLabelField.setEditable(enabled);
    rangeAxisLabelField.setEditable(enabled);
    secondaryRangeAxisLabelField.setEditable(enabled);
    verticalLabelThresholdField.setEditable(enabled);
    chartDisplayScaleCombo.setEnabled(enabled);
    // Only the data type editor passes the flag in both of the last two edit options; the table
    // editors keep the middle option true and pass the flag last.
    dataTypeEditor.setEditOptions(false, enabled, enabled);
    dialBackgroundColorChooser.setEnabled(enabled);
    dialRangesEditor.setEditOptions(false, true, enabled);
    legendPositionCombo.setEnabled(enabled);
    maxRowsField.setEditable(enabled);
    topNCombo.setEnabled(enabled);
    topNAscendingCheckBox.setEnabled(enabled);
    plotTypeCombo.setEnabled(enabled);
    plotSizeCombo.setEnabled(enabled);
    plotLineSizeCombo.setEnabled(enabled);
    wrapLabelsCheckBox.setEnabled(enabled);
    convertNullToZeroCheckBox.setEnabled(enabled);
    autoAdjustRangeAxisCheckBox.setEnabled(enabled);
    showSeriesFilterCheckBox.setEnabled(enabled);
    maxLabelLengthField.setEnabled(enabled);
    ganttDataTypeCombo.setEnabled(enabled);
    ganttDataMappingEditor.setEditOptions(false, true, enabled);
    statusColorMappingEditor.setEditOptions(false, true, enabled);
    ganttCompleteColorChooser.setEnabled(enabled);
    ganttIncompleteColorChooser.setEnabled(enabled);
    seriesColorMappingEditor.setEditOptions(false, true, enabled);
  }

  /**
   * Turns the top-N combo into the stored count. Null or "All", matched without regard to case,
   * gives -1; any other choice is parsed, so "10" gives 10.
   */
  public int getTopNValue() {
    String value = (String)topNCombo.getSelectedItem();
    if(value == null || "All".equalsIgnoreCase(value)){
      return -1;
    }
    return Integer.parseInt(value);
  }

  /**
   * Popup editor for the chart data type: a combo of CHART_DATA_TYPES labels with a preview image
   * that follows the selection.
   */
  private static class ChartDataTypePanel extends JPanel implements CellEditorPanel.EditorHandler {
    private JComboBox typeCombo;
    private JLabel previewLabel;

    public ChartDataTypePanel() {
      buildUi();
    }

    private void buildUi() {
      JLabel typeLabel = new LocalizedLabel("ChartDefinitionPanel.DataType");
      typeCombo = new ComboBoxField(new DefaultComboBoxModel(ReportConstants.splitValues("CHART_DATA_TYPES")));
      typeCombo.setPreferredSize(new Dimension(200, 20));
      // Every action on the combo, including the selection made by onValueChanged, refreshes the
      // preview.
      typeCombo.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          updatePreview();
        }
      });
      JPanel previewPanel = new BasePanel(new BorderLayout());
      DialogUtils.setTitledBorder(previewPanel, SMDResourceBundle.getInstance().getLabel("ChartDefinitionPanel.dataTypePreview"));
      previewLabel = new JLabel();
      previewPanel.add(previewLabel);
      GridItem.addAll(this,
          new GridItem[] {
          new GridItem(typeLabel, 0, 0, 1, 1, 0, 0,
          GridBagConstraints.NORTH, GridBagConstraints.NONE, GridItem.DEFAULT_INSETS, 0, 0),
          new GridItem(typeCombo, 1, 0, 2, 1, 1.0, 0,
          GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, GridItem.TRAILING_INSETS, 0, 0),
          new GridItem(previewPanel, 0, 1, 3, 3, 1.0, 1.0,
          GridBagConstraints.CENTER, GridBagConstraints.BOTH, GridItem.TRAILING_INSETS, 0, 0),
      });
      setPreferredSize(new Dimension(435, 375));
    }

    /**
     * Maps the selected data type code to a preview image key. Codes 0 to 4 each have a key, and
     * code 3 uses the group-series key while code 4 uses the group-category key. Any other code
     * leaves the key null.
     */
    private void updatePreview() {
      int dataType = Utils.getInt(ReportConstants.lookupPairAlt("CHART_DATA_TYPES",
          (String) typeCombo.getSelectedItem()));
      String key = null;
      if (dataType == 0) {
        key = "DataTypeDefaultPreview";
      } else if (dataType == 1) {
        key = "DataTypeCategoryPreview";
      } else if (dataType == 2) {
        key = "DataTypeSeriesPreview";
      } else if (dataType == 4) {
        key = "DataTypeGroupCategoryPreview";
      } else if (dataType == 3) {
        key = "DataTypeGroupSeriesPreview";
      }
      // The icon is looked up by key in the resource bundle, and the panel is validated so that
      // the label resizes to the new image.
      ImageIcon icon = DialogUtils.getIcon(SMDResourceBundle.getInstance(), key);
      previewLabel.setIcon(icon);
      validate();
    }

    /**
     * The owning CellEditorPanel passes the stored label; it is selected as a string.
     */
    public void onValueChanged(Object value) {
      typeCombo.setSelectedItem(Utils.getString(value));
    }

    /**
     * Returns the display label rather than a code; ChartDefinitionPanel maps it to a code with
     * lookupPairAlt.
     */
    public Object getValue() {
      return typeCombo.getSelectedItem();
    }

    public Component getComponent() {
      return this;
    }

    public void attach(CellEditorPanel owner) {
    }

    /**
     * Every selection is accepted, because the combo offers only listed labels.
     */
    public boolean isValueValid() {
      return true;
    }
  }
}
