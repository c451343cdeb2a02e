/*
 * Turns a flat report into a pivot table and back, and derives drill-down and chart reports from
 * the pivoted grid. runPivot copies the source rows, resolves measures and the row and pivot
 * fields (adding band columns), then builds a grid whose cells hold lists of source-row indices.
 * Later passes sort and trim pivot columns and append row, group and grand totals; only then is
 * each index list replaced by an aggregated number. The manager keeps the original report parts on
 * itself and stores itself in the details context under PIVOT_MANAGER_KEY, where the static reset,
 * transpose, drill-down and chart helpers look it up. rowKeys, groupKeys, resultColumns,
 * cellIndices and the value cells of every result row are parallel by pivot position, so each
 * reordering step must permute all of them together.
 */
package com.prinonex.reporter.data;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.BreakTotal;
import com.prinonex.common.ChartReportDefinition;
import com.prinonex.common.ColumnData;
import com.prinonex.common.DrilldownReportData;
import com.prinonex.common.FormatMask;
import com.prinonex.common.FormatMaskUtils;
import com.prinonex.common.MasterKeysData;
import com.prinonex.common.PivotChartConfiguration;
import com.prinonex.common.PivotConfiguration;
import com.prinonex.common.PivotField;
import com.prinonex.common.PivotMeasure;
import com.prinonex.common.ReportData;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.ServerException;
import com.prinonex.common.TableReportDefinition;
import com.prinonex.common.TotalValue;
import com.prinonex.common.Utils;
import com.prinonex.reporter.dialogs.ReportPeer;
import com.prinonex.reporter.dialogs.ReportUtils;
import com.prinonex.reporter.table.ReportTotals;
import com.prinonex.ui.RowIndexSorter;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements Serializable; when remote is set, pivotDrillDetails sends the click to the server
 * operation keyed by serverKey instead of filtering rows here.
 */
public class PivotManager implements Serializable {

    private static final long serialVersionUID = -7121894525649461926L;
    /**
     * Context key under which applyResultToDetails stores this manager; resetPivot,
     * transposePivot, pivotDrillDetails, chartDetails and getColumnHeaders read it back from the
     * details.
     */
    public static final String PIVOT_MANAGER_KEY = "PIVOT_MANAGER";
    public static final String PIVOT_INDEX_KEY = "PIVOT_INDEX";
    /**
     * ColumnData context key holding the position in measures of the measure a value column shows;
     * set on every value, row-total and chart value column.
     */
    public static final String MEASURE_INDEX_KEY = "MEASURE_INDEX";
    private String serverKey;
    private boolean remote;
    
    
    /**
     * The report's original row lists; this class does not modify them. Formula aggregation and
     * drillDown read them by source row index.
     */
    private List<List<Object>> sourceRows;
    /**
     * State saved by applyResultToDetails so that restoreOriginal can put the unpivoted report
     * back; formatMasks is also used to format pivot values for labels.
     */
    private List<FormatMask> formatMasks;
    private List<List<String>> childReports; 
    private List<DrilldownReportData> drilldownReports;
    private List<String> formattedColumnNames;
    private List<BreakTotal> totals; 
    private Map<String, Object> originalContext;
    /**
     * Upper-cased column names mapped to column positions, handed to the expression evaluator for
     * formula measures.
     */
    private Map<Object, Integer> columnIndexByName;

    private int suppressDuplicateCount;

    private ReportData reportData;
    private ReportDetails details;

    private PivotConfiguration pivotConfig;

    /**
     * Copies of the source rows; applyBands appends two columns per banded field, so these rows
     * can be wider than sourceRows while keeping the same row positions.
     */
    private List<List<Object>> workingRows;
    private List<ColumnData> columnData;
    private List<String> columnNames;
    private PivotMeasure[] measures ;
    private PivotField[] pivotFields; 
    private PivotField[] rowFields; 
    /**
     * Column-major view of workingRows; pivotColumns, rowColumns and measureColumns pick out the
     * columns of each field and measure so values can be read by source row index.
     */
    private List<Object>[] columnValues;
    private List<Object>[] pivotColumns; 
    private List<Object>[] rowColumns; 
    private List<Object>[] measureColumns; 
    /**
     * The grid: row-field values followed by one cell per pivot combination and measure. Cells
     * hold lists of source-row indices until applyOperations turns them into Numbers or
     * TotalValues.
     */
    private List<List<Object>> resultRows;
    private List<ColumnData> resultColumns; 
    /**
     * One ':~'-joined key per distinct pivot value combination, in pivot sort order, plus a null
     * per row-total column; its size before addRowTotals becomes rowCount.
     */
    private List<Object> rowKeys; 
    /**
     * Parallel to rowKeys: the pivot field values of each combination followed by a copy of the
     * last value, used as the column label. Row-total entries hold nulls followed by the row-total
     * label, which is why callers test get(0) == null to skip them.
     */
    private List<List<Object>> groupKeys; 
    /**
     * Row-field columns carry {-1,-1} and row-total columns {-1, measure}.
     */
    private List<int[]> cellIndices; // {pivotIndex, measureIndex} per result column
    /**
     * Pivot combinations left after value limits, not counting row-total columns; measureIndex and
     * pivotIndex use it to decode the measure-grouped layout.
     */
    private int rowCount; 
    /**
     * Per pivot level, the lengths of consecutive runs of groupKeys entries that share that
     * level's value prefix.
     */
    private List<Integer>[] groupSizes; 
    /**
     * When true, no grand or group total rows are added, and with measure header rows the report's
     * format masks are left as they were.
     */
    private boolean exportMode;
    /**
     * Indexed [result row][measure]: the aggregate over all cells of a row, with one extra last
     * row that computeTotals fills with the grand totals.
     */
    private Number[][] rowMeasureTotals; 
    /**
     * Per value column aggregate over all rows, sized to the columns plus measures.length so the
     * row-total columns appended later by addRowTotals land on the trailing slots holding the
     * grand totals.
     */
    private Number[] columnAggregates; 
    private Number[] grandTotals; 

    
    public PivotManager() {
    	super();
	}
    public PivotManager(ReportDetails details, PivotConfiguration pivotConfig) {
        this(details, pivotConfig, false);
    }
    /**
     * exportMode skips total rows and, when measure header rows exist, keeps the report's own
     * format masks.
     */
    public PivotManager(ReportDetails details, PivotConfiguration pivotConfig, boolean exportMode) {
        super();
        this.details = details;
        this.pivotConfig = pivotConfig;
        this.exportMode = exportMode;
    }
    /**
     * Pivots details in place using its own configuration; false means prepare found no data, no
     * columns or no valid measure and the report was not pivoted.
     */
    public static boolean applyPivot(ReportDetails details) {
        return applyPivotMode(details,false);
    }
    
    public static boolean applyPivotMode(ReportDetails details, boolean exportMode) {
        PivotManager pivotManager = new PivotManager(details, details.getPivotConfig(), exportMode);
        return pivotManager.runPivot();
    }
    
    /**
     * Needs a manager stored by an earlier successful pivot; puts the unpivoted data, masks,
     * totals and context back on details.
     */
    public static void resetPivot(ReportDetails details) {
        PivotManager pivotManager = (PivotManager) details.getContextInformation(PIVOT_MANAGER_KEY);
        pivotManager.restoreOriginal(details);
    }
    
    /**
     * rowData and columnData are the Integer row and column positions of the clicked cell in the
     * pivoted table. A remote manager sends the table and positions to the server operation
     * 'getPivotDetails'; on a ServerException the message is shown and the initial details come
     * back unchanged.
     */
    public static ReportDetails pivotDrillDetails(List<List<Object>> tableModelData, ReportDetails intialDetails , Object rowData, Object columnData) {
        PivotManager pivotManager = (PivotManager) intialDetails.getContextInformation(PIVOT_MANAGER_KEY);
        if(pivotManager.isRemote()) {
            Map map = new HashMap();
            map.put("tableModelData", tableModelData);
            map.put("rowData", rowData);
            map.put("columnData", columnData);
            try {
                return (ReportDetails)ReportDataAccess.getInstance().runOperation(pivotManager.getServerKey(), "getPivotDetails", map);
            } catch (ServerException e) {
                ClientLogger.logException(e);
                ReportPeer.getInstance().showMessage(e.getMessage());
            }
            return intialDetails;
        } else {
            return pivotManager.drillDown(tableModelData, rowData, columnData);
        }
    }
    
    /**
     * Restores first so the new run starts from the original rows, then swaps the pivot and row
     * field lists in the shared configuration and pivots again with the same manager, which stores
     * itself in the context again.
     */
    public static void transposePivot(ReportDetails details) {
        PivotManager pivotManager = (PivotManager) details.getContextInformation(PIVOT_MANAGER_KEY);
        pivotManager.restoreOriginal(details);
        PivotConfiguration pivotConfig = details.getPivotConfig();
        List temp = pivotConfig.getPivots();
        pivotConfig.setPivots(pivotConfig.getRowFields());
        pivotConfig.setRowFields(temp);
        pivotManager.runPivot();
    }
    
    /**
     * Returns details as given unless its configuration asks for a chart and a manager is stored;
     * the chart is the grouped layout with no clicked cell.
     */
    public static ReportDetails chartDetails(ReportDetails details ) {
        if(details.getPivotConfig()!=null && details.getPivotConfig().isShowAsChart() ) {
            PivotManager pivotManager = (PivotManager) details.getContextInformation(PivotManager.PIVOT_MANAGER_KEY);
            if(pivotManager == null)
                return details;
            return pivotManager.buildChartReport(details,PivotManager.CHART_GROUP_MODE,null,null);
        } else {
            return details;
        }
    }    
    /**
     * Chart layouts: VALUE charts one pivoted row across its pivot columns, ROW charts one pivot
     * column down the rows, GROUP charts every non-total row against every pivot column of one
     * measure.
     */
    public static final int CHART_VALUE_MODE=11;
    public static final int CHART_ROW_MODE=12;
    public static final int CHART_GROUP_MODE=13;
    
