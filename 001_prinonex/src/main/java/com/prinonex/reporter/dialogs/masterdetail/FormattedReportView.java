package com.prinonex.reporter.dialogs.masterdetail;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.DataFormatException;
import com.prinonex.common.PDFUtils;
import com.prinonex.common.SMDConstants;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.dialogs.AbstractReportView;
import com.prinonex.reporter.dialogs.ReportMenuBar;
import com.prinonex.ui.IconLoader;

import java.awt.BorderLayout;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JScrollPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * A report shown as the document its exporter writes (HTML, XML, text): the view displays the
 * bytes of exportTo, and saving writes them.
 */
public abstract class FormattedReportView extends AbstractReportView {
	private final String contentType;
	private final int[] formats;
	protected JEditorPane documentPane;
	private JScrollPane scrollPane;

	protected FormattedReportView(ApplicationContext context, String contentType, int[] formats) {
		super(context);
		this.contentType = contentType;
		this.formats = formats;
	}

	/** Writes the report in the given format (1 HTML, 3 XML, 7 text ...). */
	protected abstract void exportTo(OutputStream out, int format) throws IOException, DataFormatException;

	public void exportHtml(OutputStream out) throws IOException, DataFormatException {
		exportTo(out, SMDConstants.REPORT_FORMAT_HTML);
	}

	/** A view that writes PDF itself does so; any other gives its shown document as one PDF page. */
	public void exportPdf(OutputStream out) throws IOException, DataFormatException {
		if (formats[0] == SMDConstants.REPORT_FORMAT_PDF) {
			exportTo(out, SMDConstants.REPORT_FORMAT_PDF);
			return;
		}
		PDFUtils.writeImageAsPDF(out, IconLoader.toPngBytes(documentPane));
	}

	/** The text of the shown document. */
	public void exportText(OutputStream out) throws IOException {
		Document document = documentPane.getDocument();
		try {
			out.write(document.getText(0, document.getLength()).getBytes("UTF-8"));
		} catch (BadLocationException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	@Override
	protected void initComponents() {
		documentPane = new JEditorPane();
		documentPane.setContentType(contentType);
		documentPane.setEditable(false);
		scrollPane = new JScrollPane(documentPane);
	}

	@Override
	protected void refreshContent() throws DataFormatException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// a view that writes PDF (format 2) first shows its document as HTML
			exportTo(out, formats[0] == SMDConstants.REPORT_FORMAT_PDF ? SMDConstants.REPORT_FORMAT_HTML : formats[0]);
			documentPane.setText(new String(out.toByteArray(), "UTF-8"));
			documentPane.setCaretPosition(0);
		} catch (IOException e) {
			ClientLogger.logException(e);
			throw new DataFormatException(e.getMessage());
		}
		chartPanel.removeAll();
		chartPanel.add(scrollPane, BorderLayout.CENTER);
	}

	@Override
	protected JMenu createSaveMenu() {
		return ReportMenuBar.createSaveAsMenu(getReportHost(), formats);
	}

	@Override
	protected JMenu createOpenMenu() {
		return ReportMenuBar.createOpenWindowMenu(getReportHost(), formats, null);
	}

	@Override
	protected JMenu createEmailMenu() {
		return ReportMenuBar.createEmailMenuWithLink(getReportHost(), formats, null);
	}
}
