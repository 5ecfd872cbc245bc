/*
 * Clears every row of the ANL_Target_Design table through a DBInteraction that is opened and
 * closed inside this one static call, so callers need no connection of their own. Configuration
 * and database failures are logged and rethrown as a TADfDCApiException carrying code CTGCP0098E.
 */
package com.ibm.sunset.analytics.server.placement;

import com.ibm.sunset.analytics.server.misc.DBInteraction;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.TADfDCDBException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

public class CommonUtility {

    static DBInteraction dbi;
    protected static TADfDCLogger m_logger = TADfDCLogger.getLogger("Analytics");

    public static void deleteTargetDesign() throws com.ibm.tadfdc.common.TADfDCApiException {

        m_logger.debug(CommonUtility.class, "__BEGIN deleteTargetDesign()__");

        // Starts as null so the finally block can tell whether construction got far enough to need
        // closing.
        DBInteraction dbi = null;
        try {

            dbi = new DBInteraction();
            dbi.getConnection();
            dbi.deleteTableData("ANL_Target_Design");

        } catch (TADfDCConfigurationException e) {
            // Both failure kinds are logged and rewrapped with the same localized code, so callers
            // see one exception type.
            m_logger.error(CommonUtility.class, AnalyticsInternationalization.displayValue("CTGCP0098E"), e);
            throw new com.ibm.tadfdc.common.TADfDCApiException("CTGCP0098E", AnalyticsInternationalization.displayValue("CTGCP0098E"), e);

        } catch (TADfDCDBException e) {
            m_logger.error(CommonUtility.class, AnalyticsInternationalization.displayValue("CTGCP0098E"), e);
            throw new com.ibm.tadfdc.common.TADfDCApiException("CTGCP0098E", AnalyticsInternationalization.displayValue("CTGCP0098E"), e);

        } finally {
        // Runs on success and on failure, so the connection is released even when the delete
        // throws.
        if(dbi!=null)
        	dbi.closeConnection();
        }

        m_logger.debug(CommonUtility.class, "__END deleteTargetDesign()__");

    }

}
