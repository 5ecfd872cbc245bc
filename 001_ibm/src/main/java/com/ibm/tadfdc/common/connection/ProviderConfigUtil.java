/*
 * Loads one properties file into memory at construction and offers typed reads and writes of its
 * entries. Every read goes through validateItem, which gives null for a null or empty key. The
 * setters change only the in-memory Properties and never write back to the file.
 */
package com.ibm.tadfdc.common.connection;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProviderConfigUtil {

	public ProviderConfigUtil(String configFile) throws IOException {
		m_configFile = configFile;
		InputStream in = null;

		ClassLoader cl = getClass().getClassLoader();
		if (null == cl) {
			cl = ClassLoader.getSystemClassLoader();
		}

		File f = new File(m_configFile);
		// A relative path resolves against the current working directory.
		URL cfgURL = f.toURL();
		logger.logp(Level.INFO, CLASS_NAME, "ProviderConfigUtil", //$NON-NLS-1$
				"CFG file URL=" + cfgURL.toString());

		try  {			
			in = cfgURL.openStream();
			m_properties.load(in);
		} catch (FileNotFoundException ex) {
			logger.logp(Level.SEVERE, CLASS_NAME, "ProviderConfigUtil()",
					ex.getMessage());
			// A missing file is logged and rethrown; other IOExceptions propagate without being
			// logged, and the finally block closes the stream in every case.
			throw ex;
		} finally {
			if( null != in ) {
				in.close();
			}
		}
	}

	private String validateItem(String item) {
		String methodName = "validateItem() ";

		if (null == item || item.equals("")) {
			return null;
		}
		
		return m_properties.getProperty(item);
	}

	public String getConfigFile() {
		return m_configFile;
	}

	public int getIntValue(String item) {
		String value = validateItem(item);
		try {
			// A missing key reaches parseInt as null and throws NumberFormatException; values are
			// parsed exactly as loaded, so "8080 " with a trailing space also fails.
			return Integer.parseInt(value);
		} catch (NumberFormatException nfex) {
			throw new NumberFormatException(nfex.getMessage());
		}
	}

	public void setIntValue(String item, int value) {
		m_properties.setProperty(item, Integer.toString(value));
	}

	public long getLongValue(String item) {
		String value = validateItem(item);
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException nfex) {
			throw new NumberFormatException(nfex.getMessage());
		}
	}

	public void setLongValue(String item, long value) {
		m_properties.setProperty(item, Long.toString(value));
	}

	public String getStringValue(String item) {
		return validateItem(item);
	}

	public void setStringValue(String item, String value) {
		m_properties.setProperty(item, value);
	}

	private Logger logger = Utils.getLogger();

	private static final String CLASS_NAME = ProviderConfigUtil.class.getName();

	private String m_configFile;
	
	private Properties m_properties = new Properties();
}
