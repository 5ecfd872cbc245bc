/*
 * Loads TADFDCMessages.properties from the class path once, at construction, and answers lookups
 * from that map. A failure to find or read the resource becomes a WorkbenchException carrying the
 * same fixed text.
 */
package com.ibm.tadfdc.data.util.common;

import com.ibm.sunset.common.WorkbenchException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

class TADFDCMessageUtility implements IMessageUtility {
	
	static final String ERROR_FILE_NOT_FOUND_MSG_RESOURCE = 
			"Message resource file not found.";
	
	private Properties m_msgMap;
	
	
	public TADFDCMessageUtility() throws WorkbenchException {
		m_msgMap = new Properties();
		ClassLoader loader = this.getClass().getClassLoader(); 
		if (loader == null) {
			loader = ClassLoader.getSystemClassLoader();
		}
		
		try {
			URL url = loader.getResource("TADFDCMessages.properties");
			if (url == null) {
				throw new IOException(ERROR_FILE_NOT_FOUND_MSG_RESOURCE);
			}
			InputStream in = url.openStream();
			try {
				m_msgMap.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new WorkbenchException(ERROR_FILE_NOT_FOUND_MSG_RESOURCE, e);
		}
	}
	
	@Override
	public String getMessage(final String msgId) {
		// An unknown identifier returns the identifier itself, so a missing entry shows the key
		// rather than null.
		return m_msgMap.getProperty(msgId, msgId);
	}
}
