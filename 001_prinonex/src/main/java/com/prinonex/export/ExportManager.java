/*
 * Turns an on-screen report component into a saved file, a byte stream, a temp file or a printout.
 * export asks the user for a path and hands a file stream to exportToStream, which calls
 * exportWithOptions; that method first handles the formats shared by every component, then
 * dispatches on the component's type, recursing into composite and split children and joining
 * their PDF bytes. Table views become JFreeReport objects or are written as text. Excel output is
 * collected by walking the component tree into one workbook context, and RTF output shares a
 * params map that carries the open document. Several entry points fall back to the application's
 * active report when given null.
 */
package com.prinonex.export;

import com.lowagie.text.Document;
import com.prinonex.common.DataFormatException;
import com.prinonex.common.FormatMaskUtils;
import com.prinonex.common.PDFUtils;
import com.prinonex.common.RTFUtils;
import com.prinonex.common.ReportComment;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.SMDConstants;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;
import com.prinonex.backup.ClientLogger;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.dialogs.AbstractReportView;
import com.prinonex.reporter.dialogs.CompositeReportView;
import com.prinonex.reporter.dialogs.MultiReportPanel;
import com.prinonex.reporter.dialogs.ReportComponent;
import com.prinonex.reporter.dialogs.ReportPeer;
import com.prinonex.reporter.dialogs.ReportUtils;
import com.prinonex.reporter.dialogs.ReporterPreferences;
import com.prinonex.reporter.dialogs.SimpleReportContainer;
import com.prinonex.reporter.dialogs.SplitDetailReportView;
import com.prinonex.reporter.chart.ChartView;
import com.prinonex.reporter.dialogs.views.ExtraReportView;
import com.prinonex.reporter.dialogs.masterdetail.FormattedReportView;
import com.prinonex.reporter.dialogs.export.MasterDetailExporter;
import com.prinonex.reporter.dialogs.export.WordExporter;
import com.prinonex.reporter.dialogs.export.XmlExporter;
import com.prinonex.reporter.dialogs.olap.ReportViewWrapper;
import com.prinonex.reporter.table.PivotTableView;
import com.prinonex.reporter.table.ReportTotals;
import com.prinonex.reporter.table.TableReportView;
import com.prinonex.reporter.table.TableReportView2;
import com.prinonex.reporter.dialogs.tilecache.TileReportView;
import com.prinonex.ui.IconLoader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.jfree.report.JFreeReport;
import org.jfree.report.ReportProcessingException;

public final class ExportManager {

    /**
     * Single shared instance, created lazily by getInstance; the private constructor keeps other
     * code from making more.
     */
    private static ExportManager instance;

    public static ExportManager getInstance() {
        // Created on the first call only; later calls return the same object.
        if (instance == null) {
            instance = new ExportManager();
        }
        return instance;
    }

    private ExportManager() {
    }

    /**
     * Call when the user does a save operation from the UI. Lets them select a file path to
     * save the report.
     *
     * @param doc      The report to export.
     * @param format   The export format code; 10 prints the report instead.
     * @param advanced Extra export option passed on to the exporters.
     */
    public void export(ReportComponent doc, int format, Object advanced) {
        try {
            // Printing leaves before any file is chosen, so no save-success message is shown for
            // it; printReport reports its own print errors.
            if (format == SMDConstants.REPORT_FORMAT_PRINT) {
                printReport(doc, true, advanced);
                return;
            }
            ReportComponent currReport = doc;
            // A null component means the user's active report; it is resolved here because the
            // file chooser needs its window component and details.
            if (currReport == null) {
                currReport = ApplicationContext.getInstance().getReportState().getActiveReport();
            }
            String fullFileName = chooseExportFile(currReport.getComponent(), format, currReport.getReportDetails());
            // Null means the user cancelled the file dialog, so nothing is written and no message
            // appears.
            if (fullFileName == null) {
                return;
            }
            FileOutputStream fout = null;
            // The stream is closed in the finally block even when the export throws, and the
            // exception then reaches the catches below.
            try {
                fout = new FileOutputStream(fullFileName);
                exportToStream(currReport, format, advanced, fout);
            } finally {
                if (fout != null) {
                    fout.close();
                }
            }
        } catch (DataFormatException e) {
            // Each failure type is shown to the user and logged, then the method returns so the
            // success message is skipped.
            ReportPeer.getInstance().showMessage(e.getMessage());
            ClientLogger.logException(e);
            return;
        } catch (IOException e) {
            ReportPeer.getInstance().showMessage(e.getMessage());
            ClientLogger.logException(e);
            return;
        } catch (PrinterException e) {
            ReportPeer.getInstance().showMessage(e.getMessage());
            ClientLogger.logException(e);
            return;
        } catch (ReportProcessingException e) {
            ReportPeer.getInstance().showMessage(e.getMessage());
            ClientLogger.logException(e);
            return;
        }
        // Reached only after the file was written and closed without an exception.
        ReportPeer.getInstance().showMessage(SMDResourceBundle.getInstance().getMessage("ExportManager.ReportSavedSuccessfully"));
    }

    /**
     * Always asks for fit-to-pages; the split view path calls exportWithOptions directly with
     * false for its sub-panels.
     */
    public void exportToStream(ReportComponent doc, int format, Object advanced, OutputStream out) throws IOException, DataFormatException {
        exportWithOptions(doc, format, advanced, true, out);
    }

