package com.ibm.sunset.dmstore.api;

public interface IDMStoreIteratable
{
	/**
	 * TOTAL and RN match the AS TOTAL and AS RN aliases in the paging queries.
	 */
	final String TOTAL = "TOTAL";
	final String MIN = "MIN";
	final String MAX = "MAX";
	final String RN = "RN";
	/**
	 * Padded with spaces so it can be concatenated directly between a column and a bound.
	 */
	final String BETWEEN = " BETWEEN ";

	/**
	 * Get columns.
	 * @return Columns.
	 */
	public String getColumns();

	/**
	 * Get tag columns.
	 * @return Tag columns.
	 */
	public String getTagColumns();

	/**
	 * Return total number of rows
	 * @return Total number of rows
	 */
	public int getTotalNumberOfRows();

	/**
	 * Get query.
	 * @return Query.
	 */
	public String getQuery();

	/**
	 * Get query for the next page.
	 * @return Query for the next page.
	 */
	public String getQueryForNextPage();

	/**
	 * Get query for the given page.
	 * @return Query.
	 */
	public String getQueryForPageNumber(int pageNumber);

	/**
	 * Get the key's index.
	 * @return Key's index.
	 */
	public int getKeyIndex();

	/**
	 * @param pageSize the pageSize to set
	 */
	public void setPageSize(int pageSize);


}
