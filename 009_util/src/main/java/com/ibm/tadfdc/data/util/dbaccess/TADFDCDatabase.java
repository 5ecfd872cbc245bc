package com.ibm.tadfdc.data.util.dbaccess;

import com.ibm.sunset.common.globalization.Server.TADfDCMessageUtil;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.data.util.common.TADFDCUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The concrete implementation of a database access class, a wrapper around the
 * standard JDBC specification <code>Connection</code> class.
 **/
public class TADFDCDatabase implements IDBAccess {

	/**
	 * This is created on the first getDBAccessPool() call and reused afterwards.
	 */
	private IDBAccessPool m_dbAccessPool;
	/** This object is responsible for retrieving externalized messages. */
	private TADfDCMessageUtil m_msgUtil = TADFDCUtil.getInstance().getMessageUtil();
	/** Logger object used for logging messages. */
	private Logger m_logger;
	/**
	 * The database configuration object describing how to access the database.
	 */
	private IDBConfiguration m_dbConfig;
	/**
	 * A boolean value indicating whether <code>isConnected()</code> has been
	 * true.
	 */
	private boolean m_isConnected;
	/** The JDBC <code>Connection</code> object exposed by this class. */
	private Connection m_dbConnection;
	/** A <code>String</code> containing the class name of this object. */
	private String m_className;



	/** Arguments which are used while copying. */
	protected Map<String, Object> m_args;
	
	/**
	 * The value ranges up to 50, and it is set once in the constructor and passed to the pool.
	 */
	protected int m_poolSize;

	/**
	 * Constructor which takes in a <code>IDBConfiguration</code> object and a
	 * map of arguments holding the logger and the optional pool size.
	 * 
	 * @param dbConfig
	 *            a <code>IDBConfiguration</code> that describes the
	 *            database
	 * @param args
	 * 
	 * @throws TADfDCConfigurationException
	 * @throws TADFDCDBException
	 */
	public TADFDCDatabase(IDBConfiguration dbConfig, Map<String, Object> args) throws TADfDCConfigurationException, TADFDCDBException {
		if (dbConfig == null || args == null) {
			// Field initializers run before this body, so m_msgUtil is already set when this
			// message is built.
			throw new TADFDCDBException(m_msgUtil.getMessage("CTGCP0010E"));
		}
		m_dbConfig = dbConfig;
		m_args = args;
		// The "Logger" entry is expected to be present, because every method logs through
		// m_logger.
		m_logger = (Logger) args.get("Logger");
		// PoolSize must be an Integer if present. Values above 50 are capped, so 80 becomes 50
		// while 10 stays 10, and an absent entry also gives 50.
		Integer poolSize = (Integer)args.get("PoolSize");
		if (poolSize != null) {
			m_poolSize = poolSize.intValue();
			if (m_poolSize > IDBAccessConstants.POOL_SIZE) {
				m_poolSize = IDBAccessConstants.POOL_SIZE;
			}
		}else {
			m_poolSize = IDBAccessConstants.POOL_SIZE;
		}

		m_className = this.getClass().getName();
		m_isConnected = false;
	}

