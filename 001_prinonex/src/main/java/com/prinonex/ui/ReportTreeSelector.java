package com.prinonex.ui;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class ReportTreeSelector extends CellEditorPanel {
	private static final long serialVersionUID = 6739206048640725599L;
	
	public ReportTreeSelector(Component parent) {
		this(parent, false);
	}
	
	public ReportTreeSelector(Component parent, boolean required) {
		this(parent, required, null);
	}
	
	public ReportTreeSelector(Component parent, boolean required, TreeCellRenderer cellRenderer) {
		// The tree backing is the popup owner, and the field reaches it through owner.
		super(parent, new TreeBacking(cellRenderer), required);
		setEnabledState(false, true, true);
	}
	
	public void setModel(TreeModel model) {
		((TreeBacking)owner).setModel(model);
	}

	public void setTreeModel(TreeModel model) {
		setModel(model);
	}

	/** The selected report item (the field's value). */
	public Object getSelection() {
		return getValue();
	}

	public Object getSelected() {
		return getValue();
	}

	public void setSelection(Object item) {
		setValue(item);
	}

	public void setSelectedItem(Object item) {
		setValue(item);
	}

	public void setSelectedValue(Object item) {
		setValue(item);
	}
	
	public static class TreeBacking implements EditorHandler {
		private TreeModel model;
		private JTree tree;
		private JScrollPane scrollPane;
		private TreeCellRenderer cellRenderer;

		public TreeBacking() {
			this(null);
		}

		public TreeBacking(TreeCellRenderer cellRenderer) {
			this.cellRenderer = cellRenderer;
		}

		public void setModel(TreeModel model) {
			this.model = model;
		}

		public void attach(CellEditorPanel p) {
			// Not needed here.
		}

		public void onValueChanged(Object value) {
			// Before getComponent has run, tree is still null.
			IconLoader.selectNode(tree, value);
		}

		public Object getValue() {
			TreePath selPath = tree.getSelectionPath();

			if (selPath != null) {
				// Every selected node is assumed to be a DefaultMutableTreeNode. Any other node
				// type throws ClassCastException.
				return ((DefaultMutableTreeNode)selPath.getLastPathComponent()).getUserObject();
			} else {
				return null;
			}
		}

		public Component getComponent() {
			// The tree and scroll pane are built lazily on first request and then reused. The
			// renderer and model are applied only at that moment.
			if (this.scrollPane == null) {
				this.tree = IconLoader.createTree();

				if (cellRenderer != null) {
					this.tree.setCellRenderer(cellRenderer);
				}

				if (model != null) {
					tree.setModel(model);
				}

				scrollPane = new JScrollPane(this.tree);
				scrollPane.getVerticalScrollBar().setUnitIncrement(20);
				scrollPane.setPreferredSize(new Dimension(300, 300));
			}

			return scrollPane;
		}

		public boolean isValueValid() {
			return true;
		}

		public JTree getTree() {
			return this.tree;
		}
	}
}
