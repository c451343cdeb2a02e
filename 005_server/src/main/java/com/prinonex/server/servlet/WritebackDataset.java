/*
 * Manages a database table that stores user-edited writeback report rows, building the SELECT that
 * reads it and replacing its rows when edits are saved. prepareDatasetSql checks the table,
 * creates it from the column mappings if it is absent, seeds it from an initial SQL query when it
 * is empty, and returns a SELECT filtered by the writeback parameters. saveData checks the
 * submitted column mapping against the definition, then deletes the rows that match the current
 * parameters and inserts the new ones on the session connection. Each public method first stores
 * the connection's identifier quote in a field, which quoteIdentifier, and so every statement
 * builder, depends on. The table has five KEY columns, then the mapped columns, then a
 * WRITEBACK_ID stamp made of a time and a user.
 */
package com.prinonex.server.servlet;

import com.prinonex.common.ColumnData;
import com.prinonex.common.DataFormatException;
import com.prinonex.common.MasterKeyDetails;
import com.prinonex.common.ParameterUtils;
import com.prinonex.common.ReportData;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.common.WritebackReportDefinition;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.ResultSetHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;

public class WritebackDataset
{
    /**
     * Templates whose <<...>> markers are filled by text replacement; table and column names go in
     * as text, while inserted values go through "?" placeholders.
     */
    private static final String insertSql = "INSERT INTO <<TABLE_NAME>> (<<COLUMN_NAMES>>) VALUES (<<VALUES>>)";
    private static final String deleteSql = "DELETE FROM <<TABLE_NAME>> WHERE <<PARAMETERS>>";
    private static final String selectSql = "SELECT <<COLUMN_NAMES>> FROM <<TABLE_NAME>> WHERE <<PARAMETERS>>";
    private static final String createTableSql = "CREATE TABLE <<TABLE_NAME>> (<<COLUMNS_NAME_TYPES>>)";

    private String datasourceId;
    private ReportDetails reportDetails;
    private WritebackReportDefinition writebackDefinition;
    private DatabaseConnection session;
    /**
     * Quote character that quoteIdentifier puts around column names; it is null until
     * prepareDatasetSql or saveData assigns it, so the private builders must run after one of
     * them.
     */
    private String identifierQuote;

    private SourceInfo sourceInfo;
    private UserDetails userDetails;


    /**
     * Takes the writeback definition (table name, column mappings, parameters, initial SQL) from
     * the report details; no database work happens until a public method is called.
     */
    public WritebackDataset(String datasourceId, SourceInfo sourceInfo, UserDetails userDetails, ReportDetails reportDetails, DatabaseConnection session)
    throws SQLException
    {
        this.datasourceId = datasourceId;

        this.reportDetails = reportDetails;
        this.session = session;
        this.writebackDefinition = reportDetails.getWritebackDatasetDefinition();

        this.sourceInfo = sourceInfo;
        this.userDetails = userDetails;
    }

    /**
     * Prepares database specific SQL
     * Check table exists and if not create table
     * If no rows in table run the initial sql and insert (with user set to 'INITIALIZATION')
     *
     * @param prompts prompt values
     * @return database specific SQL
     */
    public String prepareDatasetSql(Map<String, Object> prompts)
    throws ServerException, SQLException
    {
        String tableName = writebackDefinition.getTableName();

        Connection connection = session.getOrOpenConnection();
        // Must come before createTable and buildSelectSql, which quote column names using this
        // field.
        identifierQuote = getIdentifierQuote(connection);
        // An existing table is accepted only if it has a WRITEBACK_ID column, so a table of the
        // same name without that column is refused rather than read or changed.
        if (!tableExists(connection, tableName))
        {
            LogManager.logDebug("Writeback Table: " + tableName + " doesn't exist, creating...");
            createTable(connection);
        }
        else
        {
            if (isWritebackTable(connection, tableName))
            {
                LogManager.logDebug("Writeback Table: " + tableName + " exists...");                
            }
            else
            {
                throw new ServerException(SMDResourceBundle.getInstance().getServerString("WritebackReportManager.NotWritebackTable.msg"));
            }
        }
        // countRows returns -1 when the count query fails, and only an exact 0 starts seeding, so
        // a failed count never inserts data.
        int rowCount = countRows(connection, tableName);
        LogManager.logDebug("Writeback Table Row Count: " + rowCount);
        if (rowCount == 0)
        {
            initialiseData(connection, prompts);
        }

        // The SELECT lists only the mapped columns, not the KEY or WRITEBACK_ID columns.
        return buildSelectSql(prompts);
    }

