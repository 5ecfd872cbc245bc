/*
 * Loads DMStore settings from dmstore.cfg on the classpath, then merges the database connection
 * settings into the same property set. Those settings come either from database.properties or from
 * the dashboard analytics configuration, chosen by DB_CONFIG_SOURCE. getInstance builds a lazily
 * created singleton through reloadConfig, which runs initProperties before initDBProperties
 * because the second reads the static mode the first sets. Typed getters read the merged
 * properties with caller-supplied defaults. isDataSourceModified compares the cached database
 * settings with the dashboard's current ones, and the static getDBConfigMode reads the mode afresh
 * without touching the instance.
 */
package com.ibm.sunset.dmstore.config;

import com.ibm.sunset.analytics.server.misc.DBInteraction;
import com.ibm.sunset.common.WorkbenchException;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.sunset.dmstore.api.DMStore;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.connection.DashboardUtils;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Configuration library for DMStore interaction
 * 
 */
public class DMStoreConfig
{
	/**
	 * DMStore configuration name
	 */
	public static final String DMSTORE_CONFIG = "DMStore Configuration";
	
    /**
     * Database connection mode configuration parameter in dmstore.cfg
     */
	public static final String DB_CONFIG_SOURCE = "DB_CONFIG_SOURCE";

    /**
     * Source of the database connection settings
     */
	public enum DB_CONFIG_MODE {DB_CONFIG_MODE_FILE, DB_CONFIG_MODE_DASHBOARD};

	/**
	 * Database properties file
	 */
	public static String DB_CONFIG_FILE_NAME = "database.properties";

	/**
	 * DMStore logger
	 */
	private static TADfDCLogger m_logger = (TADfDCLogger) DMStore.getLogger();
	
	/**
	 * Properties used in table pagination page size retrieval
	 */
	public static final String PARAM_PAGE_SIZE = "pageSize";
	
	/**
	 * Default page size used if the page size is not set in properties file
	 */
	public static final int DEFAULT_PARAM_PAGE_SIZE = 3000;

	/**
	 * DMStore configuration properties file
	 */
	private static String dmStoreConfigDB = "dmstore.cfg";
	
	/**
	 * Configuration properties, including the database properties
	 */
	private Properties props = null;
	
	/**
	 * Database connection settings under the keys HOSTNAME, Port, Username, Password, Name and
	 * Schema in file mode, or whatever the dashboard returns. They are kept apart from props so
	 * isDataSourceModified can compare them.
	 */
	private Properties dbConfigProps = null;

	/**
	 * DMStore configuration properties singleton
	 */
	private static DMStoreConfig m_config;
	
	/**
	 * Static, and null until initProperties has run once, so initDBProperties and
	 * isDataSourceModified depend on a prior load.
	 */
	private static DB_CONFIG_MODE dbConfigMode;
    
	/**
	 * Get the singleton instance
	 */
	public synchronized static DMStoreConfig getInstance() throws TADfDCConfigurationException
	{
        // Created and loaded on the first successful call only. Later calls return the same instance without
        // reloading, so changes need an explicit reloadConfig.
        if (null == m_config)
        {
        	// The field is assigned only after reloadConfig returns, so a load that throws leaves
        	// m_config null and the next call tries again instead of handing out a half-loaded
        	// instance.
        	DMStoreConfig config = new DMStoreConfig();
        	config.reloadConfig();
        	m_config = config;
        }
        return m_config;
    }
    
	/**
	 * Constructor
	 */
	private DMStoreConfig() throws TADfDCConfigurationException
	{
	}
	
