/*
 * Loads ETL rows into a target table over one pooled connection while keeping the process log's
 * run state and row count current. Methods rely on the call order open, setup, writeBatch for each
 * batch, complete, then release: open sets the connection and identifier quote, setup runs pre-ETL
 * SQL and creates, checks or truncates the table, and complete runs post-ETL SQL. The column list
 * given to setup fixes both the created table layout and the insert column order, and every row
 * also gets an ETL_PROCESSID value. The task's commit mode decides when commits happen: mode 1
 * after each step, mode 2 only in complete.
 */
package com.prinonex.server.etl;

import com.prinonex.common.ColumnData;
import com.prinonex.common.ETLStatement;
import com.prinonex.common.ETLTask;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.server.servlet.ConnectionPool;
import com.prinonex.server.servlet.DatabaseConnection;
import com.prinonex.server.servlet.LogManager;
import com.prinonex.server.servlet.ServerManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.ScalarHandler;

public class EtlDataHandler {
    private Connection connection;
    private String sourceName;
    private ETLTask task;
    private DatabaseConnection datasource;
    /**
     * Set by setup and read by insertData for column names and parameter count, so setup must run
     * before writeBatch.
     */
    private ColumnList columnList;
    /**
     * Set in open and used by quoteIdentifier when building CREATE and INSERT column lists.
     */
    private String quoteString;
    private EtlProcess tracker;
    /**
     * Taken from the process name at construction; forms the first part of each row's
     * ETL_PROCESSID value.
     */
    private String processId;
    /**
     * Guards the pool release so the datasource is handed back at most once.
     */
    private boolean released;
    
    public EtlDataHandler(String databaseName, ETLTask etlTask,EtlProcess etlProcess){
        this.sourceName=databaseName;
        this.task=etlTask;
        this.tracker=etlProcess;
        this.processId=etlProcess.getProcessName();
    }
    
    public void open()throws SQLException {
    	// Connection and quote string are only assigned here, so open must precede every other
    	// method that touches the database.
    	datasource = ConnectionPool.getInstance().getConnection(sourceName,task.getTargetDatasource(), null);
        connection = datasource.getOrOpenConnection();
        int dsType = datasource.getDatabaseType();
        quoteString = connection.getMetaData().getIdentifierQuoteString();
        // Datasource types 6 and 4, or a driver reporting no quote string, fall back to a double
        // quote.
        if (dsType == 6 || 
        		dsType == 4 || Utils.checkNullEmpty(quoteString))
        	quoteString = "\"";// these datasource types don't report the proper quote character, but use " as the quote character
    }
    
    public void release(boolean rollback) {
    	// Rolling back before the pool release discards uncommitted pre-ETL, truncate or insert
    	// work on the shared connection.
    	if (rollback) {
	        try {
	        	//can be called multiple times
	            DbUtils.rollback(connection);
	        } catch (SQLException e) {
	            LogManager.logError("ETL: Error rolling back data", e);
	        }
    	}

    	// Repeated calls may still attempt the rollback, but only the first call returns the
    	// datasource to the pool.
    	if (!released){
    		released=true;
    		ConnectionPool.getInstance().releaseConnection(datasource);
    	}
    }
    
    public void setup(ColumnList columns, Map<Object, Object> parameters)throws ServerException, SQLException{
        prepareTable(columns, parameters);    
    }
    
    /**
     * Pre-ETL SQL runs before the existence check, so those statements can affect which of the
     * table branches below is taken.
     */
    private void prepareTable(ColumnList columnList, Map<Object, Object> parameters) throws ServerException, SQLException {
        this.columnList=columnList;
    	runPreEtl();
    
        tracker.getEtlLog().setRunState("HANDLE_METADATA");
        tracker.saveLog();
        String tableName = task.getTableName();
        // A missing table is created; an existing table must have an ETL_PROCESSID column or a
        // ServerException stops the run; insert mode 1 empties an ETL table, and any other mode
        // appends to it.
        if (!tableExists(tableName)) {
            LogManager.logDebug("ETL: Table " + tableName
                    + " doesn't exist, creating...");
            // An index column count of 0 means no indexes are created.
            createTable(columnList, 0);
        } else {
            LogManager.logDebug("ETL: Table " + tableName + " already exists");
            if (!isEtlTable(tableName)) {
                LogManager.logDebug("ETL: Table " + tableName
                        + " is not created by ETL process");
                throw new ServerException(SMDResourceBundle.getInstance()
                        .getMessage("ETLDataHandler.NotETLTable"));
            } else if (task.getInsertMode() == 1) {
                LogManager.logDebug("ETL: Replace mode, truncating table");
                truncateTable(tableName);
            }
        }
    }
    
    public void writeBatch(EtlBatch batch) throws SQLException{
        insertData(batch);
    }
    
