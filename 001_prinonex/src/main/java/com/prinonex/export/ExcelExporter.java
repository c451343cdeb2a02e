/*
 * Writes report table data into Apache POI HSSF workbooks as .xls sheets styled from a
 * ReportTheme. setupPalette loads theme colors into fixed custom palette slots, and createFonts
 * builds a font array indexed by slot. Both run once per workbook, either inside writeWorkbook or
 * earlier through buildExportContext, so that several reports can share one workbook.
 * writeWorkbook then adds one sheet and lays out its rows top to bottom, passing a running row
 * number through writeTitleRow, writeColumnHeaders and writeDataRows. Styles and fonts refer to
 * colors only by palette index, so the index constants, the palette and the font array must stay
 * in step.
 */
package com.prinonex.export;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.ColumnData;
import com.prinonex.common.FormatMask;
import com.prinonex.common.ReportComment;
import com.prinonex.common.ReportData;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.ReportTheme;
import com.prinonex.common.RowStyle;
import com.prinonex.common.SMDFont;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.TotalValue;
import com.prinonex.common.Utils;
import com.prinonex.reporter.dialogs.ReportUtils;
import com.prinonex.reporter.table.ReportTotals;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.table.TableModel;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;

/**
 * Exports report data to .xls files formatted according to the given report theme
 * using Apache POI
 */
public class ExcelExporter {

	/**
	 * Shared instance, created on the first getInstance call and returned by every later call.
	 */
	private static ExcelExporter instance;

	public static ExcelExporter getInstance() {
		if (instance == null)
			instance = new ExcelExporter();

		return instance;
	}

	/**
	 * Custom palette slots. setupPalette writes a theme color into each slot, and styles and fonts
	 * refer to colors only through these numbers. Fill and font slots come in pairs: row style n
	 * uses fill 38 + 2n and font 39 + 2n, so style 3 uses slots 44 and 45, and the nine styles
	 * reach up to slot 55.
	 */
	private static final byte
			WHITE_INDEX = 8,
			WHITE_BORDER_INDEX = 8,
			BLACK_INDEX = 9,

			FONT_INDEX = 13,

			REPORT_TITLE_FILL_INDEX = 14,
			REPORT_TITLE_FONT_INDEX = 15,

			NOTE_FILL_INDEX = 16,
			NOTE_FONT_INDEX = 17,

			COMMENT_FILL_INDEX = 18,
			COMMENT_FONT_INDEX = 19,

			TABLE_HEADER_FILL_INDEX = 20,
			TABLE_HEADER_FONT_INDEX = 21,
			ODD_ROW_INDEX = 22,
			EVEN_ROW_INDEX = 23,

			GROUP_TOTAL_FILL_INDEX = 24,
			GROUP_TOTAL_FONT_INDEX = 25,
			REPORT_TOTAL_FILL_INDEX = 26,
			REPORT_TOTAL_FONT_INDEX = 27,
			EMPTY_LINE_FILL_INDEX = 28,
			EMPTY_LINE_FONT_INDEX = 29,

			GRIDLINES_INDEX = 30,

			// theme row style fill colors use the even indices 38, 40, ... 54
			ROW_STYLE_FILL_BASE_INDEX = 38,
			// theme row style font colors use the odd indices 39, 41, ... 55
			ROW_STYLE_FONT_BASE_INDEX = 39;

	/**
	 * Keys of the map built by buildExportContext and read back by writeWorkbook. A context passed
	 * to writeWorkbook should carry all three keys, because the show-header value is unboxed
	 * directly.
	 */
	public static final String
			WORKBOOK_KEY = "workbook",
			CELL_FONTS_KEY = "cell-fonts",
			SHOW_HEADER_KEY = "show-header";

	/**
	 * Prepares one workbook, or a new one when wb is null, with the theme palette and fonts.
	 * Several writeWorkbook calls given this map then add sheets that share them. The entries are
	 * put only after the palette and fonts succeed, so after a logged failure the map comes back
	 * empty.
	 */
	public Map<String, Object> buildExportContext(ReportDetails details, HSSFWorkbook wb) {
		Map<String, Object> ret = new HashMap<String, Object>();

		if (wb == null)
			wb = new HSSFWorkbook();

		try {
			ReportTheme theme = details.getReportTheme();
			// A missing theme falls back to a default ReportTheme, whose colors and fonts then
			// fill the palette.
			if (theme == null)
				theme = new ReportTheme();

			setupPalette(wb, theme);
			HSSFFont[] fonts = createFonts(wb, theme);

			ret.put(WORKBOOK_KEY, wb);
			ret.put(CELL_FONTS_KEY, fonts);
			ret.put(SHOW_HEADER_KEY, true);
		} catch (Exception x) {
			ClientLogger.logException(x);
		}

		return ret;
	}

