/*
 * Builds the SQL that counts and pages inventory rows from the ANL_INVENTORY_V view, then runs the
 * count straight away so the object knows its total before any paging. The constructor checks the
 * depth, stores the filter and calls init. init builds a count query and a page query from the
 * inherited columns and key, gives subclasses a hook to replace them, and appends the filter. It
 * then runs the count query and stores the result in m_totalRows.
 */
package com.ibm.sunset.dmstore.api;

import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.sunset.dmstore.dmaccess.DMResultSet;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCDBException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DMInventoryObject extends DefaultDMStoreIteratable{

	// object type name for debugging purpose
    private static final String INVENTORY_OBJECT = "DMInventoryObject";
    // default rownumber clause
    protected static final String DEFAULT_ROWNUMCLAUSE = " ROWNUMBER() OVER (ORDER BY PHYSICAL_SERVER_PK) AS RN ";

    /**
     * Only 0 and 1 pass validateDepth.
     */
    protected int m_depth;

    /**
     *  Constructor
     * @param depth
     * @param filter
     * @throws TADfDCApiException
     */
    public DMInventoryObject(int depth, String filter) throws TADfDCApiException {
        super(INVENTORY_OBJECT);
        this.m_depth = depth;
        // Runs before the filter is stored and before init, so a bad depth fails before any query
        // is built or run.
        validateDepth();
        // A null filter leaves m_filter at whatever value it already had.
        if (filter != null) {
        	m_logger.debug(DMInventoryObject.class, "Filter: "+ filter);
            this.m_filter = filter;
        }
        init();
    }
    
    /**
     * Builds the count and page queries and retrieves the number of matching rows.
     * 
     * @throws TADfDCApiException
     */
    protected void init() throws TADfDCApiException {
        m_logger.debug(DMInventoryObject.class, "DMInventoryObject: Initializing...");
        
        // These three calls must come first, because both query strings below read m_columns and
        // m_primaryKey.
        setViewColumns();
        setPrimaryKey();
        setKeyIndex();
        // built once the columns and the key are set; initQueries may replace them
        m_countQuery = "SELECT COUNT(DISTINCT(" + m_primaryKey + ")) " + " AS " + "TOTAL" + " FROM " + m_dmAccess.getSchema() + "." + "ANL_INVENTORY_V";
        // The row-number clause adds an RN column, numbered in PHYSICAL_SERVER_PK order, to each
        // selected row.
        m_pageQuery = "SELECT " + m_columns + ", " + DEFAULT_ROWNUMCLAUSE + " FROM " + m_dmAccess.getSchema() + "." + "ANL_INVENTORY_V";
        // This hook runs after the default queries exist and before filtering, so any query it
        // replaces still gets the filter.
        initQueries();
        
        setViewTags();
        addFilters();
        // Runs last, so the count reflects the filtered count query.
        extractTotalNumberOfRows();
    }

    /**
     * Hook for subclasses; here it only logs, which keeps the default queries.
     */
    protected void initQueries() {
    	m_logger.debug(DMInventoryObject.class, "DMInventoryObject: Initializing main queries...");
    }

    /**
     *  Appends the filter as a WHERE clause to the count and page queries.
     */
    protected void addFilters()
    {
    	m_logger.debug(DMInventoryObject.class, "DMInventoryObject: Adding filters...");
    	// if filter exists
    	if(m_filter != null)
    	{
        	// filter is added
    		if(m_countQuery != null)
    			m_countQuery += " WHERE " + m_filter;
            // The filter must be a bare condition, because " WHERE " is added here; for example,
            // "X = 1" gives "... FROM schema.ANL_INVENTORY_V WHERE X = 1".
            if (m_pageQuery != null)
            	m_pageQuery += " WHERE " + m_filter;
    	}
            
    }
    
    /**
     *  Populates the m_totalRows with the results of the "CountQuery"
     *  by running the query and extracting the count of the rows.
     */
    private void extractTotalNumberOfRows() throws TADfDCApiException {
    	
    	m_logger.debug(DMInventoryObject.class, "DMInventoryObject: Retrieving count of matching rows...");
        
    	ResultSet rs = null;
        DMResultSet resultSet = null;

        try {
            String query = m_countQuery;
            resultSet = m_dmAccess.executeQueryGetResultSet(query);
            if (resultSet == null){
            	throw new TADfDCApiException("CTGCP0192E", AnalyticsInternationalization.displayValue("CTGCP0192E"));
            }
            
            // A row count of -1 from DMStoreUtil is treated as failure below; any other value is
            // overwritten by the TOTAL column.
            m_totalRows = DMStoreUtil.getRowCount(resultSet);
            rs = resultSet.getResultSet();
            if (rs != null) {
                if(m_totalRows == -1){
                	m_logger.error(DMInventoryObject.class, "DMInventoryObject: Failed to get total number of matching rows.");
                	throw new TADfDCApiException("CTGCP0192E", AnalyticsInternationalization.displayValue("CTGCP0192E"));
                } else {
                    rs.next();
                    m_totalRows = rs.getInt("TOTAL");
                    // A NULL TOTAL is rejected rather than accepted as a count of 0.
                    if (rs.wasNull()) {
                        throw new TADfDCApiException("CTGCP0192E", AnalyticsInternationalization.displayValue("CTGCP0192E"));
                    }
                }
            }
        }
        catch (SQLException e) {
        	m_logger.error(DMInventoryObject.class, AnalyticsInternationalization.displayValue("CTGCP0192E"), e);
            throw new TADfDCApiException("CTGCP0192E", AnalyticsInternationalization.displayValue("CTGCP0192E"), e);
        } catch (TADfDCDBException e) {
        	m_logger.error(DMInventoryObject.class, AnalyticsInternationalization.displayValue("CTGCP0192E"), e);
        	// For CTGCP0171E the exception is rethrown without its data map; other codes keep the
        	// data.
        	if(e.getErrorCode() != null && e.getErrorCode().equals("CTGCP0171E"))
        		throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e);
        	else
        		throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e, e.getData());
		} finally {
            //try to close resultset in all cases. this will close the statement as well.
            if (resultSet != null ) {
                // Runs on success and on every exception path.
                resultSet.close();
            }
        }
    }

    protected void validateDepth() throws TADfDCApiException {
        m_logger.debug(DMInventoryObject.class, "DMInventoryObject: Validating depth...");
        
        Map<String, Object> data = new HashMap<String, Object>();
        String params[] = new String[1];
        params[0] = String.valueOf(m_depth);
        data.put("messageParams", params);
        
        // For example, depth 2 falls to the default branch and throws CTGCP0198E with the
        // parameter "2".
        switch(this.m_depth) {
            case 0:
            case 1:
                break;

            default:
            	m_logger.debug(DMInventoryObject.class, "DMInventoryObject: Depth not supported.");
            	throw new TADfDCApiException("CTGCP0198E", AnalyticsInternationalization.displayValue("CTGCP0198E", params), data);
        }
    }
}
