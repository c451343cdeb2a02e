/*
 * Writes a report to an output stream in the requested format and builds file names for the
 * result. exportDetails first runs the pivot, chart and grouping steps in that order and settles
 * the output format. It then sends the work, by master-detail option, format and report type, to a
 * specialist exporter or to the table pipeline in this class. Table reports go through
 * exportTable, which writes tab-separated text, delimited text or an Excel workbook directly, or
 * builds a JFreeReport that exportJFreeReport renders as PDF, RTF, HTML or CSV. Composite reports
 * recurse: exportComposite runs each child through exportDetails as PDF and joins the pieces,
 * while fillWorkbook adds each child to one shared HSSFWorkbook. The remaining helpers turn report
 * names into sanitised file names and temp-file paths, taking the extension from getFileExtension.
 */
package com.prinonex.export;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.DataFormatException;
import com.prinonex.common.FormatMaskUtils;
import com.prinonex.common.HTMLTemplate;
import com.prinonex.common.PDFTemplate;
import com.prinonex.common.PDFUtils;
import com.prinonex.common.ParameterUtils;
import com.prinonex.common.RTFUtils;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.ReportTemplate;
import com.prinonex.common.SMDConstants;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.Utils;
import com.prinonex.common.WordTemplate;
import com.prinonex.common.XSLTemplate;
import com.prinonex.reporter.data.PivotManager;
import com.prinonex.reporter.dialogs.CompositeReportView;
import com.prinonex.reporter.dialogs.GraphicalExplorer;
import com.prinonex.reporter.dialogs.ReportUtils;
import com.prinonex.reporter.chart.ChartReportUtils2;
import com.prinonex.reporter.dialogs.export.DirectExporter;
import com.prinonex.reporter.dialogs.export.HtmlExporter;
import com.prinonex.reporter.dialogs.export.MasterDetailExporter;
import com.prinonex.reporter.dialogs.export.WordExporter;
import com.prinonex.reporter.dialogs.export.XmlExporter;
import com.prinonex.reporter.dialogs.export.XslExporter;
import com.prinonex.reporter.table.ReportTotals;
import com.prinonex.reporter.table.TableReportView2;
import com.prinonex.ui.IconLoader;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.jfree.report.Element;
import org.jfree.report.JFreeReport;
import org.jfree.report.modules.output.meta.MetaBandProducer;
import org.jfree.report.modules.output.meta.MetaElement;
import org.jfree.report.modules.output.pageable.base.PageableReportProcessor;
import org.jfree.report.modules.output.pageable.pdf.PDFOutputTarget;
import org.jfree.report.modules.output.table.base.LayoutCreator;
import org.jfree.report.modules.output.table.base.RawContent;
import org.jfree.report.modules.output.table.base.TableCreator;
import org.jfree.report.modules.output.table.csv.CSVTableProcessor;
import org.jfree.report.modules.output.table.html.HtmlFilesystem;
import org.jfree.report.modules.output.table.html.HtmlMetaBandProducer;
import org.jfree.report.modules.output.table.html.HtmlProcessor;
import org.jfree.report.modules.output.table.html.StreamHtmlFilesystem;
import org.jfree.report.modules.output.table.html.metaelements.HtmlTextMetaElement;
import org.jfree.report.modules.output.table.rtf.RTFProcessor;
import org.jfree.report.style.ElementStyleSheet;
import org.jfree.report.util.geom.StrictBounds;

/**
 * Used to export a report.
 */
public final class ReportExporter {

    /**
     * Every member is static; the private constructor keeps the class from being instantiated.
     */
    private ReportExporter() {

    }

    /**
     * Uses the report's own output format code and ignores the altered details that exportDetails
     * returns.
     */
    public static void exportReport(ReportDetails details, Map<String, Object> parameterMap,
            OutputStream outStream) throws Exception {
        ReportExporter.exportDetails(details, parameterMap, ReportUtils.getOutputFormatCode(details), outStream);
    }

