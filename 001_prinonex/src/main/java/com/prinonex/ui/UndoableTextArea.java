/*
 * Text area that feeds every document edit into an UndoManager and binds Ctrl+Z to step through
 * undo and redo. It also acts as a ValueHolder over its text and switches background color with
 * the editable state.
 */
package com.prinonex.ui;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextArea;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;

public class UndoableTextArea extends JTextArea implements ValueHolder {
	protected UndoableEditListener undoListener;
	protected UndoManager undoManager;
	/**
	 * Chooses what Ctrl+Z does: true undoes, false redoes. Any new edit sets it back to true.
	 */
	private boolean recordEdits = true;

	public UndoableTextArea() {
		this.initUndo();
	}

	protected void initUndo() {
		undoManager = new UndoManager();
		undoListener = new UndoListener();

		// Beyond 100 edits, the oldest ones are dropped.
		undoManager.setLimit(100);
		this.getDocument().addUndoableEditListener(undoListener);

		this.addKeyListener(new KeyListener() { // undo feature

			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
				// Trace after edits A and B: two presses undo B, then A. The next press redoes A
				// and sets the flag false, the next redoes B, and the next only sets it true.
				// Undoing then starts again.
				if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_Z) {
					try {
						if (recordEdits && undoManager.canUndo()) {
							undoManager.undo();
						} else if (undoManager.canRedo()) {
							undoManager.redo();
							recordEdits = false;
						} else {
							recordEdits = true;
						}
					} catch (Exception e1) {
						ClientLogger.logException(e1);

					}
				}
			}
		});
	}

	public void setText(String text) {
		super.setText(text);
	}

	/**
	 * Sets the inactive background color when the area is not editable.
	 */
	public void setEditable(boolean editable) {
		super.setEditable(editable);
		if (!editable) {
			this.setBackground(SMDResourceBundle.getInstance().getColor(
					"InactiveBackground"));
		} else {
			this.setBackground(Color.white);
		}
	}

	@Override
	public Object getValue() {
		return this.getText();
	}

	@Override
	public void setValue(Object value) {
		this.setText(value == null ? null : Utils.getString(value));
	}

	private class UndoListener implements UndoableEditListener {
		@Override
		public void undoableEditHappened(UndoableEditEvent e) {
			undoManager.addEdit(e.getEdit());
			// A new edit drops any redo history in the manager, and resetting the flag makes
			// Ctrl+Z undo again.
			recordEdits = true;
		}
	}
}
