/*
 * Keeps one shared pool of database connections, grouped in lists under keys built from the
 * environment and a connection type. Callers take connections through the get methods and hand
 * them back through the release or close methods. The read-only flag marks whether a connection is
 * checked out: it is set when a connection is handed out and cleared when it is returned. A
 * background cleaner and the creation path both prune lists by age. A configuration reload shuts
 * the pool down and rebuilds it.
 */
package com.prinonex.server.servlet;

import com.prinonex.common.SMDConfiguration;
import com.prinonex.common.SMDDatabaseConfiguration;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

public final class ConnectionPool implements ConfigReloadListener {

	private Map<String,List<DatabaseConnection>> connections;
	
	/**
	 * Created eagerly, so the constructor registers for reloads and starts the cleaner when the
	 * class is first loaded.
	 */
	private static ConnectionPool instance = new ConnectionPool();
	private long cleanFrequency;
	private long maxInactiveTime;
	private long maxActiveTime;
	private Future<?> cleanerFuture;
	
	private ConnectionPool(){
		ServerManager.getInstance().addReloadListener(this);
		configure();
	}

	/**
	 * Replaces the map with an empty one, so the pool forgets every earlier list; shutdown prunes
	 * and closes those lists first. Each call submits a new cleaner task.
	 */
	public synchronized void configure(){
		
		connections = Collections.synchronizedMap(new HashMap<String,List<DatabaseConnection>>());
		// Settings are in minutes and converted to milliseconds, e.g. 5 becomes 300000.
		cleanFrequency = SMDDefaults.getInstance().getCleanFrequency() * 60000L;
		maxInactiveTime = SMDDefaults.getInstance().getMaxInactiveTime() * 60000L;
		maxActiveTime = SMDDefaults.getInstance().getMaxActiveTime() * 60000L;
		ConnectionCleaner cleaner = new ConnectionCleaner(cleanFrequency);
	    cleanerFuture = ServerManager.getInstance().getThreadPool().submit(cleaner);
	    
	    
	    LogManager.logDebug("Setting connection timeout to " + SMDDefaults.getInstance().getConnectionTimeout() + " seconds.");
	    // The value is in seconds and applies to every DriverManager login in the JVM, not only
	    // this pool.
	    DriverManager.setLoginTimeout(SMDDefaults.getInstance().getConnectionTimeout());
	    
	}
	
	public void onConfigReload(ConfigReloadEvent event) throws ServerException {
		// Only event types 1 and 2 rebuild the pool; shutdown runs before configure so old
		// connections are closed and the old cleaner is cancelled.
		if(event.getType() == 1 || event.getType() == 2){
			LogManager.logDebug("Reloading connection pool");
			shutdown();
			configure();
		}
	}
	
	
	public static ConnectionPool getInstance(){
		return instance;
	}
	
	/**
	 * Fails at once if the environment reports a license message. Otherwise it tries once, then
	 * retries up to 100 times at 2 second intervals, about 200 seconds in all, before it logs,
	 * notifies the admin and throws.
	 */
	public DatabaseConnection getConnection(String env,String type,EncryptionContext encryptionContext) throws SQLException {
		String msg = ServerManager.getInstance().getEnvironment(env).getLicenseStatus(false);
		if(msg != null){
			throw new SQLException(msg);
		}
		DatabaseConnection connection = findOrCreateConnection(env, type,encryptionContext);
		if(connection != null){
			return connection;
		}
		LogManager.logDebug("Waiting for connection");
		for(int i=0; i<100; i++){
			try{
				Thread.sleep(2000);
			}catch(Exception e){}
			connection = findOrCreateConnection(env, type,encryptionContext);
			if(connection != null){
				LogManager.logTest("Waiting Ends");
				return connection;
			}
		}
		int max = SMDConfiguration.getInstance().getDatabase(env).getSmdDatabase().getMaxConnections();
		// The key matches the one findOrCreateConnection builds, e.g. env "prod" and type "X" give
		// "prod.SMDX".
		String key = env + ".SMD"+ type;
        LogManager.logError("Maximum connection limit " + max +  " reached for connection, env: " + env + " , key: " + key);
       	LogManager.notifyAdmin(env, "MAX_CONNECTION", "Maximum connection limit " + max +  " reached for connection");
       	throw new SQLException("Maximum connection limit " + max +  " reached for connection");
	}

	private DatabaseConnection findOrCreateConnection(String env,String type,EncryptionContext encryptionContext) throws SQLException{
		String key = env + ".SMD"+ type;
		List<DatabaseConnection> pool = getPoolList(key);
		// Locking the list makes finding a free connection, checking the limit and adding a new
		// one a single step for this key. Without it, two callers could take the same connection
		// or both pass the size check.
		synchronized (pool) {
			DatabaseConnection cn = findFreeConnection(key);
			if(cn != null){
				return cn;
			}
			if(canCreateConnection(key,env,0)){
				LogManager.logInfo("Creating new connection: " + key + ", Size: " +pool.size());
				// A new connection is marked as checked out before it is added, so another caller
				// cannot pick it up.
				cn = new DatabaseConnection(env, type,encryptionContext);
				cn.setReadOnly(true);
				pool.add(cn);
				return cn;
			}
			return null;
		}	
	}
	
