/*
 * Hosts the query designer's table canvas: a scrollable desktop pane where each chosen table
 * appears as an internal frame and the join lines owned by the designer's join panel are drawn,
 * clicked, deleted and shown as tooltips. Tables arrive by drag and drop, by foreign-key shortcuts
 * or by restoring saved query data, and all of them go through addTableAt, which places the frame
 * and records it. The frames list and the tables list are kept in step, each frame adding its
 * JoinSpec to tables at the same time, and createTable reads tables to keep aliases unique on this
 * canvas. Dropped tables are joined automatically to matching tables already on the canvas by
 * reading foreign keys from the metadata cache.
 */
package com.prinonex.admin.querydesigner;

import com.prinonex.admin.MetadataCache;
import com.prinonex.common.ColumnData;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.TableData;
import com.prinonex.common.Utils;
import com.prinonex.backup.ClientLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultDesktopManager;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public class QueryCanvas extends JPanel implements DropTargetListener {
    private static final long serialVersionUID = 2954541563329841301L;

    /**
     * Holds every table frame; its paintComponent also draws the join lines, so moving or adding
     * frames needs a repaint.
     */
    private JDesktopPane desktop;

    /**
     * Parallel to tables: addTableAt adds a frame here and its JoinSpec to tables in the same
     * call, and removeTable takes both out together.
     */
    private List<QueryTableFrame> frames;
    /**
     * JoinSpecs of the tables on the canvas; createTable checks aliases against this list and
     * autoJoinTable searches it for join partners.
     */
    private List<JoinSpec> tables;
    private GraphicQueryDesigner designer;

    public QueryCanvas(GraphicQueryDesigner queryDesigner) {
        designer = queryDesigner;

        // Runs before the lists are created because the desktop must exist before a DropTarget can
        // be attached to it below.
        initComponents();

        tables = new ArrayList<JoinSpec>();
        frames = new ArrayList<QueryTableFrame>();

        // Both the panel and the inner desktop accept drops, so a table can be dropped anywhere in
        // the visible area; the drop location is given in the coordinates of whichever component
        // received it.
        new DropTarget(this, this);
        new DropTarget(desktop, this);
    }

    /**
     * Rebuilds the canvas from saved data. The parameter tables shadows the field, so the loop
     * reads the saved list while addTableAt fills the freshly emptied field lists.
     */
    public void restoreTables(List<JoinSpec> tables, List<QueryDesignerData.SelectColumn> selectColumnData) {
        // Calls the desktop's own removeAll, not this class's override, so the old frames leave
        // the desktop before the lists are replaced.
        desktop.removeAll();
        this.tables = new ArrayList<JoinSpec>();
        this.frames = new ArrayList<QueryTableFrame>();

        List<TableData> expressionNames = designer.getTreePanel().getTableDataList();
        for (int i=0; tables!=null && i<tables.size(); i++) {
            JoinSpec table = tables.get(i);

            // add column selections for this table to the JoinSpec
            List columns = new ArrayList();
            // Gathers the saved selected columns whose table name matches this table, ignoring
            // case, and attaches them to the JoinSpec before its frame is built.
            for (int j=0; j<selectColumnData.size(); j++) {
                QueryDesignerData.SelectColumn column = selectColumnData.get(j);
                if (Utils.checkEqualsIgnoreNullAndCase(column.getTable(),table.getName())) {
                    columns.add(column.getColumn());
                }
            }

            table.setColumns(columns);
            String name = table.getName();

            // verify this table is in the current package -- if not, don't restore it
            boolean found = false;
            // A saved table whose name is not in the tree panel's current table list is skipped,
            // so no frame or list entry is made for it.
            for (int k=0; expressionNames!=null && k<expressionNames.size(); k++) {
                if (Utils.checkEqualsIgnoreNullAndCase(expressionNames.get(k).getTableName(),name)) {
                    found = true;
                    break;
                }
            }

            if (found) {
                // Order and group indexes come back as the frame's x and y position, and indent
                // and level as its width and height; for example indent 200 and level 150 give a
                // 200 by 150 frame.
                addTableAt(table, false, 
                    new Point(table.getOrderIndex(), table.getGroupIndex()), 
                    table.getIndent(), table.getLevel());
            }
        }
    }

    @Override
    public void removeAll() {
        tables = new ArrayList<JoinSpec>();
        frames = new ArrayList<QueryTableFrame>();
    }

    public void setFrameDisplayMode(int mode) {
        for (int i=0; frames!=null && i<frames.size(); i++) {
            QueryTableFrame frame = frames.get(i);
            frame.setZoom(mode);
        }
    }

    /**
     * Type 1 sets every frame's width from column width slot 0, type 2 sets every height from slot
     * 1, and any other value changes nothing.
     */
    public void resizeFrames(int type) {
        int[] columnWidths = designer.getColumnWidths();
        for (int i=0; frames!=null && i<frames.size(); i++) {
            QueryTableFrame frame = frames.get(i);
            // 1 resizes the width, 2 resizes the height
            if (type==1) {
                frame.setSize(columnWidths[0], frame.getHeight());
            } else if (type==2) {
                frame.setSize(frame.getWidth(), columnWidths[1]);
            }
        }
    }

    private void initComponents() {
        setLayout(new BorderLayout());

        desktop = new JDesktopPane() {
            private static final long serialVersionUID = -1712949051114193038L;

            @Override
            protected void paintComponent(Graphics g) {
                // Join lines are read from the join panel on each paint, so the canvas never
                // caches them.
                List joins = designer.getJoinPanel().getJoinObjects();

                // Swing paints the background here and the child frames afterwards, so join lines
                // drawn after this call lie on the background and beneath the frames.
                super.paintComponent(g);
                // paint all fk joins on the table canvas
                for (int i=0; i<joins.size(); i++) {
                    JoinLine fk = (JoinLine)joins.get(i);
                    fk.paint(g);
                }
            }

            @Override
            public String getToolTipText(MouseEvent event) {
                // get tool tip text for fk saying join condition
                List joins = designer.getJoinPanel().getJoinObjects();

                // The first join line containing the mouse point supplies its join clause; if none
                // does, the default tooltip text is used.
                for (int i=0; i<joins.size(); i++) {
                    JoinLine fk = (JoinLine)joins.get(i);
                    if (fk.contains(event.getPoint())) {
                        return fk.getJoinClause();
                    }
                }

                return super.getToolTipText();
            }
        };
        desktop.setDesktopManager(new DefaultDesktopManager() {
            private static final long serialVersionUID = -7959841257187053829L;

            @Override
            public void endDraggingFrame(JComponent component) {
                // In outline drag mode a frame only moves when dragging ends, so the repaint here
                // redraws the join lines at the frame's new place.
                super.endDraggingFrame(component);
                desktop.repaint();
            }
        });
        desktop.setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);
        desktop.setBackground(Color.white);
        desktop.setPreferredSize(new Dimension(5000,1000));

        desktop.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                List joinLines = designer.getJoinPanel().getJoinObjects();

                JoinLine line;
                // Every join line gets the click and decides for itself whether it was hit, so
                // selection state lives in the lines.
                for (int i=0; i<joinLines.size(); i++) {
                    line = (JoinLine)joinLines.get(i);
                    line.handleClick(e);
                }
            }
        });

        // Registration makes the tooltip manager ask getToolTipText above; the delay is set on the
        // shared manager and so applies to all components.
        ToolTipManager.sharedInstance().registerComponent(desktop);
        ToolTipManager.sharedInstance().setInitialDelay(500);  

        desktop.addKeyListener(new KeyListener() {
            public void keyReleased(KeyEvent e) {
            }

            public void keyTyped(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
                // Delete removes each join line that is currently selected, through removeJoinLink
                // so the join panel and the canvas stay in step.
                if (e.getKeyCode()==KeyEvent.VK_DELETE) {
                    List lines = designer.getJoinPanel().getJoinObjects();

                    JoinLine jl;
                    for (int i=0; i<lines.size(); i++) {
                        jl = (JoinLine)lines.get(i);
                        if (jl.isSelected()) {
                            removeJoinLink(jl);
                        }
                    }
                }
            }
        });

        // add the canvas inside a scrolling component
        JScrollPane scrollPane = new JScrollPane(desktop);
        add(scrollPane);

        setBorder(new TitledBorder(LineBorder.createBlackLineBorder(), 
            SMDResourceBundle.getInstance().getLabel("QueryTablesPanel.selectedTables")));
    }

    public JDesktopPane getDesktop() {
        return desktop;
    }

    /**
     * Builds a JoinSpec for a tree table without adding it to the canvas; the label is the table
     * description, or the table name when the description is null or empty.
     */
    public JoinSpec createTable(String name) {
        int index = 0;
        String alias = name;
        TableData td = designer.getTreePanel().findTableData(name);
        String dispName = name;
        String label = (Utils.checkNullEmpty(td.getDesc())) ? td.getTableName() : td.getDesc();

        // make the display name (alias) unique for this canvas, not unique for entire package
        String dif = "";
        // Adds a numbered suffix until the alias is not found among this canvas's tables; with
        // ORDERS and ORDERS [1] present the loop gives ORDERS [2].
        while (QueryDesignerData.findTable(tables, alias, true)!=null) {
            index++;
            dif = " [" + index + "]";
            alias = name + dif;
        }

        // The display name and label get the same suffix as the alias so all three stay matched.
        dispName += dif;
        label += dif;

        JoinSpec info = new JoinSpec(name, alias, dispName, label);
        info.setType(td.getType());
        return info;
    }

    public String addTable(JoinSpec table) {
        return addTableAndJoin(table, false);
    }

    public String addTableAndJoin(JoinSpec table, boolean autoFKs) {
        return addTableAt(table, autoFKs, null, -1, -1);
    }

    // add a table to the query table canvas and possibly resolve foreign key dependencies
    public String addTableAt(JoinSpec table, boolean autoFKs, Point location, int indent, int level) {
        // add the selected table to the canvas
        QueryTableFrame frame = new QueryTableFrame(designer, this, table);
        if (indent != -1 && level != -1) {
            frame.setSize(new Dimension(indent, level));
        }

        desktop.add(frame);
        // Validates before the frame's width is read for placement below.
        desktop.validate();

        frames.add(frame);
        // Stores the frame's own JoinSpec, which createTable and autoJoinTable then search.
        tables.add(frame.getTableInfo());

        if (location==null) {
            // put the new frame where the next available empty slot
            int sz = frames.size();
            if (sz<=3) {
                // The first three frames sit in a row 75 pixels apart; with width 150 they land at
                // x 0, 225 and 450, y 5.
                frame.setLocation((75+frame.getWidth())*(sz-1), 5);
            } else {
                // Later frames step down and right by 25 pixels; with width 150 the fourth lands
                // at x 475, y 30 and the fifth at x 500, y 55.
                frame.setLocation(75+2*(25+frame.getWidth())+25*(sz-2), 5+25*(sz-3));
            }
        } else {
            frame.setLocation((int)location.getX(), (int)location.getY());
        }
        frame.moveToFront();

        // if requested, automatically try to solve foreign key relationships
        if (autoFKs) {
            // Runs after the table is in the tables list, which is why autoJoinTable skips entries
            // with the same name.
            autoJoinTable(table);
        }

        return table.getDisplayName();
    }

    /* join the given table to the tables already on the canvas along their foreign keys,
     * in both directions: its own foreign keys to those tables, and their foreign keys to it
     */
    public void autoJoinTable(JoinSpec table) {
        try {
            // check the ref's of this table
            List columns = MetadataCache.getInstance().getColumnsForReport(
                designer.getDatabaseName(), table.getName(), designer.getDesignerId());

            // join this table's foreign keys to referenced tables already on the canvas
            List found = new ArrayList();
            for (int i=0; i<columns.size(); i++) {
                ColumnData data = (ColumnData)columns.get(i);
                if (data.getForeignKey()==null) {
                    continue;
                }

                String[] fk = data.getForeignKey();
                if (!fk[0].equalsIgnoreCase(table.getName())) {
                    JoinSpec ref = QueryDesignerData.findTable(tables, fk[0],false);
                    // Joins only when the referenced table is already on the canvas; the
                    // table:~column key keeps one join per referenced table and column even when
                    // several local columns point to it.
                    if ((ref!=null) && !Utils.containsIgnoreCase(found, fk[0]+":~"+fk[1])) {
                        // add the fk and move to next column
                        designer.getJoinPanel().appendJoinRow(ref.getDisplayName(), fk[1], 
                            table.getDisplayName(), data.getColumnName(), "INNER JOIN");
                        found.add(fk[0]+":~"+fk[1]);
                    }
                }
            }

            // search the tables on the canvas which reference this table and add the fk which links them
            JoinSpec tab;
            for (int i=0; i<tables.size(); i++) {
                tab = tables.get(i);

                // Skips every canvas table with the same underlying name, which includes the new
                // table itself and any other alias of it.
                if (tab.getName().equalsIgnoreCase(table.getName())) {
                    // don't reflexively join the table to itself
                    continue;
                }

                // Reset per referencing table, so each table gets at most one join per referenced
                // column of the new table.
                found = new ArrayList();

                columns = MetadataCache.getInstance().getColumnsForReport(
                    designer.getDatabaseName(), tab.getName(), designer.getDesignerId());

                for (int n=0; n<columns.size(); n++) {
                    ColumnData data = (ColumnData)columns.get(n);
                    if (data.getForeignKey()==null) {
                        continue;
                    }

                    String[] fk = data.getForeignKey();
                    if (fk[0].equalsIgnoreCase(table.getName())) {
                        // add the fk between the referencing table and this table
                        if (!Utils.containsIgnoreCase(found, fk[1])) {
                            designer.getJoinPanel().appendJoinRow(tab.getDisplayName(), 
                                data.getColumnName(), table.getDisplayName(), fk[1], "INNER JOIN");
                            found.add(fk[1]);
                        }
                    }
                }
            }

            repaint();
        } catch (ServerException ex) {
            ClientLogger.logException(ex);
        }
    }

    /**
     * Puts the referenced table on the canvas under a unique alias and inner-joins the local
     * column to the referenced column.
     */
    public void addForeignKeyJoin(String localTable, ColumnData column) {
        String[] fk = column.getForeignKey();
        String frName = addTableAndJoin(createTable(fk[0]), false);
        designer.getJoinPanel().appendJoinRow(localTable, column.getColumnName(), 
            frName, fk[1], "INNER JOIN");
    }

    /**
     * Adds the column's text table under a unique alias and left outer joins to it, using the
     * foreign key's referenced column as the column on the added table.
     */
    public void addLeftOuterJoin(String localTable, ColumnData column) {
        String[] tt = column.getTextTable();
        String[] fk = column.getForeignKey();
        String frName = addTableAndJoin(createTable(tt[0]), false);
        designer.getJoinPanel().appendJoinRow(localTable, column.getColumnName(), 
            frName, fk[1], "LEFT OUTER JOIN");
    }

    public void addJoinLink(JoinLine joinLine) {
        designer.getJoinPanel().refreshJoin(joinLine);
        repaint();
    }

    public void removeJoinLink(JoinLine joinLine) {
        designer.getJoinPanel().removeJoinObject(joinLine);
        repaint();
    }

    public void addJoin(QueryTableFrame fromFrame, String fromColumnName, 
        QueryTableFrame toFrame, String toColumnName, String joinType) {
        designer.getJoinPanel().addJoin(fromFrame, fromColumnName, toFrame, toColumnName, joinType);
        repaint();
    }

    public void refreshTitles() {
        // While the tree panel is editing, titles use the label, which may hold the description;
        // otherwise the default label.
        boolean useDescs = designer.getTreePanel().isEditing();

        QueryTableFrame frame;
        for (int i=0; frames!=null && i<frames.size(); i++) {
            frame = frames.get(i);
            String title = (useDescs) ? 
                frame.getTableInfo().getLabel() : frame.getTableInfo().getDefaultLabel();
            frame.setTitle(title);
        }
    }

    public void clearSelection() {
        List frames = getFrames();
        for (int i=0; i<frames.size(); i++) {
            ((QueryTableFrame)frames.get(i)).setSelectAll(false);
        }
    }

    public List<JoinSpec> getTables() {
        return tables;
    }

    public List<QueryTableFrame> getFrames() {
        return frames;
    }

    public void removeTable(QueryTableFrame frame) {
        frames.remove(frame);
        // Takes the frame's JoinSpec out with it so both lists stay parallel before the designer
        // refreshes.
        tables.remove(frame.getTableInfo());
        designer.refreshAll();
        repaint();
    }

    public void addSelectedColumn(boolean useDesc) {
        // Acts on the desktop's selected frame only; nothing happens if no frame or no column in
        // it is selected.
        QueryTableFrame frame = (QueryTableFrame)desktop.getSelectedFrame();
        if (frame!=null && frame.getSelectedColumnData()!=null) {
            // tab index 1 is the filter tab
            if (designer.getTabbedPane().getSelectedIndex()!=1) {
                designer.getSelectedColumnsPanel().addCondition(
                    frame.getTableInfo().getDisplayName(), 
                    frame.getSelectedColumnData().getColumnName(), 
                    (useDesc) ? frame.getSelectedColumnData().getDesc() : null);
            } else {
                designer.getFilterPanel().addFilterRow(
                    frame.getTableInfo().getDisplayName(), 
                    frame.getSelectedColumnData().getColumnName());
            }
        }
    }

    /**
     * Adds every column of the frame, one row each, to the filter tab or to the selected columns
     * depending on which tab is open; a null frame adds nothing.
     */
    public void addFrameColumns(QueryTableFrame frame, boolean useDesc) {
        if (frame==null) {
            return;
        }

        List columns = frame.getColumns();
        for (int n=0; n<columns.size(); n++) {
            ColumnData cd = (ColumnData)columns.get(n);

            // tab index 1 is the filter tab
            if (designer.getTabbedPane().getSelectedIndex()!=1) {
                designer.getSelectedColumnsPanel().addCondition(
                    frame.getTableInfo().getDisplayName(), 
                    cd.getColumnName(), 
                    (useDesc) ? cd.getDesc() : null);
            } else {
                designer.getFilterPanel().addFilterRow(
                    frame.getTableInfo().getDisplayName(), 
                    cd.getColumnName());
            }
        }
    }

    public Point toCanvasPoint(JComponent component, Point location) {
        return SwingUtilities.convertPoint(component, location, desktop);
    }

    public QueryTableFrame findFrameByTable(String table) {
        for (int i=0; i<frames.size(); i++) {
            // Matches the display name exactly, with case, and returns the first match or null.
            if (frames.get(i).getTableInfo().getDisplayName().equals(table)) {
                return frames.get(i);
            }
        }
        return null;
    }

    public QueryTableFrame findFrameByAlias(String alias) {
        for (int i=0; i<frames.size(); i++) {
            // Matches the frame alias exactly, with case, and returns the first match or null.
            if (frames.get(i).getAlias().equals(alias)) {
                return frames.get(i);
            }
        }
        return null;
    }

    public GraphicQueryDesigner getDesigner() {
        return designer;
    }

    public void drop(DropTargetDropEvent dtde) {
        try {
            Transferable tr = dtde.getTransferable();

            // flavor not supported, reject dnd
            if (!tr.isDataFlavorSupported(DatabaseTablesPanel.TableInfoTransferable.TABLE_FLAVOR)) {
              dtde.rejectDrop();
              return;
            }

            // extract the table info from the transferable object
            DatabaseTablesPanel.TableInfoTransferable o = (DatabaseTablesPanel.TableInfoTransferable)
                tr.getTransferData(DatabaseTablesPanel.TableInfoTransferable.TABLE_FLAVOR);

            Point loc = dtde.getLocation();

            // add the dropped table and join it to the tables on the canvas
            addTableAt(createTable(o.getTableName()), true, loc, -1, -1);
        } catch (Exception e) {
            // Any failure while reading or adding the dropped table is logged and the drop
            // rejected.
            ClientLogger.logException(e);
            dtde.rejectDrop();
        }
    }

    public void dragEnter(DropTargetDragEvent dtde) {}

    public void dragExit(DropTargetEvent dte) {}

    public void dragOver(DropTargetDragEvent dtde) {}

    public void dropActionChanged(DropTargetDragEvent dtde) {}

}
