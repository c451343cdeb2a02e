// Stand-in for the commercial JIDE editor class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.editor;

import com.jidesoft.document.DocumentComponent;

/**
 * A document (for a DocumentPane) holding one CodeEditor; its title is the language name.
 */
public class CodeEditorDocumentComponent extends DocumentComponent {

    private final CodeEditor codeEditor;

    public CodeEditorDocumentComponent(final String languageName) {
        this(new CodeEditor(), languageName);
    }

    private CodeEditorDocumentComponent(final CodeEditor codeEditor, final String languageName) {
        super(codeEditor, languageName, languageName);
        this.codeEditor = codeEditor;
    }

    public void setLanguageName(final String languageName) {
        setTitle(languageName);
    }

    public CodeEditor getCodeEditor() {
        return this.codeEditor;
    }
}
