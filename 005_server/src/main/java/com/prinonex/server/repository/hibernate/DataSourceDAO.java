/*
 * Persists and lists data source records, with access checks against the group names stored on
 * each source. Every add or update, including those made through the overridden saveItem and
 * updateItem, first runs prepareGroups. That step replaces the source's group ids with display
 * names and falls back to "ALL USERS" when none resolve. listAll supplies the sorted list that
 * listDataSourcesByType and listDataSourceIds both build on. dataSourceExists checks four other
 * tables for references before a source is treated as free.
 */
package com.prinonex.server.repository.hibernate;

import com.prinonex.common.DataSource;
import com.prinonex.common.ReportUser;
import com.prinonex.common.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataSourceDAO extends EntityDAO<DataSource> implements com.prinonex.server.repository.base.DatasourceDAO
{


	public DataSourceDAO(HibernateDAOFactory factory)
	{
		super(factory);
	}

  public String add(DataSource dataSource) throws SQLException
	{
		// The source's group ids are replaced by names before the row is written, so stored
		// records carry names rather than ids.
		prepareGroups(dataSource);
		// This calls super.saveItem rather than saveItem, because the override below delegates
		// back to add and would otherwise recurse without end.
		return super.saveItem(dataSource);
	}

	public void update(DataSource dataSource) throws SQLException
	{
		prepareGroups(dataSource);
		super.updateItem(dataSource);
	}

	/**
	 * The group list is mutated in place. A source whose groups are all unknown or empty ends up
	 * holding just "ALL USERS", so the stored group list is never empty after a save.
	 */
	private void prepareGroups(DataSource dSource) throws SQLException
	{
		//Only grab group names from hibernate object
		List<String> groups = dSource.getGroups();

		//Convert user groups to display user groups
		List<String> groupNames = getHelper().getGroupNames(groups);

		//If list is empty, add allused group name
		if ( groupNames.size() == 0  )
			groupNames.add("ALL USERS");

		dSource.setGroups(groupNames);
  }

	/**
	 * Returns true only when no report, parameter, timeout or ETL task refers to the id. It
	 * returns false at the first table with a nonzero count, so the later queries are skipped.
	 */
	public boolean dataSourceExists(String datasourceId) throws SQLException
	{
			String sql = "select count(*) from ReportDetails r where r.datasourceId = ?";
			Object value = RepositoryContext.getRepMgr().queryFirst(sql, datasourceId);
			int count = Utils.getInt(Utils.getString(value));

			if (count > 0)
				return false;

			sql = "select count(*) from Parameter p where p.datasource = ?";
			value = RepositoryContext.getRepMgr().queryFirst(sql, datasourceId);
			count = Utils.getInt(Utils.getString(value));

			if (count > 0)
				return false;

			sql = "select count(*) from Timeout t where t.datasourceId = ?";
			value = RepositoryContext.getRepMgr().queryFirst(sql, datasourceId);
			count = Utils.getInt(Utils.getString(value));

			if (count > 0)
				return false;

			sql = "select count(*) from ETLTask t where t.targetDatasource = ?";
			value = RepositoryContext.getRepMgr().queryFirst(sql, datasourceId);
			count = Utils.getInt(Utils.getString(value));

			if (count > 0)
				return false;

			return true;
	}

	public DataSource getDataSource(String name) throws SQLException
	{
		// The name match is case-insensitive because both sides are upper-cased; queryOne gets the
		// single matching row.
		return RepositoryContext.getRepMgr().queryOne(DataSource.class, "from DataSource d where upper(d.name) = upper(?)", name);
	}

	@Override
	public List<DataSource> listAll() throws SQLException
	{
		// Rows flagged deleted are excluded, so no caller of listAll ever sees them.
		List<DataSource> dataSources = RepositoryContext.getRepMgr().queryList(DataSource.class, "from DataSource d where d.deleted = false", new Object[0]);

		//Sort by type
		Comparator<DataSource> comparator = new Comparator<DataSource>(){
			// Sources of equal type are ordered by id when the type is 0 and by name otherwise.
			// Type 0 is placed after every other type, and the remaining types ascend numerically.
			// For example, types 3, 0 and 1 sort as 1, 3, 0.
			public int compare(DataSource ds1, DataSource ds2) {

				if ( ds1.getType() == ds2.getType() )
				{
					if ( ds1.getType() == 0 )
						return ds1.getId().compareTo(ds2.getId());

					return ds1.getName().compareTo(ds2.getName());
				}

				//type 0 goes to the end of the list
				if ( ds1.getType() == 0 )
					return 1;
				else if ( ds2.getType() == 0 )
					return -1;

        // The subtraction is safe only while type values stay small; widely separated ints could
        // overflow and flip the sign.
        return ds1.getType() - ds2.getType();
			}
		};

		Collections.sort(dataSources, comparator);

		return dataSources;
	}

	/**
	 * The type argument is a selector, not a stored type. 1 filters by the caller's groups, 2
	 * queries stored type 6, 3 queries stored type 7, and any other value returns every
	 * non-deleted source.
	 */
	public List<DataSource> listDataSourcesByType(String login, int type) throws SQLException
	{
		List<DataSource> rv = null;

		switch ( type )
    {
      case 1:
        List<String> usrGrps = null;
        boolean isAdmin = false;

        // An empty login or an unknown user leaves usrGrps null and isAdmin false, so only the
        // group matching below decides what is returned.
        if ( !Utils.checkNullEmpty(login) )
        {
          ReportUser user = RepositoryContext.getUserDAO().getById(login);

          if ( user != null )
          {
            usrGrps = user.getGroups();
            isAdmin = user.isAdminUser();
          }
        }

			  List<DataSource> allSource = listAll();

        if ( isAdmin )
        {
          rv = allSource;
        }
        else
        {
          rv = new ArrayList<DataSource>();

          for (DataSource inter : allSource)
          {
            List<String> groups = inter.getGroups();

            // A source with no groups is visible to everyone; otherwise at least one group must be
            // shared with the user.
            if ( Utils.checkNullEmpty(groups) )
            {
              rv.add(inter);
            }
            else if ( Utils.isAnyCommon(usrGrps, groups) )
            {
              rv.add(inter);
            }
          }
        }
        break;
      case 2:
        rv = RepositoryContext.getRepMgr().queryList(DataSource.class, "from DataSource d where d.type = ? and d.deleted = false", Integer.valueOf(6));
        break;
      case 3:
        rv = RepositoryContext.getRepMgr().queryList(DataSource.class, "from DataSource d where d.type = ? and d.deleted = false", Integer.valueOf(7));
        break;
      default:
        rv = listAll();
		}

		return rv;
	}

	/**
	 * Counts sources per type and returns pairs of {type, count}. The pairs follow HashMap
	 * iteration order, which is unspecified.
	 */
	public List<int[]> listDataSourceIds() throws SQLException
	{
		List<DataSource> allItems = listAll();
		List<int[]> idsMapped = new ArrayList<int[]>();

		//Counts per data source type
		Map<Integer, Integer> idCounts = new HashMap<Integer, Integer>();

		//Gather ids and associate ids with counts
    for (DataSource element : allItems)
    {
      int type = element.getType();
      // Both the URL and the driver prefixes are upper-cased, so the driver match ignores case.
      String url = Utils.getString(element.getUrl()).toUpperCase();
      int exlIndex = url.indexOf("jdbc:odbc:Driver={Microsoft Excel Driver (*.xls".toUpperCase());
      int tIndex = url.indexOf("jdbc:odbc:Driver={Microsoft Text Driver (*.txt; *.csv)}".toUpperCase());
      int Index = url.indexOf("jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)}".toUpperCase());

      // ODBC Excel or Text driver URLs are counted under 101, and Access URLs under 102, instead
      // of their stored type. For example, two type-1 sources, one of them using an Excel URL,
      // give {1,1} and {101,1}.
      if ((exlIndex != -1) || (tIndex != -1))
      {
        type = 101;
      }
      else if (Index != -1)
      {
        type = 102;
      }

      Integer count = idCounts.get(type);

      if (count == null)
      {
        idCounts.put(type, 1);
      }
      else
      {
        idCounts.put(type, count.intValue() + 1);
      }
    }

		for (Iterator<Map.Entry<Integer, Integer>> iter = idCounts.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry<Integer, Integer> element = iter.next();
			int tmpId = element.getKey().intValue();
			int count = element.getValue().intValue();
			idsMapped.add(new int[]{tmpId, count});
		}

		return idsMapped;
	}

	@Override
	public void updateItem(DataSource o) throws SQLException
	{
		// Routing through update makes prepareGroups run for generic callers too.
		update(o);
	}

	@Override
	public String saveItem(DataSource o) throws SQLException
	{
		return add(o);
	}
}
