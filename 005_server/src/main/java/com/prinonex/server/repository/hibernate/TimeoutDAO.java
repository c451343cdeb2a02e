package com.prinonex.server.repository.hibernate;

import com.prinonex.common.TableRowRecord;
import com.prinonex.common.Timeout;
import com.prinonex.common.Utils;
import com.prinonex.server.servlet.EnvironmentManager;
import com.prinonex.server.servlet.ServerManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stores timeout rules and picks the one that applies to a user and datasource.
 */
public class TimeoutDAO extends EntityDAO<Timeout> implements com.prinonex.server.repository.base.TimeoutDAO {

	public TimeoutDAO( HibernateDAOFactory daoFactory ) {
		super( daoFactory );
	}

	/**
	 * Returns null without saving when a named user does not exist.
	 */
	public String getTimeoutRowid(Timeout timeout) throws SQLException {
		if ( isUserValid( timeout ) ) {
			TableRowRecord r = (TableRowRecord) factory.getRepMgr().saveEntity( timeout );
			return r.getRowid();
		}
		return null;
	}

	protected boolean isUserValid(Timeout timeout) throws SQLException {
		// "ALL" in any case is stored as a null user name, meaning the rule applies to every user.
		if ( Utils.checkEqualsIgnoreNullAndCase( timeout.getUserName(), "ALL" ) ) {
			timeout.setUserName( null );
		}
		if ( !Utils.checkNullEmpty( timeout.getUserName() ) ) {
			// a user has been specified
			String username = timeout.getUserName();
			Object user;
			user = factory.getUserDAO().getById(username);
			if ( user == null ) {
				// the user is not found == not valid
				return false;
			}
		}
		return true;
	}

	@Override
	public List<Timeout> listAll() throws SQLException {
		// Each timeout gets its datasource object resolved from the environment so callers need no
		// second lookup.
		EnvironmentManager environment = ServerManager.getInstance().getEnvironment(factory.getEnv() );

		List<Timeout> timeouts = super.listAll();
		// set the datasource name
		for (Timeout timeout : timeouts) {
			if ( !Utils.checkNullEmpty( timeout.getDatasourceId() ) ) {
				timeout.setDatasource( environment.getDataSource( timeout.getDatasourceId() ) );
			}
		}
		return timeouts;
	}

	/**
	 * Returns {warning, error} from the most specific rule active now; {0, 0} when none applies.
	 */
	public int[] getTimeouts(String user, String datasourceId) throws SQLException {
		Date now = new Date();

		List<Timeout> timeouts = listAll();
		List<Timeout> applicableTimeouts = new ArrayList<Timeout>();
		// Only rules applicable at this instant take part; the first match in each pass wins, so
		// list order breaks ties.
		for (Timeout timeout : timeouts) {
			if ( timeout.isApplicable( now ) ) {
				applicableTimeouts.add( timeout );
			}
		}

		// we have different levels of selection
		// we start with one where the user id is the current user and ds id is also the current ds id
		for (Timeout timeout : applicableTimeouts) {
			if ( Utils.checkEqualsIgnoreNullAndCase( user, timeout.getUserName() )
					&& Utils.checkEquals( datasourceId, timeout.getDatasourceId() ) ) {
				return new int[] { timeout.getTimeoutWarning(), timeout.getTimeoutError() };
			}
		}
		// next: where the user id is empty or ALL and the ds id is the current ds id
		for (Timeout timeout : applicableTimeouts) {
			// A stored "ALL" is checked as well as empty, since rows saved by other paths may
			// still hold it.
			if ( ( Utils.checkNullEmpty( timeout.getUserName() ) || Utils.checkEqualsIgnoreNullAndCase( "ALL", timeout.getUserName() ) )
					&& Utils.checkEquals( datasourceId, timeout.getDatasourceId() ) ) {
				return new int[] { timeout.getTimeoutWarning(), timeout.getTimeoutError() };
			}
		}
		// next: where the user id is current and the ds id is null
		for (Timeout timeout : applicableTimeouts) {
			if ( Utils.checkEqualsIgnoreNullAndCase( user, timeout.getUserName() )
					&& Utils.checkNullEmpty( timeout.getDatasourceId() ) ) {
				return new int[] { timeout.getTimeoutWarning(), timeout.getTimeoutError() };
			}
		}
		// next: where the user id is empty or ALL and the ds id is null
		for (Timeout timeout : applicableTimeouts) {
			if ( ( Utils.checkNullEmpty( timeout.getUserName() ) || Utils.checkEqualsIgnoreNullAndCase( "ALL", timeout.getUserName() ) )
					&& Utils.checkNullEmpty( timeout.getDatasourceId() ) ) {
				return new int[] { timeout.getTimeoutWarning(), timeout.getTimeoutError() };
			}
		}

		return new int[] { 0, 0 };
	}

	protected boolean isUserValid(Object timeout) throws SQLException {
		return isUserValid((Timeout)timeout);
	}

	@Override
	public String saveItem(Timeout timeout) throws SQLException {
		return getTimeoutRowid(timeout);
	}

}
