/*
 * Edits one report definition in a Swing panel. When no report is loaded the panel shows a welcome
 * page; otherwise it shows header fields above a tab set that changes with the report type.
 * showReport copies an AdminReportDetails into every field and sub-panel, and setFormEditable and
 * setTabsLocked then decide what the user may edit. Changing the type combos calls updateTypeTabs,
 * which rebuilds the tabs. updateReport validates the form, and buildReportDetails overlays the
 * panel values on a clone of the loaded details before saveReport passes them to AdminReportPeer.
 * isChanged compares the panels against the loaded details (reportDetails), plus the forceChanged
 * flag.
 */
package com.prinonex.admin;

import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.AdminReportItem;
import com.prinonex.common.DataSource;
import com.prinonex.common.FormatMask;
import com.prinonex.common.HTMLTemplate;
import com.prinonex.common.MasterKey;
import com.prinonex.common.PDFTemplate;
import com.prinonex.common.ReportTemplate;
import com.prinonex.common.ReportTheme;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.common.WordTemplate;
import com.prinonex.common.XSLTemplate;
import com.prinonex.backup.ClientLogger;
import com.prinonex.backup.KeyValue;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.dialogs.ReportUtils;
import com.prinonex.ui.BasePanel;
import com.prinonex.ui.CellEditorPanel;
import com.prinonex.ui.ComboBoxField;
import com.prinonex.ui.UndoableTextArea;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.UndoTextPane;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.LabeledTextField;
import com.prinonex.ui.LocalizedButton;
import com.prinonex.ui.LocalizedLabel;
import com.prinonex.ui.ReportTreeSelector;
import com.prinonex.ui.TextDocuments;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

/**
 * Controller to display and update the details and attributes of a single
 * report. Uses several sub-panels to perform actions on properties.
 */
public final class ReportController extends JPanel {

    private static final long serialVersionUID = 3178117042738564491L;

    /** Constant to display for non-persisted reports */
    private static final String NEW_ID_TEXT = "New";

    /**
     * Shown only for production versions and enabled from allowEdit in showReport. updateReport
     * and isChanged both treat a disabled button as nothing to save, so its state also acts as the
     * save gate.
     */
    private JButton updateButton;

    /**
     * Shown, together with the copy and close buttons, only for non-production versions. It stays
     * disabled unless the CHECKOUT_REPORT feature access equals exactly 1.
     */
    private JButton makeProdVersionButton;

    private JButton copyVersionButton;

    private JButton closeVersionButton;

    /**
     * Read-only. It shows NEW_ID_TEXT when the loaded id is null or empty, and getReportId turns
     * that text back into null, so every id lookup in this class goes through the displayed text.
     */
    private LabeledTextField reportIdField;

    private LabeledTextField reportNameField;

    private LabeledTextField versionField;

    /**
     * Its document is replaced by UniqueIdDocument in buildUi, so the LimitedDocument passed to
     * the constructor does not apply; the length and character rules come from UniqueIdDocument.
     */
    private LabeledTextField uniqueIdField;

    private UndoableTextArea helpTextArea;

    private JTextPane titleTextPane;

    /**
     * Selects the top-level type. For the display codes 101 to 104 the stored report type comes
     * from subTypeCombo instead (see getReportType). Its model is rebuilt on every showReport, and
     * options may then be removed.
     */
    private JComboBox displayTypeCombo;

    /**
     * Its model is swapped by updateTypeTabs whenever the display type changes, so the meaning of
     * its items always depends on the current displayTypeCombo selection.
     */
    private JComboBox subTypeCombo;

    /**
     * Forced to no selection and disabled whenever the parent counts as type 1, which
     * setFormEditable and updateChildTypeState both enforce.
     */
    private JComboBox childTypeCombo;

    private JComboBox titleHeightCombo;

    private JComboBox titleAlignmentCombo;

    private JLabel reportNameLabel;

    private JLabel reportIdLabel;

    private JLabel versionLabel;

    private JLabel parentReportIdLabel;

    private JLabel uniqueIdLabel;

    private JLabel displayTypeLabel;

    private JLabel reportTypeLabel;

    private JLabel childTypeLabel;

    private JLabel dataSourceLabel;

    private JLabel subTypeLabel;

    private JLabel titleHeightLabel;

    private JLabel titleAlignmentLabel;

    private CellEditorPanel dataSourcePicker;

    /**
     * Holds a List of group names, shown as text joined with ";". The parent picker overwrites it
     * with the parent's groups when the parent changes.
     */
    private CellEditorPanel groupsPicker;

    /**
     * Its value is either an AdminReportItem or a KeyValue for the two fixed nodes whose ids are
     * "1" and "2". getParentReportId and getParentReportType handle both cases.
     */
    private ReportTreeSelector parentReportPicker;

    /**
     * Built with every tab in buildUi, but updateTypeTabs clears it and re-adds only the tabs for
     * the current type.
     */
    private JTabbedPane mainTabs;

    /**
     * Has two cards. "SHOW" holds mainTabs and "HIDE" holds an empty panel, and type 1 switches to
     * "HIDE" so no tabs appear.
     */
    private JPanel cardPanel;

    private CardLayout cardLayout;

    private ParameterPanel parametersPanel;

    private SqlPanel sqlPanel;

    private MasterKeyPanel masterKeyPanel;

    private FormatMaskPanel fieldMasksPanel;

    private TemplateMappingPanel templatePanel;

    private ReportTotalsPanel totalsPanel;

    private AdminReportDetailPanel advancedPanel;

    private ChartDefinitionPanel chartPanel;

    private GraphDefinitionPanel graphPanel;

    private WritebackDatasetDefinitionPanel writebackPanel;

    private TableDefinitionPanel tablePanel;

    private CompositeReportPanel compositePanel;

    private DataObjectDefinitionPanel dataObjectPanel;

    private ExternalLinkDefinitionPanel externalLinkPanel;

    private MapDefinitionPanel mapPanel;

    private FunctionCodePanel functionPanel;

    private OLAPDefinitionPanel olapPanel;

    private ReportInfoPanel headerFooterPanel;

    /**
     * Tabs placed on the left side for the header/footer, title and help panels. The whole group
     * is added to mainTabs as a single tab.
     */
    private JTabbedPane infoTabs;

    /**
     * The details last loaded or saved. They are the baseline for isChanged and the source that
     * buildReportDetails clones. The field is null when no report is shown, and during a save it
     * briefly holds the new details.
     */
    private AdminReportDetails reportDetails;

    /** true if currently selected report is the latest version */
    private boolean latestVersion = true;

    /** Current report is fully editable */
    private boolean editable;

    private JCheckBox showRecordCountCheckBox;

    private JCheckBox showTimeCheckBox;

    private JCheckBox hideTitleCheckBox;

    /**
     * JCheckBox to control whether the report is hidden
     */
    private JCheckBox hiddenCheckBox;

    /**
     * Switches this panel between the "REPORT" card and the "EMPTY" welcome card, depending on
     * whether showReport received details.
     */
    private CardLayout mainCardLayout;

    private JComponent welcomePanel;

    /**
     * Uses a BorderLayout with topPanel north, cardPanel center and the button bar south.
     * setChildTypeVisible removes topPanel and adds it back.
     */
    private JComponent reportPanel;

    private JComponent topPanel;

    /**
     * Ensures the SQL helper layout is restored from FileDialogSettings only on the first non-null
     * showReport.
     */
    private boolean firstLoad = true;

    /** true when the child type combo box is shown */
    private boolean childTypeVisible = true;

    /**
     * Makes isChanged report a change without comparing fields. showReport and a successful save
     * both reset it to false.
     */
    private boolean forceChanged;

    /**
     * The popup editor inside dataSourcePicker. updateTypeTabs switches it into reuse mode only
     * for writeback reports.
     */
    private DataSourcePopup dataSourceField;

    /**
     * All components are created here, and the "EMPTY" card stays visible until showReport
     * receives non-null details.
     */
    public ReportController() {
        buildUi();
    }

    /**
     * Clears the current report settings in the sub-panels.
     */
    public void clearReport() {
        // Reloads the parent picker's tree from the main window's report list and empties the
        // list-based sub-panels. The header fields, the combos and the visible card are left
        // unchanged.
        parentReportPicker.setTreeModel(AdminMainWindow.getInstance()
                .getReportList().getTreeModel());
        masterKeyPanel.setKeys(new ArrayList<>());
        parametersPanel.setParameters(Collections.emptyList(),
                false, false, false, false);
        totalsPanel.loadTotals(new ArrayList<>());
        fieldMasksPanel.populateTable(new ArrayList<>());
        templatePanel.loadDetails(null);
        headerFooterPanel.setSettings(null, "N", 20, false);
        sqlPanel.clearSql();
    }

