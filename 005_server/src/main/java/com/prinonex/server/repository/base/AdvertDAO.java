package com.prinonex.server.repository.base;

import com.prinonex.common.AdvertLogRecord;
import com.prinonex.common.AdvertRecord;

import java.sql.SQLException;
import java.util.List;

/**
 * The Interface AdvertDAO. Adverts are looked up by their advert id.
 */
public interface AdvertDAO extends GenericDAO<AdvertRecord> {

    /**
     * Records a view or click of an advert.
     * 
     * @param log the log record
     * @throws SQLException the SQL exception
     */
    public void logAdvert(AdvertLogRecord log) throws SQLException;

    /**
     * Lists the advert ids.
     * 
     * @return the advert ids
     * @throws SQLException the SQL exception
     */
    public List<String> listAdvertIds() throws SQLException;

    /**
     * Gets the advert with the given advert id.
     * 
     * @param advertId the advert id
     * @return the advert, or null
     * @throws SQLException the SQL exception
     */
    public AdvertRecord getAdvertById(String advertId) throws SQLException;

    /**
     * Deletes the advert with the given advert id.
     * 
     * @param advertId the advert id
     * @throws SQLException the SQL exception
     */
    public void deleteAdvert(String advertId) throws SQLException;
}