	/****
	 * This method is used to connect to the database. It checks for the class
	 * name and instantiates the class and tries to connect to the database by
	 * passing the URL, Username and Password from the
	 * <code>IDBConfiguration</code> object to the database.
	 * 
	 * @throws TADFDCDBException
	 */
	@Override
	public void connect() throws TADFDCDBException {
		String methodName = m_className + "::connect";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
		if (m_dbConfig == null) {
			m_logger.error(m_msgUtil.getMessage("CTGCP0024E"));
			throw new TADFDCDBException(m_msgUtil.getMessage("CTGCP0024E"));
		}
		// Once connected, later calls keep the existing connection even if the configuration has
		// been replaced. Use reConnect() to apply a new configuration.
		if (isConnected()) { // already connected
			return;
		}
		try {
			// Getting the standard JDBC driver class name to be loaded
			String driverClass = m_dbConfig.getDBDriver();
			// A missing driver name is reported before any driver loading or connection attempt.
			if (driverClass == null){
				m_logger.error(m_msgUtil.getMessage("CTGCP0011E"));
				throw new TADFDCDBException(m_msgUtil.getMessage("CTGCP0011E"));
			}
			// now get the database connection URL
			String dbUrl = m_dbConfig.getDBURL();
			m_logger.debug("Database connection URL : " + dbUrl);

			// instantiate the class to be used for accessing a database
			Class.forName(driverClass);

			// set the login timeout
			DriverManager.setLoginTimeout(300); // 5 minutes
			m_logger.debug(m_msgUtil.getMessage("MSG_DB_CONNECTION_TIMEOUT") + ": " + DriverManager.getLoginTimeout());

			// Obtaining a connection to the database using URL, username and
			// password.
			m_dbConnection = DriverManager.getConnection(dbUrl, m_dbConfig.getDBUser(), m_dbConfig.getDBPassword());
			
			m_logger.info(m_msgUtil.getMessage("CTGCP0003I"));
			// The flag is set only after getConnection succeeds, so a failed attempt leaves the
			// object disconnected and connect() can be retried.
			m_isConnected = true;
		} catch (ClassNotFoundException cnf) {
			m_logger.error(m_msgUtil.getMessage("CTGCP0012E"));
			throw new TADFDCDBException(cnf);
		} catch (SQLException sqle) {
			String errorMessage = m_msgUtil.getMessage("CTGCP0013E");
			m_logger.error(errorMessage);
			throw new TADFDCDBException(errorMessage, sqle);
		} catch (Exception e) {
			m_logger.error(e);
			throw new TADFDCDBException(e);
		}
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
	}

	/****
	 * This method is to check whether connected to the database or not.
	 * 
	 */
	@Override
	public boolean isConnected() {
		return m_isConnected;
	}

	@Override
	public Connection getConnection() throws TADFDCDBException {
		// This is null before connect() and after disConnect(), and no connection check is made
		// here.
		return m_dbConnection;
	}

	/**
	 * This method is used to disconnect db connection from database. It closes
	 * the opened resources with the connection.
	 * 
	 * 
	 * @throws TADFDCDBException
	 */
	@Override
	public void disConnect() throws TADFDCDBException {
		String methodName = m_className + "::disConnect";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
		// Calling this when not connected does nothing, so repeated calls are harmless.
		if (!isConnected()) {// not connected now, so just return
			return;
		}
		try {
			m_logger.debug(m_msgUtil.getMessage("MSG_RELEASING_RESOURCES") + ": " + methodName);
			// The flag and the reference are cleared only after close() succeeds. If close()
			// throws, the object still reports itself as connected.
			if (m_dbConnection != null) {
				m_dbConnection.close();
				m_dbConnection = null;
				m_isConnected = false;
			}
		} catch (SQLException sqle) {
			m_logger.error(sqle);
			throw new TADFDCDBException(sqle);
		}
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
	}

	/**
	 * This method is used to get reconnect to the database once connection
	 * lost.
	 * 
	 * @throws TADFDCDBException
	 */
	@Override
	public void reConnect() throws TADFDCDBException {
		String methodName = m_className + "::reConnect";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
		// disConnect() must run first, because connect() returns at once while the connected flag
		// is still true. If disConnect() throws, no new connection is attempted.
		this.disConnect();
		this.connect();
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
	}

	@Override
	public IDBConfiguration getDBConfiguration() throws TADFDCDBException {
		return m_dbConfig;
	}

	@Override
	public void setDBConfiguration(IDBConfiguration dbConfig) throws TADFDCDBException {
		// The new configuration is used only by the next real connect(). A null value makes
		// connect() fail with CTGCP0024E.
		m_dbConfig = dbConfig;
	}

