/*
 * Drives a drill-down explorer over report data. initConfig seeds a GraphicalExplorerConfig on the
 * report details and saves the original report settings under GE_* context keys.
 * buildExplorerReport then clones the details into either a summary view, grouped by one column
 * with aggregated measures, or a detail view of filtered rows that restores those saved settings.
 * groupReportData and filterReportData do the row work, and buildReportInfo and buildFilterString
 * compose the HTML-style header text. The detail view reads the GE_ORIGINAL_* context keys, so
 * initConfig, and for masks and totals an earlier summary step, must come first.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.ChartReportDefinition;
import com.prinonex.common.ColumnData;
import com.prinonex.common.Filter;
import com.prinonex.common.FormatMask;
import com.prinonex.common.FormatMaskUtils;
import com.prinonex.common.GraphicalExplorerConfig;
import com.prinonex.common.MasterKey;
import com.prinonex.common.MasterKeysData;
import com.prinonex.common.ParameterUtils;
import com.prinonex.common.ReportData;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.SMDConstants;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.Utils;
import com.prinonex.reporter.table.ReportTotals;
import com.prinonex.ui.RowIndexSorter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds one shared instance reachable through getInstance, although every other member is static
 * and can be called without it.
 */
public final class GraphicalExplorer
{
    private static GraphicalExplorer _instance = new GraphicalExplorer();

    private GraphicalExplorer()
    {
    }

    public static GraphicalExplorer getInstance()
    {
        return _instance;
    }

    /**
     * Fills in whatever the config lacks and records the original report state, doing nothing when
     * details is null or a config already exists with the GE_INIT flag set.
     */
    public static void initConfig(ReportDetails details)
    {
        if (details == null) return;
        // The flag is stored as the string "true"; a missing flag reads as null and
        // equalsIgnoreCase then yields false, so the method carries on.
        boolean isInitialized = "true".equalsIgnoreCase((String) details.getContextInformation("GE_INIT"));
        // Both conditions are needed: a config that exists without the flag still gets its missing
        // lists filled and the originals recorded below.
        if (details.getGraphicalExplorerConfig() != null && isInitialized)
        {
            return;
        }

        GraphicalExplorerConfig config = details.getGraphicalExplorerConfig();

        boolean isNewConfig = false;
        if (config == null)
        {
            isNewConfig = true;
            config = new GraphicalExplorerConfig();
        }

        ReportData rd = details.getReportData();

        List groupingColumns = new ArrayList();
        List measureColumns = new ArrayList();
        List functions = new ArrayList();

        if (rd != null)
        {
            List columns = rd.getColumns();

            for (int i = 0; i < columns.size(); i++)
            {
                groupingColumns.add(((ColumnData) columns.get(i)).toString());
            }
            // A single null measure paired with "Count" is the default; groupReportData maps a
            // count with no matching column onto the grouping column, which gives a record count
            // per group.
            measureColumns.add(null);
            functions.add("Count");
        }

        // Only missing lists are replaced, so choices already held in an existing config survive.
        if (config.getGroupingColumns() == null)
            config.setGroupingColumns(groupingColumns);
        if (config.getMeasureColumns() == null)
            config.setMeasureColumns(measureColumns);
        if (config.getFunctions() == null)
            config.setFunctions(functions);

        // A new config has just taken the default lists, so its measure list has one entry when
        // report data exists (display type 18) and none when it does not (display type 11).
        if (isNewConfig)
        {
            if (config.getMeasureColumns().size() == 1)
            {
                config.setDisplayType(18);
            }
            else
            {
                config.setDisplayType(11);
            }
        }
        // The stored grouping may hold parameter tokens, which are resolved against the current
        // details before use.
        if (config.getCurrentGrouping() != null)
        {
            config.setCurrentGrouping(ParameterUtils.replaceParameterTokens(config.getCurrentGrouping(), details));
        }
        details.setGraphicalExplorerConfig(config);

        // These snapshots let the detail branch of buildExplorerReport restore the report type,
        // duplicate suppression, chart definition and child reports after summary views have
        // replaced them.
        details.setContextInformation("GE_ORIGINAL_REPORT_TYPE", details.getType());
        details.setContextInformation("GE_ORIGINAL_SUPP_DUP", details.getTableReportDefinition().getSuppressDuplicateColumnCount());
        details.setContextInformation("GE_ORIGINAL_CHART_DEF", details.getChartReportDefinition());
        details.setContextInformation("GE_ORIGINAL_CHILD_REPORTS", details.getChildReports());
        details.setContextInformation("GE_INIT", "true");
    }

