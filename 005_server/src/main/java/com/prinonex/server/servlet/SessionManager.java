/*
 * Keeps one in-memory registry of logged-in HTTP sessions and a cache of attributes kept per
 * session and per thread. registerSession records each session twice: in sessionInfo by session
 * id, and in sessionsByUser under its environment. It can also touch the session in the
 * environment's database, and it writes a login audit record. destroySession undoes this with a
 * database invalidation, an HttpSession invalidation and a logout audit record. Attributes are
 * wrapped in TimedValue, and a PeriodicTask on the server thread pool drops entries left unread
 * for too long; the attribute methods and the sweep share the instance lock.
 */
package com.prinonex.server.servlet;

import com.prinonex.common.HashCodeUtil;
import com.prinonex.common.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Future;

import javax.servlet.http.HttpSession;

import org.apache.commons.collections15.keyvalue.MultiKey;
import org.apache.commons.collections15.map.HashedMap;
import org.apache.commons.collections15.map.MultiKeyMap;

public final class SessionManager {

	/**
	 * Checked only at each sweep, so an unread value can stay up to about one cleanup interval
	 * past this limit, roughly 35 minutes.
	 */
	private static final long idleTimeoutMs = 30L * 60 * 1000; // 30 minutes
	private static final long cleanupIntervalMs = 5L * 60 * 1000; // cleanup every 5 minutes

	public static final String REPORT_DATA = "REPORT_DATA";
	public static final String EXECUTING_SQL = "EXECUTING_SQL";
	public static final String EXECUTING_REPORT_DATA = "EXECUTING_REPORT_DATA";
	public static final String CANCEL_STATEMENT = "CANCEL_STATEMENT";
	public static final String PIVOT_MANAGER = "PIVOT_MANAGER";

	public static class Reserved {
	}

	// attribute store
	private MultiKeyMap<Object, TimedValue> attributeStore;

	/**
	 * Created eagerly when the class loads, and init then submits the cleaner to ServerManager's
	 * pool, so ServerManager must be usable by that time.
	 */
	private static SessionManager instance = new SessionManager();

	// mapping from session id to {client info, environment, username, audit record id}
	private Hashtable<String, String[]> sessionInfo;

	// mapping from an environment to its session entries
	private Hashtable<String, List<SessionEntry>> sessionsByUser;

	/**
	 * Kept so close can cancel the sweeper, which interrupts its sleep.
	 */
	private Future<?> cleanupTask;

	private SessionManager() {
		init();
	}

	private synchronized void init() {
		sessionInfo = new Hashtable<String, String[]>();
		sessionsByUser = new Hashtable<String, List<SessionEntry>>();
		attributeStore = MultiKeyMap.decorate(new HashedMap<MultiKey<Object>, TimedValue>());
		PeriodicTask cleaner = new PeriodicTask(new TickListener() {
			public void tick() {
				expireAttributes();
			}
		}, cleanupIntervalMs);
		cleanupTask = ServerManager.getInstance().getThreadPool().submit(cleaner);
	}

	public static SessionManager getInstance() {
		return instance;
	}

	// register the HTTP session and environment combo
	public void registerSession(String clientInfo, String environment, HttpSession session, String username,
			boolean useDb) throws SQLException {
		List<SessionEntry> entriesByEnvironment = sessionsByUser.get(environment);
		if (entriesByEnvironment == null) {
			entriesByEnvironment = new Vector<SessionEntry>();
			sessionsByUser.put(environment, entriesByEnvironment);
		}
		entriesByEnvironment.add(new SessionEntry(session.getId(), session));
		// Slot 3 stays null until the login audit record exists; the array is already in the map,
		// so filling it below updates the stored entry in place.
		String[] sessionInfoEntry = new String[] { clientInfo, environment, username, null };
		sessionInfo.put(session.getId(), sessionInfoEntry);

		// store on DB
		if (useDb) {
			ServerManager.getInstance().getEnvironment(environment).getDaoFactory().getSessionDAO().setSessionsEnabled(true);
			ServerManager.getInstance().getEnvironment(environment).getDaoFactory().getSessionDAO()
					.touchSession(username, session.getId());
			LogManager.logDebug("SESSION CREATED: "
					+ ServerManager.getInstance().getEnvironment(environment).getDaoFactory().getSessionDAO()
							.countSessions());
		}
		// This login audit id is passed again with the LOGOUT record in destroySession.
		sessionInfoEntry[3] = String.valueOf(ServerManager.getInstance().getEnvironment(environment)
				.createAuditRecord(username, null, "LOGIN_SUCCESS", null, null, clientInfo, session.getId()).getId());
	}