    /**
     * Builds the chart on a clone of the pivoted details with its own copy of the context map;
     * rowData and columnData are the clicked Integer positions or null. The pre-chart hook sees
     * the pivoted details and the post-chart hook the finished clone.
     */
    public ReportDetails buildChartReport(ReportDetails details,int type, Object rowData, Object columnData) {
        runPreChart(details);
        if(details.getPivotConfig()==null)
            return details;
        PivotChartConfiguration chartConfig = details.getPivotConfig().getChartConfig();
        ReportDetails cloneDetails = details.clone();
        cloneDetails.setContextInformation(new HashMap(cloneDetails.getContextInformation()));
        // -1 stands for no clicked row or column; VALUE mode reads rowIndex and ROW mode reads
        // cellIndex.
        int rowIndex = rowData==null?-1:((Integer)rowData).intValue();
        int cellIndex = columnData==null?-1:((Integer)columnData).intValue();
        String pivotName = SMDResourceBundle.getInstance().getLabel("PivotManager.PivotChartPivotName");
        String rowfieldName = SMDResourceBundle.getInstance().getLabel("PivotManager.PivotChartRowFieldsName");
        // Axis names default to resource bundle labels and become the field's formatted column
        // name only when exactly one pivot field, or one row field, exists.
        if(pivotFields.length ==1)
            pivotName = FormatMaskUtils.getFormattedColumnName(formatMasks, pivotFields[0].getColumn(),details.getLanguage());
        
        if(rowFields.length ==1)
            rowfieldName = FormatMaskUtils.getFormattedColumnName(formatMasks, rowFields[0].getColumn(), details.getLanguage());
        // true when exactly one of the two field lists is empty; GROUP mode then keeps the
        // configured chart type and, with no row fields, transposes its data.
        boolean noRowPivotField = false;
        if(Utils.checkNullEmpty(pivotFields)) {
            if(!Utils.checkNullEmpty(rowFields))
                noRowPivotField = true;
        } else if (Utils.checkNullEmpty(rowFields)) {
            noRowPivotField = true;
        }
            
        // Precedence: a configured chart measure, then the measure of the clicked column, then the
        // first measure; any out-of-range result falls back to 0.
        int measureIndex = 0;
        if(chartConfig!=null && chartConfig.getChartMeasureColumn()!= -1)
            measureIndex = chartConfig.getChartMeasureColumn();
        else if(cellIndex != -1)
            measureIndex = measureIndex(cellIndex,pivotConfig.isGroupPivotByMeasures());
        
        if(measureIndex <0 || measureIndex>= measures.length)
            measureIndex=0;
        if(measureIndex>pivotConfig.getMeasures().size())
            measureIndex=0;
        // measureName is the measure's display text or, without one, its formatted column name
        // followed by the function label in parentheses.
        String measureName = Utils.checkNullEmpty(measures[measureIndex].getDisplay())?
                FormatMaskUtils.getFormattedColumnName(formatMasks, measures[measureIndex].getColumn(),details.getLanguage())
                        +" ("+ReportUtils.getFunctionsDatabaseLabel(measures[measureIndex].getFunction()) +")"
                :measures[measureIndex].getDisplay();
        List columns = details.getReportData().getColumns();
        List newColumnData = new ArrayList();
        // VALUE and ROW charts have one label column and one numeric column named after the
        // measure and tagged with its index.
        if(type == CHART_VALUE_MODE) {
            newColumnData.add(new ColumnData(pivotName));
            ColumnData col = new ColumnData(measureName);
            col.setColumnClass(Number.class);
            col.setContextInfo(MEASURE_INDEX_KEY,measureIndex);
            newColumnData.add(col);
        } else if (type == CHART_ROW_MODE) {
            newColumnData.add(new ColumnData(rowfieldName));
            ColumnData col = new ColumnData(measureName);
            col.setContextInfo(MEASURE_INDEX_KEY,measureIndex);
            col.setColumnClass(Number.class);
            newColumnData.add(col);
        } else if (type == CHART_GROUP_MODE) {
            List formattedNames = FormatMaskUtils.getFormattedColumnNames(details);
            List nameList = new ArrayList();
            for (int i = 0; i < rowFields.length; i++) {
                nameList.add(formattedNames.get(i));
            }
            newColumnData.add(new ColumnData(Utils.getCommaSeparatedString(nameList)));
            for(int i= rowFields.length; i < columns.size(); i++) {
                if(measureIndex(i,pivotConfig.isGroupPivotByMeasures())==measureIndex){
                    int pivotValueIndex = pivotIndex(i,pivotConfig.isGroupPivotByMeasures());
                    List pivotValues = (List) groupKeys.get(pivotValueIndex);
                    // Row-total columns have a null first pivot value and are left out of the
                    // chart.
                    if (pivotValues.get(0)==null)
                        continue;
                    nameList = new ArrayList();
                    // The last element of each groupKeys entry repeats the last pivot value as a
                    // label, so only the first size-1 elements are pivot field values.
                    for (int j = 0; j < pivotValues.size()-1; j++) {
                            nameList.add(FormatMaskUtils.applyFormatting(formatMasks,pivotFields[j].getColumn(),pivotValues.get(j)));
                    }
                    ColumnData col = new ColumnData(Utils.getCommaSeparatedString(nameList));
                    col.setColumnClass(Number.class);
                    col.setContextInfo(MEASURE_INDEX_KEY,measureIndex);
                    newColumnData.add(col);
                }
            }
        }
        // The pivoted grid, including any total rows.
        List tamperedData = details.getReportData().getData();
        List newData = new ArrayList();
        String context = null;
        List detailMasks = details.getFormatMasks();
        List newFormatMasks = new ArrayList();
        String measureColumnName = this.measures[measureIndex].getColumn();
        PivotMeasure measureObj = this.measures[measureIndex];
        // Copies the value of each type-3 mask on the measure's source column onto the chart's
        // value column or columns; a measure with an operation gets percentMask instead. No mask
        // is added when the details have no such mask.
        for (int i = 0; i < detailMasks.size(); i++) {
            FormatMask mask = (FormatMask) detailMasks.get(i);
            if(mask.getType() == 3) {
                if(Utils.checkEqualsIgnoreNullAndCase(mask.getColumnName(), measureColumnName)) {
                    if(type!=CHART_GROUP_MODE) {
                        if(measureObj.getOperation()==0)
                            newFormatMasks.add(new FormatMask(3,measureName,mask.getMaskValue(),true));
                        else
                            newFormatMasks.add(percentMask(measureObj,measureName));
                        
                    } else {
                        for (int j=1; j < newColumnData.size(); j++) {
                            if(measureObj.getOperation()==0)
                                newFormatMasks.add(new FormatMask(3,newColumnData.get(j).toString(),mask.getMaskValue(),true));
                            else
                                newFormatMasks.add(percentMask(measureObj,newColumnData.get(j).toString()));
                        }
                    }
                        
                }
            }
                
        }
        // One chart row per pivot column of the chosen measure in the clicked row: its
        // comma-joined formatted pivot values and the cell value, unwrapped when the clicked row
        // is a total row.
        if(type == CHART_VALUE_MODE) {
            List newRowList = (List) tamperedData.get(rowIndex);
            for(int i= rowFields.length; i < newRowList.size(); i++) {
                if(measureIndex(i,pivotConfig.isGroupPivotByMeasures())!=measureIndex)
                    continue;
                int pivotValueIndex = pivotIndex(i,pivotConfig.isGroupPivotByMeasures());
                List pivotValues = (List) groupKeys.get(pivotValueIndex);
                if (pivotValues.get(0)==null)
                    continue;
                
                List rowList = new ArrayList();
                List nameList = new ArrayList();
                for (int j = 0; j < pivotValues.size()-1; j++) {
                        nameList.add(FormatMaskUtils.applyFormatting(formatMasks,pivotFields[j].getColumn(),pivotValues.get(j)));
                }
                rowList.add(Utils.getCommaSeparatedString(nameList));
                Object obj = newRowList.get(i);
                if (obj instanceof TotalValue) 
                    rowList.add(((TotalValue) obj).getValue());
                else
                    rowList.add(obj);
                newData.add(rowList);
                
            }
            // The filter text names the clicked row's row-field values, e.g. with one row field
            // shown as 'Name' it reads 'Name = ' followed by that row's value.
            List nameList = new ArrayList();
            for (int i = 0; i < rowFields.length; i++) {
                nameList.add(FormatMaskUtils.applyFormatting(formatMasks,this.rowFields[i].getColumn(),newRowList.get(i)));
            }
            
            
            context = rowfieldName+" = "+Utils.getCommaSeparatedString(nameList);
                
        } else if(type == CHART_ROW_MODE) {
            // A click on a row-field column gives no measure column to chart, so the clone is
            // returned after a message, still holding the pivoted grid.
            if(cellIndex<rowFields.length){
                ReportPeer.getInstance().showMessage(SMDResourceBundle.getInstance().getMessage("PivotManager.clickOnAValueCell"));
                return cloneDetails;
            }
            int uniqueRowIndex=0;
            // One chart row per non-total row: its comma-joined row-field values and the clicked
            // cell.
            for (int i = 0; i < tamperedData.size(); i++) {
                List newRowList = (List) tamperedData.get(i);
                List rowList = new ArrayList();
                Object obj = newRowList.get(cellIndex);
                if (obj instanceof TotalValue) 
                    continue;
                uniqueRowIndex++;
                List nameList = new ArrayList();
                for (int j = 0; j < rowFields.length; j++) {
                    nameList.add(FormatMaskUtils.applyFormatting(formatMasks,rowFields[j].getColumn(),newRowList.get(j)));
                }
                rowList.add(Utils.getCommaSeparatedString(nameList));
                rowList.add(obj);
                newData.add(rowList);
            }
            // The filter text names the pivot values of the clicked column.
            int pivotValueIndex = pivotIndex(cellIndex,pivotConfig.isGroupPivotByMeasures());
            List pivotValues = (List) groupKeys.get(pivotValueIndex);
            List nameList = new ArrayList();
            for (int j = 0; j < pivotValues.size()-1; j++) {
                    nameList.add(FormatMaskUtils.applyFormatting(formatMasks,pivotFields[j].getColumn(),pivotValues.get(j)));
            }
            context = pivotName+" = "+Utils.getCommaSeparatedString(nameList);
        } else if(type == CHART_GROUP_MODE) {
            // A TotalValue in the first cell marks a grand or group total row, which is left out.
            for (int i = 0; i < tamperedData.size(); i++) {
                List newRowList = (List) tamperedData.get(i);
                List rowList = new ArrayList();
                Object obj = newRowList.size() <=0?null:newRowList.get(0);
                if (obj instanceof TotalValue) 
                    continue;
                List nameList = new ArrayList();
                for (int j = 0; j < rowFields.length; j++) {
                    nameList.add(FormatMaskUtils.applyFormatting(formatMasks,rowFields[j].getColumn(),newRowList.get(j)));
                }
                rowList.add(Utils.getCommaSeparatedString(nameList));
                // Values are picked with the same measure and row-total tests used to build the
                // columns above, so each chart row lines up with newColumnData.
                for(int j= rowFields.length; j < newRowList.size(); j++) {
                    if(measureIndex(j,pivotConfig.isGroupPivotByMeasures())!=measureIndex)
                        continue;
                    int pivotValueIndex = pivotIndex(j,pivotConfig.isGroupPivotByMeasures());
                    List pivotValues = (List) groupKeys.get(pivotValueIndex);
                    if (pivotValues.get(0)==null)
                        continue;
                    obj = newRowList.get(j);
                    if (obj instanceof TotalValue) 
                        rowList.add(((TotalValue) obj).getValue());
                    else
                        rowList.add(obj);
                }
                newData.add(rowList);
            }
            // With pivot fields but no row fields every source row shares the empty row key, so
            // the grid has one data row; transposing turns each pivot column into a chart row of
            // label and value, and the columns are renamed to the comma-joined pivot field list
            // and the measure column.
            if(rowFields.length ==0 && noRowPivotField ){
                newData = transposeRows(pivotConfig, newData, newColumnData);
                newColumnData = new ArrayList();
                newColumnData.add(new ColumnData(Utils.getCommaSeparatedString(pivotConfig.getPivots())));
                ColumnData colData = new ColumnData (pivotConfig.getMeasures().get(measureIndex).getColumn());
                colData.setColumnClass(Number.class);
                newColumnData.add(colData);
            }
                
        }
        ReportData newReportData = new ReportData();
        newReportData.setColumns(newColumnData);
        newReportData.setData(newData);
        cloneDetails.setReportData(newReportData);
        // The chart type comes from the chart configuration, with fixed codes used when there is
        // none or when GROUP mode meets a non-category type while both field lists are set.
        cloneDetails.setType(chartConfig == null? 18 : details.getPivotConfig().getChartConfig().getChartType());
        if(type ==CHART_GROUP_MODE && !SMDUtils.isCategoryChart(cloneDetails.getType()) && !noRowPivotField) {
            cloneDetails.setType(15);
        }
        
        // Chart rows no longer match source rows, so master keys are empty; the pivot flag is
        // cleared and only the chart's masks are kept.
        newReportData.setMasterKeysData(new MasterKeysData());
        cloneDetails.setPivotConfig(pivotConfig);
        cloneDetails.setPivot(false);
        cloneDetails.setFormatMasks(newFormatMasks);
        ChartReportDefinition chartDef = new ChartReportDefinition();
        // Category charts hide name and value labels; other types show both. The legend positions
        // are fixed codes.
        if(SMDUtils.isCategoryChart(cloneDetails.getType())) {
            chartDef.setShowNameLabels(false);
            chartDef.setShowValueLabels(false);
            chartDef.setLegendPosition(3);
            
        } else {
            chartDef.setShowNameLabels(true);
            chartDef.setShowValueLabels(true);
            chartDef.setLegendPosition(1);
        }
        chartDef.setRangeAxisLabel(measureName);
        chartDef.setDataType(1);
        chartDef.setConvertNullToZero(false);
        cloneDetails.setChartReportDefinition(chartDef);
        // Appends the filter text to any existing report info after an HTML line break.
        if(Utils.checkNullEmpty(cloneDetails.getReportInfo())){
            if(!Utils.checkNullEmpty(context))
                cloneDetails.setReportInfo("<B>Filter By: </B>"+context);
        } else {
            if(!Utils.checkNullEmpty(context))
                cloneDetails.setReportInfo(cloneDetails.getReportInfo() +"<BR>"+"<B>Filter By: </B>"+context);
        }
        cloneDetails.getGeneralReportDefinition().setLayoutStyle("N");
        cloneDetails.getGeneralReportDefinition().setOutputFormat(String.valueOf(4));
        cloneDetails.getGeneralReportDefinition().setOutputScale(1);
        cloneDetails.setContextInformation("PIVOT_CHART","true");
        runPostChart(cloneDetails);
        return cloneDetails;
    }
    
    /**
     * Turns value columns into rows: result row i-1 starts with the name of column i and then
     * holds that column's value from each data row. Example: columns [label, A, B] and one data
     * row ['', 5, 7] give [[A, 5], [B, 7]].
     */
    private List<List<Object>> transposeRows(PivotConfiguration cfg, List<List<Object>> newData, List<ColumnData> newColumnData) {
        List result = new ArrayList();
        for (int i=1; i < newColumnData.size(); i++) {
            List row = new ArrayList();
            row.add(newColumnData.get(i).getColumnName());
            result.add(row);
        }
        for (int i = 0; i < newData.size(); i++) {
            List row = (List) newData.get(i);
            for (int j = 1; j < row.size(); j++) {
                ((List)result.get(j-1)).add(row.get(j));
            }
        }
        return result;
    }
    /**
     * Case-insensitive match on each column's toString; -1 for a null name or no match.
     */
    public static int findColumnIndex(ReportData reportData,String columnName) {
        if(columnName == null)
            return -1;
        List columns = reportData.getColumns();
        for (int i = 0; i < columns.size(); i++) {
            ColumnData colData =(ColumnData) columns.get(i);
            if(colData.toString().equalsIgnoreCase(columnName))
                return i;
        }
        return -1;
    }
    
