/*
 * Shows the report catalogue as a stack of collapsible task panes, each holding its own JTree
 * built from one top-level child of a single shared tree model. loadReports takes an array of
 * lists (public reports at index 0, private reports at 1, favorite report ids at 2). buildTree,
 * addItemNodes, addTreatmentNodes and buildFavoritesNode turn that array into a node hierarchy,
 * which becomes the root of treeModel. rebuildTaskPanes then splits the root's children into
 * separate trees and installs mouse and key listeners on each, and those listeners lead to
 * showContextMenu and openReport. The itemNodes and favoriteNodes maps are filled during tree
 * building so that setTreatments2 and refreshFavorites can patch nodes in place, which means
 * loadReports must run before either of them.
 */
package com.prinonex.reporter.dialogs;

import com.jidesoft.popup.JidePopup;
import com.jidesoft.swing.JideButton;
import com.prinonex.backup.ClientLogger;
import com.prinonex.backup.KeyValue;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.ReportItem;
import com.prinonex.common.ReportTreatment;
import com.prinonex.common.SMDConstants;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.TreatmentReportItem;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.ContextHolder;
import com.prinonex.reporter.data.FeatureResolver;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.ui.IconLoader;
import com.prinonex.ui.LocalizedLabel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTaskPaneContainer;

/**
 * le visualisateur de la liste des etats sous forme d'arbre.
 */
public class ReportTreeEditor extends ContextHolder {

    /**
     * Values stored in viewMode and passed unchanged to the main panel's setLayoutMode by
     * setViewMode.
     */
    public static final int MODE_TREE = 1;
    public static final int MODE_LIST = 2;

    /**
     * Loaded once in the constructor; the expand and collapse icons are swapped on the toggle
     * button each time it is pressed.
     */
    private ImageIcon expandIcon;
    private ImageIcon collapseIcon;
    private ImageIcon refreshIcon;

    /**
     * main panel for the tree. contains the header and the taskPaneContainer
     */
    private JPanel editorPanel;
    /**
     * Holds the combined hierarchy; its root is replaced on every loadReports, and each task-pane
     * tree wraps one child of this root in its own model, so the two share node objects.
     */
    private DefaultTreeModel treeModel;
    /**
     * Public items followed by private items, rebuilt on each loadReports; hasItem,
     * refreshFavorites and setTreatments2 search it by id.
     */
    private List<ReportItem> reportItems;
    /**
     * Starts in list mode, so the first press of the toggle button switches to tree mode.
     */
    private int viewMode = MODE_LIST;
    private JXTaskPaneContainer taskPaneContainer;
    private Icon treatmentIcon;
    /**
     * les morceaux de l'arbre
     */
    private HashMap<ReportItem, DefaultMutableTreeNode> itemNodes;
    /**
     * Keyed by the original report item rather than the favorite clone that the node holds, so
     * that setTreatments2 can reach the favorite node from an item taken from reportItems.
     */
    private HashMap<ReportItem, DefaultMutableTreeNode> favoriteNodes;
    /**
     * A copy of the array last given to loadReports; the lists inside it are the caller's own
     * objects, and selectItem reads indexes 0 and 1.
     */
    private List<?>[] reportLists;
    /**
     * Optional popup that hosts the editor; setViewMode and openReport hide it when it is set.
     */
    private JidePopup popup;

    /**
     * One tree per top-level child of treeModel's root, in child order, reassigned by
     * rebuildTaskPanes.
     */
    private JTree[] trees;

    /**
     * The icons must be loaded before buildUi runs, because buildUi reads refreshIcon and
     * expandIcon when it creates its buttons. treatmentIcon is the icon for report type 90 and is
     * reused by the renderer for treatment nodes.
     */
    public ReportTreeEditor(ApplicationContext context) {
        super(context);
        expandIcon = IconLoader.loadBundleIcon(SMDResourceBundle.getInstance(), "expandIcon");
        collapseIcon = IconLoader.loadBundleIcon(SMDResourceBundle.getInstance(), "collapseIcon");
        refreshIcon = IconLoader.loadBundleIcon(SMDResourceBundle.getInstance(), "refreshIcon");
        treatmentIcon = IconLoader.getReportTypeIcon(90);
        buildUi();
    }
    
