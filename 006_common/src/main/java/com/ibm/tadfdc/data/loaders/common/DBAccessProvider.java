/*
 * Builds a connected datamart database access object from the analytics configuration that
 * DashboardUtils returns. Both getDatamartAccess overloads read the same eight properties and
 * substitute a fixed default for each one that is absent. They then log one summary of all the
 * values, with the password masked. The resolved values go into a TADFDCDBConfig, which is wrapped
 * in a TADFDCDatabase together with the shared logger and connected before it is returned. The
 * constructor must run first because both methods depend on the logger and message utility it
 * stores.
 */
package com.ibm.tadfdc.data.loaders.common;

import com.ibm.sunset.common.globalization.Server.TADfDCMessageUtil;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.connection.DashboardUtils;
import com.ibm.tadfdc.data.util.common.TADFDCUtil;
import com.ibm.tadfdc.data.util.dbaccess.IDBAccess;
import com.ibm.tadfdc.data.util.dbaccess.TADFDCDBConfig;
import com.ibm.tadfdc.data.util.dbaccess.TADFDCDBException;
import com.ibm.tadfdc.data.util.dbaccess.TADFDCDatabase;

import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Extracts the datamart configuration parameters and sets up the object to access the datamart.
 */
public class DBAccessProvider {
	
	/**
	 * Logger to log messages to.
	 */
	protected Logger m_logger;
	
	/**
	 * The name of this class.
	 */
	private String m_className;
	
	/**
	 * Instance of the message utility class.
	 */
	protected TADfDCMessageUtil m_msgUtil;
	
	/**
	 * Constructor.  This constructor requires a Logger instance to log messages to.
	 * @param logger A Logger instance to log messages to
	 * @throws TADfDCConfigurationException 
	 */
	public DBAccessProvider(Logger logger) throws TADfDCConfigurationException {
		// The logger is stored as given and both access methods call it directly, so a null logger
		// fails with a NullPointerException only when one of them runs.
		m_logger = logger;
		// getClass() yields the runtime class, so a subclass logs its own name in the entry and
		// exit messages.
		m_className = this.getClass().getName();
		
		// Setup the message util
		m_msgUtil = TADFDCUtil.getInstance().getMessageUtil();
	}
	
	
	/**
	 * Each call reads the configuration afresh and opens a new connection, and this class keeps no
	 * reference to the object it returns.
	 */
	public IDBAccess getDatamartAccess() throws TADfDCConfigurationException, TADFDCDBException {
		String methodName = m_className + ": getConfigurationFromVOCDataProvider";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);

		Properties cfgParameters = DashboardUtils.getAnalyticsConfiguration();
		if(cfgParameters == null) {
			// A missing configuration is reported as a database exception with message CTGCP0009E
			// rather than falling back to defaults, so no connection is attempted.
			throw(new TADFDCDBException(m_msgUtil.getMessage("CTGCP0009E")));
		} //if
		
		// The buffer gathers one line per property in a fixed order and is logged once, so the
		// whole connection summary appears as a single log entry.
		StringBuffer msg = new StringBuffer();
		// Each property follows the same pattern: a present value is used and logged as is, while
		// an absent one (null from getProperty) is replaced by a default and logged as "Not
		// specified". An empty string counts as present.
		String dbType = cfgParameters.getProperty("Type");
		if(dbType != null) {
			msg.append("\n\n\tDATAMART database type:\t" + dbType + "\n");
		}
		else {
			dbType = "DB2";
			msg.append("\n\n\tDATAMART database type:\t\tNot specified - using default: " + dbType + "\n"); 
		}

		String dbDriver = cfgParameters.getProperty("JDBC_Driver");
		if(dbDriver != null) {
			msg.append("\tDatabase driver:\t\t\t" + dbDriver + "\n");
		}
		else {
			dbDriver = "com.ibm.db2.jcc.DB2Driver";
			msg.append("\tDatabase driver:\t\t\tNot specified - using default: " + dbDriver + "\n");
		}
		
		String dbHost = cfgParameters.getProperty("HOSTNAME");
		if(dbHost != null) {
			msg.append("\tDATAMART host:\t\t\t" + dbHost + "\n");
		}
		else {
			dbHost = "localhost";
			msg.append("\tDATAMART host:\t\t\tNot specified - using default: " + dbHost + "\n");
		}	
		
		String dbName = cfgParameters.getProperty("Name");
		if(dbName != null) {
			msg.append("\tDATAMART database name:\t" + dbName + "\n");
		}
		else {
			dbName = "TADFDCDB";
			msg.append("\tDATAMART database name:\tNot specified - using default: " + dbName + "\n");
		}

		// The port stays a string until the config is built, so the logged value is exactly what
		// was configured.
		String dbPort = cfgParameters.getProperty("Port");
		if(dbPort != null) {
			msg.append("\tDATAMART port:\t\t\t" + dbPort + "\n");
		}
		else {
			// The numeric default is turned into a string here only so that Long.valueOf can parse
			// it back below.
			dbPort = Long.toString(ILoaderConstants.DM_DEFAULT_DB_PORT);
			msg.append("\tDATAMART port:\t\t\tNot specified - using default: " + dbPort + "\n");
		}
		
		String dbSchema = cfgParameters.getProperty("Schema");
		if(dbSchema != null) {
			msg.append("\tDATAMART schema:\t\t" + dbSchema + "\n"); 
		}
		else {
			dbSchema = "TADFDC";
			msg.append("\tDATAMART schema:\t\tNot specified - using default: " + dbSchema + "\n"); 
		}

