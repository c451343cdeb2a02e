/*
 * Modal dialog that edits a ReportComment: editComment loads the given comment's text and location
 * into a text area and three radio buttons, shows the dialog, and returns what the buttons stored
 * once it is hidden. OK builds a new ReportComment from the text and the selected button's action
 * command, Clear empties the text and then does the same, and Cancel stores null. Location travels
 * as the codes 1, 2 and -1 that buildUI sets as action commands, so editComment and confirm must
 * agree with those values.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.common.ReportComment;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.IconLoader;
import com.prinonex.ui.UndoableTextArea;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

public class CommentDialog extends JDialog
{   
    private JComponent owner;
    private UndoableTextArea commentArea;
    /**
     * Value that editComment returns after the dialog is hidden: confirm sets it to a new comment
     * and dismiss sets it to null.
     */
    private ReportComment result;
    private ButtonGroup locationGroup;
    private JRadioButton topButton;
    private JRadioButton bottomButton;
    private JRadioButton noneButton;
    
    public CommentDialog(JComponent owner)
    {
        // Built modal on the frame that IconLoader.getParentFrame finds for owner; buildUI must
        // run before anything else because it creates the text area and buttons that editComment
        // later fills.
        super(IconLoader.getParentFrame(owner), true);
        this.owner = owner;
        buildUI();
        setTitle(SMDResourceBundle.getInstance().getTitle("CommentDialog"));
        setSize(600, 175);
        setLocationRelativeTo(ReportPeer.getInstance().getParentComponent());
    }
    
    public ReportComment editComment(ReportComment reportComment)
    {
        // A null comment opens an empty editor with Top chosen; otherwise the text is copied, and
        // location 1 picks Top, 2 picks Bottom, and any other value, including -1, picks None.
        if (reportComment == null)
        {
            commentArea.setText(null);
            topButton.setSelected(true);
        }
        else
        {
            commentArea.setText(reportComment.getText());
            if (reportComment.getLocation() == 1)
                topButton.setSelected(true);
            else if (reportComment.getLocation() == 2)
                bottomButton.setSelected(true);
            else
                noneButton.setSelected(true);
        }
        
        IconLoader.showDialogVisible(owner, this);
        return result;
    }
        
    public void buildUI()
    {
        JPanel mainPanel = new JPanel(new BorderLayout());
        commentArea = new UndoableTextArea();
        JScrollPane commentScroll = new JScrollPane(commentArea);
        
        JPanel optionPanel = new JPanel(new GridLayout(4, 1));
        optionPanel.setBorder(new TitledBorder(SMDResourceBundle.getInstance()
                                               .getLabel("CommentDialog.location")));
        
        //location group
        locationGroup = new ButtonGroup();
        topButton = new JRadioButton(SMDResourceBundle.getInstance()
                                     .getLabel("CommentDialog.top"));
        topButton.setSelected(true);
        // Action commands hold the location codes as strings; confirm parses the selected one
        // back, so with Bottom selected the result gets location 2.
        topButton.setActionCommand(String.valueOf(1));
        locationGroup.add(topButton);
        optionPanel.add(topButton);
        
        bottomButton = new JRadioButton(SMDResourceBundle.getInstance()
                                        .getLabel("CommentDialog.bottom"));
        bottomButton.setActionCommand(String.valueOf(2));
        locationGroup.add(bottomButton);
        optionPanel.add(bottomButton);
        
        noneButton = new JRadioButton(SMDResourceBundle.getInstance()
                                      .getLabel("CommentDialog.none"));
        noneButton.setActionCommand(String.valueOf(-1));
        locationGroup.add(noneButton);
        optionPanel.add(noneButton);
                
        //position
        mainPanel.add(commentScroll, BorderLayout.CENTER);
        mainPanel.add(optionPanel, BorderLayout.EAST);
        
        //button panel
        ButtonBar buttonPanel = new ButtonBar(new ButtonBar.ButtonBarListener()
        {
            public void onOk()
            {
                confirm();
            }
            
            public void onCancel()
            {
                dismiss();
            }
            
            // The Clear button still confirms: the result is a comment with the emptied text and
            // the currently selected location, not null.
            public void onNo()
            {
                commentArea.setText(null);
                confirm();
            }
        },
        true, SMDResourceBundle.getInstance().getCommonString("ok.label"),
        true, SMDResourceBundle.getInstance().getCommonString("cancel.label"),
        true, SMDResourceBundle.getInstance().getCommonString("clear.label"));
        getRootPane().setDefaultButton(buttonPanel.getOkButton());
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }
    
    protected void confirm()
    {
        String text = commentArea.getText();
        // getSelection has a value here because Top is selected at build time and editComment
        // always selects one of the three buttons.
        result = new ReportComment(text, Integer.parseInt(
                                locationGroup.getSelection().getActionCommand()));
        setVisible(false);
    }
    
    private void dismiss()
    {
        result = null;
        setVisible(false);
    }
}
