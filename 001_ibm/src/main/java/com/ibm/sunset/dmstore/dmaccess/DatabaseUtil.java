package com.ibm.sunset.dmstore.dmaccess;

import com.ibm.sunset.dmstore.api.DMStore;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.TADfDCDBException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.sql.SQLException;

/**
 * This utility class performs Database related queries
 * 
 */
public class DatabaseUtil {

	/**
	 * DMAccess instance
	 */
	protected static IDMAccess m_dmAccess;

	/**
	 * DMStore logger
	 */
	protected static TADfDCLogger m_logger = (TADfDCLogger) DMStore.getLogger();

	/**
	 * Most recently created instance
	 */
	private static DatabaseUtil m_dbUtil;

	/**
	 * Constructor
	 * 
	 * @throws TADfDCApiException
	 */
	public DatabaseUtil() throws TADfDCApiException {
		m_logger.debug(DatabaseUtil.class, ": Constructing the instance...");
		init();
	}

	/**
	 * Initializes the instance e.g. DMAccess
	 * 
	 * @throws TADfDCApiException
	 */
	private void init() throws TADfDCApiException {
		try {
			m_dmAccess = DMAccessImpl.getInstance();
		} catch (TADfDCConfigurationException e) {
			throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e,
					e.getData());
		} catch (TADfDCDBException e) {
			throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e,
					e.getData());
		}
	}

	/**
	 * @return a newly created instance
	 * @throws TADfDCApiException
	 */
	public synchronized static DatabaseUtil getInstance()
			throws TADfDCApiException {
		m_logger.debug(DatabaseUtil.class, "Getting an instance...");
		// Every call builds a new instance and fetches DMAccess again. m_dmAccess is static and
		// shared by all instances.
		m_dbUtil = new DatabaseUtil();
		return m_dbUtil;
	}


	/**
	 * Get the primary key value for a table by passing the search criteria for
	 * the table
	 * 
	 * @param primaryKey
	 *            primary key column to select
	 * @param table
	 *            table name within the schema
	 * @param clauses
	 *            search criteria in the form column=value
	 * @return primary key value, or -1 if no row matches
	 * @throws TADfDCApiException
	 */
	public int getPrimaryKeyValueForTable(String primaryKey, String table,
			String[] clauses) throws TADfDCApiException {
		// create the StringBuffer in which the SELECT query will be build
		StringBuffer latestKeyQuery = new StringBuffer();
		// Each clause is split at its first '='. For "STATUS=ACTIVE" the expression is "STATUS="
		// and the bound value is "ACTIVE".
		String[] expressions = new String[clauses.length];
		String[] clauseValues = new String[clauses.length];
		for (int index = 0; index < clauses.length; index++) {
			expressions[index] = clauses[index].substring(0, clauses[index]
					.indexOf("=") + 1);
			clauseValues[index] = clauses[index].substring(clauses[index]
					.indexOf("=") + 1);
		}
			
		// primaryKey, schema and table are put into the SQL text as given. Only the clause values
		// are bound as parameters.
		latestKeyQuery.append("SELECT ").append(primaryKey).append(" FROM ")
				.append(m_dmAccess.getSchema()).append(".").append(table);

		// With no clauses there is no WHERE, so the first row of the whole table is returned.
		if (expressions != null && expressions.length > 0) {
			boolean first = true;
			latestKeyQuery.append(" WHERE ");
			for (int i = 0; i < clauses.length; i++) {
				if (!first) {
					latestKeyQuery.append(" AND ");
				}
				latestKeyQuery.append(expressions[i] + "?");
				first = false;
			}
		}

		// Execute the SQL query and retrieving the ResultSet object.
		int pkValue = -1;
		DMResultSet rs = null;
		try {
			m_logger.debug(DatabaseUtil.class,"Executing query :: "+latestKeyQuery.toString());
			rs = m_dmAccess.executeQueryGetResultSet(latestKeyQuery.toString(), clauseValues, this);
			// Only the first row is used. A SQL NULL key reads as 0 through getInt.
			if (rs != null && rs.getResultSet() != null && rs.getResultSet().next()) {
				pkValue = rs.getResultSet().getInt(1);
			}
		} catch (SQLException e) {
			m_logger.error(DatabaseUtil.class, "Cannot get primary key value.",
					e);
			throw new TADfDCApiException((e));
		} catch (TADfDCDBException e) {
			m_logger.error(DatabaseUtil.class, "Cannot get primary key value.",
					e);
			// CTGCP0171E keeps its error code and data. Other database errors are wrapped
			// generically.
			if (e.getErrorCode() != null && e.getErrorCode().equals("CTGCP0171E"))
				throw new TADfDCApiException(e.getErrorCode(),e.getMessage(),e,e.getData());
			else
				throw new TADfDCApiException((e));
		} finally {
			// The result set is closed and this caller's connection is detached on every path.
			// Errors here are ignored so they do not replace the exception being thrown.
			try {
				if (rs != null){
					rs.close();
				}
				if (m_dmAccess != null) {
					m_dmAccess.detachConnection(this);
				}
			} catch (Exception e) {
			}
		}
		return pkValue;
	}
}
