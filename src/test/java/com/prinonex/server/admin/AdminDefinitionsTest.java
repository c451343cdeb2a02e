package com.prinonex.server.admin;

import static com.prinonex.server.ClientSetup.as;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.prinonex.admin.AdminFeatures;
import com.prinonex.admin.AdminServerClient;
import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.BroadCastMessage;
import com.prinonex.common.ETLTask;
import com.prinonex.common.FeatureRecord;
import com.prinonex.common.FormatMask;
import com.prinonex.common.GlobalExpression;
import com.prinonex.common.LicenseKeyDetails;
import com.prinonex.common.OpenReportItem;
import com.prinonex.common.PDFTemplate;
import com.prinonex.common.ReportTemplate;
import com.prinonex.common.ReportTemplateFactory;
import com.prinonex.common.ReportTheme;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.ServerException;
import com.prinonex.common.Timeout;
import com.prinonex.common.UserGroup;
import com.prinonex.common.UserProfile;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.server.ClientSetup;
import com.prinonex.server.JettyTestServer;

/**
 * The admin client's definition jobs on the JPA repository, each saved as its dialog saves it
 * through AdminServerClient and listed or loaded back as the dialog does.
 */
public class AdminDefinitionsTest {

    @ClassRule
    public static JettyTestServer server = new JettyTestServer();

    private static AdminServerClient admin;

    @BeforeClass
    public static void logIn() throws Exception {
        admin = ClientSetup.loginAdmin(server);
    }

    private static <T> List<T> none() {
        return new ArrayList<T>();
    }

    /**
     * GroupAdminPanel: a group with a member is inserted (231), listed (230) and read back with its
     * member; an update without members and a delete go through the same request.
     */
    @Test
    public void groupWithMemberIsSavedAndReadBack() throws Exception {
        UserGroup group = new UserGroup();
        group.setName("ADMTEST GROUP");
        group.setDescription("test group");
        group.setUsers(new ArrayList<String>(Arrays.asList("ADMIN")));

        Object error = as(admin).setGroupControl("InsertControlType", group.getName(), group);

        assertTrue(String.valueOf(error), error == null || "".equals(error));
        assertTrue(SMDUtils.getRecordIndex(admin.<UserGroup>sendListRequest(230, null), group) != -1);
        UserGroup read = (UserGroup) admin.setGroupControl("ReadControlType", group.getName(), group);
        assertEquals("test group", read.getDescription());
        assertEquals(Arrays.asList("ADMIN"), read.getUsers());

        group.setUsers(new ArrayList<String>());
        admin.setGroupControl("UpdateControlType", group.getName(), group);
        assertTrue(((UserGroup) admin.setGroupControl("ReadControlType", group.getName(), group)).getUsers().isEmpty());
        admin.setGroupControl("DeleteControlType", group.getName(), group);
        assertEquals(-1, SMDUtils.getRecordIndex(admin.<UserGroup>sendListRequest(230, null), group));
    }

    /**
     * UserProfileDialog: a profile with a feature and an expression is inserted (291), listed (290)
     * and loaded with both (292); no user has it (293).
     */
    @Test
    public void profileWithFeatureAndExpressionIsSavedAndLoaded() throws Exception {
        GlobalExpression expr = new GlobalExpression();
        expr.setType(4);
        expr.setName("ADMTEST_PROFILE_EXPR");
        expr.setValue("2");
        UserProfile profile = new UserProfile();
        profile.setName("ADMTEST PROFILE");
        profile.setDescription("test profile");
        profile.setFeatures(new ArrayList<FeatureRecord>(Arrays.asList(new FeatureRecord(0, "Print", 1))));
        profile.setExpressions(new ArrayList<GlobalExpression>(Arrays.asList(expr)));

        String id = (String) as(admin).setUserProfile("InsertControlType", profile.getId(), profile);

        UserProfile read = admin.getUserProfile(id);
        assertEquals("ADMTEST PROFILE", read.getName());
        assertEquals("Print", read.getFeatures().get(0).getName());
        assertEquals("ADMTEST_PROFILE_EXPR", read.getExpressions().get(0).getName());
        assertTrue(SMDUtils.getRecordIndex(admin.<UserProfile>sendListRequest(290, null), read) != -1);
        assertFalse(admin.isProfileUsed(id));
        assertFalse(admin.getGlobalExpressionNames().contains("ADMTEST_PROFILE_EXPR"));
    }

