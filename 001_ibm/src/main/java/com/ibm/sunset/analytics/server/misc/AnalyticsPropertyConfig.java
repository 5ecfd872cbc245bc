/*
 * Loads the analytics.properties resource from the classpath into one shared Properties object,
 * created lazily by getInstance on the first call. Callers read and change entries in memory, and
 * update writes the whole set back over the same resource file. getDisplayMessage looks up a
 * localized UI message in a resource bundle, and three getters return fixed file names. Load and
 * save failures become TADfDCConfigurationException or TADfDCApiException, carrying an error code
 * and a "messageParams" entry that names the file.
 */
package com.ibm.sunset.analytics.server.misc;

import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.sunset.common.globalization.Server.TADfDCMessageUtil;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class AnalyticsPropertyConfig {

	/**
	 * Filled once by init during construction, changed by setProperty, and written to disk only by
	 * update.
	 */
	protected Properties m_properties;
	private static String m_analyticsDB = "analytics.properties";
	/**
	 * Stays null until getInstance succeeds; a constructor that throws leaves it null, so the next
	 * call tries to load again.
	 */
	private static AnalyticsPropertyConfig m_analyticsConfig;
	private static String m_uiconfigDB = "UI.properties";
	private static String m_Dictionary = "DM.dict";
	private static String m_uiResourceFileName = "UIResourceBundle";
	private static TADfDCLogger logger = TADfDCLogger
			.getLogger("Analytics");	
	
	public static String getAnalyticsDB() {
		return m_analyticsDB;
	}

	/**
	 * A missing resource raises CTGCP0179E and a read error raises CTGCP0180E, both naming
	 * analytics.properties as the message parameter.
	 */
	private void init() throws TADfDCConfigurationException {
		ClassLoader loader = this.getClass().getClassLoader();
		// getClassLoader returns null for classes loaded by the bootstrap loader, so the system
		// loader is used instead.
		if (loader == null) {
			loader = ClassLoader.getSystemClassLoader();
		}
		try {
			URL url = loader.getResource(m_analyticsDB);
			logger.debug(AnalyticsPropertyConfig.class, "Analytics configuration database at :  " + url);
			// getResource signals a missing resource with null, not an exception; the exception
			// thrown here is not an IOException, so it passes both catch blocks and reaches the
			// constructor.
			if (url == null) {
				Map<String, Object> data = new HashMap<String, Object>();
				String[] params = { m_analyticsDB };
				data.put("messageParams", params);
				logger.error(AnalyticsPropertyConfig.class, "Analytics configuration database is null.");
				TADfDCConfigurationException ce = new TADfDCConfigurationException(
						"CTGCP0179E", AnalyticsInternationalization
								.displayValue("CTGCP0179E", params),
						data);
				throw ce;
			}
			InputStream in = url.openStream();
			try {
				m_properties.load(in);
			} finally {
				try {
					in.close();
				} catch (IOException closeError) {
				}
			}
		} catch (FileNotFoundException e) {
			Map<String, Object> data = new HashMap<String, Object>();
			String[] params = { m_analyticsDB };
			data.put("messageParams", params);
			AnalyticsPropertyConfig.logger.error(AnalyticsPropertyConfig.class, AnalyticsInternationalization
					.displayValue("CTGCP0179E", params), e);
			throw new TADfDCConfigurationException(
					"CTGCP0179E", AnalyticsInternationalization
							.displayValue("CTGCP0179E", params),
					data);
		} catch (IOException e) {
			Map<String, Object> data = new HashMap<String, Object>();
			String[] params = { m_analyticsDB };
			data.put("messageParams", params);

			AnalyticsPropertyConfig.logger.error(AnalyticsPropertyConfig.class, AnalyticsInternationalization
					.displayValue("CTGCP0180E",
							new String[] { m_analyticsDB }), e);
			throw new TADfDCConfigurationException(
					"CTGCP0180E", AnalyticsInternationalization
							.displayValue("CTGCP0180E", params),
					data);
		}
	}

	private AnalyticsPropertyConfig() throws TADfDCApiException {
		m_properties = new Properties();
		try {
			init();
		} catch (TADfDCConfigurationException tce) {
			// Repackages the configuration error as an API error and keeps its code, message,
			// cause and data.
			throw new TADfDCApiException(tce.getErrorCode(),
					tce.getMessage(), tce, tce.getData());
		}
	}

	/**
	 * Synchronized so that two threads making the first call at once build only one instance.
	 */
	public static synchronized AnalyticsPropertyConfig getInstance()
			throws TADfDCApiException {
		if (m_analyticsConfig == null) {
			m_analyticsConfig = new AnalyticsPropertyConfig();
		}
		return m_analyticsConfig;
	}

	/**
	 * The change lives only in memory until update is called.
	 */
	public void setProperty(String property, String value) {

		m_properties.setProperty(property, value);
	}

	public String getProperty(String property) {

		return m_properties.getProperty(property);
	}

	/**
	 * Writes every current property to the file behind the analytics.properties URL; a missing
	 * file gives CTGCP0179E, a write error CTGCP0048E, and a URL that cannot become a URI gives
	 * CTGCP0180E.
	 */
	public void update() throws TADfDCApiException {
		ClassLoader loader = this.getClass().getClassLoader();
		URL url = null;
		FileOutputStream f = null;
		try {
			url = loader.getResource(m_analyticsDB);
			// File(URI) accepts only file: URIs, so saving needs the resource to sit as a plain
			// file, not inside a jar.
			f = new FileOutputStream(new File(url.toURI()));
			m_properties.store(f, null);
		} catch (FileNotFoundException e) {
			Map<String, Object> data = new HashMap<String, Object>();
			String errorCode = "CTGCP0179E";
			String[] params = { m_analyticsDB };
			data.put("messageParams", params);
			throw new TADfDCApiException(errorCode, AnalyticsInternationalization
					.displayValue(errorCode, params), e,
					data);

		} catch (IOException e) {
			String errorCode = "CTGCP0048E";
			throw new TADfDCApiException(errorCode, AnalyticsInternationalization
					.displayValue(errorCode), e);
		} catch (URISyntaxException e) {
			Map<String, Object> data = new HashMap<String, Object>();
			String errorCode = "CTGCP0180E";
			String[] params = { m_analyticsDB };
			data.put("messageParams", params);
			throw new TADfDCApiException(errorCode, AnalyticsInternationalization
					.displayValue(errorCode, params), e,
					data);
		} finally {
			try {
				f.close();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Returns null when the bundle cannot be loaded; that failure is logged with CTGCP0180E and is
	 * not rethrown.
	 */
	public String getDisplayMessage(String key, Locale locale) {
		String value = null;
		logger.debug(AnalyticsPropertyConfig.class, "Searching for key " + key + " in UI Resource Bundle File Name - " + this.getResBundleFileName());
		try {
			TADfDCMessageUtil msgUtil = new TADfDCMessageUtil(this.getResBundleFileName(),locale);
			value = msgUtil.getMessage(key);
			// With null arguments MessageFormat still unescapes quotes, so It''s becomes It's, and
			// a placeholder like {0} is left unchanged.
			value = MessageFormat.format(value, (Object[])null);
		} catch (TADfDCConfigurationException e) {
			Map<String, Object> data = new HashMap<String, Object>();
			String errorCode = "CTGCP0180E";
			String[] params = { m_uiResourceFileName };
			data.put("messageParams", params);  
			logger.error(AnalyticsInternationalization.displayValue(errorCode, params), e);
		}
		logger.debug(AnalyticsPropertyConfig.class, "Display Message " + value);
		return value;
	}
	
	public String getUIConfigDB() {
		String value = m_uiconfigDB;
		logger.debug(AnalyticsPropertyConfig.class, "Returning UI Config DB - " + value);
		return value;
	}

	public String getDictionaryFileName() {
		String value = m_Dictionary;
		logger.debug(AnalyticsPropertyConfig.class, "Returning Dictionary Filename - " + value);
		return value;
	}
	
	public String getResBundleFileName() {
		String value = m_uiResourceFileName;
		logger.debug(AnalyticsPropertyConfig.class, "Returning UI Resource Bundle Filename - " + value);
		return value;
	}

}
