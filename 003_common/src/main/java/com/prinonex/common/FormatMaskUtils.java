package com.prinonex.common;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Helper class for different operations related to Format Mask
 */
public final class FormatMaskUtils {
	
	private FormatMaskUtils() {
		//nothing to do
	}
	
	/**
	 * Obtain the formatted name of the first column
	 * @param reportDetails
	 * @return
	 */
	public static String getFirstColumnName(ReportDetails reportDetails) {
		return getColumnName(reportDetails, 0);
	}
	
	/**
	 * Get the formatted name of the column at location pos, or null if there is none
	 * @param reportDetails
	 * @param pos
	 * @return
	 */
	public static String getColumnName(ReportDetails reportDetails, int pos) {
		ReportData reportData = reportDetails.getReportData();
		Object colName = null;
		if (reportData != null) {
			List<?> items = reportData.getColumns();
			if (items != null && items.size() > pos) {
				List<String> list = getFormattedColumnNames(reportDetails);
				// The full name list is built just to read one entry; items.size() > pos guards
				// the index, but a negative pos is not rejected.
				colName = list.get(pos);
			}
		}
		
		return (String)colName;
	}
	
	/**
	 * Get the formatted column names, including:
	 *   
	 * 1. Apply column alias for the corresponding column
	 * 2. Apply multi-language for the corresponding column
	 */
	public static List<String> getFormattedColumnNames(ReportDetails reportDetails) {
		return getFormattedColumnNames(reportDetails, true);
	}
	
	public static List<String> getFormattedColumnNames(ReportDetails reportDetails, boolean replaceBR) {
		return getFormattedColumnNames(reportDetails, reportDetails.getReportData(), replaceBR);
	}
	
	public static List<String> getFormattedColumnNames(ReportDetails reportDetails, ReportData reportData) {
		 return getFormattedColumnNames(reportDetails, reportData, true);
	}
	
	public static List<String> getFormattedColumnNames(ReportDetails reportDetails, ReportData reportData, 
			boolean replaceBR) {
		// A missing ReportData gives an empty list, never null.
		if(reportData == null)
			return new ArrayList<String>();
		
		return getFormattedColumnNames(reportDetails, reportData, reportData.getColumns(), replaceBR);
	}
	
	public static List<String> getFormattedColumnNames(ReportDetails reportDetails, ReportData reportData, 
			List<?> items) {
		return getFormattedColumnNames(reportDetails, reportData, items, true); 
	}
	
	/**
	 * Get the formatted column names, including:
	 *   
	 * 1. Apply column alias for the corresponding column
	 * 2. Apply multi-language for the corresponding column
	 */
	public static List<String> getFormattedColumnNames(ReportDetails reportDetails, ReportData reportData, 
			List<?> items, boolean replaceBR) {
		if(reportData == null)
			return new ArrayList<String>();
		
		List<String> list = new ArrayList<String>();
		// The outer list is built from the same items as the loop below, so
		// formatMasksPerColumn.get(i) lines up with items.get(i) by index.
		List<List<FormatMask>> formatMasksPerColumn = createFormatMasksForColumns(reportDetails, items);
		for (int i=0; items != null && i<items.size(); i++) {
			String sourceName = items.get(i) == null ? null : Utils.getString(items.get(i));			
			String formattedColName = getFormattedColumnName(formatMasksPerColumn.get(i), sourceName, 
					reportDetails.getLanguage(), replaceBR);
			
			if (formattedColName != null) {
				list.add(formattedColName);
			} else {
				// A null item with a null name gets "" from the lookup and never reaches here;
				// this fallback runs only when the lookup returns null, which a null mask value
				// can cause.
				list.add(items.get(i).toString());
			}
		}
		
		return list;
	}
	
	/**
	 * Get column alias for the corresponding column
	 */
	public static String getFormattedColumnName(ReportDetails reportDetails, String colName) {
		return getFormattedColumnName(reportDetails.getAllFormatMasks(), colName, reportDetails.getLanguage());
	}
	
	/**
	 * 	Get column alias for the corresponding column
	 */
	public static String getFormattedColumnName(List<FormatMask> formatMasks, String colName, String language) {
		return getFormattedColumnName(formatMasks, colName, language, true);
	}
	
