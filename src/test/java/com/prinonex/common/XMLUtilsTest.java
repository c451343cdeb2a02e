package com.prinonex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLUtilsTest {

    @Test
    public void valuesSurviveWriteAndParse() throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("config");
        XMLUtils.appendTextChildNode(doc, root, "timeout-interval", 30);
        XMLUtils.appendTextChildNode(doc, root, "authentication", true);
        XMLUtils.appendTextChildNode(doc, root, "user", null);
        root.appendChild(XMLUtils.createCDATASection(doc, "url", "http://h/send?a=1&b=<2>"));
        doc.appendChild(root);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLUtils.writeDocument(doc, out);
        Document read = XMLUtils.parseDocument(new ByteArrayInputStream(out.toByteArray()));

        Element readRoot = read.getDocumentElement();
        assertEquals("30", XMLUtils.getNodeValue(child(readRoot, "timeout-interval")));
        assertEquals("true", XMLUtils.getNodeValue(child(readRoot, "authentication")));
        assertNull(XMLUtils.getNodeValue(child(readRoot, "user")));
        assertEquals("http://h/send?a=1&b=<2>", XMLUtils.getNodeValue(child(readRoot, "url")));
    }

    private static Node child(Element parent, String name) {
        return parent.getElementsByTagName(name).item(0);
    }
}
