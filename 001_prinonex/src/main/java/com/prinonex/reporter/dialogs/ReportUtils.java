/*
 * Static helpers for the report dialogs that turn a ReportDetails into display text, drilldown
 * targets, output format and export option lists, template field values and rendered images, and
 * that act on hyperlinks clicked in report HTML. Drilldown targets flow from format masks through
 * buildDrilldownReports, are merged with child reports by mergeDrilldownReports and stored back on
 * the details, then narrowed per column by filterDrilldownReports. Hyperlink clicks go from
 * HyperlinkHandler to handleHyperlink, which either loads and shows another report through
 * ReportPeer or opens a URL. Template output flows from getTemplateChildReportData through
 * getTemplateValues, with expandTableFields repeating table sections for multi-row fields. The
 * only shared state is a lazily created default ReportTheme.
 */
package com.prinonex.reporter.dialogs;

import bsh.Interpreter;

import com.prinonex.backup.ClientLogger;
import com.prinonex.backup.SqlColumnParser;
import com.prinonex.common.ColumnData;
import com.prinonex.common.DataFormatException;
import com.prinonex.common.DrilldownReportData;
import com.prinonex.common.Filter;
import com.prinonex.common.FilterItem;
import com.prinonex.common.FormatMask;
import com.prinonex.common.FormatMaskUtils;
import com.prinonex.common.MasterKeyDetails;
import com.prinonex.common.Parameter;
import com.prinonex.common.ParameterUtils;
import com.prinonex.common.RTFUtils;
import com.prinonex.common.ReportData;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.ReportTemplate;
import com.prinonex.common.ReportTheme;
import com.prinonex.common.SMDConstants;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDFont;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.ServerException;
import com.prinonex.common.TemplateFieldMapping;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.data.ExpressionEvaluator;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.reporter.dialogs.views.ExtraReportView;
import com.prinonex.reporter.dialogs.tilecache.TileReportView;
import com.prinonex.reporter.events.ReportState;
import com.prinonex.ui.IconLoader;
import com.prinonex.ui.OptionCatalog;

import java.awt.Color;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.JTextComponent;

/**
 * Miscellaneous report-related utilities.
 */
public final class ReportUtils {

	/**
	 * Private because every member of this class is static and it is never instantiated.
	 */
	private ReportUtils() {
	}

	/**
	 * Finds the mouse-over mask for a column, or any mouse-over mask when columnName is null,
	 * substitutes parameter, master key and expression tokens, strips tokens left over, then
	 * applies formatting keyed "MOUSEOVER" or "MOUSEOVER#" plus the column. Returns null when no
	 * mask matches, the matching mask is empty, or token replacement throws.
	 */
	public static String getMouseOverText(ReportDetails details, String columnName, MasterKeyDetails masterKeyDetails) {
		List formatMasks = details.getAllFormatMasks();
		String defaultValue = null;
		for (int i = 0; i < formatMasks.size(); i++) {
			FormatMask formatMask = (FormatMask) formatMasks.get(i);
			// 12 is the mouse-over mask type
			if (formatMask.getType() != 12) {
				continue;
			}

			// A null column name lets the first mouse-over mask in the list qualify, whatever
			// column it is tied to.
			if (columnName == null || formatMask.isColumnMatched(columnName)) {
				String maskValue = formatMask.getMaskValue();
				if (!Utils.checkNullEmpty(maskValue)) {
				    // The hide marker is returned as the literal "{{HIDE}}" before formatting, so
				    // callers can compare against it directly.
				    if(Utils.checkEqualsIgnoreNullAndCase(maskValue, "{{HIDE}}")) {
				        return "{{HIDE}}";
				    }
					try {
					    defaultValue = SMDUtils.removeParameterTokens(ParameterUtils.replaceParameterTokens(maskValue, details.getParameterValueMap(), masterKeyDetails, details.getExpressionValueMap(), true));
					}
					catch(DataFormatException de) {
						de.printStackTrace();
					}
				}
				// Stops at the first matching mask even when its value is empty, so a later mask
				// for the same column is never consulted.
				break;
			}
		}
		
		if (defaultValue != null) {
			// For column SALES the formatting key is "MOUSEOVER#SALES"; with no column it is just
			// "MOUSEOVER".
			defaultValue = FormatMaskUtils.applyFormatting(formatMasks, (columnName == null) ? "MOUSEOVER" : "MOUSEOVER#"+columnName, defaultValue);
		}

		return defaultValue;
	}

	/**
	 * True only when the report info text is not blank, a layout style is set and is not "H", the
	 * output scale is nonzero, and the SHOW-FILTER advance option reads true, with true passed as
	 * the default when the option gives no value.
	 */
	public static boolean shouldShowFilter(ReportDetails reportDetails) {
	  if(reportDetails.getReportInfo() != null && reportDetails.getReportInfo().trim().length() != 0 &&
          reportDetails.getGeneralReportDefinition().getLayoutStyle() != null &&
	      !reportDetails.getGeneralReportDefinition().getLayoutStyle().equals("H") &&
	      reportDetails.getGeneralReportDefinition().getOutputScale() != 0 &&
	      Utils.getBoolean(Utils.getFlagValue(reportDetails.getGeneralReportDefinition().getAdvanceOptions(), "SHOW-FILTER"), true)) {
	    return true;
	  }
	  return false;
	}

	/**
	 * Builds drilldown entries from drilldown format masks: each mask names one or more master
	 * ids, which are resolved to report names through ReportDataAccess and paired with the mask's
	 * column, its show-only-on-column flag and its decoded extra info.
	 */
	public static List<DrilldownReportData> buildDrilldownReports(ReportDetails details) throws ServerException {
		List<DrilldownReportData> drilldownReports = new ArrayList<DrilldownReportData>();
		List<String> dataColumns = new ArrayList<String>();

		// Without report data the column list stays empty, so every mask is skipped below and an
		// empty list is returned.
		if(details.getReportData() != null) {
			List<ColumnData> columns = details.getReportData().getColumns();
			for (int i = 0; i < columns.size(); i++) {
				dataColumns.add((columns.get(i)).toString().toUpperCase());
			}
		}

		// 21 is the drilldown mask type
		List drilldownFormatMasks = FormatMaskUtils.getFormatMasks(details, 21);

		// Format masks kept in step with the master ids below.
		List<FormatMask> conditionalFormatMasks = new ArrayList<FormatMask>();
		List<String> masterIds = new ArrayList<String>(); // List<String> of master ids (to be resolved to report names below)
		List<Boolean> showOnlyOnCurrentColumnList = new ArrayList<Boolean>();
		// Walks the masks backwards so earlier masks are handled last; together with the removal
		// below, an id named by several masks ends up bound to the earliest of them.
		for (int i = drilldownFormatMasks.size() - 1; i >= 0; i--) {
			String maskValue;
			FormatMask formatMask;
			formatMask = (FormatMask) drilldownFormatMasks.get(i);
			if(Utils.checkNullEmpty(formatMask.getMaskValue())) {
				continue;
			}
			else if(!dataColumns.contains((Utils.getString(formatMask.getColumnName()).toUpperCase()))) {
				// Skip masks whose column is not part of the report data
				continue;
			}
			maskValue = formatMask.getMaskValue();
			// Tokens are replaced in the trimmed value before splitting, so a parameter may itself
			// supply the id list or the flag.
			maskValue = ParameterUtils.replaceParameterTokens(maskValue.trim(), details);
			// The part before the first ";" holds the ids; an optional second part is read with
			// Boolean.valueOf, so any text other than true, ignoring case, gives false.
			List elements = Utils.getValueAsList(maskValue, ";");
			String value = (String)elements.get(0);
			Boolean showOnlyOnCurrentColumn = Boolean.FALSE;
			if(elements.size() > 1) {
				showOnlyOnCurrentColumn = Boolean.valueOf((String)elements.get(1));
			}
			
			// Each id in the first part becomes its own drilldown definition sharing this mask and
			// flag.
			List values = Utils.getValueAsList(value);

			// Each value is handled as a separate drilldown definition.
			for (int j = 0; j < values.size(); j++) {
				Object masterId = values.get(j);
				// The three lists are parallel by index, so all three must drop the same slot to
				// stay aligned.
				if (masterIds.contains(masterId)) { // first match takes precedence
					int idx = masterIds.indexOf(masterId);
					conditionalFormatMasks.remove(idx);
					masterIds.remove(idx);
					showOnlyOnCurrentColumnList.remove(idx);
				}

				conditionalFormatMasks.add(formatMask);
				masterIds.add((String) masterId);
				showOnlyOnCurrentColumnList.add(showOnlyOnCurrentColumn);
			}
		}

		if(masterIds.size() != 0) {
			// Result rows are read by position: row i pairs with the mask and flag at index i,
			// with the id in [0] and the report name in [1].
			String[][] result = ReportDataAccess.getInstance().getUniqueIdentifiers(masterIds);
			if(result != null) {
				for (int i = 0; i < result.length; i++) {
					// A row with a null id yields no entry, but the index still advances so later
					// rows stay paired with their masks.
					if(result[i][0] != null) {
						FormatMask fmask = conditionalFormatMasks.get(i);
						String masterId = result[i][0];
						String reportName = result[i][1];
						DrilldownReportData reportData = new DrilldownReportData(masterId, reportName, fmask.getColumnName(), showOnlyOnCurrentColumnList.get(i).booleanValue(), FormatMask.decodeDrilldownExtraInfo(fmask.getExtraInfo()));
						drilldownReports.add(reportData);
					}
				}
			}
		}
		return drilldownReports;
	}

