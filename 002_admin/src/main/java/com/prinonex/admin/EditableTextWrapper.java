/*
 * Adapter that gives one text API over either a Swing text component or a JIDE CodeEditor,
 * whichever the chosen constructor stored. The accessors check the text component first and fall
 * back to the editor, returning null or false when neither is set. Clipboard actions and selection
 * replacement go to each widget's own calls. getWordAtPoint turns a mouse position into an offset,
 * and getWordAtOffset expands that offset to the surrounding whitespace-delimited word.
 */
package com.prinonex.admin;

import com.jidesoft.editor.CodeEditor;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Wraps a JTextComponent or a CodeEditor so that calls can be made on it regardless of which one it is.
 */
public class EditableTextWrapper implements ReportContext {
	
	private JTextComponent textComponent;
	private CodeEditor codeEditor;
	
	public EditableTextWrapper(JTextComponent textComp) {
		this.textComponent = textComp;
	}
	
	public EditableTextWrapper(CodeEditor codeEdit) {
		this.codeEditor = codeEdit;
	}
	
	public JComponent getComponent() {
		if (textComponent != null) {
			return textComponent;
		} else if (codeEditor != null) {
			return codeEditor;
		}
		return null;
	}
	
	public boolean isEditable() {
		if (textComponent!=null) {
			return textComponent.isEditable();
		} else if (codeEditor!=null) {
			return codeEditor.isEditable();
		}
		return false;
	}
	
	public boolean isEnabled() {
		if (textComponent!=null) {
			return textComponent.isEnabled();
		} else if (codeEditor!=null) {
			return codeEditor.isEnabled();
		}
		return false;
	}
	
	public String getSelectedText() {
		if (textComponent!=null) {
			return textComponent.getSelectedText();
		} else if (codeEditor!=null) {
			return codeEditor.getSelectedText();
		}
		return null;
	}
	
	public String getText() {
		if (textComponent!=null) {
			return textComponent.getText();
		} else if (codeEditor!=null) {
			return codeEditor.getText();
		}
		return null;
	}
	
	/**
	 * For the editor, setSelectedText is the call used in place of replaceSelection.
	 */
	public void replaceSelection(String overwrite) {
		if (textComponent!=null) {
			textComponent.replaceSelection(overwrite);
		} else if (codeEditor!=null) {
			codeEditor.setSelectedText(overwrite);
		}
	}
	
	public Component getParentComponent() {
		return getComponent();
	}

	/** Puts the text in place of the selection, or at the caret when nothing is selected. */
	public void insertText(String text) {
		replaceSelection(text);
	}

	public void cut() {
		if (textComponent!=null) {
			textComponent.cut();
		} else if (codeEditor!=null) {
			codeEditor.clipboardCut();
		}
		
	}
	
	public void copy() {
		if (textComponent!=null) {
			textComponent.copy();
		} else if (codeEditor!=null) {
			codeEditor.clipboardCopy();
		}
		
	}
	
	public void paste() {
		if (textComponent!=null) {
			textComponent.paste();
		} else if (codeEditor!=null) {
			codeEditor.clipboardPaste();
		}
		
	}
	
	public String getWordAtPoint(Point point) {
    	
    	// Each component maps the point to an offset; -1 when neither is set.
    	int offset = -1;
    	
    	if (textComponent != null) {
    		offset = textComponent.viewToModel(point);
    	} else if (codeEditor != null) {
    		offset = codeEditor.xyToOffset(point.x, point.y);
    	}
    	
    	return getWordAtOffset(offset);
    	
	}
	
	/**
	 * Walks left and right from offset while the characters are not space, newline or tab, then
	 * returns the inclusive span. Example: for text "ab cd" and offset 4, start stops at 3 (the
	 * space is at 2) and end stays at 4, giving "cd". A whitespace character at offset, an offset
	 * of -1, or a one-character word (end equals start) gives null. Errors, such as null text or
	 * an offset past the end, are printed and also give null.
	 */
	public String getWordAtOffset(int offset){
		
		try {
			String text = getText();
    		
			int start = offset, end = offset;
			if (offset >= 0 && offset < text.length() && (text.charAt(offset) == ' ' || text.charAt(offset) == '\n' || text.charAt(offset) == '\t')) {
				return null;
			}
    		while(start-1 >= 0 && text.charAt(start-1) != ' ' && text.charAt(start-1) != '\n' && text.charAt(start-1) != '\t'){
    			start--;
    		}
    		
    		while(end+1 < text.length() && text.charAt(end+1) != ' ' && text.charAt(end+1) != '\n' && text.charAt(end+1) != '\t'){
    			end++;
    		}	
    		
    		if (start != -1 && end != -1 && (end-start) > 0){
    			return text.substring(start, end + 1);
    		}
		      
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
    	
	}
	
	
}