	// unregister the HTTP session and environment combo
	public void unregisterSession(String environment, HttpSession session) {

		// The value passed as environment is used as the sessionInfo key, the same key
		// destroySession receives. Slot 1 of the info names the environment list to search.
		// SessionEntry equality compares ids only, so a new entry removes the stored one.
		String[] sessionInfoEntry = sessionInfo.get(environment);
		if (sessionInfoEntry != null && sessionInfoEntry[1] != null) {
			String envId = sessionInfoEntry[1];
			List<SessionEntry> entriesByEnvironment = sessionsByUser.get(envId);
			if (entriesByEnvironment != null)
				entriesByEnvironment.remove(new SessionEntry(environment, session));
		}
		destroySession(environment);
	}

	public void destroyAllSessions() {
		// Hashtable key enumerations are not fail-fast, so destroySession can remove entries while
		// this loop runs.
		Enumeration<String> keys = sessionInfo.keys();
		while (keys.hasMoreElements()) {
			destroySession(keys.nextElement());
		}
	}

	public void cleanSessions(String envId) {
		try {
			// Only switches off session tracking in that environment's DAO; in-memory
			// registrations are untouched.
			ServerManager.getInstance().getEnvironment(envId).getDaoFactory().getSessionDAO().setSessionsEnabled(false);
		} catch (SQLException ex) {
			LogManager.logError("Unable to clean sessions", ex);
		}
	}

	private void destroySession(String environment) {
		try {
			// Entries without an environment are ignored. The info is removed first, then the DAO
			// invalidates the id and the live HttpSession is invalidated if it is still listed. A
			// LOGOUT audit record reuses the stored client info, username and login audit id.
			// Every failure is caught and logged, which lets destroyAllSessions carry on.
			String[] sessionInfoEntry = sessionInfo.get(environment);
			if (sessionInfoEntry != null && sessionInfoEntry[1] != null) {
				String envId = sessionInfoEntry[1];
				sessionInfo.remove(environment);
				ServerManager.getInstance().getEnvironment(envId).getDaoFactory().getSessionDAO().setSessionsEnabled(true);
				ServerManager.getInstance().getEnvironment(envId).getDaoFactory().getSessionDAO()
						.invalidateSession(environment);
				HttpSession session = findSession(envId, environment);
				if (session != null) {
					try {
						session.invalidate();
					} catch (Exception ex) {
						LogManager.logDebug("Unable to invalidate session");
					}
				}
				LogManager.logDebug("Session Destroyed: "
						+ ServerManager.getInstance().getEnvironment(envId).getDaoFactory().getSessionDAO()
								.countSessions());
				ServerManager.getInstance().getEnvironment(envId).createAuditRecord(sessionInfoEntry[2],
						null, "LOGOUT", sessionInfoEntry[3], null, sessionInfoEntry[0], environment);
			}
		} catch (SQLException ex) {
			LogManager.logError("Could not destroy the session", ex);
		} catch (Throwable t) {
			LogManager.logError("Could not destroy the session", t);
		}
	}

	// log a rejected HTTP session
	public void logRejected(String reason, String envId) throws SQLException {
		// Only logs the reason; envId is not used.
		LogManager.logDebug("SESSION Rejected: " + reason);
	}

	// return a list of HTTP session for this environment
	public List<HttpSession> getSessions(String environment) {
		// Returns null, not an empty list, for an environment with no registrations.
		List<HttpSession> ret = null;
		if (sessionsByUser.get(environment) != null) {
			List<SessionEntry> entriesByEnvironment = sessionsByUser.get(environment);
			ret = new ArrayList<HttpSession>();
			for (int i = 0; i < entriesByEnvironment.size(); i++) {
				ret.add(entriesByEnvironment.get(i).session);
			}
		}
		return ret;
	}

	public boolean hasSession(String sessionId) {
		return sessionInfo.get(sessionId) != null;
	}

	public String[] getSessionInfo(String sessionId) {
		return sessionInfo.get(sessionId);
	}

	public HttpSession findSession(String envId, String sessionId) {
		if (sessionsByUser.get(envId) != null) {
			List<SessionEntry> sessionsByEnv = sessionsByUser.get(envId);
			for (int i = 0; i < sessionsByEnv.size(); i++) {
				SessionEntry sessionEntry = sessionsByEnv.get(i);
				if (Utils.checkEquals(sessionEntry.sessionId, sessionId)) {
					return sessionEntry.session;
				}
			}
		}
		return null;
	}

