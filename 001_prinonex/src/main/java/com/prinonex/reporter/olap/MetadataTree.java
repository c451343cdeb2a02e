package com.prinonex.reporter.olap;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.OLAPMetaData;
import com.prinonex.common.OLAPMetaData.OLAPCube;
import com.prinonex.common.OLAPMetaData.OLAPDimension;
import com.prinonex.common.OLAPMetaData.OLAPEntity;
import com.prinonex.common.OLAPMetaData.OLAPHierarchy;
import com.prinonex.common.OLAPMetaData.OLAPLevel;
import com.prinonex.common.OLAPMetaData.OLAPMeasure;
import com.prinonex.common.ServerException;
import com.prinonex.ui.IconLoader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The metadata of the selected cube: its dimensions (their hierarchies and levels are read from the
 * server when a dimension is first opened) and its measures. A double click adds a level to the
 * query's rows and a measure to its measures; the context menu of a level also offers the columns.
 */
@SuppressWarnings("serial")
public class MetadataTree extends JScrollPane {
    private final QueryDesignerPanel designer;
    private final JTree tree;
    private final DefaultTreeModel model;
    private OLAPCube cube;

    public MetadataTree(QueryDesignerPanel designer) {
        this.designer = designer;
        model = new DefaultTreeModel(new DefaultMutableTreeNode());
        tree = new JTree(model);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.addTreeWillExpandListener(new TreeWillExpandListener() {
            public void treeWillExpand(TreeExpansionEvent event) {
                loadHierarchies((DefaultMutableTreeNode) event.getPath().getLastPathComponent());
            }

            public void treeWillCollapse(TreeExpansionEvent event) {
            }
        });
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                if (path == null)
                    return;
                tree.setSelectionPath(path);
                Object entity = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
                if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3)
                    showMenu(e, entity);
                else if (e.getClickCount() == 2 && entity instanceof OLAPMeasure)
                    getEditor().addMeasure((OLAPEntity) entity);
                else if (e.getClickCount() == 2 && entity instanceof OLAPLevel)
                    getEditor().addRow((OLAPEntity) entity);
            }
        });
        setViewportView(tree);
    }

    private QueryEditor getEditor() {
        return designer.getQueryEditor();
    }

    public void setCube(OLAPCube cube) {
        this.cube = cube;
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        if (cube != null) {
            DefaultMutableTreeNode cubeNode = new DefaultMutableTreeNode(new Item(cube));
            root.add(cubeNode);
            if (cube.getDimensions() != null) {
                for (OLAPDimension dimension : cube.getDimensions()) {
                    DefaultMutableTreeNode node = new DefaultMutableTreeNode(new Item(dimension));
                    // a placeholder child until the hierarchies are read
                    node.add(new DefaultMutableTreeNode());
                    cubeNode.add(node);
                }
            }
            if (cube.getMeasures() != null) {
                for (OLAPMeasure measure : cube.getMeasures())
                    cubeNode.add(new DefaultMutableTreeNode(measure) {
                        @Override
                        public String toString() {
                            return display((OLAPEntity) getUserObject());
                        }
                    });
            }
        }
        model.setRoot(root);
        tree.expandRow(0);
    }

    private void loadHierarchies(DefaultMutableTreeNode node) {
        if (!(node.getUserObject() instanceof Item) || !(((Item) node.getUserObject()).entity instanceof OLAPDimension))
            return;
        if (node.getChildCount() != 1 || ((DefaultMutableTreeNode) node.getChildAt(0)).getUserObject() != null)
            return;
        node.removeAllChildren();
        OLAPDimension dimension = (OLAPDimension) ((Item) node.getUserObject()).entity;
        try {
            java.util.List<OLAPHierarchy> hierarchies = OlapService.getInstance().getHierarchies(
                    designer.getDataSource(), null, cube.getName(), dimension.getUniqueName());
            if (hierarchies != null) {
                for (OLAPHierarchy hierarchy : hierarchies) {
                    DefaultMutableTreeNode hierarchyNode = new DefaultMutableTreeNode(new Item(hierarchy));
                    if (hierarchy.getLevels() != null)
                        for (OLAPLevel level : hierarchy.getLevels())
                            hierarchyNode.add(new DefaultMutableTreeNode(level) {
                                @Override
                                public String toString() {
                                    return display((OLAPEntity) getUserObject());
                                }
                            });
                    node.add(hierarchyNode);
                }
            }
        } catch (ServerException ex) {
            ClientLogger.logException(ex);
            IconLoader.showMessage(this, ex.getMessage());
        }
        model.nodeStructureChanged(node);
    }

    private void showMenu(MouseEvent e, final Object entity) {
        JPopupMenu menu = new JPopupMenu();
        if (entity instanceof OLAPLevel) {
            JMenuItem rows = new JMenuItem("Add to Rows");
            rows.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    getEditor().addRow((OLAPEntity) entity);
                }
            });
            JMenuItem columns = new JMenuItem("Add to Columns");
            columns.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    getEditor().addColumn((OLAPEntity) entity);
                }
            });
            menu.add(rows);
            menu.add(columns);
        } else if (entity instanceof OLAPMeasure) {
            JMenuItem measures = new JMenuItem("Add to Measures");
            measures.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    getEditor().addMeasure((OLAPEntity) entity);
                }
            });
            menu.add(measures);
        } else {
            return;
        }
        menu.show(tree, e.getX(), e.getY());
    }

    static String display(OLAPEntity entity) {
        return entity.getDisplay() != null ? entity.getDisplay() : entity.getName();
    }

    /** A tree entry that is not added to the query (cube, dimension, hierarchy). */
    private static final class Item {
        final OLAPMetaData.OLAPEntity entity;

        Item(OLAPMetaData.OLAPEntity entity) {
            this.entity = entity;
        }

        @Override
        public String toString() {
            return display(entity);
        }
    }
}
