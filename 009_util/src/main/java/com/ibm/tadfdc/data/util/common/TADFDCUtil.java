/*
 * Holds one process-wide TADfDCMessageUtil, created lazily on the first getInstance call for the
 * TADFDCMessages resource in the locale named by the user.language system property.
 */
package com.ibm.tadfdc.data.util.common;

import com.ibm.sunset.common.globalization.Server.TADfDCMessageUtil;
import com.ibm.tadfdc.common.TADfDCConfigurationException;

import java.util.Locale;

public class TADFDCUtil {
	private TADfDCMessageUtil m_msgUtil;
	
	private static TADFDCUtil m_util;
	
	private static final String m_msgResource = "TADFDCMessages"; 
	
	/**
	 * Synchronized so concurrent first calls build one instance; if construction throws, m_util
	 * stays null and the next call tries again.
	 */
	public synchronized static TADFDCUtil getInstance() throws TADfDCConfigurationException {
		if (m_util == null) {
			m_util = new TADFDCUtil();
		}
		
		return m_util;
	}
	
	private TADFDCUtil() throws TADfDCConfigurationException {
		Locale currentLocale = new Locale(System.getProperty("user.language"));
		m_msgUtil = new TADfDCMessageUtil(m_msgResource, currentLocale);
	}
	
	public TADfDCMessageUtil getMessageUtil() {
		return m_msgUtil;
	}
	
	/**
	 * Later callers of getMessageUtil see the replacement, but objects that already fetched the
	 * utility, such as DefaultConfigRepository, keep their own reference.
	 */
	public void setMessageUtil(final TADfDCMessageUtil msgUtil) {
		m_msgUtil = msgUtil;
	}
}