	public HSSFWorkbook createWorkbook(ReportDetails details,
	                                   TableModel model,
	                                   int[] columnWidths,
	                                   int[] columnTypes,
	                                   int[] rowStyles,
	                                   int[][] cellStyles,
	                                   boolean[] stringColumns) throws IOException {
		// Passes no context, so each call builds its own new workbook holding a single sheet.
		return writeWorkbook(details, model, columnWidths, columnTypes, rowStyles, cellStyles, stringColumns, null);
	}

	public HSSFWorkbook writeWorkbook(ReportDetails details,
	                                  TableModel model,
	                                  int[] columnWidths,
	                                  int[] columnTypes,
	                                  int[] rowStyles,
	                                  int[][] cellStyles,
	                                  boolean[] stringColumns,
	                                  Map<String, Object> context) throws IOException {
		// Without a context these stay null and true, and the workbook, palette and fonts are
		// created below once the theme is known.
		HSSFWorkbook wb = null;
		HSSFFont[] fonts = null;
		boolean showHeader = true;
		if (context != null) {
			wb = (HSSFWorkbook) context.get(WORKBOOK_KEY);
			fonts = (HSSFFont[]) context.get(CELL_FONTS_KEY);
			showHeader = (Boolean) context.get(SHOW_HEADER_KEY);
		}

		try {
			ReportTheme theme = details.getReportTheme();
			if (theme == null)
				theme = new ReportTheme();

			// Holds the per-column number and date format strings. This is an empty array when the
			// report has no data, and writeDataRows then treats every column as unformatted.
			String[][] formats = getFormatStrings(details);

			String reportTitle = SMDUtils.convertHTMLToText(ReportUtils.getReportTitle(details));
			String reportName = details.getName();

			if (wb == null) {
				wb = new HSSFWorkbook();
				setupPalette(wb, theme);
				fonts = createFonts(wb, theme);
			}

			int rowNum = 0;

			// Derives the sheet name from the report name. Every character outside the regex class
			// (letters, digits, '|' and '^') becomes '_', and the result is cut to 25 characters.
			String sheetName = reportName.trim().replaceAll("[^a-zA-Z||^0-9]", "_");
			if (sheetName.length() > 25) {
				sheetName = sheetName.substring(0, 25);
			}
			// When the workbook already holds a sheet with this name, as when several reports
			// share one context, the suffixes .2, .3 and so on are tried on the base name until
			// one is free. For example, a second "Sales" becomes "Sales.2".
			int i = 2;
			String tentativeName = sheetName;
			while (wb.getSheet(sheetName) != null) {
				sheetName = tentativeName + "." + i;
				i++;
			}

			HSSFSheet s = wb.createSheet(sheetName);

			// see if we have a top comment
			ReportComment comment = details.getComments();

			// Location 1 puts the comment above everything else. Location 2 is written after the
			// data rows.
			if (comment != null && comment.getText() != null &&
					comment.getLocation() == 1) {
				writeTitleRow(wb, s, comment.getText(), model.getColumnCount(), null,
						COMMENT_FILL_INDEX, COMMENT_FONT_INDEX, rowNum++);
			}

			// write report title
			if (showHeader &&
					Utils.getBoolean(
							Utils.getFlagValue(details.getGeneralReportDefinition().getAdvanceOptions(), "EXPORT-REPORT-TITLE"), true)) {
				writeTitleRow(wb, s, reportTitle, model.getColumnCount(), theme.getReportHeaderFont(),
						REPORT_TITLE_FILL_INDEX, REPORT_TITLE_FONT_INDEX, rowNum++);
			}

			// write filter info
			String headerText = null;

			// The filter text is computed only when the report shows filters and the
			// EXPORT-REPORT-HEADER flag is not off. Layout style N places it above the column
			// headers, and style S places it below the data.
			if (ReportUtils.shouldShowFilter(details) &&
					Utils.getBoolean(
							Utils.getFlagValue(details.getGeneralReportDefinition().getAdvanceOptions(), "EXPORT-REPORT-HEADER"), true)) {
				headerText = SMDUtils.convertHTMLToText(ReportUtils.getReportInfoText(details));

				if (Utils.getString(headerText).trim().length() != 0 &&
						"N".equals(details.getGeneralReportDefinition().getLayoutStyle())) {
					writeTitleRow(wb, s, headerText, model.getColumnCount(), null,
							NOTE_FILL_INDEX, NOTE_FONT_INDEX, rowNum++);
				}
			}

			// write column headers
			if (Utils.getBoolean(
					Utils.getFlagValue(details.getGeneralReportDefinition().getAdvanceOptions(), "EXPORT-COLUMN-HEADER"), true)) {
				// The header writer returns the first row after its last header row, and that
				// value replaces rowNum.
				rowNum = writeColumnHeaders(details, wb, s, fonts, reportTitle, model, theme, columnWidths, rowNum++);
			}

			// write data rows
			rowNum = writeDataRows(wb, s, fonts, reportTitle, model, theme, columnWidths, columnTypes, rowStyles, cellStyles, stringColumns,
					formats, rowNum);

			// headerText is still null here unless the filter text was computed above, so this
			// below-table note is subject to the same flag checks.
			if (Utils.getString(headerText).trim().length() != 0 &&
					"S".equals(details.getGeneralReportDefinition().getLayoutStyle())) {
				writeTitleRow(wb, s, headerText, model.getColumnCount(), null,
						NOTE_FILL_INDEX, NOTE_FONT_INDEX, rowNum++);
			}

			if (comment != null && comment.getText() != null &&
					comment.getLocation() == 2) {
				writeTitleRow(wb, s, comment.getText(), model.getColumnCount(), null,
						COMMENT_FILL_INDEX, COMMENT_FONT_INDEX, rowNum++);
			}
		} catch (Exception x) {
			ClientLogger.logException(x);
			// a sheet that could not be written fails the export rather than saving a partial workbook
			throw new IOException(x);
		}

		return wb;
	}

// ----------------------------------------------------------------------------

