package com.prinonex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class WritebackReportDefinitionTest {

    @Test
    public void encodeDecodeRoundTrip() {
        WritebackReportDefinition def = new WritebackReportDefinition();
        def.setTableName("SALES_PLAN");
        def.setInitialNumberOfRows(5);
        def.setInitialDatasource("12");
        def.setInitialSQL("select region, amount\nfrom plan where year = <<P_YEAR>>");
        List<List<String>> mappings = Arrays.asList(Arrays.asList("REGION", "Region", "String"),
                Arrays.asList("AMOUNT", "Amount", "Number"));
        def.setColumnMappings(mappings);
        def.setWritebackParameters(Arrays.asList(Arrays.asList("P_YEAR", "YEAR")));

        WritebackReportDefinition read = new WritebackReportDefinition();
        read.decode(def.encode());

        assertEquals("SALES_PLAN", read.getTableName());
        assertEquals(5, read.getInitialNumberOfRows());
        assertEquals("12", read.getInitialDatasource());
        assertEquals(def.getInitialSQL(), read.getInitialSQL());
        assertEquals(mappings, read.getColumnMappings());
        assertEquals(def.getWritebackParameters(), read.getWritebackParameters());
    }

    @Test
    public void decodeIgnoresOtherDefinitions() {
        WritebackReportDefinition read = new WritebackReportDefinition();
        read.decode(new ExternalLinkDefinition().encode());
        assertNull(read.getTableName());
    }
}