	/**
	 * Falls back to the system class loader when getClassLoader returns null, which happens for
	 * classes loaded by the bootstrap loader. A missing resource and an open failure both raise
	 * CTGCP0179E, and other read errors raise CTGCP0180E.
	 */
	private void initProperties() throws TADfDCConfigurationException {
		ClassLoader loader = this.getClass().getClassLoader();
		if (loader == null) {
			loader = ClassLoader.getSystemClassLoader();
		}
		
		Map<String, Object> data = new HashMap<String, Object>();
		String[] params = new String[] {dmStoreConfigDB};
		// The file name travels with the exception as messageParams so the message can be
		// formatted for it.
		data.put("messageParams", params);

		try{
			java.net.URL url = loader.getResource(dmStoreConfigDB);
			m_logger.debug(DMStoreConfig.class,"Configuration DB at:" + url);

        	// getResource returns null rather than throwing when the file is absent, so this check
        	// is the only path for a missing dmstore.cfg.
        	if (url == null) {  		
        		TADfDCConfigurationException ce = new TADfDCConfigurationException("CTGCP0179E", AnalyticsInternationalization.displayValue("CTGCP0179E", params), data);
        		throw ce;
         	}
			
			props = new Properties();			
			InputStream in = url.openStream();
			try {
				props.load(in);
			} finally {
				in.close();
			}
		
	        // Any value other than "file" in any case, including a missing key, selects dashboard
	        // mode. For example, "FILE" gives file mode and "files" gives dashboard mode.
	        if (props.getProperty(DB_CONFIG_SOURCE, "dashboard").equalsIgnoreCase("file"))
	        {
	        	dbConfigMode = DB_CONFIG_MODE.DB_CONFIG_MODE_FILE;
	        }
	        else
	        {
	        	dbConfigMode = DB_CONFIG_MODE.DB_CONFIG_MODE_DASHBOARD;
	        }

		} catch (FileNotFoundException ex) {
			m_logger.error(DMStoreConfig.class,AnalyticsInternationalization.displayValue("CTGCP0179E", params));
			
			TADfDCConfigurationException ce = new TADfDCConfigurationException("CTGCP0179E", AnalyticsInternationalization.displayValue("CTGCP0179E", params), ex, data);
		
			throw ce;

		}
    	catch (java.io.IOException ioe) {
    		m_logger.error(DMStoreConfig.class,AnalyticsInternationalization.displayValue("CTGCP0180E", params));
			TADfDCConfigurationException ce = new TADfDCConfigurationException("CTGCP0180E", AnalyticsInternationalization.displayValue("CTGCP0180E", params), ioe, data);

			throw ce;
    		
    	}
	}
	
	
	private void initDBProperties() throws TADfDCConfigurationException {
		
		// Throws NullPointerException if dbConfigMode was never set, which is why reloadConfig
		// calls initProperties first.
		if (dbConfigMode.equals(DB_CONFIG_MODE.DB_CONFIG_MODE_FILE))
		{
			// This local shadows the field, so the raw file contents stay here and only the mapped
			// keys reach dbConfigProps.
			Properties props = new Properties();
			ClassLoader loader = this.getClass().getClassLoader();
			
			Map<String, Object> data = new HashMap<String, Object>();
			String[] params = new String[] {DB_CONFIG_FILE_NAME};
			data.put("messageParams", params);
			
			if (loader == null) {
				loader = ClassLoader.getSystemClassLoader();
			}

			try{
				// Replaced before the resource check, so a missing file leaves dbConfigProps empty
				// rather than holding the previous settings.
				dbConfigProps = new Properties();
				
				java.net.URL url = loader.getResource(DB_CONFIG_FILE_NAME);
				m_logger.debug(DBInteraction.class,"Database properties at:" + url);
				
	        	if (url == null) {  		
	        		TADfDCConfigurationException ce = new TADfDCConfigurationException("CTGCP0179E", AnalyticsInternationalization.displayValue("CTGCP0179E", params), data);
	        		throw ce;
	         	}
				
				InputStream in = url.openStream();
				try {
					props.load(in);
				} finally {
					in.close();
				}
				
				// Each file key is copied under a different key name, and the fallbacks match the
				// defaults in IDbUtilConstants.
				String server = props.getProperty("server","localhost");
				dbConfigProps.put("HOSTNAME", server);
				
				// A non-numeric port makes parseInt throw NumberFormatException, which the
				// IOException handlers below do not catch, so it leaves the method unchecked.
				// "50001" round-trips to "50001".
				int port = Integer.parseInt(props.getProperty("port","50000"));
				dbConfigProps.put("Port", String.valueOf(port));
				
				String dbUser = props.getProperty("username","db2inst1");
				dbConfigProps.put("Username", dbUser);
				
				String dbPwd = props.getProperty("password","db2inst1");
				dbConfigProps.put("Password", dbPwd);
				
				String databaseName = props.getProperty("db","TADFDCDB");
				dbConfigProps.put("Name", databaseName);
				
				String schemaName = props.getProperty("schema","TADFDC");
				dbConfigProps.put("Schema", schemaName);

				// Logged through describeForLog so the password value is masked.
				m_logger.debug(DMStoreConfig.class,"Database properties : " + describeForLog(dbConfigProps));
	        	
			} catch (FileNotFoundException ex) {
				m_logger.error(DBInteraction.class,AnalyticsInternationalization.displayValue("CTGCP0179E", params));
				
				TADfDCConfigurationException ce = new TADfDCConfigurationException("CTGCP0179E", AnalyticsInternationalization.displayValue("CTGCP0179E", params), ex, data);
			
				throw ce;
	
			}
	    	catch (java.io.IOException ex) {
	    		m_logger.error(DBInteraction.class,AnalyticsInternationalization.displayValue("CTGCP0180E", params));
				TADfDCConfigurationException ce = new TADfDCConfigurationException("CTGCP0180E", AnalyticsInternationalization.displayValue("CTGCP0180E", params), ex, data);
	
				throw ce;
	    		
	    	}
		}else{
			dbConfigProps = DashboardUtils.getAnalyticsConfiguration();
			// Logged before the null check; describeForLog prints "null" for a null set.
			m_logger.debug(DMStoreConfig.class,"Database properties : " + describeForLog(dbConfigProps));

			// A null or empty dashboard configuration is fatal and raises CTGCP0119E with no cause
			// attached.
			if (dbConfigProps == null || dbConfigProps.isEmpty())
			{
				TADfDCConfigurationException ce = new TADfDCConfigurationException("CTGCP0119E", AnalyticsInternationalization.displayValue("CTGCP0119E"));
				throw ce;
				
			}
			
		}
		
	    // Database keys overwrite any same-named keys from dmstore.cfg, so the getters see the
	    // database values.
	    props.putAll(dbConfigProps);
	}

