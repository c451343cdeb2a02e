package com.prinonex.reporter.dialogs.olap;

import com.prinonex.common.DataFormatException;
import com.prinonex.common.OLAPDefinition;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.dialogs.AbstractReportView;
import com.prinonex.reporter.dialogs.ReportMenuBar;
import com.prinonex.reporter.olap.QueryDesignerPanel;

import java.awt.BorderLayout;

import javax.swing.JMenu;

/**
 * Report type 40 (OLAP): the result of the report's MDX query shown as a table. When the report's
 * OLAP definition enables and shows the designer, the query designer (cube metadata and query
 * editor, loaded with the report's stored query) is shown above the result.
 */
public class OlapReportView extends ReportViewWrapper {
	/** The formats of the table view that shows the result. */
	private static final int[] FORMATS = { 2, 1, 5, 8, 6, 3, 7, 14 };

	private QueryDesignerPanel designer;

	public OlapReportView(ApplicationContext context) {
		super(context);
	}

	@Override
	protected void initComponents() {
		designer = new QueryDesignerPanel(context, false);
	}

	@Override
	protected void refreshContent() throws DataFormatException {
		OLAPDefinition definition = reportDetails.getOLAPDefinition();
		boolean showDesigner = definition != null && definition.isEnableDesigner() && definition.isShowDesigner();
		if (showDesigner)
			designer.loadQuery(reportDetails.getId(), reportDetails.getDatasourceId(), definition.getDesignerXML());
		designer.setContentVisible(showDesigner);
		getDelegate().setReportHost(getReportHost());
		designer.getResultPanel().showReport(reportDetails);
		chartPanel.removeAll();
		chartPanel.add(designer.getContentComponent(), BorderLayout.CENTER);
	}

	@Override
	public AbstractReportView getDelegate() {
		return designer.getResultPanel().getView();
	}

	@Override
	protected JMenu createSaveMenu() {
		return ReportMenuBar.createSaveAsMenuWithItems(getReportHost(), FORMATS, null);
	}

	@Override
	protected JMenu createOpenMenu() {
		return ReportMenuBar.createOpenWindowMenu(getReportHost(), FORMATS, null);
	}

	@Override
	protected JMenu createEmailMenu() {
		return ReportMenuBar.createEmailMenu(getReportHost(), FORMATS, null);
	}
}