	protected void writeTitleRow(HSSFWorkbook wb,
	                             HSSFSheet s,
	                             String value,
	                             int colSpan,
	                             SMDFont f,
	                             byte fillIndex,
	                             byte fontIndex,
	                             int rowNum) {
		// Writes one centered, wrapped line of text in column 0 and merges it across colSpan
		// columns, so colSpan must be at least 1. A theme font is used when f is given; otherwise
		// a bold default font takes the color at fontIndex. Each call adds a new cell style and
		// font to the workbook.
		HSSFRow r = s.createRow(rowNum);

		HSSFCellStyle style = wb.createCellStyle();
		style.setWrapText(true);
		style.setAlignment(HSSFCellStyle.ALIGN_CENTER);

		style.setFillForegroundColor((short) fillIndex);
		style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

		HSSFFont font = null;

		if (f != null)
			font = createFont(wb, f, fontIndex);
		else {
			font = wb.createFont();
			font.setColor((short) fontIndex);
			font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		}

		style.setFont(font);

		r.setHeightInPoints((float) 20.0);

		HSSFCell c = createCellAt(r, 0);
		c.setCellValue(new HSSFRichTextString(value));
		c.setCellStyle(style);

		s.addMergedRegion(
				new Region((short) rowNum, (short) 0,
						(short) rowNum, (short) (colSpan - 1)));
	}

