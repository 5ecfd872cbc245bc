/*
 * Wraps a ResultSet together with the PreparedStatement that produced it, so a caller can read
 * rows and then release both through dispose. The second constructor takes the logger from the
 * args map under the key "Logger" and the message utility from the TADFDCUtil singleton. The
 * no-argument constructor leaves every field null.
 */
package com.ibm.tadfdc.data.util.dbaccess;

import com.ibm.sunset.common.globalization.Server.TADfDCMessageUtil;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.data.util.common.TADFDCUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.apache.log4j.Logger;

public class DefaultQueryResult implements IQueryResult {

	private TADfDCMessageUtil m_msgUtil;

	private String m_statement;
	
	private ResultSet m_resultSet;
	
	private PreparedStatement m_prepStatement;
	
	private Logger m_logger;
	
	public DefaultQueryResult() {
		m_statement = null;
		m_resultSet = null;
		m_prepStatement = null;
		m_logger = null;
		m_msgUtil = null;
	}
	
	public DefaultQueryResult(final String statement, final ResultSet resultSet, final PreparedStatement prepStatement, 
	  final Map<String, Object> args) throws TADfDCConfigurationException {
		m_statement = statement;
		m_resultSet = resultSet;
		m_prepStatement = prepStatement;
		m_logger = (Logger) args.get("Logger");
		m_msgUtil = TADFDCUtil.getInstance().getMessageUtil();
	}
	
	@Override
	public ResultSet getResultSet() {
		return m_resultSet;
	}

	/**
	 * The result set is closed before its statement, each in its own try, so a failure on the
	 * first still lets the second close; failures are logged as warnings, not thrown. Nulling each
	 * field after it closes makes a second call, such as the one from finalize, do nothing.
	 */
	@Override
	public void dispose() throws TADFDCDBException {
		try {
			if (m_resultSet != null) {
				m_resultSet.close();
				m_resultSet = null;
			}
		} catch (SQLException e) {
			m_logger.warn(m_msgUtil.getMessage(IDBAccessMessageIDs.MSG_KEY_ERR_FAILED_CLOSE_RS));
		}
		
		try {
			if (m_prepStatement != null) {
				m_prepStatement.close();
				m_prepStatement = null;
			}
		} catch (SQLException e) {
			m_logger.warn(m_msgUtil.getMessage(IDBAccessMessageIDs.MSG_KEY_ERR_FAILED_CLOSE_SQL_STMT));
		}
	}
	
	@Override
	protected void finalize() throws TADFDCDBException {
		dispose();
	}
}
