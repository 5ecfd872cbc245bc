/*
 * Loads a properties resource from the class path once, at construction, and serves typed reads
 * and writes against that in-memory copy. The constructor resolves the resource through this
 * class's loader, or the system loader, and turns a missing resource or a read failure into a
 * TADfDCConfigurationException. Getters pass the key through validateItem, which rejects null or
 * empty keys, and then parse the raw string. Setters write straight into the same Properties
 * object, and nothing is written back to the resource.
 */
package com.ibm.tadfdc.data.util.common;

import com.ibm.sunset.common.globalization.Server.TADfDCMessageUtil;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.Set;

public class DefaultConfigRepository implements IConfiguration {
	
	private TADfDCMessageUtil m_msgUtil;
	private String m_configFile;
	private Properties m_properties;
	private String m_className = this.getClass().getName();
	
	public DefaultConfigRepository(final String cfgFile) 
	  throws TADfDCApiException, TADfDCConfigurationException {
		// A null or empty path fails before any field is set, using the message utility from the
		// TADFDCUtil singleton directly because m_msgUtil is still unset.
		if (cfgFile == null || cfgFile.equalsIgnoreCase("")) {
			throw new TADfDCApiException(ICommonMessageIDs.MSG_KEY_ERR_INVALID_PATH,   
			  TADFDCUtil.getInstance().getMessageUtil().getMessage(ICommonMessageIDs.MSG_KEY_ERR_INVALID_PATH));
		}
		
		m_configFile = cfgFile;
		m_msgUtil = TADFDCUtil.getInstance().getMessageUtil();
		m_properties = new Properties();
		
		// getClassLoader returns null for a class loaded by the bootstrap loader, hence the
		// fallback to the system loader.
		ClassLoader loader = this.getClass().getClassLoader(); 
		if (loader == null) {
			loader = ClassLoader.getSystemClassLoader();
		}
		
		// The path is a class-path resource name, not a file system path; an unresolved name gives
		// a null URL and the not-found error, with the path as the only message argument.
		URL url = loader.getResource(m_configFile);
		if (url == null) {
			throw new TADfDCConfigurationException(ICommonMessageIDs.MSG_KEY_ERR_NOT_FOUND_RESOURCE_CFG,
			  m_msgUtil.getMessage(ICommonMessageIDs.MSG_KEY_ERR_NOT_FOUND_RESOURCE_CFG, 
			    new String[] { m_configFile }));
		}
		
		InputStream stream = null;
		
		// Both failure kinds below map to the same not-found message key, and the cause is kept on
		// the exception so the underlying IOException stays visible.
		try {
			stream = url.openStream();
			m_properties.load(stream);
		} catch (FileNotFoundException e) {
			throw new TADfDCConfigurationException(ICommonMessageIDs.MSG_KEY_ERR_NOT_FOUND_RESOURCE_CFG,
			  m_msgUtil.getMessage(ICommonMessageIDs.MSG_KEY_ERR_NOT_FOUND_RESOURCE_CFG, 
			    new String[] { m_configFile }), e);	
		} catch (IOException e) {
			throw new TADfDCConfigurationException(ICommonMessageIDs.MSG_KEY_ERR_NOT_FOUND_RESOURCE_CFG,
			  m_msgUtil.getMessage(ICommonMessageIDs.MSG_KEY_ERR_NOT_FOUND_RESOURCE_CFG, 
			    new String[] { m_configFile }), e);
		} finally {
			// The stream is closed whether loading succeeded or threw; a failure to close is
			// ignored so it cannot replace the exception already on its way out.
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Shared by every getter: a null or empty key throws with text prefixed by class and method
	 * name, otherwise the raw value is returned, which is null when the key is absent.
	 */
	private String validateItem(final String item) throws TADfDCApiException {
		String methodName = (m_className + ":" + "validateItem: "); 
		
		if (item == null || item.equals("")) {
			throw new TADfDCApiException(null,
			  methodName + m_msgUtil.getMessage(
	            ICommonMessageIDs.BASE_ERR_INVALID_ARGUMENTS_METHOD));
		}
		
		return m_properties.getProperty(item);
	}
	
	public String getConfigFile() {
		return m_configFile;
	}

	@Override
	public int getIntValue(final String item) throws TADfDCApiException {
		// An absent key reaches parseInt as null, which throws NumberFormatException, so absent
		// and malformed values both surface as TADfDCApiException; "42" gives 42, while "4x" or a
		// missing key throws.
		String value = validateItem(item);
		
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new TADfDCApiException(e);
		}
	}

	@Override
	public void setIntValue(final String item, final int value) 
	  throws TADfDCApiException {
		// Setters skip validateItem, so an empty key is stored as is, and Properties rejects a
		// null key or value with NullPointerException.
		m_properties.setProperty(item, Integer.toString(value));
	}

	@Override
	public long getLongValue(final String item) throws TADfDCApiException {
		String value = validateItem(item);
		
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			throw new TADfDCApiException(e);
		}
	}

	@Override
	public void setLongValue(final String item, final long value) 
	  throws TADfDCApiException {
		m_properties.setProperty(item, Long.toString(value));
	}

	@Override
	public String getStringValue(final String item) throws TADfDCApiException {
		return validateItem(item);
	}

	@Override
	public void setStringValue(final String item, final String value) 
	  throws TADfDCApiException {
		m_properties.setProperty(item, value);
	}
	
	@Override
	public String[] getConfigurationItems() {
		// Only keys whose key and value are both strings are listed, in the set's order, which is
		// not sorted.
		Set<String> s = m_properties.stringPropertyNames();
		return s.toArray(new String[0]);
	}
}
