package com.prinonex.server.reporter;

import static com.prinonex.server.ClientSetup.as;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.prinonex.admin.AdminServerClient;
import com.prinonex.common.BroadCastMessage;
import com.prinonex.common.FilterTreatment;
import com.prinonex.common.FilterTreatmentData;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.ReportTreatment;
import com.prinonex.common.SMDNoteAttachment;
import com.prinonex.common.SMDReportNote;
import com.prinonex.common.ServerException;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.server.ClientSetup;
import com.prinonex.server.JettyTestServer;

/**
 * The state the reporter client keeps on the server (ReportServlet): treatments, preferences,
 * favourites, the report search by unique identifier, note attachments and broadcast messages.
 */
public class ReportStateJobsTest {

    private static final String DATA_URL = "jdbc:hsqldb:mem:statedata";

    @ClassRule
    public static JettyTestServer server = new JettyTestServer();

    private static AdminServerClient admin;
    private static ReportDataAccess reporter;
    private static String dataSourceId;

    @BeforeClass
    public static void setUp() throws Exception {
        ClientSetup.execute(DATA_URL, "CREATE TABLE SALES (PRODUCT VARCHAR(20), AMOUNT INTEGER)",
                "INSERT INTO SALES VALUES ('Tea', 10)");
        admin = ClientSetup.loginAdmin(server);
        reporter = ClientSetup.loginReporter(server, ApplicationContext.create(null, null));
        dataSourceId = ClientSetup.createDataSource(admin, "Sales", DATA_URL);
    }

    private static String createReport(String name, String uniqueIdentifier) throws ServerException {
        return ClientSetup.createReport(admin, name, uniqueIdentifier, "SELECT PRODUCT, AMOUNT FROM SALES", dataSourceId);
    }

    @Test
    public void treatmentIsSavedListedAndDeleted() throws Exception {
        String reportId = createReport("Filtered sales", null);
        FilterTreatmentData data = new FilterTreatmentData();
        data.setFilterText("AMOUNT > 5");
        FilterTreatment treatment = new FilterTreatment();
        treatment.setTreatmentName("Big amounts");
        treatment.setFilterTreatmentData(data);

        String id = (String) as(reporter).setReportTreatment("InsertControlType", reportId, treatment);
        assertNotNull(id);
        List<ReportTreatment> listed = reporter.getTreatments(reportId);
        assertEquals(1, listed.size());
        assertEquals("Big amounts", listed.get(0).getTreatmentName());
        assertEquals("ADMIN", listed.get(0).getUser());
        ReportTreatment[] byId = reporter.getTreatmentsByIds(new String[] { id });
        assertEquals("AMOUNT > 5", ((FilterTreatment) byId[0]).getFilterTreatmentData().getFilterText());

        reporter.deleteTreatment(id);
        assertTrue(reporter.getTreatments(reportId).isEmpty());
    }

    @Test
    public void preferenceIsSavedAndReadBack() throws Exception {
        as(reporter).savePreference("STATE_TEST_KEY", "blue");

        assertEquals("blue", reporter.getPreference("STATE_TEST_KEY"));
    }

    @Test
    public void favouriteIsAddedListedAndRemoved() throws Exception {
        String reportId = createReport("Favourite sales", null);

        assertNull(as(reporter).setFavoriteType(1, reportId, "InsertControlType"));
        assertEquals("DUPLICATE", reporter.setFavoriteType(1, reportId, "InsertControlType"));
        assertEquals(Arrays.asList(reportId), reporter.setFavoriteType(1, null, "ReadControlType"));

        reporter.setFavoriteType(1, reportId, "DeleteControlType");
        assertTrue(((List<?>) reporter.setFavoriteType(1, null, "ReadControlType")).isEmpty());
    }

    @Test
    public void reportIsFoundByItsUniqueIdentifier() throws Exception {
        String reportId = createReport("Coded sales", "SALES-001");

        String[][] found = as(reporter).getUniqueIdentifiers(Arrays.asList("SALES-001", "NO-SUCH-CODE"));

        assertArrayEquals(new String[] { reportId, "Coded sales" }, found[0]);
        assertArrayEquals(new String[] { null, null }, found[1]);
    }

    @Test
    public void noteAttachmentsAreSavedFetchedKeptOnEditAndDeleted() throws Exception {
        String reportId = createReport("Attached sales", null);
        ReportDetails details = as(reporter).getReportDetails(reportId);
        assertFalse(reporter.isNotesAttached(details));
        // as NotesController.addNote saves a note with the file the attachment panel read
        SMDNoteAttachment file = new SMDNoteAttachment();
        file.setNew(true);
        file.setFileName("figures.txt");
        file.setFileType("txt");
        file.setAttachment("tea 10".getBytes("UTF-8"));
        SMDReportNote note = new SMDReportNote();
        note.setReportId(reportId);
        note.setUser("ADMIN");
        note.setKey1(SMDReportNote.checkParaDependencyAndCreateKey(details));
        note.setText("see the figures");
        note.setAttachments(new ArrayList<SMDNoteAttachment>(Arrays.asList(file)));
        reporter.saveReportNote(note);

        assertTrue(reporter.isNotesAttached(details));
        SMDReportNote saved = reporter.getReportNotesByKey(reportId, note.getKey1()).get(0);
        String attachmentId = saved.getAttachments().get(0).getId();
        SMDNoteAttachment fetched = reporter.getNoteAttachment(attachmentId);
        assertEquals("figures.txt", fetched.getFileName());
        assertArrayEquals("tea 10".getBytes("UTF-8"), fetched.getAttachment());

        // as NotesController.editNote saves the note with one more file
        SMDNoteAttachment second = new SMDNoteAttachment();
        second.setNew(true);
        second.setFileName("more.txt");
        second.setAttachment("coffee 20".getBytes("UTF-8"));
        saved.getAttachments().add(second);
        saved.setText("see both files");
        reporter.updateReportNote(saved);
        assertEquals(2, reporter.getReportNotesByKey(reportId, note.getKey1()).get(0).getAttachments().size());
        // the file saved before comes back as it was, not compressed once more by the update
        assertArrayEquals("tea 10".getBytes("UTF-8"), reporter.getNoteAttachment(attachmentId).getAttachment());

        reporter.deleteNoteAttachment(attachmentId);
        assertNull(reporter.getNoteAttachment(attachmentId));
        assertEquals(1, reporter.getReportNotesByKey(reportId, note.getKey1()).get(0).getAttachments().size());
    }

    @Test
    public void onlyEnabledBroadcastMessagesReachTheClient() throws Exception {
        BroadCastMessage enabled = new BroadCastMessage();
        enabled.setName("Maintenance");
        enabled.setMessage("server restarts at six");
        enabled.setStatus(1);
        BroadCastMessage disabled = new BroadCastMessage();
        disabled.setName("Old");
        disabled.setMessage("no longer shown");
        disabled.setStatus(0);
        as(admin).saveChanges(224, new ArrayList<Object>(), Arrays.asList(enabled, disabled), new ArrayList<Object>());

        // as ReportPeer.startBroadcasting reads them
        String message = as(reporter).getBroadcastMessage();

        assertEquals("Maintenance: server restarts at six", message.trim());
    }
}
