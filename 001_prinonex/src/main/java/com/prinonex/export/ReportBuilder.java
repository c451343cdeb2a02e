/*
 * Builds JFreeReport report definitions that lay a table model out as a fixed-position grid for
 * HTML, PDF, RTF, CSV, Excel or print output, and sizes the page to the table's total width.
 * buildReport is the hub. It converts the texts and widths for the export type and copies the data
 * into a new table model. It then assembles the report header, an optional page header, page
 * footer and report footer, and the item band, before setting the paper size. The header and
 * item-band steps share one ExpressionCollection, and the background, text style and visibility
 * functions added to it find their elements by the names given here, so element names and function
 * targets must stay in step. The row functions keep their own row counters, so the style arrays
 * they receive are indexed in data-row order.
 */
package com.prinonex.export;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.ReportComment;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.ReportTheme;
import com.prinonex.common.SMDConstants;
import com.prinonex.common.SMDFont;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.TotalValue;
import com.prinonex.common.Utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Image;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.jfree.base.config.ModifiableConfiguration;
import org.jfree.report.Band;
import org.jfree.report.DefaultImageReference;
import org.jfree.report.Element;
import org.jfree.report.ElementAlignment;
import org.jfree.report.ItemBand;
import org.jfree.report.JFreeReport;
import org.jfree.report.JFreeReportBoot;
import org.jfree.report.PageFooter;
import org.jfree.report.PageHeader;
import org.jfree.report.ReportFooter;
import org.jfree.report.ReportHeader;
import org.jfree.report.ShapeElement;
import org.jfree.report.SimplePageDefinition;
import org.jfree.report.elementfactory.LabelElementFactory;
import org.jfree.report.elementfactory.StaticImageElementFactory;
import org.jfree.report.elementfactory.StaticShapeElementFactory;
import org.jfree.report.elementfactory.TextFieldElementFactory;
import org.jfree.report.event.ReportEvent;
import org.jfree.report.function.ElementColorFunction;
import org.jfree.report.function.ElementVisibilitySwitchFunction;
import org.jfree.report.function.ExpressionCollection;
import org.jfree.report.function.FunctionUtilities;
import org.jfree.report.style.ElementStyleSheet;
import org.jfree.report.style.FontDefinition;
import org.jfree.report.util.PageFormatFactory;
import org.jfree.ui.FloatDimension;

/**
 * Every member is static and the constructor is private, so the class is used only through its
 * static methods and nested function classes.
 */
public final class ReportBuilder {
    private static final int GRID_GAP = 2;

    /**
     * minimum height of the item band
     */
    private static final int BAND_HEIGHT = 10;

    static {
        // Runs once when the class is first loaded, so the JFreeReport boot is done before any
        // report is built; the edited configuration lowers JFreeReport's log level to warnings and
        // takes the HTML output title from the resource bundle label "JFreeReportTitle".
        ClientLogger.logMessage("JFreeReport Boot Start");
        JFreeReportBoot.getInstance().start();
        ClientLogger.logMessage("JFreeReport Boot End");
        final ModifiableConfiguration config = JFreeReportBoot.getInstance().getEditableConfig();
        config.setConfigProperty("org.jfree.report.LogLevel", "Warn");
        config.setConfigProperty("org.jfree.report.modules.output.table.html.Title",
                SMDResourceBundle.getInstance().getLabel("JFreeReportTitle"));
    }

    private ReportBuilder() {
    }

    public static void initialize() {
    }

    /**
     * Calls buildReport with defaults: no theme (so a default ReportTheme), no row styles, image
     * or comment, no title or page headers, and one header row (header height 20). Alignments are
     * all 0, which TextStyleFunction treats as left, and no column needs special encoding. Every
     * column gets the same width, the value ReportExporter.getDpi gives for the export type, so
     * three columns with a value of 72 give widths {72, 72, 72}.
     */
    public static JFreeReport createReport(final ReportDetails reportDetails, final String reportName, final TableModel model, final List<String> columnWidths, final int exportType) throws IOException {

        final int[] widths = new int[columnWidths.size()];
        for (int i = 0; i < columnWidths.size(); i++) {
            widths[i] = ReportExporter.getDpi(exportType);
        }
        return buildReport(reportDetails, reportName, model, columnWidths, exportType, null, null, null, widths,
                new int[columnWidths.size()], new boolean[columnWidths.size()], null, null, null, null, 0, false,
                false, null, null, 0, 1, null);
    }

    // headerRows is 1 plus the number of group header rows; groups is a list over group rows
    // of a list over group cells, each a list holding the group name and an int array of
    // first column, column span and row style index or -1
    public static JFreeReport buildReport(final ReportDetails reportDetails, final String reportName, final TableModel model, final List<String> columnWidths, final int exportType,
            final ReportTheme theme, final int[] rowStyles, final int[][] rowStyles1, final int[] widths, final int[] alignments,
            final boolean[] needSpecialEncoding, final String printOrientation, final String reportInfo,
            final Image image, final String imagePosition, final int imageHeight, final boolean addTitle,
            final boolean addHeaders, final ReportComment reportComment, final Image commentImage,
            final int commentImageHeight, final int headerRows, final List<List<List<Object>>> groups) throws IOException {

        // A null theme is replaced by a new default ReportTheme, so every later step can read
        // fonts and colors from it without null checks.
        final ReportTheme reportTheme = theme == null ? new ReportTheme() : theme;

        final TableModel reportModel;

        // CSV, PDF and RTF get plain-text versions of the report name and info from
        // SMDUtils.convertHTMLToText before any layout is done; every other type passes both
        // strings through unchanged.
        String correctedReportName = reportName;
        String correctedReportInfo = reportInfo;
        if (exportType == SMDConstants.REPORT_FORMAT_CSV || exportType == SMDConstants.REPORT_FORMAT_PDF || exportType == SMDConstants.REPORT_FORMAT_RTF) {
            correctedReportName = SMDUtils.convertHTMLToText(reportName);
            correctedReportInfo = SMDUtils.convertHTMLToText(reportInfo);
        }
        // printWidths is either the caller's array (non-PDF) or a widened copy (PDF). Every later
        // layout step uses printWidths, so the page width computed below agrees with the positions
        // of the band elements.
        final int[] printWidths = adjustColumnWidths(widths, exportType);
        // For PDF this is a copy of the theme font that is two points smaller; for other types it
        // is the theme's own font object.
        final SMDFont adjustedFont = adjustFont(reportTheme, exportType);

        // The prepared copy supplies all rows and column names from here on and is set as the
        // report's data at the end, so the item band's field names match its column identifiers.
        reportModel = prepareTableModel(model, needSpecialEncoding, exportType);

        final JFreeReport report = new JFreeReport();

        // The report header, page header and item band add their background, style and visibility
        // functions to this one collection, which is attached to the report only after every band
        // has been built.
        final ExpressionCollection tableCollection = new ExpressionCollection();
        // Header height is 20 per header row, so headerRows 3 gives 60. The last three arguments
        // switch the title, column headers and report info on or off. For any non-CSV type each
        // expression is true because the left side of the || holds. For CSV each one reduces to
        // the matching advance-option flag, with true passed to Utils.getBoolean as its default.
        report.setReportHeader(createReportHeader(tableCollection, correctedReportName, reportModel, columnWidths, exportType,
                reportTheme, printWidths, alignments, correctedReportInfo, image, imagePosition, imageHeight, adjustedFont,
                reportComment, commentImage, commentImageHeight, 20 * headerRows, groups,
                exportType != SMDConstants.REPORT_FORMAT_CSV || Utils.getBoolean(Utils.getFlagValue(reportDetails.getGeneralReportDefinition().getAdvanceOptions(),
                        "EXPORT-REPORT-TITLE"), true)
                        && exportType == SMDConstants.REPORT_FORMAT_CSV,
                exportType != SMDConstants.REPORT_FORMAT_CSV || Utils.getBoolean(Utils.getFlagValue(reportDetails.getGeneralReportDefinition().getAdvanceOptions(), "EXPORT-COLUMN-HEADER"), true)
                        && exportType == SMDConstants.REPORT_FORMAT_CSV,
                exportType != SMDConstants.REPORT_FORMAT_CSV || Utils.getBoolean(Utils.getFlagValue(reportDetails.getGeneralReportDefinition().getAdvanceOptions(), "EXPORT-REPORT-HEADER"), true)
                        && exportType == SMDConstants.REPORT_FORMAT_CSV));
        
        // A page header, which is not shown on page one, is needed when titles repeat on each
        // page, or when headers repeat with an image placed at the top ("N").
        if (addTitle || (addHeaders && "N".equals(imagePosition))) { //$NON-NLS-1$
            report.setPageHeader(createPageHeader(tableCollection, correctedReportName, reportModel, columnWidths, exportType,
                    reportTheme, printWidths, alignments, correctedReportInfo, image, imagePosition, imageHeight,
                    adjustedFont, addTitle, addHeaders, 20 * headerRows, groups));
        }

        // Only PDF repeats a bottom image ("S") on each page; this footer is hidden on the last
        // page, where the report footer draws the image.
        if (exportType == SMDConstants.REPORT_FORMAT_PDF && addHeaders && "S".equals(imagePosition)) {
            report.setPageFooter(createPageFooter(correctedReportName, reportModel, columnWidths, exportType, reportTheme,
                    printWidths, correctedReportInfo, image, imagePosition, imageHeight, adjustedFont));
        }

        // The report footer carries a bottom image or a comment at location 2; a comment at
        // location 1 goes into the report header instead.
        if ("S".equals(imagePosition) || ((reportComment != null) && (reportComment.getLocation() == 2))) { //$NON-NLS-1$
            report.setReportFooter(createReportFooter(correctedReportName, reportModel, columnWidths, exportType, reportTheme,
                    printWidths, correctedReportInfo, image, imagePosition, imageHeight, adjustedFont, reportComment,
                    commentImage, commentImageHeight));
        }

        // The item band holds one text field per model column. For shaded types it also holds a
        // background per column, whose color and font are set row by row by functions added to the
        // shared collection.
        report.setItemBand(createItemBand(report, tableCollection, correctedReportName, reportModel, columnWidths, reportTheme, rowStyles, rowStyles1,
                printWidths, alignments, adjustedFont, exportType));

        report.setName(correctedReportName);
        report.setExpressions(tableCollection);
        report.setData(reportModel);

        // The legal-size paper serves only as a container; its size and imageable area are
        // replaced below with dimensions derived from the table width.
        final PageFormatFactory pff = PageFormatFactory.getInstance();
        final Paper paper = pff.createPaper(PageFormatFactory.LEGAL);
        int orientation = 0;
        int paperWidth = 0;
        int paperHeight = 0;
        final PageFormat pageFormat = new PageFormat();

        // The page is as wide as the table: the column widths, plus a side margin on each side,
        // plus padding on both sides of every column. For PDF print widths {104, 54} this is 158 +
        // 2*10 + 0 = 178.
        int totalWidth = 0;
        for (final int width : printWidths) {
            totalWidth += width;
        }
        final int tableWidth = totalWidth + 2 * getSideMargin(exportType) + getCellPadding(exportType) * printWidths.length * 2;
        paperWidth = tableWidth;
        // pageFormat is a new default PageFormat, so this is the default paper's height; it
        // becomes the page height for portrait and for unrecognised orientations.
        paperHeight = (int) pageFormat.getHeight();

        // For landscape the paper is stored upright. Its height becomes the table width, and its
        // width becomes pageFormat.getHeight(), which in landscape reports the default paper's
        // width. createPageFormat with LANDSCAPE then turns the page, so the table width runs
        // across it.
        if ("L".equals(printOrientation)) {
            orientation = PageFormat.LANDSCAPE;
            pageFormat.setOrientation(PageFormat.LANDSCAPE);
            paperWidth = tableWidth;
            paperHeight = paperWidth;
            paperWidth = (int) pageFormat.getHeight();
        } else if ("P".equals(printOrientation)) {
            orientation = PageFormat.PORTRAIT;
            pageFormat.setOrientation(PageFormat.PORTRAIT);
            paperWidth = tableWidth;
            paperHeight = (int) pageFormat.getHeight();
        } else {
            // Any other value, including null, is treated as portrait; paperHeight keeps the
            // default paper height set above.
            orientation = PageFormat.PORTRAIT;
            pageFormat.setOrientation(PageFormat.PORTRAIT);
            paperWidth = tableWidth;
        }
        // With no columns the table width would be only the side margins (20 for PDF, 0
        // otherwise), so the default page width is used instead.
        if (reportModel.getColumnCount() == 0) {
            paperWidth = (int) pageFormat.getWidth();
        }
        // The imageable area covers the whole sheet, so there are no printer margins; the only
        // horizontal inset is the side margin built into the bands.
        paper.setImageableArea(0.0, 0.0, paperWidth, paperHeight);
        paper.setSize(paperWidth, paperHeight);

        final PageFormat pf = pff.createPageFormat(paper, orientation);
        report.setPageDefinition(new SimplePageDefinition(pf));

        return report;
    }