    /**
     * Insert data into database into metadata table
     * @param columnMapping
     * @param values data to insert
     * @param encryptionContext security state
     */
    public void saveData(String datasourceId, List<List<String>> columnMapping, List<List<Object>> values, EncryptionContext encryptionContext)
    throws ServerException, SQLException
    {
        Connection connection = session.getOrOpenConnection();
        identifierQuote = getIdentifierQuote(connection);
        
        // Unlike prepareDatasetSql, saving never creates the table; a missing table also fails
        // this probe and is reported as not a writeback table.
        if (!isWritebackTable(connection, writebackDefinition.getTableName()))
        {
            throw new ServerException(SMDResourceBundle.getInstance().getServerString("WritebackReportManager.NotWritebackTable.msg"));
        }

        // checkMetadata returns null only when the passed datasource id equals the table name and
        // both mappings name the same set of columns.
        String errorMsg = checkMetadata(columnMapping, datasourceId);
        if (Utils.checkNullEmpty(errorMsg))
        {
            try
            {
                // Delete then insert replaces exactly the rows chosen by the current parameter
                // values; insertData takes the new rows' KEY columns from the same writeback
                // parameters.
                deleteData(connection, encryptionContext.getParameters());
                insertData(connection, values, encryptionContext);
            }
            catch (SQLException | RuntimeException exe)
            {
                // Any SQL or runtime failure in either step leads to a rollback call, and the
                // failure is rethrown as a ServerException carrying only the message.
                connection.rollback();
                throw new ServerException(exe.getMessage());
            }
            finally
            {
                connection.commit();
            }
        }
        else
        {
            throw new ServerException(errorMsg);
        }
    }