	/**
	 * 	Get column alias for the corresponding column
	 */
	public static String getFormattedColumnName(List<FormatMask> formatMasks, String colName, String language, boolean replaceBR) {
		
		if (colName == null) {
			return "";
		}
		
		String formattedColName = colName;
		
		if (formatMasks != null) {
			//first, search the format mask for the given language
			if (language != null) {
				for (int i=0; i<formatMasks.size(); i++) {
					FormatMask fm = formatMasks.get(i);
					
					// Check if two string equal, at last.
					if (fm.getType() == FormatMask.COLUMN_NAME && fm.isColumnMatched(colName)) {
						if (language.equals(fm.getExtraInfo())) {
							return replaceBR ? SMDUtils.replaceLineBreaks(fm.getMaskValue()) : fm.getMaskValue();
						}
					}					
				}
			}
			
			//if no match, then just search for the first column mask matched
			for (int i=0; i<formatMasks.size(); i++) {
				FormatMask fm = formatMasks.get(i);
				if (fm.getType() == FormatMask.COLUMN_NAME && fm.isColumnMatched(colName)) {
					// A generic alias has no language or the literal "ALL"; one tagged for another
					// language is never used, so the column keeps its source name.
					if (fm.getExtraInfo() == null || fm.getExtraInfo().trim().length() == 0 || 
							"ALL".equals(fm.getExtraInfo())) {
						formattedColName = replaceBR ? SMDUtils.replaceLineBreaks(fm.getMaskValue()) : fm.getMaskValue();
						// Only the first generic alias found counts, so list order decides between
						// duplicates.
						break;
					}
				}
			}
		}
		
		return formattedColName;
	}
	
	/**
	 * Create necessary FormatMask instances for each column
	 * @param pReportDetails
	 * @return
	 */
	public static List<List<FormatMask>> createFormatMasksForColumns(ReportDetails pReportDetails) {
		// Returns null rather than an empty list, so callers must check before indexing.
		if (pReportDetails == null || pReportDetails.getReportData() == null) {
			return null;
		}
		
		List<?> items = pReportDetails.getReportData().getColumns();
		return createFormatMasksForColumns(pReportDetails, items);
	}
	
	/**
	 * Create necessary FormatMask instances for each column
	 * @param pReportDetails
	 * @param pColumns
	 * @return
	 */
	public static List<List<FormatMask>> createFormatMasksForColumns(ReportDetails pReportDetails, List<?> pColumns) {
		if (pReportDetails == null) {
			return null;
		}
		
		// Step 1: obtain all the FormatMask objects
		List<FormatMask> fmList = pReportDetails.getAllFormatMasks();
		
		// Step 2: associate each item with corresponding FormatMask(s)
		List<List<FormatMask>> retList = new ArrayList<List<FormatMask>>();
		for (int i=0; pColumns != null && i<pColumns.size(); i++) {   
			// Step 2.1: for each column, find out all the matched format mask
			List<FormatMask> itemFMList = new ArrayList<FormatMask>();
			// fmList is dereferenced without a null check, so getAllFormatMasks must return a list
			// here.
			for (int j=0; j<fmList.size(); j++) {
				FormatMask tmpFM = fmList.get(j);
				
				// A null column still gets an empty mask list, keeping the result the same size
				// and order as pColumns.
				if (pColumns.get(i) == null) {
					continue;
				}
				if (tmpFM.isColumnMatched(pColumns.get(i).toString())) {
					itemFMList.add(tmpFM);
				}
			}
			
			retList.add(itemFMList);
		}
		
		return retList;
	}
	
	/**
	 * Get matched format masks with column name
	 * If columnName is null, then return all regardless column
	 * @param pReportDetails
	 * @param pColumnName
	 * @return
	 */
	public static List<FormatMask> getFormatMasks(ReportDetails pReportDetails, String pColumnName, int type) {
		List<FormatMask> list = pReportDetails.getAllFormatMasks();
		List<FormatMask> retList = new ArrayList<FormatMask>();
		
		for (int i=0; list != null && i<list.size(); i++) {
			FormatMask fm = list.get(i);
			// A null column name matches every mask, so only the type filters.
			boolean isColumnNameOK = pColumnName == null || fm.isColumnMatched(pColumnName);
			if(isColumnNameOK && fm.getType() == type) {
				retList.add(fm);
			}
		}
		
		return retList;
	}
	
	/**
	 * Get specific format mask value
	 * @param pReportDetails
	 * @param pColumnName
	 * @param type
	 * @return
	 */
	public static String getFormatMaskValue(ReportDetails pReportDetails, String pColumnName, int type) {
		List<FormatMask> retList = getFormatMasks(pReportDetails, pColumnName, type);

		if (Utils.checkNullEmpty(retList)) {
			return null;
		}
		
		// With several masks of the type for the column, the first one listed is returned.
		return retList.get(0).getMaskValue();
	}
	