    /**
     * Order matters: the value sort and value limits run while cells are still index lists and
     * before any totals, computeTotals runs before addRowTotals widens the columns, total rows
     * exist before applyOperations aggregates them, and reorderByMeasures runs after
     * applyOperations, which decodes measures in pivot-major order. Returns false when prepare
     * fails.
     */
    public boolean runPivot() {
        runPrePivot(details);
        if(!prepare())
            return false;
        ClientLogger.logMessage("Starting Pivot");
        // Index 2 is skipped: the grid comes from slot 0, its columns from 1, the distinct pivot
        // keys from 3, their value lists from 4 and the per-column {pivot, measure} pairs from 5.
        List[] resultDetails = buildResultTables();
        resultRows = resultDetails[0];
        resultColumns = resultDetails[1];
        rowKeys = resultDetails[3];
        groupKeys = resultDetails[4];
        cellIndices= resultDetails[5];

        // Group sizes are computed again after limits because removing pivot combinations changes
        // the run lengths; sortLastPivot and the limits read the first set.
        if(pivotFields.length > 0) {
            groupSizes = computeGroupSizes();
            sortLastPivot();
            applyValueLimits();
            groupSizes = computeGroupSizes();
        }
        // rowCount excludes the row-total columns added next, which is why measureIndex and
        // pivotIndex add one for them separately.
        rowCount = rowKeys.size();
        computeTotals();
        // Without pivot fields the row totals are always added: each equals the single measure
        // cell of its row, and the loop below deletes the original measure columns so the total
        // columns take their place.
        if(pivotConfig.isShowRowTotal() || pivotFields.length ==0 ) 
            addRowTotals();
        if(pivotFields.length == 0){
            for (int i = rowFields.length; i < (rowFields.length+measures.length); i++) {
                resultColumns.remove(rowFields.length);
                cellIndices.remove(rowFields.length);
            }
            for (int i = 0; i < resultRows.size(); i++) {
                List currentRow = (List) resultRows.get(i);
                for (int j = rowFields.length; j < (rowFields.length+measures.length); j++) {
                    currentRow.remove(rowFields.length);
                }
            }
        }
        // Grand total first, then group totals for every row field but the last; each addTotals
        // pass copies earlier total rows through without counting them.
        if(!exportMode && pivotConfig.isShowGrandTotal())
            resultRows = addTotals(-1);
        if(!exportMode && pivotConfig.isShowGroupTotal()) {
            for (int i = 0; i < rowFields.length -1; i++) {
                resultRows = addTotals(i);
            }
        }
        // Turns every cell's index list into a number, keeping the TotalValue wrappers of total
        // rows.
        applyOperations();
        if(pivotConfig.isGroupPivotByMeasures()) {
            reorderByMeasures();
        }
        applyResultToDetails();
        ClientLogger.logTestMessage("PIVOT GRID COLUMNS:: "+resultColumns);
        for (int i = 0; i < pivotFields.length ; i++) {
            ClientLogger.logTestMessage("LENGTH: "+groupSizes[i]);
        }
        runPostPivot(details);
        return true;
    }
    
    /** 
     * Loads the data and measures to make them ready for pivot
     * generation. Band columns are added for pivot and row fields
     * that define bands.
     * */
    public boolean prepare() {
        // resolveMeasures must come before buildColumnArrays, which reads measure column indices,
        // and resolvePivotFields must too, because bands move field column indices onto the added
        // band columns.
        if(loadData()){
            if(!resolveMeasures())
                return false;
            resolvePivotFields();
            buildColumnArrays();
            return true;
        }  else {
            return false;
        }
    }
    
    private boolean loadData() {
        // Fails when details, configuration or report data is missing, or the data has no rows or
        // no columns.
        if(details == null || pivotConfig == null) 
            return false;
        reportData = details.getReportData();
        if(reportData == null)
            return false;
        if(reportData.getData()== null || reportData.getData().isEmpty())
            return false;
        if(reportData.getColumns().isEmpty())
            return false;
        sourceRows = reportData.getData();
        List infoColumns = reportData.getColumns();
        // Rows are copied because applyBands appends columns to them; the report's own row lists
        // stay as they were.
        workingRows = new ArrayList();
        for (int i = 0; i < sourceRows.size(); i++) {
            workingRows.add(new ArrayList((List)sourceRows.get(i)));
        }
        columnData = new ArrayList(infoColumns);
        columnNames = ReportUtils.getColumnNames(columnData);
        List formattedNames = FormatMaskUtils.getFormattedColumnNames(details);
        columnIndexByName = new HashMap();
        // Maps each column's formatted name, upper-cased with spaces replaced by '_', and its
        // upper-cased raw name when it differs, to its index. Example: column PRICE shown as 'Unit
        // Price' gets 'UNIT_PRICE' and 'PRICE'; a raw name put second wins any clash.
        for (int i = 0; i < formattedNames.size(); i++) {
            String colName = Utils.replace(Utils.getString(formattedNames.get(i))," ","_");
            columnIndexByName.put(colName.toUpperCase(),i);
            if(!Utils.checkEquals(columnNames.get(i),colName))
                columnIndexByName.put(columnNames.get(i).toUpperCase(),i); //Column Names always on top of format mask.
        }
        return true;
    }
    
    private void buildColumnArrays() {
        // columnNames is read again so band columns are included; transposeRows turns workingRows
        // into one list per column so each field can be read by source row index.
        columnNames = ReportUtils.getColumnNames(columnData);
        List allColumns = ReportTotals.transposeRows(workingRows);
        columnValues = (List[]) allColumns.toArray(new List[allColumns.size()]);
        measureColumns = new List[measures.length];
        for (int i = 0; i < measures.length; i++) {
            measureColumns[i] =  columnValues[measures[i].getColumnIndex()];
        }
        pivotColumns = new List[pivotFields.length];
        for (int i = 0; i < pivotFields.length; i++) {
            pivotColumns[i] =  columnValues[pivotFields[i].getColumnIndex()];
        }
        rowColumns= new List[rowFields.length];
        for (int i = 0; i < rowFields.length; i++) {
            rowColumns[i] =  columnValues[rowFields[i].getColumnIndex()];
        }
    }
    
    /**
     * Drops measures whose column is not found (case-insensitive), writes the surviving list back
     * into the configuration and settles each function: numeric columns default to Sum, other
     * columns are forced to Count unless their function already is a count function.
     */
    private boolean resolveMeasures() {
        List mList = pivotConfig.getMeasures();
        if(mList==null || mList.isEmpty()) {
            ClientLogger.logMessage("Pivot: No measure found");
            return false;
        }
        List nMeasure = new ArrayList();
        for (int i = 0; i < mList.size(); i++) {
            PivotMeasure measure = (PivotMeasure) mList.get(i);
            int pos = Utils.getIndexIgnoreCase(columnNames,measure.getColumn());
            if(pos == -1 )
                continue;
            ColumnData colInfoContrl = columnData.get(pos);
            String func= measure.getFunction();
            if(Number.class.equals(colInfoContrl.getColumnClass())) {
                if(func == null) 
                    func= "Sum";
            } else {
                if(func == null || !SMDUtils.isCountFunction(func)) { 
                    func= "Count";
                }
            }
            measure.setColumnIndex(pos);
            measure.setFunction(func);
            nMeasure.add(measure);
        }
        pivotConfig.setMeasures(nMeasure);
        if(nMeasure.isEmpty()){
            ClientLogger.logMessage("Pivot: No valid measure found");
            return false;
        }
        measures = (PivotMeasure[]) nMeasure.toArray(new PivotMeasure[nMeasure.size()]);
        return true;
    }

	/**
	 * Unknown field columns are dropped and the configuration gets the resolved lists; the key
	 * names 'Pivot-i' and 'RowFields-i' keep the added band column names distinct per field.
	 */
	private void resolvePivotFields() {
        List fieldList = resolveFields(pivotConfig.getPivots());
        pivotFields = (PivotField[]) fieldList.toArray(new PivotField[fieldList.size()]);
        pivotConfig.setPivots(fieldList);
        for (int i = 0; i < pivotFields.length; i++) {
            applyBands("Pivot-"+i,pivotFields[i]);
        }
        List rowfields=resolveFields(pivotConfig.getRowFields());
        pivotConfig.setRowFields(rowfields);
        rowFields = (PivotField[]) rowfields.toArray(new PivotField[rowfields.size()]);
        for (int i = 0; i < rowFields.length; i++) {
            applyBands("RowFields-"+i,rowFields[i]);
        }
    }
	
    /**
     * Adds two columns to every working row of a field with bands: the matching band's label and
     * its lower bound. The field then groups on the label column and sorts on the bound column, so
     * bands appear in range order rather than label order.
     */
    private void applyBands(String pivotKeyName, PivotField effectedPivotField) {
        String bands = effectedPivotField.getBands();
        if(Utils.checkNullEmpty(bands))
            return;
        ClientLogger.logMessage("Pivot: Bands found for "+effectedPivotField.getColumn() +" , "+effectedPivotField.getBands());
        int colIndex = effectedPivotField.getColumnIndex();
        ColumnData colData = columnData.get(colIndex);
        boolean isNumber = colData.isNumeric();
        List bandList = Utils.getValueAsList(bands);
        List newBandList = new ArrayList();
        List lableList = new ArrayList();
        for (int i = 0; i < bandList.size(); i++) {
            String token = (String) bandList.get(i);
            // parseBandToken gives [low, high or null, label or null].
            List band = parseBandToken(token);
            assert (band.size() >=3) :"Pivot Band token is not created properly";
            String bandLable = (String)band.get(2);
            Object[] newBand = new Object[2];
            // Two-part band: numeric bounds are ordered so min <= max, e.g. '20-10' gives [10,
            // 20]; text bounds are kept as written.
            if(band.get(1) !=null) {
                if (isNumber){
                    double a = Double.parseDouble((String)band.get(0));
                    double b = Double.parseDouble((String)band.get(1));
                    newBand[0] = new Double(Math.min(a, b));
                    newBand[1] = new Double(Math.max(a, b));
                }else {
                    newBand[0] = Utils.getString(band.get(0));
                    newBand[1] = Utils.getString(band.get(1));
                }
            } else if(isNumber){
                String temp = (String)band.get(0);
                if(temp.endsWith("-")) {
                    newBand[0] = new Double(Double.NEGATIVE_INFINITY);
                    temp = temp.substring(0,(temp.length() - 1));
                    newBand[1] = new Double(Double.parseDouble(temp));
                }else {
                    temp=Utils.replace(temp,"+","");
                    newBand[0] = new Double(Double.parseDouble(temp));
                    newBand[1] = new Double(Double.POSITIVE_INFINITY);
                }             
            } else {
                newBand[0] = Utils.getString(band.get(0));
                newBand[1] = null;
            }
            newBandList.add(newBand);
            // Without a label the raw token text is used as the band label.
            if(Utils.checkNullEmpty(bandLable)) 
                lableList.add(bandList.get(i));
            else
                lableList.add(bandLable);
        }
        
        // The first band that matches wins, so with bands '0-10' and '10-20' the value 10 falls
        // into the first.
        for (int i = 0; i < workingRows.size(); i++) {
            List row = (List) workingRows.get(i);
            Object value = row.get(colIndex);
            Object actualValue;
            if(isNumber) 
                actualValue = new Double(Utils.getDouble(value));
            else
                actualValue = Utils.getString(value);
            boolean bandFound = false;
            // Text bounds compare with the default-locale Collator.
            Collator collObj = Collator.getInstance();
            for (int j = 0; j < newBandList.size(); j++) {
                Object[] band = (Object[]) newBandList.get(j);
                if(isNumber){
                    //band[0]--> min, band[1]--> max
                    if (((Double) actualValue).compareTo((Double)band[0])>=0 && ((Double) actualValue).compareTo((Double)band[1])<=0) {
                        row.add(lableList.get(j));
                        row.add(band[0]);
                        bandFound = true;
                        break;
                    }
                }
                
                else {
                    //band[0]--> min, band[1]--> max or null
                    String value1 = (String)actualValue;
                    // Text values are cut to the lower bound's length before comparing, so the
                    // band 'A'..'M' matches 'Mary' through its first letter 'M'.
                    if(value1.length() > ((String)band[0]).length())
                        value1 = value1.substring(0,((String)band[0]).length());
                    if((collObj.compare(value1,(String)band[0])>=0 ) && (band[1]==null || collObj.compare(value1, (String)band[1])<=0)) {
                        row.add(lableList.get(j));
                        row.add(band[0]);
                        bandFound = true;
                        break;
                    }
                }
          
            }
            // Values outside every band keep their own value as label and their numeric or text
            // form as sort key.
            if(!bandFound) {
                row.add(row.get(colIndex));
                row.add(actualValue);
            }
        }
        ColumnData newColumnData = new ColumnData (pivotKeyName+"_BAND");
        newColumnData.setColumnClass(String.class);
        columnData.add(newColumnData);
        
        
        ColumnData newColumnDataIndex = new ColumnData (pivotKeyName+"_BAND_INDEX");
        newColumnDataIndex .setColumnClass(isNumber?Number.class:String.class);
        columnData.add(newColumnDataIndex);
        // The label and bound columns are the last two added, so their indices are size-2 and
        // size-1.
        effectedPivotField.setColumnIndex(columnData.size() -2);
        effectedPivotField.setSortIndex(columnData.size() -1);
        
    }
    