    /**
     * An unsuccessful run neither runs post-ETL SQL nor commits here; its rollback is left to
     * release(true).
     */
    public void complete(boolean successfully) throws SQLException {
    	if (successfully){
    		runPostEtl();
    		commitIfNeeded(true);
    	}
    }
    
    @SuppressWarnings("fallthrough")
    private void commitIfNeeded(boolean haltAccumulateModeTransaction) throws SQLException {
        // Called with false after each pre/post statement, truncate and batch insert, and with
        // true only from complete; so mode 1 commits every time, mode 2 commits once at the end,
        // and other modes leave committing to the connection's own settings.
        switch (task.getCommitMode()) {
        case 1:
            connection.commit();
            break;
        case 2:
        	if (haltAccumulateModeTransaction)
        		connection.commit();
            break;
        default:
            break;
        }
    }
    
    public void runPreEtl() throws SQLException {
        runPreEtlStatements();
    }

    private void runPreEtlStatements() throws SQLException {
        tracker.getEtlLog().setRunState("PRE_ETL");
        tracker.saveLog();
        
        List<ETLStatement> preETLSQL = task.getPreETLTemplateList();
        if (!Utils.checkNullEmpty(preETLSQL)) {
            LogManager.logDebug("ETL: process PRE ETL SQL: "+ preETLSQL);
            executeSql(preETLSQL);  
        }
    }
    
    public void runPostEtl() throws SQLException {
        runPostEtlStatements();
    }
    
    private void runPostEtlStatements() throws SQLException {
        tracker.getEtlLog().setRunState("POST_ETL");
        tracker.saveLog();
        
        List<ETLStatement> postETLSQL = task.getPostETLTemplateList();
        if (!Utils.checkNullEmpty(postETLSQL)) {
            LogManager.logDebug("ETL: process POST ETL SQL: "+postETLSQL);
            executeSql(postETLSQL);  
        }
    }
    
    private void executeSql(List<ETLStatement> sqls) throws SQLException {
        String sql;

        // Statements run in list order on the shared connection; empty ones are skipped, and the
        // finally block closes the statement and applies the commit rule even when execute throws.
        for (int i=0;i<sqls.size();i++) {
        	sql = sqls.get(i).getSqlStatement();
        	if (!Utils.checkNullEmpty(sql)){
                // <<TABLE_NAME>> is matched case-insensitively, and <BR> markers become line
                // breaks before execution.
                sql = Utils.replaceIgnoreCase(sql, "<<TABLE_NAME>>", task.getTableName());
                sql = Utils.replace(sql, "<BR>", "\n");
                LogManager.logDebug("ETL: Processing ETL SQL:\n" + sql);
                Statement stmt = null;
                try {
                    stmt = connection.createStatement();
                    stmt.execute(sql);
                } finally {
                    DbUtils.closeQuietly(stmt);
                    commitIfNeeded(false);
                }
        	}
        }
    }
    
