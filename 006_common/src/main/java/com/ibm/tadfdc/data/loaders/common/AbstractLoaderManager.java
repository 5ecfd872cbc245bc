/*
 * Runs one data load: the constructor finds and applies a log4j configuration named after the
 * manager, then start() turns the input map into load settings, gets a loader from the subclass,
 * runs it and maps its final state to an exit code. parseArguments runs before getLoaderInstance,
 * so the protected load fields are already filled when the loader is created. m_logger is set only
 * in initLogging, so logging works only once the constructor has finished.
 */
package com.ibm.tadfdc.data.loaders.common;

import com.ibm.sunset.common.globalization.Server.TADfDCMessageUtil;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.data.util.common.DefaultConfigRepository;
import com.ibm.tadfdc.data.util.common.IConfiguration;
import com.ibm.tadfdc.data.util.common.TADFDCUtil;

import java.net.URL;
import java.util.Map;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 *  class for common data loader manager functions
 *
 */
public abstract class AbstractLoaderManager {

    //controls if we need to clear the DataMart and recreate all rows when this is loaded
    protected boolean m_cleanDataMart;
    //type of the entities that need to be loaded from the source db
    protected String m_entityType;
    //Array of Entity names that need to be loaded
    protected String[] m_entityNames;
    //type of the load (Incremental or IncrementalAndIterative)
    protected String m_loadType;
    	
    protected Map<String, Object> m_inputMap;
    protected TADfDCMessageUtil m_msgUtil;
    
    protected Logger m_logger;
    protected String m_name;

    protected abstract ITADFDCLoader getLoaderInstance() throws TADfDCApiException;
    
	/**
	 * Initalizes the Loader Manager
	 */
    public AbstractLoaderManager(String name) throws TADfDCConfigurationException, TADfDCApiException {
    	m_name = name;
    	m_msgUtil = TADFDCUtil.getInstance().getMessageUtil();
        //initialize the Log Utility
        initLogging();
    }
    
    private String getConfigFileName() {
		// Derives the config file from the manager name, e.g. name "Foo" gives "foo.cfg".
		return m_name.toLowerCase() + "." + "cfg";
	}

	protected void initLogging() throws TADfDCApiException, TADfDCConfigurationException {
		String logConfig = null;
		boolean logConfigErr = false;
		try {
			IConfiguration m_config = new DefaultConfigRepository(
					getConfigFileName());
			// The key is the name plus ".LOG_CONFIG", e.g. "Foo.LOG_CONFIG".
			logConfig = m_config.getStringValue(m_name+"."
					+ "LOG_CONFIG");
		} catch (TADfDCApiException e) {
			// An API error is only printed, which leaves logConfig null so the default file below
			// is used; configuration errors still propagate to the caller.
			e.printStackTrace();
		} catch(TADfDCConfigurationException e) {
			throw e;
		}

		// fall back to the default log4j configuration file
		if (logConfig == null || logConfig.equals("")) {
			logConfigErr = true;
			// e.g. name "Foo" falls back to "FOO_log4j.properties".
			logConfig = m_name.toUpperCase()
					+ "_log4j.properties";
		}
		ClassLoader loader = this.getClass().getClassLoader();
		// A null class loader means the bootstrap loader, so resources are looked up through the
		// system class loader instead.
		if (loader == null) {
			loader = ClassLoader.getSystemClassLoader();
		}
		URL url = loader.getResource(logConfig);
		PropertyConfigurator.configure(url);
		m_logger = Logger.getLogger(m_name);
		// CTGCP0000I reports that the default file was used, CTGCP0001I that the configured one
		// was.
		if (logConfigErr) {
			m_logger.info(m_msgUtil.getMessage("CTGCP0000I", new String[]{logConfig})); 
		} else {
			m_logger.info(m_msgUtil.getMessage("CTGCP0001I", new String[]{logConfig})); 
		}
	}
    
    protected void parseArguments(Map<String, Object> inputMap) throws TADfDCApiException {
        
        // local variables to parse the arguments
        boolean cleanDataMart = false;        
		String isSelective = (String) inputMap
				.get("selective");
		String loadType = null;
        String entityType = "";
        String[] entityNames = null;
        
        try {    
	     
	         JSONObject params = (JSONObject) inputMap
							.get("loaderParams");
	     
			if (params != null) {
				loadType = (String) params
						.get("loadType");
			}
	     
	        // Only "-full" (any case) asks for the data mart to be cleared; without loaderParams
	        // this stays false.
	        if((loadType != null ) && loadType.equalsIgnoreCase("-full")){
	         	cleanDataMart = true;
			} else {
	        	cleanDataMart = false;
	        }
	        
	        // A selective load reads the entity type and the names in "items"; otherwise
	        // entityType stays "" and entityNames null. Both branches overwrite loadType, so the
	        // value from loaderParams only decides cleanDataMart.
	        if (isSelective!=null && isSelective.equalsIgnoreCase("true")) {
				entityType = (String) params
						.get("type");
				JSONArray items = (JSONArray) params
						.get("items");

				entityNames = new String[items.length()];
				m_logger
						.debug("Server IDs for selective load :: ");
				for (int i = 0; i < items.length(); i++) {
					entityNames[i] = items.getString(i);
					m_logger.debug(entityNames[i]);
				}
	            // Selective runs always use "IncrementalAndIterative", full runs "Incremental".
	            loadType = "IncrementalAndIterative";	
			} else {
				m_logger.debug("### running full data load");
				loadType = "Incremental";
			}
	        
	        // The fields are set only after all parsing succeeds, so a JSONException leaves their
	        // earlier values in place.
	        m_cleanDataMart = cleanDataMart;
	        m_entityType = entityType;
	        m_entityNames = entityNames;
	        m_loadType = loadType;
        
		} catch (JSONException e) {
			throw new TADfDCApiException(e);
		}
    }

    /**
     * Start function
     * @param inputMap
     */
    public int start(Map<String, Object> inputMap) throws TADfDCApiException {

        // initialize the status of the loader
        IDataLoader.LOADER_STATE status = IDataLoader.LOADER_STATE.LOADER_STATE_FAILED;
        // status remains FAILED unless loader.start() returns normally.
        try {
            // parse the command options and extract data
            parseArguments(inputMap);

            // create the actual loader
            ITADFDCLoader loader = getLoaderInstance();
            
            // start the loader
            loader.start();
            // The state is read before shutDown so the result of the run is kept.
            status = loader.getState();
            loader.shutDown();
        } catch (TADfDCApiException e) {
        	m_logger.error(m_name + ": failed to load configuration - "
            		+ e.getLocalizedMessage() + " \n " + e.getMessage());
            // Errors are logged and rethrown, so no exit code is returned for them.
            throw e;
        } 
        // FAILED maps to -1, DONE to 0, and any other state to 1 as a partial success.
        if (status == IDataLoader.LOADER_STATE.LOADER_STATE_FAILED) {
        	m_logger.error("\n" + m_name + " failed. " + 
        			"Please check configured logs for details" + ".");
        	return -1;
        } else if (status == IDataLoader.LOADER_STATE.LOADER_STATE_DONE) {
        	m_logger.info("\n" + m_name + " Successful" + ".");
        	return 0;
        } else {
        	m_logger.info("\n" + m_name + " " + "Partially successful" + 
        			 "." + " " + "Please refer to the log file for details.");
        	return 1; 
        }
    }
}