	/**
	 * Get specific format mask extra info
	 * @param pReportDetails
	 * @param pColumnName
	 * @param type
	 * @return
	 */
	public static String getFormatMaskOtherInfo(ReportDetails pReportDetails, String pColumnName, int type, String pMaskValue) {
		List<FormatMask> retList = getFormatMasks(pReportDetails, pColumnName, type);

		for (int i=0; retList != null && i<retList.size(); i++) {
			FormatMask formatMask = retList.get(i);
			// The first mask whose value matches, ignoring case and null, supplies the extra info.
			if (Utils.checkEqualsIgnoreNullAndCase(formatMask.getMaskValue(), pMaskValue)) {
				return formatMask.getExtraInfo();
			}
		}
		
		return null;
	}
	
	public static  String applyFormatting(List<FormatMask> formatMasks, String columnName, Object columnValue) {
		return SMDUtils.getFormattedString(applyFormattingAsObject(formatMasks, columnName, columnValue));
	}
	
	public static Object applyFormattingAsObject(List<FormatMask> formatMasks, String columnName, Object columnValue) {		
		Object retObj = columnValue;
		// Every matching mask is applied in list order, each on the result of the one before, so
		// reordering masks changes the output.
		for (int i=0; i<formatMasks.size(); i++) {
			FormatMask tmpFM = formatMasks.get(i);
			
			if (!tmpFM.isColumnMatched(columnName))
				continue;

			retObj = tmpFM.applyMask(retObj);
		}
		
		return retObj;
	}
	
	public static NumberFormat getNumberFormat(ReportDetails reportDetails, String columnName) {
		List<FormatMask> formatMasks = reportDetails.getAllFormatMasks();
		
		DecimalFormat retObj = null;
		// No early exit: with several type 3 masks for the column, the last one wins, unlike the
		// first-wins lookups above. Returns null when none match.
		for(FormatMask tmpFM : formatMasks) {
			if(tmpFM.getType() != FormatMask.NUMBER_FORMAT)
				continue;
			
			if(!tmpFM.isColumnMatched(columnName))
				continue;

			retObj = tmpFM.createNumberFormat();
		}
		
		return retObj;
	}
	
	public static List<List<Object>> getFormattedData(ReportDetails reportDetails, boolean isRpt) {
		return getFormattedData(reportDetails, isRpt, false);
	}
	
	/*
	 * Apply formatting for the whole report's ReportData
	 */
	public static List<List<Object>> getFormattedData(ReportDetails reportDetails, boolean isRpt, 
			boolean pFixRawAfterFirstCol) {
		if(reportDetails.getReportData() == null) {
			return new ArrayList<List<Object>>();
		}
		
		List<List<Object>> retList = new ArrayList<List<Object>>();
		List<?> dataList = reportDetails.getReportData().getData();
		List<?> columns = reportDetails.getReportData().getColumns();
		
		List<List<FormatMask>> formatMasksPerColumn = createFormatMasksForColumns(reportDetails, columns);
		for (int i=0; i<dataList.size(); i++) {
			List<Object> items = (List<Object>) dataList.get(i);
			List<Object> newItems = new ArrayList<Object>();
			for(int j=0; j<items.size(); j++) {
				Object oValue = null;
				
				// With pFixRawAfterFirstCol only column 0 is formatted; all later cells keep their
				// raw values.
				if (pFixRawAfterFirstCol && j>0) {
					oValue = items.get(j); // keep the raw value after the first column
				} else if(isRpt) {
					// Columns are cast to ColumnData and indexed by j, so each data row must not
					// have more cells than there are columns.
					oValue = applyFormattingAsObject(formatMasksPerColumn.get(j), ((ColumnData) columns.get(j)).toString(), items.get(j));				
				} else {
					oValue = applyFormatting(formatMasksPerColumn.get(j), ((ColumnData) columns.get(j)).toString(), items.get(j));
				}
				
				newItems.add(oValue);
			}
			
			retList.add(newItems);
		}
		
		return retList;
	}
	
	/**
	 * Get secondary axis column list
	 * @param reportDetails
	 * @return
	 */
	public static List<String> getSecondaryAxisColumns(ReportDetails reportDetails) {
		List<String> retList = new ArrayList<String>();
		List<FormatMask> formatMasks = reportDetails.getAllFormatMasks();
		for (int i=0; i<formatMasks.size(); i++) {
			FormatMask tmpFM = formatMasks.get(i);
			if (tmpFM.getType() == FormatMask.SECOND_AXIS) {
				retList.add(tmpFM.getColumnName());
			}
		}
		return retList;
	}
	
