/*
 * Fetches a license page as HTML from the server's base URL and shows it in a read-only pane above
 * an accept check box. The button bar from createButtonPanel starts with its primary button
 * disabled, and the check box listener set up in createContent turns it on and off with each
 * toggle, so ticking the box is the only way to enable it.
 */
package com.prinonex.admin;

import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;
import com.prinonex.backup.ClientLogger;
import com.prinonex.ui.AbstractConfigDialog;
import com.prinonex.ui.BasePanel;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.CheckBoxField;
import com.prinonex.ui.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class LicenseAgreementDialog extends AbstractConfigDialog<Object> {
    private JPanel contentPanel;
    private CheckBoxField acceptCheckBox;

    public LicenseAgreementDialog(Component parent) {
        super(parent, SMDResourceBundle.getInstance().getTitle("LicenseAgreementDialog"));
        this.setSize(900, 600);
        this.setLocation(100, 100);
    }

    protected Component createContent() {
        BasePanel basePanel = new BasePanel();

        JEditorPane editorPane = new JEditorPane();
        editorPane.setEditable(false);
        editorPane.setContentType("text/html");
        editorPane.setBackground(Color.white);

        // Load license HTML
        editorPane.setText(loadLicenseText());
        // Moves the caret back to the start so the scroll pane opens at the top of the license
        // instead of wherever setting the text left it.
        editorPane.setCaretPosition(0);
        JScrollPane scrollPane = new JScrollPane(editorPane);

        acceptCheckBox = new CheckBoxField("LicenseAgreementDialog.accept");
        acceptCheckBox.setFont(acceptCheckBox.getFont().deriveFont(Font.BOLD));

        acceptCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // Follows the check box on every toggle, so unticking disables the primary button
                // again.
                buttonPanel.getPrimaryButton().setEnabled(acceptCheckBox.isSelected());
            }
        });

        basePanel.add(scrollPane, BorderLayout.CENTER);
        basePanel.add(acceptCheckBox, BorderLayout.SOUTH);

        return basePanel;
    }

    @Override
    protected ButtonBar createButtonPanel() {
        ButtonBar buttonBar = super.createButtonPanel();
        // Disabled here so the dialog cannot be confirmed until the accept box is ticked.
        buttonBar.getPrimaryButton().setEnabled(false);

        return buttonBar;
    }

    /**
     * Appends a slash only when the base URL lacks one, so a base ending in "/app" or "/app/" both
     * yield "/app/license.html". The whole response is read and decoded as UTF-8; on an
     * IOException the error is logged and shown to the user, and null is returned.
     */
    private String loadLicenseText() {
        String url = AdminContext.getInstance().getServer().getUrlString();
        if (!url.endsWith("/"))
            url += "/";
        byte [] page = null;
        String licenseStr = null;

        try {
            InputStream instr = (new URL(url + "license.html").openStream());
            page = Utils.readInputStream(instr);
            licenseStr = new String(page, "UTF-8");
        } catch (IOException e) {
            ClientLogger.logException(e);
            DialogUtils.showError(parent, e.getMessage());
        }

        return licenseStr;
    }
}
