package com.prinonex.reporter.dialogs.export;

import com.prinonex.reporter.dialogs.masterdetail.FormattedReportView;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.SMDConstants;
import com.prinonex.common.ServerException;
import com.prinonex.common.XSLTemplate;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.data.ReportDataAccess;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Report type 7: the report's XML output (see XmlExporter) transformed by the report's XSL
 * template; the view shows the result as HTML.
 */
public class XslExporter extends FormattedReportView {

	public XslExporter(ApplicationContext context) {
		super(context, "text/html", new int[] { SMDConstants.REPORT_FORMAT_HTML });
	}

	@Override
	protected void exportTo(OutputStream out, int format) throws IOException {
		try {
			exportTo(reportDetails, (XSLTemplate) ReportDataAccess.getInstance().loadReportTemplate(
					reportDetails.getTemplateDefinition().getTemplateId()), out, format);
		} catch (ServerException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/** Without a template the plain XML is written. */
	public static void exportTo(ReportDetails details, XSLTemplate template, OutputStream out, int format)
			throws IOException {
		if (template == null || template.getData() == null) {
			XmlExporter.exportTo(details, out, format);
			return;
		}
		try {
			TransformerFactory.newInstance()
					.newTransformer(new StreamSource(new ByteArrayInputStream(template.getData())))
					.transform(new DOMSource(XmlExporter.buildDocument(details)), new StreamResult(out));
		} catch (TransformerException e) {
			throw new IOException(e.getMessage(), e);
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
