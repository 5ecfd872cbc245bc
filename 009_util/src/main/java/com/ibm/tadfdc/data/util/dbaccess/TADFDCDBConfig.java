/*
 * Holds the settings for a JDBC connection to a DB2 or Oracle database and turns them into a
 * connection URL. The constructor stores every argument, fetches the message helper, then
 * validates, so a new instance starts out checked. The setters change fields afterwards without
 * any further check. getDBURL reads the fields at call time, so it reflects later setter calls.
 */
package com.ibm.tadfdc.data.util.dbaccess;

import com.ibm.sunset.common.globalization.Server.TADfDCMessageUtil;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.data.util.common.TADFDCUtil;

public class TADFDCDBConfig implements IDBConfiguration {
	
	private String  m_dbDriver;
	private String  m_dbHostName;
	private long    m_dbPort;
	private String  m_dbName;
	
	private String  m_dbSchema;
	private String  m_dbUser;	
	private String  m_dbPasswd;	
	private String  m_dbType;
	
	/**
	 * Fetched from the shared TADFDCUtil instance; used only to look up the text for error
	 * CTGCP0025E.
	 */
	private TADfDCMessageUtil m_msgUtil;	
	
	public TADFDCDBConfig(String dbDriver, String dbHostName, long dbPort, String dbName, 
			String dbSchema, String dbUserId, String dbPasswd, String dbType) throws TADfDCConfigurationException 
	{
		m_dbDriver = dbDriver;
		m_dbHostName = dbHostName;
		m_dbPort = dbPort;
		m_dbName = dbName;
		
		m_dbSchema = dbSchema;
		m_dbUser = dbUserId;
		m_dbPasswd = dbPasswd;
		m_dbType = dbType;
		
		// Must be set before validateConfig runs, since both of its failure paths use it to build
		// the exception text.
		m_msgUtil = TADFDCUtil.getInstance().getMessageUtil();
		
		validateConfig();
	}
	
	/**
	 * Accepts the type DB2 or ORACLE in any letter case. It then requires driver, host, name,
	 * schema and user to be non-null and non-empty, and the port to be positive. Both failures
	 * throw the same code, CTGCP0025E. The password is not checked.
	 */
	private void validateConfig() throws TADfDCConfigurationException {
		if (!m_dbType.equalsIgnoreCase(TADFDCDBConstants.DB_TYPE_DB2) && 
			!m_dbType.equalsIgnoreCase(TADFDCDBConstants.DB_TYPE_ORACLE) ) 
		{
			throw new TADfDCConfigurationException(
					"CTGCP0025E", m_msgUtil.getMessage("CTGCP0025E"));
		}
		
		if (m_dbDriver == null || m_dbDriver.equals("") ||
			m_dbHostName == null || m_dbHostName.equals("") ||
			m_dbPort <= 0 ||
			m_dbName == null || m_dbName.equals("") ||
			m_dbSchema == null || m_dbSchema.equals("") ||
			m_dbUser == null || m_dbUser.equals("")) 
		{
			throw new TADfDCConfigurationException(
					"CTGCP0025E", m_msgUtil.getMessage("CTGCP0025E"));
		}
	}
	
	@Override
	public String getDBDriver() {
		return m_dbDriver;
	}

	@Override
	public void setDBDriver(String driver) {
		this.m_dbDriver = driver;
	}

	@Override
	public String getDBType() {
		return m_dbType;
	}

	@Override
	public void setDBType(String type) {
		this.m_dbType = type;
	}

	@Override
	public String getDBHost() {
		return m_dbHostName;
	}
	
	@Override
	public void setDBHost(String hostName) {
		this.m_dbHostName = hostName;
	}

	@Override
	public String getDBName() {
		return m_dbName;
	}
	
	@Override
	public void setDBName(String dbName) {
		this.m_dbName = dbName;
	}

	@Override
	public long getDBPort() {
		return m_dbPort;
	}
	
	@Override
	public void setDBPort(long port) {
		this.m_dbPort = port;
	}
	
	@Override
	public String getDBSchema() {
		return m_dbSchema;
	}

	// Sets the schema despite its name; the name is fixed by IDBConfiguration
	@Override
	public void getDBSChema(String schema) {
		this.m_dbSchema = schema;
	}

	@Override
	public String getDBUser() {
		return m_dbUser;
	}

	@Override
	public void setDBUser(String userId) {
		this.m_dbUser = userId;
	}

	@Override
	public String getDBPassword() throws TADfDCConfigurationException {
		return m_dbPasswd;
	}

	@Override
	public void setDBPassword(String password) throws TADfDCConfigurationException {
		this.m_dbPasswd = password;
	}

	@Override
	public String getDBURL() {
		if (m_dbType.equalsIgnoreCase(TADFDCDBConstants.DB_TYPE_DB2)) {
			return "jdbc:db2://" + m_dbHostName + ":" + m_dbPort + "/" + m_dbName + ":currentSchema=" + m_dbSchema + ";";
		}else if (m_dbType.equalsIgnoreCase(TADFDCDBConstants.DB_TYPE_ORACLE)) {
			return "jdbc:oracle:thin:@" + m_dbHostName + ":" + m_dbPort + ":"+ m_dbName;
		}	
		return null;
	}
}
