/*
 * Writes a report's table model into an Excel workbook on a given stream using the jxl library.
 * exportToExcel lays out the sheet top to bottom: an optional comment row, an optional filter row,
 * the header block, the data rows, then optional filter and comment rows. Each helper takes the
 * next free row index and returns the one after its last row. getFormatPatterns turns the report's
 * format masks into per-column number and date patterns, and writeDataRows builds cell formats
 * from them.
 */
package com.prinonex.export;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.ColumnData;
import com.prinonex.common.FormatMask;
import com.prinonex.common.ReportComment;
import com.prinonex.common.ReportData;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.Utils;
import com.prinonex.reporter.dialogs.ReportUtils;
import com.prinonex.reporter.table.ReportTotals;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

import javax.swing.table.TableModel;

import jxl.Workbook;
import jxl.write.Blank;
import jxl.write.DateFormat;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.NumberFormat;
import jxl.write.WritableCell;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

public class SimpleExcelExporter {
	private static SimpleExcelExporter instance;
	
	/**
	 * Lazily creates one shared exporter. The class keeps no per-export fields, so the same object
	 * serves every export.
	 */
	public static SimpleExcelExporter getInstance() {
		if (instance == null)
			instance = new SimpleExcelExporter();
		return instance;
	}
	
	public void exportToExcel(ReportDetails reportDetails, TableModel model,
			List<String> headers, int[] grandTotalVector, int[] recordsInGroup,
			boolean[] isText, OutputStream output) {
		WritableSheet sheet;
		WritableWorkbook workbook;
		// Next free sheet row. Example: top comment at row 0 and filter at row 1. The header then
		// sits at row 2 with one span layer filling rows 2 and 3, so data starts at row 4.
		int rowCount = 0;
		try {
			String[][] formatMasks = getFormatPatterns(reportDetails);
			String reportTitle = SMDUtils.convertHTMLToText(ReportUtils.getReportTitle(reportDetails));
			String name = reportDetails.getName();
			workbook = Workbook.createWorkbook(output);
			// Each character outside the bracket set (ASCII letters, digits, '|' and '^') becomes
			// an underscore, so "Sales Q1/West" gives "Sales_Q1_West".
			String sheetName = name.trim().replaceAll("[^a-zA-Z||^0-9]", "_");
			// Excel sheet names are limited to 31 characters
			if (sheetName.length() > 31)
				sheetName = sheetName.substring(0, 31);
			sheet = workbook.createSheet(sheetName, 0);
			ReportComment comment = reportDetails.getComments();
			// Comment location 1 puts the comment above everything else; location 2 is written
			// after the data.
			if (comment != null && comment.getText() != null && comment.getLocation() == 1)
				writeCommentRow(workbook, sheet, comment.getText(), model.getColumnCount(), rowCount++);
			String reportFilter = null;
			if (ReportUtils.shouldShowFilter(reportDetails)) {
				reportFilter = SMDUtils.convertHTMLToText(ReportUtils.getReportInfoText(reportDetails));
				if (!Utils.getString(reportFilter).trim().isEmpty()) {
					String layout = reportDetails.getGeneralReportDefinition().getLayoutStyle();
					// With layout "N" the filter text goes above the header; with "S" it goes
					// below the data. Blank filter text is never written.
					if ("N".equals(layout)){
						writeCommentRow(workbook, sheet, reportFilter, model.getColumnCount(), rowCount++);
					}
				}
			}
			rowCount = writeHeaderRows(reportDetails, workbook, sheet, reportTitle, headers, grandTotalVector, rowCount++);
			rowCount = writeDataRows(workbook, sheet, model, grandTotalVector, recordsInGroup, isText, formatMasks, rowCount);
			if (!Utils.getString(reportFilter).trim().isEmpty()) {
				String layout = reportDetails.getGeneralReportDefinition().getLayoutStyle();
				if ("S".equals(layout)) {
					writeCommentRow(workbook, sheet, reportFilter, model.getColumnCount(), rowCount++);
				}
			}
			if (comment != null &&
					comment.getText() != null &&
					comment.getLocation() == 2) {
				writeCommentRow(workbook, sheet, comment.getText(), model.getColumnCount(), rowCount++);
			}
			// Workbook content reaches the stream only at write. IO and jxl errors anywhere above
			// are logged and swallowed, so the caller is not told the export failed.
			workbook.write();
			workbook.close();
		} catch (IOException ex) {
			ClientLogger.logException(ex);
		} catch (WriteException ex) {
			ClientLogger.logException(ex);
		}
	}