	/**
	 * Text form of the database properties with the password masked
	 */
	private static String describeForLog(Properties p) {
		if (p == null) {
			return "null";
		}
		// Masks a copy so the caller's set keeps the real password. Only the exact key "Password"
		// is masked.
		Properties copy = new Properties();
		copy.putAll(p);
		if (copy.containsKey("Password")) {
			copy.put("Password", "****");
		}
		return copy.toString();
	}
		
	/**
	 * Load the configuration and database properties
	 */
	public void reloadConfig() throws TADfDCConfigurationException
	{
		// Starting from an empty set drops keys that a previous load added.
		props = new Properties();
		
		initProperties();
		initDBProperties();
	}
              

    public boolean isDataSourceModified() {
    	// Only dashboard settings can change without a reload, so file mode always reports false.
    	if (dbConfigMode.equals(DB_CONFIG_MODE.DB_CONFIG_MODE_DASHBOARD)){
    		Properties p = DashboardUtils.getAnalyticsConfiguration();
    		// A null dashboard result counts as a change only if settings were cached. Otherwise
    		// Properties.equals compares every entry, so a Port moving from "50000" to "50001"
    		// returns true.
    		return (p == null) ? (this.dbConfigProps != null) : !p.equals(this.dbConfigProps);
    	}else {
    		return false;
    	}
    
    }
    
