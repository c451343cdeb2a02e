package com.prinonex.admin.querydesigner;

import com.prinonex.admin.ReportConstants;
import com.prinonex.admin.MetadataCache;
import com.prinonex.backup.ClientLogger;
import com.prinonex.common.ColumnData;
import com.prinonex.common.DatabaseInfo;
import com.prinonex.common.FormatMask;
import com.prinonex.common.QueryDesignerExpressionData;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryDesignerData {
    private String schemaName;
    private List<JoinSpec> tables;
    private List<String[]> joins;
    private List<SelectColumn> selectColumns;
    private List<FilterCondition> whereConditions;
    private List<QueryExpression> expressions;
    private List<FormatMask> formatMasks;

    private boolean selectAll;
    private String rowLimit = ALL;
    private String sql;
    private String generatedSql;
    private String connectionName;
    private boolean resultsReady;
    private boolean modified;
    private DatabaseInfo databaseInfo;
    private int rowCount = -1;
    private int startRow = -1;
    private QueryDesignerXml builder;
    private int columnCount = -1;
    private int queryType = -1;
    private int maxResults = -1;
    private boolean grouped;
    private boolean distinct;

    public static final String EXPRESSION_KEY = "GQD Expressions";
    public static final String STRING_KEY = "GQD String Value";
    public static final String NUMERIC_KEY = "GQD Numeric Value";
    public static final String PARAMETER_KEY = "GQD Parameters";
    public static final String OPERATOR_KEY = "GQD Operators";

    public static final String GROUP_BY = "Group By";
    public static final String INNER_JOIN = "INNER JOIN";
    public static final String LEFT_OUTER_JOIN = "LEFT OUTER JOIN";
    public static final String RIGHT_OUTER_JOIN = "RIGHT OUTER JOIN";
    public static final String FULL_OUTER_JOIN = "FULL OUTER JOIN";
    public static final int QUERY_TYPE_0 = 0;
    public static final int QUERY_TYPE_1 = 1;
    public static final int QUERY_TYPE_2 = 2;
    public static final int QUERY_TYPE_3 = 3;
    public static final int QUERY_TYPE_4 = 4;
    public static final int QUERY_TYPE_5 = 5;
    public static final int QUERY_TYPE_6 = 6;
    public static final String ALL = "All";
    private static String indent = "     ";


    public QueryDesignerData(String schemaName, String connectionName) {
        this(schemaName, connectionName,
             new ArrayList(), new ArrayList(),
             new ArrayList(), ALL, new ArrayList(),
             new ArrayList(), false, false);
    }

    /**
     * Each select row holds table, column, alias, selected, sort order and aggregate at indexes 0
     * to 5. Each condition row holds table, column, operator, value, ignore case and connector. A
     * null flag counts as false. The tables list must not be null, while either row list may be
     * null.
     */
    public QueryDesignerData(String schemaName, String connectionName, List<QueryTableFrame> tables,
                             List<List<Object>> selectColumns, List<List<Object>> whereConditions, String rowLimit,
                             List<String[]> joins, List<QueryExpression> expressions, boolean selectAll,
                             boolean distinct) {
        this.schemaName = schemaName;
        builder = new QueryDesignerXml(this);
        this.connectionName = connectionName;
        this.distinct = distinct;

        List<JoinSpec> newTables = new ArrayList<JoinSpec>();

        for (int i = 0; i < tables.size(); i++) {

            QueryTableFrame qt = tables.get(i);
            // The frame's x, y, width and height are copied into the spec's order index, group
            // index, indent and level.
            JoinSpec spec = qt.getTableInfo();

            spec.setOrderIndex(qt.getX());
            spec.setGroupIndex(qt.getY());
            spec.setIndent(qt.getWidth());
            spec.setLevel(qt.getHeight());
            newTables.add(spec);
        }
        this.tables = newTables;
        this.joins = joins;
        this.expressions = expressions;
        this.selectAll = selectAll;
        this.rowLimit = rowLimit;

        this.selectColumns = new ArrayList<SelectColumn>();
        this.whereConditions = new ArrayList<FilterCondition>();

        if (selectColumns != null) {
            for (List row : selectColumns) {
                SelectColumn column = new SelectColumn();
                column.setTable(Utils.getString(row.get(0)));
                column.setColumn(Utils.getString(row.get(1)));
                column.setAlias(Utils.getString(row.get(2)));
                column.setSelected((row.get(3) == null) ? false : (Boolean)row.get(3));
                // The sort order cell is passed through the SORT_ORDER lookup, and buildSql only
                // acts on "ASC" or "DESC" afterwards.
                column.setSortOrder(ReportConstants.lookupPairAlt("SORT_ORDER", Utils.getString(row.get(4))));
                column.setAggregate(Utils.getString(row.get(5)));
                this.selectColumns.add(column);
            }
        }

        if (whereConditions != null) {
            for (List row : whereConditions) {
                FilterCondition condition = new FilterCondition();
                condition.setTable(Utils.getString(row.get(0)));
                condition.setColumn(Utils.getString(row.get(1)));
                condition.setOperator(Utils.getString(row.get(2)));
                condition.setValue2(Utils.getString(row.get(3)));
                condition.setIgnoreCase((row.get(4) == null) ? false : (Boolean)row.get(4));
                condition.setConnector(Utils.getString(row.get(5)));
                this.whereConditions.add(condition);
            }
        }
    }

    /**
     * Pseudo-table keys (expression, string, numeric, parameter, operator) return a new JoinSpec
     * filled with the key, so callers always get a non-null spec for them. Real tables are matched
     * by display name when isAlias is true and by name otherwise, and the first match wins.
     */
    public static JoinSpec findTable(List<JoinSpec> tables, String item, boolean isAlias) {
        if (tables == null || item == null) {
            return null;
        }

        if (isExpressionKey(item) || isStringKey(item) || isNumericKey(item) ||
            isParameterKey(item) || isOperatorKey(item)) {
            return new JoinSpec(item, item, item, item);
        }

        for (int i = 0; i < tables.size(); i++) {
            JoinSpec joinSpec = tables.get(i);

            if (isAlias) {
                if (Utils.checkEqualsIgnoreNull(joinSpec.getDisplayName(), item)) {
                    return joinSpec;
                }
            } else {
                if (Utils.checkEqualsIgnoreNull(joinSpec.getName(), item)) {
                    return joinSpec;
                }
            }
        }
        return null;
    }

    public List<JoinSpec> getTables() {
        return tables;
    }

    public void setTables(List<JoinSpec> tables) {
        this.tables = tables;
    }

    public List<String[]> getJoins() {
        return joins;
    }

    public List<FilterCondition> getWhereConditions() {
        return whereConditions;
    }

    public List<SelectColumn> getSelectColumns() {
        return selectColumns;
    }

    public List<QueryExpression> getExpressions() {
        return expressions;
    }

    public boolean isResultsReady() {
        return resultsReady;
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }

    public void setResultsReady(boolean resultsReady) {
        this.resultsReady = resultsReady;
    }

    public DatabaseInfo getDatabaseInfo() {
        return databaseInfo;
    }

    public void setDatabaseInfo(DatabaseInfo databaseInfo) {
        this.databaseInfo = databaseInfo;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public int getStartRow() {
        return startRow;
    }

    public void setStartRow(int startRow) {
        this.startRow = startRow;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public List<FormatMask> getFormatMasks() {
        return formatMasks;
    }

    public String getRowLimit() {
        return rowLimit;
    }

    public void setRowLimit(String rowLimit) {
        this.rowLimit = rowLimit;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public String getGeneratedSql() {
        // The XML is rebuilt from the current state on every call, so a value set with
        // setGeneratedSql is overwritten here.
        generatedSql = builder.toXml();
        return generatedSql;
    }

    public void setGeneratedSql(String generatedSql) {
        this.generatedSql = generatedSql;
    }

    public String getConnectionName() {
        return connectionName;
    }

    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }

    public QueryDesignerXml getBuilder() {
        return builder;
    }

    public void setBuilder(QueryDesignerXml builder) {
        this.builder = builder;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public int getQueryType() {
        return queryType;
    }

    public void setQueryType(int queryType) {
        this.queryType = queryType;
    }

    public int getMaxResults() {
        return maxResults;
    }

    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }

    public boolean isGrouped() {
        return grouped;
    }

    public void setGrouped(boolean grouped) {
        this.grouped = grouped;
    }

    public boolean isDistinct() {
        return distinct;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    // The view settings under the names QueryDesignerXml uses, kept in the fields that
    // GraphicQueryDesigner and QueryDesignerOptionsPanel read and write.
    public int getFontSize() {
        return columnCount;
    }

    public void setFontSize(int fontSize) {
        this.columnCount = fontSize;
    }

    public int getTableWidth() {
        return queryType;
    }

    public void setTableWidth(int tableWidth) {
        this.queryType = tableWidth;
    }

    public int getTableHeight() {
        return maxResults;
    }

    public void setTableHeight(int tableHeight) {
        this.maxResults = tableHeight;
    }

    public int getHorizontalSplit() {
        return rowCount;
    }

    public void setHorizontalSplit(int horizontalSplit) {
        this.rowCount = horizontalSplit;
    }

    public int getVerticalSplit() {
        return startRow;
    }

    public void setVerticalSplit(int verticalSplit) {
        this.startRow = verticalSplit;
    }

    public boolean isShowDescription() {
        return selectAll;
    }

    public void setShowDescription(boolean showDescription) {
        this.selectAll = showDescription;
    }

    public boolean isShowTablesSeparateTab() {
        return grouped;
    }

    public void setShowTablesSeparateTab(boolean showTablesSeparateTab) {
        this.grouped = showTablesSeparateTab;
    }

    public boolean isAutoCreateFormatMasks() {
        return modified;
    }

    public void setAutoCreateFormatMasks(boolean autoCreateFormatMasks) {
        this.modified = autoCreateFormatMasks;
    }

    public boolean isCartesianProduct() {
        return resultsReady;
    }

    public void setCartesianProduct(boolean cartesianProduct) {
        this.resultsReady = cartesianProduct;
    }

    public static String getIndent() {
        return indent;
    }

    /**
     * indent is static and shared by all instances, so changing it affects the SQL of every
     * designer.
     */
    public static void setIndent(String indent) {
        QueryDesignerData.indent = indent;
    }

    public void setSelectColumns(List<SelectColumn> selectColumns) {
        this.selectColumns = selectColumns;
    }

    public void setWhereConditions(List<FilterCondition> whereConditions) {
        this.whereConditions = whereConditions;
    }

    public void setJoins(List<String[]> joins) {
        this.joins = joins;
    }

    public void setExpressions(List<QueryExpression> expressions) {
        this.expressions = expressions;
    }

    public void setFormatMasks(List<FormatMask> formatMasks) {
        this.formatMasks = formatMasks;
    }

    /**
     * Builds the SQL text from the designer state and stores it in sql. The format masks are
     * rebuilt from scratch on every call, and the method returns null when there are no tables.
     * The steps run in a fixed order: select list, FROM or joins, WHERE, GROUP BY, ORDER BY,
     * post-filter wrapping, and finally the row limit, which needs the FROM offset recorded
     * earlier.
     */
    public String buildSql() {

        formatMasks = new ArrayList<FormatMask>();

        if (tables == null || tables.size() == 0) {
            // must have at least one table
            return null;
        }

        List<String> selectColumnClauses = new ArrayList<String>();
        List<String> orderByClauses = new ArrayList<String>();
        List<String> groupByClauses = new ArrayList<String>();
        Map<String, String> tableAliases = new HashMap<String, String>();
        List<String> selectedColumns = new ArrayList<String>();

        // Aliases are assigned by position, so the third table is always T3. They are keyed by the
        // string form of the JoinSpec, and later lookups by a column's table name assume that the
        // two strings match.
        for (int i = 0; tables != null && i < tables.size(); i++) {
            // aliases T1, T2, ... for the tables in the from clause
            tableAliases.put(Utils.getString(tables.get(i)), "T" + (i+1));
        }

        // With a single table, columns are written without a table alias and the FROM clause has
        // no alias either.
        boolean oneTableOnly = (tables.size() == 1);
        boolean postFilterExists = hasPostFilter();

        for (int i = 0; i < selectColumns.size(); i++) {
            SelectColumn column = selectColumns.get(i);

            String tableName = null;
            String orderByColumnName;
            String selectColumnName;
            String columnSql = null;

            JoinSpec joinSpec = findTable(tables, column.getTable(), true);

            // A column that is not found in the table metadata is emitted verbatim without
            // quoting. This lets hand-typed expressions or function calls pass through as column
            // names.
            boolean columnUnknown = isUnknownColumn(joinSpec, column.getColumn());

            if (isExpressionKey(column.getTable())) {
                columnSql = expressionSqlByName(column.getColumn(), tableAliases, oneTableOnly);

            } else if (!oneTableOnly && !columnUnknown) {
                tableName = tableAliases.get(column.getTable());
                columnSql = tableName + "." + quoteName(column.getColumn(), false, false);

            } else if (columnUnknown) {
                columnSql = column.getColumn();

            } else {
                columnSql = quoteName(column.getColumn(), false, false);
            }

            selectColumnName = column.getAlias();
            if (!Utils.checkNullEmpty(selectColumnName)) {
                if (databaseInfo.getDatabaseType() == 9) {
                    // For database type 9, aliases are not quoted. Every character other than a
                    // letter, a digit, '|' or '^' becomes '_', so "Order Total" becomes
                    // "Order_Total".
                    selectColumnName = selectColumnName.trim().replaceAll("[^a-zA-Z||^0-9]", "_");

                } else {
                    selectColumnName = quoteName(column.getAlias(), false, false);
                }

            } else if (!Utils.checkNullEmpty(column.getAggregate()) &&
                       !Utils.checkEqualsIgnoreNullAndCase(column.getAggregate(), GROUP_BY)) {
                // An aggregated column without an alias gets a generated one. A Sum over "Order
                // Total" becomes "SUM_Order_Total".
                selectColumnName = (column.getAggregate().toUpperCase() + "_" +
                                    column.getColumn()).trim().replaceAll("[^a-zA-Z||^0-9]", "_");

            } else if (isExpressionKey(column.getTable())) {
                selectColumnName = QueryExpression.getExpressionByName(expressions, column.getColumn()).getName();
                selectColumnName = quoteName(selectColumnName, false, false);
            }

            String fullColumnName = columnSql;
            orderByColumnName = columnSql;

            if (!Utils.checkNullEmpty(column.getAggregate())) {
                if (column.getAggregate().equalsIgnoreCase(GROUP_BY)) {
                    // group by clauses (put inside the group by clause)
                    groupByClauses.add(columnSql);

                } else {
                    // For database type 9, Count over anything other than "*" is written as
                    // Count(DISTINCT col).
                    if (databaseInfo.getDatabaseType() == 9 &&
                            Utils.checkEqualsIgnoreNullAndCase("Count", column.getAggregate()) &&
                            !Utils.checkEqualsIgnoreNull("*", columnSql)) {
                        // database type 9 counts distinct values
                        fullColumnName = column.getAggregate() + "(DISTINCT " + columnSql + ")";

                    } else {
                        fullColumnName = column.getAggregate() + "(" + columnSql + ")";
                    }

                    // For database type 9, an aggregate is sorted by its alias when there is one.
                    // Every other type repeats the full aggregate expression in ORDER BY.
                    if (databaseInfo.getDatabaseType() == 9) {
                        if (Utils.checkNullEmpty(selectColumnName)) {
                            orderByColumnName = fullColumnName;

                        } else {
                            orderByColumnName = selectColumnName;
                        }
                    } else {
                        orderByColumnName = fullColumnName;
                    }
                }
            }

            String tempColumn = fullColumnName;
            if (!Utils.checkNullEmpty(selectColumnName)) {
                tempColumn += " AS " + selectColumnName;
            }

            // save name for later use in post-filters
            if (Utils.checkNullEmpty(selectColumnName)) {
                selectedColumns.add(quoteName(column.getColumn(), false, false));

            } else {
                selectedColumns.add(selectColumnName);
            }

            // add to select column list only if it is selected unless post-filters exist
            if (column.isSelected() || postFilterExists) {
                selectColumnClauses.add(tempColumn);
            }

            // add to sort column list
            if (!Utils.checkNullEmpty(column.getSortOrder())) {
                if (column.getSortOrder().equals("ASC")) {
                    orderByClauses.add(orderByColumnName);

                } else if (column.getSortOrder().equals("DESC")) {
                    // Database type 9 spells a descending sort as DESCENDING; every other type
                    // uses DESC.
                    if (databaseInfo.getDatabaseType() == 9) {
                        orderByClauses.add(orderByColumnName + " DESCENDING");

                    } else {
                        orderByClauses.add(orderByColumnName + " DESC");
                    }
                }
            }

            if (!columnUnknown) {
                // add format mask for this column
                ColumnData columnData = getColumnData(column.getTable(), column.getColumn());

                // The column description becomes a type-2 format mask keyed by the column name,
                // but only for columns with metadata and no alias. An aliased column would not be
                // found by that name.
                if (columnData != null && !Utils.checkNullEmpty(columnData.getDesc()) &&
                    Utils.checkNullEmpty(selectColumnName)) {
                    // column desc is used as format mask only when there is no alias
                    String maskKey = column.getColumn();
                    formatMasks.add(new FormatMask(2, maskKey, columnData.getDesc()));
                }
            }
        }

        // build select clause, breaking long lists into lines of 20 items
        StringBuffer selectString = new StringBuffer();

        // Long select lists are split into lines of 20 items each. With 45 items the lines hold
        // 20, 20 and 5 items, and every line but the last ends in a comma.
        if (selectColumnClauses.size() > 20) {
            List newList = new ArrayList();

            for (int i = 0; i < selectColumnClauses.size(); i++) {

                if (i != 0 && (i % 20) == 0) {

                   // end the current line
                   selectString.append(joinItems(newList) + "," + "\n");
                   newList = new ArrayList();
                }

                newList.add(selectColumnClauses.get(i));
            }

            if (newList.size() > 0) {
                selectString.append(joinItems(newList));
            }
        } else {
            selectString = new StringBuffer(joinItems(selectColumnClauses));
        }

        if (isDistinct()) {
            sql = "SELECT" + indent + "DISTINCT \n" +
                                                        indent + selectString.toString();
        } else {
            sql = "SELECT \n" +
                                                        indent + selectString.toString();
        }

        // build from clause
        List tableClauses = new ArrayList();
        for (int i = 0; i < tables.size(); i++) {

            String tableName = tables.get(i).getName();
            tableName = quoteName(tableName, false, true);
            if (oneTableOnly) {
                tableClauses.add(tableName);
            } else {
                // use table aliases for more than one table in from clause
                String tableAlias =
                    tableAliases.get(Utils.getString(tables.get(i)));
                tableClauses.add(formatSelectItem(tables.get(i).getName(),tableAlias));
            }
        }

        // build where clause
        String whereClause = null;
        if (this.whereConditions.size() > 0) {
            whereClause = buildWhereClause(tableAliases, oneTableOnly);
        }
        int fromIndex = -1;

        // build the rest of query
        // the branch that appends join conditions to the where clause is currently unused
        boolean useAnsiJoin = true;

        if (useAnsiJoin) {
            // use ANSI syntax for inner, left outer, right outer and full outer joining
            String fromString = buildJoinClause(joins, tableAliases);

            if (fromString != null ) {
                sql = sql + "\nFROM "  + "\n" + fromString;

            } else {
                sql = sql + "\nFROM "  + "\n" + indent + joinItems(tableClauses);
            }

            // fromIndex is taken before WHERE is appended. applyRowLimit uses it to place "UP TO n
            // ROWS" for database type 9.
            fromIndex = sql.length();
            if (whereClause != null) {
                sql = sql + "\nWHERE";
                sql = sql + " \n" + indent + whereClause;
            }

        } else {
            sql = sql + "\nFROM "  + "\n" + indent + joinItems(tableClauses);
            String joinClause = null;

            if (joins != null && joins.size() > 0) {
                // need to exclude null rows
                List<String> stringClauses = new ArrayList<String>();

                for (int i = 0; i < joins.size(); i++) {
                    String[] row = this.joins.get(i);

                    boolean fullRow = true;
                    for (int k = 0; k < 5; k++) {
                        if (Utils.checkNullEmpty(row[k])) {
                            fullRow = false;
                            break;
                        }
                    }

                    // all five columns are needed
                    if (fullRow) {
                        stringClauses.add(tableAliases.get(row[0]) + "." + quoteName(row[1], false, false) + " " +
                                          row[2]  + " " + tableAliases.get(row[3]) + "."  + quoteName(row[4], false, false));
                    }
                }

                if (stringClauses.size() > 0) {
                    joinClause = Utils.getTokenSeparatedString(stringClauses, " AND \n" + indent);
                }
            }

            fromIndex = sql.length();
            if (joinClause != null || whereClause != null) {
                sql = sql + "\nWHERE ";
                if (joinClause != null) {
                    sql = sql + "\n" + indent + joinClause;
                    if (whereClause != null) {
                        sql = sql + " AND";
                    }
                }
                if (whereClause != null) {
                    if (joinClause != null) {
                        // need () around the where conditions if join clause exists
                        sql = sql + "\n" + indent + "(" + whereClause + ")";
                    } else {
                        sql = sql + "\n" + indent + whereClause;
                    }
                }
            }

        }

        // build group by clauses
        if (groupByClauses.size() > 0) {
            sql = sql + "\nGROUP BY "  + "\n"+ indent + joinItems(groupByClauses);
        }

        // build order by clauses
        if (orderByClauses.size() > 0) {
            sql = sql + "\nORDER BY "  + "\n"+ indent + joinItems(orderByClauses);
        }

        // handle post filter
        sql = applyPostFilters(sql, tableAliases, oneTableOnly, selectedColumns);

        // apply row limit based on database type
        sql = applyRowLimit(sql, fromIndex);

        return sql;
    }

    private String buildJoinClause(List<String[]> joins, Map<String, String> tableAliases) {
        String[] row;
        String conditionStr = null;
        // Returns null when there are no joins or no complete join row. buildSql then falls back
        // to a plain comma-separated table list.
        if (Utils.checkNullEmpty(joins)) {
            return null;
        }

        // need to exclude null rows
        List<String[]> stringClauses = new ArrayList<String[]>();

        for (int i = 0; i < joins.size(); i++) {
            conditionStr = null;
            row = joins.get(i);

            if (Utils.checkNullEmpty(row[6])) {
                // non-custom join
                boolean fullRow = true;
                // A non-custom join needs columns 0 through 4 (left table, left column, operator,
                // right table, right column), all non-empty. Rows with a gap are skipped without
                // an error.
                for (int k = 0; k < 5; k++) {
                    if (Utils.checkNullEmpty(row[k])) {
                        fullRow = false;
                        break;
                    }
                }

                // all five columns are needed
                if (fullRow) {
                    conditionStr = tableAliases.get(row[0]) + "." + quoteName(row[1], false, false) + " " +
                                        row[2]  + " " + tableAliases.get(row[3]) + "."  + quoteName(row[4], false, false);
                }

            } else {
                // custom join
                conditionStr = row[6];
            }

            if (conditionStr != null) {
                // Entries are the left table, the right table, the condition text and column 5 of
                // the join row. For a custom join, column 6 is non-empty and is used as the whole
                // condition.
                stringClauses.add(new String[] {row[0], row[3], conditionStr, row[5]});
            }
        }

        if (stringClauses.size() == 0) {
            return null;
        }

        // mapping of array list index to aliasNames
        List<String> aliasNames = new ArrayList<String>();
        // join type for each alias
        List<String> aliasTypes = new ArrayList<String>();

        // save aliases index in join array
        for (int i = 0; i < stringClauses.size(); i++) {
            row =  stringClauses.get(i);
            if (aliasNames.indexOf(row[0]) == -1) {
                aliasNames.add(row[0]);
                aliasTypes.add(row[3]);
            }
            if (aliasNames.indexOf(row[1]) == -1) {
                aliasNames.add(row[1]);
                aliasTypes.add(row[3]);
            }
        }

        // save join conditions at the index of the alias they are attached to
        List<String>[] joinClauses = new List[aliasNames.size()];

        for (int i = 0; i < stringClauses.size(); i++) {
            row =  stringClauses.get(i);
            int foundIndex = aliasNames.indexOf(row[0]);
            int foundIndex2 = aliasNames.indexOf(row[1]);
            int key = foundIndex;

            // A condition that involves the first alias always goes to the other alias, because
            // the first one has no ON. Otherwise it goes to the lower index if that index has no
            // conditions yet, and to the higher one if it does.
            if (foundIndex == 0) {
                key = foundIndex2;

            } else if (foundIndex2 == 0) {
                key = foundIndex;

            } else if (foundIndex <= foundIndex2) {
                if (joinClauses[foundIndex] == null) {
                    key = foundIndex;

                } else {
                    key = foundIndex2;
                }

            } else {
                if (joinClauses[foundIndex2] == null) {
                    key = foundIndex2;

                } else {
                    key = foundIndex;
                }
            }

            List<String> keyList = joinClauses[key];
            if (keyList == null) {
                keyList = new ArrayList<String>();
                joinClauses[key] = keyList;
            }
            keyList.add(row[2]);
        }

        StringBuffer fromBuffer = new StringBuffer(indent);

        // these database types need the joins nested in parentheses
        boolean starJoin = (databaseInfo.getDatabaseType() == 4 ||
                            databaseInfo.getDatabaseType() == 6 ||
                            databaseInfo.getDatabaseType() == 8);

        // create the FROM clause
        if (starJoin && aliasNames.size() > 2) {
            // open one parenthesis for each join except the last
            for (int j = 0; j < aliasNames.size() - 2; j++) {
                fromBuffer.append("(");
            }
        }

        fromBuffer.append(
            formatSelectItem(findTable(tables, aliasNames.get(0), true).getName(),
                             tableAliases.get(aliasNames.get(0))));


        for (int k = 1; k < aliasNames.size(); k++) {

            // An alias with no join type recorded is joined with INNER JOIN.
            fromBuffer.append("\n" + indent +
               (Utils.checkNullEmpty(aliasTypes.get(k))?INNER_JOIN:aliasTypes.get(k)) + " ");

            String alias = tableAliases.get((aliasNames.get(k)));
            fromBuffer.append(
                formatSelectItem(findTable(tables, aliasNames.get(k), true).getName(),
                                 alias));

            fromBuffer.append(" ON " + Utils.getTokenSeparatedString(joinClauses[k], " AND "));
            // For database type 9, every joined table that has a column of data type "LANG" is
            // also restricted to "SYST-LANGU" in its ON part. The first table in the FROM clause
            // is not restricted.
            if (databaseInfo.getDatabaseType() == 9) {
                // join the language column of the table to the logon language
                String tableName = aliasNames.get(k);
                String langColumnName = findLangColumnName(tableName);
                if (langColumnName != null) {
                    fromBuffer.append(" AND " + alias + "." +
                                        langColumnName + " = " + "SYST-LANGU");
                }
            }
            if (starJoin && k != aliasNames.size() - 1) {
                fromBuffer.append(")");
            }
        }

        return fromBuffer == null ? null : fromBuffer.toString();
    }

    /**
     * Insert row limit based on database type.
     *
     * @param queryAfterPostFilter query after filters have been applied
     * @param fromIndex position in the query right after the FROM clause
     * @return row limited query
     */
    private String applyRowLimit(String queryAfterPostFilter, int fromIndex) {

        if (Utils.checkNullEmpty(rowLimit)||
            Utils.checkEqualsIgnoreNull(rowLimit, ALL) ||
            Utils.checkNullEmpty(queryAfterPostFilter)) {
            return queryAfterPostFilter;
        }

        String returnValue;

        switch (databaseInfo.getDatabaseType()) {
        // LIMIT row limiting
        case 5:
            returnValue = queryAfterPostFilter + " LIMIT " + rowLimit;
            break;

        // ROWNUM row limiting
        case 1:
            returnValue = "SELECT * FROM (\n" + queryAfterPostFilter + "\n) " +
                "WHERE ROWNUM <= " + rowLimit;
            break;

        // SELECT TOP row limiting
        case 2:
        case 4:
        case 6:
        case 8:
        case 11:
            // substring(6) drops the leading "SELECT" so that "SELECT TOP n" can replace it. With
            // DISTINCT the text after the cut starts with the indent, so "SELECT TOP 10
            // DISTINCT ..." is still well formed.
            returnValue = "SELECT TOP " + rowLimit + " " + queryAfterPostFilter.substring(6);
            break;

        // FETCH FIRST row limiting
        case 10:
        case 13:
            returnValue = queryAfterPostFilter + " FETCH FIRST " + rowLimit + " ROWS ONLY";
            break;

        // UP TO ... ROWS goes right after the FROM clause
        case 9:
            // For database type 9, fromIndex is the length of the query just after the FROM clause
            // and before any WHERE. "UP TO n ROWS" is spliced in there, and it is appended at the
            // end only when the query is no longer than that offset.
            if (queryAfterPostFilter.length() > fromIndex) {
                returnValue = queryAfterPostFilter.substring(0, fromIndex) + " UP TO " + rowLimit
                + " ROWS " + queryAfterPostFilter.substring(fromIndex);

            } else {
                returnValue = queryAfterPostFilter + " UP TO " + rowLimit + " ROWS";
            }

            break;

        // other types are default to "SELECT TOP"
        default:
            // Any database type not listed above gets the same "SELECT TOP" form as types 2, 4, 6,
            // 8 and 11.
            returnValue = "SELECT TOP " + rowLimit + " " + queryAfterPostFilter.substring(6);
            break;
        }

        return returnValue;
    }


    /**
     * Formats a quoted name followed by its alias. The alias is separated with
     * "AS" for database type 9 and with a space otherwise.
     *
     * @param columnName Table name.
     * @param columnAlias Alias, may be null.
     * @return name and alias separated.
     */
    private String formatSelectItem(String columnName, String columnAlias) {

        // no real alias
        if (columnAlias == null) {
            return quoteName(columnName, false, true);

        } else if (databaseInfo.getDatabaseType() == 9) {
            return quoteName(columnName, false, true)+ " AS " + columnAlias;
        }
        return quoteName(columnName, false, true) + " " + columnAlias;
    }


    /**
     * Finds the language column of a table.
     *
     * @param t Table containing column.
     * @return Name of the language column or null.
     */
    public String findLangColumnName(String t) {
        List columns = new ArrayList();
        try {
            columns = MetadataCache.getInstance().getColumnsForReport(connectionName, t, schemaName);
        } catch (com.prinonex.common.ServerException ex) {
            ClientLogger.logException(ex);
        }

        for (int i = 0; i < columns.size(); i++) {
          // use data type to retrieve lang column
          ColumnData columnData = (ColumnData) columns.get(i);
          if (Utils.checkEqualsIgnoreNullAndCase(
              columnData.getDatabaseDataTypeName(), "LANG")) {
            // found lang column
            return columnData.getColumnName();
          }
        }
        return null;
    }

    /**
     * Method build a comma-separated list of items.
     *
     * @param itemList a list of items objects
     * @return the comma spearated list.
     */
    public String joinItems(List<?> itemList) {
        StringBuffer items = new StringBuffer("");
        if (itemList != null) {
            boolean separatorNeeded = false;
            for (int i = 0; i < itemList.size(); i++) {
               String str = Utils.getString(itemList.get(i));
               if (i == 0 ) {
                   if (str == null || str.length() == 0) {
                       separatorNeeded = true;

                   } else {
                       items.append(str);
                   }

               } else if (str != null && str.length() != 0) {
                   if (!separatorNeeded) {
                       items.append(", ");
                   }
                   items.append(str);
                   separatorNeeded = false;
               }
            }
        }
        return items.toString();
    }

    /**
     * The connector of each condition (such as AND or OR) is written before the next condition, so
     * the connector of the last condition is never used. Conditions are joined in list order with
     * no added parentheses.
     */
    public String buildWhereClause(Map<String, String> tableAliases, boolean oneTableOnly) {

        String column, tableName, operator, value2;
        String whereClause = "";
        boolean isString;
        boolean containsVar;
        boolean addIndent = false;

        for (int i = 0; i < whereConditions.size(); i++) {
           FilterCondition condition =  whereConditions.get(i);

           if (addIndent) {
               // add indent for all conditions except the first one
               whereClause = whereClause + " " + whereConditions.get(i - 1).getConnector() + "\n" + indent;
           }
           JoinSpec joinSpec = findTable(tables, condition.getTable(), true);

           boolean columnUnknown = isUnknownColumn(joinSpec, condition.getColumn());

           if (isExpressionKey(condition.getTable())) {
               column = expressionSqlByName(condition.getColumn(), tableAliases, oneTableOnly);

           } else if (oneTableOnly || columnUnknown) {
               if (columnUnknown) {
                  // column name does not exist in table metadata
                  column = condition.getColumn();

               } else {
                  column = quoteName(condition.getColumn(), false, false);
               }
           } else {
               // use table alias unless there is only one table involved
               tableName = tableAliases.get(condition.getTable());
               column = tableName + "." + quoteName(condition.getColumn(), false, false);
           }

           operator = condition.getOperator();
           value2 =  condition.getValue2();

           if (operator == null) {
               operator = "";
           }

           ColumnData columnData = getColumnData(condition.getTable(), condition.getColumn());
           // Only columns with metadata whose class is not Number count as strings. For unknown
           // columns and numbers the value is inserted unquoted.
           isString = (columnData != null && !Number.class.equals(columnData.getColumnClass()));
           // A value that contains a parameter is left unquoted by =, != and the comparison
           // operators, so that parameter substitution can supply its own form.
           containsVar = (SMDUtils.checkParameterValues(value2, null) != null);

           // surround string value with single quotes
           if (operator.equals("=") || operator.equals("!=")) {
               // quote string values unless they contain parameters
               if (isString && !containsVar) {
                   value2 = "'" + Utils.escapeSql(value2) + "'";
               }

           } else if (operator.equals("CONTAINS")) {
               // CONTAINS is rewritten to LIKE with the value wrapped as '%value%'.
               value2 = "'%" + Utils.escapeSql(value2) + "%'";

           } else if (operator.equals("LIKE") || operator.equals("NOT LIKE")) {
               // do not quote if the value starts with '<'
               if (Utils.checkNullEmpty(value2) || value2.charAt(0) != '<' || value2.indexOf('<') == -1) {
                   // need to enclose search string in single quotes
                   value2 = "'" + Utils.escapeSql(value2) + "'";
               }

           } else if (operator.equals("IS NOT NULL") || operator.equals("IS NULL")) {
               // null checks take no value
               value2 = "";

           } else if (operator.equals("IN")) {
               // enclose search values in parenthesis
               value2 = "(" + value2 + ")";

           } else {
               // other operators (>= <= > <) for string values also require single quotes
               if (isString && !containsVar) {
                   value2 = "'" + Utils.escapeSql(value2) + "'";
               }
           }

           if (operator.equals("!=")) {
               operator = "<>";

           } else if (operator.equals("CONTAINS")) {
               operator = "LIKE";
           }

           int dbType = (databaseInfo == null) ? 0 : databaseInfo.getDatabaseType();
           // SOUNDEX escapes and quotes the raw condition value, not the value2 prepared above,
           // and it ignores the case setting.
           if ("SOUNDEX".equals(operator)) {
               // soundex conditions take special handling; the value is quoted here
               whereClause = whereClause + "SOUNDEX(" + column + ") = SOUNDEX('" + Utils.escapeSql(condition.getValue2()) + "')";
           } else {
               // Case-insensitive matching applies only to string columns and to operators other
               // than the ordering comparisons and null checks. Database types 4, 6 and 8 use
               // StrConv(x, 1) instead of UPPER on both sides.
               if (condition.isIgnoreCase() && !operator.equals(">") && !operator.equals(">=")
                   && !operator.equals("<") && !operator.equals("<=")
                   && !operator.equals("IS NOT NULL") && !operator.equals("IS NULL")) {
                   if (dbType == 6 ||
                       dbType == 4 ||
                       dbType == 8) {
                       // convert strings to upper case with StrConv
                       if (isString) {
                           column = "StrConv(" + column + ", 1)";
                           value2 = "StrConv(" + value2 + ", 1)";
                       }
                   } else {
                       // transform string to upper case
                       if (isString) {
                           column = "UPPER(" + column + ")";
                           value2 = "UPPER(" + value2 + ")";
                       }
                   }
               }
               whereClause = whereClause + column + " " + operator +  " " + value2 ;
           }
           addIndent = true;
       }
       return whereClause;
    }

    /**
     * Method to check availabality of the column.
     *
     * @param joinSpec Spec for the table containing the column.
     * @param columnName Name of the column.
     * @return True if table does not contain the column.
     *
     */
    private boolean isUnknownColumn(JoinSpec joinSpec, String columnName) {

        List columns = new ArrayList();
        try {
          if (joinSpec != null && joinSpec.getName() != null) {
              // check available columns for this table
              columns = MetadataCache.getInstance().getColumnsForReport(connectionName, joinSpec.getName(), schemaName);
          }
        } catch (com.prinonex.common.ServerException ex) {
          ClientLogger.logException(ex);
        }

        // assume column is not available
        boolean columnUnknown = true;

        for (int i = 0; i < columns.size(); i++) {
          if (Utils.checkEqualsIgnoreNullAndCase(columns.get(i), columnName)) {

              // exists
              columnUnknown = false;
              break;
          }
        }

        return columnUnknown;
    }

    /**
     * Utility method to retrieve column data from column name.
     *
     * @param tableName Name of the table.
     * @param columnName Name of the column.
     * @return ColumnData for the column or null
     */
    public ColumnData getColumnData(String tableName, String columnName) {
        JoinSpec joinSpec = findTable(tables, tableName, true);
        if (joinSpec == null) {
          return null;
        }

        if (isUnknownColumn(joinSpec, columnName)) {
          // metadata does not exist in table
          return null;
        }

    // retrieve meta data from repository for column
    try {
      return MetadataCache.getInstance().findColumn(
        connectionName, joinSpec.getName(), columnName, schemaName);
    } catch (ServerException ex) {
      ClientLogger.logMessage(ex.getMessage());
    }
    return null;
  }

    /**
     * Returns a string with the proper quoting for the specified identifier
     * required for the specified connection.  This method delegates to the
     * MetadataCache.quoteIdentifier method.
     *
     * @param identifier identifier to quote
     * @param uppercaseOnly a value indicating whether this identifier requires uppercase
     * @param supportsMixedCase a value indicating whether mixed case is support
     * @return string with the identifier name properly quoted
     */
    public String quoteName(String identifier, boolean uppercaseOnly, boolean supportsMixedCase) {

        // Mixed case support is requested only for database type 2, and only when the caller asked
        // for it.
        if (supportsMixedCase) {
            // the flag is only passed on for database type 2
            supportsMixedCase = (databaseInfo.getDatabaseType() == 2);
        }
        return MetadataCache.quoteIdentifier((databaseInfo==null)? null :
                                             databaseInfo.getQuoteChar(),
                                             identifier, uppercaseOnly,
                                             supportsMixedCase);
    }

    public boolean hasSelectedColumns() {
        List list = getSelectColumns();
        for (int i = 0; i < list.size(); i++) {
            SelectColumn column = (SelectColumn) list.get(i);
            // test if there is at least one selected column
            if (column.isSelected()) {
                return true;
            }
        }

       return false;
    }

    /**
     * Once any column has an aggregate, including "Group By", every selected column that is not an
     * expression must also have one. An empty list, or a list with no aggregates at all, is valid.
     */
    public boolean isAggregateValid() {
        List list = getSelectColumns();

        boolean haveAggregations = false;
        boolean validAggregations = true;

        for (int i = 0; i < list.size(); i++) {
            SelectColumn column = (SelectColumn) list.get(i);

            if (!Utils.checkNullEmpty(column.getAggregate())) {
              haveAggregations = true;
            }
        }

        if (haveAggregations) {
            for (int i = 0; i < list.size(); i++) {
                SelectColumn column = (SelectColumn) list.get(i);

                if (column.isSelected() && !isExpressionKey(column.getTable()) &&
                    Utils.checkNullEmpty(column.getAggregate())) {
                    validAggregations = false;
                    break;
                }
            }
        }

       return validAggregations;
    }

    public static boolean isExpressionKey(String item) {
        return Utils.checkEqualsIgnoreNull(item, QueryDesignerData.EXPRESSION_KEY);
    }

    public static boolean isStringKey(String item) {
        return Utils.checkEqualsIgnoreNull(item, QueryDesignerData.STRING_KEY);
    }

    public static boolean isNumericKey(String item) {
        return Utils.checkEqualsIgnoreNull(item, QueryDesignerData.NUMERIC_KEY);
    }

    public static boolean isParameterKey(String item) {
        return Utils.checkEqualsIgnoreNull(item, QueryDesignerData.PARAMETER_KEY);
    }

    public static boolean isOperatorKey(String item) {
        return Utils.checkEqualsIgnoreNull(item, QueryDesignerData.OPERATOR_KEY);
    }

    /**
     * Checks if there are any post-filters from resulting from the expression columns.
     *
     * @return true if there are any post-filters; false otherwise
     */
    public boolean hasPostFilter() {
        for (int i = 0; i < selectColumns.size(); i++) {
            SelectColumn column = selectColumns.get(i);
            if (isExpressionKey(column.getTable())) {
                String name = column.getColumn();
                QueryExpression expr = QueryExpression.getExpressionByName(expressions, name);

                if (!Utils.checkNullEmpty(expr.getPostFilter())) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Apply post filter conditions found in the extracted expressions.
     *
     * @param queryBeforeFilter query before filter applied
     * @param tableAliases <table name, table alias> map
     * @param oneTableOnly true if only one table in the from clause
     * @param selectedColumns select names of the columns, by position
     * @return query with filter applied
     */
    public String applyPostFilters(String queryBeforeFilter, Map<String, String> tableAliases,
                                   boolean oneTableOnly, List<String> selectedColumns) {

        List postFilters = new ArrayList();
        List post_filter_with_alias_selected_columns  = new ArrayList();

        // assume all columns were selected
        boolean allColumnsSelected = true;

        for (int i = 0; i < selectColumns.size(); i++) {
            SelectColumn column = selectColumns.get(i);

            if (isExpressionKey(column.getTable())) {
                // find post-filter for expression column
                String key = column.getColumn();
                QueryExpression expr = QueryExpression.getExpressionByName(expressions, key);

                if (!Utils.checkNullEmpty(expr.getPostFilter())) {
                    String postFilter = expr.getPostFilter();

                    String selectAlias = Utils.checkNullEmpty(column.getAlias())?key:
                                              column.getAlias();

                    // {{EXPR_ALIAS}} becomes the select alias in double quotes, falling back to
                    // the expression name. This lets the outer filter refer to the column in the
                    // subquery.
                    postFilter = Utils.replaceIgnoreCase(postFilter,
                                                 "{{EXPR_ALIAS}}",
                                                 '\"' + selectAlias + '\"');

                    // apply post-filter
                    postFilter = expandExpression(postFilter, expr.getExpressionName(),
                        expr.getArgumentsMap(), tableAliases, oneTableOnly);
                    postFilters.add(postFilter);
                }
            }

            if (column.isSelected()) {
                // not all columns are necessary selected
                post_filter_with_alias_selected_columns.add(selectedColumns.get(i));

            } else {
                // set to false if any of the columns are unselected
                allColumnsSelected = false;
            }
        }

        if (!Utils.checkNullEmpty(postFilters)) {
            // All post-filters are combined with AND. The outer query selects "*" when every
            // column is selected, and otherwise only the names recorded for selected columns.
            String filter = Utils.getTokenSeparatedString(postFilters, " AND ");

            // select the selected columns from the generated query
            String sqlColumns = "*";
            if (!allColumnsSelected) {
                sqlColumns = joinItems(post_filter_with_alias_selected_columns);
            }

            // Database type 1 wraps the subquery without an alias; every other type names it
            // ORIGINAL_QUERY.
            if (databaseInfo.getDatabaseType() == 1) {
                queryBeforeFilter = "SELECT" + " " + sqlColumns + " " +
                    "FROM" + " (\n" +
                    queryBeforeFilter + "\n) " +
                    "WHERE" + " " + filter;

            } else {
                queryBeforeFilter = "SELECT" + " " + sqlColumns + " " +
                    "FROM" + " (\n" +
                    queryBeforeFilter + "\n) ORIGINAL_QUERY " +
                    "WHERE" + " " + filter;
            }
        }
        return queryBeforeFilter;
    }

    /**
     * Generates SQL for the specified expression.
     * Delegates to expressionSql( expr, ...).
     *
     * @param name name of the expression
     * @param tableAliases <table name, table alias> map
     * @param oneTableOnly true if only one table in the from clause
     * @return SQL for the specified expression
     */
    public String expressionSqlByName(String name, Map<String, String> tableAliases, boolean oneTableOnly) {
        return expressionSql(QueryExpression.getExpressionByName(expressions, name),
                             tableAliases, oneTableOnly);
    }

    /**
     * Generates SQL for the specified expression. Lookup for the template
     * portion of the SQL statement and replace it with the values inputted by the
     * user.
     *
     * @param expr Expression
     */
    public String expressionSql(QueryExpression expr, Map<String, String> tableAliases, boolean oneTableOnly) {
        return expandExpression(expr.getSql(), expr.getExpressionName(), expr.getArgumentsMap(),
                                tableAliases, oneTableOnly);
    }

    /**
     * Returns the SQL statement for the template SQL of the specified expression
     * and the arguments supplied.
     *
     * @param sql Expression template SQL
     * @param name name of the expression
     * @param arguments Arguments stored as a map of argument name and argument value. An
     * <code>EXPRESSION</code> argument type will have a <code>QueryExpression</code> object as its value.
     * @param tableAliases <table name, table alias> map
     * @param oneTableOnly true if only one table in the from clause
     * @return SQL of the expression template filled out with the values specified by the user
     */
    public String expandExpression(String sql, String name, Map<String,ExpressionArgValue> arguments,
                                   Map<String, String> tableAliases, boolean oneTableOnly) {

        if (Utils.checkNullEmpty(sql)) {
            return sql;
        }
        // {{EXPR_NAME}} is replaced first, and then each argument placeholder, all without regard
        // to case. Null argument entries are skipped, which leaves their placeholders in the text.
        String expression = Utils.replaceIgnoreCase(sql, "{{EXPR_NAME}}", name);

        Object[] arrayKey = arguments.keySet().toArray();
        for (int i = 0, iLen = arrayKey.length; i < iLen; i++){
            String argName = (String)arrayKey[i];
            ExpressionArgValue argValue = arguments.get(argName);

            if (argValue == null) {
                continue;
            }

            String type = argValue.getArgType();

            Object value = argValue.getValue();

            // A list value is formatted item by item and joined with the argument's own separator.
            // Values ["a", "b"] with separator " | " of type STRING give "'a' | 'b'".
            if (value instanceof List) {
                List valueList = (List)value;

                // replace with list of values separated by separator
                List formattedArgList = new ArrayList();

                for (int j = 0; j < valueList.size(); j++) {
                    formattedArgList.add(formatArgValue(type, valueList.get(j), tableAliases, oneTableOnly));
                }
                expression = replaceArgument(expression, argName, Utils.getTokenSeparatedString(formattedArgList,
                                             argValue.getSeparator()), argValue.getNullValue(), false);

            } else if (Utils.checkNullEmpty(value)) {
                expression = replaceArgument(expression, argName, null, argValue.getNullValue(), false);

            } else {
                expression = replaceArgument(
                    expression,
                    argName, formatArgValue(type, value, tableAliases, oneTableOnly),
                    argValue.getNullValue(), false);
            }
        }

      return expression;
    }

    /*
     * Format arg value as default string values must be enclosed in single
     * quotes.
     *
     * @param type Argument type: column, expression, string, number, keyword or text
     * @param argValue Value corresponding to the type
     * @param tableAliases <table name, table alias> map
     * @param oneTableOnly true if only one table in the from clause
     * @return value with single quotes if string or number without quotes
     */
    private  String formatArgValue(String type, Object argValue, Map<String, String> tableAliases,
                                  boolean oneTableOnly) {
        String value = null;

        // A COLUMN value is a two-element array of table and column. Pseudo-table keys select an
        // expression, a quoted string, or literal numeric, parameter and operator text instead of
        // a real column.
        if (Utils.checkEqualsIgnoreNull(type, "COLUMN")) {
            String[] columnValue = (String[])argValue;
            String table = null;

            if (isExpressionKey(columnValue[0])) {
                value = expressionSqlByName(columnValue[1], tableAliases, oneTableOnly);

            } else if (isStringKey(columnValue[0])) {
                value = "'" + Utils.escapeSql(columnValue[1]) + "'";

            } else if (isNumericKey(columnValue[0])) {
                value = columnValue[1];

            } else if (isParameterKey(columnValue[0])) {
                value = columnValue[1];

            } else if (isOperatorKey(columnValue[0])) {
                value = columnValue[1];

            } else if (oneTableOnly) {
                  value = quoteName(columnValue[1], false, false);

            } else {
                // use table alias unless there is only one table involved
                if (tableAliases == null) {
                    // Without an alias map the raw table name is used as the qualifier.
                    value = columnValue[0] + "." + quoteName(columnValue[1], false, false);

                } else {
                    table = tableAliases.get(columnValue[0]);
                    value = table + "." + quoteName(columnValue[1], false, false);
                }
            }

        } else if (Utils.checkEqualsIgnoreNull(type, "EXPRESSION")) {
            value = expressionSql((QueryExpression)argValue, tableAliases, oneTableOnly);

        } else {
            value = (String)argValue;

            // need to enclose string with quotes
            if (Utils.checkEqualsIgnoreNull(type, "STRING")) {
                if (!SMDUtils.hasParameterToken(value)) {
                    value = "'" + Utils.escapeSql(value) + "'";
                }

            } else {
                // NUMBER and KEYWORD are inserted as given. TEXT is quoted unless it parses as a
                // number or contains a parameter token, and any other type is left as given.
                if (!Utils.checkEqualsIgnoreNull(type, "NUMBER") &&
                    !Utils.checkEqualsIgnoreNull(type, "KEYWORD")) {

                    if (Utils.checkEqualsIgnoreNull(type, "TEXT")) {
                        // do not enclose value in quotes if a number
                        if (Utils.getNumber(value) == null) {
                            if (!SMDUtils.hasParameterToken(value)) {
                                value = "'" + Utils.escapeSql(value) + "'";
                            }
                        }
                    }
                }
            }
        }
        return value;
    }

    /**
     * Replace argument template with value.
     *
     * @param value Value corresponding to the type
     * @param quoteStringValue Single quote string value
     */
    private static String replaceArgument(String expression, String argName, String value,
                                          String nullValue, boolean quoteStringValue) {
        if (Utils.checkNullEmpty(value)) {
            expression = Utils.replaceIgnoreCase(expression, "{{," + argName + "}}", Utils.getString(nullValue));
            expression = Utils.replaceIgnoreCase(expression, "{{" + argName + "}}", Utils.getString(nullValue));

        } else {
            if (quoteStringValue) {
                value = '\'' + value + '\'';
            }
            expression = Utils.replaceIgnoreCase(expression, "{{," + argName + "}}", "," + value);
            expression = Utils.replaceIgnoreCase(expression, "{{" + argName + "}}", value);
        }
        return expression;
    }

    public void appendClause(String xml) {
        builder.fromXml(xml);
    }


    /**
     * Holds one expression argument, where type decides how formatArgValue renders the value. The
     * separator joins list values, and the null value replaces a placeholder whose value is empty.
     */
    public static class ExpressionArgValue {
        private String type;
        private Object value;
        private String separator;
        private String nullValue;

        public ExpressionArgValue(){ }

        public ExpressionArgValue(QueryDesignerExpressionData.ExpressionArg ea) {
            if ( null != ea ) {
                setArgType(ea.getType());
                setSeparator(ea.getSeparator());
                setNullValue(ea.getNullValue());
            }
        }

        public String getArgType() {
            return type;
        }

        public void setArgType(String type) {
            this.type = type;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        public String getSeparator() {
            return separator;
        }

        public void setSeparator(String separator) {
            this.separator = separator;
        }

        public String getNullValue() {
            return nullValue;
        }

        public void setNullValue(String nullValue) {
            this.nullValue = nullValue;
        }

        /**
         * For a list value every element must pass. Null values and argument types other than
         * COLUMN or EXPRESSION always pass.
         */
        public boolean checkTables(List<String> tables) {
            if (value instanceof List) {
                List list = (List)value;
                for (int i = 0 ; i < list.size(); i ++) {
                    if (!checkArgValue(tables, list.get(i))) {
                        return false;
                    }
                }
            } else {
                if (!checkArgValue(tables, value)) {
                    return false;
                }
            }
            return true;
        }

        private boolean checkArgValue(List<String> tables, Object value) {
            if (value == null) {
                return true;
            }

            if ("COLUMN".equals(getArgType())) {
                String[] columnValue = (String[])value;
                if (!isTableAvailable(tables, Utils.getString(columnValue[0]))) {
                    return false;
                }
            } else if ("EXPRESSION".equals(getArgType())) {
                return ((QueryExpression)value).checkTables(tables);
            }

            return true;
        }

        /**
         * Checks whether the table of a column argument is among the given
         * table aliases.
         *
         * @param tableAliases the table aliases currently available
         * @param selectedTableAlias the marked table alias for this column
         * @return true if the table is available or no table is needed
         */
        private static boolean isTableAvailable(List<String> tableAliases, String selectedTableAlias) {
            if (isExpressionKey(selectedTableAlias) || isStringKey(selectedTableAlias)
                || isNumericKey(selectedTableAlias) || isParameterKey(selectedTableAlias)
                || isOperatorKey(selectedTableAlias)) {
                return true;
            }

            // A null list means no restriction, so every table counts as available.
            if (tableAliases == null || tableAliases.contains(selectedTableAlias)) {
                return true;
            } else {
                return false;
            }
        }

    }

    //----------------------------------------------------
    //          Local data structure class
    //----------------------------------------------------
    public static class FilterCondition {
        private String table;
        private String column;
        private String operator;
        private String value2;
        private String connector;
        private boolean ignoreCase;

        public String getTable() {
            return table;
        }

        public void setTable(String table) {
            this.table = table;
        }

        public String getColumn() {
            return column;
        }

        public void setColumn(String column) {
            this.column = column;
        }
        public String getOperator() {
            return operator;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }

        public String getValue2() {
            return value2;
        }

        public void setValue2(String value2) {
            this.value2 = value2;
        }

        public String getConnector() {
            return connector;
        }

        public void setConnector(String connector) {
            this.connector = connector;
        }

        public boolean isIgnoreCase() {
            return ignoreCase;
        }

        public void setIgnoreCase(boolean ignoreCase) {
            this.ignoreCase = ignoreCase;
        }
    }

    public static class SelectColumn {
        private String table;
        private String alias;
        private String column;
        private String sortOrder;
        private String aggregate;
        private boolean selected;

        public String getTable() {
            return table;
        }

        public void setTable(String table) {
            this.table = table;
        }

        public String getAlias() {
            return alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public String getColumn() {
            return column;
        }

        public void setColumn(String column) {
            this.column = column;
        }
        public String getSortOrder() {
            return sortOrder;
        }

        public void setSortOrder(String sortOrder) {
            this.sortOrder = sortOrder;
        }

        public String getAggregate() {
            return aggregate;
        }

        public void setAggregate(String aggregate) {
            this.aggregate = aggregate;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

}
