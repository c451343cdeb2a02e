/*
 * Lets the user email a report from a modal dialog. The constructor builds the form and loadFields
 * fills it from the report definition and the signed-in user. The OK button runs send, which
 * checks the recipients and exports the report into memory unless the chosen type is a link. It
 * then zips the bytes or replaces them with a link message, compresses them and passes a
 * positional parameter list to ReportDataAccess.sendEmail. The reportId field is resolved from the
 * report when it is -1, and send may overwrite it for the zip and link types.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.DataFormatException;
import com.prinonex.common.Parameter;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.UserInfo;
import com.prinonex.common.Utils;
import com.prinonex.export.ExportManager;
import com.prinonex.export.ReportExporter;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.ui.AutoCompleteTextField;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.LabeledTextField;
import com.prinonex.ui.OptionCatalog;
import com.prinonex.ui.IconLoader;
import com.prinonex.ui.UndoableTextArea;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Insets;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class EmailDialog extends JDialog {
    private AutoCompleteTextField toField;
    private AutoCompleteTextField ccField;
    private AutoCompleteTextField bccField;
    private LabeledTextField subjectField;
    private JComboBox emailTypeCombo;
    private UndoableTextArea messageArea;
    private JLabel emailTypeLabel;
    private ReportComponent reportEntry;
    private int reportId = -1;
    /**
     * -1 means the caller forced no type, so loadFields takes it from the report definition; a
     * forced 4 hides the type selector.
     */
    private int emailType = -1;
    /**
     * Passed on to ExportManager.exportToStream; this class never inspects it.
     */
    private Object parameters;

    /**
     * Leaves the email type unforced (-1).
     */
    public EmailDialog(Component parent, ReportComponent reportEntry, int reportId, Object parameters) {
        this(parent, reportEntry, reportId, parameters, -1);
    }

    /**
     * initComponents must run before loadFields, which writes into the fields it creates. A
     * reportId of -1 defers the output format to the report's own setting at send time.
     */
    public EmailDialog(Component parent, ReportComponent reportEntry, int reportId, Object parameters, int emailType) {
        super(IconLoader.getParentFrame(parent), true);
        this.reportEntry = reportEntry;
        this.reportId = reportId;
        this.parameters = parameters;
        this.emailType = emailType;

        setTitle(SMDResourceBundle.getInstance().getTitle("EmailClient") + " - "
                + reportEntry.getReportDetails().getName());
        setLocation(200, 200);
        setSize(500, 400);
        initComponents();
        loadFields();
    }

    /**
     * The subject defaults to the report name and CC to the signed-in user's own email address.
     */
    protected void loadFields() {
        ReportDetails details = reportEntry.getReportDetails();
        String name = details.getName();
        subjectField.setText(name);

        UserInfo info = ApplicationContext.getInstance().getUserInfo();
        ccField.setText(info.getEmail());

        // The combo holds labels, so each code is turned into its label through the EMAIL_TYPES
        // catalog before selecting. A forced type wins. Otherwise a definition type of 2 is shown
        // as code 1, so a definition of 2 selects the label of "1", and any other code is shown as
        // is.
        if (emailType != -1) {
            emailTypeCombo.setSelectedItem(OptionCatalog.toLabel("EMAIL_TYPES", String.valueOf(emailType)));

        } else if (String.valueOf(2).equals(
                String.valueOf(details.getGeneralReportDefinition().getEmailType()))) {
            emailTypeCombo.setSelectedItem(OptionCatalog.toLabel("EMAIL_TYPES", String
                    .valueOf(1)));
        } else {
            emailTypeCombo.setSelectedItem(OptionCatalog.toLabel("EMAIL_TYPES", String.valueOf(details
                    .getGeneralReportDefinition().getEmailType())));
        }
        // All three address fields complete from the same remembered address list kept in the
        // preferences.
        toField.addCompletions(ReporterPreferences.getInstance().getEmailList());
        ccField.addCompletions(ReporterPreferences.getInstance().getEmailList());
        bccField.addCompletions(ReporterPreferences.getInstance().getEmailList());
        // A forced type 4 hides the selector so the type cannot change. In every other case the
        // code-4 entry is removed, so that type is reachable only when a caller forces it.
        if(emailType == 4) {
        	emailTypeCombo.setVisible(false);
        	emailTypeLabel.setVisible(false);
        }else {
        	emailTypeCombo.setVisible(true);
        	emailTypeLabel.setVisible(true);
            emailTypeCombo.removeItem(OptionCatalog.toLabel("EMAIL_TYPES", String.valueOf(4)));	
        }
        
    }

    /**
     * Builds the form once: labels sit in the first grid column and each input spans the next two,
     * with the message area on its own row spanning all three.
     */
    protected void initComponents() {
        JPanel pnl = new JPanel();

        JLabel toLabel = new JLabel(SMDResourceBundle.getInstance().getLabel(
                "EmailClient.to"));
        toField = new AutoCompleteTextField(200, 22, true);

        JLabel ccLabel = new JLabel(SMDResourceBundle.getInstance().getLabel(
                "EmailClient.cc"));
        ccField = new AutoCompleteTextField(200, 22, true);

        JLabel bccLabel = new JLabel(SMDResourceBundle.getInstance().getLabel(
                "EmailClient.bcc"));
        bccField = new AutoCompleteTextField(200, 22, true);

        JLabel subjectLabel = new JLabel(SMDResourceBundle.getInstance().getLabel(
                "EmailClient.subject"));
        subjectField = new LabeledTextField(200, 22);

        emailTypeLabel = new JLabel(SMDResourceBundle.getInstance().getLabel(
                "EmailClient.EmailType"));
        emailTypeCombo = new JComboBox(new DefaultComboBoxModel(OptionCatalog
                .getLabels("EMAIL_TYPES")));

        JLabel messageLabel = new JLabel(SMDResourceBundle.getInstance().getLabel(
                "EmailClient.message"));
        messageArea = new UndoableTextArea();

        // Only the top row gets larger top insets. The message scroll pane is the one item whose
        // two weight arguments are both non-zero, so it takes up extra dialog space.
        GridItem[] items = { 
        		new GridItem(toLabel, 0, 0, 1, 1, 0.0, 0.0, 17, 0, new Insets(10, 5, 5,5), 0, 0),
                new GridItem(toField, 1, 0, 2, 1, 1.0, 0.0, 10, 2, new Insets(10, 5, 5,5), 0, 0), 
                new GridItem(ccLabel, 0, 1, 1, 1, 0.0, 0.0, 17, 0, GridItem.FORM_INSETS, 0, 0),
                new GridItem(ccField, 1, 1, 2, 1, 1.0, 0.0, 10, 2, GridItem.FORM_INSETS, 0, 0), 
                new GridItem(bccLabel, 0, 2, 1, 1, 0.0, 0.0, 17, 0, GridItem.FORM_INSETS, 0, 0),
                new GridItem(bccField, 1, 2, 2, 1, 1.0, 0.0, 10, 2, GridItem.FORM_INSETS, 0, 0), 
                new GridItem(subjectLabel, 0, 3, 1, 1, 0.0, 0.0, 17, 0, GridItem.FORM_INSETS, 0, 0),
                new GridItem(subjectField, 1, 3, 2, 1, 1.0, 0.0, 10, 2, GridItem.FORM_INSETS, 0, 0), 
                new GridItem(emailTypeLabel, 0, 4, 1, 1, 0.0, 0.0, 17, 0, GridItem.FORM_INSETS, 0, 0),
                new GridItem(emailTypeCombo, 1, 4, 2, 1, 1.0, 0.0, 10, 2, GridItem.FORM_INSETS, 0, 0), 
                new GridItem(messageLabel, 0, 5, 1, 1, 0.0, 0.0, 17, 0, GridItem.FORM_INSETS, 0, 0),
                new GridItem(new JScrollPane(messageArea), 0, 6, 3, 3, 1.0, 1.0, 10, 1, GridItem.FORM_INSETS, 0, 0), };

        GridItem.addItems(pnl, items);

        // OK sends, Cancel only hides the dialog, and the no-button callback does nothing.
        ButtonBar pnl2 = new ButtonBar(new ButtonBar.ButtonBarListener() {
            public void onOk() {
                send();
            }

            public void onCancel() {
                setVisible(false);
            }

            public void onNo() {
            }
        }, true, SMDResourceBundle.getInstance().getCommonString("ok.label"),
                true, SMDResourceBundle.getInstance().getCommonString("cancel.label"), false, null);
        // Enter in the dialog triggers OK and therefore send.
        getRootPane().setDefaultButton(pnl2.getOkButton());
        getContentPane().add(pnl, BorderLayout.CENTER);
        getContentPane().add(pnl2, BorderLayout.SOUTH);
    }

    /**
     * On success it hides the dialog. On an IO, data-format or server error it logs the error,
     * shows the message over the report component and leaves the dialog open for another try.
     */
    protected void send() {
        
        // check for input
        if (Utils.checkNullEmpty(toField.getText()) && Utils.checkNullEmpty(ccField.getText())
                && Utils.checkNullEmpty(bccField.getText())) {
            // At least one of To, CC or BCC must be non-blank, so a single BCC address is enough.
            IconLoader.showMessage(this, SMDResourceBundle.getInstance().getMessage("EmailClient.EmptyToCcField"));
            return;
        }
        
        // The selected label is mapped back to its catalog code and parsed as an int.
        int type = Integer.parseInt(OptionCatalog.toCode("EMAIL_TYPES", (String)emailTypeCombo.getSelectedItem()));
        
        // sending the report as a link needs the user's confirmation
            if (type == 4 && IconLoader.askYesNo(this, SMDResourceBundle.getInstance().getMessage("EmailClient.LinkWarn")) != JOptionPane.YES_OPTION)
                return;

        // The finally block puts the default cursor back on every path through the try, including
        // the caught errors.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            ReportDetails report = reportEntry.getReportDetails();

            // A -1 id is replaced by the report's output format code, and the new value is kept in
            // the field.
            if (reportId == -1) {
                reportId = ReportUtils.getOutputFormatCode(report);
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] content = null;
            
            // Only non-link types export the report; for type 4, content stays null until the link
            // message replaces it. Closing a ByteArrayOutputStream has no effect, so toByteArray
            // still returns the written bytes.
            if (type != 4) {
                ExportManager.getInstance().exportToStream(reportEntry, reportId, parameters, out);
                out.close();
                content = out.toByteArray();
            }

            StringBuilder messageToSend = new StringBuilder(Utils.getString(messageArea.getText()));
            
            // for report link - append the report parameters to the message sent
            if (type == 4) {
                // Parameters are listed in definition order and looked up by their upper-cased
                // name. For example, a parameter "region" with value EU adds "REGION=EU<br>". The
                // heading line is added only when there is at least one parameter.
                List params = report.getParameters();
                Map values = report.getParameterValueMap();
                String lineBreak = "<br>";
                
                if (params.size() > 0) {
                    messageToSend.append(lineBreak).append(SMDResourceBundle.getInstance().getLabel("parametersTab")).append(lineBreak);
                }
                
                for (int i = 0; i < params.size(); i++) {
                    String name = ((Parameter) params.get(i)).getName().toUpperCase();
                    Object value = values.get(name);
                    messageToSend.append(name).append("=").append(value.toString()).append(lineBreak);
                }
            }

            // The file name is built from the report, the output id and the current parameter
            // values, before type 3 or 4 can change reportId.
            String fileName = ReportExporter.buildFileNameForType(report, reportId, report
                    .getParameterValueMap());
            // Type 3 zips the exported bytes under the plain file name, renames the attachment
            // with a .zip name built from the parameters, and sends 12 as the output id.
            if (type == 3) {
                String n = fileName;
                fileName = ReportExporter.buildFileNameWithParams(report, ".zip", report
                        .getParameterValueMap());
                content = Utils.zipFile(n, content);
                reportId = 12;
            } 
            else if (type == 4) {
                
                // The link's base address is the applet's document URL.
                String url = ApplicationContext.getInstance().getReportState().getApplet()
                        .getDocumentBase().toString();
                
                // The query string is cut off, then a trailing Admin/ segment is dropped. For
                // example, ".../app/Admin/?x=1" becomes ".../app/Admin/" and then ".../app/".
                int index = url.indexOf("?");
                if (index != -1) {
                    url = url.substring(0, index);
                }
                if (url.endsWith("/Admin/") || url.endsWith("/admin/"))
                    url = url.substring(0, url.length() - 6);

                // The user's message, including the parameter list, is appended after the
                // template is formatted, so its text is kept as written.
                String message = MessageFormat.format(SMDResourceBundle.getInstance()
                        .getMessage("LinkReportEmail"), new Object[] { url, report.getUniqueIdentifier(),
                        report.getName() }) + messageToSend;
                // The formatted text becomes the content, encoded with the platform default
                // charset, and the id sent changes to 1.
                content = message.getBytes();
                reportId = 1;
            }

            // Compression runs last, after any zipping, on whatever content the chosen type
            // produced.
            if (content != null)
                content = Utils.compress(content);

            // sendEmail reads this list by position: sender address, To list, CC list, BCC list,
            // type code as text, subject, message, file name, output id as text, content bytes,
            // report id. Nothing is keyed by name, so the order must be kept.
            List params = new ArrayList();
            params.add(ApplicationContext.getInstance().getUserInfo().getEmail());

            List toEmails = Utils.separateEmails(toField.getText());
            params.add(toEmails);

            List ccEmails = Utils.separateEmails(ccField.getText());
            params.add(ccEmails);

            params.add(Utils.separateEmails(bccField.getText()));

            params.add(String.valueOf(type));
            params.add(subjectField.getText());
            params.add(messageToSend.toString());
            params.add(fileName);
            params.add(String.valueOf(reportId));
            params.add(content);
            params.add(report.getId());
            
            // Only To and CC addresses are remembered for completion; BCC addresses are not added.
            // The list is written out only when ReporterPreferences.save runs.
            ReporterPreferences.getInstance().addEmails(toEmails);
            ReporterPreferences.getInstance().addEmails(ccEmails);

            // The string returned by sendEmail is shown to the user as is before the dialog hides.
            IconLoader.showMessage(this, ReportDataAccess.getInstance().sendEmail(params));
            setVisible(false);
            ClientLogger.logMessage("email Ends");

        } catch (IOException ex) {
            // Errors are shown over the report component rather than this dialog, which stays
            // visible.
            ClientLogger.logException(ex);
            IconLoader.showMessage(reportEntry.getComponent(), ex.getMessage());
        } catch (DataFormatException ex) {
            ClientLogger.logException(ex);
            IconLoader.showMessage(reportEntry.getComponent(), ex.getMessage());
        } catch (ServerException ex) {
            ClientLogger.logException(ex);
            IconLoader.showMessage(reportEntry.getComponent(), ex.getMessage());
        }

        finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

        }

    }
}