    /**
     * Return the String value of the specified property. If not found
     * return the specified default value.
     *
     * @param propName
     * @param defaultValue
     *
     * @return property value or default if not found
     */
    public String getStringProperty(String propName, String defaultValue) {
        // A key present with an empty value returns the empty string, not the default.
        String value = props.getProperty(propName);

        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * Return the integer value of the specified property. If not found
     * return the specified default value.
     *
     * @param propName
     * @param defaultValue
     *
     * @return property value or default if not found
     */
    public int getIntegerProperty(String propName, int defaultValue) {
        String value = props.getProperty(propName);

        if (value == null) {
            return defaultValue;
        }

        try {
        	// "3000" gives 3000, while "3k" is logged and the default is returned. The log line
        	// mentions page size whatever the property is.
        	int intValue = Integer.parseInt(value);
        	
        	return intValue;
        	
        } catch (Exception e) {        	
        	m_logger.info(DMStoreConfig.class,AnalyticsInternationalization.displayValue("CTGCP0190E", new String[]{value}) );
        	m_logger.info(DMStoreConfig.class,"Using default page size: " + defaultValue);
        	
            return defaultValue;
        }
    }

    /**
     * Return the boolean value of the specified property. If not found
     * return the specified default value.
     *
     * @param propName
     * @param defaultValue
     *
     * @return property value or default if not found
     */
    public boolean getBooleanProperty(String propName, boolean defaultValue) {
        String value = props.getProperty(propName);

        if (value == null) {
            return defaultValue;
        }

        // Boolean.valueOf is true only for "true" in any case, so "yes" or "1" return false, not
        // the default.
        return Boolean.valueOf(value);
    }
    
    /**
     * Rereads dmstore.cfg through the system class loader on every call. Unlike initProperties,
     * every failure, including a missing file, falls back to dashboard mode instead of throwing.
     */
    public static DB_CONFIG_MODE getDBConfigMode () {

    	ClassLoader loader = ClassLoader.getSystemClassLoader();
		String[] params = new String[] {dmStoreConfigDB};

    	try{
    		Properties p = new Properties();
    		java.net.URL url = loader.getResource(dmStoreConfigDB);
    		m_logger.debug(DBInteraction.class,"Database properties at:" + url);

    		if (url == null) {  	
    		m_logger.info(DBInteraction.class,"Using data source configured in dashboard.");    			
    			return DB_CONFIG_MODE.DB_CONFIG_MODE_DASHBOARD;
    		}

    		InputStream in = url.openStream();
    		try {
    			p.load(in);
    		} finally {
    			in.close();
    		}

    		// Uses the same selection rule as initProperties.
    		if (p.getProperty(DB_CONFIG_SOURCE, "dashboard").equalsIgnoreCase("file"))
    		{
    			m_logger.info(DBInteraction.class,"Using data source configured in file.");
    			return DB_CONFIG_MODE.DB_CONFIG_MODE_FILE;
    		}
    		else
    		{
    			m_logger.info(DBInteraction.class,"Using data source configured in dashboard.");
    			return DB_CONFIG_MODE.DB_CONFIG_MODE_DASHBOARD;
    		}

    	} catch (FileNotFoundException ex) {
    		m_logger.warn(DBInteraction.class,AnalyticsInternationalization.displayValue("CTGCP0179E", params));
    		m_logger.warn(DBInteraction.class,"Using data source configured in dashboard.");    			
    		return DB_CONFIG_MODE.DB_CONFIG_MODE_DASHBOARD;
    	}
    	catch (IOException ex) {
    		m_logger.warn(DBInteraction.class,AnalyticsInternationalization.displayValue("CTGCP0180E", params));
    		m_logger.warn(DBInteraction.class,"Using data source configured in dashboard.");  		  			
    		return DB_CONFIG_MODE.DB_CONFIG_MODE_DASHBOARD;
    	}
    
    }


	public static void main(String[] args) throws WorkbenchException
	{
	}
	
}
