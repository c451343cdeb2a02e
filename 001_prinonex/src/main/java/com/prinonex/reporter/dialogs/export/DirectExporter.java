package com.prinonex.reporter.dialogs.export;

import com.prinonex.reporter.dialogs.masterdetail.FormattedReportView;
import com.prinonex.common.ReportData;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.SMDConstants;
import com.prinonex.reporter.ApplicationContext;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Report types 9 (plain text) and 10 (HTML text): the query returns the document itself, the
 * first column of each row being one piece of it; the pieces are written one after the other.
 */
public class DirectExporter extends FormattedReportView {

	public DirectExporter(String contentType, ApplicationContext context) {
		super(context, contentType, new int[] { "text/html".equals(contentType) ? SMDConstants.REPORT_FORMAT_HTML : SMDConstants.REPORT_FORMAT_TEXT });
	}

	@Override
	protected void exportTo(OutputStream out, int format) throws IOException {
		write(reportDetails, out, format);
	}

	public static void write(ReportDetails details, OutputStream out, int format) throws IOException {
		ReportData data = details.getReportData();
		if (data == null || data.getData() == null)
			return;
		for (List<Object> row : data.getData()) {
			if (!row.isEmpty() && row.get(0) != null)
				out.write(String.valueOf(row.get(0)).getBytes("UTF-8"));
		}
	}
}
