package com.ibm.tadfdc.data.loaders.common;

import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.data.util.dbaccess.IDBAccess;
import com.ibm.tadfdc.data.util.dbaccess.IQueryResult;
import com.ibm.tadfdc.data.util.dbaccess.TADFDCDBException;
import com.ibm.tadfdc.data.util.dbaccess.TADFDCDatabase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * 
 * Represents a load unit in a DB2 DB data load
 *
 */
public class DB2DBLoadUnit extends TADFDCLoadUnit {

	protected IDBAccess m_sourceDB;
	protected IDBAccess m_targetDB;
	protected String m_sourceTable;
	protected String[] m_sourceColumns;
	protected String m_targetTable;
	protected String[] m_targetColumns;
	protected String m_selectQuery;
	protected String m_insertQuery;
	
	protected String m_sourceDBSchema;
	protected String m_targetDBSchema;
	
	/**
	 * Constructor
	 * @param name
	 * @param loader
	 * @param sourceTable
	 * @param sourceColumns
	 * @param targetTable
	 * @param targetColumns
	 * @param args
	 * @throws TADfDCConfigurationException
	 * @throws TADfDCApiException
	 */
	public DB2DBLoadUnit(String name, DB2DBLoader loader, String sourceTable, String[] sourceColumns, String targetTable, String[] targetColumns, Map<String,Object> args) throws TADfDCConfigurationException, TADfDCApiException {
		super(name, loader, args);
		
		m_sourceDB = loader.getSourceDB();
		m_sourceTable = sourceTable;
		m_sourceColumns = sourceColumns;
		m_targetDB = loader.getTargetDB();
		m_targetTable = targetTable;
		m_targetColumns = targetColumns;
		if ((m_sourceDB==null) || (m_sourceTable==null) || m_sourceTable.equals("") || (m_sourceColumns==null)) {
			throw new TADfDCApiException(null, m_msgUtil.getMessage("CTGCP0010E"));
		} else if ((m_targetDB==null) || (m_targetTable==null) || m_targetTable.equals("") || (m_targetColumns==null)) {
			throw new TADfDCApiException(null, m_msgUtil.getMessage("CTGCP0010E"));
		}
		
		m_logger = loader.getLogger();
		
		try {
			m_sourceDBSchema = m_sourceDB.getDBConfiguration().getDBSchema();
			m_targetDBSchema = m_targetDB.getDBConfiguration().getDBSchema();
			m_selectQuery = getSelectQuery();
		} catch (TADFDCDBException e1) {
			throw new TADfDCApiException(e1);
		}
		
	}
		
	/**
	 * Returns the query that selects data from the source table
	 * @return
	 * @throws TADFDCDBException
	 */
	protected String getSelectQuery() throws TADFDCDBException {
		
		String methodName = m_className+"::getSelectQuery";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
		String columns = m_sourceColumns[0];
		for (int i = 1; i < m_sourceColumns.length; i++) {
			columns += ", " + m_sourceColumns[i];
		}
		String query = "SELECT " + columns + " FROM " + m_sourceDBSchema + "." + m_sourceTable;
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
		return query;
		
	}

	/**
	 * Deletes the data from the target data mart
	 */
	protected void eraseData() throws TADfDCApiException {
		
		String methodName = m_className+"::eraseData";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
		m_logger.info(m_msgUtil.getMessage("MSG_DB_TABLE_ERASING") + ": "+m_targetTable);
		String delete = "DELETE FROM " + m_targetDBSchema + "." + m_targetTable;
		try {
			m_targetDB.execute(delete);
			m_logger.info(m_msgUtil.getMessage("MSG_DB_TABLE_DONE_ERASE") + ": "+m_targetTable);
		} catch (TADFDCDBException e) {
			m_logger.error(m_msgUtil.getMessage("ERR_FAILED_ERASE_TABLE") + ": "+m_targetTable);
			throw new TADfDCApiException(e);
		}
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
		
	}
		
