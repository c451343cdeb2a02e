package com.prinonex.server.repository.base;

import com.prinonex.common.ReportDetails;
import com.prinonex.common.SMDNoteAttachment;
import com.prinonex.common.SMDReportNote;

import java.sql.SQLException;
import java.util.List;

/**
 * The Interface NotesDAO.
 */
public interface NotesDAO extends GenericDAO<SMDReportNote> {
	
    /**
     * List notes.
     * 
     * @param qry the qry
     * @param filterSQL the filter sql
     * @param isadmin the isadmin
     * @return the list
     * @throws SQLException the SQL exception
     */
    public List<SMDReportNote> listNotes(String qry, String filterSQL, String isadmin) throws SQLException;    
           
    

	/**
	 * Gets the attachment.
	 * 
	 * @param noteId the note id
	 * @return the attachment
	 * @throws SQLException the SQL exception
	 */
	public SMDNoteAttachment getAttachment(String noteId) throws SQLException;	
	
	
	/**
	 * Delete notes.
	 * 
	 * @param qry the qry
	 * @throws SQLException the SQL exception
	 */
	public void deleteNotes(String qry) throws SQLException;	
	
    
    
    /**
     * Checks for note.
     * 
     * @param qry the qry
     * @param rd the rd
     * @return true, if successful
     * @throws SQLException the SQL exception
     */
    public boolean hasNote(String qry,ReportDetails rd) throws SQLException;

}