    /**
     * Splits 'range:label' at the first '-' that neither follows '(' nor precedes ')', so
     * parenthesised negatives survive: '(-5)-10' gives ['-5', '10', null] once parentheses are
     * stripped, and '10-20:Mid' gives ['10', '20', 'Mid']. Without such a '-', as in '50-' or
     * '100+', the result is [text, null, label].
     */
    private static Pattern BAND_SEPARATOR_PATTERN = Pattern.compile("[^(]-[^)]");
    public static List<String> parseBandToken(String token) {
        List split = Utils.getValueAsList(token,":");
        String bandLabel = null;
        if(split.size()>1) 
            bandLabel = (String)split.get(1);
        String bandTokenString= (String) split.get(0);
        Matcher matcher = BAND_SEPARATOR_PATTERN.matcher(bandTokenString);
        int lastMatch = 0;
        List temp = new ArrayList();
        if(matcher.find(lastMatch)) {
            int start=matcher.start();
            int end =matcher.end();
            // The match covers the characters on both sides of '-', so start+1 ends the low part
            // and end-1 starts the high part.
            temp.add(bandTokenString.substring(lastMatch,start +1));
            lastMatch= end-1;
        }
        temp.add(bandTokenString.substring(lastMatch));
        List newList = new ArrayList();
        for (int i =0; i < temp.size() ; i++) {
            String band =(String) temp.get(i);
            band = band.replaceAll("\\(","");
            band = band.replaceAll("\\)","");
            newList.add(band);
        }
        if(newList.size() ==1)
            newList.add(null);
        newList.add(bandLabel);
        
        return newList;
    }

    /**
     * A null list gives an empty list; each field whose column is found gets that column's index.
     */
    private List<PivotField> resolveFields(List<PivotField> fieldList) {
		List nList = new ArrayList();
		if(fieldList != null) {
              for (int i = 0; i < fieldList.size(); i++) {
                PivotField field = fieldList.get(i);
                int pos = Utils.getIndexIgnoreCase(columnNames,field.getColumn());
                if(pos == -1 )
                    continue;
                field.setColumnIndex(pos);
                nList.add(field);
            }
        }
        return nList;
	}
    
    /**
     * Walks rows in pivot-field sort order and keeps each distinct combination once, in first-seen
     * order, as a ':~'-joined key plus its value list with nulls turned into ''. The last value is
     * appended again so the list ends with the column's label element. Both lists are empty when
     * there are no pivot fields.
     */
    private List []/*<Object>*/ buildPivotValueKeys() {
        List pivotKeys = new ArrayList ();
        List pivotKeyColumns= new ArrayList ();
        if(pivotFields.length == 0 )
            return new List []{pivotKeys,pivotKeyColumns};
        int[] pivotIndexes = sortRowIndices(pivotFields);
        for (int i = 0; i < pivotIndexes.length; i++) {
            List/*<Object>*/ curPivotValues = rowKeyValues(pivotColumns,pivotIndexes[i]); 
            String curPivotKey = Utils.getTokenSeparatedString(curPivotValues,":~");
            if(pivotKeys.contains(curPivotKey))
                continue;
            pivotKeys.add(curPivotKey);
            List temp = curPivotValues;
            temp.add(curPivotValues.get(curPivotValues.size()-1));
            pivotKeyColumns.add(temp);
        }
        return new List []{pivotKeys,pivotKeyColumns};
    }
    
    /**
     * Returns workingRows indices ordered by the given fields in turn. Each field sorts on its
     * band bound column if it has one, else on a named sort column that is given, found and not
     * '-1', else on its own column. The numeric and ascending flags are indexed by column
     * position.
     */
    private int[] sortRowIndices(PivotField[] row) {
        Object [] dummySortField = null; 
        int []colIndex = new int[row.length];
        boolean[] isNumber = new boolean[columnData.size()];
        boolean[] ascendings= new boolean[columnData.size()];
        for (int i = 0; i < row.length; i++) {
            PivotField pf = row[i];
            int index = pf.getColumnIndex(); 
            if(pf.getSortIndex() != -1)
                index = pf.getSortIndex();
            else if ( !Utils.checkNullEmpty(pf.getSortColumn()) && !"-1".equals(pf.getSortColumn())) {
                int iCol = Utils.getIndexIgnoreCase(columnNames,pf.getSortColumn());
                if(iCol !=-1)
                    index = iCol; 
            }
            colIndex[i] = index;
            ColumnData colDataControl = columnData.get(index);
            isNumber[index] = colDataControl.isNumeric();
            ascendings[index]= pf.getSortOrder();
        }
        RowIndexSorter sorter = new RowIndexSorter(workingRows,colIndex);
        sorter.setNumericColumns(isNumber);
        sorter.setAscendingColumns(ascendings);
        sorter.sort();
        return sorter.getIndexes();
    }
    
    /**
     * Builds the grid with index-list cells. Rows are visited in row-field order and a result row
     * starts the first time its row key is seen, so result rows come out sorted. Each source row's
     * index goes into one cell per measure at rowFields.length + pivotPosition*measures.length +
     * measure.
     */
    private List []/*<Object>*/ buildResultTables() {
        int[] indexList = sortRowIndices(rowFields);
        List []/*<List>*/ result = buildPivotValueKeys();
        List /*<List>*/pivotValues = result[0];
        List /*<List>*/pivotValueColumns = result[1];
        ClientLogger.logMessage("Pivot Values: "+pivotValues.size()+"\t"+pivotValues);
        Map pivotValuesColIndexMap = new HashMap();
        int noOfDescritPivots = pivotValues.size();
        for (int i = 0; i < noOfDescritPivots; i++) {
            Object key = pivotValues.get(i);
            pivotValuesColIndexMap.put(key,i);
        }
        ClientLogger.logMessage("Pivot Values Col Index Map: "+pivotValuesColIndexMap);
        // E.g. one row field, three pivot combinations and two measures give 1+3*2 = 7 columns;
        // without pivot fields there is a single block of measure columns.
        int noOfResultCol = rowFields.length + pivotValues.size()*measures.length;
        if(pivotFields.length == 0 ) 
            noOfResultCol = rowFields.length +measures.length;
        List/* <List> */emptyLine = (List/* <List> */) PivotManager.createEmptyList(noOfResultCol,0);
        Map rowKeyRowMap = new HashMap(); 
        List resultRows = new ArrayList();
        List resultRowGroupKeys = new ArrayList(); 
        List resultCellIndices= new ArrayList();   
        for (int i = 0; i < indexList.length; i++) {
            int currentRow = indexList[i]; 
            int measureIndexStart = -1; 

            // Every row's pivot key is in the map because the keys were built from these same
            // rows.
            String pivotKey = joinColumnKey(pivotColumns,currentRow);
            if(pivotFields.length > 0 )
                measureIndexStart = (Integer) pivotValuesColIndexMap.get(pivotKey);
            
            String rowKey = joinColumnKey(rowColumns,currentRow);
            List currentResultRow = (List) rowKeyRowMap.get(rowKey);
            if(currentResultRow == null) { 
                // Each result row gets its own copy of emptyLine, so rows share no lists.
                currentResultRow = new ArrayList(emptyLine);
                resultRows.add(currentResultRow);                
                rowKeyRowMap.put(rowKey,currentResultRow); 
                resultRowGroupKeys.add(currentRow); //first time, key ony need to be saved.
                for (int j = 0; j < rowFields.length; j++) {
                    Object value = rowColumns[j].get(currentRow);
                    // Null row-field values become '' to match the keys built by rowKeyValues.
                    currentResultRow.set(j,value==null?"":value); //row fields
                }
            }
            for (int j = 0; j < measures.length; j++) {
                int colIndex=-1; 
                if(pivotFields.length==0)
                    colIndex = rowFields.length+j; 
                else
                    colIndex = rowFields.length+measureIndexStart*measures.length +j;
                // Records the target column of each row and measure in visit order; the whole list
                // goes to the configuration.
                resultCellIndices.add(Integer.valueOf(colIndex));
                List/*<Integer>*/cell = (List/*<Integer>*/) currentResultRow.get(colIndex);
                if(cell == null) {
                    cell = new ArrayList/*<Integer>*/();
                    currentResultRow.set(colIndex,cell);
                }
                cell.add(currentRow);
            }
        }
        pivotConfig.setPivotOnlyColumnIndices(resultCellIndices);
        List resultRowGroupKeyIndices = new ArrayList(); 
        List resultColListColData = new ArrayList();
        for (int i = 0; i < rowFields.length; i++) {
            resultColListColData.add(columnData.get(rowFields[i].getColumnIndex()));
            resultRowGroupKeyIndices.add(new int[]{-1,-1});
        }
        // One block of columns per pivot combination, or a single 'NO_PIVOT' block, each with one
        // column per measure; with several measures names get a suffix, e.g.
        // 'Start:~1999_Amount_Sum_1'.
        int count =1; 
        if(pivotFields.length != 0) 
            count = pivotValues.size();
        for (int i = 0; i < count ; i++) {
            for (int j = 0; j < measures.length; j++) {
                PivotMeasure currentMeasure= measures[j];
                Object pivotKey =null; 
                if(pivotFields.length > 0 )
                    pivotKey = pivotValues.get(i);    
                else 
                    pivotKey = "NO_PIVOT"; 
                if(measures.length > 1 ) 
                    pivotKey = pivotKey+"_"+currentMeasure.getColumn()+"_"+ currentMeasure.getFunction()+"_"+(j+1);
                ColumnData resultColData = new ColumnData(pivotKey.toString());
                resultColData.setColumnClass(Number.class);
                resultColData.setContextInfo(MEASURE_INDEX_KEY,j);
                
                resultColListColData.add(resultColData);
                resultRowGroupKeyIndices.add(new int[]{i,j});
            }
        }
        return new List[]{resultRows,resultColListColData, resultRowGroupKeys ,pivotValues,pivotValueColumns ,resultRowGroupKeyIndices}; 
    }
    
    /**
     * Replaces each cell's source-row index list with its aggregate; empty or null cells become
     * null. The measure is decoded as (column - rowFields.length) % measures.length, which holds
     * only before reorderByMeasures.
     */
    private void applyOperations() {
        int start = rowFields.length; 
        for (int i = 0; i < resultRows.size(); i++) {
            List each = (List) resultRows.get(i);
            int size =  resultColumns.size();
            for (int j =  start; j < size ; j++) {
                int measureIndex = (j -start) % measures.length;
                PivotMeasure measure = measures[measureIndex];
                Object actVal = null;
                boolean isGroupTotal = false;
                each.get(j);
                if(each.get(j) instanceof TotalValue) {
                    isGroupTotal = true;
                }
                List/* <Integer> */dataRows;
                if(each.get(j) instanceof TotalValue)
                    dataRows = (List/* <Integer> */)((TotalValue)each.get(j)).getValue(); 
                else 
                    dataRows = (List/* <Integer> */)each.get(j);   
                if (dataRows==null || dataRows.size() == 0) {
                    actVal = null;
                } else {
                    actVal = aggregate(dataRows,measureIndex);   
                    // Operations 1, 2 and 3 divide by the measure's grand total, the row's total
                    // or the column's total; the *100 and /100 cancel, giving a fraction for the
                    // percent mask, e.g. 25 of 200 gives 0.125. A zero base gives 0.
                    if ( measure.getOperation() != 0) {
                        double baseValue = 0.0;
                        if ( measure.getOperation() == 1 ) {
                            baseValue = grandTotals[measureIndex].doubleValue();
                        } else if ( measure.getOperation() == 2 ) {
                            baseValue = rowMeasureTotals[i][measureIndex].doubleValue();
                        } else if ( measure.getOperation() == 3 ) {
                            baseValue = columnAggregates[j].doubleValue();
                        }
                        if ( baseValue == 0.0 ) {
                            actVal = 0;
                        } else {
                            double actValDouble = ((Number)actVal).doubleValue();
                            actVal = new Double((actValDouble*100 / baseValue)/100);
                        }
                    }
                }
                // Total rows keep a TotalValue wrapper with the break type of the row's first
                // cell.
                if(isGroupTotal){
                    actVal = new TotalValue(((TotalValue)each.get(0)).getType(), actVal);
                    ((TotalValue)actVal).setFormatOnExport(true);
                }
                each.set(j,actVal);
            }
        }
    }
    
