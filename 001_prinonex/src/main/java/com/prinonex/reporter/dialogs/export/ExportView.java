package com.prinonex.reporter.dialogs.export;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.DataFormatException;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.dialogs.AbstractReportView;
import com.prinonex.reporter.dialogs.ReportMenuBar;

import java.awt.BorderLayout;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JScrollPane;

/**
 * A report shown as the document its exporter writes (HTML, XML, text): the view displays the
 * bytes of exportTo, and saving writes them.
 */
abstract class ExportView extends AbstractReportView {
	private final String contentType;
	private final int[] formats;
	protected JEditorPane documentPane;
	private JScrollPane scrollPane;

	ExportView(ApplicationContext context, String contentType, int[] formats) {
		super(context);
		this.contentType = contentType;
		this.formats = formats;
	}

	/** Writes the report in the given format (1 HTML, 3 XML, 7 text ...). */
	protected abstract void exportTo(OutputStream out, int format) throws IOException, DataFormatException;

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
			exportTo(out, formats[0]);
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