    /**
     * Same as the full overload with exact matching of the filter value against raw cells.
     */
    public static ReportDetails buildExplorerReport(ReportDetails details, String groupColumn,
                                                    String filterColumn, Object filterValue, boolean buildDetailReport)
    {
        return buildExplorerReport(details, groupColumn, filterColumn, filterValue, buildDetailReport, false);
    }

    /**
     * With buildDetailReport false, it groups the source rows by groupColumn into a chart-ready
     * summary. With true, it filters them down to the rows matching filterValue and restores the
     * original report settings. The input details are cloned and the clone is returned; if
     * grouping yields nothing, the input details come back unchanged.
     */
    public static ReportDetails buildExplorerReport(ReportDetails details, String groupColumn, String filterColumn,
                                                    Object filterValue, boolean buildDetailReport, boolean isFormattedMatchFilter)
    {
        ClientLogger.logMessage("Starting Graphical Explorer for: Grouping: " + groupColumn
                                + " Filter Column: " + filterColumn + " Filter Value: " + filterValue + " isDetailView: " + buildDetailReport);

        ReportDetails ret = null;
        try
        {
            ret = details.clone();
            // Any container filter found in the clone's context has its text cleared before the
            // explorer view is built.
            if (ret.getContextInformation().get("CONTAINER_FILTER") != null)
            {
                Filter filter = (Filter) ret.getContextInformation().get("CONTAINER_FILTER");
                filter.setFilterText(null);
            }

            GraphicalExplorerConfig config = details.getGraphicalExplorerConfig();
            // Each drill step stores its filtered rows as detail data, so the next step works on
            // the narrowed set; the full report data is used in detail view (type 2) or when
            // nothing has been stored yet.
            ReportData filteredData = config.getDetailData();
            if (config.getViewType() == 2 || filteredData == null)
            {
                filteredData = details.getReportData();
            }
            ReportData detailData = null;

            if (!buildDetailReport)
            {
                // Element 0 is the grouped summary and element 1 the filtered rows before
                // grouping, which are kept as detail data for the next drill step.
                ReportData[] filteredArray = groupReportData(filteredData, groupColumn,
                        config.getMeasureColumns(), config.getFunctions(),
                        filterColumn, filterValue, config.isSortOrderAsc(), config.getSortColumn());
                if (filteredArray == null) return details;

                filteredData = filteredArray[0];
                detailData = filteredArray[1];

                ret.setReportData(filteredData);
                // Summary rows hold one row per group, so duplicate suppression is switched off.
                ret.getTableReportDefinition().setSuppressDuplicateColumnCount(0);

                // Display types 18 and 19 are kept only for a single measure; with two or more
                // measures the report type falls back to 11.
                if (config.getMeasureColumns() != null
                    && config.getMeasureColumns().size() > 1
                    && (config.getDisplayType() == 18
                       || config.getDisplayType() == 19))
                {
                    ret.setType(11);
                }
                else
                {
                    ret.setType(config.getDisplayType());
                }

                ChartReportDefinition crd = new ChartReportDefinition();

                // The check reads the type just set on the clone, so a fallback to 11 also selects
                // the non-pie layout: labels off and legend position 3 instead of labels on and
                // position 1.
                if (ret.getType() == SMDConstants.REPORT_TYPE_PIE_3D || ret.getType() == SMDConstants.REPORT_TYPE_PIE)
                {
                    crd.setShowNameLabels(true);
                    crd.setShowValueLabels(true);
                    crd.setLegendPosition(1);
                }
                else
                {
                    crd.setShowNameLabels(false);
                    crd.setShowValueLabels(false);
                    crd.setLegendPosition(3);
                }
                crd.setDataType(1);
                crd.setShowScrollPane(config.isUseScrollPane());

                ret.setChartReportDefinition(crd);

                // The key name MASTER_KEY matches the key name groupReportData puts into the
                // summary's master keys data, so each summary row is keyed by its group value.
                List masterKeys = new ArrayList();
                masterKeys.add(new MasterKey(groupColumn, "MASTER_KEY"));
                ret.setMasterKeys(masterKeys);

                List measureColumns = config.getMeasureColumns();
                List functions = config.getFunctions();
                // Builds the same aggregated column names that groupReportData gives its columns:
                // a count function becomes "Record Count", and any other becomes the measure name,
                // a space, then the function's database label.
                List columnNames = new ArrayList();

                for (int i = 0; i < measureColumns.size(); i++)
                {
                    String measureColumn = (String) measureColumns.get(i);

                    if (!SMDUtils.isCountFunction((String) functions.get(i)))
                        columnNames.add(measureColumn + " " + ReportUtils.getFunctionsDatabaseLabel((String) functions.get(i)));
                    else
                        columnNames.add("Record Count");
                }
                List formatMasks = details.getAllFormatMasks();

                // In a summary built from a summary (view type 1), the current masks were already
                // renamed to aggregated columns, so the masks saved under GE_ORIGINAL_FF are used
                // instead.
                if (details.getGraphicalExplorerConfig().getViewType() == 1)
                {
                    formatMasks = (List) details.getContextInformation("GE_ORIGINAL_FF");
                }
                List newFormatMasks = null;

                if (formatMasks != null)
                {
                    newFormatMasks = new ArrayList(formatMasks);
                }
                else
                {
                    newFormatMasks = new ArrayList();
                }

                // Type 17 masks already on aggregated columns are dropped, and a fresh one is
                // added for each measure whose entry in the secondary-axis list is the string
                // "true"; that list is read by position, in step with columnNames.
                if (config.getDisplayType() != 18 || config.getDisplayType() != 19)
                {
                    List origFormatMasks = new ArrayList(newFormatMasks);

                    for (int i = 0; i < origFormatMasks.size(); i++)
                    {
                        FormatMask fm = (FormatMask) origFormatMasks.get(i);

                        if (fm.getType() == 17 && Utils.getIndexIgnoreCase(columnNames, fm.getColumnName()) != -1)
                        {
                            newFormatMasks.remove(fm);
                        }
                    }
                    List secondaryAxis = config.getSecondaryAxisColumns();

                    if (secondaryAxis != null)
                    {
                        for (int i = 0; i < secondaryAxis.size(); i++)
                        {
                            if ("true".equals(secondaryAxis.get(i)))
                            {
                                newFormatMasks.add(new FormatMask(17, (String) columnNames.get(i), null));
                            }
                        }
                    }
                }
                // Iterating a snapshot lets the loop remove and add masks on newFormatMasks
                // without disturbing the traversal.
                List origNewFormatMasks = new ArrayList(newFormatMasks);

                for (int i = 0; i < columnNames.size(); i++)
                {
                    String origCol = (String) measureColumns.get(i);

                    for (int j = 0; j < origNewFormatMasks.size(); j++)
                    {
                        FormatMask fm = (FormatMask) origNewFormatMasks.get(j);

                        // A mask on the raw measure column is moved to the aggregated column name;
                        // a type 2 mask also gets the function label appended to its mask value,
                        // so a value V with a sum function becomes V, a space, and the sum label.
                        if (fm.isColumnMatched(origCol))
                        {
                            newFormatMasks.remove(fm);

                            FormatMask clonedFM = (FormatMask) fm.clone();
                            clonedFM.setColumnName((String) columnNames.get(i));

                            if (fm.getType() == 2)
                            {
                                clonedFM.setMaskValue(fm.getMaskValue()
                                                      + " " + ReportUtils.getFunctionsDatabaseLabel((String) functions.get(i)));
                            }
                            newFormatMasks.add(clonedFM);
                        }
                    }
                }
                ret.setFormatMasks(newFormatMasks);

                // The summary carries no totals; the original totals and masks are put under
                // GE_ORIGINAL_TOTALS and GE_ORIGINAL_FF for the detail branch to read back.
                ret.getGeneralReportDefinition().setOutputFormat(String.valueOf(4));
                ret.setContextInformation("GE_ORIGINAL_TOTALS", details.getTotals());
                ret.setTotals(new ArrayList());
                ret.setContextInformation("GE_ORIGINAL_FF", formatMasks);
            }
            else
            {
                // Detail view: only matching rows are kept, and each setting replaced by a summary
                // step is restored from context. The Integer casts and the child-report list copy
                // need initConfig to have stored those keys.
                detailData = filterReportData(filteredData, filterColumn, filterValue, isFormattedMatchFilter);
                ret.setReportData(detailData);
                ret.setCompatibleDisplayTypes(null);
                ret.setType((Integer)details.getContextInformation("GE_ORIGINAL_REPORT_TYPE"));
                ret.getTableReportDefinition().setSuppressDuplicateColumnCount((Integer) details.getContextInformation("GE_ORIGINAL_SUPP_DUP"));
                ret.setChartReportDefinition((ChartReportDefinition) details.getContextInformation("GE_ORIGINAL_CHART_DEF"));
                ret.setChildReports(new ArrayList((List) details.getContextInformation("GE_ORIGINAL_CHILD_REPORTS")));
                ret.setFormatMasks((List) details.getContextInformation("GE_ORIGINAL_FF"));
                ret.setTotals((List) details.getContextInformation("GE_ORIGINAL_TOTALS"));
             }

            // The drill value becomes a parameter keyed by the upper-cased column name, so a
            // filter on "region" is stored as "GREX_KEY:REGION".
            Map parameterValueMap = new HashMap(details.getParameterValueMap());

            if (filterColumn != null && filterValue != null)
            {
                parameterValueMap.put("GREX_KEY:"
                                      + filterColumn.toUpperCase(), filterValue);
            }
            ret.setParameterValueMap(parameterValueMap);
            // The config copy for the new view drops the filtered column from the grouping
            // candidates, so a value already drilled into is not offered again. It also records
            // this view's grouping and detail rows for the next step.
            GraphicalExplorerConfig newConfig = config.clone();
            List newColumns = new ArrayList(newConfig.getGroupingColumns());

            if (groupColumn != null && filterColumn != null && filterValue != null)
                newColumns.remove(filterColumn);
            newConfig.setGroupingColumns(newColumns);
            newConfig.setCurrentGrouping(groupColumn);
            newConfig.setDetailData(detailData);

            if (!buildDetailReport)
                newConfig.setViewType(1);
            else
                newConfig.setViewType(2);
            ret.setGraphicalExplorerConfig(newConfig);
            // The clone receives its own copy of the source context map, so later puts on ret
            // leave the source details untouched.
            ret.setContextInformation(details.getContextInformation() == null ? null
                                      : new HashMap(details.getContextInformation()));

            // The report info from before any explorer step is captured once; every step rebuilds
            // its header from that base plus its own lines, rather than appending to the previous
            // header.
            if (ret.getContextInformation("GE_ORIGINAL_REPORT_INFO") == null)
            {
                ret.setContextInformation("GE_ORIGINAL_REPORT_INFO", Utils.getString(details.getReportInfo()));
            }
            String info = (String) ret.getContextInformation("GE_ORIGINAL_REPORT_INFO");

            if (!Utils.checkNullEmpty(info))
            {
                info += "<BR>";
            }
            // An array filter value adds no measure, grouping or filter lines to the header.
            if (!(filterValue instanceof Object[]))
            {
                info += buildReportInfo(ret, config, groupColumn, filterColumn, filterValue, buildDetailReport);
            }
            ret.setReportInfo(info);
            ret.getGeneralReportDefinition().setLayoutStyle("N");
            ret.getGeneralReportDefinition().setOutputScale(1);
            ClientLogger.logMessage("End GraphicalExplorer Summary");
        }
        catch (CloneNotSupportedException cloneexception)
        {
            ClientLogger.logException(cloneexception);
        }
        return ret;
    }

