package com.prinonex.reporter.dialogs.export;

import com.prinonex.reporter.dialogs.masterdetail.FormattedReportView;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.common.WordTemplate;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.reporter.dialogs.ReportUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Report type 32: the report's Word template (RTF, Word XML or Word document) with each {{FIELD}}
 * placeholder replaced by the template field value of the report and its template child reports.
 * The document is handled as ISO-8859-1 text so bytes outside the placeholders stay as they are.
 */
public class WordExporter extends FormattedReportView {

	public WordExporter(ApplicationContext context) {
		super(context, "text/plain", new int[] { 5 });
	}

	@Override
	protected void exportTo(OutputStream out, int format) throws IOException {
		out.write(toBytes(reportDetails));
	}

	/** The filled document of the report, its template loaded from the server. */
	public static byte[] toBytes(ReportDetails details) throws IOException {
		try {
			WordTemplate template = (WordTemplate) ReportDataAccess.getInstance()
					.loadReportTemplate(details.getTemplateDefinition().getTemplateId());
			return fill(template, ReportUtils.getTemplateChildReportData(details));
		} catch (ServerException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	public static void exportTo(ReportDetails details, WordTemplate template, Map<String, ReportDetails> childReports,
			OutputStream out) throws IOException {
		out.write(fill(template, ReportUtils.getTemplateValues(details, childReports)));
	}

	/**
	 * One filled document per child record. RTF documents are joined into one document, each
	 * record's body after a page break; other formats give the first record's document.
	 */
	public static byte[] buildBytes(ReportDetails details, WordTemplate template, List<?> childRecords) {
		List<Map<String, Object>> records = TemplateValues.ofRecords(details, childRecords);
		if (!".rtf".equals(template.getFileExt()) || records.size() == 1)
			return fill(template, records.get(0));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < records.size(); i++) {
			String rtf = new String(fill(template, records.get(i)), StandardCharsets.ISO_8859_1).trim();
			// the outer group's closing brace ends the joined document only after the last record
			String body = rtf.endsWith("}") ? rtf.substring(0, rtf.length() - 1) : rtf;
			if (i > 0) {
				int start = body.indexOf("\\pard");
				body = "\\page " + (start < 0 ? body : body.substring(start));
			}
			out.write(body.getBytes(StandardCharsets.ISO_8859_1), 0, body.length());
		}
		out.write('}');
		return out.toByteArray();
	}

	private static byte[] fill(WordTemplate template, Map<String, Object> values) {
		String text = new String(template.getData(), StandardCharsets.ISO_8859_1);
		for (String field : template.getFields()) {
			Object value = values.get(field);
			text = Utils.replace(text, "{{" + field + "}}", value == null ? "" : Utils.getString(value));
		}
		return text.getBytes(StandardCharsets.ISO_8859_1);
	}
}
