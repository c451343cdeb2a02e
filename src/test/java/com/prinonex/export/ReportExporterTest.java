package com.prinonex.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.prinonex.common.ColumnData;
import com.prinonex.common.ReportData;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDResourceBundle;

/**
 * A small table report exported to a delimited text file (format 14) and to HTML (format 1), read back.
 */
public class ReportExporterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws IOException {
        SMDDefaults.setInstance(new SMDDefaults());
        // the bundle the server sends the client (request 5)
        SMDResourceBundle.setInstance(new SMDResourceBundle(resource("Common"), resource("Reporter"), resource("UITemplate"), empty(), "en"));
    }

    @Test
    public void delimitedTextFileHoldsHeaderAndRowsAndQuotesTheDelimiter() throws Exception {
        ReportDetails details = new ReportDetails();
        details.setName("Items");
        details.setType(2);
        ReportData data = new ReportData();
        data.setColumns(new ArrayList<ColumnData>(Arrays.asList(new ColumnData("NAME"), new ColumnData("QTY", Integer.class))));
        List<List<Object>> rows = new ArrayList<List<Object>>();
        rows.add(new ArrayList<Object>(Arrays.<Object>asList("apple", 3)));
        rows.add(new ArrayList<Object>(Arrays.<Object>asList("pe|ar \"b\"", 5)));
        data.setData(rows);
        details.setReportData(data);

        File file = new File(ReportExporter.makeTempPath(details, folder.getRoot().getAbsolutePath(), 14));
        try (OutputStream out = new FileOutputStream(file)) {
            ReportExporter.exportDetails(details, new HashMap<String, Object>(), 14, out);
        }

        assertTrue(file.getName().endsWith(".txt"));
        assertEquals("NAME|QTY\napple|3\n\"pe|ar \"\"b\"\"\"|5", new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void htmlExportWritesTheMarkedHtmlTextsAsHtml() throws Exception {
        ReportDetails details = new ReportDetails();
        details.setName("Items");
        details.setTitle("<b>Stock</b>");
        details.setType(2);
        ReportData data = new ReportData();
        data.setColumns(new ArrayList<ColumnData>(Arrays.asList(new ColumnData("NAME"), new ColumnData("QTY", Integer.class))));
        List<List<Object>> rows = new ArrayList<List<Object>>();
        rows.add(new ArrayList<Object>(Arrays.<Object>asList("apple", null)));
        data.setData(rows);
        details.setReportData(data);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ReportExporter.exportDetails(details, new HashMap<String, Object>(), 1, out);
        String html = out.toString();

        assertTrue(html, html.contains("<b>Stock</b>") && html.contains(">NAME<") && html.contains(">&nbsp;<"));
        assertTrue(html, !html.contains("SMD_REPORT_INFO") && !html.contains("&amp;nbsp;"));
    }

    @Test
    public void compositePdfExportsAMasterDetailChild() throws Exception {
        ReportDetails child = new ReportDetails();
        child.setId("11");
        child.setName("Items");
        child.setType(2);
        ReportData data = new ReportData();
        data.setColumns(new ArrayList<ColumnData>(Arrays.asList(new ColumnData("NAME"))));
        data.setData(new ArrayList<List<Object>>(Arrays.asList(new ArrayList<Object>(Arrays.<Object>asList("apple")))));
        child.setReportData(data);
        child.setDetailReport(new ReportDetails()); // a master/detail child
        ReportDetails composite = new ReportDetails();
        composite.setName("Overview");
        composite.setType(4);
        composite.setChildReportMap(new HashMap<String, ReportDetails>(java.util.Collections.singletonMap("11", child)));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ReportExporter.exportDetails(composite, new HashMap<String, Object>(), 2, out);

        assertTrue(out.toString("ISO-8859-1").startsWith("%PDF"));
    }

    /** A report whose sheet cannot be written (no name to name it by) fails its Excel export instead of saving a blank workbook. */
    @Test(expected = IOException.class)
    public void excelExportThatCannotWriteTheSheetFails() throws Exception {
        ReportDetails details = new ReportDetails();
        details.setType(2);
        ReportData data = new ReportData();
        data.setColumns(new ArrayList<ColumnData>(Arrays.asList(new ColumnData("NAME"))));
        data.setData(new ArrayList<List<Object>>(Arrays.asList(new ArrayList<Object>(Arrays.<Object>asList("apple")))));
        details.setReportData(data);

        ReportExporter.exportDetails(details, new HashMap<String, Object>(), 6, new ByteArrayOutputStream());
    }

    private static InputStream[] resource(String name) throws IOException {
        File root = new File(System.getProperty("basedir", System.getProperty("user.dir")));
        return new InputStream[] { new FileInputStream(new File(root, "005_server/src/main/webapp/resources/" + name + ".properties")) };
    }

    private static InputStream[] empty() {
        return new InputStream[] { new ByteArrayInputStream(new byte[0]) };
    }
}
