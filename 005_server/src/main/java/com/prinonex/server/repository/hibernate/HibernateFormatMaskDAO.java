/*
 * Stores format masks through the shared repository manager, keyed by a report id where "-1" marks
 * masks not tied to a report. The generic saveItem and updateItem are rerouted through the global
 * paths. Saves always force the report id to "-1", while updates set it only when the mask has
 * none. Both paths end in super calls, so the overrides do not recurse.
 */
package com.prinonex.server.repository.hibernate;

import com.prinonex.common.FormatMask;
import com.prinonex.common.Utils;
import com.prinonex.server.repository.base.FormatMaskDAO;

import java.sql.SQLException;
import java.util.List;

public class HibernateFormatMaskDAO extends EntityDAO<FormatMask> implements
		FormatMaskDAO {

	public HibernateFormatMaskDAO(HibernateDAOFactory factory) {
		super(factory);
	}

	@Override
	public FormatMask getById(String id) throws SQLException {
		// Lookup by id is not offered here and always throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public List<FormatMask> listFormatMasksByType(String reportId)
			throws SQLException {
		return factory
				.getRepMgr()
				.queryList(
						FormatMask.class,
						"from FormatMask f where f.reportId = ?",
						reportId);
	}

	@Override
	public List<FormatMask> listFormatMasks() throws SQLException {
		return listFormatMasksByType("-1");
	}

	/**
	 * Returns the highest sequence plus one, e.g. max 4 gives 5; with no rows, 1.
	 */
	@Override
	public int countFormatMasks() throws SQLException {
		// max over no rows yields null, which the null check turns into 0 before adding one.
		Integer max = factory.getRepMgr()
				.queryOne(Integer.class,
						"select max(f.sequence) from FormatMask f");
		return (max == null ? 0 : max) + 1;
	}

	public String saveGlobalReturningId(FormatMask item) throws SQLException {
		return saveFormatMask("-1", item);
	}

	public void saveGlobal(FormatMask item) throws SQLException {
		updateFormatMask("-1", item);
	}

	@Override
	public void deleteById(String id) throws SQLException {
		deleteFormatMask(id);
	}

	public String saveFormatMask(String reportId, FormatMask fm)
			throws SQLException {
		fm.setReportId(reportId);
		return super.saveItem(fm);
	}

	public void updateFormatMask(String reportId, FormatMask fm)
			throws SQLException {
		// An existing report id is kept, so updating a report-specific mask does not turn it into
		// a "-1" mask.
		if (Utils.checkNullEmpty(fm.getReportId())) {
			fm.setReportId(reportId);
		}
		super.updateItem(fm);
	}

	public void deleteFormatMask(String id) throws SQLException {
		// Goes to EntityDAO's deleteById; calling super avoids re-entering this class's overridden
		// deleteById.
		super.deleteById(id);
	}
	

	@Override
	public void updateItem(FormatMask item) throws SQLException {
		saveGlobal(item);
	}

	@Override
	public String saveItem(FormatMask item) throws SQLException {
		return saveGlobalReturningId(item);
	}
}
