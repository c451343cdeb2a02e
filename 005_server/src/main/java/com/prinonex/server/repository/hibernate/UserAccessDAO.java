/*
 * Answers group-membership questions for users. It resolves users and groups through the
 * repository context. checkGroupAccess grants access to admins when allowed, or to any user
 * sharing a group with the given list. getGroupNames turns group ids into display names.
 */
package com.prinonex.server.repository.hibernate;

import com.prinonex.common.ReportUser;
import com.prinonex.common.UserGroup;
import com.prinonex.common.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UserAccessDAO extends HibernateDAOBase
{


	public UserAccessDAO(HibernateDAOFactory factory)
	{
		super(factory);
	}

	/**
	 * A null userId or an unknown user yields false. When admin is true an admin user passes
	 * regardless of groups; otherwise the user needs at least one group in common with groups.
	 */
	public boolean checkGroupAccess(String userId, List<String> groups, boolean admin) throws SQLException
	{
		boolean rv = false;

    if ( userId != null )
    {
      ReportUser user = RepositoryContext.getUserDAO().getById(userId);
      if ( user != null )
      {
        List<String> ugroups = user.getGroups();

        //If admins are allowed and the current user is an admin...
        if ( admin && user.isAdminUser() )
        {
          rv = true;
        }
        else if ( Utils.isAnyCommon(ugroups, groups) )
        {
          rv = true;
        }
      }
    }

		return rv;
	}

	/**
	 * Names are returned in the order of the ids, and unknown ids are silently dropped, so the
	 * result can be shorter than the input. A null list throws NullPointerException from the loop.
	 */
	public List<String> getGroupNames(List<String> groupIds) throws SQLException
	{
		List<String> rv = new ArrayList<String>();

		//Convert user groups to display user groups
		for (String id : groupIds)
		{
			UserGroup grp = RepositoryContext.getGroupDAO().getById(id);

			if ( grp != null )
			{
				rv.add(grp.getName());
			}
		}

		return rv;
	}
}
