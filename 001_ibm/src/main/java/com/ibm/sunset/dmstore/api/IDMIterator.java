package com.ibm.sunset.dmstore.api;

import com.ibm.tadfdc.common.TADfDCApiException;

import java.util.Iterator;

public interface IDMIterator extends Iterator<String[]> {
	/**
	 * Returns the total number of rows in the underlying iteratable object (an entity or an view).
	 * 
	 * @return total number rows in the underlying iteratable object (an entity or an view).
	 */
	int size();

	/**
	 * Returns an ordered list of column names that correspond to the items returned when iterating.
	 * 
	 * @return an ordered list of column names that correspond to the items returned when iterating. No column names are returned in the event of an error.
	 */
	String[] getAttributes();

	/**
	 * Returns list of column names used for tag, if any, that correspond to the items returned when iterating.
	 * <p>
	 * Returns empty string if there are no tag attributes.
	 * 
	 * @return String[]
	 */
	String[] getTags();

	/**
	 * Return many values based on the number of elements specified in "numItems" parameter. If the iterator is exhausted before retrieving the specified number of values, then null object is returned instead of values.
	 * 
	 * @param numItems
	 *            number of items to be returned.
	 * @return list of values or null if there are no more values to return.
	 * @throws TADfDCApiException
	 */	
	String[][] getNextElements(int numItems) throws TADfDCApiException;
	
	/**
	 * Releases any held resources
	 */
	void close();
}
