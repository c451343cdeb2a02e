/*
 * Swing panel for designing and running an OLAP query. The layout has a toolbar with a cube combo
 * and an Execute button, a metadata tree on the left, and a query editor above a result panel on
 * the right. loadQuery, called after construction, parses stored XML into an OlapQuery, fills the
 * cube combo from OlapService and passes the query to the editor. Choosing a cube goes through
 * selectCube, which loads the cube metadata into the tree and clears the editor. Execute builds a
 * fresh OlapQuery from the selected cube and the editor, runs its MDX on a SwingWorker behind a
 * loading glass pane, and shows the returned data in the result panel.
 */
package com.prinonex.reporter.olap;

import com.jidesoft.swing.DefaultOverlayable;
import com.prinonex.backup.ClientLogger;
import com.prinonex.common.OLAPMetaData;
import com.prinonex.common.ReportData;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.ContextHolder;
import com.prinonex.reporter.dialogs.LoadingGlassPane;
import com.prinonex.reporter.dialogs.ReportComponent;
import com.prinonex.ui.CodeComboBox;
import com.prinonex.ui.CustomSplitPane;
import com.prinonex.ui.PaintedPanel;
import com.prinonex.ui.IconLoader;
import com.prinonex.ui.LocalizedLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.jdesktop.swingworker.SwingWorker;

public class QueryDesignerPanel extends ContextHolder {

    /**
     * Divider width used by both splits while the editing parts are shown; setContentVisible uses
     * 0 to hide the dividers.
     */
    private static final int DEFAULT_DIVIDER_SIZE = 2;

    private MetadataTree metadataTree;
    private OlapQuery query;
    private QueryEditor queryEditor;
    private JPanel toolbar;
    private JSplitPane editorSplit, outerSplit;
    private JPanel contentPanel;
    private String dataSource, reportId;
    private CodeComboBox cubeCombo;
    private JLabel cubeLabel;
    /**
     * Last cube that loaded successfully. selectCube compares against it to skip reloading the
     * same cube, and buildQuery takes the cube name from here rather than from the combo.
     */
    private String selectedCube;
    /**
     * Lays a placeholder label over the result panel until an execution returns data.
     */
    private DefaultOverlayable resultOverlay;
    /**
     * When true, the query runs with the fixed "ADMIN_EVALUATE_SQL" type instead of the client
     * identifier.
     */
    private boolean adminMode;
    private boolean contentVisible = true;
    private ResultPanel resultPanel;

    /**
     * All components are built here, but the query, data source and report id stay null until
     * loadQuery runs.
     */
    public QueryDesignerPanel(ApplicationContext context, boolean adminMode) {
        super(context);
        this.adminMode = adminMode;

        buildLayout();
    }

    public void loadQuery(String reportId, String dataSource, String queryXML) {
        this.reportId = reportId;
        this.dataSource = dataSource;

        query = new OlapQuery();
        QueryXmlConverter converter = new QueryXmlConverter(query);
        // If queryXML is null, fromXml leaves the new query with null axis lists.
        converter.fromXml(queryXML);

        try {
            java.util.List l = OlapService.getInstance().getCubes(dataSource);
            // A null cube list from the service becomes an empty list, so the combo always gets a
            // model.
            if (l == null)
                l = new ArrayList();

            cubeCombo.setModel(new DefaultComboBoxModel(l.toArray()));
            cubeCombo.setCodeValue(query.getCubeName());

        } catch (ServerException ex) {
            ClientLogger.logException(ex);
            IconLoader.showMessage(contentPanel, ex.getMessage());
            // On failure the method returns before the editor receives the query and before the
            // dividers and overlay are reset.
            return;
        }

        // The editor gets the query only after the combo is filled. selectCube clears the editor,
        // so any later cube change discards the loaded entities.
        queryEditor.setQuery(query);

        // These fixed pixel positions are the same ones setContentVisible restores when the
        // editing parts are shown again.
        int extraHeight = 120;
        editorSplit.setDividerLocation(extraHeight);

        int metadataWidth = 350;
        outerSplit.setDividerLocation(metadataWidth);

        // A newly loaded query shows the placeholder again until it is executed.
        resultOverlay.setOverlayVisible(true);
    }

