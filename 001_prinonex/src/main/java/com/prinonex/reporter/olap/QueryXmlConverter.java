/*
 * Converts an OlapQuery to and from XML whose root OlapDesignerData holds cube-name, row-axes,
 * column-axes and measures children, with each axis holding olap-entity elements. toXml walks the
 * query's lists through appendAxis and the recursive appendEntity, marking each entity's kind in a
 * type attribute. fromXml parses the text and writes into the wrapped query through its setters,
 * using parseEntities and the recursive parseEntity to rebuild typed entities. Both directions log
 * IO, parser and transformer failures instead of throwing: toXml then returns null, and fromXml
 * leaves the query unchanged or only partly filled.
 */
package com.prinonex.reporter.olap;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.OLAPMetaData.OLAPDimension;
import com.prinonex.common.OLAPMetaData.OLAPEntity;
import com.prinonex.common.OLAPMetaData.OLAPHierarchy;
import com.prinonex.common.OLAPMetaData.OLAPLevel;
import com.prinonex.common.OLAPMetaData.OLAPMeasure;
import com.prinonex.common.Utils;
import com.prinonex.common.XMLUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class QueryXmlConverter {

    private static final String COLUMN_AXES_TAG = "column-axes";
    private static final String CUBE_NAME_TAG = "cube-name";
    private static final String ENTITY_TAG = "olap-entity";
    /**
     * Name of the attribute that stores an entity's kind; its values are the dimension, hierarchy,
     * level and measure tag constants.
     */
    private static final String TYPE_TAG = "type";
    private static final String DIMENSION_TAG = "dimension";
    private static final String HIERARCHY_TAG = "hierarchy";
    private static final String LEVEL_TAG = "level";
    private static final String MEASURE_TAG = "measure";
    private static final String NAME_TAG = "name";
    private static final String UNIQUE_NAME_TAG = "unique-name";
    private static final String DISPLAY_TAG = "display";
    private static final String DIMENSION_UNIQUE_NAME_TAG = "dimension-unique-name";
    private static final String ROOT_TAG = "OlapDesignerData";
    private static final String ROW_AXES_TAG = "row-axes";
    private static final String MEASURES_TAG = "measures";
    /**
     * Read by toXml and written by fromXml, so one converter instance serves a single query in
     * either direction.
     */
    private OlapQuery query;

    public QueryXmlConverter(OlapQuery query) {
        this.query = query;
    }

    /**
     * Writes the cube name first, then the row, column and measure axes in that order, and
     * serialises the document to a UTF-8 string.
     */
    public String toXml() {
        String result = null;

        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = document.createElement(ROOT_TAG);

            root.appendChild(XMLUtils.createTextNode(document, CUBE_NAME_TAG, query.getCubeName()));

            appendAxis(document, root, ROW_AXES_TAG, query.getRowAxes());
            appendAxis(document, root, COLUMN_AXES_TAG, query.getColumnAxes());
            appendAxis(document, root, MEASURES_TAG, query.getMeasures());

            document.appendChild(root);

            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            XMLUtils.writeDocument(document, bas);

            result = bas.toString("UTF-8");

        } catch (IOException ex) {
            ClientLogger.logException(ex);
        } catch (ParserConfigurationException ex) {
            ClientLogger.logException(ex);
        } catch (TransformerException ex) {
            ClientLogger.logException(ex);
        }

        return result;
    }

    /**
     * A null list still writes an empty axis element, so all three axes are always present. After
     * a round trip, a null list therefore comes back as an empty list.
     */
    private void appendAxis(Document document, Node parent, String axisTag, List<OLAPEntity> list) {
        Element axes = document.createElement(axisTag);
        if (list != null) {
            for (OLAPEntity entity : list)
                appendEntity(document, axes, entity);
        }
        parent.appendChild(axes);
    }

    /**
     * Each entity stores its name, unique name and display text. Only the four recognised kinds
     * receive a type attribute.
     */
    private void appendEntity(Document document, Node parent, OLAPEntity entity) {
        Element element = document.createElement(ENTITY_TAG);
        element.appendChild(XMLUtils.createTextNode(document, NAME_TAG, entity.getName()));
        element.appendChild(XMLUtils.createCDATASection(document, UNIQUE_NAME_TAG, entity.getUniqueName()));
        element.appendChild(XMLUtils.createTextNode(document, DISPLAY_TAG, entity.getDisplay()));

        if (entity instanceof OLAPMeasure)
            element.setAttribute(TYPE_TAG, MEASURE_TAG);

        else if (entity instanceof OLAPLevel)
        {
            element.setAttribute(TYPE_TAG, LEVEL_TAG);

            // a level carries its hierarchy as a nested entity
            OLAPHierarchy h = ((OLAPLevel) entity).getHierarchy();
            if(h != null)
                appendEntity(document, element, h);
        }

        else if (entity instanceof OLAPHierarchy)
        {
            element.setAttribute(TYPE_TAG, HIERARCHY_TAG);
            // A hierarchy also records its dimension's unique name, which parseEntity reads back
            // only for hierarchies.
            element.appendChild(XMLUtils.createCDATASection(document, DIMENSION_UNIQUE_NAME_TAG,
                    ((OLAPHierarchy)entity).getDimensionUniqueName()));
        }

        else if (entity instanceof OLAPDimension)
            element.setAttribute(TYPE_TAG, DIMENSION_TAG);

        parent.appendChild(element);
    }

    /**
     * A null string leaves the query untouched. A document with a different root name is ignored
     * without error. Child elements missing from the XML leave the query's existing values in
     * place.
     */
    public void fromXml(String xml) {
        if (xml == null)
            return;

        try {
            InputStream is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
            Document document = XMLUtils.parseDocument(is);
            Node root = document.getDocumentElement();

            if (!Utils.checkEquals(root.getNodeName(), ROOT_TAG))
                return;

            NodeList pairs = root.getChildNodes();

            // Only the four known tags are handled; whitespace text nodes and unknown elements
            // fall through every branch.
            for (int i = 0; i < pairs.getLength(); i++) {
                Node pair = pairs.item(i);
                String name = pair.getNodeName();
                String value = XMLUtils.getNodeValue(pair);
                if (name.equals(CUBE_NAME_TAG)) {
                    query.setCubeName(value);
                } else if (name.equals(ROW_AXES_TAG)) {
                    query.setRowAxes(parseEntities(pair));
                } else if (name.equals(COLUMN_AXES_TAG)) {
                    query.setColumnAxes(parseEntities(pair));
                } else if (name.equals(MEASURES_TAG)) {
                    query.setMeasures(parseEntities(pair));
                }
            }
        } catch (IOException ex) {
            ClientLogger.logException(ex);
        } catch (SAXException ex) {
            ClientLogger.logException(ex);
        } catch (ParserConfigurationException ex) {
            ClientLogger.logException(ex);
        }
    }

    /**
     * Keeps only olap-entity children, skipping whitespace and any other nodes, and preserves
     * document order.
     */
    private List<OLAPEntity> parseEntities(Node pair) {
        List entities = new ArrayList<OLAPEntity>();
        NodeList nl = pair.getChildNodes();

        for (int i = 0; i < nl.getLength(); i++) {
            Node node = nl.item(i);
            if (Utils.checkEquals(node.getNodeName(), ENTITY_TAG))
                entities.add(parseEntity(node));
        }

        return entities;
    }

    /**
     * The type attribute chooses the entity class. For example, an olap-entity with type="level"
     * containing a nested type="hierarchy" entity becomes an OLAPLevel whose hierarchy is set from
     * the nested element.
     */
    private OLAPEntity parseEntity(Node node) {
        Element element = (Element) node;
        String type = element.getAttribute(TYPE_TAG);
        OLAPEntity entity = null;
        if (Utils.checkEquals(type, DIMENSION_TAG))
            entity = new OLAPDimension();
        else if (Utils.checkEquals(type, HIERARCHY_TAG))
            entity = new OLAPHierarchy();
        else if (Utils.checkEquals(type, MEASURE_TAG))
            entity = new OLAPMeasure();
        else if (Utils.checkEquals(type, LEVEL_TAG))
            entity = new OLAPLevel();

        NodeList list = node.getChildNodes();
        for (int j = 0; j < list.getLength(); j++) {
            Node n = list.item(j);
            String name = n.getNodeName();
            String value = XMLUtils.getNodeValue(n);
            if (name.equals(NAME_TAG))
                entity.setName(value);
            else if (name.equals(UNIQUE_NAME_TAG))
                entity.setUniqueName(value);
            else if (name.equals(DISPLAY_TAG))
                entity.setDisplay(value);
            else if (name.equals(ENTITY_TAG))
            {
                // Every nested entity is parsed, but it is kept only when a level contains a
                // hierarchy; any other nesting is discarded.
                OLAPEntity e = parseEntity(n);
                if(entity instanceof OLAPLevel && e instanceof OLAPHierarchy)
                    ((OLAPLevel) entity).setHierarchy((OLAPHierarchy) e);
            }
            else if(name.equals(DIMENSION_UNIQUE_NAME_TAG))
                if(entity instanceof OLAPHierarchy)
                    ((OLAPHierarchy)entity).setDimensionUniqueName(value);
        }

        return entity;
    }
}
