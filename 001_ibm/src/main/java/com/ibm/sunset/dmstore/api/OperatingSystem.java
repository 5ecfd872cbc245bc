/*
 * Describes the operating-system inventory object: it takes its columns from the dictionary's
 * OperatingSystem attributes and uses OSDimKey as its primary key, passing depth and filter to
 * DMInventoryObject.
 */
package com.ibm.sunset.dmstore.api;

import com.ibm.tadfdc.common.TADfDCApiException;

public class OperatingSystem extends DMInventoryObject {
	public static final String OPERATING_SYSTEM = "OperatingSystem";
	
	public OperatingSystem(int depth, String filter) throws TADfDCApiException {
		super(depth, filter);
	}
	
	protected void getColumnsFromDictionary() {
		m_logger.debug("OperatingSystem: Getting columns from dictionary...");
		m_columns = m_dictionary.getAttributes(OperatingSystem.OPERATING_SYSTEM);
	}

	protected void getPrimaryKey() {
		m_logger.debug("OperatingSystem: Getting primary key...");
		m_primaryKey = IDMSchema.PKEY_DM_OSDIM;
	}
}
