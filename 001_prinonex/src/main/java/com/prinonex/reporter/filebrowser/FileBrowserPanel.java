package com.prinonex.reporter.filebrowser;

import com.prinonex.common.SMDFileInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Browses the server's file system (request 509): the folders as a tree on the left, from the
 * server's roots, and the entries of the selected folder in a table on the right (name, size,
 * type, date). The selected entry is the selected table row, else the selected folder.
 */
public class FileBrowserPanel {
	private final JSplitPane panel;
	private final JTree tree;
	private final DefaultTreeModel treeModel;
	private final JTable table;
	private final EntryTableModel tableModel = new EntryTableModel();

	public FileBrowserPanel() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		SMDFileInfo[] roots = (SMDFileInfo[]) FileEntry.callServer("getRoots");
		if (roots != null)
			for (SMDFileInfo info : roots)
				root.add(createNode(new FileEntry(info)));
		treeModel = new DefaultTreeModel(root);
		tree = new JTree(treeModel);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.getSelectionModel().setSelectionMode(javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setCellRenderer(new DefaultTreeCellRenderer() {
			@Override
			public Component getTreeCellRendererComponent(JTree t, Object value, boolean selected, boolean expanded,
					boolean leaf, int row, boolean focus) {
				Object entry = ((DefaultMutableTreeNode) value).getUserObject();
				super.getTreeCellRendererComponent(t, entry instanceof FileEntry ? ((FileEntry) entry).getName()
						: value, selected, expanded, leaf, row, focus);
				if (entry instanceof FileEntry && ((FileEntry) entry).getIcon() != null)
					setIcon(((FileEntry) entry).getIcon());
				return this;
			}
		});
		tree.addTreeWillExpandListener(new TreeWillExpandListener() {
			public void treeWillExpand(TreeExpansionEvent event) {
				loadFolders((DefaultMutableTreeNode) event.getPath().getLastPathComponent());
			}

			public void treeWillCollapse(TreeExpansionEvent event) {
			}
		});
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				FileEntry folder = getSelectedFolder();
				tableModel.setEntries(folder == null ? null : folder.getChildren());
			}
		});

		table = new JTable(tableModel);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setShowGrid(false);
		table.getColumnModel().getColumn(0).setCellRenderer(new FileNameCellRenderer());
		table.getColumnModel().getColumn(1).setCellRenderer(new FileSizeCellRenderer());
		table.getColumnModel().getColumn(3).setCellRenderer(new DateCellRenderer());
		table.getColumnModel().getColumn(0).setPreferredWidth(250);

		panel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), new JScrollPane(table));
		panel.setDividerLocation(220);
	}

	/** A folder's node, with a placeholder child until its folders are read. */
	private static DefaultMutableTreeNode createNode(FileEntry entry) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(entry);
		if (entry.hasChildren())
			node.add(new DefaultMutableTreeNode());
		return node;
	}

	private void loadFolders(DefaultMutableTreeNode node) {
		if (node.getChildCount() != 1 || ((DefaultMutableTreeNode) node.getChildAt(0)).getUserObject() != null)
			return;
		node.removeAllChildren();
		List<?> children = ((FileEntry) node.getUserObject()).getChildren();
		if (children != null)
			for (Object child : children)
				if (!((FileEntry) child).isFile())
					node.add(createNode((FileEntry) child));
		treeModel.nodeStructureChanged(node);
	}

	private FileEntry getSelectedFolder() {
		TreePath path = tree.getSelectionPath();
		return path == null ? null : (FileEntry) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
	}

	public JComponent getPanel() {
		return panel;
	}

	public SMDFileInfo getSelectedFileInfo() {
		int row = table.getSelectedRow();
		if (row >= 0)
			return tableModel.getEntry(table.convertRowIndexToModel(row)).getFileInfo();
		FileEntry folder = getSelectedFolder();
		return folder == null ? null : folder.getFileInfo();
	}

	@SuppressWarnings("serial")
	private static class EntryTableModel extends AbstractTableModel {
		private static final String[] COLUMNS = { "Name", "Size", "Type", "Date Modified" };
		private final List<FileEntry> entries = new ArrayList<FileEntry>();

		void setEntries(List<?> children) {
			entries.clear();
			if (children != null)
				for (Object child : children)
					entries.add((FileEntry) child);
			fireTableDataChanged();
		}

		FileEntry getEntry(int row) {
			return entries.get(row);
		}

		public int getRowCount() {
			return entries.size();
		}

		public int getColumnCount() {
			return COLUMNS.length;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMNS[column];
		}

		@Override
		public Class<?> getColumnClass(int column) {
			return column == 1 ? Long.class : column == 3 ? Date.class : Object.class;
		}

		public Object getValueAt(int row, int column) {
			return entries.get(row).getValueAt(column);
		}
	}
}