    /**
     * Builds the ui for the report panel.
     */
    private void buildUi() {
        // Both cards are added before any report exists, and "EMPTY" is shown first, so the header
        // fields are hidden until showReport switches to "REPORT".
        mainCardLayout = new CardLayout();
        this.setLayout(mainCardLayout);

        reportPanel = new BasePanel(new BorderLayout());

        welcomePanel = createWelcomePanel();
        this.add(reportPanel, "REPORT");
        this.add(welcomePanel, "EMPTY");
        mainCardLayout.show(this, "EMPTY");

        topPanel = new BasePanel(new BorderLayout());

        reportIdLabel = new LocalizedLabel(SMDResourceBundle.getInstance()
                .getLabel("reportId"), true);
        reportIdField = new LabeledTextField(
                new TextDocuments.LimitedDocument(22), 50);
        reportIdField.setEditable(false);

        reportNameLabel = new LocalizedLabel(SMDResourceBundle.getInstance()
                .getLabel("reportName")
                + "          ", true);
        reportNameField = new LabeledTextField(
                new TextDocuments.LimitedDocument(100), 200);

        parentReportIdLabel = new LocalizedLabel(
                SMDResourceBundle.getInstance().getLabel("parentReportId"),
                true);
        // setValue is overridden so that a new parent re-checks the child type rules and copies
        // the parent's groups. Because showReport sets the groups after the parent, the loaded
        // report's own groups replace any copied ones.
        parentReportPicker = new ReportTreeSelector(this, false,
                new ReportTreePanel.ReportCellRenderer()) {
            /**
             * Changing between reports may change the parent types allowed.
             */
            @Override
            public void setValue(Object value) {
                // Must be computed before super.setValue, because after that call getValue already
                // returns the new value and the two would always compare equal.
                boolean isChanged = !Utils.checkEquals(getValue(), value);

                super.setValue(value);
                updateChildTypeState();

                // Groups are copied only when the value really changed and the new parent is a
                // report item. The fixed KeyValue nodes leave the groups untouched. A
                // ServerException is printed, and the picker keeps its previous groups.
                if (value != null && isChanged) {
                    // see if we can get the groups from the parent
                    AdminReportDetails parent = null;
                    try {
                        if (parentReportPicker.getValue() instanceof AdminReportItem) {
                            String id = String
                                    .valueOf(((AdminReportItem) parentReportPicker
                                            .getValue()).getId());
                            parent = AdminServerClient.getInstance()
                                    .getLatestReportDetails(id);
                            groupsPicker.setValue(parent.getGroups());
                        }
                    } catch (ServerException e) {
                        e.printStackTrace();
                    }

                }
            }
        };
        parentReportPicker.setPreferredSize(new Dimension(200, 20));
        versionLabel = new LocalizedLabel(SMDResourceBundle.getInstance()
                .getLabel("version"), true);
        versionField = new LabeledTextField(
                new TextDocuments.LimitedDocument(22), 50);
        versionField.setEditable(false);

        uniqueIdLabel = new LocalizedLabel(SMDResourceBundle.getInstance()
                .getLabel("uniqueId"), true);
        uniqueIdField = new LabeledTextField(
                new TextDocuments.LimitedDocument(100), 200);
        // Replaces the limited document created just above. From here on, input is filtered by
        // UniqueIdDocument: at most 100 characters, inserted in upper case.
        uniqueIdField.setDocument(new UniqueIdDocument());

        displayTypeLabel = new LocalizedLabel(SMDResourceBundle.getInstance()
                .getLabel("displayType"), true);
        hiddenCheckBox = new JCheckBox(SMDResourceBundle.getInstance()
                .getLabel("Hidden"));
        hiddenCheckBox.setBackground(Color.white);
        displayTypeCombo = new ComboBoxField(new DefaultComboBoxModel(
                ReportConstants.splitValues("REPORT_TYPES")));
        displayTypeCombo.setPreferredSize(new Dimension(100, 20));
        // Passes true, so a new display type also resets the sub type model and its default before
        // the tabs are rebuilt.
        displayTypeCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateTypeTabs(true);
            }
        });

        subTypeLabel = new JLabel(SMDResourceBundle.getInstance().getLabel(
                "subType"));
        subTypeCombo = new ComboBoxField();
        subTypeCombo.setPreferredSize(new Dimension(100, 20));
        // Passes false, so picking a sub type rebuilds the tabs for the new concrete type without
        // resetting the sub type list.
        subTypeCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateTypeTabs(false);
            }
        });

        childTypeLabel = new JLabel(SMDResourceBundle.getInstance().getLabel(
                "childType"));
        childTypeCombo = new ComboBoxField(new DefaultComboBoxModel(
                ReportConstants.splitValues("CHILD_TYPES")));
        childTypeCombo.setPreferredSize(new Dimension(100, 20));
        // Each child type selection, including the one showReport makes while loading, updates the
        // template choices, the detail settings and the visibility of the show-time checkbox.
        childTypeCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onChildTypeChanged();
            }
        });

        parametersPanel = new ParameterPanel(this);

        mainTabs = new JTabbedPane();
        mainTabs.setFont(mainTabs.getFont().deriveFont(Font.PLAIN, 12f));

        advancedPanel = new AdminReportDetailPanel(this);
        mainTabs.add(SMDResourceBundle.getInstance().getLabel("advancedTab"),
                advancedPanel);
        // The component name matters later. updateTypeTabs re-adds the panels with
        // mainTabs.add(component), and JTabbedPane then uses the component's name as the tab
        // title.
        advancedPanel.setName(SMDResourceBundle.getInstance().getLabel(
                "advancedTab"));

        // When the selected tab changes, the column choices on the newly shown panel are refreshed
        // from the SQL panel's available fields. This also runs while updateTypeTabs removes and
        // re-adds tabs. Any exception is printed, so a failed refresh never blocks the tab switch.
        mainTabs.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                try {
                    Component selected = mainTabs.getSelectedComponent();
                    if (selected == null
                            || selected.equals(ReportController.this.sqlPanel)) {
                        // nothing to refresh for the SQL tab
                    } else {
                        // Fetched once per switch and only when the selected tab is not the SQL
                        // tab. The refresh that follows depends on which panel is now selected.
                        List availFields = getAvailableFields();

                        if (selected.equals(parametersPanel)) {
                            parametersPanel.setParameterNames(availFields);

                        } else if (selected.equals(totalsPanel)) {
                            totalsPanel.setGroupColumns(availFields);

                        } else if (selected.equals(fieldMasksPanel)) {
                            fieldMasksPanel.updateColumnNameEditor(availFields);
                        } else if (selected.equals(templatePanel)) {
                            templatePanel.setColumnChoices(availFields);
                        } else if (selected.equals(masterKeyPanel)) {
                            masterKeyPanel.setKeyNameChoices(availFields);
                        } else if (selected.equals(chartPanel)) {
                            chartPanel.setColumnNames(availFields);
                        } else if (selected.equals(mapPanel)) {
                            mapPanel.setColumnNames(availFields);
                        } else if (selected.equals(graphPanel)) {
                            graphPanel.setMappingColumns(availFields);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        masterKeyPanel = new MasterKeyPanel(this);
        mainTabs.add(
                SMDResourceBundle.getInstance().getLabel("masterKeyTab"),
                masterKeyPanel);
        masterKeyPanel.setName(SMDResourceBundle.getInstance().getLabel(
                "masterKeyTab"));

        headerFooterPanel = new ReportInfoPanel(this);

        JComponent helpPanel = createHelpTab();

        // Tabs on the left side keep this nested tab set apart from the horizontal mainTabs it
        // sits in.
        infoTabs = new JTabbedPane(SwingConstants.LEFT);
        infoTabs.setOpaque(true);
        infoTabs.setBackground(Color.white);

        JComponent titlePanel = createTitleTab();

        infoTabs.add(SMDResourceBundle.getInstance().getLabel(
                "HeaderFooterTab"), headerFooterPanel);
        infoTabs.add(SMDResourceBundle.getInstance().getLabel("TitleTab"),
                titlePanel);
        infoTabs.add(SMDResourceBundle.getInstance().getLabel("ReportHelpTab"),
                helpPanel);
        mainTabs.add(SMDResourceBundle.getInstance().getLabel("infoTab"),
                infoTabs);
        infoTabs.setName(SMDResourceBundle.getInstance().getLabel("infoTab"));

        mainTabs.add(
                SMDResourceBundle.getInstance().getLabel("parametersTab"),
                parametersPanel );
        parametersPanel.setName(SMDResourceBundle.getInstance().getLabel(
                "parametersTab"));

        fieldMasksPanel = new FormatMaskPanel(this);
        mainTabs.add(
                SMDResourceBundle.getInstance().getLabel("fieldMasksTab"),
                fieldMasksPanel);
        fieldMasksPanel.setName(SMDResourceBundle.getInstance().getLabel(
                "fieldMasksTab"));

        reportTypeLabel = new JLabel(SMDResourceBundle.getInstance().getLabel(
                "reportType"));
        // The editor reloads the allowed groups for the current parent id each time its value
        // changes, and only then lets the superclass apply the value. A ServerException shows an
        // error dialog and skips applying the value.
        groupsPicker = new CellEditorPanel(this,
                new CascadeChangesPanel(SMDResourceBundle.getInstance()
                        .getLabel("AdminReportDetailPanel.AllGroups"),
                        SMDResourceBundle.getInstance().getLabel(
                                "AdminReportDetailPanel.ReportGroups")) {
                    @Override
                    public void onValueChanged(Object value) {
                        try {
                            setChoices(AdminServerClient.getInstance()
                                    .getReportGroups(
                                            ReportController.this.getParentReportId()));
                            super.onValueChanged(value);
                        } catch (ServerException ex) {
                            DialogUtils.showError(this, ex.getMessage());
                        }
                    }
                }) {
            @Override
            public void setValue(Object obj) {
                // Stores the raw value, so getGroups returns the List itself rather than the text.
                // For example, a list of "A" and "B" is displayed as "A;B". Values that are not
                // lists go through Utils.getString.
                this.value = obj;
                if (obj instanceof List) {
                    super
                            .setText(Utils.getTokenSeparatedString(
                                    (List) obj, ";"));
                } else {
                    super.setText(Utils.getString(obj));
                }
            }
        };

        groupsPicker.setEditState(false, true, true);
        groupsPicker.setPreferredSize(new Dimension(100, 20));

        dataSourceLabel = new LocalizedLabel(SMDResourceBundle.getInstance()
                .getLabel("ReportDataSource"), true);
        
        dataSourceField = new DataSourcePopup();
        // Every applied value, including null, is passed on to the SQL panel through
        // sourceChanged.
        dataSourcePicker = new CellEditorPanel(this, dataSourceField, true) {
            protected void createPopup() {
                super.createPopup();
                // Called after super.createPopup so that this fixed 100 by 200 size replaces
                // whatever size the superclass chose.
                setPopupSize(100, 200);
            }
            @Override
            public void applyValue(Object obj) {
                super.applyValue(obj);
                // Every datasource change, including null and the popup's pick, is passed on to
                // the SQL panel.
                sqlPanel.sourceChanged();
            }
        };
        dataSourcePicker.setEditState(false, true, true);

        cardLayout = new CardLayout();
        cardPanel = new BasePanel(cardLayout);
        cardPanel.add(mainTabs, "SHOW");
        cardPanel.add(new BasePanel(), "HIDE");
        // The tabs start visible. updateTypeTabs later switches to "HIDE" for type 1 reports.
        cardLayout.show(cardPanel, "SHOW");

        // Lays out five rows. Row 0 holds name, id, version and hidden; row 1 parent and unique
        // id; row 2 display type and groups; row 3 sub type and data source; row 4 child type.
        // Fields in the left column span columns 1 to 5 with weightx 1.0, so they take most of the
        // extra width.
        GridItem[] items = {
                // control, x, y, width, height, weightx, weighty, anchor, fill,
                // insets, ipadx, ipady
                new GridItem(reportNameLabel, 0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                        new Insets(10, 5, 0, 0), 0, 0),
                new GridItem(reportNameField, 1, 0, 5, 1, 1.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                        new Insets(10, 5, 0, 5), 0, 0),
                new GridItem(reportIdLabel, 6, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                        new Insets(10, 5, 0, 5), 0, 0),
                new GridItem(reportIdField, 7, 0, 1, 1, 0.5, 0.0,
                        GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                        new Insets(10, 5, 0, 5), 0, 0),
                new GridItem(versionLabel, 8, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                        new Insets(10, 5, 0, 5), 0, 0),
                new GridItem(versionField, 9, 0, 1, 1, 0.5, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                        new Insets(10, 5, 0, 0), 0, 0),
                
                new GridItem(hiddenCheckBox, 10, 0, 2, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                        new Insets(10, 5, 0, 5), 0, 0),
                
                new GridItem(parentReportIdLabel, 0, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                        GridItem.LABEL_INSETS, 0, 0),
                new GridItem(parentReportPicker, 1, 1, 5, 1, 1.0, 0.0,
                        GridBagConstraints.NORTH,
                        GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0,
                        0),
                new GridItem(uniqueIdLabel, 6, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                        GridItem.LABEL_INSETS, 0, 0),
                new GridItem(uniqueIdField, 7, 1, 5, 1, 1.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                        GridItem.FIELD_INSETS, 0, 0),

                new GridItem(displayTypeLabel, 0, 2, 1, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                        GridItem.LABEL_INSETS, 0, 0),
                new GridItem(displayTypeCombo, 1, 2, 5, 1, 1.0, 0.0,
                        GridBagConstraints.NORTH,
                        GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0,
                        0),
                new GridItem(reportTypeLabel, 6, 2, 1, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                        GridItem.LABEL_INSETS, 0, 0),
                new GridItem(groupsPicker, 7, 2, 5, 1, 1.0, 0.0,
                        GridBagConstraints.NORTH,
                        GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0,
                        0),
                new GridItem(subTypeLabel, 0, 3, 1, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                        GridItem.LABEL_INSETS, 0, 0),
                new GridItem(subTypeCombo, 1, 3, 5, 1, 1.0, 0.0,
                        GridBagConstraints.NORTH,
                        GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0,
                        0),
                new GridItem(dataSourceLabel, 6, 3, 0, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        GridItem.LABEL_INSETS, 0, 0),
                new GridItem(dataSourcePicker, 7, 3, 5, 1, 1.0, 0.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, GridItem.FIELD_INSETS, 0,
                        0),

                new GridItem(childTypeLabel, 0, 4, 1, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                        GridItem.LAST_LABEL_INSETS, 0, 0),
                new GridItem(childTypeCombo, 1, 4, 5, 1, 1.0, 0.0,
                        GridBagConstraints.NORTH,
                        GridBagConstraints.HORIZONTAL, GridItem.LAST_FIELD_INSETS,
                        0, 0) };

        // Places every GridItem on topPanel according to the constraints listed in the array.
        GridItem.layoutItems(topPanel, items);

        reportPanel.add(topPanel, BorderLayout.NORTH);
        reportPanel.add(cardPanel, BorderLayout.CENTER);

        // The remaining tabs are added after the header layout. Until updateTypeTabs first runs,
        // mainTabs holds every panel in the order they were added here.
        totalsPanel = new ReportTotalsPanel(this);
        mainTabs.add(SMDResourceBundle.getInstance().getLabel("totalsTab"),
                totalsPanel);
        totalsPanel.setName(SMDResourceBundle.getInstance().getLabel(
                "totalsTab"));

        templatePanel = new TemplateMappingPanel(this);
        templatePanel.setName(SMDResourceBundle.getInstance().getLabel(
                "templateTab"));
        mainTabs.add(SMDResourceBundle.getInstance().getLabel("templateTab"),
                templatePanel);

        chartPanel = new ChartDefinitionPanel(this);
        chartPanel.setName(SMDResourceBundle.getInstance().getLabel(
                "chartProperties"));
        mainTabs.add(SMDResourceBundle.getInstance().getLabel(
                "chartProperties"), chartPanel);

        tablePanel = new TableDefinitionPanel(this);
        mainTabs.add(SMDResourceBundle.getInstance().getLabel(
                "tableProperties"), tablePanel);
        tablePanel.setName(SMDResourceBundle.getInstance().getLabel(
                "tableProperties"));

        compositePanel = new CompositeReportPanel();
        mainTabs.add(SMDResourceBundle.getInstance().getLabel(
                "compositeProperties"), compositePanel);
        compositePanel
                .setName(SMDResourceBundle.getInstance().getLabel(
                        "compositeProperties"));

        dataObjectPanel = new DataObjectDefinitionPanel(this);
        mainTabs.add(SMDResourceBundle.getInstance().getLabel(
                "dataObjectProperties"), dataObjectPanel);
        dataObjectPanel.setName(SMDResourceBundle.getInstance().getLabel(
                "dataObjectProperties"));

        functionPanel = new FunctionCodePanel(this);
        mainTabs.add(SMDResourceBundle.getInstance().getLabel(
                "functionProperties"), functionPanel);
        functionPanel.setName(SMDResourceBundle.getInstance().getLabel(
                "functionProperties"));

        externalLinkPanel = new ExternalLinkDefinitionPanel();
        mainTabs.add(SMDResourceBundle.getInstance().getLabel(
                "externalLinkProperties"), externalLinkPanel);
        externalLinkPanel.setName(SMDResourceBundle.getInstance().getLabel(
                "externalLinkProperties"));

        mapPanel = new MapDefinitionPanel(this);
        mainTabs.add(SMDResourceBundle.getInstance().getLabel(
                "mapProperties"), mapPanel);
        mapPanel.setName(SMDResourceBundle.getInstance().getLabel(
                "mapProperties"));

        graphPanel = new GraphDefinitionPanel();
        mainTabs.add(SMDResourceBundle.getInstance().getLabel(
                "graphProperties"), graphPanel);
        graphPanel.setName(SMDResourceBundle.getInstance().getLabel(
                "graphProperties"));

        writebackPanel = new WritebackDatasetDefinitionPanel(this);
        mainTabs.add(SMDResourceBundle.getInstance().getLabel(
                "writebackDatasetProperties"), writebackPanel);
        writebackPanel.setName(SMDResourceBundle.getInstance().getLabel(
                "writebackDatasetProperties"));

        olapPanel = new OLAPDefinitionPanel(this);
        mainTabs.add(SMDResourceBundle.getInstance().getLabel(
                "olapProperties"), olapPanel);
        olapPanel.setName(SMDResourceBundle.getInstance().getLabel(
                "olapProperties"));

        // Created last because it takes parametersPanel, which must already exist. The tab change
        // listener also compares against this field.
        sqlPanel = new SqlPanel(this, parametersPanel);
        mainTabs.add(SMDResourceBundle.getInstance().getLabel("sqlTab"),
                sqlPanel);
        sqlPanel.setName(SMDResourceBundle.getInstance().getLabel("sqlTab"));

        // bottom panel
        BasePanel bottomPanel = new BasePanel();
        bottomPanel.setLayout(new BorderLayout());
        BasePanel buttonPanel = new BasePanel(new FlowLayout(
                FlowLayout.CENTER));
        updateButton = new JButton(SMDResourceBundle.getInstance()
                .getCommonString("update.label"));
        // Starts disabled. Only showReport enables it, according to allowEdit and the
        // UPDATE_REPORT feature access.
        updateButton.setEnabled(false);
        updateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Passes true, which saveReport forwards to the peer as the confirm flag, whereas
                // previewReport saves with false.
                updateReport(true);
            }
        });

        makeProdVersionButton = new LocalizedButton(
                "AdminReportDetailPanel.makeProdVersion");
        // Hidden until showReport loads a non-production version. Production versions show only
        // the update button instead.
        makeProdVersionButton.setVisible(false);
        makeProdVersionButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                makeProductionVersion();
            }
        });

        copyVersionButton = new LocalizedButton(
                "AdminReportDetailPanel.copyVersion");
        copyVersionButton.setVisible(false);
        copyVersionButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                copyVersion();
            }
        });

        closeVersionButton = new LocalizedButton(
                "AdminReportDetailPanel.closeVersion");
        closeVersionButton.setVisible(false);
        closeVersionButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeVersion();
            }
        });

        buttonPanel.add(updateButton);
        buttonPanel.add(makeProdVersionButton);
        buttonPanel.add(copyVersionButton);
        buttonPanel.add(closeVersionButton);

        bottomPanel.add(buttonPanel, BorderLayout.CENTER);

        reportPanel.add(bottomPanel, BorderLayout.SOUTH);
    }

    /**
     * Creates the help tab.
     */
    private JComponent createHelpTab() {
        BasePanel panel = new BasePanel();
        // Placed inside a BasePanel and wrapped in a scroll pane, so long help text scrolls rather
        // than stretching the tab.
        helpTextArea = new UndoableTextArea();
        panel.add(helpTextArea);
        return new JScrollPane(panel);
    }

    /**
     * Middle panel showing the title tab.
     */
    private JComponent createTitleTab() {
        BasePanel root = new BasePanel(new BorderLayout(1, 0));

        // top panel
        showRecordCountCheckBox = new JCheckBox(
                SMDResourceBundle
                        .getInstance()
                        .getLabel(
                                "AdminReportDetailPanel.ShowRecordCount"));
        showRecordCountCheckBox.setBackground(Color.white);

        showTimeCheckBox = new JCheckBox(SMDResourceBundle.getInstance()
                .getLabel("AdminReportDetailPanel.ShowTime"));
        showTimeCheckBox.setBackground(Color.white);

        hideTitleCheckBox = new JCheckBox(SMDResourceBundle.getInstance()
                .getLabel("AdminReportDetailPanel.HideTitle"));
        hideTitleCheckBox.setBackground(Color.white);

        titleHeightLabel = new JLabel(SMDResourceBundle.getInstance().getLabel(
                "AdminReportDetailPanel.TitleHeight"));
        // Offers the heights 1 to 5 as strings. buildReportDetails and isChanged parse the
        // selected string with Integer.parseInt, so every item must be numeric.
        titleHeightCombo = new ComboBoxField(new String[] { "1", "2", "3", "4",
                "5" });
        titleHeightCombo.setPreferredSize(new Dimension(100, 20));

        titleAlignmentLabel = new JLabel(SMDResourceBundle.getInstance()
                .getLabel("AdminReportDetailPanel.TitleAlignment"));
        titleAlignmentCombo = new JComboBox<Object>(
                ReportConstants.splitValues("HEADER_ALIGNMENTS"));
        titleAlignmentCombo.setPreferredSize(new Dimension(100, 20));

        BasePanel topPanel = new BasePanel();
        BasePanel recordCountPanel = new BasePanel(new FlowLayout(
                FlowLayout.LEFT));
        recordCountPanel.add(hideTitleCheckBox);
        recordCountPanel.add(showRecordCountCheckBox);
        recordCountPanel.add(showTimeCheckBox);

        BasePanel titleHeightPanel = new BasePanel(new FlowLayout(
                FlowLayout.LEFT));
        titleHeightPanel.add(titleHeightLabel);
        titleHeightPanel.add(titleHeightCombo);
        titleHeightPanel.add(titleAlignmentLabel);
        titleHeightPanel.add(titleAlignmentCombo);

        topPanel.add(recordCountPanel, BorderLayout.NORTH);
        topPanel.add(titleHeightPanel, BorderLayout.SOUTH);

        // Right click and F4 open the same EditorPopupMenu, which uses "{{" and "}}" as token
        // delimiters. The mouse menu opens at the click point and the F4 menu at 10,10 in the
        // pane.
        titleTextPane = new UndoTextPane();
        titleTextPane.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // right click
                if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
                    new EditorPopupMenu(
                            ReportController.this, new EditableTextWrapper(
                                    titleTextPane), "{{", "}}", false, false,
                            false, false, false, false, true).createPopupMenu()
                            .show((Component) e.getSource(), e.getX(), e.getY());
                }
            }
        });
        titleTextPane.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F4) {
                    new EditorPopupMenu(
                            ReportController.this, new EditableTextWrapper(
                                    titleTextPane), "{{", "}}", false, false,
                            false, false, false, false, true).createPopupMenu()
                            .show((Component) e.getSource(), 10, 10);
                }
            }
        });

        // Added without a constraint, so the BorderLayout places the scroll pane in the center and
        // the options bar sits below it.
        root.add(new JScrollPane(titleTextPane));
        root.add(topPanel, BorderLayout.SOUTH);
        return root;
    }

    public JComponent createWelcomePanel() {
        // The welcome page is an HTML pane built from the WelcomeAdminPageHTML resource string.
        return ReportUtils
                .createHtmlPane(ApplicationContext.getInstance(),
                        SMDResourceBundle.getInstance().getString(
                                "WelcomeAdminPageHTML"));
    }

    /**
     * Populates the panels with the details of the given report. A
     * <code>null</code> argument will cause all reports to be cleared.
     */
    public void showReport(AdminReportDetails value) {

        // Logged on every call, including the null case.
        ClientLogger.logMessage("Show report" + value);

        // The new details become the baseline for isChanged before any field is filled, and the
        // forced-change flag from the previous report is dropped.
        this.reportDetails = value;
        forceChanged = false;

        if (mainTabs.getTabCount() > 0) {
            mainTabs.setSelectedIndex(0);
        }

        // allowChange controls whether the form can be edited and allowEdit controls the update
        // button. Both stay true for new reports and become false when no report is loaded.
        boolean allowChange = true;
        boolean allowEdit = true;

        // always restore the report types, could have been changed for
        // data object
        displayTypeCombo
                .setModel(new DefaultComboBoxModel(
                        ReportConstants.splitValues("REPORT_TYPES")));

        if (this.reportDetails != null) {

            // Removes type 3 from the display list for a new report when the CREATE_DATA_OBJECT
            // access is 3, or whenever the license lacks data object support. A loaded type 3
            // report is rewritten to type 2 in the baseline itself, so isChanged compares against
            // 2.
            if ((reportDetails.isNewReport() && AdminFeatures.getInstance()
                    .getFeatureAccess("CREATE_DATA_OBJECT") == 3) || !ApplicationContext
                    .getInstance().getLicenseRestrictions().isDataObjectSupported()) {
                // remove object report type
                displayTypeCombo.removeItem(ReportConstants.lookupPair(
                        "REPORT_TYPES", String.valueOf(3)));

                if (reportDetails.getType() == 3) {
                    reportDetails.setType(2);
                }
            }
            // Type 39 is removed only when both the default setting and the license disallow
            // writeback. A type 39 report is then changed to type 2 in the loaded details, just
            // like the type 3 case above.
            if (!SMDDefaults.getInstance().isWritebackReportEnabled()
                    && !ApplicationContext.getInstance().getLicenseRestrictions()
                            .isWritebackSupported()) {
                // remove writeback report type
                displayTypeCombo.removeItem(ReportConstants.lookupPair(
                        "REPORT_TYPES", String.valueOf(39)));
                if (reportDetails.getType() == 39) {
                    reportDetails.setType(2);
                }
            }
            mainCardLayout.show(this, "REPORT");

            // Runs only once per controller. It applies the auto-load setting to the SQL editor
            // and restores the stored helper divider positions unless the stored table location is
            // -1.
            if (firstLoad) {
                sqlPanel
                        .setEditorExpanded(SMDDefaults.getInstance()
                                .isAutoLoadSQLHelper());
                if (SMDDefaults.getInstance().isAutoLoadSQLHelper()
                        && FileDialogSettings.getInstance()
                                .getSqlHelperTableLocation() != -1) {
                    getSqlPanel().setDividerLocations(
                            FileDialogSettings.getInstance()
                                    .getSqlHelperTableLocation(),
                            FileDialogSettings.getInstance()
                                    .getSqlHelperColumnLocation());
                }

                getSqlPanel().setHelperReadOnly(
                        FileDialogSettings.getInstance()
                                .isShowSqlHelperDesc());
                firstLoad = false;
            }

            // A null or empty id shows "New". getReportId and validateForm's self-parent check
            // both rely on this text.
            reportIdField
                    .setText(Utils.checkNullEmpty(this.reportDetails.getId()) ? NEW_ID_TEXT
                            : this.reportDetails.getId());

            reportNameField.setText(reportDetails.getName());
            uniqueIdField.setText(reportDetails.getUniqueIdentifier());

            // The parent id must parse as an integer. A value of 1 or 2 becomes a KeyValue with a
            // localized label and the same id as text, and any other id is looked up as a report
            // in the main window. For example, "1" gives the root node with value "1".
            if (Integer.parseInt(reportDetails.getParentRptId()) == 1) {
                parentReportPicker.setValue(new KeyValue(SMDResourceBundle
                        .getInstance().getCommonString("RootNode"), "1"));
            } else if (Integer.parseInt(reportDetails.getParentRptId()) == 2) {
                parentReportPicker
                        .setValue(new KeyValue(SMDResourceBundle
                                .getInstance().getCommonString("MyReportsNode"),
                                "2"));
            } else {
                parentReportPicker.setValue(AdminMainWindow.getInstance().findReport(
                        reportDetails.getParentRptId()));
            }
            versionField.setText(String.valueOf(reportDetails.getVersion()));

            hiddenCheckBox.setSelected(reportDetails.isHidden());

            // Selecting the display type fires its combo listener, which calls
            // updateTypeTabs(true) and rebuilds the sub types and tabs. Because that rebuild
            // clears the data source for type 39, the data source must be set after this call.
            setReportType(this.reportDetails.getType());
            advancedPanel.setDetails(this.reportDetails);
            // Set after the type so that the listener's onChildTypeChanged sees the final type and
            // details.
            childTypeCombo.setSelectedItem(ReportConstants.lookupPair(
                    "CHILD_TYPES", reportDetails.getChildType()));
            // Must follow the parent selection, because the parent picker's setValue copies the
            // parent's groups, and this line replaces them with the report's own.
            groupsPicker.setValue(reportDetails.getGroups());
            ((CascadeChangesPanel) groupsPicker.getEditor()).setCascadeChanges(reportDetails
                    .getGeneralReportDefinition().isGroupChangesCascade());

            // The picker receives the object stored under "DATASOURCE" in the context information,
            // and only when the report has a data source id. Otherwise it is cleared.
            if (reportDetails.getDatasourceId() != null) {
                dataSourcePicker.setValue(reportDetails
                        .getContextInformation("DATASOURCE"));
            } else {
                dataSourcePicker.setValue(null);
            }
            sqlPanel.loadReport(reportDetails);
            parametersPanel.setParameters(reportDetails.getParameters(),
                    reportDetails.getGeneralReportDefinition()
                            .isShowAllParaInOneDialog(), reportDetails
                            .getGeneralReportDefinition().isShowParaOnReport(),
                    reportDetails.getGeneralReportDefinition()
                            .isAutoRunWithDefaultParaValues(), reportDetails
                            .getGeneralReportDefinition().isShowAllButton());

            masterKeyPanel.setKeys(reportDetails.getMasterKeys());
            totalsPanel.loadTotals(reportDetails.getTotals());
            fieldMasksPanel.populateTable(reportDetails.getFormatMasks());

            // Production versions show only the update button. Other versions hide it and show the
            // three version buttons instead, so isChanged, which requires a visible update button,
            // always reports no change for them.
            if (reportDetails.isProductionVersion()) {
                makeProdVersionButton.setVisible( false );
                copyVersionButton.setVisible( false );
                closeVersionButton.setVisible( false );
                updateButton.setVisible( true );
            } else {
                makeProdVersionButton.setVisible(true);
                copyVersionButton.setVisible(true);
                closeVersionButton.setVisible(true);
                updateButton.setVisible(false);
                makeProdVersionButton.setEnabled( true );
                // The production button stays enabled only when the CHECKOUT_REPORT access is
                // exactly 1. Any other level disables it and logs the reason.
                if (AdminFeatures.getInstance().getFeatureAccess(
                        "CHECKOUT_REPORT") != 1) {
                    ClientLogger.logMessage("Checkout not enabled for this report");
                    makeProdVersionButton.setEnabled(false);
                }
            }
            headerFooterPanel.setSettings(reportDetails.getReportInfo(),
                    reportDetails.getGeneralReportDefinition().getLayoutStyle(),
                    reportDetails.getGeneralReportDefinition()
                            .getOutputScale(), reportDetails
                            .getTableReportDefinition().isInfoPageHeader());

            helpTextArea.setText(reportDetails.getHelpText());
            // Each text area is moved to position 0 after loading, so long help or title text is
            // shown from its start.
            helpTextArea.setCaretPosition(0);
            titleTextPane.setText(reportDetails.getTitle());
            titleTextPane.setCaretPosition(0);

            showRecordCountCheckBox.setSelected(reportDetails
                    .getGeneralReportDefinition().isShowRecordCount());

            showTimeCheckBox.setSelected(reportDetails
                    .getGeneralReportDefinition().isShowTime());
            
            titleHeightCombo.setSelectedItem(String.valueOf(reportDetails
                    .getGeneralReportDefinition().getTitleHeight()));
            
            titleAlignmentCombo.setSelectedItem(ReportConstants.lookupPair(
                    "HEADER_ALIGNMENTS", String.valueOf(reportDetails
                            .getGeneralReportDefinition().getTitleAlignment())));
            // The checkbox is the inverse of the stored title visibility. buildReportDetails and
            // isChanged invert it back in the same way.
            hideTitleCheckBox.setSelected(!reportDetails
                    .getGeneralReportDefinition().isTitleVisible());

            // Runs after the type and tabs are set, and fills every type-specific panel from the
            // same details.
            loadPanels(reportDetails.getType());

            // LATEST_VERSION is read as a string from the context information. It blocks form
            // changes below and saves in validateForm.
            latestVersion = Utils.getBoolean((String) reportDetails
                    .getContextInformation("LATEST_VERSION"));

            if (reportDetails.isNewReport()) {
            } else {
                // A null checkout message means the checkout is OK. An older version with an OK
                // checkout keeps the update button enabled but its form read-only, and
                // validateForm then refuses the save.
                String crStatus = AdminReportPeer.peer()
                        .getCheckoutStatusMessage();
                boolean checkoutOK = (crStatus == null);
                allowChange = latestVersion && checkoutOK;
                allowEdit = checkoutOK;
                AdminReportPeer.peer().showAppletStatus(crStatus);
            }

            if (reportDetails.isNewReport()) {
                reportNameField.requestFocus();
            }
            sqlPanel.updateButtonStates();
            // A new report collapses the SQL editor after the button states have been refreshed.
            if (reportDetails.isNewReport()) {
                sqlPanel.setEditorExpanded(false);
            }
        } else {
            // no active report
            mainCardLayout.show(this, "EMPTY");

            // populate the report details
            reportIdField.setText(null);
            // Every header field, combo and list panel is emptied, so nothing from the previous
            // report stays visible behind the welcome card.
            reportNameField.setText(null);
            helpTextArea.setText(null);
            titleTextPane.setText(null);
            showRecordCountCheckBox.setSelected(false);
            showTimeCheckBox.setSelected(false);
            hideTitleCheckBox.setSelected(false);
            titleHeightCombo.setSelectedItem("1");
            titleAlignmentCombo.setSelectedIndex(0);
            uniqueIdField.setText(null);
            hiddenCheckBox.setSelected(false);
            parentReportPicker.setValue(null);
            versionField.setText(null);
            displayTypeCombo.setSelectedItem(null);
            subTypeCombo.setSelectedItem(null);
            dataSourcePicker.setValue(null);
            groupsPicker.setValue(null);
            childTypeCombo.setSelectedItem(null);
            headerFooterPanel.setSettings(null, "N", 20, false);

            sqlPanel.loadReport((AdminReportDetails) null);
            parametersPanel.setParameters(
                    Collections.emptyList(), false,
                    false, false, false);
            masterKeyPanel.setKeys(Collections.emptyList());
            totalsPanel.loadTotals(Collections.emptyList());
            fieldMasksPanel
                    .populateTable(Collections.emptyList());
            templatePanel.loadDetails(null);

            allowChange = allowEdit = false;
        }

        // is it allowed to update reports?
        if (AdminFeatures.getInstance()
                .getFeatureAccess("UPDATE_REPORT") != 3) {
            // only enable update button if correct version selected
            updateButton.setEnabled(allowEdit);
            // Unless the UPDATE_REPORT feature access is 3, the update button follows allowEdit
            // and the form follows allowChange. Access 3 turns both off for every report.
            setFormEditable(allowChange);

            // reportDetails cannot be null here, because the null branch set allowChange to false.
            // A non-empty alias report id locks the tabs while the header fields stay editable.
            if (allowChange) {
                // lock out tabs if this is an alias report
                setTabsLocked(!Utils.checkNullEmpty(reportDetails
                        .getAliasReportId()));
            }
        } else {
            updateButton.setEnabled(false);
            setFormEditable(false);
        }

        // With auto-load on, the SQL helper loads for the current data source id, which may be
        // null. With auto-load off, it is cleared and collapsed.
        if (SMDDefaults.getInstance().isAutoLoadSQLHelper()) {
            sqlPanel.loadHelper(getDataSourceId());
        } else {
            sqlPanel.clearSql();
            sqlPanel.setEditorExpanded(false);
        }
    }

    /**
     * Loads data from the latest report details into the panels
     * 
     * @param type
     */
    private void loadPanels(int type) {
        // Every type-specific panel is loaded whatever the current type, so switching types before
        // a save still shows the stored values of the new type's panel.
        tablePanel.loadDetails(reportDetails);
        chartPanel.loadFromDetails(reportDetails);
        compositePanel.populate(reportDetails);
        dataObjectPanel.loadDetails(reportDetails);
        externalLinkPanel.loadDetails(reportDetails);
        mapPanel.loadFromDetails(reportDetails);
        functionPanel.setDetails(reportDetails);
        graphPanel.loadDefinition(reportDetails);
        templatePanel.loadDetails(reportDetails);
        writebackPanel.setReportDetails(reportDetails);
        olapPanel.loadFromDetails(reportDetails);
    }

    private void handleReportType(int type) {
    }

    /**
     * all editable fields on the UI should be enabled/disabled according to the
     * input parameter
     * 
     * @param editable
     */
    public void setFormEditable(boolean editable) {
        // Stored for isEditable, which other panels may query to decide what they allow.
        this.editable = editable;
        // top of the tabs
        reportNameField.setEditable(editable);
        uniqueIdField.setEditable(editable);
        hiddenCheckBox.setEnabled(editable);
        parentReportPicker.setEditState(false, true, editable);
        displayTypeCombo.setEnabled(editable);
        // The sub type combo can be enabled only for the table, chart, graph, template and HTML
        // text families, which are the ones with a sub type list. For any other type it stays
        // disabled even when editable is true.
        int typeValue = getReportType();

        if (SMDUtils.isTableReport(typeValue)
                || SMDUtils.isChartReport(typeValue)
                || SMDUtils.isGraphReport(typeValue)
                || SMDUtils.isTemplateReport(typeValue)
                || SMDUtils.isHTMLTextReport(typeValue)) {
            subTypeCombo.setEnabled(editable);
        } else {
            subTypeCombo.setEnabled(false);
        }

        groupsPicker.setEditState(false, true, editable);

        if (reportDetails != null
                && reportDetails.getAccessType() == 1) {
            // Access type 1 overrides the previous call and turns the groups picker fully off,
            // whatever editable says.
            groupsPicker.setEditState(false, false, false);
        }

        dataSourcePicker.setEditState(false, true, editable);

        if (editable) {
            // A parent of type 1, which includes the fixed root nodes (see getParentReportType),
            // clears and disables the child type. For example, choosing the root node leaves
            // getChildType with no selection.
            if (1 == getParentReportType()) {

                // make sure that there is no childType active when the parent is
                // category
                childTypeCombo.setSelectedItem(null);
                childTypeCombo.setEnabled(false);
            } else {
                childTypeCombo.setEnabled(true);
            }
        } else {
            childTypeCombo.setEnabled(editable);
        }

        // tabs
        advancedPanel.setEditEnabled(editable, editable);
        // Each sub-panel is switched to the same flag. updateTypeTabs may still disable the SQL
        // panel for composite reports when it rebuilds the tabs.
        sqlPanel.setEnabled(editable);
        masterKeyPanel.setEnabled(editable);
        headerFooterPanel.setEnabled(editable);
        helpTextArea.setEditable(editable);
        titleTextPane.setEditable(editable);
        showRecordCountCheckBox.setEnabled(editable);
        showTimeCheckBox.setEnabled(editable);
        hideTitleCheckBox.setEnabled(editable);
        titleHeightLabel.setEnabled(editable);
        titleHeightCombo.setEnabled(editable);
        titleAlignmentLabel.setEnabled(editable);
        titleAlignmentCombo.setEnabled(editable);
        parametersPanel.setEnabled(editable);
        templatePanel.setEnabled(editable);
        fieldMasksPanel.setEnabled(editable);
        totalsPanel.setEnabled(editable);
        chartPanel.setEnabled(editable);
        tablePanel.setEnabled(editable);
        compositePanel.setEnabled(editable);
        dataObjectPanel.setEnabled(editable);
        functionPanel.setEnabled(editable);
        externalLinkPanel.setEnabled(editable);
        mapPanel.setEnabled(editable);
        graphPanel.setEnabled(editable);
        writebackPanel.setEnabled(editable);
        olapPanel.setEnabled(editable);
    }

    /**
     * Called to ensure that alias reports cannot be altered by the user.
     * 
     * @param locked
     *            <code>true</code> indicates that the report should not be
     *            editable
     */
    public void setTabsLocked(boolean locked) {
        // Only the tab panels are affected, not the header fields. The advanced panel's second
        // flag stays true in both cases. showReport calls this only when allowChange is true.
        boolean editable = !locked;

        // upper fields first
        advancedPanel.setEditEnabled(editable, true);
        masterKeyPanel.setEnabled(editable);

        parametersPanel.setEnabled(editable);
        templatePanel.setEnabled(editable);
        fieldMasksPanel.setEnabled(editable);
        totalsPanel.setEnabled(editable);
        chartPanel.setEnabled(editable);
        tablePanel.setEnabled(editable);
        compositePanel.setEnabled(editable);
        dataObjectPanel.setEnabled(editable);
        functionPanel.setEnabled(editable);
        externalLinkPanel.setEnabled(editable);
        mapPanel.setEnabled(editable);
        graphPanel.setEnabled(editable);
        writebackPanel.setEnabled(editable);
        olapPanel.setEnabled(editable);
    }

    /**
     * Updates tab visibility.
     */
    private void updateTypeTabs(boolean isTypeChanged) {

        // No selection, as when showReport clears the form, leaves the tabs and sub types as they
        // are.
        if (displayTypeCombo.getSelectedItem() == null) {
            return;
        }

        // Only a display type change replaces the sub type model. The setModel and setSelectedItem
        // calls below fire the sub type listener, which re-enters this method with false.
        if (isTypeChanged) {
            subTypeCombo.setEnabled(true);
            // update subtype combos depending on type
            int type = Integer.parseInt(ReportConstants.lookupPairAlt(
                    "REPORT_TYPES", (String) displayTypeCombo.getSelectedItem()));

            // The display codes map to sub type lists with a default: 101 charts selects 11, 102
            // templates selects 5, 103 HTML text selects 10 and 104 tables selects 2. For example,
            // picking 104 makes getReportType return 2.
            if (101 == type) {
                subTypeCombo
                        .setModel(new DefaultComboBoxModel(
                                ReportConstants
                                        .splitValues("REPORT_CHART_TYPES")));
                subTypeCombo
                        .setSelectedItem(ReportConstants.lookupPair(
                                "REPORT_CHART_TYPES", String.valueOf(11)));
            } else if (102 == type) {
                subTypeCombo
                        .setModel(new DefaultComboBoxModel(
                                ReportConstants
                                        .splitValues("REPORT_TEMPLATE_TYPES")));
                subTypeCombo.setSelectedItem(ReportConstants.lookupPair(
                        "REPORT_TEMPLATE_TYPES", String.valueOf(5)));
            } else if (103 == type) {
                subTypeCombo
                        .setModel(new DefaultComboBoxModel(
                                ReportConstants
                                        .splitValues("REPORT_HTML_TEXT_TYPES")));
                subTypeCombo.setSelectedItem(ReportConstants.lookupPair(
                        "REPORT_HTML_TEXT_TYPES", String.valueOf(10)));
            } else if (104 == type) {
                subTypeCombo
                        .setModel(new DefaultComboBoxModel(
                                ReportConstants
                                        .splitValues("REPORT_TABLE_TYPES")));
                subTypeCombo
                        .setSelectedItem(ReportConstants
                                .lookupPair(
                                        "REPORT_TABLE_TYPES",
                                        String.valueOf(2)));
            } else if (39 == type) {
                // Type 39 clears the data source and disables the sub type, but keeps whatever sub
                // type model was there before.
                dataSourcePicker.setValue(null);
                subTypeCombo.setSelectedItem(null);
                subTypeCombo.setEnabled(false);
            } else {
                // set empty model and disable update combo.
                subTypeCombo.setModel(new DefaultComboBoxModel());
                // Any other display type has no sub types, so the combo is emptied and disabled,
                // and getReportType returns the display code itself.
                subTypeCombo.setSelectedItem(null);
                subTypeCombo.setEnabled(false);
            }
        }

        // This is the resolved concrete type, the sub type code for displays 101 to 104. The first
        // matching test sets exactly one flag, and the SMDUtils family tests take priority over
        // the literal codes.
        int reptype = getReportType();
        boolean isTable = false;
        boolean isChart = false;
        boolean isComposite = false;
        boolean isObject = false;
        boolean isCategory = false;
        boolean isTemplate = false;
        boolean isHTMLText = false;
        boolean isExternalLink = false;
        boolean isMap = false;
        boolean isFunction = false;
        boolean isGraph = false;
        boolean isWriteback = false;
        boolean isOLAP = false;

        if (SMDUtils.isTableReport(reptype)) {
            isTable = true;
        } else if (SMDUtils.isChartReport(reptype)) {
            isChart = true;
        } else if (4 == reptype) {
            isComposite = true;
        } else if (1 == reptype) {
            isCategory = true;
        } else if (3 == reptype) {
            isObject = true;
        } else if (SMDUtils.isTemplateReport(reptype)) {
            isTemplate = true;
        } else if (10 == reptype
                || 9 == reptype
                || 8 == reptype) {
            isHTMLText = true;
        } else if (31 == reptype) {
            isExternalLink = true;
        } else if (35 == reptype) {
            isMap = true;
        } else if (36 == reptype) {
            isFunction = true;
        } else if (SMDUtils.isGraphReport(reptype)) {
            isGraph = true;
        } else if (39 == reptype) {
            isWriteback = true;
        } else if (40 == reptype) {
            isOLAP = true;
        }

        // All tabs are removed and only the current type's set is added back. Their titles come
        // from the names set in buildUi. A type that matches no branch below leaves no tabs at
        // all.
        mainTabs.removeAll();
        advancedPanel.setReportType(reptype, getChildType());

        // Table reports use SQL, keys, info, parameters, masks, totals, table and advanced tabs.
        // updateVisibility runs before the table tab is re-added.
        if (isTable) {
            mainTabs.add(sqlPanel);
            mainTabs.add(masterKeyPanel);
            mainTabs.add(infoTabs);
            mainTabs.add(parametersPanel);
            mainTabs.add(fieldMasksPanel);
            mainTabs.add(totalsPanel);
            tablePanel.updateVisibility();
            mainTabs.add(tablePanel);
            mainTabs.add(advancedPanel);
        } else if (isTemplate) {
            mainTabs.add(sqlPanel);
            mainTabs.add(masterKeyPanel);
            mainTabs.add(infoTabs);
            mainTabs.add(parametersPanel);
            mainTabs.add(fieldMasksPanel);
            mainTabs.add(templatePanel);
            mainTabs.add(advancedPanel);
            mainTabs.setSelectedIndex(0);
        } else if (isChart) {
            mainTabs.add(sqlPanel);
            mainTabs.add(masterKeyPanel);
            mainTabs.add(infoTabs);
            mainTabs.add(parametersPanel);
            mainTabs.add(fieldMasksPanel);
            mainTabs.add(chartPanel);
            mainTabs.add(advancedPanel);
            chartPanel.updateForChartType(reptype);

        } else if (isComposite) {
            mainTabs.add(infoTabs);
            mainTabs.add(parametersPanel);
            mainTabs.add(compositePanel);
            mainTabs.add(advancedPanel);
        } else if (isObject) {
            mainTabs.add(sqlPanel);
            mainTabs.add(parametersPanel);
            mainTabs.add(fieldMasksPanel);

            mainTabs.add(dataObjectPanel);
            mainTabs.add(advancedPanel);
        } else if (isHTMLText) {
            mainTabs.add(sqlPanel);
            mainTabs.add(masterKeyPanel);
            mainTabs.add(infoTabs);
            mainTabs.add(parametersPanel);
            mainTabs.add(fieldMasksPanel);

            mainTabs.add(advancedPanel);
        } else if (22 == reptype) {
            mainTabs.add(sqlPanel);
            mainTabs.add(masterKeyPanel);
            mainTabs.add(infoTabs);
            mainTabs.add(parametersPanel);
            mainTabs.add(fieldMasksPanel);

            mainTabs.add(advancedPanel);
        } else if (isExternalLink) {
            mainTabs.add(externalLinkPanel);
            mainTabs.add(infoTabs);
            mainTabs.add(parametersPanel);
            mainTabs.add(advancedPanel);
        } else if (isMap) {
            mainTabs.add(sqlPanel);
            mainTabs.add(masterKeyPanel);
            mainTabs.add(infoTabs);
            mainTabs.add(parametersPanel);
            mainTabs.add(fieldMasksPanel);

            mainTabs.add(mapPanel);
            mainTabs.add(advancedPanel);

        } else if (isFunction) {
            // Function reports show only the function panel, without even the advanced tab.
            mainTabs.add(functionPanel);
        } else if (isGraph) {
            mainTabs.add(sqlPanel);
            mainTabs.add(masterKeyPanel);
            mainTabs.add(infoTabs);
            mainTabs.add(parametersPanel);
            mainTabs.add(fieldMasksPanel);

            mainTabs.add(graphPanel);
            mainTabs.add(advancedPanel);
        } else if (isWriteback) {
            // Writeback reports put their own definition panel first, in place of the SQL tab.
            mainTabs.add(writebackPanel);
            mainTabs.add(masterKeyPanel);
            mainTabs.add(infoTabs);
            mainTabs.add(parametersPanel);
            mainTabs.add(fieldMasksPanel);
            mainTabs.add(advancedPanel);
        } else if (isOLAP) {
            mainTabs.add(sqlPanel);
            mainTabs.add(masterKeyPanel);
            mainTabs.add(infoTabs);
            mainTabs.add(parametersPanel);
            mainTabs.add(fieldMasksPanel);

            mainTabs.add(olapPanel);
            mainTabs.add(advancedPanel);
        }
        sqlPanel.setEnabled(!isComposite);
        sqlPanel.updateButtonStates();

        // Type 1 hides the whole tab area and also the sub type, child type and data source
        // controls below.
        cardLayout.show(cardPanel, isCategory ? "HIDE" : "SHOW");

        // The label also depends on childTypeVisible, set through setChildTypeVisible, while the
        // combo's visibility depends only on the category check.
        childTypeLabel.setVisible(childTypeVisible && !isCategory);
        subTypeLabel.setVisible(!isCategory);

        subTypeCombo.setVisible(!isCategory);

        childTypeCombo.setVisible(!isCategory);

        dataSourceLabel.setVisible(!isCategory);
        dataSourcePicker.setVisible(!isCategory);
        // The layout styles and mask choices depend on the concrete type, so they are refreshed on
        // every rebuild.
        headerFooterPanel.refreshLayoutStyles(reptype);
        fieldMasksPanel.refreshMaskChoices(reptype);
        sqlPanel.updateButtonStates();
        if (mainTabs.getTabCount() > 0) {
            mainTabs.setSelectedIndex(0);
        }
        
        dataSourceField.setReuseMode(isWriteback);
    }

    /**
     * Enable or disable the child type combo box.
     */
    public void updateChildTypeState() {
        // Uses the same parent rule as setFormEditable but ignores the editable flag. During
        // showReport, setFormEditable runs later and decides the final enabled state.
        if (1 == getParentReportType()) {
            childTypeCombo.setSelectedItem(null);
            childTypeCombo.setEnabled(false);
        } else {
            childTypeCombo.setEnabled(true);
        }
    }
    
    /**
     * Needs to update other panels when child type changes.
     */
    public void onChildTypeChanged() {
        // "template" loads the template's field names into the template panel through getList,
        // which may call the server. "detail" shows the advanced detail fields and fills them from
        // the loaded details.
        String childType = getChildType();
        if ("template".equals(childType)) {
            templatePanel.setTemplateFieldChoices(getList());
        } else if ("detail".equals(childType)) {
            advancedPanel.setDetailFieldsVisible(true);
            advancedPanel.setDetailSettings(reportDetails);
        }
        
        // The show-time checkbox is hidden for the "composite" and "detail" child types and shown
        // for every other value.
        if (!Utils.checkEquals(childType, "composite") && 
                !Utils.checkEquals(childType, "detail")) {
            showTimeCheckBox.setVisible(true);
        } else {
            showTimeCheckBox.setVisible(false);
        }
        
    }

    /**
     * Save fields and settings of the current report.
     * 
     * @param confirm
     *            passed on to the save of the report
     */
    public boolean updateReport( boolean confirm ) {
        // A disabled update button counts as success, so callers such as previewReport go on as if
        // nothing needed saving. An inaccessible data source shows an error and returns false
        // before validation.
        ClientLogger.logMessage( "Update clicked" );
        if( !updateButton.isEnabled() ) {
            return true;
        }

        if( !AdminReportPeer.peer().isDatasourceAccessible() ) {
            DialogUtils.showLocalizedError(
                this, "AdminReportDetailPanel.ReportNotAccessible" );
            return false;
        }

        if( validateForm() ) {
            return saveReport( confirm );
        }

        return false;
    }

    /**
     * Validates the report settings for correct data.
     */
    private boolean validateForm() {

        // The checks run in a fixed order, and the first failure shows its message and returns
        // false. An existing report that is not the latest version can never be saved from here.
        if (!reportDetails.isNewReport() && !latestVersion) {
            DialogUtils.showError(this,
                    SMDResourceBundle.getInstance().getString(
                            "updateOnlyLatestVersion.msg"));
            return false;
        }

        if (!DialogUtils.validateRequired(this, reportNameField, SMDResourceBundle
                .getInstance().getString("enterReportName.msg"))
                || !DialogUtils.validateRequired(this, parentReportPicker,
                        SMDResourceBundle.getInstance().getString(
                                "selectParentReportId.msg"))
                || !DialogUtils.validateRequired(this, displayTypeCombo,
                        SMDResourceBundle.getInstance().getString(
                                "selectDisplayType.msg"))) {
            return false;
        }

        // The name may have at most 100 characters and the title at most 1000, with null text
        // counted as empty through Utils.getString.
        if (Utils.getString(reportNameField.getText()).length() > 100) {
            DialogUtils.showError(this, SMDResourceBundle
                    .getInstance().getMessage("AdminReportDetailPanel.NameTooLong"));
            return false;
        } else if (Utils.getString(titleTextPane.getText()).length() > 1000) {
            DialogUtils.showError(this, SMDResourceBundle
                    .getInstance().getMessage("AdminReportDetailPanel.TitleTooLong"));
            return false;
        } else if (reportDetails.getAccessType() == 1
                && !uniqueIdField.getText().startsWith(
                        SMDUtils.getPowerUserUIDPrefix(AdminContext
                                .getInstance().getUserInfo().getUserName()))) {
            // check that the unique id is valid for the user
            DialogUtils.showError(this,
                    MessageFormat.format(SMDResourceBundle.getInstance()
                            .getMessage("AdminReportDetailPanel.PowerUserUIDPrefix"),
                            SMDUtils.getPowerUserUIDPrefix(AdminContext
                                    .getInstance().getUserInfo().getUserName())));
            uniqueIdField.setText(SMDUtils.ensurePowerUserUIDPrefix(AdminContext
                    .getInstance().getUserInfo().getUserName(), uniqueIdField.getText()));
            return false;
        }

        int type = getReportType();
        // A type 1 report is accepted only under a type 1 parent, which includes the fixed
        // KeyValue nodes.
        if (type == 1 && getParentReportType() != 1) {
            DialogUtils.showError(this, SMDResourceBundle
                    .getInstance().getMessage("AdminReportDetailPanel.CatChildType"));
            return false;
        }

        // A new report's id field shows "New", so this check only matters for saved reports whose
        // parent is set to themselves.
        if (reportIdField.getText().equals(getParentReportId())) {
            DialogUtils.showError(this, SMDResourceBundle
                    .getInstance().getMessage("AdminReportDetailPanel.SelfParent"));
            return false;
        }

        // Parent ids "3" and "4" are always rejected. Parent id "2" is accepted only when the
        // unique id has the user's power-user prefix.
        if (Utils.checkEqualsIgnoreNullAndCase(getParentReportId(), "3")
                || Utils.checkEqualsIgnoreNullAndCase(getParentReportId(), "4")) {
            DialogUtils.showLocalizedError(this, "AdminReportDetailPanel.NoParentPowerReport");
            return false;
        }

        if (Utils.checkEqualsIgnoreNullAndCase(getParentReportId(), "2")
                && !uniqueIdField.getText().startsWith(
                        SMDUtils.getPowerUserUIDPrefix(AdminContext
                                .getInstance().getUserInfo().getUserName()))) {
            DialogUtils.showLocalizedError(this, "AdminReportDetailPanel.NoParentMyReport");
            return false;
        }

        // Existing reports of type 3 and 36 must keep a non-empty unique id.
        if (!reportDetails.isNewReport()
                && (getReportType() == 3 || getReportType() == 36)
                && Utils.checkNullEmpty(uniqueIdField.getText())) {
            DialogUtils.showError(this, SMDResourceBundle
                    .getInstance().getMessage("AdminReportDetailPanel.EmptyUID"));
            return false;
        }

        // A data source is required except for types 1, 4, 36 and 31, or when the advanced panel
        // names a linked report.
        if (getDataSource() == null && type != 1 && type != 4 && type != 36
                && type != 31 && advancedPanel.getLinkedReport() == null) {
            DialogUtils.showError(this, SMDResourceBundle
                    .getInstance().getMessage("AdminReportDetailPanel.EmptyDatasource"));
            return false;
        }

        if (type == 22 && Utils.checkNullEmpty(advancedPanel.getAliasReportId())) {
            DialogUtils.showError(this, SMDResourceBundle
                    .getInstance().getMessage("AdminReportDetailPanel.AliasReportRequired"));
            return false;
        }

        // SQL is checked only when it is non-empty and the type is not 36. The limits are 30000
        // characters and a null result from validateSelectSQL.
        if (type != 36 && !Utils.checkNullEmpty(sqlPanel.getSql())) {
            if (sqlPanel.getSql().length() > 30000) {
                DialogUtils.showLocalizedError(this, "AdminReportDetailPanel.largeSQL");
                return false;
            }
            String sqlError = SMDUtils.validateSelectSQL(sqlPanel.getSql());
            if (sqlError != null) {
                DialogUtils.showError(this, sqlError);
                return false;
            }
            // caching is not allowed for SQL depending on the logged in user
            if (!advancedPanel.isUserCaching()
                    && !Utils.checkNullEmpty(advancedPanel.getRetainDays())
                    && Double.parseDouble(advancedPanel.getRetainDays()) != 0.0
                    && (sqlPanel.getSql().indexOf("<<LOGIN>>") != -1
                            || sqlPanel.getSql().indexOf("<<POSITION_CODE>>") != -1)) {
                DialogUtils.showError(this, SMDResourceBundle
                        .getInstance().getMessage("GeneralCachingNotAllowed"));
                return false;
            }
        }

        // Saving a type 3 report requires the CREATE_DATA_OBJECT access to be exactly 1.
        if (AdminFeatures.getInstance().getFeatureAccess("CREATE_DATA_OBJECT") != 1
                && getReportType() == 3) {
            DialogUtils.showError(this, SMDResourceBundle.getInstance()
                    .getMessage("AdminReportDetailPanel.DataObjectUpdateNotAllowed"));
            return false;
        }

        if (!"template".equals(getChildType()) && SMDUtils.isTemplateReport(type)
                && templatePanel.getSelectedTemplate() == null) {
            DialogUtils.showError(this, SMDResourceBundle
                    .getInstance().getMessage("SelectTemplateError"));
            return false;
        }

        // the template sub type has to match the selected template
        if (Integer.parseInt(ReportConstants.lookupPairAlt("REPORT_TYPES",
                (String) displayTypeCombo.getSelectedItem())) == 102) {
            // Under display code 102 the template class must match the sub type: PDF needs 5, Word
            // 32, XSL 7 and HTML 6. Any other template class passes.
            if (templatePanel.getSelectedTemplate() instanceof PDFTemplate) {
                if (!subTypeCombo.getSelectedItem().equals(ReportConstants.lookupPair(
                        "REPORT_TEMPLATE_TYPES", String.valueOf(5)))) {
                    DialogUtils.showError(this, SMDResourceBundle.getInstance()
                            .getString("AdminReportDetailPanelselectPDF.msg"));
                    return false;
                }
            } else if (templatePanel.getSelectedTemplate() instanceof WordTemplate) {
                if (!subTypeCombo.getSelectedItem().equals(ReportConstants.lookupPair(
                        "REPORT_TEMPLATE_TYPES", String.valueOf(32)))) {
                    DialogUtils.showError(this, SMDResourceBundle.getInstance()
                            .getString("AdminReportDetailPanelselectWORD.msg"));
                    return false;
                }
            } else if (templatePanel.getSelectedTemplate() instanceof XSLTemplate) {
                if (!subTypeCombo.getSelectedItem().equals(ReportConstants.lookupPair(
                        "REPORT_TEMPLATE_TYPES", String.valueOf(7)))) {
                    DialogUtils.showError(this, SMDResourceBundle.getInstance()
                            .getString("AdminReportDetailPanelselectXSL.msg"));
                    return false;
                }
            } else if (templatePanel.getSelectedTemplate() instanceof HTMLTemplate
                    && !subTypeCombo.getSelectedItem().equals(ReportConstants.lookupPair(
                            "REPORT_TEMPLATE_TYPES", String.valueOf(6)))) {
                DialogUtils.showError(this, SMDResourceBundle.getInstance()
                        .getString("AdminReportDetailPanelselectHTML.msg"));
                return false;
            }
        }

        // Asks for confirmation only when the header text changed, the output format is not code 2
        // and the text contains "<IMG" in any case. For example, "<img src=x>" upper-cases to
        // contain it. Any answer other than 0 stops the save.
        if (!Utils.getString(headerFooterPanel.getText()).equals(reportDetails.getReportInfo())
                && !String.valueOf(2).equals(ReportConstants.lookupPairAlt(
                        "OUTPUT_FORMATS", advancedPanel.getOutputFormat2()))
                && headerFooterPanel.getText() != null
                && headerFooterPanel.getText().toUpperCase().indexOf("<IMG") != -1
                && DialogUtils.showConfirm(this,
                        SMDResourceBundle.getInstance().getMessage("ImageInfoAndOutputFormat"),
                        SMDResourceBundle.getInstance().getCommonString("message.title"), 0) != 0) {
            return false;
        }

        // A child type is required unless the parent counts as type 1.
        if (1 != getParentReportType()
                && (getChildType() == null || getChildType().length() == 0)) {
            DialogUtils.showError(this, SMDResourceBundle
                    .getInstance().getMessage("AdminReportDetailPanel.EmptyChildType"));
            return false;
        }

        if (!masterKeyPanel.validateKeys()) {
            return false;
        }

        if (!fieldMasksPanel.validateSecondaryAxes()) {
            return false;
        }

        // A composite report with SQL returns the user's confirmation at once, so the parameter,
        // chart, totals, map, graph, writeback and OLAP checks below are not run for it.
        if (type == 4 && !Utils.checkNullEmpty(sqlPanel.getSql())) {
            return DialogUtils.showConfirm(this,
                    SMDResourceBundle.getInstance().getMessage("AdminReportDetailPanel.CompositeSQL"),
                    SMDResourceBundle.getInstance().getCommonString("message.title"), 0) == 0;
        }

        if (!parametersPanel.validateParameters()) {
            return false;
        }

        if (SMDUtils.isChartReport(type) && !chartPanel.checkInput()) {
            return false;
        }

        // Group view cannot be combined with any totals, whatever the report type.
        if (tablePanel.isShowAsGroups() && !Utils.checkNullEmpty(totalsPanel.getTotals())) {
            DialogUtils.showError(this, SMDResourceBundle.getInstance()
                    .getMessage("AdminReportDetailPanel.GroupViewWithTotalsNotAllowed"));
            return false;
        }

        if (type == 35 && !mapPanel.validateColumnMappings()) {
            return false;
        }

        if (SMDUtils.isGraphReport(type) && !graphPanel.validateIdParentMapping()) {
            return false;
        }

        if (type == 39 && !writebackPanel.validateInput()) {
            return false;
        }

        if (type == 40 && !olapPanel.isAvailable()) {
            return false;
        }

        return true;
    }

    /**
     * Stores the edited report and records data source and template changes.
     */
    private boolean saveReport(boolean confirm) {
        // Both ids are captured from the loaded details before building, so the audit below can
        // compare old and new values.
        String datasourceId = this.reportDetails.getDatasourceId();
        String templateId = this.reportDetails.getTemplateDefinition().getTemplateId();
        boolean structureChanged = false;
        AdminReportDetails details = buildReportDetails();
        // The save is flagged as a structure change when the name, the parent or the type differs,
        // or when the report is new.
        if (!Utils.checkEqualsIgnoreNull(details.getName(), this.reportDetails.getName())
                || this.reportDetails.isNewReport()
                || !Utils.checkEqualsIgnoreNull(details.getParentRptId(), this.reportDetails.getParentRptId())
                || details.getType() != this.reportDetails.getType()) {
            structureChanged = true;
        }
        AdminReportDetails oldDetails = this.reportDetails;
        // The controller holds the new details while the save runs. A failed or cancelled save
        // restores the loaded details, so later change checks still see the unsaved edits.
        this.reportDetails = details;
        // The third flag is always true, and confirm and structureChanged are passed through. The
        // peer receives both the old and the new details.
        boolean saved = AdminReportPeer.peer().saveReportWithFlags(oldDetails, details, true,
                confirm, structureChanged);
        if (saved) {
            // On success the new details become the stored state and the baseline, and the
            // forced-change flag is cleared.
            AdminContext.getInstance().getConfig().getState().setReport(this.reportDetails);
            forceChanged = false;
        } else {
            this.reportDetails = oldDetails;
        }
        // Runs after the save, whatever its result. A data source id that changes from null to a
        // value, or from one value to another, writes an audit entry naming both ids. A changed
        // template id writes one without details.
        try {
            if (datasourceId != null && !datasourceId.equals(details.getDatasourceId())
                    || datasourceId == null && details.getDatasourceId() != null) {
                AdminServerClient.getInstance().logAudit(null, "REPORT_DATASOURCE_UPDATE",
                        details.getId(), "" + details.getVersion(),
                        "Old Datasource: " + datasourceId + ", New Datasource: "
                                + details.getDatasourceId(), null);
            }
            if (templateId != null
                    && !templateId.equals(details.getTemplateDefinition().getTemplateId())
                    || templateId == null && details.getTemplateDefinition().getTemplateId() != null) {
                AdminServerClient.getInstance().logAudit(null, "REPORT_TEMPLATE_UPDATE",
                        details.getId(), "" + details.getVersion(), null, null);
            }
        } catch (ServerException e) {
            // An audit failure is logged and shown, but the method still returns the save result.
            ClientLogger.logException(e);
            DialogUtils.showError(this, e.getMessage());
        }
        return saved;
    }

    private void makeProductionVersion() {
        // The whole details object is built only to read its id and version. The id comes from the
        // id field through getReportId.
        AdminReportDetails details = buildReportDetails();
        AdminReportPeer.peer().updateProductionVersion(details.getId(), details.getVersion());
    }

    private void copyVersion() {
        AdminReportPeer.peer().copyReport(this);
    }

    private void closeVersion() {
        // Clearing the selection first means that selecting the same id again is still a change
        // for the report list.
        AdminMainWindow.getInstance().getReportList().selectNodeById((String) null);
        AdminMainWindow.getInstance().getReportList().selectNodeById(reportDetails.getId());
    }

    /**
     * Creates a copy of the current report holding the values entered in the
     * panels.
     */
    public AdminReportDetails buildReportDetails() {
        // The clone keeps every value this panel does not edit, and each panel then writes its
        // part into the copy. reportDetails must be non-null, because both the clone and the
        // comparisons below read it.
        AdminReportDetails details = reportDetails.clone();
        details.setId(getReportId());
        details.setName(reportNameField.getText());
        details.setUniqueIdentifier(uniqueIdField.getText());
        details.setHidden(hiddenCheckBox.isSelected());
        String parentId = getParentReportId();
        // The clone already holds the loaded parent, so the id is written only when the picker
        // shows a different one.
        if (!parentId.equals(reportDetails.getParentRptId())) {
            details.setParentRptId(parentId);
        }
        details.setProdVersion(reportDetails.getProdVersion());
        int type = getReportType();
        details.setType(type);
        advancedPanel.applyToDetails(details);
        tablePanel.saveDetails(details);
        chartPanel.writeToDetails(details);
        compositePanel.applyDetails(details);
        dataObjectPanel.saveDetails(details);
        externalLinkPanel.saveDetails(details);
        mapPanel.saveToDetails(details);
        graphPanel.saveDefinition(details);
        writebackPanel.applyToDetails(details);
        olapPanel.saveToDetails(details);
        if (2 == type) {
            tablePanel.savePivotConfig(details);
        } else if (3 == type) {
            dataObjectPanel.applyPivotConfig(details);
        }
        // A function report writes its SQL into the details and mirrors it into the SQL panel. The
        // SQL panel's own save at 1813 then writes that same text again, so the order must stay.
        if (36 == type) {
            functionPanel.applySqlTo(details);
            sqlPanel.setSql(details.getSqlText());
        }
        details.setChildType(getChildType());
        // A null groups value is stored as an empty list.
        details.setGroups(getGroups() == null ? new ArrayList<>() : getGroups());
        details.getGeneralReportDefinition().setGroupChangesCascade(
                ((CascadeChangesPanel) groupsPicker.getEditor()).isCascadeChanges());
        details.getGeneralReportDefinition().setLayoutStyle(headerFooterPanel.getLayoutStyle());
        details.getGeneralReportDefinition().setOutputScale(headerFooterPanel.getOutputScale());
        sqlPanel.saveToReport(details);
        details.setNewVersion(reportDetails.isNewVersion());
        // Types without master keys store an empty list, so keys left in the key panel from an
        // earlier type are not saved.
        if (supportsMasterKeys(details)) {
            details.setMasterKeys(masterKeyPanel.getKeys());
        } else {
            details.setMasterKeys(new ArrayList<>());
        }
        details.setParameters(parametersPanel.getParameters());
        details.getGeneralReportDefinition().setShowAllParaInOneDialog(
                parametersPanel.isAllInOneDialog());
        details.getGeneralReportDefinition().setShowParaOnReport(parametersPanel.isShowParaOnReport());
        details.setTotals(totalsPanel.getTotals());
        details.setFormatMasks(fieldMasksPanel.getMasksFromTable());
        details.setReportInfo(headerFooterPanel.getText());
        details.setHelpText(helpTextArea.getText());
        details.setTitle(titleTextPane.getText());
        details.getGeneralReportDefinition().setShowRecordCount(showRecordCountCheckBox.isSelected());
        details.getGeneralReportDefinition().setShowTime(showTimeCheckBox.isSelected());
        details.getGeneralReportDefinition().setTitleVisible(!hideTitleCheckBox.isSelected());
        // The combo items are "1" to "5", so the parse always succeeds while one is selected.
        details.getGeneralReportDefinition().setTitleHeight(
                Integer.parseInt((String) titleHeightCombo.getSelectedItem()));
        details.getGeneralReportDefinition().setTitleAlignment(Integer.parseInt(
                ReportConstants.lookupPairAlt("HEADER_ALIGNMENTS",
                        (String) titleAlignmentCombo.getSelectedItem())));
        details.getTableReportDefinition().setInfoPageHeader(headerFooterPanel.isShowInfoOnEachPage());
        details.getGeneralReportDefinition().setAutoRunWithDefaultParaValues(
                parametersPanel.isAutoRunWithDefaults());
        details.getGeneralReportDefinition().setShowAllButton(parametersPanel.isShowAllButton());
        // Child type "template" stores "-1". Otherwise the selected ReportTemplate's id is stored,
        // or null when no template is selected.
        if ("template".equals(getChildType())) {
            details.getTemplateDefinition().setTemplateId("-1");
        } else if (templatePanel.getSelectedTemplate() instanceof ReportTemplate) {
            details.getTemplateDefinition().setTemplateId(
                    ((ReportTemplate) templatePanel.getSelectedTemplate()).getId());
        } else {
            details.getTemplateDefinition().setTemplateId(null);
        }
        details.getTemplateDefinition().setTemplateFieldMappings(templatePanel.getMappings());
        if (dataSourcePicker.getValue() instanceof DataSource) {
            details.setDatasourceId(((DataSource) dataSourcePicker.getValue()).getId());
        } else {
            details.setDatasourceId(null);
        }
        // With cascading on, the loaded groups are placed under "OLD_GROUPS" in the context
        // information next to the new groups.
        if (details.getGeneralReportDefinition().isGroupChangesCascade()) {
            details.getContextInformation().put("OLD_GROUPS", reportDetails.getGroups());
        }
        details.setGraphicalExplorerConfig(tablePanel.getGraphicalExplorerConfig());
        return details;
    }

    /**
     * Composite, data object, external link and function reports have no
     * master keys.
     */
    private boolean supportsMasterKeys(AdminReportDetails details) {
        // Returns false for types 4, 3, 31 and 36 and true for all others.
        int type = details.getType();
        if (type != 4 && type != 3 && type != 31 && type != 36) {
            return true;
        }
        return false;
    }

    /**
     * Returns the field names of the template used by the report.
     */
    public List<String> getList() {
        // For child type "template" the template id comes from the parent report's latest details
        // on the server; otherwise it is the selected template's id. Server errors are logged and
        // give an empty list, and so does having no template.
        String templateId = null;
        try {
            if ("template".equals(getChildType())) {
                String parentId = getParentReportId();
                templateId = AdminServerClient.getInstance().getLatestReportDetails(parentId)
                        .getTemplateDefinition().getTemplateId();
            } else if (templatePanel.getSelectedTemplate() instanceof ReportTemplate) {
                templateId = ((ReportTemplate) templatePanel.getSelectedTemplate()).getId();
            }
            if (templateId != null) {
                return AdminServerClient.getInstance().loadReportTemplate(templateId).getFields();
            }
        } catch (ServerException e) {
            ClientLogger.logException(e);
        }
        return new ArrayList<>();
    }

    /**
     * Shows the current report in the preview, saving pending changes first.
     */
    public void previewReport(ReportViewPanel preview, boolean refreshOnly) {
        // A refresh-only call just refreshes the current preview without saving or comparing.
        if (refreshOnly) {
            preview.refresh();
            return;
        }
        String shownId = preview.getReportName();
        String currentId = getReportId();
        // Runs only when the id field holds a saved id, because "New" maps to null. Pending
        // changes are saved first with confirm false, and a failed save cancels the preview.
        if (currentId != null && currentId.trim().length() != 0) {
            boolean saved = false;
            if (isChanged() || reportDetails != null && reportDetails.isNewReport()) {
                saved = true;
                if (!updateReport(false)) {
                    return;
                }
            }
            if (reportDetails == null) {
                return;
            }
            if (!checkTemplateChild()) {
                return;
            }
            // The preview reloads only when it shows another report or a save just happened. For
            // example, the same report with no changes leaves the preview as it is.
            if (!Utils.checkEqualsIgnoreNull(shownId, currentId) || saved) {
                previewReport(preview, currentId);
            }
        }
    }

    public void previewReport(ReportViewPanel preview, String reportId) {
        Map parameterValues = null;
        // For a report that is not type 1 and has a child type, parameter values are collected
        // through the SQL panel, and a null result cancels. A null id goes straight to the preview
        // with no parameters.
        if (reportId != null) {
            try {
                AdminReportDetails details = AdminServerClient.getInstance()
                        .getLatestReportDetails(reportId);
                if (details.getType() != 1 && details.getChildType() != null) {
                    parameterValues = getSqlPanel().collectParameters(this, false);
                    if (parameterValues == null) {
                        return;
                    }
                }
            } catch (ServerException e) {
                ClientLogger.logException(e);
                DialogUtils.showError(this, e.getMessage());
                return;
            }
        }
        preview.showReport(reportId, parameterValues);
    }

    private boolean checkTemplateChild() {
        // A template report of child type "template" with no selected template cannot be
        // previewed.
        if (SMDUtils.isTemplateReport(getReportType()) && "template".equals(getChildType())
                && templatePanel.getSelectedTemplate() == null) {
            DialogUtils.showError(this, SMDResourceBundle.getInstance()
                    .getMessage("AdminReportDetailPanel.CannotViewTemplateChild"));
            return false;
        }
        return true;
    }

    /**
     * @return <code>true</code> if the values in the panels differ from the
     *         loaded report
     */
    public boolean isChanged() {
        // Reports no change whenever the update button is disabled or hidden. Otherwise
        // forceChanged wins, and then every header and general setting is compared with the loaded
        // details. One mismatch returns true at the end. For example, editing only the help text
        // makes the condition false and gives true.
        if (updateButton.isEnabled() && updateButton.isVisible()) {
            if (forceChanged) {
                return true;
            }
            if (reportDetails == null) {
                return false;
            }
            if (Utils.getString(reportDetails.getName()).equals(reportNameField.getText())
                    && Utils.checkEquals(reportDetails.getParentRptId(), getParentReportId())
                    && Utils.checkEqualsIgnoreNull(reportDetails.getUniqueIdentifier(),
                            uniqueIdField.getText())
                    && reportDetails.getType() == getReportType()
                    && reportDetails.isHidden() == hiddenCheckBox.isSelected()
                    && Utils.checkSameCollections(reportDetails.getGroups(), getGroups())
                    && Utils.checkEquals(reportDetails.getChildType(), getChildType())
                    && Utils.checkEquals(reportDetails.getDatasourceId(),
                            getDataSource() == null ? null : getDataSource().getId())
                    && Utils.checkEqualsIgnoreNull(reportDetails.getSqlText(), sqlPanel.getSql())
                    && Utils.checkEqualsIgnoreNull(reportDetails.getMasterKeys(), masterKeyPanel.getKeys())
                    && reportDetails.getGeneralReportDefinition().isShowAllParaInOneDialog()
                            == parametersPanel.isAllInOneDialog()
                    && reportDetails.getGeneralReportDefinition().isShowParaOnReport()
                            == parametersPanel.isShowParaOnReport()
                    && reportDetails.getGeneralReportDefinition().isAutoRunWithDefaultParaValues()
                            == parametersPanel.isAutoRunWithDefaults()
                    && reportDetails.getGeneralReportDefinition().isShowAllButton()
                            == parametersPanel.isShowAllButton()
                    && Utils.checkEqualsIgnoreNull(reportDetails.getFormatMasks(),
                            fieldMasksPanel.getMasksFromTable())
                    && Utils.checkEquals(reportDetails.getGeneralReportDefinition().getLayoutStyle(),
                            headerFooterPanel.getLayoutStyle())
                    && reportDetails.getGeneralReportDefinition().getOutputScale()
                            == headerFooterPanel.getOutputScale()
                    && Utils.checkEqualsIgnoreNull(reportDetails.getReportInfo(),
                            headerFooterPanel.getText())
                    && Utils.checkEqualsIgnoreNull(reportDetails.getHelpText(), helpTextArea.getText())
                    && Utils.checkEqualsIgnoreNull(reportDetails.getTitle(), titleTextPane.getText())
                    && reportDetails.getGeneralReportDefinition().isShowRecordCount()
                            == showRecordCountCheckBox.isSelected()
                    && reportDetails.getGeneralReportDefinition().isShowTime()
                            == showTimeCheckBox.isSelected()
                    && reportDetails.getGeneralReportDefinition().isTitleVisible()
                            != hideTitleCheckBox.isSelected()
                    && reportDetails.getGeneralReportDefinition().getTitleHeight()
                            == Integer.parseInt((String) titleHeightCombo.getSelectedItem())
                    && reportDetails.getGeneralReportDefinition().getTitleAlignment()
                            == Integer.parseInt(ReportConstants.lookupPairAlt("HEADER_ALIGNMENTS",
                                    (String) titleAlignmentCombo.getSelectedItem()))) {
                // When all fields match, the parameter and advanced panels are asked next, and
                // then only the panel that belongs to the loaded type. That type equals the
                // selected one, since a type change already failed the big condition.
                if (parametersPanel.parametersChanged(reportDetails)) {
                    return true;
                }
                if (advancedPanel.isDetailsChanged(reportDetails)) {
                    return true;
                }
                int type = reportDetails.getType();
                if (SMDUtils.isTableReport(type)) {
                    if (totalsPanel.isModified(reportDetails) || tablePanel.isChanged(reportDetails)) {
                        ClientLogger.logMessage("Table Changed");
                        return true;
                    }
                } else if (SMDUtils.isChartReport(type)) {
                    if (chartPanel.isModified(reportDetails)) {
                        ClientLogger.logMessage("Chart Definition Changed");
                        return true;
                    }
                } else if (SMDUtils.isTemplateReport(type)) {
                    if (templatePanel.hasChanges(reportDetails)) {
                        ClientLogger.logMessage("Template Changed");
                        return true;
                    }
                } else if (4 == type) {
                    if (compositePanel.isModified(reportDetails)) {
                        ClientLogger.logMessage("Composite Changed");
                        return true;
                    }
                } else if (3 == type) {
                    if (dataObjectPanel.hasChanges(reportDetails)) {
                        ClientLogger.logMessage("DO Changed");
                        return true;
                    }
                } else if (31 == type) {
                    if (externalLinkPanel.isChanged(reportDetails)) {
                        ClientLogger.logMessage("EXT LINK Changed");
                        return true;
                    }
                } else if (35 == type) {
                    if (mapPanel.isModified(reportDetails)) {
                        ClientLogger.logMessage("Map Def changed");
                        return true;
                    }
                } else if (36 == type) {
                    if (functionPanel.isSqlModified()) {
                        ClientLogger.logMessage("Function Changed");
                        return true;
                    }
                } else if (SMDUtils.isGraphReport(type)) {
                    if (graphPanel.isModified(reportDetails)) {
                        ClientLogger.logMessage("Graph Def changed");
                        return true;
                    }
                } else if (type == 40 && olapPanel.hasChanges(reportDetails)) {
                    ClientLogger.logMessage("OLAP Def changed");
                    return true;
                }
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Lets other panels mark the report as changed when their edits are not covered by the
     * comparisons in isChanged.
     */
    public void setForceChanged(boolean forceChanged) {
        this.forceChanged = forceChanged;
    }

    /**
     * @return the report type selected by the type and sub type combos, 0 if
     *         none is selected
     */
    public int getReportType() {
        // An empty display selection gives 0. Display codes 101 to 104 return the parsed code of
        // the selected sub type, and every other display code is returned as it is.
        String selectedItem = (String) displayTypeCombo.getSelectedItem();
        if (Utils.checkNullEmpty(selectedItem)) {
            return 0;
        }
        int type = Integer.parseInt(ReportConstants.lookupPairAlt("REPORT_TYPES", selectedItem));
        if (104 == type) {
            return Integer.parseInt(ReportConstants.lookupPairAlt("REPORT_TABLE_TYPES",
                    (String) subTypeCombo.getSelectedItem()));
        }
        if (101 == type) {
            return Integer.parseInt(ReportConstants.lookupPairAlt("REPORT_CHART_TYPES",
                    (String) subTypeCombo.getSelectedItem()));
        }
        if (102 == type) {
            return Integer.parseInt(ReportConstants.lookupPairAlt("REPORT_TEMPLATE_TYPES",
                    (String) subTypeCombo.getSelectedItem()));
        }
        if (103 == type) {
            return Integer.parseInt(ReportConstants.lookupPairAlt("REPORT_HTML_TEXT_TYPES",
                    (String) subTypeCombo.getSelectedItem()));
        }
        return type;
    }

    /**
     * Selects the type and sub type combos for the given report type.
     */
    public void setReportType(int type) {
        // The display type is always selected first, because its listener resets the sub type
        // model, and the sub type is chosen afterwards. Chart and graph types both use display
        // code 101 with the chart sub type list.
        if (SMDUtils.isTableReport(type)) {
            displayTypeCombo.setSelectedItem(ReportConstants.lookupPair("REPORT_TYPES",
                    String.valueOf(104)));
            subTypeCombo.setSelectedItem(ReportConstants.lookupPair("REPORT_TABLE_TYPES",
                    String.valueOf(type)));
        } else if (!SMDUtils.isChartReport(type) && !SMDUtils.isGraphReport(type)) {
            if (SMDUtils.isTemplateReport(type)) {
                displayTypeCombo.setSelectedItem(ReportConstants.lookupPair("REPORT_TYPES",
                        String.valueOf(102)));
                subTypeCombo.setSelectedItem(ReportConstants.lookupPair("REPORT_TEMPLATE_TYPES",
                        String.valueOf(type)));
            } else if (SMDUtils.isHTMLTextReport(type)) {
                displayTypeCombo.setSelectedItem(ReportConstants.lookupPair("REPORT_TYPES",
                        String.valueOf(103)));
                subTypeCombo.setSelectedItem(ReportConstants.lookupPair("REPORT_HTML_TEXT_TYPES",
                        String.valueOf(type)));
            } else {
                // Any type outside the sub type families is its own display code, and the sub type
                // selection is cleared.
                displayTypeCombo.setSelectedItem(ReportConstants.lookupPair("REPORT_TYPES",
                        String.valueOf(type)));
                subTypeCombo.setSelectedItem(null);
            }
        } else {
            displayTypeCombo.setSelectedItem(ReportConstants.lookupPair("REPORT_TYPES",
                    String.valueOf(101)));
            subTypeCombo.setSelectedItem(ReportConstants.lookupPair("REPORT_CHART_TYPES",
                    String.valueOf(type)));
        }
    }

    /**
     * Shows or hides the upper panel with the report fields.
     */
    public void setChildTypeVisible(boolean childTypeVisible) {
        // The flag is also read by updateTypeTabs for the child type label. validate() re-lays out
        // reportPanel after topPanel is removed or added back.
        this.childTypeVisible = childTypeVisible;
        if (!childTypeVisible) {
            reportPanel.remove(topPanel);
            reportPanel.validate();
        } else {
            reportPanel.add(topPanel, BorderLayout.NORTH);
            reportPanel.validate();
        }
    }

    public String getChildType() {
        // Maps the selected item back to its stored code. With no selection the result depends on
        // ReportConstants.lookupPairAlt.
        return ReportConstants.lookupPairAlt("CHILD_TYPES", (String) childTypeCombo.getSelectedItem());
    }

    public String getParentReportId() {
        // A report item gives its numeric id as a string, and a fixed node gives its KeyValue
        // value. For example, the root node gives "1".
        if (parentReportPicker.getValue() instanceof AdminReportItem) {
            return String.valueOf(((AdminReportItem) parentReportPicker.getValue()).getId());
        }
        return ((KeyValue) parentReportPicker.getValue()).getValue();
    }

    public int getParentReportType() {
        // Any value that is not an AdminReportItem counts as type 1, so the fixed nodes and an
        // empty picker behave like category parents.
        if (!(parentReportPicker.getValue() instanceof AdminReportItem)) {
            return 1;
        }
        return ((AdminReportItem) parentReportPicker.getValue()).getType();
    }

    /**
     * @return the id of the report or <code>null</code> for a new report
     */
    public String getReportId() {
        // Reverses the "New" display text set by showReport, so new reports report a null id.
        return Utils.checkEquals(reportIdField.getText(), NEW_ID_TEXT) ? null : reportIdField.getText();
    }

    public String getDataSourceId() {
        // Returns null unless the picker holds a DataSource.
        if (dataSourcePicker.getValue() instanceof DataSource) {
            return ((DataSource) dataSourcePicker.getValue()).getId();
        }
        return null;
    }

    public DataSource getDataSource() {
        if (dataSourcePicker.getValue() instanceof DataSource) {
            return (DataSource) dataSourcePicker.getValue();
        }
        return null;
    }

    public ReportTheme getReportTheme() {
        return advancedPanel.getReportTheme();
    }

    public List getGroups() {
        // Returns the List stored by the picker's setValue override, or null when no groups are
        // set.
        return (List) groupsPicker.getValue();
    }

    public SqlPanel getSqlPanel() {
        return sqlPanel;
    }

    public ParameterPanel getParametersPanel() {
        return parametersPanel;
    }

    public FormatMaskPanel getFieldMasksPanel() {
        return fieldMasksPanel;
    }

    public List<String> getAvailableFields() {
        // The same field list that the tab change listener passes to the parameter, totals, mask,
        // template, key, chart, map and graph panels.
        return sqlPanel.getAvailableFields();
    }

    public List<FormatMask> getFormatMasks() {
        return fieldMasksPanel.getMasksFromTable();
    }

    public List<MasterKey> getMasterKeys() {
        return masterKeyPanel.getKeys();
    }

    public boolean isEditable() {
        // The flag last passed to setFormEditable.
        return editable;
    }

    /**
     * The field names of the template chosen in the template tab, or null when none is chosen.
     */
    public List<String> getTemplateFields() {
        Object template = templatePanel.getSelectedTemplate();
        return template instanceof ReportTemplate ? ((ReportTemplate) template).getFields() : null;
    }

    /**
     * The global expressions chosen for the report, offered as EXPR tokens by the editor menus.
     */
    public List<String> getExpressions() {
        // Returns the same list as getAdvancedValues.
        return advancedPanel.getGlobalExpressions2();
    }

    public boolean isAdvancedOptionSet() {
        return advancedPanel.isOptionSelected();
    }

    public List<String> getAdvancedValues() {
        return advancedPanel.getGlobalExpressions2();
    }

    public List<List<String>> getAdvancedRows() {
        return advancedPanel.getAdvanceOptions2();
    }

    public AdminReportDetails getReportDetails() {
        return reportDetails;
    }

    /**
     * Document for the unique id: upper case letters, digits and the
     * characters / _ - # with at most 100 characters.
     */
    private static class UniqueIdDocument extends DefaultStyledDocument {
        /**
         * Inserts or removals at offsets below this value are ignored. With the default 0 every
         * offset is allowed.
         */
        private int minOffset = 0;

        public void setMinOffset(int minOffset) {
            this.minOffset = minOffset;
        }

        /**
         * Any letter or digit is accepted, including lower case and non-ASCII letters, along with
         * the characters / _ - and #, and the text is inserted in upper case. One bad character or
         * going over 100 characters rejects the whole insert; it is not truncated. For example,
         * "ab-1" becomes "AB-1", while "a b" is dropped because of the space. A null string
         * inserts nothing.
         */
        @Override
        public void insertString(int offset, String str, AttributeSet set) throws BadLocationException {
            if (offset < minOffset) {
                return;
            }
            if (str != null) {
                if (getLength() + str.length() > 100) {
                    return;
                }
                for (int i = 0; i < str.length(); i++) {
                    char ch = str.charAt(i);
                    if (!Character.isLetterOrDigit(ch) && ch != '/' && ch != '_' && ch != '-'
                            && ch != '#') {
                        return;
                    }
                }
                super.insertString(offset, str.toUpperCase(), set);
            }
        }

        @Override
        public void remove(int offset, int length) throws BadLocationException {
            // Removals that start before minOffset are ignored; all others are passed to the
            // superclass.
            if (offset < minOffset) {
                return;
            }
            super.remove(offset, length);
        }
    }
}