    /** ReportThemePanel: a default theme with a colour is inserted and read back (246) and listed (245). */
    @Test
    public void defaultThemeIsSavedAndReadBack() throws Exception {
        ReportTheme theme = new ReportTheme();
        theme.setName("ADMTEST THEME");
        theme.setDefaultTheme(true);
        theme.setOddRowColor(Color.YELLOW);

        String id = (String) as(admin).setReportThemeControl("InsertControlType", null, theme);

        ReportTheme read = (ReportTheme) admin.setReportThemeControl("ReadControlType", id, (ReportTheme) null);
        assertEquals("ADMTEST THEME", read.getName());
        assertTrue(read.isDefaultTheme());
        assertEquals(Color.YELLOW, read.getOddRowColor());
        assertTrue(SMDUtils.getRecordIndex(admin.<ReportTheme>sendListRequest(245, null), read) != -1);
        assertTrue(admin.canDeleteEntity("TH", id));
    }

    /**
     * GlobalFormatMasksDialog: the first Add on the empty list numbers the new mask 1 (278), which is
     * saved (265) and listed (266); the next new mask is numbered after it.
     */
    @Test
    public void globalFormatMaskIsSavedListedAndNumbered() throws Exception {
        FormatMask mask = new FormatMask(1, "ADMTEST_COLUMN", "#,##0.00");
        mask.setSequence(Integer.parseInt(as(admin).getNextGlobalFormatSequence()));
        assertEquals(1, mask.getSequence());

        admin.saveChanges(265, none(), Arrays.asList(mask), none());

        List<FormatMask> masks = admin.<FormatMask>sendListRequest(266, null);
        assertEquals("#,##0.00", masks.get(SMDUtils.getRecordIndex(masks, mask)).getMaskValue());
        assertEquals("2", admin.getNextGlobalFormatSequence());
    }

    /**
     * The first folder made under the tree's root (parent 1) in a fresh repository gets an id above
     * the tree's own nodes (1 root, 2 my reports, 3 power-user reports, 4 an owner), which the
     * report editor refuses as a parent.
     */
    @Test
    public void firstFolderIdIsAboveTheTreeNodeIds() throws Exception {
        AdminReportDetails folder = new AdminReportDetails();
        folder.setNewReport(true);
        folder.setType(1);
        folder.setName("ADMTEST FOLDER");
        folder.setParentRptId("1");

        String[] reply = as(admin).importReport(folder);

        assertNull(reply[0], reply[0]);
        assertEquals("5", reply[1]);
    }

    /** TimeoutsDialog: a timeout is saved (214) and listed (208). */
    @Test
    public void timeoutIsSavedAndListed() throws Exception {
        Timeout timeout = new Timeout();
        timeout.setUserName("ADMIN");
        timeout.setStartTime("08:00");
        timeout.setEndTime("18:00");
        timeout.setTimeoutWarning(5);
        timeout.setTimeoutError(10);

        as(admin).saveChanges(214, none(), Arrays.asList(timeout), none());

        List<Timeout> timeouts = admin.<Timeout>sendListRequest(208, null);
        Timeout read = timeouts.get(SMDUtils.getRecordIndex(timeouts, timeout));
        assertEquals(10, read.getTimeoutError());
    }

    /**
     * ReportTemplateMaintenancePanel: a PDF template is saved (234), listed by type (232), loaded
     * with its data (3), found unused (249) and deleted (234).
     */
    @Test
    public void reportTemplateIsSavedListedAndLoaded() throws Exception {
        PDFTemplate template = new PDFTemplate();
        template.setName("ADMTEST TEMPLATE");
        template.setDescription("test template");
        template.setData(new byte[] { 1, 2, 3 });
        template.setUpdatedDate(new java.util.Date());

        as(admin).saveChanges(234, none(), Arrays.asList(template), none());

        Map<String, String> type = new HashMap<String, String>();
        type.put("ReportTemplateType", "PDF");
        List<ReportTemplate> templates = admin.<ReportTemplate>sendListRequest(232, type);
        ReportTemplate listed = null;
        for (ReportTemplate t : templates)
            if ("ADMTEST TEMPLATE".equals(t.getName()))
                listed = t;
        ReportTemplate read = admin.getReportTemplate(listed.getId(), false);
        assertTrue(read instanceof PDFTemplate);
        assertEquals(3, read.getData().length);

        assertTrue(admin.canDeleteEntity("TM", listed.getId()));
        admin.saveChanges(234, none(), none(), Arrays.asList(listed));
        assertTrue(admin.<ReportTemplate>sendListRequest(232, type).isEmpty());
    }

    /**
     * AdminReportPeer's template choice for a report (and the package import): a new HTML template
     * file is stored (233) and loaded (3) with the updated date the report client names its cached
     * copy by.
     */
    @Test
    public void templateImportedForAReportIsStoredAndLoadedWithItsDate() throws Exception {
        ReportTemplate template = ReportTemplateFactory.getInstance().createTemplate("HTML");
        template.setName("ADMTEST HTML");
        template.setData("<html>{{A}}</html>".getBytes("UTF-8"));

        String id = as(admin).updateReportTemplate(template, true);

        ReportTemplate read = admin.getReportTemplate(id, false);
        assertEquals("ADMTEST HTML", read.getName());
        assertEquals("<html>{{A}}</html>", new String(read.getData(), "UTF-8"));
        assertNotNull(read.getUpdatedDate());
    }