    /**
     * Returns null when the data, grouping column or measure list is missing, when the list is
     * empty, when the grouping column is not found, or when no measure resolves. Otherwise it
     * returns the grouped data and the filtered source rows. Each grouped row is the group value
     * followed by one aggregate per resolved measure.
     */
    public static ReportData[] groupReportData(ReportData rd, String groupingColumn,
                                               List<String> measureColumns, List<String> functions, String filterColumn, Object filterValue,
                                               boolean isAsc, int sortColumn)
    {
        if (rd == null || groupingColumn == null)
            return null;
        if (measureColumns == null)
            return null;
        if (measureColumns.size() == 0)
            return null;
        List columns = rd.getColumns();
        int groupingIndex = -1;


        List valueIndexes = new ArrayList();
        List valueFunctions = new ArrayList();
        List columnNames = new ArrayList();

        for (int i = 0; i < columns.size(); i++)
        {
            columnNames.add(((ColumnData) columns.get(i)).toString());
        }

        for (int i = 0; i < columns.size(); i++)
        {
            // Column names are compared case-insensitively; if several match, the last one wins.
            if (((String)columnNames.get(i)).equalsIgnoreCase(groupingColumn))
                groupingIndex = i;
        }
        if (groupingIndex == -1)
            return null;

        // A count always yields a value column, falling back to the grouping column when its
        // measure is null or unknown. Any other function whose column is not found is skipped, so
        // valueFunctions stays aligned with valueIndexes rather than with measureColumns.
        for (int i = 0; i < measureColumns.size(); i++)
        {
            if (SMDUtils.isCountFunction(functions.get(i)))
            {
                int measureIndex = Utils.getIndexIgnoreCase(columnNames, Utils.getString(measureColumns.get(i)));
                if (measureIndex != -1)
                    valueIndexes.add(Integer.valueOf(measureIndex));
                else
                    valueIndexes.add(Integer.valueOf(groupingIndex));
                valueFunctions.add(functions.get(i));
            }
            else
            {
                int measureIndex = Utils.getIndexIgnoreCase(columnNames, measureColumns.get(i));
                if (measureIndex != -1)
                {
                    valueIndexes.add(Integer.valueOf(measureIndex));
                    valueFunctions.add(functions.get(i));
                }
            }
        }

        if (valueIndexes.size() == 0)
            return null;
        int[] arrValueIndexes = new int[valueIndexes.size()];
        for (int i = 0; i < valueIndexes.size(); i++)
            arrValueIndexes[i] = ((Integer) valueIndexes.get(i)).intValue();

        Map valueMap = new HashMap();
        List masterKeys = new ArrayList();
        masterKeys.add("MASTER_KEY");

        // Rows are filtered before grouping; with no filter column or value, filterReportData
        // hands back rd itself.
        ReportData filteredData = filterReportData(rd, filterColumn, filterValue);
        List data = filteredData.getData();
        int len = data.size();

        // Builds a map from group value to one list of raw cells per measure, e.g. rows (A,5),
        // (B,3), (A,2) with measure column 1 give A → [[5,2]] and B → [[3]].
        for (int i = 0; i < len; i++)
        {
            List row = (List) data.get(i);
            Object groupValue = row.get(groupingIndex);
            List _key = new ArrayList();
            _key.add(groupValue);
            List values = null;

            if (valueMap.get(groupValue) == null)
            {
                values = new ArrayList();

                for (int index = 0; index < arrValueIndexes.length; index++)
                {
                    List lvalues = new ArrayList();
                    lvalues.add(row.get(arrValueIndexes[index]));
                    values.add(lvalues);
                }
                valueMap.put(groupValue, values);
            }
            else
            {
                values = (List) valueMap.get(groupValue);

                for (int index = 0; index < arrValueIndexes.length; index++)
                {
                    ((List) values.get(index)).add(row.get(arrValueIndexes[index]));
                }
            }
        }
        // HashMap order is arbitrary, so keys are gathered into a list; every group value must be
        // Comparable or null for the cast and the sort.
        Set keySet = valueMap.keySet();
        List newData = new ArrayList();
        List masterKeysList = new ArrayList();

        for (Iterator iter = keySet.iterator(); iter.hasNext();)
        {
            Comparable value = (Comparable) iter.next();
            masterKeysList.add(value);
        }

        if (sortColumn == 0)
        {
            // Natural-order sorting would throw on a null key, so null is pulled out first. It is
            // put back first when ascending and last when descending.
            boolean hasNullKey = masterKeysList.remove(null);
            if (isAsc)
                Collections.sort(masterKeysList);
            else
                Collections.sort(masterKeysList, Collections.reverseOrder());
            if (hasNullKey)
                masterKeysList.add(isAsc ? 0 : masterKeysList.size(), null);
        }
        List newDataList = new ArrayList();
        List newMasterKeysDataList = new ArrayList();

        // Each group becomes one row, and its master key list is built in the same order so keys
        // and rows stay paired.
        for (int i = 0; i < masterKeysList.size(); i++)
        {
            Object key = masterKeysList.get(i);
            List masterKeysData = new ArrayList();
            masterKeysData.add(key);
            newMasterKeysDataList.add(masterKeysData);
            List rowData = new ArrayList();
            rowData.add(key);
            List values = (List) valueMap.get(key);

            for (int v = 0; v < values.size(); v++)
            {
                rowData.add(ReportTotals.aggregateValue(null, null, (List) values.get(v),
                        (String) valueFunctions.get(v), null));
            }
            newDataList.add(rowData);
        }

        // A non-zero sortColumn indexes cells of the new rows, where cell 0 is the group value and
        // 1 the first aggregate. It is sorted numerically by default, and both lists are reordered
        // by the same index permutation.
        if (sortColumn != 0)
        {
            RowIndexSorter rowIndexSorter = new RowIndexSorter(newDataList, new int[] {sortColumn});
            rowIndexSorter.setDefaultNumeric(true);
            rowIndexSorter.setDefaultAscending(isAsc);
            rowIndexSorter.sort();
            int[] sortedRowIndexes = rowIndexSorter.getIndexes();

            List tempDataList = new ArrayList();
            List tempMasterKeysList = new ArrayList();
            for (int j = 0; j < sortedRowIndexes.length; j++)
            {
                tempDataList.add(newDataList.get(sortedRowIndexes[j]));
                tempMasterKeysList.add(newMasterKeysDataList.get(sortedRowIndexes[j]));
            }
            newDataList = tempDataList;
            newMasterKeysDataList = tempMasterKeysList;
        }

        // Result columns are the original grouping column, then "Record Count" (Number class) for
        // counts, or the measure's name plus function label with the measure's original class.
        List newColumns = new ArrayList();
        newColumns.add(columns.get(groupingIndex));

        for (int i = 0; i < arrValueIndexes.length; i++)
        {
            ColumnData oldCD = null;
            ColumnData newCD = null;

            if (SMDUtils.isCountFunction((String) valueFunctions.get(i)))
            {
                newCD = new ColumnData("Record Count", "Record Count");
                newCD.setColumnClass(Number.class);

            }
            else
            {
                oldCD = (ColumnData) columns.get(arrValueIndexes[i]);

                newCD = new ColumnData(
                    oldCD.getColumnName() + " " + ReportUtils.getFunctionsDatabaseLabel((String) valueFunctions.get(i)),
                    oldCD.getColumnName() + " " + ReportUtils.getFunctionsDatabaseLabel((String) valueFunctions.get(i)),
                    oldCD.getColumnClass());
            }
            newColumns.add(newCD);
        }
        ReportData ret = null;
        try
        {
            // Cloning carries over the rest of the source data's properties; only columns, rows
            // and master keys are replaced.
            ret = (ReportData) rd.clone();
        }
        catch (CloneNotSupportedException e)
        {
            ClientLogger.logException(e);
        }
        ret.setColumns(newColumns);
        ret.setData(newDataList);
        MasterKeysData masterKeysData = new MasterKeysData();
        masterKeysData.setKeyNames(masterKeys);
        masterKeysData.setKeys(newMasterKeysDataList);
        ret.setMasterKeysData(masterKeysData);
        return new ReportData[] {ret, filteredData};
    }

