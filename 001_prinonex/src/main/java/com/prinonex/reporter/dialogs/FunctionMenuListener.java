/*
 * Builds a snippet of text and inserts it into a ReportContext when a menu item fires. The text is
 * the prefix, then the keyword, then an optional quoted date-format argument, then the suffix. The
 * argument is asked for only when the listener was built with the date-format flag. In that case a
 * dialog opens, pre-filled with the pattern of the default function date format. For example,
 * prefix "[", keyword "NOW", suffix "]" and an entered "dd/MM" insert "[NOW('dd/MM')]".
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.admin.ReportContext;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FunctionMenuListener implements ActionListener {
    private String keyword;
    private ReportContext target;
    private boolean withDateFormat;
    private String prefix;
    private String suffix;

    /**
     * Passes false for the date-format flag, so this form never opens the dialog.
     */
    public FunctionMenuListener(String keyword, String prefix, String suffix, ReportContext target) {
        this(keyword, prefix, suffix, target, false);
    }

    public FunctionMenuListener(String keyword, String prefix, String suffix, ReportContext target, boolean format) {
        this.keyword = keyword;
        this.target = target;
        this.withDateFormat = format;
        this.prefix = prefix;
        this.suffix = suffix;
    }

    public void actionPerformed(ActionEvent evt) {
        String text = null;

        text = this.prefix + this.keyword;

        if (withDateFormat) {
            TextInputDialog dlg = new TextInputDialog(
                    target.getParentComponent(),
                    SMDResourceBundle.getInstance().getTitle(
                    "FunctionMenu.ChooseDateFormat"),
                    null, SMDDefaults.getInstance().
                    getSMDFunctionDateFormat().toPattern());

            // The result is read right after display() returns, and the insertion uses whatever
            // value the dialog then holds.
            dlg.display();

            // A null or empty result adds no argument at all, so the keyword appears bare between
            // prefix and suffix, as in "[NOW]".
            if (!Utils.checkNullEmpty((String) dlg.getResult()))
                text += "('" + dlg.getResult() + "')";
        }

        text += this.suffix;

        target.insertText(text);
    }
}