	protected int writeColumnHeaders(ReportDetails details,
	                                 HSSFWorkbook wb,
	                                 HSSFSheet s,
	                                 HSSFFont[] fonts,
	                                 String reportTitle,
	                                 TableModel model,
	                                 ReportTheme theme,
	                                 int[] columnWidths,
	                                 int rowNum) {
		// Returns the row after the last header row. With no span layers, a header at row 2
		// returns 3. With one layer, the captions take row 2, the column names take row 3, and 4
		// is returned.
		int colCount = model.getColumnCount();
		HSSFCellStyle style = createFilledStyle(wb, TABLE_HEADER_FILL_INDEX,
				TABLE_HEADER_FONT_INDEX, createFont(wb, theme.getTableHeaderFont(), TABLE_HEADER_FONT_INDEX),
				theme.isShowGridlines(), theme.getGridlinesColor());

		HSSFRow r = s.createRow(rowNum);
		r.setHeightInPoints(16);

		// The average character width of the Swing label font, taken over the 52 ASCII letters,
		// converts pixel widths into POI units of 1/256 character. With charWidth 7, a 140-pixel
		// column becomes 140 * 256 / 7 = 5120, about 20 characters.
		JLabel label = new JLabel();
		FontMetrics metrics = label.getFontMetrics(((Font) UIManager.get("Label.font")));
		int charWidth = (int) Math.ceil(metrics.stringWidth("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz") * 1.0d / (26 * 2));

		// columnWidths must have at least colCount entries.
		for (int i = 0; i < colCount; i++) {
			HSSFCell c = createCellAt(r, i);
			c.setCellValue(new HSSFRichTextString(SMDUtils.convertHTMLToText(model.getColumnName(i)).trim()));
			c.setCellStyle(style);
			s.setColumnWidth((short) i, (short) Math.ceil(columnWidths[i] * 256.0 / charWidth));
		}

		// Each layer is a list of spans. Each span is a list holding the caption text and an int
		// array of start column, column count and group index, where group -1 means no theme
		// styling.
		List groupSpanLayers = ReportTotals.groupSpanLayers(details);
		if (groupSpanLayers != null && !groupSpanLayers.isEmpty()) {
			for (int sl = 0; sl < groupSpanLayers.size(); sl++) {
				List layer = (List) groupSpanLayers.get(sl);
				// the span captions go into the current row, the column names move to the row below
				HSSFRow nextRow = s.createRow(rowNum + 1);
				nextRow.setHeightInPoints(16.0f);
				for (int i = 0; i < colCount; i++) {
					HSSFCell c = nextRow.createCell((short) i);
					c.setCellValue(new HSSFRichTextString(SMDUtils.convertHTMLToText(model.getColumnName(i)).trim()));
					c.setCellStyle(style);
				}

				// Marks the columns covered by a span in this layer. The uncovered columns are
				// merged vertically with the row below.
				boolean[] ocupied = new boolean[colCount];
				for (int li = 0; li < layer.size(); li++) {
					List span = (List) layer.get(li);

					String text = (String) span.get(0);
					int[] spanDetails = (int[]) span.get(1);

					s.addMergedRegion(
							new Region(rowNum, (short) spanDetails[0],
									rowNum, (short) (spanDetails[0] + spanDetails[1] - 1)));
					// The caption goes into the span's first cell, which already exists because
					// this row was filled with header cells earlier.
					HSSFCell c = r.getCell((short) spanDetails[0]);
					c.setCellValue(new HSSFRichTextString(text));

					int group = spanDetails[2];
					// A group n span takes row style n colors (fill 38 + 2n, font 39 + 2n) and
					// font slot FONT_INDEX - 3 + n, which is 10 + n, the slot where createFonts
					// stored row style n's font. For example, group 2 gives slots 42 and 43 and
					// fonts[12].
					if (group != -1) {
						c.setCellStyle(createFilledStyle(wb, (byte) (ROW_STYLE_FILL_BASE_INDEX + group * 2),
								(byte) (ROW_STYLE_FONT_BASE_INDEX + group * 2), fonts[FONT_INDEX - 3 + group],
								theme.isShowGridlines(), theme.getGridlinesColor()));
					}

					for (int j = spanDetails[0]; j < spanDetails[0] + spanDetails[1]; j++) {
						ocupied[j] = true;
					}
				}

				// merge the columns not covered by a span with the row below
				for (int i = 0; i < colCount; i++) {
					if (!ocupied[i]) {
						s.addMergedRegion(
								new Region(rowNum, (short) i,
										rowNum + 1, (short) i));
					}
				}

				// The names row becomes the current row, so a further layer writes its captions
				// over these names and pushes the names one row lower again.
				r = nextRow;
				rowNum++;
			}
		}

		// Steps past the last header row written.
		rowNum++;

		return rowNum;
	}