		String user = cfgParameters.getProperty("Username");
		if(user != null) {
			msg.append("\tDATAMART user:\t\t\t" + user + "\n");
		}
		else {
			user = "db2inst1";
			msg.append("\tDATAMART user:\t\t\tNot specified - using default: " + user + "\n");
		}
		
		// The password value itself never goes into the message; only asterisks or the
		// not-specified note are logged.
		String pwd = cfgParameters.getProperty("Password");
		if(pwd != null) {
			msg.append("\tDATAMART password for\n\tuser: " + user + ":\t\t\t********\n\n");
		}
		else {
			pwd = "db2inst1";
			msg.append("\tDATAMART password for\n\tuser: " + user + ":\t\t\tNot specified - using default\n");
		}

		// Logged at info level, so the resolved host, database, schema and user are visible
		// whenever info logging is enabled.
		m_logger.info(msg.toString());
		
		// Create the DB access object
		Map<String, Object> args = new Hashtable<String, Object>();
		// The logger reaches TADFDCDatabase through this argument map under the key "Logger".
		args.put("Logger", m_logger);
		
		// Long.valueOf parses the port, so a configured "50000" becomes 50000, while a non-numeric
		// value such as "db" throws NumberFormatException before any connection is tried.
		IDBAccess db = new TADFDCDatabase(new TADFDCDBConfig(dbDriver, dbHost, Long.valueOf(dbPort), 
				dbName, dbSchema, user, pwd, dbType), args);
		// connect() runs before the return, so a connection failure propagates to the caller and
		// the exit debug message is not logged.
		db.connect();

		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
		
		return(db);
	} //getDatamartAccess
	
	/**
	 * Repeats the steps of the no-argument overload line for line, with the same properties and
	 * defaults, so a change to either method must be mirrored in the other.
	 */
	public IDBAccess getDatamartAccess(String navId) throws TADfDCConfigurationException, TADFDCDBException {
		String methodName = m_className + ": getConfigurationFromVOCDataProvider";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);

		Properties cfgParameters = DashboardUtils.getAnalyticsConfiguration();
		if(cfgParameters == null) {
			throw(new TADFDCDBException(m_msgUtil.getMessage("CTGCP0009E")));
		} //if
		
		StringBuffer msg = new StringBuffer();
		String dbType = cfgParameters.getProperty("Type");
		if(dbType != null) {
			msg.append("\n\n\tDATAMART database type:\t" + dbType + "\n");
		}
		else {
			dbType = "DB2";
			msg.append("\n\n\tDATAMART database type:\t\tNot specified - using default: " + dbType + "\n"); 
		}

		String dbDriver = cfgParameters.getProperty("JDBC_Driver");
		if(dbDriver != null) {
			msg.append("\tDatabase driver:\t\t\t" + dbDriver + "\n");
		}
		else {
			dbDriver = "com.ibm.db2.jcc.DB2Driver";
			msg.append("\tDatabase driver:\t\t\tNot specified - using default: " + dbDriver + "\n");
		}
		
		String dbHost = cfgParameters.getProperty("HOSTNAME");
		if(dbHost != null) {
			msg.append("\tDATAMART host:\t\t\t" + dbHost + "\n");
		}
		else {
			dbHost = "localhost";
			msg.append("\tDATAMART host:\t\t\tNot specified - using default: " + dbHost + "\n");
		}	
		
		String dbName = cfgParameters.getProperty("Name");
		if(dbName != null) {
			msg.append("\tDATAMART database name:\t" + dbName + "\n");
		}
		else {
			dbName = "TADFDCDB";
			msg.append("\tDATAMART database name:\tNot specified - using default: " + dbName + "\n");
		}

		String dbPort = cfgParameters.getProperty("Port");
		if(dbPort != null) {
			msg.append("\tDATAMART port:\t\t\t" + dbPort + "\n");
		}
		else {
			dbPort = Long.toString(ILoaderConstants.DM_DEFAULT_DB_PORT);
			msg.append("\tDATAMART port:\t\t\tNot specified - using default: " + dbPort + "\n");
		}
		
		String dbSchema = cfgParameters.getProperty("Schema");
		if(dbSchema != null) {
			msg.append("\tDATAMART schema:\t\t" + dbSchema + "\n"); 
		}
		else {
			dbSchema = "TADFDC";
			msg.append("\tDATAMART schema:\t\tNot specified - using default: " + dbSchema + "\n"); 
		}

		String user = cfgParameters.getProperty("Username");
		if(user != null) {
			msg.append("\tDATAMART user:\t\t\t" + user + "\n");
		}
		else {
			user = "db2inst1";
			msg.append("\tDATAMART user:\t\t\tNot specified - using default: " + user + "\n");
		}
		
		String pwd = cfgParameters.getProperty("Password");
		if(pwd != null) {
			msg.append("\tDATAMART password for\n\tuser: " + user + ":\t\t\t********\n\n");
		}
		else {
			pwd = "db2inst1";
			msg.append("\tDATAMART password for\n\tuser: " + user + ":\t\t\tNot specified - using default\n");
		}

		m_logger.info(msg.toString());
		
		// Create the DB access object
		Map<String, Object> args = new Hashtable<String, Object>();
		args.put("Logger", m_logger);
		
		IDBAccess db = new TADFDCDatabase(new TADFDCDBConfig(dbDriver, dbHost, Long.valueOf(dbPort), 
				dbName, dbSchema, user, pwd, dbType), args);
		db.connect();

		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
		
		// The returned object is already connected, and nothing in this class disconnects it.
		return(db);
	} //getDatamartAccess


} //class DBAccessProvider