    /**
     * Builds and runs CREATE TABLE with KEY1 to KEY5 as 1000-character strings, one column per
     * mapping, then WRITEBACK_ID. For mappings [Amount, Number] and [Note, Text], type names
     * {"VARCHAR", "NUMERIC", "TIMESTAMP"} and quote ", the column list is KEY1 VARCHAR(1000) …
     * KEY5 VARCHAR(1000), "Amount" NUMERIC, "Note" VARCHAR(4000), WRITEBACK_ID VARCHAR(500).
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = {"SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING", "SQL_NONCONSTANT_STRING_PASSED_TO_EXECUTE"}, justification = "Intentional change")
    private void createTable(Connection connection)
    throws SQLException
    {
        String tableName = writebackDefinition.getTableName();

        List<ColumnData> columns = buildColumnData(writebackDefinition.getColumnMappings());

        String stmt = Utils.replaceIgnoreCase(createTableSql, "<<TABLE_NAME>>", tableName);

        // Only the first three entries are read here: index 0 is the string type, 1 the number
        // type and 2 the date type.
        String[] sqlTypes = getTypeNames(this.session.getDatabaseType());
        String varChar = sqlTypes[0];

        List<String> colSpecs = new ArrayList<String>();

        for (int i = 0; i < 5; i++)
        {
            colSpecs.add("KEY" + (i + 1) + " " + varChar + "(1000)");
        }

        int len = columns.size();
        for (int i = 0; i < len; i++)
        {
            StringBuilder colSpec = new StringBuilder();
            ColumnData cd = columns.get(i);

            String sqlType = sqlTypes[0];
            boolean isString = true;

            // Any class other than Number or Date falls through to the string type with length
            // 4000.
            if (cd.getColumnClass().equals(Number.class))
            {
                sqlType = sqlTypes[1];
                isString = false;
            }
            else if (cd.getColumnClass().equals(Date.class))
            {
                sqlType = sqlTypes[2];
                isString = false;
            }

            String colName = cd.getColumnLabel();
            if (isString)
            {
                colSpec.append(quoteIdentifier(colName)).append(" ").append(sqlType).append("(").append(4000).append(")");                
            }
            else
            {
                colSpec.append(quoteIdentifier(colName)).append(" ").append(sqlType);
            }
            colSpecs.add(colSpec.toString());
        }

        colSpecs.add("WRITEBACK_ID " + varChar + "(500)");

        stmt = Utils.replaceIgnoreCase(stmt, "<<COLUMNS_NAME_TYPES>>", Utils.getCommaSeparatedString(colSpecs));

        LogManager.logDebug("Writeback: Create String:\n" + stmt);

        // DbUtils.close in finally releases the statement whether or not the DDL succeeds; the
        // connection stays open for the caller.
        Statement createStmt = null;
        try
        {
            createStmt = connection.createStatement();
            createStmt.execute(stmt);
        }
        finally
        {
            DbUtils.close(createStmt);
        }
    }

    /**
     * Seeds an empty table from the definition's initial SQL, run through the server environment
     * with the prompt values. It does nothing when no initial SQL is set or the query returns no
     * rows.
     */
    private void initialiseData(Connection connection, Map<String, Object> prompts)
    throws SQLException, ServerException
    {
        String sql = writebackDefinition.getInitialSQL();

        String initDatasourceId = writebackDefinition.getInitialDatasource();

        if (Utils.checkNullEmpty(sql))
        {
            return;
        }

        // Without its own initial datasource, the query runs against the report's datasource.
        if (Utils.checkNullEmpty(initDatasourceId))
        {
            initDatasourceId = reportDetails.getDatasourceId();
        }

        LogManager.logDebug("Initialising table Writeback Table... ");

        ServerManager pr = ServerManager.getInstance();
        
        // The result comes from the environment named by the session's database name, using the
        // caller's source, with the prompts filling the initial SQL's parameters.
        ReportData data = pr.getEnvironment(session.getDbName()).getSQLResult(sql, initDatasourceId, sourceInfo.getSource(), prompts, null);

        if (data == null || Utils.checkNullEmpty(data.getData()))
        {
            return;
        }

        String table = writebackDefinition.getTableName();

        List<ColumnData> columns = data.getColumns();

        List<String> colSql = new ArrayList<String>();
        List<String> valsSql = new ArrayList<String>();

        // The insert names the result set's column labels, not the mappings, so the initial query
        // must return labels that match table columns; the KEY columns are left unset.
        for (ColumnData col : columns)
        {
            colSql.add(quoteIdentifier(col.getColumnLabel()));
            valsSql.add("?");
        }

        colSql.add("WRITEBACK_ID");
        valsSql.add("?");

        String stmt = Utils.replace(insertSql, "<<TABLE_NAME>>", table);
        stmt = Utils.replace(stmt, "<<COLUMN_NAMES>>", Utils.getCommaSeparatedString(colSql));
        stmt = Utils.replace(stmt, "<<VALUES>>", Utils.getCommaSeparatedString(valsSql));

        ServerManager resolver = ServerManager.getInstance();        
        QueryRunner qr = resolver.createQueryRunner();

        // The WRITEBACK_ID stamp is the current time in yyyyMMdd:HH:mm:ss.S form followed by
        // INITIALIZATION, and it is the same for every row of one seeding run.
        String flag = new SimpleDateFormat("yyyyMMdd:HH:mm:ss.S").format(new Date()) + "INITIALIZATION";
        
        List<List<Object>> ds = (List<List<Object>>) (List) data.getData();
        for (List<Object> row : ds)
        {
            // One slot per result column plus the stamp in the last slot; for example, two result
            // columns give three parameters.
            Object[] vals = new Object[columns.size() + 1];
            int len = row.size();
            for (int i = 0; i < len; i++)
            {
                Object val = null;
                Object obj = row.get(i);

                // java.util.Date values become java.sql.Timestamp, so the JDBC driver receives a
                // SQL type that keeps the time part.
                if (obj instanceof Date)
                {
                    obj = new Timestamp(((Date) obj).getTime());
                }
                vals[i] = obj;
            }
            vals[columns.size()] = flag;

            qr.update(connection, stmt, vals);
        }

        LogManager.logDebug("Writeback: End data initialisation.");
        // Commits at once, so the seed rows are kept even if later steps fail.
        connection.commit();
    }

