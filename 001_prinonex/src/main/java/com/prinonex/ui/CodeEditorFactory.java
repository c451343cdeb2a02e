/*
 * Builds JIDE code editors for a language name, with dragging enabled and virtual space turned
 * off; the three public factory methods give the same result.
 */
package com.prinonex.ui;

import com.jidesoft.editor.CodeEditor;
import com.jidesoft.editor.CodeEditorDocumentComponent;

public final class CodeEditorFactory {
	public static final String LANGUAGE_JAVA = "Java";
	public static final String LANGUAGE_PLSQL = "PLSQL";
	public static final String LANGUAGE_HTML = "HTML";
	
	private CodeEditorFactory() {}
	
	public static CodeEditor createEditor(String language) {
		CodeEditorDocumentComponent component = new CodeEditorDocumentComponent(language);
		component.setLanguageName(language);
		// Only the editor is returned, and the factory keeps no reference to its enclosing
		// document component.
		CodeEditor codeEditor = component.getCodeEditor();
		codeEditor.setDragEnabled(true);
		codeEditor.setLineBreakStyle(1);
		codeEditor.setVirtualSpaceAllowed(false);
		return codeEditor;
	}

	/**
	 * Delegates to createEditor, so each call builds a new component and editor.
	 */
	public static CodeEditor create(String language) {
		return createEditor(language);
	}

	public static CodeEditor createCodeEditor(String language) {
		return createEditor(language);
	}
}
