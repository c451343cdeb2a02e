/*
 * Pages or trims the columns of a category chart, keeping the primary dataset and the secondary
 * dataset at plot index 1 in step. Paging state lives in each FilteredCategoryDataset as a column
 * offset and a column limit, where -1 means no limit. setStartRow and setPageSize always apply one
 * value to both datasets so their columns line up. onRowRangeChanged either trims both datasets to
 * a chosen "low-high" range, or rebuilds the primary dataset and, when it has more columns than
 * the row cap, pages it and adds a clickable label whose popup moves between pages. Other helpers
 * colour series from the report theme, add a visibility checkbox per line series, and drill down
 * to an explorer report.
 */
package com.prinonex.reporter.chart;

import com.prinonex.common.ChartReportDefinition;
import com.prinonex.common.DataFormatException;
import com.prinonex.common.GraphicalExplorerConfig;
import com.prinonex.common.MasterKeyDetails;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.ReportTheme;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.reporter.dialogs.ReportPeer;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.dialogs.GraphicalExplorer;
import com.prinonex.reporter.dialogs.ReportUtils;
import com.prinonex.ui.PaintedPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;

/**
 * Subclasses build the concrete chart in createChart, and chartMode selects how onRowRangeChanged
 * rebuilds the primary dataset.
 */
public abstract class CategoryChartView extends ChartView {

    /**
     * Mode values for the two-argument constructor; in the shown code only CHART_MODE_3 and
     * CHART_MODE_4 are treated differently, in onRowRangeChanged.
     */
    public static final int CHART_MODE_1 = 1;
    public static final int CHART_MODE_2 = 2;
    public static final int CHART_MODE_3 = 3;
    public static final int CHART_MODE_4 = 4;
    public static final int CHART_MODE_5 = 5;
    public static final int CHART_MODE_6 = 6;
    public static final int CHART_MODE_7 = 7;

    /**
     * Primary dataset whose column offset and limit drive paging; onRowRangeChanged may replace it
     * and always installs it as the plot's first dataset.
     */
    protected ChartReportUtils.FilteredCategoryDataset pagedDataset;
    /**
     * Header label shown while paging is active; choosing a range clears the whole header panel,
     * which removes it again.
     */
    protected JLabel bigResultsetLabel;
    /**
     * Supplies the per-report row cap read in onRowRangeChanged, so it must be set before that
     * method reaches its unpaged branch.
     */
    protected ChartReportDefinition reportDefinition;
    /**
     * Stays CHART_MODE_1 when the one-argument constructor is used.
     */
    private int chartMode = CHART_MODE_1;

    public CategoryChartView(ApplicationContext applicationContext) {
        super(applicationContext);
    }

    public CategoryChartView(int chartMode, ApplicationContext applicationContext) {
        super(applicationContext);
        this.chartMode = chartMode;
    }

    public int getChartMode() {
        return chartMode;
    }

    @Override
    public void refreshContent() throws DataFormatException {
        super.refreshContent();
    }

    /**
     * Passing true switches off auto-range-includes-zero on the primary range axis, and on the
     * secondary axis at index 1 when it exists, so the axis may start away from zero; false forces
     * zero into the range. Both casts require NumberAxis instances.
     */
    protected void setRangeIncludesZero(CategoryPlot plot, boolean range) {
        ((NumberAxis)plot.getRangeAxis()).setAutoRangeIncludesZero(!range);
        if (plot.getRangeAxis(1) != null) {
            ((NumberAxis)plot.getRangeAxis(1)).setAutoRangeIncludesZero(!range);
        }
    }

    /**
     * The secondary dataset is coloured first, then the paged one; a null dataset is skipped, so
     * either may be absent.
     */
    protected void applyColors(Map<String, String> seriesColors,
            ChartReportUtils.FilteredCategoryDataset secondaryDataset, CategoryItemRenderer secondaryRenderer,
            ChartReportUtils.FilteredCategoryDataset pagedDataset, CategoryItemRenderer pagedRenderer) {
        if (secondaryDataset != null) {
            applySeriesColors(seriesColors, secondaryDataset, secondaryRenderer);
        }
        if (pagedDataset != null) {
            applySeriesColors(seriesColors, pagedDataset, pagedRenderer);
        }
    }

