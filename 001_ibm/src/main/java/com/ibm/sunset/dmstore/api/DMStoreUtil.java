/*
 * Static helpers for the data store: counting the rows of a DMResultSet by scrolling its cursor,
 * and mapping numeric object type codes to type names.
 */
package com.ibm.sunset.dmstore.api;

import com.ibm.sunset.dmstore.dmaccess.DMResultSet;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DMStoreUtil
{
    //  Logger
    private static TADfDCLogger m_logger = (TADfDCLogger)DMStore.getLogger();

    public static final String DMSTORE_UTIL = "DMStoreUtil";

    /**
     * Retrieves and returns number of rows of a ResultSet.
     */
    public static int getRowCount(DMResultSet rs)
    throws SQLException
    {
        m_logger.debug(DMStoreUtil.class, "Extracting number of rows...");
        ResultSet resultSet = rs.getResultSet();
        // Returns -1 when there is no underlying result set; an empty one gives 0, since getRow()
        // reports 0 when there is no current row.
        if(resultSet == null)
            return -1;
        int nRows = -1;
        if(resultSet != null)
        {
            // Moves to the last row to read its number, then rewinds to before the first row so
            // callers can iterate from the start; this needs a scrollable result set.
            resultSet.last();
            nRows = resultSet.getRow();
            resultSet.beforeFirst();
        }
        return nRows;
    }

    /**
     *  Returns object type name for specified object type.
     *  @param  objType Object type.
     *  @return Object type name.
     */
    public static String getObjectTypeName(int objType)
    {
        m_logger.debug(DMStoreUtil.class, "Getting name for object type: " + Integer.toString(objType));

        // Only codes 1, 3 and 4 have names; any other code, including 2, yields null.
        switch(objType)
        {
            case 1:
                return "PhysicalServer";

            case 3:
                return "OperatingSystem";

            case 4:
                return "Software";

            default:
                m_logger.debug(DMStoreUtil.class, "Object type not supported: " + Integer.toString(objType));
                return null;
        }
    }
}