    /**
     * For each pivot level i, counts consecutive groupKeys entries whose first i+1 values are
     * equal. Example: [Start, 1999], [Start, 2000], [End, 2000] give [2, 1] at level 0 and [1, 1,
     * 1] at level 1; each level's sizes add up to groupKeys.size().
     */
    private List[] computeGroupSizes() {
        List goutpSizes[] = new List[pivotFields.length];
        for (int i = 0; i < pivotFields.length ; i++) {
            List groupSize = new ArrayList(); 
            goutpSizes[i] = groupSize; 
            String preKey = null;
            String nextKey = null;
            int counter = 0;
            for (int j = 0; j < groupKeys.size(); j++) {
                counter++;
                if(j == 0) //first time take the key
                    preKey = Utils.getTokenSeparatedString(((List) groupKeys.get(j)).subList(0,i+1),":~");
                boolean isKeyDiff = false;
                if(j !=  groupKeys.size() -1) { 
                    nextKey = Utils.getTokenSeparatedString(((List) groupKeys.get(j+1)).subList(0,i+1),":~");
                    isKeyDiff= !Utils.checkEqualsIgnoreNull(preKey,nextKey);
                } else {
                    isKeyDiff = true; // for last one
                }
                if(isKeyDiff) {
                    groupSize.add(counter);
                    counter =0; 
                    preKey = nextKey; 
                }
            }            
        }
        return goutpSizes;
    }
    
    /**
     * Runs only when the last pivot field's sort column is '-1': combinations are then reordered
     * by value rather than by their own text. The sort key is the aggregate of the last measure
     * over all rows, and combinations move only within their parent group one level up.
     */
    private void sortLastPivot() {
        if(!Utils.checkEquals(pivotFields[pivotFields.length-1].getSortColumn(),"-1"))
            return;
        List pivotGroupValueList = (List) PivotManager.createEmptyList(resultColumns.size(),1); 
        for (int i = 0; i < resultRows.size(); i++) {
            List resultRowValues = (List) resultRows.get(i);
            for (int j = rowFields.length; j < resultColumns.size(); j++) {
                List/*<Integer>*/ groupData = (List/*<Integer>*/)pivotGroupValueList.get(j);
                List/*<Integer>*/ rowValues = (List/*<Integer>*/)resultRowValues.get(j);
                if(rowValues != null)
                    groupData.addAll(rowValues);
            }
        }
        
        List/*<List>*/ sortValues = new ArrayList();
        // rowFields.length+measures.length-1 is the last measure of the first combination;
        // stepping by measures.length visits that measure in each following combination.
        for (int i = rowFields.length+measures.length-1; i < resultColumns.size(); i = i + measures.length) {
            Number val = aggregate((List/*<Integer>*/)pivotGroupValueList.get(i),measures.length -1);
            List/*<Number>*/ sortVal= new ArrayList();
            sortVal.add(val); 
            sortValues.add(sortVal);
        }
        
        Object dummySortField =null;
        List groupSizeList = null; //sizes of the groups one level above the last pivot field
        if(pivotFields.length > 1 ) {
            groupSizeList = groupSizes[pivotFields.length-2];
        } else { //only one group just sort the data as there is only one group.
            groupSizeList = new ArrayList();
            groupSizeList.add(rowKeys.size());
        }
        int listPos = 0;
        
        // Each parent group is sorted on its own and written back in place starting at listPos.
        for (int i = 0; i < groupSizeList.size(); i++) {
            int currentGroupSize = (Integer) groupSizeList.get(i); 
            List currentSortValues = new ArrayList();
            for (int j = 0; j < currentGroupSize; j++) {
                currentSortValues.add(sortValues.get(listPos+j));
            }
            int toSort[]= new int[]{0};
            RowIndexSorter instance = new RowIndexSorter(currentSortValues, toSort);
            instance.setDefaultNumeric(true);
            instance.setDefaultAscending(pivotFields[pivotFields.length -1].getSortOrder());
            instance.sort();
            int[] indexes = instance.getIndexes();
            reorderGroups(listPos,indexes); 
            listPos+=currentGroupSize;
        }
    }

    /**
     * Applies one permutation to positions from startPos in every parallel structure: rowKeys,
     * groupKeys, the measure blocks of resultColumns and cellIndices, and the same blocks in each
     * result row. sortedIndexes[i] is the old offset that moves to offset i; reads come from
     * copies so no value is read after being moved.
     */
    private void reorderGroups(int startPos,int[] sortedIndexes) {
        List rowKeysClone = new ArrayList(rowKeys);
        List groupKeysClone = new ArrayList(groupKeys);
        List resultColumnsClone = new ArrayList(resultColumns);
        List cellIndicesClone = new ArrayList(cellIndices);
        for (int i = 0; i < sortedIndexes.length; i++) {
            int index = startPos+i; 
            rowKeys.set(index,rowKeysClone.get(startPos+sortedIndexes[i]));
            ((List)groupKeys).set(index,groupKeysClone.get(startPos+sortedIndexes[i]));
            for (int j = 0; j < measures.length; j++) {
                int toIndex = rowFields.length+index*measures.length +j;
                int fromIndex = rowFields.length+(startPos+sortedIndexes[i])*measures.length +j;
                ((List)resultColumns).set(toIndex,resultColumnsClone.get(fromIndex));
                ((List)cellIndices).set(toIndex,cellIndicesClone.get(fromIndex));
            }
        }
        for (int i = 0; i < resultRows.size(); i++) {
            List currentRow = (List) resultRows.get(i);
            List currentRowClone = new ArrayList(currentRow);
            for (int j = 0; j < sortedIndexes.length; j++) {
                int indexW = startPos+j; 
                for (int k = 0; k < measures.length; k++) 
                    currentRow.set(rowFields.length
                            +indexW*measures.length+k,
                            currentRowClone.get(rowFields.length+(startPos+sortedIndexes[j])*measures.length+k));
            }
        }
    }
    
    /**
     * Flags pivot positions in [start, end) beyond the level's valueCount: the first valueCount
     * groups lying fully inside the range are kept and everything after them is flagged. It then
     * recurses into each group inside the range for the next level. Example: valueCount 2, sizes
     * [3, 2, 4], range [0, 9) keeps positions 0-4 and flags 5-8.
     */
    private void markLimitedGroups(boolean[] removedRows,int start,int end,int level) {
        if(level == pivotFields.length)
            return;
        List currentLevelGroupLengthList = groupSizes[level];
        int valueCount = pivotFields[level].getValueCount();
        // -1 means no limit; the count compared is that of the whole level, not of this range.
        if(valueCount != -1 && currentLevelGroupLengthList.size() > valueCount) {
            int finalStart = start; 
            int counter = 0; 
            int currentPos =0 ;
            for(int i=0;i<currentLevelGroupLengthList.size();i++) {
                int size = (Integer) currentLevelGroupLengthList.get(i);
                currentPos = currentPos + size; 
                if(currentPos> start) {// means the range is started
                    if(finalStart + size > end) {
                        break;//exit
                    } else {
                        finalStart +=size; 
                        counter++;
                        if(counter >=valueCount) // enough counted
                            break;
                    }
                }
            }
            for (int i = finalStart; i < end; i++) {
                removedRows[i]=true; 
            }
        }
        // The second walk recurses into each group; start advances past every group so the next
        // group's range begins where the last ended.
        int relStartPos = 0;
        int currentPos = 0;
        for(int i=0;i<currentLevelGroupLengthList.size();i++) {
            int size = (Integer) currentLevelGroupLengthList.get(i);
            currentPos = currentPos + size;
            if(currentPos>start) { // means range is started
                if(start+size<=end) { //perform recursion
                    markLimitedGroups(removedRows, start, start+size, level+1);
                }
                start = start + size; 
            }
        }
    }
    /**
     * Rebuilds rowKeys, groupKeys, resultColumns, cellIndices and each result row keeping only
     * unflagged pivot positions: row-field columns first, then the measure block of each kept
     * position. It runs while cells are still index lists and before row totals exist.
     */
    private void applyValueLimits() {
        boolean[] removedRowFlags = new boolean[rowKeys.size()] ; 
        markLimitedGroups(removedRowFlags, 0, rowKeys.size(), 0);
        List rowKeysClone = new ArrayList(rowKeys);
        List groupKeysClone = new ArrayList(groupKeys);
        List resultColumnsClone = new ArrayList(resultColumns);
        List cellIndicesClone = new ArrayList(cellIndices);
        rowKeys.clear();
        groupKeys.clear();
        resultColumns.clear();
        cellIndices.clear();
        for (int i = 0; i < rowFields.length; i++) {
            ((List)resultColumns).add(resultColumnsClone.get(i));
            ((List)cellIndices).add(cellIndicesClone.get(i));
        }
        for (int i = 0; i < removedRowFlags.length; i++) {
            if(!removedRowFlags[i]) {
                rowKeys.add(rowKeysClone.get(i));
                ((List)groupKeys).add(groupKeysClone.get(i));
                for (int j = 0; j < measures.length; j++) {
                    ((List)resultColumns).add(resultColumnsClone.get(rowFields.length+i*measures.length +j));
                    ((List)cellIndices).add(cellIndicesClone.get(rowFields.length+i*measures.length +j));
                }
            }
        }
        for (int i = 0; i < resultRows.size(); i++) {
            List currentRow = (List) resultRows.get(i);
            List currentRowClone = new ArrayList(currentRow);
            currentRow.clear();
            for (int j = 0; j < rowFields.length; j++) {
                currentRow.add(currentRowClone.get(j));
            }
            for (int j = 0; j < removedRowFlags.length; j++) {
                if(!removedRowFlags[j]) {
                    for (int k = 0; k < measures.length; k++) {
                        currentRow.add(currentRowClone.get(rowFields.length+j*measures.length+k));
                    }
                }
            }
    
        }

    }
    /**
     * The label starts from the resource string, becomes a renamed function label when only one
     * measure exists, then a renamed 'Row Total', and finally the ROW-TOTAL-DISPLAY setting. Each
     * new cell joins one measure's index lists across all pivot columns of the row, so it
     * aggregates as if the row were not pivoted.
     */
    private void addRowTotals(){
        String rowTotalDisp =SMDResourceBundle.getInstance().getString("Pivot.RowTotal.column");
        if(measures.length ==1) 
            rowTotalDisp =labelOr(details,rowTotalDisp,measures[0].getFunction());
        rowTotalDisp =labelOr(details,rowTotalDisp,"Row Total");
        List miscConfig = pivotConfig.getMiscSettings();
        if(miscConfig != null) {
            String disp = Utils.getFlagValue(miscConfig ,"ROW-TOTAL-DISPLAY");
            if(!Utils.checkNullEmpty(disp))
                rowTotalDisp = disp;                
        }
        int rowSize= resultRows.size();
        for (int j = 0; j < rowSize; j++) {
            List currentRow = (List) resultRows.get(j);
            for (int k = 0; k < measures.length; k++) {
                List rowTotal = new ArrayList();
                for (int i=rowFields.length+k; i<resultColumns.size(); i = i + measures.length){
                    if((List) currentRow.get(i) == null)
                        continue;
                    rowTotal.addAll((List) currentRow.get(i));
                }
                currentRow.add(rowTotal);
            }
        }
        // Each total column also gets a {-1, measure} pair, a groupKeys entry of nulls ending in
        // the label and a null rowKeys entry, keeping all parallel lists the same length.
        for (int i = 0; i < measures.length; i++) {
            String columnName= rowTotalDisp;
            if(measures.length > 1 ) 
                columnName = columnName+"_"+measures[i].getColumn()+"_"+ measures[i].getFunction()+"_"+(i+1);
            ColumnData resultColData = new ColumnData(columnName.toString());
            resultColData.setColumnClass(Number.class);
            resultColData.setContextInfo(MEASURE_INDEX_KEY,i);
            resultColumns.add(resultColData);
            cellIndices.add(new int[]{-1,i});
            List keyList = (List) PivotManager.createEmptyList(pivotFields.length,0);
            keyList.add(rowTotalDisp);
            groupKeys.add(keyList);
            rowKeys.add(null);
        }
    }
    
