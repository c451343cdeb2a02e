package com.prinonex.reporter.dialogs.export;

import com.prinonex.reporter.dialogs.masterdetail.FormattedReportView;
import com.prinonex.common.ColumnData;
import com.prinonex.common.ReportData;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.SMDConstants;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The XML output of a report (format 3, and the view of report type 8): a report element with
 * the columns and one row element per data row, each value under its column name.
 *
 * <pre>
 * &lt;report id=".." name=".."&gt;
 *   &lt;columns&gt;&lt;column name="NAME" label="Name"/&gt;...&lt;/columns&gt;
 *   &lt;row&gt;&lt;value column="NAME"&gt;Smith&lt;/value&gt;...&lt;/row&gt;
 * &lt;/report&gt;
 * </pre>
 */
public class XmlExporter extends FormattedReportView {

	public XmlExporter(ApplicationContext context) {
		super(context, "text/plain", new int[] { SMDConstants.REPORT_FORMAT_XML });
	}

	@Override
	protected void exportTo(OutputStream out, int format) throws IOException {
		exportTo(reportDetails, out, format);
	}

	/** Null values give empty value elements; the format does not change the XML. */
	public static void exportTo(ReportDetails details, OutputStream out, int format) throws IOException {
		try {
			writeDocument(buildDocument(details), out);
		} catch (ParserConfigurationException e) {
			throw new IOException(e.getMessage(), e);
		} catch (TransformerException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	static Document buildDocument(ReportDetails details) throws ParserConfigurationException {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element report = doc.createElement("report");
		report.setAttribute("id", Utils.getString(details.getId()));
		report.setAttribute("name", Utils.getString(details.getName()));
		doc.appendChild(report);
		ReportData data = details.getReportData();
		if (data == null)
			return doc;
		List<ColumnData> columns = data.getColumns();
		Element columnsElement = doc.createElement("columns");
		report.appendChild(columnsElement);
		for (ColumnData column : columns) {
			Element c = doc.createElement("column");
			c.setAttribute("name", Utils.getString(column.getColumnName()));
			c.setAttribute("label", Utils.getString(column.getColumnLabel()));
			columnsElement.appendChild(c);
		}
		for (List<Object> row : data.getData()) {
			Element r = doc.createElement("row");
			for (int i = 0; i < columns.size() && i < row.size(); i++) {
				Element v = doc.createElement("value");
				v.setAttribute("column", Utils.getString(columns.get(i).getColumnName()));
				if (row.get(i) != null)
					v.setTextContent(String.valueOf(row.get(i)));
				r.appendChild(v);
			}
			report.appendChild(r);
		}
		return doc;
	}

	static void writeDocument(Document doc, OutputStream out) throws TransformerException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.transform(new DOMSource(doc), new StreamResult(out));
	}
}
