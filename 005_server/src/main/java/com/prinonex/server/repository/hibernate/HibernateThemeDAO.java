/*
 * Stores report themes through the repository manager. Generic saveItem and updateItem go through
 * saveTheme and updateTheme, so a theme flagged as default always passes through setDefaultTheme.
 * setDefaultTheme clears the flag on every theme before setting it on the given id.
 */
package com.prinonex.server.repository.hibernate;

import com.prinonex.common.ReportTheme;
import com.prinonex.common.Utils;
import com.prinonex.server.repository.base.ThemeDAO;

import java.sql.SQLException;

public class HibernateThemeDAO extends EntityDAO<ReportTheme> implements ThemeDAO {

	public HibernateThemeDAO(HibernateDAOFactory factory) {
		super(factory);
	}

	@Override
	public boolean themeExists(String themeId) throws SQLException {
		Object count = factory.getRepMgr().queryFirst(
				"select count(*) from ReportDetails r where r.themeId = ?",
				themeId);
		// Counts the ReportDetails rows that use the theme, reads the count through its string
		// form, and returns true only when that count is 0.
		return Utils.getInt(Utils.getString(count)) == 0;
	}

	@Override
	public ReportTheme getTheme(String name) throws SQLException {
		// Upper-casing both sides makes the name comparison case-insensitive.
		return factory.getRepMgr().queryOne(ReportTheme.class,
				"from ReportTheme t where upper(t.name) = upper(?)",
				new Object[] { name });
	}

	public String saveTheme(ReportTheme theme) throws SQLException {
		// Calls the base class through super because this class's own saveItem calls saveTheme,
		// and calling it here would recurse without end.
		String themeId = super.saveItem(theme);
		if (theme.isDefaultTheme())
			setDefaultTheme(themeId);
		return themeId;
	}

	public void updateTheme(ReportTheme theme) throws SQLException {
		// Uses super for the same reason: the updateItem override below calls back into
		// updateTheme.
		super.updateItem(theme);
		if (theme.isDefaultTheme())
			setDefaultTheme(theme.getId());
	}

	@Override
	public void setDefaultTheme(String themeId) throws SQLException {
		// The flag is cleared first, so a null or empty themeId leaves no theme marked as default.
		factory.getRepMgr().executeUpdate(
				"update ReportTheme t set t.defaultTheme = false");
		if (!Utils.checkNullEmpty(themeId))
			factory
					.getRepMgr()
					.executeUpdate(
							"update ReportTheme t set t.defaultTheme = true where t.id = ?",
							new Object[] { themeId });
	}

	@Override
	public String getDefaultTheme() throws SQLException {
		String id = factory
				.getRepMgr().queryOne(
						String.class,
						"select t.id from ReportTheme t where t.defaultTheme = true");
		return id;
	}

	@Override
	public void updateItem(ReportTheme item) throws SQLException {
		updateTheme(item);
	}

	@Override
	public String saveItem(ReportTheme item) throws SQLException {
		return saveTheme(item);
	}
}
