/*
 * Edits the screen layout of a composite report as a tree of panels, where each leaf panel shows
 * one child report and each inner panel holds a split pane with two child panels; dependency
 * arrows between reports are painted over the whole canvas. setReportDefinition loads the
 * dependency rows into connectors, rebuilds the panel tree from the stored layout items and fills
 * the side list with child reports not yet placed; getLayoutInformation walks the live tree back
 * into layout items. Context menus split, rotate, flip, delete and clear panels and attach
 * reports. Drag and drop attaches list entries to panels, and a label dropped on another label
 * adds a dependency that the session validates and stores. The map panelsById, the connectors list
 * and the unattached list model are shared state that these actions update together so painting
 * and menus stay consistent.
 */
package com.prinonex.admin;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.CompositeLayoutInformation;
import com.prinonex.common.CompositeLayoutItem;
import com.prinonex.common.CompositeReportDefinition;
import com.prinonex.common.ReportItem;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;
import com.prinonex.ui.BasePanel;
import com.prinonex.ui.DialogUtils;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.LocalizedLabel;
import com.prinonex.ui.FilterableListPanel;
import com.prinonex.ui.CustomSplitPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;

/**
 * Unchecked warnings are suppressed because the dependency matrix, the composite children and the
 * Swing list models are handled as raw types and cast where read.
 */
@SuppressWarnings("unchecked")
public class ReportLayoutPanel extends BasePanel {

    /* anchor positions on a report label */
    private static final int ANCHOR_CENTER = 0;
    /**
     * These values select which point of a label getAnchorPoint returns; Connector.draw picks one
     * pair per arrow, one for each end.
     */
    private static final int ANCHOR_TOP = 1;
    private static final int ANCHOR_RIGHT = 2;
    private static final int ANCHOR_BOTTOM = 3;
    private static final int ANCHOR_LEFT = 4;

    /**
     * Holds the root ReportPanel as its only child; its paint override draws the connectors after
     * the children so arrows lie on top of the panels.
     */
    private JPanel canvasPanel;
    private JPanel toolbarPanel;
    /* Root panel of layout */
    private ReportPanel rootPanel;
    private CompositeReportDefinition reportDefinition;
    /**
     * Maps a report id to the leaf panel that shows it; ReportPanel.setReport keeps it current,
     * and Connector.draw and the attach menu read it to find or mark placed reports.
     */
    private Map<String, ReportPanel> panelsById;
    /**
     * Owning editor that supplies report names and the dependency matrix, validates new dependency
     * rows and receives updated rows.
     */
    private CompositeReportPanel session;
    /**
     * One Connector per usable dependency row, rebuilt by loadConnections after every change to
     * the rows; null until the first load.
     */
    private List<Connector> connections;
    /**
     * Divider sizes offered as the strings "0" to "10"; the chosen value is stored in the layout
     * information, not applied to the panes here.
     */
    private JComboBox dividerSizeBox;
    private ReportListPanel reportListPanel;
    /**
     * Ids of child reports that are not shown in any panel; every attach, detach, clear and drop
     * moves ids in or out of it.
     */
    private DefaultListModel unattachedModel;
    /**
     * Lets the list renderer turn a report id into its name and type icon; refilled by
     * createUnattachedModel.
     */
    private Map<String, ReportItem> itemsById = new HashMap<String, ReportItem>();

    /**
     * Both flavors use the transferable class itself as the representation class, so
     * getTransferData hands the same object back and drop handlers read its report id directly.
     */
    public static final DataFlavor DEPENDENCY_FLAVOR = new DataFlavor(ReportTransferable.class, "Dependency Information");
    public static final DataFlavor LIST_FLAVOR = new DataFlavor(ListTransferable.class, " List Information");

    /**
     * The session is stored before initComponents because later actions call back into it; a
     * report definition must be set before menus or drops are used, as they read reportDefinition.
     */
    public ReportLayoutPanel(CompositeReportPanel session) {
        this.session = session;
        initComponents();
    }

    /**
     * Order matters: panelsById is replaced before setLayoutInformation because rebuilding the
     * panels writes every attached report into it, and the unattached model is built last because
     * it needs both the definition and the rebuilt root panel.
     */
    public void setReportDefinition(CompositeReportDefinition rd) {
        loadConnections(rd.getDependencyMatrix());
        panelsById = new HashMap<String, ReportPanel>();
        reportDefinition = rd;
        setLayoutInformation(rd.getLayoutInformation());
        unattachedModel = createUnattachedModel();
        reportListPanel.setModel2(unattachedModel);
    }

    /**
     * Returns null when the tree is a single empty leaf, so an untouched layout is not saved;
     * otherwise the root is converted recursively and the divider size is parsed from the combo
     * box.
     */
    public CompositeLayoutInformation getLayoutInformation() {
        CompositeLayoutInformation cli = new CompositeLayoutInformation();
        if (rootPanel.isLeaf() && rootPanel.getReportId() == null) {
            return null;
        }
        cli.setTop(createLayoutItem(rootPanel));
        // An unparsable selection falls back to a divider size of 3.
        cli.setDividerSize(Utils.getInt((String) dividerSizeBox.getSelectedItem(), 3));
        return cli;
    }

    /**
     * Discards the whole panel tree and starts from one empty leaf, which stays the result when
     * cli is null; a stored layout is then grown into that root leaf by buildLayout.
     */
    public void setLayoutInformation(CompositeLayoutInformation cli) {
        canvasPanel.removeAll();
        rootPanel = createLeafPanel();
        canvasPanel.add(rootPanel);
        canvasPanel.validate();
        canvasPanel.repaint();
        /* if null, create default layout with single panel */
        if (cli != null) {
            /* iterate through items recursively and set values */
            CompositeLayoutItem top = cli.getTop();
            buildLayout(rootPanel, top);
            // A stored size that is not one of the offered strings leaves the previous selection
            // unchanged, since a non-editable combo box ignores values outside its list.
            dividerSizeBox.setSelectedItem(String.valueOf(cli.getDividerSize()));
        }
        else {
            dividerSizeBox.setSelectedItem("3");
        }
    }

