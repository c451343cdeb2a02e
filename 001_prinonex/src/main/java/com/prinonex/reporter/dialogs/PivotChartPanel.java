/*
 * Builds a small form with two combo boxes, one for the chart measure and one for the chart type,
 * and converts between their selections and a PivotChartConfiguration. The constructor lays the
 * controls out in a separate content panel, which getComponent hands to callers. setConfiguration
 * pushes a configuration, or defaults for null, into the combos, and getConfiguration reads them
 * back into a new object. Chart types are numeric codes in the configuration and labels in the
 * combo, translated both ways through OptionCatalog's REPORT_CHART_TYPES list.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.common.PivotChartConfiguration;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.ui.CodeComboBox;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.OptionCatalog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PivotChartPanel extends JPanel
{
	private JComboBox measureCombo;

    private JComboBox chartTypeCombo;

    private JPanel contentPanel;

    /**
     * Chart-type codes offered in the combo, in display order; buildLayout turns each into its
     * REPORT_CHART_TYPES label, so the combo holds labels and never these numbers.
     */
    private static final int[] CHART_TYPE_CODES = new int[]{20, 12, 11, 14, 13, 16, 15};

    public PivotChartPanel()
    {
        buildLayout();
    }

    /** Build the main layout */
    public void buildLayout()
    {
        // Controls go into contentPanel rather than into this JPanel itself, so callers must embed
        // the component returned by getComponent.
        this.contentPanel = new JPanel(new BorderLayout());
        this.contentPanel.setPreferredSize(new Dimension(450, 500));

        JPanel innerPanel = new JPanel();
        JLabel measureLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("PivotChartComponent.Measure"));
        JLabel chartTypeLabel = new JLabel(SMDResourceBundle.getInstance().getLabel("PivotChartComponent.ChartType"));

        this.measureCombo = new CodeComboBox(new DefaultComboBoxModel(PivotConfigPanel.getSortMeasureLabels()));

        String[] list = new String[CHART_TYPE_CODES.length];

        for (int i = 0; i < PivotChartPanel.CHART_TYPE_CODES.length; i++)
        {
            list[i] = OptionCatalog.toLabel("REPORT_CHART_TYPES",
                String.valueOf(PivotChartPanel.CHART_TYPE_CODES[i]));
        }

        this.chartTypeCombo = new CodeComboBox(new DefaultComboBoxModel(list));

        this.chartTypeCombo.setSelectedItem(
            OptionCatalog.toLabel("REPORT_CHART_TYPES", String.valueOf(18)));

        // Chart type sits in grid row 0 and measure in row 1, so chart type shows on top despite
        // the array order; both combos span two columns with weight 1.0 and take all extra width.
        GridItem.layoutItems(innerPanel, new GridItem[]{

        // Measure and chart type
            new GridItem(
                measureLabel, 0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, 0, GridItem.LABEL_INSETS, 0, 0),
            new GridItem(
                measureCombo, 1, 1, 2, 1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                GridItem.DEFAULT_INSETS, 0, 0),
            new GridItem(
                chartTypeLabel, 0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, 0, GridItem.LABEL_INSETS, 0, 0),
            new GridItem(
                chartTypeCombo, 1, 0, 2, 1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                GridItem.DEFAULT_INSETS, 0, 0)});

        contentPanel.add(innerPanel, BorderLayout.NORTH);
    }

    /** Get the pivot popup component */
    public Component getComponent()
    {
        return contentPanel;
    }

    /** Set the given configuration in the ui */
    public void setConfiguration(PivotChartConfiguration config)
    {
        if (config == null)
        {
            measureCombo.setSelectedIndex(0);
            chartTypeCombo.setSelectedItem(
                OptionCatalog.toLabel("REPORT_CHART_TYPES", String.valueOf(18)));
        }
        else
        {
            // The combo index is the measure column plus one, so column -1 selects entry 0 and
            // column 2 selects entry 3; getConfiguration subtracts the same one.
            measureCombo.setSelectedIndex(config.getChartMeasureColumn() + 1);
            this.chartTypeCombo.setSelectedItem(OptionCatalog.toLabel("REPORT_CHART_TYPES", String.valueOf(config.getChartType())));
        }
    }

    /** Get the configuration currently set in the component */
    public PivotChartConfiguration getConfiguration()
    {
        PivotChartConfiguration config = new PivotChartConfiguration();

        config.setChartMeasureColumn(this.measureCombo.getSelectedIndex() - 1);
        // The selected label is mapped back to its code and parsed as an int; parseInt throws
        // NumberFormatException if that code is null or not numeric.
        config.setChartType(Integer.parseInt(OptionCatalog.toCode("REPORT_CHART_TYPES", (String) this.chartTypeCombo.getSelectedItem())));

        return config;
    }
}
