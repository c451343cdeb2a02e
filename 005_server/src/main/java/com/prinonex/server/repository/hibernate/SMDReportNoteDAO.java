/*
 * Reads the report notes a user may see and tells whether any exist, all through JPQL via the
 * repository manager. A note is visible when its access type is 2 or 3, or when it is 1 and
 * belongs to the requesting user. Listed notes get their author's first and last names from the
 * user repository and are marked editable for their own author.
 */
package com.prinonex.server.repository.hibernate;

import com.prinonex.common.ReportDetails;
import com.prinonex.common.SMDNoteAttachment;
import com.prinonex.common.SMDReportNote;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.Utils;
import com.prinonex.server.repository.base.NotesDAO;

import java.sql.SQLException;
import java.util.List;

/**
 * The Class SMDReportNoteDAO.
 */
public class SMDReportNoteDAO extends EntityDAO<SMDReportNote> implements
		NotesDAO {

	/**
	 * Instantiates a new sMD report note dao.
	 * 
	 * @param factory
	 *            the factory
	 */
	public SMDReportNoteDAO(HibernateDAOFactory factory) {
		super(factory);
	}

	@Override
	public void deleteNotes(String recId) throws SQLException {
		// Removes the SMDNoteAttachment whose id equals recId through the repository's JPQL
		// delete; SMDReportNote rows are not touched here.
		factory.getRepMgr().deleteById(SMDNoteAttachment.class, recId);
	}

	/**
	 * Gets the Attachment.
	 * 
	 * @param attachmentId
	 *            the attachment id
	 * @return the attachment
	 */
	@Override
	public SMDNoteAttachment getAttachment(String attachmentId)
			throws SQLException {
		// Returns null without querying when findById's empty check rejects the id.
		return factory.getRepMgr().findById(SMDNoteAttachment.class,
				attachmentId);
	}

	/**
	 * Gets the SMD report notes.
	 * 
	 * @param userId
	 *            the user id
	 * @param reportId
	 *            the report id
	 * @param key
	 *            the parameter key
	 * @return the SMD report notes
	 */
	@Override
	public List<SMDReportNote> listNotes(String userId, String reportId,
			String key) throws SQLException {
		List<SMDReportNote> notes;
		// Without a key, every visible note for the report is returned, newest first.
		if (Utils.checkNullEmpty(key)) {
			notes = factory
					.getRepMgr()
					.queryList(
							SMDReportNote.class,
							"from SMDReportNote n where n.reportId = ? and (n.accessType = 2 or n.accessType = 3 or (n.accessType = 1 and n.user = ?)) order by n.created desc",
							reportId, Utils.getString(userId));
		} else {
			// With a key, the method keeps notes whose key1 is null or contains the key as a
			// substring. Any % or _ in the key act as LIKE wildcards.
			notes = factory
					.getRepMgr()
					.queryList(
							SMDReportNote.class,
							"from SMDReportNote n where n.reportId = ? and (n.accessType = 2 or n.accessType = 3 or (n.accessType = 1 and n.user = ?)) and ((n.key1 is NULL) or (n.key1 like ?)) order by n.created desc",
							reportId, Utils.getString(userId), "%" + key + "%");
		}
		if (!Utils.checkNullEmpty(notes)) {
			for (int i = 0; i < notes.size(); i++) {
				// The author is looked up up to three times per note. A note whose author is not
				// found keeps its name fields unset.
				if (factory.getUserDAO().getById(notes.get(i).getUser()) != null) {
					notes.get(i).setUserFirstName(
							factory.getUserDAO().getById(notes.get(i).getUser())
									.getFirstName());
					notes.get(i).setUserLastName(
							factory.getUserDAO().getById(notes.get(i).getUser())
									.getLastName());
				}
				// Only the requesting user's own notes are set editable. Other notes keep whatever
				// value the entity holds.
				if (Utils.checkEqualsIgnoreNullAndCase(userId, notes.get(i)
						.getUser())) {
					notes.get(i).setEditable(true);
				}
			}
		}
		return notes;
	}

	@Override
	public boolean hasNote(String userId, ReportDetails rd) throws SQLException {
		int count;
		if (rd.getGeneralReportDefinition().isNotesParaDependent()) {
			List<String> paras = rd.getGeneralReportDefinition()
					.getParasForNotes();
			// For parameter-dependent notes, the key is built from the current parameter values
			// and the report's note parameters. Only notes whose key1 contains that key are
			// counted.
			String pk = SMDUtils.checkParaDependencyAndCreateKey(
					rd.getParameterValueMap(), paras);
			// The count(*) result is read through Number, so the check does not depend on which
			// numeric type Hibernate returns.
			count = ((Number) factory
					.getRepMgr()
					.queryFirst(
							"select count(*) from SMDReportNote n where n.reportId = ? and (n.accessType = 2 or n.accessType = 3 or (n.accessType = 1 and n.user = ?)) and key1 like ?",
							rd.getId(), Utils.getString(userId), "%" + pk + "%"))
					.intValue();
		} else {
			count = ((Number) factory
					.getRepMgr()
					.queryFirst(
							"select count(*) from SMDReportNote n where n.reportId = ? and (n.accessType = 2 or n.accessType = 3 or (n.accessType = 1 and n.user = ?))",
							rd.getId(), Utils.getString(userId))).intValue();
		}
		return count != 0;
	}

}
