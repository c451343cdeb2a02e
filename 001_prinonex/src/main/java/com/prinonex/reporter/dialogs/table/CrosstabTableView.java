package com.prinonex.reporter.dialogs.table;

import com.jidesoft.grid.HierarchicalTable;
import com.jidesoft.grid.HierarchicalTableComponentFactory;
import com.jidesoft.grid.HierarchicalTableModel;
import com.jidesoft.grid.SortableTableModel;
import com.prinonex.backup.ClientLogger;
import com.prinonex.common.DataFormatException;
import com.prinonex.common.DrilldownReportData;
import com.prinonex.common.MasterKeyDetails;
import com.prinonex.common.ReportDetails;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.dialogs.AbstractReportView;
import com.prinonex.reporter.dialogs.ReportPanelFactory;
import com.prinonex.reporter.dialogs.ReportPeer;
import com.prinonex.reporter.table.TableReportView;
import com.prinonex.ui.IconLoader;

import java.awt.Component;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Report type 34 (hierarchical table): a table whose rows open, inside the table, the report's
 * first drilldown report run for that row. The child report is shown by its own view, marked as a
 * hierarchical child so a child table takes the full height of its rows.
 */
public class CrosstabTableView extends TableReportView<HierarchicalTable> {

    public CrosstabTableView(ApplicationContext context) {
        super(context);
    }

    @Override
    protected void initTable() {
        tableModel = new SortableTableModel(new ChildRowsModel(reportModel));
        HierarchicalTable hierarchicalTable = new HierarchicalTable(tableModel);
        hierarchicalTable.setComponentFactory(new ChildReportFactory());
        table = hierarchicalTable;
    }

    /** The first drilldown report of the report, or null. */
    private DrilldownReportData getChildReport() {
        List<DrilldownReportData> reports = reportDetails == null ? null : reportDetails.getDrilldownReports();
        return reports == null || reports.isEmpty() ? null : reports.get(0);
    }

    /** The report's rows; a data row (not a total row) has the child report as its child. */
    @SuppressWarnings("serial")
    private class ChildRowsModel extends AbstractTableModel implements HierarchicalTableModel, TableModelListener {
        private final TableModel model;

        ChildRowsModel(TableModel model) {
            this.model = model;
            model.addTableModelListener(this);
        }

        public int getRowCount() {
            return model.getRowCount();
        }

        public int getColumnCount() {
            return model.getColumnCount();
        }

        @Override
        public String getColumnName(int column) {
            return model.getColumnName(column);
        }

        @Override
        public Class<?> getColumnClass(int column) {
            return model.getColumnClass(column);
        }

        public Object getValueAt(int row, int column) {
            return model.getValueAt(row, column);
        }

        public void tableChanged(TableModelEvent e) {
            if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
                fireTableStructureChanged();
            else
                fireTableDataChanged();
        }

        public boolean hasChild(int row) {
            return getChildReport() != null && row < baseModel.getRowCount();
        }

        public boolean isHierarchical(int row) {
            return true;
        }

        public Object getChildValueAt(int row) {
            return getRowDetails(row);
        }

        public boolean isExpandable(int row) {
            return hasChild(row);
        }
    }

    /** Runs the child report for the row's keys and shows it in its own view. */
    private class ChildReportFactory implements HierarchicalTableComponentFactory {

        public Component createChildComponent(HierarchicalTable table, Object value, int row) {
            DrilldownReportData child = getChildReport();
            ReportDetails details = ReportPeer.getInstance().buildDrilldownReport(child.getReportId(),
                    (MasterKeyDetails) value, false, null, reportDetails.getParameterValueMap());
            if (details == null)
                return null;
            details.setContextInformation("HIERARCHICAL_CHILD", "true");
            AbstractReportView view = ReportPanelFactory.createReportPanel(appContext, details);
            view.setReportHost(getReportHost());
            try {
                view.setReportDetails(details);
            } catch (DataFormatException e) {
                ClientLogger.logException(e);
                IconLoader.showMessage(getReportPanel(), e.getMessage());
                return null;
            }
            return view.getReportPanel();
        }

        public void destroyChildComponent(HierarchicalTable table, Component component, int row) {
        }
    }
}