	/**
	 * Puts the text in column 0 and merges that row across colCount columns so it spans the table.
	 * It returns nothing, so the caller advances the row itself.
	 */
	protected void writeCommentRow(WritableWorkbook workbook, WritableSheet sheet, String commentText, int colCount, int rowCount) throws WriteException {
		Label l = new Label(0, rowCount, commentText);
		sheet.addCell(l);
		sheet.mergeCells(0, rowCount, colCount - 1, rowCount);
	}

	/**
	 * Writes a bold Arial header row at rowCount and sets column widths, adds one extra row per
	 * span layer, and returns the first row after the block. grandTotalVector and every span range
	 * must fit within headers.size() columns.
	 */
	protected int writeHeaderRows(ReportDetails reportDetails,
			WritableWorkbook workbook, WritableSheet sheet, String reportTitle,
			List<String> headers, int[] grandTotalVector, int rowCount)
			throws WriteException {
		int headerColumnCount = headers.size();
		WritableFont headerFont = new WritableFont(WritableFont.ARIAL, 10,
				WritableFont.BOLD);
		WritableCellFormat headerFormat = new WritableCellFormat(headerFont);
		for (int i = 0; i < headerColumnCount; i++) {
			Label l = new Label(i, rowCount, SMDUtils.convertHTMLToText(headers.get(i)).trim(), headerFormat);
			sheet.addCell(l);
			// Width in characters is the column's grand-total value divided by 8, rounded up, so
			// 100 gives 13.
			sheet.setColumnView(i, (int) Math.ceil((double) grandTotalVector[i] / 8d));
		}
		// Each layer is a list of spans, and each span is [name, int[]{first column, column
		// count}].
		List groups = ReportTotals.groupSpanLayers(reportDetails);
		if (groups != null && !groups.isEmpty()) {
			for (int i = 0; i < groups.size(); i++) {
				List spanGroup = (List)groups.get(i);
				// Column headers are repeated one row down, under the row that receives the span
				// labels.
				for (int j = 0; j < headerColumnCount; j++) {
					Label l1 = new Label(j, rowCount + 1, SMDUtils.convertHTMLToText(headers.get(j)).trim(), headerFormat);
					sheet.addCell(l1);
				}
				boolean[] flagVector = new boolean[headerColumnCount];
				for (int j = 0; j < spanGroup.size(); j++) {
					List span = (List)spanGroup.get(j);
					String spanName = (String)span.get(0);
					int[] spanIndexes = (int[]) span.get(1);
					// A span {2, 3} merges columns 2 to 4 and marks them in flagVector.
					sheet.mergeCells(spanIndexes[0], rowCount, 
							spanIndexes[0] + (spanIndexes[1] - 1), rowCount);
					Label spanLabel = new Label(spanIndexes[0], rowCount, spanName, headerFormat);
					sheet.addCell(spanLabel);
					for (int k = spanIndexes[0]; k < spanIndexes[0] + spanIndexes[1]; k++ )
						flagVector[k] = true;
				}
				// Columns under no span are merged vertically so their header fills both rows.
				for (int j = 0; j < headerColumnCount; j++) {
					if (!flagVector[j])
						sheet.mergeCells(j, rowCount, j, rowCount + 1);
				}
				rowCount++;
			}
		}
		// Steps past the last header row; with no layers this returns rowCount + 1.
		rowCount++;
		return rowCount;
	}

