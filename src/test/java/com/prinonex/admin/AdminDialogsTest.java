package com.prinonex.admin;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.jidesoft.wizard.DefaultWizardPage;
import com.prinonex.admin.config.SmsConfigPanel;
import com.prinonex.admin.wizard.AbstractWizardDialog;
import com.prinonex.common.ReportUser;
import com.prinonex.common.SMDConfigData;
import com.prinonex.common.SMSConfiguration;
import com.prinonex.server.ClientSetup;
import com.prinonex.server.JettyTestServer;
import com.prinonex.ui.ResultTableHelper;

/**
 * Admin client panels and dialogs against the web application in an embedded Jetty.
 */
public class AdminDialogsTest {

    @ClassRule
    public static JettyTestServer server = new JettyTestServer();

    private static AdminServerClient admin;

    @BeforeClass
    public static void logIn() throws Exception {
        admin = ClientSetup.loginAdmin(server);
        AdminServerClient.setInstance(admin);
        for (String[] name : new String[][] { { "ZED", "Adams" }, { "ABE", "Young" }, { "MIA", "Brown" } }) {
            ReportUser user = new ReportUser();
            user.setLoginId(name[0]);
            user.setFirstName(name[0]);
            user.setLastName(name[1]);
            user.setPassword("secret");
            user.setUserType(true, false, false);
            user.setGroups(new ArrayList<String>(Arrays.asList("ALL USERS")));
            admin.setReportUserControl("InsertControlType", name[0], user);
        }
    }

    private static JTable table(Component c) {
        if (c instanceof JTable && ((JTable) c).getColumnCount() >= 3)
            return (JTable) c;
        if (c instanceof Container)
            for (Component k : ((Container) c).getComponents())
                if (table(k) != null)
                    return table(k);
        return null;
    }

    /** After a sort by last name, the row the user selects and the row set for a login both match what is shown. */
    @Test
    public void sortedUserTableSelectsAndReturnsTheUserShown() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            UserSelectPanel panel = new UserSelectPanel();
            JTable table = table(panel.getComponent());
            ((ResultTableHelper) table.getModel()).setSortColumn(2, false);
            for (int row = 0; row < table.getRowCount(); row++) {
                table.setRowSelectionInterval(row, row);
                assertEquals(table.getValueAt(row, 0), panel.getValue());
                panel.onValueChanged(table.getValueAt(row, 0));
                assertEquals(row, table.getSelectedRow());
            }
        });
    }

    /** The pages a wizard's createPages adds are the pages of the dialog. */
    @Test
    public void wizardHasThePagesItsCreatePagesAdds() throws Exception {
        AbstractWizardDialog wizard = new AbstractWizardDialog(null, "Wizard") {
            protected void createPages() {
                pageList.append(new DefaultWizardPage("Page", "", null));
            }
        };
        assertEquals(1, wizard.getPageList().getPageCount());
        wizard.dispose();
    }

    /** Saving the SMS tab with a URL and no country code keeps the default code. */
    @Test
    public void smsSettingsAreSavedWithoutCountryCode() throws Exception {
        SMDConfigData config = admin.getConfig();
        SmsConfigPanel panel = new SmsConfigPanel();
        panel.load(config);
        Field url = SmsConfigPanel.class.getDeclaredField("urlField");
        url.setAccessible(true);
        ((JTextField) url.get(panel)).setText("http://sms.example/send");

        panel.save(config);

        SMSConfiguration sms = config.getSMDConfiguration().getDefaultEnvironment().getSmsConfiguration();
        assertEquals("http://sms.example/send", sms.getUrl());
        assertEquals(61, sms.getSmsDefaultCountryCode());
    }
}
