/*
 * Moves text in and out of Swing text components by drag and drop or clipboard, passing anything
 * dropped to an ImportListener instead of inserting it. importData prefers a file list over plain
 * text and hands either to the listener. createTransferable exports the current selection and
 * records its bounds as document Positions, which exportDone uses to cut the text after a move.
 * The source field is set during an export and cleared when it finishes.
 */
package com.prinonex.ui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

/**
 * Handles drag and drop of text and file lists for text components.
 *
 */
public class TextTransferHandler extends TransferHandler {

	/**
	 * Receives all imported content; the handler does not change the target component itself.
	 */
	private ImportListener listener;
	private Object source;
	/**
	 * A finished MOVE removes the exported text only while this is true; otherwise a move leaves
	 * the source text in place, like a copy.
	 */
	private boolean moveOnExport;
	/**
	 * Positions rather than int offsets because they shift with edits: if two characters are
	 * inserted in front of a selection spanning 5..9 during the drag, the bounds become 7..11 and
	 * the right text is still removed.
	 */
	private Position selectionStartPos=null, selectionEndPos = null;
	
	/**
	 * Constructor.
	 * 
	 * @param listener - listener for import activity.
	 */
	public TextTransferHandler(ImportListener listener) {
		super();
		this.listener = listener;
	}

	/* (non-Javadoc)
	 * @see javax.swing.TransferHandler#importData(javax.swing.JComponent, java.awt.datatransfer.Transferable)
	 */
	public boolean importData(JComponent c, Transferable t) {
		
		// Rejects anything without a file list or string flavour before reading the data.
		if (!canImport(c, t.getTransferDataFlavors())) {
			return false;
		}
		
		try {
			
			// A file list is taken when both flavours are offered; text is used only when no file
			// list is present.
			if (hasFileListFlavor(t.getTransferDataFlavors())) {
				
				List files = (List) t.getTransferData(DataFlavor.javaFileListFlavor);
				this.listener.importFiles(files);
				return true;
				
			} else if (hasStringFlavor(t.getTransferDataFlavors())) {
				
				String text = (String) t.getTransferData(DataFlavor.stringFlavor);
				this.listener.importText(text);
				return true;
				
			} else {
				
				return false;
				
			}
			
		} catch (UnsupportedFlavorException e) {
			// Failures to read the data are printed and reported as not imported.
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
	}	
		
	/* (non-Javadoc)
	 * @see javax.swing.TransferHandler#createTransferable(javax.swing.JComponent)
	 */
	protected Transferable createTransferable(JComponent c) {
		this.source = c;
		if (this.source instanceof JTextComponent) {
			JTextComponent source = (JTextComponent) this.source;
			int start = source.getSelectionStart();
			int end = source.getSelectionEnd();
			Document doc = source.getDocument();
			// An empty selection exports nothing, so no drag or copy starts.
			if (start == end) {
				return null;
			}
			// Remember the selection bounds so a move can remove the text later.
			try {
				selectionStartPos = doc.createPosition(start);
				selectionEndPos = doc.createPosition(end);
			} catch (BadLocationException ex) {
				ex.printStackTrace();
			}
			
			String data = source.getSelectedText();
			return new StringSelection(data);
		}
		return null;
	}	
	
	/* (non-Javadoc)
	 * @see javax.swing.TransferHandler#getSourceActions(javax.swing.JComponent)
	 */
	public int getSourceActions(JComponent c) {
		// Offers both actions; the one the target chose arrives in exportDone as action.
		return TransferHandler.COPY_OR_MOVE;
	}	
	
	/* (non-Javadoc)
	 * @see javax.swing.TransferHandler#exportDone(javax.swing.JComponent, java.awt.datatransfer.Transferable, int)
	 */
	protected void exportDone(JComponent c, Transferable data, int action) {
		
		if (this.moveOnExport) {
			boolean delete = (action == MOVE);

			if (delete) {
				
				if (action == MOVE && selectionStartPos != null && selectionEndPos != null) {
					// Equal offsets mean the selected text has already been deleted by other
					// edits, leaving nothing to remove.
					if (selectionStartPos.getOffset() != selectionEndPos.getOffset()) {
						try {
							((JTextComponent) c).getDocument().remove(selectionStartPos.getOffset(), 
																	  selectionEndPos.getOffset() - selectionStartPos.getOffset());
						} catch (BadLocationException e) {
							e.printStackTrace();
						}
					}
				}
				
			}
		}

		// Cleared on every finished export, whether it was copied, moved or cancelled.
		this.source = null;
	}	
	
	/* (non-Javadoc)
	 * @see javax.swing.TransferHandler#canImport(javax.swing.JComponent, java.awt.datatransfer.DataFlavor[])
	 */
	public boolean canImport(JComponent c, DataFlavor[] flavors) {
		
		if (hasFileListFlavor(flavors)) {
			return true;
		}
		
		if (hasStringFlavor(flavors)) {
			return true;
		}
		return false;
	}
	
	private boolean hasFileListFlavor(DataFlavor[] flavors) {
		for (DataFlavor f : flavors) {
			if (DataFlavor.javaFileListFlavor.equals(f)) {
				return true;
			}
		}
		return false;
	}
	
	private boolean hasStringFlavor(DataFlavor[] flavors) {
		for (DataFlavor f : flavors) {
			if (DataFlavor.stringFlavor.equals(f)) {
				return true;
			}			
		}
		return false;
	}
	
	/**
	 * importFiles receives the List of java.io.File objects from javaFileListFlavor as delivered.
	 */
	public interface ImportListener {
		public void importFiles(List files);
		public void importText(String val);
	}

}
