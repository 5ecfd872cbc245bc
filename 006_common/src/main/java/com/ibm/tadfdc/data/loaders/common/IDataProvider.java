package com.ibm.tadfdc.data.loaders.common;

import com.ibm.tadfdc.common.TADfDCApiException;

/**
 * Looks up one attribute value, as a String, by Attribute Group and attribute name. The filters
 * argument may be left out.
 */
public interface IDataProvider
{
	/**
	 * find an Attribute Group in the Provider and
	 * return the value for the named attribute
	 *
	 * @param attrGroup
	 *            - the name of the Attribute Group
	 * @param attrName
	 *            - the name of the Attribute
	 * @param filters - optional list of filters
	 * @return the value of the attribute
	 * @throws TADfDCApiException
	 */
	public String getAttributeFromAttributeGroup(String attrGroup,
			String attrName, String[][] filters)
			throws TADfDCApiException;
}
