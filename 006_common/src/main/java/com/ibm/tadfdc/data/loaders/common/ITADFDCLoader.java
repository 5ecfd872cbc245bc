package com.ibm.tadfdc.data.loaders.common;

import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.data.util.common.IConfiguration;

import org.apache.log4j.Logger;

/**
 * The interface for taRaM Loader engine
 *
 *
 */
public interface ITADFDCLoader extends IDataLoader
{
	/**
	 * method to add a Load Unit to the Data Loader Engine
	 */
	public void addLoadUnit(String loadUnitName, ITADFDCLoadUnit loadUnitClass);

	/**
	 * get the configuration for the loader
	 */
	public IConfiguration getConfiguration();

	/**
	 * get the Log instance
	 */
	public Logger getLogger();

	/**
	 * shutdown the taRAM Loader engine
	 */
	public void shutDown();

	/**
	 * Gets all entities.
	 *
	 * @param nameSpace
	 *            the namespace
	 * @return the entities
	 * @throws {@link
	 *             TADfDCApiException}
	 */
	public String[] getAllEntities(final String nameSpace) throws TADfDCApiException;
}
