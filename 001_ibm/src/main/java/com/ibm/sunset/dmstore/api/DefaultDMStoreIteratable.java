/*
 * Gives paged, read-only access to a database-backed view. The constructor binds the shared
 * data-access and dictionary singletons, reads the configured page size and rejects any value
 * outside 1 to 5000, and prepares a query for the distinct tag types. Subclasses fill in the
 * column list, the inner page query and the total row count. The paging methods wrap that inner
 * query and select one window of its "RN" row-number column. Tag types are loaded into a list by
 * setViewTags and joined into one string by getTagColumns.
 */
package com.ibm.sunset.dmstore.api;

import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.sunset.dmstore.config.DMStoreConfig;
import com.ibm.sunset.dmstore.dmaccess.DMAccessImpl;
import com.ibm.sunset.dmstore.dmaccess.DMResultSet;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.TADfDCDBException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DefaultDMStoreIteratable implements IDMStoreIteratable {
	/**
	 * Logger shared by all instances, taken from DMStore once when the class loads.
	 */
	protected static TADfDCLogger m_logger = (TADfDCLogger)DMStore.getLogger();
	
	protected static final String BETWEEN = " BETWEEN ";
	protected static final int MAX_DB_PAGE_SIZE = 5000;  //max rows value that can be set by user
	
	protected String m_columns;
	protected String m_filter;
	protected ArrayList<String> m_tagColumns;
	protected String m_countQuery;
	protected String m_tagsQuery;
	/**
	 * Stays 0 in this base; subclasses set it from their count query.
	 */
	protected int m_totalRows;
	
	/**
	 * Last page handed out by getQueryForNextPage; 0 means none yet, so the first call yields page
	 * 1.
	 */
	protected int m_currentPageNum;
	/**
	 * Inner query whose rows carry the RN column; subclasses build it, and both paging methods
	 * embed it.
	 */
	protected String m_pageQuery;
	protected int m_pageSize;
	protected String m_pageColumn;
	/**
	 * Column position of the key within a row; the base fixes it at 1.
	 */
	protected int m_keyIndex;   
	
	protected String m_iteratableName;
	protected String m_primaryKey;
	
	/**
	 * Static, so each construction reassigns the same singletons and every instance shares them.
	 */
	protected static DMAccessImpl m_dmAccess;
	protected static DMDictionary m_dictionary;
	
	// constructor
	DefaultDMStoreIteratable(String name) throws TADfDCApiException {
		// A null name falls back to a fixed default; DefaultDMView also uses this name as the
		// table it queries.
		m_iteratableName = (name == null) ? "DefaultDMIteratable" : name;
		
		m_logger.debug(DefaultDMStoreIteratable.class, m_iteratableName + ": Instantiating...");
		
		try {
			m_dmAccess = DMAccessImpl.getInstance();
			m_dictionary = DMDictionary.getInstance();

			m_countQuery = null;
			// Tag types come from the schema's ANL_SERVER_TAGS table, whatever the view name is.
			m_tagsQuery = "SELECT DISTINCT TAG_TYPE FROM " + m_dmAccess.getSchema() + "." + "ANL_SERVER_TAGS";
			m_tagColumns = new ArrayList<String>();

			/* Paging information */
			m_pageColumn = "RN";
			m_currentPageNum = 0;
			m_pageSize = DMStoreConfig.getInstance().getIntegerProperty(DMStoreConfig.PARAM_PAGE_SIZE, DMStoreConfig.DEFAULT_PARAM_PAGE_SIZE);
			// The page size is packed as a one-element parameter array so that both the localized
			// text and the exception data carry it.
			Map<String, Object> data = new HashMap<String, Object>();
			String []params = new String[1];
			params[0] = Integer.toString(m_pageSize);
			data.put("messageParams", params);
			// Only 1 to MAX_DB_PAGE_SIZE is accepted: 0 raises CTGCP0190E and 6000 raises
			// CTGCP0191E.
			if (m_pageSize <= 0) {
				m_logger.error(DefaultDMStoreIteratable.class, m_iteratableName + ": Invalid page size: " + Integer.toString(m_pageSize));
				throw new TADfDCApiException("CTGCP0190E",
						m_iteratableName + AnalyticsInternationalization.displayValue("CTGCP0190E", params), 
						data);
			} else if (m_pageSize > MAX_DB_PAGE_SIZE) {
				m_logger.error(DefaultDMStoreIteratable.class, m_iteratableName + AnalyticsInternationalization.displayValue("CTGCP0191E", params));
				throw new TADfDCApiException("CTGCP0191E",
						m_iteratableName + AnalyticsInternationalization.displayValue("CTGCP0191E", params),
						data);
			}			
		} catch (TADfDCDBException tde) {
			// Database and configuration failures are rewrapped as the API exception, keeping the
			// error code, message, cause and data.
			throw new TADfDCApiException(tde.getErrorCode(), tde.getMessage(), tde, tde.getData());
		} catch (TADfDCConfigurationException tce) {
			throw new TADfDCApiException(tce.getErrorCode(), tce.getMessage(), tce, tce.getData());
		}
	}
 
	@Override
	public String getColumns() {
		m_logger.debug(DefaultDMStoreIteratable.class, m_iteratableName + ": Getting columns...");
		return m_columns;
	}
	
	@Override
	public String getTagColumns() {
		m_logger.debug(DefaultDMStoreIteratable.class, m_iteratableName + ": Getting tag columns...");

		// Joins the tag types with commas, e.g. [OS, REGION] gives "OS,REGION", and an empty list
		// gives "".
		StringBuffer tags = null;
		if (m_tagColumns != null) {
			tags = new StringBuffer();
			for (int i = 0; i < m_tagColumns.size(); i++) {
				if (i > 0) {
					tags.append(",");
				}
				tags.append(m_tagColumns.get(i));
			}
		}
		
		return tags.toString();
	}

	@Override
	public int getTotalNumberOfRows() {
		m_logger.debug(DefaultDMStoreIteratable.class, m_iteratableName + ": Getting total number of rows...");
		return m_totalRows;
	}

	@Override
	public String getQuery() {
		m_logger.debug(DefaultDMStoreIteratable.class, m_iteratableName + ": Getting Query...");
		
		// The base class builds no single query, so it returns null.
		return null;
	}
	
	@Override
	public String getQueryForNextPage() {
		m_logger.debug(DefaultDMStoreIteratable.class, m_iteratableName + ": Getting next paging query...");
		
		// The counter is incremented before the window is computed, so each call moves the
		// sequence on one page and ends on the page it returned.
		m_currentPageNum++;
		// With a page size of 100, the third call gives ubRow 300 and the range 201 to 300; the
		// inclusive BETWEEN yields exactly pageSize rows.
		int ubRow = m_currentPageNum * m_pageSize;
		String betweenClause = "" + " WHERE " + m_pageColumn + BETWEEN
			+ Integer.toString(ubRow - (m_pageSize - 1)) + " AND " + Integer.toString(ubRow);
		
		// The inner query is wrapped as derived table TEMP so that its RN alias can be filtered in
		// the outer WHERE.
		return "SELECT * FROM (" + m_pageQuery + ")" + " AS TEMP " + betweenClause;
	}
	
	@Override
	public String getQueryForPageNumber(int pageNum) {
		m_logger.debug(DefaultDMStoreIteratable.class, m_iteratableName + ": Getting paging query for page number: " + Integer.toString(pageNum));
		
		// Pages are 1-based; zero or a negative number returns null.
		if (pageNum <= 0) {
			m_logger.debug(DefaultDMStoreIteratable.class, m_iteratableName + ": Invalid page number.");
			return null;
		}
		
		// Unlike getQueryForNextPage, this leaves m_currentPageNum unchanged, so random access
		// does not disturb the next-page sequence.
		int ubRow = pageNum * m_pageSize;
		String betweenClause = "" + " WHERE " + m_pageColumn + BETWEEN
			+ Integer.toString(ubRow - (m_pageSize - 1)) + " AND " + Integer.toString(ubRow);
		
		return "SELECT * FROM (" + m_pageQuery + ")" + " AS TEMP " + betweenClause;
	}	
	
	@Override
	public int getKeyIndex() {
		m_logger.debug(DefaultDMStoreIteratable.class, m_iteratableName + ": Getting index of the key...");
		return m_keyIndex;
	}
	
	@Override
	public void setPageSize(int pageSize) {
		m_logger.debug(DefaultDMStoreIteratable.class, m_iteratableName + ": Setting page size to: " + Integer.toString(pageSize));
		
		// The new size is used by every later paging query; the window arithmetic needs it to be
		// at least 1.
		m_pageSize = pageSize;
	}	
	
	/* Non-public methods */
	
	// The base iteratable has no primary key.
	protected void setPrimaryKey() {
		m_logger.debug(DefaultDMStoreIteratable.class, m_iteratableName + ": Getting primary key...");
		
		m_primaryKey = null;
	}
	
	// Get index of primary key.
	protected void setKeyIndex() {
		m_logger.debug(DefaultDMStoreIteratable.class, m_iteratableName + ": Getting index of the key...");
		
		m_keyIndex = 1;
	}
	
	/**
	 * This indirection lets subclasses replace the dictionary lookup; the base version leaves
	 * m_columns null.
	 */
	protected void setViewColumns() {
		m_logger.debug(DefaultDMStoreIteratable.class, m_iteratableName + ": Getting view columns...");
		
		setViewColumnsFromDictionary();
	}
	
	protected void setViewColumnsFromDictionary() {
		m_logger.debug(DefaultDMStoreIteratable.class, m_iteratableName + ": Getting columns from dictionary...");
		
		m_columns = null;
	}
	
	/**
	 * Appends to m_tagColumns without clearing it, so each call adds the tag types again.
	 */
	protected void setViewTags() throws TADfDCApiException {
		m_logger.debug(DefaultDMStoreIteratable.class, m_iteratableName + ": Getting view tags...");
		
		DMResultSet resultSet = null;
		try {
			resultSet = m_dmAccess.executeQueryGetResultSet(m_tagsQuery);
			// A null result set is treated as a failure.
			if (resultSet == null) {
				m_logger.error(DefaultDMStoreIteratable.class, "Tag resultset is null.");
				throw new TADfDCApiException("CTGCP0132E", 
						this.m_iteratableName + AnalyticsInternationalization.displayValue("CTGCP0132E"));
			} 
			
			// The count here serves only as a failure check: -1 raises an error, and only when an
			// underlying ResultSet exists. A null ResultSet adds no tags and raises no error.
			int nRows = DMStoreUtil.getRowCount(resultSet);
			ResultSet rs = resultSet.getResultSet();
			if (rs != null) {
				if (nRows == -1) {
					m_logger.error(DefaultDMStoreIteratable.class, m_iteratableName + ": Failed to get number of tags.");
					throw new TADfDCApiException("CTGCP0132E",
							this.m_iteratableName + AnalyticsInternationalization.displayValue("CTGCP0132E"));
				}
				while (rs.next()){
					String tagType = rs.getString("TAG_TYPE");
					// wasNull is checked after getString so that null tag types are skipped with a
					// warning instead of being added.
					if (rs.wasNull())	{
						m_logger.warn(DefaultDMStoreIteratable.class, m_iteratableName + ": " + "TAG_TYPE" + ": null\tSkipping.");			
					} else {
						m_tagColumns.add(tagType);
					}
				}
			}
		} catch (SQLException e) {
			m_logger.error(DefaultDMStoreIteratable.class, m_iteratableName + ": Failed to set tags.", e);
			throw new TADfDCApiException("CTGCP0132E", 
					this.m_iteratableName + AnalyticsInternationalization.displayValue("CTGCP0132E"), e);
		} catch (TADfDCDBException tde) {
			m_logger.error(DefaultDMStoreIteratable.class, m_iteratableName + ": Failed to set tags.", tde);
			throw new TADfDCApiException(tde.getErrorCode(), tde.getMessage(), tde, tde.getData());
		} finally {
			// The finally block closes the DMResultSet after success and after each exception.
			if (resultSet != null) {
				resultSet.close();
			}
		}
	}
}