    /**
     * For PDF this returns a clone that is two points smaller (10 becomes 8) and leaves the theme
     * font unchanged. Every other type gets the theme's own font object, so changing it would
     * change the theme. If cloning fails, the stack trace is printed and the full-size theme font
     * is returned.
     */
    public static SMDFont adjustFont(final ReportTheme theme, final int exportType) {
        final SMDFont font = theme.getFont();
        if (exportType == SMDConstants.REPORT_FORMAT_PDF) {
            try {
                final SMDFont rv = (SMDFont) font.clone();
                rv.setSize(font.getSize() - 2);
                return rv;
            } catch (final CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return font;
    }

    /**
     * PDF keeps 10 units free to the left and right of the table, while every other type draws
     * from x 0. This margin is built into the first and last column backgrounds, the gridline
     * positions and the page width.
     */
    public static int getSideMargin(final int exportType) {
        switch (exportType) {
            case SMDConstants.REPORT_FORMAT_PDF:
                return 10;
            default:
                return 0;
        }
    }

    /**
     * Returns 0 for every export type. The layout arithmetic still multiplies it in on both sides
     * of each column, so a nonzero value would shift every cell and widen the page.
     */
    public static int getCellPadding(final int exportType) {
        switch (exportType) {
            case SMDConstants.REPORT_FORMAT_PDF:
                return 0;
            default:
                return 0;
        }
    }

    /**
     * For PDF each nonzero width grows by 4, so {100, 0, 50} becomes {104, 0, 54}; zero widths
     * stay zero and the input array is left untouched. Other types get the same array back, not a
     * copy.
     */
    public static int[] adjustColumnWidths(final int[] widths, final int exportType) {
        switch (exportType) {
            case SMDConstants.REPORT_FORMAT_PDF:
                final int[] rv = new int[widths.length];
                for (int i = 0; i < widths.length; i++) {
                    rv[i] = widths[i];
                    if (widths[i] != 0) {
                        rv[i] += 4;
                    }
                }
                return rv;
            default:
                return widths;
        }
    }

    /**
     * Returns the header of the report with the optional comment, report name, report info and column headers.
     * 
     * @return The report header.
     */
    private static ReportHeader createReportHeader(final ExpressionCollection ec, final String reportName, final TableModel model,
            final List<String> columnWidths, final int exportType, final ReportTheme theme, final int[] widths,
            final int[] alignments, final String reportInfo, final Image image, final String imagePosition,
            int imageHeight, final SMDFont adjustedFont, final ReportComment reportComment,
            final Image commentImage, final int commentImageHeight, final int headerHeight, final List<List<List<Object>>> groups,
            final boolean fixHTMLTitle, final boolean fixHTMLColumnHeader, final boolean fixHTMLInfo) throws IOException {

        final ReportHeader rh = new ReportHeader();
        int tableWidth = 0;
        // The band is at least as wide as the table, computed as for the page width in
        // buildReport, and as tall as the header rows. widths must hold an entry for every model
        // column. For PDF widths {104, 54}: 158 + (2*0 + 10)*2 = 178.
        for (int i = 0; i < model.getColumnCount(); i++) {
            tableWidth += widths[i];
        }
        tableWidth += (model.getColumnCount() * getCellPadding(exportType) + getSideMargin(exportType)) * 2;
        rh.setMinimumSize(new FloatDimension(tableWidth, headerHeight));

        int commentHeight = 0;
        // A comment at location 1 sits at the top of the header. Non-PDF types draw its text as a
        // 25-high label in 12-point type, with the "SMD_REPORT_INFO" prefix for HTML. PDF instead
        // places the supplied comment image, and its height pushes everything below it down.
        if ((reportComment != null) && (reportComment.getLocation() == 1)) {
            if (exportType != SMDConstants.REPORT_FORMAT_PDF) {
                commentHeight = 25;
                if (isShadedType(exportType)) {
                    // Negative sizes are JFreeReport relative sizes, so a width of -100 spans the
                    // whole band; the shaded strip behind the comment is drawn only for shaded
                    // export types.
                    rh.addElement(StaticShapeElementFactory.createRectangleShapeElement("background", Color.decode("#FFFFD2"),//$NON-NLS-1$ //$NON-NLS-2$
                            new BasicStroke(0.0f), new Rectangle2D.Float(0, 0, -100, 25), false, true));
                }
                rh.addElement(LabelElementFactory.createLabelElement("REPORT_COMMENT", new Rectangle2D.Float(0, 0, -100, commentHeight), //$NON-NLS-1$
                Color.black, ElementAlignment.LEFT, ElementAlignment.MIDDLE,
                new FontDefinition(adjustedFont.getName(), 12), exportType == SMDConstants.REPORT_FORMAT_HTML ? "SMD_REPORT_INFO" + reportComment.getText() : reportComment.getText())); //$NON-NLS-1$
            } else {
                final StaticImageElementFactory sief = new StaticImageElementFactory();
                sief.setName("REPORT_COMMENT"); //$NON-NLS-1$
                sief.setAbsolutePosition(new Point2D.Float(0, 0));
                sief.setMinimumSize(new FloatDimension(-100, commentImageHeight));
                sief.setImageContainer(new DefaultImageReference(commentImage));
                rh.addElement(sief.createElement());
                commentHeight = commentImageHeight;
            }
        }

        // Header elements that set no font of their own inherit this bold theme font; this is
        // where the column labels get their bold weight.
        rh.getStyle().setFontDefinitionProperty(new FontDefinition(adjustedFont.getName(), adjustedFont.getSize(), true, false, false, false));

        final SMDFont reportHeaderFont = theme.getReportHeaderFont();
        int reportInfoHeight = 0;
        // The title row is 25 high and sits below the comment. Its background is added for shaded
        // types even when the title label is off. reportInfoHeight becomes 25 only when the label
        // is drawn, so with fixHTMLTitle false the column headers move up by 25.
        if (!Utils.checkNullEmpty(reportName)) {
            if (isShadedType(exportType)) {
                rh.addElement(StaticShapeElementFactory.createRectangleShapeElement("background1", theme.getReportHeaderBackground(), //$NON-NLS-1$
                        new BasicStroke(0.0f), new Rectangle2D.Float(0, commentHeight, -100, 25), false, true));
            }
            if (fixHTMLTitle) {
                // HTML keeps the name's markup, with the prefix; other types get the name as plain
                // text.
                rh.addElement(LabelElementFactory.createLabelElement("REPORT_NAME", new Rectangle2D.Float(0, commentHeight, -100, 25), //$NON-NLS-1$
                        reportHeaderFont.getForeground(), ElementAlignment.CENTER, ElementAlignment.MIDDLE, new FontDefinition(reportHeaderFont.getName(),
                                reportHeaderFont.getSize(), reportHeaderFont.isBold(), reportHeaderFont.isItalic(), false, false),
                        exportType == SMDConstants.REPORT_FORMAT_HTML ? "SMD_REPORT_INFO" + reportName : SMDUtils.convertHTMLToText(reportName)));
                reportInfoHeight = 25;
            }

        }

        // imageHeight serves as a vertical offset for the column headers. It stays nonzero only
        // when an image is placed at the top ("N"); otherwise the headers follow the title
        // directly.
        if (image == null || !"N".equals(imagePosition)) { //$NON-NLS-1$
            imageHeight = 0;
        }

        if (image != null && "N".equals(imagePosition)) { //$NON-NLS-1$
            // PDF, or any type without report info, shows the image at y 25 plus the comment
            // height; the fixed 25 leaves room for a title row whether or not one was drawn.
            // Otherwise, when the info row is on, the info text replaces the image as a 25-high
            // label right after the title, and imageHeight becomes 25 to match. If neither
            // applies, nothing is drawn, but imageHeight keeps the image height.
            if ((exportType == SMDConstants.REPORT_FORMAT_PDF) || (reportInfo == null)) {
                final StaticImageElementFactory sief = new StaticImageElementFactory();
                sief.setName("Report Info"); //$NON-NLS-1$
                sief.setAbsolutePosition(new Point2D.Float(0, 25 + commentHeight));
                sief.setMinimumSize(new FloatDimension(-100, imageHeight));
                sief.setImageContainer(new DefaultImageReference(image));
                rh.addElement(sief.createElement());
            } else if (fixHTMLInfo) {
                rh.addElement(LabelElementFactory.createLabelElement("REPORT_INFO", new Rectangle2D.Float(0, reportInfoHeight + commentHeight, -100, 25), //$NON-NLS-1$
                        adjustedFont.getForeground(), ElementAlignment.LEFT, ElementAlignment.MIDDLE, new FontDefinition(adjustedFont.getName(),
                                adjustedFont.getSize(), adjustedFont.isBold(), adjustedFont.isItalic(), false, false),
                        exportType == SMDConstants.REPORT_FORMAT_HTML ? "SMD_REPORT_INFO" + reportInfo : reportInfo)); //$NON-NLS-1$
                imageHeight = 25;
            }
        }

        /*
         * This band shows the titles above the columns
         */
        if (fixHTMLColumnHeader) {
            // Column headers start below everything drawn so far: a comment of 25, a title of 25
            // and an info label of 25 put them at y 75. headerType 1 tags the element names, so
            // they differ from the page header's copies.
            addTableHeaders(1, rh, ec, model, columnWidths, exportType, theme, widths, alignments, adjustedFont, headerHeight, groups, reportInfoHeight + commentHeight + imageHeight);
        }
        return rh;
    }

    // adds the group header rows described by groups, then the column headers, starting at vertical position startY
    private static void addTableHeaders(final int headerType, final Band rh, final ExpressionCollection ec,
            final TableModel model, final List<String> columnWidths, final int exportType, final ReportTheme theme,
            final int[] widths, final int[] alignments, final SMDFont adjustedFont, final int headerHeight, final List<List<List<Object>>> groups, final int startY) throws IOException {

        // For shaded types, each group row gets one 20-high background rectangle per column,
        // tiling the table width. Each cell is its column width plus padding on both sides, and
        // the first and last cells also take a side margin. For PDF widths {104, 54} the cells are
        // x 0, width 114 and x 114, width 64. Each name combines headerType, row and column, so
        // the matching TableHeaderBackgroundFunction can find it.
        if (isShadedType(exportType) && (model.getColumnCount() > 0)) {
            if ((groups != null) && !groups.isEmpty()) {
                for (int rowNumber = 0; rowNumber < groups.size(); rowNumber++) {
                    final int sideMargin = getSideMargin(exportType);
                    final int cellPadding = getCellPadding(exportType);
                    int currentX = 0;

                    for (int i = 0; i < model.getColumnCount(); i++) {
                        final int rowElementX = currentX;
                        int rowElementWidth = widths[i] + cellPadding * 2;

                        // first column start with side margin
                        if (i == 0) {
                            rowElementWidth = rowElementWidth + sideMargin;
                        }

                        // last element end with side margin
                        if (i == model.getColumnCount() - 1) {
                            rowElementWidth = rowElementWidth + sideMargin;
                        }

                        rh.addElement(StaticShapeElementFactory.createRectangleShapeElement(headerType + "groupBackground" + rowNumber + ':' + i, theme //$NON-NLS-1$
                                .getTableHeaderBackground(), new BasicStroke(0.0f), new Rectangle2D.Float(rowElementX, startY + 20 * rowNumber, rowElementWidth, 20), false, true));
                        currentX += rowElementWidth;
                    }
                }
            }
            // One full-width background for the column header row, placed below the group rows at
            // 20 per group row; two group rows start it at startY + 40.
            rh.addElement(StaticShapeElementFactory.createRectangleShapeElement("background1", theme //$NON-NLS-1$
                    .getTableHeaderBackground(), new BasicStroke(0.0f), new Rectangle2D.Float(0,
                            startY + 20 * ((groups == null) || groups.isEmpty() ? 0 : groups.size()),
                            -100, headerHeight), false, true));
        }

        final int sideMargin = getSideMargin(exportType);
        final int cellPadding = getCellPadding(exportType);

        // vertical position of the current header row
        int currentY = startY;

        // per group row, the row style index of each column, or -1
        final List<int[]> rowSpansList = new ArrayList<>();

        if ((groups != null) && !groups.isEmpty()) {
            for (int indx = 0; indx < groups.size(); indx++) {
                final List<List<Object>> groupRow = groups.get(indx);

                // Records which columns this group row covers, so the loops after the group cells
                // know where to draw per-column left lines and bottom lines.
                boolean activeRowSpans[] = new boolean[model.getColumnCount()];
                int rowColors[] = new int[model.getColumnCount()];
                // -1 means no style; columns that no group cell covers keep it and get the plain
                // header background.
                Arrays.fill(rowColors, -1);
                // The array goes into the list before it is filled, so the styles each group cell
                // writes below can be read through the list later.
                rowSpansList.add(rowColors);

                for (int groupIndx = 0; groupIndx < groupRow.size(); groupIndx++) {
                    final List<Object> groupElement = groupRow.get(groupIndx);
                    int groupX = 0;

                    // The cell's name is both the element name and the label text. Columns
                    // rowSpan[0] through rowSpan[0] + rowSpan[1] - 1 must exist in widths and in
                    // the model, or the loops below index out of bounds.
                    final String elementName = (String) groupElement.get(0);
                    // first column, column span and row style index
                    final int[] rowSpan = (int[]) groupElement.get(1);

                    // A group cell with a row style index uses that style's font; otherwise it
                    // uses the table header font.
                    SMDFont groupFont = theme.getTableHeaderFont();
                    if (rowSpan[2] != -1) {
                        groupFont = theme.getRowStyle(rowSpan[2]).getFont();
                    }

                    final LabelElementFactory headerLabelFactory = new LabelElementFactory();
                    headerLabelFactory.setName(elementName);
                    // The label starts after the widths of the columns before it, plus the side
                    // margin and the padding before its first column. With PDF widths {104, 54,
                    // 60} and a group at column 1 spanning 2, groupX is 104 and the label's x is
                    // 104 + 10 + 0 = 114.
                    for (int k = 0; k < rowSpan[0]; k++) {
                        groupX += widths[k];
                    }
                    headerLabelFactory.setAbsolutePosition(new Point2D.Float(groupX + sideMargin + (2 * rowSpan[0] + 1) * cellPadding, currentY));

                    int headerWidth = 0;
                    // Sums the spanned widths while marking each column as covered and giving it
                    // the cell's style; in the example above the width is 54 + 60 = 114.
                    for (int k = rowSpan[0]; k < rowSpan[0] + rowSpan[1]; k++) {
                        headerWidth += widths[k];
                        activeRowSpans[k] = true;
                        rowColors[k] = rowSpan[2];
                    }
                    // Padding between the spanned columns is added back, two paddings per inner
                    // boundary, so a label over three columns gains four paddings.
                    headerLabelFactory.setMinimumSize(new FloatDimension(headerWidth + 2 * cellPadding * (rowSpan[1] - 1), headerHeight));
                    headerLabelFactory.setHorizontalAlignment(ElementAlignment.CENTER);
                    headerLabelFactory.setVerticalAlignment(ElementAlignment.MIDDLE);
                    headerLabelFactory.setFontSize(groupFont.getSize());
                    headerLabelFactory.setBold(groupFont.isBold());
                    headerLabelFactory.setItalic(groupFont.isItalic());
                    // The text color is set only for shaded types; other types keep the factory
                    // default.
                    if (isShadedType(exportType)) {
                        headerLabelFactory.setColor(groupFont.getForeground());
                    }
                    // HTML keeps the markup, with the prefix; every other type turns each <BR>, in
                    // any letter case, into a line break.
                    if (exportType == SMDConstants.REPORT_FORMAT_HTML) {
                        headerLabelFactory.setText("SMD_REPORT_INFO" + elementName); //$NON-NLS-1$
                    } else {
                        headerLabelFactory.setText(Utils.replaceIgnoreCase(elementName, "<BR>", "\n")); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    rh.addElement(headerLabelFactory.createElement());

                    // For HTML and PDF with gridlines on, each group cell gets a vertical line at
                    // its left edge, as tall as the header row. A cell starting at column 0 gets
                    // its line at x 0, the outer edge of the first background cell, which lies
                    // outside the side margin.
                    if (((exportType == SMDConstants.REPORT_FORMAT_HTML) || (exportType == SMDConstants.REPORT_FORMAT_PDF)) && theme.isShowGridlines()) {
                        if (rowSpan[0] == 0) { // first column gets extra line
                            rh.addElement(ReportBuilder.createLine("firstLeft", theme.getGridlinesColor(), new BasicStroke(0.01f),
                                    new Line2D.Float(0.0f, currentY, 0.0f, currentY + headerHeight)));
                        } else {
                            // x is the left edge of the first spanned column's padded cell: the
                            // preceding widths, plus the side margin, plus two paddings per
                            // preceding column. In the example above this is 114.
                            rh.addElement(ReportBuilder.createLine("left", theme.getGridlinesColor(), new BasicStroke(0.01f),
                                    new Line2D.Float(groupX + sideMargin + 2 * rowSpan[0] * cellPadding, currentY,
                                            groupX + sideMargin + 2 * rowSpan[0] * cellPadding, currentY + headerHeight)));
                        }
                    }
                }

                // left lines for columns not covered by a group
                if (((exportType == SMDConstants.REPORT_FORMAT_HTML) || (exportType == SMDConstants.REPORT_FORMAT_PDF)) && theme.isShowGridlines()) {
                    // Columns that no group cell covers still get their own left line, at the same
                    // x as the column header lines, so ungrouped cells in this row stay separated.
                    int currentX = 0;
                    for (int j = 0; j < model.getColumnCount(); j++) {
                        if (!activeRowSpans[j]) {
                            if (j == 0) {
                                rh.addElement(ReportBuilder.createLine("firstLeft", theme.getGridlinesColor(), //$NON-NLS-1$
                                        new BasicStroke(0.01f), new Line2D.Float(0.0f, currentY, 0.0f, currentY + headerHeight)));
                            } else {
                                rh.addElement(ReportBuilder.createLine("left", theme.getGridlinesColor(), //$NON-NLS-1$
                                        new BasicStroke(0.01f), new Line2D.Float(currentX + sideMargin + j * 2 * cellPadding, currentY, currentX + sideMargin + j * 2 * cellPadding, currentY
                                                + headerHeight)));
                            }
                        }
                        currentX += widths[j];
                    }
                }
                // bottom lines under the grouped columns
                int currentX = 0;
                // Bottom lines under covered columns are drawn for every export type, whether or
                // not gridlines are on. Each column gets its own segment: the first starts at x 0,
                // and the last is extended by a side margin. For PDF widths {104, 54} with both
                // columns covered, the segments run 0 to 114 and 114 to 178.
                for (int j = 0; j < model.getColumnCount(); j++) {
                    if (activeRowSpans[j]) {
                        if (j == 0) {
                            rh.addElement(ReportBuilder.createLine("bottom", theme.getGridlinesColor(), //$NON-NLS-1$
                                    new BasicStroke(0.01f), new Line2D.Float(0.0f, currentY + headerHeight,
                                            currentX + (widths[j]) + sideMargin + cellPadding * (2 * j + 2), currentY + headerHeight)));
                        } else {
                            rh.addElement(ReportBuilder.createLine("bottom", theme.getGridlinesColor(), //$NON-NLS-1$
                                    new BasicStroke(0.01f), new Line2D.Float(currentX + sideMargin + cellPadding * (2 * j), currentY + headerHeight, currentX
                                            + (widths[j]) + sideMargin + cellPadding * (2 * j + 2) + ((j == model.getColumnCount() - 1) ? sideMargin : 0), currentY
                                            + headerHeight)));
                        }

                    }
                    currentX += widths[j];
                }
                // Each group row moves the next one down by headerHeight, so after the loop
                // currentY is where the column header labels go.
                currentY += headerHeight;
            }
        }

        // top line above the header
        if (model.getRowCount() > 0) {
            // The top border is drawn only when the model has data rows. It runs across the full
            // table width at startY, whatever the gridline setting.
            int totalWidth = 0;
            for (int i = 0; i < model.getColumnCount(); i++) {
                totalWidth += widths[i];
            }
            totalWidth += (cellPadding * model.getColumnCount() + sideMargin) * 2;
            rh.addElement(ReportBuilder.createLine("top", theme.getGridlinesColor(), //$NON-NLS-1$
                    new BasicStroke(0.01f), new Line2D.Float(0.0f, startY, totalWidth, startY)));
        }

        // One background function per group row and column, named and targeted by row and column
        // to match the rectangles drawn at the start; each one gets that row's style array.
        if ((isShadedType(exportType) && (model.getColumnCount() > 0)) && (groups != null) && !groups.isEmpty()) {
            for (int rowNumber = 0; rowNumber < groups.size(); rowNumber++) {
                for (int i = 0; i < model.getColumnCount(); i++) {
                    final TableHeaderBackgroundFunction rbf = new TableHeaderBackgroundFunction(i, theme, rowSpansList.get(rowNumber));
                    rbf.setName(headerType + "groupBackgroundTrigger" + rowNumber + ':' + i); //$NON-NLS-1$
                    rbf.setElement(headerType + "groupBackground" + rowNumber + ':' + i); //$NON-NLS-1$
                    ec.add(rbf);
                }
            }
        }

        // One label per model column, below the group rows. The i-th string of columnWidths is
        // both the element name and the text, so columnWidths must hold an entry for every model
        // column.
        int currentX = 0;
        for (int i = 0; i < model.getColumnCount(); i++) {
            final LabelElementFactory headerLabelFactory = new LabelElementFactory();
            headerLabelFactory.setName(columnWidths.get(i));
            // x is the preceding widths, plus the side margin, plus the padding before this
            // column, so the label lines up with the item band's text field for the same column.
            headerLabelFactory.setAbsolutePosition(new Point2D.Float(currentX + sideMargin + (2 * i + 1) * cellPadding, currentY));
            headerLabelFactory.setMinimumSize(new FloatDimension(widths[i], headerHeight));
            headerLabelFactory.setHorizontalAlignment(ElementAlignment.CENTER);
            headerLabelFactory.setVerticalAlignment(ElementAlignment.MIDDLE);
            // Size and italic come from the adjusted font. Bold and the font name are not set
            // here, so they come from the band's font definition.
            headerLabelFactory.setFontSize(adjustedFont.getSize());
            headerLabelFactory.setItalic(adjustedFont.isItalic());
            if (isShadedType(exportType)) {
                headerLabelFactory.setColor(theme.getTableHeaderFont().getForeground());
            }
            // HTML keeps the markup, with the prefix; RTF headers become plain text; every other
            // type converts <BR> to line breaks.
            if (exportType == SMDConstants.REPORT_FORMAT_HTML) {
                headerLabelFactory.setText("SMD_REPORT_INFO" + columnWidths.get(i)); //$NON-NLS-1$
            } else if (exportType == SMDConstants.REPORT_FORMAT_RTF) {
                headerLabelFactory.setText(SMDUtils.convertHTMLToText(columnWidths.get(i)));
            } else {
                headerLabelFactory.setText(Utils.replaceIgnoreCase(columnWidths.get(i), "<BR>", "\n")); //$NON-NLS-1$ //$NON-NLS-2$
            }
            rh.addElement(headerLabelFactory.createElement());
            currentX += widths[i];
            // currentX already includes this column, so subtracting widths[i] gives the column's
            // left edge. For PDF widths {104, 54}, column 1's line lands at 158 - 54 + 10 = 114,
            // on the boundary between the background cells.
            if (((exportType == SMDConstants.REPORT_FORMAT_HTML) || (exportType == SMDConstants.REPORT_FORMAT_PDF)) && theme.isShowGridlines()) {
                if (i == 0) {
                    rh.addElement(ReportBuilder.createLine("firstLeft", theme.getGridlinesColor(), //$NON-NLS-1$
                            new BasicStroke(0.01f), new Line2D.Float(0.0f, currentY, 0.0f, currentY + headerHeight)));
                } else {
                    rh.addElement(ReportBuilder.createLine("left", theme.getGridlinesColor(), //$NON-NLS-1$
                            new BasicStroke(0.01f), new Line2D.Float(currentX + sideMargin - widths[i] + i * 2 * cellPadding, currentY, currentX + sideMargin - widths[i] + i * 2 * cellPadding, currentY
                                    + headerHeight)));
                }
            }
        }
    }

    /**
     * Return a <code>PageHeader</code> for the report, which is not displayed on the first page.
     * 
     * @return A page header.
     */
    private static PageHeader createPageHeader(final ExpressionCollection ec, final String reportName, final TableModel model,
            final List<String> columnWidths, final int exportType, final ReportTheme theme, final int[] widths,
            final int[] alignments, final String reportInfo, final Image image, final String imagePosition,
            int imageHeight, final SMDFont adjustedFont, final boolean addTitle, final boolean addHeaders,
            final int headerHeight, final List<List<List<Object>>> groups) throws IOException {

        final PageHeader ph = new PageHeader();

        // As in the report header, imageHeight is a vertical offset for the column headers and
        // stays nonzero only for a top image.
        if (image == null || !"N".equals(imagePosition)) { //$NON-NLS-1$
            imageHeight = 0;
        }

        // The top image or info text repeats on each page only for PDF and RTF with addHeaders.
        // PDF always shows the image. RTF shows the info text as a 25-high label when there is
        // some, and the image otherwise. In any other case nothing is drawn, and the headers start
        // at y 0.
        if (addHeaders && ((exportType == SMDConstants.REPORT_FORMAT_PDF) || (exportType == SMDConstants.REPORT_FORMAT_RTF)) && image != null && "N".equals(imagePosition)) { //$NON-NLS-1$
            if ((exportType == SMDConstants.REPORT_FORMAT_PDF) || (reportInfo == null)) {
                final StaticImageElementFactory sief = new StaticImageElementFactory();
                sief.setName("Report Info"); //$NON-NLS-1$
                sief.setAbsolutePosition(new Point2D.Float(0, 0));
                sief.setMinimumSize(new FloatDimension(-100, imageHeight));
                sief.setImageContainer(new DefaultImageReference(image));
                ph.addElement(sief.createElement());
            } else {
                final LabelElementFactory rih = new LabelElementFactory();
                rih.setName("Report Info"); //$NON-NLS-1$
                rih.setAbsolutePosition(new Point2D.Float(0, 0));
                rih.setMinimumSize(new FloatDimension(-100, 25));
                rih.setHorizontalAlignment(ElementAlignment.LEFT);
                rih.setVerticalAlignment(ElementAlignment.MIDDLE);
                if (exportType == SMDConstants.REPORT_FORMAT_HTML) {
                    rih.setText("SMD_REPORT_INFO" + reportInfo); //$NON-NLS-1$
                } else {
                    rih.setText(reportInfo);
                }
                ph.addElement(rih.createElement());
            }
        } else {
            imageHeight = 0;
        }

        // Column headers repeat on later pages only for PDF with addTitle, and they inherit this
        // bold band font. headerType 2 keeps their element and function names apart from the
        // report header's, since both register functions in the same collection.
        if (addTitle) {
            ph.getStyle().setFontDefinitionProperty(new FontDefinition(adjustedFont.getName(), adjustedFont.getSize(), true, adjustedFont.isItalic(), false, false));
            if (exportType == SMDConstants.REPORT_FORMAT_PDF) {
                addTableHeaders(2, ph, ec, model, columnWidths, exportType, theme, widths, alignments, adjustedFont, headerHeight, groups, imageHeight);
            }
        }
        // Page one already shows the report header's copy of these rows, so this band is not shown
        // there.
        ph.setDisplayOnFirstPage(false);

        return ph;
    }

    private static ReportFooter createReportFooter(final String reportName, final TableModel model, final List<String> columnWidths, final int exportType, final ReportTheme theme,
            final int[] widths, final String reportInfo, final Image image, final String imagePosition, final int imageHeight, final SMDFont adjustedFont, final ReportComment reportComment,
            final Image commentImage, final int commentImageHeight) throws IOException {
        final ReportFooter rf = new ReportFooter();

        // The footer is at least 25 high, and its elements use the adjusted font unless they set
        // their own.
        rf.setMinimumSize(new FloatDimension(0, 25));
        rf.getStyle().setFontDefinitionProperty(new FontDefinition(adjustedFont.getName(), adjustedFont.getSize(), adjustedFont.isBold(), adjustedFont.isItalic(), false, false));

        // The double negation picks out HTML and RTF. For those, when report info exists, the info
        // text with the prefix is shown in place of the bottom image. Every other case draws the
        // image at the top of the footer.
        if (image != null && "S".equals(imagePosition)) { //$NON-NLS-1$
            if (!(exportType != SMDConstants.REPORT_FORMAT_HTML && exportType != SMDConstants.REPORT_FORMAT_RTF) && reportInfo != null) {
                final LabelElementFactory rn = new LabelElementFactory();
                rn.setName("Report Name"); //$NON-NLS-1$
                rn.setAbsolutePosition(new Point2D.Float(0, 0));
                rn.setMinimumSize(new FloatDimension(-100, 25));
                rn.setHorizontalAlignment(ElementAlignment.LEFT);
                rn.setVerticalAlignment(ElementAlignment.MIDDLE);
                rn.setText("SMD_REPORT_INFO" + reportInfo); //$NON-NLS-1$
                rf.addElement(rn.createElement());
            } else {
                final StaticImageElementFactory sief = new StaticImageElementFactory();
                sief.setName("Report Info"); //$NON-NLS-1$
                sief.setAbsolutePosition(new Point2D.Float(0, 0));
                sief.setMinimumSize(new FloatDimension(-100, imageHeight));
                sief.setImageContainer(new DefaultImageReference(image));
                rf.addElement(sief.createElement());
            }
        }
        // A location 2 comment is placed at y imageHeight, the caller's value, even when no bottom
        // image was drawn. PDF uses the prepared comment image. Other types draw the text as a
        // black 12-point monospaced label, with a background shape added for shaded types.
        if ((reportComment != null) && (reportComment.getLocation() == 2)) {
            if (exportType == SMDConstants.REPORT_FORMAT_PDF) {
                final StaticImageElementFactory sief = new StaticImageElementFactory();
                sief.setName("Report Comment"); //$NON-NLS-1$
                sief.setAbsolutePosition(new Point2D.Float(0, imageHeight));
                sief.setMinimumSize(new FloatDimension(-100, commentImageHeight));
                sief.setImageContainer(new DefaultImageReference(commentImage));
                rf.addElement(sief.createElement());
            } else {
                if (isShadedType(exportType)) {
                    rf.addElement(StaticShapeElementFactory.createRectangleShapeElement("background", Color.decode("#FFFFD2"), //$NON-NLS-1$ //$NON-NLS-2$
                            new BasicStroke(0.0f), new Rectangle2D.Float(0, imageHeight, -100, 0), false, true));
                }
                final LabelElementFactory rh = new LabelElementFactory();
                rh.setName("Report Comment"); //$NON-NLS-1$
                rh.setAbsolutePosition(new Point2D.Float(0, imageHeight));
                rh.setMinimumSize(new FloatDimension(-100, 25));
                rh.setHorizontalAlignment(ElementAlignment.LEFT);
                rh.setVerticalAlignment(ElementAlignment.MIDDLE);
                rh.setFontName("Monospaced"); //$NON-NLS-1$
                rh.setFontSize(12);
                rh.setItalic(Boolean.FALSE);
                rh.setItalic(Boolean.FALSE);
                rh.setColor(Color.black);
                if (exportType == SMDConstants.REPORT_FORMAT_HTML) {
                    rh.setText("SMD_REPORT_INFO" + reportComment.getText()); //$NON-NLS-1$
                } else {
                    rh.setText(reportComment.getText());
                }
                rf.addElement(rh.createElement());
                // For HTML, one empty 10 by 10 label per model column is added along the top, 50
                // apart: three columns put them at x 0, 50 and 100.
                if (exportType == SMDConstants.REPORT_FORMAT_HTML) {
                    for (int i = 0; i < model.getColumnCount(); i++) {
                        final LabelElementFactory rn1 = new LabelElementFactory();
                        rn1.setName("Dummy1"); //$NON-NLS-1$
                        rn1.setAbsolutePosition(new Point2D.Float(50 * i, 0));
                        rn1.setMinimumSize(new FloatDimension(10, 10));
                        rn1.setHorizontalAlignment(ElementAlignment.LEFT);
                        rn1.setVerticalAlignment(ElementAlignment.MIDDLE);
                        rn1.setText(""); //$NON-NLS-1$
                        rf.addElement(rn1.createElement());
                    }
                }
            }
        }

        return rf;
    }

    private static PageFooter createPageFooter(final String reportName, final TableModel model, final List<String> columnWidths, final int exportType, final ReportTheme theme,
            final int[] widths, final String reportInfo, final Image image, final String imagePosition, final int imageHeight, final SMDFont adjustedFont) throws IOException {
        final PageFooter rf = new PageFooter();

        // buildReport creates this footer only for PDF; it draws the bottom image at its top on
        // each page.
        rf.setMinimumSize(new FloatDimension(0, 25));
        rf.getStyle().setFontDefinitionProperty(new FontDefinition(adjustedFont.getName(), adjustedFont.getSize(), adjustedFont.isBold(), adjustedFont.isItalic(), false, false));

        if ("S".equals(imagePosition)) { //$NON-NLS-1$
            if (!(exportType != SMDConstants.REPORT_FORMAT_HTML && exportType != SMDConstants.REPORT_FORMAT_RTF) && reportInfo != null) {
                final LabelElementFactory rn = new LabelElementFactory();
                rn.setName("Report Name"); //$NON-NLS-1$
                rn.setAbsolutePosition(new Point2D.Float(0, 0));
                rn.setMinimumSize(new FloatDimension(-100, 25));
                rn.setHorizontalAlignment(ElementAlignment.LEFT);
                rn.setVerticalAlignment(ElementAlignment.MIDDLE);
                rn.setText("SMD_REPORT_INFO" + reportInfo); //$NON-NLS-1$
                rf.addElement(rn.createElement());
            } else {
                final StaticImageElementFactory sief = new StaticImageElementFactory();
                sief.setName("Report Info"); //$NON-NLS-1$
                sief.setAbsolutePosition(new Point2D.Float(0, 0));
                sief.setMinimumSize(new FloatDimension(-100, imageHeight));
                sief.setImageContainer(new DefaultImageReference(image));
                rf.addElement(sief.createElement());
            }
        }

        // Hidden on the last page, where the report footer, also created for image position "S",
        // draws the image after the table.
        rf.setDisplayOnLastPage(false);

        return rf;
    }

    /**
     * Creates a band for showing the data items. JFreeReport calls these items, but for us they are just the data cells in our table.
     * 
     * @return A new band.
     */
    private static ItemBand createItemBand(final JFreeReport report, final ExpressionCollection ec, final String reportName, final TableModel model,
            final List<String> columnWidths, final ReportTheme theme, final int[] rowStyles, final int[][] rowStyles1, final int[] widths, final int[] alignments,
            final SMDFont adjustedFont, final int exportType) {

        final ItemBand ib = new ItemBand();

        // The band is at least ReportExporter.getDpi wide and BAND_HEIGHT (10) high. The 20-high
        // text fields make each row at least 20 high, and PDF and Excel fields can grow taller.
        ib.setMinimumSize(new FloatDimension(ReportExporter.getDpi(exportType), BAND_HEIGHT));
        ib.getStyle().setFontDefinitionProperty(new FontDefinition(adjustedFont.getName(), adjustedFont.getSize(), adjustedFont.isBold(), adjustedFont.isItalic(), false, false));
        Object rowVisibilityFunction = null;
        try {
            // For shaded types each column gets a background rectangle, tiled like the group
            // header cells and stretched to the full row height (-100). It starts white, and its
            // RowBackgroundFunction, matched through the column index in both names, recolors it
            // for each row.
            if (isShadedType(exportType)) {

                final int sideMargin = getSideMargin(exportType);
                final int cellPadding = getCellPadding(exportType);
                int currentX = 0;

                for (int i = 0; i < model.getColumnCount(); i++) {
                    final int rowElementX = currentX;
                    int rowElementWidth = widths[i] + cellPadding * 2;

                    // first column start with side margin
                    if (i == 0) {
                        rowElementWidth = rowElementWidth + sideMargin;
                    }

                    // last element end with side margin
                    if (i == model.getColumnCount() - 1) {
                        rowElementWidth = rowElementWidth + sideMargin;
                    }

                    ib.addElement(StaticShapeElementFactory.createRectangleShapeElement("rowStyleBackground" + i, Color.white, new BasicStroke(0.0f), //$NON-NLS-1$
                            new Rectangle2D.Float(rowElementX, 0, rowElementWidth, -100), false, true));

                    final RowBackgroundFunction rbf = new RowBackgroundFunction(i, theme, rowStyles, rowStyles1);
                    rbf.setName("rowStyleBackgroundTrigger" + i); //$NON-NLS-1$
                    rbf.setElement("rowStyleBackground" + i); //$NON-NLS-1$
                    ec.add(rbf);

                    currentX += rowElementWidth;

                }

            }
        } catch (Exception ex) {
            // A failure while adding backgrounds is logged, and the band is still built without
            // the remaining row shading.
            ClientLogger.logException(ex);
        }
        int currentX = 0;

        final int sideMargin = getSideMargin(exportType);
        final int cellPadding = getCellPadding(exportType);

        // x matches the header label for the same column, so each value lines up under its header.
        for (int i = 0; i < model.getColumnCount(); i++) {
            final int rowElementX = currentX + sideMargin + (2 * i + 1) * cellPadding;

            try {
                final TextFieldElementFactory textFieldFactory = new TextFieldElementFactory();
                textFieldFactory.setName("TextElement" + i); //$NON-NLS-1$
                textFieldFactory.setAbsolutePosition(new Point2D.Float(rowElementX, 0));
                textFieldFactory.setMinimumSize(new FloatDimension(widths[i], 20));
                textFieldFactory.setHorizontalAlignment(ElementAlignment.LEFT);
                textFieldFactory.setVerticalAlignment(ElementAlignment.MIDDLE);
                textFieldFactory.setNullString(""); //$NON-NLS-1$
                // The field reads the prepared model's column of the same name, and null values
                // print as an empty string. Bold, italic and black are only starting values: for
                // shaded types TextStyleFunction resets color, weight, face, size, italic and
                // alignment on every row, while non-shaded types such as CSV and Excel keep them.
                textFieldFactory.setFieldname(model.getColumnName(i));
                textFieldFactory.setBold(Boolean.TRUE);
                textFieldFactory.setItalic(Boolean.TRUE);
                textFieldFactory.setColor(Color.black);
                // PDF and Excel cells may grow taller than 20 to fit their text.
                if (exportType == SMDConstants.REPORT_FORMAT_PDF || exportType == SMDConstants.REPORT_FORMAT_EXCEL) {
                    textFieldFactory.setDynamicHeight(Boolean.TRUE);
                }
                ib.addElement(textFieldFactory.createElement());

                if (isShadedType(exportType)) {

                    final TextStyleFunction tsf = new TextStyleFunction(exportType, i, theme, rowStyles, rowStyles1, alignments);
                    tsf.setName("TextElementTrigger" + i); //$NON-NLS-1$
                    tsf.setElement("TextElement" + i); //$NON-NLS-1$
                    ec.add(tsf);

                }

            } catch (Exception ex) {
                // A failing column is logged and skipped; x still advances, so later columns keep
                // their places.
                ClientLogger.logException(ex);
            }

            currentX += widths[i];

            // For HTML and PDF with gridlines on, each row draws a 20-high vertical line at each
            // column's left edge, computed as in the header. The first column's line has no
            // visibility function, so it shows on every row.
            if ((exportType == SMDConstants.REPORT_FORMAT_HTML || exportType == SMDConstants.REPORT_FORMAT_PDF) && theme.isShowGridlines()) {
                if (i == 0) {
                    ib.addElement(ReportBuilder.createLine("firstleft", theme.getGridlinesColor(), //$NON-NLS-1$
                            new BasicStroke(0.01f), new Line2D.Float(0.0f, 0.0f, 0.0f, 20)));
                } else {
                    ib.addElement(ReportBuilder.createLine("left" + i, theme.getGridlinesColor(), //$NON-NLS-1$
                            new BasicStroke(0.01f), new Line2D.Float(currentX + sideMargin - widths[i] + i * 2 * cellPadding, 0.0f, currentX + sideMargin
                                    - widths[i] + i * 2 * cellPadding, 20)));
                    // Mode 6 with no row flags hides this line when the row's first-column value
                    // is a TotalValue of type 3, and shows it otherwise.
                    try {
                        // hides the line on empty group rows
                        final RowVisibilityFunction rbf = new RowVisibilityFunction(6);
                        rbf.setName("emptyLineBackgroundTriggerLeft" + i); //$NON-NLS-1$
                        rbf.setElement("left" + i); //$NON-NLS-1$
                        ec.add(rbf);
                    } catch (Exception ex) {
                        ClientLogger.logException(ex);
                    }
                }

                // After the last column, a top line spans the full table width: 158 + 2*10 + 0 =
                // 178 for PDF widths {104, 54}. Each row draws its own top border.
                if (i == model.getColumnCount() - 1) {
                    ib.addElement(ReportBuilder.createLine("firstTop", theme.getGridlinesColor(), //$NON-NLS-1$
                            new BasicStroke(0.01f), new Line2D.Float(0.0f, 0.0f, currentX + 2 * sideMargin + cellPadding * (2 * i + 2), 0.0f)));

                }
            }
        }

        return ib;
    }

    /**
     * These types get shaded backgrounds, header background rectangles and per-row style
     * functions; any other type, such as CSV or Excel, gets plain cells with the starting text
     * style.
     */
    public static boolean isShadedType(final int exportType) {
        return exportType == SMDConstants.REPORT_FORMAT_HTML || exportType == SMDConstants.REPORT_FORMAT_RTF || exportType == SMDConstants.REPORT_FORMAT_PDF || exportType == SMDConstants.REPORT_FORMAT_PRINT;
    }

    public static Color adjustColor(final Color c, final int exportType) {
        if (exportType != SMDConstants.REPORT_FORMAT_EXCEL) {
            return c;
        }
        return c;
    }

    /**
     * Builds a new DefaultTableModel of the same size rather than editing the caller's model.
     * Values that Utils.checkNullEmpty reports as empty become the prefix plus a non-breaking
     * space entity in HTML and stay as they are for other types. For nonempty values, columns
     * flagged in needSpecialEncoding get the prefix in HTML and are converted to plain text
     * elsewhere, so the array needs an entry for every column.
     */
    public static TableModel prepareTableModel(final TableModel model, final boolean[] needSpecialEncoding, final int exportType) {
        final DefaultTableModel dtm = new DefaultTableModel(model.getRowCount(), model.getColumnCount());
        for (int i = 0; i < model.getRowCount(); i++) {
            for (int j = 0; j < model.getColumnCount(); j++) {
                Object value = model.getValueAt(i, j);
                // The original value goes in first; the branches below overwrite it only where the
                // type and value call for a change.
                dtm.setValueAt(value, i, j);
                if (Utils.checkNullEmpty(value)) {
                    if (exportType == SMDConstants.REPORT_FORMAT_HTML) {
                        // An empty TotalValue is rebuilt with its type, so the style and
                        // visibility functions still treat the row as a total of that type.
                        if (value instanceof TotalValue) {
                            dtm.setValueAt(new TotalValue(((TotalValue) value).getType(), "SMD_REPORT_INFO&nbsp;"), i, j); //$NON-NLS-1$
                        } else {
                            dtm.setValueAt("SMD_REPORT_INFO&nbsp;", i, j); //$NON-NLS-1$
                        }
                    } else {
                        dtm.setValueAt(value, i, j);
                    }
                } else {
                    if (exportType == SMDConstants.REPORT_FORMAT_HTML) {
                        if (needSpecialEncoding[j]) {
                            dtm.setValueAt("SMD_REPORT_INFO" + value, i, j); //$NON-NLS-1$
                        } else {
                            dtm.setValueAt(value, i, j);
                        }
                    } else if (needSpecialEncoding[j]) {
                        dtm.setValueAt(SMDUtils.convertHTMLToText(Utils.getString(value)), i, j);
                    } else {
                        dtm.setValueAt(value, i, j);
                    }
                }
            }
        }
        // Column identifiers are set after the data. RTF names are converted to plain text, and
        // createItemBand reads the names back from this model, so its text fields match the
        // converted names.
        final String[] columnNames = new String[model.getColumnCount()];
        for (int i = 0; i < model.getColumnCount(); i++) {
            if (exportType == SMDConstants.REPORT_FORMAT_RTF) {
                columnNames[i] = SMDUtils.convertHTMLToText(model.getColumnName(i));
            } else {
                columnNames[i] = model.getColumnName(i);
            }
        }
        dtm.setColumnIdentifiers(columnNames);
        return dtm;
    }

    /**
     * Sets the fill color of one column's row background rectangle for each row, using its own row
     * count.
     */
    public static class RowBackgroundFunction extends ElementColorFunction {
        private static final long serialVersionUID = -3382930073591082757L;
        private int[] rowStyles;
        private int[][] rowStyles1;
        /**
         * Counts the bands that held the target element. It indexes the style arrays and decides
         * even or odd striping, starting at 0.
         */
        private int rowNumber = 0;
        private int column;
        private ReportTheme theme;

        public RowBackgroundFunction(final int column, final ReportTheme theme, final int[] rowStyles, final int[][] rowStyles1) {
            super();
            // The arrays are copied. For rowStyles1, clone copies only the outer array, so each
            // row's inner array is still shared with the caller.
            this.rowStyles = rowStyles == null ? null : rowStyles.clone();
            this.theme = theme;
            this.column = column;
            this.rowStyles1 = rowStyles1 == null ? null : rowStyles1.clone();
        }

        @Override
        protected void processRootBand(final Band band) {
            // A band without the target element returns here without advancing the counter, so
            // only bands that hold the rectangle count as rows.
            final Element[] e = FunctionUtilities.findAllElements(band, this.getElement());
            if (e.length == 0) {
                return;
            }

            // A cell style in rowStyles1[row][column] wins over the row style in rowStyles[row],
            // and -1 in either one means no style. When given, both arrays must hold an entry for
            // every data row; each is indexed by this function's own row counter.
            int rowStyle = this.rowStyles1 == null ? -1 : this.rowStyles1[this.rowNumber][this.column];
            if ((rowStyle == -1) && (this.rowStyles != null)) {
                rowStyle = this.rowStyles[this.rowNumber];
            }
            // A style whose background is the default falls through to the data-based choice. With
            // no style, row 0 gets the even-row color and row 1 the odd-row color.
            Color color = Color.white;
            if ((rowStyle != -1) && !this.theme.getRowStyle(rowStyle).isDefaultBackground()) {
                color = this.theme.getRowStyle(rowStyle).getBackground();
            } else {
                // Reads this column's value in the current row, so one cell can be a total while
                // its neighbours are not.
                final Object data = this.getDataRow().get(this.column);

                // For a total cell, its own style's non-default background wins. Otherwise type 2
                // takes the group total color, type 1 the report total color and type 3 the
                // empty-line color, and any other type stays white.
                if (data instanceof TotalValue) {
                    final int totalType = ((TotalValue) data).getType();
                    final int totalStyle = ((TotalValue) data).getStyle();

                    if ((totalStyle != -1) && !this.theme.getRowStyle(totalStyle).isDefaultBackground()) {
                        color = this.theme.getRowStyle(totalStyle).getBackground();
                    } else if (totalType == 2) {
                        color = this.theme.getGroupTotalBackground();
                    } else if (totalType == 1) {
                        color = this.theme.getReportTotalBackground();
                    } else if (totalType == 3) {
                        color = this.theme.getEmptyLineColor();
                    }
                } else if (this.rowNumber % 2 == 0) {
                    color = this.theme.getEvenRowColor();
                } else {
                    color = this.theme.getOddRowColor();
                }
            }
            for (final Element ele : e) {
                ele.getStyle().setStyleProperty(ElementStyleSheet.PAINT, color);
            }
            this.rowNumber++;
        }
    }

    /**
     * Sets the fill color of one group header background rectangle. Unlike the row function it
     * keeps no counter, because each header cell's style is fixed for the whole report.
     */
    public static class TableHeaderBackgroundFunction extends ElementColorFunction {

        private static final long serialVersionUID = -664439062447360069L;
        private int[] rowStyles;
        private int column;
        private ReportTheme theme;

        public TableHeaderBackgroundFunction(final int column, final ReportTheme theme, final int[] rowStyles) {
            super();
            this.rowStyles = rowStyles == null ? null : rowStyles.clone();
            this.theme = theme;
            this.column = column;
        }

        @Override
        protected void processRootBand(final Band band) {
            final Element[] e = FunctionUtilities.findAllElements(band, this.getElement());
            if (e.length == 0) {
                return;
            }

            // rowStyles must be non-null and hold an entry for this column; addTableHeaders always
            // passes a row's array holding -1 or a style index for each column.
            int rowStyle = this.rowStyles[column];
            // The plain table header background is used unless the cell's style has a non-default
            // background.
            Color color = this.theme.getTableHeaderBackground();

            if ((rowStyle != -1) && !theme.getRowStyle(rowStyle).isDefaultBackground()) {
                color = this.theme.getRowStyle(rowStyle).getBackground();
            }
            for (final Element ele : e) {
                ele.getStyle().setStyleProperty(ElementStyleSheet.PAINT, color);
            }
        }
    }

    /**
     * Sets a data cell's text color, weight, face, size, italic and alignment for each row, with
     * the same row counter and style precedence as RowBackgroundFunction.
     */
    public static class TextStyleFunction extends ElementColorFunction {

        private static final long serialVersionUID = 6561968000526147956L;
        private int exportType;
        private int[] rowStyles;
        private int[][] rowStyles1;
        private int[] alignments;
        private int rowNumber = 0;
        private int column;
        private ReportTheme theme;

        public TextStyleFunction(final int exportType, final int column, final ReportTheme theme, final int[] rowStyles, final int[][] rowStyles1,
                final int[] alignments) {
            super();
            this.exportType = exportType;
            this.column = column;
            this.rowStyles = rowStyles == null ? null : rowStyles.clone();
            this.theme = theme;
            this.rowStyles1 = rowStyles1 == null ? null : rowStyles1.clone();
            this.alignments = alignments == null ? null : alignments.clone();
        }

        @Override
        protected void processRootBand(final Band band) {
            final Element[] e = FunctionUtilities.findAllElements(band, this.getElement());
            if (e.length == 0) {
                return;
            }

            int rowStyle = this.rowStyles1 == null ? -1 : this.rowStyles1[this.rowNumber][this.column];
            if ((rowStyle == -1) && (this.rowStyles != null)) {
                rowStyle = this.rowStyles[this.rowNumber];
            }
            // The starting font is the adjusted theme font, recomputed for each row, so PDF rows
            // without a style use the smaller size.
            SMDFont font = ReportBuilder.adjustFont(this.theme, this.exportType);
            // Unlike the background function, any style index supplies its font here, even one
            // with a default background.
            if (rowStyle != -1) {
                font = this.theme.getRowStyle(rowStyle).getFont();
            } else {
                final Object data = this.getDataRow().get(this.column);

                // A total cell uses its style's font only when that style's background is
                // non-default. Otherwise type 2 and type 3 both take the group total font, type 1
                // takes the report total font, and other types keep the starting font.
                if (data instanceof TotalValue) {
                    final int totalStyle = ((TotalValue) data).getStyle();

                    if ((totalStyle != -1) && !this.theme.getRowStyle(totalStyle).isDefaultBackground()) {
                        font = this.theme.getRowStyle(totalStyle).getFont();
                    } else {
                        final int totalType = ((TotalValue) data).getType();
                        if (totalType == 2) {
                            font = this.theme.getGroupTotalFont();
                        } else if (totalType == 1) {
                            font = this.theme.getReportTotalFont();
                        } else if (totalType == 3) {
                            font = this.theme.getGroupTotalFont();
                        }
                    }
                }
            }

            // alignment codes: 7 right, 14 center, otherwise left
            ElementAlignment align = ElementAlignment.LEFT;

            // alignments must be non-null with an entry for every column; createReport's
            // zero-filled array leaves every column left-aligned.
            if (this.alignments[this.column] == 7) {
                align = ElementAlignment.RIGHT;
            } else if (this.alignments[this.column] == 14) {
                align = ElementAlignment.CENTER;
            }

            for (final Element ele : e) {
                final ElementStyleSheet ess = ele.getStyle();
                // The paint property is the font's foreground color, which replaces the black set
                // when the text field was created.
                ess.setStyleProperty(ElementStyleSheet.PAINT, font.getForeground());
                ess.setStyleProperty(ElementStyleSheet.ALIGNMENT, align);
                ess.setStyleProperty(ElementStyleSheet.BOLD, font.isBold());
                ess.setStyleProperty(ElementStyleSheet.FONT, font.getName());
                ess.setStyleProperty(ElementStyleSheet.FONTSIZE, font.getSize());
                ess.setStyleProperty(ElementStyleSheet.ITALIC, font.isItalic());
            }
            this.rowNumber++;
        }
    }

    /**
     * Shows or hides one item band element on each data row, according to a mode and optional
     * per-row flags.
     */
    public static class RowVisibilityFunction extends ElementVisibilitySwitchFunction {
        private static final long serialVersionUID = 799978371151042577L;
        private int mode;
        private int[] rowFlags;

        /**
         * constructs an ElementVisibilitySwitchFunction which sets the visibility of the specified ReportElement depending on the current row.
         * 
         * @param mode
         *            the way the visibility is computed
         */
        public RowVisibilityFunction(final int mode) {
            this(mode, null);
        }

        public RowVisibilityFunction(final int mode, final int[] rowFlags) {
            super();
            this.mode = mode;
            // The flags are copied, so later changes to the caller's array do not affect this
            // function.
            this.rowFlags = rowFlags == null ? null : rowFlags.clone();
        }

        /**
         * Runs on each item advance, which is once per data row.
         */
        @Override
        public void itemsAdvanced(final ReportEvent event) {
            this.updateVisibility(event);
        }

        private void updateVisibility(final ReportEvent event) {
            final Element e = FunctionUtilities.findElement(event.getReport().getItemBand(), this.getElement());
            // Starts hidden, so any mode that the checks below do not match leaves the element
            // hidden.
            e.setVisible(false);
            // Decisions use the current row's first-column value, while row is the data item index
            // from the report state.
            final Object value = this.getDataRow().get(0);
            final int row = event.getState().getCurrentDataItem();
            // A per-row flag other than -1 overrides every mode: the element shows only when the
            // flag equals mode minus 11, so mode 14 shows rows flagged 3. rowFlags must cover
            // every row index.
            if ((this.rowFlags != null) && (this.rowFlags[row] != -1)) {
                if (this.rowFlags[row] == this.mode - 11) {
                    e.setVisible(true);
                } else {
                    e.setVisible(false);
                }
                return;
            }
            // Mode 6 is the mode createItemBand uses: the element is visible except on rows whose
            // first value is a TotalValue of type 3.
            if (this.mode == 6) {
                if ((value instanceof TotalValue) && (((TotalValue) value).getType() == 3)) {
                    e.setVisible(false);
                } else {
                    e.setVisible(true);
                }
                return;
            }

            // On total rows, modes 3, 4 and 5 show the element only for types 2, 1 and 3
            // respectively; every other combination hides it.
            if (value instanceof TotalValue) {
                if ((((((TotalValue) value).getType() == 2) && (this.mode == 3)) || (((TotalValue) value).getType() == 1) && (this.mode == 4)
                        || (((TotalValue) value).getType() == 3) && (this.mode == 5))) {
                    e.setVisible(true);
                } else {
                    e.setVisible(false);
                }
                return;
            }
            // On plain rows, mode 1 shows even data items and mode 2 odd ones, counting from 0;
            // modes 3 to 5 stay hidden on plain rows.
            if (this.mode == 1) {
                e.setVisible((row % 2) == 0);
            } else if (this.mode == 2) {
                e.setVisible((row % 2) != 0);
            }
        }

    }

    /**
     * Turns a line given in band coordinates into a positioned shape element; the caller's Line2D
     * is modified in place.
     */
    public static ShapeElement createLine(final String name, final Color color, final Stroke stroke, final Line2D line) {
        // A zero-length line becomes a horizontal line at its y value.
        if ((line.getX1() == line.getX2()) && (line.getY1() == line.getY2())) {
            return StaticShapeElementFactory.createHorizontalLine(name, color, stroke, line.getY1());
        }

        final Rectangle2D rect = line.getBounds2D();
        // Negative coordinates raise IllegalArgumentException, so every gridline computed above
        // must have x and y of at least 0.
        if (rect.getX() < 0) {
            throw new IllegalArgumentException("Line coordinates must not be negative."); //$NON-NLS-1$
        }
        if (rect.getY() < 0) {
            throw new IllegalArgumentException("Line coordinates must not be negative."); //$NON-NLS-1$
        }

        // The line is shifted so it is relative to its bounds, and the bounds become the element's
        // position. A vertical line from (114, 0) to (114, 20) becomes (0, 0) to (0, 20), placed
        // at x 114 with width 0.
        line.setLine(line.getX1() - rect.getX(), line.getY1() - rect.getY(), line.getX2() - rect.getX(), line.getY2() - rect.getY());

        return StaticShapeElementFactory.createShapeElement(name, rect, color, stroke, line, true, false, true);
    }
}
