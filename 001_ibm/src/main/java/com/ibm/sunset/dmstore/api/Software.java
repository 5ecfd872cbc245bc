/*
 * Describes software inventory for the base inventory object. The column list comes from the
 * dictionary entry Software, and the primary key is SoftwareDimKey. The page query selects
 * distinct rows of those columns from ANL_INVENTORY_V and numbers each as RN, ordered by
 * PHYSICAL_SERVER_PK. validateDepth accepts only depth 0.
 */
package com.ibm.sunset.dmstore.api;

import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.tadfdc.common.TADfDCApiException;

import java.util.HashMap;
import java.util.Map;

public class Software extends DMInventoryObject {

    public static final String SOFTWARE = "Software";

    /**
     * Instantiates itself with attributes specified by depth
     *
     * @param depth
     *            depth of the attributes to load; only 0 is supported
     * @param filter
     *            filter passed to the base object
     */
    public Software(int depth, String filter) throws TADfDCApiException {
        super(depth, filter);
    }

    protected void setColumnsFromDictionary() {
        m_logger.debug("PhysicalServer: Getting columns from dictionary...");
        m_columns = m_dictionary.getAttributes("Software");
    }

    @Override
    protected void setPrimaryKey() {
        m_logger.debug("PhysicalServer: Getting primary key...");
        m_primaryKey = "SoftwareDimKey";
    }

    @Override
    protected void validateDepth() throws TADfDCApiException {
        m_logger.debug("PhysicalServer: Validating depth...");
        Map<String, Object> data = new HashMap<String, Object>();
        // The depth goes both into the message and under messageParams in the exception data. For
        // example, depth 2 raises CTGCP0198E with parameter "2".
        String[] params = {
                String.valueOf(m_depth)
        };
        data.put("messageParams", params);

        switch (m_depth) {
        case 0:
            break;
        default:
            m_logger.debug(m_iteratableName + ": Depth not supported.");
            throw new TADfDCApiException("CTGCP0198E",
                    AnalyticsInternationalization.displayValue("CTGCP0198E", params), data);
        }
    }

    @Override
    protected void initQueries() {
        m_logger.debug("PhysicalServer: Initializing queries...");
        m_pageQuery = new StringBuilder().append("SELECT DISTINCT ").append(m_columns).append(", ")
                .append(" ROWNUMBER() OVER (ORDER BY PHYSICAL_SERVER_PK) AS RN ").append(" FROM ")
                .append(m_dmAccess.getSchema()).append(".").append("ANL_INVENTORY_V").toString();
    }

}
