package com.prinonex.common;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * A report template file (PDF form, HTML page, XSL style sheet, Word document...) kept in the
 * rpt_template table; the kind is told apart by the templ_type column (see ReportTemplateFactory).
 * The rowid of a template is its id.
 */
@Entity
@Table(name = "rpt_template")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "templ_type", discriminatorType = DiscriminatorType.STRING)
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "SMD")
public abstract class ReportTemplate extends TableRowRecord implements Serializable {

    private static final long serialVersionUID = -4650939614958003539L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "template_id")
    private String id;

    @Column(name = "template_name")
    private String name;

    @Column(name = "template_desc")
    private String description;

    @Lob
    @Column(name = "template_obj")
    private byte[] data;

    @Column(name = "last_upd")
    private Date updatedDate;

    /**
     * Local file the data was last loaded from; only set on the client after an upload.
     */
    @Transient
    private String fileName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getRowid() {
        return id;
    }

    @Override
    public void setRowid(String rowid) {
        this.id = rowid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Replaces the template data with the content of the file.
     */
    public void loadFile(File file) throws ServerException {
        try {
            setData(Utils.readFile2(file));
        } catch (IOException e) {
            throw new ServerException(e.getMessage(), ServerException.MESSAGE);
        }
    }

    /**
     * Writes the template data to the file.
     */
    public void saveAsFile(File file) throws IOException {
        Utils.saveAsFile(file, getData());
    }

    /**
     * Returns the names of the fields of the stored template.
     */
    public abstract List<String> getFields();

    /**
     * Returns the names of the fields found in the given template text.
     */
    public abstract List<String> getFields(String text);

    @Override
    public String toString() {
        return name;
    }
}