    /**
     * A measure's grand total is the sum of the per-row aggregates, kept as int when every row
     * value is an Integer, else Double; null row values are skipped. E.g. row totals 43 and 23
     * give 66. The grand totals also fill the last row of rowMeasureTotals and the last
     * measures.length slots of columnAggregates.
     */
    private void computeTotals() {
        rowMeasureTotals = computeRowMeasureTotals();
        columnAggregates = computeColumnAggregates();
        grandTotals = new Number[measures.length];
        for (int i = 0; i < measures.length; i++) {
            double total = 0.0;
            boolean isIntegerType = true;
            for ( int j = 0; j < rowMeasureTotals.length; j++) {
                Number each = rowMeasureTotals[j][i];
                if ( each == null ) {
                    continue;
                }
                if ( isIntegerType == true && each instanceof Integer == false ) {
                    isIntegerType = false;
                }
                total += each.doubleValue();
            }
            if ( isIntegerType ) {
                grandTotals[i] = (int)total;
            } else {
                grandTotals[i] = new Double(total);
            }
        }
        for ( int i = 0; i < grandTotals.length; i++) {
            rowMeasureTotals[rowMeasureTotals.length - 1][i] = grandTotals[i];
            columnAggregates[columnAggregates.length - measures.length + i] = grandTotals[i];
        }
    }
    
    /**
     * For each row and measure, joins the measure's index lists across all pivot columns and
     * aggregates them once.
     */
    private Number[][] computeRowMeasureTotals() {
        Number [][] results = new Number[resultRows.size()+1][measures.length];
        int rowSize= resultRows.size();
        for (int j = 0; j < rowSize; j++) {
            List currentRow = (List) resultRows.get(j);
            for (int k = 0; k < measures.length; k++) {
                List rowTotal = new ArrayList();
                for (int i=rowFields.length+k; i<resultColumns.size(); i = i + measures.length){
                    if((List) currentRow.get(i) == null)
                        continue;
                    rowTotal.addAll((List) currentRow.get(i));
                }
                Number val = aggregate(rowTotal,k);
                results[j][k]=val;
            }
        }
        return results;
    }
    
    /**
     * Joins every row's indices per value column and aggregates them with that column's measure,
     * decoded in pivot-major order; slots for row-field columns stay null.
     */
    private Number[] computeColumnAggregates() {
        List/*<List>*/ pivotGroupValuesList = (List/*<List>*/) PivotManager.createEmptyList(resultColumns.size(),1); 
        for (int i = 0; i < resultRows.size(); i++) {
            List/* <Integer> */resultRowValues = (List/* <Integer> */) resultRows.get(i);
            for (int j = rowFields.length; j < resultColumns.size(); j++) {
                List/*<Integer>*/ groupData = (List/*<Integer>*/)pivotGroupValuesList.get(j);
                List/*<Integer>*/ rowValues = (List/*<Integer>*/)resultRowValues.get(j);
                if(rowValues != null)
                    groupData.addAll(rowValues);
            }
        }
        Number [] results = new Number[pivotGroupValuesList.size()+measures.length];
        for(int i = rowFields.length;i < pivotGroupValuesList.size(); i++) {
            int measureIndex = measureIndex(i,false);
            results[i] = aggregate((List/* <Integer> */)pivotGroupValuesList.get(i),measureIndex);
        }
        return results;
    }
    /**
     * Returns a new row list with a total row after each group; -1 builds a grand total with break
     * type 1, any other index totals each run of equal values in that row-field column with break
     * type 2. Total cells hold TotalValues wrapping joined index lists, which applyOperations
     * aggregates later.
     */
    public List<List<Object>> addTotals(int groupfieldindex) {
        // Label precedence matches addRowTotals, ending with the GRAND-TOTAL-DISPLAY setting.
        String grandTotalDisp =SMDResourceBundle.getInstance().getString("Pivot.GrandTotal"); 
        if(measures.length ==1) 
            grandTotalDisp =labelOr(details,grandTotalDisp,measures[0].getFunction());
        grandTotalDisp =labelOr(details,grandTotalDisp,"Grand Total");
        List miscConfig = pivotConfig.getMiscSettings();
        if(miscConfig != null) {
            String disp = Utils.getFlagValue(miscConfig ,"GRAND-TOTAL-DISPLAY");
            if(!Utils.checkNullEmpty(disp))
                grandTotalDisp = disp;                
        }
        int breakType = 2;
        
        if(groupfieldindex == -1) {
            breakType = 1;
        }
        
        // Template total row: every column starts as a TotalValue with no value, so cells not set
        // below still read as total cells.
        List emptyRow=new ArrayList();
        for(int i=0; i<resultColumns.size(); i++) {
            TotalValue total = new TotalValue(breakType,null);
            total.setFormatOnExport(true);
            emptyRow.add(total);
        }
        List result = new ArrayList();
        List partialResult = new ArrayList();
        Object preValue=null;
        
        Object currValue= null;
        int size = resultRows.size();
        List aggregates = new ArrayList();
        result.add(partialResult);
        
        for (int j = 0; j < resultRows.size(); j++) {
            List thisRow = (List) resultRows.get(j);
            // preValue is the next row's value, which ReportTotals.isGroupBoundary compares with
            // the current one; on the last row it keeps the previous value. For the grand total
            // both are the label, so only the size and position arguments can end the group.
            if(groupfieldindex != -1){
                currValue = thisRow.get(groupfieldindex);
                if(j < size -1) {
                    preValue = ((List) resultRows.get(j+1)).get(groupfieldindex);
                }
            } else {
                currValue = grandTotalDisp; 
                preValue = currValue;
            }
            int measureGroupsCount = resultColumns.size() - rowFields.length;
            for (int i = 0; i < measureGroupsCount; i++) {
                Object group = null;
                if(aggregates.size()<= i) {
                    aggregates.add(new ArrayList());
                }
                List/* <Integer> */groups = (List/* <Integer> */)aggregates.get(i);
                if(currValue instanceof TotalValue)
                    continue; //total row should be excluded
                if(thisRow.get(rowFields.length+i) == null)
                    continue; //empty row should be avoided
                groups.addAll((List/* <Integer> */)thisRow.get(rowFields.length+i));
            }
            partialResult.add(thisRow);

            // Rows from an earlier addTotals pass are copied through but are neither counted nor
            // followed by another total.
            if (currValue instanceof TotalValue) 
                continue;
            if(ReportTotals.isGroupBoundary(currValue,preValue, size, j)) {
                List newResultRow = new ArrayList(emptyRow);
            	String currValueTmp = currValue+"";
                // The label cell carries the group's value as break object, which drillDown uses
                // to filter; the grand total carries none and its label is excluded from
                // formatting.
                TotalValue totalVal =new TotalValue(breakType,currValueTmp,groupfieldindex==-1?null:currValue);
                totalVal.setFormatOnExport(true);
                if(currValueTmp.equals(grandTotalDisp))
                    totalVal.setExcludeFormatting(true);
                newResultRow.set(groupfieldindex==-1?0:groupfieldindex, totalVal);
                // Columns before the grouped one get TotalValues whose break object is that row's
                // value, so a drill-down from a group total also filters by the outer row fields.
                for (int i = 0; i <groupfieldindex; i++) {
                    totalVal =new TotalValue(breakType,null,thisRow.get(i));
                    totalVal.setFormatOnExport(true);
                    newResultRow.set(i, totalVal);
                }
                int totalColumnCount = resultColumns.size() - rowFields.length;
                for (int i = 0; i < totalColumnCount; i++) {
                    TotalValue tVal = new TotalValue(breakType,aggregates.get(i));
                    tVal.setFormatOnExport(true);
                    newResultRow.set(i+rowFields.length, tVal);
                }
                partialResult.add(newResultRow);
                // Aggregates restart so the next group only joins its own rows.
                aggregates= new ArrayList();
            } 
        }
        // result holds just partialResult, so this copy keeps the rows in their order.
        List finalResult = new ArrayList();
        int columnSize = ((List) result.get(0)).size(); 
        for (int i=0; i< columnSize; i++) {
            for (int j=0; j<result.size();j++) {
                finalResult.add(((List) result.get(j)).get(i));
            }
        }
        return finalResult;
    }
    /**
     * Builds the pivoted grid's masks: row fields keep their own masks, and each value column gets
     * a value format from its measure, a type-7 mask, a type-2 mask carrying its display name and
     * a type-6 mask when its width is above 0. Type-23 masks then name the first column of a run
     * with its run length in extraInfo.
     */
    private List /*<FormatMask>*/ buildFormatMasks(){
        List allFormatMasks = details.getAllFormatMasks();
        ArrayList newFormatMasks =new ArrayList();
        List formatMaskList = new ArrayList(newFormatMasks);
        List cols = new ArrayList(); 
        for (int i = 0; i < rowFields.length; i++) {
            cols.add(rowFields[i].getColumn());
        }
        List tempFormatMasks = FormatMaskUtils.createFormatMasksForColumns(details,cols); 
        for (int i = 0; i < rowFields.length; i++) {
            List curFormatMasks = (List)tempFormatMasks.get(i);
            formatMaskList.addAll(curFormatMasks);
            // A banded row field shows band labels, so its result column gets a type-2 mask
            // carrying the field's own type-2 mask value or, without one, its column name.
            if(!Utils.checkNullEmpty(rowFields[i].getBands())) {
                String initFormat = rowFields[i].getColumn();
                for (int k = 0; k < curFormatMasks.size(); k++) {
                    FormatMask maskObj = (FormatMask) curFormatMasks.get(k); 
                    if(maskObj.getType() == 2) {
                        initFormat = maskObj.getMaskValue();
                        break;
                    }
                }
                formatMaskList.add(new FormatMask(2,resultColumns.get(i).toString(),initFormat,true));
            }
        }
        cols = new ArrayList(); 
        for (int i = 0; i < measures.length; i++) {
            cols.add(measures[i].getColumn());
        }
        tempFormatMasks = FormatMaskUtils.createFormatMasksForColumns(details,cols); 
        List tempColumnNames = FormatMaskUtils.getFormattedColumnNames(details,details.getReportData(),cols);
        boolean autoColumnWidth = false; 
        int autoColumnWidthMargin = 0;
        String autoColWidthStr = Utils.getFlagValue(pivotConfig.getMiscSettings(), "AUTO-COLUMN-WIDTH");
        autoColumnWidth = Utils.getBoolean(autoColWidthStr);
        String autoColWidthMarginStr=Utils.getFlagValue(pivotConfig.getMiscSettings(), "AUTO-COLUMN-WIDTH-MARGIN");
        autoColumnWidthMargin = Utils.getInt(autoColWidthMarginStr);
        
        
        
        for (int i = rowFields.length; i < resultColumns.size(); i++) {
            String column = resultColumns.get(i).toString();
            int measureIndex  = this.measureIndex(i,this.pivotConfig.isGroupPivotByMeasures());
            int pivotValueIndex  = this.pivotIndex(i,this.pivotConfig.isGroupPivotByMeasures());
            PivotMeasure measureObj = this.measures[measureIndex]; 
            List measureFormatMasks = (List) tempFormatMasks.get(measureIndex); 
            // Count measures get no value mask from the source column; measures with an operation
            // get the percent mask.
            if(measureObj.getOperation()== 0) {
                if(!SMDUtils.isCountFunction(measureObj.getFunction())) {
                    for (int k = 0; k < measureFormatMasks.size(); k++) {
                        FormatMask maskObj = (FormatMask) measureFormatMasks.get(k); 
                        if(maskObj.getType() == 3) {
                            formatMaskList.add(new FormatMask(3,column,maskObj.getMaskValue(),true));
                            break;
                        }
                    }
                }
            } else {
                formatMaskList.add(percentMask(measureObj,column));
            }
            formatMaskList.add(new FormatMask(7,column,null,true));
            // The display name defaults to the last element of the column's groupKeys entry,
            // formatted with the last pivot field's masks; for row-total columns this is the
            // row-total label.
            List pivotKeys =  (List)groupKeys.get(pivotValueIndex); 
            String displayName = Utils.getString(pivotKeys.get(pivotFields.length));
            if(pivotFields.length > 0) {
                displayName = FormatMaskUtils.applyFormatting(allFormatMasks,pivotFields[pivotFields.length-1].getColumn(), pivotKeys.get(pivotFields.length));
            }
            // With several measures in pivot-major order the measure name becomes the column label
            // and the pivot value moves to the span added below; ' (function)' is appended once
            // for each other measure on the same column so such measures can be told apart.
            if(measures.length > 1 &&  !pivotConfig.isGroupPivotByMeasures()) {
                String dispName=measureObj.getDisplay();
                if(Utils.checkNullEmpty(dispName)){
                    dispName = (String) tempColumnNames.get(measureIndex);
                    StringBuffer nameBuffer= new StringBuffer(dispName);
                    String colName = measureObj.getColumn();
                    for (int k = 0; k < measures.length; k++) {
                        if(k== measureIndex)
                            continue;
                        if(!measures[k].getColumn().equalsIgnoreCase(colName))
                            continue;
                        nameBuffer.append(" (").append( ReportUtils.getFunctionsDatabaseLabel(measureObj.getFunction())).append(")");
                    }
                    dispName = nameBuffer.toString();   
                } 
                displayName = dispName;
            } 
            formatMaskList.add(new FormatMask(2,column,displayName,true));
            // Auto width makes a column at least as wide as its display name plus the margin, e.g.
            // width 8, a 10-character name and margin 2 give 12.
            int colWidth = measureObj.getColumnWidth();
            if(autoColumnWidth)
                colWidth = Math.max(colWidth,Utils.getString(displayName).length()+ autoColumnWidthMargin);
            if(colWidth>0) {
                formatMaskList.add(new FormatMask(6,column,String.valueOf(colWidth),true));
            }
            // On the first measure of each combination, a span with the pivot value covers
            // measures.length columns; a group style other than -1 is appended after ';'.
            if(measures.length > 1&& measureIndex == 0 && !pivotConfig.isGroupPivotByMeasures() && pivotFields.length > 0) {
                displayName = FormatMaskUtils.applyFormatting(this.formatMasks,this.pivotFields[pivotFields.length-1].getColumn(), pivotKeys.get(pivotFields.length));
                int styleDetails = pivotFields[pivotFields.length - 1].getGroupStyle();
                if(styleDetails!=-1)
                    displayName=displayName+";"+styleDetails;
                FormatMask maskObj= new FormatMask(23,column,displayName,true);
                maskObj.setExtraInfo(""+this.measures.length);
                formatMaskList.add(maskObj);
            }
                
        }
        // Spans for the outer pivot levels, second-to-last down to first. Ungrouped, a group of
        // count combinations covers count*measures.length columns from
        // rowFields.length+measures.length*startIndex; grouped by measures, runs repeat in each
        // block of rowCount+extra columns. Example: one row field, two measures, level-0 sizes [2,
        // 1] give 4 columns at column 1 and 2 at column 5.
        int extra = 0; 
        if(pivotConfig.isShowRowTotal())
            extra =1; 
        int loopCount =1; 
        if(pivotConfig.isGroupPivotByMeasures())
            loopCount= measures.length;
        for (int j=0; j< loopCount; j++) {
            for (int i= pivotFields.length-2; i >=0; i--) {
                PivotField pivotField = pivotFields[i]; 
                List startEnds = groupSizes[i];
                int startIndex = 0 ; 
                List pivotKeys;
                for (int k = 0; k < startEnds.size(); k++) {
                    int count = (Integer)startEnds.get(k);
                    pivotKeys =  (List)groupKeys.get(startIndex);
                    String displayName = FormatMaskUtils.applyFormatting(this.formatMasks,pivotField.getColumn(), pivotKeys.get(i));
                    int styleDetails = pivotFields[i].getGroupStyle();
                    if(styleDetails!=-1)
                        displayName=displayName+";"+styleDetails;
                    int startInternalIndex = -1;
                    int counts =0;
                    if(pivotConfig.isGroupPivotByMeasures()) {
                        counts = count;
                        startInternalIndex =j*(rowCount+extra)+startIndex+rowFields.length;
                    } else {
                        counts = count*measures.length;  
                        startInternalIndex =measures.length*startIndex+rowFields.length;
                    }
                    FormatMask maskObj= new FormatMask(23,resultColumns.get(startInternalIndex).toString(),displayName,true);
                    maskObj.setExtraInfo(String.valueOf(counts));
                    formatMaskList.add(maskObj);
                    startIndex= startIndex +count; 
                }
            }
        }
        // Grouped by measures, each measure block gets a span with the measure's name covering its
        // rowCount+extra columns.
        if(measures.length >1 && pivotFields.length > 0 && pivotConfig.isGroupPivotByMeasures()) {
            for (int k=0; k< measures.length; k++) {
                PivotMeasure curMeasure= this.measures[k];
                String displayName=curMeasure.getDisplay();
                if(Utils.checkNullEmpty(displayName)) {
                    displayName = (String) tempColumnNames.get(k);
                    StringBuffer nameBuffer= new StringBuffer(displayName);
                    String colName = curMeasure.getColumn();
                    for (int i = 0; i < measures.length; i++) {
                        if(i== k)
                            continue;
                        if(!this.measures[i].getColumn().equalsIgnoreCase(colName))
                            continue;
                        nameBuffer.append(" (").append( ReportUtils.getFunctionsDatabaseLabel(curMeasure.getFunction())).append(")");
                    }
                    displayName = nameBuffer.toString();    
                }
                
                int styleDetails= pivotFields[pivotFields.length-1].getGroupStyle();
                if(styleDetails!=-1)
                    displayName=displayName+";"+styleDetails;
                
                FormatMask maskObj= new FormatMask(23,Utils.getString(resultColumns.get(rowFields.length+(rowCount+extra)*k)),displayName,true);
                maskObj.setExtraInfo(""+(rowCount+extra));
                formatMaskList.add(maskObj);
            }
        }
        
        return formatMaskList;
    }
    /**
     * Uses the pattern '90.0%' unless the measure's extraInfo gives another.
     */
    private FormatMask percentMask(PivotMeasure measureObj, String column) {
        FormatMask maskObj = new FormatMask(3,column,"90.0%",true);
        if(!Utils.checkNullEmpty(measureObj.getExtraInfo()))
            maskObj.setMaskValue(measureObj.getExtraInfo());
        return maskObj;
    }
    