	/**
	 * This method is used to execute SQL based on the given <code>query</code>.
	 * 
	 * @param query
	 *            A <code>String</code> containing the SQL query to be executed.
	 * @throws TADFDCDBException
	 */
	@Override
	public void execute(String query) throws TADFDCDBException {
		String methodName = m_className + "::execute";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
		// A null or empty query is rejected before any connection use.
		if (query == null || query.equals("")) {
			m_logger.debug(m_msgUtil.getMessage("CTGCP0014E"));
			throw new TADFDCDBException(m_msgUtil.getMessage("CTGCP0014E"));
		}
		Statement stmt = null;
		try {
			// Callers must connect first, because this method does not run validateDBConnection.
			stmt = m_dbConnection.createStatement();
			m_logger.debug(m_msgUtil.getMessage("MSG_EXECUTING_QUERY") + ": " + query);
			stmt.execute(query);
			m_logger.debug(m_msgUtil.getMessage("CTGCP0004I"));
		} catch (SQLException sqle) {
			throw new TADFDCDBException((this.getErrorMessage(sqle)), sqle);
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException se) {
					m_logger.debug(m_msgUtil.getMessage("CTGCP0016E"));
				}
			}
		}
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
	}

	/**
	 * This method is a helper method to get the Number of Rows in ResultSet
	 * 
	 * @param rSet
	 *            A <code>ResultSet</code>.
	 * @throws TADFDCDBException
	 */
	public static int getRowCount(ResultSet rSet) throws TADFDCDBException {
		if (rSet == null) {
			return 0;
		}
		int count = 0;
		try {
			// This needs a scrollable result set, and a forward-only one makes last() throw, which
			// is wrapped and rethrown. For 3 rows, last() lands on row 3 and getRow() gives 3. For
			// no rows, getRow() gives 0.
			rSet.last();
			count = rSet.getRow();
			// This rewinds to before the first row so the caller can iterate from the start after
			// counting.
			rSet.beforeFirst();
		} catch (SQLException sqle) {
			throw new TADFDCDBException(sqle);
		}
		return count;
	}

	/**
	 * This method is used to execute the query based on the given
	 * <code>query</code>. The <code>SELECT</code> statements will be executed
	 * and results from the <code>SELECT</code> statements will be stored in a
	 * <code>DefaultQueryResult</code>.
	 * 
	 * @param query
	 *            A <code>String</code> containing the SQL query to be executed.
	 * @return IQueryResult A <code>IQueryResult</code> having the results.
	 * @throws TADFDCDBException
	 *             thrown when invalid data is set.
	 */
	@Override
	public IQueryResult executeQueryGetResult(String query) throws TADFDCDBException {
		String methodName = m_className + "::executeQueryGetResult";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
		// check for a valid query
		if (query == null || query.equals("")) {
			m_logger.error(m_msgUtil.getMessage("CTGCP0014E"));
			throw new TADFDCDBException(m_msgUtil.getMessage("CTGCP0014E"));
		}
		validateDBConnection();
		PreparedStatement dbStatement = null;
		ResultSet resultSet = null;
		try {
			if (getConnection() != null) {
				m_logger.debug(m_msgUtil.getMessage("MSG_EXECUTING_QUERY") + ": " + query);
				// Preparing to execute the SQL query.
				dbStatement = m_dbConnection.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
				// Storing the query result.
				resultSet = dbStatement.executeQuery();
				m_logger.debug(m_msgUtil.getMessage("CTGCP0004I"));
				int count = getRowCount(resultSet);
				// A query with no rows returns null rather than an empty result, and so does a
				// null connection. Callers must check for null.
				if (count > 0) {
					Map<String, Object> args = new Hashtable<String, Object>();
					// Hashtable rejects null values, so the Logger entry given to the constructor
					// must be non-null for this put to succeed.
					args.put("Logger", m_logger);
					// On this path the statement and result set are handed to DefaultQueryResult
					// and are not closed here.
					DefaultQueryResult defaultQueryResult = new DefaultQueryResult(query, resultSet, dbStatement, args);
					return defaultQueryResult;
				} // count
				closeResources(resultSet, dbStatement);
			} // if conn not null
		} catch (SQLException sqle) {
			m_logger.error(m_msgUtil.getMessage("CTGCP0015E"), sqle);
			closeResources(resultSet, dbStatement);
			throw new TADFDCDBException(sqle);
		} catch (Exception e) {
			// Other failures also close the result set and statement before being
			// rethrown.
			m_logger.error(m_msgUtil.getMessage("CTGCP0015E"), e);
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (SQLException sqle) {
					m_logger.debug(m_msgUtil.getMessage("CTGCP0017E"), e);
				}
			}
			if (dbStatement != null) {
				try {
					dbStatement.close();
				} catch (SQLException sqle) {
					m_logger.debug(m_msgUtil.getMessage("CTGCP0016E"), e);
				}
			}
			throw new TADFDCDBException(e);
		}
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
		return null;
	}

	/**
	 * This method is used to execute the query based on the given
	 * <code>query</code>. The <code>SELECT</code> statements will be executed
	 * and results from the <code>SELECT</code> statements will be stored in a
	 * <code>DefaultQueryResult</code>.
	 * 
	 * @param query
	 *            A <code>String</code> containing the SQL query to be executed.
	 * @param clauseValues
	 *            the values bound to the query parameters, in order.
	 * @return IQueryResult A <code>IQueryResult</code> having the results.
	 * @throws TADFDCDBException
	 *             thrown when invalid data is set.
	 */
	@Override
	public IQueryResult executeQueryGetResult(String query, List<String> clauseValues) throws TADFDCDBException {
		String methodName = m_className + "::executeQueryGetResult" + "(String query, List<String>clauseValues)";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
		if (query == null || query.equals("")) {
			m_logger.error(m_msgUtil.getMessage("CTGCP0014E"));
			throw new TADFDCDBException(m_msgUtil.getMessage("CTGCP0014E"));
		}
		validateDBConnection();
		PreparedStatement dbStatement = null;
		ResultSet resultSet = null;
		try {
			if (getConnection() != null) {
				m_logger.debug(m_msgUtil.getMessage("MSG_EXECUTING_QUERY") + ": " + query);
				dbStatement = m_dbConnection.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
				// JDBC parameters are numbered from 1 and the list from 0, so clauseValues.get(0)
				// binds to the first "?". clauseValues must be non-null and hold one value per
				// placeholder.
				for (int parameterIndex = 1; parameterIndex <= clauseValues.size(); parameterIndex++) {
					dbStatement.setString(parameterIndex, clauseValues.get(parameterIndex - 1));
				} // for
				resultSet = dbStatement.executeQuery();
				m_logger.debug(m_msgUtil.getMessage("CTGCP0004I"));
				int count = getRowCount(resultSet);
				if (count > 0) {
					Map<String, Object> args = new Hashtable<String, Object>();
					args.put("Logger", m_logger);
					DefaultQueryResult defaultQueryResult = new DefaultQueryResult(query, resultSet, dbStatement, args);
					return defaultQueryResult;
				} // count
				closeResources(resultSet, dbStatement);
			} // if conn not null
		} catch (SQLException sqle) {
			m_logger.error(m_msgUtil.getMessage("CTGCP0015E"), sqle);
			closeResources(resultSet, dbStatement);
			throw new TADFDCDBException(sqle);
		} catch (Exception e) {
			m_logger.error(m_msgUtil.getMessage("CTGCP0015E"), e);
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (SQLException sqle) {
					m_logger.debug(m_msgUtil.getMessage("CTGCP0017E"), e);
				}
			}
			if (dbStatement != null) {
				try {
					dbStatement.close();
				} catch (SQLException sqle) {
					m_logger.debug(m_msgUtil.getMessage("CTGCP0016E"), e);
				}
			}
			throw new TADFDCDBException(e);
		}
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
		return null;
	}

	/**
	 * This method is used to execute the update SQL based on the given
	 * <code>query</code> with the given parameter values.
	 * 
	 * @param query
	 *            A <code>String</code> containing the SQL query to be executed.
	 * @param clauseValues
	 *            the values bound to the query parameters, in order.
	 * @return the number of rows affected.
	 * @throws TADFDCDBException
	 *             thrown when invalid data is set.
	 */
	@Override
	public int executeUpdateGetResult(String query, List<String> clauseValues) throws TADFDCDBException {
		int updateCount = 0;
		String methodName = m_className + "::executeUpdateGetResult" + "(String query, List<String>clauseValues)";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
		if (query == null || query.equals("")) {
			m_logger.error(m_msgUtil.getMessage("CTGCP0014E"));
			throw new TADFDCDBException(m_msgUtil.getMessage("CTGCP0014E"));
		}
		validateDBConnection();
		PreparedStatement dbStatement = null;
		try {
			if (getConnection() != null) {
				m_logger.debug(m_msgUtil.getMessage("MSG_EXECUTING_QUERY") + ": " + query);
				dbStatement = m_dbConnection.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
				// The binding here is the same as in executeQueryGetResult: list index i goes to
				// parameter i + 1, and clauseValues must be non-null.
				for (int parameterIndex = 1; parameterIndex <= clauseValues.size(); parameterIndex++) {
					dbStatement.setString(parameterIndex, clauseValues.get(parameterIndex - 1));
				} // for
				// The returned count is the driver's affected-row count for the statement.
				updateCount = dbStatement.executeUpdate();
				m_logger.debug("No Of records deleted are " + updateCount);
				m_logger.debug(m_msgUtil.getMessage("CTGCP0004I"));
				return updateCount;
			} // if conn not null
		} catch (SQLException sqle) {
			m_logger.error(m_msgUtil.getMessage("CTGCP0015E"), sqle);
			throw new TADFDCDBException(sqle);
		} catch (Exception e) {
			m_logger.error(m_msgUtil.getMessage("CTGCP0015E"), e);
			if (dbStatement != null) {
				try {
					dbStatement.close();
				} catch (SQLException sqle) {
					m_logger.debug(m_msgUtil.getMessage("CTGCP0016E"), e);
				}
			}
			throw new TADFDCDBException(e);

		} finally {
			if (dbStatement != null) {
				try {
					dbStatement.close();
				} catch (SQLException sqle) {
					m_logger.debug(m_msgUtil.getMessage("CTGCP0016E"));
				}
			}
		}
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
		return updateCount;
	}

	/**
	 * This method is used to execute the Update SQL based on the given
	 * <code>query</code>. This method can be used to update <code>INSERT</code>,
	 * <code>DELETE</code>, <code>UPDATE</code> SQL statements.
	 * 
	 * @param query
	 *            A <code>String</code> containing the SQL query to be executed.
	 * @throws TADFDCDBException
	 */
	@Override
	public void executeUpdate(String query) throws TADFDCDBException {
		String methodName = m_className + "::executeUpdate";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
		if (query == null || query.equals("")) {
			m_logger.debug(m_msgUtil.getMessage("CTGCP0014E"));
			throw new TADFDCDBException(m_msgUtil.getMessage("CTGCP0014E"));
		}
		validateDBConnection();
		PreparedStatement dbStatement = null;
		try {
			dbStatement = m_dbConnection.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);

			m_logger.debug(m_msgUtil.getMessage("MSG_EXECUTING_QUERY") + ": " + query);
			dbStatement.executeUpdate();
			m_logger.debug(m_msgUtil.getMessage("CTGCP0004I"));

		} catch (SQLException sqle) {
			m_logger.error(m_msgUtil.getMessage("CTGCP0015E"), sqle);
			throw new TADFDCDBException(sqle);
		} catch (Exception e) {
			m_logger.error(m_msgUtil.getMessage("CTGCP0015E"), e);
			throw new TADFDCDBException(e);
		} finally {
			if (dbStatement != null) {
				try {
					dbStatement.close();
				} catch (SQLException sqle) {
					m_logger.debug(m_msgUtil.getMessage("CTGCP0016E"));
				}
			}
		}
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
	}

	/**
	 * This method is used to execute the Update SQL based on the given
	 * <code>query</code>. This method can be used to update <code>INSERT</code>,
	 * <code>DELETE</code>, <code>UPDATE</code> SQL statements. A value of
	 * "null" (any case) is bound as SQL NULL.
	 * 
	 * @param query
	 *            A <code>String</code> containing the SQL query to be executed.
	 * @throws TADFDCDBException
	 */
	@Override
	public void executeUpdate(String query, List<String> clauseValues) throws TADFDCDBException {
		String methodName = m_className + "::executeUpdate";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
		if (query == null || query.equals("")) {
			m_logger.debug(m_msgUtil.getMessage("CTGCP0014E"));
			throw new TADFDCDBException(m_msgUtil.getMessage("CTGCP0014E"));
		}
		validateDBConnection();
		PreparedStatement dbStatement = null;
		try {
			dbStatement = m_dbConnection.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);

			m_logger.debug(m_msgUtil.getMessage("MSG_EXECUTING_QUERY") + ": " + query);
			for (int parameterIndex = 1; parameterIndex <= clauseValues.size(); parameterIndex++) {
				String data = clauseValues.get(parameterIndex - 1);
				// A list element that is itself null fails on this call and comes back wrapped as
				// TADFDCDBException. To store SQL NULL, pass the text "null" in any case, so
				// ["abc", "NULL"] binds ?1 to 'abc' and ?2 to NULL. A column can therefore never
				// be given the literal text "null" through this method.
				if (data.equalsIgnoreCase("null")) {
					// The value 12 is java.sql.Types.VARCHAR.
					dbStatement.setNull(parameterIndex, 12);// JDBC type VARCHAR
				} else
					dbStatement.setString(parameterIndex, data);
			}
			dbStatement.executeUpdate();
			m_logger.debug(m_msgUtil.getMessage("CTGCP0004I"));

		} catch (SQLException sqle) {
			m_logger.error(m_msgUtil.getMessage("CTGCP0015E"), sqle);
			throw new TADFDCDBException(sqle);
		} catch (Exception e) {
			m_logger.error(m_msgUtil.getMessage("CTGCP0015E"), e);
			throw new TADFDCDBException(e);
		} finally {
			if (dbStatement != null) {
				try {
					dbStatement.close();
				} catch (SQLException sqle) {
					m_logger.debug(m_msgUtil.getMessage("CTGCP0016E"));
				}
			}
		}
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
	}


	/**
	 * This method is used to execute the Store Procedure based on the given
	 * <code>sql</code>.
	 * 
	 * @param sql
	 *            A <code>String</code> containing the Stored Procedure to be
	 *            executed.
	 * @throws TADFDCDBException
	 */
	@Override
	public void executeStoredProcedure(String sql) throws TADFDCDBException {
		String methodName = m_className + "::executeUpdate";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
		if (sql == null || sql.equals("")) {
			m_logger.debug(m_msgUtil.getMessage("CTGCP0014E"));
			throw new TADFDCDBException(m_msgUtil.getMessage("CTGCP0014E"));
		}
		validateDBConnection();
		CallableStatement stmt = null;
		boolean executed = false;
		try {
			// The braces turn the text into a JDBC escape call, so callers pass only the inner
			// part, for example "call PROC(1)", which is sent as "{ call PROC(1) }".
			stmt = m_dbConnection.prepareCall("{ " + sql + " }");
			// execute() returns true only when the first result is a ResultSet. A procedure that
			// returns none still succeeds here, just without the success message.
			executed = stmt.execute();
			if (executed) {
				m_logger.debug(m_msgUtil.getMessage("CTGCP0005I"));
			}
		} catch (SQLException sqle) {
			m_logger.debug(m_msgUtil.getMessage("CTGCP0018E"), sqle);
			throw new TADFDCDBException(sqle);
		} catch (Exception e) {
			m_logger.debug(m_msgUtil.getMessage("CTGCP0018E"), e);
			throw new TADFDCDBException(e);
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException sqle) {
					m_logger.debug(m_msgUtil.getMessage("CTGCP0016E"));
				}
			}
		}
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
	}

	private void closeResources(ResultSet resultSet, Statement dbStatement) {
		if (resultSet != null) {
			try {
				resultSet.close();
			} catch (SQLException sqle) {
				m_logger.debug(m_msgUtil.getMessage("CTGCP0017E"));
			}
		}
		if (dbStatement != null) {
			try {
				dbStatement.close();
			} catch (SQLException sqle) {
				m_logger.debug(m_msgUtil.getMessage("CTGCP0016E"));
			}
		}
	}

	private void validateDBConnection() throws TADFDCDBException {
		String methodName = m_className + "::validateDBConnection";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
		// Both the reference and the flag are checked, so a connection obtained through
		// getConnection() alone never passes as connected.
		if (m_dbConnection == null || isConnected() == false) {
			m_logger.debug(m_msgUtil.getMessage("CTGCP0019E"));
			throw new TADFDCDBException("CTGCP0019E");
		}
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
	}

	/**
	 * This method is used to return the current auto commit status of DB
	 * Connection.
	 * 
	 * @return auto commit status.
	 * @throws TADFDCDBException
	 */
	@Override
	public boolean getAutoCommit() throws TADFDCDBException {
		String methodName = m_className + "::getAutoCommit";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
		// The auto-commit, commit and rollback methods all require an open connection, and they
		// fail with CTGCP0019E before reaching JDBC when there is none.
		validateDBConnection();
		try {
			m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + methodName);
			return m_dbConnection.getAutoCommit();
		} catch (SQLException e) {
			m_logger.debug(m_msgUtil.getMessage("CTGCP0020E"));
			throw new TADFDCDBException("CTGCP0020E", e);
		}
	}

	/**
	 * This method is used to set the auto commit status of DB Connection.
	 * 
	 * @param autoCommit
	 *            auto commit status.
	 * @throws TADFDCDBException
	 */
	@Override
	public void setAutoCommit(boolean autoCommit) throws TADFDCDBException {
		String methodName = m_className + "::setAutoCommit";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
		validateDBConnection();
		try {
			m_dbConnection.setAutoCommit(autoCommit);
		} catch (SQLException e) {
			m_logger.debug(m_msgUtil.getMessage("CTGCP0021E"));
			throw new TADFDCDBException("CTGCP0021E", e);
		}
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
	}

	/**
	 * Method is used to commit the SQL statements executed.
	 * 
	 * @throws TADFDCDBException
	 */
	@Override
	public void commit() throws TADFDCDBException {
		String methodName = m_className + "::commit";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
		validateDBConnection();
		try {
			m_dbConnection.commit();
		} catch (SQLException e) {
			m_logger.debug(m_msgUtil.getMessage("CTGCP0022E"));
			throw new TADFDCDBException("CTGCP0022E", e);
		}
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
	}

	/**
	 * Method is used to roll back the SQL statements executed.
	 * 
	 * @throws TADFDCDBException
	 * 
	 */
	@Override
	public void rollback() throws TADFDCDBException {
		String methodName = m_className + "::rollback";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
		validateDBConnection();
		try {
			m_dbConnection.rollback();
		} catch (SQLException e) {
			m_logger.debug(m_msgUtil.getMessage("CTGCP0023E"));
			throw new TADFDCDBException("CTGCP0023E", e);
		}
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
	}

	@Override
	public IDBAccess getCopy() throws TADfDCConfigurationException, TADFDCDBException {
		// The copy gets the same configuration and args objects, starts disconnected, and must be
		// connected by the caller. Its pool size is derived from the same PoolSize entry.
		return new TADFDCDatabase(m_dbConfig, m_args);
	}

	/**
	 * Method is used to return an instance of TADFDCDBAccessPool. If the
	 * instance does not exist, it will be created
	 * 
	 * @return <code>IDBAccessPool</code>.
	 * @throws TADFDCDBException
	 */
	@Override
	public synchronized IDBAccessPool getDBAccessPool() throws TADFDCDBException {
		// The pool is created lazily, once per instance, with the pool size fixed at construction.
		// The method is synchronized so concurrent first calls share one pool.
		if (m_dbAccessPool == null) {
			m_dbAccessPool = new TADFDCDBAccessPool(this, m_poolSize);
		}
		return m_dbAccessPool;
	}

	/**
	 * Subclasses may override this to build text from the SQLException. execute() still attaches
	 * the exception as the cause.
	 */
	protected String getErrorMessage(SQLException sqle) {
		// Always returns the generic query failure message
		String errorMessage = m_msgUtil.getMessage("CTGCP0015E");

		return errorMessage;
	}
}
