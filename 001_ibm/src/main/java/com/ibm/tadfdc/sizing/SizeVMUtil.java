/*
 * Provides two static readiness checks for workload sizing, each a single SELECT against the
 * database. One counts rows in the working-set view through its own DBInteraction connection. The
 * other reads the configured start and end times through the shared DMAccessImpl instance. Both
 * log failures and turn them into TADfDCApiException: a database error with code CTGCP0171E keeps
 * its code, message and data, and other database errors are wrapped under the method's own message
 * code. Each releases its result set, and its connection where it opens one, in a finally block
 * that ignores errors from that cleanup.
 */
package com.ibm.tadfdc.sizing;

import com.ibm.sunset.analytics.server.misc.DBInteraction;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.sunset.dmstore.dmaccess.DMAccessImpl;
import com.ibm.sunset.dmstore.dmaccess.DMResultSet;
import com.ibm.sunset.dmstore.dmaccess.IDMAccess;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.TADfDCDBException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * <p>
 * Description: This class specifies utility methods used for analytics support
 * </p>
 *
 */
public class SizeVMUtil
{
    /* This is the logger used for logging */
    private static TADfDCLogger m_logger = TADfDCLogger.getLogger( "Analytics" );

    /**
     * <p>
     * This method checks if the working set exists, returns true if it exists otherwise false
     * </p>
     *
     * @return boolean Was there a previous working set calculation.
     * @throws TADfDCApiException
     */
    public static boolean checkIfworkingSetExists() throws TADfDCApiException 
    {

        m_logger.debug(SizeVMUtil.class, "### begin checkIfworkingSetExists...");

        ResultSet rs = null;

        boolean result = false;

        DBInteraction dbi = null;

        int numRows = 0;

        // The only selected column is COUNT(*), so the query returns one row whose first column is
        // the number of working-set entries.
        ArrayList<String> list = new ArrayList<String>(1);
        list.add("COUNT(*)");

        try 
        {

            dbi = new DBInteraction();

            dbi.getConnection();

            // If no result set comes back, numRows stays 0 and the method returns false.
            rs = dbi.selectGenericRecordSet("ANL_WORKING_SET_V", null, list);

            if (rs != null) 
            {

                // The loop keeps the value from the last row read; a COUNT(*) query returns a
                // single row, so this is that count.
                while (rs.next()) 
                {

                    numRows = rs.getInt(1);
                }

            }
        }

        catch (SQLException e) 
        {
            m_logger.error(SizeVMUtil.class,
                            AnalyticsInternationalization.displayValue("CTGCP0112E"),
                            e);

            throw new TADfDCApiException("CTGCP0112E",
                    AnalyticsInternationalization.displayValue("CTGCP0112E"),
                    e);
        }

        catch (TADfDCDBException e) 
        {
            m_logger.error(SizeVMUtil.class,
                    AnalyticsInternationalization.displayValue("CTGCP0112E"),
                    e);

            // Only CTGCP0171E keeps its original code, message and data; every other database
            // failure is reported as CTGCP0112E with the cause attached.
            if (e.getErrorCode() != null && e.getErrorCode().equals("CTGCP0171E")) 
            {
                throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e, e.getData());
            }

            else 
            {

                throw new TADfDCApiException("CTGCP0112E",
                        AnalyticsInternationalization.displayValue("CTGCP0112E"),
                        e);
            }

        }
        
        catch (TADfDCConfigurationException e) 
        {
            m_logger.error(SizeVMUtil.class,
                    AnalyticsInternationalization.displayValue("CTGCP0112E"),
                    e);
            throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e.getData());
        }
        
        finally 
        {

            // The result set is closed before the connection, and any cleanup error is swallowed
            // so it cannot replace a pending exception or the computed count.
            try {

                if (rs != null)
                    rs.close();

                if (dbi != null)
                    dbi.closeConnection();

            }

            catch (Exception e) 
            {
                // do nothing
            }
        }

        // Any positive count, e.g. 3, means a previous working-set calculation exists; zero gives
        // false.
        if (numRows > 0)
        {
            result = true;
        }
        else    
        {
            result = false;
        }
        
        return result;
    }
    
    /**
     * <p>
     * This method checks if the user has specified Start and End time to  calculate 
     * CPU, Memory, Storage and Network Usage
     * </p>
     * 
     * @return boolean - true if the user has specified Start and End time, false otherwise
     * @throws TADfDCApiException
     */
    static public boolean isReadyForWorkloadSizing() throws TADfDCApiException
    {

        m_logger.debug(DefaultComputeUsage.class, "### begin isReadyForWorkloadSizing...");

        // Starts as true, so "not ready" is reported only after a row is read and found lacking;
        // if no DMAccess instance or no result set is obtained, the method returns true.
        boolean isReady = true;

        IDMAccess dma = null;
        DMResultSet dmRs = null;
        try
        {

            // get reference to the dma access class
            dma = DMAccessImpl.getInstance();

            if (dma != null)
            {

                StringBuffer strQuery = new StringBuffer();

                // craft a select query to get a resultSet object

                strQuery.append("SELECT ").append("START_TIME").append(", ").append("END_TIME").append(" FROM ")
                                .append("CFG_USER_CONFIGURATION");

                dmRs = dma.executeQueryGetResultSet(strQuery.toString());

                if (dmRs != null && dmRs.getResultSet() != null)
                {
                    ResultSet rs = dmRs.getResultSet();

                    // Only the first configuration row is checked; an empty table means no times
                    // were set, so the result is false.
                    if (rs.next())
                    {
                        Timestamp startTime = rs.getTimestamp(1);
                        Timestamp endTime = rs.getTimestamp(2);

                        // Both timestamps must be present; a row with a start time but a null end
                        // time is not ready.
                        if (startTime == null || endTime == null)
                        {
                            isReady = false;
                        }
                    }
                    else
                    {
                        isReady = false;
                    }

                }

            }

        }
        catch (TADfDCDBException e)
        {
            m_logger.error(SizeVMUtil.class, AnalyticsInternationalization.displayValue("CTGCP0175E"), e);
            // Same rule as the working-set check: CTGCP0171E passes through with its data, and
            // other database errors become CTGCP0175E.
            if (e.getErrorCode() != null && e.getErrorCode().equals("CTGCP0171E"))
            {
                throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e, e.getData());

            }
            else
            {
                throw new TADfDCApiException("CTGCP0175E", AnalyticsInternationalization.displayValue("CTGCP0175E"), e);
            }

        }
        catch (TADfDCConfigurationException e)
        {
            m_logger.error(SizeVMUtil.class, e.getMessage(), e);

            throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e, e.getData());

        }
        catch (SQLException e)
        {
            m_logger.error(SizeVMUtil.class, AnalyticsInternationalization.displayValue("CTGCP0175E"), e);
            throw new TADfDCApiException("CTGCP0175E", AnalyticsInternationalization.displayValue("CTGCP0175E"), e);
        }
        finally
        {

            try
            {
                if (dmRs != null)
                    dmRs.close();
            }
            catch (Exception e)
            {
                // do nothing
            }
        }

        return isReady;

    }    
}