	protected int writeDataRows(HSSFWorkbook wb,
	                            HSSFSheet s,
	                            HSSFFont[] fonts,
	                            String reportTitle,
	                            TableModel model,
	                            ReportTheme theme,
	                            int[] columnWidths,
	                            int[] columnTypes,
	                            int[] rowStyles,
	                            int[][] cellStyles,
	                            boolean[] stringColumns,
	                            String[][] formats,
	                            int rowNum) {
		// With this constant false, a cell's fill comes only from its row style or from a
		// TotalValue below.
		final boolean zebraStripes = false;

		final int COLUMN_COUNT = model.getColumnCount();
		final int ROW_COUNT = model.getRowCount();

		// Missing format rows become all-null arrays, so every column is then written without a
		// column format.
		final String[] NUMBER_FORMATS = formats.length > 0 ? formats[0] : new String[COLUMN_COUNT];
		final String[] DATE_FORMATS = formats.length > 1 ? formats[1] : new String[COLUMN_COUNT];

		HSSFDataFormat formatter = wb.createDataFormat();

		// Registers each column's format string once and keeps its index. A date format wins over
		// a number format for the same column. Columns with neither format keep 0, which is read
		// only when a format exists.
		short[] fmtIndex = new short[COLUMN_COUNT];
		for (int i = 0; i < COLUMN_COUNT; i++) {
			if (DATE_FORMATS[i] != null)
				fmtIndex[i] = formatter.getFormat(DATE_FORMATS[i]);
			else if (NUMBER_FORMATS[i] != null)
				fmtIndex[i] = formatter.getFormat(NUMBER_FORMATS[i]);
		}

		// Caches cell styles keyed by type, data format, alignment, fill and font. Cells that
		// match on all five share one HSSFCellStyle instead of each creating a new style.
		Map styles = new HashMap();
		for (int row = 0; row < ROW_COUNT; row++) {
			HSSFRow r = s.createRow(rowNum++);
			r.setHeightInPoints(16);

			for (int col = 0; col < COLUMN_COUNT; col++) {
				// A per-cell style index overrides the row's index, and -1 in both means no theme
				// row style. rowStyles and cellStyles must cover every model row and column.
				int rowStyleIndex = cellStyles[row][col];
				if (rowStyleIndex == -1)
					rowStyleIndex = rowStyles[row];

				String type = "UNKNOWN";
				short dataFormat = -1;

				Object value = model.getValueAt(row, col);
				HSSFCell c = createCellAt(r, col);
				// Writes the value first by its Java type: dates as dates, flagged string columns
				// as text with HTML removed, numbers and numeric TotalValues as doubles, and
				// anything else as text. The format checks below may then replace that value.
				if (value instanceof Date) {
					c.setCellValue((Date) value);
				} else if (stringColumns[col]) {
					c.setCellValue(new HSSFRichTextString(SMDUtils.convertHTMLToText(Utils.getString(value))));
				} else if (value instanceof Number || (value instanceof TotalValue && ((TotalValue) value).getValue() instanceof Number)) {
					c.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
					c.setCellValue(Utils.getDouble(value));
					type = "NUMBER";
					dataFormat = HSSFCell.CELL_TYPE_NUMERIC;
				} else
					c.setCellValue(new HSSFRichTextString(Utils.getString(value)));

				// A date-format column gets the date format even when the value arrived as text.
				// The text is parsed back with FormatMask.parseDate, and if that yields no Date
				// the cell keeps its text.
				if (DATE_FORMATS[col] != null) {
					type = "DATE";
					dataFormat = fmtIndex[col];

					/** convert the string value back into an actual date object **/
					if (!(value instanceof Date)) {
						Object val = null;
						val = FormatMask.parseDate(Utils.getString(value));
						if (val instanceof Date) {
							c.setCellValue((Date) val);
						}
					}
				} else if (NUMBER_FORMATS[col] != null) {
					// In number-format columns, text written above (as happens for columns that
					// getStringColumnFlags marks as strings) is parsed with Double.parseDouble. A
					// parse failure is printed and leaves the text cell as it is. A TotalValue is
					// converted only when it asks for formatting on export and is not excluded
					// from formatting.
					dataFormat = fmtIndex[col];

					/** convert the string value into a number **/
					try {
						/** check if there is format on export for TotalValue data **/
						if (value instanceof TotalValue) {
							TotalValue tv = (TotalValue) value;
							if (!Utils.checkNullEmpty(tv) && tv.isFormatOnExport() && !tv.isExcludeFormatting()) {
								c.setCellValue(Double.parseDouble(Utils.getString(value)));
								c.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
								type = "NUMBER";
							}
						} else {
							if (!Utils.checkNullEmpty(value) && !Utils.checkNullEmpty(Utils.getString(value))) {
								c.setCellValue(Double.parseDouble(Utils.getString(value)));
								c.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
								type = "NUMBER";
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				short align = -1;
				// Column type codes 16, 7 and 14 select left, right and centered alignment. Other
				// types keep -1 and so keep the centered default from createBorderedStyle.
				if (columnTypes[col] == 16)
					align = HSSFCellStyle.ALIGN_LEFT;
				else if (columnTypes[col] == 7)
					align = HSSFCellStyle.ALIGN_RIGHT;
				else if (columnTypes[col] == 14)
					align = HSSFCellStyle.ALIGN_CENTER;

				// With -1, the cell gets no fill pattern. A row style whose background is the
				// default also leaves the fill off.
				short bgIndex = -1;

				// check table row style first
				if (rowStyleIndex != -1 && !theme.getRowStyle(rowStyleIndex).isDefaultBackground())
					bgIndex = (short) (ROW_STYLE_FILL_BASE_INDEX + rowStyleIndex * 2);
				else if (zebraStripes)
					bgIndex = ((row % 2) == 0) ? ODD_ROW_INDEX : EVEN_ROW_INDEX;

				// index into the fonts array built by createFonts
				int fontIndex = rowStyleIndex == -1 ? 0 : 10 + rowStyleIndex;

				// check for alternative background/font colors
				if (value != null && value instanceof TotalValue) {
					// A TotalValue's own style overrides the row style when that style has a
					// non-default background. Otherwise the TotalValue's type picks the fill and
					// font: type 1 is a report total (fonts[1]), type 2 is a group total
					// (fonts[2]), and any other type uses the empty-line colors (fonts[3]). Either
					// way, any row style fill chosen above is replaced.
					int styleID = ((TotalValue) value).getStyle();
					if (styleID != -1 && !theme.getRowStyle(styleID).isDefaultBackground()) {
						bgIndex = (short) (ROW_STYLE_FILL_BASE_INDEX + styleID * 2);
						fontIndex = 10 + styleID;
					} else {
						if (((TotalValue) value).getType() == 1) {
							bgIndex = REPORT_TOTAL_FILL_INDEX;
							fontIndex = 1;
						} else if (((TotalValue) value).getType() == 2) {
							bgIndex = GROUP_TOTAL_FILL_INDEX;
							fontIndex = 2;
						} else {
							bgIndex = EMPTY_LINE_FILL_INDEX;
							fontIndex = 3;
						}
					}
				}

				// Two cells share a style only when all five parts match. For example, a date
				// column with format index 5, no alignment code and row style 3 with its own
				// background yields "DATE:5:-1:44:13".
				String sig = type + ":" + dataFormat + ":" + align + ":" + bgIndex + ":" + fontIndex;
				HSSFCellStyle style = (HSSFCellStyle) styles.get(sig);

				if (style == null) {
					style = createBorderedStyle(wb, theme.isShowGridlines(), theme.getGridlinesColor());

					// A dataFormat of -1 leaves the style's default format, and an align of -1
					// keeps the centered alignment set by createBorderedStyle.
					if (dataFormat != -1)
						style.setDataFormat(dataFormat);

					if (align != -1)
						style.setAlignment(align);

					if (bgIndex != -1) {
						style.setFillForegroundColor(bgIndex);
						style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
					}

					// fontIndex is 0-3 or 10 plus a style index; createFonts fills those slots for
					// styles 0-8.
					style.setFont(fonts[fontIndex]);

					style.setWrapText(false);

					if (zebraStripes)
						style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

					styles.put(sig, style);
				}

				c.setCellStyle(style);
			}
		}

		// rowNum now points one past the last data row.
		return rowNum;
	}

// ----------------------------------------------------------------------------

	private static HSSFCell createCellAt(HSSFRow r, int colNum) {
		// Narrows the column number to the short that this createCell overload takes.
		return r.createCell((short) colNum);
	}

	public HSSFCellStyle createFilledStyle(HSSFWorkbook wb,
	                                       byte colorIndex,
	                                       byte fontColorIndex,
	                                       HSSFFont f,
	                                       boolean showGridlines,
	                                       Color gridlinesColor) {
		// Adds a solid fill at colorIndex on top of a bordered, centered style and sets font f,
		// whose color was fixed when the font was created.
		HSSFCellStyle ret = createBorderedStyle(wb, showGridlines, gridlinesColor);
		ret.setFillForegroundColor((short) colorIndex);
		ret.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

		ret.setFont(f);

		return ret;
	}

	public HSSFCellStyle createBorderedStyle(HSSFWorkbook wb,
	                                         boolean showGridlines,
	                                         Color gridlinesColor) {
		// Each call adds a new style to the workbook, which is why writeDataRows reuses styles
		// through its signature cache.
		HSSFCellStyle ret = wb.createCellStyle();
		ret.setWrapText(false);
		ret.setAlignment(HSSFCellStyle.ALIGN_CENTER);

		// Thin borders in the gridlines palette slot are drawn only when gridlines are on and
		// their color is not white. Otherwise the cell has no borders.
		if (showGridlines && !Color.white.equals(gridlinesColor)) {
			ret.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			ret.setLeftBorderColor(GRIDLINES_INDEX);
			ret.setBorderRight(HSSFCellStyle.BORDER_THIN);
			ret.setRightBorderColor(GRIDLINES_INDEX);
			ret.setBorderTop(HSSFCellStyle.BORDER_THIN);
			ret.setTopBorderColor(GRIDLINES_INDEX);
			ret.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			ret.setBottomBorderColor(GRIDLINES_INDEX);
		}

		return ret;
	}

	// slots 0-3 hold the base, report total, group total and empty line fonts,
	// slots 10-18 the fonts of the nine theme row styles
	public HSSFFont[] createFonts(HSSFWorkbook wb, ReportTheme theme) {
		// Slots 4-9 are left null by this method. Each font's color is set to its own palette
		// slot, so setupPalette must load the matching colors for the theme colors to appear.
		HSSFFont[] fonts = new HSSFFont[19];

		int index = 0;
		fonts[index++] = createFont(wb, theme.getFont(),                  FONT_INDEX);
		fonts[index++] = createFont(wb, theme.getReportTotalFont(),       REPORT_TOTAL_FONT_INDEX);
		fonts[index++] = createFont(wb, theme.getGroupTotalFont(),        GROUP_TOTAL_FONT_INDEX);
		fonts[index++] = createFont(wb, theme.getEmptyLineFont(),         EMPTY_LINE_FONT_INDEX);

		// Row style i's font takes color slot 39 + 2i. For example, style 4 uses slot 47 and is
		// stored at fonts[14].
		for (int i = 0; i < 9; i++) {
			RowStyle rs = theme.getRowStyle(i);
			fonts[10 + i] = createFont(wb, rs.getFont(), (byte) (ROW_STYLE_FONT_BASE_INDEX + i * 2));
		}

		return fonts;
	}

	public static HSSFFont createFont(HSSFWorkbook wb,
	                                  SMDFont f,
	                                  int colorIndex) {
		HSSFFont ret = wb.createFont();
		// The color is a palette index, not an RGB value. The size is truncated to whole points,
		// and bold is only ever switched on here, never off.
		ret.setColor((short) colorIndex);

		ret.setFontName(f.getName());
		ret.setFontHeightInPoints((short) f.getSize());

		if (f.isBold()) ret.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		ret.setItalic(f.isItalic());

		return ret;

	}

	public void setupPalette(HSSFWorkbook wb, ReportTheme theme) {
		// Overwrites custom palette slots with the theme's colors. Because cells and fonts store
		// only indices, calling this again on the same workbook also recolors sheets already
		// written into it.
		HSSFPalette p = wb.getCustomPalette();
		setPaletteColor(p, WHITE_INDEX, Color.white);
		setPaletteColor(p, BLACK_INDEX, Color.BLACK);

		setPaletteColor(p, REPORT_TITLE_FILL_INDEX, theme.getReportHeaderBackground());
		setPaletteColor(p, REPORT_TITLE_FILL_INDEX, theme.getReportHeaderBackground());
		setPaletteColor(p, REPORT_TITLE_FONT_INDEX, theme.getReportHeaderFont().getForeground());

		setPaletteColor(p, NOTE_FILL_INDEX, Color.white);
		setPaletteColor(p, NOTE_FONT_INDEX, Color.black);

		// Comments always get a fixed light yellow fill, whatever the theme.
		setPaletteColor(p, COMMENT_FILL_INDEX, new Color(0xff, 0xff, 0xd2));
		setPaletteColor(p, COMMENT_FONT_INDEX, Color.black);

		setPaletteColor(p, TABLE_HEADER_FILL_INDEX, theme.getTableHeaderBackground());
		setPaletteColor(p, TABLE_HEADER_FONT_INDEX, theme.getTableHeaderFont().getForeground());
		setPaletteColor(p, ODD_ROW_INDEX, theme.getOddRowColor());
		setPaletteColor(p, EVEN_ROW_INDEX, theme.getEvenRowColor());

		setPaletteColor(p, GROUP_TOTAL_FILL_INDEX, theme.getGroupTotalBackground());
		setPaletteColor(p, GROUP_TOTAL_FONT_INDEX, theme.getGroupTotalFont().getForeground());
		setPaletteColor(p, REPORT_TOTAL_FILL_INDEX, theme.getReportTotalBackground());
		setPaletteColor(p, REPORT_TOTAL_FONT_INDEX, theme.getReportTotalFont().getForeground());
		setPaletteColor(p, EMPTY_LINE_FILL_INDEX, theme.getEmptyLineColor());
		setPaletteColor(p, EMPTY_LINE_FONT_INDEX, theme.getEmptyLineFont().getForeground());

		setPaletteColor(p, FONT_INDEX, theme.getFont().getForeground());

		setPaletteColor(p, GRIDLINES_INDEX, theme.getGridlinesColor());

		// Fills the paired slots 38 to 55 for row styles 0-8, matching the indices used in
		// createFonts, writeColumnHeaders and writeDataRows.
		for (int i = 0; i < 9; i++) {
			RowStyle rs = theme.getRowStyle(i);
			setPaletteColor(p, ROW_STYLE_FILL_BASE_INDEX + i * 2, rs.getBackground());
			setPaletteColor(p, ROW_STYLE_FONT_BASE_INDEX + i * 2, rs.getFont().getForeground());
		}
	}

	private void setPaletteColor(HSSFPalette p, int index, Color color) {
		// RGB components 0-255 are narrowed to byte as this POI call takes them. Values above 127
		// turn negative but keep the same bits; for example, 255 becomes -1.
		p.setColorAtIndex((short) index,
				(byte) color.getRed(),
				(byte) color.getGreen(),
				(byte) color.getBlue());
	}

	public static String[][] getFormatStrings(ReportDetails details) {
		// Returns two parallel arrays, number formats and then date formats, with one entry per
		// report column and null where no mask applies. With no report data it returns an empty
		// array.
		ReportData reportData = details.getReportData();
		if (reportData == null) {
			return new String[0][];
		}

		List fields = reportData.getColumns();

		List allFormats = details.getAllFormatMasks();

		String numberFormats[] = new String[fields.size()];
		String dateFormats[] = new String[fields.size()];

		ColumnData field;

		// A Number column takes the first type-3 mask whose column name matches the field's
		// toString(), ignoring case. A Date column takes the first matching type-10 mask. Columns
		// of other classes get no format.
		for (int i = 0; i < fields.size(); i++) {
			field = (ColumnData) fields.get(i);

			if (field.getColumnClass().equals(Number.class)) {
				for (int j = 0; j < allFormats.size(); j++) {
					FormatMask fmt = (FormatMask) allFormats.get(j);
					if (fmt.getType() == 3 &&
							field.toString().equalsIgnoreCase(fmt.getColumnName())) {
						numberFormats[i] = fmt.createNumberFormatAsString(true);
						break;
					}
				}
			} else if (field.getColumnClass().equals(Date.class)) {
				for (int j = 0; j < allFormats.size(); j++) {
					FormatMask fmt = (FormatMask) allFormats.get(j);
					if (fmt.getType() == 10 &&
							field.toString().equalsIgnoreCase(fmt.getColumnName())) {
						dateFormats[i] = fmt.createDateFormatAsStringForExcel();
						break;
					}
				}
			}
		}

		return new String[][]{numberFormats, dateFormats};
	}

	public static boolean[] getStringColumnFlags(List<ColumnData> columns, String[][] formats) {
		// Flags a column when it has either format or its class is Number. writeDataRows writes
		// the values of flagged columns as text unless they are Dates, and only columns with a
		// format convert them back. formats must hold both rows, as getFormatStrings returns for a
		// report with data, and columns must not be longer than those rows.
		if (formats == null)
			return null;

		boolean[] ret = new boolean[formats[0].length];
		for (int i = 0; i < formats[0].length; i++) {
			if (formats[0][i] != null || formats[1][i] != null)
				ret[i] = true;
		}

		// A null columns list skips this step and leaves the flags from the formats alone.
		for (int i = 0; columns != null && i < columns.size(); i++) {
			if (!ret[i]) {
				Class colType = columns.get(i).getColumnClass();
				if (Number.class.equals(colType))
					ret[i] = true;
			}
		}

		return ret;
	}
}
