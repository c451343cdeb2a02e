package com.prinonex.admin;

import java.awt.Component;

/**
 * A text field that the function menus write into: the component their dialogs open over, and
 * the insertion of the chosen text.
 */
public interface ReportContext {

	Component getParentComponent();

	void insertText(String text);
}
