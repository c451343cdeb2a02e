/*
 * Chooses which report ids to open from the stored open-report entries by matching up to five
 * level values requested in a map keyed LVL1 to LVL5. Entries are loaded in index order, and the
 * result keeps that order.
 */
package com.prinonex.server.repository.hibernate;

import com.prinonex.common.OpenReportItem;
import com.prinonex.common.Utils;
import com.prinonex.server.repository.base.OpenReportDAO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The Class OpenReportItemDAO.
 */
@SuppressWarnings("unchecked")
public class OpenReportItemDAO extends EntityDAO<OpenReportItem> implements
		OpenReportDAO {

	/**
	 * Instantiates a new open report item dao.
	 * 
	 * @param factory
	 *            the factory
	 */
	public OpenReportItemDAO(HibernateDAOFactory factory) {
		super(factory);
	}

	@Override
	public List<String> findOpenReportNames(Map<String, String> levels)
			throws SQLException {
		List<OpenReportItem> items = factory
				.getRepMgr()
				.queryList(OpenReportItem.class,
						"from OpenReportItem o order by o.index");
		List<String> reportIds = new ArrayList<String>();
		// Missing keys give null entries. Request level i is compared only with item level i.
		String[] lvls = new String[] { levels.get("LVL1"),
				levels.get("LVL2"), levels.get("LVL3"),
				levels.get("LVL4"), levels.get("LVL5") };
		for (OpenReportItem item : items) {
			if (Utils.checkNullEmpty(item.getReportId())) {
				continue;
			}
			// an empty level on the item matches any requested level
			boolean addReport = true;
			String[] itemLevels = new String[] { item.getLVL1(),
					item.getLVL2(), item.getLVL3(), item.getLVL4(),
					item.getLVL5() };
			for (int i = 0; i < lvls.length; i++) {
				String level = lvls[i];
				// For example, an item with LVL1 "A" and LVL2 "B" matches a request with LVL1 "A"
				// and LVL2 "B". It is dropped if the request has LVL2 "C".
				if (!Utils.checkNullEmpty(itemLevels[i])
						&& !Utils.checkEqualsIgnoreNullAndCase(level,
								itemLevels[i])) {
					addReport = false;
				}
			}
			// A report id listed by several entries is kept once, at the position of its
			// lowest-index entry.
			if (addReport && !reportIds.contains(item.getReportId())) {
				reportIds.add(item.getReportId());
			}
		}
		return reportIds;
	}

}