    /**
     * Initializes the config if needed and, when a grouping is stored, rebuilds the summary view
     * for it with no filter; otherwise the details come back as given.
     */
    public static ReportDetails applyCurrentGrouping(ReportDetails details)
    {
        initConfig(details);
        if (details != null && details.getGraphicalExplorerConfig() != null
                && details.getGraphicalExplorerConfig().getCurrentGrouping() != null)
        {
            details = buildExplorerReport(details, details.getGraphicalExplorerConfig().getCurrentGrouping(),
                    null, null, false);
        }
        return details;
    }

    /**
     * Same as the full overload with raw-value matching.
     */
    public static ReportData filterReportData(ReportData rd, String column, Object filterColumnValue)
    {
        return filterReportData(rd, column, filterColumnValue, false);
    }

    /**
     * Returns rd itself when any argument is null or no column's string form matches the name
     * case-insensitively; the first match is used. Rows are kept in order, each with the master
     * key at its own index, so rd's master keys data must hold one key per row.
     */
    public static ReportData filterReportData(ReportData rd, String column,
            Object filterColumnValue, boolean isFormattedMatchFilter)
    {
        if (rd == null || column == null || filterColumnValue == null)
            return rd;
        int index = -1;
        List columns = rd.getColumns();

        for (int i = 0; i < columns.size(); i++)
        {
            if (column.equalsIgnoreCase(((ColumnData) columns.get(i)).toString()))
            {
                index = i;
                break;
            }
        }
        if (index == -1)
            return rd;
        List origdata = rd.getData();
        List data = new ArrayList();
        List masterKeys = new ArrayList();
        List origMasterKeys = rd.getMasterKeysData().getKeys();
        int len = origdata.size();

        for (int i = 0; i < len; i++)
        {
            List row = (List) origdata.get(i);

            // An array filter value matches any of its elements
            if (filterColumnValue instanceof Object[])
            {
                Object obj = row.get(index);

                // With formatted matching, the cell is turned into its formatted string before
                // being compared with the array elements.
                if (isFormattedMatchFilter) obj = SMDUtils.getFormattedString(obj);

                for (int j = 0; j < ((Object[]) filterColumnValue).length; j++)
                {
                    if (Utils.checkEquals(((Object[]) filterColumnValue)[j], obj))
                    {
                        data.add(row);
                        masterKeys.add(origMasterKeys.get(i));
                    }
                }
            }
            else if (filterColumnValue.equals(row.get(index)))
            {
                data.add(row);
                masterKeys.add(origMasterKeys.get(i));
            }
        }

        ReportData ret = null;
        try
        {
            ret = (ReportData) rd.clone();
        }
        catch (CloneNotSupportedException e)
        {
            ClientLogger.logException(e);
        }
        ret.setData(data);
        MasterKeysData mkd = new MasterKeysData();
        // Key names are carried over unchanged; only the key list is narrowed to the kept rows.
        mkd.setKeyNames(rd.getMasterKeysData().getKeyNames());
        mkd.setKeys(masterKeys);
        ret.setMasterKeysData(mkd);
        return ret;
    }

