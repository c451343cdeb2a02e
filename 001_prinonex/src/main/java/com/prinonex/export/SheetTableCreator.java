package com.prinonex.export;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.jfree.report.ReportDefinition;
import org.jfree.report.modules.output.table.base.SheetLayoutCollection;
import org.jfree.report.modules.output.table.rtf.RTFContentCreator;

/**
 * Writes the tables of a JFreeReport into an RTF document that the caller has already opened
 * (content, an iText document) instead of a document of its own, so a report can be one section
 * of a larger RTF export. The document stays open: the caller closes it.
 */
public class SheetTableCreator extends RTFContentCreator {
	private final Object content;

	public SheetTableCreator(SheetLayoutCollection layouts, OutputStream out, Object content,
			Map<String, Object> properties) {
		super(layouts, out);
		this.content = content;
	}

	@Override
	protected void handleOpen(ReportDefinition report) {
		// RTFContentCreator keeps its document private; the tables are written to the caller's one
		setField("document", content);
		setField("open", Boolean.TRUE);
	}

	@Override
	protected void handleClose() {
		setField("open", Boolean.FALSE);
	}

	private void setField(String name, Object value) {
		try {
			Field field = RTFContentCreator.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(this, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