    public void exportWithOptions(ReportComponent doc, int format, Object advanced, boolean fitToPages, OutputStream out) throws IOException, DataFormatException {
        // Formats 11, 5, 6 and 13 (the Word template's document) are handled here for every kind of
        // report component before the type-based dispatch below. Format 2 falls through to it.
        if (format == SMDConstants.REPORT_FORMAT_SCREEN) {
            // The component writes itself; its writeTo decides the bytes.
            doc.writeTo(out);
            return;
        } else if (format == SMDConstants.REPORT_FORMAT_PDF) {
            // PDF is handled below
        } else if (format == SMDConstants.REPORT_FORMAT_RTF) {
            exportRtf(doc, out, advanced);
            return;
        } else if (format == SMDConstants.REPORT_FORMAT_EXCEL) {
            exportExcel(doc, out);
            return;
        } else if (format == SMDConstants.REPORT_FORMAT_WORD) {
            out.write(WordExporter.toBytes(doc.getReportDetails()));
            return;
        }
        // Each child is exported separately into memory with the same format, and for PDF the
        // pieces are then joined into one document.
        if (doc instanceof CompositeReportView) {
            List children = ((CompositeReportView) doc).getChildViews();
            byte[][] toExport = null;
            String[] pageTitles = null;
            ByteArrayOutputStream baoutV = new ByteArrayOutputStream();
            int currPage = 0;
            int totalSize = 0;
            // A header page is added only for a top-level composite (no parent container) whose
            // viewer header image has a positive width and height; the image is turned into PNG
            // bytes and, for PDF, into a one-page PDF.
            if (doc.getParentContainer() == null
                && doc.getViewer().getHeaderImage().getWidth() > 0 && doc.getViewer().getHeaderImage().getHeight() > 0) {
                ByteArrayOutputStream baoutImg = new ByteArrayOutputStream();
                IconLoader.writeImagePng(doc.getViewer().getHeaderImage(), baoutImg);
                if (format == SMDConstants.REPORT_FORMAT_PDF) {
                    PDFUtils.writeImageAsPDF(baoutV, baoutImg.toByteArray());
                }
                //add the header as the first page.
                toExport = new byte[children.size() + 1][];
                pageTitles = new String[children.size() + 1];
                toExport[0] = baoutV.toByteArray();
                totalSize += toExport[0].length;
                pageTitles[0] = SMDResourceBundle.getInstance().getLabel("ExportManager.CompositeReportTitle");
                // Shifts the children one slot down so slot 0 keeps the header; with three
                // children the arrays hold four entries and the children land in slots 1 to 3.
                currPage = 1;
            } else {
                toExport = new byte[children.size()][];
                pageTitles = new String[children.size()];
            }
            for (int i = 0; i < children.size(); i++) {
                ByteArrayOutputStream baoutTmp = new ByteArrayOutputStream();
                // Recurses through exportToStream, so nested composites and split views are
                // reduced to a single byte array per child.
                exportToStream((ReportComponent) children.get(i), format, advanced, baoutTmp);
                toExport[i + currPage] = baoutTmp.toByteArray();
                totalSize += toExport[i + currPage].length;
                // The child's report name becomes its title in the page title list.
                pageTitles[i + currPage] = ((ReportComponent) children.get(i)).getReportDetails().getName();
            }
            ReportDetails dets = doc.getReportDetails();
            if (format == SMDConstants.REPORT_FORMAT_PDF) {
                // The composite definition chooses between a page break before each piece and
                // continuous flow, and whether a table of contents titled with the composite's
                // name is built from pageTitles.
                if (dets.getCompositeReportDefinition().isPageBreaks()) {
                    PDFUtils.concatPDF(out, toExport, dets.getCompositeReportDefinition().isShowTOC(), dets.getName(), pageTitles);
                } else {
                    PDFUtils.concatPDFWithNoBreak(out, toExport, dets.getCompositeReportDefinition().isShowTOC(), dets.getName(), pageTitles);
                }
            }
        } else if (doc instanceof SplitDetailReportView) {
            SplitDetailReportView hSplit = (SplitDetailReportView) doc;
            if (format == SMDConstants.REPORT_FORMAT_PDF) {
                // The ALL_MD_CHILDS option replaces the split layout with the master-detail
                // exporter's complete output for the report.
                if (Utils.checkEqualsIgnoreNull(advanced, "ALL_MD_CHILDS")) {
                    byte[] master = MasterDetailExporter.toBytes(doc.getReportDetails());
                    out.write(master);
                    return;
                }
                ReportComponent[] currChildren = null;
                // A MultiReportPanel bottom contributes one piece per sub-panel; any other bottom
                // view is a single piece.
                if (hSplit.getBottomView() instanceof MultiReportPanel) {
                    currChildren = ((MultiReportPanel) hSplit.getBottomView()).getSubPanels();
                }
                // Slot 0 holds the top view; a bottom panel with three sub-panels gives four
                // slots, a plain bottom view gives two.
                byte[][] toMerge = new byte[currChildren == null ? 2 : currChildren.length + 1][];
                ByteArrayOutputStream myOut = new ByteArrayOutputStream();

                exportToStream(hSplit.getTopView(), SMDConstants.REPORT_FORMAT_PDF, advanced, myOut);

                toMerge[0] = myOut.toByteArray();
                if (hSplit.getBottomView() instanceof MultiReportPanel) {
                    for (int m = 0; currChildren != null && m < currChildren.length; m++) {
                        ByteArrayOutputStream currChildStream = new ByteArrayOutputStream();
                        // Sub-panels go through exportWithOptions with the literal format code 2
                        // and fitToPages false, unlike the top view, which uses the PDF constant
                        // and fit-to-pages.
                        exportWithOptions(currChildren[m], 2, advanced, false, currChildStream);
                        toMerge[m + 1] = currChildStream.toByteArray();
                    }
                } else {
                    ByteArrayOutputStream myOut2 = new ByteArrayOutputStream();
                    exportToStream(hSplit.getBottomView(), SMDConstants.REPORT_FORMAT_PDF, advanced, myOut2);
                    toMerge[1] = myOut2.toByteArray();
                }
                // Pieces are joined without page breaks or a table of contents, so the detail
                // continues in the same page flow as the master; the title is fixed as Master.
                PDFUtils.concatPDFWithNoBreak(out, toMerge, false, "Master", null);
            }
        } else if (doc instanceof SimpleReportContainer) {
            // A ReportViewWrapper is unwrapped once, so the checks below see the delegate's own
            // view type.
            AbstractReportView tmpView = ((SimpleReportContainer) doc).getView();
            if (tmpView instanceof ReportViewWrapper) {
                tmpView = ((ReportViewWrapper) tmpView).getDelegate();
            }
            if (format == SMDConstants.REPORT_FORMAT_XML) {
                // XML is written from the report details alone for any view type, before the
                // view-specific checks run.
                XmlExporter.exportTo(tmpView.getReportDetails(), out, 3);
                return;
            }
            // Master-detail views write their own PDF directly.
            if (tmpView instanceof MasterDetailExporter && format == SMDConstants.REPORT_FORMAT_PDF) {
                ((MasterDetailExporter) tmpView).writeTo(out);
                return;
            }
            // Formatted views produce HTML, PDF or text through their own methods.
            if (tmpView instanceof FormattedReportView) {
                if (format == SMDConstants.REPORT_FORMAT_HTML) {
                    ((FormattedReportView) tmpView).exportHtml(out);
                    return;
                } else if (format == SMDConstants.REPORT_FORMAT_PDF) {
                    ((FormattedReportView) tmpView).exportPdf(out);
                } else if (format == SMDConstants.REPORT_FORMAT_TEXT) {
                    ((FormattedReportView) tmpView).exportText(out);
                }
            } else if (tmpView instanceof ChartView || tmpView instanceof ExtraReportView
                       || tmpView instanceof TileReportView) {
                // Image-like views use the container's full rendered image, not the inner view,
                // both for PNG and for a PDF page built from that PNG.
                if (format == SMDConstants.REPORT_FORMAT_PNG) {
                    IconLoader.writeImagePng(doc.getFullImage(), out);
                    return;
                } else if (format == SMDConstants.REPORT_FORMAT_PDF) {
                    ByteArrayOutputStream myOut = new ByteArrayOutputStream();
                    IconLoader.writeImagePng(doc.getFullImage(), myOut);
                    PDFUtils.writeImageAsPDF(out, myOut.toByteArray());
                    return;
                }
            } else if (tmpView instanceof TableReportView) {
                // The flat table view (type 33) writes the report's rows as the server's exporter does.
                ReportExporter.exportWithFormat(tmpView.getReportDetails(), format, out);
            } else if (tmpView instanceof TableReportView2) {
                ReportDetails dets = tmpView.getReportDetails();
                // Pivot views handle every format through their own exportByType.
                if (tmpView instanceof PivotTableView) {
                    tmpView.exportByType(format, out, null);
                } else if (format == SMDConstants.REPORT_FORMAT_TEXT) {
                    String reportTitle = ReportUtils.getReportTitle(dets);
                    // Without report data the call gets an empty 0x0 model and an empty flag array
                    // rather than a model built from the view.
                    if (dets.getReportData() == null) {
                        ReportExporter.exportTextTable(dets, reportTitle, new DefaultTableModel(0, 0), new boolean[]{}, out);
                    } else {
                        // Flagged columns come from the report totals settings and are passed with
                        // the view's table model.
                        ReportExporter.exportTextTable(dets, reportTitle, tmpView.createTableModel(), ReportTotals.getFlaggedColumns(dets), out);
                    }
                } else if (format == SMDConstants.REPORT_FORMAT_TOKEN) {
                    if (dets.getReportData() == null) {
                        ReportExporter.exportDelimitedText(dets, new DefaultTableModel(0, 0), new boolean[]{}, out);
                    } else {
                        boolean[] isFlagged = ReportTotals.getFlaggedColumns(dets);
                        // The delimited export builds its model with the arguments null, true,
                        // false, which differ from those of the JFreeReport and Excel paths.
                        TableModel tm = ((TableReportView2) tmpView).buildTableModel(null, true, false);
                        ReportExporter.exportDelimitedText(dets, tm, isFlagged, out);
                    }
                } else {
                    // Every remaining format goes through a JFreeReport built with the title, the
                    // filter text panel and the page header enabled.
                    ReportExporter.exportJFreeReport(buildJFreeReport((TableReportView2) tmpView, format),
                                                     format,
                                                     out);
                }
            }

        }
    }