    /**
     * Creates the target table from the given columns plus an ETL_PROCESSID column,
     * and indexes the first indexColumnCount columns.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings({"SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING",  "SQL_NONCONSTANT_STRING_PASSED_TO_EXECUTE"})  //No way to do prepared statements with dynamic table names
	private void createTable(ColumnList columnList, int indexColumnCount) throws SQLException {
        String tableName = task.getTableName();
        List<?> dataTypes = columnList.getColumns();

        List<String> indexArray = new ArrayList<String>();
        String str;
        ColumnData td;
        String type;
        
        String sql = Utils.replaceIgnoreCase(task.getCreateTemplate(), "<<TABLE_NAME>>", tableName);
        StringBuilder colSegment = new StringBuilder();
        // Each map entry is a list of label, type name and optional length text; entries with
        // fewer than two items are ignored.
        List<?> map = task.getColumnTypeMap();
        Map<String, String>typeMap = new HashMap<String, String>();
        Map<String, String>precesionMap = new HashMap<String, String>();
	    List<?> m;
        if (!Utils.checkNullEmpty(map)) {
        	for (int i=0; i<map.size();i++) {
        		m = (List<?>)map.get(i);
        		if (m.size() >= 2) {
        			str = (String)m.get(0);
        			typeMap.put(str, (String)m.get(1));
        			if (m.size() >=3) {
        				precesionMap.put(str, (String)m.get(2));
        			}
        		}
        	}
        }
         
        // Only positions 0, 1 and 2 are read here: string, number and date type names.
        String[] dataTypeConst = getTypeNames(datasource.getDatabaseType());
        
        int size = dataTypes.size();
        for (int i = 0; i < size; i++) {
            td = (ColumnData) dataTypes.get(i);
            type = dataTypeConst[0];
            boolean setLength=true;

            // Numbers use the number type without a length; on datasource type 13 a positive
            // precision adds (precision,scale) capped at 31, so precision 40 with scale 2 becomes
            // NUMERIC(31,2). Dates use the date type, and anything else stays a string type.
            if (td.getColumnClass().equals(Number.class)) {
                type = dataTypeConst[1];
                if (datasource.getDatabaseType() == 13 && td.getPrecision() > 0) {
                    // cap the precision at 31
                    int precesion = td.getPrecision();
                    if(precesion >= 31) {
                        precesion=31;
                    }
                    
                    type = type+ "(" + precesion + ","
                    + td.getScale() + ")";
                }
                
                setLength=false;
            } else if (td.getColumnClass().equals(Date.class)) {
                type = dataTypeConst[2];
                setLength=false;
            }
            
            str=td.getColumnLabel();
            
            // A type mapped for the label, matched ignoring case, replaces the derived type,
            // including any precision suffix added above.
            String typeStr = Utils.getValueIgnoreCase(typeMap, str);
            if (typeStr != null)
            	type = typeStr;
            
            // Without a mapped length, only string-like columns get (4000); a mapped length text
            // is inserted verbatim, so label AMOUNT mapped to DECIMAL and 12,2 yields
            // DECIMAL(12,2) even for a number column.
            String precesionStr = Utils.getValueIgnoreCase(precesionMap, str);
            if (Utils.checkNullEmpty(precesionStr)) {
	            if (!setLength) {
	                colSegment = colSegment.append(quoteIdentifier(str)).append(" ").append(type);
	            } else {
	                colSegment = colSegment.append(quoteIdentifier(str)).append(" ").append(type).append(
	                        "(").append(4000).append(")");
	            }	            
            } else {
	        	colSegment = colSegment.append(quoteIdentifier(str)).append(" ").append(type).append(
	        	"(").append(precesionStr).append(")");            	
            }
            
            
            // Commas separate the data columns; the comma after the loop separates the last one
            // from ETL_PROCESSID.
            if (i != size - 1) {
                colSegment = colSegment.append(",");
            }
            // The first indexColumnCount labels are collected, wrapped in double quotes, for the
            // index statements below.
            if(i<indexColumnCount) {
                indexArray.add("\""+str+"\"");
            }
        }
        colSegment.append(",");

        
        //add ETL_PROCESSID column
        String etlProcessId = dataTypeConst[0];
        // ETL_PROCESSID takes a mapped type if the map has one under that label, otherwise the
        // string type, always with length 200.
        if (typeMap != null) {
        	etlProcessId = Utils.getValueIgnoreCase(typeMap, "ETL_PROCESSID");
        	if (etlProcessId == null)
        		etlProcessId = dataTypeConst[0];
        }

        
		colSegment = colSegment.append(quoteIdentifier("ETL_PROCESSID"))
		.append(etlProcessId).append("(").append(
					200).append(")");
        
        // The built definitions replace <<COLUMNS_NAME_TYPES>> in the task's create template.
        sql = Utils.replaceIgnoreCase(sql, "<<COLUMNS_NAME_TYPES>>", colSegment.toString());
        LogManager.logDebug("ETL: Create String:\n" + sql);
        
        Statement stmt = null;
        try {
            stmt = connection.createStatement();
            stmt.execute(sql);
            // Each collected column gets its own index named table_INDEX_i; with two or more, a
            // composite table_INDEX_ALL is added, so two columns give _INDEX_0, _INDEX_1 and
            // _INDEX_ALL.
            if(indexArray.size()>0) {
                for(int i=0;i<indexArray.size();i++) {
                    String indexSql="CREATE INDEX "+tableName+"_INDEX_"+i+"  ON "+
                    tableName+"("+indexArray.get(i)+")";
                    stmt.execute(indexSql);
                    LogManager.logDebug("ETL: "+indexSql);
                }
                
                if(indexArray.size()>1) {
                    String indexSql="CREATE INDEX "+tableName+"_INDEX_ALL"+"  ON "+
                    tableName+"("+Utils.getCommaSeparatedString(indexArray)+")";
                    stmt.execute(indexSql);
                    LogManager.logDebug("ETL: "+indexSql);
                }         
            
            }
        } finally {
            DbUtils.closeQuietly(stmt);
        }
    }
    
	/**
	 * Inserts the rows of the batch, tagging each with the process id and batch name.
	 */
	private void insertData(EtlBatch batch) throws SQLException {
	    String tableName = task.getTableName();
	    LogManager.logDebug("ETL: Start data insert");
	    List<?> tds = this.columnList.getColumns(); 
	    // Names and placeholders are built in the same order as the column list; with three
	    // columns the template receives "A","B","C",ETL_PROCESSID and ?,?,?,?.
	    String sql = Utils.replaceIgnoreCase(task.getInsertTemplate(), "<<TABLE_NAME>>", tableName);
        StringBuilder colNames = new StringBuilder();
        StringBuilder values = new StringBuilder();
        
		int size = tds.size();
		for (int i = 0; i < size; i++) {
            colNames = colNames.append(quoteIdentifier(((ColumnData)tds.get(i)).getColumnLabel()));
            values = values.append("?");
			if (i != size - 1) {
			    colNames.append(",");
			    values.append(",");
			}
		}
		
		colNames.append(",").append("ETL_PROCESSID");
		values.append(",").append("?");
		sql = Utils.replaceIgnoreCase(sql, "<<COLUMN_NAMES>>", colNames.toString());
		sql = Utils.replaceIgnoreCase(sql, "<<VALUES>>", values.toString());
        
		QueryRunner runner = ServerManager.getInstance().createQueryRunner();
	    List<List<Object>> dl = batch.getRows();
		for (int j = 0; j < dl.size(); j++) {
			List<?> dt = (List<?>) dl.get(j);
			// One slot per column plus one for ETL_PROCESSID; a row shorter than the column list
			// leaves its trailing parameters null.
			Object[] values2=new Object[this.columnList.getColumns().size()+1];
			int dtSize = dt.size();
			for (int i = 0; i < dtSize; i++) {
			    Object valueO = null;
				Object valueD = dt.get(i);
				// java.util.Date values, including their java.sql subclasses, are bound as
				// Timestamps carrying the same millisecond value.
				if (valueD instanceof Date)
					valueO=new Timestamp(((Date)valueD).getTime());
				else
					valueO=valueD;
				values2[i]=valueO;
			}
			
			// The last parameter joins process id and batch name, for example P1 and batch3 give
			// P1-batch3.
			values2[this.columnList.getColumns().size()]=processId+"-"+batch.getBatchName();
			
			// Each row is a separate update on the shared connection, so rows stay uncommitted
			// until the commit rule applies.
			runner.update(connection,sql, values2);
		}
		
		// The log count grows by the batch's row count only after every row inserted; a failing
		// row throws before this.
		int oldCount = tracker.getEtlLog().getUpdateCount();
		tracker.getEtlLog().setUpdateCount(oldCount+dl.size());
		tracker.saveLog();
			   
		LogManager.logDebug("ETL: End data insert");
		commitIfNeeded(false);
	}

