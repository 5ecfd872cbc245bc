/*
 * Builds the SQL used to count and page through the virtual machine inventory view, shaped by the
 * depth given at construction. The dictionary supplies the column list for that depth, and
 * initQueries embeds it in the count, page and tag queries it stores. Each call to
 * getQueryForNextPage moves one page forward and bounds the row number to that page's range.
 */
package com.ibm.sunset.dmstore.api;

import com.ibm.tadfdc.common.TADfDCApiException;

/**
 * Programmatic representation of an analytics VM inventory view
 * 
 *
 */
public class VirtualMachine extends DMInventoryObject {

	/**
	 * The dictionary key for the virtual machine attributes, used at both depths.
	 */
	public static final String VIRTUAL_MACHINE = "VirtualMachine";
	/**
	 * Assigns RN by ascending VIRTUAL_MACHINE_PK so that page ranges select the same rows on every
	 * call.
	 */
	protected static String VIRTUAL_MACHINE_ROWNUMCLAUSE = " ROWNUMBER() OVER (ORDER BY VIRTUAL_MACHINE_PK) AS RN ";

	public VirtualMachine(int depth, String filter) throws TADfDCApiException {
		super(depth, filter);
	}
	
	@Override
	protected void setViewColumnsFromDictionary() {
		m_logger.debug(VirtualMachine.class, "Getting columns from dictionary...");
		// Depth 1 joins the Software attribute list onto the virtual machine columns with a comma;
		// other depths keep the existing m_columns.
		switch(m_depth){
		case 0:
			m_columns = m_dictionary.getAttributes(VIRTUAL_MACHINE);
			break;
		case 1:
			// TODO Need two tables at this level
			m_columns = m_dictionary.getAttributes(VIRTUAL_MACHINE) + ", " + m_dictionary.getAttributes("Software");
			break;
		}
	}
	
	@Override
	protected void setPrimaryKey() {
		m_logger.debug(VirtualMachine.class, "Getting primary key...");
		m_primaryKey = "VIRTUAL_MACHINE_PK";
	}

	@Override
	protected void initQueries() {
		m_logger.debug(VirtualMachine.class, "Initializing queries...");
		switch(m_depth) {
		case 0:
			// The depth 0 page query leaves its FROM subquery unclosed; getQueryForNextPage closes
			// it when wrapping.
			m_countQuery = new StringBuilder().append("SELECT COUNT(*)  AS TOTAL FROM (SELECT VIRTUAL_MACHINE_PK, TAG_TYPE, TAG_NAME, WORKINGSET, OPERATING_SYSTEM_NAME FROM ")
					.append(m_dmAccess.getSchema()).append(".").append("ANL_VIRTUAL_MACHINE_INVENTORY_V").append(")").toString();
			m_pageQuery = new StringBuilder().append("SELECT ").append(m_columns).append(", ")
					.append(VIRTUAL_MACHINE_ROWNUMCLAUSE).append(" FROM (SELECT ").append(m_columns).append(" FROM ")
					.append(m_dmAccess.getSchema()).append(".").append("ANL_VIRTUAL_MACHINE_INVENTORY_V").toString();
			break;
		case 1:
			m_countQuery = new StringBuilder().append("SELECT COUNT(RN) AS TOTAL FROM (SELECT rownumber() OVER (ORDER BY VIRTUAL_MACHINE_PK) AS RN FROM ")
					.append(m_dmAccess.getSchema()).append(".").append("ANL_VIRTUAL_MACHINE_INVENTORY_V").append(")").toString();
			m_pageQuery = new StringBuilder().append("SELECT ").append(m_columns).append(", ")
					.append(VIRTUAL_MACHINE_ROWNUMCLAUSE).append(" FROM ")
					.append(m_dmAccess.getSchema()).append(".").append("ANL_VIRTUAL_MACHINE_INVENTORY_V").toString();
			break;
		}
		//query for the distinct tags over all the virtual machine list.
		m_tagsQuery = new StringBuilder().append("SELECT DISTINCT TAG_TYPE FROM ")
				.append(m_dmAccess.getSchema()).append(".").append("ANL_SERVER_TAGS")
				.append(" WHERE ").append("TAG_TYPE").append("<> \'").append("WorkingSet")
				.append("\'").append(" AND ").append("TAG_TYPE").append("<> \'")
				.append("Type").append("\'").toString();
	}

	/**
	 * Return the sql query for the next page of data based on the current page
	 * number.
	 *
	 * @return sql query
	 */
	@Override
	public String getQueryForNextPage() {
		m_logger.debug(VirtualMachine.class, "Getting next paging query...");
		// Incrementing first means the range is for the new page. With a page size of 20, page 2
		// gives an upper bound of 40 and rows 21 to 40.
		m_currentPageNum++;
		int ubRow = m_currentPageNum * m_pageSize;
		String betweenClause = " WHERE " + m_pageColumn + " BETWEEN "
				+ Integer.toString(ubRow - (m_pageSize - 1)) + " AND "
				+ Integer.toString(ubRow);
		switch(m_depth) {
		case 0:
			// The extra parenthesis here ends the inner subquery opened in initQueries at depth 0.
			// The depth 1 query needs only the single wrapping parenthesis.
			return new StringBuilder().append("SELECT * FROM (").
							append(m_pageQuery).append(")").append(" AS TEMP) ").
							append(betweenClause).toString();
		case 1:
			return new StringBuilder().append("SELECT * FROM (").append(m_pageQuery)
					.append(")").append(" AS TEMP ").append(betweenClause).toString();
		// Depths other than 0 and 1 produce null.
		default: 
			return null;
		}
	}

}