    /**
     * Builds an RTF document around the report: page setup from createPageFormat, an optional
     * header image and page border, then the viewer's RTF header and the component's own content,
     * before the document is closed. The params map is shared with the component's exportTo call
     * and carries the open document under RTF_DOCUMENT.
     */
    public void exportRtf(ReportComponent doc, OutputStream out, Object advanced) throws IOException {
        ReportComponent currReport = doc;
        if (currReport == null) {
            currReport = ApplicationContext.getInstance().getReportState().getActiveReport();
        }
        ReportDetails dets = currReport.getReportDetails();
        // ALL_MD_CHILDS skips the RTF build and writes the Word exporter's bytes for the report
        // instead.
        if (Utils.checkEqualsIgnoreNull(advanced, "ALL_MD_CHILDS")) {
            byte[] bytes = WordExporter.toBytes(currReport.getReportDetails());
            out.write(bytes);
            return;
        }
        // The page format carries only the report's orientation and margins, on default paper.
        PageFormat pageFormat = ExportManager.createPageFormat(dets, null);
        Map params = new HashMap();
        JComponent headerImg = currReport.getViewer().getHeaderComponent();
        // A header with zero height is skipped; otherwise it is rendered to JPEG bytes and stored
        // before the document is created, so createDocument receives it.
        if (headerImg != null && headerImg.getHeight() > 0) {
            byte[] sizedBytes = IconLoader.toImageBytes(headerImg, "jpeg");
            params.put("HEADER-IMAGE", sizedBytes);
        }

        Document rtfDoc = RTFUtils.createDocument(out, pageFormat, params);
        // Stored after creation so later writers, such as exportRtfSection, can reach the open
        // document through the same map.
        params.put("RTF_DOCUMENT", rtfDoc);
        Color sideBorder = ReportUtils.getSideBorderColor(dets);
        if (sideBorder != null) {
            int width = ReportUtils.getSideBorderWidth(dets);
            // The border entry holds the color, the width read from the report and a third value
            // of 0, and is drawn right away.
            Object[] colors = new Object[]{sideBorder, width, 0};
            params.put("PAGE_BORDER", colors);
            RTFUtils.addBorder(rtfDoc, params);
        }
        //add the RTF header if avail. and save the rtfdocument.
        currReport.getViewer().writeRtf(out, params);
        // Content is written after the header and border so it follows them in the document; the
        // document is closed only after this returns.
        currReport.exportTo(5, out, params);
        RTFUtils.closeDocument(rtfDoc);
    }

