/*
 * Builds SQL text from table names, column lists and clause lists, runs it over one shared JDBC
 * connection, and returns live result sets or update counts. The constructor only reads connection
 * settings, so getConnection (or executeQuery, which calls it) must run before any other query
 * method; until then con is null and stmts does not exist. Each ResultSet handed out is recorded
 * in stmts with the Statement that made it, so cleanup(rs) or closeConnection() can close both. On
 * SQLException most methods retry through ReconnectExecuteQuery or ReconnectExecuteUpdate. Catalog
 * lookups for primary keys, foreign keys and parent tables feed selectNestedGeneric, which turns a
 * dotted path into nested IN subqueries.
 */
package com.ibm.sunset.analytics.server.misc;

import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.sunset.dmstore.config.DMStoreConfig;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.TADfDCDBException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DBInteraction {
	/**
	 * The single connection every method uses. It stays null until getConnection runs and is
	 * replaced each time getConnection opens a new connection.
	 */
	private Connection con;
	/**
	 * Maps each open ResultSet returned to a caller to the Statement that produced it.
	 * getConnection replaces it with an empty map on every new connection, and closeConnection
	 * sets it to null, so methods that register results need a prior getConnection call.
	 */
	private Hashtable<ResultSet, Statement> stmts;
	public static final String serverPropertyName = "server";
	public static final String portPropertyName = "port";
	public static final String usernamePropertyName = "username";
	public static final String passwordPropertyName = "password";
	public static final String dbPropertyName = "db";
	public static final String schemaPropertyName = "schema";
	public static final String PHYSICAL_SERVER_TABLE_NAME = "CFG_PHYSICAL_SERVER";
	public static final String VIRTUAL_MACHINE_TABLE_NAME = "CFG_VIRTUAL_MACHINE";
	/**
	 * The key lookups compare against these same view names as literals, and replace SourceView
	 * with CFG_PHYSICAL_SERVER (and, in getForeignKeyOption1, ANL_PLACEMENT_SET_V with
	 * CFG_VIRTUAL_MACHINE) before querying the catalog.
	 */
	public static final String SourceView = "SourceView";
	public static final String WorkingSet = "ANL_WORKING_SET_V";
	public static final String PlacementSet = "ANL_PLACEMENT_SET_V";
	public static final String VMPlacementSet = "ANL_VM_PLACEMENT_SET_V";
	/**
	 * Loaded with Class.forName each time getConnection opens a new connection.
	 */
	private String driverName = "com.ibm.db2.jcc.DB2Driver";
	/**
	 * Holds the full JDBC URL built by initConfiguration, not just the database name.
	 */
	private String dbName;
	protected static TADfDCLogger m_logger = TADfDCLogger
			.getLogger("Analytics");
	/**
	 * Credentials and schema copied from configuration by initConfiguration. dbSchema is
	 * upper-cased in catalog queries but used as given in stored procedure calls.
	 */
	String user;
	String passwd;
	String dbSchema;

	/**
	 * Singleton configuration whose isDataSourceModified flag makes initConfiguration reload the
	 * settings and makes getConnection rebuild the connection.
	 */
	private DMStoreConfig dmStoreConfig;

	/**
	 * Releases one result set obtained from this class: it closes the registered statement, then
	 * the result set, then drops the map entry. A null rs does nothing. If a close throws, the
	 * rest of the block is skipped and only a warning is logged.
	 */
	public void cleanup(ResultSet rs) {
		m_logger.debug(DBInteraction.class,"__BEGIN cleanup__");

		if (rs == null) {
			return;
		}
		try {
			// A result set that was never registered, or was already cleaned up, yields null here,
			// so only rs itself is closed.
			Statement st = stmts.get(rs);
			if (st != null)
				st.close();
			rs.close();
			stmts.remove(rs);

		} catch (SQLException e) {
			m_logger.warn(DBInteraction.class,"Clean up failed.", e);
		}
		m_logger.debug(DBInteraction.class,"__END cleanup__");
	}

	/**
	 * Reads settings only; no connection is opened until getConnection.
	 */
	public DBInteraction() throws TADfDCConfigurationException {
		initConfiguration();
	}

	/**
	 * Reads host, port, credentials, database name and schema from DMStoreConfig, with a fallback
	 * for each missing property, and turns them into the JDBC URL, user, password and schema
	 * fields. It reloads the configuration first when the data source is flagged as modified, so
	 * the values read are the latest ones.
	 */
	private void initConfiguration() throws TADfDCConfigurationException {
		m_logger.debug(DBInteraction.class,"__BEGIN initConfiguration()__");
		// These locals are overwritten below by the configuration reads, whose fallbacks are the
		// same values.
		String server = "localhost";
		int port = Integer.parseInt("50000");
		String dbUser = "db2inst1";
		String dbPwd = "db2inst1";
		String databaseName = "TADFDCDB";
		String schemaName = "TADFDC";

		dmStoreConfig = DMStoreConfig.getInstance();
		// Reloading has to happen before the property reads, or they would return the old
		// settings.
		if (dmStoreConfig.isDataSourceModified()) {
			dmStoreConfig.reloadConfig();
		}
		server = dmStoreConfig.getStringProperty("HOSTNAME",
				"localhost");
		port = dmStoreConfig.getIntegerProperty("Port", 50000);
		dbUser = dmStoreConfig.getStringProperty("Username",
				"db2inst1");
		dbPwd = dmStoreConfig.getStringProperty("Password",
				"db2inst1");
		databaseName = dmStoreConfig.getStringProperty("Name",
				"TADFDCDB");
		schemaName = dmStoreConfig.getStringProperty("Schema",
				"TADFDC");
		if (port > 0) {
			dbName = "jdbc:db2://" + server + ":" + port + "/" + databaseName + ":currentSchema="
					+ schemaName.toUpperCase() + ";";
		} else {
			dbName = "jdbc:db2://" + server + "/" + databaseName + ":currentSchema="
					+ schemaName.toUpperCase() + ";";
			}
		// This drops the reference without closing it. getConnection's reload branch calls
		// closeConnection before it gets here.
		con = null;
		user = dbUser;
		passwd = dbPwd;
		dbSchema = schemaName;
		m_logger.debug(DBInteraction.class,"__END initConfiguration()__");

	}
	/**
	 * Returns the schema as configured, without the upper-casing used in catalog queries.
	 */
	public String getSchema() {
		return dbSchema;
	}

	/**
	 * Doubles each single quote so the text can sit inside a '...' SQL literal; for example it's
	 * becomes it''s. It is applied to catalog lookup names and to the comparison value in
	 * createNestedStringGeneric, not to clause values elsewhere.
	 */
	private static String escapeLiteral(String text) {
		return text.replace("'", "''");
	}

	/**
	 * A timeout of 0 means isValid waits without a time limit. A SQLException from the check
	 * counts as unusable. Only ReconnectExecuteQuery uses this.
	 */
	private boolean isConnectionUsable() {
		try {
			return con != null && con.isValid(0);
		} catch (SQLException e) {
			return false;
		}
	}

	/**
	 * Takes one of three paths. If the configuration is unchanged and con is open, it returns the
	 * same connection. If the configuration is unchanged and con is null or closed, it opens a new
	 * one. If the configuration changed, it closes the current connection, rereads the settings
	 * and connects to the new URL. Every new connection starts a fresh stmts map. Driver, SQL and
	 * configuration errors are all rethrown as TADfDCDBException.
	 */
	public synchronized Connection getConnection() throws TADfDCDBException {
		m_logger.debug(DBInteraction.class,"General : getConnection() : Trying to connect to "
				+ dbName);

		try {
			if (!dmStoreConfig.isDataSourceModified()) {
				if (con != null) {
					if (!con.isClosed()) {
						m_logger.debug(DBInteraction.class,"General : getConnection() : Reusing open DB connection");
						m_logger.debug(DBInteraction.class,"__END GetConnection()__");

						return con;
					} else {
						m_logger.debug(DBInteraction.class,"General : getConnection() : Reopening closed DB connection");

					}
				}
			} else {
				// closeConnection must run before initConfiguration, because initConfiguration
				// sets con to null and the old connection could then no longer be closed.
				closeConnection();
				initConfiguration();
				m_logger.warn("Data source configuration has been changed after last operation. All operations will take place on DB pointed by URL "
						+ dbName);
			}

			Class.forName(driverName);

			con = DriverManager.getConnection(dbName, user, passwd);
			if (con == null) {
				TADfDCDBException te = new TADfDCDBException("CTGCP0171E",
						AnalyticsInternationalization.displayValue("CTGCP0171E"));
				throw te;
			}

			// Any result sets registered against a previous connection are forgotten here;
			// closeConnection has already closed them on the paths that reach this point.
			stmts = new Hashtable<ResultSet, Statement>();
			m_logger.debug(DBInteraction.class,"General : getConnection() : Connected to DB : ");

		} catch (SQLException ex) {
			m_logger.error(DBInteraction.class,AnalyticsInternationalization
					.displayValue("CTGCP0171E"));
			throw new TADfDCDBException(
					"CTGCP0171E",
					AnalyticsInternationalization.displayValue("CTGCP0171E"), ex);

		} catch (ClassNotFoundException e) {
			m_logger.fatal(DBInteraction.class,AnalyticsInternationalization
					.displayValue("CTGCP0183E"), e);
			TADfDCDBException te = new TADfDCDBException(
					"CTGCP0183E",
					AnalyticsInternationalization
							.displayValue("CTGCP0183E"), e);

			throw te;
		} catch (TADfDCConfigurationException e) {
			m_logger.error(DBInteraction.class,e.getMessage(), e);
			throw new TADfDCDBException(e);
		}

		return con;
	}

	/**
	 * Closes every registered statement and result set, then empties and discards the map, then
	 * closes the connection. A failure on one entry is logged and the loop moves to the next. con
	 * keeps its closed object, so a later getConnection sees isClosed() as true and reopens.
	 */
	public synchronized void closeConnection() {
		m_logger.debug(DBInteraction.class,"Closing DB connection");

		if (stmts != null) {
			Enumeration<ResultSet> e = stmts.keys();
			while (e.hasMoreElements()) {
				try {
					ResultSet rs = e.nextElement();
					Statement st = stmts.get(rs);
					if (st != null)
						st.close();
					rs.close();
				} catch (SQLException ex) {
					m_logger.warn(DBInteraction.class,"closeConnection() : Could not cleanup resultset",
							ex);
				}
			}
			stmts.clear();
			stmts = null;
		}
		try {
			if (con != null) {
				con.close();
				m_logger.debug(DBInteraction.class,"Connection closed with DB");
			} else {
				m_logger.warn(DBInteraction.class,"Connection doesn't exist");
			}

		} catch (SQLException ex) {
			m_logger.warn(DBInteraction.class,"Connection closed with DB", ex);
		}

	}

	/**
	 * Deletes every row of the table. The name is placed directly into the SQL, so it must be a
	 * valid table identifier. It works on con as it stands, so getConnection must have run. It
	 * returns 0 on success rather than the row count, and on SQLException it closes the statement
	 * and throws.
	 */
	public synchronized int deleteTableData(String tableName)
			throws TADfDCDBException {
		m_logger.debug(DBInteraction.class,"__BEGIN deleteTableData()__");
		PreparedStatement statement = null;
		try {
			statement = con
					.prepareStatement("DELETE FROM " + tableName);
			if (statement == null) {
				m_logger.error(DBInteraction.class,"deleteTableData : Error creating statement");
				m_logger.debug(DBInteraction.class,"__END deleteTableData()__");
				throw new TADfDCDBException(null,
						"Unable to delete data in table : " + tableName);
			}
			statement.executeUpdate();
			if (statement != null)
				statement.close();
		} catch (SQLException ex) {
			m_logger.error(DBInteraction.class,"Unable to delete data in table : " + tableName,
					ex);
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException e) {
				}
			}
			throw new TADfDCDBException(null,
					"Unable to delete data in table : " + tableName);
		}
		m_logger.debug(DBInteraction.class,"deleteTableData: Emptied table " + tableName
				+ " successfully");
		m_logger.debug(DBInteraction.class,"__END deleteTableData()__");
		return 0;
	}

	/**
	 * Returns a one-row result set holding MAX(colName), read from column 1. The caller should
	 * pass it to cleanup. On SQLException it retries through ReconnectExecuteQuery; a null from
	 * that retry leads to CTGCP0184E with the SQL as the message parameter.
	 */
	public synchronized ResultSet getMax(String tableName, String colName)
			throws TADfDCDBException {
		m_logger.debug(DBInteraction.class,"__BEGIN getMax()__");
		ResultSet list = null;
		Statement statement = null;
		String sqlstmt = "";
		try {

			sqlstmt = "select MAX(" + colName + ") from " + tableName;
			m_logger.debug(DBInteraction.class,sqlstmt);
			statement = con.createStatement();

			list = statement.executeQuery(sqlstmt);

			// Registering the result lets cleanup and closeConnection close its statement later.
			stmts.put(list, statement);
			m_logger.debug(DBInteraction.class,"getMax() : Returned Max value successfully");

		} catch (SQLException e) {
			list = ReconnectExecuteQuery(sqlstmt);
			if (list != null) {
				m_logger.debug(DBInteraction.class,"DB : getMax() : Returned Max value successfully");
				return list;
			}
			Map<String, Object> data = new HashMap<String, Object>();
			final String[] params = { sqlstmt };
			data.put("messageParams", params);
			m_logger.error(DBInteraction.class,"Unable to get the max value from DB for [" + tableName
					+ "." + colName + "]");
			throw new TADfDCDBException(
					"CTGCP0184E",
					AnalyticsInternationalization.displayValue("CTGCP0184E", params), e, data);
		}
		m_logger.debug(DBInteraction.class,"__END getMax()__");
		return list;
	}

	/**
	 * Builds "select col as alias, ... from table alias, ... where (...) AND (...)". colAliases
	 * maps column expressions to aliases and tableAliases maps table names to aliases, each
	 * emitted in its map's iteration order. Example: {s.NAME→N}, {CFG_PHYSICAL_SERVER→s}, clause
	 * field s.ID, operator "=", values [1,2] gives "select s.NAME as N from CFG_PHYSICAL_SERVER s
	 * where (s.ID=1 OR s.ID=2)".
	 */
	public synchronized ResultSet selectJoinRecordSet(
			Map<String, String> tableAliases, ArrayList<GenericClause> clauses,
			Map<String, String> colAliases) throws TADfDCDBException {
		ResultSet rs = null;
		m_logger.debug(DBInteraction.class,"__BEGIN selectJoinRecordSet()__");
		Statement statement = null;
		StringBuffer sqlQuery = new StringBuffer("select ");
		Set<String> colSet = colAliases.keySet();
		boolean first = true;
		Iterator<String> iterator = colSet.iterator();
		while (iterator.hasNext()) {
			if (!first) {
				sqlQuery.append(", ");
			}
			first = false;
			String selColName = iterator.next();
			sqlQuery.append(selColName).append(" as ");
			String alias = colAliases.get(selColName);
			sqlQuery.append(alias);
		}
		first = true;
		sqlQuery.append(" from ");
		Set<String> tableSet = tableAliases.keySet();
		iterator = tableSet.iterator();
		while (iterator.hasNext()) {
			if (!first) {
				sqlQuery.append(", ");
			}
			first = false;
			String selTableName = iterator.next();
			sqlQuery.append(selTableName).append(" ");
			String alias = tableAliases.get(selTableName);
			sqlQuery.append(alias);
		}

		// Each clause becomes one parenthesised group of its values joined by OR, and groups are
		// joined by AND. With null or empty clauses no where part is added.
		if (clauses != null && clauses.size() > 0) {
			sqlQuery.append(" where (");
			for (int i = 0; i < clauses.size(); ++i) {
				if (i > 0) {
					sqlQuery.append(" AND (");
				}
				String col = clauses.get(i).field;
				for (int j = 0; j < clauses.get(i).values.size(); ++j) {
					if (j > 0) {
						sqlQuery.append(" OR ");
					}
					// Field, operator and value are joined with no spaces and values go in
					// verbatim, so string values need their own quotes and word operators need
					// surrounding spaces, e.g. " LIKE ".
					sqlQuery.append( col + clauses.get(i).operator
									+ clauses.get(i).values.get(j));
				}

				sqlQuery.append(")");
			}
		}
		m_logger.debug(DBInteraction.class,sqlQuery.toString());
		try {

			// Scroll-insensitive so callers can move back and forth over the rows; updatable
			// concurrency is requested as well.
			statement = con.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_UPDATABLE);
			rs = statement.executeQuery(sqlQuery.toString());

			stmts.put(rs, statement);
			m_logger.debug(DBInteraction.class,"DB : selectJoinRecordSet: Selected record set successfully");
		} catch (SQLException e) {
			final String[] params = { sqlQuery.toString() };
			m_logger.warn(
					DBInteraction.class,
					AnalyticsInternationalization
							.displayValue("CTGCP0184E",
									params) + " Attempting to reconnect.", e);
			rs = ReconnectExecuteQuery(sqlQuery.toString());
			if (rs != null) {
				m_logger.debug(DBInteraction.class,"DB : selectJoinRecordSet: Selected record set successfully");

				return rs;
			} else {
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("messageParams", params);
				m_logger.error(
						DBInteraction.class,
						AnalyticsInternationalization
								.displayValue("CTGCP0184E",
										params), e);
				throw new TADfDCDBException(
						"CTGCP0184E",
						AnalyticsInternationalization
								.displayValue("CTGCP0184E",
										params), e, data);
			}

		}
		m_logger.debug(DBInteraction.class,"__END selectJoinRecordSet()__");
		return rs;
	}

	/**
	 * Same where-building as selectJoinRecordSet, but for a single table and a column list.
	 * colnames must have at least one entry because get(0) starts the select list. On SQLException
	 * it retries through ReconnectExecuteQuery and throws CTGCP0184E if that yields null.
	 */
	public synchronized ResultSet selectGenericRecordSet(String tablename,
			ArrayList<GenericClause> clauses, ArrayList<String> colnames)
			throws TADfDCDBException {
		ResultSet list = null;
		Statement statement = null;
		String sqlstmt = "select " + colnames.get(0);
		for (int i = 1; i < colnames.size(); ++i) {
			sqlstmt = sqlstmt + "," + colnames.get(i);
		}
		sqlstmt += (" from " + tablename);
		// The first clause opens its group with this parenthesis. Later clauses add " AND (", and
		// every clause closes its own group.
		String whereclause = " Where (";
		if (clauses != null) {
			for (int i = 0; i < clauses.size(); ++i) {
				if (i > 0) {
					whereclause = whereclause + " AND (";
				}
				String col = clauses.get(i).field;
				for (int j = 0; j < clauses.get(i).values.size(); ++j) {
					if (j > 0) {
						whereclause = whereclause + " OR ";
					}
					whereclause += col
							+ clauses.get(i).operator
							+ ""
							+ clauses.get(i).values.get(j);
				}

				whereclause += ")";
			}
			// The where text is appended only when at least one clause exists, so an empty list
			// selects all rows.
			if (clauses.size() > 0)
				sqlstmt = sqlstmt + whereclause;
		}
		m_logger.debug(DBInteraction.class,sqlstmt);
		try {
			statement = con.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_UPDATABLE);
			list = statement.executeQuery(sqlstmt);
			stmts.put(list, statement);
			m_logger.debug(DBInteraction.class,"DB : selectGenericRecordSet: Selected record set successfully");
			return list;
		} catch (SQLException e) {
			list = ReconnectExecuteQuery(sqlstmt);
			if (list != null) {
				m_logger.debug(DBInteraction.class,"DB : selectGenericRecordSet: Selected record set successfully");
				return list;
			} else {
				Map<String, Object> data = new HashMap<String, Object>();
				final String[] params = { sqlstmt };
				data.put("messageParams", params);
				m_logger.error(
						DBInteraction.class,
						AnalyticsInternationalization
								.displayValue("CTGCP0184E",
										params), e);
				throw new TADfDCDBException(
						"CTGCP0184E",
						AnalyticsInternationalization
								.displayValue("CTGCP0184E",
										params), e, data);
			}

		}
	}

	/**
	 * Like selectGenericRecordSet but the operator is always "=". Example: table T, cols [A,B],
	 * clauses X:[1,2] and Y:['a'] give "select A,B from T Where (X=1 OR X=2) AND (Y='a')". Values
	 * are inserted verbatim.
	 */
	public synchronized ResultSet selectRecordSet(String tablename,
			ArrayList<Clause> clauses, ArrayList<String> colnames)
			throws TADfDCDBException {
		ResultSet list = null;
		Statement statement = null;
		String sqlstmt = "select " + colnames.get(0);
		for (int i = 1; i < colnames.size(); ++i) {
			sqlstmt = sqlstmt + "," + colnames.get(i);
		}
		sqlstmt += (" from " + tablename);
		String whereclause = " Where (";
		if (clauses != null) {
			for (int i = 0; i < clauses.size(); ++i) {
				if (i > 0) {
					whereclause = whereclause + " AND (";
				}
				String col = clauses.get(i).field;
				for (int j = 0; j < clauses.get(i).values.size(); ++j) {
					if (j > 0) {
						whereclause = whereclause + " OR ";
					}
					whereclause = whereclause + col + "="
							+ clauses.get(i).values.get(j);
				}

				whereclause = whereclause + ")";
			}
			if (clauses.size() > 0)
				sqlstmt = sqlstmt + whereclause;
		}
		m_logger.debug(DBInteraction.class,sqlstmt);
		try {
			statement = con.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_UPDATABLE);
			list = statement.executeQuery(sqlstmt);

			m_logger.debug(DBInteraction.class,"DB : selectRecordSet : SQL command executed successfully");
			// The result is registered only after a successful execute; the retry path registers
			// its own result inside ReconnectExecuteQuery.
			stmts.put(list, statement);
			return list;
		} catch (SQLException e) {
			list = ReconnectExecuteQuery(sqlstmt);
			if (list != null) {
				m_logger.debug(DBInteraction.class,"DB : selectRecordSet : SQL command executed successfully");
				return list;
			} else {
				Map<String, Object> data = new HashMap<String, Object>();
				final String[] params = { sqlstmt };
				data.put("messageParams", params);
				m_logger.error(
						DBInteraction.class,
						AnalyticsInternationalization
								.displayValue("CTGCP0184E",
										params), e);
				throw new TADfDCDBException(
						"CTGCP0184E",
						AnalyticsInternationalization
								.displayValue("CTGCP0184E",
										params), e, data);
			}
		}
	}

	/**
	 * Reads the primary key column of tableName from the SQLPRIMARYKEYS catalog view, matching
	 * both table and schema in upper case. It returns null when the table has no declared key. The
	 * statement and result are closed here rather than registered. Its exceptions reach
	 * getPrimaryKey, which then falls back to getPrimaryKeyOption2.
	 */
	private String getPrimaryKeyOption1(String tableName)
			throws TADfDCDBException {
		String PrimaryKey = null;
		Statement statement = null;
		m_logger.debug(DBInteraction.class,"__BEGIN getPrimaryKeyOption1()__");
		ResultSet list = null;
		String sqlstmt = "select COLUMN_NAME from SYSIBM.SQLPRIMARYKEYS where "
				+ "TABLE_NAME = '"
				+ escapeLiteral(tableName.toUpperCase())
				+ "' AND TABLE_SCHEM = '"
				+ escapeLiteral(dbSchema.toUpperCase()) + "'";

		m_logger.debug(DBInteraction.class,sqlstmt);
		final Map<String, Object> data = new HashMap<String, Object>();
		final String[] params = { sqlstmt };
		data.put("messageParams", params);
		try {
			statement = con.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_UPDATABLE);

			list = statement.executeQuery(sqlstmt);
			m_logger.debug(DBInteraction.class,"DB : getPrimaryKeyOption1 : SQL command executed successfully");
			// Only the first row is read, so for a multi-column key just one column name comes
			// back.
			if (list.next()) {
				PrimaryKey = list.getString(1);
			}
			list.close();
			statement.close();

		} catch (SQLException e) {
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException se) {
				}
			}
			// The retry runs only if the connection has dropped. On this path the method ends by
			// throwing CTGCP0184E.
			list = ReconnectExecuteQuery(sqlstmt);
			try {
				if (list != null) {
					m_logger.debug(DBInteraction.class,"DB : getPrimaryKeyOption1 : SQL command executed successfully");

					if (list.next()) {
						PrimaryKey = list.getString(1);
					}
					list.close();
				}
			} catch (SQLException ex) {
				m_logger.error(
						DBInteraction.class,
						AnalyticsInternationalization
								.displayValue("CTGCP0184E",
										params), ex);
				throw new TADfDCDBException(
						"CTGCP0184E",
						AnalyticsInternationalization
								.displayValue("CTGCP0184E",
										params), ex, data);
			}
			m_logger.error(
					DBInteraction.class,
					AnalyticsInternationalization
							.displayValue("CTGCP0184E",
									params), e);
			throw new TADfDCDBException(
					"CTGCP0184E",
					AnalyticsInternationalization
							.displayValue("CTGCP0184E",
									params), e, data);
		}
		m_logger.debug(DBInteraction.class,"__END getPrimaryKeyOption1()__");
		return PrimaryKey;
	}

	/**
	 * Returns the name of the column whose COLNO is 0 in SYSCOLUMNS; the caller logs it as the
	 * table's first column. It matches on table name only, with no schema condition, and returns
	 * null if the catalog has no such row.
	 */
	private String getPrimaryKeyOption2(String tableName)
			throws TADfDCDBException {
		String PrimaryKey = null;
		m_logger.debug(DBInteraction.class,"__BEGIN getPrimaryKeyOption2()__");

		ResultSet list = null;
		String sqlstmt = "SELECT NAME FROM SYSIBM.SYSCOLUMNS WHERE TBNAME='"
				+ escapeLiteral(tableName.toUpperCase()) + "' AND COLNO = 0";
		m_logger.debug(DBInteraction.class,sqlstmt);
		Statement statement = null;

		final Map<String, Object> data = new HashMap<String, Object>();
		final String[] params = { sqlstmt };
		data.put("messageParams", params);
		try {
			statement = con.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_UPDATABLE);

			list = statement.executeQuery(sqlstmt);
			m_logger.debug(DBInteraction.class,"DB : getPrimaryKeyOption2 : SQL command executed successfully");
			if (list.next()) {
				PrimaryKey = list.getString(1);
			}
			list.close();
			statement.close();
		} catch (SQLException e) {
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException se) {
				}
			}
			list = ReconnectExecuteQuery(sqlstmt);
			try {
				if (list != null) {
					m_logger.debug(DBInteraction.class,"DB : getPrimaryKeyOption2 : SQL command executed successfully");
					if (list.next()) {
						PrimaryKey = list.getString(1);
					}
					list.close();
				}
			} catch (SQLException ex) {
				m_logger.error(
						DBInteraction.class,
						AnalyticsInternationalization
								.displayValue("CTGCP0184E",
										params), ex);
				throw new TADfDCDBException(
						"CTGCP0184E",
						AnalyticsInternationalization
								.displayValue("CTGCP0184E",
										params), ex, data);
			}
			m_logger.error(
					DBInteraction.class,
					AnalyticsInternationalization
							.displayValue("CTGCP0184E",
									params), e);
			throw new TADfDCDBException(
					"CTGCP0184E",
					AnalyticsInternationalization
							.displayValue("CTGCP0184E",
									params), e, data);
		}
		m_logger.debug(DBInteraction.class,"__END getPrimaryKeyOption2()__");
		return PrimaryKey;
	}

	/**
	 * Tries the declared primary key first. When that returns null, or throws anything, it uses
	 * column 0 from getPrimaryKeyOption2. Exceptions from the fallback reach the caller. Example:
	 * a table with no declared key gives null from option 1, so the name of its COLNO 0 column is
	 * returned.
	 */
	public String getPrimaryKey(String tableName) throws TADfDCDBException {
		String PrimaryKey = null;
		m_logger.debug(DBInteraction.class,"__BEGIN getPrimaryKey()__");

		m_logger.debug(DBInteraction.class,"Table Name:" + tableName);

		try {
			PrimaryKey = getPrimaryKeyOption1(tableName);

			if (PrimaryKey != null) {
				m_logger.debug(DBInteraction.class,"Found key in metadata for " + tableName + " as "
						+ PrimaryKey);
			} else {
				PrimaryKey = getPrimaryKeyOption2(tableName);
				m_logger.debug(DBInteraction.class,"Using first column in " + tableName
						+ " as primary key : " + PrimaryKey);
			}
		} catch (Exception e) {
			PrimaryKey = getPrimaryKeyOption2(tableName);
			m_logger.debug(DBInteraction.class,"Using first column in " + tableName
					+ " as primary key : " + PrimaryKey);
		}
		m_logger.debug(DBInteraction.class,"__END getPrimaryKey()__");
		return PrimaryKey;
	}

	/**
	 * Finds the column in foreignTable that has a declared foreign key to primaryTable, with both
	 * tables in the configured schema. A null or empty table name returns null without a query.
	 * Example: foreign ANL_PLACEMENT_SET_V and primary SourceView query FKTABLE_NAME
	 * CFG_VIRTUAL_MACHINE and PKTABLE_NAME CFG_PHYSICAL_SERVER.
	 */
	private String getForeignKeyOption1(String foreignTable, String primaryTable)
			throws TADfDCDBException {
		if (foreignTable == null || primaryTable == null
				|| foreignTable.equals("") || primaryTable.equals("")) {
			return null;
		}

		String ForeignKey = null;
		m_logger.debug(DBInteraction.class,"__BEGIN getForeignKeyOption1()__");

		// The views are swapped for their base tables, case-insensitively, because the constraints
		// are looked up by the base table names.
		if (foreignTable.equalsIgnoreCase("SourceView")) {
			foreignTable = "CFG_PHYSICAL_SERVER";
		} else if (foreignTable.equalsIgnoreCase("ANL_PLACEMENT_SET_V")) {
			foreignTable = "CFG_VIRTUAL_MACHINE";
		}
		if (primaryTable.equalsIgnoreCase("SourceView")) {
			primaryTable = "CFG_PHYSICAL_SERVER";
		} else if (primaryTable.equalsIgnoreCase("ANL_PLACEMENT_SET_V")) {
			primaryTable = "CFG_VIRTUAL_MACHINE";
		}

		ResultSet list = null;
		String sqlstmt = "select FKCOLUMN_NAME from SYSIBM.SQLFOREIGNKEYS where "
				+ "PKTABLE_NAME = '"
				+ escapeLiteral(primaryTable.toUpperCase())
				+ "' AND FKTABLE_NAME = '"
				+ escapeLiteral(foreignTable.toUpperCase())
				+ "' AND PKTABLE_SCHEM = '"
				+ escapeLiteral(dbSchema.toUpperCase())
				+ "' AND FKTABLE_SCHEM = '"
				+ escapeLiteral(dbSchema.toUpperCase()) + "'";

		m_logger.debug(DBInteraction.class,sqlstmt);
		Statement statement = null;
		final Map<String, Object> data = new HashMap<String, Object>();
		final String[] params = { sqlstmt };
		data.put("messageParams", params);
		try {
			statement = con.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_UPDATABLE);

			list = statement.executeQuery(sqlstmt);
			// only the first matching foreign key column is used
			if (list.next()) {
				ForeignKey = list.getString(1);
			}
			list.close();
			statement.close();

		} catch (SQLException e) {
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException se) {
				}
			}
			list = ReconnectExecuteQuery(sqlstmt);
			try {
				if (list != null) {
					if (list.next()) {
						ForeignKey = list.getString(1);
					}
					list.close();
				}
			} catch (SQLException ex) {
				m_logger.error(
						DBInteraction.class,
						AnalyticsInternationalization
								.displayValue("CTGCP0184E",
										params), ex);
				throw new TADfDCDBException(
						"CTGCP0184E",
						AnalyticsInternationalization
								.displayValue("CTGCP0184E",
										params), ex, data);
			}
			m_logger.error(
					DBInteraction.class,
					AnalyticsInternationalization
							.displayValue("CTGCP0184E",
									params), e);
			throw new TADfDCDBException(
					"CTGCP0184E",
					AnalyticsInternationalization
							.displayValue("CTGCP0184E",
									params), e, data);
		}
		m_logger.debug(DBInteraction.class,"__END getForeignKeyOption1()__");
		return ForeignKey;
	}

	/**
	 * Fallback that matches by name. It gets primaryTable's key through getPrimaryKey, with its
	 * own column-0 fallback, then scans every column name of foreignTable for a case-insensitive
	 * match. Example: key SERVER_ID and columns ID, SERVER_ID, NAME give SERVER_ID. It returns
	 * null when nothing matches or no key is found, and maps no view names.
	 */
	private String getForeignKeyOption2(String foreignTable, String primaryTable)
			throws TADfDCDBException {

		if (foreignTable == null || primaryTable == null
				|| foreignTable.equals("") || primaryTable.equals("")) {
			return null;
		}

		String ForeignKey = null;
		m_logger.debug(DBInteraction.class,"__BEGIN getForeignKeyOption2()__");

		String pKey = getPrimaryKey(primaryTable);
		if (pKey != null) {
			String sqlstmt = "SELECT NAME FROM SYSIBM.SYSCOLUMNS WHERE TBNAME='"
					+ escapeLiteral(foreignTable.toUpperCase()) + "'";
			m_logger.debug(DBInteraction.class,sqlstmt);
			Statement statement = null;
			ResultSet list = null;
			final Map<String, Object> data = new HashMap<String, Object>();
			final String[] params = { sqlstmt };
			data.put("messageParams", params);
			try {
				statement = con.createStatement(
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_UPDATABLE);

				list = statement.executeQuery(sqlstmt);
				while (list.next()) {
					String fKey = list.getString(1);
					if (fKey.equalsIgnoreCase(pKey)) {
						// The primary table's spelling of the name is returned, not the foreign
						// table's, and the scan stops at the first match.
						ForeignKey = pKey;
						break;
					}
				}
				list.close();
				statement.close();
			} catch (SQLException e) {
				if (statement != null) {
					try {
						statement.close();
					} catch (SQLException se) {
					}
				}
				list = ReconnectExecuteQuery(sqlstmt);
				try {
					if (list != null) {
						while (list.next()) {
							String fKey = list.getString(1);
							if (fKey.equalsIgnoreCase(pKey)) {
								ForeignKey = pKey;
								break;
							}
						}
						list.close();
					}
				} catch (SQLException ex) {
					m_logger.error(
							DBInteraction.class,
							AnalyticsInternationalization
									.displayValue("CTGCP0184E",
											params), ex);
					throw new TADfDCDBException(
							"CTGCP0184E",
							AnalyticsInternationalization
									.displayValue("CTGCP0184E",
											params), ex, data);
				}
				m_logger.error(
						DBInteraction.class,
						AnalyticsInternationalization
								.displayValue("CTGCP0184E",
										params), e);
				throw new TADfDCDBException(
						"CTGCP0184E",
						AnalyticsInternationalization
								.displayValue("CTGCP0184E",
										params), e, data);
			}
		}
		m_logger.debug(DBInteraction.class,"__END getForeignKeyOption2()__");

		return ForeignKey;
	}

	/**
	 * Uses the declared constraint first and the name match second. Both can return null, which
	 * selectNestedGeneric then writes into its SQL as the text null.
	 */
	private String getForeignKey(String foreignTable, String primaryTable)
			throws TADfDCDBException {

		String ForeignKey = null;
		m_logger.debug(DBInteraction.class,"__BEGIN getForeignKey()__");

		ForeignKey = getForeignKeyOption1(foreignTable, primaryTable);
		if (ForeignKey == null) {
			ForeignKey = getForeignKeyOption2(foreignTable, primaryTable);
		}
		m_logger.debug(DBInteraction.class,"__END getForeignKey()__");
		return ForeignKey;
	}

	/**
	 * Given a table and one of its foreign key columns, reads the referenced parent table from
	 * SQLFOREIGNKEYS within the configured schema, using the first row only. It returns null when
	 * no declared constraint exists. Only SourceView is mapped to its base table here, and
	 * foreignKey must be non-null because it is upper-cased.
	 */
	private String getTargetTable(String foreignTable, String foreignKey)
			throws TADfDCDBException {

		String parentTable = null;
		m_logger.debug(DBInteraction.class,"__Start getTargetTable()__");
		m_logger.debug(DBInteraction.class,"Foreign Table:" + foreignTable);
		m_logger.debug(DBInteraction.class,"Foreign Key:" + foreignKey);

		if (foreignTable.equalsIgnoreCase("SourceView")) {
			foreignTable = "CFG_PHYSICAL_SERVER";
		}

		ResultSet list = null;
		String sqlstmt = "select PKTABLE_NAME from SYSIBM.SQLFOREIGNKEYS where "
				+ "FKCOLUMN_NAME = '"
				+ escapeLiteral(foreignKey.toUpperCase())
				+ "' AND FKTABLE_NAME = '"
				+ escapeLiteral(foreignTable.toUpperCase())
				+ "' AND PKTABLE_SCHEM = '"
				+ escapeLiteral(dbSchema.toUpperCase())
				+ "' AND FKTABLE_SCHEM = '"
				+ escapeLiteral(dbSchema.toUpperCase()) + "'";

		m_logger.debug(DBInteraction.class,sqlstmt);
		Statement statement = null;
		final Map<String, Object> data = new HashMap<String, Object>();
		final String[] params = { sqlstmt };
		data.put("messageParams", params);
		try {
			statement = con.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_UPDATABLE);

			list = statement.executeQuery(sqlstmt);
			if (list.next()) {
				parentTable = list.getString(1);
			}
			list.close();
			statement.close();
			m_logger.debug(DBInteraction.class,"Found Target Table:" + parentTable);

		} catch (SQLException e) {
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException se) {
				}
			}
			list = ReconnectExecuteQuery(sqlstmt);
			try {
				if (list != null) {
					if (list.next()) {
						parentTable = list.getString(1);
					}
					list.close();
				}
			} catch (SQLException ex) {
				m_logger.error(
						DBInteraction.class,
						AnalyticsInternationalization
								.displayValue("CTGCP0184E",
										params), ex);
				throw new TADfDCDBException(
						"CTGCP0184E",
						AnalyticsInternationalization
								.displayValue("CTGCP0184E",
										params), ex, data);
			}
			m_logger.error(
					DBInteraction.class,
					AnalyticsInternationalization
							.displayValue("CTGCP0184E",
									params), e);
			throw new TADfDCDBException(
					"CTGCP0184E",
					AnalyticsInternationalization
							.displayValue("CTGCP0184E",
									params), e, data);
		}
		m_logger.debug(DBInteraction.class,"__END getTargetTable()__");
		return parentTable;
	}

	/**
	 * Builds, without running it, a select whose filter follows a dotted path. Every segment but
	 * the last is a foreign key column leading from the current table to its parent; the last is
	 * the column compared with value. Example: table A, cols [ID], path B_FK.NAME, operator "=",
	 * value x, where B_FK points to B with key B_ID, gives "select ID from A Where B_FK IN (
	 * SELECT B_ID FROM B WHERE NAME='x')".
	 */
	public String createNestedStringGeneric(String tablename, String path,
			ArrayList<String> colnames, String value, String operator)
			throws TADfDCDBException {
		m_logger.debug(DBInteraction.class,"__BEGIN createNested()__");
		String sqlstmt = "select " + colnames.get(0);
		for (int i = 1; i < colnames.size(); ++i) {
			sqlstmt = sqlstmt + "," + colnames.get(i);
		}
		sqlstmt += (" from " + tablename);
		String whereclause = " Where ";
		String currTable = tablename;
		// A null path returns the plain select with no where clause.
		if (path != null) {
			String[] clauses = path.split("\\.");
			// Each hop opens one IN subquery on the parent table's key. getTargetTable runs a
			// catalog query on each of its three calls, and currTable moves to the parent so the
			// next segment is resolved from there.
			for (int i = 0; i < clauses.length - 1; ++i) {
				whereclause = whereclause + clauses[i]
						+ " IN ( SELECT "
						+ getPrimaryKey(getTargetTable(currTable, clauses[i]))
						+ " FROM "
						+ getTargetTable(currTable, clauses[i])
						+ " WHERE ";
				currTable = getTargetTable(currTable, clauses[i]);
			}
			if (clauses.length > 0) {
				// A TAG_TYPE column is compared with the upper-cased value and other columns keep
				// the value's case. Both are escaped and quoted, so the value is always a string
				// literal, and the operator goes in with no added spaces.
				if (clauses[clauses.length - 1].equalsIgnoreCase("TAG_TYPE")) {
					whereclause += clauses[clauses.length - 1] + operator + "'"
							+ escapeLiteral(value.toUpperCase()) + "'";
					m_logger.debug(DBInteraction.class,"TagType converted to upper case  " + value);
				} else {
					whereclause += clauses[clauses.length - 1] + operator + "'"
							+ escapeLiteral(value) + "'";
					m_logger.debug(DBInteraction.class,"Not a tagType " + value);
				}
				// One closing parenthesis per hop balances the IN ( subqueries opened in the loop
				// above.
				for (int i = 0; i < clauses.length - 1; ++i) {
					whereclause += ")";
				}
				sqlstmt = sqlstmt + whereclause;
			}
		}
		m_logger.debug(DBInteraction.class,sqlstmt);
		m_logger.debug(DBInteraction.class,"__END createNested()__");
		return sqlstmt;
	}

	/**
	 * selectRecordSet with DISTINCT on a single table. Clause values are joined with "=" and
	 * inserted verbatim, colnames must be non-empty, and the result is registered for cleanup. On
	 * SQLException it retries through ReconnectExecuteQuery and throws CTGCP0184E if that returns
	 * null.
	 */
	public synchronized ResultSet selectDistinctRecordSet(String tablename,
			ArrayList<Clause> clauses, ArrayList<String> colnames)
			throws TADfDCDBException {
		m_logger.debug(DBInteraction.class,"__BEGIN selectDistinctRecordSet()__");
		ResultSet list = null;
		Statement statement = null;
		StringBuffer sqlstmtBuffer = new StringBuffer("select distinct "
				+ colnames.get(0));
		for (int i = 1; i < colnames.size(); ++i) {
			sqlstmtBuffer.append("," + colnames.get(i));
		}
		sqlstmtBuffer.append(" from " + tablename);
		StringBuffer whereclauseBuffer = new StringBuffer(" Where (");
		if (clauses != null) {
			for (int i = 0; i < clauses.size(); ++i) {
				if (i > 0) {
					whereclauseBuffer.append(" AND (");
				}
				String col = clauses.get(i).field;
				for (int j = 0; j < clauses.get(i).values.size(); ++j) {
					if (j > 0) {
						whereclauseBuffer.append(" OR ");
					}
					whereclauseBuffer.append(col + "="
							+ clauses.get(i).values.get(j));
				}
				whereclauseBuffer.append(")");
			}
			if (clauses.size() > 0)
				sqlstmtBuffer.append(whereclauseBuffer.toString());
		}
		m_logger.debug(DBInteraction.class,sqlstmtBuffer.toString());
		try {

			statement = con.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_UPDATABLE);
			list = statement.executeQuery(sqlstmtBuffer.toString());
			stmts.put(list, statement);
			m_logger.debug(DBInteraction.class,"DB : selectDistinctRecordSet : Succesfully completed SQL statement");
		} catch (SQLException e) {
			list = ReconnectExecuteQuery(sqlstmtBuffer.toString());
			if (list != null) {
				m_logger.debug(DBInteraction.class,"DB : selectDistinctRecordSet : Succesfully completed SQL statement");
				return list;
			} else {
				Map<String, Object> data = new HashMap<String, Object>();
				final String[] params = { sqlstmtBuffer.toString() };
				data.put("messageParams", params);
				m_logger.error(
						DBInteraction.class,
						AnalyticsInternationalization
								.displayValue("CTGCP0184E",
										params), e);
				throw new TADfDCDBException(
						"CTGCP0184E",
						AnalyticsInternationalization
								.displayValue("CTGCP0184E",
										params), e, data);
			}
		}
		m_logger.debug(DBInteraction.class,"__END selectDistinctRecordSet()__");
		return list;
	}

	/**
	 * Lists the tables comma-separated, which forms their cross product, so any join condition has
	 * to come through clauses. Because values are inserted verbatim, field A.ID with value B.A_ID
	 * yields the condition A.ID=B.A_ID. Both tablenames and colnames must be non-empty.
	 */
	public synchronized ResultSet selectDistinctRecordSet(
			ArrayList<String> tablenames, ArrayList<Clause> clauses,
			ArrayList<String> colnames) throws TADfDCDBException {
		m_logger.debug(DBInteraction.class,"__BEGIN selectDistinctRecordSet()__");
		ResultSet list = null;
		Statement statement = null;
		StringBuffer sqlstmtBuffer = new StringBuffer("select distinct "
				+ colnames.get(0));
		for (int i = 1; i < colnames.size(); ++i) {
			sqlstmtBuffer.append("," + colnames.get(i));
		}
		sqlstmtBuffer.append(" from " + tablenames.get(0));
		for (int i = 1; i < tablenames.size(); ++i) {
			sqlstmtBuffer.append("," + tablenames.get(i));
		}
		StringBuffer whereclauseBuffer = new StringBuffer(" Where (");
		if (clauses != null) {
			for (int i = 0; i < clauses.size(); ++i) {
				if (i > 0) {
					whereclauseBuffer.append(" AND (");
				}
				String col = clauses.get(i).field;
				for (int j = 0; j < clauses.get(i).values.size(); ++j) {
					if (j > 0) {
						whereclauseBuffer.append(" OR ");
					}
					whereclauseBuffer.append(col + "="
							+ clauses.get(i).values.get(j));
				}
				whereclauseBuffer.append(")");
			}
			if (clauses.size() > 0)
				sqlstmtBuffer.append(whereclauseBuffer.toString());
		}
		m_logger.debug(DBInteraction.class,sqlstmtBuffer.toString());
		// The message data is built before execution so the failure branch can reuse it.
		final Map<String, Object> data = new HashMap<String, Object>();
		final String[] params = { sqlstmtBuffer.toString() };
		data.put("messageParams", params);
		try {

			statement = con.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_UPDATABLE);
			list = statement.executeQuery(sqlstmtBuffer.toString());
			stmts.put(list, statement);
			m_logger.debug(DBInteraction.class,"DB : selectDistinctRecordSet : Succesfully completed SQL statement");

		} catch (SQLException e) {
			list = ReconnectExecuteQuery(sqlstmtBuffer.toString());
			if (list != null) {
				m_logger.debug(DBInteraction.class,"DB : selectDistinctRecordSet : Succesfully completed SQL statement");
				return list;
			} else {

				m_logger.error(
						DBInteraction.class,
						AnalyticsInternationalization
								.displayValue("CTGCP0184E",
										params), e);
				throw new TADfDCDBException(
						"CTGCP0184E",
						AnalyticsInternationalization
								.displayValue("CTGCP0184E",
										params), e, data);
			}
		}
		m_logger.debug(DBInteraction.class,"__END selectDistinctRecordSet()__");
		return list;
	}

	/**
	 * setcols entries are complete assignments such as NAME='x', joined by commas after SET.
	 * clauses must be non-null, and an empty list adds no where part, so every row is updated.
	 * Returns the driver's update count. After a failure, a retry count above 0 counts as success;
	 * 0 leads to CTGCP0184E.
	 */
	public synchronized int updateRecordSet(String tablename,
			ArrayList<Clause> clauses, ArrayList<String> setcols)
			throws TADfDCDBException {
		m_logger.debug(DBInteraction.class,"__BEGIN updateRecordSet()__");
		int returnVal = 0;
		Statement statement = null;
		StringBuffer sqlstmtBuffer = new StringBuffer("update " + tablename
				+ " SET " + setcols.get(0));
		for (int i = 1; i < setcols.size(); ++i) {
			sqlstmtBuffer.append("," + setcols.get(i));
		}
		StringBuffer whereclauseBuffer = new StringBuffer(" Where (");
		for (int i = 0; i < clauses.size(); ++i) {
			if (i > 0) {
				whereclauseBuffer.append(" AND (");
			}
			String col = clauses.get(i).field;
			for (int j = 0; j < clauses.get(i).values.size(); ++j) {
				if (j > 0) {
					whereclauseBuffer.append(" OR ");
				}
				whereclauseBuffer.append(col + "="
						+ clauses.get(i).values.get(j));
			}
			whereclauseBuffer.append(")");
		}
		if (clauses.size() > 0)
			sqlstmtBuffer.append(whereclauseBuffer.toString());
		m_logger.debug(DBInteraction.class,sqlstmtBuffer.toString());
		try {

			statement = con.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_UPDATABLE);

			returnVal = statement.executeUpdate(sqlstmtBuffer.toString());
			if (statement != null)
				statement.close();

			m_logger.debug(DBInteraction.class,"DB : updateRecordSet : Successfully executed the update statement");
			if (statement != null)
				statement.close();

		} catch (SQLException e) {
			Map<String, Object> data = new HashMap<String, Object>();
			final String[] params = { sqlstmtBuffer.toString() };
			data.put("messageParams", params);
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException se) {
				}
			}
			// ReconnectExecuteUpdate runs the SQL only when con is null, and otherwise returns 0,
			// which sends this branch to the exception.
			returnVal = ReconnectExecuteUpdate(sqlstmtBuffer.toString());
			if (returnVal > 0) {
				m_logger.debug(DBInteraction.class,"DB : updateRecordSet : Successfully executed the update statement");

				return returnVal;
			} else {

				m_logger.error(
						DBInteraction.class,
						AnalyticsInternationalization
								.displayValue("CTGCP0184E",
										params), e);
				throw new TADfDCDBException(
						"CTGCP0184E",
						AnalyticsInternationalization
								.displayValue("CTGCP0184E",
										params), e, data);
			}
		}
		m_logger.debug(DBInteraction.class,"__END updateRecordSet()__");
		return returnVal;
	}

	/*
	 * Updates multiple records in a single batch within one transaction; rolls back on failure.
	 */
	public synchronized int updateBatchRecordSet(String tablename,
			ArrayList<ArrayList<Clause>> allClauses,
			ArrayList<ArrayList<String>> allSetcols) throws TADfDCDBException {
		// Each index k pairs allClauses.get(k) with allSetcols.get(k) to form one UPDATE, built
		// the same way as in updateRecordSet.
		m_logger.debug(DBInteraction.class,"__BEGIN updateBatchRecordSet()__");
		int returnVal = 0;
		Statement statement = null;
		final Map<String, Object> data = new HashMap<String, Object>();
		final String[] params = { "" };
		data.put("messageParams", params);
		// Lists of different lengths are rejected before the connection is touched, with message
		// key CTGCP0185E and an empty parameter.
		if (allClauses.size() != allSetcols.size()) {
			m_logger.error(DBInteraction.class,"__Number of clauses and columns do not match");
			throw new TADfDCDBException(
					"CTGCP0185E",
					AnalyticsInternationalization
							.displayValue("CTGCP0185E",
									params), data);
		}
		boolean flag = true;
		try {
			// The caller's auto-commit setting is saved so it can be restored after either commit
			// or rollback.
			flag = con.getAutoCommit();
			con.setAutoCommit(false);
			// One plain Statement collects all the UPDATE strings for a single executeBatch call.
			statement = con.createStatement();
			for (int k = 0; k < allClauses.size(); ++k) {
				ArrayList<Clause> clauses = allClauses.get(k);
				ArrayList<String> setcols = allSetcols.get(k);
				StringBuffer sqlstmtBuffer = new StringBuffer("update "
						+ tablename + " SET " + setcols.get(0));
				for (int i = 1; i < setcols.size(); ++i) {
					sqlstmtBuffer.append("," + setcols.get(i));
				}
				StringBuffer whereclauseBuffer = new StringBuffer(" Where (");
				for (int i = 0; i < clauses.size(); ++i) {
					if (i > 0) {
						whereclauseBuffer.append(" AND (");
					}
					String col = clauses.get(i).field;
					for (int j = 0; j < clauses.get(i).values.size(); ++j) {
						if (j > 0) {
							whereclauseBuffer.append(" OR ");
						}
						whereclauseBuffer.append(col + "="
								+ clauses.get(i).values.get(j));
					}
					whereclauseBuffer.append(")");
				}
				if (clauses.size() > 0)
					sqlstmtBuffer.append(whereclauseBuffer.toString());
				m_logger.debug(DBInteraction.class,sqlstmtBuffer.toString());
				statement.addBatch(sqlstmtBuffer.toString());
				m_logger.debug(DBInteraction.class,"DB : updateRecordSet : Successfully executed the update statement");
			}
			// The result is the number of statements in the batch, not the rows changed; three
			// clause sets give 3 however many rows matched.
			returnVal = statement.executeBatch().length;
			con.commit();
			con.setAutoCommit(flag);
			if (statement != null)
				statement.close();

		} catch (SQLException e) {
			// Rolls back the whole batch and restores auto-commit. The exception thrown inside
			// this try is itself caught by the catch below, so either way the caller gets
			// CTGCP0184E carrying the original SQLException.
			try {
				con.rollback();
				con.setAutoCommit(flag);
				m_logger.error(
						DBInteraction.class,
						AnalyticsInternationalization
								.displayValue("CTGCP0184E"), e);
				throw new TADfDCDBException(
						"CTGCP0184E",
						AnalyticsInternationalization
								.displayValue("CTGCP0184E",
										params), e, data);
			} catch (Exception e1) {
				m_logger.error(
						DBInteraction.class,
						AnalyticsInternationalization
								.displayValue("CTGCP0184E"), e1);
				throw new TADfDCDBException(
						"CTGCP0184E",
						AnalyticsInternationalization
								.displayValue("CTGCP0184E",
										params), e, data);
			}
		}
		m_logger.debug(DBInteraction.class,"__END updateBatchRecordSet()__");
		return returnVal;
	}

	/**
	 * Inserts one row. setcols are column names and coldata are SQL literal texts inserted
	 * verbatim, so strings need their own quotes. Example: [ID,NAME] with ["1","'abc'"] gives
	 * "insert into T (ID,NAME) Values(1,'abc')". Empty coldata, or coldata shorter than setcols,
	 * returns 0 without a query.
	 */
	public synchronized int insertRecordSet(String tablename,
			ArrayList<String> coldata, ArrayList<String> setcols)
			throws TADfDCDBException {
		if (coldata.size() < 1 || coldata.size() < setcols.size()) {
			m_logger.debug(DBInteraction.class,"insertRecordSet : Cardinality of coldata < cardinality of setcols");
			m_logger.warn(DBInteraction.class,"Insufficient data provided for DB updatation, Cannot perform INSERT operation");
			return 0;
		}
		int returnVal = 0;
		Statement statement = null;
		StringBuffer sqlstmtBuffer = new StringBuffer("insert into " + tablename
				+ " (" + setcols.get(0));
		for (int i = 1; i < setcols.size(); ++i) {
			sqlstmtBuffer.append("," + setcols.get(i));
		}
		sqlstmtBuffer.append(") Values(" + coldata.get(0));
		for (int i = 1; i < coldata.size(); ++i) {
			sqlstmtBuffer.append("," + coldata.get(i));
		}
		sqlstmtBuffer.append(")");

		m_logger.debug(DBInteraction.class,sqlstmtBuffer.toString());
		Map<String, Object> data = new HashMap<String, Object>();
		final String[] params = { sqlstmtBuffer.toString() };
		data.put("messageParams", params);
		try {
			statement = con.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_UPDATABLE);

			returnVal = statement.executeUpdate(sqlstmtBuffer.toString());

			m_logger.debug(DBInteraction.class,"DB : insertRecordSet : Succesfully executed INSERT statement");
			if (statement != null)
				statement.close();
			return returnVal;

		} catch (SQLException e) {
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException se) {
				}
			}
			// Same retry rule as updateRecordSet: only a positive count from the retry avoids the
			// exception.
			returnVal = ReconnectExecuteUpdate(sqlstmtBuffer.toString());
			if (returnVal > 0) {
				m_logger.debug(DBInteraction.class,"DB : insertRecordSet : Succesfully executed INSERT statement");
				return returnVal;
			} else {
				m_logger.error(
						DBInteraction.class,
						AnalyticsInternationalization
								.displayValue("CTGCP0184E",
										params), e);
				throw new TADfDCDBException(
						"CTGCP0184E",
						AnalyticsInternationalization
								.displayValue("CTGCP0184E",
										params), e, data);
			}
		}

	}

	/**
	 * Inserts many rows with one prepared statement in a single transaction, with one ? per
	 * column. Rows whose size differs from setcols are skipped with a warning. Values are bound
	 * with setObject as strings, so the driver converts them to the column types. Returns the
	 * number of batched rows; five rows with one malformed one give 4.
	 */
	public synchronized int insertBatchRecordSet(String tablename,
			ArrayList<ArrayList<String>> coldata, ArrayList<String> setcols)
			throws TADfDCDBException {
		m_logger.debug(DBInteraction.class,"__BEGIN insertBatchRecordSet()__");
		m_logger.debug(DBInteraction.class," Number of rows to insert "
				+ coldata.size());
		// An empty setcols is refused here because setcols.get(0) starts the column list.
		if (coldata.size() < 1 || setcols.size() < 1) {
			m_logger.debug(DBInteraction.class,"insertRecordSet : Cardinality of coldata < cardinality of setcols");
			m_logger.warn(DBInteraction.class,"Insufficient data provided for DB updatation, Cannot perform INSERT operation");
			return 0;
		}
		int returnVal = 0;
		PreparedStatement statement = null;
		StringBuffer sqlstmtBuffer = new StringBuffer("insert into " + tablename
				+ " (" + setcols.get(0));
		for (int i = 1; i < setcols.size(); ++i) {
			sqlstmtBuffer.append("," + setcols.get(i));
		}
		sqlstmtBuffer.append(") Values(?");
		for (int i = 1; i < setcols.size(); ++i) {
			sqlstmtBuffer.append(",?");
		}
		sqlstmtBuffer.append(")");
		m_logger.debug(DBInteraction.class,sqlstmtBuffer.toString()); 
		Map<String, Object> data = new HashMap<String, Object>();
		final String[] params = { sqlstmtBuffer.toString() };
		data.put("messageParams", params);
		boolean flag = true;
		try {
			flag = con.getAutoCommit();
			statement = con.prepareStatement(sqlstmtBuffer
					.toString());
			{
				// Auto-commit is switched off only after the statement is prepared, so a failure
				// in prepareStatement still passes through the rollback and restore in the catch.
				con.setAutoCommit(false);
				for (int i = 0; i < coldata.size(); ++i) {
					ArrayList<String> currentRow = coldata.get(i);
					if (currentRow.size() != setcols.size()) {
						m_logger.warn(DBInteraction.class,"Number of columns did not match for row " + i
								+ ". Skipped.");
						continue;
					}
					for (int j = 0; j < currentRow.size(); ++j) {
						statement
								.setObject(j + 1, currentRow.get(j));
					}
					statement.addBatch();
				}
				int[] retVals = statement.executeBatch();
				returnVal = retVals.length;
				m_logger.debug(DBInteraction.class," Number of rows inserted "
						+ returnVal);
				con.commit();
				con.setAutoCommit(flag);

			}
			m_logger.debug(DBInteraction.class,"DB : insertBatchRecordSet : Succesfully executed Prepared INSERT statement");
			if (statement != null)
				statement.close();

		} catch (Exception e) {
			try {
				con.rollback();
				con.setAutoCommit(flag);
			} catch (Exception e1) {
			}
			m_logger.error(DBInteraction.class,AnalyticsInternationalization
					.displayValue("CTGCP0184E",
							params), e);
			throw new TADfDCDBException(
					"CTGCP0184E",
					AnalyticsInternationalization
							.displayValue("CTGCP0184E",
									params), e, data);
		}
		m_logger.debug(DBInteraction.class,"__END insertBatchRecordSet()__");
		return returnVal;
	}

	/**
	 * Deletes the rows matching the clauses, built as in selectRecordSet with "=" and verbatim
	 * values. clauses must be non-null, and an empty list adds no where part, so every row is
	 * deleted. After a failure, only a positive count from ReconnectExecuteUpdate avoids the
	 * exception.
	 */
	public synchronized int deleteRecordSet(String tablename,
			ArrayList<Clause> clauses) throws TADfDCDBException {
		m_logger.debug(DBInteraction.class,"__BEGIN deleteRecordSet()__");
		StringBuffer sqlstmtBuffer = new StringBuffer("delete");
		sqlstmtBuffer.append(" from " + tablename);
		StringBuffer whereclauseBuffer = new StringBuffer(" Where (");
		for (int i = 0; i < clauses.size(); ++i) {
			if (i > 0) {
				whereclauseBuffer.append(" AND (");
			}
			String col = clauses.get(i).field;
			for (int j = 0; j < clauses.get(i).values.size(); ++j) {
				if (j > 0) {
					whereclauseBuffer.append(" OR ");
				}
				whereclauseBuffer.append(col + "="
						+ clauses.get(i).values.get(j));
			}
			whereclauseBuffer.append(")");
		}
		if (clauses.size() > 0)
			sqlstmtBuffer.append(whereclauseBuffer.toString());
		m_logger.debug(DBInteraction.class,sqlstmtBuffer.toString());
		int returnVal = 0;
		Statement statement = null;
		try {
			statement = con.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_UPDATABLE);

			returnVal = statement.executeUpdate(sqlstmtBuffer.toString());

			m_logger.debug(DBInteraction.class,"DB : deleteRecordSet : Succesfully executed DELETE statement");
			if (statement != null)
				statement.close();
		} catch (SQLException e) {
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException se) {
				}
			}
			returnVal = ReconnectExecuteUpdate(sqlstmtBuffer.toString());
			if (returnVal > 0) {
				m_logger.debug(DBInteraction.class,"DB : updateRecordSet : Successfully executed the update statement");

				return returnVal;
			} else {
				Map<String, Object> data = new HashMap<String, Object>();
				final String[] params = { sqlstmtBuffer.toString() };
				data.put("messageParams", params);
				m_logger.error(
						DBInteraction.class,
						AnalyticsInternationalization
								.displayValue("CTGCP0184E",
										params), e);
				throw new TADfDCDBException(
						"CTGCP0184E",
						AnalyticsInternationalization
								.displayValue("CTGCP0184E",
										params), e, data);
			}
		}
		m_logger.debug(DBInteraction.class,"__END deleteRecordSet()__");
		return returnVal;
	}

	/**
	 * Runs a filter written as Concept*JoinTable.path or as a plain dotted path, with at most one
	 * '*'. The join form yields "Select distinct C.c1 from C,J where (C.pkC=J.fkJ AND J.pkJ IN
	 * (sub))", where sub comes from createNestedStringGeneric on J. Example: SERVER*TAG.NAME with
	 * cols [ID] and value web gives sub "select pkJ from TAG Where NAME='web'".
	 */
	public synchronized ResultSet selectNestedGeneric(String path,
			ArrayList<String> cols, String value, String concept,
			String operator) throws TADfDCDBException {
		ResultSet list = null;
		// Note: Only one join can be processed at present.
		m_logger.debug(DBInteraction.class,"__BEGIN selectNestedGeneric()__");
		String[] tokens = path.split("\\*");
		final Map<String, Object> data = new HashMap<String, Object>();
		final String[] params = { "" };
		data.put("messageParams", params);
		// More than one '*' gives three or more tokens and is rejected with CTGCP0185E before any
		// query.
		if (tokens.length > 2) {
			m_logger.debug(DBInteraction.class,"More than one join in expression");
			m_logger.error(DBInteraction.class,"Only one join (*) is allowed in a term");

			throw new TADfDCDBException(
					"CTGCP0185E",
					AnalyticsInternationalization
							.displayValue("CTGCP0185E",
									params), data);
		}
		String fullsqlstmt = "Select distinct ";
		// Without '*', concept is the table and the whole path is handled by
		// createNestedStringGeneric, replacing the "Select distinct " prefix.
		if (tokens.length == 1) {
			m_logger.debug(DBInteraction.class,"There are no joins. We can just use the dot separated code");
			String sqlstmt = createNestedStringGeneric(concept, path, cols,
					value, operator);
			fullsqlstmt = sqlstmt;
		} else if (tokens.length == 2) {
			m_logger.debug(DBInteraction.class,"There is a join.");
			String actualConcept = tokens[0];
			String dotpath = "";
			String joinTable = "";
			String[] terms = tokens[1].split("\\.");
			ArrayList<String> subcols = new ArrayList<String>();
			if (terms.length > 0) {
				joinTable = terms[0];
			} else {
				m_logger.debug(DBInteraction.class,"Badly formatted expression");
				throw new TADfDCDBException(
						"CTGCP0185E",
						AnalyticsInternationalization
								.displayValue("CTGCP0185E",
										params), data);
			}
			// Rejoins the segments after the join table into a dotted path for the subquery;
			// TAG.A.B becomes A.B.
			for (int i = 1; i < terms.length - 1; ++i) {
				dotpath += terms[i] + ".";
			}
			dotpath += terms[terms.length - 1];
			// The subquery selects the join table's primary key so the IN test below compares keys
			// with keys.
			subcols.add(getPrimaryKey(joinTable));
			String sqlstmt = createNestedStringGeneric(joinTable, dotpath,
					subcols, value, operator);
			for (int i = 0; i < cols.size() - 1; ++i) {
				fullsqlstmt += (actualConcept + "." + cols.get(i) + ",");
			}
			fullsqlstmt += (actualConcept + "." + cols.get(cols.size() - 1));
			fullsqlstmt += (" from " + actualConcept + "," + joinTable);
			// Each getPrimaryKey and getForeignKey call runs catalog queries. A null key is
			// written into the SQL as the text null.
			fullsqlstmt = fullsqlstmt
					+ " where ("
					+ (actualConcept + "." + getPrimaryKey(actualConcept) + "="
							+ joinTable + "." + getForeignKey(joinTable,
							actualConcept));
			fullsqlstmt = fullsqlstmt
					+ " AND "
					+ (joinTable + "." + getPrimaryKey(joinTable) + " IN ("
							+ sqlstmt + "))");
			m_logger.debug(DBInteraction.class,fullsqlstmt);
		} else {
			m_logger.debug(DBInteraction.class,"Badly formatted expression");
			throw new TADfDCDBException(
					"CTGCP0185E",
					AnalyticsInternationalization
							.displayValue("CTGCP0185E",
									params), data);
		}

		// This method has no reconnect retry: a SQLException throws immediately.
		try {
			Statement statement = con.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_UPDATABLE);

			list = statement.executeQuery(fullsqlstmt);
			stmts.put(list, statement);

			m_logger.debug(DBInteraction.class,"DB : selectNested : Succesfully executed Nested statement");
			m_logger.debug(DBInteraction.class,"List:" + list.toString());
		} catch (SQLException e) {
			// The empty placeholder parameter is replaced so the message shows the full SQL.
			final String[] params2 = { fullsqlstmt };
			data.put("messageParams", params2);
			m_logger.error(
					DBInteraction.class,
					AnalyticsInternationalization
							.displayValue("CTGCP0184E",
									params2), e);
			throw new TADfDCDBException(
					"CTGCP0184E",
					AnalyticsInternationalization
							.displayValue("CTGCP0184E",
									params2), e, data);
		}
		m_logger.debug(DBInteraction.class,"__END selectNestedGeneric()__");
		return list;
	}

	/**
	 * Acts only when the connection is unusable: it closes everything, reopens through
	 * getConnection, runs the query and registers the result. When the connection is still valid
	 * it returns null without running anything, and callers treat that null as failure and throw.
	 * So a retry happens only after a dropped connection.
	 */
	public ResultSet ReconnectExecuteQuery(String sqlstmt)
			throws TADfDCDBException {
		ResultSet list = null;
		m_logger.debug(DBInteraction.class,"__BEGIN ReconnectExecuteQuery()__");
		Map<String, Object> data = new HashMap<String, Object>();
		final String[] params = { sqlstmt };
		data.put("messageParams", params);
		if (!isConnectionUsable()) {
			closeConnection();
			getConnection();
			try {
				if (con != null) {
					Statement statement = con
							.createStatement(
									ResultSet.TYPE_SCROLL_INSENSITIVE,
									ResultSet.CONCUR_UPDATABLE);

					list = statement.executeQuery(sqlstmt);
					stmts.put(list, statement);
				}
			} catch (SQLException ex) {

				m_logger.error(DBInteraction.class,"Unable to execute ReconnectExecuteQuery() : " + sqlstmt,
						ex);
				throw new TADfDCDBException(
						"CTGCP0184E",
						AnalyticsInternationalization
								.displayValue("CTGCP0184E",
										params), ex, data);
			}
		}
		m_logger.debug(DBInteraction.class,"__END ReconnectExecuteQuery()__");
		return list;
	}

	/**
	 * Runs arbitrary SQL after calling getConnection, so unlike the other query methods it can be
	 * the first call on a new instance. The result is registered, and the caller should pass it to
	 * cleanup.
	 */
	public ResultSet executeQuery(String sqlstmt) throws TADfDCDBException {
		ResultSet list = null;
		m_logger.debug(DBInteraction.class,"__BEGIN executeQuery()__");

		m_logger.debug(DBInteraction.class,"Executing query : " + sqlstmt);

		getConnection();

		try {
			if (con != null) {
				Statement statement = con.createStatement(
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_UPDATABLE);

				list = statement.executeQuery(sqlstmt);
				stmts.put(list, statement);
			}
		} catch (SQLException ex) {
			Map<String, Object> data = new HashMap<String, Object>();
			final String[] params = { sqlstmt };
			data.put("messageParams", params);
			m_logger.error(DBInteraction.class,"Unable to execute ReconnectExecuteQuery() : " + sqlstmt,
					ex);
			throw new TADfDCDBException(
					"CTGCP0184E",
					AnalyticsInternationalization
							.displayValue("CTGCP0184E",
									params), ex, data);
		}
		m_logger.debug(DBInteraction.class,"__END executeQuery()__");
		return list;
	}

	/**
	 * Runs the update only when con is null, which happens before the first getConnection call;
	 * closeConnection leaves con non-null. In every other case it returns 0 without running, and
	 * the callers read 0 as failure.
	 */
	public int ReconnectExecuteUpdate(String sqlstmt) throws TADfDCDBException {
		int returnVal = 0;
		m_logger.debug(DBInteraction.class,"__BEGIN ReconnectExecuteUpdate()__");
		Map<String, Object> data = new HashMap<String, Object>();
		final String[] params = { sqlstmt };
		data.put("messageParams", params);
		if (con == null) {
			getConnection();
			try {
				if (con != null) {
					Statement statement = con
							.createStatement(
									ResultSet.TYPE_SCROLL_INSENSITIVE,
									ResultSet.CONCUR_UPDATABLE);

					returnVal = statement.executeUpdate(sqlstmt);
					if (statement != null)
						statement.close();
				}
			} catch (SQLException ex) {

				m_logger.error(
						DBInteraction.class,
						AnalyticsInternationalization
								.displayValue("CTGCP0184E",
										params), ex);
				throw new TADfDCDBException(
						"CTGCP0184E",
						AnalyticsInternationalization
								.displayValue("CTGCP0184E",
										params), ex, data);
			}
		}
		m_logger.debug(DBInteraction.class,"__END ReconnectExecuteUpdate()__");

		return returnVal;
	}

	/**
	 * Calls "{call schema.name(?,...)}" with one placeholder per input value; for example two
	 * values to P in schema S give "{call S.P(?,?)}". Binding follows types[i], which must be at
	 * least as long as inValues. Null values and unlisted types stay unbound, and results or out
	 * parameters are not read.
	 */
	public void executeStoredProcedure(String procedureName, Object[] inValues,
			int[] types) throws TADfDCDBException {
		m_logger.debug(DBInteraction.class,"__BEGIN executeStoredProcedure()__");
		CallableStatement statement = null;
		StringBuffer sqlStmt = new StringBuffer("{call ");
		sqlStmt.append(dbSchema).append(".");
		sqlStmt.append(procedureName).append("(");
		if (inValues != null) {
			boolean first = true;
			// The flag puts commas only between placeholders, so zero values give "()".
			for (int i = 0; i < inValues.length; i++) {
				if (first)
					first = false;
				else
					sqlStmt.append(",");
				sqlStmt.append("?");
			}
		}
		sqlStmt.append(")}");
		m_logger.debug(DBInteraction.class,sqlStmt.toString());
		try {

			statement = con.prepareCall(sqlStmt.toString(),
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_UPDATABLE);

			for (int i = 0; inValues != null && i < inValues.length; i++) {
				Object obj = inValues[i];
				if (obj != null) {
					int type = types[i];
					switch (type) {
					case Types.INTEGER:
						// The casts require the Java object to match the declared type. A mismatch
						// raises ClassCastException, which the SQLException handler does not
						// catch.
						statement.setInt(i + 1, (Integer) obj);
						break;
					case Types.VARCHAR:
						// VARCHAR binds obj.toString(), so any object type is accepted for it.
						statement.setString(i + 1, obj.toString());
						break;
					case Types.DOUBLE:
						statement.setDouble(i + 1, (Double) obj);
						break;
					case 93: // TIMESTAMP
						statement.setTimestamp(i + 1, (Timestamp) obj);
						break;
					default:
						break;
					}
				}
			}
			statement.execute();
			m_logger.debug(DBInteraction.class,"DB : executeStoredProcedure : SQL command executed successfully");
		} catch (SQLException e) {
			Map<String, Object> data = new HashMap<String, Object>();
			final String[] params = { sqlStmt.toString() };
			data.put("messageParams", params);
			m_logger.error(
					DBInteraction.class,
					AnalyticsInternationalization
							.displayValue("CTGCP0184E",
									params), e);
			throw new TADfDCDBException(
					"CTGCP0184E",
					AnalyticsInternationalization
							.displayValue("CTGCP0184E",
									params), e, data);
		} finally {
			try {
				// Closes the statement whether or not execution failed. If prepareCall threw,
				// statement is null and the resulting exception is swallowed here.
				statement.close();
			} catch (Exception e) {
			}
		}
		m_logger.debug(DBInteraction.class,"__END executeStoredProcedure()__");
	}

	// Main routine for testing
	public static void main(String[] args) throws Exception {
		// The constructor does not connect, so getConnection is called before the metadata is
		// read.
		DBInteraction dbi = new DBInteraction();
		DatabaseMetaData dmd = dbi.getConnection().getMetaData();
		if (dmd == null) {
			System.out.println("Database metadata not supported");
		} else {
			System.out.println("Driver - " + dmd.getDriverName());
			System.out.println("Type - " + dmd.getTypeInfo());
			System.out.println("Version - " + dmd.getDriverMajorVersion());

		}

		// This removes every row of servertags in the configured database.
		dbi.deleteTableData("servertags");

		String key = dbi.getPrimaryKey("OSDIM");
		System.out.println("key = " + key);
		key = dbi.getPrimaryKey("SOFTWAREDIM");
		System.out.println("key = " + key);
		key = dbi.getPrimaryKey("SourceView");
		System.out.println("key = " + key);
		// getForeignKey is private but reachable here because main is inside the class.
		key = dbi.getForeignKey("SoftwareDim", "SourceView");
		System.out.println("key = " + key);
		ArrayList<String> colNames = new ArrayList<String>();
		ArrayList<Clause> clauses = new ArrayList<Clause>();
		colNames.add("MatchedServerCatalog_PK");
		colNames.add("CpuBenchmarkCapacity");
		// An empty clause list adds no where part, so every row of the table is selected.
		ResultSet rsMatch = dbi.selectRecordSet("MatchedServerCatalog", clauses,
				colNames);
		// getFetchSize reports the driver's fetch hint, not the number of rows returned.
		System.out.println("rsMatch = " + rsMatch.getFetchSize() + ": "
				+ rsMatch.getClass().getName());
		// Also closes rsMatch and its statement, since both were registered in stmts.
		dbi.closeConnection();
	}
}
