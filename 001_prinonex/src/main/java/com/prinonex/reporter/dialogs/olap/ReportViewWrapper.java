package com.prinonex.reporter.dialogs.olap;

import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.dialogs.AbstractReportView;

/**
 * A view that shows its report through another view inside it; saving and exporting go to that
 * inner view.
 */
public abstract class ReportViewWrapper extends AbstractReportView {

	public ReportViewWrapper(ApplicationContext context) {
		super(context);
	}

	/** The view that shows the report's data. */
	public abstract AbstractReportView getDelegate();
}