    /**
     * UpdateLicenseKeyDialog without a licence key: its request (262) gets the database and the
     * message that there is no key, which the dialog shows at its size; a made-up key is refused (202).
     */
    @Test
    public void licenceDialogIsToldThereIsNoKeyAndAMadeUpKeyIsRefused() throws Exception {
        LicenseKeyDetails details = as(admin).getLicenseDetails();
        assertEquals("No licence key is stored.", details.getMessage());
        assertEquals("The licence key is not valid.", admin.activateLicense("ABCD-1234-EFGH"));
    }

    /** GlobalExpressionsPanel: an expression is saved (287), listed (288) and named (289). */
    @Test
    public void globalExpressionIsSavedAndListed() throws Exception {
        GlobalExpression expr = new GlobalExpression();
        expr.setType(4);
        expr.setName("ADMTEST_EXPR");
        expr.setValue("1+1");

        as(admin).saveChanges(287, none(), Arrays.asList(expr), none());

        List<GlobalExpression> exprs = admin.<GlobalExpression>sendListRequest(288, null);
        assertEquals("1+1", exprs.get(SMDUtils.getRecordIndex(exprs, expr)).getValue());
        assertTrue(admin.getGlobalExpressionNames().contains("ADMTEST_EXPR"));
    }

    /**
     * OpenReportDialog: the no-licence fallback has no open report, so the admin client does not
     * open the dialog; the servlet saves mappings (240, listed by 239) up to the fallback's count
     * and refuses one more by its own rule.
     */
    @Test
    public void openReportRecordsAreSwitchedOffAndCountedWithoutLicence() throws Exception {
        assertFalse(as(admin).checkLicenseValidity("1", "ADMIN").getLicenseRestrictions().isOpenReportSupported());
        List<OpenReportItem> items = new ArrayList<OpenReportItem>();
        for (int i = 1; i <= 5; i++)
            items.add(openReportItem("ADMTEST" + i));

        admin.saveChanges(240, none(), items, none());

        List<OpenReportItem> listed = admin.<OpenReportItem>sendListRequest(239, null);
        assertEquals("-1", listed.get(SMDUtils.getRecordIndex(listed, items.get(4))).getReportId());
        try {
            admin.saveChanges(240, none(), Arrays.asList(openReportItem("ADMTEST6")), none());
            fail("a sixth mapping saved");
        } catch (ServerException e) {
            assertEquals(5, e.getType());
        }
        assertEquals(5, admin.<OpenReportItem>sendListRequest(239, null).size());
    }

    private static OpenReportItem openReportItem(String level) {
        OpenReportItem item = new OpenReportItem();
        item.setReportId("-1");
        item.setLVL1(level);
        return item;
    }

    /** BroadCastMessageDialog saves an active message (224); the report client's line (111) shows it. */
    @Test
    public void broadcastMessageIsSavedAndReadByTheReportClient() throws Exception {
        BroadCastMessage message = new BroadCastMessage();
        message.setName("ADMTEST");
        message.setMessage("server stops at noon");
        message.setStatus(1);

        as(admin).saveChanges(224, none(), Arrays.asList(message), none());

        assertTrue(admin.<BroadCastMessage>sendListRequest(223, null).size() >= 1);
        ReportDataAccess reporter = ClientSetup.loginReporter(server, ApplicationContext.create(null, null));
        String line = as(reporter).getBroadcastMessage();
        as(admin);
        assertTrue(line, line.contains("ADMTEST: server stops at noon"));
    }

    /**
     * EtlTargetsDialog: with no licence the code's own fallback has no ETL, so the admin client
     * switches ETL target editing off; the servlet itself gates nothing and saves (501) and reads
     * (503, 502) a target.
     */
    @Test
    public void etlTargetsAreSwitchedOffWithoutLicenceButTheServletSavesThem() throws Exception {
        ApplicationContext context = ApplicationContext.create(null, null);
        context.setLicenseRestrictions(as(admin).checkLicenseValidity("1", "ADMIN").getLicenseRestrictions());
        assertEquals(Boolean.FALSE, AdminFeatures.getInstance().isFeatureEnabled("ETL_TARGET_UPDATE"));

        ETLTask task = new ETLTask();
        task.setName("ADMTEST ETL");
        task.setTableName("ADMTEST_TABLE");
        task.setBatchSize(100);
        String id = (String) admin.setEtlTask("InsertControlType", null, task);

        assertEquals("ADMTEST_TABLE", admin.getEtlTask(id).getTableName());
        assertTrue(SMDUtils.getRecordIndex(admin.getEtlTasks(), task) != -1);
    }
}