	/**
	 * Converts a list of master ids (first entry) and report names (second entry)
	 * to a List<DrilldownReportData>.
	 */
	public static List<DrilldownReportData> createChildReportData(List<List<String>> result) {
		// Pairs ids and report names by index, so the second list must be at least as long as the
		// first; each entry has no column, false for the show-only flag and no extra info.
		List<DrilldownReportData> list = new ArrayList<DrilldownReportData>();
		// A null or empty outer list gives an empty result rather than an error.
		if (!Utils.checkNullEmpty(result)) {
			List<String> masterIds = result.get(0);
			List<String> reportNames = result.get(1);
			for (int i = 0; i < masterIds.size(); i++) {
				String masterId = masterIds.get(i);
				String reportName = reportNames.get(i);
				list.add(new DrilldownReportData(masterId, reportName, null, false, null));
			}
		}
		return list;
	}

	/**
	 * Merge the "drilldown rules" and "child reports" into a single "drilldownReports" property.
	 */
	public static void mergeDrilldownReports(ReportDetails reportDetails) throws ServerException {
		// Child reports go first in the combined list, followed by the drillthrough or
		// mask-derived entries.
		List<DrilldownReportData> combinedList = new ArrayList<DrilldownReportData>();

		combinedList.addAll(createChildReportData(reportDetails.getChildReports()));

		List<DrilldownReportData> drillList = null;
		// Mask-derived entries are built only when the details carry no drillthrough list; an
		// existing list is used as is.
		if (reportDetails.getDrillthroughReports() == null) {
			drillList = buildDrilldownReports(reportDetails);
			reportDetails.setDrilldownReports(drillList);
		} else {
			drillList = reportDetails.getDrillthroughReports();
		}
		combinedList.addAll(drillList);

		// The combined list replaces the drilldown property, so this method should run once per
		// details object or child reports are merged again from scratch.
		reportDetails.setDrilldownReports(combinedList);
	}

	/**
	 * Filter the drilldown reports by column, if so needed.
	 */
	public static List<DrilldownReportData> filterDrilldownReports(List<DrilldownReportData> drilldownReports, String columnName) {
		// Always returns a new list, empty for null input, so callers may change it without
		// touching the source.
		List<DrilldownReportData> list = new ArrayList<DrilldownReportData>();
		if (drilldownReports == null) {
			return list;
		}

		for (int i = 0; i < drilldownReports.size(); i++) {
			DrilldownReportData alteredData = drilldownReports.get(i);
			// Keeps an entry that is not column-restricted, has no column, or names this column
			// ignoring case; an entry restricted to REGION is kept for "region" but dropped for
			// "SALES".
			if (!alteredData.isShowOnlyOnColumn() || Utils.checkNullEmpty(alteredData.getColumnName()) ||
					 Utils.checkEqualsIgnoreNullAndCase(alteredData.getColumnName(), columnName)) {
				list.add(alteredData);
			}
		}

		return list;
	}

	/**
	 * Renders the token-substituted report info text to an image.
	 */
	public static List<Object> getReportInfoImages(ReportDetails reportDetails) throws DataFormatException {
		return renderHtmlToImages(reportDetails, getReportInfoText(reportDetails));
	}

	/**
	 * Renders the report title, as built by getReportTitle, to an image.
	 */
	public static List<Object> getReportTitleImages(ReportDetails reportDetails) throws DataFormatException {
		return renderHtmlToImages(reportDetails, getReportTitle(reportDetails));
	}

	/**
	 * Lays out the HTML in an off-screen editor pane as wide as the page for the report's
	 * orientation, paints it into an RGB image, and returns the image with its size.
	 */
	public static List<Object> renderHtmlToImages(ReportDetails reportDetails, String infoText) throws DataFormatException {
		PageFormat pageFormat = new PageFormat();
		if ("P".equals(reportDetails.getGeneralReportDefinition().getOutputOrientation())) {
			//portrait orientation.
			pageFormat.setOrientation(PageFormat.PORTRAIT);
		} else {
			//landscape orientation.
			pageFormat.setOrientation(PageFormat.LANDSCAPE);
		}
		// PageFormat swaps width and height for landscape, so the minimum image width follows the
		// orientation.
		int width = (int) pageFormat.getWidth();

		JEditorPane editorPane = new JEditorPane();
		editorPane.setBackground(Color.white);
		editorPane.setEditable(false);
		editorPane.setContentType("text/html");
		editorPane.setText(infoText);

		// The image is never narrower than the page, but wider content widens the image instead of
		// being clipped.
		final int IMAGE_WIDTH = Math.max(width, (int) editorPane.getPreferredSize().getWidth());
		final int IMAGE_HEIGHT = (int) editorPane.getPreferredSize().getHeight();
		// The pane needs a size before paint, or nothing is laid out to draw.
		editorPane.setSize(IMAGE_WIDTH, IMAGE_HEIGHT);

		// Pause before painting the pane.
		try {
			Thread.sleep(1000);
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}

		BufferedImage bufferedImage = new BufferedImage(IMAGE_WIDTH, IMAGE_HEIGHT, BufferedImage.TYPE_INT_RGB);
		editorPane.paint(bufferedImage.createGraphics());

		// Callers read the list by position: index 0 is the image, 1 the height, 2 the width, with
		// height before width.
		List<Object> resultList = new ArrayList<Object>(3);
		resultList.add(bufferedImage);
		resultList.add(IMAGE_HEIGHT);
		resultList.add(IMAGE_WIDTH);

		return resultList;
	}


	/**
	 * Populates a cloned ReportData with "running totals".
	 */
	public static ReportDetails cloneWithRunningTotals(ReportDetails reportDetails) {
		// Returns a clone whose data has two columns per row: the original first column and the
		// cumulative sum of the second column. Values 5, 3 and 2 become 5, 8 and 10. The clone's
		// type is set to 20.
		ReportDetails copy = null;
		try {
			copy = reportDetails.clone();

			ReportData origData = reportDetails.getReportData();
			List origRows = origData.getData();
			ReportData newData = ((ReportData.class).cast(origData.clone()));

			List newRows = new ArrayList();
			double runningTotal = 0.0d;
			for (int i = 0; i < origRows.size(); i++) {
				List origRow = (List)origRows.get(i);
				List newRow = new ArrayList();
				newRow.add(origRow.get(0));
				// Column 1 must hold a Number; columns past index 1 are not carried into the new
				// rows.
				double total = ((Number)origRow.get(1)).doubleValue();
				// Adds the value before updating the running sum, so each row shows the total up
				// to and including itself.
				newRow.add(new Double(total + runningTotal));
				runningTotal += total;
				newRows.add(newRow);
			}
			newData.setData(newRows);
			copy.setReportData(newData);
			copy.setType(20);

		} catch (CloneNotSupportedException ignored) {
			ignored.printStackTrace();
		}

		return copy;
	}

