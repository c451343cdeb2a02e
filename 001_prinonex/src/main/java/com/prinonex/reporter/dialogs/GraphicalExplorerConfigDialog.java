/*
 * Modal dialog for editing a graphical explorer configuration through an embedded config panel.
 * Callers fill the panel with applyConfig, show the dialog, and read isAccepted and getConfig once
 * it hides. OK builds a config from the panel and closes only when that succeeds. Cancel closes
 * with accepted cleared.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.common.GraphicalExplorerConfig;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.IconLoader;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;

public class GraphicalExplorerConfigDialog extends JDialog
{
    private GraphicalExplorerConfigPanel configPanel;
    private GraphicalExplorerConfig config;
    private boolean accepted;

    public GraphicalExplorerConfigDialog(JComponent parent)
    {
        // The dialog is modal and owned by the frame found from the parent component; the
        // components are built here, so applyConfig works straight after construction.
        super(IconLoader.getParentFrame(parent), true);
        setTitle(SMDResourceBundle.getInstance().getTitle("GraphicalExplorerConfigDialog"));
        setSize(600, 350);
        setLocationRelativeTo(parent);
        initComponents();
    }

    public void applyConfig(GraphicalExplorerConfig config, List<String> rowFields, List<String> pivotFields){
        // A null config is replaced by a default instance before the panel is filled with the row
        // and pivot field lists.
        if (config == null){
            config = new GraphicalExplorerConfig();
        }
        configPanel.populate(config, rowFields, pivotFields);
    }

    /**
     * Initialises dialog components
     */
    public void initComponents()
    {
        configPanel = new GraphicalExplorerConfigPanel(false);
        final ButtonBar buttonPanel = new ButtonBar(new ButtonBar.ButtonBarListener() {
            public void onOk() {
                GraphicalExplorerConfigDialog.this.onOk();
            }

            public void onCancel() {
                GraphicalExplorerConfigDialog.this.onCancel();
            }

            public void onNo() {
            }
        }
                , true
                , SMDResourceBundle.getInstance().getCommonString("ok.label")
                , true
                , SMDResourceBundle.getInstance().getCommonString("cancel.label")
                , false
                , SMDResourceBundle.getInstance().getCommonString("clear.label")
        );
        // Pressing Enter triggers the OK button.
        getRootPane().setDefaultButton(buttonPanel.getOkButton());

        getContentPane().add(configPanel.getPanel(), BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }

    private void onOk()
    {
        config = configPanel.buildConfig();
        // If buildConfig returns null, the dialog stays open and accepted keeps its previous
        // value.
        if (config == null){
            return;
        }
        // The accepted config is flagged as changed before hiding, which returns control to
        // whoever showed the modal dialog.
        config.setChanged(true);
        accepted = true;
        setVisible(false);
    }

    private void onCancel()
    {
        accepted = false;
        setVisible(false);
    }

    /**
     * Reflects the last successful OK or Cancel; false until OK first succeeds.
     */
    public boolean isAccepted()
    {
        return accepted;
    }

    public GraphicalExplorerConfig getConfig()
    {
        return config;
    }
}