    /**
     * Writes one table view into an RTF document already opened by exportRtf; m must carry it
     * under RTF_DOCUMENT together with any PAGE_BORDER entry. A border is added before and after
     * the content, and the report is built without title, filter text panel or page header.
     */
    public void exportRtfSection(TableReportView2 doc, Map<String, Object> m) throws IOException {
        Object rtfDoc = m.get("RTF_DOCUMENT");
        RTFUtils.addBorder(rtfDoc, m);
        ReportExporter.exportRtfWithContent(buildJFreeReportWithOptions(doc, 5, false, false, false), rtfDoc, m);
        RTFUtils.addBorder(rtfDoc, m);
    }

    /**
     * Produces a PDF by printing each page of the component into a raster image, converting that
     * image to PNG and then to a one-page PDF, and concatenating the pages with the titles Page 1,
     * Page 2 and so on, without a table of contents.
     */
    public void exportPdf(ReportComponent doc, OutputStream out) throws IOException {
        ReportComponent currReport = doc;
        if (currReport == null) {
            currReport = ApplicationContext.getInstance().getReportState().getActiveReport();
        }
        ReportDetails dets = currReport.getReportDetails();
        //print each page to its own pdf then join them.
        PageFormat pageFormat = ExportManager.createPageFormat(dets, null);
        BufferedImage dirtyImg;
        Graphics2D g2d;
        int returnVal = 0;
        boolean done = false;
        List resultPages = new ArrayList();
        int pgNum = 0;
        // The loop ends only through the break when print reports NO_SUCH_PAGE.
        do {
            // The image size is the page size in points taken as pixels, for example 612 by 792
            // for default US Letter portrait; landscape swaps the two.
            dirtyImg = new BufferedImage((int) pageFormat.getWidth(), (int) pageFormat.getHeight(), BufferedImage.TYPE_INT_RGB);
            g2d = dirtyImg.createGraphics();
            g2d.fillRect(0, 0, dirtyImg.getWidth(), dirtyImg.getHeight());
            // pgNum starts at zero and is advanced after each call, following the Printable
            // contract.
            returnVal = currReport.print(g2d, pageFormat, pgNum++);
            if (returnVal == Printable.NO_SUCH_PAGE) {
                // The graphics and image of the page that does not exist are released before
                // leaving.
                g2d.dispose();
                dirtyImg.flush();
                break;
            }
            ByteArrayOutputStream myOut = new ByteArrayOutputStream();
            ImageIO.write(dirtyImg, "png", myOut);
            g2d.dispose();
            dirtyImg.flush();
            ByteArrayOutputStream myOut2 = new ByteArrayOutputStream();
            PDFUtils.writeImageAsPDF(myOut2, myOut.toByteArray());
            //myOut2 should be the PDF page
            resultPages.add(myOut2.toByteArray());

        } while (!done);
        // Titles are numbered from 1 in page order.
        byte[][] pdfPages = new byte[resultPages.size()][];
        String[] titles = new String[resultPages.size()];
        for (int i = 0; i < resultPages.size(); i++) {
            pdfPages[i] = (byte[]) resultPages.get(i);
            titles[i] = "Page " + (i + 1);
        }
        PDFUtils.concatPDF(out, pdfPages, false, dets.getName(), titles);
    }

