/*
 * Maps a user's note on a report to the rpt_note table, with two keys, an access level, a status,
 * creation and update times, and an eagerly loaded list of attachments. The attachments follow the
 * note through cascading saves and deletes. Transient fields carry display data: editability and
 * the author's name. getHTMLString renders the attachment links, and
 * checkParaDependencyAndCreateKey builds an encoded parameter string from a report's current
 * values. Java serialization first replaces the attachment list with a plain ArrayList.
 */
package com.prinonex.common;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

@Entity
@Table (name = "rpt_note")
@Cache (usage = CacheConcurrencyStrategy.READ_WRITE, region = "SMD")
public class SMDReportNote extends TableRowRecord implements Serializable{

    @Id
    @Column (name = "note_id")
    @GeneratedValue (strategy = GenerationType.IDENTITY)
    private String id;
    
    @Column(name = "rpt_id")
    private String reportId;

    @Column(name = "login_id")
    private String user;
    private String key1;
    private String key2;
    
    private String text;
    // Defaults to 2, the PUBLIC_READ value.
    private int accessType = 2;
    private int status;
    // Both timestamps default to the moment of construction.
    private Date created = new Date();
    private Date lastUpdated = new Date();
    
    // Loads attachments eagerly, using one extra subselect query for the notes loaded together.
    // With cascade ALL and DELETE_ORPHAN, saving or deleting the note also saves or deletes its
    // attachments, and an attachment removed from the list is deleted.
    @OneToMany (fetch = FetchType.EAGER)
    @Fetch(FetchMode.SUBSELECT)
    @Cascade({CascadeType.ALL, CascadeType.DELETE_ORPHAN})
    @JoinColumn (name = "note_id")
    @Cache (usage = CacheConcurrencyStrategy.READ_WRITE, region = "SMD")
    private List<SMDNoteAttachment> attachments = new ArrayList<SMDNoteAttachment>();
    
    @Transient
    private boolean isEditable = false;
    
    @Transient
    private String userFirstName;
    @Transient
    private String userLastName;
    
    public static final String  COMMAND_NOTE_EDIT = "NOTE_EDIT";
    public static final String  COMMAND_NOTE_DELETE = "NOTE_DELETE";
    public static final String  COMMAND_ATTACHMENT_DELETE = "ATTACHMENT_DELETE";
    
    public static final int PRIVATE_ACCESS = 1;
    public static final int PUBLIC_READ = 2;
    public static final int PUBLIC_WRITE = 3;
    
    public String getId() {
	return id;
    }

    public void setId(String id) {
	this.id = id;
    }

    public String getReportId() {
	return reportId;
    }

    public void setReportId(String reportId) {
	this.reportId = reportId;
    }

    public String getUser() {
	return user;
    }

    public void setUser(String user) {
	this.user = user;
    }

    public String getKey1() {
	return key1;
    }

    public void setKey1(String key1) {
	this.key1 = key1;
    }

    public String getKey2() {
	return key2;
    }

    public void setKey2(String key2) {
	this.key2 = key2;
    }

    public String getText() {
	return text;
    }

    public void setText(String text) {
	this.text = text;
    }

    public int getAccessType() {
	return accessType;
    }

    public void setAccessType(int accessType) {
	this.accessType = accessType;
    }

    public int getStatus() {
	return status;
    }

    public void setStatus(int status) {
	this.status = status;
    }

    public Date getCreatedDate() {
	// The date getters and setters copy the Date in both directions, so callers cannot change the
	// stored timestamps through a shared object.
	return created == null ? null : (Date)created.clone();
    }

    public void setCreatedDate(Date created) {
	this.created = created == null ? null : (Date)created.clone();
    }

    public Date getLastUpdatedDate() {
	return lastUpdated == null ? null : (Date)lastUpdated.clone();
    }

    public void setLastUpdatedDate(Date lastUpdated) {
	this.lastUpdated = lastUpdated == null ? null : (Date)lastUpdated.clone();
    }
    
