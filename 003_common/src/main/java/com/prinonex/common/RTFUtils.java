/*
 * Writes RTF with iText's RtfWriter2. createDocument opens a Document sized from an AWT
 * PageFormat, and the other static helpers take that Document, passed as Object and cast, to add
 * borders, images, HTML, text tables and page breaks until closeDocument ends it. The params map
 * is state shared across calls: createDocument writes HEADER-HEIGHT and FOOTER-HEIGHT into it, and
 * addBorder reads those keys along with PAGE_BORDER. writeImageAsRTF and concatRTF instead each
 * write a complete RTF stream on their own, from one scaled image or from existing RTF byte
 * arrays. Errors are printed and rethrown as IOException that keeps only the message.
 */
package com.prinonex.common;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Table;
import com.lowagie.text.html.simpleparser.HTMLWorker;
import com.lowagie.text.rtf.RtfWriter2;
import com.lowagie.text.rtf.direct.RtfDirectContent;
import com.lowagie.text.rtf.graphic.RtfShape;
import com.lowagie.text.rtf.graphic.RtfShapePosition;
import com.lowagie.text.rtf.graphic.RtfShapeProperty;
import com.lowagie.text.rtf.headerfooter.RtfHeaderFooter;
import com.lowagie.text.rtf.style.RtfFont;

import java.awt.Color;
import java.awt.print.PageFormat;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Map;

/**
 * RTF generator helpers.
 */
public final class RTFUtils {

	public static final int MARGIN = 32;

	// Methods
	private RTFUtils() {

	}

	/**
	 * @param out
	 * @param pf
	 * @param params
	 *     <ul><li>Possible keys and types:
	 *     	<li>HEADER-IMAGE, byte[] - the image header
	 *      <li>HEADER-HEIGHT, java.lang.String - set when a header image is used
	 *      <li>FOOTER-HEIGHT, java.lang.String - set to the footer height
	 *      </ul>     
	 * @return Return the document.
	 */
	public static Document createDocument(final OutputStream out, final PageFormat pf, Map<String, Object> params)
			throws IOException {
		Document document = null;
		try {
			final float pageWidth = (float) pf.getWidth();
			final float pageHeight = (float) pf.getHeight();
			final float marginLeft = (float) pf.getImageableX();
			// The right margin is the page width left over after the left offset and the imageable
			// width; for example, a width of 595, X of 72 and imageable width of 451 gives 72. The
			// bottom margin is found the same way from the heights.
			final float marginRight = (float) (pf.getWidth() - pf.getImageableWidth() - pf.getImageableX());
			final float marginTop = (float) pf.getImageableY();
			final float marginBottom = (float) (pf.getHeight() - pf.getImageableHeight() - pf.getImageableY());
			final Rectangle rectangle = new Rectangle(pageWidth, pageHeight);
			document = new Document(rectangle, marginLeft, marginRight, marginTop, marginBottom);
			// The writer must be bound, and the header and footer set, before document.open()
			// further down, so that they apply from the first page on.
			final RtfWriter2 rtf = RtfWriter2.getInstance(document, out);
			rtf.getDocumentSettings().setAlwaysUseUnicode(true);
			// Win2K Scaling Bug
			String osname = System.getProperty("os.name");
			// The check is a case-insensitive substring search on the os.name system property.
			if (osname != null && osname.toUpperCase().indexOf("WINDOWS 2000") != -1) {
				rtf.getDocumentSettings().setWriteImageScalingInformation(true);
			}
			// Header
			if (params != null && params.get("HEADER-IMAGE") != null) {
				final Image img = Image.getInstance((byte[]) params.get("HEADER-IMAGE"));
				// The percentage makes the image span the text width; for example, a page width of
				// 595 with margins of 72 leaves 451, so an image 902 wide is scaled to 50 percent.
				final float headerScaling = (float) (100.0 * (document.getPageSize().getWidth() - document.leftMargin() - document
						.rightMargin())
					/ img.getWidth());
				img.scalePercent(headerScaling);
				final Paragraph p = new Paragraph();
				p.add(img);
				document.setHeader(new RtfHeaderFooter(p));
				// This stores the image height as a String for addBorder to read later, so params
				// must be a mutable map here.
				params.put("HEADER-HEIGHT", String.valueOf(img.getHeight()));
			}
			// Add footer
			HeaderFooter footer = new HeaderFooter(new Phrase("Page: "), true);
			footer.setAlignment(Element.ALIGN_CENTER);
			if (params != null) {
				// The footer height is reported as a fixed 18, whatever the footer actually
				// renders to.
				params.put("FOOTER-HEIGHT", String.valueOf(18));
			}
			document.setFooter(footer);
			// Open the document
			document.open();
		} catch (BadElementException e) {
			e.printStackTrace();
			// Only the message is carried over into the IOException.
			throw new IOException(e.getMessage());
		}
		return document;
	}

