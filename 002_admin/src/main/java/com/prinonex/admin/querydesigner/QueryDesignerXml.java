/*
 * Converts a QueryDesignerData instance to and from an XML string whose root element is QueryData.
 * toXml builds a DOM tree with one section each for tables, joins, select columns, filters and
 * expressions, then appends scalar settings and serializes the tree to a UTF-8 string. fromXml
 * parses such a string and sends each child of the root, by element name, to a private reader or a
 * setter. Both directions use the same element-name constants, and both work on the single
 * queryData object given to the constructor, which fromXml changes in place. Checked exceptions
 * are logged through ClientLogger rather than thrown.
 */
package com.prinonex.admin.querydesigner;

import com.prinonex.common.Utils;
import com.prinonex.common.XMLUtils;
import com.prinonex.backup.ClientLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class QueryDesignerXml {

	/**
	 * Element names shared by writer and reader; renaming one changes both directions at once, but
	 * XML saved under the old name is then skipped by fromXml.
	 */
	private static final String SELECTED_TABLES = "SelectedTables";
	private static final String TABLE = "Table";
	private static final String X = "X";
	private static final String Y = "Y";
	private static final String WIDTH = "Width";
	private static final String HEIGHT = "Height";
	private static final String CRITERIA = "Criteria";
	private static final String ROW = "Row";
	private static final String TABLE_NAME = "TableName";
	private static final String ID = "ID";
	private static final String DESC = "DESC";
	private static final String DESC_DISPLAY = "DESC_DISPLAY";
	private static final String COLUMN_NAME = "ColumnName";
	private static final String ALIAS = "Alias";
	private static final String SHOW = "Show";
	private static final String FUNCTION = "Function";
	private static final String FILTERS = "Filters";
	private static final String SORT_ORDER = "SortOrder";
	private static final String QUERY_DATA = "QueryData";
	private static final String FILTER_ROW = "FilterRow";
	private static final String VALUE = "Value";
	private static final String OPERATOR = "Operator";
	private static final String JOIN_TYPE = "JoinType";
	private static final String IGNORE_CASE = "IgnoreCase";
	private static final String JOINS = "Joins";
	private static final String JOIN = "Join";
	private static final String LEFT_TABLE = "LeftTable";
	private static final String LEFT_COLUMN = "LeftColumn";
	private static final String RIGHT_TABLE = "RightTable";
	private static final String RIGHT_COLUMN = "RightColumn";
	private static final String EXPRESSION = "Expression";
	private static final String SHOW_DESCRIPTION = "ShowDescription";
	private static final String CARTESIAN_PRODUCT = "CartesianProduct";
	private static final String HORIZONTAL_SPLIT = "HorizontalSplit";
	private static final String VERTICAL_SPLIT = "VerticalSplit";
	private static final String AUTO_CREATE_FORMAT_MASKS = "AutoCreateFormatMasks";
	private static final String TYPE = "Type";
	private static final String NAME = "Name";
	private static final String EXPRESSIONS = "Expressions";
	private static final String CATEGORY = "Category";
	private static final String EXPRESSION_NAME = "ExpressionName";
	private static final String SQL = "SQL";
	private static final String ARG = "arg";
	private static final String ARG_VALUE = "ArgValue";
	private static final String POST_COLUMNS = "PostColumns";
	private static final String POST_FILTER = "PostFilter";
	private static final String TOP_N = "TopN";
	private static final String FONT_SIZE = "FontSize";
	private static final String TABLE_WIDTH = "TableWidth";
	private static final String TABLE_HEIGHT = "TableHeight";
	private static final String SHOW_TABLES_SEPARATE_TAB = "ShowTablesSeparateTab";
	private static final String DISTINCT = "Distinct";
	private static final String SELECT_ALL = "SelectAll";

	/**
	 * Source for toXml and target for fromXml; it is kept by reference, so fromXml's changes are
	 * seen by every holder of this object.
	 */
	private QueryDesignerData queryData;

	public QueryDesignerXml(QueryDesignerData queryData) {
		this.queryData = queryData;
	}

	/**
	 * Returns null if building or writing the document fails with one of the caught exceptions,
	 * because result is only assigned after serialization.
	 */
	public String toXml() {

		String result = null;

		try {

			Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Node queryDataNode = d.createElement(QUERY_DATA);

			List selectedTables = queryData.getTables();
			Node selectedTablesNode = d.createElement(SELECTED_TABLES);
			// A null table list still yields an empty SelectedTables element, and null entries are
			// skipped rather than written as empty Table elements.
			for (int i = 0; selectedTables != null && i < selectedTables.size(); i++) {
				JoinSpec js = (JoinSpec) selectedTables.get(i);
				if (js != null) {
					Node currentTableNode = d.createElement(TABLE);
					currentTableNode.appendChild(XMLUtils.createTextNode(d, TABLE_NAME, js.getName()));
					currentTableNode.appendChild(XMLUtils.createTextNode(d, ID, Utils.getString(js.getDisplayName())));
					currentTableNode.appendChild(XMLUtils.createTextNode(d, DESC, Utils.getString(js.getLabel())));
					currentTableNode.appendChild(XMLUtils.createTextNode(d, DESC_DISPLAY, Utils.getString(js.getDefaultLabel())));
					// X, Y, Width and Height carry the order index, group index, indent and level;
					// readSelectedTables maps them back to the same four setters.
					currentTableNode.appendChild(XMLUtils.createTextNode(d, X, String.valueOf(js.getOrderIndex())));
					currentTableNode.appendChild(XMLUtils.createTextNode(d, Y, String.valueOf(js.getGroupIndex())));
					currentTableNode.appendChild(XMLUtils.createTextNode(d, WIDTH, String.valueOf(js.getIndent())));
					currentTableNode.appendChild(XMLUtils.createTextNode(d, HEIGHT, String.valueOf(js.getLevel())));
					currentTableNode.appendChild(XMLUtils.createTextNode(d, TYPE, String.valueOf(js.getType())));
					currentTableNode.appendChild(XMLUtils.createTextNode(d, SELECT_ALL, String.valueOf(js.isSelected())));

					selectedTablesNode.appendChild(currentTableNode);
				}
			}
			queryDataNode.appendChild(selectedTablesNode);

			List joinList = queryData.getJoins();
			Node joinsNode = d.createElement(JOINS);
			// Each join is a String array that must have at least seven entries; index 0 to 6 map
			// to the seven child elements in the order readJoins expects.
			for (int i = 0; joinList != null && i < joinList.size(); i++) {
				String[] row = (String[]) joinList.get(i);
				Node joinNode = d.createElement(JOIN);
				joinNode.appendChild(XMLUtils.createTextNode(d, LEFT_TABLE, row[0]));
				joinNode.appendChild(XMLUtils.createTextNode(d, LEFT_COLUMN, row[1]));
				joinNode.appendChild(XMLUtils.createTextNode(d, OPERATOR, row[2]));
				joinNode.appendChild(XMLUtils.createTextNode(d, RIGHT_TABLE, row[3]));
				joinNode.appendChild(XMLUtils.createTextNode(d, RIGHT_COLUMN, row[4]));
				joinNode.appendChild(XMLUtils.createTextNode(d, JOIN_TYPE, row[5]));
				joinNode.appendChild(XMLUtils.createTextNode(d, EXPRESSION, row[6]));

				joinsNode.appendChild(joinNode);
			}
			queryDataNode.appendChild(joinsNode);

			List criteria = queryData.getSelectColumns();
			Node criteriaNode = d.createElement(CRITERIA);
			for (int i = 0; criteria != null && i < criteria.size(); i++) {
				// List entries must be SelectColumn instances or the cast throws; null entries are
				// skipped.
				QueryDesignerData.SelectColumn sc = (QueryDesignerData.SelectColumn) criteria.get(i);
				if (sc != null) {
					Node rowNode = d.createElement(ROW);
					rowNode.appendChild(XMLUtils.createTextNode(d, TABLE_NAME, sc.getTable()));
					rowNode.appendChild(XMLUtils.createTextNode(d, COLUMN_NAME, sc.getColumn()));
					rowNode.appendChild(XMLUtils.createTextNode(d, ALIAS, sc.getAlias()));
					rowNode.appendChild(XMLUtils.createTextNode(d, SHOW, String.valueOf(sc.isSelected())));
					rowNode.appendChild(XMLUtils.createTextNode(d, SORT_ORDER, sc.getSortOrder()));
					rowNode.appendChild(XMLUtils.createTextNode(d, FUNCTION, sc.getAggregate()));

					criteriaNode.appendChild(rowNode);
				}
			}
			queryDataNode.appendChild(criteriaNode);

			List filters = queryData.getWhereConditions();
			Node filtersNode = d.createElement(FILTERS);
			// Unlike the tables, joins and criteria loops, this loop needs a non-null list.
			for (int i = 0; i < filters.size(); i++) {
				QueryDesignerData.FilterCondition fc = (QueryDesignerData.FilterCondition) filters.get(i);
				if (fc != null) {
					Node filterRowNode = d.createElement(FILTER_ROW);
					filterRowNode.appendChild(XMLUtils.createTextNode(d, TABLE_NAME, fc.getTable()));
					filterRowNode.appendChild(XMLUtils.createTextNode(d, COLUMN_NAME, fc.getColumn()));
					filterRowNode.appendChild(XMLUtils.createTextNode(d, OPERATOR, fc.getOperator()));
					// The Value element holds getValue2, and readFilters returns it through
					// setValue2.
					filterRowNode.appendChild(XMLUtils.createTextNode(d, VALUE, fc.getValue2()));
					filterRowNode.appendChild(XMLUtils.createTextNode(d, IGNORE_CASE, String.valueOf(fc.isIgnoreCase())));
					filterRowNode.appendChild(XMLUtils.createTextNode(d, JOIN_TYPE, fc.getConnector()));
					filtersNode.appendChild(filterRowNode);
				}
			}
			queryDataNode.appendChild(filtersNode);

			List expressionList = queryData.getExpressions();
			Node expressionsNode = d.createElement(EXPRESSIONS);
			// Like the filters loop, this loop needs a non-null expression list.
			for (int i = 0; i < expressionList.size(); i++) {
				QueryExpression expression = (QueryExpression) expressionList.get(i);
				if (expression != null) {
					Node expressionNode = d.createElement(EXPRESSION);

					expressionNode.appendChild(XMLUtils.createTextNode(d, NAME, expression.getName()));
					expressionNode.appendChild(XMLUtils.createTextNode(d, CATEGORY, expression.getCategory()));
					expressionNode.appendChild(
							XMLUtils.createTextNode(d, EXPRESSION_NAME, expression.getExpressionName()));
					expressionNode.appendChild(XMLUtils.createTextNode(d, SQL, expression.getSql()));
					expressionNode
							.appendChild(XMLUtils.createTextNode(d, POST_FILTER, expression.getPostFilter()));

					Map argsMap = expression.getArgumentsMap();
					// Keys are sorted so the args come out in the same order on every call
					// whatever the map's iteration order; for keys "b" and "a" the arg for "a" is
					// written first. Keys must be mutually comparable for the sort and must be
					// Strings for the cast below.
					Object[] keys = argsMap.keySet().toArray();
					Arrays.sort(keys);
					for (Object argName : keys) {

						QueryDesignerData.ExpressionArgValue val = (QueryDesignerData.ExpressionArgValue) argsMap
								.get(argName);

						Node argNode = d.createElement(ARG);
						argNode.appendChild(XMLUtils.createTextNode(d, NAME, (String) argName));
						// The whole arg value object is stored as one encoded string;
						// readExpressions turns it back with Utils.decode into the same class.
						argNode.appendChild(XMLUtils.createTextNode(d, ARG_VALUE, Utils.encode(val)));
						expressionNode.appendChild(argNode);
					}

					expressionsNode.appendChild(expressionNode);
				}
			}
			queryDataNode.appendChild(expressionsNode);
			// These six scalars are written unconditionally, so every document from toXml carries
			// them.
			queryDataNode.appendChild(XMLUtils.createTextNode(d, TOP_N, String.valueOf(queryData.getRowLimit())));
			queryDataNode.appendChild(
					XMLUtils.createTextNode(d, SHOW_DESCRIPTION, String.valueOf(queryData.isShowDescription())));
			queryDataNode.appendChild(
					XMLUtils.createTextNode(d, CARTESIAN_PRODUCT, String.valueOf(queryData.isCartesianProduct())));
			queryDataNode.appendChild(XMLUtils.createTextNode(d, AUTO_CREATE_FORMAT_MASKS,
					String.valueOf(queryData.isAutoCreateFormatMasks())));

			queryDataNode.appendChild(
					XMLUtils.createTextNode(d, HORIZONTAL_SPLIT, String.valueOf(queryData.getHorizontalSplit())));
			queryDataNode.appendChild(
					XMLUtils.createTextNode(d, VERTICAL_SPLIT, String.valueOf(queryData.getVerticalSplit())));

			queryDataNode.appendChild(XMLUtils.createTextNode(d, DISTINCT, String.valueOf(queryData.isDistinct())));

			// -1 means not set; such values are not written
			if (queryData.getFontSize() != -1) {
				queryDataNode.appendChild(
						XMLUtils.createTextNode(d, FONT_SIZE, String.valueOf(queryData.getFontSize())));
			}
			// Same rule as the font size: -1 leaves the element out, and on reading a missing
			// element leaves the current value of queryData unchanged.
			if (queryData.getTableWidth() != -1) {
				queryDataNode.appendChild(
						XMLUtils.createTextNode(d, TABLE_WIDTH, String.valueOf(queryData.getTableWidth())));
			}
			if (queryData.getTableHeight() != -1) {
				queryDataNode.appendChild(
						XMLUtils.createTextNode(d, TABLE_HEIGHT, String.valueOf(queryData.getTableHeight())));
			}

			// Only true is written; a false flag produces no element, so fromXml never calls the
			// setter and the existing value of queryData stays.
			if (queryData.isShowTablesSeparateTab()) {
				queryDataNode.appendChild(XMLUtils.createTextNode(d, SHOW_TABLES_SEPARATE_TAB,
						String.valueOf(queryData.isShowTablesSeparateTab())));
			}

			// The root is attached only after all its sections are built, so the document has its
			// single root element when it is written.
			d.appendChild(queryDataNode);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			XMLUtils.writeDocument(d, baos);
			// Decoded as UTF-8, the same charset fromXml uses to turn the string back into bytes.
			result = baos.toString("UTF-8");
		} catch (IOException e) {
			ClientLogger.logException(e);
		} catch (ParserConfigurationException e) {
			ClientLogger.logException(e);
		} catch (TransformerException e) {
			ClientLogger.logException(e);
		}
		return result;
	}

	/**
	 * A null definition returns without touching queryData. Root children with unknown names,
	 * including whitespace text nodes, match no branch and are ignored, and settings absent from
	 * the XML keep their current values.
	 */
	public void fromXml(String xmlDef) {
		if (xmlDef == null)
			return;
		try {
			Document doc = XMLUtils.parseDocument(new ByteArrayInputStream(xmlDef.getBytes("UTF-8")));
			Node rootNode = doc.getDocumentElement();
			NodeList nodeList = rootNode.getChildNodes();

			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				String nodeName = node.getNodeName();
				// Read for every child, but only the scalar branches below use it; section
				// elements are passed as nodes to their readers.
				String nodeValue = XMLUtils.getNodeValue(node);

				if (nodeName.equals(SELECTED_TABLES)) {
					readSelectedTables(node);
				} else if (nodeName.equals(JOINS)) {
					readJoins(node);
				} else if (nodeName.equals(CRITERIA)) {
					readCriteria(node);
				} else if (nodeName.equals(FILTERS)) {
					readFilters(node);
				} else if (nodeName.equals(EXPRESSIONS)) {
					readExpressions(node);
				} else if (nodeName.equals(SHOW_DESCRIPTION)) {
					// Show description is parsed by Utils.getBoolean, while the other flags use
					// Boolean.valueOf, which gives true only for "true" in any case and false for
					// null or any other text.
					queryData.setShowDescription(Utils.getBoolean(nodeValue));
				} else if (nodeName.equals(TOP_N)) {
					// The row limit is handed over as the raw string, with no conversion here.
					queryData.setRowLimit(nodeValue);
				} else if (nodeName.equals(CARTESIAN_PRODUCT)) {
					queryData.setCartesianProduct(Boolean.valueOf(nodeValue).booleanValue());
				} else if (nodeName.equals(AUTO_CREATE_FORMAT_MASKS)) {
					queryData.setAutoCreateFormatMasks(Boolean.valueOf(nodeValue).booleanValue());
				} else if (nodeName.equals(HORIZONTAL_SPLIT)) {
					queryData.setHorizontalSplit(Utils.getInt(nodeValue));
				} else if (nodeName.equals(VERTICAL_SPLIT)) {
					queryData.setVerticalSplit(Utils.getInt(nodeValue));

				} else if (nodeName.equals(FONT_SIZE)) {
					queryData.setFontSize(Utils.getInt(nodeValue));
				} else if (nodeName.equals(TABLE_WIDTH)) {
					queryData.setTableWidth(Utils.getInt(nodeValue));
				} else if (nodeName.equals(TABLE_HEIGHT)) {
					queryData.setTableHeight(Utils.getInt(nodeValue));
				} else if (nodeName.equals(SHOW_TABLES_SEPARATE_TAB)) {
					queryData.setShowTablesSeparateTab(Boolean.valueOf(nodeValue).booleanValue());
				} else if (nodeName.equals(DISTINCT)) {
					queryData.setDistinct(Boolean.valueOf(nodeValue).booleanValue());
				}
			}

		} catch (IOException e) {
			// A parse failure is logged and returns before any setter has run, so queryData is
			// left as it was.
			ClientLogger.logException(e);
		} catch (SAXException e) {
			ClientLogger.logException(e);
		} catch (ParserConfigurationException e) {
			ClientLogger.logException(e);
		}
	}

	/**
	 * The new empty list is installed before parsing, so a Criteria element with no Row children
	 * clears any existing select columns.
	 */
	private void readCriteria(Node criteriaNode) {
		List criteria = new ArrayList();
		queryData.setSelectColumns(criteria);

		NodeList rowNodes = criteriaNode.getChildNodes();
		for (int i = 0; i < rowNodes.getLength(); i++) {
			Node rowNode = rowNodes.item(i);
			// Only Row children become columns; text nodes between rows are skipped by this name
			// check.
			if (rowNode.getNodeName().equals(ROW)) {
				QueryDesignerData.SelectColumn sc = new QueryDesignerData.SelectColumn();
				NodeList rowElements = rowNode.getChildNodes();
				for (int j = 0; j < rowElements.getLength(); j++) {
					Node elNode = rowElements.item(j);
					String elName = elNode.getNodeName();
					String elValue = XMLUtils.getNodeValue(elNode);
					if (elName.equals(TABLE_NAME)) {
						sc.setTable(elValue);
					} else if (elName.equals(COLUMN_NAME)) {
						sc.setColumn(elValue);
					} else if (elName.equals(ALIAS)) {
						sc.setAlias(elValue);
					} else if (elName.equals(SHOW)) {
						// A missing-text or empty Show gives false; otherwise Boolean.valueOf
						// applies, so "TRUE" gives true and "yes" gives false.
						sc.setSelected(Utils.checkNullEmpty(elValue) ? false : Boolean.valueOf(elValue).booleanValue());
					} else if (elName.equals(SORT_ORDER)) {
						sc.setSortOrder(elValue);
					} else if (elName.equals(FUNCTION)) {
						sc.setAggregate(elValue);
					}
				}
				// A row is added even if none of its children matched, leaving a SelectColumn with
				// whatever defaults its constructor sets.
				criteria.add(sc);
			}
		}

	}

	/**
	 * Works like readCriteria: the filter list is replaced up front, and each FilterRow becomes
	 * one FilterCondition in document order.
	 */
	private void readFilters(Node filterNode) {
		List filters = new ArrayList();
		queryData.setWhereConditions(filters);

		NodeList rowNodes = filterNode.getChildNodes();
		for (int i = 0; i < rowNodes.getLength(); i++) {
			Node rowNode = rowNodes.item(i);
			if (rowNode.getNodeName().equals(FILTER_ROW)) {
				NodeList rowElements = rowNode.getChildNodes();
				QueryDesignerData.FilterCondition fc = new QueryDesignerData.FilterCondition();
				for (int j = 0; j < rowElements.getLength(); j++) {
					Node elNode = rowElements.item(j);
					String elName = elNode.getNodeName();
					String elValue = XMLUtils.getNodeValue(elNode);
					// If a child name repeats inside one row, the later value overwrites the
					// earlier one.
					if (elName.equals(VALUE)) {
						fc.setValue2(elValue);
					} else if (elName.equals(COLUMN_NAME)) {
						fc.setColumn(elValue);
					} else if (elName.equals(OPERATOR)) {
						fc.setOperator(elValue);
					} else if (elName.equals(IGNORE_CASE)) {
						// Same empty-to-false rule as the Show flag in readCriteria.
						fc.setIgnoreCase(Utils.checkNullEmpty(elValue) ? false : Boolean.valueOf(elValue).booleanValue());
					} else if (elName.equals(JOIN_TYPE)) {
						fc.setConnector(elValue);
					} else if (elName.equals(TABLE_NAME)) {
						fc.setTable(elValue);
					}
				}
				filters.add(fc);
			}
		}
	}

	/**
	 * The table list is handed to queryData only after the loop has filled it.
	 */
	private void readSelectedTables(Node selectedTablesNode) {
		List tableList = new ArrayList();

		NodeList tableNodes = selectedTablesNode.getChildNodes();
		for (int i = 0; i < tableNodes.getLength(); i++) {
			Node tableNode = tableNodes.item(i);
			// Each Table child becomes one object in document order, and child elements that are
			// not Table are skipped.
			if (tableNode.getNodeName().equals(TABLE)) {
				NodeList propertyNodes = tableNode.getChildNodes();
				JoinSpec js = new JoinSpec();
				for (int j = 0; j < propertyNodes.getLength(); j++) {
					Node propertyNode = propertyNodes.item(j);
					String propertyNodeName = propertyNode.getNodeName();
					String propertyNodeValue = XMLUtils.getNodeValue(propertyNode);
					if (propertyNodeName.equals(TABLE_NAME)) {
						js.setName(propertyNodeValue);
					} else if (propertyNodeName.equals(ID)) {
						js.setAlias(propertyNodeValue);
					} else if (propertyNodeName.equals(DESC)) {
						js.setLabel(propertyNodeValue);
					} else if (propertyNodeName.equals(DESC_DISPLAY)) {
						js.setDefaultLabel(propertyNodeValue);
					} else if (propertyNodeName.equals(X)) {
						// The four numeric fields go through Utils.getInt, matching the
						// String.valueOf used for them in toXml.
						js.setOrderIndex(Utils.getInt(propertyNodeValue));
					} else if (propertyNodeName.equals(Y)) {
						js.setGroupIndex(Utils.getInt(propertyNodeValue));
					} else if (propertyNodeName.equals(WIDTH)) {
						js.setIndent(Utils.getInt(propertyNodeValue));
					} else if (propertyNodeName.equals(HEIGHT)) {
						js.setLevel(Utils.getInt(propertyNodeValue));
					} else if (propertyNodeName.equals(TYPE)) {
						js.setType(propertyNodeValue);
					} else if (propertyNodeName.equals(SELECT_ALL)) {
						// SelectAll uses Utils.getBoolean, the same parser as the root-level
						// show-description flag.
						js.setSelected(Utils.getBoolean(propertyNodeValue));

					}
				}
				tableList.add(js);
			}
		}

		queryData.setTables(tableList);
	}

	/**
	 * Rebuilds the join list as seven-slot String arrays, the same layout toXml reads from.
	 */
	private void readJoins(Node joinsNode) {
		List joinList = new ArrayList();
		queryData.setJoins(joinList);

		NodeList joinNodes = joinsNode.getChildNodes();
		for (int i = 0; i < joinNodes.getLength(); i++) {
			Node joinNode = joinNodes.item(i);
			if (joinNode.getNodeName().equals(JOIN)) {
				NodeList joinDataElements = joinNode.getChildNodes();
				// Slots for elements missing from a Join stay null; for example a Join with only
				// LeftTable and RightTable gives an array with entries at index 0 and 3 only.
				String[] joinRow = new String[7];
				for (int j = 0; j < joinDataElements.getLength(); j++) {
					Node elNode = joinDataElements.item(j);
					String elName = elNode.getNodeName();
					String elValue = XMLUtils.getNodeValue(elNode);
					if (elName.equals(LEFT_TABLE)) {
						joinRow[0] = elValue;
					} else if (elName.equals(LEFT_COLUMN)) {
						joinRow[1] = elValue;
					} else if (elName.equals(OPERATOR)) {
						joinRow[2] = elValue;
					} else if (elName.equals(RIGHT_TABLE)) {
						joinRow[3] = elValue;
					} else if (elName.equals(RIGHT_COLUMN)) {
						joinRow[4] = elValue;
					} else if (elName.equals(JOIN_TYPE)) {
						joinRow[5] = elValue;
					} else if (elName.equals(EXPRESSION)) {
						joinRow[6] = elValue;
					}
				}
				joinList.add(joinRow);
			}
		}
	}

	/**
	 * Each Expression element becomes one QueryExpression, added in document order to a list
	 * installed on queryData before the loop.
	 */
	private void readExpressions(Node expressionsNode) {
		List expressions = new ArrayList();
		queryData.setExpressions(expressions);
		NodeList expressionNodes = expressionsNode.getChildNodes();

		for (int i = 0; i < expressionNodes.getLength(); i++) {
			Node expressionNode = expressionNodes.item(i);
			if (expressionNode.getNodeName().equals(EXPRESSION)) {
				NodeList expressionDataElements = expressionNode.getChildNodes();
				QueryExpression expression = new QueryExpression();
				// A fresh map per expression keeps args from one expression out of the next; it is
				// attached before filling, so the puts below go straight into the expression.
				Map argsMap = new HashMap();
				expression.setArgumentsMap(argsMap);

				for (int j = 0; j < expressionDataElements.getLength(); j++) {
					Node elNode = expressionDataElements.item(j);
					String elName = elNode.getNodeName();
					String elValue = XMLUtils.getNodeValue(elNode);
					if (elName.equals(NAME)) {
						expression.setName(elValue);
					} else if (elName.equals(CATEGORY)) {
						expression.setCategory(elValue);
					} else if (elName.equals(EXPRESSION_NAME)) {
						expression.setExpressionName(elValue);
					} else if (elName.equals(SQL)) {
						expression.setSql(elValue);
					} else if (elName.equals(POST_FILTER)) {
						expression.setPostFilter(elValue);
					} else if (elName.equals(POST_COLUMNS)) {
						// post columns are ignored
					} else if (elName.equals(ARG)) {
						NodeList argElements = elNode.getChildNodes();
						// argName stays null if the arg has no Name child, and the pair is then
						// stored under a null key.
						String argName = null;
						// This default instance is kept only when the arg has no ArgValue child;
						// otherwise the decoded value replaces it.
						QueryDesignerData.ExpressionArgValue val = new QueryDesignerData.ExpressionArgValue();
						for (int k = 0; k < argElements.getLength(); k++) {
							Node argNode = argElements.item(k);
							String argNodeName = argNode.getNodeName();
							String argNodeValue = XMLUtils.getNodeValue(argNode);
							if (argNodeName.equals(NAME)) {
								argName = argNodeValue;
							} else if (argNodeName.equals(ARG_VALUE)) {
								val = Utils.decode(argNodeValue,
										QueryDesignerData.ExpressionArgValue.class);
							}
						}
						// Two args with the same name leave only the later one in the map.
						argsMap.put(argName, val);
					}
				}
				expressions.add(expression);
			}
		}
	}

}
