package com.prinonex.reporter.olap;

import com.prinonex.common.OLAPMetaData.OLAPEntity;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The query being designed: the levels on rows and on columns and the measures, each in a list that
 * the metadata tree adds to. The Delete key removes the selected entries.
 */
@SuppressWarnings("serial")
public class QueryEditor extends JPanel {
    private final DefaultListModel<OLAPEntity> rows = new DefaultListModel<OLAPEntity>();
    private final DefaultListModel<OLAPEntity> columns = new DefaultListModel<OLAPEntity>();
    private final DefaultListModel<OLAPEntity> measures = new DefaultListModel<OLAPEntity>();

    public QueryEditor(QueryDesignerPanel designer) {
        super(new GridLayout(1, 3, 4, 0));
        add(createList("Rows", rows));
        add(createList("Columns", columns));
        add(createList("Measures", measures));
    }

    private JScrollPane createList(String title, final DefaultListModel<OLAPEntity> model) {
        final JList<OLAPEntity> list = new JList<OLAPEntity>(model);
        list.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected,
                    boolean focus) {
                return super.getListCellRendererComponent(l, MetadataTree.display((OLAPEntity) value), index,
                        selected, focus);
            }
        });
        list.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() != KeyEvent.VK_DELETE)
                    return;
                int[] selected = list.getSelectedIndices();
                for (int i = selected.length - 1; i >= 0; i--)
                    model.remove(selected[i]);
            }
        });
        JScrollPane scroll = new JScrollPane(list);
        scroll.setBorder(BorderFactory.createTitledBorder(title));
        return scroll;
    }

    public void addRow(OLAPEntity entity) {
        add(rows, entity);
    }

    public void addColumn(OLAPEntity entity) {
        add(columns, entity);
    }

    public void addMeasure(OLAPEntity entity) {
        add(measures, entity);
    }

    private static void add(DefaultListModel<OLAPEntity> model, OLAPEntity entity) {
        for (int i = 0; i < model.size(); i++)
            if (model.get(i).getUniqueName().equals(entity.getUniqueName()))
                return;
        model.addElement(entity);
    }

    public void setQuery(OlapQuery query) {
        clear();
        fill(rows, query.getRowAxes());
        fill(columns, query.getColumnAxes());
        fill(measures, query.getMeasures());
    }

    private static void fill(DefaultListModel<OLAPEntity> model, List<OLAPEntity> entities) {
        if (entities != null)
            for (OLAPEntity entity : entities)
                model.addElement(entity);
    }

    public void clear() {
        rows.clear();
        columns.clear();
        measures.clear();
    }

    /** Sets the rows, columns and measures of the query from the lists. */
    public void fillQuery(OlapQuery query) {
        query.setRowAxes(toList(rows));
        query.setColumnAxes(toList(columns));
        query.setMeasures(toList(measures));
    }

    private static List<OLAPEntity> toList(DefaultListModel<OLAPEntity> model) {
        List<OLAPEntity> list = new ArrayList<OLAPEntity>();
        for (int i = 0; i < model.size(); i++)
            list.add(model.get(i));
        return list;
    }
}