	public DatabaseConnection getDefaultConnection(String env) throws SQLException{
		return getConnectionOfType(env, 2);
	}
	
	public DatabaseConnection getConnectionOfType(String env,int type) throws SQLException{
		DatabaseConnection cn = findOrCreateConnectionOfType(env, type);
		if(cn != null){
			return cn;
		}
		LogManager.logDebug("Waiting for connection");
		for(int i=0; i<100; i++){
			try{
				Thread.sleep(2000);
			}catch(Exception e){}
			cn = findOrCreateConnectionOfType(env, type);
			if(cn != null){
				LogManager.logDebug("Wait Ends");
				return cn;
			}
		}
		String key = env +"." + type;
    	int max = SMDConfiguration.getInstance().getDatabase(env).getSmdDatabase().getMaxConnections();
    	LogManager.logError("Maximum connection limit " + max +  " reached for connection, env: " + env + " , key: " + key);
    	LogManager.notifyAdmin(env, "MAX_CONNECTION", "Maximum connection limit " + max +  " reached for connection");
    	throw new SQLException("Maximum connection limit " + max +  " reached for connection");
	}
	
	private DatabaseConnection findOrCreateConnectionOfType(String env,int type) throws SQLException {
		// Numeric types use a different key form, e.g. env "prod" and type 2 give "prod.2", so
		// their lists never mix with string-typed ones.
		String key = env +"." + type;
		
		List<DatabaseConnection> pool = getPoolList(key);
		synchronized (pool) {
			DatabaseConnection cn = findFreeConnection(key);
			if(cn != null){
				return cn;
			}
			if(canCreateConnection(key,env,type) ){
				LogManager.logInfo("Creating new connection: " + key + ", Size: " + pool.size());
				cn = new DatabaseConnection(env, type);
				cn.setReadOnly(true);
				pool.add(cn);
				return cn;
			}
			return null;
		}	
	}
	
	/**
	 * Skips checked-out connections. An idle one is reused only if applyAutoCommit succeeds; its
	 * clock is then restarted and it is marked as checked out.
	 */
	private DatabaseConnection findFreeConnection(String key) throws SQLException{
		List<DatabaseConnection> pool = getPoolList(key); 
    	
		for(int i=0; i<pool.size(); i++){
			DatabaseConnection cn = pool.get(i);
			if(cn.getReadOnly()){
				continue;
			}
			if(cn.applyAutoCommit()){
				cn.resetStartTime();
				cn.setReadOnly(true);
				return cn;
			}
		}
		return null;
	}
	
	private List<DatabaseConnection> getPoolList(String key){
		List<DatabaseConnection> pool = connections.get(key);
		if(pool == null){
			pool = Collections.synchronizedList(new ArrayList<DatabaseConnection>());
			connections.put(key, pool);
		}
		return pool;
	}
	
	/**
	 * Prunes expired entries before counting, so stale connections do not hold slots against the
	 * configured maximum.
	 */
	public boolean canCreateConnection(String key,String env,int type) throws SQLException{
		
		List<DatabaseConnection> connections = getPoolList(key);

		pruneList(connections, true);
		
		int size = connections.size();
		int max = SMDConfiguration.getInstance().getDatabase(env).getSmdDatabase().getMaxConnections();
		
		return size < max;
	}
	
	/**
	 * Only disables the connections in the matching list; they stay in the list.
	 */
	public void releaseConnections(String env,String key){
		
		List<DatabaseConnection> connections =getPoolList(env +".SMD" + key);
		for(int i=0; i<connections.size(); i++){
			DatabaseConnection con = connections.get(i);
			con.setEnabled(false);
		}
	}

	/**
	 * Closes every pooled connection without age checks, then cancels the cleaner with an
	 * interrupt so its loop returns. Errors from these steps are ignored so the Derby step below
	 * still runs.
	 */
	public void shutdown() {
		LogManager.logDebug("Close connection pool");
		try{
			pruneConnections(false);
			if(cleanerFuture != null){
				cleanerFuture.cancel(true);
			}
		} catch(Throwable t){
			
		}
		List<SMDDatabaseConfiguration> dbs = SMDConfiguration.getInstance().getDatabases();
		for(int d=0; d < dbs.size(); d++){
			SMDDatabaseConfiguration db = dbs.get(d);
			// Embedded Derby is shut down at most once, even when several configured databases
			// match.
			if(db.getRepositoryType() == 2 && 
					db.getSmdDatabase().getDatabaseType() == 13){
				DatabaseConnection.shutdownEmbeddedDerby();
				break;
			}
		}
	}
	

