// Stand-in for the commercial JIDE search class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.search;

import javax.swing.text.JTextComponent;

/**
 * Finds and replaces text in one text component, searching forward from the caret and wrapping at the end.
 */
public class FindAndReplace {
    private final JTextComponent target;
    private boolean replace;

    public FindAndReplace(final JTextComponent target) {
        this.target = target;
    }

    /** Whether the replace part (replace text, Replace, Replace All) is offered. */
    public void setReplace(final boolean replace) {
        this.replace = replace;
    }

    boolean isReplace() {
        return this.replace;
    }

    /** Selects the next occurrence after the caret (wrapping); false if there is none. */
    boolean findNext(final String find, final boolean matchCase) {
        if (find == null || find.length() == 0) {
            return false;
        }
        final String text = matchCase ? this.target.getText() : this.target.getText().toLowerCase();
        final String what = matchCase ? find : find.toLowerCase();
        int at = text.indexOf(what, this.target.getSelectionEnd());
        if (at < 0) {
            at = text.indexOf(what);
        }
        if (at < 0) {
            return false;
        }
        this.target.select(at, at + what.length());
        return true;
    }

    /** Replaces the selection if it is an occurrence, then selects the next one; false if none is left. */
    boolean replaceNext(final String find, final String with, final boolean matchCase) {
        final String selected = this.target.getSelectedText();
        if (selected != null && (matchCase ? selected.equals(find) : selected.equalsIgnoreCase(find))) {
            this.target.replaceSelection(with);
        }
        return findNext(find, matchCase);
    }

    /** Replaces every occurrence; returns how many. */
    int replaceAll(final String find, final String with, final boolean matchCase) {
        if (find == null || find.length() == 0) {
            return 0;
        }
        final String text = this.target.getText();
        final String hay = matchCase ? text : text.toLowerCase();
        final String what = matchCase ? find : find.toLowerCase();
        final StringBuilder sb = new StringBuilder();
        int count = 0;
        int from = 0;
        for (int at = hay.indexOf(what); at >= 0; at = hay.indexOf(what, from)) {
            sb.append(text, from, at).append(with);
            from = at + what.length();
            count++;
        }
        if (count > 0) {
            sb.append(text.substring(from));
            this.target.setText(sb.toString());
        }
        return count;
    }
}
