package com.prinonex.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * DOM helpers used by the configuration, export and query designer code: build elements that
 * hold a value, read the value back, and parse and write whole documents (UTF-8).
 */
public final class XMLUtils {

	private XMLUtils() {
	}

	/**
	 * Creates an element named tag holding the value as text. A null value gives an empty
	 * element, which getNodeValue reads back as null.
	 */
	public static Node createTextNode(Document document, String tag, Object value) {
		Element element = document.createElement(tag);
		if (value != null) {
			element.appendChild(document.createTextNode(String.valueOf(value)));
		}
		return element;
	}

	/**
	 * Creates an element named tag holding the value as a CDATA section, so markup characters in
	 * it are kept as they are. A null value gives an empty element.
	 */
	public static Node createCDATASection(Document document, String tag, String value) {
		Element element = document.createElement(tag);
		if (value != null) {
			element.appendChild(document.createCDATASection(value));
		}
		return element;
	}

	/**
	 * Appends to parent a child element named tag holding the value as text (see createTextNode).
	 */
	public static void appendTextChildNode(Document document, Element parent, String tag, Object value) {
		parent.appendChild(createTextNode(document, tag, value));
	}

	/**
	 * Appends to parent one text element per {tag, value} pair, in order, and returns parent.
	 */
	public static Node setXMLNode(Document document, Element parent, String[][] tagValues) {
		for (String[] tagValue : tagValues) {
			parent.appendChild(createTextNode(document, tagValue[0], tagValue[1]));
		}
		return parent;
	}

	/**
	 * Returns the value of the node's first child (its text or CDATA content), or null when the
	 * node has no children.
	 */
	public static String getNodeValue(Node node) {
		Node child = node.getFirstChild();
		return child == null ? null : child.getNodeValue();
	}

	public static Document parseDocument(InputStream input) throws ParserConfigurationException, SAXException, IOException {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input);
	}

	/**
	 * Parses the XML file at the given path.
	 */
	public static Document parseDocument(String filePath) throws ParserConfigurationException, SAXException, IOException {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(filePath));
	}

	/**
	 * Writes the document as UTF-8 to the stream, as it stands (no indenting is added, so a parsed
	 * document keeps its own layout when written back); the stream is left open.
	 */
	public static void writeDocument(Document document, OutputStream output) throws TransformerException, IOException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.transform(new DOMSource(document), new StreamResult(output));
		output.flush();
	}

	/**
	 * Writes the document to the file at the given path, replacing it.
	 */
	public static void writeDocument(Document document, String filePath) throws TransformerException, IOException {
		OutputStream output = new FileOutputStream(filePath);
		try {
			writeDocument(document, output);
		} finally {
			output.close();
		}
	}
}
