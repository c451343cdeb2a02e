package com.prinonex.reporter.dialogs.export;

import com.prinonex.reporter.dialogs.masterdetail.FormattedReportView;
import com.prinonex.backup.ClientLogger;
import com.prinonex.common.PDFTemplate;
import com.prinonex.common.PDFUtils;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.ReportTemplate;
import com.prinonex.common.SMDConstants;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.reporter.dialogs.ReportUtils;

import java.awt.Desktop;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * Report type 5: a PDF form (the report's PDF template) filled with the template field values of
 * the report and its template child reports. The view lists the values; saving, opening and
 * printing use the filled PDF.
 */
public class MasterDetailExporter extends FormattedReportView {

	public MasterDetailExporter(ApplicationContext context) {
		super(context, "text/html", new int[] { SMDConstants.REPORT_FORMAT_PDF });
	}

	/** The view shows the field values as an HTML table; format 2 writes the filled PDF. */
	@Override
	protected void exportTo(OutputStream out, int format) throws IOException {
		if (format == SMDConstants.REPORT_FORMAT_PDF) {
			writeTo(out);
			return;
		}
		StringBuilder html = new StringBuilder("<html><body><table border=\"1\">");
		for (Map.Entry<String, Object> e : ReportUtils.getTemplateChildReportData(reportDetails).entrySet())
			html.append("<tr><td>").append(escape(e.getKey())).append("</td><td>")
					.append(escape(Utils.getString(e.getValue()))).append("</td></tr>");
		out.write(html.append("</table></body></html>").toString().getBytes("UTF-8"));
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public void writeTo(OutputStream out) throws IOException {
		out.write(toBytes(reportDetails));
	}

	/** Prints the filled PDF with the program the system prints PDF files with. */
	public void printPages() {
		try {
			File file = File.createTempFile("report", ".pdf");
			file.deleteOnExit();
			FileOutputStream out = new FileOutputStream(file);
			try {
				writeTo(out);
			} finally {
				out.close();
			}
			Desktop.getDesktop().print(file);
		} catch (IOException e) {
			ClientLogger.logException(e);
			com.prinonex.ui.IconLoader.showMessage(getReportPanel(), e.getMessage());
		}
	}

	/** The filled PDF of the report, its template loaded from the server. */
	public static byte[] toBytes(ReportDetails details) throws IOException {
		try {
			PDFTemplate template = (PDFTemplate) ReportDataAccess.getInstance()
					.loadReportTemplate(details.getTemplateDefinition().getTemplateId());
			return PDFUtils.applyFieldsAndGetData(template.getData(), ReportUtils.getTemplateChildReportData(details));
		} catch (ServerException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	public static void exportTo(ReportDetails details, PDFTemplate template, Map<String, ReportDetails> childReports,
			OutputStream out) throws IOException {
		out.write(PDFUtils.applyFieldsAndGetData(template.getData(), ReportUtils.getTemplateValues(details, childReports)));
	}

	/** One filled form per child record, one after the other in a single PDF. */
	public static byte[] buildBytes(ReportDetails details, ReportTemplate template, List<?> childRecords) {
		List<Map<String, Object>> records = TemplateValues.ofRecords(details, childRecords);
		byte[][] pages = new byte[records.size()][];
		for (int i = 0; i < pages.length; i++)
			pages[i] = PDFUtils.applyFieldsAndGetData(template.getData(), records.get(i));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PDFUtils.concatPDF(out, pages, false, details.getName(), null);
		return out.toByteArray();
	}
}
