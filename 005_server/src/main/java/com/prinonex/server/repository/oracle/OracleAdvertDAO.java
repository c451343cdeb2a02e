/*
 * Advert storage is not implemented for the Oracle repository. Every data method throws
 * UnsupportedOperationException, which is unchecked, so callers get it instead of an SQLException.
 * updateItem and saveItem delegate to updateAdvert and saveAdvert, so they throw the same way.
 */
package com.prinonex.server.repository.oracle;

import com.prinonex.common.AdvertLogRecord;
import com.prinonex.common.AdvertRecord;
import com.prinonex.server.repository.base.AdvertDAO;

import java.sql.SQLException;
import java.util.List;

public class OracleAdvertDAO extends OracleRepository implements AdvertDAO {

	/**
	 * Receives the environment name from OracleDAOFactory.getAdvertDAO.
	 */
	public OracleAdvertDAO(String env) {
		super(env);
	}

	/**
	 * Throws at once without opening any connection.
	 */
	@Override
	public List<AdvertRecord> listAll() throws SQLException {
		throw new UnsupportedOperationException();
	}

	@Override
	public AdvertRecord getById(String key) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public String saveAdvert(AdvertRecord ad) throws SQLException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteById(String key) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateAdvert(AdvertRecord ad) throws SQLException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void logAdvert(AdvertLogRecord log) throws SQLException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<String> listAdvertIds() throws SQLException {
		throw new UnsupportedOperationException();
	}

	@Override
	public AdvertRecord getAdvertById(String code) throws SQLException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteAdvert(String config) throws SQLException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Routed through updateAdvert, so generic callers get the same exception.
	 */
	@Override
	public void updateItem(AdvertRecord item) throws SQLException {
		updateAdvert(item);
	}

	@Override
	public String saveItem(AdvertRecord item) throws SQLException {
		return saveAdvert(item);
	}

}