    /**
     * Inserts the submitted rows with one parameterised statement. Parameters run KEY1..KEY5, then
     * the mapped columns in mapping order, then WRITEBACK_ID; with three mapped columns that is
     * nine placeholders, and row value j lands at index j+5.
     */
    private void insertData(Connection connection, List<List<Object>> values, EncryptionContext encryptionContext)
    throws ServerException, SQLException
    {
        String table = writebackDefinition.getTableName();

        List<ColumnData> columns = buildColumnData(writebackDefinition.getColumnMappings());

        String stmt = Utils.replaceIgnoreCase(insertSql, "<<TABLE_NAME>>", table);

        List<String> colNames = new ArrayList<String>();
        List<String> masters = new ArrayList<>();

        for (int i = 0; i < 5; i++)
        {
            colNames.add("KEY" + (i + 1));
            masters.add("?");
        }
        for (ColumnData col : columns)
        {
            colNames.add(quoteIdentifier(col.getColumnLabel()));
            masters.add("?");
        }
        colNames.add("WRITEBACK_ID");
        masters.add("?");

        String colNamesStr = Utils.getCommaSeparatedString(colNames);
        String mastersStr = Utils.getCommaSeparatedString(masters);

        stmt = Utils.replaceIgnoreCase(stmt, "<<COLUMN_NAMES>>", colNamesStr);
        stmt = Utils.replaceIgnoreCase(stmt, "<<VALUES>>", mastersStr);

        Map<String, String> parameters = new HashMap<>();

        // Each writeback parameter is [name, token expression]; the expression is resolved against
        // the request's parameters, key details and extras, then stored under its name, so the
        // names KEY1..KEY5 supply the key columns.
        List<List<String>> mapping = writebackDefinition.getWritebackParameters();

        if (!Utils.checkNullEmpty(mapping))
        {
            for (List<String> keyMapping : mapping)
            {
                String key = keyMapping.get(0);
                String value = keyMapping.get(1);

                // Entries with no expression are skipped, so the matching KEY stays null.
                if (Utils.checkNullEmpty(value))
                {
                    continue;
                }

                value = replaceParameters(value, encryptionContext.getParameters(), encryptionContext.getKeyDetails(), encryptionContext.getExtras());

                parameters.put(key, value);
            }
        }

        // Set the master keys
        String[] keyValues = new String[5];

        // A KEY name missing from the parameters gives a null key value on every inserted row.
        for (int i = 0; i < 5; i++)
        {
            keyValues[i] = parameters.get("KEY" + (i + 1));
        }

        ServerManager resolver = ServerManager.getInstance();
        QueryRunner qr = resolver.createQueryRunner();

        // Stamp shared by all rows of this save: the current time in yyyyMMdd:HH:mm:ss.S form
        // followed by the user name.
        String flag = new SimpleDateFormat("yyyyMMdd:HH:mm:ss.S").format(new Date()) + userDetails.getUserName();

        for (int i = 0; i < values.size(); i++)
        {
            List<Object> row = values.get(i);

            Object[] vals = new Object[colNames.size()];
            System.arraycopy(keyValues, 0, vals, 0, keyValues.length);

            // A row shorter than the mapped columns leaves its trailing columns null.
            int len = row.size();
            for (int j = 0; j < len; j++)
            {
                Object val = null;
                Object obj = row.get(j);

                if (obj instanceof Date)
                {
                    obj = new Timestamp(((Date) obj).getTime());
                }
                vals[j + 5] = obj;
            }
            // The stamp always takes the last placeholder, after the mapped columns.
            vals[colNames.size() - 1] = flag;

            qr.update(connection, stmt, vals);
        }

        LogManager.logDebug("Writeback: End data insert");
    }

