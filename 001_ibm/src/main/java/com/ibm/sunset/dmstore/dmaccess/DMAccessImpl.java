/*
 * Keeps a fixed-size pool of JDBC connections behind a single per-JVM instance and runs SQL on
 * them. getInstance builds the instance, and its init reads DMStoreConfig settings, loads the
 * driver class and opens every pooled connection up front. Each execute method borrows a
 * connection in one of two ways. Without a consumer it uses getConnection, which marks an idle
 * entry in use, and a finally block frees it again. With a consumer it uses getAttachedConnection,
 * which pins one connection to that consumer with autocommit off until the caller runs commit or
 * rollBack and then detachConnection. Both borrowing paths first check whether the data source
 * configuration changed, and if so they close and rebuild the whole pool.
 */
package com.ibm.sunset.dmstore.dmaccess;

import com.ibm.sunset.analytics.server.misc.Clause;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.sunset.dmstore.api.DMStore;
import com.ibm.sunset.dmstore.config.DMStoreConfig;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.TADfDCDBException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class DMAccessImpl implements IDMAccess {
	public static final String DMACCESS = "DMAccess";

	/**
	 * Serves both as the default pool size and as the upper limit; initConfiguration rejects any
	 * configured size above it.
	 */
	protected static final int MAX_DB_CONNECTIONS = 10;
	private static TADfDCLogger Log = (TADfDCLogger) DMStore.getLogger();

	protected String m_dbDriver;
	protected String m_dbHostName;
	protected String m_dbHostIPAddress;
	protected String m_dbName;
	protected int m_dbPort;
	protected String m_dbSchema;
	protected String m_dbUserName;
	protected String m_dbPasswd;
	/**
	 * Kept so that updateDMAccessIfDataSourceModified can ask it on every borrow whether the data
	 * source settings changed.
	 */
	private DMStoreConfig dmConfig;

	/**
	 * initConnections fills the pool with exactly m_maxConnections entries, or leaves it empty if
	 * any open fails; destroy sets it to null until init replaces it.
	 */
	protected Vector<DMDBConnection> m_dbConns = null;
	protected int m_maxConnections;
	/**
	 * Maps each consumer to its pinned connection. init creates a fresh Hashtable, but destroy
	 * only proceeds when this map is empty, so a rebuild drops no pins.
	 */
	protected Map<Object, DMDBConnection> m_PinnedConnectionsMap;

	/**
	 * Created lazily under the class lock in getInstance and reused for the life of the JVM.
	 */
	private static DMAccessImpl m_dmAccess = null;

	/**
	 * Class.forName loads and initialises the driver class named by JDBC_Driver, so that a driver
	 * which registers itself in its static initialiser becomes known to DriverManager. It must run
	 * after initConfiguration has set m_dbDriver.
	 */
	protected void loadDBDriver() throws TADfDCDBException {
		Log.debug(DMAccessImpl.class, "Loading database driver...");
		try {
			Class.forName(m_dbDriver);
		} catch (ClassNotFoundException e) {
			Log.fatal(DMAccessImpl.class, AnalyticsInternationalization.displayValue("CTGCP0183E"), e);
			TADfDCDBException te = new TADfDCDBException("CTGCP0183E", AnalyticsInternationalization.displayValue("CTGCP0183E"), e);
			throw te;
		}
	}
	
	/**
	 * Gets the count of rows in the resultset.
	 * @param resultSet may be null
	 * @return the number of rows in the resultSet or -1 if resultSet is null.
	 * @throws Exception Any exception while getting a count of rows
	 */
	public static int getRowCount(ResultSet resultSet) throws Exception{
	    Log.debug(DMAccessImpl.class, "Getting count of rows in the result set...");
		
		int count = -1;
		try{
			if(resultSet != null){
				// Jumps to the last row, reads its row number as the count, then rewinds so the
				// caller can still iterate from the start. This needs a scrollable result set such
				// as the ones the query methods create. Example: with 3 rows, last() lands on row
				// 3 and getRow gives 3. With no rows, getRow reports 0.
				resultSet.last();
				count = resultSet.getRow();
				resultSet.beforeFirst();
			}
		}catch(SQLException e){
			throw e;
		}		
		
		return count;		
	}

	/**
	 * Initializes with the DMStore configuration.
	 * @throws TADfDCConfigurationException Invalid database configuration.
	 */
	private void initConfiguration() throws TADfDCConfigurationException {
		Log.debug(DMAccessImpl.class, "Initializing...");

		// Each setting falls back to a built-in default when it is absent, for example port 50000
		// and a pool size of MAX_DB_CONNECTIONS.
		dmConfig = DMStoreConfig.getInstance();
		m_dbHostName = dmConfig.getStringProperty("HOSTNAME", "localhost");
		m_dbPort = dmConfig.getIntegerProperty("Port", 50000);
		m_dbName = dmConfig.getStringProperty("Name", "TADFDCDB");
		m_dbSchema = dmConfig.getStringProperty("Schema", "TADFDC");
		m_dbUserName = dmConfig.getStringProperty("Username", "db2inst1");
		m_dbPasswd = dmConfig.getStringProperty("Password", "db2inst1");
		m_dbDriver = dmConfig.getStringProperty("JDBC_Driver", "com.ibm.db2.jcc.DB2Driver");
		m_maxConnections = dmConfig.getIntegerProperty("dmstore.maxdbconnections", MAX_DB_CONNECTIONS);

		Map<String, Object> data = new HashMap<String, Object>();
		String params[] = { Integer.toString(m_maxConnections) };
		data.put("messageParams", params);

		// Only pool sizes from 1 to 10 pass, and the rejected value goes into the message
		// parameters. For example, 0 gives CTGCP0181E and 12 gives CTGCP0182E.
		if (m_maxConnections <= 0) {
			throw new TADfDCConfigurationException("CTGCP0181E", AnalyticsInternationalization.displayValue("CTGCP0181E", params), data);
		} else if (m_maxConnections > MAX_DB_CONNECTIONS) {
			throw new TADfDCConfigurationException("CTGCP0182E", AnalyticsInternationalization.displayValue("CTGCP0182E", params), data);
		}

		// A new, empty Vector on every init, so a rebuild does not keep entries from the previous
		// pool.
		m_dbConns = new Vector<DMDBConnection>(m_maxConnections);
	}

	/**
	 * Initializes multiple connections to Database.
	 * @throws TADfDCDBException Failed to get connection to Database.
	 */
	private void initConnections() throws TADfDCDBException {
		// Checks the settings the URL and login need before any connection is attempted.
		if (m_dbHostName == null || m_dbName == null || m_dbPort <= 0 || m_dbUserName == null || m_dbPasswd == null) {
			Log.error(DMAccessImpl.class, AnalyticsInternationalization.displayValue("CTGCP0171E"));
			throw new TADfDCDBException("CTGCP0171E", AnalyticsInternationalization.displayValue("CTGCP0171E"));
		}

		// Host, port, upper-cased name and upper-cased schema form the URL. For example, host
		// localhost, port 50000, name tadfdcdb and schema tadfdc give
		// //localhost:50000/TADFDCDB:currentSchema=TADFDC; after the scheme prefix.
		final String dbUrl = "jdbc:db2://" + m_dbHostName + ":" + Integer.toString(m_dbPort) + "/" + m_dbName.toUpperCase() + ":currentSchema=" + m_dbSchema.toUpperCase() + ";";

		Log.debug(DMAccessImpl.class, "Initializing connections with: " + dbUrl);

		// Opens every pooled connection eagerly, so later borrows only reconnect entries that stop
		// being valid.
		for (int i = 0; i < m_maxConnections; i++) {
			Connection conn;
			try {
				conn = DriverManager.getConnection(dbUrl, m_dbUserName, m_dbPasswd);
				DMDBConnection dmDBConn = new DMDBConnection(conn);
				m_dbConns.add(dmDBConn);
			} catch (SQLException e) {
				// All-or-nothing: if one open fails, the connections opened so far are closed
				// before the exception is thrown.
				for (DMDBConnection opened : m_dbConns) {
					try {
						opened.getConnection().close();
					} catch (SQLException ce) {
						// Ignore
					}
				}
				m_dbConns.clear(); //Unless all connections are successfully established, throws and leaves the dmaccess connections empty.
				Log.error(DMAccessImpl.class, AnalyticsInternationalization.displayValue("CTGCP0171E"));
				throw new TADfDCDBException("CTGCP0171E", AnalyticsInternationalization.displayValue("CTGCP0171E"), e);
			}
		}
	}

	/**
	 * Constructor starts after priming the connections & other configurations.
	 * @throws TADfDCConfigurationException Failed to load DB configurations.
	 * @throws TADfDCDBException Failed to get connection to Database.
	 */
	private DMAccessImpl() throws TADfDCConfigurationException, TADfDCDBException {
		// Private, so instances come only from getInstance; a failure here leaves the singleton
		// unset.
		Log.debug(DMAccessImpl.class, "Constructing...");
		// Initialize any configuration params
		init();
	}

	/**
	 * Initializes configurations and DB connections.
	 * @throws TADfDCConfigurationException Failed to load DB configurations.
	 * @throws TADfDCDBException Failed to get connection to Database.
	 */
	private void init() throws TADfDCConfigurationException, TADfDCDBException {
		Log.debug(DMAccessImpl.class, "_BEGIN init()...");
		// Order matters: configuration supplies the driver name and the URL parts, the driver must
		// be loaded before DriverManager is asked for connections, and the connections come last.
		m_PinnedConnectionsMap = new Hashtable<Object, DMDBConnection>();
		initConfiguration();
		loadDBDriver();
		// Connect toDB
		initConnections();
		Log.debug(DMAccessImpl.class, "_END init()...");
	}

	/**
	 * Singleton factory method to return one instance per JVM.
	 * @return an instance of this class.
	 * @throws TADfDCConfigurationException Failed to load DB configurations.
	 * @throws TADfDCDBException Failed to get connection to Database.
	 */
	public synchronized static DMAccessImpl getInstance() throws TADfDCConfigurationException, TADfDCDBException {
		Log.debug(DMAccessImpl.class, "Getting an instance...");
		// Because the method is synchronized and static, concurrent first calls construct only one
		// instance. If construction throws, the field stays null and the next call tries again.
		if (m_dmAccess != null)
			return m_dmAccess;
		m_dmAccess = new DMAccessImpl();
		return m_dmAccess;
	}

	@Override
	public String getDatabaseDriver() {
		return m_dbDriver;
	}

	@Override
	public String getHostName() {
		return m_dbHostName;
	}

	@Override
	public String getName() {
		return m_dbName;
	}

	@Override
	public int getPort() {
		return m_dbPort;
	}

	@Override
	public String getSchema() {
		return m_dbSchema;
	}

	@Override
	public String getUser() {
		return m_dbUserName;
	}

	/**
	 * This will execute any SQL statement and DOES NOT return any resultSet.
	 */
	@Override
	public boolean executeSQLStatement(String sqlStmt) throws TADfDCDBException {
		Log.debug(DMAccessImpl.class, "Executing SQL statement: " + sqlStmt);

		// The connection is borrowed before the SQL text is checked, so the null-SQL branch below
		// has to release it before it throws.
		DMDBConnection dbConn = getConnection();

		Map<String, Object> data = new HashMap<String, Object>();
		String params[] = { sqlStmt };
		data.put("messageParams", params);

		if (dbConn == null) {
			Log.error(DMAccessImpl.class, AnalyticsInternationalization.displayValue("CTGCP0171E"));
			throw new TADfDCDBException("CTGCP0171E", AnalyticsInternationalization.displayValue("CTGCP0171E"));
		}

		Connection conn = dbConn.getConnection();

		if (sqlStmt == null) {
			dbConn.setInUse(false);
			Log.error(DMAccessImpl.class, AnalyticsInternationalization.displayValue("CTGCP0185E", params));
			throw new TADfDCDBException("CTGCP0185E", AnalyticsInternationalization.displayValue("CTGCP0185E", params), data);
		}

		boolean ret = false;
		Statement stmt = null;

		if (dbConn != null) {
			try {
				stmt = conn.createStatement();
				// Returns true when the first result is a ResultSet. That result is not read and
				// goes away when the statement is closed.
				ret = stmt.execute(sqlStmt);
			} catch (SQLException e) {
				Log.error(DMAccessImpl.class, AnalyticsInternationalization.displayValue("CTGCP0184E", params), e);
				throw new TADfDCDBException("CTGCP0184E", AnalyticsInternationalization.displayValue("CTGCP0184E", params), e, data);
			} finally {
				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException fException) {
						// Ignore
					}
				}
				// Mark it as not in use and de-queue the connection
				dbConn.setInUse(false);
			}

		}
		return ret;
	}

	/**
	 * Gets a connection ready for executing a query.
	 * @return an idle connection, marked as in use
	 * @throws TADfDCDBException if all connections are in use or no connection could be established
	 */
	private synchronized DMDBConnection getConnection() throws TADfDCDBException {
		Log.debug(DMAccessImpl.class, "## Getting a connection...");
		DMDBConnection returnConn = null;
		boolean isDisconnected = false;
		int i = 0;
		// May close and rebuild the whole pool before the scan, if the configuration changed.
		updateDMAccessIfDataSourceModified();
		// Scans the entries in pool order and takes the first one that is not in use; in-use
		// entries are counted in i.
		for (DMDBConnection conn : m_dbConns) {
			if (conn.isInUse()) {
				i++;
				continue;
			}
			// Before using it - check if it is OK
			if (!conn.isValid()) {
				// Try to connect
				Connection dbCon;
				try {
					dbCon = reConnect();
					conn.setConnection(dbCon);
				} catch (TADfDCDBException we) {
					isDisconnected = true;
					continue;
				}
			}
			// Got a connection
			isDisconnected = false;
			// Mark it as in use and return the connection
			conn.setInUse(true);
			returnConn = conn;
			// Counts free entries after this one has been marked in use, for the debug log.
			Log.debug(getClass(), "## connection not in used " + (m_dbConns.size() - getInUseDbConnection()));
			Log.debug(DMAccessImpl.class, "## Got an idle connection.");
			break;
		}
		// We have a connection or not
		if (returnConn == null && i == m_dbConns.size()) {
			Log.error(DMAccessImpl.class, AnalyticsInternationalization.displayValue("CTGCP0172E"));
			throw new TADfDCDBException("CTGCP0172E", AnalyticsInternationalization.displayValue("CTGCP0172E"));
		}

		if (isDisconnected) {
			Log.error(DMAccessImpl.class, AnalyticsInternationalization.displayValue("CTGCP0171E"));
			throw new TADfDCDBException("CTGCP0171E", AnalyticsInternationalization.displayValue("CTGCP0171E"));
		}

		return returnConn;
	}

	/**
	 * This will execute a SQL statement that doesn't return a resultset.
	 */
	@Override
	public int executeUpdate(String sqlStmt) throws TADfDCDBException {
		// A null consumer means a pooled connection that is freed after the statement runs.
		return executeUpdate(sqlStmt, null);
	}

	/**
	 * This will execute a SQL statement that doesn't return a resultset.
	 */
	@Override
	public int executeUpdate(String sqlStmt, Object consumer) throws TADfDCDBException {
		Log.debug(DMAccessImpl.class, "Executing update statement: " + sqlStmt);

		DMDBConnection dbConn = null;
		Connection conn = null;

		// A consumer routes the statement onto its pinned connection, so the statement joins that
		// consumer's open transaction.
		if (consumer == null) {
			dbConn = getConnection();
		} else {
			dbConn = getAttachedConnection(consumer);
		}

		Map<String, Object> data = new HashMap<String, Object>();
		String params[] = { sqlStmt };
		data.put("messageParams", params);

		conn = dbConn.getConnection();

		// An attached connection stays held even on the error path, because the consumer still has
		// to commit or roll back and then detach it.
		if (sqlStmt == null) {
			if (!dbConn.isAttached()) {
				dbConn.setInUse(false);
			}
			Log.error(DMAccessImpl.class, AnalyticsInternationalization.displayValue("CTGCP0185E", params));
			throw new TADfDCDBException("CTGCP0185E", AnalyticsInternationalization.displayValue("CTGCP0185E", params), data);
		}

		Statement stmt = null;
		int nRows = -1;
		if (dbConn != null) {
			try {
				stmt = conn.createStatement();
				// Returns the affected-row count reported by the driver.
				nRows = stmt.executeUpdate(sqlStmt);
			} catch (SQLException e) {
				Log.error(DMAccessImpl.class, AnalyticsInternationalization.displayValue("CTGCP0184E", params), e);
				throw new TADfDCDBException("CTGCP0184E", AnalyticsInternationalization.displayValue("CTGCP0184E", params), data);
			} finally {
				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException e) {
						// Ignore
					}
				}
				// Mark it as not in use and de-queue the connection
				if (dbConn != null && !dbConn.isAttached()) {
					Log.debug(DMAccessImpl.class, "DMAccess: ### releasing connection...");
					dbConn.setInUse(false);
				}
			}

		}
		return nRows;
	}

	/**
	 * This will execute a prepared SQL statement that doesn't return a resultset.
	 */
	@Override
	public int executeUpdate(StringBuilder sqlStmt, String[] updateValues, String[] updateWhereClauseValues, Object consumer) throws TADfDCDBException {

		Log.debug(DMAccessImpl.class, "Executing update statement: " + sqlStmt);

		DMDBConnection dbConn = null;
		Connection conn = null;

		if (consumer == null) {
			dbConn = getConnection();
		} else {
			dbConn = getAttachedConnection(consumer);
		}

		Map<String, Object> data = new HashMap<String, Object>();
		String params[] = { sqlStmt == null ? null : sqlStmt.toString() };
		data.put("messageParams", params);

		conn = dbConn.getConnection();

		if (sqlStmt == null) {
			if (!dbConn.isAttached()) {
				dbConn.setInUse(false);
			}
			Log.error(DMAccessImpl.class, AnalyticsInternationalization.displayValue("CTGCP0185E", params));
			throw new TADfDCDBException("CTGCP0185E", AnalyticsInternationalization.displayValue("CTGCP0185E", params), data);
		}

		PreparedStatement dbStatement = null;
		int nRows = -1;
		if (dbConn != null) {
			try {
                dbStatement = conn.prepareStatement(sqlStmt.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
				// One running index binds all updateValues first, then all where-clause values, to
				// match the order of the placeholders. Each value is trimmed, and the text null in
				// any case becomes an SQL NULL. Example: updateValues {" a ", "NULL"} and where
				// values {"7"} bind ?1='a', ?2=NULL and ?3='7'.
				int index = 1;
				if (updateValues != null) {
					for (int i = 0; i < updateValues.length; i++) {
						String value = updateValues[i].trim();
						if (value.equalsIgnoreCase("null")) {
							dbStatement.setNull(index++, java.sql.Types.VARCHAR);
						} else {
							dbStatement.setString(index++, value);
						}
					}
				}

				if (updateWhereClauseValues != null) {
					for (int i = 0; i < updateWhereClauseValues.length; i++) {
						String value = updateWhereClauseValues[i].trim();
						if (value.equalsIgnoreCase("null")) {
							dbStatement.setNull(index++, java.sql.Types.VARCHAR);
						} else {
							dbStatement.setString(index++, value);
						}
					}
				}

				nRows = dbStatement.executeUpdate();
			} catch (SQLException e) {
				Log.error(DMAccessImpl.class, AnalyticsInternationalization.displayValue("CTGCP0184E", params), e);
				throw new TADfDCDBException("CTGCP0184E", AnalyticsInternationalization.displayValue("CTGCP0184E", params), data);
			} finally {
				if (dbStatement != null) {
					try {
						dbStatement.close();
					} catch (SQLException e) {
						// Ignore
					}
				}
				// Mark it as not in use and de-queue the connection
				if (dbConn != null && !dbConn.isAttached()) {
					Log.debug(DMAccessImpl.class, "DMAccess: ### releasing connection...");
					dbConn.setInUse(false);
				}
			}

		}
		return nRows;
	}

	
	/**
	 * Each pair k of allClauses and allSetcols becomes one UPDATE statement, and all of them run
	 * as a single batch in one transaction on a pooled connection.
	 */
	public synchronized int executeUpdateBatch(String tablename,ArrayList<ArrayList<Clause>> allClauses,ArrayList<ArrayList<String>> allSetcols) throws TADfDCDBException
	{
		Log.debug("DMAccess__BEGIN executeUpdateBatch()__");
		int returnVal = 0;
		// Returns 0 without touching the database when either list is null.
		if(allClauses ==null || allSetcols==null)
			return returnVal;
		DMDBConnection dbConn = null;
		Connection con = null;

		dbConn = getConnection();

		con = dbConn.getConnection();

		Map<String, Object> data = new HashMap<String, Object>();
		String params[] = { "" };
		data.put("messageParams", params);

		Statement statement = null;
		// The two lists must have the same length, since each set list is paired with the clause
		// list at the same position.
		if(allClauses.size()!=allSetcols.size())
		{
			Log.debug("DMAccess__Number of clauses and columns do not match");
			throw new TADfDCDBException("CTGCP0185E", AnalyticsInternationalization.displayValue("CTGCP0185E", params), data);		
		}
		boolean flag = true;
		try{
			// The current autocommit mode is saved so it can be restored afterwards. Autocommit is
			// turned off so that the whole batch commits or rolls back together.
			flag = con.getAutoCommit();
			con.setAutoCommit(false);
			statement = con.createStatement();
			Log.debug("DMAccess_number of clauses  "+allClauses.size());
			for(int k=0;k<allClauses.size();k++){
				ArrayList<Clause> clauses = allClauses.get(k);
				ArrayList<String> setcols = allSetcols .get(k);
				int i=0,j=0;
				// Entries in setcols are joined as written, so each one must be a complete
				// assignment. Every set list needs at least one entry, because the first is read
				// unconditionally.
				StringBuffer sqlstmtBuffer = new StringBuffer("update "+this.m_dbSchema+"."+tablename+" SET "+ setcols.get(i++));
				Log.debug("DMAccess_sql statements  "+sqlstmtBuffer);
				for (;i< setcols.size();i++)
				{
					sqlstmtBuffer.append(","+setcols.get(i));
				}
				Log.debug("DMAccess_sql statements  "+sqlstmtBuffer);
				StringBuffer whereclauseBuffer = new StringBuffer(" Where (");
				Log.debug("DMAccess_k=  "+k+" clauses size "+clauses.size());
				// Values within one clause are ORed together, clauses are ANDed, and values are
				// appended as written, so they must already be SQL literals. Example: sets
				// ["S='X'","N=2"] with clauses ID:[1,2] and T:['A'] give update SCHEMA.tbl SET
				// S='X',N=2 Where (ID=1 OR ID=2) AND (T='A').
				for( i=0;i<clauses.size();i++)
				{
					if(i>0)
						whereclauseBuffer.append(" AND (");
					String col = clauses.get(i).field ;
					Log.debug("DMAccess_i=  "+i+" col "+col);
					for( j=0;j<clauses.get(i).values.size();j++)
					{	
						Log.debug("DMAccess_j=  "+j+" whereclausebuffer "+whereclauseBuffer);
						if(j>0)
							whereclauseBuffer.append(" OR ");
						whereclauseBuffer.append(col+"="+clauses.get(i).values.get(j)) ;
					}
					whereclauseBuffer.append(")");
				}
				// An empty clause list adds no WHERE, so that statement updates every row of the
				// table.
				if(clauses.size()>0)
					sqlstmtBuffer.append(whereclauseBuffer.toString());
				Log.debug("DMAccess"+sqlstmtBuffer.toString());
				statement.addBatch(sqlstmtBuffer.toString());
				Log.debug("DMAccessDB : updateRecordSet : Successfully executed the update statement");
			}
			// The result is the number of statements in the batch, not the number of rows changed.
			// For example, three pairs give 3.
			returnVal = statement.executeBatch().length;
			con.commit(); 
			con.setAutoCommit(flag);
		}
		catch (SQLException e) {
			try {
				Log.debug("DMAccessDB : executeUpdateBatch : " + e.getMessage());
				// The batch is rolled back first. If the rollback itself fails, the error reported
				// is CTGCP0185E instead of CTGCP0184E.
				con.rollback();
				if (statement != null)
					statement.close();

			} catch (Exception e1) {

				Log.debug("DMAccessDB: Roll back failed. DB may be inconsistent");
				throw new TADfDCDBException("CTGCP0185E", AnalyticsInternationalization.displayValue("CTGCP0185E", params), data);
			}
			throw new TADfDCDBException("CTGCP0184E", AnalyticsInternationalization.displayValue("CTGCP0184E", params), e, data);

		}finally {
			if (statement != null){
				try{statement.close();} catch(SQLException e){}
			}
			// Restores the caller's autocommit mode on every path before the connection is freed.
			try{con.setAutoCommit(flag);} catch(SQLException e){}
			if (dbConn != null && ! dbConn.isAttached()) {
				Log.debug(DMAccessImpl.class, "DMAccess: ### releasing connection...");
				dbConn.setInUse(false);
			}
		}
		Log.debug("DMAccess__END executeUpdateBatch()__");
		return returnVal;
	}

	
	
	/**
	 * Inserts every row of coldata into the named table through one prepared statement, executed
	 * as a single batch and committed together.
	 */
	public synchronized int executeInsertBatch(String tablename,ArrayList<ArrayList<String>> coldata,ArrayList<String> setcols) throws TADfDCDBException
	{
		int returnVal = 0;
		Log.debug("DMAccess__BEGIN executeInsertBatch()__");

		Log.debug("DMAccess Number of rows to insert "+coldata.size());
		// Returns -1 without borrowing a connection when there are no rows or no columns.
		if(coldata.size()<1 || setcols.size()<1){
			Log.debug("DMAccessexecuteInsertBatch : Cardinality of coldata < cardinality of setcols");
			Log.debug("DMAccess__END insertRecordSet()__");
			return -1;
		}
		DMDBConnection dbConn = null;
		Connection con = null;

		dbConn = getConnection();				// Marks it as in use as well
		con = dbConn.getConnection();		
		PreparedStatement statement = null;
		int i=0,j=0;
		// Builds the column list with one placeholder per column. For example, setcols [ID,NAME]
		// give insert into SCHEMA.tbl (ID,NAME) Values(?,?).
		StringBuffer sqlstmtBuffer = new StringBuffer("insert into "+this.m_dbSchema+"."+tablename+" ("+ setcols.get(i++));
		for (;i< setcols.size();i++)
		{
			sqlstmtBuffer.append(","+setcols.get(i));
		}
		sqlstmtBuffer.append(") Values(?");
		for (i=1;i< setcols.size();i++)
		{
			sqlstmtBuffer.append(",?");
		}
		sqlstmtBuffer.append(")");
		Log.debug("DMAccess"+sqlstmtBuffer.toString());

		boolean flag = true;
		try{

			flag = con.getAutoCommit();
			statement = con.prepareStatement(sqlstmtBuffer.toString());
			con.setAutoCommit(false);
			j = coldata.size();
			for(i=0;i<j;i++)
			{
				ArrayList<String> currentRow = coldata.get(i);
				// A row whose size differs from the column count is skipped after a log line, and
				// the rest still run. Example: 3 rows with one short row insert 2 rows and return
				// 2.
				if(currentRow.size()!=setcols.size()){
					Log.debug("DMAccessNumber of columns did not match for row "+i+". Skipped.");
					continue;
				}
				for(int k=0;k<currentRow.size();k++)
					statement.setObject(k+1, currentRow.get(k));
				statement.addBatch();
			}	
			int[] retVals = statement.executeBatch();
			returnVal = retVals.length;
			Log.debug("DMAccess Number of rows inserted "+ returnVal);
			con.commit(); 
			con.setAutoCommit(flag);
			Log.debug("DMAccessDB : executeInsertBatch : Succesfully executed Prepared INSERT statement");
		}

		catch (Exception e){
			try{
				if (statement != null)
					statement.close();
				con.rollback(); 
			}

			catch (Exception e1){
				Map<String, Object> data = new HashMap<String, Object>();
				String params[] = { "" };
				data.put("messageParams", params);
				Log.debug("DMAccessDB: Roll back failed. DB may be inconsistent");
				Log.debug("DMAccessFatal Error in Batch Updates: DB may be incosistent");
				throw new TADfDCDBException("CTGCP0185E", AnalyticsInternationalization.displayValue("CTGCP0185E", params), data);
			}

			Log.debug("DMAccessFailed to execute INSERT SQL statement");
			Log.debug("DMAccessDB : executeInsertBatch : "+e.getMessage());
			throw new TADfDCDBException("CTGCP0184E", AnalyticsInternationalization.displayValue("CTGCP0184E"), e);
		}

		finally {
			if (statement != null){
				try{statement.close();} catch(SQLException e){}
			}
			try{con.setAutoCommit(flag);} catch(SQLException e){}
			if (dbConn != null && ! dbConn.isAttached()) {
				Log.debug(DMAccessImpl.class, "DMAccess: ### releasing connection...");
				dbConn.setInUse(false);
			}
		}
			Log.debug("DMAccess__END executeInsertBatch()__");
			return returnVal;
	}

	
	
	@Override
	public DMResultSet executeQueryGetResultSet(String query) throws TADfDCDBException {
		// Pooled variant: the connection is marked free as soon as the query returns.
		return executeQueryGetResultSet(query, null);
	}

	@Override
	public DMResultSet executeQueryGetResultSet(String query, Object consumer) throws TADfDCDBException {
		Log.debug(DMAccessImpl.class, "Executing query for result set: " + query);

		Map<String, Object> data = new HashMap<String, Object>();
		String params[] = { query };
		data.put("messageParams", params);

		// A null query is rejected before any connection is borrowed, so there is nothing to
		// release.
		if (query == null) {
			Log.error(DMAccessImpl.class, AnalyticsInternationalization.displayValue("CTGCP0185E", params));
			throw new TADfDCDBException("CTGCP0185E", AnalyticsInternationalization.displayValue("CTGCP0185E", params), data);
		}

		DMDBConnection dbConn = null;
		if (consumer == null) {
			dbConn = getConnection();
		} else {
			dbConn = getAttachedConnection(consumer);
		}

		if (dbConn == null) {
			Log.error(DMAccessImpl.class, AnalyticsInternationalization.displayValue("CTGCP0171E"));
			throw new TADfDCDBException("CTGCP0171E", AnalyticsInternationalization.displayValue("CTGCP0171E"));
		}

		Connection conn = dbConn.getConnection();

		PreparedStatement dbStatement = null;
		DMResultSet resultSet = null;
		try {
			
			Log.debug(DMAccessImpl.class, "Executing query: " + query);
			// A scroll-insensitive cursor lets getRowCount call last() and beforeFirst(). Holding
			// cursors over commit keeps the result open after a commit on an attached connection.
			dbStatement = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);

			ResultSet rs = dbStatement.executeQuery();
			// The statement stays open on success, because closing a statement also closes its
			// result set; DMResultSet receives the result together with the connection.
			resultSet = new DMResultSet(rs, dbConn);
		} catch (SQLException e) {
			Log.error(DMAccessImpl.class, AnalyticsInternationalization.displayValue("CTGCP0184E", params), e);
			if (dbStatement != null) {
				try {
					dbStatement.close();
					Log.debug(DMAccessImpl.class, "dbStatement closed successfully...");
				} catch (SQLException e1) {
					Log.debug(DMAccessImpl.class, "### dbStatement close failed...");
				}
			}

			throw new TADfDCDBException("CTGCP0184E", AnalyticsInternationalization.displayValue("CTGCP0184E", params), e, data);
		} finally {
			// Only unattached connections are freed here; pinned ones remain reserved for their
			// consumer.
			if (dbConn != null && !dbConn.isAttached()) {
				Log.debug(DMAccessImpl.class, "### releasing connection...");
				dbConn.setInUse(false);
			}
		}

		return resultSet;
	}

	/**
	 * This will execute any SQL statement and returns a resultset.
	 */
	@Override
	public DMResultSet executeQueryGetResultSet(String query, String[] clauseValues, Object consumer) throws TADfDCDBException {
		Log.debug(DMAccessImpl.class, "Executing query for result set: " + query);

		Map<String, Object> data = new HashMap<String, Object>();
		String params[] = { query };
		data.put("messageParams", params);

		if (query == null) {
			Log.error(DMAccessImpl.class, AnalyticsInternationalization.displayValue("CTGCP0185E", params));
			throw new TADfDCDBException("CTGCP0185E", AnalyticsInternationalization.displayValue("CTGCP0185E", params), data);
		}

		DMDBConnection dbConn = null;
		if (consumer == null) {
			dbConn = getConnection();
		} else {
			dbConn = getAttachedConnection(consumer);
		}

		if (dbConn == null) {
			Log.error(DMAccessImpl.class, AnalyticsInternationalization.displayValue("CTGCP0171E"));
			throw new TADfDCDBException("CTGCP0171E", AnalyticsInternationalization.displayValue("CTGCP0171E"));
		}

		Connection conn = dbConn.getConnection();

		PreparedStatement dbStatement = null;
		DMResultSet resultSet = null;
		try {
			Log.debug(DMAccessImpl.class, "Executing query: " + query);
			dbStatement = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);

			// Placeholders are numbered from 1 and get the trimmed strings in order. Unlike
			// executeUpdate, the text null is bound as an ordinary string. Example: {" 5 ","x"}
			// bind ?1="5" and ?2="x".
			if(clauseValues != null ){
				for (int index = 1; index <= clauseValues.length; index++) {
					dbStatement.setString(index, clauseValues[index - 1].trim());
				}
			}

			ResultSet rs = dbStatement.executeQuery();
			resultSet = new DMResultSet(rs, dbConn);
		} catch (SQLException e) {
			Log.error(DMAccessImpl.class, AnalyticsInternationalization.displayValue("CTGCP0184E", params), e);
			if (dbStatement != null) {
				try {
					dbStatement.close();
					Log.debug(DMAccessImpl.class, "dbStatement closed successfully...");
				} catch (SQLException e1) {
					Log.debug(DMAccessImpl.class, "### dbStatement close failed...");
				}
			}

			throw new TADfDCDBException("CTGCP0184E", AnalyticsInternationalization.displayValue("CTGCP0184E", params), e, data);
		} finally {
			if (dbConn != null && !dbConn.isAttached()) {
				Log.debug(DMAccessImpl.class, "### releasing connection...");
				dbConn.setInUse(false);
			}
		}

		return resultSet;
	}

	/**
	 * Gets an attached DMDBConnection corresponding to a Consumer. The consumer will later make use of following the interface's operations rollBack/commit/detachConnection.
	 * @param consumer the object the connection is pinned to
	 * @return the connection attached to the consumer
	 * @throws TADfDCDBException if no connection is available or autocommit cannot be disabled
	 */
	private synchronized DMDBConnection getAttachedConnection(Object consumer) throws TADfDCDBException {
		DMDBConnection dbConn = null;
		Connection conn = null;
		// A configuration change rebuilds the pool here too, but destroy refuses while any
		// consumer is pinned.
		updateDMAccessIfDataSourceModified();
		// A consumer that is already known gets the same connection back, so its repeated calls
		// share one transaction. Lookup uses the consumer's equals and hashCode.
		if (m_PinnedConnectionsMap.containsKey(consumer)) {
			// Found a cached/attached connection to the calling consumer
			dbConn = m_PinnedConnectionsMap.get(consumer);
			Log.debug(DMAccessImpl.class, "Found a associated connection : " + dbConn);
		} else { // If not found
			// On a first call, a pooled connection is taken and recorded as in use and attached,
			// which keeps getConnection and the release steps from handing it out.
			dbConn = getConnection();
			m_PinnedConnectionsMap.put(consumer, dbConn);
			dbConn.setInUse(true);
			dbConn.setAttached(true);

			conn = dbConn.getConnection();

			/*
			 * The following is done only when connection is attached to consumer. In such case the connection object is not pushed back to the pool till its detached.
			 */
			try {
				// With autocommit off, statements on this connection wait for commit or rollBack.
				conn.setAutoCommit(false);
			} catch (SQLException sqle) {
				Log.error(DMAccessImpl.class, "Failed to set autocommit mode.", sqle);
				throw new TADfDCDBException("CTGCP0188E", AnalyticsInternationalization.displayValue("CTGCP0188E"), sqle);
			}

		}
		return dbConn;
	}

	/**
	 * Releases the connection associated with the consumer.
	 * It MUST and HAVE TO be called ONLY after commit/rollback is performed.
	 */
	@Override
	synchronized public void detachConnection(Object consumer) {
		// Leaves the dbConn to be stale in the pool looking forward to be in-use when getConnection is called !!
		DMDBConnection dbConn = m_PinnedConnectionsMap.remove(consumer);
		// An unknown consumer is a no-op. Otherwise the flags are cleared and autocommit is turned
		// back on, so the entry behaves like any pooled connection again. Under JDBC, switching
		// autocommit on in the middle of a transaction commits it, which is why commit or rollBack
		// must come first.
		if (dbConn != null) {
			Log.debug(DMAccessImpl.class, "### releasing connection..." + dbConn + " consumer " + consumer);
			dbConn.setAttached(false);
			dbConn.setInUse(false);
			try {
				dbConn.getConnection().setAutoCommit(true);
			} catch (Exception e) {
				// Be quite, hope the avilable conenctions will serve other requests
			}
		}
	}

	/**
	 * Roll back associated connection's changes to status quo.
	 */
	@Override
	public void rollBack(Object consumer) throws TADfDCDBException {
		// An unknown consumer is ignored silently. The Hashtable read is thread-safe on its own,
		// so this method is not synchronized.
		DMDBConnection dbConn = m_PinnedConnectionsMap.get(consumer);
		if (dbConn != null) {
			try {
				dbConn.getConnection().rollback();
			} catch (SQLException sqle) {
				Log.error(DMAccessImpl.class, AnalyticsInternationalization.displayValue("CTGCP0187E"), sqle);
				throw new TADfDCDBException("CTGCP0187E", AnalyticsInternationalization.displayValue("CTGCP0187E"), sqle);
			}
		}
	}

	/**
	 * Commits to Database associated connection's changes.
	 */
	@Override
	public void commit(Object consumer) throws TADfDCDBException {
		// Commits everything run through this consumer since the last commit or rollback; the
		// connection stays pinned until detachConnection.
		DMDBConnection dbConn = m_PinnedConnectionsMap.get(consumer);
		if (dbConn != null) {
			try {
				dbConn.getConnection().commit();
			} catch (SQLException sqle) {
				Log.error(DMAccessImpl.class, AnalyticsInternationalization.displayValue("CTGCP0186E"), sqle);
				throw new TADfDCDBException("CTGCP0186E", AnalyticsInternationalization.displayValue("CTGCP0186E"), sqle);
			}
		}
	}

	/**
	 * Uses the same guard and URL as initConnections but opens just one connection, which is
	 * returned to getConnection and not added to the pool.
	 */
	private Connection reConnect() throws TADfDCDBException {
		Log.debug(DMAccessImpl.class, "method BEGIN : reConnect()");
		Connection conn = null;
		if (m_dbHostName != null && m_dbName != null && m_dbPort > 0 && m_dbUserName != null && m_dbPasswd != null) {
			final String dbUrl = "jdbc:db2://" + m_dbHostName + ":" + Integer.toString(m_dbPort) + "/" + m_dbName.toUpperCase() + ":currentSchema=" + m_dbSchema.toUpperCase() + ";";
			Log.debug(DMAccessImpl.class, "Initializing connection with: " + dbUrl);
			try {
				conn = DriverManager.getConnection(dbUrl, m_dbUserName, m_dbPasswd);
			} catch (SQLException e) {
				Log.error(DMAccessImpl.class, AnalyticsInternationalization.displayValue("CTGCP0171E"), e);
				throw new TADfDCDBException("CTGCP0171E", AnalyticsInternationalization.displayValue("CTGCP0171E"));
			}
		} else {
			Log.error(DMAccessImpl.class, "Error in getting DB connection. One or more DB configuration parameters are null");
			throw new TADfDCDBException("CTGCP0171E", AnalyticsInternationalization.displayValue("CTGCP0171E"));
		}
		Log.debug(DMAccessImpl.class, "method END : reConnect()");
		return conn;
	}

	/**
	 * Destroys all database connections.
	 * @throws TADfDCDBException if connections are still attached to consumers
	 */
	public void destroy() throws TADfDCDBException {
		Log.debug(DMAccessImpl.class, "_BEGIN destroy()");
		// Refuses with CTGCP0120E while any consumer holds a pinned connection. Otherwise it
		// closes each physical connection, logs and continues past any close failure, and then
		// drops the pool.
		if (m_PinnedConnectionsMap.isEmpty()) {
			for (DMDBConnection con : m_dbConns) {
				try {
					Connection c = con.getConnection();
					c.close();
					c = null;
					con = null;
				} catch (SQLException e) {
					Log.warn("### Error while closing connection.");
				}
			}

			m_dbConns.clear();
			m_dbConns = null;
			Log.debug(DMAccessImpl.class, "_END destroy()");
		} else {
			throw new TADfDCDBException("CTGCP0120E", AnalyticsInternationalization.displayValue("CTGCP0120E"));
		}
	}

	/**
	 * If the data source configuration has been modified, destroys all previously created connections and re-initializes all necessary variables.
	 * @throws TADfDCDBException
	 */
	private void updateDMAccessIfDataSourceModified() throws TADfDCDBException {
		Log.debug(DMAccessImpl.class, "_BEGIN updateDMAccessIfDataSourceModified()");
		// Runs on every borrow while the instance lock is held. It reloads the configuration,
		// tears the pool down, then runs init again, so the next scan sees the new connections. A
		// configuration error is wrapped as TADfDCDBException; a destroy refusal propagates
		// unchanged.
		if (dmConfig.isDataSourceModified()) {
			try {
				dmConfig.reloadConfig();
				destroy();
				init();
			} catch (TADfDCConfigurationException e) {
				Log.error(DMAccessImpl.class, e.getMessage(), e);
				throw new TADfDCDBException(e);
			}
		}
		Log.debug(DMAccessImpl.class, "_END updateDMAccessIfDataSourceModified()");
	}

	public static void main(String[] args) throws Exception {
		ArrayList<Long> l = new ArrayList<Long>();
		l.add(1l);
		l.add(2l);
		System.out.println(l.toString());

	}

	/**
	 * Counts entries flagged in use; getConnection only uses the count in its debug log.
	 */
	private int getInUseDbConnection() {
		int inUse = 0;
		for (DMDBConnection conn : m_dbConns) {
			Log.debug("## connection in the pool " + conn + " in use " + conn.isInUse());
			if (conn.isInUse())
				inUse ++;
		}
		
		return inUse;
	}
}