    public List<SMDNoteAttachment> getAttachments() {
	// Returns the live list; adding or removing items changes what cascades to the database on the
	// next save.
	return attachments;
    }

    public void setAttachments(List<SMDNoteAttachment> attachments) {
	this.attachments = attachments;
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    public String getUserLastName() {
        return userLastName;
    }

    public void setUserLastName(String userLastName) {
        this.userLastName = userLastName;
    }

    // Returns an empty string when there are no attachments. Otherwise it writes a header and one
    // link per attachment, whose href is the attachment id and whose text is the escaped file
    // name. Editable notes also get a delete link whose href is COMMAND_ATTACHMENT_DELETE followed
    // by the id, so id 17 gives ATTACHMENT_DELETE17.
    public String getHTMLString() {
	StringBuilder msg = new StringBuilder();
	    if(!Utils.checkNullEmpty(getAttachments())){
		StringBuilder attachments = new StringBuilder();
		attachments = attachments.append("<BR><B> Attachments: </B><BR><BR>");
		List<SMDNoteAttachment> att = this.getAttachments();
		for(int i = 0; i < att.size(); i++) {
		    SMDNoteAttachment a = att.get(i);
		    if (isEditable()) {
			attachments = attachments.append("<a href = ").append(a.getId()).append(">").append(escapeHtml(a.getFileName())).append("</a>").
			append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;").
			append("<a href = ").append(COMMAND_ATTACHMENT_DELETE).append(a.getId()).append(">").append("[ Delete ]").append("</a> <BR>");
		    } else {
			attachments = attachments.append("<a href = ").append(a.getId()).append(">").append(escapeHtml(a.getFileName())).append("</a> <BR>");
		    }
		}
		msg = msg.append(attachments).append("<BR>");
	    }
	return msg.toString();
    }

    // Escapes markup characters so a file name is shown as text
    private static String escapeHtml(String s) {
	if (s == null)
	    return null;
	// The ampersand is replaced first so the entities inserted by the later replacements are not
	// escaped again. For example, a<b&c becomes a&lt;b&amp;c.
	return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public boolean isEditable() {
        return isEditable;
    }

    public void setEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }
    
    @Override
    public String getRowid() {
        return id;
    }
    @Override
    public void setRowid(String rowid) {
        this.id = rowid;
    }
    
    // Returns an empty string unless the report definition marks notes as parameter-dependent and
    // both the value map and the configured parameter list are non-empty. It then keeps only the
    // configured names present in the value map and encodes them. For example, configured [region]
    // with values {region, year} encodes just region, and configured names that have no value are
    // skipped.
    public static String checkParaDependencyAndCreateKey(ReportDetails rptDtl) {
	if (rptDtl.getGeneralReportDefinition().isNotesParaDependent()) {
	    Map paraValueMap = rptDtl.getParameterValueMap();
	    if (Utils.checkNullEmpty(paraValueMap)) {
		return "";
	    }
	    List<String> depParas = rptDtl.getGeneralReportDefinition().getParasForNotes();
	    if (Utils.checkNullEmpty(depParas))
		return "";
	    Map depParaMap = new HashMap();
	    for (int i = 0; i < depParas.size(); i++) {
		String paraName = depParas.get(i);
		if(paraValueMap.containsKey(paraName)) {
		    depParaMap.put(paraName, paraValueMap.get(paraName));
		}
	    }
	    return SMDUtils.encodeParameterString(depParaMap);
	}
	return "";
    }
    
    // Replaces the field with a plain ArrayList copy before default serialization, so the stream
    // holds that class rather than whatever List implementation the persistence layer set. The
    // attachment list must be non-null here, or the copy throws.
    private void writeObject(ObjectOutputStream out) throws IOException {
        setAttachments(new ArrayList<SMDNoteAttachment>(getAttachments()));
	out.defaultWriteObject();
    }
      
}
