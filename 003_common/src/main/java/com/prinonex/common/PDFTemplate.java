/*
 * Reads the PDF bytes held by this report template with iText and returns the names of its
 * AcroForm fields in the order the form lists them, for templates stored under the PDF
 * discriminator.
 */
package com.prinonex.common;

import com.lowagie.text.pdf.PRAcroForm;
import com.lowagie.text.pdf.PdfReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Entity
@DiscriminatorValue(value = "PDF")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "SMD")
public class PDFTemplate extends ReportTemplate implements Serializable {
	private static final long serialVersionUID = 6503562523998013264L;

	@Override
	public List<String> getFields() {
		// With no stored data, the result is an empty list rather than null, so callers can
		// iterate without a check.
		if (getData() == null) {
			return new ArrayList<String>();
		} else {
			List<String> fls = new ArrayList<String>();
			try {
				PdfReader pr = new PdfReader(getData());
				PRAcroForm prAcroForm = pr.getAcroForm();
				ArrayList<?> fields = prAcroForm.getFields();
				for (int i = 0; i < fields.size(); i++) {
					fls.add(((PRAcroForm.FieldInformation) fields.get(i)).getName());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return fls;
		}
	}

	@Override
	public List<String> getFields(String text) {
		return null;
	}
}