    /** Recursively build UI panel layout */
    public ReportPanel buildLayout(ReportPanel targetRoot, CompositeLayoutItem cli) {
        // A null target gets a fresh leaf, so the method can also be used to build a detached
        // subtree.
        if (targetRoot == null) {
            targetRoot = createLeafPanel();
        }
        // A missing layout item leaves the panel as an empty leaf, which is how a stored tree with
        // an absent branch is tolerated.
        if (cli == null)
            return targetRoot;
        // The leaf flag is copied first; for a leaf the stored report id is attached with the name
        // the session finds for it.
        targetRoot.setLeaf(cli.isLeaf());
        if (targetRoot.isLeaf()) {
            /* is leaf item */
            targetRoot.setReport(cli.getReportId(), session.findReportName(cli.getReportId()));
        }
        else {
            /* non leaf */
            ReportPanel p1 = createLeafPanel();
            ReportPanel p2 = createLeafPanel();
            int splitType = cli.getSplitType();
            double splitPosition = cli.getSplitPosition();
            // Split positions outside the open range 0 to 1 fall back to an even split; for
            // example a stored 1.2 or 0 becomes 0.5.
            if (splitPosition <= 0d || splitPosition >= 1d)
                splitPosition = 0.5d;
            // The resize weight equals the split position so both sides keep their share when the
            // canvas is resized, e.g. 0.3 gives the left or top side 30 percent of any extra
            // space.
            SplitPane sp = new SplitPane(splitType, p1, p2);
            sp.setResizeWeight(splitPosition);
            // The panel is validated before setting the proportional divider location, because
            // that location is computed from the pane's current size.
            targetRoot.add(sp, BorderLayout.CENTER);
            targetRoot.validate();
            sp.setDividerLocation(splitPosition);
            // Children are filled after the split pane is installed, recursing depth first through
            // the stored left and right items.
            buildLayout(p1, cli.getLeft());
            buildLayout(p2, cli.getRight());
            targetRoot.setLeaf(false);
            targetRoot.setSplitPane(sp);
        }
        return targetRoot;
    }

    /**
     * Lists every composite child id and then removes the ids that the current layout already
     * shows; with no children the model is empty, and with no layout or an empty root every child
     * stays listed.
     */
    public DefaultListModel createUnattachedModel() {
        DefaultListModel m = new DefaultListModel();
        // The id map is rebuilt on each call so the renderer never shows children of an earlier
        // definition.
        itemsById = new HashMap<String, ReportItem>();
        List items = reportDefinition.getCompositeChildren();
        if (Utils.checkNullEmpty(items))
            return m;
        for (ReportItem item: (List<ReportItem>) items) {
            itemsById.put(item.getId(), item);
            m.addElement(item.getId());
        }
        /* remove all existing attached items from list */
        if (rootPanel == null || getLayoutInformation() == null)
            return m;
        // Each attached id is removed from the model; ids that are not in the model are skipped by
        // removeElement.
        List attached = getLayoutInformation().getAttachedReports();
        if (Utils.checkNullEmpty(attached))
            return m;
        for (int i = 0; i < attached.size(); i++) {
            m.removeElement(attached.get(i));
        }
        return m;
    }

    /**
     * Mirrors buildLayout in reverse: a leaf records its report id, and an inner panel records
     * both child subtrees plus orientation and current ratio; an inner panel without a split pane
     * yields an item with only its leaf flag set.
     */
    private CompositeLayoutItem createLayoutItem(ReportPanel p) {
        CompositeLayoutItem item = new CompositeLayoutItem();
        item.setLeaf(p.isLeaf());
        /* if split pane, get information */
        if (!p.isLeaf()) {
            SplitPane sp = p.getSplitPane();
            if (sp != null) {
                ReportPanel left = (ReportPanel) sp.getLeftComponent();
                ReportPanel right = (ReportPanel) sp.getRightComponent();
                item.setLeft(createLayoutItem(left));
                item.setRight(createLayoutItem(right));
                // The JSplitPane orientation constant is stored as the split type, which
                // buildLayout passes back to the SplitPane constructor.
                item.setSplitType(sp.getOrientation());
                item.setSplitPosition(sp.getSplitRatio());
            }
        }
        else {
            item.setReportId(p.getReportId());
        }
        return item;
    }

    /**
     * An empty layout counts as changed only when a base layout existed; otherwise the comparison
     * is left to CompositeLayoutInformation.isChanged.
     */
    public boolean isLayoutChanged(CompositeLayoutInformation base) {
        CompositeLayoutInformation myInfo = getLayoutInformation();
        if (myInfo == null)
            return base != null;
        return myInfo.isChanged(base);
    }

