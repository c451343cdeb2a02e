package com.prinonex.common;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * A Word document used as a report template: a Word document (.doc), Word XML (.xml) or RTF
 * (.rtf) file holding {{field}} placeholders, as the HTML templates do.
 */
@Entity
@DiscriminatorValue(ReportTemplateFactory.WORD)
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "SMD")
public class WordTemplate extends ReportTemplate implements Serializable {

    private static final long serialVersionUID = -1820383232733225813L;

    /**
     * Returns the file extension, with its dot, of the stored document: told from the content,
     * since the name of the uploaded file is not kept with the template.
     */
    public String getFileExt() {
        byte[] data = getData();
        if (data != null) {
            // a UTF-8 byte order mark may come before the XML declaration
            String start = new String(data, 0, Math.min(data.length, 64), StandardCharsets.UTF_8).replace("\uFEFF", "").trim();
            if (start.startsWith("{\\rtf")) {
                return ".rtf";
            }
            if (start.startsWith("<")) {
                return ".xml";
            }
        }
        return ".doc";
    }

    @Override
    public List<String> getFields() {
        if (getData() == null) {
            return new ArrayList<String>();
        }
        return getFields(new String(getData()));
    }

    // Collects the names enclosed in {{ }} placeholders
    @Override
    public List<String> getFields(String text) {
        List<String> fields = new ArrayList<String>();
        if (text == null) {
            return fields;
        }
        int index = -1;
        while ((index = text.indexOf("{{", index + 1)) != -1) {
            int endIndex = text.indexOf("}}", index);
            if (endIndex != -1) {
                fields.add(text.substring(index + 2, endIndex));
            }
        }
        return fields;
    }
}