	/**
	 * Describes a filter for display: the raw filter text when there are no items, otherwise each
	 * item as "column  operator  value" joined by its join type. Returns null for a null filter or
	 * empty text, otherwise the XML-escaped text wrapped by formatFilterText.
	 */
	public static String getFilterDescription(Filter filter) {
		if (filter == null) {
			return null;
		}

		List beans = filter.getFilterItems();
		StringBuffer buffer = new StringBuffer();
		if(Utils.checkNullEmpty(beans)) {
			buffer = new StringBuffer(filter.getFilterText());
		}
		else {
			for(int i = 0; i < beans.size(); i++) {
				FilterItem bean = (FilterItem)beans.get(i);
				// Hidden-column items define no condition, so they are left out of the
				// description.
				if("HIDE COLUMN".equals(bean.getOperator())) {
					continue;
				}
				buffer.append(bean.getColumnName()).append("  ").append(bean.getOperator()).append("  ").append(bean.getValue());
				// The join type follows every item except the one at the last index of the list.
				if(i != beans.size()-1) {
					buffer.append("  ").append(bean.getJoinType()).append(" ");
				}
			}
		}
		if(Utils.checkNullEmpty(buffer.toString())) {
			return null;
		}
		String filterText = Utils.escapeSpecialCharXML(buffer.toString());
		if(filter.isShowDetailFilter()) {
			// With detail display on, the escaped text is passed into the detail label as its
			// argument.
			filterText = SMDResourceBundle.getInstance().getString("ReportUtils.DetailFilteredData.label",
				filterText);
		}
		else {
			// With detail display off, the built text is replaced by a generic label, so only the
			// fact that data is filtered is shown.
			filterText = SMDResourceBundle.getInstance().getLabel("ReportUtils.FilteredData");
		}
		filterText = formatFilterText(filterText);
		return filterText;
	}

	public static String formatFilterText(String filterText) {
		// Formats the FilterFormat pattern with the FilterBackground UI string as argument 0 and
		// the filter text as argument 1.
		MessageFormat mf = new MessageFormat(SMDResourceBundle.getInstance().getLabel("ReportUtils.FilterFormat"));
		return mf.format(new Object[]{SMDResourceBundle.getInstance().getUIString("FilterBackground"), filterText});
	}

	/**
	 * Returns two parallel rows, labels then id strings; a master-detail report offers only format
	 * 2 whatever its type.
	 */
	public static String[][] getOutputFormatLabels(ReportDetails reportDetails) {
		int reportType = reportDetails.getType();
		String[] idStrings = null;
		if (reportDetails.isMasterDetailReport()) {
			idStrings = new String[] { String.valueOf(2) };
		} else {
			idStrings = getOutputFormatIdStrings(reportType);
		}

		return toLabelArrays(idStrings);
	}

	public static String[][] getOutputFormatLabelsForType(int reportType) {
		String[] idStrings = getOutputFormatIdStrings(reportType);
		return toLabelArrays(idStrings);
	}

	/**
	 * Same choice as getOutputFormatLabels in int form, so the two must change together to keep
	 * labels and ids aligned.
	 */
	public static int[] getOutputFormatIds(ReportDetails reportDetails) {
		int reportType = reportDetails.getType();
		int[] ids = null;
		if (reportDetails.isMasterDetailReport()) {
			ids = new int[] { 2 };
		} else {
			ids = getOutputFormatIdsForType(reportType);
		}

		return ids;
	}

	/**
	 * Row 0 holds catalog labels and row 1 the id strings, index for index.
	 */
	public static String[][] toLabelArrays(String[] idStrings) {
		String[] labels = new String[idStrings.length];
		for (int i = 0; i < idStrings.length; i++) {
			String unformattedLabel = OptionCatalog.toLabel("OUTPUT_FORMATS", idStrings[i]);
			labels[i] = unformattedLabel;
		}

		return new String[][] { labels, idStrings };
	}

	/**
	 * Maps a report type to the output format ids it allows, in the order they are offered;
	 * unknown types get an empty array. Branches are tested top to bottom, so a type that is both
	 * listed here and a chart or graph type takes the first matching branch.
	 */
	public static int[] getOutputFormatIdsForType(int reportType) {
		int[] ids = null;
		if (2 == reportType || 33 == reportType || 34 == reportType || 39 == reportType) {
			ids = new int[]{1, 2, 3, 5, 6, 7, 8, 14};
		}
		else if(SMDUtils.isChartReport(reportType) || SMDUtils.isGraphReport(reportType) || 35 == reportType) {
			ids = new int[]{4, 2, 5, 6, 3};
		}
		else if(5 == reportType) {
			ids = new int[]{2, 5, 6, 3};
		}
		else if(6 == reportType || 7 == reportType || 8 == reportType) {
			ids = new int[]{1, 2, 5, 6, 3};
		}
		else if(10 == reportType || 9 == reportType) {
			ids = new int[]{1, 2, 5, 6, 7, 3};
		}
		else if(4 == reportType) {
			ids = new int[]{2, 5, 6};
		}
		else if(32 == reportType) {
			ids = new int[]{13, 3, 6};
		}
		else {
			ids = new int[0];
		}
		return ids;
	}
	
