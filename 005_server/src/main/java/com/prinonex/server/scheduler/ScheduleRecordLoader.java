package com.prinonex.server.scheduler;

import com.prinonex.common.ScheduleRecord;
import com.prinonex.common.ServerException;
import com.prinonex.server.servlet.AbstractResultLoader;
import com.prinonex.server.servlet.ConfigReloadEvent;
import com.prinonex.server.servlet.ServerManager;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Class for fetching new records for the scheduler process based on last
 * changed date
 */
public class ScheduleRecordLoader extends AbstractResultLoader<ScheduleRecord> {
	protected Timestamp lastChanged;
	protected String databaseName;

	/**
	 * Initialize the loader and reset the last changed date
	 *
	 * @param databaseName
	 */
	public ScheduleRecordLoader(String databaseName) {
		this.databaseName = databaseName;
		this.reset();
	}

	public void reset() {
		results = new ArrayList<ScheduleRecord>();
		// Epoch zero makes the next secondary fetch return every record, so a reset reloads
		// everything.
		lastChanged = new Timestamp(0);
	}

	public void onConfigReload(ConfigReloadEvent ev) throws ServerException {
		reset();
	}

	@Override
	public List<ScheduleRecord> load() throws SQLException {
		// Primary handling runs first, so records no longer scheduled leave results before changed
		// records are added.
		List<ScheduleRecord> primary = fetchPrimary();
		for (int i = 0; primary != null && i < primary.size(); i++) {
			handleItem(primary.get(i));
		}
		List<ScheduleRecord> secondary = fetchSecondary();
		for (int i = 0; secondary != null && i < secondary.size(); i++) {
			// The old copy is removed before the new one is added, so a changed record appears
			// once, depending on how ScheduleRecord defines equality.
			handleItem(secondary.get(i));
			// add to the result list
			results.add(secondary.get(i));
		}
		return results;
	}

	/**
	 * Get any records which changed after the most recently loaded record
	 *
	 * @return all changed records
	 * @throws SQLException
	 */
	@Override
	protected List<ScheduleRecord> fetchSecondary() throws SQLException {
		List<ScheduleRecord> records = fetchRecordsSince(lastChanged);
		for (ScheduleRecord rec : records) {
			Date lc = rec.getLastChanged();
			// The watermark only moves forward, and records with no change date leave it as is.
			if (lc != null && (lastChanged == null || lastChanged.before(lc))) {
				lastChanged = new Timestamp(lc.getTime());
			}
		}
		return records;
	}

	/**
	 * Get all records changed since the specified time
	 *
	 * @param when
	 * @return
	 * @throws SQLException
	 */
	private List<ScheduleRecord> fetchRecordsSince(Date when) throws SQLException {
		return ServerManager.getInstance().getEnvironment(databaseName).getDaoFactory().getSchedulerDAO()
				.listScheduleRecords(when);
	}

	@Override
	protected List<ScheduleRecord> fetchPrimary() throws SQLException {
		List<String> ids = fetchScheduledIds();
		List<ScheduleRecord> response = new ArrayList<ScheduleRecord>();
		// Returns cached records whose id is no longer among the scheduled ids, so that load
		// removes them.
		for (int i = 0; i < results.size(); i++) {
			ScheduleRecord r = results.get(i);
			if (!ids.contains(r.getId())) {
				response.add(r);
			}
		}
		return response;
	}

	private List<String> fetchScheduledIds() throws SQLException {
		return ServerManager.getInstance().getEnvironment(this.databaseName).getDaoFactory().getSchedulerDAO()
				.listScheduleIds();
	}

	@Override
	protected void handleItem(ScheduleRecord item) {
		results.remove(item);
	}

}
