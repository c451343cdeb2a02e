package com.prinonex.admin;

import com.prinonex.backup.KeyValue;
import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.AdminReportItem;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.ui.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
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
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Panel showing the report tree of the admin window, with its right-click
 * popup menu, moving of reports up and down, and moving reports to another
 * parent by drag and drop.
 */
public class ReportTreePanel extends JPanel {
	// fields
	private DefaultTreeModel treeModel;
	private JTree tree;
	private List<AdminReportItem> reportItems;
	private List<Object>[] reportLists;
	private DefaultMutableTreeNode rootNode;

	private JPopupMenu popupMenu;
	private JMenuItem addItem, addFolderItem, deleteItem, newReportItem, importItem, exportItem;
	private JMenuItem checkinItem, checkoutItem, cancelCheckoutItem;
	private JMenuItem cascadeCheckinItem, cascadeCheckoutItem, cascadeCancelCheckoutItem;
	private JMenuItem moveUpItem, moveDownItem;
	private boolean selectionEnabled = true;

	// construction
	public ReportTreePanel() {
		super(new BorderLayout());
		buildUi();
	}

	private void buildUi() {

		rootNode = new DefaultMutableTreeNode(SMDResourceBundle.getInstance().getCommonString("RootNode"));
		treeModel = new DefaultTreeModel(rootNode);
		tree = createTree();

		tree.setModel(treeModel);
		tree.setCellRenderer(new ReportCellRenderer());

		afterTreeSetup();

		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				TreePath path = tree.getSelectionPath();
				onTreeSelectionChanged(path);
			}
		});

		// Create a scroll pane for the tree
		JScrollPane scrollPane = new JScrollPane(tree);
		// Scrolls 20 pixels per unit instead of the default.
		scrollPane.getVerticalScrollBar().setUnitIncrement(20);

		// Add the scroll pane to the panel
        this.setLayout(new BorderLayout());
		this.add(BorderLayout.CENTER, scrollPane);
    }

	/**
	 * Create the JTree for this panel.
	 */
	protected JTree createTree() {
		JTree tree = new ReportTree();
		// Single selection is needed because getSelectedNode and getSelectedObject read only one
		// selection path.
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		return tree;
	}

	private static Icon getTypeIcon(int comboIndex) {
		Icon icon = DialogUtils.getIcon(comboIndex);
		if (icon == null)
			return null;

		return icon;
	}

	protected void addTreeListeners(final JTree tree) {
		// add a right click listener to bring up a popup menu
		tree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Equality rather than a mask test means only a plain right click opens the menu.
				// A right click with Ctrl or Shift held does not.
				if(e.getModifiers() == InputEvent.BUTTON3_MASK) {
					TreePath path = tree.getPathForLocation(e.getX(), e.getY());
					showPopup(tree, path, e.getX(), e.getY());
				}
			}

		});

		// add shortcut key F4
		tree.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F4) {
					showPopup(tree, tree.getSelectionPath(), -1, -1);
				}
			}
		});
	}

	public void addMoveKeyBindings() {
		addTreeListeners(tree);

		// Key listener for Ctrl-Up and Ctrl-Down
		tree.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.isControlDown()) {
					if (e.getKeyCode() == KeyEvent.VK_UP) {
						// Ctrl-Up checks direction 1 and Ctrl-Down checks -1, matching canMove's
						// convention.
						if (canMove(1))
							AdminReportPeer.peer().moveReport(true);
					} else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
						if (canMove(-1))
							AdminReportPeer.peer().moveReport(false);
					}
				}
			}
		});
	}

	/**
	 * Called after the tree has been created and its model and renderer set.
	 */
	protected void afterTreeSetup() {
	}

	/**
	 * Create the popup menu for the node at the given path. Items whose feature
	 * access is denied are left out; most added items are registered with
	 * AdminMenuBar under their feature name.
	 */
	protected JPopupMenu createPopupMenu(TreePath path) {
		boolean isFolder = false;

		DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
		Object userObject = node.getUserObject();
		if (userObject instanceof AdminReportItem) {
			AdminReportItem ri = (AdminReportItem)userObject;
			isFolder = (ri.getType() == 1);
		} else {
			isFolder = true;
		}
		popupMenu = new JPopupMenu();

		boolean needSep = false;
		boolean locked = AdminReportPeer.peer().isControlLocked();

		// Feature access 3 leaves the item out of the menu.
		if (AdminFeatures.getInstance().getFeatureAccess("ADD_REPORT") != 3) {
			addItem = AdminMenuBar.createAddReportItem();
			popupMenu.add(addItem);
			AdminMenuBar.disableIfDenied("ADD_REPORT", addItem);
			needSep = true;
			if (isFolder) {
				addFolderItem = AdminMenuBar.createAddCategoryItem();
				popupMenu.add(addFolderItem);
				AdminMenuBar.disableIfDenied("ADD_REPORT", addFolderItem);
			}
		}

		if (AdminFeatures.getInstance().getFeatureAccess("DELETE_REPORT") != 3) {
			deleteItem = AdminMenuBar.createDeleteReportItem(this);
			popupMenu.add(deleteItem);
			needSep = true;
		}

		if (AdminFeatures.getInstance().getFeatureAccess("ADD_REPORT") != 3) {
			newReportItem = AdminMenuBar.createCopyReportItem(this);
			popupMenu.add(newReportItem);
			needSep = true;
		}

		// only the item for which permission exists
		boolean importReport = AdminFeatures.getInstance().getFeatureAccess("IMPORT_REPORT") != 3;
		boolean exportReport = AdminFeatures.getInstance().getFeatureAccess("EXPORT_REPORT") != 3;
		// A separator goes before import and export only when an earlier item was added and at
		// least one of import or export is present.
		if (needSep && (importReport || exportReport))
			popupMenu.addSeparator();
		if (importReport) {
			needSep = true;
			importItem = AdminMenuBar.createImportItem();
			popupMenu.add(importItem);
			AdminMenuBar.disableIfDenied("IMPORT_REPORT", importItem);
		}
		if (exportReport) {
			needSep = true;
			exportItem = AdminMenuBar.createExportItem();
			popupMenu.add(exportItem);
			AdminMenuBar.disableIfDenied("EXPORT_REPORT", exportItem);
		}

		// Add checkin/checkout items only for Administrator or Developer role
		if (AdminReportPeer.peer().isAdminOrDeveloper()) {
			if (needSep)
				popupMenu.addSeparator();
			checkinItem = AdminMenuBar.createCheckinItem();
			popupMenu.add(checkinItem);
			checkoutItem = AdminMenuBar.createCheckoutItem();
			popupMenu.add(checkoutItem);
			cancelCheckoutItem = AdminMenuBar.createCancelCheckoutItem();
			popupMenu.add(cancelCheckoutItem);

			// Add cascade menu
			JMenu cascadeMenu = new JMenu(SMDResourceBundle.getInstance().getMenu("cascade"));
			cascadeCheckinItem = AdminMenuBar.createCheckinCascadeItem(cascadeMenu);
			cascadeCheckoutItem = AdminMenuBar.createCheckoutCascadeItem(cascadeMenu);
			cascadeCancelCheckoutItem = AdminMenuBar.createCancelCheckoutCascadeItem(cascadeMenu);
			popupMenu.add(cascadeMenu);

			checkinItem.setEnabled(AdminReportPeer.peer().canCheckin() && !AdminMenuBar.isReportDenied("CHECKIN_REPORT"));
			cascadeCheckinItem.setEnabled(AdminReportPeer.peer().canCheckin() && !AdminMenuBar.isReportDenied("CHECKIN_REPORT"));
			checkoutItem.setEnabled(AdminReportPeer.peer().canCheckout() && !AdminMenuBar.isReportDenied("CHECKOUT_REPORT"));
			cascadeCheckoutItem.setEnabled(AdminReportPeer.peer().canCheckout() && !AdminMenuBar.isReportDenied("CHECKOUT_REPORT"));
			cancelCheckoutItem.setEnabled(AdminReportPeer.peer().canCancelCheckout() && !AdminMenuBar.isReportDenied("CANCEL_CHECKOUT_REPORT"));
			cascadeCancelCheckoutItem.setEnabled(AdminReportPeer.peer().canCancelCheckout() && !AdminMenuBar.isReportDenied("CANCEL_CHECKOUT_REPORT"));
		}

		// Delete and copy are turned back on for a report and off for a category, because the
		// items may carry a disabled state.
		if (getSelectedObject() instanceof AdminReportItem) {
			if (deleteItem != null) {
				deleteItem.setEnabled(true);  // ensure disabled items get enabled
				AdminMenuBar.disableIfDenied("DELETE_REPORT", deleteItem);
			}
			if (newReportItem != null) {
				newReportItem.setEnabled(true);  // ensure disabled items get enabled
				AdminMenuBar.disableIfDenied("ADD_REPORT", newReportItem);
			}
		} else {
			if (deleteItem != null)
				deleteItem.setEnabled(false); // disable delete for a category
			if (newReportItem != null)
				newReportItem.setEnabled(false); // disable copy for a category
		}

		// add Move up / move down
		popupMenu.addSeparator();
		moveUpItem = AdminMenuBar.createMoveUpItem();
		moveUpItem.setEnabled(canMove(1));
		popupMenu.add(moveUpItem);
		moveDownItem = AdminMenuBar.createMoveDownItem();
		moveDownItem.setEnabled(canMove(-1));
		popupMenu.add(moveDownItem);

		// While controls are locked, this overrides every enable decision made above, so it must
		// stay last.
		if (locked) {
			if (addItem != null)
				addItem.setEnabled(false);
			if (isFolder && addFolderItem != null)
				addFolderItem.setEnabled(false);
			if (deleteItem != null)
				deleteItem.setEnabled(false);
			if (newReportItem != null)
				newReportItem.setEnabled(false);
			if (importReport)
				importItem.setEnabled(false);
			if (checkinItem != null) {
				checkinItem.setEnabled(false);
				checkoutItem.setEnabled(false);
				cancelCheckoutItem.setEnabled(false);
				cascadeCheckinItem.setEnabled(false);
				cascadeCheckoutItem.setEnabled(false);
				cascadeCancelCheckoutItem.setEnabled(false);
			}
			moveUpItem.setEnabled(false);
			moveDownItem.setEnabled(false);
		}

		return popupMenu;
	}

	public void setReportLists(List[] reportLists) {
		// Only the array is copied. The lists inside are shared with the caller. Index 0 holds all
		// reports, 1 the user's reports and 2 the owner-group reports.
		this.reportLists = reportLists.clone();

		reportItems = new ArrayList<AdminReportItem>();
		reportItems.addAll(reportLists[0]);
		reportItems.addAll(reportLists[1]);

		DefaultMutableTreeNode root = buildTree(reportLists, true);
		// add owner group nodes
		if (AdminReportPeer.peer().isAdmin())
			addOwnerGroupNodes(root, reportLists[2]);
		treeModel.setRoot(root);
	}

	public static DefaultMutableTreeNode buildTree(List[] reportLists, boolean addTree) {
		return buildRootNode(reportLists, addTree, AdminReportPeer.peer().isAdminOrDeveloper(), AdminReportPeer.peer().isPowerUser(), false);
	}

	/**
	 * Add owner group branch to the root node.
	 */
	public static void addOwnerGroupNodes(DefaultMutableTreeNode root, List<AdminReportItem> items) {

		Map<AdminReportItem, DefaultMutableTreeNode> nodeMap = new HashMap<AdminReportItem, DefaultMutableTreeNode>();

		if (!Utils.checkNullEmpty(items)) {
			DefaultMutableTreeNode powerUserNode = new DefaultMutableTreeNode(
				new KeyValue(SMDResourceBundle.getInstance().getCommonString("AllPowerUserReportsNode"),
					"3"));

			Map<String, DefaultMutableTreeNode> powerUserOwners = new HashMap<String, DefaultMutableTreeNode>();

			for (int i = 0; i < items.size(); i++) {
				AdminReportItem reportItem = items.get(i);
				DefaultMutableTreeNode reportItemNode;
				DefaultMutableTreeNode parentNode = null;

				// Top level reports go under their owner's node; others under their parent report's node
				if (reportItem.getParentId().equals("2")) {
					parentNode = powerUserOwners.get(reportItem.getOwner());
					if (parentNode == null) {
						// First report of this owner, so create the owner node
						parentNode = new DefaultMutableTreeNode(
								new KeyValue(reportItem.getOwner(),
									"4"));
						powerUserNode.add(parentNode);
						powerUserOwners.put(reportItem.getOwner(), parentNode);
					}
				} else {
					AdminReportItem parentItem = AdminMainWindow.findReportById(items, reportItem.getParentId());
					if (parentItem != null)
						parentNode = nodeMap.get(parentItem);
				}

				reportItemNode = new DefaultMutableTreeNode(reportItem);
				if (parentNode != null) {
					parentNode.add(reportItemNode);
					nodeMap.put(reportItem, reportItemNode);
				}

			}
			// add power user node
			root.add(powerUserNode);
		}
	}

	/**
	 * Hook for subclasses; empty here.
	 */
	protected void onReloaded() {
	}

	/**
	 * Return true if move up/down is allowed. Direction should be +1
	 * for up, -1 for down
	 */
	public boolean canMove(int direction) {
		if (AdminReportPeer.peer().isControlLocked())
			return false;
		// if sorting by name, disable
		if (Utils.checkEqualsIgnoreNullAndCase(SMDDefaults.getInstance().getDefaltValue("tree-sort-order"), "name"))
			return false;

		AdminReportDetails selReport = AdminContext.getInstance().getConfig().getState().getReport();
		if (selReport == null || selReport.isNewReport())
			return false;
		// see if selection is valid
		DefaultMutableTreeNode selNode = ((ReportTree)tree).getSelectedNode();
		if (selNode != null && !selNode.isRoot()) {
			TreeNode parentNode = selNode.getParent();
			int index = parentNode.getIndex(selNode);
			// Direction 1 (up) needs a sibling before the node, and -1 (down) needs one after it.
			// Any other value returns false.
			if (direction == 1)
				return index > 0;
			else if (direction == -1)
				return index < parentNode.getChildCount()-1;
		}
		return false;
	}

	/**
	 * Move the selected report up or down 1 position. If UP is true the
	 * report moves up 1 position, otherwise down.
	 */
	public void moveSelection(boolean up) {
		final DefaultMutableTreeNode selNode = ((ReportTree)tree).getSelectedNode();

		// update the tree
		if (selNode != null && !selNode.isRoot()) {
			DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)selNode.getParent();
			int index = parentNode.getIndex(selNode);
			// insert() first detaches the node from its parent, so the index is counted after
			// removal. For children A,B,C with B moved down, B is at 1, removal leaves A,C, and
			// inserting at 2 gives A,C,B.
			if (up)
				parentNode.insert(selNode, index - 1);
			else
				parentNode.insert(selNode, index + 1);

			// refresh the view of the tree
			DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
			// The node's own insert does not notify the model, so the parent's subtree must be
			// reloaded for the view to show the new order.
			model.reload(parentNode);

			// select and scroll to the moved node later on the event thread
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					TreePath path = new TreePath(selNode.getPath());
					tree.setSelectionPath(path);
					tree.scrollPathToVisible(path);
				}
			});
		}
	}

	/**
	 * Hook for subclasses; empty here.
	 */
	public void onShown() {
	}

	/**
	 * Shows the popup for the given path, triggered by a right click or by F4.
	 * Selects the node first.
	 */
	protected void showPopup(JTree tree, TreePath pathForLoc, int x, int y) {
		if (pathForLoc == null) {
			return;
		}
		DefaultMutableTreeNode selNode = (DefaultMutableTreeNode)pathForLoc.getLastPathComponent();
		Object obj = selNode.getUserObject();
		if (obj instanceof AdminReportItem) {
			// Selecting the node first makes the menu's enabled states, which read the selection,
			// match the clicked node.
			if (!obj.equals(getSelectedObject()))
				selectNodeById(((AdminReportItem)obj).getId());
        } else {
			// Category node
        	String id = ((KeyValue)obj).getValue();
			selectNodeById(id);
        }
		JPopupMenu popup = createPopupMenu(pathForLoc);

		// need to calculate the point the popup menu appears at in case
		// popup triggered by F4 press (x,y will be -1 in that case)
		if (x == -1) {
			// An F4 press passes -1 for x and y, so the menu is placed at the top-left corner of
			// the node's bounds.
			x = (int)tree.getPathBounds(pathForLoc).getX();
			y = (int)tree.getPathBounds(pathForLoc).getY();
		}
		if (popup != null) {
			popup.show(tree, x, y);
		}
	}

	/**
	 * Called when selection in the tree changes. If the report can't be loaded,
	 * clear the tree selection
	 */
	protected void onTreeSelectionChanged(TreePath newPath) {

		// switch from tab 1 to tab 0
		if (AdminMainWindow.getInstance().getTabbedPane().getSelectedIndex() == 1)
			AdminMainWindow.getInstance().getTabbedPane().setSelectedIndex(0);

		// if selection not enabled, ignore click
		if (!selectionEnabled)
			return;

		if (newPath != null) {
			Object obj = ((DefaultMutableTreeNode)newPath.getLastPathComponent()).getUserObject();

			if (obj instanceof AdminReportItem) {
				String newRptId = ((AdminReportItem)obj).getId();

				obj = ((AdminReportItem)obj);
				AdminReportDetails details = AdminReportPeer.peer().loadReportWithAccess(newRptId, ((AdminReportItem)obj).getAccessType());
				// When the report cannot be loaded, the selection is cleared, so the tree does not
				// point at a report other than the one shown.
				if (details == null) {
					// Load failed so clear selection
					clearTreeSelection();
				}
			} else {
				// Category node
				AdminReportPeer.peer().loadReport(null);
			}
		}
	}

	public void setSelectionEnabled(boolean enable) {
		selectionEnabled = enable;
	}

	public void removeSelected() {
		if (tree.getSelectionPath() != null)
			treeModel.removeNodeFromParent((DefaultMutableTreeNode)tree.getSelectionPath().getLastPathComponent());
	}

	/**
	 * Causes the node with the given id to be selected. If NOW is false the
	 * selection listener ignores this selection.
	 */
	public void selectNode(String selId, boolean now) {
		// With now false, the selection listener ignores this change, so no report is loaded.
		// Selection is always enabled again afterwards.
		if (!now) {
			setSelectionEnabled(false);
		}
		this.selectNodeById(selId);
		setSelectionEnabled(true);
	}

	public boolean isEditable() {
		return false;
	}

	public TreeModel getTreeModel() {
		return treeModel;
	}

	public List<Object>[] getReportLists() {
		return reportLists == null ? null : reportLists.clone();
	}

	public List<AdminReportItem> getReportItems() {
		return reportItems;
	}

	/**
	 * Clears tree selection.
	 */
	public void clearTreeSelection() {
		tree.clearSelection();
	}

	public Object getSelectedObject() {
		return selectedObjectOf(tree);
	}

	/**
	 * Returns the user object of the selected node, or null if nothing is selected.
	 */
	public static Object selectedObjectOf(JTree tree) {
		if (tree.getSelectionPath() == null)
			return null;
		return ((DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent()).getUserObject();
	}

	public boolean isSelectedLeafReport() {
		if (getSelectedObject() instanceof AdminReportItem) {
			AdminReportItem ri = (AdminReportItem) getSelectedObject();
			// A leaf report is any report whose type is not 1, which marks a category.
			return ri.getType() != 1;
		}
		else return false;
	}

	/**
	 * Select the tree node that represents the report with the given id.
	 */
	public boolean selectNodeById(String id) {
		// Ids "1", "2" and "3" are matched to fixed category nodes. Any other id is looked up as a
		// report.
		if (id == null)
			return DialogUtils.selectTreeNode(tree, (Object)null);
		if (id.equals("1"))
			return DialogUtils.selectTreeNode(tree, new KeyValue(SMDResourceBundle.getInstance().getCommonString("RootNode"), "1"));
		if (id.equals("2"))
			return DialogUtils.selectTreeNode(tree, new KeyValue(SMDResourceBundle.getInstance().getCommonString("MyReportsNode"), "2"));
		if (id.equals("3"))
			return DialogUtils.selectTreeNode(tree, new KeyValue(SMDResourceBundle.getInstance().getCommonString("MyFavoritesNode"), "3"));

		AdminReportItem ri = AdminMainWindow.getInstance().findReport(id);
		return DialogUtils.selectTreeNode(tree, ri);
	}

	public static DefaultMutableTreeNode buildRootNode(List[] reportLists, boolean includeLinks, boolean isAdminOrDeveloper, Boolean isPowerUser, boolean insideDir) {

		List<AdminReportItem> allReports = reportLists[0];
		List<AdminReportItem> myReports = reportLists[1];

		// top level rootNode; only created for Admin or Developer
		DefaultMutableTreeNode root = null;
		if (isAdminOrDeveloper) {
			root = new DefaultMutableTreeNode(
					new KeyValue(SMDResourceBundle.getInstance().getCommonString("RootNode"),
							"1"));
		}

		// add the My Reports node if requested, or, when not specified,
		//  if there are any My Reports for the user
		DefaultMutableTreeNode myReportsNode = null;
		// A null isPowerUser means the My Reports node is shown only when the user has such
		// reports. Otherwise the flag decides alone.
		if ((isPowerUser == null && myReports.size() > 0) || (isPowerUser != null && isPowerUser)) {
			myReportsNode = new DefaultMutableTreeNode(
					new KeyValue(SMDResourceBundle.getInstance().getCommonString("MyReportsNode"),
					"2"));

			if (isAdminOrDeveloper)
				root.add(myReportsNode);
			addReportNodes(myReportsNode, myReports, includeLinks);
		}

		// Non-admin users get the My Reports node as the root, which is null when it was not
		// created.
		if (isAdminOrDeveloper)
			addReportNodes(root, allReports, includeLinks);
		else
			return myReportsNode;

		return root;
	}

	/**
	 * Add a node for each report to the given category node, nesting reports under
	 * their parent report's node when the parent is in the list.
	 */
	public static void addReportNodes(DefaultMutableTreeNode categoryNode, List<AdminReportItem> allReports, boolean includeLinks) {

		Map<AdminReportItem, DefaultMutableTreeNode> nodeMap = new HashMap<AdminReportItem, DefaultMutableTreeNode>();

		DefaultMutableTreeNode reportNode, parentNode = null;
		// Nesting needs each parent to appear earlier in the list than its children. A report
		// whose parent is in the list but has no node yet gets no node at all. A report whose
		// parent is not in the list goes directly under the category node.
		for (int i = 0; i < allReports.size(); i++) {
			AdminReportItem reportItem = allReports.get(i);
			AdminReportItem parentItem = AdminMainWindow.findReportById(allReports, reportItem.getParentId());
			// If include links or it's not a link...
			if (includeLinks || reportItem.getChildType() == null) {
				if (parentItem != null) {
					parentNode = nodeMap.get(parentItem);
					reportNode = new DefaultMutableTreeNode(allReports.get(i));
					if (parentNode != null) {
						parentNode.add(reportNode);
						nodeMap.put(reportItem, reportNode);
					}
				} else {
					reportNode = new DefaultMutableTreeNode(allReports.get(i));
					categoryNode.add(reportNode);
					nodeMap.put(reportItem, reportNode);
				}
			}
		}
	}

	/**
	 * Cell renderer for the report tree. Sets font, color and type icon of each node.
	 */
	public static class ReportCellRenderer extends DefaultTreeCellRenderer {
		private Color highlightColor = SMDResourceBundle.getInstance().getColor("ExpandedTreeColor");

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {

			JLabel lab = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

			// The node is taken from the row rather than from value. A row with no path is
			// rendered with the defaults only.
			TreePath path = tree.getPathForRow(row);
			if (path != null) {
				Object obj = ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
				if (sel) {
					lab.setForeground(highlightColor);
					lab.setFont(lab.getFont().deriveFont(Font.BOLD));
					// set the type icon for non-category reports
					if (obj instanceof AdminReportItem) {
						int type = ((AdminReportItem)obj).getType();
						if (type != 1) {
							lab.setIcon(getTypeIcon(type));
						}
					}

				} else {
					if (obj instanceof AdminReportItem) {
						lab.setFont(lab.getFont().deriveFont(Font.PLAIN));
						int type = ((AdminReportItem)obj).getType();
						// Category node
						if (type == 1) {
							lab.setForeground(Color.black);
							lab.setFont(lab.getFont().deriveFont(Font.BOLD));
						}
						// Link nodes are green
						else if (((AdminReportItem)obj).getChildType() != null)
							lab.setForeground(new Color(0, 128, 0));
						// types 3 and 36 are brownish red
						else if (type == 3 || type == 36)
							lab.setForeground(new Color(128, 0, 0));

						if (type != 1)
							lab.setIcon(getTypeIcon(type));
					} else {
						lab.setForeground(Color.black);
						lab.setFont(lab.getFont().deriveFont(Font.BOLD));
					}
				}
			}
			return lab;
		}

		/**
		 * Adds 15 pixels of extra width to the cell.
		 */
		public Dimension   getPreferredSize()
		{
				Dimension size = super.getPreferredSize();

				// A preferred width of 120 becomes 135. The height is unchanged.
				if ( size != null )
						size = new Dimension( size.width+15, size.height );

				return size;
		}
	}

	/**
	 * Tree that moves reports to another parent by drag and drop.
	 */
	@SuppressWarnings("serial")
	private class ReportTree extends JTree implements DragGestureListener, DropTargetListener, DragSourceListener {

		private DragSource dragSource = null;

		public ReportTree() {
			super();
			initDragAndDrop();
		}

		public void initDragAndDrop() {
			dragSource = DragSource.getDefaultDragSource();
			DragGestureRecognizer dgr = dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, this);

			// clear bit 4 of the supported source actions
			dgr.setSourceActions(dgr.getSourceActions() & ~4);

			// set up the drop target
			@SuppressWarnings("unused")
			DropTarget dropTarget = new DropTarget(this, this);
		}

		public DefaultMutableTreeNode getSelectedNode() {
			if (tree.getSelectionPath() != null)
				return (DefaultMutableTreeNode)tree.getSelectionPath().getLastPathComponent();
			else
				return null;
		}

		// DragGestureListener
		public void dragGestureRecognized(DragGestureEvent e) {
			// the report currently displayed is the drag source
			AdminReportDetails srcRpt = AdminContext.getInstance().getConfig().getState().getReport();
			if (!AdminContext.getInstance().getState().canEdit(srcRpt))
				return;
			if (srcRpt != null) {
				// The current report's details object is itself the Transferable. drop() reads it
				// back through REPORT_FLAVOR and changes that same object.
				dragSource.startDrag(e, null, srcRpt, this);
			}
		}

		// DragSourceListener
		public void dragDropEnd(DragSourceDropEvent e) {
		}

		public void dragEnter(DragSourceDragEvent e) {
		}

		public void dragOver(DragSourceDragEvent e) {
		}

		public void dropActionChanged(DragSourceDragEvent e) {
		}

		public void dragExit(DragSourceEvent e) {
		}

		public void drop(DropTargetDropEvent e) {

			try {
				Transferable tr = e.getTransferable();
				if (!tr.isDataFlavorSupported(AdminReportDetails.REPORT_FLAVOR)) {
					e.rejectDrop();
					return;
				}

				// get the dragged report details object
				final AdminReportDetails srcRpt = (AdminReportDetails)tr.getTransferData(AdminReportDetails.REPORT_FLAVOR);
				if (!AdminContext.getInstance().getState().canEdit(srcRpt))
					return;

				// get the location of the dropped location
				Point loc = e.getLocation();
				TreePath destPath = getPathForLocation(loc.x, loc.y);
				if(destPath == null) {
					e.rejectDrop();
					return;
				}

				// get the node in the destination path
				final Object dest = ((DefaultMutableTreeNode)destPath.getLastPathComponent()).getUserObject();
 				if (dest == null)
 					return;

 				// validate user can drop here
 				final String s = validateDrop(dest, srcRpt);
 				if (s != null) {
 					e.rejectDrop();
 					SwingUtilities.invokeLater(new Runnable() {
 						public void run() {
 							DialogUtils.showError(ReportTreePanel.this, s);
 						}
 					});
 					return;
 				}

				// new details: the dragged report itself; old details: a copy taken before
				// the parent is changed
 				final AdminReportDetails newDetails = srcRpt;
 				// The copy is taken before the parent id and groups change, so oldDetails keeps
 				// the report as it was and newDetails, the same object as srcRpt, carries the new
 				// parent.
 				final AdminReportDetails oldDetails = srcRpt.clone();

 				if (dest instanceof AdminReportItem) {
					// take the groups of the destination report from the server
					try {
						AdminReportDetails dst = AdminServerClient.getInstance().getLatestReportDetails(((AdminReportItem)dest).getId());
						// A report dropped onto another report takes over the destination's
						// groups, read fresh from the server rather than from the tree item. If
						// that read fails, the drop is rejected and nothing is saved.
						srcRpt.setGroups(dst.getGroups());
					} catch (ServerException ex) {
						e.rejectDrop();
	 					SwingUtilities.invokeLater(new Runnable() {
	 						public void run() {
	 							DialogUtils.showError(ReportTreePanel.this, ex.getMessage());
	 						}
	 					});
						return;
	 				}
 					srcRpt.setParentRptId(((AdminReportItem)dest).getId());
 				}
				else {
				    // node was a group node
					srcRpt.setParentRptId("1");
 				}

 				// Saves with both the old and the new details, so the save sees the parent change
 				// as a difference between the two.
 				AdminReportPeer.peer().saveReportWithFlags(oldDetails, newDetails, true, false, true);

 				// set drop complete
 				e.getDropTargetContext().dropComplete(true);

			} catch (IOException ioe) {
				e.rejectDrop();
			} catch (UnsupportedFlavorException ufe) {
				e.rejectDrop();
			}
		}

		// DropTargetListener
		public void dragEnter(DropTargetDragEvent e) {
		}

		public void dropActionChanged(DropTargetDragEvent e) {
		}

		public void dragExit(DropTargetEvent e) {
		}

		public void dragOver(DropTargetDragEvent e) {

			Point loc = e.getLocation();
			TreePath destPath = getPathForLocation(loc.x, loc.y);
			AdminReportDetails dragRpt = AdminContext.getInstance().getConfig().getState().getReport();

			if (destPath == null) {
				e.rejectDrag();
			} else {

				// Scroll (by 1 row) to make sure your destination node is visible
				int aboveRowIndex = tree.getRowForPath(destPath);
				if (aboveRowIndex < tree.getRowCount() - 1) {
				      tree.scrollRowToVisible(aboveRowIndex + 1);
				}
				if (aboveRowIndex > 1)
					tree.scrollRowToVisible(aboveRowIndex - 1);

 				Object dest = ((DefaultMutableTreeNode)destPath.getLastPathComponent()).getUserObject();
 				if (dest == null) {
 					e.rejectDrag();
 					return;
 				}

 				// Accepting or rejecting on every move sets the cursor feedback per node. This
 				// uses the same validateDrop as drop().
 				if (validateDrop(dest, dragRpt) == null)
 					e.acceptDrag (DnDConstants.ACTION_MOVE);
 				else
 					e.rejectDrag();
			}
		}

		private String validateDrop(Object dest, AdminReportDetails dragRpt) {

			// Not allowed to drag obj on to destination
			if (dest == null)
				return SMDResourceBundle.getInstance().getMessage("AdminTreeEditor.InvalidParentReport");

		 	AdminReportItem destRptItem = null;
		 	int accessType = 0;
		 	// accessType stays 0 for every destination except a report, which uses its own access
		 	// type, and the category node with id "2", which uses 1.
		 	if (dest instanceof AdminReportItem) {
		 		destRptItem = (AdminReportItem)dest;
		 		accessType = destRptItem.getAccessType();
		 	}
		 	else if (((KeyValue)dest).getValue().equals("2"))
		 		accessType = 1;

		 	// Dest obj the same as current parent obj
 			if (destRptItem != null) {
	 			// Dropping onto the current parent, or a category (type 1) onto a non-category, or
	 			// a report onto itself, is refused with a message. Each check applies only when
	 			// the destination is a report.
	 			if (destRptItem.getId().equals(dragRpt.getParentRptId()))
	 				return SMDResourceBundle.getInstance().getMessage("AdminTreeEditor.SameSourceDestination");

	 			// Can't move a category into a non-category report
	 			if (dragRpt.getType() == 1 && destRptItem.getType() != 1)
		 			return SMDResourceBundle.getInstance().getMessage("AdminReportDetailPanel.CatChildType");

	 			// Can't move a report into itself
	 			if (destRptItem.getId().equals(dragRpt.getId()))
	 				return SMDResourceBundle.getInstance().getMessage("AdminReportDetailPanel.SelfParent");
 			}
 			// A report can only move under a destination with the same access type. For example, a
 			// report with access type 1 can be dropped on node "2" but not on node "1", which
 			// gives 0.
 			if (dragRpt.getAccessType() != accessType)
		 		return SMDResourceBundle.getInstance().getMessage("AdminTreeEditor.TargetAccessType");

 			return null;
		}
	}
}
