/*
 * Builds the paging SQL for physical servers over the ANL_INVENTORY_V view, with m_depth choosing
 * the columns and the queries: depth 0 uses the server attributes, depth 1 adds the software
 * attributes, and any other depth sets nothing. m_columns must be filled before initQueries runs,
 * since the depth 0 page query embeds it.
 */
package com.ibm.sunset.dmstore.api;

import com.ibm.tadfdc.common.TADfDCApiException;

public class PhysicalServer extends DMInventoryObject {
	public static final String PHYSICAL_SERVER = "PhysicalServer";

	public PhysicalServer(int depth, String filter) throws TADfDCApiException {
		super(depth, filter);
	}

	@Override
	protected void setViewColumnsFromDictionary() {
		m_logger.debug(PhysicalServer.class, "Getting columns from dictionary...");
		switch(m_depth) {
		case 1:
			m_columns = m_dictionary.getAttributes(IDMStore.PHYSICAL_SERVER) + ", "
					+ m_dictionary.getAttributes(IDMStore.SOFTWARE);
			break;
		case 0:
			m_columns = m_dictionary.getAttributes(IDMStore.PHYSICAL_SERVER);
			break;
		}
	}
	
	@Override
	protected void setPrimaryKey() {
		m_logger.debug(PhysicalServer.class, "Getting primary key...");
		m_primaryKey = IDMSchema.PKEY_DM_PHYSICALSERVER;
	}
	
	@Override
	protected void initQueries() {
		m_logger.debug(PhysicalServer.class, "Initializing queries...");
		switch(m_depth) {
		case 0:
			m_countQuery = "SELECT COUNT(*) " + " AS TOTAL FROM (SELECT " +
					IDMSchema.PKEY_DM_PHYSICALSERVER +
					", " + IDMSchema.COLUMN_TAGTYPE + ", " + IDMSchema.COLUMN_TAGNAME +
					" FROM " + m_dmAccess.getSchema() + "." + IDMSchema.VIEW_ANL_INVENTORY + ")";
			
			// Rows are numbered as RN in PHYSICAL_SERVER_PK order, which gives paging a stable
			// sequence.
			m_pageQuery = "SELECT " + m_columns + ", "
					+ " ROWNUMBER() OVER (ORDER BY " + IDMSchema.PKEY_DM_PHYSICALSERVER + ") "
					+ "AS RN " + " FROM (SELECT " + m_columns + " FROM " + m_dmAccess.getSchema() + "." +
					IDMSchema.VIEW_ANL_INVENTORY;
			break;
			
		// Depth 1 sets only the count query; m_pageQuery is not assigned here.
		case 1:
			m_countQuery = "SELECT COUNT(RN) " + "AS TOTAL " +
					"FROM (SELECT rownumber() OVER (ORDER BY " +
					IDMSchema.PKEY_DM_PHYSICALSERVER +
					") AS RN FROM " + m_dmAccess.getSchema() + "." +
					IDMSchema.VIEW_ANL_INVENTORY + ")";
			break;
		}
	}
	
	@Override
	public String getQueryForNextPage() {
		m_logger.debug(PhysicalServer.class, "Getting next paging query...");
		String pageRNBetweenClause = null;
		int lowerBound = 0;
		int upperBound = 0;

		// The page number advances before the bounds are computed: with a page size of 50, going
		// from page 0 to page 1 gives BETWEEN 1 AND 50, and the next call gives 51 AND 100.
		m_currentPageNum++;
		upperBound = m_currentPageNum * m_pageSize;
		lowerBound = upperBound - (m_pageSize - 1);

		pageRNBetweenClause = " WHERE " + m_pageColumn + IDMStoreIteratable.BETWEEN
				+ Integer.toString(lowerBound) + " AND " + Integer.toString(upperBound);

		switch(m_depth) {
			case 1:
				return "SELECT * FROM (" + m_pageQuery + ")" + " AS TEMP " + pageRNBetweenClause;
			case 0:
				// The depth 0 page query leaves its inner subquery open
				return "SELECT * FROM (" + m_pageQuery + ")" + " AS TEMP) " + pageRNBetweenClause;
			default:			
				return null;
		}
	}
}
