/*
 * Looks up virtualization overhead percentages for a hypervisor type, version and core count in
 * the KBS_VIRTUALIZATION_OVERHEAD table. The results are held in five fields read through getters.
 * getOverhead fills the fields from the first matching row and reports whether any row matched.
 * Until a call finds a match, the fields keep their previous values, which are zero for a new
 * object.
 */
package com.ibm.sunset.analytics.server.placement;

import com.ibm.sunset.analytics.server.misc.Clause;
import com.ibm.sunset.analytics.server.misc.DBInteraction;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.TADfDCDBException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class Overhead {
    /**
     * Whole-number percentages for CPU, memory, network, internal disk and disk IO, written only
     * by the setters and by a matching row in getOverhead.
     */
    private int percentageCPUOverhead;
    private int percentageMemoryOverhead;
    private int percentageNetworkOverhead;
    private int percentageInternalDiskOverhead;
    private int percentageDiskIOOverhead;
    private static TADfDCLogger m_logger = TADfDCLogger.getLogger("Analytics");

    public int getPercentageCPUOverhead() {
        return percentageCPUOverhead;
    }

    public void setPercentageCPUOverhead(int ov) {
        this.percentageCPUOverhead = ov;
    }

    public int getPercentageMemoryOverhead() {
        return percentageMemoryOverhead;
    }

    public void setPercentageMemoryOverhead(int ov) {
        this.percentageMemoryOverhead = ov;
    }

    public int getPercentageNetworkOverhead() {
        return percentageNetworkOverhead;
    }

    public void setPercentageNetworkOverhead(int ov) {
        this.percentageNetworkOverhead = ov;
    }

    public int getPercentageInternalDiskOverhead() {
        return percentageInternalDiskOverhead;
    }

    public void setPercentageInternalDiskOverhead(int ov) {
        this.percentageInternalDiskOverhead = ov;
    }
    
    public int getpercentageDiskIOOverhead() {
        return percentageDiskIOOverhead;
    }

    public void setpercentageDiskIOOverhead(int ov) {
        this.percentageDiskIOOverhead = ov;
    }

    /**
     * Filters rows on exact hypervisor type and version, then walks them for one whose inclusive
     * core range holds NumCores. Returns true when found; when no row matches it returns false and
     * leaves the fields unchanged. A null type or version throws NullPointerException at replace
     * before any connection is opened.
     */
    public boolean getOverhead(String HypervisorType, String HypervisorVersion, int NumCores) throws TADfDCApiException {

        m_logger.debug(Overhead.class, "__BEGIN getOverhead()__");

        DBInteraction dbi = null;
        int cores_lower;
        int cores_upper;
        boolean flag = false;

        ArrayList<String> cols = new ArrayList<String>();
        ArrayList<Clause> clauses = new ArrayList<Clause>();
        Clause cl1;
        cl1 = new Clause();

        clauses.clear();
        cl1.field = "Hypervisor_Type";
        cl1.values = new ArrayList<String>();
        // values are quoted SQL literals, so embedded quotes are doubled
        cl1.values.add("'".concat(HypervisorType.replace("'", "''")).concat("'"));
        clauses.add(cl1);

        cl1 = new Clause();
        cl1.field = "Hypervisor_Version";
        cl1.values = new ArrayList<String>();
        cl1.values.add("'".concat(HypervisorVersion.replace("'", "''")).concat("'"));
        clauses.add(cl1);

        // Column order matters: the loop below reads these by position, with 1 and 2 as the core
        // range and 3 to 7 as the five percentages.
        cols.add("CPU_Cores_Range_Lower");
        cols.add("CPU_Cores_Range_Upper");
        cols.add("Percentage_CPU_Overhead");
        cols.add("Percentage_Memory_Overhead");
        cols.add("Percentage_Network_Overhead");
        cols.add("Percentage_Internal_Disk_Overhead");
        cols.add("Percentage_Disk_IO_Overhead");

        try {

            dbi = new DBInteraction();
            dbi.getConnection();

            ResultSet rs = null;
            try {
            rs = dbi.selectRecordSet("KBS_VIRTUALIZATION_OVERHEAD", clauses, cols);
            while (rs.next()) {

                cores_lower = rs.getInt(1);
                cores_upper = rs.getInt(2);

                // Both bounds are inclusive: with NumCores 8, a row for 5 to 8 matches and one for
                // 9 to 16 does not. The first matching row wins, and later rows are not read.
                if (NumCores >= cores_lower && NumCores <= cores_upper) {
                    this.percentageCPUOverhead = rs.getInt(3);
                    this.percentageMemoryOverhead = rs.getInt(4);
                    this.percentageNetworkOverhead = rs.getInt(5);
                    this.percentageInternalDiskOverhead = rs.getInt(6);
                    this.percentageDiskIOOverhead = rs.getInt(7);
                    flag = true;
                    break;
                }

            }

            } finally {
                // The inner finally releases the result set before the outer finally closes the
                // connection. A SQLException from reading still reaches the outer catch
                // afterwards.
                if (rs != null)
                    dbi.cleanup(rs);
            }

        } catch (SQLException e) {
            // All three failure kinds are logged and rethrown as TADfDCApiException with the same
            // code CTGCP0099E.
            m_logger.error(Overhead.class, AnalyticsInternationalization.displayValue("CTGCP0099E"), e);
            throw new TADfDCApiException("CTGCP0099E", AnalyticsInternationalization.displayValue("CTGCP0099E"), e);
        } catch (TADfDCConfigurationException e) {
            m_logger.error(Overhead.class, AnalyticsInternationalization.displayValue("CTGCP0099E"), e);
            throw new TADfDCApiException("CTGCP0099E", AnalyticsInternationalization.displayValue("CTGCP0099E"), e);
        } catch (TADfDCDBException e) {
            m_logger.error(Overhead.class, AnalyticsInternationalization.displayValue("CTGCP0099E"), e);
            throw new TADfDCApiException("CTGCP0099E", AnalyticsInternationalization.displayValue("CTGCP0099E"), e);
        } finally {
            if (dbi != null)
                dbi.closeConnection();
        }

        m_logger.debug(Overhead.class, "__END getOverhead()__");
        return flag;

    }

}
