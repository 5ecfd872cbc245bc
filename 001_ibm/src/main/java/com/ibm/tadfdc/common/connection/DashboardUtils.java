/*
 * Holds process-wide connection state for the dashboard in static fields: configuration Properties
 * that are set and read through static accessors, names for the local host, and default ports and
 * names for the remote servers. Host names come from InetAddress by resolving the local name to an
 * address and back again. getTIPHostname caches its result, and getFQTIPHostname and
 * getTIPHostnames build on that cached name. The configuration setters store the caller's object,
 * and the getters return the stored object rather than a copy. Static initializers also create the
 * package logger, the default resource bundle and the locale's decimal separator.
 */
package com.ibm.tadfdc.common.connection;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DashboardUtils {

	// This method returns the pathname for TIP_HOME
	public static String getTIPHomePath() {
		final String METHOD = "getTIPHomePath()";
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD);
		}

		String path;
		try {
			// Resolves the process's current working directory, so the result depends on where the
			// server was started; it is recomputed on every call.
			path = new File(".").getCanonicalPath();
			// The path is cut just before the last "profile". For example,
			// "/opt/tip/profiles/TIPProfile" gives "/opt/tip". If "profile" is absent or at index
			// 0, the previously stored tipHomePath is kept.
			int profileIndex = path.lastIndexOf("profile");
			// The match is case-sensitive, so the capitalised "Profile" in "TIPProfile" is skipped
			// and the last match is "profiles" at index 9; the cut at index 8 also drops the
			// separator before it.
			if (profileIndex > 0) {
				tipHomePath = path.substring(0, (profileIndex - 1));
			}
		} catch (IOException e) {
			// On failure nothing is assigned, so the method returns the last stored value, which
			// is null if no earlier call matched.
			e.printStackTrace();
		}

		LOGGER.info("TIP_HOME=" + tipHomePath);
		
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CLASS_NAME, METHOD);
		}
		return tipHomePath;
	}

	/**
	 * Home path cached by getTIPHomePath, the only method that writes it.
	 */
	private static String tipHomePath = null;

	public static void setITMDataProviderConfiguration(Properties properties) {
		final String METHOD = "setITMDataProviderConfiguration(Properties)";
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD);
		}
		// Stores the reference exactly as given, including null.
		itmdpConfiguration = properties;
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CLASS_NAME, METHOD);
		}
	}

	/**
	 * Get the configuration for the ITM Data Provider
	 */
	public static Properties getITMDataProviderConfiguration() {
		final String METHOD = "getITMDataProviderConfiguration()";
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD);
		}

		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CLASS_NAME, METHOD);
		}
		return itmdpConfiguration;

	}

	/**
	 * Set the configuration for TADDM
	 */
	public static void setTADDMConfiguration(Properties properties) {
		// Replacing null with an empty object, unlike the other setters, lets callers of
		// getTADDMConfiguration call getProperty without checking for null.
		taddmConfiguration = properties != null ? properties : new Properties();
	}

	/**
	 * Get the configuration for TADDM
	 */
	public static Properties getTADDMConfiguration() {
		return taddmConfiguration;
	}

	/**
	 * Set the configuration for Analytics
	 */
	public static void setAnalyticsConfiguration(Properties analyticsConfig) {
		final String METHOD = "setAnalyticsConfiguration(Properties)";
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD);
		}
		analyticsConfiguration = analyticsConfig;
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CLASS_NAME, METHOD);
		}
	}

	/**
	 * Get the configuration for Analytics
	 */
	public static Properties getAnalyticsConfiguration(String navId) {
		final String METHOD = "getAnalyticsConfiguration(String navId)";
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD);
		}

		// A stored entry for navId replaces the shared analyticsConfiguration, so later calls to
		// the no-argument getter return it too; an unknown or null navId leaves the last value in
		// place and returns it.
		if( analyticsCfg.containsKey(navId)){
			analyticsConfiguration = analyticsCfg.get(navId);
		}

		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CLASS_NAME, METHOD);
		}
		return analyticsConfiguration;
	}
	
	public static Properties getAnalyticsConfiguration() {
		final String METHOD = "getAnalyticsConfiguration()";
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD);
		}

		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CLASS_NAME, METHOD);
		}
		return analyticsConfiguration;
	}


	public static String getTIPHostname() {
		final String METHOD = "getTIPHostname()";
		if (LOGGER.isLoggable(Level.FINEST)) {
			LOGGER.entering(CLASS_NAME, METHOD);
		}
		
	    // Resolution runs only while the cache is null. If getLocalHost fails, the cache stays
	    // null and the next call retries; if only the second lookup fails, the plain local name
	    // stays cached.
	    if( TIPhostname == null){
	    	try {
	    		TIPhostname = InetAddress.getLocalHost().getHostName();
	    		
	    		// Resolve the name again through the local IP address.
	    		TIPhostname = InetAddress.getByName(
	    				InetAddress.getByName(TIPhostname).getHostAddress()).getHostName();
	    		
				if (LOGGER.isLoggable(Level.FINER)) {
					LOGGER.logp(Level.FINER, CLASS_NAME, METHOD, TIPhostname);
				}
	    	} catch ( UnknownHostException e ) {
	    		LOGGER.severe(e.getMessage());
	    	}
			
		}
		
	    if (LOGGER.isLoggable(Level.FINEST)) {
	    	LOGGER.exiting(CLASS_NAME, METHOD,TIPhostname);
	    }
		return TIPhostname;
		
	}

	public static String getFQTIPHostname() {
		final String METHOD = "getFQTIPHostname()";
		if (LOGGER.isLoggable(Level.FINEST)) {
			LOGGER.entering(CLASS_NAME, METHOD);
		}
		
	    String FQTIPhostname = getTIPHostname();
	    
	    // A null name, or one with no dot after its first character (indexOf gives -1 or 0, as for
	    // "web01"), counts as not fully qualified and is resolved again to its canonical name,
	    // while "web01.example.com" is returned as is. The result is not cached, and if a lookup
	    // fails, the value from getTIPHostname is returned.
	    if( FQTIPhostname == null || FQTIPhostname.indexOf(".") <= 0 ){
	    	try {
	    		String tipHostname = InetAddress.getLocalHost().getHostName();
	    		
	    		// Resolve the canonical name through the local IP address.
	    		FQTIPhostname = InetAddress.getByName(
	    				InetAddress.getByName(tipHostname).getHostAddress()).getCanonicalHostName();
	    		
				if (LOGGER.isLoggable(Level.FINER)) {
					LOGGER.logp(Level.FINER, CLASS_NAME, METHOD, TIPhostname);
				}
	    	} catch ( UnknownHostException e ) {
	    		LOGGER.severe(e.getMessage());
	    	}
			
	    }
	    
	    if (LOGGER.isLoggable(Level.FINEST)) {
	    	LOGGER.exiting(CLASS_NAME, METHOD,FQTIPhostname);
	    }
	    
		return FQTIPhostname;
	}
	
	/*
	 * Get list of all possible ways of representing (in lower case) this server's hostname,
	 * using all possible aliases.
	 */
	public static List<String> getTIPHostnames() {
		final String METHOD = "getTIPHostnames()";
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD);
		}
		
		List<String> hostnames = null;
		
		// Returns null, not an empty list, when no cached host name can be obtained.
		if (getTIPHostname() != null) {
			
			hostnames = new ArrayList<String>();
			
			// The cached host name always comes first in the list.
			hostnames.add(getTIPHostname().toLowerCase());
		
			try {
				// Add possible hostnames obtained from local host
				String hostname = InetAddress.getLocalHost().getHostName();
				if (hostname != null && !hostname.isEmpty()) {
					
					hostname = hostname.toLowerCase();
					
					if (!hostnames.contains(hostname))
					{
						hostnames.add(hostname);
					}
					
					String ipaddr = InetAddress.getByName(hostname).getHostAddress();
					if (ipaddr != null && !ipaddr.isEmpty() && !ipaddr.contains(hostname)) {
						hostnames.add(ipaddr);
					}
					
					// For example, the local name "Web01.Example.com" adds "web01.example.com",
					// then its address, then the short name "web01".
					int period = hostname.indexOf(".");
					if (period > 0) {
						String shortname = hostname.substring(0, period).toLowerCase();
						if (!hostnames.contains(shortname)) {
							hostnames.add(shortname);
						}
					}
				}
		    	
				if (LOGGER.isLoggable(Level.FINEST)) {
					StringBuffer hosts = new StringBuffer();
					for (String host : hostnames) {
						if (hosts.length() > 0) {
							hosts.append(",");
						}
						hosts.append(host);
					}
					LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD, "TIPHostnames=" + hosts);
				}
		    	
		    } catch (Exception e) {
				// An exception stops further additions, and the entries added so far are still
				// returned.
				if (LOGGER.isLoggable(Level.FINER)) {
					LOGGER.logp(Level.FINER, CLASS_NAME, METHOD, e.getMessage(), e);
				}
		    }
			
		}
		
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CLASS_NAME, METHOD, hostnames);
		}
		
		return hostnames;
	}
	
	
	
	public static String getTEPSHostname() {
		return TEPShostname;
	}

	public static String getTEPSUsername() {
		return username;
	}

	public static String getTEPSPort() {
		return TEPSport;
	}

	public static String getEIFPort() {
		return EIFport;
	}

	public static String getTEPSJWSPort() {
		return TEPJWSport;
	}

	public static ResourceBundle getBundle(Locale locale) {
		// A null locale selects BUNDLE. Otherwise ResourceBundle.getBundle either finds a bundle,
		// falling back through the default locale to the base class, or throws
		// MissingResourceException, so the null test only matters for the null-locale case.
		ResourceBundle bundle = locale != null ? ResourceBundle.getBundle(DashboardResourceBundle.class.getName(), locale, CLASS_LOADER) : null;
		return bundle != null ? bundle : BUNDLE;
	}
	
	public static boolean useJWS() {
		return useJWS;
	}
	
	public static void setJWS(boolean b) {
		useJWS = b;
	}
	
	/**
	 * These fields start equal to the matching defaults declared below; for example, TEPSport
	 * "15210" equals DEFAULT_ITMDP_PORT and EIFport equals DEFAULT_EIF_PORT.
	 */
	private static String TEPShostname = "localhost";
	private static String TEPSport = "15210";
	private static String username = "sysadmin";
	private static String password = "";
	private static String TIPhostname = null;
	private static String EIFport = "5429";
	private static String TEPJWSport = "15200";
	private static boolean useJWS = false;
	
	private static Properties taddmConfiguration = new Properties();
	/**
	 * Analytics settings keyed by navId, read by getAnalyticsConfiguration(String).
	 */
	private static HashMap<String,Properties> analyticsCfg = new HashMap<String,Properties>();
	private static Properties analyticsConfiguration = new Properties();
	private static Properties itmdpConfiguration = new Properties();

	/**
	 * The class instance.
	 */
	public static final Class<DashboardUtils> CLASS = DashboardUtils.class;

	/**
	 * The class loader instance.
	 */
	public static final ClassLoader CLASS_LOADER = CLASS.getClassLoader();

	/**
	 * The package instance.
	 */
	public static final Package PACKAGE = CLASS.getPackage();

	/**
	 * The class name.
	 */
	public static final String CLASS_NAME = CLASS.getName();

	/**
	 * The package name.
	 */
	public static final String PACKAGE_NAME = PACKAGE.getName();
	
	/**
	 * Taken from the default locale once, at class load ('.' under en_US, ',' under de_DE), and
	 * not updated if the locale later changes.
	 */
	public static final char DECIMAL_SEPARATOR = new DecimalFormat().getDecimalFormatSymbols().getDecimalSeparator();

	/**
	 * The LOGGER.
	 */
	public static Logger LOGGER = Logger.getLogger(PACKAGE_NAME);

	/**
	 * The performance log level.
	 */
	public static final Level PERF_LEVEL = Level.FINE;

	/**
	 * The resource bundle.
	 */
	public static final ResourceBundle BUNDLE = ResourceBundle.getBundle(DashboardResourceBundle.class.getName(), Locale.getDefault(), CLASS_LOADER);
	
	/**
	 * Property names to look up inside the configuration Properties.
	 */
	public static final String ITMDP_HOSTNAME = "ITMDPhostname";
	public static final String ITMDP_PORT = "ITMDPport";
	public static final String ITMDP_USERNAME = "username";
	public static final String ITMDP_PASSWORD = "password";
	public static final String BASE_URL = "baseUrl";
	public static final String DATAPROVIDER_MODE = "dataproviderMode";
	
	/**
	 * Relative path built with File.separator, so on Windows it reads
	 * profiles\TIPProfile\properties.
	 */
	public static final String TIP_PROFILE_PROPS_DIR="profiles"+File.separator+"TIPProfile"+File.separator+"properties";
	public static final String TIP_PROFILE_PORT_PROPS_FILE="portdef.props";
	public static final String TIP_SECURE_PORT_PROPERTY="WC_defaulthost_secure";
	
	// Internal defaults
	public static final String DEF_TIP_SECURE_PORT = "16311";
	public static final String DEFAULT_EIF_PORT = "5429";
	public static final String DEFAULT_ITMDP_HOSTNAME = "localhost";
	public static final String DEFAULT_ITMDP_PASSWORD = "";
	public static final String DEFAULT_ITMDP_USERNAME = "sysadmin";
	public static final String DEFAULT_ITMDP_PORT = "15210";
	public static final String DEFAULT_ITMDP_PROTOCOL = "http";
	public static final String DEFAULT_ITMDP_URL_PATH = "/ibm/tivoli/rest/";
	
	public static final boolean DEFAULT_USE_JWS = false;
	public static final String DEFAULT_TEPS_JWS_PORT = "15200";
	public static final int DEFAULT_TEPS_TIMEOUT = 30;
	public static final int MAX_DISTRIBUTION_SIZE = 20;
	
	public static final String MSSNAME = "MSSName";
	
	/**
	 * Same path as DEFAULT_ITMDP_URL_PATH.
	 */
	public static final String DEFAULT_BASE_URL = "/ibm/tivoli/rest/";
	public static final String DEFAULT_DATAPROVIDER_MODE = "rest";
	
	public static final String ITMDP_NAME = "ITM Data Provider";

}
