/*
 * Asks the shared data-access singleton for adverts for the given slot count; a ServerException is
 * printed and yields null instead.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.common.AdvertRecord;
import com.prinonex.common.ServerException;
import com.prinonex.reporter.data.ReportDataAccess;

import java.util.List;

public class AdvertService
{
    public List<AdvertRecord> fetchAdverts(int slots)
    {
        try {
            return ReportDataAccess.getInstance().getAdverts(slots);
        } catch (ServerException e) {
            e.printStackTrace();
        }
        return null;
    }
}