    /**
     * Applies the report's orientation and margins to the given PageFormat, creating one when it
     * is null and otherwise changing the passed object. "L" means landscape, while "P" and any
     * other value mean portrait. Margins come from the PRINT-MARGIN_X and PRINT-MARGIN_Y advanced
     * options with 36 points, half an inch, as the fallback given to Utils.getInt; on default US
     * Letter paper of 612 by 792 points, 36-point margins give an imageable area at 36,36 of 540
     * by 720.
     */
    public static PageFormat createPageFormat(ReportDetails dets, PageFormat pageFormat) {
        int orient = PageFormat.PORTRAIT;
        String orientStr = dets.getGeneralReportDefinition().getOutputOrientation();
        if ("L".equals(orientStr)) {
            orient = PageFormat.LANDSCAPE;
        } else if ("P".equals(orientStr)) {
            orient = PageFormat.PORTRAIT;
        }
        if (pageFormat == null) {
            pageFormat = new PageFormat();
        }
        pageFormat.setOrientation(orient);
        int margin_x = Utils.getInt(Utils.getFlagValue(dets.getGeneralReportDefinition().getAdvanceOptions(), "PRINT-MARGIN_X"), 36);
        int margin_y = Utils.getInt(Utils.getFlagValue(dets.getGeneralReportDefinition().getAdvanceOptions(), "PRINT-MARGIN_Y"), 36);
        // getPaper hands back a copy, so the changed paper must be set back for the margins to
        // take effect.
        Paper paper = pageFormat.getPaper();
        paper.setImageableArea(margin_x, margin_y,
                               paper.getWidth() - 2 * margin_x, paper.getHeight() - 2 * margin_y);
        pageFormat.setPaper(paper);
        return pageFormat;
    }

    /**
     * Prints the component through the platform print and page dialogs; master-detail views print
     * their own pages instead and no dialog is shown. Cancelling either dialog ends quietly.
     */
    public void printReport(ReportComponent doc, boolean interactive, Object advanced) throws PrinterException, ReportProcessingException {
        ReportComponent currReport = doc;
        if (currReport == null) {
            currReport = ApplicationContext.getInstance().getReportState().getActiveReport();
        }
        ReportDetails dets = currReport.getReportDetails();
        if (currReport instanceof SimpleReportContainer
            && ((SimpleReportContainer) currReport).getView() instanceof MasterDetailExporter) {
            ((MasterDetailExporter) ((SimpleReportContainer) currReport).getView()).printPages();
            return;
        }
        PrinterJob job = PrinterJob.getPrinterJob();
        // A cancelled print dialog ends without printing.
        if (!job.printDialog()) {
            return;
        }
        // The report's orientation and margins are applied to the printer's default page before
        // the page dialog shows it.
        PageFormat defaultFormat = createPageFormat(dets, job.defaultPage());
        PageFormat pageFormat = job.pageDialog(defaultFormat);
        // the page dialog hands back the same object when it is cancelled
        if (pageFormat != defaultFormat) {
            job.setPrintable(currReport, pageFormat);
            try {
                job.print();
            } catch (PrinterException e) {
                // Errors from job.print are shown here and not rethrown, so callers do not receive
                // them.
                ReportPeer.getInstance().showMessage(e.getMessage());
            }
        }
    }

