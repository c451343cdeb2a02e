/*
 * Maps a file attached to a note to the rpt_note_attachment table, keeping its name, type and
 * content bytes. The JPA lifecycle callbacks compress the content before each insert or update and
 * decompress it after each load. While the entity is loaded, the field therefore holds the
 * original bytes. The noteId and isNew fields are transient and are never stored. getRowid and
 * setRowid read and write the same id as getId and setId.
 */
package com.prinonex.common;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.PostLoad;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Entity
@Table(name = "rpt_note_attachment")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "SMD")
public class SMDNoteAttachment extends TableRowRecord implements Serializable{

    @Id
    @Column (name = "attachment_id")
    @GeneratedValue (strategy = GenerationType.IDENTITY)
    private String id;

    /**
     * Not persisted; the database link to the note comes from the note_id join column declared on
     * SMDReportNote's attachments mapping.
     */
    @Transient
    private String noteId;
    
    private String fileName;
    private String fileType;
    
    @Transient
    private boolean isNew;
    @Lob
    private byte[] attachment;

    public String getId() {
	return id;
    }

    public void setId(String id) {
	this.id = id;
    }
    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
    
    public boolean isNew() {
	return isNew;
    }

    public void setNew(boolean isNew) {
	this.isNew = isNew;
    }

    /**
     * Returns the internal array without copying it, so any write into the result changes the
     * entity's content.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "EI_EXPOSE_REP", justification = "Care is taken not to modify it")
    public byte[] getAttachment() {
	return attachment;
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "EI_EXPOSE_REP2", justification = "Care is taken not to modify it")
    public void setAttachment(byte[] attachment) {
	this.attachment = attachment;
    }
    
    @PostLoad
    public void entityLoaded() {
	// Replaces the stored bytes with their decompressed form right after load; null or empty
	// content is left as is.
	if (!(Utils.checkNullEmpty(attachment)))
	    this.setAttachment(Utils.decompress(this.attachment));
    }
    
    @PreUpdate
    @PrePersist
    public void entityUpdated() {
	// Compresses the content in place before insert and update. No post-persist callback is
	// declared here, so after a save the field keeps the compressed bytes until the entity is
	// loaded again.
	if(!(Utils.checkNullEmpty(attachment)))
   	    this.setAttachment(Utils.compress(this.attachment));
    }

    @Override
    public String getRowid() {
        return id;
    }
    @Override
    public void setRowid(String rowid) {
        this.id = rowid;
    }
}