    private void initComponents() {
        setLayout(new BorderLayout(1, 0));
        /* Create panel that draws dependency lines */
        canvasPanel = new BasePanel() {

            // Children are painted first so the arrows drawn by paintConnections stay visible
            // above the report labels.
            public void paint(Graphics g) {
                super.paint(g);
                paintConnections(g);
            }
        };

        canvasPanel.setBorder(LineBorder.createBlackLineBorder());
        canvasPanel.addKeyListener(new KeyListener() {

            public void keyReleased(KeyEvent e) {
            }

            public void keyTyped(KeyEvent e) {
            }

            // Delete removes every connector whose selected flag is set; the canvas receives key
            // events because a connector click grabs focus for it.
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    /* if connection object is selected, delete it */
                    for (int i = 0; connections != null && i < connections.size(); i++) {
                        Connector c = connections.get(i);
                        if (c.selected) {
                            removeConnection(c.fromReportId, c.toReportId);
                        }
                    }
                }
            }
        });
        /* root report panel */
        rootPanel = createLeafPanel();
        canvasPanel.add(rootPanel);
        add(canvasPanel, BorderLayout.CENTER);
        toolbarPanel = new BasePanel(new FlowLayout(FlowLayout.LEFT));
        LocalizedLabel dividerLabel = new LocalizedLabel("CompositeLayoutPanel.DividerSize");
        // Offers divider sizes as strings so the stored integer can be selected by its
        // String.valueOf form.
        dividerSizeBox = new JComboBox(new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" });
        dividerSizeBox.setPreferredSize(new Dimension(100, 20));
        toolbarPanel.add(dividerLabel);
        toolbarPanel.add(dividerSizeBox);
        add(toolbarPanel, BorderLayout.SOUTH);
        reportListPanel = new ReportListPanel();
        add(reportListPanel, BorderLayout.EAST);
    }

    /**
     * Every panel made for the tree gets its own mouse handler, so clicks both test the arrows for
     * selection and open the context menu for that panel.
     */
    private ReportPanel createLeafPanel() {
        ReportPanel p = new ReportPanel();
        p.addMouseListener(new PanelMouseHandler(p));
        return p;
    }

    /**
     * Disabling cascades through ReportPanel and SplitPane setEnabled overrides down to every
     * label and child; the canvas state also gates arrow selection in Connector.handleMouse.
     */
    public void setEnabled(boolean en) {
        rootPanel.setEnabled(en);
        canvasPanel.setEnabled(en);
    }

    /**
     * Turns a leaf into an inner panel holding two new leaves split evenly; the target's report
     * moves into the first or second new leaf, and the other new leaf starts empty.
     */
    private void splitLeaf(int type, boolean preferNew, ReportPanel target) {
        ReportPanel p1 = createLeafPanel();
        ReportPanel p2 = createLeafPanel();
        SplitPane sp = new SplitPane(type, p1, p2);
        sp.setResizeWeight(0.5d);
        // Removing all children drops the target's own label; the target then only hosts the split
        // pane.
        target.removeAll();
        target.setLayout(new BorderLayout(0, 0));
        target.add(sp, BorderLayout.CENTER);
        ReportPanel preferred = null;
        if (preferNew)
            preferred = p2;
        else
            preferred = p1;
        // setReport on the new leaf re-points panelsById from the target to that leaf, so arrows
        // are drawn to the leaf that now shows the report; with an empty target both leaves stay
        // empty.
        preferred.setReport(target.getReportId(), target.getReportName());
        target.setLeaf(false);
        target.setSplitPane(sp);
        target.validate();
        // The target is validated first so the half-way divider location is computed from the real
        // pane size.
        sp.setDividerLocation(0.5d);
        canvasPanel.repaint();
    }

    /* rearrange a split by rotating or flipping */
    private void rearrangeSplit(ReportPanel p, int type) {
        // Type 1 rotates left, 2 rotates right and 3 flips the parent split of the given panel;
        // for example a vertical split rotated left becomes horizontal with its sides swapped,
        // while rotated right it becomes horizontal with the sides kept.
        SplitPane sp = (SplitPane) p.getParent();
        double round = sp.getSplitRatio();
        /* 0 don't change, 1 flip */
        int transform = 0;
        // The ratio read before any change keeps the divider's relative place; when sides are
        // swapped it is mirrored below.
        if (sp.getOrientation() == JSplitPane.VERTICAL_SPLIT) {
            /* rotate into horizontal case */
            if (type == 1) {
                sp.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
                transform = 1;
            }
            else if (type == 2) {
                sp.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
            }
        }
        else {
            /* rotate into vertical case */
            if (type == 1) {
                sp.setOrientation(JSplitPane.VERTICAL_SPLIT);
            }
            else if (type == 2) {
                sp.setOrientation(JSplitPane.VERTICAL_SPLIT);
                transform = 1;
            }
        }
        /* flip split is simply a transform variation */
        if (type == 3)
            transform = 1;
        /* flip */
        if (transform == 1) {
            // Both children are captured before swapping because setting a new component replaces
            // the one held in that slot.
            ReportPanel left = (ReportPanel) sp.getLeftComponent();
            ReportPanel right = (ReportPanel) sp.getRightComponent();
            /* update changes */
            sp.setLeftComponent(new JPanel());
            sp.setRightComponent(new JPanel());
            sp.setLeftComponent(right);
            sp.setRightComponent(left);
            // Mirroring keeps each panel's share after the swap; a divider at 0.3 of the pane
            // moves to 0.7.
            round = 1d - round;
        }
        sp.validate();
        sp.setDividerLocation(round);
    }

    /**
     * Deletes a leaf by replacing its parent panel with the sibling leaf or subtree, so the tree
     * loses one level at that point; the removed report id goes back to the unattached list.
     */
    private void removeLeaf(ReportPanel target) {
        SplitPane sp = (SplitPane) target.getParent();
        ReportPanel parent = (ReportPanel) sp.getParent();
        ReportPanel other = null;
        /* find other panel */
        if (sp.getLeftComponent().equals(target))
            other = (ReportPanel) sp.getRightComponent();
        else if (sp.getRightComponent().equals(target))
            other = (ReportPanel) sp.getLeftComponent();
        /* Now replace existing parent with other */
        if (parent.getParent().equals(canvasPanel)) {
            /* parent is root panel */
            canvasPanel.removeAll();
            // When the parent was the root, the sibling becomes the new root and is the only child
            // of the canvas.
            rootPanel = other;
            canvasPanel.add(other);
        }
        else {
            // Otherwise the sibling takes the parent's slot in the grandparent split pane, keeping
            // that pane's ratio, or 0.5 when the ratio is outside 0 to 1.
            SplitPane parentPane = (SplitPane) parent.getParent();
            double divLoc = parentPane.getSplitRatio();
            if (divLoc <= 0 || divLoc >= 1)
                divLoc = 0.5d;
            if (parentPane.getLeftComponent().equals(parent))
                parentPane.setLeftComponent(other);
            else
                parentPane.setRightComponent(other);
            // The resize weight is reset to the same ratio so later resizing keeps these
            // proportions.
            parentPane.setDividerLocation(divLoc);
            parentPane.setResizeWeight(divLoc);
        }
        /* add removed to list */
        if (!Utils.checkNullEmpty(target.reportId))
            unattachedModel.addElement(target.reportId);
        // Clearing the removed leaf also drops its id from panelsById, so no arrow is drawn to a
        // panel that is no longer in the tree.
        target.setReport(null, null);
        canvasPanel.validate();
        canvasPanel.repaint();
    }

    /**
     * Proposes a new dependency row from fromId to toId; the session validates the whole candidate
     * list and, on error, shows the message and leaves rows, connectors and display unchanged.
     */
    private void addConnection(String fromId, String toId) {
        List deps = session.getDependencyMatrix();
        if (deps != null) {
            // A copy is extended so a rejected row never reaches the session's own list; with a
            // null matrix the null list is validated as is and no row is added.
            List newDeps = new ArrayList(deps);
            List depItem = new ArrayList();
            depItem.add(fromId);
            depItem.add(toId);
            newDeps.add(depItem);
            deps = newDeps;
        }
        // A non-null result is an error message for the user; a null result means the rows are
        // accepted.
        String err = session.validateDependencies(deps, false);
        if (err != null) {
            DialogUtils.showError(this, err);
            return;
        }
        // Accepted rows are handed back to the session first, then the connectors are rebuilt from
        // the same list and repainted.
        session.setDependencyRows(deps);
        loadConnections(deps);
        canvasPanel.repaint();
    }

    /**
     * With an empty toId, every row that has fromId at either end is removed, as when a report
     * leaves the layout; otherwise only rows matching both ends exactly are removed.
     */
    public void removeConnection(String fromId, String toId) {
        List deps = session.getDependencyMatrix();
        for (int i = 0; deps != null && i < deps.size(); i++) {
            List dep = (List) deps.get(i);
            // Rows with fewer than two entries or an empty end are skipped and kept.
            if (dep != null && dep.size() >= 2 && !Utils.checkNullEmpty(dep.get(0)) && !Utils.checkNullEmpty(dep.get(1))) {
                String fr = (String) dep.get(0);
                String dest = (String) dep.get(1);
                if (Utils.checkNullEmpty(toId)) {
                    /* toId is null, so delete all relations for fromId */
                    if (Utils.checkEqualsIgnoreNull(fromId, fr) || Utils.checkEqualsIgnoreNull(fromId, dest)) {
                        // The index is stepped back after each removal so the row that slides into
                        // this position is also checked; e.g. removing rows 2 and 3 in turn keeps
                        // i at 2 for both.
                        deps.remove(i);
                        i--;
                    }
                }
                else {
                    /* exact match */
                    if (Utils.checkEqualsIgnoreNull(fromId, fr) && Utils.checkEqualsIgnoreNull(toId, dest)) {
                        deps.remove(i);
                        i--;
                    }
                }
            }
        }
        /* set deps in matrix */
        session.setDependencyRows(deps);
        // Rows are removed from the list the session returned and that list is passed back through
        // setDependencyRows before connectors are rebuilt.
        loadConnections(deps);
        canvasPanel.repaint();
    }

    /**
     * Replaces the connectors with one per row whose first two entries are non-empty; a null list
     * yields no connectors, and extra entries beyond the second are ignored.
     */
    protected void loadConnections(List<List<String>> deps) {
        connections = new ArrayList<Connector>();
        for (int i = 0; deps != null && i < deps.size(); i++) {
            List dep = (List) deps.get(i);
            if (dep != null && dep.size() >= 2 && !Utils.checkNullEmpty(dep.get(0)) && !Utils.checkNullEmpty(dep.get(1))) {
                String fromId = (String) dep.get(0);
                String toId = (String) dep.get(1);
                connections.add(new Connector(fromId, toId));
            }
        }
    }

    /**
     * Painting is called from the canvas after its children, so each connector can find its
     * panels' current positions.
     */
    protected void paintConnections(Graphics g) {
        for (int i = 0; connections != null && i < connections.size(); i++) {
            Connector c = connections.get(i);
            c.draw(g);
        }
    }

    /**
     * Asks for confirmation and, only on the first answer (0), resets the tree to one empty root
     * leaf, drops all connectors from the display and lists every child report as unattached
     * again.
     */
    private void clearAll() {
        int answer = DialogUtils.showConfirm(this, SMDResourceBundle.getInstance().getMessage(
            "CompositeLayoutPanel.ClearAll"), SMDResourceBundle.getInstance().getTitle("CompositeLayoutPanel.ClearAll"));
        // Any other answer, including closing the dialog, leaves the layout untouched.
        if (answer != 0)
            return;
        /* clear all panels */
        panelsById.clear();
        // The connectors list is cleared only for display; the session's dependency rows are not
        // changed here, so a later load shows them again.
        connections.clear();
        canvasPanel.removeAll();
        rootPanel = createLeafPanel();
        canvasPanel.add(rootPanel);
        // The list is refilled with all children in definition order rather than by returning ids
        // one by one.
        unattachedModel.removeAllElements();
        List<ReportItem> items = reportDefinition.getCompositeChildren();
        for (ReportItem item : items) {
            unattachedModel.addElement(item.getId());
        }
        canvasPanel.validate();
        canvasPanel.repaint();
    }

    /**
     * Keeps each report in at most one panel when attached this way: a panel already showing the
     * id is emptied before the target takes it.
     */
    public void assignReport(ReportPanel target, String reportId, String reportName) {
        /* Clear any other panel with this id */
        ReportPanel existing = panelsById.get(reportId);
        if (existing != null) {
            existing.setReport(null, null);
        }
        /* Finally set report information */
        target.setReport(reportId, reportName);
    }

    /**
     * Builds the menu for one panel: split commands first, then orientation, delete and clear for
     * non-root panels, then an attach submenu listing every child report, and finally None for
     * panels showing a report.
     */
    public JPopupMenu createContextMenu(final ReportPanel panel, MouseEvent e) {
        JPopupMenu apMenu = new JPopupMenu();
        boolean hasReport = !Utils.checkNullEmpty(panel.getReportId());
        String[] splitItems = null;
        /* type and preferNew flags for menu item */
        final int[] splitTypes;
        final boolean[] preferNew;
        // A panel with a report gets four directional splits that say where the new empty panel
        // goes; an empty panel gets two divide commands instead.
        if (hasReport) {
            splitItems = new String[] { "CompositeLayoutPanel.SplitLeft", "CompositeLayoutPanel.SplitRight",
                    "CompositeLayoutPanel.SplitTop", "CompositeLayoutPanel.SplitBottom" };
            // Traced example: Split Left uses a horizontal split with preferNew true, so the
            // existing report moves to the right leaf and the new empty leaf appears on the left;
            // Split Bottom keeps the report in the top leaf.
            splitTypes = new int[] { JSplitPane.HORIZONTAL_SPLIT, JSplitPane.HORIZONTAL_SPLIT, JSplitPane.VERTICAL_SPLIT,
                    JSplitPane.VERTICAL_SPLIT };
            preferNew = new boolean[] { true, false, true, false };
        }
        else {
            // Divide Horizontal maps to VERTICAL_SPLIT, which stacks the two panels with a
            // horizontal divider; for an empty panel which leaf is preferred does not matter.
            splitItems = new String[] { "CompositeLayoutPanel.DivideHorizontal", "CompositeLayoutPanel.DivideVertical" };
            splitTypes = new int[] { JSplitPane.VERTICAL_SPLIT, JSplitPane.HORIZONTAL_SPLIT };
            preferNew = new boolean[] { true, true };
        }
        /* common items */
        for (int a = 0; a < splitItems.length; a++) {
            // The loop index is copied into a final local so each menu item's listener keeps its
            // own split type and side.
            final int finalIndex = a;
            JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance().getMenu(splitItems[finalIndex]));
            item.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    splitLeaf(splitTypes[finalIndex], preferNew[finalIndex], panel);
                }
            });
            apMenu.add(item);
        }
        // The root panel sits directly in the canvas and has no parent split to rotate or remove,
        // so those commands are offered only below the root.
        if (!panel.getParent().equals(canvasPanel)) {
            apMenu.addSeparator();
            JMenu rotMenu = new JMenu(SMDResourceBundle.getInstance().getMenu("CompositeLayoutPanel.Orientation"));
            String[] mItems = { "CompositeLayoutPanel.RotateLeft", "CompositeLayoutPanel.RotateRight",
                    "CompositeLayoutPanel.Flip" };
            for (int i = 0; i < mItems.length; i++) {
                final int finalIndex = i;
                JMenuItem item = new JMenuItem(SMDResourceBundle.getInstance().getMenu(mItems[finalIndex]));
                item.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        // Menu position 0, 1 and 2 become rearrangeSplit types 1, 2 and 3,
                        // matching rotate left, rotate right and flip.
                        rearrangeSplit(panel, finalIndex + 1);
                    }
                });
                rotMenu.add(item);
                apMenu.add(rotMenu);
            }
            apMenu.addSeparator();
            JMenuItem delItem = new JMenuItem(SMDResourceBundle.getInstance().getMenu("CompositeLayoutPanel.Delete"));
            delItem.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    removeLeaf(panel);
                }
            });
            apMenu.add(delItem);
            JMenuItem clearItem = new JMenuItem(SMDResourceBundle.getInstance().getMenu("CompositeLayoutPanel.ClearAll"));
            clearItem.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    clearAll();
                }
            });
            apMenu.add(clearItem);
        }
        /* associate report last */
        JMenu rpMenu = new JMenu(SMDResourceBundle.getInstance().getMenu("CompositeLayoutPanel.AttachReport"));
        boolean hasChild = false;
        List<ReportItem> items = reportDefinition.getCompositeChildren();
        // Every child report is listed, including ones placed in other panels; choosing one moves
        // it here through assignReport.
        for (ReportItem item : items) {
            final String id = item.getId();
            hasChild = true;
            /* attach report to panel */
            final String name = item.getName();
            JMenuItem mItem = new JMenuItem(name);
            mItem.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // The report this panel showed before goes back to the unattached list before
                    // the chosen one is removed from it.
                    if (panel.reportId != null) {
                        unattachedModel.addElement(panel.reportId);
                    }
                    assignReport(panel, id, name);
                    unattachedModel.removeElement(id);
                }
            });
            // The icon marks status: dark red for the report already in this panel, light gray for
            // one shown in another panel, green for one not yet placed.
            if (Utils.checkEqualsIgnoreNull(item.getId(), panel.getReportId())) {
                mItem.setIcon(new DialogUtils.ColorIcon(new Color(136, 0, 0), 6, false));
            }
            else if (panelsById.get(id) != null) {
                mItem.setIcon(new DialogUtils.ColorIcon(Color.LIGHT_GRAY, 6, false));
            }
            else {
                mItem.setIcon(new DialogUtils.ColorIcon(new Color(0, 136, 0), 6, false));
            }
            rpMenu.add(mItem);
        }
        if (hasChild) {
            apMenu.addSeparator();
            apMenu.add(rpMenu);
        }
        /* Option to clear a panel */
        final JMenuItem noneItem = new JMenuItem(SMDResourceBundle.getInstance().getMenu("CompositeLayoutPanel.None"));
        // Clearing returns the panel's report to the list and detaches it; the item is added to
        // the menu only when the panel has a report, so a null id is not listed.
        noneItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                unattachedModel.addElement(panel.reportId);
                panel.setReport(null, null);
            }
        });
        /* 'None' is offered only for panels that show a report */
        if (hasReport) {
            if (!hasChild) {
                apMenu.addSeparator();
            }
            apMenu.add(noneItem);
        }
        return apMenu;
    }

    /**
     * One node of the layout tree: as a leaf it shows a report label, and as an inner panel it
     * holds a SplitPane of two ReportPanels.
     */
    public class ReportPanel extends BasePanel {

        private String reportId;
        private String reportName;
        /**
         * Every panel starts as a leaf; splitLeaf and buildLayout mark it as an inner panel.
         */
        private boolean leaf = true;
        private SplitPane splitPane;
        private ReportLabel reportLabel;
        /**
         * Margin around the report label on every side, in pixels.
         */
        private int labelMargin = 0;

        public ReportPanel() {
            super(new BorderLayout());
            setOpaque(false);
            // The panel is transparent so the split pane's background colour shows through empty
            // leaves.
            setupDropTarget();
        }

        public void setupDropTarget() {
            // A drop on the panel itself uses replace false: an empty panel takes the dragged
            // report, while a drop on an occupied panel's label goes to the label's own handler.
            new DropTarget(this, new PanelDropHandler(this, false));
        }

        public SplitPane getSplitPane() {
            return splitPane;
        }

        public void setSplitPane(SplitPane splitPane) {
            this.splitPane = splitPane;
        }

        public String getReportId() {
            return reportId;
        }

        /**
         * Moves this panel's entry in panelsById from the old id to the new one, then refreshes
         * the label; passing null ids stores this panel under the null key, which no connector
         * looks up.
         */
        public void setReport(String rid, String rname) {
            panelsById.remove(getReportId());
            panelsById.put(rid, this);
            reportId = rid;
            reportName = rname;
            updateLabel();
            validate();
            canvasPanel.repaint();
        }

        /**
         * Enabling or disabling reaches the label and any split pane, whose own override passes it
         * on to both children.
         */
        public void setEnabled(boolean enabled) {
            if (reportLabel != null) {
                reportLabel.setEnabled(enabled);
            }
            if (splitPane != null) {
                splitPane.setEnabled(enabled);
            }
            super.setEnabled(enabled);
        }

        public String getReportName() {
            return reportName;
        }

        /**
         * The label is created on first use and then only updated; a null name hides it, leaving
         * the panel empty and exposing the panel's own drop target.
         */
        public void updateLabel() {
            if (reportLabel == null) {
                reportLabel = new ReportLabel(this);
                GridItem.addItems(this, new GridItem[] { new GridItem(reportLabel, 0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(labelMargin, labelMargin, labelMargin, labelMargin), 50, 20) });
            }
            if (reportName == null) {
                reportLabel.setText(null);
                reportLabel.setVisible(false);
            }
            else {
                // The name is wrapped in HTML so a long name can wrap onto several centred, bold
                // lines within the label.
                reportLabel.setText("<HTML><DIV align=\"center\"><B>" + reportName + "</B></DIV></HTML>");
                reportLabel.setVisible(true);
            }
        }

        /**
         * Returns a point on the label's edge or centre in this panel's coordinates, or null
         * before any label exists; for a label 200 wide and 40 high, ANCHOR_RIGHT gives (200, 20)
         * before conversion.
         */
        public Point getAnchorPoint(int anchor) {
            if (reportLabel == null)
                return null;
            Point p = null;
            /* Find point relative to label */
            if (anchor == ANCHOR_CENTER) {
                p = new Point(reportLabel.getWidth() / 2, reportLabel.getHeight() / 2);
            }
            else if (anchor == ANCHOR_TOP) {
                p = new Point(reportLabel.getWidth() / 2, 0);
            }
            else if (anchor == ANCHOR_RIGHT) {
                p = new Point(reportLabel.getWidth(), reportLabel.getHeight() / 2);
            }
            else if (anchor == ANCHOR_BOTTOM) {
                p = new Point(reportLabel.getWidth() / 2, reportLabel.getHeight());
            }
            else if (anchor == ANCHOR_LEFT) {
                p = new Point(0, reportLabel.getHeight() / 2);
            }
            /* convert to panel co-ordinates */
            return SwingUtilities.convertPoint(reportLabel, p, this);
        }

        public boolean isLeaf() {
            return leaf;
        }

        public void setLeaf(boolean leaf) {
            this.leaf = leaf;
        }
    }

    /**
     * Shared click handler for a panel and its label: a click first goes to every connector for
     * arrow selection, and only if none was near does a right click open the panel's menu.
     */
    private class PanelMouseHandler extends MouseAdapter {

        private ReportPanel panel;

        public PanelMouseHandler(ReportPanel panel) {
            this.panel = panel;
        }

        public void mouseClicked(MouseEvent e) {
            boolean isHandled = false;
            // The loop visits every connector without stopping early, so each one updates its
            // selected flag for this click and only the arrows near the point stay selected.
            for (int i = 0; connections != null && i < connections.size(); i++) {
                Connector c = connections.get(i);
                boolean isNear = c.handleMouse(e);
                if (!isHandled && isNear) {
                    isHandled = true;
                }
            }
            /* handled? */
            if (isHandled) {
                return;
            }
            /* Right click for panel */
            if (e.getModifiers() == Event.META_MASK && panel.isEnabled()) {

                // The menu is shown relative to the clicked component, which may be the label
                // rather than the panel.
                JPopupMenu menu = createContextMenu(panel, e);
                menu.show((Component) e.getSource(), e.getX(), e.getY());
            }
        }
    }

    /** just a container for the JList with additional label */
    private class ReportListPanel extends JPanel implements DragGestureListener, DragSourceListener {

        /**
         * Drag source for the list of unattached report ids; dragging carries a ListTransferable
         * with the selected id.
         */
        private DragSource dragSource = null;
        private FilterableListPanel<String> reportList;

        public ReportListPanel() {
            init();
        }

        public void init() {
            reportList = new FilterableListPanel<String>(false, false);
            LocalizedLabel label = new LocalizedLabel(SMDResourceBundle.getInstance()
                    .getLabel("CompositeLayoutPanel.childReports"), true);
            setLayout(new BorderLayout());
            setPreferredSize(new Dimension(100, 100));
            add(label, BorderLayout.NORTH);
            add(reportList, BorderLayout.CENTER);
            configureRenderer();
            setupDrag();
        }

        private void configureRenderer() {
            // Renders each id as "name (id)" with the report type icon; ids missing from itemsById
            // keep the default text.
            reportList.getList().setCellRenderer(new DefaultListCellRenderer() {

                public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                        boolean cellHasFocus) {
                    JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                    ReportItem item = itemsById.get(value);
                    if (item != null) {
                        label.setIcon(DialogUtils.getReportIcon(item.getType()));
                        label.setText(item.getName() + " (" + item.getId() + ")");
                    }
                    // Returning the renderer itself is the same object as the label configured
                    // above.
                    return this;
                }
            });
        }

        /**
         * Replaces the list's model; the layout panel keeps its own reference to the same model so
         * its edits show in the list.
         */
        public void setModel2(DefaultListModel dm) {
            reportList.getList().setModel(dm);
        }

        private void setupDrag() {
            dragSource = DragSource.getDefaultDragSource();
            // Drags start with move action on the list itself; the source actions are then masked
            // with the right-button flag cleared.
            final DragGestureRecognizer dgr = dragSource.createDefaultDragGestureRecognizer(reportList.getList(),
                    DnDConstants.ACTION_MOVE, this);
            dgr.setSourceActions(dgr.getSourceActions() & ~InputEvent.BUTTON3_MASK);
        }

        public void dragGestureRecognized(DragGestureEvent evt) {
            // Only a non-empty selected id starts a drag; a drag that cannot start is printed and
            // ignored.
            String s = Utils.getString(reportList.getList().getSelectedValue());
            try {
                if (!Utils.checkNullEmpty(s))
                    dragSource.startDrag(evt, null, new ListTransferable(s), this);
            }
            catch (InvalidDnDOperationException ex) {
                ex.printStackTrace();
            }
        }

        public void dragDropEnd(DragSourceDropEvent dsde) {
        }

        public void dragEnter(DragSourceDragEvent dsde) {
        }

        public void dragOver(DragSourceDragEvent dsde) {
        }

        public void dropActionChanged(DragSourceDragEvent dsde) {
        }

        public void dragExit(DragSourceEvent dse) {
        }
    }

    /**
     * Label of a leaf panel; it is both a drag source carrying its panel's report id and a drop
     * target that turns a dropped report into a dependency.
     */
    private class ReportLabel extends JLabel implements DragGestureListener, DragSourceListener {

        private DragSource dragSource = null;
        private ReportPanel owner;

        public ReportLabel(ReportPanel owner) {
            this.owner = owner;
            init();
        }

        public void init() {
            setHorizontalAlignment(SwingConstants.CENTER);
            setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
            setOpaque(true);
            setBackground(SMDResourceBundle.getInstance().getColor("CompositeLayoutBackground"));
            setForeground(SMDResourceBundle.getInstance().getColor("CompositeLayoutForeground"));
            setupDragAndDrop();
            // The label gets its owner's mouse handler because it covers most of the panel and
            // would otherwise swallow the clicks.
            addMouseListener(new PanelMouseHandler(owner));
        }

        private void setupDragAndDrop() {
            dragSource = DragSource.getDefaultDragSource();
            final DragGestureRecognizer dgr = dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE,
                    this);
            dgr.setSourceActions(dgr.getSourceActions() & ~InputEvent.BUTTON3_MASK);
            // The label's drop target uses replace true, so dropping another report's label here
            // adds a dependency instead of moving the report.
            new DropTarget(this, new PanelDropHandler(owner, true));
        }

        public void dragGestureRecognized(DragGestureEvent evt) {
            // A disabled label starts no drag, so a read-only layout cannot gain dependencies.
            if (!isEnabled())
                return;
            /* package source with information */
            ReportTransferable export = new ReportTransferable();
            // The report id is read from the label's parent panel at drag time, so it reflects the
            // panel's current report.
            ReportPanel parent = (ReportPanel) getParent();
            export.reportId = parent.getReportId();
            if (export != null)
                dragSource.startDrag(evt, null, export, this);
        }

        public void dragDropEnd(DragSourceDropEvent dsde) {
        }

        public void dragEnter(DragSourceDragEvent dsde) {
        }

        public void dragOver(DragSourceDragEvent dsde) {
        }

        public void dropActionChanged(DragSourceDragEvent dsde) {
        }

        public void dragExit(DragSourceEvent dse) {
        }
    }

    /** split pane that takes the next palette colour as background and repaints the canvas when moved */
    public class SplitPane extends CustomSplitPane {

        /**
         * Every split pane takes the next palette colour and repaints the canvas on each divider
         * move, so arrows follow the panels while the divider is dragged.
         */
        public SplitPane(int type, ReportPanel left, ReportPanel right) {
            super(type, left, right);
            setDividerSize(5);
            setBorder(null);
            setOpaque(true);
            // Colours come from a palette shared by all panes, so neighbouring panes created one
            // after another get different backgrounds.
            setBackground(ColorCycle.nextColor());
            addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, new PropertyChangeListener() {

                public void propertyChange(PropertyChangeEvent evt) {
                    canvasPanel.repaint();
                }
            });
        }

        /**
         * Converts the divider position to a fraction of the space left after the divider; with a
         * width of 205, divider size 5 and location 100 the ratio is 100 / 200 = 0.5.
         */
        public double getSplitRatio() {
            int dividerPos = getDividerLocation();
            double paneSize = 0.0d;
            if (getOrientation() == VERTICAL_SPLIT) {
                paneSize = (int) (getSize().getHeight());
            }
            else {
                paneSize = (int) getSize().getWidth();
            }
            // The value is what createLayoutItem stores and what buildLayout and removeLeaf pass
            // back to setDividerLocation.
            return (dividerPos * 1.0d) / (paneSize - this.getDividerSize());
        }

        /**
         * Passing the state to both children before the pane itself lets one call on the root
         * reach every panel and label in the tree.
         */
        public void setEnabled(boolean value) {
            if (getLeftComponent() != null)
                getLeftComponent().setEnabled(value);
            if (getRightComponent() != null)
                getRightComponent().setEnabled(value);
            super.setEnabled(value);
        }
    }

    /**
     * Hands out the eight palette colours in turn across all split panes, wrapping after the last.
     */
    private static final class ColorCycle {

        private static final Color[] PALETTE = createPalette();
        /**
         * Starts at -1 so the first call returns the first colour; the index is static and shared
         * by every pane in the process.
         */
        private static int index = -1;

        /**
         * Advances, then wraps to 0 once past the end; the ninth call returns the first colour
         * again.
         */
        public static Color nextColor() {
            index++;
            if (index >= PALETTE.length)
                index = 0;
            return PALETTE[index];
        }

        public static Color[] createPalette() {
            return new Color[] { new Color(224, 224, 224), new Color(224, 255, 255), new Color(255, 255, 224),
                    new Color(255, 224, 255), new Color(255, 224, 153), new Color(224, 224, 255), new Color(153, 224, 255),
                    new Color(224, 255, 153) };
        }
    }

    /**
     * Draws one dependency arrow from one report's panel to another's and handles selecting it by
     * click; the endpoints are looked up through panelsById on every paint.
     */
    private class Connector {

        private String toReportId;
        private String fromReportId;
        /* line joining the two panels */
        private Line2D line;
        /**
         * Set or cleared by each click on any panel, read by the Delete key handler and by draw
         * for the highlight colour.
         */
        private boolean selected;

        public Connector(String fromReportId, String toReportId) {
            this.fromReportId = fromReportId;
            this.toReportId = toReportId;
        }

        /** return true if point is near this line */
        private boolean isNear(Point p) {
            // Hits count within 5 pixels of the segment but not within 5 pixels of either end, so
            // clicks on a report label near an arrow's end still reach the panel; with no drawn
            // line there is never a hit.
            if (line == null)
                return false;
            double mouseTol = 5d;
            double dist = line.ptSegDist(p);
            double pDist = line.getP1().distance(p);
            double tDist = line.getP2().distance(p);
            if (dist <= mouseTol && pDist >= mouseTol && tDist >= mouseTol)
                return true;
            return false;
        }

        /**
         * Updates this connector's selection for a click and returns whether the click was near
         * it; a disabled canvas ignores the click without changing the selection.
         */
        public boolean handleMouse(MouseEvent e) {
            if (!canvasPanel.isEnabled())
                return false;
            /* translate from source to canvasPanel */
            Point mousePoint = e.getPoint();
            // The click point is converted from the clicked panel or label into canvas
            // coordinates, where the line was drawn.
            Point convPt = SwingUtilities.convertPoint((JComponent) e.getSource(), mousePoint, canvasPanel);
            boolean isNear = false;
            if (isNear(convPt)) {
                isNear = true;
                selected = true;
                canvasPanel.grabFocus();
            }
            else {
                selected = false;
            }
            canvasPanel.repaint();
            // A selected arrow shows a Delete menu on a right click or on a double or later click;
            // the same click still returns true so the panel menu is not opened.
            if (selected && (e.getModifiers() == Event.META_MASK || e.getClickCount() >= 2)) {
                JPopupMenu apMenu = new JPopupMenu();
                JMenuItem deleteItem = new JMenuItem(SMDResourceBundle.getInstance().getCommonString("delete.label"));
                deleteItem.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        removeConnection(fromReportId, toReportId);
                    }
                });
                apMenu.add(deleteItem);
                apMenu.show((Component) e.getSource(), e.getX(), e.getY());
            }
            return isNear;
        }

        /** draw dependency line */
        public void draw(Graphics g) {
            // Skips drawing when either end is missing, not placed in a panel, or the panel has no
            // label yet; the stored line then keeps its last value.
            if (fromReportId == null || toReportId == null)
                return;
            ReportPanel pFrom = panelsById.get(fromReportId);
            ReportPanel pTo = panelsById.get(toReportId);
            if (pFrom == null || pTo == null)
                return;
            Point fromCenter = pFrom.getAnchorPoint(ANCHOR_CENTER);
            Point toCenter = pTo.getAnchorPoint(ANCHOR_CENTER);
            if (fromCenter == null || toCenter == null)
                return;
            Point pt1 = SwingUtilities.convertPoint(pFrom, fromCenter, canvasPanel);
            Point pt2 = SwingUtilities.convertPoint(pTo, toCenter, canvasPanel);
            // Horizontal and vertical distances between the two label centres decide whether the
            // arrow joins sides or top and bottom.
            double dH = Math.abs(pt1.getX() - pt2.getX());
            double dV = Math.abs(pt1.getY() - pt2.getY());
            // Side-to-side joins are preferred when the centres are at least as far apart
            // horizontally as vertically.
            boolean preferH = dH >= dV;
            int pt1Anchor = ANCHOR_CENTER;
            int pt2Anchor = ANCHOR_CENTER;
            /* restrict side connections based on circumstances */
            if (pt1.getX() == pt2.getX()) {
                /* same line, only connect vertically */
                if (pt1.getY() <= pt2.getY()) {
                    pt1Anchor = ANCHOR_BOTTOM;
                    pt2Anchor = ANCHOR_TOP;
                }
                else {
                    pt1Anchor = ANCHOR_TOP;
                    pt2Anchor = ANCHOR_BOTTOM;
                }
            }
            else if (pt1.getX() < pt2.getX()) {

                // Traced example: centres at (100, 50) and (300, 80) give dH 200 and dV 30, so the
                // arrow runs from the first label's right edge to the second's left edge.
                if (pt1.getY() == pt2.getY()) {
                    /* same level, so only connect right to left */
                    pt1Anchor = ANCHOR_RIGHT;
                    pt2Anchor = ANCHOR_LEFT;
                }
                else if (pt1.getY() < pt2.getY()) {
                    // Traced example: centres at (100, 50) and (120, 200) give dH 20 and dV 150,
                    // so the arrow runs from the bottom of the first label to the top of the
                    // second.
                    if (preferH) {
                        pt1Anchor = ANCHOR_RIGHT;
                        pt2Anchor = ANCHOR_LEFT;
                    }
                    else {
                        pt1Anchor = ANCHOR_BOTTOM;
                        pt2Anchor = ANCHOR_TOP;
                    }
                }
                else {
                    if (preferH) {
                        pt1Anchor = ANCHOR_RIGHT;
                        pt2Anchor = ANCHOR_LEFT;
                    }
                    else {
                        pt1Anchor = ANCHOR_TOP;
                        pt2Anchor = ANCHOR_BOTTOM;
                    }
                }
            }
            else if (pt1.getX() > pt2.getX()) {

                if (pt1.getY() == pt2.getY()) {
                    pt1Anchor = ANCHOR_LEFT;
                    pt2Anchor = ANCHOR_RIGHT;
                }
                else if (pt1.getY() < pt2.getY()) {
                    if (preferH) {
                        pt1Anchor = ANCHOR_LEFT;
                        pt2Anchor = ANCHOR_RIGHT;
                    }
                    else {
                        pt1Anchor = ANCHOR_BOTTOM;
                        pt2Anchor = ANCHOR_TOP;
                    }
                }
                else {

                    if (preferH) {
                        pt1Anchor = ANCHOR_LEFT;
                        pt2Anchor = ANCHOR_RIGHT;
                    }
                    else {
                        pt1Anchor = ANCHOR_TOP;
                        pt2Anchor = ANCHOR_BOTTOM;
                    }
                }
            }
            /* now get anchor points */
            Point pt1Conv = pFrom.getAnchorPoint(pt1Anchor);
            Point pt2Conv = pTo.getAnchorPoint(pt2Anchor);
            // Anchor points are converted into canvas coordinates, and the line returned by
            // drawArrow is kept for hit tests in isNear.
            pt1Conv = SwingUtilities.convertPoint(pFrom, pt1Conv, canvasPanel);
            pt2Conv = SwingUtilities.convertPoint(pTo, pt2Conv, canvasPanel);
            /* draw the line with arrow head, highlighted when selected */
            line = DialogUtils.drawArrow(g, selected ? new Color(153, 153, 255) : new Color(0, 0, 153), 3, 15, pt1Conv, pt2Conv);
        }
    }

    /**
     * Transfer object for dragging a report label; getTransferData returns the object itself, so
     * the drop handler reads its report id directly.
     */
    public static class ReportTransferable implements Transferable, Serializable {

        private static final DataFlavor[] FLAVORS = { DEPENDENCY_FLAVOR };
        private String targetId;
        private String reportId;

        public boolean isDataFlavorSupported(final DataFlavor flavor) {
            return flavor.equals(DEPENDENCY_FLAVOR);
        }

        /**
         * Only the dependency flavor is supported; any other flavor raises
         * UnsupportedFlavorException.
         */
        public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            if (flavor.equals(DEPENDENCY_FLAVOR))
                return this;
            throw new UnsupportedFlavorException(flavor);
        }

        public DataFlavor[] getTransferDataFlavors() {
            // A copy of the flavor array is returned so callers cannot change the shared static
            // array.
            return ((FLAVORS == null) ? null : FLAVORS.clone());
        }

        public String getTargetId() {
            return targetId;
        }

        public void setTargetId(String targetId) {
            this.targetId = targetId;
        }

        public String getReportId() {
            return reportId;
        }

        public void setReportId(String reportId) {
            this.reportId = reportId;
        }
    }

    /**
     * Transfer object for dragging an id out of the unattached list; like ReportTransferable it
     * hands itself back as the data.
     */
    public static class ListTransferable implements Transferable, Serializable {

        private static final DataFlavor[] FLAVORS = { LIST_FLAVOR };
        private String reportId;

        public ListTransferable(String reportId) {
            this.reportId = reportId;
        }

        public boolean isDataFlavorSupported(final DataFlavor flavor) {
            return flavor.equals(ReportLayoutPanel.LIST_FLAVOR);
        }

        public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            if (flavor.equals(ReportLayoutPanel.LIST_FLAVOR))
                return this;
            throw new UnsupportedFlavorException(flavor);
        }

        public DataFlavor[] getTransferDataFlavors() {
            return ((FLAVORS == null) ? null : FLAVORS.clone());
        }

        public String getReportId() {
            return reportId;
        }

        public void setReportId(String reportId) {
            this.reportId = reportId;
        }
    }

    /**
     * Handles drops on a panel or on its label; the replace flag tells which, and it selects
     * attach or dependency behaviour for dropped labels.
     */
    private class PanelDropHandler extends DropTargetAdapter {

        private ReportPanel panel;
        /**
         * True for the handler installed on a label, false for the one on the panel body.
         */
        private boolean replace = false;

        public PanelDropHandler(ReportPanel panel, boolean replace) {
            this.replace = replace;
            this.panel = panel;
        }

        /**
         * Disabled panels ignore drops; payloads carrying neither flavor are rejected.
         */
        public void drop(final DropTargetDropEvent dtde) {
            if (!panel.isEnabled())
                return;
            try {
                final Transferable transfer = dtde.getTransferable();
                if (!transfer.isDataFlavorSupported(DEPENDENCY_FLAVOR) && !transfer.isDataFlavorSupported(LIST_FLAVOR)) {
                    dtde.rejectDrop();
                    return;
                }
                List flavorList = dtde.getCurrentDataFlavorsAsList();
                // A dragged label on an empty panel moves that report there; on another report's
                // label it proposes a dependency from the dragged report to that label's report,
                // and a drop on its own label is rejected.
                if (flavorList.contains(DEPENDENCY_FLAVOR)) {
                    ReportTransferable export = (ReportTransferable) transfer.getTransferData(DEPENDENCY_FLAVOR);
                    String targetId = panel.getReportId();
                    // An empty target panel takes the report only through its panel body, where
                    // replace is false.
                    if (Utils.checkNullEmpty(targetId)) {
                        /* empty 'to' slot, just attach except if replace */
                        if (!replace)
                            assignReport(panel, export.reportId, session.findReportName(export.reportId));
                    }
                    else {
                        /* existing panel, if replace then add dependency */
                        if (replace) {
                            /* a report cannot depend on itself */
                            if (Utils.checkEqualsIgnoreNull(targetId, export.reportId)) {
                                dtde.rejectDrop();
                                return;
                            }
                            // addConnection lets the session validate the new row and shows any
                            // error, so a drop can still end without a new arrow.
                            addConnection(export.reportId, targetId);
                        }
                    }
                    // Every label drop ends by rejecting the drop after any change has been made
                    // directly in the layout.
                    dtde.rejectDrop();
                }
                else if (flavorList.contains(LIST_FLAVOR)) {
                    // A list id dropped on a panel replaces that panel's report, returning the
                    // previous one to the unattached list.
                    ListTransferable export = (ListTransferable) transfer.getTransferData(LIST_FLAVOR);
                    /*
                     * Attach item to panel, returning the panel's previous
                     * report to the list
                     */
                    String fromId = export.reportId;
                    List items = reportDefinition.getCompositeChildren();
                    // The panel's old report goes back to the list before the new one is placed,
                    // so the list shows it again even though assignReport clears the panel.
                    if (panel.reportId != null) {
                        unattachedModel.addElement(panel.reportId);
                    }
                    for (Iterator i = items.iterator(); i.hasNext();) {
                        ReportItem item = (ReportItem) i.next();
                        String id = item.getId();
                        // Only the composite child with a matching id is attached; its id is then
                        // taken out of the unattached list by position.
                        if (id.equals(fromId)) {
                            assignReport(panel, item.getId(), item.getName());
                            /* remove from unattached model */
                            unattachedModel.remove(unattachedModel.indexOf(id));
                            break;
                        }
                    }
                }
            }
            catch (IOException ioe) {
                // Read failures are logged and the drop is rejected, leaving the layout unchanged.
                ClientLogger.logException(ioe);
                dtde.rejectDrop();
            }
            catch (UnsupportedFlavorException ufe) {
                ClientLogger.logException(ufe);
                dtde.rejectDrop();
            }
        }
    }
}