    /**
     * Writes the report to a temp path that ReportExporter builds from its details and format, and
     * returns that path; the stream is closed even when the export fails.
     */
    public String exportToTempFile(ReportComponent doc, int printFormat,
                                   Object advanced) throws IOException, DataFormatException {
        ReportComponent currReport = doc;
        if (currReport == null) {
            currReport = ApplicationContext.getInstance().getReportState().getActiveReport();
        }
        final ReportDetails dets = currReport.getReportDetails();
        // -1 means the report's own output format
        if (printFormat == -1) {
            printFormat = ReportUtils.getOutputFormatCode(dets);
        }
        ClientLogger.logMessage("Creating temp file");
        // The format is resolved before the path is made, so the temp name matches the format
        // actually written.
        final String outName = ReportExporter.makeTempPath(dets, null, printFormat);
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(outName);
            exportToStream(currReport, printFormat, advanced, fout);
        } finally {
            if (fout != null) {
                fout.close();
            }
        }
        return outName;
    }

    /**
     * Full variant for standalone output: title, filter text panel and page header are all
     * enabled.
     */
    private JFreeReport buildJFreeReport(TableReportView2 doc, int printFormat) throws IOException {
        return buildJFreeReportWithOptions(doc, printFormat, true, true, true);
    }

    /**
     * Gathers the table model, row styles, formatted headers, images and layout options for a
     * table view and passes them to ReportBuilder.buildReport. The three flags let embedded
     * sections drop the title, the filter text panel and the page header; the page header also
     * needs the table definition's own page-header setting.
     */
    private JFreeReport buildJFreeReportWithOptions(TableReportView2 doc, int printFormat,
                                                    boolean showTitle, boolean showTextPanel, boolean showHeader) throws
            IOException {
        // The builder is initialised before any JFreeReport is created; a view without details
        // gets an empty report.
        ReportBuilder.initialize();
        JFreeReport jFreeReport = new JFreeReport();
        ReportDetails dets = doc.getReportDetails();
        if (dets == null) {
            return jFreeReport;
        }
        int[] levelStyles = null;
        int[][] colorStyles = null;
        DefaultTableModel tableModel = null;
        if (dets.getReportData() != null) {
            try {
                // Row level and color styles are read from the view's current table model, while
                // the exported rows come from a freshly built model.
                tableModel = (DefaultTableModel) doc.buildTableModel(null, false, true);
                levelStyles = ReportTotals.computeRowLevelStyles(dets, doc.getTableModel());
                colorStyles = ReportTotals.computeRowColorStyles(dets, doc.getTableModel());
            } catch (DataFormatException e) {
                ClientLogger.logException(e);
                // Data format errors are logged and rethrown as IOException to match this method's
                // signature.
                throw new IOException(e.getMessage());
            }
        } else {
            // Without report data every input is empty, so the report has no columns and no rows.
            tableModel = new DefaultTableModel(0, 0);
            levelStyles = new int[0];
            colorStyles = new int[0][0];
        }
        List formatMasks = dets.getAllFormatMasks();
        List formattedColumnNames = new ArrayList();
        // Column headers pass through the report's format masks in its language, one per model
        // column.
        for (int i = 0; i < tableModel.getColumnCount(); i++) {
            String formattedHeader = FormatMaskUtils.getFormattedColumnName(formatMasks, tableModel.getColumnName(i), dets.getLanguage(), false);
            formattedColumnNames.add(formattedHeader);
        }
        String reportTitle = "";
        // The title stays empty when showTitle is false.
        if (showTitle) {
            reportTitle = ReportUtils.getReportTitle(dets);
        }
        BufferedImage dirtyImage;
        Graphics2D g2d;

        BufferedImage footerComment = null;
        int footerCommentHeight = 0;
        ReportComment comment = dets.getComments();
        // The comment is rendered only when its location is not -1 and its text is not blank; the
        // panel is painted at its current on-screen size into an image passed as the footer.
        if (comment != null && comment.getLocation() != -1
            && comment.getText() != null && comment.getText().trim().length() != 0) {
            //report has a comment. Generate an image for it.
            Component footerPanel = doc.getCommentPanel();
            int footerWidth = footerPanel.getWidth();
            footerCommentHeight = footerPanel.getHeight();
            footerComment = new BufferedImage(footerWidth, footerCommentHeight, BufferedImage.TYPE_INT_RGB);
            footerPanel.paint(footerComment.createGraphics());
        }

        Object juicyBits = null;
        int[] colWidths = doc.getColumnWidths();
        int[] defaultColumnStyles = ReportTotals.getDefaultColumnStyles(dets);
        boolean[] isFlagged = ReportTotals.getFlaggedColumns(dets);
        int decimalPlaces = ReportTotals.getDecimalPlaces(dets);
        // With a visible filter panel, its painted image, its height and the view's HTML text are
        // passed; otherwise those arguments are null and the height is 0.
        if (showTextPanel && ReportUtils.shouldShowFilter(dets)) {
            Component tmpComp = doc.getTextPanel();
            int width = tmpComp.getWidth();
            int height = tmpComp.getHeight();
            dirtyImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            g2d = dirtyImage.createGraphics();
            tmpComp.paint(g2d);
            jFreeReport = ReportBuilder.buildReport(dets, reportTitle, tableModel, formattedColumnNames,
                                                    printFormat, dets.getReportTheme(),
                                                    levelStyles, colorStyles, colWidths,
                                                    defaultColumnStyles, isFlagged,
                                                    dets.getGeneralReportDefinition().getOutputOrientation(),
                                                    doc.getHtmlText(), dirtyImage,
                                                    dets.getGeneralReportDefinition().getLayoutStyle(),
                                                    height,
                                                    showHeader && dets.getTableReportDefinition().isPageHeader(),
                                                    dets.getTableReportDefinition().isInfoPageHeader(),
                                                    dets.getComments(), footerComment, footerCommentHeight,
                                                    decimalPlaces,
                                                    ReportTotals.groupSpanLayers(dets));
        } else {
            jFreeReport = ReportBuilder.buildReport(dets, reportTitle, tableModel, formattedColumnNames,
                                                    printFormat, dets.getReportTheme(),
                                                    levelStyles, colorStyles, colWidths,
                                                    defaultColumnStyles, isFlagged,
                                                    dets.getGeneralReportDefinition().getOutputOrientation(),
                                                    null, null, null, 0,
                                                    showHeader && dets.getTableReportDefinition().isPageHeader(),
                                                    dets.getTableReportDefinition().isInfoPageHeader(),
                                                    dets.getComments(), footerComment, footerCommentHeight,
                                                    decimalPlaces,
                                                    ReportTotals.groupSpanLayers(dets));

        }
        return jFreeReport;
    }

    /**
     * Builds an HSSF workbook (the .xls format) for any component tree by filling a shared context
     * map; a single table view with the SIMPLE_EXCEL_EXPORT option, and a pivot view, use their
     * own writers instead.
     */
    public void exportExcel(ReportComponent doc, OutputStream out) throws IOException, DataFormatException {
        if (doc instanceof SimpleReportContainer) {
            AbstractReportView view = ((SimpleReportContainer) doc).getView();
            boolean useSimplePrinter = Utils.getBoolean(Utils.getFlagValue(view.getReportDetails().getGeneralReportDefinition().getAdvanceOptions(), "SIMPLE_EXCEL_EXPORT"));
            // The simple path needs both a TableReportView2 and the option set; without them,
            // pivot views write their own output.
            if (view instanceof TableReportView2 && useSimplePrinter) {
                exportSimpleExcel((TableReportView2) view, out);
                return;
            }
            if (view instanceof PivotTableView) {
                view.exportByType(6, out, null);
                return;
            }
        }
        ReportDetails dets = doc.getReportDetails();
        HSSFWorkbook workbook = new HSSFWorkbook();
        // The context ties the workbook to the report; every table found below writes into it, and
        // the workbook is written once at the end.
        Map<String, Object> reportData = ExcelExporter.getInstance().buildExportContext(dets, workbook);
        //walk the report and build up the reportData map.
        fillReportMap(doc, reportData);
        workbook.write(out);
    }

    /**
     * Walks the component tree depth first in display order: composite children, then a split's
     * top before its bottom, then each sub-panel. Only SimpleReportContainer leaves add a table;
     * other component types add nothing.
     */
    private void fillReportMap(ReportComponent doc,
                               Map<String, Object> reportData) throws IOException, DataFormatException {
        if (doc instanceof CompositeReportView) {
            List children = ((CompositeReportView) doc).getChildViews();
            for (int i = 0; i < children.size(); i++) {
                fillReportMap((ReportComponent) children.get(i),
                              reportData);
            }
        } else if (doc instanceof SplitDetailReportView) {
            SplitDetailReportView hSplit = (SplitDetailReportView) doc;
            fillReportMap(hSplit.getTopView(), reportData);
            fillReportMap(hSplit.getBottomView(), reportData);
        } else if (doc instanceof MultiReportPanel) {
            ReportComponent[] currChildren = ((MultiReportPanel) doc).getSubPanels();
            for (int m = 0; m < currChildren.length; m++) {
                fillReportMap(currChildren[m], reportData);
            }
        } else if (doc instanceof SimpleReportContainer) {
            fillTableMap(((SimpleReportContainer) doc).getView(), reportData);
        }
    }

    /**
     * Builds the table data for one view and hands it to ExcelExporter.writeWorkbook together with
     * the shared context; a view without details adds nothing.
     */
    private void fillTableMap(AbstractReportView view, Map<String, Object> reportData) throws IOException, DataFormatException {
        ReportDetails dets = view.getReportDetails();
        if (dets == null) {
            return;
        }
        String[][] formatStrings = ExcelExporter.getFormatStrings(dets);
        int[] levelStyles = null;
        int[][] colorStyles = null;
        TableModel tableModel = null;
        int[] colWidths = null;
        if (dets.getReportData() != null) {
            // TableReportView2 uses the view's own model for styles and its current column widths;
            // other views build a model from the details and take layout widths from
            // ReportExporter.
            if (view instanceof TableReportView2) {
                boolean[] isString = ExcelExporter.getStringColumnFlags(dets.getReportData().getColumns(), formatStrings);
                tableModel = ((TableReportView2) view).buildTableModel(isString, true, true);
                levelStyles = ReportTotals.computeRowLevelStyles(dets, ((TableReportView2) view).getTableModel());
                colorStyles = ReportTotals.computeRowColorStyles(dets, ((TableReportView2) view).getTableModel());
                colWidths = ((TableReportView2) view).getColumnWidths();
            } else {
                boolean[] isString = ExcelExporter.getStringColumnFlags(dets.getReportData().getColumns(), formatStrings);
                tableModel = TableReportView2.createTableModel(dets, true, isString, true);
                levelStyles = ReportTotals.computeRowLevelStyles(dets, tableModel);
                colorStyles = ReportTotals.computeRowColorStyles(dets, tableModel);
                colWidths = ReportExporter.getLayoutWidths(dets, 6);
            }
        } else {
            // Without data every table input is empty, with zero rows and zero columns.
            tableModel = new DefaultTableModel(0, 0);
            levelStyles = new int[0];
            colorStyles = new int[0][0];
            colWidths = new int[0];
        }
        int[] defaultColumnStyles = ReportTotals.getDefaultColumnStyles(dets);
        boolean[] isFlagged = ReportTotals.getFlaggedColumns(dets);
        ExcelExporter.getInstance().writeWorkbook(dets,
                                                  tableModel,
                                                  colWidths,
                                                  defaultColumnStyles,
                                                  levelStyles,
                                                  colorStyles,
                                                  isFlagged,
                                                  reportData);
    }

    /**
     * Writes the table of the given view to the output stream with the simple Excel export routine.
     */
    private void exportSimpleExcel(TableReportView2 doc, OutputStream fout) {
        // Without report data the model and the column name list stay empty, while widths, styles
        // and flags still come from the view and the details.
        ReportDetails dets = doc.getReportDetails();
        TableModel model = new DefaultTableModel(0, 0);
        List columnNames = new ArrayList();
        if (dets.getReportData() != null) {
            model = doc.getTableModel();
            columnNames = doc.getColumnNames();
        }
        int[] colWidths = doc.getColumnWidths();
        int[] colStyles = ReportTotals.getDefaultColumnStyles(dets);
        boolean[] isFloat = ReportTotals.getFlaggedColumns(dets);
        ClientLogger.cleanMemory(true);
        ClientLogger.logMessage("Using simple excel save option");
        SimpleExcelExporter.getInstance().exportToExcel(dets, model, columnNames, colWidths, colStyles, isFloat, fout);
    }

    /**
     * Writes a temporary HTML page whose VBScript block creates a mail item with recipient,
     * subject, body and one attachment and displays it, then returns the page's path. Each value
     * is escaped by toVbString before it replaces its placeholder, so quotes, angle brackets and
     * line breaks inside a value become VBScript expressions instead of raw characters.
     */
    public static String createOutlookMailFile
        (String subject, String email, String message, String filePath) throws IOException {
        String str = "<html>\n" +
                      " <body>\n" +
                      "   <script language=\"VBScript\">\n" +
                      "   dim objOutlk \n" +
                      "   dim objMail \n" +
                      "   Dim strMsg \n" +
                      "   Set objOutlk = CreateObject(\"Outlook.Application\")\n" +
                      "   Set objMail = objOutlk.CreateItem(olMailItem)\n" +
                      "   strMsg = \"<<MESSAGE>>\":\n" +
                      "    With objMail\n" +
                      "            .To = \"<<EMAIL>>\"\n" +
                      "            .Subject = \"<<SUBJECT>>\"\n" +
                      "            .Body = strMsg               \n" +
                      "            .Attachments.Add (\"<<FILE>>\")\n" +
                      "            .Display\n                       \n" +
                      "    End With\n" +
                      "    Set objMail = Nothing\n" +
                      "    Set objOutlk = Nothing \n" +
                      "</script>\n" +
                      "  </body>\n" +
                      "</html>";
        // Each placeholder appears once in the template, and replace swaps every occurrence.
        str = str.replace("<<SUBJECT>>", toVbString(subject));
        str = str.replace("<<EMAIL>>", toVbString(email));
        str = str.replace("<<MESSAGE>>", toVbString(message));
        str = str.replace("<<FILE>>", toVbString(filePath));
        // A new file with prefix SMDMail and suffix .html is created in the default temp
        // directory; the writer is closed even if writing fails.
        String tmpFilePath = File.createTempFile("SMDMail", ".html").getAbsolutePath();
        FileWriter writer = null;
        try {
            writer = new FileWriter(tmpFilePath);
            writer.write(str);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
        return tmpFilePath;
    }

    // Escapes a value so it stays inside a VBScript string literal within the HTML page.
    private static String toVbString(String value) {
        // Quotes are doubled first so the quotes added by later replacements are not doubled
        // again, and CRLF is replaced before lone LF and CR so each line break yields one vbCrLf.
        // For example, a"b<c becomes a""b" & Chr(60) & "c. A null value throws
        // NullPointerException.
        return value.replace("\"", "\"\"").replace("<", "\" & Chr(60) & \"")
                .replace("\r\n", "\" & vbCrLf & \"").replace("\n", "\" & vbCrLf & \"")
                .replace("\r", "\" & vbCrLf & \"");
    }

    /**
     * Maps the format to an extension and a filter description, suggests a file name built from
     * the details and their parameter values, and opens the dialog in the folder remembered from
     * the last save. The screen format offers .png, and both the text and token formats offer
     * .txt; any unlisted format passes a null extension and description to the chooser.
     */
    public static String chooseExportFile(Component parent, int format, ReportDetails details) {
        String ext = null;
        String descrip = null;
        String preName = ReportExporter.buildFileNameForType(details, format, details.getParameterValueMap());
        switch (format) {
            case SMDConstants.REPORT_FORMAT_PDF:
                ext = ".pdf";
                descrip = "PDF Files (*.pdf)";
                break;
            case SMDConstants.REPORT_FORMAT_XML:
                ext = ".xml";
                descrip = "XML Files (*.xml)";
                break;
            case SMDConstants.REPORT_FORMAT_EXCEL:
                ext = ".xls";
                descrip = "Excel Files (*.xls)";
                break;
            case SMDConstants.REPORT_FORMAT_HTML:
                ext = ".html";
                descrip = "HTML Files (*.html)";
                break;
            case SMDConstants.REPORT_FORMAT_CSV:
                ext = ".csv";
                descrip = "CSV Files (*.csv)";
                break;
            case SMDConstants.REPORT_FORMAT_PNG:
                ext = ".png";
                descrip = "PNG Files (*.png)";
                break;
            case SMDConstants.REPORT_FORMAT_SCREEN:
                ext = ".png";
                descrip = "PNG Files (*.png)";
                break;
            case SMDConstants.REPORT_FORMAT_RTF:
                ext = ".rtf";
                descrip = "Rich Text Format (*.rtf)";
                break;
            case SMDConstants.REPORT_FORMAT_TEXT:
                ext = ".txt";
                descrip = "Text File (*.txt)";
                break;
            case SMDConstants.REPORT_FORMAT_TOKEN:
                ext = ".txt";
                descrip = "Text File (*.txt)";
                break;
            case SMDConstants.REPORT_FORMAT_WORD:
                ext = ".doc";
                descrip = "Word Files (*.doc)";
                break;
            default:
                break;
        }
        String fullFileName = IconLoader.chooseFile(parent, descrip,
                                                     ext, ReporterPreferences.getInstance().getFile(),
                                                     preName, true);
        if (fullFileName != null) {
            // The chosen file's folder is remembered so the next dialog opens there; a cancelled
            // dialog leaves the preference unchanged.
            ReporterPreferences.getInstance().setFile((new File(fullFileName)).getParentFile());
        }
        return fullFileName;
    }
}