    /**
     * Builds this view's header lines. The summary view gets "Measures" and "Group By" lines; both
     * views get a "Filter By" line whenever a filter string exists.
     */
    private static String buildReportInfo(ReportDetails details,
            GraphicalExplorerConfig config, String groupingColumn,
            String filterColumn,
            Object filterValue,	boolean buildDetailReport)
    {
        List columns = new ArrayList();
        // Grouping, filter and measure names are formatted in one call and the first two entries
        // are then removed, so the measure list's positions line up with config.getFunctions()
        // again.
        columns.add(groupingColumn == null ? "" : groupingColumn);
        columns.add(filterColumn == null ? "" : filterColumn);
        columns.addAll(config.getMeasureColumns());
        ReportData actualData = details.getGraphicalExplorerConfig().getDetailData() == null
                                ? details.getReportData() : details.getGraphicalExplorerConfig().getDetailData();
        columns = FormatMaskUtils.getFormattedColumnNames(details, actualData, columns);
        List measureColumns = new ArrayList(columns);
        measureColumns.remove(0);
        measureColumns.remove(0);
        List functions = config.getFunctions();
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < measureColumns.size(); i++)
        {
            if (i != 0) sb.append(", ");
            // Count measures show as "Record Count"; others read as the function label, " of ",
            // then the formatted column name.
            if (SMDUtils.isCountFunction((String) functions.get(i)))
            {
                sb.append("Record Count");
            }
            else
            {
                sb.append(ReportUtils.getFunctionsDatabaseLabel((String) functions.get(i)))
                .append(" of ").append((String) measureColumns.get(i));
            }
        }
        String info = "";