	/**
	 * Returns the query that inserts values into the data mart.
	 * @param data Each row is an array with two elements, the first element is the
	 * 		column name, the second element is the string representation of the value.
	 * @return
	 */
	protected String getInsertQuery(String[][] data) throws TADfDCApiException {
		
	    String methodName = m_className+"::getInsertQuery";
	    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
		String columns = data[0][0];
		String values = data[0][1];
		for (int i = 1; i < m_targetColumns.length; i++) {
			columns += ", " + data[i][0];
			values += ", " + data[i][1];
		}
		
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
		try {
			return "INSERT INTO " + m_targetDB.getDBConfiguration().getDBSchema() + "."+ m_targetTable + "(" + columns + ")" + " VALUES " + "(" + values + ")";
		} catch (TADFDCDBException e) {
			throw new TADfDCApiException(e);
		}
	}
	
	/**
	 * Deletes the data in the target data mart before the load.
	 */
	@Override
	protected void preLoad() throws TADfDCApiException {
		
		String methodName = m_className+"::preLoad";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
		eraseData();
		m_logger.info(m_msgUtil.getMessage("MSG_DB_TABLE_POPULATING") + ": "+m_targetTable);
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
		
	}
	
	@Override
	protected void startInt() throws TADfDCApiException {
		
		String methodName = m_className+"::startInt";
	    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
	    
	    //read the source data
	    IQueryResult result = null;
		try {
			result = m_sourceDB.executeQueryGetResult(m_selectQuery);
		} catch (TADFDCDBException e) {
			m_logger.error(m_msgUtil.getMessage("CTGCP0015E") + m_selectQuery, e);
			throw new TADfDCApiException(e);
		}
			
			//parse data and insert
			ResultSet rs = result.getResultSet();
	    	
			try {
	    	//check that there are rows
	    	try {
				if (TADFDCDatabase.getRowCount(rs) <= 0) {
					m_logger.error(m_msgUtil.getMessage("CTGCP0027E"));
					return;
				}
			} catch (TADFDCDBException e) {
				m_logger.error(m_msgUtil.getMessage("CTGCP0027E"));
				throw new TADfDCApiException(e);
			}
	
				while (rs.next()) {
					String[][] data = extractValues(rs);
					String insertQuery = getInsertQuery(data);
					try {
						m_targetDB.executeUpdate(insertQuery);
					} catch (TADFDCDBException e) {
						m_logger.error(m_msgUtil.getMessage("CTGCP0015E") + insertQuery, e);
					}
			    }
				
			} catch (SQLException e) {
				m_logger.error(m_msgUtil.getMessage("ERR_FAILED_TRAVERSE_RS"), e);
				throw new TADfDCApiException(e);
			} finally {
				try {
					result.dispose();
				} catch (TADFDCDBException e) {
					throw new TADfDCApiException(e);
				}
			}
			m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
			
	    }	
	
	@Override
	protected void postLoad() throws TADfDCApiException {
		
		String methodName = m_className+"::postLoad";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
		
		if (Integer.valueOf(this.getProgress()).intValue() == 0) {
			m_logger.info(m_msgUtil.getMessage("MSG_FAILED_DB_TABLE_POPULATION") + ": "+m_targetTable);
		} else if (Integer.valueOf(this.getProgress()).intValue() < 100) {
			m_logger.info(m_msgUtil.getMessage("MSG_SUCCESS_PARTIAL_DB_TABLE_POPULATION") + ": "+m_targetTable);
		} else {
			m_logger.info(m_msgUtil.getMessage("MSG_SUCCESS_DB_TABLE_POPULATION") + ": "+m_targetTable);
		}
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
		
	}
	
	/**
	 * Parse the values from the result set, returns a nx2 matrix where n is the number of
	 * target columns. The first column in each row is the target column name, the second is 
	 * the values read from the result set. Values are returned as strings
	 * @return
	 */
	protected String[][] extractValues(ResultSet result) throws TADfDCApiException {
	
		String methodName = m_className+"::extractValues";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
		return null;
	}

}
