/*
 * Collects report parameter values in a modal dialog and keeps them for the caller. The
 * constructor builds a ParameterPanel, places it above an OK/Cancel ButtonBar and sizes the window
 * by how many parameters the panel shows. Showing the modal dialog blocks until onOk or onCancel
 * hides it, so the constructor returns only after the user has chosen. getSelectedValues then
 * returns the panel's values after OK, or null after Cancel.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.common.MasterKeyDetails;
import com.prinonex.common.Parameter;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.ui.ButtonBar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class ParameterSelectionDialog extends JDialog
{

    public ParameterSelectionDialog(Component parent, List<Parameter> parameters, String owner, Map<String, Object> lovCache, MasterKeyDetails masterKeys,
            Map<String, Object> parameterValues, int timeoutSeconds, boolean modal, boolean importantOnly)
    {
        super(JOptionPane.getFrameForComponent(parent), true);
        setTitle(SMDResourceBundle.getInstance().getTitle("ParameterSelectionDialog"));
        parameterPanel = new ParameterPanel(this, parameters, owner, lovCache, masterKeys, timeoutSeconds, modal, importantOnly);
        // buildPanel fills the panel from any existing values and returns how many parameters it
        // shows; that count decides both the sizing and whether the dialog appears at all.
        int visibleParameterCount = parameterPanel.buildPanel(parameterValues);
        ButtonBar buttonPanel = new ButtonBar(new ButtonBar.ButtonBarListener()
        {
            public void onOk()
            {
                ParameterSelectionDialog.this.onOk();
            }

            public void onNo()
            {
            }

            public void onCancel()
            {
                ParameterSelectionDialog.this.onCancel();
            }


        }
, true, SMDResourceBundle.getInstance().getCommonString("ok.label"), true, SMDResourceBundle.getInstance().getCommonString("cancel.label"), false, null);
        
        getRootPane().setDefaultButton(buttonPanel.getOkButton());        
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        getContentPane().add(parameterPanel, BorderLayout.CENTER);
        // Up to 20 visible parameters get their natural packed size; more than that get a fixed
        // 800x400 window instead of growing with the list.
        if(visibleParameterCount <= 20)
            pack();
        else
            setSize(800, 400);
        setLocationRelativeTo(parent);
        // With no visible parameters the dialog is never shown: onOk runs at once and reads the
        // values from the panel, so the caller still gets a result without seeing a window.
        if(visibleParameterCount > 0)
            setVisible(true);
        else
            onOk();
    }

    public Map<String, Object> getSelectedValues()
    {
        return selectedValues;
    }

    private void onOk()
    {
        // A null result from getValues returns early and leaves the dialog showing, so
        // selectedValues stays null until a later OK produces values.
        selectedValues = parameterPanel.getValues();
        if(selectedValues == null)
            return;
        else
            setVisible(false);
    }

    private void onCancel()
    {
        // Clearing the values makes getSelectedValues return null, which is how a caller tells
        // Cancel from OK.
        selectedValues = null;        
        setVisible(false);
    }

    private ParameterPanel parameterPanel;
    private Map<String, Object> selectedValues;
}
