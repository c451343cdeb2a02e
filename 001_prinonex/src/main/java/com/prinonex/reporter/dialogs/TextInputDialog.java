/*
 * ConfirmDialog whose body is a DateFormatPopupComponent seeded with the given text through
 * onValueChanged; getResult returns that component's value when the dialog was confirmed, and null
 * otherwise.
 */
package com.prinonex.reporter.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

import com.prinonex.ui.ConfirmDialog;

public class TextInputDialog extends ConfirmDialog
{
    private DateFormatPopupComponent textPanel;
    private String text; 
    
    public TextInputDialog(Component owner, String title, String message,String text)
    {
        super(owner, title, message, false);
        this.text = text;
    }
    
    @Override
    public Component createBody()
    {
        JPanel body = new JPanel(new BorderLayout(20, 20));
        textPanel = new DateFormatPopupComponent();
        textPanel.onValueChanged(text);
        body.add(textPanel, BorderLayout.CENTER);
        return body;
    }
    @Override
    public Object getResult()
    {
        if (confirmed)
            return textPanel.getValue();
        return null;
    }
 
}
