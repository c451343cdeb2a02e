package com.prinonex.reporter.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.prinonex.common.ColumnData;
import com.prinonex.common.MasterKeysData;
import com.prinonex.common.PivotConfiguration;
import com.prinonex.common.PivotField;
import com.prinonex.common.PivotMeasure;
import com.prinonex.common.ReportData;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.TotalValue;

/**
 * The pivot of a small sales table: AMOUNT summed per YEAR (rows) across PRODUCT (columns); the
 * total rows, and the drill from a cell back to its source rows with their master keys.
 */
public class PivotManagerTest {

    private static final Object[][] ROWS = { { "NORTH", 2020, "Tea", 10 }, { "NORTH", 2020, "Coffee", 20 },
            { "NORTH", 2021, "Tea", 5 }, { "SOUTH", 2020, "Tea", 30 }, { "SOUTH", 2021, "Coffee", 40 } };

    @BeforeClass
    public static void labels() {
        if (SMDResourceBundle.getInstance() == null) { // the total labels are their keys then
            InputStream[] none = { new ByteArrayInputStream(new byte[0]) };
            SMDResourceBundle.setInstance(new SMDResourceBundle(none, none, none, null, "en"));
        }
    }

    private static ReportDetails pivoted(boolean groupTotals) {
        List<ColumnData> columns = new ArrayList<ColumnData>();
        columns.add(new ColumnData("REGION"));
        columns.add(new ColumnData("YEAR", Number.class));
        columns.add(new ColumnData("PRODUCT"));
        columns.add(new ColumnData("AMOUNT", Number.class));
        List<List<Object>> rows = new ArrayList<List<Object>>();
        List<List<Object>> keys = new ArrayList<List<Object>>();
        for (int i = 0; i < ROWS.length; i++) {
            rows.add(new ArrayList<Object>(Arrays.asList(ROWS[i])));
            keys.add(new ArrayList<Object>(Arrays.<Object>asList("K" + i)));
        }
        MasterKeysData masterKeys = new MasterKeysData();
        masterKeys.setKeyNames(new ArrayList<String>(Arrays.asList("ROW_KEY")));
        masterKeys.setKeys(keys);
        ReportData data = new ReportData();
        data.setColumns(columns);
        data.setData(rows);
        data.setMasterKeysData(masterKeys);
        ReportDetails details = new ReportDetails();
        details.setReportData(data);

        PivotConfiguration config = new PivotConfiguration();
        config.setRowFields(new ArrayList<PivotField>(Arrays.asList(new PivotField("REGION"), new PivotField("YEAR"))));
        config.setPivots(new ArrayList<PivotField>(Arrays.asList(new PivotField("PRODUCT"))));
        config.setMeasures(new ArrayList<PivotMeasure>(Arrays.asList(new PivotMeasure("AMOUNT", "Sum"))));
        config.setShowGrandTotal(true);
        config.setShowGroupTotal(groupTotals);
        details.setPivotConfig(config);
        assertTrue(PivotManager.applyPivot(details));
        return details;
    }

    @Test
    public void totalRowsFollowTheirGroupWithTheSumOfItsCells() {
        List<List<Object>> grid = pivoted(true).getReportData().getData();

        // NORTH 2020, NORTH 2021, NORTH total, SOUTH 2020, SOUTH 2021, SOUTH total, grand total;
        // columns REGION, YEAR, Coffee, Tea
        assertEquals(7, grid.size());
        assertEquals(Arrays.<Object>asList("NORTH", 2020), grid.get(0).subList(0, 2));
        assertEquals(Arrays.<Object>asList("NORTH", 2021), grid.get(1).subList(0, 2));
        TotalValue northCoffee = (TotalValue) grid.get(2).get(2);
        assertEquals(TotalValue.GROUP, northCoffee.getType());
        assertEquals(20, ((Number) northCoffee.getValue()).intValue());
        assertEquals(15, ((Number) ((TotalValue) grid.get(2).get(3)).getValue()).intValue());
        assertEquals("SOUTH", grid.get(3).get(0));
        assertEquals(40, ((Number) ((TotalValue) grid.get(5).get(2)).getValue()).intValue());
        TotalValue grandTea = (TotalValue) grid.get(6).get(3);
        assertEquals(TotalValue.REPORT, grandTea.getType());
        assertEquals(45, ((Number) grandTea.getValue()).intValue());
    }

    @Test
    public void drillOnACellGivesItsSourceRowsAndTheirKeys() {
        ReportDetails details = pivoted(false);
        PivotManager manager = (PivotManager) details.getContextInformation(PivotManager.PIVOT_MANAGER_KEY);
        List<List<Object>> grid = details.getReportData().getData();

        // row 0 = NORTH 2020, column 3 = Tea
        ReportDetails drill = manager.drillDown(grid, 0, 3);

        assertFalse(drill.isPivot());
        assertEquals(Arrays.asList(Arrays.<Object>asList("NORTH", 2020, "Tea", 10)), drill.getReportData().getData());
        assertEquals(Arrays.asList(Arrays.<Object>asList("K0")), drill.getReportData().getMasterKeysData().getKeys());
        // the grand total row of the Coffee column: every Coffee row of the source
        ReportDetails total = manager.drillDown(grid, grid.size() - 1, 2);
        assertEquals(2, total.getReportData().getData().size());
    }
}