    /**
     * Resolves parameter tokens in value; a DataFormatException yields null instead of
     * propagating.
     */
    private String replaceParameters(String value, Map<String, Object> prompts, MasterKeyDetails keyDetails, Map<String, Object> userDetails)
    {
        try
        {
            value = ParameterUtils.replaceParameterTokens(value, prompts, keyDetails, userDetails);
        }
        catch (DataFormatException exe)
        {
            return null;
        }
        return value;    
    }

    /**
     * Deletes the rows matched by the writeback parameters; with no parameters or no prompt values
     * the where clause is " 1 = 1" and every row is removed.
     */
    private void deleteData(Connection connection, Map<String, Object> prompts) throws SQLException
    {
        String table = writebackDefinition.getTableName();
        List<List<String>> mapping = writebackDefinition.getWritebackParameters();

        String sql = Utils.replaceIgnoreCase(deleteSql, "<<TABLE_NAME>>", table);

        String whereClause = buildWhereClause(mapping, prompts);
        sql = Utils.replaceIgnoreCase(sql, "<<PARAMETERS>>", whereClause);

        ServerManager resolver = ServerManager.getInstance();        
        QueryRunner qr = resolver.createQueryRunner();

        qr.update(connection, sql);
    }

    /**
     * Builds the dataset query from the table name, the quoted first entry of each column mapping,
     * and the same where clause that deleteData uses, so reads and saves reach the same rows. A
     * null mapping list gives an empty column list.
     */
    private String buildSelectSql(Map<String, Object> prompts)
    {
        String sql = writebackDefinition.getTableName();

        String table = sql;

        List<List<String>> columnMappings = writebackDefinition.getColumnMappings();
        List<String> colSql = new ArrayList<String>();

        if (columnMappings != null)
        {
            for (List<String> map : columnMappings)
            {
                colSql.add(quoteIdentifier(map.get(0)));
            }
        }

        sql = Utils.replace(selectSql, "<<TABLE_NAME>>", table);
        sql = Utils.replace(sql, "<<COLUMN_NAMES>>", Utils.getCommaSeparatedString(colSql));

        List<List<String>> parameters = writebackDefinition.getWritebackParameters();

        String whereClause = buildWhereClause(parameters, prompts);
        sql = Utils.replace(sql, "<<PARAMETERS>>", whereClause);

        LogManager.logDebug("SQL for Writeback Dataset: " + sql);

        return sql;
    }

    /**
     * Produces column=value terms joined with AND, each value being the parameter's token
     * expression after ServerManager replaces prompt tokens. A null or empty parameter list or
     * prompt map returns " 1 = 1", which matches all rows.
     */
    private String buildWhereClause(List<List<String>> parameters, Map<String, Object> prompts)
    {
        if (Utils.checkNullEmpty(parameters) || Utils.checkNullEmpty(prompts))
        {
            return " 1 = 1";
        }

        List<String> mastersSql = new ArrayList<String>();
        for (List<String> parameter : parameters)
        {
            String column = parameter.get(0);

            String value = parameter.get(1);
            // Parameters with no expression add no condition.
            if (Utils.checkNullEmpty(value))
            {
                continue;
            }

            ServerManager dr = ServerManager.getInstance();

            value = dr.replaceParameterTokens(value, prompts, true);

            // The column name is written as given, without quoteIdentifier.
            String masterSql = column + "=" + value;

            mastersSql.add(masterSql);
        }

        return Utils.getTokenSeparatedString(mastersSql, " AND ");
    }

