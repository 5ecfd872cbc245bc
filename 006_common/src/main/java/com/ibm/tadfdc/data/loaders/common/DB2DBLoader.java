package com.ibm.tadfdc.data.loaders.common;

import com.ibm.sunset.common.WorkbenchException;
import com.ibm.sunset.common.globalization.Server.TADfDCMessageUtil;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.data.util.common.IConfiguration;
import com.ibm.tadfdc.data.util.common.TADFDCUtil;
import com.ibm.tadfdc.data.util.dbaccess.IDBAccess;
import com.ibm.tadfdc.data.util.dbaccess.IDBAccessPool;

import org.apache.log4j.Logger;

/**
 * Base class for loaders that copy data from a source DB to a target DB.
 * Holds the connections to both databases.
 *
 */
public class DB2DBLoader extends TADFDCLoader {

	//the name of the source DB in the configuration
	private String m_sourceDbName;
	//the name of the target DB in the configuration
	private String m_targetDbName;
	//Message util
	private TADfDCMessageUtil m_msgUtil = TADFDCUtil.getInstance().getMessageUtil();
	//Configuration interface
	private IConfiguration m_config;
	
	//Connections to the source and target DBs
	protected IDBAccess m_sourceDb, m_targetDb;
	
	protected String m_sourceDBDriver;
	protected String m_targetDBDriver;
	
	// Logger
	private Logger m_logger;
	
	
	/**
	 * Constructor
	 * @param name
	 * @param sourceDbName
	 * @param targetDbName
	 * @throws TADfDCApiException
	 * @throws TADfDCConfigurationException
	 */
	public DB2DBLoader(String name, String sourceDbName, String targetDbName)  throws TADfDCApiException, TADfDCConfigurationException {
		
		super(name);
		if (sourceDbName == null || sourceDbName.equals("") || targetDbName == null || targetDbName.equals("")) {
			throw new TADfDCApiException(null, m_msgUtil.getMessage("ERR_INVALID_CONFIG_DBNAME"));
		} else {
		
			m_sourceDbName = sourceDbName;
			m_targetDbName = targetDbName;
			
			m_logger = getLogger();
			m_config = getConfiguration();
			init();
		}
		
	}

	private void init() throws TADfDCApiException {
		m_sourceDb = initSourceDB();
		m_targetDb = initTargetDB();
	}
	
	private IDBAccess initSourceDB() throws TADfDCApiException {
		return null;
	}

	private IDBAccess initTargetDB() throws TADfDCApiException {
		return null;
	}

	@Override
	protected void shutDownInt() throws WorkbenchException {

		String methodName = m_className +": shutDownInt";
		m_logger.info(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);

		m_sourceDb.disConnect();
		IDBAccessPool pool = m_sourceDb.getDBAccessPool();
		if (pool != null) {
			pool.destroy();
		}
		
		m_targetDb.disConnect();
		pool = m_targetDb.getDBAccessPool();
		if (pool != null) {
			pool.destroy();
		}
		
		m_logger.info(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
	
		
	}
	
	public IDBAccess getSourceDB() {
		return m_sourceDb;
	}
	
	public IDBAccess getTargetDB() {
		return m_targetDb;
	}

}