	public static void closeDocument(Object document) {
		((Document) document).close();
	}

	public static void addBorder(Object document, Map<String, Object> params) throws IOException {
		// If params is null or has no PAGE_BORDER entry, nothing is drawn. The entry is read as an
		// array of a Color followed by two Integers.
		Object[] border = params == null ? null : (Object[]) params.get("PAGE_BORDER");
		if (border != null) {
			Color color = (Color) border[0];
			int thikness = ((Integer) border[1]).intValue();
			int borderThikness = ((Integer) border[2]).intValue();
			double headerHeight = Utils.getDouble(params.get("HEADER-HEIGHT"));
			double footerHeight = Utils.getDouble(params.get("FOOTER-HEIGHT"));
			if (color != null) {
				addBorder(document, thikness, headerHeight, footerHeight, borderThikness, color);
			}
		}
	}

	/**
	 * This draws four filled rectangles, each thikness points wide, just outside the text area.
	 * Each one extends by thikness past the ends of its side, so the corners overlap and close.
	 * Vertical positions are measured down from the top edge of the page: top is the top margin
	 * and bottom is the page height less the bottom margin.
	 */
	public static void addBorder(Object document, int thikness, double headerHeight, double footerHeight, int borderThikness, Color color) throws IOException {
		try {
			Document doc = (Document) document;
			double top = doc.topMargin();
			double bottom = doc.getPageSize().getHeight() - doc.bottomMargin();

			// Left
			addShape(doc, color, doc.left() - thikness, top - thikness, 
							  doc.left(), bottom + thikness, 
					 0, 0, true);
			// Right
			addShape(doc, color, doc.right(), top - thikness, 
					 		  doc.right() + thikness, bottom + thikness, 
					 0, 0, true);
			// Top
			addShape(doc, color, doc.leftMargin() - thikness, top - thikness,
							 doc.right() + thikness, top, 
					 0, 0, true);
			// Bottom
			addShape(doc, color, doc.leftMargin() - thikness, bottom,
							 doc.right() + thikness, bottom + thikness, 
					 0, 0, true);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}

	private static void addShape(Document doc, Color color, double left, double top, double right, double bottom, int relPosX, int relPosY, boolean fillColor) throws Exception {
		// Positions are given in twips (1/20 point)
		RtfShapePosition pos = new RtfShapePosition((int) (top * 20), (int) (left * 20), (int) (right * 20), (int) (bottom * 20));
		pos.setXRelativePos(relPosX);
		pos.setYRelativePos(relPosY);
		RtfShape shape = new RtfShape(RtfShape.SHAPE_RECTANGLE, pos);
		shape.setProperty(new RtfShapeProperty(RtfShapeProperty.PROPERTY_LINE_COLOR, color));
		if (fillColor) {
			shape.setProperty(new RtfShapeProperty(RtfShapeProperty.PROPERTY_FILL_COLOR, color));
		}		
		doc.add(shape);
	}

	public static void addImage(Object out, byte[] image, Map<String, Object> params) throws IOException {
		// Each addBorder call adds its own set of four shapes, one before and one after the image
		// paragraph.
		addBorder(out, params);
		addImage(out, image);
		addBorder(out, params);
	}

	public static void addImage(Object out, byte[] arrayImage) throws IOException {
		try {
			Document doc = (Document) out;
			Image image = Image.getInstance(arrayImage);
			// The image is scaled to fill the width between the margins, using the same
			// calculation as the header image in createDocument.
			final float imageScaling = (float) (100.0 * (doc.getPageSize().getWidth() - doc.leftMargin() - doc.rightMargin()) / image.getWidth());
			image.scalePercent(imageScaling);
			Paragraph paragraph = new Paragraph();
			paragraph.add(image);
			doc.add(paragraph);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}
	
	public static void addHtmlText(Object out, String htmlContent, Map<String, Object> params) throws IOException {
		Document doc = (Document)out;
        // HTMLWorker parses the markup and adds the resulting elements straight into the open
        // document.
        HTMLWorker htmlWorker = new HTMLWorker(doc);
        htmlWorker.parse(new StringReader(htmlContent));
	}

	public static void addPageBreak(Object out) throws IOException {
		Document doc = (Document) out;
		doc.newPage();
	}

	public static void writeImageAsRTF(OutputStream out, byte[] arrayImage) throws IOException {
		try {
			Image image = Image.getInstance(arrayImage);
			// The width of 100 subtracted here matches the two 50-point margins below. With A4 at
			// 595, an image 990 wide gives 495*100/990, which the int cast truncates to 50.
			final int scaling = (int) (100 * (PageSize.A4.getWidth() - 100) / image.getWidth());
			image.scalePercent(scaling, scaling);
			final Document document = new Document(PageSize.A4, 50, 50, 50, 50);
			final RtfWriter2 rtf = RtfWriter2.getInstance(document, out);
			rtf.getDocumentSettings().setAlwaysUseUnicode(true);
			// The document is opened and closed inside this method, so out receives a full RTF
			// stream and no handle is returned.
			rtf.getDocumentSettings().setOptionsForMSWordXP();
			document.open();
			document.add(image);
			document.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}

	public static void concatRTF(final OutputStream out, final byte[][] arrayRTFs) throws IOException {
		concatRTF(out, arrayRTFs, false);
	}

	public static void concatRTF(final OutputStream out, final byte[][] arrayRTFs, final boolean pageBreak) throws IOException {
		try {
			final Document document = new Document();
			RtfWriter2.getInstance(document, out).getDocumentSettings().setAlwaysUseUnicode(true);
			document.open();
			boolean first = true;
			for (final byte[] inData : arrayRTFs) {
				// Because of the first flag, page breaks go only between inputs, never before the
				// first one.
				if (pageBreak && !first) {
					document.newPage();
				}
				first = false;
				// The decoded string only satisfies the constructor; the writeContent override
				// below decides what actually gets written.
				String s = new String(inData, "UTF-8");
				// Writes the raw RTF bytes unchanged
				document.add(new RtfDirectContent(s) {

					@Override
					public void writeContent(OutputStream out) throws IOException {
						// The captured original bytes are written as they are, so the input RTF is
						// never re-encoded through the UTF-8 string.
						out.write(inData);
					}
				});
			}
			document.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}

	public static void addText(Object out, String text, SMDFont font) throws IOException {
		try {
			Document document = (Document) out;
			// The text sits in a single-cell table at full width so that its cell can carry the
			// background colour. The font argument must be non-null, since its name, size, weight
			// and colours are all read.
			Table datatable = new Table(1, 1);
			datatable.setWidth(100);
			datatable.setAlignment("left");
			RtfFont rtfFont =
				new RtfFont(font.getName(), font.getSize(), font.isBold() ? Font.BOLD : Font.NORMAL, font
					.getForeground());
			Paragraph paragraph = new Paragraph(text, rtfFont);
			Cell cell = new Cell(paragraph);
			cell.setBackgroundColor(font.getBackground());
			datatable.addCell(cell);
			Paragraph p = new Paragraph();
			p.add(datatable);
			document.add(p);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}

	public static void main(String[] args) throws Exception {
	}
}