	/**
	 * Lists the advance option flag names allowed for export per report type; unknown types and
	 * type 22 get an empty array. Chart and graph types are tested before the numeric list, so the
	 * first matching branch wins.
	 */
	public static String[] getExportOptionNames(int reportType) {
	    String[] names = null;
        if (2 == reportType || 33 == reportType) {
            names = new String[] {"CUSTOMER-HEADER", "EMPTY-REPORT-DATA", "EXPORT-COLUMN-HEADER", "EXPORT-REPORT-HEADER", "EXPORT-REPORT-TITLE","EXPORT-TOKEN", "FILE-NAME", "MIN-COLUMN-WIDTH",
                    "PARA-DIALOG-COLUMN", "PARA-REPORT-COLUMN", "PRINT-GAP-BOTTOM", "PRINT-MARGIN_X", "PRINT-MARGIN_Y",
                    "REPORT-HEIGHT", "REPORT-TITLE-HEIGHT", "ROW-HEIGHT", "SHOW-REPORT-BORDER", "SIDE-BORDER-COLOR",  "SIDE-BORDER-WIDTH",
                    "SIMPLE_EXCEL_EXPORT", "TABLE-HEADER-HEIGHT", "USE-TIMESTAMP-PARA"};
        }
        else if(34 == reportType) {
            // Same as types 2 and 33 plus EXPAND-ALL-RECURSIVE.
            names = new String[] {"CUSTOMER-HEADER", "EMPTY-REPORT-DATA", "EXPAND-ALL-RECURSIVE", "EXPORT-COLUMN-HEADER", "EXPORT-REPORT-HEADER", "EXPORT-REPORT-TITLE",
                    "EXPORT-TOKEN", "FILE-NAME", "MIN-COLUMN-WIDTH",
                    "PARA-DIALOG-COLUMN", "PARA-REPORT-COLUMN", "PRINT-GAP-BOTTOM", "PRINT-MARGIN_X", "PRINT-MARGIN_Y",
                    "REPORT-HEIGHT", "REPORT-TITLE-HEIGHT", "ROW-HEIGHT", "SHOW-REPORT-BORDER", "SIDE-BORDER-COLOR",  "SIDE-BORDER-WIDTH",
                    "SIMPLE_EXCEL_EXPORT", "TABLE-HEADER-HEIGHT", "USE-TIMESTAMP-PARA"};
            
        }
        else if(SMDUtils.isChartReport(reportType) || SMDUtils.isGraphReport(reportType) || 35 == reportType) {
            names = new String[] {"CUSTOMER-HEADER", "EMPTY-REPORT-DATA", "EXPORT-COLUMN-HEADER", "EXPORT-REPORT-HEADER", "EXPORT-REPORT-TITLE", "EXPORT-TOKEN",
                    "FILE-NAME", "PARA-DIALOG-COLUMN", "PARA-REPORT-COLUMN", "PRINT-GAP-BOTTOM", "PRINT-MARGIN_X", "PRINT-MARGIN_Y",
                    "REPORT-HEIGHT", "REPORT-TITLE-HEIGHT", "SHOW-REPORT-BORDER", "SIDE-BORDER-COLOR",  "SIDE-BORDER-WIDTH",
                    "SIMPLE_EXCEL_EXPORT", "USE-TIMESTAMP-PARA"};
            
        }
        else if(5 == reportType || 6 == reportType || 7 == reportType || 32 == reportType || 10 == reportType || 9 == reportType) {
            names = new String[] {"CUSTOMER-HEADER", "EMPTY-REPORT-DATA", "EXPORT-COLUMN-HEADER", "EXPORT-REPORT-HEADER", "EXPORT-REPORT-TITLE", "EXPORT-TOKEN",
                    "FILE-NAME", "PARA-DIALOG-COLUMN", "PARA-REPORT-COLUMN", "PRINT-GAP-BOTTOM", "PRINT-MARGIN_X", "PRINT-MARGIN_Y",
                    "REPORT-HEIGHT", "REPORT-TITLE-HEIGHT", "SHOW-REPORT-BORDER", "SIDE-BORDER-COLOR",  "SIDE-BORDER-WIDTH",
                    "SIMPLE_EXCEL_EXPORT", "TABLE-HEADER-HEIGHT", "USE-TIMESTAMP-PARA"};
        }
        else if(4 == reportType) {
            names = new String[] {"CUSTOMER-HEADER", "EMPTY-REPORT-DATA", "EXPORT-COLUMN-HEADER", "EXPORT-REPORT-HEADER", "EXPORT-REPORT-TITLE", "EXPORT-TOKEN",
                    "FILE-NAME", "MIN-COLUMN-WIDTH", "PARA-DIALOG-COLUMN", "PARA-REPORT-COLUMN", "PRINT-GAP-BOTTOM", "PRINT-MARGIN_X", "PRINT-MARGIN_Y",
                    "REPORT-HEIGHT", "REPORT-TITLE-HEIGHT", "ROW-HEIGHT", "SHOW-REPORT-BORDER", "SIDE-BORDER-COLOR",  "SIDE-BORDER-WIDTH",
                    "SIMPLE_EXCEL_EXPORT", "TABLE-HEADER-HEIGHT", "USE-TIMESTAMP-PARA"};
        }
        else if(8 == reportType) {
            // Adds the NAME-VALUE options in place of MIN-COLUMN-WIDTH and ROW-HEIGHT.
            names = new String[] {"CUSTOMER-HEADER", "EMPTY-REPORT-DATA", "EXPORT-COLUMN-HEADER", "EXPORT-REPORT-HEADER", "EXPORT-REPORT-TITLE", "EXPORT-TOKEN",  
                    "FILE-NAME", "NAME-VALUE-COLUMN-WIDTH", "NAME-VALUE-COUNT-PER-ROW", "NAME-VALUE-USE-COLON", "PARA-DIALOG-COLUMN", "PARA-REPORT-COLUMN", "PRINT-GAP-BOTTOM", "PRINT-MARGIN_X", "PRINT-MARGIN_Y",
                    "REPORT-HEIGHT", "REPORT-TITLE-HEIGHT", "SHOW-REPORT-BORDER", "SIDE-BORDER-COLOR",  "SIDE-BORDER-WIDTH",
                    "SIMPLE_EXCEL_EXPORT", "TABLE-HEADER-HEIGHT", "USE-TIMESTAMP-PARA"};
        }
        else if (22 == reportType) {
            names = new String[0];
        }
        else if (31 == reportType) {
            names = new String[] {"FILE-NAME"};
        }
        else if (39 == reportType) {
            names = new String[] { "ROW-HEIGHT"};
        }
        else {
            names = new String[0];
        }
        
        return names;
	}

