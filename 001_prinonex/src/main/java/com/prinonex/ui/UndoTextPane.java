/*
 * Extends a styled text pane with keyboard undo and redo on Ctrl+Z, and changes the background
 * when editing is turned off. initUndo, run by the constructor, attaches an UndoManager capped at
 * 100 edits to the current document, along with a key listener. The undoAllowed flag, shared by
 * the key listener and the edit listener, decides whether Ctrl+Z undoes or redoes. wordAt returns
 * the whitespace-delimited word at a screen point or text offset.
 */
package com.prinonex.ui;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.SMDResourceBundle;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextPane;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;

@edu.umd.cs.findbugs.annotations.SuppressWarnings("SE_BAD_FIELD_STORE")
public class UndoTextPane extends JTextPane
{ // extends TextPane to provide a control-z
   private static final long serialVersionUID = -4834301657884459750L;

   protected UndoableEditListener undoListener;

   protected UndoManager undoManager;

   /**
    * While true Ctrl+Z undoes; it turns false once a redo happens, and true again after a new edit
    * or after a press that finds nothing to redo.
    */
   private boolean undoAllowed = true;

   public UndoTextPane()
   {
      super();
      initUndo();
   }

   public void initUndo()
   { // set up the undo manager and listener
      undoManager = new UndoManager();
      undoListener = new UndoListener();
      undoManager.setLimit(100);
      // Only the document present at this point is tracked; a document set later gets no undo.
      getDocument().addUndoableEditListener(undoListener);

      addKeyListener(new KeyListener()
      {
         @Override
         public void keyReleased(KeyEvent e)
         {
         }

         @Override
         public void keyTyped(KeyEvent e)
         {
         }

         @Override
         public void keyPressed(KeyEvent e)
         {
            if ((e.isControlDown()) && (e.getKeyCode() == KeyEvent.VK_Z))
            {
               try
               {
                  // Ctrl+Z undoes back to the oldest edit, then further presses redo one edit each
                  // until none remain, then one press only re-enables undo; exceptions from the
                  // manager are logged.
                  if (undoAllowed && undoManager.canUndo())
                  {
                     undoManager.undo(); // UNDO
                  } else if (undoManager.canRedo())
                  {
                     undoManager.redo();
                     undoAllowed = false;
                  } else
                  {
                     undoAllowed = true;
                  }
               } catch (Exception ex)
               {
                  ClientLogger.logException(ex);
               }
            }
         }
      });
   }

   private class UndoListener implements UndoableEditListener
   { // save edits to undo manager

      public void undoableEditHappened(UndoableEditEvent e)
      {
         undoManager.addEdit(e.getEdit());
         // A new edit re-enables undo; UndoManager.addEdit also discards edits that were undone,
         // so they can no longer be redone.
         undoAllowed = true;
      }
   }

   @Override
   public void setEditable(boolean editable)
   {
      try
      {
         super.setEditable(editable);
      } catch (Exception e)
      {
         ClientLogger.logMessage("This exception should not happen, java issue");
         ClientLogger.logException(e);
      }
      // The background is set even when super.setEditable threw.
      if (!editable)
         setBackground(SMDResourceBundle.getInstance().getColor("InactiveBackground"));
      else
         setBackground(Color.white);
   }

   public String wordAt(Point pt)
   {
      return wordAt(viewToModel(pt));
   }

   public String wordAt(int pos)
   {
      try
      {
         String s = getText();
         int start = -1, end = -1;
         // Walks left until the previous character is a space, newline or tab, and right until the
         // next one is; in "foo bar", offset 5 gives start 4, end 6 and "bar".
         for (start = pos; start - 1 >= 0; start--)
            if ((s.charAt(start - 1) == ' ') || (s.charAt(start - 1) == '\n') || (s.charAt(start - 1) == '\t'))
               break;
         for (end = pos; end + 1 < s.length(); end++)
            if ((s.charAt(end + 1) == ' ') || (s.charAt(end + 1) == '\n') || (s.charAt(end + 1) == '\t'))
               break;

         // end - start <= 0 makes a one-character word return null as well, and a negative offset,
         // as viewToModel can return, also ends in null.
         if ((start == -1) || (end == -1) || (end - start <= 0))
            return null;
         s = s.substring(start, end + 1);
         return s;
      } catch (Exception e)
      {
         e.printStackTrace();
      }
      return null;

   }
}