    /**
     * Asks the JDBC metadata for the identifier quote string, but database type codes 6 and 4, and
     * an empty result, use a double quote instead.
     */
    private String getIdentifierQuote(Connection connection) throws SQLException
    {
        int fetchSize = session.getDatabaseType();
        String identifierQuote = connection.getMetaData().getIdentifierQuoteString();
        
        if (fetchSize == 6 || fetchSize == 4 || Utils.checkNullEmpty(identifierQuote))
        {
            identifierQuote = "\"";
        }
        
        if (Utils.checkNullEmpty(identifierQuote))
        {
            identifierQuote = "\"";
        }
        
        return identifierQuote;
    }

    /**
     * Probes with a query that returns no rows; any SQLException, including one for a missing
     * table, counts as "does not exist".
     */
    private boolean tableExists(Connection connection, String table)
    {
        try
        {
            String sql = "SELECT 1 FROM " + table + " WHERE 1=2";

            ServerManager resolver = ServerManager.getInstance();
            QueryRunner qr = resolver.createQueryRunner();

            ResultSetHandler<Object> rsh = new ScalarHandler<Object>();
            qr.query(connection, sql, rsh);
        }
        catch (SQLException exe)
        {
            return false;
        }
        return true;
    }

    /**
     * Turns [label, type] mapping pairs into ColumnData: type "Number" maps to Number, "Date" to
     * Date, and any other value to String. The comparison is case sensitive, so "number" gives a
     * string column.
     */
    private static List<ColumnData> buildColumnData(List<List<String>> columnMaps)
    {
        List<ColumnData> cds = new ArrayList<>();

        for (List<String> map : columnMaps)
        {
            ColumnData cd = new ColumnData(map.get(0));

            if (map.get(1).equals("Number"))
            {
                cd.setColumnClass(Number.class);
            }
            else if (map.get(1).equals("Date"))
            {
                cd.setColumnClass(Date.class);
            }
            else
            {
                cd.setColumnClass(String.class);
            }

            cds.add(cd);
        }
        return cds;
    }


    /**
     * Maps a database type code to SQL type names whose first three entries are the string, number
     * and date types; codes other than 1, 2, 5 and 12 get VARCHAR, NUMERIC and DATETIME.
     */
    private String[] getTypeNames(int dbType)
    {
        return dbType == 1 ? 
                    new String[] {"VARCHAR2", "NUMBER", "TIMESTAMP", "NUMBER", "DATE", "TIMESTAMP"} :
                    (dbType == 2 ? 
                            new String[] {"VARCHAR", "NUMERIC", "DATETIME", "INT", "FLOAT", "DATETIME"} :
                            (dbType == 5 ? 
                                    new String[] {"VARCHAR", "NUMERIC", "DATETIME", "INT", "DOUBLE", "DATE", "DATETIME"} :
                                    (dbType == 12 ? 
                                            new String[] {"VARCHAR", "NUMERIC", "TIMESTAMP"} : 
                                            new String[] {"VARCHAR", "NUMERIC", "DATETIME"}
                                    )
                            )
                    );
    }



    /**
     * Doubles each double-quote character, so a"b becomes a""b, whichever quote the connection
     * uses.
     */
    private String escapeQuotes(String name)
    {
        name = Utils.replace(name, "\"", "\"\"");        
        return name;
    }