	/**
	 * Converts the ids for the type with String.valueOf, keeping their order.
	 */
	private static String[] getOutputFormatIdStrings(int reportType) {
		int[] ids = getOutputFormatIdsForType(reportType);
		String[] idStrings = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			idStrings[i] = String.valueOf(ids[i]);
		}
		return idStrings;
	}

	/**
	 * Add an image representing a JComponent.
	 */
	public static void addComponentImage(Object document, JComponent component, Map<String, Object> documentMap) throws IOException {
		// A component that has not been laid out to a positive size is skipped silently; otherwise
		// it is encoded as JPEG bytes and added to the document.
		if (component.getWidth() > 0 && component.getHeight() > 0) {
			RTFUtils.addImage(document, IconLoader.toImageBytes(component, "jpeg"), documentMap);
		}
	}

	/**
	 * Reads SIDE-BORDER-WIDTH from the advance options, with 10 passed as the default.
	 */
	public static int getSideBorderWidth(ReportDetails reportDetails) {
		return Utils.getInt(
			Utils.getFlagValue(reportDetails.getGeneralReportDefinition().getAdvanceOptions(), "SIDE-BORDER-WIDTH"), 10);
	}

	/**
	 * Returns null when SIDE-BORDER-COLOR is unset; a bare hex value gets "#" prepended so
	 * "FF0000" decodes as red, while "#" and "0x" forms pass through to Color.decode, which throws
	 * NumberFormatException on bad text.
	 */
	public static Color getSideBorderColor(ReportDetails reportDetails) {
		String colorString = Utils.getFlagValue(reportDetails.getGeneralReportDefinition().getAdvanceOptions(), "SIDE-BORDER-COLOR");
		Color color = null;
		if (!Utils.checkNullEmpty(colorString)) {
			if(!colorString.startsWith("#") && !colorString.toUpperCase().startsWith("0X")) {
				colorString = "#" + colorString;
			}
			color = Color.decode(colorString);
		}
		return color;
	}

	/**
	 * Looks up the label for a value in the FUNCTIONS_DATABASE_REPORT option catalog.
	 */
	public static String getFunctionsDatabaseLabel(String value) {
		return OptionCatalog.toLabel("FUNCTIONS_DATABASE_REPORT", value);
	}

	/**
	 * HyperlinkListener implementation for handling HTML hyperlinks.
	 */
	public static class HyperlinkHandler implements HyperlinkListener {

		/**
		 * Details handed to handleHyperlink; may be null, in which case the view's details are
		 * used there.
		 */
		private ReportDetails details;
		/**
		 * Container the link was clicked in; may be null, as in createHtmlPane.
		 */
		private ReportComponent view;

		public HyperlinkHandler(ReportComponent view, ReportDetails details) {
			this.details = details;
			this.view = view;
		}

		/**
		 * Rebinds the handler when the pane is moved to another view.
		 */
		public void setView(ReportComponent view) {
			this.view = view;
		}

		public void hyperlinkUpdate(HyperlinkEvent event) {
			// Only activation is handled; hover enter and exit events are ignored.
			if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				// Passes the raw href description and the resolved URL, null when Swing could not
				// build a URL, then notifies the state manager after handling.
				handleHyperlink(event.getSource(), view, details, event.getDescription(), event.getURL() == null ? null : event.getURL().toString());
				ApplicationContext.getInstance().getStateManager().fireLinkedClicked(event.getDescription());
			}
		}
	}

  public static ReportState createReportContext(ReportDetails reportDetails, ReportComponent view) {
    // The inner view is passed only for a SimpleReportContainer; any other view gives null there.
    return new ReportState(
        reportDetails, view, (view instanceof SimpleReportContainer) ? ((SimpleReportContainer) view).getView() : null);
  }

	/**
	 * Resolves icon names against the server URL, returning an array the same length as the input
	 * with null where a name is empty or the image fails to load; a null or empty input returns
	 * null. The name "flag" becomes the server URL plus "/images/report/flag.gif".
	 */
	public static ImageIcon[] toImageIcons(Object[] props) {
		if (Utils.checkNullEmpty(props)) {
			return null;
		}
		ImageIcon[] icons = new ImageIcon[props.length];
		for (int i = 0; i < props.length; i++) {
			String name = Utils.getString(props[i]);
			if (Utils.checkNullEmpty(name)) {
				continue;
			}
			// A name without a dot gets the ".gif" extension.
			if (name.indexOf(".") == -1) {
				name += ".gif";
			}

			// Names containing either slash are taken as paths already and get no folder prefix.
			if (name.indexOf("\\") == -1 && name.indexOf("/") == -1) {
				name = "images/report/" + name;
			}

			String urlStr = ReportDataAccess.getInstance().getUrlString();
			if (!urlStr.endsWith("/")) {
				urlStr += "/";
			}
			urlStr += name;
			try {
				ImageIcon icon = new ImageIcon(new URL(urlStr));
				int status = icon.getImageLoadStatus();
				// ImageIcon waits for the load, so an aborted or failed status here is final and
				// the slot is left null.
				if (status == MediaTracker.ABORTED || status == MediaTracker.ERRORED) {
					icon = null;
					ClientLogger.logMessage("Image not found: " + urlStr);
				}
				icons[i] = icon;
			}
			catch (Exception e) {
				ClientLogger.logException(e);
				ClientLogger.logMessage("Image icon not found: " + urlStr);
			}
		}

		return icons;
	}

	public static void handleHyperlink(Object source, ReportComponent container, ReportDetails details, String linkText, String urlString) {
		// Falls back to the container's details when none were supplied.
		if (details == null && container != null) {
			details = container.getReportDetails();
		}
		if (linkText != null && linkText.toLowerCase().startsWith("smd://clear_filter")) {
			try {
				// The container is cast to SimpleReportContainer; any failure is logged and shown
				// in a message.
				ReportPeer.getInstance().applyFilter((SimpleReportContainer) container, (Filter) null);
			}
			catch (Exception e) {
				ClientLogger.logException(e);
				IconLoader.showMessage(ApplicationContext.getInstance().getComponent(), e.getMessage());
			}
		}
		else if (linkText != null && linkText.toLowerCase().startsWith("smd://")) {
			Map drillParaMap = new HashMap();
			String[] tokens = linkText.substring(6).split("&");
			for (int i = 0; i < tokens.length; i++) {
				String[] pairTokens = tokens[i].split("=");
				if (pairTokens.length == 2) {
					drillParaMap.put(Utils.getString(pairTokens[0].trim()).toUpperCase(), pairTokens[1].trim());
				}
			}

			String reportName = (String) drillParaMap.get("report".toUpperCase());
			// Without a report name the UID value is looked up, and the first key of the returned
			// map is taken as the report name.
			if (reportName == null) {
				try {
					String reportId = (String) drillParaMap.get("uid".toUpperCase());
					Map uidMap = ReportDataAccess.getInstance().getUniqueKeyMap(reportId);
					if (!uidMap.isEmpty()) {
						reportName = (String) uidMap.keySet().iterator().next();
					}
				} catch(ServerException e) {
					ClientLogger.logException(e);
					// The server error is written into the clicked text component when the source
					// is one.
					if (source instanceof JTextComponent) {
						((JTextComponent) source).setText(e.getMessage());
					}
				}
			}

			if (reportName != null) {
				Map parameterMap = new HashMap();
				if (details != null && details.getParameterValueMap() != null) {
					// Current parameter values go in first so values from the link override any
					// with the same key; the link's REPORT or UID key is passed along too.
					parameterMap.putAll(details.getParameterValueMap());
				}
				MasterKeyDetails masterKeyDetails = (details == null) ? null : details.getMasterKeyDetails();
				if (masterKeyDetails == null) {
					// An empty MasterKeyDetails is used when none exists, so loadReport always
					// receives one.
					masterKeyDetails = new MasterKeyDetails();
				}
				if(drillParaMap != null) {
					parameterMap.putAll(drillParaMap);
				}
				ReportDetails newReportDetails = ReportPeer.getInstance().loadReport(reportName, masterKeyDetails, true, createReportContext(details, container), parameterMap);
        // Open the drilled report in a new view when required, else show it in the current container
        if (isNewViewRequired(container, details, newReportDetails)) {
          // When drilling from a nested container, the root container's context is recorded as the
          // new report's drilldown parent.
          if (container != null && !container.isTopLevel()) {
            ReportComponent root = container.getRootContainer();
            newReportDetails.setDrillDownParent(createReportContext(root.getReportDetails(), root));
          }
          ApplicationContext context = ApplicationContext.getInstance();
          // Shown through the application's report state, in the container it picks for this
          // content.
          context.getReportState().showReport(context.getReportState().getContainerForContent(container), null, newReportDetails);
        } else {
          // Otherwise the drilled report replaces the content of the current container.
          ReportPeer.getInstance().showReport(container, newReportDetails);
        }
			}
		}
		else {
			boolean isOverridable = false;
			if (linkText != null) {
				List overrides = SMDDefaults.getInstance().getHyperlinkOverrides();
				int count = overrides.size();
				for (int i = 0; i < count; i++) {
					final String override = (String) overrides.get(i);
					// A link is overridable when it starts with a configured override scheme
					// followed by "://", compared ignoring case.
					if (override != null && (linkText.toLowerCase().startsWith(override.toLowerCase() + "://"))) {
						isOverridable = true;
						break;
					}
				}
			}

			if (isOverridable) {
				ClientLogger.logMessage("Executing : " + urlString);
				// Overridable links are opened even when the URL string is null, with log lines
				// around the call.
				ReportPeer.getInstance().openUrl(urlString);
				ClientLogger.logMessage("Execute ends");
			}
			else {
				// Other links without a resolvable URL are ignored.
				if (urlString != null) {
					ReportPeer.getInstance().openUrl(urlString);
				}
			}
		}
	}

	/**
	 * Appends one numeric column per expression to the report data in place, named "COLUMN 1",
	 * "COLUMN 2" and so on, and adds each row's evaluated values in the same order. Any evaluation
	 * error is logged and rethrown as DataFormatException.
	 */
	public static void addComputedColumns(ReportDetails details, List<String> otherColumns) throws DataFormatException {
		// Nothing to do without report data.
		ReportData data = details.getReportData();
		if (data == null) {
			return;
		}
		List columns = data.getColumns();
		List currentColumnNames = FormatMaskUtils.getFormattedColumnNames(details);
		Map columnIndexMap = new HashMap(); // key=column name; value=column index
		for (int i = 0; i < currentColumnNames.size(); i++) {
			// Keys are formatted column names with spaces turned to underscores and upper-cased,
			// so "Unit Price" maps to UNIT_PRICE at its index.
			String col = Utils.replace(Utils.getString(currentColumnNames.get(i)), " ", "_").toUpperCase();
			columnIndexMap.put(col, Integer.valueOf(i));
		}

		// Add the column names to the ReportData
		for (int i = 0; i < otherColumns.size(); i++) {
			// Numbering starts at 1 on each call and counts expressions, not existing columns.
			ColumnData colData = new ColumnData("COLUMN " + (i + 1));
			colData.setColumnClass(Number.class);
			columns.add(colData);
		}

		// Process each row, adding the results to the result list
		ExpressionEvaluator evaluator = new ExpressionEvaluator();
		List rows = data.getData();
		String[] substitutedExpressions = new String[otherColumns.size()];

		try {
			for(int i = 0; i < otherColumns.size(); i++) {
				// Aggregates are substituted once per expression over all rows before any per-row
				// evaluation, since they depend on the whole row set.
				substitutedExpressions[i] = evaluator.substituteAggregates(otherColumns.get(i), rows, columnIndexMap);
			}
	
			for (int i = 0; i < rows.size(); i++) {
				List row = (List) rows.get(i);
				for (String substitutedExpression : substitutedExpressions) {
					Object eval = evaluator.evaluateForRows(substitutedExpression, row, columnIndexMap);
					// Appending after the existing values keeps each row's new cells in the same
					// order as the column definitions added above.
					row.add(eval);
				}
			}
		} catch (Exception e) {
			ClientLogger.logException(e);
			throw new DataFormatException("Unable to process expression :" + e.getMessage());
		}
	}

	public static Map<String,Object> getTemplateChildReportData(ReportDetails parentReport) {
		List<String> templateChildReports = parentReport.getTemplateChildReports();
		Map<String,ReportDetails> childReportsMap = new HashMap<String, ReportDetails>();
		for(int i = 0; templateChildReports != null && i < templateChildReports.size(); i++) {
			String childReportName = templateChildReports.get(i);
      // Each child is loaded with the parent's master key and parameter values and no report
      // context.
      ReportDetails childReport = ReportPeer.getInstance().loadReport(
          childReportName, parentReport.getMasterKeyDetails(), true, null, parentReport.getParameterValueMap());
      childReportsMap.put(childReportName, childReport);
		}
		return getTemplateValues(parentReport, childReportsMap);
	}

	/**
	 * Merges the parent's field values with each child's in list order, so a later report's value
	 * overwrites an earlier one with the same key; each listed child must be present in the map.
	 */
	public static Map<String, Object> getTemplateValues(ReportDetails parentReport, Map<String,ReportDetails> templateChildReports) {
		List<String> childReports = parentReport.getTemplateChildReports();
		Map<String, Object> data = new HashMap<String, Object>();
		data.putAll(getTemplateFieldValues(parentReport));
		for(int i = 0; childReports != null && i < childReports.size(); i++) {
			data.putAll(getTemplateFieldValues(templateChildReports.get(childReports.get(i))));
		}
		return data;
	}

	@SuppressWarnings("unchecked")
	public static Map<String,Object> getTemplateFieldValues(ReportDetails reportDetails) {
		List<TemplateFieldMapping> templateFieldMappings = reportDetails.getTemplateDefinition().getTemplateFieldMappings();
		Map<String, Object> fieldValueMap = new HashMap<String, Object>();

		// Add master parameters
		Map masterParaMap = ParameterUtils.getMasterParaMap(reportDetails);
		if(masterParaMap != null) {
			fieldValueMap.putAll(masterParaMap);
		}
		ReportData reportData = reportDetails.getReportData();
		List<List<Object>> formatData = FormatMaskUtils.getFormattedData(reportDetails, false);
		// With no formatted rows only the master parameters are returned.
		if(formatData.size() == 0) {
			return fieldValueMap;
		}

		for(int i = 0; i < templateFieldMappings.size(); i++) {
			TemplateFieldMapping fieldMapping = templateFieldMappings.get(i);
			int colIndex = reportData.getColumnIndex(fieldMapping.getColumnName());
			// A mapping whose column is not in the report data is skipped.
			if(colIndex == -1) {
				continue;
			}

			if(fieldMapping.getTemplateField().toUpperCase().startsWith("SMD_TABLE:")) {
				Object[] colValues = new Object[formatData.size()];
				for(int j = 0; j < formatData.size(); j++) {
					List<Object> rowValues = formatData.get(j);
					colValues[j] = rowValues.get(colIndex);
				}
				fieldValueMap.put(fieldMapping.getTemplateField(), colValues);
			}
			else {
				// A row index past the number of rows leaves the field unset.
				if(fieldMapping.getRowIndex() <= formatData.size()) {
					List<Object> rowValues = formatData.get(fieldMapping.getRowIndex()-1);
					fieldValueMap.put(fieldMapping.getTemplateField(), rowValues.get(colIndex));
				}
			}
		}
		return fieldValueMap;
	}

	/**
	 * Runs a BeanShell script with each context entry set as a variable and returns the value of
	 * the variable named result. Returns null for an empty script or when evaluation throws;
	 * "SELECT result = a + b;" with a=1 and b=2 gives 3.
	 */
	public static Object evaluateBshScript(String script, Map<String,Object> contextMap) {
		ClientLogger.logMessage("Process BSH Code:\n"+script);
		if(Utils.checkNullEmpty(script)) {
			return null;
		}
		try {
			Interpreter interpreter = new Interpreter();
			if(contextMap != null) {
				Object[] keys = contextMap.keySet().toArray();
				int len = keys.length;
				for(int i = 0; i < len; i++) {
					String key = (String) keys[i];
					interpreter.set(key, contextMap.get(key));
				}
			}
			// The SELECT prefix is matched case-sensitively and its six characters removed,
			// leaving the rest as the script.
			if(script.startsWith("SELECT")) {
				// Strip the "SELECT" statement
				script = script.substring(6);
			}
			ClientLogger.logMessage("BSF Function \n"+script);
			interpreter.eval(script);
			return interpreter.get("result");
		}
		catch(Exception e) {
			ClientLogger.logException(e);
		}

		return null;
	}

	/**
	 * Resolves the parameter's default value through the shared data access object.
	 */
	public static String getParameterDefault(Parameter para) throws DataFormatException {
		return ParameterUtils.getParameterDefaultValue(ReportDataAccess.getInstance(), para);
	}

	/**
	 * As getParameterDefault, starting from the given value.
	 */
	public static String getParameterDefaultForValue(Parameter para, String value) throws DataFormatException{
		return ParameterUtils.getParameterDefaultValue(ReportDataAccess.getInstance(), para, value);
	}

	/**
	 * As getParameterDefaultForValue, with a flag passed on to control token handling.
	 */
	public static String getParameterDefaultWithFlag(Parameter para, String value, boolean considerTokens) throws DataFormatException{
		return ParameterUtils.getParameterDefaultValue(ReportDataAccess.getInstance(), para, value, considerTokens);
	}

	/**
	 * As getParameterDefaultWithFlag, with a flag passed on for list-type parameters; the result
	 * type follows that choice.
	 */
	public static Object getParameterDefaultWithFlags(Parameter para, String value, boolean considerTokens,
	                                                  boolean isListType) throws DataFormatException{
		return ParameterUtils.getParameterDefaultValue(ReportDataAccess.getInstance(), para, value, considerTokens,
		                                               isListType);
	}

	/**
	 * Full form, also passing a map of defaults and the master key details.
	 */
	public static Object getParameterDefaultWithContext(Parameter para, String value, Map<String, Object> defaultMap,
	                                                    MasterKeyDetails masterKey, boolean considerTokens,
	                                                    boolean isListType) throws DataFormatException {
		return ParameterUtils.getParameterDefaultValue(ReportDataAccess.getInstance(), para,
													   value, defaultMap, masterKey, considerTokens, isListType);
	}

	/**
	 * Gets the default selected indexes for a list parameter with the given number of entries.
	 */
	public static int[] getListParameterSelectedIndex(Parameter para, int selListSize) {
		return ParameterUtils.getListParameterDefaultSelectedIndex(ReportDataAccess.getInstance(), para, selListSize);
	}

	/**
	 * Collects values for hidden and defaulted parameters for the given user through the shared
	 * data access object.
	 */
	public static Map<String, Object> getHiddenAndDefaultParameters(List<Parameter> paramList, Map<String, Object> parameterValueMap,
	                                                MasterKeyDetails masterKeyDetails, String userName)
	                                                throws ServerException {
		return ParameterUtils.getHiddenAndDefaultParas(ReportDataAccess.getInstance(), paramList,
		                                                       parameterValueMap, masterKeyDetails, userName);
	}

	/**
	 * Repeats each template section holding an SMD_TABLE: field once per value in that field's
	 * mapped array. The first copy keeps the original field names; copies 2 to n get "#2" to "#n"
	 * appended to every SMD_TABLE: field in the section, so a section with SMD_TABLE:QTY and three
	 * values yields QTY, QTY#2 and QTY#3.
	 */
	public static String expandTableFields(ReportTemplate template, String templateValue, Map<String, Object> mappedFieldValues,
	                                       String sectionBegin, String sectionEnd) {
		// Null template text or values are returned unchanged.
		if(templateValue == null || mappedFieldValues == null) {
			return templateValue;
		}

		List fields = template.getFields(templateValue);
		List<String> smdTables = new ArrayList<String>();
		for(int i = 0; i < fields.size(); i++) {
			if(Utils.getString(fields.get(i)).toUpperCase().startsWith("SMD_TABLE:")) {
				smdTables.add((String)fields.get(i));
			}
		}
		int begin = -1;
		int end = -1;
		//List<String[]> -> [0] ... Find, [1] ... Replace
		List<String[]> replacementPairs = new ArrayList<String[]>();
		String valueUpper = templateValue.toUpperCase();
		for(int i = 0; smdTables != null && i < smdTables.size(); i++) {
			String smdTableString = smdTables.get(i);
			int pos = templateValue.indexOf(smdTableString);
			// If the field falls outside the current table
			if(pos < begin || pos > end) {
				// Markers are searched in an upper-cased copy, so they match ignoring case, and
				// the section runs from the nearest begin marker before the field to the next end
				// marker after it.
				begin = Utils.lastIndexOfBefore(valueUpper, sectionBegin.toUpperCase(), pos);
				end = valueUpper.indexOf(sectionEnd.toUpperCase(), pos);
				if(begin != -1 && end != -1) {
					String tableValue = smdTableString;
					// Only the field that opened the section sets the repeat count; a field with
					// no array value leaves its section as is.
					Object[] value = (Object[])mappedFieldValues.get(tableValue);
					if(value != null) {
						// The section includes the end marker so each copy is complete.
						String rowToRepeat = templateValue.substring(begin, end+sectionEnd.length());
						StringBuffer replaceString = new StringBuffer(rowToRepeat);
						List rowFields = template.getFields(rowToRepeat);
						// Starts at 1 because the original section already serves as the first
						// row.
						for(int j = 1; j < value.length; j++) {
							String rowTokens = rowToRepeat;
							for(int k = 0; k < rowFields.size(); k++) {
								String rowField = (String)rowFields.get(k);
								if(rowField.toUpperCase().startsWith("SMD_TABLE:")) {
									rowTokens = Utils.replace(rowTokens, rowField, rowField+"#"+(j+1));
								}
							}
							replaceString.append(rowTokens);
						}

						replacementPairs.add(new String[]{rowToRepeat, replaceString.toString()});
					}
				}
			}
		}

		// Replacements run after the scan so positions found above refer to the unchanged text.
		for(int i = 0; i < replacementPairs.size(); i++) {
			String[] pair = replacementPairs.get(i);
			templateValue = Utils.replace(templateValue, pair[0], pair[1]);
		}

		return templateValue;
	}

	public static String getReportTitle(ReportDetails reportDetails) {
		return getReportTitleText(reportDetails, true);
	}

	/**
	 * Returns null when groupType is false, "" when the title is hidden or starts with "<<HIDE>>",
	 * the token-substituted title when one is set, and the report name otherwise.
	 */
	public static String getReportTitleText(ReportDetails reportDetails, boolean groupType) {
		if (groupType == false) {
			return null;
		}
		if (!reportDetails.getGeneralReportDefinition().isTitleVisible()) {
			return "";
		}
		if (!Utils.checkNullEmpty(reportDetails.getTitle())) {
			if (reportDetails.getTitle().trim().startsWith("<<HIDE>>")) {
				return "";
			}
			return ParameterUtils.replaceParameterTokens(reportDetails.getTitle(), reportDetails);
		}
		else {
			return reportDetails.getName();
		}
	}

	/**
	 * Returns the help text with parameter tokens replaced.
	 */
	public static String getHelpText(ReportDetails reportDetails) {
		return ParameterUtils.replaceParameterTokens(reportDetails.getHelpText(), reportDetails);
	}


	/**
	 * Returns the report info text with parameter tokens replaced.
	 */
	public static String getReportInfoText(ReportDetails reportDetails) {
		return ParameterUtils.replaceParameterTokens(reportDetails.getReportInfo(), reportDetails);
	}

	/**
	 * One default theme shared by every report that has none, so a change to it affects all such
	 * reports.
	 */
	private static ReportTheme defaultTheme = null;

	/**
	 * Uses each ColumnData's toString as its name.
	 */
	public static List<String> getColumnNames(List<ColumnData> columns) {
		List<String> list = new ArrayList<String>();
		for (int i = 0, l = columns.size(); i < l; i++) {
			list.add(columns.get(i).toString());
		}
		return list;
	}

	/**
	 * Get the report's theme.  If the report theme is not defined, returns the default theme.
	 *
	 * @return ReportTheme
	 */
	public static ReportTheme getReportTheme(ReportDetails reportDetails) {
		// Created on first use.
		if (defaultTheme == null) {
			defaultTheme = new ReportTheme();   // default settings
		}

		if (reportDetails == null) {
			return defaultTheme;
		}

		ReportTheme theme = reportDetails.getReportTheme();
		if (theme == null) {
			theme = defaultTheme;
		}
		return theme;
	}


	/**
	 * Checks the type's id list only, so the master-detail restriction in getOutputFormatIds is
	 * not applied here.
	 */
	public static boolean isOutputFormatSupported(int reportType, int formatType) {
		int[] outputFormatIds = getOutputFormatIdsForType(reportType);

		for (int i = 0; i < outputFormatIds.length; i++) {
			if (outputFormatIds[i] == formatType) {
				return true;
			}
		}
		return false;
	}

	public static List<String> getSqlColumns(ReportDetails reportDetails) {
		// parse must run before getColumnAliases, which reads what parsing collected.
		SqlColumnParser parser = new SqlColumnParser(reportDetails.getSqlText());
		parser.parse();
		return parser.getColumnAliases();
	}
	
	/**
	 * Builds the header line from a resource template chosen by the record-count and show-time
	 * settings and by container type, using the server report time when present and the current
	 * time otherwise. Returns null when the title is empty.
	 */
	public static String getReportHeaderText(ReportDetails reportDetails, ReportComponent container, boolean escapeHtml) {
		// Display report date if server report time stamp exists
		Date requestTime = new Date();
		if(reportDetails.getReportData() != null && reportDetails.getReportData().getReportTime() != null) {
			requestTime = reportDetails.getReportData().getReportTime();
		}
		SimpleDateFormat dtFormat= new SimpleDateFormat(SMDDefaults.getInstance().getSmdDateFormatString(), SMDResourceBundle.getInstance().getLocale());
		int countOfRowsRetrieved = SMDUtils.getRecordCount(reportDetails);

		String reportTitle = "";
		if(escapeHtml) {
			// The suffix selects plain-text templates, so a key like
			// "ReportEditor.ReportTitleDateCountTextOnly" is read when escapeHtml is true.
			reportTitle = "TextOnly";
		}
		String titleTemplate = SMDResourceBundle.getInstance().getLabel("ReportEditor.ReportTitle"+reportTitle);
		
		
		if(reportDetails.getGeneralReportDefinition().isShowRecordCount()  ) {
			// The date is shown only in top-level containers; container is dereferenced here only
			// when show-time is on.
			if(reportDetails.getGeneralReportDefinition().isShowTime() && container.isTopLevel()) {
				// Show Report Date AND count of records retrieved
				if((container instanceof SimpleReportContainer) || (container instanceof SplitDetailReportView)) {
					titleTemplate = SMDResourceBundle.getInstance().getLabel("ReportEditor.ReportTitleDateCount" + reportTitle);
				}
				else {
					titleTemplate = SMDResourceBundle.getInstance().getLabel("ReportEditor.ReportTitleDate" + reportTitle);
				}
			}
			else {
				// Show ONLY count of records retrieved
				if((container instanceof SimpleReportContainer) || (container instanceof SplitDetailReportView)) {
					titleTemplate = SMDResourceBundle.getInstance().getLabel("ReportEditor.ReportTitleCount" + reportTitle);
				}
				else {
					titleTemplate = SMDResourceBundle.getInstance().getLabel("ReportEditor.ReportTitle" + reportTitle);
				}
			}
		}
		else{
			if(reportDetails.getGeneralReportDefinition().isShowTime() && container.isTopLevel()) {
				// Show ONLY Report Date
				titleTemplate = SMDResourceBundle.getInstance().getLabel("ReportEditor.ReportTitleDate" + reportTitle);
			}
			//If else then it is already assigned to ReportTitle value
		}

		String reportHeaderFlag = null;
		ReportTheme reportTheme = ReportUtils.getReportTheme(reportDetails);

		// Format the Report Header Msg here ...
		String msgReportTitle = getReportTitle(reportDetails);
		if(!Utils.checkNullEmpty(msgReportTitle)) {
			String sDate = dtFormat.format(requestTime);
			int count = countOfRowsRetrieved;
			if(countOfRowsRetrieved == -1) {
				count = SMDUtils.getRecordCount(reportDetails);
			}
			if(escapeHtml) {
				// Plain-text templates take title, date and count as arguments 0 to 2, with no
				// font or alignment markup.
				return MessageFormat.format(titleTemplate, msgReportTitle, sDate, String.valueOf(count));
			}
			
			SMDFont headerFont = null;
			// Cached data uses its own header font so it can be told apart from fresh data.
			if(reportDetails.getReportData() != null && reportDetails.getReportData().isCachedData()) {
				headerFont = reportTheme.getReportHeaderCachedFont();
			}
			else {
				headerFont = reportTheme.getReportHeaderFont();
			}
			// HTML templates take font name, encoded foreground color, title, date and count as
			// arguments 0 to 4.
			reportHeaderFlag = MessageFormat.format(titleTemplate, headerFont.getName(), Utils.encodeHTML(headerFont.getForeground()), msgReportTitle, sDate, String.valueOf(count));
			
			// A title that is already a full HTML document is left unwrapped; others get a DIV for
			// the title alignment.
			if(!msgReportTitle.toUpperCase().trim().startsWith("<HTML>")) {
				int alignment = reportDetails.getGeneralReportDefinition().getTitleAlignment();
				switch(alignment) {
				case 0: // center
				    reportHeaderFlag = "<DIV ALIGN=CENTER>" + (reportHeaderFlag + "</DIV>");
					break;
				case 2: // left
					reportHeaderFlag = "<DIV ALIGN=LEFT>" + (reportHeaderFlag + "</DIV>");
					break;
				case 4: // right
					reportHeaderFlag = "<DIV ALIGN=RIGHT>" + (reportHeaderFlag + "</DIV>");
					break;
				default:
					reportHeaderFlag = "<DIV ALIGN=CENTER>" + (reportHeaderFlag + "</DIV>");
					break;
				}				
			}
		}
		return reportHeaderFlag;
	}
	
	/**
	 * Returns the server URL when the image base setting is "/", otherwise the server URL plus
	 * that base and a trailing slash. Returns null when there is no application context or report
	 * data, or the URL cannot be built.
	 */
	public static URL getImageBaseUrl() {
	  if(ApplicationContext.getInstance() != null && ApplicationContext.getInstance().getReportData() != null) {
      
      String base = ApplicationContext.getInstance().getReportData().getUrlString();
      // Ensures the base ends with a slash before the image path is appended.
      base = Utils.ensureSlash(base);    
      try {
        URL imageBaseUrl = null;
        if(Utils.checkEquals(SMDDefaults.getInstance().getImageBase(), "/")) {
          imageBaseUrl = new URL(base);
        }
        else {
          imageBaseUrl = new URL(base + SMDDefaults.getInstance().getImageBase()+"/");
        }
        return imageBaseUrl;
      }
      catch(Exception e) {
        ClientLogger.logException(e);
        return null;
      }
    }
	  return null;
	}

  /**
   * Renders a type 35 or 38 report to PNG; any other type throws DataFormatException.
   */
  public static void writeReportView(ApplicationContext context, ReportDetails reportDetails, OutputStream reportOut) throws IOException, DataFormatException {
    AbstractReportView reportView = null;
    switch(reportDetails.getType()) {
      case 35:
        reportView = new TileReportView(context);
        break;
      case 38:
        reportView = new ExtraReportView(context);
        break;
      default :
        throw new DataFormatException("Internal Error, unable to create report view");
    }
    // Marks the view as rendered before its details are set.
    reportView.setRendered(true);
    PageFormat pageFormat = new PageFormat();
    // Orientation decides the frame size, swapping page width and height for landscape.
    if ("P".equals(reportDetails.getGeneralReportDefinition().getOutputOrientation())) {
      //portrait orientation.
      pageFormat.setOrientation(PageFormat.PORTRAIT);
    } else {
      //landscape orientation.
      pageFormat.setOrientation(PageFormat.LANDSCAPE);
    }
    reportView.setReportDetails(reportDetails);
    JFrame jf = new JFrame();
    jf.getContentPane().add(new JScrollPane(reportView.getReportPanel()));   
    jf.setSize((int)pageFormat.getWidth(), (int)pageFormat.getHeight());
    // Showing the frame and hiding it at once realizes and lays out the panel so it has a size to
    // paint; this needs a display, since JFrame cannot be created headless.
    jf.setVisible(true);
    jf.setVisible(false);
    IconLoader.writeComponentPng(reportView.getReportPanel(), reportOut);
  }
  
  /**
   * Returns the saved output format as an int, 2 for master-detail reports, or a type-based
   * default when the format is null or "9"; a type matched by no branch keeps 2. A non-numeric
   * saved format makes Integer.parseInt throw.
   */
  public static int getOutputFormatCode(ReportDetails reportDetails) {
    String format = reportDetails.getGeneralReportDefinition().getOutputFormat();
    int code = 2;
    if (reportDetails.isMasterDetailReport()) {
      return code;
    }
    int reportType = reportDetails.getType();
    if (format == null || format.equals(String.valueOf(9))) {
      // HTML text reports and types 6 and 7 are tested before chart and graph types, so the first
      // matching branch sets the code.
      if(SMDUtils.isHTMLTextReport(reportType) || 6 == reportType || 7 == reportType) {
        code = 1;
      }
      else if(SMDUtils.isChartReport(reportType) || SMDUtils.isGraphReport(reportType)) {
        code = 4;
      }
      else if(SMDUtils.isTableReport(reportType)) {
        code = 1;
      }
      else if(32 == reportType) {
        code = 13;
      }
      else if(39 == reportType) {
        code = 1;
      }
    }
    else {
      code = Integer.parseInt(format);
    }
    return code;
  }  

	public static JComponent createHtmlPane(ApplicationContext context, String url) {		
	  // Builds a read-only HTML pane for a server page with a hyperlink handler that has no view
	  // or details.
	  final JTextPane pane = new JTextPane();
    pane.setEditable(false);
    pane.setContentType("text/html");
    pane.setBorder(null);
    pane.setBackground(Color.white);
    pane.addHyperlinkListener(new ReportUtils.HyperlinkHandler(null, null));
    try {
      // The path is concatenated directly to the server URL, so it must carry its own separator; a
      // load failure is logged and the empty pane returned.
      pane.setPage(context.getReportData().getUrlString()+url);
    }
    catch(Exception e) {
      ClientLogger.logException(e);
    }
		return pane;
	}

  /**
   * A new view is needed when there is no container, the container is top-level, the child is
   * master-detail or composite, or the parent's drilldown type is 3. existingParent is read only
   * when the earlier tests fail, so it must be non-null in that case.
   */
  public static boolean isNewViewRequired(ReportComponent contextToReport, ReportDetails existingParent, ReportDetails newChild) {
    if (contextToReport == null || contextToReport.isTopLevel() ||
        newChild.isMasterDetailReport() || newChild.getType() == SMDConstants.REPORT_TYPE_COMPOSITE ||
        (existingParent.getGeneralReportDefinition().getDrilldownType() == 3)) {
      return true;
    }
    return false;
  }
  
}