    /**
     * Adds two separate mouse listeners and one key listener. The modifiers are compared with ==,
     * so a click made while a modifier key is held matches neither mouse branch. A right click
     * opens the menu for the row under the cursor, and a left click opens the report once the
     * click count reaches the configured value.
     */
    protected void installListeners(final JTree tree) {
	tree.addMouseListener(new MouseAdapter() {
	    public void mouseClicked(MouseEvent e) {
		if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
		    TreePath path = tree.getPathForLocation(e.getX(), e.getY());
		    showContextMenu(tree, getItemAt(tree, e), path, e.getX(),
			    e.getY());
		}
	    }
	});
	
	tree.addMouseListener(new MouseAdapter() {
	    public void mouseClicked(MouseEvent e) {
		if (e.getModifiers() == InputEvent.BUTTON1_MASK
			&& e.getClickCount() >= SMDDefaults.getInstance()
				.getRunReportClickCount()) {
		    openReport(tree, getItemAt(tree, e), context.getDefaults().isRunReportInNewTab());
		}
	    }

	});
	// F4 passes -1 for both coordinates, which showContextMenu turns into the bounds of the
	// selected row.
	tree.addKeyListener(new KeyAdapter() {
	    public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_F4) {
		    showContextMenu(tree,
			    getItem(tree.getSelectionPath()), tree
				    .getSelectionPath(), -1, -1);
		}
	    }
	});
    }
    
    /**
     * Builds the panel once. treeModel gets a plain string root here as a placeholder until
     * loadReports replaces it. The header holds the bold label on the left and the refresh and
     * view-mode buttons on the right.
     */
    public void buildUi() {

	editorPanel = new JPanel(new BorderLayout(0, 0));
	editorPanel.setName("TreeEditor");
	treeModel = new DefaultTreeModel(new DefaultMutableTreeNode(
		SMDResourceBundle.getInstance().getCommonString("RootNode")));

	taskPaneContainer = new JXTaskPaneContainer();
	taskPaneContainer.setName("TaskPane");
	JScrollPane scrollPane = new JScrollPane(taskPaneContainer);
	// Scroll by 10 pixels per arrow step and 100 per page step.
	scrollPane.getVerticalScrollBar().setUnitIncrement(10);
	scrollPane.getVerticalScrollBar().setBlockIncrement(100);

	editorPanel.setLayout(new BorderLayout());
	editorPanel.add(BorderLayout.CENTER, scrollPane);

	JPanel menuPanel = new JPanel();
	menuPanel.setLayout(new BorderLayout());
	JButton refreshButton = new JideButton(refreshIcon);
	refreshButton
		.setToolTipText(SMDResourceBundle.getInstance().getCommonString(
			"TreeEditor.RefreshTree.msg"));
	// The refresh button does not rebuild this tree itself; it asks the main panel to refresh its
	// menus.
	refreshButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		context.getMainPanel().refreshMenus();
	    }
	});

	final JButton autoExpand = new JideButton(expandIcon);
	autoExpand.setName("Expand");
	autoExpand.setFocusable(false);
	autoExpand.setMargin(new Insets(0, 0, 0, 0));
	autoExpand.setToolTipText(SMDResourceBundle.getInstance().getCommonString(
		"TreeEditor.ShowAlways.msg"));
	autoExpand.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// The icon is chosen from the mode before it flips. Starting in MODE_LIST, the icon
		// becomes collapseIcon and the mode becomes MODE_TREE; a second press restores expandIcon
		// and MODE_LIST.
		autoExpand.setIcon(viewMode == MODE_TREE ? expandIcon : collapseIcon);
		setViewMode(getViewMode() == MODE_TREE ? MODE_LIST : MODE_TREE, true);
	    }
	});

	LocalizedLabel reportsLabel = new LocalizedLabel("TreeEditor.reports");
	reportsLabel.setFont(reportsLabel.getFont().deriveFont(Font.BOLD));
	menuPanel.add(reportsLabel, BorderLayout.WEST);
	JPanel menuPanel1 = new JPanel();
	menuPanel1.add(refreshButton);
	menuPanel1.add(autoExpand);
	menuPanel.add(menuPanel1, BorderLayout.EAST);
	editorPanel.add(BorderLayout.NORTH, menuPanel);
    }
    
    /**
     * Creates a tree that allows a single selection, with a renderer that styles each row
     * according to the user object of its node.
     */
    protected JTree createTree() {
	final JTree tree = new JTree();
	tree.getSelectionModel().setSelectionMode(
		TreeSelectionModel.SINGLE_TREE_SELECTION);
	tree
		.setCellRenderer(new DefaultTreeCellRenderer() {
		    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			    boolean leaf, int row, boolean hasFocus) {
		        
			Component component = super.getTreeCellRendererComponent(tree, value,
				selected, expanded, leaf, row, hasFocus);
			
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			
			Object userObject = node.getUserObject();
			
			// The renderer component is reused for every row, so the font is reset to plain first;
			// otherwise a bold type-1 row would leave every row painted after it bold.
			component.setFont(component.getFont().deriveFont(Font.PLAIN));
			
			// Treatment items are checked first, so they never reach the ReportItem branch. They
			// receive treatmentIcon only when their type equals the treatment constant, and
			// otherwise keep the default icon.
			if (userObject instanceof TreatmentReportItem) {
			    if (((TreatmentReportItem) userObject).getType() == SMDConstants.REPORT_TYPE_TREATMENT) {
				this.setIcon(treatmentIcon);
			    }
			} else if (userObject instanceof ReportItem) {
			    int reportType = ((ReportItem) userObject).getType();
			    // Both branches set bold, so type-1 nodes look the same whether they are open or
			    // closed; every other type gets the icon for its type.
			    if (expanded && reportType == 1) {
				// The node is expanded
				component.setFont(component.getFont().deriveFont(Font.BOLD));
			    } else if (reportType == 1) {
				// The node is closed
				component.setFont(component.getFont().deriveFont(Font.BOLD));
			    } else {
				// The node is a report
				this.setIcon(IconLoader.getReportTypeIcon(reportType));
			    }
			}

			return component;
		    }
		});
	return tree;
    }

    /**
     * Returns null when the click lands outside every row.
     */
    public ReportItem getItemAt(JTree tree, MouseEvent e) {
	TreePath path = tree.getPathForLocation(e.getX(), e.getY());
	return getItem(path);
    }

    /**
     * Returns null for a null path and for section header nodes, whose user object is a KeyValue
     * rather than a report item.
     */
    public ReportItem getItem(TreePath path) {
	if (path != null) {
	    DefaultMutableTreeNode aTreeNode = (DefaultMutableTreeNode) path
		    .getLastPathComponent();
	    Object userObject = aTreeNode.getUserObject();
	    if (userObject instanceof ReportItem) {
		return (ReportItem) userObject;
	    }
	}
	return null;
    }

    /**
     * Type-90 items get only the two run-with-treatment entries, and the option that matches the
     * new-tab default is listed first. Every other type fetches report details and adds shortcut,
     * favorite and about entries, and types other than 1 also get run and schedule entries. If the
     * server call fails, the message is shown and logged, and the menu still opens with the
     * entries added so far.
     */
    protected void showContextMenu(JTree tree,
	    ReportItem item, TreePath path, int x, int y) {
	if (item == null)
	    return;
	ReportDetails reportDetails;
	int type = item.getType();
	JPopupMenu popup = new JPopupMenu();
	if (type == 90) {
	    if(context.getDefaults().isRunReportInNewTab()) {
		popup.add(context.getMainPanel().getMenuBar()
			.createRunReportWithTreatmentItem(tree, item, true));
		popup.add(context.getMainPanel().getMenuBar()
			.createRunReportWithTreatmentItem(tree, item, false));
	    } else {
		popup.add(context.getMainPanel().getMenuBar()
			.createRunReportWithTreatmentItem(tree, item, false));
		popup.add(context.getMainPanel().getMenuBar()
			.createRunReportWithTreatmentItem(tree, item, true));
	    }
	} else {
	    if (type != 1) {

		if(context.getDefaults().isRunReportInNewTab()) {
		    popup.add(context.getMainPanel().getMenuBar().createRunReportItem(
			    tree, item, true));
		    popup.add(context.getMainPanel().getMenuBar().createRunReportItem(
			    tree, item, false));
		} else {
		    popup.add(context.getMainPanel().getMenuBar().createRunReportItem(
			    tree, item, false));
		    popup.add(context.getMainPanel().getMenuBar().createRunReportItem(
			    tree, item, true));
		}

		if (FeatureResolver.getInstance().resolveFeature(
			"SCHEDULE_REPORT") != 3) {
		    popup.addSeparator();
		    popup.add(ReportMenuBar.createScheduleItem(item.getId()));
		}
	    }
            try {
                reportDetails = context.getReportState().getCurrentReportDetails();
                String reportId = item.getId();
                // Reuses the details of the report currently shown when the ids match, which saves
                // a server round trip.
                if (reportDetails == null || !reportDetails.getId().equals(reportId)) {
                    reportDetails = ReportDataAccess.getInstance().getReportDetails(reportId);
                }
                if (FeatureResolver.getInstance().resolveFeature("DESKTOP_SHORTCUT") != 3) {
                    popup.add(ReportMenuBar.createDesktopShortcutItem(reportDetails));
                }

            	if (FeatureResolver.getInstance().resolveFeature("FAVORITES") != 3) {
            	    // A favorite item can be removed whatever its type, but only items of a type
            	    // other than 1 can be added.
            	    if (item.isFavorite()) {
                        popup.add(ReportMenuBar.createRemoveFavoriteItem(item.getId()));
            	    } else if (item.getType() != 1) {
            	        popup.add(ReportMenuBar.createAddFavoriteItem(item.getId()));
            	    }
            	}
                popup.addSeparator();
                popup.add(ReportMenuBar.createAboutReportItem(reportDetails));
            } catch (ServerException e1) {
                ReportPeer.getInstance().showMessage(e1.getMessage());
                ClientLogger.logException(e1);
            }
	}
	// A value of -1 marks a keyboard call. The item came from the same path, so a non-null item
	// means the path is non-null and has bounds to anchor the menu.
	if (x == -1) {
	    x = (int) tree.getPathBounds(path).getX();
	    y = (int) tree.getPathBounds(path).getY();
	}
	popup.show(tree, x, y);
    }

    /**
     * Registers the tree with the tooltip manager and sets the run-report tooltip only when the
     * configured click count is 2.
     */
    protected void configureTooltip(JTree tree) {
	// set default tooltip
	if (SMDDefaults.getInstance().getRunReportClickCount() == 2) {
	    ((DefaultTreeCellRenderer) tree.getCellRenderer())
		    .setToolTipText(SMDResourceBundle.getInstance().getString(
			    "TreeEditor.RunReport.tooltip"));
	    ToolTipManager.sharedInstance().registerComponent(tree);
	}
    }

    protected void setPopup(JidePopup popup) {
	this.popup = popup;
    }

    public JidePopup getPopup() {
	return popup;
    }

    public int getViewMode() {
	return viewMode;
    }

    /**
     * When update is false, only the field changes. Switching to tree mode while a popup is set
     * hides that popup. Every other case, including tree mode with no popup, sets the layout and
     * then toggles the reports popup.
     */
    public void setViewMode(int mode, boolean update) {
	this.viewMode = mode;
	if (!update) {
	    return;
	}
	if (mode == MODE_TREE && getPopup() != null) {
	    getPopup().hidePopup();
	    context.getMainPanel().setLayoutMode(mode);
	} else {
	    context.getMainPanel().setLayoutMode(mode);
	    context.getMainPanel().getMenuBar().toggleReportsPopup();
	}
    }

    /**
     * Returns early for a null item, for a declined external link prompt and while a long query
     * runs; type-1 items are ignored. Otherwise it hides the popup, focuses the main component,
     * loads the details and displays them. Any exception is only printed.
     */
    public void openReport(JTree tree, ReportItem item, boolean sameWindow) {

        if (item == null) {
            return;
        }
        if (item.getType() == SMDConstants.REPORT_TYPE_EXTERNAL_LINK) {
            if (IconLoader.askYesNo(ReportPeer.getInstance().getParentComponent(),
                    SMDResourceBundle.getInstance().getMessage("TreeEditor.LinkReportView")) != 0) {
                return;
            }
        }
        // While a long query runs, no report opens; confirming cancels that query instead.
        if (ReportPeer.getInstance().isLongQueryRunning()) {
            if (IconLoader.askYesNoTitled(ReportPeer.getInstance()
                    .getParentComponent(), SMDResourceBundle.getInstance()
                    .getMessage("TreeEditor.ReportAlreadyRunning"),
                    SMDResourceBundle.getInstance().getCommonString("select")) == 0) {
                ReportPeer.getInstance().cancelQuery();
            }
            return;
        }

        int type = item.getType();

        if (type != 1) {
            if (getPopup() != null && getPopup().isPopupVisible()) {
                getPopup().hidePopup();
            }

            context.getComponent().requestFocus();
            context.getMainPanel().showMainDisplay();

            try {
                ReportDetails reportDetails = ReportPeer.getInstance().loadReportDetails(
                        item.getId(), null, true);

                // A type-90 item carries its treatment only when it is a TreatmentReportItem; any
                // other item clears the current treatment to null.
                if (type == 90 && reportDetails != null) {
                    reportDetails
                            .setCurrentTreatment(item instanceof TreatmentReportItem ? ((TreatmentReportItem) item)
                                    .getTreatment()
                                    : null);
                }

                // The MRU entry is removed under this condition, but details that are not null
                // still go on to be shown or opened below.
                if (reportDetails == null
                        || !Utils.checkNullEmpty(reportDetails.getMessage())) {
                    // remove it from menu
                    context.getMainPanel().getMenuBar()
                            .removeMruEntry(item.getId());
                }
                // An external link report (type 31) opens its stored link instead of a view.
                if (type == 31 && reportDetails != null) {
                    ReportPeer.getInstance().openUrl(reportDetails.getExternalLinkDefinition().getLink());
                } else if (reportDetails != null) {
                    context.getReportState().showReport(
                            reportDetails, sameWindow);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    // hook for subclasses
    protected void onPathChanged(TreePath path) {
    }

    /**
     * Inserts the root and the favorites section according to isFavoritesEnabled, and passes no
     * my-reports preference.
     */
    public void loadReports(List<ReportItem>[] reportLists) {
	loadReports(reportLists, true, null, isFavoritesEnabled());
    }

    public void loadReports(List<ReportItem>[] reportLists,
	    boolean insertRoot, Boolean onlyMyReports,
	    boolean insertFavoritesSection) {
	loadReports(reportLists, insertRoot, onlyMyReports,
		insertFavoritesSection, false);
    }

    /**
     * clone copies only the array, so the lists inside are shared with the caller. Indexes 0 and 1
     * must be present, and index 2 is read only when a favorites section is built. The panes are
     * rebuilt after the new root is set because they are derived from its children.
     */
    public void loadReports(List<ReportItem>[] reportLists,
	    boolean insertRoot, Boolean onlyMyReports,
	    boolean insertFavoritesSection, boolean ignoreUrls) {
	this.reportLists = reportLists.clone();
	this.reportItems = new ArrayList<ReportItem>();
	this.reportItems.addAll(reportLists[0]);
	this.reportItems.addAll(reportLists[1]);
	treeModel.setRoot(buildTree(reportLists, ignoreUrls, insertRoot,
		onlyMyReports, insertFavoritesSection));
	rebuildTaskPanes();
    }

    /**
     * A linear search of reportItems by id.
     */
    public boolean hasItem(String reportId) {
	return ReportMainPanel.findReportItem(reportItems, reportId) != null;
    }

    public DefaultMutableTreeNode buildTree(
	    List<?>[] reportLists, boolean ignoreUrls,
	    boolean insertFavoritesSection) {
	return buildTree(reportLists, ignoreUrls, true, null,
		insertFavoritesSection);
    }

    /**
     * Resets both node maps, then builds the sections. The root and the section nodes hold
     * KeyValue objects with the values 1, 2 and 3, and rebuildTaskPanes later relies on the value
     * 3. The favorites section needs a root. The my-reports node appears when onlyMyReports is
     * null and private reports exist, or when onlyMyReports is true. With no root, the method
     * returns the my-reports node or null: for example, insertRoot false, onlyMyReports null and
     * an empty private list returns null.
     */
    public DefaultMutableTreeNode buildTree(
	    List<?>[] reportLists, boolean ignoreUrls,
	    boolean insertRoot, Boolean onlyMyReports,
	    boolean insertFavoritesSection) {
	itemNodes = new HashMap<ReportItem, DefaultMutableTreeNode>();
	List<ReportItem> publicReports = (List<ReportItem>) reportLists[0];
	List<ReportItem> privateReports = (List<ReportItem>) reportLists[1];
	DefaultMutableTreeNode root = null, myNode = null, forMe;
	if (insertRoot) {
	    root = new DefaultMutableTreeNode(new KeyValue(SMDResourceBundle
		    .getInstance().getCommonString("RootNode"), "1"));
	}
	favoriteNodes = new HashMap<ReportItem, DefaultMutableTreeNode>();
	if (FeatureResolver.getInstance().resolveFeature(
		"FAVORITES") != 3) {
	    if (insertFavoritesSection && root != null) {
		List<ReportItem> allReports = new ArrayList<ReportItem>();
		allReports.addAll(publicReports);
		allReports.addAll(privateReports);
		DefaultMutableTreeNode favorites = buildFavoritesNode(
			allReports, (List<String>) reportLists[2]);
		if (favorites != null) {
		    root.add(favorites);
		}
	    }
	}

	if ((onlyMyReports == null && privateReports.size() > 0)
		|| (onlyMyReports != null && onlyMyReports)) {
	    forMe = new DefaultMutableTreeNode(new KeyValue(SMDResourceBundle
		    .getInstance().getCommonString("MyReportsNode"), "2"));
	    myNode = forMe;
	    if (insertRoot) {
		root.add(myNode);
	    }
	    addItemNodes(forMe, privateReports, ignoreUrls);
	}
	// Public items are added after the favorites and my-reports sections, so top-level public
	// items become later children of the root.
	if (insertRoot) {
	    addItemNodes(root, publicReports, ignoreUrls);
	    return root;
	} else {
	    return myNode;
	}

    }

    /**
     * Makes one pass in list order. An item whose parent id matches no item in the list goes
     * directly under the given node. An item whose parent is in the list is attached only if the
     * parent's node was already mapped, so the parent must come earlier: for [A, B with parent A],
     * B sits under A, while for [B, A] the node for B is never attached. When ignoreUrls is false,
     * items with a non-null child type are skipped along with their descendants.
     */
    public void addItemNodes(DefaultMutableTreeNode node,
	    List<ReportItem> items, boolean ignoreUrls) {

	DefaultMutableTreeNode aTreeNode = null;

	HashMap<ReportItem, DefaultMutableTreeNode> nodeMap = new HashMap<ReportItem, DefaultMutableTreeNode>();

	for (int i = 0; i < items.size(); i++) {

	    ReportItem ri = items.get(i);

	    ReportItem parentItem = ReportMainPanel.findReportItem(items, (ri
		    .getParentId()));

	    if (!ignoreUrls && ri.getChildType() != null) {
		continue;
	    }

	    if (parentItem != null) {

		DefaultMutableTreeNode fatherNode = nodeMap
			.get(parentItem);

		aTreeNode = new DefaultMutableTreeNode(items.get(i));

		// for treatments
		if (!Utils.checkNullEmpty(ri.getTreatments())) {
		    addTreatmentNodes(aTreeNode, ri.getTreatments());
		}

		if (fatherNode != null) {

		    fatherNode.add(aTreeNode);
		    nodeMap.put(ri, aTreeNode);

		}

	    } else {

		aTreeNode = new DefaultMutableTreeNode(items.get(i));
		node.add(aTreeNode);
		nodeMap.put(ri, aTreeNode);

		// for treatments
		if (!Utils.checkNullEmpty(ri.getTreatments())) {
		    addTreatmentNodes(aTreeNode, ri.getTreatments());
		}

	    }
	}

	// Merges into itemNodes, which buildTree resets, so the private and public calls within one
	// build accumulate into the same map.
	itemNodes.putAll(nodeMap);
    }

    /**
     * Adds one child per treatment. Each child copies the name, id, parent id and UID of the
     * node's report, so getItem on a treatment row returns an item with the report's own id. The
     * node's user object must be a ReportItem.
     */
    public void addTreatmentNodes(DefaultMutableTreeNode node,
	    List<? extends ReportTreatment> treatments) {
	for (int i = 0; i < treatments.size(); i++) {
	    ReportTreatment treatment = treatments.get(i);
	    ReportItem parentItem = (ReportItem) node.getUserObject();
	    TreatmentReportItem trtItem = new TreatmentReportItem(treatment);
	    trtItem.setName(parentItem.getName());
	    trtItem.setId(parentItem.getId());
	    trtItem.setParentId(parentItem.getParentId());
	    trtItem.setUID(parentItem.getUID());
	    DefaultMutableTreeNode trtNode = new DefaultMutableTreeNode(trtItem);
	    node.add(trtNode);
	}
    }

    /**
     * Searches the public reports and then the private reports by id, and the first match wins.
     * Each tree is then tried in order. On the first tree that accepts the selection, the reports
     * popup is toggled and the node is selected again. Returns false when no tree matches,
     * including when the id is not found.
     */
    public boolean selectItem(String itemId) {
	List[] reportLists = getReportLists();
	List<ReportItem> publicReports = (List<ReportItem>) reportLists[0];
	List<ReportItem> privateReports = (List<ReportItem>) reportLists[1];

	ReportItem selectedItem = null;
	for (int i = 0; i < publicReports.size(); i++) {
	    ReportItem ri = publicReports.get(i);

	    if (Utils.checkEqualsIgnoreNull(ri.getId(), itemId)) {
		selectedItem = ri;
		break;
	    }
	}

	for (int i = 0; selectedItem == null && i < privateReports.size(); i++) {
	    ReportItem ri = privateReports.get(i);

	    if (Utils.checkEqualsIgnoreNull(ri.getId(), itemId)) {
		selectedItem = ri;
		break;
	    }
	}

	for (JTree tree : trees) {
	    if (IconLoader.selectNode(tree, selectedItem)) {
		context.getMainPanel().getMenuBar().toggleReportsPopup();
		IconLoader.selectNode(tree, selectedItem);
		return true;

	    }
	}
	return false;
    }

    /**
     * Always true here; the single-argument loadReports reads it to decide whether a favorites
     * section is inserted.
     */
    public boolean isFavoritesEnabled() {
	return true;
    }

    /**
     * Returns null only for a null or empty id list; if ids are given but none of them match, the
     * result is an empty section node. Each match is cloned and flagged as a favorite, so the copy
     * in the main tree keeps its own flag. Ids that are not found are skipped.
     */
    public DefaultMutableTreeNode buildFavoritesNode(List<ReportItem> items, List<String> reportIds) {
	if (reportIds == null || reportIds.size() == 0)
	    return null;
	DefaultMutableTreeNode fatherNode = new DefaultMutableTreeNode(
		new KeyValue(SMDResourceBundle.getInstance().getCommonString(
			"MyFavoritesNode"), "3"));

	for (int i = 0; i < reportIds.size(); i++) {
	    ReportItem favoriteItem = null;
	    ReportItem ri = ReportMainPanel.findReportItem(items, reportIds.get(i));

	    if (ri != null) {
		try {
		    favoriteItem = (ReportItem) ri.clone();
		    favoriteItem.setFavorite(true);
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}

		DefaultMutableTreeNode aTreeNode = new DefaultMutableTreeNode(favoriteItem);
		fatherNode.add(aTreeNode);
		favoriteNodes.put(ri, aTreeNode);

		if (!Utils.checkNullEmpty(favoriteItem.getTreatments())) {
		    addTreatmentNodes(aTreeNode, favoriteItem.getTreatments());
		}
	    }
	}
	return fatherNode;
    }

    /**
     * Fetches the favorite ids before touching the tree, so a ServerException leaves the old
     * section in place. On success, the old section is removed, a new one is built from
     * reportItems and inserted at index 0, and the panes are rebuilt so the favorites pane appears
     * first.
     */
    public void refreshFavorites() {
	DefaultMutableTreeNode treeRoot = (DefaultMutableTreeNode) treeModel.getRoot();
	DefaultMutableTreeNode fatherNode = IconLoader.findNode(treeRoot,
		new KeyValue(SMDResourceBundle.getInstance().getCommonString(
			"MyFavoritesNode"), "3"));

	try {
	    List<String> favorites = (List<String>)ReportDataAccess.getInstance().setFavoriteType(SMDConstants.FAVORITE_TYPE_REPORT, null, "ReadControlType");

	    // remove old favorites
	    if (fatherNode != null) {
		treeModel.removeNodeFromParent(fatherNode);
		favoriteNodes = new HashMap<ReportItem, DefaultMutableTreeNode>();
	    }
	    // add new favorites
	    fatherNode = buildFavoritesNode(reportItems, favorites);

	    if (fatherNode != null) {
		treeModel.insertNodeInto(fatherNode, treeRoot, 0);
	    }

	    rebuildTaskPanes();

	} catch (ServerException e) {
	    ClientLogger.logException(e);
	    ReportPeer.getInstance().showMessage(e.getMessage());
	}
    }

    /**
     * Expects reportId to be in reportItems. The favorite node holds a clone, so that clone needs
     * its own setTreatments call. updateUI makes each tree redraw its rows after the children are
     * replaced.
     */
    public void setTreatments2(String reportId,
	    List<ReportTreatment> treatments) {
	ReportItem reportItem = ReportMainPanel.findReportItem(reportItems, reportId);
	reportItem.setTreatments(treatments);
	// update in tree
	DefaultMutableTreeNode node = itemNodes.get(reportItem);
	if (node != null) {
	    node.removeAllChildren();
	    addTreatmentNodes(node, treatments);
	}
	node = favoriteNodes.get(reportItem);
	if (node != null) {
	    node.removeAllChildren();
	    ((ReportItem) node.getUserObject()).setTreatments(treatments);
	    addTreatmentNodes(node, treatments);
	}
	for (JTree tree : this.trees) {
	    tree.updateUI();
	}
    }

    /**
     * Replaces every pane, making one per root child and rooting a new tree model at that child.
     * Each top-level public report therefore gets its own pane, whose tree shows that report at
     * its top. The favorites section (KeyValue value 3) starts expanded and marked special, and
     * all other panes start collapsed. validate lays out the new panes.
     */
    protected void rebuildTaskPanes() {
	taskPaneContainer.removeAll();

	DefaultMutableTreeNode treeRoot = (DefaultMutableTreeNode) treeModel.getRoot();

	this.trees = new JTree[treeRoot.getChildCount()];

	for (int i = 0; i < treeRoot.getChildCount(); i++) {
	    DefaultMutableTreeNode child = (DefaultMutableTreeNode) treeRoot.getChildAt(i);
	    JXTaskPane taskpane = new JXTaskPane();
	    taskpane.setTitle(child.toString());
	    JTree newTree = createTree();
	    newTree.setName(child.toString());
	    newTree.setModel(new DefaultTreeModel(child));
	    trees[i] = newTree;
	    installListeners(newTree);
	    taskpane.add(newTree);
	    Object userObject = child.getUserObject();
	    if (userObject instanceof KeyValue
		    && Utils.checkEqualsIgnoreNull(((KeyValue) userObject)
			    .getValue(), "3")) {
		taskpane.setCollapsed(false);
		taskpane.setSpecial(true);
	    } else {
		taskpane.setCollapsed(true);
	    }
	    taskpane.setScrollOnExpand(true);
	    taskPaneContainer.add(taskpane);
	}
	taskPaneContainer.validate();
    }

    public TreeModel getTreeModel() {
	return treeModel;
    }

    /**
     * Returns a copy of the array, or null before the first load.
     */
    public List[] getReportLists() {
	return reportLists == null ? null : (List[]) reportLists.clone();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<ReportItem> getReportItems(){
	return reportItems;
    }

    public JComponent getEditorPanel() {
	return editorPanel;
    }
}
