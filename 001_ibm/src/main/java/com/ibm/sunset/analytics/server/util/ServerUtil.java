/*
 * Resolves one physical server's FQDN from its key in the PhysicalServerDim table. Each call opens
 * its own DBInteraction connection, selects the FQDN column for rows matching the key, and reads
 * only the first row. When no row matches it returns "UNSPECIFIED". SQL and database failures
 * become a TADfDCApiException with code CTGCP0075E.
 */
package com.ibm.sunset.analytics.server.util;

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

public class ServerUtil {
	

	
	private static    TADfDCLogger m_logger   = TADfDCLogger.getLogger("Analytics");
	public static String physicalServerTable = "PhysicalServerDim"; 
	public static String fqdncol = "FQDN";
	public static String serverKey = "PhysicalServerDimKey";
	/**
	 * getFQDN never uses this field, because it builds its own local DBInteraction.
	 */
	public static DBInteraction dbi;
	

	public static String unspecifiedFQDN = "UNSPECIFIED";
	
	public static String getFQDN(String pk) throws TADfDCApiException {
		m_logger.debug(ServerUtil.class,"__BEGIN getFQDN__");
		String fqdn = ServerUtil.unspecifiedFQDN;
		String tableName = physicalServerTable;
		ArrayList<Clause> clauses = new ArrayList<Clause>();
		ArrayList<String> cols = new ArrayList<String>();
		cols.add(fqdncol);
		String server_pk = pk;
		
		// A single clause that restricts the serverKey column to the one given key.
		Clause clause1 = new Clause();
		clause1.field = ServerUtil.serverKey;
		clause1.values = new ArrayList<String>();
		clause1.values.add(server_pk);
		clauses.add(clause1);
		
		try {
			DBInteraction dbi = new DBInteraction();
			dbi.getConnection();
			ResultSet rs = null;
			try {
				rs = dbi.selectRecordSet(tableName, clauses, cols);
				
				// With no matching row, fqdn keeps the "UNSPECIFIED" default. A SQL NULL in the
				// column makes the method return null.
				if (rs.next()){
					fqdn = rs.getString(1);
				}
			} finally {
				// The nested finally closes the connection even if cleaning up the result set
				// throws.
				try {
					// clean up the connection
					if (rs != null) {
						dbi.cleanup(rs);
					}
				} finally {
					dbi.closeConnection();
				}
			}
		} catch (SQLException e) {
			m_logger.error(ServerUtil.class,  AnalyticsInternationalization.displayValue("CTGCP0075E"), e);
			throw new TADfDCApiException("CTGCP0075E", AnalyticsInternationalization.displayValue("CTGCP0075E"), e);
		} catch (TADfDCConfigurationException e1) {
			m_logger.error(ServerUtil.class,  AnalyticsInternationalization.displayValue("CTGCP0075E"), e1);
			throw new TADfDCApiException(e1.getErrorCode(), e1.getMessage(), e1);
		} catch (TADfDCDBException e2) {
			m_logger.error(ServerUtil.class,  AnalyticsInternationalization.displayValue("CTGCP0075E"), e2);
			throw new TADfDCApiException("CTGCP0075E", AnalyticsInternationalization.displayValue("CTGCP0075E"), e2);
		}
		
		m_logger.debug(ServerUtil.class,"__END getFQDN__");	
		
		return fqdn;
	}
}