    /**
     * For every series row key, scans all keys of the colour map, matching them while ignoring
     * case; the mapped string is parsed to an int and used as an index into the report theme's
     * chart colours. If two keys differ only in case, both match, and the one later in the set's
     * iteration order wins. A null renderer leaves the colours unchanged.
     */
    private void applySeriesColors(Map<String, String> seriesColors, ChartReportUtils.FilteredCategoryDataset dataset, CategoryItemRenderer renderer) {
        List rowKeys = dataset.getRowKeys();
        Set keys = seriesColors.keySet();
        ReportTheme theme = ReportUtils.getReportTheme(reportDetails);
        for (int i=0;i<rowKeys.size();i++) {
            Iterator iterator = keys.iterator();
            String serie = (String)rowKeys.get(i);
            while (iterator.hasNext()) {
                String key = (String)iterator.next();
                if (key.equalsIgnoreCase(serie)) {
                    Color color = theme.getChartColor(Utils.getInt(seriesColors.get(key)));
                    if (renderer != null) {
                        // The series index is looked up from the key rather than taken from i, so
                        // the paint lands on the series the renderer knows by that key.
                        renderer.setSeriesPaint(dataset.getRowIndex(serie), color);
                    }
                }
            }
        }
    }

    /**
     * Builds the paging status label. Each click rebuilds a popup whose items depend on the
     * dataset's current offset and limit, and each item updates both datasets and the label text.
     * Every listener captures pageSize, so the step size is fixed for the life of the label.
     */
    protected JLabel createNavigationLabel(final int pageSize) {
        final JLabel label = new JLabel();
        label.setOpaque(true);
        label.setBackground(SMDResourceBundle.getInstance().getColor("DataSizeStatusBackground"));
        label.setForeground(SMDResourceBundle.getInstance().getColor("DataSizeStatusForeground"));
        label.setPreferredSize(new Dimension(100, 25));
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The secondary dataset is fetched at click time, so the menu actions use whatever
                // sits at plot index 1 when the menu opens.
                final ChartReportUtils.FilteredCategoryDataset dataset = (ChartReportUtils.FilteredCategoryDataset)((CategoryPlot)chart.getPlot()).getDataset(1);
                JPopupMenu menu = new JPopupMenu();
                final int savedColumnCount = pagedDataset.getSavedColumnCount();
                // "Next" is offered only while a limit is set and that limit is below the saved
                // total. Example: pageSize 50, 120 saved columns and limit 50 give a "next min(50,
                // 70) = 50" item.
                if (pagedDataset.getColumnLimit() != -1 && (pagedDataset.getColumnLimit() < savedColumnCount)) {
                    JMenuItem menuItem = new JMenuItem(
                            MessageFormat.format(SMDResourceBundle.getInstance().getMenu("ReportView.ShowNextRecords"),
                                    String.valueOf(Math.min(pageSize, savedColumnCount - pagedDataset.getColumnLimit()))));
                    menuItem.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            // The limit acts as an end column index rather than a count.
                            // Continuing the example, offset 0 becomes 50 and, since 100 < 119,
                            // the limit becomes 100, so the label reads 51 to 100 of 120. The next
                            // click moves the offset to 100 and, since 150 is not below 119,
                            // clamps the limit to 120.
                            setStartRow(pagedDataset, dataset, pagedDataset.getColumnOffset() + pageSize);
                            if (pagedDataset.getColumnLimit() + pageSize < savedColumnCount - 1) {
                                setPageSize(pagedDataset, dataset, pagedDataset.getColumnLimit() + pageSize);
                            } else {
                                setPageSize(pagedDataset, dataset, savedColumnCount);
                            }
                            // Re-installs both datasets on the plot so the chart redraws with the
                            // new window.
                            ChartReportUtils2.setPlotDatasets((CategoryPlot)chart.getPlot(), pagedDataset, dataset);
                            label.setText(MessageFormat.format(
                                    SMDResourceBundle.getInstance().getMessage("ReportChartView.BigResultsetWarning"),
                                    String.valueOf(pagedDataset.getColumnOffset() + 1),
                                    String.valueOf(pagedDataset.getColumnLimit()),
                                    String.valueOf(pagedDataset.getSavedColumnCount())));
                        }
                    });
                    menu.add(menuItem);
                }
                // "Previous" makes the old offset the new end and steps the offset back by
                // pageSize, floored at 0. Example: offset 100 with pageSize 50 gives offset 50 and
                // limit 100, shown as 51 to 100.
                if (pagedDataset.getColumnOffset() > 0) {
                    JMenuItem menuItem = new JMenuItem(
                            MessageFormat.format(SMDResourceBundle.getInstance().getMenu("ReportView.ShowPreviousRecords"),
                                    String.valueOf(pageSize)));
                    menuItem.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            // The limit is set before the offset changes because it is read from
                            // the current offset.
                            setPageSize(pagedDataset, dataset, pagedDataset.getColumnOffset());
                            if (pagedDataset.getColumnOffset() - pageSize > 0) {
                                setStartRow(pagedDataset, dataset, pagedDataset.getColumnOffset() - pageSize);
                            } else {
                                setStartRow(pagedDataset, dataset, 0);
                            }
                            ChartReportUtils2.setPlotDatasets((CategoryPlot)chart.getPlot(), pagedDataset, dataset);
                            label.setText(MessageFormat.format(
                                    SMDResourceBundle.getInstance().getMessage("ReportChartView.BigResultsetWarning"),
                                    String.valueOf(pagedDataset.getColumnOffset() + 1),
                                    String.valueOf(pagedDataset.getColumnLimit()),
                                    String.valueOf(pagedDataset.getSavedColumnCount())));
                        }
                    });
                    menu.add(menuItem);
                }
                // "First" is offered only when getColumnCount equals getSavedColumnCount; it
                // resets to limit pageSize at offset 0.
                if (pagedDataset.getColumnCount() == pagedDataset.getSavedColumnCount()) {
                    JMenuItem menuItem = new JMenuItem(
                            MessageFormat.format(SMDResourceBundle.getInstance().getMenu("ReportView.ShowFirstRecords"),
                                    String.valueOf(pageSize)));
                    menuItem.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            setPageSize(pagedDataset, dataset, pageSize);
                            setStartRow(pagedDataset, dataset, 0);
                            label.setText(MessageFormat.format(
                                    SMDResourceBundle.getInstance().getMessage("ReportChartView.BigResultsetWarning"),
                                    String.valueOf(pagedDataset.getColumnOffset() + 1),
                                    String.valueOf(pagedDataset.getColumnLimit()),
                                    String.valueOf(pagedDataset.getSavedColumnCount())));
                        }
                    });
                    menu.add(menuItem);
                }
                // "Show all" is offered whenever a limit is set; -1 clears the limit, and the
                // label shows the saved total as both end and count.
                if (pagedDataset.getColumnLimit() != -1) {
                    JMenuItem menuItem = new JMenuItem(
                            SMDResourceBundle.getInstance().getMenu("ReportView.ShowAllRecords"));
                    menuItem.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            setPageSize(pagedDataset, dataset, -1);
                            setStartRow(pagedDataset, dataset, 0);
                            label.setText(MessageFormat.format(
                                SMDResourceBundle.getInstance().getMessage("ReportChartView.ShowAllRecords"),
                                String.valueOf(pagedDataset.getColumnOffset() + 1),
                                String.valueOf(pagedDataset.getSavedColumnCount()),
                                String.valueOf(pagedDataset.getSavedColumnCount())));
                            }
                    });
                    menu.add(menuItem);
                }
                menu.show((Component)e.getSource(), e.getX(), e.getY());
            }
        });
        return label;
    }

    /**
     * Adds one visibility checkbox per series, but only for datasets drawn by a
     * LineAndShapeRenderer or a subclass of it; other datasets add nothing. Secondary series come
     * first, and the footer panel is returned either way.
     */
    protected JPanel createLegendPanel(CategoryPlot plot, ChartReportUtils.FilteredCategoryDataset secondaryDataset, ChartReportUtils.FilteredCategoryDataset pagedDataset) {
        PaintedPanel panel = getFooterPanel();
        List rowKeys;
        int i;
        if ((secondaryDataset != null) && plot.getRendererForDataset(secondaryDataset) instanceof LineAndShapeRenderer) {
            rowKeys = secondaryDataset.getRowKeys();
            for (i = 0; i < rowKeys.size(); i++) {
                addSeriesToggle(panel, (String)rowKeys.get(i), plot.getRendererForDataset(secondaryDataset), secondaryDataset.getRowIndex((String)rowKeys.get(i)));
            }
        }
        if ((pagedDataset != null) && plot.getRendererForDataset(pagedDataset) instanceof LineAndShapeRenderer) {
            rowKeys = pagedDataset.getRowKeys();
            for (i = 0; i < rowKeys.size(); i++) {
                addSeriesToggle(panel, (String)rowKeys.get(i), plot.getRendererForDataset(pagedDataset), pagedDataset.getRowIndex((String)rowKeys.get(i)));
            }
        }
        return panel;
    }

    /**
     * Each call resets the panel to a left-aligned FlowLayout. The renderer and series index are
     * captured, and unchecking hides series pos through setSeriesVisible with notification on, so
     * the chart repaints.
     */
    private void addSeriesToggle(JPanel legendPanel, String rowKey, final CategoryItemRenderer renderer, final int pos) {
        legendPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        final JCheckBox checkBox = new JCheckBox(rowKey);
        checkBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                renderer.setSeriesVisible(pos, checkBox.isSelected(), true);
            }
        });
        // This runs after the listener is attached, but setSelected fires no ActionEvent, so this
        // call leaves the renderer untouched.
        checkBox.setSelected(true);
        legendPanel.add(checkBox);
    }

    @Override
    protected void onRowRangeChanged(String range) {
        // Secondary dataset at plot index 1; it may be null, and every paging helper below
        // tolerates that.
        ChartReportUtils.FilteredCategoryDataset dataset = (ChartReportUtils.FilteredCategoryDataset)((CategoryPlot)chart.getPlot()).getDataset(1);

        // trim the datasets
        if (range != null && range.length() != 0 && !range.equals("All")) {
            // The range must have the form "low-high": "11-20" gives low 11 and high 20. Paging is
            // cleared first so the trim alone decides the visible columns, and both datasets get
            // the same bounds.
            int pos = range.indexOf('-');
            int low = Integer.parseInt(range.substring(0, pos));
            int high = Integer.parseInt(range.substring(pos + 1));
            // remove any paging
            setPageSize(pagedDataset, dataset, -1);
            // set range
            pagedDataset.trimColumns(low, high);
            if (dataset != null) {
                dataset.trimColumns(low, high);
            }
            // remove the big resultset label
            this.getHeaderPanel().removeAll();

            // force chartpanel update
            getContentPanel().validate();
            // The chart panel is validated as well so the layout picks up the emptied header.
            chartPanel2.validate();
        } else { // create a new pagedDs to ensure the range settings are cleared out
            try {
                if ((chartMode == CHART_MODE_3) || (chartMode == CHART_MODE_4)) {
                    pagedDataset = ChartReportUtils.buildCategoryDataset(reportDetails, true, 1, false);
                } else {
                    pagedDataset = ChartReportUtils.buildCategoryDataset(reportDetails, true, 2, false);
                }

            } catch (Exception e) {
                // On failure the error is only logged, and the previous pagedDataset stays in use
                // for the paging below.
                com.prinonex.backup.ClientLogger.logException(e);
            }

            // we need to trim the chart
            int rowsPerPage = 0;
            // A non-zero report maximum takes precedence, and 0 falls back to the global chart
            // default. Example: a maximum of 0 with a default of 100 gives 100 columns per page.
            if (reportDefinition.getMaximumRows() != 0) {
                rowsPerPage = reportDefinition.getMaximumRows();
            } else {
                rowsPerPage = SMDDefaults.getInstance().getChartMaxRows();
            }

            // Paging starts only when the column count exceeds the cap. The full count is saved
            // before the limit is set, and the popup and label read their totals from
            // getSavedColumnCount.
            if (rowsPerPage < pagedDataset.getColumnCount()) {
                pagedDataset.setSavedColumnCount(pagedDataset.getColumnCount());
                setPageSize(pagedDataset, dataset, rowsPerPage);


                // create / add the big resultset label
                bigResultsetLabel = createNavigationLabel(rowsPerPage);

                // Placed at the south of the header panel; the range branch above clears the
                // header and so removes it.
                getHeaderPanel().add(bigResultsetLabel, BorderLayout.SOUTH);
                bigResultsetLabel.setText(MessageFormat.format(
                        SMDResourceBundle.getInstance().getMessage("ReportChartView.ShowAllRecords"),
                        String.valueOf(pagedDataset.getColumnOffset() + 1),
                        String.valueOf(rowsPerPage),
                        String.valueOf(pagedDataset.getSavedColumnCount())));

                // force chart panel update
                getContentPanel().validate();
                chartPanel2.validate();
            } else {
                // ensure no paging takes place
                setPageSize(pagedDataset, dataset, -1);
            }
        }

        ((CategoryPlot)chart.getPlot()).setDataset(pagedDataset);
    }

    @Override
    protected void drillDownToDetailView(GraphicalExplorerConfig config, MasterKeyDetails mkDetails) {
        // A null mkDetails takes a separate path from the inherited detail view. An explorer
        // report is built over every column key of the primary dataset with the current grouping,
        // linked back to this report as its drill-down parent, and shown in the host's container.
        if (mkDetails == null) {
            Object[] fieldNames = ((CategoryPlot)chart.getPlot()).getDataset().getColumnKeys().toArray();
            ReportDetails details = GraphicalExplorer.buildExplorerReport(reportDetails, null, config.getCurrentGrouping(), fieldNames, true, true);
            details.setDrillDownParent(ReportUtils.createReportContext(reportDetails, reportHost));
            ReportPeer.getInstance().showReport(ReportPeer.getInstance().getContainerForContent(reportHost), reportHost, details);
        } else {
            super.drillDownToDetailView(config, mkDetails);
        }
    }

    /**
     * Clears paging on both datasets: no limit and offset 0.
     */
    protected static void resetPagination(ChartReportUtils.FilteredCategoryDataset dataset, ChartReportUtils.FilteredCategoryDataset dataset2) {
        setPageSize(dataset, dataset2, -1);
        setStartRow(dataset, dataset2, 0);
    }

    /**
     * Tolerates null datasets, and the same offset goes to both so their visible columns stay
     * aligned.
     */
    public static void setStartRow(ChartReportUtils.FilteredCategoryDataset dataset, ChartReportUtils.FilteredCategoryDataset dataset2, int startRow) {
        if (dataset != null) {
            dataset.setColumnOffset(startRow);
        }
        if (dataset2 != null) {
            dataset2.setColumnOffset(startRow);
        }
    }

    /**
     * As with setStartRow, both datasets get the same limit. -1 means unlimited; other values act
     * as an end column index.
     */
    public static void setPageSize(ChartReportUtils.FilteredCategoryDataset dataset, ChartReportUtils.FilteredCategoryDataset dataset2, int pageSize) {
        if (dataset != null) {
            dataset.setColumnLimit(pageSize);
        }
        if (dataset2 != null) {
            dataset2.setColumnLimit(pageSize);
        }
    }

    /**
     * Each subclass builds its concrete chart here.
     */
    @Override
    protected abstract JFreeChart createChart();
}
