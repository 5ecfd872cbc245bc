/*
 * Registers two navigation models with the console's shared NavModelRegistry and opens a
 * connection-manager connection for each one, built from a field list that names each setting and
 * gives its default. registerAnalyticsNavModel reads datamart settings from a provider config
 * file. It saves them as a serialized AnalyticsHelper next to that file and reads that saved copy
 * back when the config file can't be read. It stores the loaded config in the static
 * m_defaultConfig, which registerDashboardNavModel reads when it logs, so the analytics
 * registration is expected to run first. Both methods skip all work when the registry already
 * holds a model for the given navId.
 */
package com.ibm.tadfdc.common.connection;

import com.ibm.sysmgmt.utils.ThreadContextService;
import com.ibm.tivoli.conmgr.util.ConmgrCreateConfigurationRequest;
import com.ibm.tivoli.conmgr.util.ConmgrCreateConnection;
import com.ibm.usmi.console.navigator.model.INavModelRegistry;
import com.ibm.usmi.console.navigator.model.NavModelRegistry;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Utils
{

    // ----------------------------------------------------------------------------
    // Class Data Members.
    // ----------------------------------------------------------------------------

    // The current class.
    public static final Class<Utils> CLASS = com.ibm.tadfdc.common.connection.Utils.class;

    // Define the class loader for the current class.
    public static final ClassLoader CLASS_LOADER = CLASS.getClassLoader();

    // The package containing the current class.
    public static final Package PACKAGE = CLASS.getPackage();

    // Define the name of the current class.
    public static final String CLASS_NAME = CLASS.getName();

    // Define the name of the package containing the current class.
    public static final String PACKAGE_NAME = PACKAGE.getName();

    /**
     * Taken once at class load from the JVM default locale, so it is '.' under an English locale
     * and ',' under a German one, whatever the caller's locale is later.
     */
    public static final char DECIMAL_SEPARATOR = (new DecimalFormat()).getDecimalFormatSymbols().getDecimalSeparator();

    // Initialize a logger for the current package.
    public static Logger LOGGER = Logger.getLogger(PACKAGE_NAME);

    // Level used for performance logging.
    public static final Level PERF_LEVEL = Level.FINE;

    // Make logging easier by exposing the local language's message bundle.
    public static final ResourceBundle BUNDLE = DashboardUtils.getBundle(ThreadContextService.getLocale());

    public static final String DEFAULT_TADDM_USERNAME = "operator";

    public static final String DEFAULT_TADDM_PASSWORD = "collation";

    public static final String DEFAULT_TADDM_PORT = "9430";

    /**
     * The DEFAULT_DATAMART_* values are the last fallback in registerAnalyticsNavModel, used only
     * when both the config file and the saved DefaultConfig.ser lack a value.
     */
    public static final String DEFAULT_DATAMART_HOSTNAME = "localhost";

    public static final String DEFAULT_DATAMART_PORT = "50000";

    public static final String DEFAULT_DATAMART_TYPE = "DB2";

    public static final String DEFAULT_DATAMART_DBNAME = "TADFDCDB";

    public static final String DEFAULT_DATAMART_SCHEMA = "TADFDC";

    public static final String DEFAULT_DATAMART_JDBC_DRIVER = "com.ibm.db2.jcc.DB2Driver";

    public static final String DEFAULT_DATAMART_USERNAME = "db2inst1";

    public static final String DEFAULT_DATAMART_PASSWORD = "db2inst1";

    public static final String CONNECTION_MGR_DATASET = "_connectionmanager_";

    public static final String CONNECTION_MGR_FIELD = "field";

    public static final String CONNECTION_MGR_FIELDNAME = "fieldName";

    public static final String CONNECTION_MGR_CURRENTVALUE = "currentValue";
    
    // Current datamart connection settings
    private static String defaultDatamartHostname                 = null;
    /**
     * These resolved datamart settings are static and outlive a single call. A later
     * registerAnalyticsNavModel call whose config file can't be read keeps the values from the
     * earlier call, because the null checks that apply defaults then find them already set.
     */
    private static String defaultDatamartPort                     = null;
    private static String defaultDatamartType                     = null;
    private static String defaultDatamartDBName                   = null;
    private static String defaultDatamartSchema                   = null;
    private static String defaultDatamartJdbcDriver               = null;
    private static String defaultDatamartUsername                 = null;
    private static String defaultDatamartPassword                 = null;
	
	/**
	 * Registers a DashboardNavModel under navId and sends the connection manager a request whose
	 * fields each name a setting and give its default. A failure anywhere after the registry
	 * lookup is logged, not thrown, so callers always return normally.
	 */
	public static void registerDashboardNavModel(final String navId) {
        final String METHOD = "registerDashboardNavModel()";

        if (LOGGER.isLoggable(Level.FINER)) {
            // Log the entry to this method.
            LOGGER.entering(CLASS_NAME, METHOD);
        }
        
        DashboardNavModel dashboardNavModel = new DashboardNavModel(navId);
        if (dashboardNavModel != null) {
        	try {
        		final INavModelRegistry registry = NavModelRegistry.getInstance();
                // Makes the call idempotent per navId: a second call with the same id finds the
                // model already registered and neither adds fields nor connects again.
                if ((registry != null) && (registry.getNavModel(navId) == null)) {
                    registry.registerNavModel(dashboardNavModel);
                    
                    // Now register the connection manager for this UI plugin
                    final ConmgrCreateConfigurationRequest config = new ConmgrCreateConfigurationRequest(navId);
                    // The bundle is fetched per call rather than taken from BUNDLE, so field
                    // labels follow the locale of the thread making this call, not the locale at
                    // class load.
                    final ResourceBundle bundle = DashboardUtils.getBundle(ThreadContextService.getLocale());
                    // In the six-argument form the fifth flag is true only for the port field and
                    // the sixth only for the password field, the same pattern the analytics fields
                    // use.
                    config.addField("ITMDP_HOSTNAME", bundle.getString("ITMDP_HOSTNAME"), false, "localhost", false,
                            false);
                    config.addField("ITMDP_PORT", bundle.getString("ITMDP_PORT"), false, "15210", true, false);
                    config.addField("ITMDP_USER",  bundle.getString("ITMDP_USER"), false,  "sysadmin"); 
                    config.addField("ITMDP_PASSWORD",   bundle.getString("ITMDP_PASSWORD"), false, "", false,  true);
                    config.addField("BASE_URL", bundle.getString("BASE_URL"), false, "/ibm/tivoli/rest/", false,  false);
                    config.addField("DATAPROVIDER_MODE", bundle.getString("DATAPROVIDER_MODE"), false,  "rest", false,  false);
                    // configuration finished
                    config.terminateRequest();	
                    
                    // These values come from m_defaultConfig, which only registerAnalyticsNavModel
                    // assigns. If that has not run, the null reference throws here, the catch
                    // below logs it, and connect is never reached although the model stays
                    // registered.
                    LOGGER.logp(Level.INFO, CLASS_NAME, METHOD, "defaultDatamartHostname \t" + m_defaultConfig.getStringValue("TADFDCDB_IPADDRESS"));
                    LOGGER.logp(Level.INFO, CLASS_NAME, METHOD, "defaultDatamartPort \t" + m_defaultConfig.getStringValue("TADFDCDB_PORT"));
                    LOGGER.logp(Level.INFO, CLASS_NAME, METHOD, "defaultDatamartDBName \t" + m_defaultConfig.getStringValue("TADFDCDB_NAME"));
                    LOGGER.logp(Level.INFO, CLASS_NAME, METHOD, "defaultDatamartUsername \t" + m_defaultConfig.getStringValue("TADFDCDB_SCHEMA"));
                    LOGGER.logp(Level.INFO, CLASS_NAME, METHOD, "defaultDatamartUsername \t" + m_defaultConfig.getStringValue("TADFDCDB_USER"));
                    
                    // Runs after terminateRequest, so the request passed to the connection manager
                    // holds every field added above.
                    ConmgrCreateConnection.connect(navId, config.getRequest(), dashboardNavModel);
                }
        	} catch (Exception e) {
        		// Logs the message twice: once as plain text and once with the exception attached,
        		// so the stack trace reaches the log handlers.
        		LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD, "initialization failed :" + e.getMessage());
        		LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD, e.getMessage(),e);
        	}
        }

        if (LOGGER.isLoggable(Level.FINER)) {
            // Log the exit from this method.
            LOGGER.exiting(CLASS_NAME, METHOD, dashboardNavModel);
        }
    }
	
	/**
	 * Registers an AnalyticsNavModel and builds its connection request from datamart settings
	 * resolved in three tiers: the config file named by cfgFile, then the DefaultConfig.ser saved
	 * beside it, then the DEFAULT_DATAMART_* constants. cfgFile is only read, never changed.
	 */
	public static void registerAnalyticsNavModel(final String navId, StringBuilder cfgFile) {
		final String METHOD = "registerAnalyticsNavModel()";

        if (LOGGER.isLoggable(Level.FINER)) {
            // Log the entry to this method.
            LOGGER.entering(CLASS_NAME, METHOD);
        }
        
		try {        	      
	        // Created before the registry check, so an already-registered navId still builds a
	        // model that is then discarded.
	        final AnalyticsNavModel analyticsModel = new AnalyticsNavModel(navId);
	            final INavModelRegistry registry = NavModelRegistry.getInstance();
	            
	            // The model is registered before any file work, so a failure while resolving
	            // settings leaves it registered without a connection.
	            if ((registry != null) && (registry.getNavModel(navId) == null)) {
	                
	                registry.registerNavModel(analyticsModel);
	                
	                final ResourceBundle bundle = DashboardUtils.getBundle(ThreadContextService.getLocale());     
	                // now register the connection manager for this UI plugin
                    final ConmgrCreateConfigurationRequest config = new ConmgrCreateConfigurationRequest(navId);
	             
					// the serialized defaults live next to the config file
					StringBuilder path = new StringBuilder();
					// Uses the directory of cfgFile: "/opt/app/cfg/p.properties" gives
					// "/opt/app/cfg/DefaultConfig.ser" and "C:\app\p.props" gives
					// "C:\app\DefaultConfig.ser". With neither separator, lastIndexOf returns -1,
					// substring throws, and the outer catch logs the failure.
					if (cfgFile.lastIndexOf("/")>-1)
						path.append(cfgFile.substring(0, cfgFile.lastIndexOf("/"))).append("/");
					else
						path.append(cfgFile.substring(0, cfgFile.lastIndexOf("\\"))).append("\\");
					path.append("DefaultConfig.ser");

					AnalyticsHelper analyticsHelp = null;
					try {
						LOGGER.logp(Level.INFO, CLASS_NAME, METHOD, "Reading configuration from file " + cfgFile);
						//read transfer info
						m_defaultConfig    = new ProviderConfigUtil (cfgFile.toString());

						analyticsHelp = new AnalyticsHelper();
						// Each chained assignment sets the static setting and the helper field to
						// the same config value in one step, so the file written below mirrors
						// what this call resolved from the config file.
						analyticsHelp.setDefaultDatamartHostname(defaultDatamartHostname=m_defaultConfig.getStringValue ("TADFDCDB_IPADDRESS"));
						analyticsHelp.setDefaultDatamartPort(defaultDatamartPort=m_defaultConfig.getStringValue ("TADFDCDB_PORT"));
						analyticsHelp.setDefaultDatamartDBName(defaultDatamartDBName=m_defaultConfig.getStringValue ("TADFDCDB_NAME"));
						analyticsHelp.setDefaultDatamartSchema(defaultDatamartSchema=m_defaultConfig.getStringValue ("TADFDCDB_SCHEMA"));
						analyticsHelp.setDefaultDatamartUsername(defaultDatamartUsername=m_defaultConfig.getStringValue ("TADFDCDB_USER"));
						analyticsHelp.setDefaultDatamartPassword(defaultDatamartPassword=m_defaultConfig.getStringValue ("TADFDCDB_PASSWORD"));

						//save transfer config infos
						try {
							// Rewritten on every successful config read, so the saved copy always
							// holds the most recently loaded values for a later call that can't
							// read the config file. An IOException here is only printed and does
							// not stop registration.
							FileOutputStream fileOut = new FileOutputStream(path.toString());
							ObjectOutputStream out = new ObjectOutputStream(fileOut);
							out.writeObject(analyticsHelp);
							out.close();
							fileOut.close();
						} 	catch (IOException i) {
							i.printStackTrace();
						}

					}
					catch (Exception e) {
						LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD, "Exception:" + e.getMessage());
					}

					// analyticsHelp is null only when reading the config file threw before the
					// helper was built. A failure after that point keeps the partly filled helper
					// and skips the saved file.
					if(analyticsHelp == null) {
						// read the transfer info
						try {
							FileInputStream fileIn = new FileInputStream(path.toString());
							ObjectInputStream in = new ObjectInputStream(fileIn);
							analyticsHelp = (AnalyticsHelper) in.readObject();
							in.close();
							fileIn.close();
						}catch(IOException i) {
							i.printStackTrace();
						}catch(ClassNotFoundException c) {
							c.printStackTrace();
						}
					}

					// Stays null when both the config file and DefaultConfig.ser failed, and then
					// only the built-in constants can supply values below.
					if (analyticsHelp != null) {
						LOGGER.logp(Level.INFO, CLASS_NAME, METHOD, "################ before");
						LOGGER.logp(Level.INFO, CLASS_NAME, METHOD, "defaultDatamartHostname \t" + analyticsHelp.getDefaultDatamartHostname());
						LOGGER.logp(Level.INFO, CLASS_NAME, METHOD, "defaultDatamartPort \t" + analyticsHelp.getDefaultDatamartPort());
						LOGGER.logp(Level.INFO, CLASS_NAME, METHOD, "defaultDatamartDBName \t" + analyticsHelp.getDefaultDatamartDBName());
						LOGGER.logp(Level.INFO, CLASS_NAME, METHOD, "defaultDatamartSchema \t" + analyticsHelp.getDefaultDatamartSchema());
						LOGGER.logp(Level.INFO, CLASS_NAME, METHOD, "defaultDatamartUsername \t" + analyticsHelp.getDefaultDatamartUsername());
					} 

                    // fill in missing values from the saved defaults or built-in defaults

                	if (defaultDatamartHostname == null) {
                        LOGGER.logp(Level.INFO, CLASS_NAME, METHOD,"defaultDatamartHostname not present in config file. Using default.");
                        // Example: config file unreadable, saved copy has host "db1": the static
                        // is null, so "db1" is used. With no saved copy either,
                        // DEFAULT_DATAMART_HOSTNAME, "localhost", is used. The same three tiers
                        // are applied to each field below.
                        defaultDatamartHostname = ((analyticsHelp != null) && (analyticsHelp.getDefaultDatamartHostname() != null)) ? analyticsHelp.getDefaultDatamartHostname() : DEFAULT_DATAMART_HOSTNAME;
                	}
                	config.addField("HOSTNAME", bundle.getString("HOSTNAME"), false, defaultDatamartHostname, false, false);
                	
                	if (defaultDatamartPort == null) {
                        LOGGER.logp(Level.INFO, CLASS_NAME, METHOD,"defaultDatamartPort not present in config file. Using default.");
                        defaultDatamartPort = ((analyticsHelp != null) && (analyticsHelp.getDefaultDatamartPort() != null)) ? analyticsHelp.getDefaultDatamartPort() : DEFAULT_DATAMART_PORT;
                	}
                	config.addField("Port", bundle.getString("Port"), false, defaultDatamartPort, true, false);
                	
                	if (defaultDatamartDBName == null) {
                        LOGGER.logp(Level.INFO, CLASS_NAME, METHOD,"defaultDatamartDBName not present in config file. Using default.");
                        defaultDatamartDBName = ((analyticsHelp != null) && (analyticsHelp.getDefaultDatamartDBName() != null)) ? analyticsHelp.getDefaultDatamartDBName() : DEFAULT_DATAMART_DBNAME;
                	}
                	// Name and Username use the four-argument addField, which leaves out both
                	// trailing flags.
                	config.addField("Name", bundle.getString("Name"), false, defaultDatamartDBName);

                	if (defaultDatamartSchema == null) {
                        LOGGER.logp(Level.INFO, CLASS_NAME, METHOD,"defaultDatamartSchema not present in config file. Using default.");
                        defaultDatamartSchema = ((analyticsHelp != null) && (analyticsHelp.getDefaultDatamartSchema() != null)) ? analyticsHelp.getDefaultDatamartSchema() : DEFAULT_DATAMART_SCHEMA;
                	}
                	config.addField("Schema", bundle.getString("Schema"), false, defaultDatamartSchema, false, false);
                	
                	if (defaultDatamartUsername == null) {
                        LOGGER.logp(Level.INFO, CLASS_NAME, METHOD,"defaultDatamartUsername not present in config file. Using default.");
                        defaultDatamartUsername = ((analyticsHelp != null) && (analyticsHelp.getDefaultDatamartUsername() != null)) ? analyticsHelp.getDefaultDatamartUsername() : DEFAULT_DATAMART_USERNAME;
                	}
                	config.addField("Username", bundle.getString("Username"), false, defaultDatamartUsername);

                	if (defaultDatamartPassword == null) {
                        LOGGER.logp(Level.INFO, CLASS_NAME, METHOD,"defaultDatamartPassword not present in config file. Using default.");
                        defaultDatamartPassword = ((analyticsHelp != null) && (analyticsHelp.getDefaultDatamartPassword() != null)) ? analyticsHelp.getDefaultDatamartPassword() : DEFAULT_DATAMART_PASSWORD;
                	}
                	// The password is resolved like the other fields but, unlike them, is not
                	// printed in either group of log lines.
                	config.addField("Password", bundle.getString("Password"), false, defaultDatamartPassword, false, true);                	                	                	
                    // configuration finished
                    config.terminateRequest();	
                    
                    // These lines show the values after fallback, so they can be compared with the
                    // "before" group to see which tier supplied each setting.
                    LOGGER.logp(Level.INFO, CLASS_NAME, METHOD, "################ after");
                    LOGGER.logp(Level.INFO, CLASS_NAME, METHOD, "defaultDatamartHostname \t" + defaultDatamartHostname);
                    LOGGER.logp(Level.INFO, CLASS_NAME, METHOD, "defaultDatamartPort \t" + defaultDatamartPort);
                    LOGGER.logp(Level.INFO, CLASS_NAME, METHOD, "defaultDatamartDBName \t" + defaultDatamartDBName);
                    LOGGER.logp(Level.INFO, CLASS_NAME, METHOD, "defaultDatamartSchema \t" + defaultDatamartSchema);
                    LOGGER.logp(Level.INFO, CLASS_NAME, METHOD, "defaultDatamartUsername \t" + defaultDatamartUsername);
	             
                    // As in the dashboard path, the request is completed by terminateRequest
                    // before getRequest is handed to the connection manager.
                    ConmgrCreateConnection.connect(navId, config.getRequest(), analyticsModel);
	            }
		} catch (Exception e) {
    		// Catches failures from the registry, the path derivation and the bundle lookups. The
    		// exit trace below still runs, so callers never see the exception.
    		LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD, "initialization failed :" + e.getMessage());
    		LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD, e.getMessage(),e);
    	}
		

        if (LOGGER.isLoggable(Level.FINER)) {
            // Log the exit from this method.
            LOGGER.exiting(CLASS_NAME, METHOD);
        }		
	}
    
	/**
	 * Written only by registerAnalyticsNavModel and read by both registration methods. It holds
	 * the config from the last successful file read and stays null until one occurs.
	 */
	private static ProviderConfigUtil m_defaultConfig   = null;
	
    //------------------------------------------------------------------------
    /**
     * Obtain the Logger for this package.
     * 
     * @return A reference to the Logger for this package.
     */
    // ----------------------------------------------------------------------------
    public static Logger getLogger()
    //------------------------------------------------------------------------
    {
        // If the LOGGER is null for some reason, redefine it.
        if (LOGGER == null)
        {
            // LOGGER is public and not final, so code elsewhere can set it to null. This restores
            // the package logger, and since Logger.getLogger returns the same named instance,
            // handlers attached earlier remain in effect.
            LOGGER = Logger.getLogger(PACKAGE_NAME);
        }

        return LOGGER;
    }

    // ----------------------------------------------------------------------------
    // Termination Routines.
    // ----------------------------------------------------------------------------

    // ----------------------------------------------------------------------------
    /**
     * Free any global resources.
     */
    // ----------------------------------------------------------------------------
    public static void destroy()
    // ----------------------------------------------------------------------------
    {
    }
}