    /**
     * Wraps the escaped name in the current identifierQuote; for example, Amount with " becomes
     * "Amount".
     */
    private String quoteIdentifier(String name)
    {
        name = escapeQuotes(name);
        return identifierQuote + name + identifierQuote;
    }

    /**
     * Is the table stored the same as the one described in the metadata?
     *
     * @param columnMapping
     * @return error message
     */
    private String checkMetadata(List<List<String>> columnMapping, String datasourceId)
    {
        // Returns the IncompatibleMetadata message when the given datasource id differs from the
        // table name or the column names differ as sets, otherwise null. Order and duplicates are
        // ignored, so [A, B] and [B, A, A] match.
        List<List<String>> metadata = writebackDefinition.getColumnMappings();
        String error = null;

        if (!writebackDefinition.getTableName().equals(datasourceId))
        {
            error = SMDResourceBundle.getInstance().getMessage("WritebackReportManager.IncompatibleMetadata");
        }

        List<Object> metaCols = new ArrayList<>();
        for (List<String> colMap : metadata)
        {
            metaCols.add(colMap.get(0));
        }

        List<Object> columns = new ArrayList<>();
        for (List<String> colMap : columnMapping)
        {
            columns.add(colMap.get(0));
        }

        if (!metaCols.containsAll(columns) || !columns.containsAll(metaCols))
        {
            error = SMDResourceBundle.getInstance().getMessage("WritebackReportManager.IncompatibleMetadata");
        }
        return error;
    }

    // is it a writeback table? have our additional column?
    private boolean isWritebackTable(Connection connection, String table)
    {
        // Selects WRITEBACK_ID with a condition that is never true; success shows the column
        // exists without reading rows.
        try
        {
            String sql = "SELECT WRITEBACK_ID FROM " + table + " WHERE 1=2";

            ServerManager resolver = ServerManager.getInstance();
            QueryRunner qr = resolver.createQueryRunner();

            ResultSetHandler<Object> rsh = new ScalarHandler<Object>();
            qr.query(connection, sql, rsh);
        }
        catch (SQLException exe)
        {
            return false;
        }
        return true;        
    }

    /**
     * Returns the table's row count, or -1 if the query fails.
     */
    private int countRows(Connection connection, String table)
    {
        try
        {
            String sql = "SELECT COUNT(1) FROM " + table;

            ServerManager resolver = ServerManager.getInstance();
            QueryRunner qr = resolver.createQueryRunner();

            ResultSetHandler<Number> rsh = new ScalarHandler<Number>();
            Number val = qr.query(connection, sql, rsh);
            return val.intValue();
        }
        catch (SQLException exe)
        {
            return -1;    
        }
    }
    
    /**
     * Static helper that quotes a column name. A name with an inner space is always quoted, using
     * a double quote if identifierQuote is blank; any other name is quoted only when oracle is
     * false and a quote is given. Examples: Order Date with ` gives `Order Date`; Amount with
     * oracle true stays Amount; Amount with oracle false and " gives "Amount".
     */
    public static String quoteIfNeeded(String identifierQuote, String colName, boolean oracle)
    {
        if (Utils.checkNullEmpty(colName))
        {
            // Null or empty names are returned unchanged.
            return colName;
        }

        if (Utils.checkNullEmpty(identifierQuote) || identifierQuote.trim().length() == 0)
        {
            identifierQuote = null;
        }

        // Trimming first means leading or trailing spaces alone do not count, though the untrimmed
        // name is what gets quoted.
        boolean hasSpace = colName.trim().indexOf(" ") != -1;

        if (hasSpace)
        {
            if (colName.trim().indexOf(" ") != -1)
            {
                if (identifierQuote == null)
                {
                    identifierQuote = "\"";
                }
                colName = identifierQuote + colName + identifierQuote;
            }
        }
        else
        {
            if (!oracle && identifierQuote != null)
            {
                colName = identifierQuote + colName + identifierQuote;
            }
        }
        return colName;
    }
}