	/**
	 *  Check secondary axis equals
	 * @param reportDetails
	 * @return
	 */
	public static boolean isEqualSecondaryAxis(ReportDetails reportDetails) {
		List<FormatMask> formatMasks = reportDetails.getAllFormatMasks();
		for (int i=0; i<formatMasks.size(); i++) {
			FormatMask tmpFM = formatMasks.get(i);
			if(tmpFM.getType() != FormatMask.SECOND_AXIS) {
				continue;
			}
			// "=" with surrounding spaces, or "EQUAL" in any case, marks the secondary axis as
			// equal; one such type 17 mask is enough.
			boolean bEqual = "=".equals(Utils.getString(tmpFM.getMaskValue()).trim()) ||
					Utils.checkEqualsIgnoreNullAndCase("EQUAL", tmpFM.getMaskValue());
			
			if(bEqual) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Get the first secondary axis format mask
	 * @param reportDetails
	 * @return
	 */
	public static FormatMask getSecondaryAxisFormatMask(ReportDetails reportDetails) {
		List<FormatMask> formatMasks = reportDetails.getAllFormatMasks();
		for (int i=0; i<formatMasks.size(); i++) {
			FormatMask tmpFM = formatMasks.get(i);
			if (tmpFM.getType() == FormatMask.SECOND_AXIS) {
				return tmpFM;
			}
		}
		
		return null;
	}
	
	/**
	 * Get secondary axis column mask value
	 * @param reportDetails
	 * @return
	 */
	public static String getSecondaryAxisMaskValue(ReportDetails reportDetails, String pColumnName) {
		List<FormatMask> formatMasks = reportDetails.getAllFormatMasks();
		for (int i=0; i<formatMasks.size(); i++) {
			FormatMask tmpFM = formatMasks.get(i);
			if (tmpFM.getType() == FormatMask.SECOND_AXIS && tmpFM.isColumnMatched(pColumnName)) {
				return tmpFM.getMaskValue();
			}
		}
		return null;
	}
	
	/**
	 * Get secondary axis column shape
	 * @param reportDetails
	 * @return
	 */
	public static String getSecondaryAxisShape(ReportDetails reportDetails, String pColumnName) {
		List<FormatMask> formatMasks = reportDetails.getAllFormatMasks();
		for (int i=0; i<formatMasks.size(); i++) {
			FormatMask tmpFM = formatMasks.get(i);
			if (tmpFM.getType() == FormatMask.SECOND_AXIS && tmpFM.isColumnMatched(pColumnName)) {
				return tmpFM.getExtraInfo();
			}
		}
		return null;
	}

	/**
	 * Get format mask accordingly the specified type
	 * @param pReportDetails
	 * @param pType
	 * @return
	 */
	public static List<FormatMask> getFormatMasks(ReportDetails pReportDetails, int pType) {
		List<FormatMask> retList = new ArrayList<FormatMask>();
		List<FormatMask> list = pReportDetails.getAllFormatMasks();
		for (int i=0; i<list.size(); i++) {
			FormatMask tmpFM = list.get(i);
			if (tmpFM.getType() == pType) {
				retList.add(tmpFM);
			}
		}
		return retList;
	}
	
	/**
	 * Get row color mask
	 * @param pReportDetails
	 * @param pIsHighlightMask
	 * @return
	 */
	public static List<RowColorMask> getRowColorMasks(ReportDetails pReportDetails, boolean pIsHighlightMask) {
		if (pReportDetails == null || pReportDetails.getReportData() == null) {
			return Collections.emptyList();
		}		
		
		List<?> columns = pReportDetails.getReportData().getColumns();
		List<FormatMask> formatMasks = pReportDetails.getAllFormatMasks();
				
		List<String> columnCompareList = new ArrayList<String>();
		// Column names are upper-cased once so masks match by name regardless of case, for example
		// "Sales" matches a mask on "SALES".
		boolean[] isNumeric = new boolean[columns.size()];
		for (int i=0; i<columns.size(); i++) {
			ColumnData cd = (ColumnData) columns.get(i);
			columnCompareList.add(cd.toString().toUpperCase());
			isNumeric[i] = cd.isNumeric(); 
		}
		
		List<RowColorMask> retList = new ArrayList<RowColorMask>();
		for (int i=0; i<formatMasks.size(); i++) {
			FormatMask tmpFM = formatMasks.get(i);
			
			// Type 18 is taken for highlight masks and type 22 otherwise; all other types are
			// skipped.
			if (!((pIsHighlightMask && tmpFM.getType() == FormatMask.ROW_COLOR) || 
					(!pIsHighlightMask && tmpFM.getType() == FormatMask.CELL_COLOR))) {
				continue; // mask not match
			}
			
			if (tmpFM.getColumnName() == null) {
				continue;
			}
			
			// Masks naming a column that is not in the report are dropped silently.
			int idx = columnCompareList.indexOf(tmpFM.getColumnName().toUpperCase());
			if (idx == -1) {
				continue; // column not found
			}
			
			RowColorMask rowColorMask = RowColorMask.decode(tmpFM.getMaskValue());
			rowColorMask.setColumnIndex(idx);
			rowColorMask.setNumericColumn(isNumeric[idx]);
			// The mask is added before it is finished; the fields set below still reach it because
			// the list holds the same object.
			retList.add(rowColorMask);
				
			// Resolve the apply-to column if available.
			if(!Utils.checkNullEmpty(rowColorMask.getApplyToColumnStr()))
				rowColorMask.setApplyToColumn(columnCompareList.indexOf(rowColorMask.getApplyToColumnStr().toUpperCase()));
			
			// Fill sequence order if available.
			int sequence = 0;
			// A missing or blank extra info gives sequence 0; otherwise the trimmed text is read
			// as an int.
			if (!Utils.checkNullEmpty(tmpFM.getExtraInfo())) {
				sequence = Utils.getInt(tmpFM.getExtraInfo().trim());
			}
			rowColorMask.setSequence(sequence);	
			rowColorMask.setCellStyle(true);
		}
		
		return retList;
	} 
	
	public static int[] getSupportedFormatMasks(int pType) {
		int[] codeListOnly = new int[] {};
		// Type 3 returns a fixed set and skips the column-level masks appended below.
		if (SMDConstants.REPORT_TYPE_DATA_OBJECT == pType) {
			return new int[] { FormatMask.FUNCTION, FormatMask.HIDDEN, FormatMask.PROPERTY };
		}
		
		if (SMDConstants.REPORT_TYPE_TABLE == pType) {
			codeListOnly = new int[] { FormatMask.COLUMN_GROUP, FormatMask.COLUMN_WIDTH, FormatMask.ROW_COLOR, FormatMask.CELL_COLOR, FormatMask.RIGHT_ALIGN, FormatMask.LEFT_ALIGN, FormatMask.CENTER_ALIGN, FormatMask.HTML_DATA, FormatMask.IMAGE, FormatMask.HEADER_HEIGHT, FormatMask.HEADER_ALIGN, FormatMask.TOOLTIP };
		} else if (SMDConstants.REPORT_TYPE_TABLE_NEW == pType || SMDConstants.REPORT_TYPE_TABLE_HIERARCHICAL == pType) {
			codeListOnly = new int[] { FormatMask.ROW_COLOR, FormatMask.CELL_COLOR, FormatMask.RIGHT_ALIGN, FormatMask.LEFT_ALIGN, FormatMask.CENTER_ALIGN };
		} else if (SMDUtils.isBarChart(pType) || SMDConstants.REPORT_TYPE_PLOT == pType) {
			codeListOnly = new int[] { FormatMask.SECOND_AXIS, FormatMask.TOOLTIP };
		} else if (SMDConstants.REPORT_TYPE_MAP == pType) {
			codeListOnly = new int[] { FormatMask.ROW_COLOR, FormatMask.TOOLTIP };
		} else if (SMDConstants.REPORT_TYPE_WRITEBACK_DATASET == pType) {
			codeListOnly = new int[] { FormatMask.COLUMN_NAME, FormatMask.DATE_FORMAT, FormatMask.HEADER_ALIGN, FormatMask.NUMBER_FORMAT };
		} else {
			codeListOnly = new int[] { FormatMask.TOOLTIP };
		}
		
		// Column-level:
		int[] columnLvlOnly = new int[] { FormatMask.COLUMN_NAME, FormatMask.DATE_FORMAT, FormatMask.DRILLTHROUGH, FormatMask.FUNCTION, FormatMask.HIDDEN, FormatMask.NUMBER_FORMAT, FormatMask.PROPERTY, FormatMask.UPPERCASE };
		// Type 39 gets no column-level masks, only its own list.
		if (SMDConstants.REPORT_TYPE_WRITEBACK_DATASET == pType) {
			columnLvlOnly = new int[0];
		}
		
		// Chart-specific masks first, followed by the column-level ones
		int[] result = new int[codeListOnly.length + columnLvlOnly.length];
		System.arraycopy(codeListOnly, 0, result, 0, codeListOnly.length);
		System.arraycopy(columnLvlOnly, 0, result, codeListOnly.length, columnLvlOnly.length);
		return result;
	}
}
