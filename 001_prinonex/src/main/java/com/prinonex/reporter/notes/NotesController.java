package com.prinonex.reporter.notes;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.SMDNoteAttachment;
import com.prinonex.common.SMDReportNote;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.IconLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The actions of the notes of one report (requests 132 to 137): lists the notes of the report
 * (scoped by the note key of its parameter values), adds, edits and deletes notes, deletes
 * attachments and opens an attachment with its program.
 */
public class NotesController {
	private final ReportDetails details;
	private Component parent;
	private NoteTablePanel notePanel;

	public NotesController(ReportDetails details) {
		this.details = details;
	}

	/** Shows the notes of the report in a modal dialog. */
	public void showNotes(Component parent) {
		this.parent = parent;
		notePanel = new NoteTablePanel(new NoteTablePanel.NoteTableModel(), this);
		notePanel.buildLayout();
		if (!reload())
			return;
		JDialog dialog = new JDialog(IconLoader.getParentFrame(parent), true);
		dialog.setTitle(SMDResourceBundle.getInstance().getTitle("NotesDialog") + " - " + details.getName());
		dialog.getContentPane().add(notePanel, BorderLayout.CENTER);
		dialog.setSize(600, 450);
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
		details.setNotesAttached(!notePanel.getRecords().isEmpty());
	}

	private boolean reload() {
		try {
			notePanel.setRecords(ReportDataAccess.getInstance().getReportNotesByKey(details.getId(),
					SMDReportNote.checkParaDependencyAndCreateKey(details)));
			return true;
		} catch (ServerException e) {
			ClientLogger.logException(e);
			IconLoader.showMessage(parent, e.getMessage());
			return false;
		}
	}

	private SMDReportNote findNote(String id) {
		for (SMDReportNote note : notePanel.getRecords())
			if (id.equals(note.getId()))
				return note;
		return null;
	}

	public void addNote() {
		SMDReportNote note = new SMDReportNote();
		note.setReportId(details.getId());
		note.setUser(ApplicationContext.getInstance().getUserInfo().getUserName());
		note.setKey1(SMDReportNote.checkParaDependencyAndCreateKey(details));
		if (!editText(note))
			return;
		try {
			ReportDataAccess.getInstance().saveReportNote(note);
		} catch (ServerException e) {
			ClientLogger.logException(e);
			IconLoader.showMessage(parent, e.getMessage());
		}
		reload();
	}

	public void editNote(String id) {
		SMDReportNote note = findNote(id);
		if (note == null || !editText(note))
			return;
		note.setLastUpdatedDate(new Date());
		try {
			ReportDataAccess.getInstance().updateReportNote(note);
		} catch (ServerException e) {
			ClientLogger.logException(e);
			IconLoader.showMessage(parent, e.getMessage());
		}
		reload();
	}

	/** Edits the text, access and attachments of the note; false on cancel. */
	private boolean editText(SMDReportNote note) {
		final JDialog dialog = new JDialog(IconLoader.getParentFrame(parent), true);
		dialog.setTitle(SMDResourceBundle.getInstance().getTitle("NoteEditor"));
		JTextArea text = new JTextArea(note.getText(), 8, 40);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		JCheckBox privateBox = new JCheckBox(SMDResourceBundle.getInstance().getLabel("NoteEditor.Private"),
				note.getAccessType() == SMDReportNote.PRIVATE_ACCESS);
		AttachmentPanel attachments = new AttachmentPanel(new AttachmentPanel.AttachmentTableModel());
		attachments.buildLayout();
		attachments.setRecords(note.getAttachments());
		final boolean[] ok = new boolean[1];
		ButtonBar buttons = new ButtonBar(new ButtonBar.ButtonBarListener() {
			public void onOk() {
				ok[0] = true;
				dialog.setVisible(false);
			}

			public void onCancel() {
				dialog.setVisible(false);
			}

			public void onNo() {
			}
		}, true, SMDResourceBundle.getInstance().getCommonString("ok.label"), true,
				SMDResourceBundle.getInstance().getCommonString("cancel.label"));
		JPanel top = new JPanel(new BorderLayout());
		top.add(new JScrollPane(text), BorderLayout.CENTER);
		top.add(privateBox, BorderLayout.SOUTH);
		dialog.getContentPane().add(top, BorderLayout.NORTH);
		dialog.getContentPane().add(attachments, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
		if (!ok[0])
			return false;
		note.setText(text.getText());
		note.setAccessType(privateBox.isSelected() ? SMDReportNote.PRIVATE_ACCESS : SMDReportNote.PUBLIC_READ);
		List<SMDNoteAttachment> records = attachments.getRecords();
		note.setAttachments(records);
		return true;
	}

	public void deleteNote(String id) {
		if (IconLoader.askYesNo(parent, SMDResourceBundle.getInstance().getMessage("NotesController.DeleteNote")) != 0)
			return;
		try {
			ReportDataAccess.getInstance().deleteReportNote(id);
		} catch (ServerException e) {
			ClientLogger.logException(e);
			IconLoader.showMessage(parent, e.getMessage());
		}
		reload();
	}

	public void deleteAttachment(String id) {
		if (IconLoader.askYesNo(parent, SMDResourceBundle.getInstance().getMessage("NotesController.DeleteAttachment")) != 0)
			return;
		try {
			ReportDataAccess.getInstance().deleteNoteAttachment(id);
		} catch (ServerException e) {
			ClientLogger.logException(e);
			IconLoader.showMessage(parent, e.getMessage());
		}
		reload();
	}

	/** A link of a note names an attachment by its id: it is fetched and opened with its program. */
	public void openLink(String id) {
		try {
			SMDNoteAttachment attachment = ReportDataAccess.getInstance().getNoteAttachment(id);
			if (attachment == null)
				return;
			String name = attachment.getFileName();
			int dot = name == null ? -1 : name.lastIndexOf('.');
			File file = File.createTempFile("note", dot < 0 ? null : name.substring(dot));
			file.deleteOnExit();
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(attachment.getAttachment());
			} finally {
				out.close();
			}
			Desktop.getDesktop().open(file);
		} catch (ServerException e) {
			ClientLogger.logException(e);
			IconLoader.showMessage(parent, e.getMessage());
		} catch (IOException e) {
			ClientLogger.logException(e);
			IconLoader.showMessage(parent, e.getMessage());
		}
	}
}
