/*
 * Report view that stacks several linked sub-reports vertically inside a scrolling container, one
 * per row of drill data. loadReports turns each row into sub-report details through
 * createSubReport. buildSubPanels then creates a container for each sub-report, registers it with
 * the report state and places it in a one-column grid. Refresh, close and export calls go to every
 * built sub-panel and do nothing before any are built. measure adds up the sub-panels' heights,
 * padding each one by a configured gap or out to a page boundary. Given a Graphics, it then paints
 * each sub-panel in turn, moving down between them.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.common.MasterKeyDetails;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.ui.PaintedPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

public class MultiReportPanel extends ReportComponent
{
    private JScrollPane scrollPane;
    private PaintedPanel pageContainer;
    /**
     * Filled by loadReports; buildSubPanels needs it to be non-null.
     */
    private ReportDetails[] subReportDetails;

    private ReportDetails reportDetails; // the details of the current view
    private ReportDetails parentDetails; // the details of the report with which it is linked

    /**
     * Null until buildSubPanels runs. The loop-based methods treat null as no sub-panels, but
     * measure requires them to be built.
     */
    private ReportComponent[] subPanels;
    private PaintedPanel gridPanel;
    private boolean printAsPages;

    public MultiReportPanel(ApplicationContext context, ReportDetails details)
    {
        super(context, details);
    }

    /**
     * Main component used to display the report
     *
     * @return component
     */
    protected JComponent createViewComponent()
    {
        pageContainer = new PaintedPanel(new BorderLayout());
        // The white viewport background shows behind areas the page container does not cover.
        scrollPane = new JScrollPane(pageContainer);
        scrollPane.getViewport().setBackground(Color.white);

        scrollPane.setBorder(null);
        return scrollPane;
    }

    public void setReportDetails(ReportDetails reportDetails)
    {
        this.reportDetails = reportDetails;
    }

    public ReportComponent[] getSubPanels()
    {
        // Returns a shallow copy of the array, so callers cannot replace entries; returns null
        // before the panels are built.
        return subPanels == null ? null : subPanels.clone();
    }

    public void buildSubPanels(){
        // Calls the two-argument setReportDetails overload with the stored details before the grid
        // is rebuilt.
        setReportDetails(reportDetails, false);
        // Clearing first lets the method be called again; earlier sub-panels leave the view but
        // are not closed here.
        pageContainer.removeAll();
        gridPanel = new PaintedPanel();
        pageContainer.add(gridPanel);
        subPanels = new ReportComponent[subReportDetails.length];
        // One row per sub-report and a single column, so each sub-report gets an equal share of
        // the grid's height.
        gridPanel.setLayout(new GridLayout(subReportDetails.length, 1));
        for (int i = 0; i < subReportDetails.length; i++) {
            ReportDetails subReportDetail = subReportDetails[i];
            // Turn off totals line
            subReportDetail.getGeneralReportDefinition().setShowAllDetailsCombined(false);

            // Create new report panel
            ReportComponent panel = createContainerFor(context, this, subReportDetail);
            panel.setViewer(getViewer());
            panel.setParentContainer(this);
            subPanels[i] = panel;
            // Registers the new panel, its details and the container that the report state finds
            // for it.
            context.getReportState().registerContainer(context.getReportState().getContainerForContent(panel), panel, subReportDetails[i], true);

            gridPanel.add(panel.getComponent());
        }

        // Revalidates both levels so the newly added grid is laid out.
        gridPanel.validate();
        pageContainer.validate();
    }

    public JComponent getReportComponent()
    {
        return scrollPane;
    }

    public void setPrintAsPages(boolean printAsPages)
    {
        this.printAsPages = printAsPages;
    }

    public boolean isPrintAsPages()
    {
        return printAsPages;
    }

    public void refreshView(){
        // The null check in the loop condition makes this a no-op before buildSubPanels.
        for (int i=0; subPanels != null && i<subPanels.length; i++) {
            ReportComponent panel = subPanels[i];
            panel.refreshView();
        }
    }


    public void closeAll()
    {
        // Like refreshView, this does nothing if no sub-panels have been built.
        for (ReportComponent panel : subPanels == null ? new ReportComponent[0] : subPanels){
            panel.closeAll();
        }
    }

    public int getFlagIndex(String flagText)
    {
        // Returns the same index for every flag text.
        return 3;
    }

    public void handleAction(ActionEvent e, String actionName)
    {
    }

    public void loadReports(ReportDetails parentDetails, List<List<Object>> actionData)
    {
        this.parentDetails = parentDetails;
        // Sub-reports are built only when the parent is not a pivot and its explorer view type is
        // not 1. Otherwise only the stored parent details change.
        if (!parentDetails.isPivot() && parentDetails.getGraphicalExplorerConfig().getViewType() != 1){
            subReportDetails = new ReportDetails[actionData.size()];
            for (int i = 0; i < actionData.size(); i++){
                // Each row must hold, in order, the master key details, the x value, the y value
                // and the cell value; any further entries are ignored.
                List<Object> orientationsAndData = actionData.get(i);
                MasterKeyDetails keyDetails = (MasterKeyDetails)orientationsAndData.get(0);
                Object xValue = orientationsAndData.get(1);
                Object yValue = orientationsAndData.get(2);
                Object cellValue = orientationsAndData.get(3);
                // Passes null as the parent details for each new sub-report.
                subReportDetails[i] = createSubReport(this.parentDetails, null, keyDetails, xValue, yValue, cellValue);
            }
            buildSubPanels();
        }
    }

    /**
     * Builds details for the parent's detail report. It copies the parent's parameters, adds
     * X_VALUE, Y_VALUE and CELL_VALUE, and links the key to the parent's master key. It then lays
     * all key values on top, so a key entry overrides any parameter with the same name, including
     * the three values just added.
     */
    public static ReportDetails createSubReport(ReportDetails reportDetails, ReportDetails parentDetails,
        MasterKeyDetails keyDetails, Object xValue, Object yValue, Object cellValue)
    {
        Map paramMap = new HashMap();
        if (reportDetails.getParameterValueMap() != null) {
            paramMap.putAll(reportDetails.getParameterValueMap());
        }
        paramMap.put("X_VALUE", xValue);
        paramMap.put("Y_VALUE", yValue);
        paramMap.put("CELL_VALUE", cellValue);
        // This changes the key details object passed in.
        keyDetails.setParentKey(reportDetails.getMasterKeyDetails());

        paramMap.putAll(keyDetails.getAllKeyMap());

        // Errors are shown unless SHOW_ERROR reads as "false", in any letter case.
        boolean showError = !"false".equalsIgnoreCase(Utils.getString(paramMap.get("SHOW_ERROR")));
        ReportDetails subReportDetails = ReportPeer.getInstance().createReportDetails(
            reportDetails.getDetailReport().getId(),
            parentDetails, keyDetails, true,  true, null,
            paramMap, showError);

        // The freshly created details are reset through the peer before they are returned.
        ReportPeer.getInstance().resetReportDetails(subReportDetails);
        return subReportDetails;
    }

    public Object exportTo(int type, OutputStream out, Map<String,Object> properties) throws IOException
    {
        // Only export type 5 is handled, by exporting every sub-panel; other types write nothing,
        // and the result is always null.
        if (type == 5)
        {
            exportAll(out, properties);
        }
        return null;
    }

    /**
     * Exports each sub panel to the given stream
     * @param out target stream
     */
    public Object exportAll(OutputStream out, Map<String,Object> properties) throws IOException
    {
        // Each sub-panel writes type 5 output to the same stream in grid order.
        for (ReportComponent panel : subPanels == null ? new ReportComponent[0] : subPanels){
            panel.exportTo(5, out, properties);
        }
        return null;
    }

    public Dimension measure(Graphics graphics, int availableWidth, int pageHeight, int[] offset, boolean useWYSIWYGScaling, Map<String,Object> properties)
    {
        Graphics2D g2 = (Graphics2D)graphics;
        // An available width of -1 means the component's current width is used.
        if (availableWidth == -1){
            availableWidth = getComponent().getWidth();
        }

        int partCount = subPanels.length;
        Dimension[] dimensions = new Dimension[partCount];
        double[] heights = new double[partCount];
        double height = 0;
        // Copied so the caller's array is left unchanged; index 1 holds the vertical position
        // within the current page.
        int[] currentOffset = new int[]{offset[0], offset[1]};

        // Calculate heights
        for (int i = 0; i < partCount; i++) {
            // The first pass measures without graphics, only to get each part's height.
            dimensions[i] = subPanels[i].measure(null, availableWidth, pageHeight, currentOffset, false, properties);
            double viewDim = dimensions[i].getHeight();

            // Lastly check for any page breaks specified in the Gap
            String gapMode = Utils.getFlagValue(details.getGeneralReportDefinition().getAdvanceOptions(), "PRINT-GAP-BOTTOM");
            boolean pageGap = false;
            if (Utils.checkEqualsIgnoreNullAndCase(gapMode, "PAGE")){
                pageGap = true;
            } else {
                // Otherwise just add the number of pixels specified to the end of the view after we have done page calculations.
                viewDim += Utils.getInt(gapMode);
            }
            // With a page gap, the height is rounded up so the part ends on a page boundary. For
            // example, page 1000, offset 300 and height 500 give ceil(800/1000)*1000-300 = 700.
            if (pageGap && pageHeight > 0){
                int pageCount = 0;
                viewDim = ((int)Math.ceil((viewDim + currentOffset[1])/(double)pageHeight))*pageHeight - currentOffset[1];
            }
            // Carries the in-page position over to the next part; with pageHeight -1 it stays 0.
            // Continuing the example, (300+700)%1000 = 0, so the next part starts a fresh page.
            currentOffset = new int[]{currentOffset[0],(int)(pageHeight == -1 ? 0 : (currentOffset[1] + viewDim) % pageHeight)};

            heights[i] = viewDim;
        }
        for (int i = 0; i < partCount; i++) {
            height += heights[i];
        }
        Dimension size = new Dimension(availableWidth, (int)height);

        // Without graphics only the total size is wanted.
        if (graphics == null){
            return size;
        } else {
            currentOffset = new int[]{offset[0], offset[1]};

            // Draw each panel
            for (int i = 0; i < partCount; i++) {
                // Calculate new dimension of child panel using remaining offset
                dimensions[i] = subPanels[i].measure(graphics, availableWidth, pageHeight, currentOffset, false, properties);

                // Moves the in-page offset on using the first-pass heights, so both passes agree.
                double viewDim = pageHeight == -1 ? 0 : (currentOffset[1] + heights[i]) % pageHeight;
                currentOffset = new int[]{currentOffset[0],(int)viewDim};

                // Moves the origin down by this part's padded height, so the next part draws below
                // it.
                g2.translate(0, heights[i]);

            }
            // Restores the caller's origin after all parts are drawn.
            g2.translate(0, -height);

            return size;
        }
    }
}
