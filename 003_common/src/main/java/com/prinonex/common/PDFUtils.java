package com.prinonex.common;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PRAcroForm;
import com.lowagie.text.pdf.PRIndirectReference;
import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfDestination;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfOutline;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * PDF Util class for merge report.
 */
public final class PDFUtils {
	private PDFUtils() {
		// do nothing
	}

	/**
	 * Lists AcroForm field names; parse errors are printed and whatever names were collected so
	 * far are returned, never null.
	 */
	public static List<String> getFields(byte[] template) {
		List<String> fls = new ArrayList<String>();
		try {
			PdfReader pr = new PdfReader(template);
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

	/**
	 * Apply the input to a PDF template and return the result.
	 * 
	 * @param template
	 *           - the PDF template as a byte array
	 * @param input
	 *           - a <code>Map</code> with the fields as the key and the
	 *           values to populate them with.
	 * @return the populated PDF as a byte array
	 */
	public static byte[] applyFieldsAndGetData(byte[] template, Map<String, Object> input) {
		try {
			PdfReader reader = new PdfReader(template);
			// create a new report to send back.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// add values and flatten
			PdfStamper stamper = new PdfStamper(reader, out);

			AcroFields fields = stamper.getAcroFields();

			for (Iterator<Entry<String, Object>> itr = input.entrySet().iterator(); itr.hasNext();) {
				Entry<String, Object> entry = itr.next();
				String name = entry.getKey();
				Object value = entry.getValue();
				// Null values are skipped, so their fields keep whatever the template holds.
				if (value != null) {
					fields.setField(name, Utils.getString(value));
				}
			}
			// Flattening turns the filled fields into static page content, so the result is no
			// longer an editable form.
			stamper.setFormFlattening(true);
			// The stamper must be closed before reading the buffer, since closing writes the
			// finished PDF into it.
			stamper.close();
			out.close();
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			// Callers get null on any failure and must check for it.
			return null;
		}
	}

	public static void writeImageAsPDF(OutputStream out, byte[] image) {
		try {
			com.lowagie.text.Image jpg = com.lowagie.text.Image.getInstance(image);
			// The page matches the image size with zero margins; the extra point of height lets
			// the image fit on one page.
			Document doc = new Document(new Rectangle(jpg.getWidth(), jpg.getHeight() + 1), 0, 0, 0, 0);
			PdfWriter.getInstance(doc, out);
			doc.open();
			doc.add(jpg);
			doc.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Concatenates the PDFs page by page, optionally adding an outline with
	 * one entry per document.
	 */
	public static void concatPDF(OutputStream out, byte[][] contents, boolean outline, String title, String[] subTitles) {
		try {
			Document document = null;
			PdfCopy writer = null;
			PdfContentByte cb = null;
			PdfOutline root = null;
			PdfOutline outlineTop = null;
			PdfImportedPage page;

			int pageOfCurrentReader = 0;
			int pageNum = 0;
			for (int f = 0; f < contents.length; f++) {
				PdfReader reader = new PdfReader(contents[f]);
				int numberOfPages = reader.getNumberOfPages();
				// step 1: creation of a document-object
				if (f == 0) {
					// we retrieve the size of the first page
					Rectangle pageSize = reader.getPageSizeWithRotation(1);
					document = new Document(pageSize);
					writer = new PdfCopy(document, out);
					document.open();
					cb = writer.getDirectContent(); // Holds the PDF data
					if (outline) {
						root = cb.getRootOutline();
					}
				}
				// step 4: we add content
				while (pageOfCurrentReader < numberOfPages) {
					pageOfCurrentReader++;
					pageNum++;
					page = writer.getImportedPage(reader, pageOfCurrentReader);
					writer.addPage(page);

					if (outline) {
						// Only a document's first page gets an outline entry, and the very first
						// page of the output also creates the parent entry carrying the title.
						if (pageOfCurrentReader == 1) {
							PdfDestination pd = null;
							PdfAction ac = null;
							if (pageNum == 1) {
								pd = new PdfDestination(PdfDestination.XYZ, 10, page.getHeight(), 0);
								ac = PdfAction.gotoLocalPage(1, pd, writer);
								outlineTop = new PdfOutline(root, ac, title);
							}
							pd = new PdfDestination(PdfDestination.XYZ, 0, page.getHeight(), 0);
							ac = PdfAction.gotoLocalPage(pageNum, pd, writer);
							@SuppressWarnings("unused")
							PdfOutline outl = new PdfOutline(outlineTop, ac, subTitles[f]);
						}
					}
				}
				// Reset so the next reader starts from its first page.
				pageOfCurrentReader = 0;

			}
			document.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Places all pages one below the other on a single tall page; falls back
	 * to {@link #concatPDF} when the total height is too large.
	 * 
	 * @param title
	 *           - the title for the pdf parent outline
	 */
	public static void concatPDFWithNoBreak(OutputStream out, byte[][] contents, boolean outline, String title,
			String[] subTitles) {
		try {
			Document document = null;
			PdfWriter writer = null;
			PdfContentByte cb = null;
			PdfImportedPage page;
			PdfDestination pd = null;
			PdfOutline outlineTop = null;

			double currIdx = 0;
			int pageOfCurrentReader = 0;

			// get the total heights
			int totalHeight = getTotalHeight(contents);

			// A total of 10000 points or more is rendered as separate pages instead.
			if (totalHeight >= 10000) {
				Utils.logInfo("Page height: " + totalHeight + " greater than 10,000 switching to page layout");
				// Continue using the Page layout mode
				concatPDF(out, contents, outline, title, subTitles);
				return;
			} 

			for (int f = 0; f < contents.length; f++) {
				PdfReader reader = new PdfReader(contents[f]);
				// step 1: creation of a document-object
				if (f == 0) {
					// we retrieve the size of the first page
					Rectangle pageSize = reader.getPageSizeWithRotation(1);
					pageSize = new Rectangle(pageSize.getWidth(), totalHeight);
					document = new Document(pageSize, 0, 0, 0, 0);
					writer = PdfWriter.getInstance(document, out);
					document.open();
					cb = writer.getDirectContent(); // Holds the PDF data
					if (outline) {
						PdfOutline root = cb.getRootOutline();
						// The parent entry only uses a destination and no page action, so it just
						// groups the per-document entries.
						pd = new PdfDestination(PdfDestination.XYZ, -1, -1, 0);
						outlineTop = new PdfOutline(root, pd, title);
					}
				}
				int numberOfPages = reader.getNumberOfPages();
				while (pageOfCurrentReader < numberOfPages) {
					pageOfCurrentReader++;
					page = writer.getImportedPage(reader, pageOfCurrentReader);

					// Pages are stacked from the top down. The offset is the lower-left y: with a
					// 2376 total, the first 792-high page sits at y 1584.
					currIdx += page.getHeight();
					cb.addTemplate(page, 1f, 0, 0, 1, 0, (int) (totalHeight - currIdx));

					if (outline) {
						if (pageOfCurrentReader == 1) {
							// The destination targets the top edge of the document's first page,
							// and every entry links to page 1, which is the only page.
							pd = new PdfDestination(PdfDestination.XYZ, 0, (int) (totalHeight - currIdx + page.getHeight()), 0);
							PdfAction ac = PdfAction.gotoLocalPage(1, pd, writer);
							@SuppressWarnings("unused")
							PdfOutline outl = new PdfOutline(outlineTop, ac, subTitles[f]);
						}
					}
				}
				pageOfCurrentReader = 0;
			}
			document.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sums page heights, truncated to whole points per page, by importing each page into a
	 * throwaway writer. Parse errors are thrown to the caller.
	 */
	public static int getTotalHeight(byte[][] contents) throws IOException, DocumentException {
		Document document = null;
		PdfWriter writer = null;
		PdfImportedPage page;
		int pageOfCurrentReader = 0;
		int totalHeight = 0;
		for (int f = 0; f < contents.length; f++) {
			PdfReader reader = new PdfReader(contents[f]);
			int numberOfPages = reader.getNumberOfPages();
			// step 1: creation of a document-object
			if (f == 0) {
				// we retrieve the size of the first page
				Rectangle pageSize = reader.getPageSizeWithRotation(1);
				document = new Document(pageSize);
				writer = PdfWriter.getInstance(document, new ByteArrayOutputStream());
				document.open();
			}

			while (pageOfCurrentReader < numberOfPages) {
				pageOfCurrentReader++;
				page = writer.getImportedPage(reader, pageOfCurrentReader);
				totalHeight += (int) page.getHeight();
			}
			pageOfCurrentReader = 0;
		}
		return totalHeight;
	}

	/**
	 * Concatenates all PDF files of a directory, sorted by name, into one file.
	 * 
	 * @throws IOException
	 */
	public static void concatDir(String dir, String outFile) throws IOException {
		File f = new File(dir);
		String[] fnames = f.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.toLowerCase().endsWith(".pdf");
			}
		});

		// sort the files by name
		Arrays.sort(fnames);

		byte[][] contents = new byte[fnames.length][];
		String[] subTitles = new String[fnames.length];
		for (int i = 0; i < fnames.length; i++) {
			contents[i] = Utils.readFile(new File(f, fnames[i]));
			// The outline entry is the file name without its extension, for example "b.pdf" gives
			// "b".
			subTitles[i] = fnames[i].substring(0, fnames[i].lastIndexOf("."));
		}

		FileOutputStream out = new FileOutputStream(outFile);
		// The output path is used as the outline title.
		concatPDF(out, contents, true, outFile, subTitles);
		out.close();
	}

	/**
	 * Replaces all images on the first page of the PDF template.
	 * 
	 * @param template
	 *           - the PDF template
	 * @param image
	 *           - the image to substitute
	 * @param out
	 *           - the outputstream to write the result to.
	 * @throws IOException
	 * @throws DocumentException
	 */
	public static void replaceImage(byte[] template, byte[] image, OutputStream out) throws IOException,
			DocumentException {
		PdfReader reader = new PdfReader(template);
		PdfStamper stamp = new PdfStamper(reader, out);
		PdfWriter writer = stamp.getWriter();
		// this loop went through X-objects
		PdfDictionary resources = (PdfDictionary) PdfReader.getPdfObject(reader.getPageN(1).get(PdfName.RESOURCES));
		PdfDictionary xobjects = (PdfDictionary) PdfReader.getPdfObject(resources.get(PdfName.XOBJECT));
		if (xobjects != null) {
			for (Iterator<PdfName> it = xobjects.getKeys().iterator(); it.hasNext();) {
				PdfObject ref = xobjects.get(it.next());
				if (ref.isIndirect()) {
					PdfDictionary xobj = (PdfDictionary) PdfReader.getPdfObject(ref);
					PdfName subtype = (PdfName) PdfReader.getPdfObject(xobj.get(PdfName.SUBTYPE));
					if (PdfName.IMAGE.equals(subtype)) {
						// The old image object is dropped and the new image is written under the
						// same reference, so every use on the page shows it.
						PdfReader.killIndirect(ref);
						Image img = Image.getInstance(image);
						Image mask = img.getImageMask();
						// A mask has to be written first so the image can refer to it.
						if (mask != null) {
							writer.addDirectImageSimple(mask);
						}
						writer.addDirectImageSimple(img, (PRIndirectReference) ref);
					}
				}
			}
		}
		stamp.close();
	}

	public static void main(String[] a) {

	}
}
