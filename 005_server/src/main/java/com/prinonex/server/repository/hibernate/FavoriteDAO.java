/*
 * Stores per-login favorites as FavoriteRecord rows keyed by an integer type, a login and an
 * object id. Each operation goes straight to the factory's repository manager.
 */
package com.prinonex.server.repository.hibernate;

import com.prinonex.common.FavoriteRecord;
import com.prinonex.common.Utils;

import java.sql.SQLException;
import java.util.List;

public class FavoriteDAO extends HibernateDAOBase implements
		com.prinonex.server.repository.base.FavoriteDAO {

	public FavoriteDAO( HibernateDAOFactory daoFactory ) {
		super( daoFactory );
	}

	public void addFavorite(int type, String login, String objectId) throws SQLException {
		// Saves a new record each time, so adding the same favorite twice stores two rows.
		FavoriteRecord record = new FavoriteRecord(type, login, objectId);
        factory.getRepMgr().saveEntity( record );
	}

	/**
	 * This deletes the matching favorite and always returns null.
	 */
	public String deleteFavorite(int type, String login, String objectId) throws SQLException {
		// Deletes every row that matches all three values, so any duplicate rows go together.
		String query = "delete from FavoriteRecord f where f.type = ? and f.login = ? and f.objectId = ?";
        factory.getRepMgr().executeUpdate( query, type, login, objectId);
		return null;
	}

	public List<String> listFavorites(int type, String login)
			throws SQLException {
		// Returns only the object ids for the given type and login.
		return factory.getRepMgr().queryList(String.class,
				"select f.objectId from FavoriteRecord f where f.type = ? and f.login = ? ", type, login );
	}

	public boolean hasFavorite(int type, String login, String objectId)
			throws SQLException {
		String query = "select count(f.objectId) from FavoriteRecord f where f.type = ? and f.login = ? and f.objectId = ?";
		// Counts the matching rows, so duplicate rows still give true.
		int count = Utils.getInt( Utils.getString( factory.getRepMgr().queryFirst( query, type, login, objectId) ) );					
		return count > 0;
	}
}