        if (!buildDetailReport)
        {
            info += "<B>Measures: </B>" + sb.toString();
            info += "<BR><B>Group By: </B>" + (String) columns.get(0);
        }

        // Storing the result on the view being built lets the next drill step's buildFilterString
        // extend this chain rather than start over.
        String filterString = buildFilterString(details, filterColumn, filterValue);
        details.setContextInformation("GE_FILTER_STRING", filterString);

        if (filterString != null)
        {
            if (info.length() != 0)
                info += "<BR>";
            info += "<B>Filter By: </B>";

            info += filterString;
        }
        return info;
    }

    /**
     * Extends the filter text saved under GE_FILTER_STRING with "formatted column = formatted
     * value", joined by " , ". For example, "Region = East" followed by a filter on Product with
     * value Tea gives "Region = East , Product = Tea". It returns the saved text unchanged, or
     * null when there is none, if no filter is given.
     */
    public static String buildFilterString(ReportDetails details, String filterColumn, Object filterValue)
    {
        List columnsList = new ArrayList();
        columnsList.add(filterColumn == null ? "" : filterColumn);
        ReportData actualData = details.getGraphicalExplorerConfig().getDetailData() == null
                ? details.getReportData() : details.getGraphicalExplorerConfig().getDetailData();
        columnsList = FormatMaskUtils.getFormattedColumnNames(details, actualData, columnsList);
        String filterString = (String) details.getContextInformation("GE_FILTER_STRING");

        if (filterColumn != null && filterValue != null)
        {
            String temp = null;
            temp = (String) columnsList.get(0) + " = "
                   + FormatMaskUtils.applyFormatting(details.getAllFormatMasks(), filterColumn, filterValue);

            if (filterString == null)
                filterString = temp;
            else filterString += " , " + temp;
        }
        return filterString;
    }

}
