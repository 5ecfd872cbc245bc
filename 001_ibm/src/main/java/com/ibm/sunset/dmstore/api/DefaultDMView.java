/*
 * Provides a concrete view over the schema table named by the view name, with its columns and
 * primary key taken from the dictionary. The constructor runs the base setup, stores the filter
 * and calls init. init loads the columns, tags, key and page size. It then builds a count query
 * and an inner page query that numbers rows by PHYSICAL_SERVER_PK, appends the filter to both and
 * runs the count. The paging overrides close the subquery that the page query leaves open, and
 * getRows hands this view to DMIterator.
 */
package com.ibm.sunset.dmstore.api;

import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.sunset.dmstore.config.DMStoreConfig;
import com.ibm.sunset.dmstore.dmaccess.DMResultSet;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.TADfDCDBException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DefaultDMView extends DefaultDMStoreIteratable implements IDMView {
	
	@Override
	public String getQueryForNextPage() {
		m_logger.debug(DefaultDMView.class, m_iteratableName + ": Getting next paging query...");
		
		m_currentPageNum++;
		int ubRow = m_currentPageNum * m_pageSize;
		String betweenClause = "" + " WHERE " + m_pageColumn + BETWEEN
			+ Integer.toString(ubRow - (m_pageSize - 1)) + " AND " + Integer.toString(ubRow);
		
		// The ")" after TEMP closes the "FROM (SELECT" that m_pageQuery leaves open. The SQL then
		// reads as "SELECT * FROM (SELECT c, ROWNUMBER() ... AS RN FROM (SELECT c FROM S.V WHERE
		// f) AS TEMP) WHERE RN BETWEEN 1 AND 100".
		return "SELECT * FROM (" + m_pageQuery + ")" + " AS TEMP) " + betweenClause;
	}
	
	@Override
	public String getQueryForPageNumber(int pageNum) {
		m_logger.debug(DefaultDMView.class, m_iteratableName + ": Getting paging query for page number: " + Integer.toString(pageNum));
		
		// Pages are 1-based; a non-positive number returns null, and the next-page counter is left
		// untouched.
		if (pageNum <= 0) {
			m_logger.debug(DefaultDMView.class, m_iteratableName + ": Invalid page number.");
			return null;
		}
		
		int ubRow = pageNum * m_pageSize;
		String betweenClause = "" + " WHERE " + m_pageColumn + BETWEEN
			+ Integer.toString(ubRow - (m_pageSize - 1)) + " AND " + Integer.toString(ubRow);
		
		return "SELECT * FROM (" + m_pageQuery + ")" + " AS TEMP) " + betweenClause;
	}	
	
	protected void init() throws TADfDCApiException {
		m_logger.debug(DefaultDMView.class, m_iteratableName + ": Initializing the instance...");
		
		// Order matters: columns must exist before the page query is built, the key before the
		// count query, and both queries before addFilters; the count runs last.
		setViewColumns();
		setViewTags();
		setPrimaryKey();
		setKeyIndex();
		
		try {
			// The page size is re-read from configuration without a range check; the base
			// constructor has already validated the same property.
			m_pageSize = DMStoreConfig.getInstance().getIntegerProperty(DMStoreConfig.PARAM_PAGE_SIZE, DMStoreConfig.DEFAULT_PARAM_PAGE_SIZE);		
		} catch (TADfDCConfigurationException e) {
			m_logger.error(DefaultDMView.class, e.getMessage());
			throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e, e.getData());
		}
		
		m_pageColumn = "RN";
		m_currentPageNum = 0;
		
		// Paging queries.
		m_countQuery = "SELECT COUNT(" + m_primaryKey + ") " + " AS " + "TOTAL" + " FROM "
			+ m_dmAccess.getSchema() + "." + m_iteratableName;
		
		// The inner select is left unclosed so that addFilters can append its WHERE inside it.
		// Rows are always numbered in PHYSICAL_SERVER_PK order.
		m_pageQuery = "SELECT " + m_columns + ", " 
			+ " ROWNUMBER() OVER (ORDER BY PHYSICAL_SERVER_PK) AS RN "
			+ " FROM (SELECT " + m_columns + " FROM " 
			+ m_dmAccess.getSchema() + "." +  m_iteratableName;
		
		addFilters();
		extractTotalNumberOfRows();
	}

	@Override
	protected void setViewColumnsFromDictionary() {
		m_logger.debug(DefaultDMView.class, m_iteratableName + ": Getting columns from dictionary...");
		
		// When the dictionary has no entry, m_columns keeps its previous value, which is null on a
		// fresh instance.
		String columns = m_dictionary.getColumnsForView(this.m_iteratableName);
		if (columns != null) {
			m_columns = columns.trim();
			m_logger.debug(DefaultDMView.class, m_iteratableName + ": View Columns from dictionary: " + m_columns);
		} else {
			m_logger.debug(DefaultDMView.class, m_iteratableName + ": View Columns from dictionary: NULL");
		}
	}
	
	// Get primary key for this view from the dictionary.
	@Override
	protected void setPrimaryKey() {
		m_logger.debug(DefaultDMView.class, m_iteratableName + ": Getting primary key...");
		
		m_primaryKey = m_dictionary.getPrimaryKeyForView(this.m_iteratableName);
	}
	
	protected void extractTotalNumberOfRows() throws TADfDCApiException {
		m_logger.debug(DefaultDMView.class, m_iteratableName + ": Retrieving count of matching rows...");
		
		DMResultSet resultSet = null;
		try {
			resultSet = m_dmAccess.executeQueryGetResultSet(m_countQuery);
			if (resultSet == null) {
				m_logger.error(DefaultDMView.class, "Resultset is null");
				throw new TADfDCApiException("CTGCP0192E", m_iteratableName
						+ AnalyticsInternationalization.displayValue("CTGCP0192E"));
			} 
			
			// This count serves only as a failure check (-1); the TOTAL value read below replaces
			// it.
			m_totalRows = DMStoreUtil.getRowCount(resultSet);
			ResultSet rs = resultSet.getResultSet();
			if (rs != null) {
				if (m_totalRows == -1) {
					m_logger.error(DefaultDMView.class, m_iteratableName + ": Failed to get total number of rows.");
					throw new TADfDCApiException("CTGCP0192E", m_iteratableName
							+ AnalyticsInternationalization.displayValue("CTGCP0192E"));
				}
				// The count query returns one row; a null TOTAL raises CTGCP0192E.
				rs.next();
				m_totalRows = rs.getInt("TOTAL");//$NON-NLS-1$
				if (rs.wasNull())	{
					throw new TADfDCApiException("CTGCP0192E", m_iteratableName
							+ AnalyticsInternationalization.displayValue("CTGCP0192E"));
				}
			}
		} catch (SQLException e) {
			m_logger.error(DefaultDMView.class, m_iteratableName + ": Failed to retrieve row count.", e);
			throw new TADfDCApiException("CTGCP0192E", m_iteratableName 
					+ AnalyticsInternationalization.displayValue("CTGCP0192E"), e);
		} catch (TADfDCDBException e) {
			m_logger.error(DefaultDMView.class, m_iteratableName + ": Failed to retrieve row count.", e);
			// CTGCP0171E passes through with its original code and data; every other database
			// error is reported as CTGCP0192E.
			if ((e.getErrorCode() != null) && e.getErrorCode().equals("CTGCP0171E")) {
				throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e, e.getData());
			} else {
				throw new TADfDCApiException("CTGCP0192E", m_iteratableName 
						+ AnalyticsInternationalization.displayValue("CTGCP0192E"), e);
			}
		} finally {
			if (resultSet != null) {
		       resultSet.close();
			}
		}
	}
	
	public DefaultDMView(String name, String filter) throws TADfDCApiException {
		super(name);
		// The filter is stored before init because addFilters reads it; a null filter adds no
		// WHERE.
		m_filter = filter;
		
		init();
	}
	
	/*
	 * Checks and adds filters if any.
	 */
	protected void addFilters() {
		m_logger.debug(DefaultDMView.class, m_iteratableName + ": Adding filters...");
		
		if (m_filter != null) {
			if (m_countQuery != null) {
				m_countQuery += " WHERE " + m_filter;
			}
			if (m_pageQuery != null) {
				// The filter lands inside the inner select, so RN numbers only the matching rows.
				// For example, 250 matches at page size 100 give page 3 as BETWEEN 201 AND 300,
				// which returns 50 rows.
				m_pageQuery += " WHERE " + m_filter;
			}
		}
	}

	@Override
	public String getViewName() {
		// Returns a new String, not the field itself.
		return new String(m_iteratableName);
	}
	
	@Override
	public IDMIterator getRows() throws TADfDCApiException {
		m_logger.debug(DefaultDMView.class, m_iteratableName + ": Getting rows...");
		
		// Each call creates a new iterator over this view.
		return new DMIterator(this);
	}

	@Override
	public int updateObjects(String[] keys, String[][] attributes) throws TADfDCApiException {
		// TODO Implement
		return 0;
	}

	@Override
	public int updateObjectsBatch(String[] keys, String[][] attributes) throws TADfDCApiException {
		// TODO Implement
		return 0;
	}
}