    private void truncateTable(String tableName) throws SQLException {
        String sql = Utils.replaceIgnoreCase(task.getTruncateTemplate(), "<<TABLE_NAME>>", tableName);
        ServerManager.getInstance().createQueryRunner().update(connection, sql);
        commitIfNeeded(false);
    }    
      
    /**
     * The query returns no rows, so it only tests whether the table can be read; any SQLException
     * counts as absent.
     */
    private boolean tableExists(String tableName) {
        try{             
            ServerManager.getInstance().createQueryRunner().query(connection, "SELECT 1 FROM "
                    + tableName + " WHERE 1=2", new ScalarHandler());
            return true;
        }catch(SQLException se){
            return false;
        }
    }
    
    /**
     * Same probe for the ETL_PROCESSID column; its absence marks the table as not created by this
     * process.
     */
    private boolean isEtlTable(String tableName){
        try{
            ServerManager.getInstance().createQueryRunner().query(connection, "SELECT ETL_PROCESSID FROM "
                    + tableName + " WHERE 1=2", new ScalarHandler());
            return true;
        }catch(SQLException se){
            return false;
        }
    }
    
    /**
     * Each array lists type names for one datasource type; unlisted types get the generic VARCHAR,
     * NUMERIC, DATETIME set.
     */
    private String[] getTypeNames(int dsType) {
    	if (dsType == 1)
    		return new String[]{"VARCHAR2", "NUMBER", "TIMESTAMP" , "NUMBER", "DATE", "TIMESTAMP"};
    	else if (dsType == 2)
    		return new String[]{"VARCHAR", "NUMERIC", "DATETIME", "INT", "FLOAT", "DATETIME"};
    	else if (dsType == 5)
    		return new String[]{"VARCHAR", "NUMERIC", "DATETIME", "INT", "DOUBLE", "DATE", "DATETIME"};
    	else if (dsType == 12)
    		return new String[]{"VARCHAR", "NUMERIC", "TIMESTAMP"};
        else if (dsType == 13)
            return new String[]{"VARCHAR", "NUMERIC", "TIMESTAMP"};
    	else
    		return new String[]{"VARCHAR", "NUMERIC", "DATETIME"};
    }
    
	private static String escapeQuotes(String s) {
        return Utils.replace(s, "\"", "\"\"");
    }
	  
    /**
     * Embedded double quotes are doubled before wrapping, so a"b becomes "a""b" when the quote
     * string is a double quote.
     */
    private String quoteIdentifier(String s) {
        s = escapeQuotes(s);
        return quoteString + s + quoteString;
    }
}