	/**
	 * Writes one sheet row per model row starting at rowCount and returns the row after the last.
	 * Cell formats are built once per column before the loop.
	 */
	private int writeDataRows(WritableWorkbook workbook, WritableSheet sheet,
			TableModel model, int[] grandTotalVector, int[] recordsInGroup,
			boolean[] isText, String[][] formatMasks, int rowCount)
			throws WriteException {
		int colCount = model.getColumnCount();
		int rowItem = model.getRowCount();
		WritableCellFormat[] customFormats = new WritableCellFormat[colCount];
		// With no report data getFormatPatterns gives an empty array, so both fall back to
		// all-null arrays and every column uses the defaults.
		String[] numberFormats = formatMasks.length > 0 ? formatMasks[0] : new String[colCount];
		String[] dateformats = formatMasks.length > 1 ? formatMasks[1] : new String[colCount];
		for (int i = 0; i < colCount; i++) {
			// A date pattern wins over a number pattern, and a column with neither keeps a null
			// format.
			if (dateformats[i] != null) {
				DateFormat customDateFormat = new DateFormat(dateformats[i]);
				customFormats[i] = new WritableCellFormat(customDateFormat);
			} else {
				if (numberFormats[i] != null) {
					NumberFormat customNumberFormat = new NumberFormat(
							numberFormats[i]);
					customFormats[i] = new WritableCellFormat(customNumberFormat);
				}
			}
		}
		DateFormat defaultDateFormat = new DateFormat(SMDDefaults.getInstance().getReportDateFormat().toPattern());
		WritableCellFormat defaultDateFormat2 = new WritableCellFormat(defaultDateFormat);
		for (int i = 0; i < rowItem; i++) {
			for (int j = 0; j < colCount; j++) {
				WritableCell cell = null;
				Object edit_object = null;
				Object obj = model.getValueAt(i, j);
				// Checks run in this order: null gives a blank cell, and a Date becomes a date
				// cell even in a text column. Text columns then get a label with HTML stripped,
				// numbers a double cell, and anything else a plain label.
				if (obj == null)
					cell = new Blank(j, rowCount);
				else if (obj instanceof Date) {
					if (customFormats[j] != null)
						cell = new DateTime(j, rowCount, (Date) obj, customFormats[j]);
					else
						cell = new DateTime(j, rowCount, (Date) obj, defaultDateFormat2);
				}
				else if (isText[j]){
					cell = new Label(j, rowCount, SMDUtils.convertHTMLToText(Utils.getString(obj)));
				}
				else if (obj instanceof Number) {
					if (customFormats[j] != null)
						cell = new jxl.write.Number(j, rowCount, ((Number) obj).doubleValue(), customFormats[j]);
					else
						cell = new jxl.write.Number(j, rowCount, ((Number) obj).doubleValue());
				}
				else {
					cell = new Label (j, rowCount, Utils.getString(obj));
				}
				sheet.addCell(cell);
			}
			rowCount++;
		}
		return rowCount;
	}

	/**
	 * Returns numeric patterns in [0] and date patterns in [1], one slot per column, with null
	 * meaning no mask. A null report data returns an empty array, and writeDataRows then uses
	 * no masks.
	 */
	public static String[][] getFormatPatterns(ReportDetails reportDetails) {
		ReportData data = reportDetails.getReportData();
		if (data == null)
			return new String[0][];
		List columns = data.getColumns();
		List formatMasks = reportDetails.getAllFormatMasks();
		String[] numPatterns = new String[columns.size()];
		String[] dateTimePatterns = new String[columns.size()];
		for (int i = 0; i < columns.size(); i++) {
			ColumnData col = (ColumnData) columns.get(i);
			// Only columns whose class is exactly Number, not a subclass such as Integer, look for
			// a type 3 mask. The first mask whose column name matches the column's toString,
			// ignoring case, wins.
			if (col.getColumnClass().equals(Number.class)) {
				for (int j = 0; j < formatMasks.size(); j++) {
					FormatMask mask = (FormatMask) formatMasks.get(j);
					if (mask.getType() == 3)
						if (col.toString().equalsIgnoreCase(
								mask.getColumnName())) {
							numPatterns[i] = mask.createNumberFormatAsString();
							break;
						}
				}
			} else if (col.getColumnClass().equals(Date.class)) {
				for (int j = 0; j < formatMasks.size(); j++) {
					FormatMask mask = (FormatMask) formatMasks.get(j);
					if (mask.getType() == 10)
						if (col.toString().equalsIgnoreCase(mask.getColumnName())) {
							dateTimePatterns[i] = mask.getMaskValue();
							break;
						}
				}
			}
		}
		return new String[][] { numPatterns, dateTimePatterns };
	}
}