    /**
     * Moves value columns from pivot-major to measure-major order: pivot position p and measure m
     * go to rowFields.length + m*(rowCount+extra) + p. Example: one row field, two combinations,
     * two measures and row totals: old column 4 (p=1, m=1) moves to 1+1*3+1 = 5. Columns,
     * cellIndices and each row's cells move the same way.
     */
    protected void reorderByMeasures() {
        List resultColumnsClone = new ArrayList(resultColumns);
        List cellIndicesClone = new ArrayList(cellIndices);
        resultColumns.clear();
        cellIndices.clear();
        for (int i = 0; i < rowFields.length; i++) {
            ((List)resultColumns).add(resultColumnsClone.get(i));
            ((List)cellIndices).add(cellIndicesClone.get(i));
        }
        for (int i = rowFields.length; i < resultColumnsClone.size(); i++) {
            resultColumns.add(null);
            cellIndices.add(null);
        }
        // extra counts the row-total column, which rowCount leaves out.
        int extra = 0;
        if(pivotConfig.isShowRowTotal())
            extra =1; 
        
        for (int i = rowFields.length; i < resultColumnsClone.size(); i++) {
            int pivotValueIndex = this.pivotIndex(i,false);
            int measureIndex   = this.measureIndex(i,false);
            ((List)resultColumns).set(rowFields.length+measureIndex*(rowCount+extra) +pivotValueIndex,resultColumnsClone.get(i));
            ((List)cellIndices).set(rowFields.length+measureIndex*(rowCount+extra) +pivotValueIndex,cellIndicesClone.get(i));
        }
        for (int i = 0; i < resultRows.size(); i++) {
            List currentRow = (List) resultRows.get(i);
            List currentRowClone = new ArrayList(currentRow);
            currentRow.clear();
            for (int j = 0; j < rowFields.length; j++) {
                currentRow.add(currentRowClone.get(j));
            }
            for (int j = rowFields.length; j < resultColumnsClone.size(); j++) {
                currentRow.add(null);
            }
            for (int j = rowFields.length; j < resultColumnsClone.size(); j++) {
                int pivotValueIndex = this.pivotIndex(j,false);
                int measureIndex   = this.measureIndex(j,false);
                currentRow.set(rowFields.length+measureIndex*(rowCount+extra) +pivotValueIndex,currentRowClone.get(j));
            }
    
        }

    }
    
    /**
     * Decodes a value column's measure. Pivot-major: (column - rowFields.length) %
     * measures.length; measure-major: (column - rowFields.length) / (rowCount + row-total column).
     * Example with one row field and two measures: column 4 gives measure 1 in pivot-major order.
     */
    private int measureIndex(int columnIndex,boolean groupPivotsByMeasureFlag) {
        if(groupPivotsByMeasureFlag) {
            int pivotDataCount = this.rowCount; 
            int rowTotalCount = pivotConfig.isShowRowTotal() ? 1 :0 ; 
            return(columnIndex -rowFields.length) / (pivotDataCount+rowTotalCount);
        } else 
            return (columnIndex -rowFields.length)%(measures.length);
    }
    
    /**
     * Counterpart of measureIndex: (column - rowFields.length) / measures.length in pivot-major
     * order, the remainder by the block size in measure-major order; e.g. with blocks of 3 and one
     * row field, column 5 gives pivot position 1.
     */
    private int pivotIndex(int columnIndex,boolean groupPivotsByMeasureFlag) {
        if(groupPivotsByMeasureFlag) {
            int pivotDataCount = this.rowCount; 
            int rowTotalCount = pivotConfig.isShowRowTotal() ? 1 :0 ; 
            return(columnIndex -rowFields.length) % (pivotDataCount+rowTotalCount);
        } else 
            return (columnIndex -rowFields.length)/(measures.length);
        
    }
    
    /**
     * Saves everything restoreOriginal puts back, then installs the grid as a new ReportData with
     * fresh master keys and the source's report time and cache flag. Totals, child reports and
     * drill-down reports are cleared while pivoted.
     */
    private void applyResultToDetails (){
        formatMasks = details.getAllFormatMasks();
		totals= details.getTotals();
		suppressDuplicateCount = details.getTableReportDefinition().getSuppressDuplicateColumnCount();
		childReports = details.getChildReports();
		drilldownReports = details.getDrilldownReports();
		formattedColumnNames= FormatMaskUtils.getFormattedColumnNames(details, reportData, (reportData.getColumns()));
		originalContext= details.getContextInformation();

		// In export mode with measure header rows the masks stay as they are; otherwise they are
		// rebuilt for the pivoted columns.
		if(!exportMode || !hasMeasureHeaders()) {
            details.setFormatMasks(buildFormatMasks());
		}
			// A new context map is installed, so the manager entry added below goes into the copy
			// while originalContext still refers to the old map.
			Map context=new HashMap(details.getContextInformation());
			details.setContextInformation(context);
			ReportData reportData = new ReportData();
			reportData.setColumns(resultColumns);
			reportData.setData(resultRows);
			reportData.setMasterKeysData(new MasterKeysData());
			reportData.setReportTime(this.reportData.getReportTime());
			reportData.setCachedData(this.reportData.isCachedData());
			details.setReportData(reportData);
			// Export without measure header rows writes the formatted names into the column
			// labels.
			if(exportMode) {
		        if(!hasMeasureHeaders()) {
	                List updatedColumnNames = FormatMaskUtils.getFormattedColumnNames(details, true);
	                List columnInfoContainers = reportData.getColumns();
	                for (int i = 0; i < columnInfoContainers.size(); i++) {
                        ((ColumnData) columnInfoContainers.get(i)).setColumnLabel((String)updatedColumnNames.get(i));
                    }
		        }
			}
			// A negative configured count suppresses duplicates over all row fields.
			if(pivotConfig.getSuppressDuplicateCount()<0) 
                details.getTableReportDefinition().setSuppressDuplicateColumnCount(pivotConfig.getRowFields().size());
            else
                details.getTableReportDefinition().setSuppressDuplicateColumnCount(pivotConfig.getSuppressDuplicateCount());
			details.setTotals(new ArrayList());
			details.setChildReports(null);
			details.parseChildReportsString(null);
			details.setDrilldownReports(null);
			
			details.setContextInformation(PivotManager.PIVOT_MANAGER_KEY,this);
			details.setPivot(true);
	}
    