	/**
	 * Reads go through unwrap, whose getValue call resets the idle timer, so attributes that keep
	 * being read are not swept.
	 */
	public synchronized Object getAttribute(String sessionId, String threadId, Object key) {
		return unwrap(attributeStore.get(new Object[] { sessionId, threadId, key }));
	}

	public synchronized void setAttribute(String sessionId, String threadId, Object key, Object val) {
		// Each put stores a new TimedValue, which restarts both its creation and access times.
		attributeStore.put(sessionId, threadId, key, new TimedValue(val));
	}

	public synchronized void removeAttribute(String sessionId, String threadId, Object key) {
		attributeStore.remove(new Object[] { sessionId, threadId, key });
	}

	public synchronized void removeAttributes(String sessionId, String threadId) {
		// Removes every key that starts with this session and thread; clearAttributes below drops
		// all of a session's keys for any thread.
		attributeStore.removeAll(sessionId, threadId);
	}
	
	public synchronized void clearAttributes(String sessionId) {
		attributeStore.removeAll(sessionId);
	}
	
	/**
	 * Expects a TimedValue or null; any other object fails the cast.
	 */
	public Object unwrap(Object val) {
		if (val == null) {
			return null;
		}
		TimedValue timedVal = (TimedValue) val;
		return timedVal.getValue();
	}

	public void close() {
		destroyAllSessions();
		if (cleanupTask != null) {
			// cancel(true) interrupts the sweeper thread, and the resulting InterruptedException
			// from sleep ends PeriodicTask's loop.
			cleanupTask.cancel(true);
		}
		LogManager.logDebug("Session Manager closed");
	}

	// expire attributes after a number of minutes of inactivity
	public synchronized void expireAttributes() {
		MultiKeyMap<Object, TimedValue> store = attributeStore;
		@SuppressWarnings("unchecked")
		List<MultiKey<Object>> keys = new ArrayList<MultiKey<Object>>(store.keySet());
		for (MultiKey<Object> k : keys) {
			TimedValue tv = store.get(k);
			if (tv.idleMillis() > idleTimeoutMs) {
				store.remove(k);
			}
		}
	}

	public static void noOp(String[] args) {
	}

	// used to store information about a single HTTP session
	private static class SessionEntry {

		private String sessionId;
		private HttpSession session;

		public SessionEntry(String sessionId, HttpSession session) {
			this.sessionId = sessionId;
			this.session = session;
		}

		@Override
		public boolean equals(Object o) {
			// Equality and hashCode use only the session id, so the HttpSession plays no part when
			// an entry is removed from a list; compared with anything other than an entry, the id
			// itself is compared with that object.
			if (o instanceof SessionEntry) {
				return sessionId.equals(((SessionEntry) o).sessionId);
			} else {
				return Utils.checkEquals(sessionId, o);
			}
		}

		@Override
		public int hashCode() {
			return HashCodeUtil.hash(47, sessionId);
		}

		@Override
		public String toString() {
			return sessionId;
		}

	}

	// used to wrap cached values with a maximum idle time to avoid letting
	// old data linger in the cache
	public static class TimedValue {
		private long lastAccessMs;
		private long createdMs;
		private Object value;

		/**
		 * createdMs is fixed at construction while lastAccessMs moves on each getValue; idleMillis
		 * counts from the latter and ageMillis from the former.
		 */
		public TimedValue(Object val) {
			this.value = val;
			this.createdMs = System.currentTimeMillis();
			touch();
		}

		private void touch() {
			this.lastAccessMs = System.currentTimeMillis();
		}

		public long idleMillis() {
			return System.currentTimeMillis() - this.lastAccessMs;
		}

		public long ageMillis() {
			return System.currentTimeMillis() - this.createdMs;
		}

		public Object getValue() {
			touch();
			return value;
		}

	}

	public interface TickListener {
		public void tick();
	}
	
	// task to periodically perform some activity
	private static class PeriodicTask implements Runnable {

		private long intervalMs;
		private TickListener tickListener;
		
		public PeriodicTask(TickListener tickListener, long intervalMs) {
			this.tickListener = tickListener;
			this.intervalMs = intervalMs;
		}
		
		/**
		 * Sleeps before the first tick, so the first sweep comes one interval after start; an
		 * interrupt during sleep ends the task.
		 */
		public void run() {
			try {
				while (true) {
					Thread.sleep(intervalMs);
					tickListener.tick();
				}
			} catch (InterruptedException e) {
				// exit
			}
		}
	}

}
