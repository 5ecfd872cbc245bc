/*
 * Declares what every DM view offers: its name, an iterator over its rows, and single or batch
 * updates taking a string array plus a two-dimensional string array, each returning an int.
 */
package com.ibm.sunset.dmstore.api;

import com.ibm.tadfdc.common.TADfDCApiException;

/**
 * IDMView is the interface for all DMViews
 * 
 */
public interface IDMView {
	public String getViewName();
	public IDMIterator getRows() throws TADfDCApiException;
	public int updateObjects(String[] attrs, String[][] values) throws TADfDCApiException;
	public int updateObjectsBatch(String[] attrs, String[][] values) throws TADfDCApiException;
}
