package com.prinonex.reporter.dialogs.export;

import com.prinonex.reporter.dialogs.masterdetail.FormattedReportView;
import com.prinonex.common.FormatMaskUtils;
import com.prinonex.common.HTMLTemplate;
import com.prinonex.common.ReportData;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.data.ReportDataAccess;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Report type 6: the report's HTML template with each {{COLUMN}} placeholder replaced by the
 * formatted value of that column in the first data row (empty when there is no row or column).
 */
public class HtmlExporter extends FormattedReportView {

	public HtmlExporter(ApplicationContext context) {
		super(context, "text/html", new int[] { 1, 2 });
	}

	@Override
	protected void exportTo(OutputStream out, int format) throws IOException {
		try {
			exportTo(reportDetails, (HTMLTemplate) ReportDataAccess.getInstance2().loadReportTemplate(
					reportDetails.getTemplateDefinition().getTemplateId()), out, format);
		} catch (ServerException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	public static void exportTo(ReportDetails details, HTMLTemplate template, OutputStream out, int format)
			throws IOException {
		if (template == null || template.getData() == null)
			return;
		String html = template.getHTMLString();
		ReportData data = details.getReportData();
		List<List<Object>> rows = data == null ? null : FormatMaskUtils.getFormattedData(details, false);
		for (String field : template.getFields()) {
			Object value = null;
			if (rows != null && !rows.isEmpty()) {
				int column = data.getColumnIndex(field);
				if (column >= 0 && column < rows.get(0).size())
					value = rows.get(0).get(column);
			}
			html = Utils.replace(html, "{{" + field + "}}", value == null ? "" : String.valueOf(value));
		}
		out.write(html.getBytes("UTF-8"));
	}
}