    /**
     * Returns the grouped copy rather than the caller's details, with the format actually used
     * stored as a string in its MODIFIED_EXPORT_FORMAT context entry. If no branch below matches
     * the type and format, nothing is written, but the details are still returned.
     */
    @SuppressWarnings("unchecked")
    public static ReportDetails exportDetails(ReportDetails details, Map<String, Object> parameterMap, int format, OutputStream outStream) throws Exception {
        // The order matters. The pivot is applied to the incoming details, the chart step derives
        // from them, and the current grouping is applied last. Every branch below reads only the
        // grouped result, so the type it tests may differ from the caller's report type.
        PivotManager.applyPivot(details);
        ReportDetails alteredDetails2  = PivotManager.chartDetails(details);
        ReportDetails alteredDetails = GraphicalExplorer.applyCurrentGrouping(alteredDetails2);
      
        // The requested format is replaced by the default only when the altered type cannot
        // produce it and the alteration actually changed the details. An unsupported format on
        // unchanged details is passed on as requested.
        if (!ReportUtils.isOutputFormatSupported(alteredDetails.getType(), format) && !Utils.checkEquals(details, alteredDetails)) {
            //Revert to default format
            format = ReportUtils.getOutputFormatCode(alteredDetails);
        }
        // A format of -1 means no format was requested, so the default code of the altered details
        // is used.
        if (format == -1) {
            format = ReportUtils.getOutputFormatCode(alteredDetails);
        }
        // Stored as text, so format 2 becomes "2".
        alteredDetails.setContextInformation("MODIFIED_EXPORT_FORMAT", "" + format);
        int type = alteredDetails.getType();
        // The master-detail case with EXTRA_OPTIONS equal to "ALL_MD_CHILDS" is checked before any
        // format or type test. It reads TEMPLATE and CHILD_RECORDS from the parameter map and
        // writes bytes only for RTF or PDF. Any other format writes nothing.
        if (alteredDetails.isMasterDetailReport() && Utils.checkEqualsIgnoreNull(parameterMap.get("EXTRA_OPTIONS"), "ALL_MD_CHILDS")) {
            ReportTemplate template = (ReportTemplate) parameterMap.get("TEMPLATE");
            List childRecords = (List) parameterMap.get("CHILD_RECORDS");
            // TEMPLATE is cast to WordTemplate here, so a template of another class raises
            // ClassCastException.
            if (format == SMDConstants.REPORT_FORMAT_RTF) {
                outStream.write(WordExporter.buildBytes(alteredDetails, (WordTemplate) template, childRecords));
            } else if (format == SMDConstants.REPORT_FORMAT_PDF) {
                outStream.write(MasterDetailExporter.buildBytes(alteredDetails, template, childRecords));
            }
        } else if (3 == format) {
            // Format 3 goes to XmlExporter whatever the report type, because this test comes
            // before every type test below.
            XmlExporter.exportTo(alteredDetails, outStream, format);
        } else if (SMDUtils.isTableReport(type) || 39 == type) {
            // Table reports and type 39 share exportWithFormat, which always includes the title.
            exportWithFormat(alteredDetails, format, outStream);
        } else if (SMDUtils.isChartReport(type)) {
            // Chart reports are rendered once as image bytes. PNG goes straight to the stream, PDF
            // and RTF wrap the buffered bytes in a document, and any other format writes nothing.
            if (format == SMDConstants.REPORT_FORMAT_PNG) {
                ChartReportUtils2.renderReport(null, alteredDetails, outStream);
            } else if (format == SMDConstants.REPORT_FORMAT_PDF) {
                // The PDF and RTF wrappers take a whole byte array, so the image is buffered in
                // memory first.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ChartReportUtils2.renderReport(null, alteredDetails, bos);
                PDFUtils.writeImageAsPDF(outStream, bos.toByteArray());
            } else if (format == SMDConstants.REPORT_FORMAT_RTF) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ChartReportUtils2.renderReport(null, alteredDetails, bos);
                RTFUtils.writeImageAsRTF(outStream, bos.toByteArray());
            }
        } else if (5 == type) {
            // TEMPLATE must be a PDFTemplate, and CHILD_REPORTS, when present, a map from name to
            // child details.
            MasterDetailExporter.exportTo(alteredDetails, (PDFTemplate) parameterMap.get("TEMPLATE"),
                    (Map<String, ReportDetails>) parameterMap.get("CHILD_REPORTS"), outStream);
        } else if (6 == type) {
            // TEMPLATE must be an HTMLTemplate; the format is passed through to HtmlExporter.
            HtmlExporter.exportTo(alteredDetails, (HTMLTemplate) parameterMap.get("TEMPLATE"), outStream, format);
        } else if (10 == type || 9 == type) {
            // Both of these types write through DirectExporter using the same format code.
            DirectExporter.write(alteredDetails, outStream, format);
        } else if (7 == type) {
            // TEMPLATE must be an XSLTemplate for this type.
            XslExporter.exportTo(alteredDetails, (XSLTemplate) parameterMap.get("TEMPLATE"), outStream, format);
        } else if (8 == type) {
            XmlExporter.exportTo(alteredDetails, outStream, format);
        } else if (32 == type) {
            // Uses the same TEMPLATE and CHILD_REPORTS keys as type 5, but TEMPLATE must be a
            // WordTemplate.
            WordExporter.exportTo(alteredDetails, (WordTemplate) parameterMap.get("TEMPLATE"),
                    (Map<String, ReportDetails>) parameterMap.get("CHILD_REPORTS"), outStream);
        } else if (4 == type) {
            // Empty children are dropped first. Excel then collects the remaining children into
            // one workbook, and every other format goes through the PDF concatenation in
            // exportComposite.
            Map<String, ReportDetails> filteredReportMap = CompositeReportView.
                    filterEmptyReports(alteredDetails, alteredDetails.getChildReportMap());
            if (format == SMDConstants.REPORT_FORMAT_EXCEL) {
                ReportExporter.exportWorkbook(alteredDetails, filteredReportMap, outStream);
            } else {
                ReportExporter.exportComposite(alteredDetails, filteredReportMap, outStream);
            }
        } else if (SMDUtils.isGraphReport(type)) {
            // Handled the same way as chart reports, but the image comes from
            // ReportUtils.writeReportView.
            if (format == SMDConstants.REPORT_FORMAT_PNG) {
                ReportUtils.writeReportView(null, alteredDetails, outStream);
            } else if (format == SMDConstants.REPORT_FORMAT_PDF) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ReportUtils.writeReportView(null, alteredDetails, bos);
                PDFUtils.writeImageAsPDF(outStream, bos.toByteArray());
            } else if (format == SMDConstants.REPORT_FORMAT_RTF) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ReportUtils.writeReportView(null, alteredDetails, bos);
                RTFUtils.writeImageAsRTF(outStream, bos.toByteArray());
            }
        }
        return alteredDetails;
    }

    /**
     * The format only picks the DPI through getDpi. The -1 is passed unchanged to
     * computeColumnWidths.
     */
    public static int[] getLayoutWidths(ReportDetails details, int format) {
        return TableReportView2.computeColumnWidths(details, getDpi(format), -1);
    }

    /**
     * Returns 150 for every format; the Excel branch assigns the same value.
     */
    public static int getDpi(int format) {
        int DPI = 150;
        if (format == SMDConstants.REPORT_FORMAT_EXCEL) {
            DPI = 150;
        }
        return DPI;
    }

    /**
     * Exports the given report to the destination provided given format.
     *
     * @param details report to export
     * @param destFormat output format code
     * @param outStream destination stream
     * @throws DataFormatException
     * @throws IOException
     */
    public static void exportWithFormat(ReportDetails details, int destFormat, OutputStream outStream) throws DataFormatException,
            IOException {
        // Always includes the title; call exportTable directly to leave it out.
        exportTable(details, destFormat, true, outStream);
    }

    /**
     * Exports table report to the destination provided.
     *
     * @param details report to export
     * @param destFormat output format code
     * @param includeTitle whether the report title is included
     * @param outStream destination stream
     * @throws DataFormatException
     * @throws IOException
     */
    public static void exportTable(ReportDetails details, int destFormat, boolean includeTitle,
            OutputStream outStream) throws DataFormatException, IOException {

        // Column names are taken from the format masks before any branch, although the text, token
        // and Excel branches do not use them.
        List<String> columnNames = FormatMaskUtils.getFormattedColumnNames(details);

        //Title
        String title = "";
        // With includeTitle false the title stays "" and is still handed to the text export and
        // the report builder.
        if (includeTitle) {
            title = ReportUtils.getReportTitle(details);
        }
        // One flag per column. A flagged column has its HTML converted to text in the text and
        // delimited exports, so the array must be at least as long as the model's column count.
        boolean formattedColumns[] = ReportTotals.getFlaggedColumns(details);

        // Text, token and Excel return early and never build a JFreeReport. Every other format
        // falls through to the JFreeReport path below.
        if (destFormat == SMDConstants.REPORT_FORMAT_TEXT) {
            // The model returned here is cast to DefaultTableModel, so it must be of that class.
            TableModel tableModel = (TableModel) TableReportView2.getDefaultTableModel(details);
            exportTextTable(details, title, (DefaultTableModel) tableModel, formattedColumns, outStream);
            return;
        }

        if (destFormat == SMDConstants.REPORT_FORMAT_TOKEN) {
            DefaultTableModel tableModel = TableReportView2.createTableModel(details, true, null, true, false);
            exportDelimitedText(details, tableModel, formattedColumns, outStream);
            return;
        }

        if (destFormat == SMDConstants.REPORT_FORMAT_EXCEL) {
            exportExcel(details, outStream);
            return;
        }
        // Two models are built: tableModel supplies the cell data to the report, while model is
        // used only to work out the per-row level and colour styles.
        DefaultTableModel tableModel = TableReportView2.createTableModel(details, true, false);
        TableModel model = TableReportView2.getTableModel(details, false);
        int[] filters = ReportTotals.computeRowLevelStyles(details, model);
        int[][] rowLevelStyles = ReportTotals.computeRowColorStyles(details, model);
        int[] columnWidths = getLayoutWidths(details, destFormat);
        int[] columnStyles = ReportTotals.getDefaultColumnStyles(details);
        int digits = ReportTotals.getDecimalPlaces(details);

        JFreeReport jfreeReport = null;
        // When the filter is shown, the info text and image go into the report.
        // getReportInfoImages must return the Image at index 0 and an Integer at index 1. Without
        // the filter, both are passed as null and the integer as 0.
        if (ReportUtils.shouldShowFilter(details)) {
            List<?> list = ReportUtils.getReportInfoImages(details);
            jfreeReport = ReportBuilder.buildReport(details, title, tableModel, columnNames, destFormat, details.getReportTheme(),
                    filters, rowLevelStyles, columnWidths, columnStyles,
                    formattedColumns, details.getGeneralReportDefinition().getOutputOrientation(), ReportUtils.getReportInfoText(details),
                    (Image) list.get(0), details.getGeneralReportDefinition().getLayoutStyle(), ((Integer) list.get(1)).intValue(),
                    details.getTableReportDefinition().isPageHeader(),
                    details.getTableReportDefinition().isInfoPageHeader(),
                    null, null, 0, digits, ReportTotals.groupSpanLayers(details));
        } else {
            jfreeReport = ReportBuilder.buildReport(details, title, tableModel, columnNames, destFormat, details.getReportTheme(),
                    filters, rowLevelStyles, columnWidths, columnStyles,
                    formattedColumns, details.getGeneralReportDefinition().getOutputOrientation(), null, null,
                    details.getGeneralReportDefinition().getLayoutStyle(), 0,
                    details.getTableReportDefinition().isPageHeader(),
                    details.getTableReportDefinition().isInfoPageHeader(), null,
                    null, 0, digits, ReportTotals.groupSpanLayers(details));
        }

        // A format with no case in exportJFreeReport leaves the stream empty, even though the
        // report has been built.
        exportJFreeReport(jfreeReport, destFormat, outStream);
    }

    public static void exportJFreeReport(JFreeReport jfreeReport, int destFormat, OutputStream outStream) throws IOException {
        // Only PDF, RTF, HTML and CSV have cases; any other code returns without writing.
        switch (destFormat) {
            case SMDConstants.REPORT_FORMAT_PDF:
                exportPdf(jfreeReport, outStream);
                break;
            case SMDConstants.REPORT_FORMAT_RTF:
                exportRtf(jfreeReport, outStream);
                break;
            case SMDConstants.REPORT_FORMAT_HTML:
                exportHtml(jfreeReport, outStream);
                break;
            case SMDConstants.REPORT_FORMAT_CSV:
                exportCsv(jfreeReport, outStream);
                break;
        }
    }

    /**
     * Streams a single HTML page into outStream.
     */
    public static void exportHtml(JFreeReport jfreeReport, OutputStream outStream) throws IOException {
        try {
            HtmlProcessor htmlProcessor = new HtmlProcessor(jfreeReport) {
                // ReportBuilder marks the texts that are already HTML with SMD_REPORT_INFO: such a
                // text is written as it is, without the marker; any other text is escaped.
                protected MetaBandProducer createMetaBandProducer() {
                    return new HtmlMetaBandProducer(isGenerateXHTML(), isUseDeviceIndependentImageSize()) {
                        protected MetaElement createTextCell(Element e, long x, long y) {
                            final String text = String.valueOf(e.getValue());
                            if (!text.startsWith("SMD_REPORT_INFO")) {
                                return super.createTextCell(e, x, y);
                            }
                            // The raw cell keeps the element's bounds and text style, so it is
                            // laid out like any other cell; only its output is changed. For
                            // example, "SMD_REPORT_INFO<b>x</b>" is written as "<b>x</b>".
                            MetaElement cell = new HtmlTextMetaElement(new RawContent((StrictBounds) e.getStyle().getStyleProperty(ElementStyleSheet.BOUNDS), text),
                                    createStyleForTextElement(e, x, y), isGenerateXHTML()) {
                                public void write(PrintWriter pout, HtmlFilesystem filesystem, boolean embedded) {
                                    pout.write(text.substring("SMD_REPORT_INFO".length()));
                                }
                            };
                            // The element's name is copied onto the replacement cell so it carries
                            // the same name a standard cell would.
                            cell.setName(e.getName());
                            return cell;
                        }
                    };
                }
            };
            // Non-strict layout is used here, as in the CSV and RTF processors.
            htmlProcessor.setStrictLayout(false);
            // StreamHtmlFilesystem sends the generated page to the one output stream.
            htmlProcessor.setFilesystem(new StreamHtmlFilesystem(outStream));
            htmlProcessor.processReport();
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }

    }

    /**
     * Writes tab-separated text. The title line and the header line each depend on an
     * advanced-option flag that defaults to true. Values are written as they are, with no quoting.
     */
    public static void exportTextTable(ReportDetails details, String title, TableModel tableModel,
            boolean formattedColumns[], OutputStream outStream) throws IOException {
        StringBuffer buffer = new StringBuffer();

        //Report Name
        if (Utils.getBoolean(Utils.getFlagValue(details.getGeneralReportDefinition().getAdvanceOptions(),
                "EXPORT-REPORT-TITLE"), true)) {
            buffer.append(title);
            buffer.append("\n");
        }

        // col is declared out here so the header loop and the data loop share one variable.
        int col = 0;
        //Column Header
        if (Utils.getBoolean(Utils.getFlagValue(details.getGeneralReportDefinition().getAdvanceOptions(),
                "EXPORT-COLUMN-HEADER"), true)) {
            for (col = 0; col < tableModel.getColumnCount(); col++) {
                if (col != 0) {
                    buffer.append("\t");
                }
                buffer.append(tableModel.getColumnName(col));
            }
            buffer.append("\n");
        }

        int rowCount = tableModel.getRowCount();
        int colCount = tableModel.getColumnCount();
        // A newline goes between rows only, so the last row has none while the header line always
        // ends with one. For example, two columns A and B with rows 1,2 and 3,4 give
        // "A\tB\n1\t2\n3\t4".
        for (int row = 0; row < rowCount; row++) {
            if (row != 0) {
                buffer.append("\n");
            }
            for (col = 0; col < colCount; col++) {
                if (col != 0) {
                    buffer.append("\t");
                }
                // A flagged column has its HTML converted to plain text first.
                if (formattedColumns[col]) {
                    buffer.append(SMDUtils.convertHTMLToText(Utils.getString(tableModel.getValueAt(row, col))));
                } else {
                    buffer.append(Utils.getString(tableModel.getValueAt(row, col)));
                }
            }
        }
        // Encoded with the platform's default charset.
        outStream.write(buffer.toString().getBytes());
    }

    /**
     * Unlike exportTextTable, this never writes a title line. The separator is the default export
     * token unless EXPORT-TOKEN is set to a non-empty value. The word "TAB", in any case, becomes
     * a real tab.
     */
    public static void exportDelimitedText(ReportDetails details, TableModel tableModel,
            boolean formattedColumns[], OutputStream outStream) throws IOException {
        String token = SMDDefaults.getInstance().getDefaultExportToken();
        String localToken = Utils.getFlagValue(details.getGeneralReportDefinition().getAdvanceOptions(), "EXPORT-TOKEN");
        if (!Utils.checkNullEmpty(localToken)) {
            token = localToken;
        }
        if (Utils.checkEqualsIgnoreNullAndCase(token, "TAB")) {
            token = "\t";
        }
        StringBuffer buffer = new StringBuffer();

        //Column Header
        if (Utils.getBoolean(Utils.getFlagValue(details.getGeneralReportDefinition().getAdvanceOptions(),
                "EXPORT-COLUMN-HEADER"), true)) {
            for (int col = 0; col < tableModel.getColumnCount(); col++) {
                if (col != 0) {
                    buffer.append(token);
                }
                // Header names are quoted by the same rule as the values.
                buffer.append(quoteCsvField(tableModel.getColumnName(col), token));
            }
            buffer.append("\n");
        }

        int rowCount = tableModel.getRowCount();
        int colCount = tableModel.getColumnCount();
        for (int row = 0; row < rowCount; row++) {
            if (row != 0) {
                buffer.append("\n");
            }
            for (int col = 0; col < colCount; col++) {
                if (col != 0) {
                    buffer.append(token);
                }
                if (formattedColumns[col]) {
                    // As in the text export, flagged columns are stripped of HTML before quoting.
                    buffer.append(quoteCsvField(SMDUtils.convertHTMLToText(Utils.getString(tableModel.getValueAt(row, col))), token));
                } else {
                    buffer.append(quoteCsvField(Utils.getString(tableModel.getValueAt(row, col)), token));
                }
            }
        }
        // Encoded with the platform's default charset, as in the text export.
        outStream.write(buffer.toString().getBytes());
    }

    /**
     * A field is quoted only when it contains the separator or a double quote, and inner quotes
     * are doubled. For example, with the token "," the value a,"b" becomes "a,""b""". Line breaks
     * alone do not cause quoting. str must not be null.
     */
    private static String quoteCsvField(String str, String token) {
        boolean quote = false;
        boolean hasToken = str.indexOf(token) != -1;
        if (hasToken) {
            quote = true;
        }
        boolean hasQuote = str.indexOf("\"") != -1;
        if (hasQuote) {
            quote = true;
            str = Utils.replace(str, "\"", "\"\"");
        }
        if (quote) {
            str = "\"" + str + "\"";
        }
        return str;
    }

    /**
     * The stream is not closed here; that is left to the caller.
     */
    public static void exportCsv(JFreeReport jfreeReport, OutputStream outStream) throws IOException {
        try {
            CSVTableProcessor csvTableProcessor = new CSVTableProcessor(jfreeReport);
            csvTableProcessor.setStrictLayout(false);
            PrintWriter writer = new PrintWriter(outStream);
            csvTableProcessor.setWriter(writer);
            csvTableProcessor.processReport();
            // PrintWriter buffers its output, so without this flush part of the CSV could stay in
            // the writer and never reach outStream.
            writer.flush();
        } catch (Exception e) {
            ClientLogger.logException(e);
            throw new IOException(e.getMessage());
        }
    }

    /**
     * The processor writes RTF straight to the caller's stream; failures are logged and rethrown
     * as IOException.
     */
    public static void exportRtf(JFreeReport jfreeReport, OutputStream outStream) throws IOException {
        try {
            RTFProcessor rtfProcessor = new RTFProcessor(jfreeReport);
            rtfProcessor.setStrictLayout(false);
            rtfProcessor.setOutputStream(outStream);
            rtfProcessor.processReport();
        } catch (Exception e) {
            ClientLogger.logException(e);
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Replaces the processor's content creator with a SheetTableCreator built from the layout
     * creator's sheet layouts, the processor's output stream, and the given content and
     * properties.
     */
    public static void exportRtfWithContent(JFreeReport jfreeReport, final Object content, final Map<String, Object> properties) throws IOException {
        try {
            RTFProcessor rtfProcessor = new RTFProcessor(jfreeReport) {

                protected TableCreator createContentCreator() {
                    LayoutCreator lc = getLayoutCreator();
                    return new SheetTableCreator(lc.getSheetLayoutCollection(), getOutputStream(), content, properties);
                }
            };
            rtfProcessor.setStrictLayout(false);
            rtfProcessor.setOutputStream(null);
            rtfProcessor.processReport();
        } catch (Exception e) {
            ClientLogger.logException(e);
            throw new IOException(e.getMessage());
        }
    }

    /**
     * "Identity-H" is the PDF identity encoding for horizontal text, which addresses glyphs by
     * code so non-Latin characters can be embedded. The target must be opened before processing
     * and closed afterwards to complete the document.
     */
    public static void exportPdf(JFreeReport jfreeReport, OutputStream outStream) throws IOException {
        try {
            PDFOutputTarget target = new PDFOutputTarget(outStream);
            target.setFontEncoding("Identity-H");
            target.open();
            PageableReportProcessor proc = new PageableReportProcessor(jfreeReport);
            proc.setOutputTarget(target);
            proc.processReport();
            target.close();
        } catch (Exception e) {
            ClientLogger.logException(e);
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Builds one PDF from an optional title page plus each child, taken in sequence order. The
     * arrays have one slot more than there are children, and children are stored after the title
     * page's slot. Without a title page the children start at slot 0 and the final slot stays
     * null.
     */
    public static void exportComposite(ReportDetails details, Map<String, ReportDetails> reportMap, OutputStream outStream) throws Exception {
        Object keyArray[] = reportMap.keySet().toArray();
        CompositeReportView.sortBySequence(keyArray, reportMap);
        byte byteArray[][] = new byte[keyArray.length + 1][];
        String titles[] = new String[keyArray.length + 1];
        ByteArrayOutputStream titlePdfImageStream = new ByteArrayOutputStream();
        ByteArrayOutputStream titleImageStream = new ByteArrayOutputStream();
        // The first title image is cast to BufferedImage, written as PNG, and then wrapped as a
        // one-image PDF.
        IconLoader.writeImagePng((BufferedImage) ReportUtils.getReportTitleImages(details).get(0), titleImageStream);
        PDFUtils.writeImageAsPDF(titlePdfImageStream, titleImageStream.toByteArray());
        boolean isTitlePresent = false;
        // toByteArray never returns null, so the length test alone decides whether a title page is
        // added.
        if (titlePdfImageStream.toByteArray() != null && titlePdfImageStream.toByteArray().length > 0) {
            isTitlePresent = true;
            byteArray[0] = titlePdfImageStream.toByteArray();
            titles[0] = SMDResourceBundle.getInstance().getLabel("ExportManager.CompositeReportTitle");
        }
        int offset = 0;
        if (isTitlePresent) {
            offset = 1;
        }
        for (int i = 0; i < keyArray.length; i++) {
            ReportDetails rptDetails = reportMap.get((String) keyArray[i]);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Each child is exported as PDF (format 2) with an empty parameter map, so children must
            // not need the master/detail options. A child that is itself a composite recurses
            // through this method.
            exportDetails(rptDetails, new HashMap<String, Object>(), 2, bos);
            byteArray[i + offset] = bos.toByteArray();
            titles[i + offset] = rptDetails.getName();
        }
        // The page-break setting chooses between the two concatenations; both receive the TOC
        // flag, the composite's name and the titles in slot order.
        if (details.getCompositeReportDefinition().isPageBreaks()) {
            PDFUtils.concatPDF(outStream, byteArray, details.getCompositeReportDefinition().isShowTOC(), details.getName(), titles);
        } else {
            PDFUtils.concatPDFWithNoBreak(outStream, byteArray, details.getCompositeReportDefinition().isShowTOC(), details.getName(), titles);
        }
    }

    /**
     * The SIMPLE_EXCEL_EXPORT flag chooses SimpleExcelExporter. Otherwise a full workbook is built
     * with an empty context, which makes createWorkbook start a new workbook.
     */
    public static void exportExcel(ReportDetails details, OutputStream outStream) throws IOException, DataFormatException {
        boolean simpleSave = Utils.getBoolean(Utils.getFlagValue(details.getGeneralReportDefinition().getAdvanceOptions(), "SIMPLE_EXCEL_EXPORT"));
        if (simpleSave) {
            exportSimpleExcel(details, outStream);
        } else {
            createWorkbook(details, new HashMap()).write(outStream);
        }
    }

    /**
     * A report with no data is exported as an empty 0 by 0 model.
     */
    private static void exportSimpleExcel(ReportDetails details, OutputStream outStream) throws DataFormatException {
        TableModel tableModel = null;
        String columnFormats[][] = ExcelExporter.getFormatStrings(details);
        if (details.getReportData() != null) {
            tableModel = TableReportView2.createTableModel(details, true, ExcelExporter.getStringColumnFlags(details.getReportData().getColumns(), columnFormats), true);
        } else {
            tableModel = new DefaultTableModel(0, 0);
        }
        int dpi = 6;
        int[] columnWidths = getLayoutWidths(details, dpi);
        int[] columnStyles = ReportTotals.getDefaultColumnStyles(details);

        List<String> columnNames = new ArrayList<String>();
        // Column names come from the model, not from the format masks used by exportTable.
        for (int col = 0; col < tableModel.getColumnCount(); col++) {
            columnNames.add(tableModel.getColumnName(col));
        }

        boolean[] booleanArray = ReportTotals.getFlaggedColumns(details);
        // Memory is cleaned before the export starts, and the message marks in the log that the
        // simple path was taken.
        ClientLogger.cleanMemory(true);
        ClientLogger.logMessage("Using simple excel save option");
        SimpleExcelExporter.getInstance().exportToExcel(details, tableModel, columnNames, columnWidths, columnStyles, booleanArray, outStream);
    }

    /**
     * With null details, this returns the context's "workbook" entry, or null when the context is
     * empty. Otherwise the context must not be null. When it holds a "workbook", the report is
     * written into that workbook; when it does not, a new workbook is created.
     */
    public static HSSFWorkbook createWorkbook(ReportDetails details, Map<String, Object> context) throws IOException, DataFormatException {
        if (details == null) {
            if (!Utils.checkNullEmpty(context)) {
                return (HSSFWorkbook) context.get("workbook");
            }
            return null;
        }
        String columnFormats[][] = ExcelExporter.getFormatStrings(details);
        TableModel model = TableReportView2.getTableModel(details, false);
        DefaultTableModel tableModel = null;

        int rowLevelStyles[] = null;
        int colorStyles[][] = null;
        boolean[] booleanArray = null;
        // Without report data, every styling array is empty and the model is 0 by 0, so the
        // workbook gets no data rows.
        if (details.getReportData() != null) {
            tableModel = TableReportView2.createTableModel(details, true, ExcelExporter.getStringColumnFlags(details.getReportData().getColumns(), columnFormats), true);
            rowLevelStyles = ReportTotals.computeRowLevelStyles(details, model);
            colorStyles = ReportTotals.computeRowColorStyles(details, model);
            booleanArray = ReportTotals.getFlaggedColumns(details);
        } else {
            tableModel = new DefaultTableModel(0, 0);
            rowLevelStyles = new int[0];
            colorStyles = new int[0][0];
            booleanArray = new boolean[0];
        }
        int dpi = 6;
        int[] columnWidths = getLayoutWidths(details, dpi);
        int[] columnStyles = ReportTotals.getDefaultColumnStyles(details);
        HSSFWorkbook wb = null;
        if ((HSSFWorkbook) context.get("workbook") != null) {
            wb = ExcelExporter.getInstance().writeWorkbook(details, tableModel, columnWidths, columnStyles, rowLevelStyles, colorStyles, booleanArray, context);
        } else {
            wb = ExcelExporter.getInstance().createWorkbook(details, tableModel, columnWidths, columnStyles, rowLevelStyles, colorStyles, booleanArray);
        }
        return wb;
    }

    /**
     * Starts a new workbook, fills it from the child map and writes it out in one pass.
     */
    public static void exportWorkbook(ReportDetails details, Map<String, ReportDetails> reportMap, OutputStream outStream) throws Exception {
        HSSFWorkbook workbook = new HSSFWorkbook();
        fillWorkbook(details, reportMap, workbook).write(outStream);
    }

    /**
     * A null workbook is replaced by a new one. The export context is built once per call and
     * shared by all children at this level. A child of type 4 recurses with its own filtered child
     * map into the same workbook, which builds a fresh context for that level.
     */
    public static HSSFWorkbook fillWorkbook(ReportDetails details, Map<String, ReportDetails> reportMap, HSSFWorkbook workbook) throws Exception {
        if (workbook == null) {
            workbook = new HSSFWorkbook();
        }
        Map<String, Object> context = ExcelExporter.getInstance().buildExportContext(details, workbook);
        //Rearrange list with sorting on sequence
        Object keyArray[] = reportMap.keySet().toArray();
        CompositeReportView.sortBySequence(keyArray, reportMap);
        for (int i = 0; i < keyArray.length; i++) {
            ReportDetails rptDetails = reportMap.get((String) keyArray[i]);
            if (rptDetails.getType() == 4) {
                fillWorkbook(rptDetails, CompositeReportView.filterEmptyReports(rptDetails, rptDetails.getChildReportMap()), workbook);
            } else {
                createWorkbook(rptDetails, context);
            }
        }
        return workbook;
    }

    /**
     * Uses the report's default output format to pick the extension.
     */
    public static String buildFileName(ReportDetails details, Map<String, Object> parameters) {
        return buildFileNameForType(details, ReportUtils.getOutputFormatCode(details), parameters);
    }

    public static String buildFileNameForType(ReportDetails details, int format, Map<String, Object> parameters) {
        return buildFileNameWithParams(details, getFileExtension(format), parameters);
    }

    /**
     * The FILE-NAME advanced option takes precedence over the report name. If token replacement
     * fails, the error is logged and the name is kept unreplaced. Characters outside letters,
     * digits, '|' and '^' become underscores, so "Q1 Sales-2" with ".pdf" gives "Q1_Sales_2.pdf".
     */
    public static String buildFileNameWithParams(ReportDetails details, String extension, Map<String, Object> parameters) {
        String advanceFileName = Utils.getFlagValue(details.getGeneralReportDefinition().getAdvanceOptions(), "FILE-NAME");
        String fileName = null;
        if (!Utils.checkNullEmpty(advanceFileName)) {
            fileName = advanceFileName;
        } else {
            fileName = details.getName();
        }
        try {
            fileName = ParameterUtils.replaceParameterTokens(fileName, parameters, null, null, true);
        } catch (DataFormatException ex) {
            ClientLogger.logException(ex);
        }
        fileName = fileName.trim();
        fileName = fileName.replaceAll("[^a-zA-Z||^0-9]", "_");
        return fileName + extension;
    }

    public static String createTempFileName(ReportDetails details, String dir) throws IOException {
        return makeTempPath(details, dir, -1);
    }

    /**
     * A format of -1 means the report's default format. Names shorter than three characters get
     * "RPT" appended, so "AB" becomes "ABRPT", because File.createTempFile rejects prefixes under
     * three characters.
     */
    public static String makeTempPath(ReportDetails details, String dir, int format) throws IOException {
        if (format == -1) {
            format = ReportUtils.getOutputFormatCode(details);
        }
        String fileName = details.getName();
        fileName = fileName.trim();
        fileName = fileName.replaceAll("[^a-zA-Z||^0-9]", "_");
        if (fileName.length() < 3) {
            fileName += "RPT";
        }
        return createTempFile(dir, fileName, format);
    }

    /**
     * A null or blank name becomes "SMD", and a name longer than 50 characters is cut to its first
     * 49. File.createTempFile then adds a unique part and the extension and creates the file on
     * disk. A null dir uses the system temp directory.
     */
    public static String createTempFile(String dir, String fileName, int format) throws IOException {
        String postFix = getFileExtension(format);
        if (fileName == null || fileName.trim().length() == 0) {
            fileName = "SMD";
        }
        if (fileName.length() > 50) {
            fileName = fileName.substring(0, 49);
        }
        File file = null;
        if (dir != null) {
            file = File.createTempFile(fileName, postFix, new File(dir));
        } else {
            file = File.createTempFile(fileName, postFix);
        }
        return file.getAbsolutePath();
    }

    /**
     * Unknown codes fall back to ".tmp". TEXT and TOKEN both map to ".txt", and PNG and SCREEN
     * both map to ".png".
     */
    public static String getFileExtension(int destFormat) {
        String postFix = ".tmp";
        switch (destFormat) {
            case SMDConstants.REPORT_FORMAT_EXCEL:
                postFix = ".xls";
                break;
            case SMDConstants.REPORT_FORMAT_PDF:
                postFix = ".pdf";
                break;
            case SMDConstants.REPORT_FORMAT_RTF:
                postFix = ".rtf";
                break;
            case SMDConstants.REPORT_FORMAT_HTML:
                postFix = ".html";
                break;
            case SMDConstants.REPORT_FORMAT_TEXT:
                postFix = ".txt";
                break;
            case SMDConstants.REPORT_FORMAT_TOKEN:
                postFix = ".txt";
                break;
            case SMDConstants.REPORT_FORMAT_CSV:
                postFix = ".csv";
                break;
            case SMDConstants.REPORT_FORMAT_PNG:
                postFix = ".png";
                break;
            case SMDConstants.REPORT_FORMAT_SCREEN:
                postFix = ".png";
                break;
            case SMDConstants.REPORT_FORMAT_WORD:
                postFix = ".doc";
                break;
            case SMDConstants.REPORT_FORMAT_XML:
                postFix = ".xml";
                break;
        }
        return postFix;
    }
}
