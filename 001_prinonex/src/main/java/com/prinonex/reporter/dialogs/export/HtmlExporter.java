package com.prinonex.reporter.dialogs.export;

import com.prinonex.reporter.dialogs.masterdetail.FormattedReportView;
import com.prinonex.common.HTMLTemplate;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.SMDConstants;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.reporter.dialogs.ReportUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * Report type 6: the report's HTML template with each {{FIELD}} placeholder replaced by the value
 * the report's template field mappings give it (column and row, ReportUtils.getTemplateFieldValues;
 * empty when no mapping gives a value).
 */
public class HtmlExporter extends FormattedReportView {

	public HtmlExporter(ApplicationContext context) {
		super(context, "text/html", new int[] { SMDConstants.REPORT_FORMAT_HTML, SMDConstants.REPORT_FORMAT_PDF });
	}

	@Override
	protected void exportTo(OutputStream out, int format) throws IOException {
		try {
			exportTo(reportDetails, (HTMLTemplate) ReportDataAccess.getInstance().loadReportTemplate(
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
		Map<String, Object> values = ReportUtils.getTemplateFieldValues(details);
		for (String field : template.getFields()) {
			Object value = values.get(field);
			html = Utils.replace(html, "{{" + field + "}}", value == null ? "" : String.valueOf(value));
		}
		out.write(html.getBytes("UTF-8"));
	}
}