    public class ConnectionCleaner implements Runnable{
    	private long interval;
    	public ConnectionCleaner(long interval){
    		this.interval = interval;
    	}
    	
    	/**
    	 * Runs until it is interrupted. An error during pruning is logged and the loop goes on to
    	 * the next interval.
    	 */
    	public void run() {
    		while (true) {
    			// Sleep for the interval requested
    			try {
    				Thread.sleep(interval);
    			} catch (InterruptedException ex) {
    				return;
    			}
    			// Prune inactive connections 
    			try {
    				pruneConnections(true);
    			} catch (Throwable t) {
    				LogManager.logError("Error cleaning inactive connections: " + t);
    				LogManager.logError("Error",t);
    			}
    		}
    	}
 
    }

    public void pruneConnections(boolean checkInactive){
    	Iterator<List<DatabaseConnection>> it = connections.values().iterator();
    	while(it.hasNext()){
    		List<DatabaseConnection> list = it.next();
    		pruneList(list,checkInactive);
    	}
    }
    
    private void pruneList(List<DatabaseConnection> list,boolean checkInactive)
    {
		
		// Works on a copy so entries can be removed from the live list while looping.
		List<DatabaseConnection> clist = new ArrayList<DatabaseConnection>(list);
		
		for(int d=0; d<clist.size();d++){
			DatabaseConnection dd = clist.get(d);
			
			// without the inactivity check every connection is removed
			if( !checkInactive || 
				(dd.getReadOnly() && dd.getElapsedTime() >= maxActiveTime) ||
				(!dd.getReadOnly()  &&  (dd.getElapsedTime() >= maxInactiveTime ||
										 !dd.applyAutoCommit() ))
				)
			{
				// Only the cleaner and creation paths log inactivity; a full shutdown removes
				// connections without that message.
				if(checkInactive){
	    			LogManager.logInfo("removing Inactive connection " + dd.getKey());
				}
				try{
					LogManager.logTest("removing connection " + (dd.getConfigSource() == null ? dd.getKey() : dd.getConfigSource().getUrl()));
					// The entry is removed before it is closed, so it leaves the pool even if
					// closing throws.
					list.remove(dd);
					dd.closeConnection();
				}catch(Exception e){
					LogManager.logError("Error closing the connection: ", e);
				}catch(Throwable t){
					LogManager.logError("Error closing the connection: " + t);
					LogManager.logError("Error",t);
				}					
			}			
		} 		
    }
	
	public void releaseConnection(DatabaseConnection cn){
		closeConnection(cn, false);
	}
	
	/**
	 * Finds the pooled wrapper by comparing its underlying JDBC connection with the one given, and
	 * releases the first match.
	 */
	public void releaseConnectionFor(String key,Connection con){
		//find the connection in the pool
		List<DatabaseConnection> cons = getPoolList(key);
		DatabaseConnection dc = null;
		for(DatabaseConnection cc:cons){
			if(Utils.checkEquals(cc.getConnection(),con)){
				dc = cc;
				break;
			}
		}
		if(dc != null){
			releaseConnection(dc);
		}else{
			LogManager.logWarning("No matching connection found");
		}
		
	}
	
	/**
	 * Clears the checked-out flag and restarts the clock, so the idle timeout counts from the
	 * return. A pooled connection without a data source stays in the pool when applyAutoCommit
	 * succeeds, unless bypassAutocommit is set. In every other case it is removed and closed.
	 */
	public void closeConnection(DatabaseConnection cn,boolean bypassAutocommit){
		cn.setReadOnly(false);
		cn.resetStartTime();
		if(!bypassAutocommit && 
				cn.applyAutoCommit() &&  
				cn.isPooled() && 
				cn.getDataSource() == null){
			return;
		}
		List<DatabaseConnection> pool  = getPoolList(cn.getKey());
		pool.remove(cn);
		LogManager.logInfo("Closing Connection: " + cn.getKey() + ", current size: " + pool.size());
		try{
			cn.closeConnection();
		}catch(Exception e){
			LogManager.logInfo("Error closing dastabase connection",e);
		}catch(Throwable t){
			LogManager.logError("Error closing the database connection: " + t);
			LogManager.logError("Error",t);
		}	
	}
	
	/**
	 * The prefix ends with a dot, so env "prod" picks up "prod.2" and "prod.SMDX" but not keys
	 * under "production".
	 */
	public List<DatabaseConnection> getConnectionsForEnv(String env){
		Iterator<String> keys = connections.keySet().iterator();
		List<DatabaseConnection> list = new ArrayList<DatabaseConnection>();
		while( keys.hasNext()){
			String key = keys.next();
			if(key.startsWith(env + ".")){
				list.addAll(connections.get(key));
			}
		}
		return list;
	}
	
}