    private void buildLayout() {
        contentPanel = new JPanel(new BorderLayout());

        toolbar = createToolbar();
        metadataTree = new MetadataTree(this);
        queryEditor = new QueryEditor(this);
        resultPanel = new ResultPanel(this);

        resultOverlay = new DefaultOverlayable(resultPanel, new JLabel("Query Result Shown Here"));

        editorSplit = new CustomSplitPane(CustomSplitPane.VERTICAL_SPLIT, queryEditor, resultOverlay);
        // Starts the editor at 30% of the height, and the resize weight gives it 30% of any extra
        // height.
        editorSplit.setDividerLocation(0.3);
        editorSplit.setResizeWeight(0.3);
        editorSplit.setBorder(null);
        editorSplit.setDividerSize(DEFAULT_DIVIDER_SIZE);

        outerSplit = new CustomSplitPane(CustomSplitPane.HORIZONTAL_SPLIT, metadataTree, editorSplit);
        outerSplit.setBorder(null);
        outerSplit.setDividerSize(DEFAULT_DIVIDER_SIZE);

        contentPanel.add(toolbar, BorderLayout.NORTH);
        contentPanel.add(outerSplit, BorderLayout.CENTER);
    }

    private JPanel createToolbar() {
        Color c = SMDResourceBundle.getInstance().getColor("OLAPDesigner.buttonPanelBackground");
        JPanel buttonPanel = new PaintedPanel(c);

        JPanel cubePanel = new PaintedPanel(new FlowLayout(FlowLayout.LEFT), c);
        cubeLabel = new LocalizedLabel("OLAPDesigner.cubeName", 1);

        cubeCombo = new CodeComboBox(250, 22);
        cubeCombo.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                onCubeChanged();
            }
        });

        cubePanel.add(cubeLabel, BorderLayout.NORTH);
        cubePanel.add(cubeCombo, BorderLayout.SOUTH);

        JButton executeButton = new JButton("Execute Query");
        executeButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                executeQuery();
            }
        });

        buttonPanel.add(cubePanel, BorderLayout.CENTER);
        buttonPanel.add(executeButton, BorderLayout.EAST);

        IconLoader.setTitledBorder(buttonPanel, "");

        return buttonPanel;
    }

    private void onCubeChanged() {
        String code = cubeCombo.getCode();
        selectCube(code);
    }

    /**
     * Does nothing when the name equals the current cube, including when both are null. A null
     * name clears the tree by passing it a null cube. selectedCube, the tree and the editor change
     * only after getCube succeeds; on a ServerException all three keep their old state.
     */
    public void selectCube(String cubeName) {
        if (!Utils.checkEquals(selectedCube, cubeName)) {
            OLAPMetaData.OLAPCube cube = null;
            try {
                if (cubeName != null)
                    cube = OlapService.getInstance().getCube(dataSource, null, cubeName);

                selectedCube = cubeName;
                metadataTree.setCube(cube);
                queryEditor.clear();
            } catch (ServerException ex) {
                ClientLogger.logException(ex);
                IconLoader.showMessage(getContentComponent(), ex.getMessage());
            }
        }
    }

    private void executeQuery() {
        // The query and report details are captured on the event thread before the worker starts,
        // so later edits do not affect this run.
        final OlapQuery olapQuery = buildQuery();
        final ReportDetails reportDetails = createReportDetails();

        final LoadingGlassPane loadingPanel = LoadingGlassPane.createLoadingPanel();
        final Container glassPane = (Container) SwingUtilities.getRootPane(contentPanel).getGlassPane();
        // Centres the loading indicator on the root pane's glass pane, which covers the whole
        // window while the query runs.
        loadingPanel.showOnGlassPane(glassPane, glassPane.getWidth() / 2, glassPane.getHeight() / 2);

        SwingWorker<ReportData, Object> executeWorker = new SwingWorker<ReportData, Object>() {

            public ReportData doInBackground() {
                ReportData data = null;
                try {
                    String queryType = adminMode ? "ADMIN_EVALUATE_SQL" : context.getReportData().getClientIdentifier();
                    // Sends the MDX generated from the captured query, together with the report
                    // id, master keys and parameter values of the fresh ReportDetails.
                    data = context.getReportData().getReportDataFromSource(queryType, reportDetails.getId(), dataSource, olapQuery.toMdx(),
                            reportDetails.getMasterKeys(), null, true, false, false, reportDetails.getParameterValueMap(),
                            reportDetails.getMasterKeyDetails());
                } catch (ServerException ex) {
                    // After a server error data stays null, so done() returns without replacing
                    // the current result.
                    ClientLogger.logException(ex);
                    IconLoader.showMessage(contentPanel, ex.getMessage());
                }

                return data;
            }

            // Runs on the event thread. The loading indicator and glass pane are hidden first, so
            // they go away whatever the outcome.
            protected void done() {
                loadingPanel.setVisible(false);
                glassPane.setVisible(false);

                try {
                    // get() rethrows any failure from doInBackground wrapped in an
                    // ExecutionException, which the catch below logs and shows.
                    ReportData data = get();
                    // A null result keeps the previous result and the overlay state unchanged.
                    if (data == null)
                        return;

                    // The placeholder is removed only once real data arrives, and the data is
                    // attached to the details before the result panel renders them.
                    resultOverlay.setOverlayVisible(false);
                    reportDetails.setReportData(data);
                    resultPanel.showReport(reportDetails);
                    
                } catch (Exception ex) {
                    ClientLogger.logException(ex);
                    IconLoader.showMessage(contentPanel, ex.getMessage());
                }
            }
        };

        executeWorker.execute();
    }

    /**
     * Hiding leaves only the result panel: the toolbar, tree and editor are hidden and both
     * dividers shrink to zero width. Showing them again resets the divider positions to the same
     * pixels loadQuery uses.
     */
    public void setContentVisible(boolean contentVisible) {
        this.contentVisible = contentVisible;

        toolbar.setVisible(contentVisible);
        metadataTree.setVisible(contentVisible);
        queryEditor.setVisible(contentVisible);

        editorSplit.setDividerSize(contentVisible ? DEFAULT_DIVIDER_SIZE : 0);
        outerSplit.setDividerSize(contentVisible ? DEFAULT_DIVIDER_SIZE : 0);

        if (contentVisible) {
            editorSplit.setDividerLocation(120);
            outerSplit.setDividerLocation(350);
        }
    }

    protected ReportDetails createReportDetails() {
        // A new details object for each run, carrying only the report id and a type. It is
        // protected, so a subclass can supply different details.
        ReportDetails reportDetails = new ReportDetails();
        reportDetails.setId(reportId);
        reportDetails.setType(2);
        return reportDetails;
    }

    /**
     * Builds a new query each time, so the query loaded from XML is never modified. The editor
     * copies its axes and measures into it.
     */
    public OlapQuery buildQuery() {
        OlapQuery q = new OlapQuery();
        q.setCubeName(getSelectedCube());
        queryEditor.fillQuery(q);
        return q;
    }

    public boolean isContentVisible() {
        return contentVisible;
    }

    public String getDataSource() {
        return dataSource;
    }

    public String getSelectedCube() {
        return selectedCube;
    }

    public JComponent getContentComponent() {
        return contentPanel;
    }

    public ResultPanel getResultPanel() {
        return resultPanel;
    }

    public QueryEditor getQueryEditor() {
        return queryEditor;
    }

    /**
     * This panel provides no parameter panel, so callers receive null.
     */
    public ReportComponent getParameterPanel() {
        return null;
    }
}