    /**
     * Returns an unpivoted clone holding only the source rows behind the clicked cell of
     * tableModelData, the pivoted table. The clone is restored to the original data, then every
     * source row is tested against the clicked column's pivot values and the clicked row's
     * row-field values; the filters used are listed in the report info. Returns null when cloning
     * fails.
     */
    public ReportDetails drillDown(List<List<Object>> tableModelData, Object rowData, Object columnData) {
        try {
            ReportDetails drilldownDetails = details.clone();
            drilldownDetails.setTableReportDefinition(details.getTableReportDefinition() == null ? null : (TableReportDefinition) details.getTableReportDefinition().clone());
            restoreOriginal(drilldownDetails);
            Map context =new HashMap(drilldownDetails.getContextInformation());
            drilldownDetails.setContextInformation(context);
            int rowIndex = ((Integer)rowData).intValue();
            int cellIndex = ((Integer)columnData).intValue();
            List actColumnNames = ReportUtils.getColumnNames(reportData.getColumns());
            List formatedColNames = FormatMaskUtils.getFormattedColumnNames(drilldownDetails);
            // Clicking a row-field column filters by the row fields up to and including it;
            // clicking a value column filters by all row fields.
            int maxIndex = Math.min(rowFields.length -1, cellIndex);
            List context1 = new ArrayList();
            
            
            boolean [] matched = new boolean[sourceRows.size()];
            Arrays.fill(matched,true);
            // Pivot filters apply only to value columns; row-total columns have null keys and add
            // no pivot filter.
            if(cellIndex >= rowFields.length && pivotFields.length > 0) {
                int pivotIndex = pivotIndex(cellIndex,pivotConfig.isGroupPivotByMeasures());                
                List/*<Object>*/ pivotKeys = (List/*<Object>*/) groupKeys.get(pivotIndex);
                
                for (int i = 0; i < pivotFields.length; i++) {
                    int index = Utils.getIndexIgnoreCase(actColumnNames,pivotFields[i].getColumn());
                    if(pivotKeys.get(i) == null)
                        continue;
                    Object pivotValue = pivotKeys.get(i);
                    String formatted = FormatMaskUtils.applyFormatting(formatMasks, (String)actColumnNames.get(index), pivotKeys.get(i));
                    context1.add((String)formatedColNames.get(index)+" = "+formatted);
                    for (int k = 0; k < matched.length; k++) {
                        // Rows compare on the field's working column, which for a banded field is
                        // its band label column.
                        if(!Utils.checkEqualsIgnoreNull((workingRows.get(k)).get(pivotFields[i].getColumnIndex()), pivotValue))
                            matched[k] = false;
                    }
                }                
            }
            
            for (int i = 0; i <= maxIndex; i++) {
                int index = Utils.getIndexIgnoreCase(actColumnNames,rowFields[i].getColumn());
                Object rowDataValue = tableModelData.get(rowIndex).get(i);
                // On a total row the break object replaces the cell, maxIndex is widened, and the
                // loop stops at the first total cell without a break object; a grand total row,
                // built without one, filters by no row field.
                if(rowDataValue instanceof TotalValue) {
                    maxIndex = rowFields.length;
                    rowDataValue = ((TotalValue)rowDataValue).getBreakObject();
                    if(rowDataValue == null)
                        break;
                }
                int datacolIndex = rowFields[i].getColumnIndex();
                context1.add((String)formatedColNames.get(index)+" = "+rowDataValue);
                for (int k = 0; k < matched.length; k++) {
                    if(!Utils.checkEqualsIgnoreNull((workingRows.get(k)).get(datacolIndex), rowDataValue))
                        matched[k] = false;
                }
            }
            // Matching rows and their master keys are taken by the same source index, so keys stay
            // aligned with rows.
            ReportData drillDownData = (ReportData) drilldownDetails.getReportData().clone();
            List keys = reportData.getMasterKeysData().getKeys();
            List newRows = new ArrayList();
            List newKeys = new ArrayList();
            for (int i = 0; i < sourceRows.size(); i++) {
                if(matched[i]) {
                    newRows.add(sourceRows.get(i));
                    newKeys.add(keys.get(i));
                }
            }
            drillDownData.setData(newRows);
            MasterKeysData masterKeysData = new MasterKeysData();
            masterKeysData.setKeyNames(drillDownData.getMasterKeysData().getKeyNames());
            masterKeysData.setKeys(newKeys);
            drillDownData.setMasterKeysData(masterKeysData);
            drilldownDetails.setReportData(drillDownData);
            drilldownDetails.setPivot(false);
            if(Utils.checkNullEmpty(drilldownDetails.getReportInfo())){
                drilldownDetails.setReportInfo("<B>Filter By: </B>"+ Utils.getTokenSeparatedString(context1," , "));
            } else {
                drilldownDetails.setReportInfo(drilldownDetails.getReportInfo() +"<BR>"+"<B>Filter By: </B>"+ Utils.getTokenSeparatedString(context1," , "));
            }
            drilldownDetails.getGeneralReportDefinition().setLayoutStyle("N");
            drilldownDetails.getGeneralReportDefinition().setOutputScale(1);
            return drilldownDetails;
        } catch (CloneNotSupportedException e) {
            ClientLogger.logException(e);
        }
        return null;
    }
    
    /**
     * Puts back the parts saved by applyResultToDetails, marks the configuration inactive and
     * removes the manager entry from the restored context; drillDown calls it on a clone.
     */
    private void restoreOriginal(ReportDetails details) {
        details.getPivotConfig().setActive(false);
        details.setReportData(reportData);
        details.setFormatMasks(formatMasks);
        details.getTableReportDefinition().setSuppressDuplicateColumnCount(suppressDuplicateCount);
        details.setChildReports(childReports);
        details.setDrilldownReports(drilldownReports);
        details.setTotals(totals);
        details.setContextInformation(originalContext);
        details.setContextInformation(PivotManager.PIVOT_MANAGER_KEY,null);
        details.setPivot(false);
    }
    /**
     * Columns of the unpivoted report.
     */
    public List<ColumnData> getColumns2() {
        return reportData.getColumns();
    }
    public List<String> getFormattedColumnNames() {
        return formattedColumnNames;
    }
    public ReportData getReportData() {
        return reportData;
    }
    public List<List<Object>> getSourceRows() {
        return sourceRows;
    }
    /**
     * true only when pivot fields exist and there are at least two measures.
     */
    private boolean  hasMeasureHeaders() {
		if(pivotFields.length ==0)
			return false; //no label
		if(pivotFields.length ==1 && measures.length==1)
			return false; 
		if(measures.length<=1)
		    return false;//no measures header
		return true;
	}
    /**
     * Type 0 gives size nulls; any other type gives size separate empty lists, used to collect
     * indices per column.
     */
    public static List<?> createEmptyList(int size,int type) {
		if ( type == 0 ) {
			List/*<Object>*/ each = new ArrayList();
			for (int i = 0; i < size ; i++) {
				each.add(null); 			
			}
			return each;
		} else {
			
			List/*<List>*/ each = new ArrayList();
			for (int i = 0; i < size ; i++) {
				each.add(new ArrayList()); 			
			}
			return each;
		}		
		
	}
	/**
	 * Key of one source row over the given columns, e.g. values 'Start' and '1999' give
	 * 'Start:~1999'; null counts as '', so null and empty values share a key.
	 */
	private static String joinColumnKey(List [] keyList,int row) {
		return Utils.getTokenSeparatedString(rowKeyValues(keyList,row),":~");
    }
	private static List<Object> rowKeyValues(List [] keyList,int row) {
	    List/*<Object>*/ list = new ArrayList();

	    for (List col : keyList) {
			Object each =col.get(row); 
			list.add(each==null?"":each);
        }
	    return list;
    }
    
    /**
     * Returns [raw names, formatted names]; for a pivoted report both come from the manager's
     * saved unpivoted data.
     */
    public static List<List<String>> getColumnHeaders(ReportDetails details) {
        ReportData reportData = details.getReportData();
        List /* String */columnNames = ReportUtils.getColumnNames(reportData.getColumns());
        List /* String */formatedColumnNames = FormatMaskUtils.getFormattedColumnNames(details, reportData, true);
        if(details.isPivot()) {
            PivotManager pivotManager = (PivotManager) details.getContextInformation(PivotManager.PIVOT_MANAGER_KEY);
            columnNames = ReportUtils.getColumnNames(pivotManager.getColumns2());
            formatedColumnNames = pivotManager.getFormattedColumnNames();
        }
        List result = new ArrayList();
        result.add(columnNames);
        result.add(formatedColumnNames);
        return result;
    }
    
    /**
     * Returns colName's formatted name when a mask renames it, else the given fallback value.
     */
    private String labelOr(ReportDetails details, String value,String colName) {
        String strVal = FormatMaskUtils.getFormattedColumnName(details.getAllFormatMasks(), colName, details.getLanguage());
        if(strVal.equals(colName))
            return value;
        return strVal;
    }
    
    /**
     * This method will perform the aggregation to be display on pivot cell.
     * Takes formula, if available or column from the measure object and aggregate
     * the values to single cell and return the same. 
     * */
    public Number aggregate(List<Integer> rowIndexList,int measureIndex) {
        PivotMeasure measureObj = measures[measureIndex];
        String formula = measureObj.getFormula();
        // With a formula, the function wraps it unless it is 'Calc', e.g. Sum with 'A*B' becomes
        // 'Sum(A*B)'; the expression runs over the full source rows, names resolve through
        // columnIndexByName, and any exception gives null.
        if(!Utils.checkNullEmpty(formula)) {
            if(!Utils.checkEqualsIgnoreNull(measureObj.getFunction(),"Calc"))
                formula=measureObj.getFunction()+"("+formula+")";
            List/*<Object>*/ rows = new ArrayList();
            for (int i=0; i<rowIndexList.size();i++) {
                int rowIndex =rowIndexList.get(i).intValue();
                rows.add(sourceRows.get(rowIndex));
            }
            try {
            
                return Utils.getNumber(new ExpressionEvaluator().evaluateExpression(formula,rows,null,columnIndexByName));
            }catch (Exception e) {
                ClientLogger.logException(e);
                return null;
            }
        }
        // Without a formula, the measure column's values at the given source indices are
        // aggregated with the measure's function.
        List column = (List) measureColumns[measureIndex]; 
        List values=new ArrayList();
        for (int i=0; i<rowIndexList.size();i++) {
            int rowIndex =rowIndexList.get(i).intValue();
            values.add(column.get(rowIndex));
        }
        return ReportTotals.aggregateValue(null, null, values, measureObj.getFunction(), null);
    }
    
    
    /**
     * Hooks around pivot and chart building, each driven by its own misc setting.
     */
    private void runPrePivot(ReportDetails details) {
        runScriptHook(details, "PRE-PIVOT-FUNCTION"); 
    }
    private void runPostPivot(ReportDetails details) {
        runScriptHook(details, "POST-PIVOT-FUNCTION"); 
    }
    
    private void runPreChart(ReportDetails details) {
        runScriptHook(details, "PRE-PIVOT-CHART-FUNCTION");
        
    }
    private void runPostChart(ReportDetails details) {
        runScriptHook(details, "POST-PIVOT-CHART-FUNCTION");
    }
    
    /**
     * Runs the misc setting stored under flag as a script through ReportUtils.evaluateBshScript
     * with 'report' and 'pivotManager' bound; no setting means nothing runs, and script errors are
     * only logged.
     */
    private void runScriptHook(ReportDetails details, String flag) {
        if(pivotConfig == null)
            return; 
        List miscConfig = pivotConfig.getMiscSettings();
        if(miscConfig != null) {
            String disp = Utils.getFlagValue(miscConfig ,flag);
            if(!Utils.checkNullEmpty(disp)) {
                Map context =new HashMap();
                context.put("report", details);
                context.put("pivotManager", this);
                try {
                    ReportUtils.evaluateBshScript(disp,context);
                } catch (Exception e) {
                    ClientLogger.logException(e);
                }
            }                
        }
    }
    
    
    /**
     * When set, pivotDrillDetails asks the server named by serverKey instead of filtering rows
     * locally.
     */
    public boolean isRemote() {
        return this.remote;
    }
    public void setRemote(boolean b) {
        this.remote=b;
    }
    public void setServerKey(String serverKey) {
        this.serverKey=serverKey;
    }
    public String getServerKey() {
        return this.serverKey;
    }
    
	/**
	 * Sample run: one row field, two pivot fields and two measures, one of them a Count on a text
	 * column, over ten rows; the pivoted grid ends up in details.
	 */
	public static void main(String []args) {
	    List cols = new ArrayList();
	    cols.add(new ColumnData("Name"));
	    cols.add(new ColumnData("Status"));
        cols.add(new ColumnData("Year",Number.class));
        cols.add(new ColumnData("Qtr"));
        cols.add(new ColumnData("Amount",Number.class));
        List data = new ArrayList();
        data.add(Arrays.asList(new String[]{"Paul","Start","1999","Q1","20"}));
        data.add(Arrays.asList(new String[]{"Paul","End","2000","Q1","23"}));
        data.add(Arrays.asList(new String[]{"Paul","Progress","1999","Q4","24"}));
        data.add(Arrays.asList(new String[]{"Paul","Start","2001","Q1","20"}));
        data.add(Arrays.asList(new String[]{"George","Start","1999","Q1","23"}));
        data.add(Arrays.asList(new String[]{"George","End","2001","Q1","23"}));
        data.add(Arrays.asList(new String[]{"George","End","2000","Q2","23"}));
        data.add(Arrays.asList(new String[]{"John","Start","2001","Q3","23"}));
        data.add(Arrays.asList(new String[]{"John","Progress","2002","Q2","26"}));
        data.add(Arrays.asList(new String[]{"John","Start","2000","Q2","26"}));
        ReportDetails details = new ReportDetails();
        
        ReportData rdata = new ReportData();
        rdata.setColumns(cols);
        rdata.setData(data);
        details.setReportData(rdata);
        PivotConfiguration config = new PivotConfiguration();
        List rowFields = new ArrayList();
        rowFields.add(new PivotField("Name"));
        config.setRowFields(rowFields);
        List pivotFields = new ArrayList();
        pivotFields.add(new PivotField("Status"));
        pivotFields.add(new PivotField("Year"));
        config.setPivots(pivotFields);
        List measures = new ArrayList();
        measures.add(new PivotMeasure("Amount","Sum"));
        measures.add(new PivotMeasure("Name","Count"));
        config.setMeasures(measures);
        PivotManager manager = new PivotManager(details,config);
        manager.runPivot();
        
	}

}
