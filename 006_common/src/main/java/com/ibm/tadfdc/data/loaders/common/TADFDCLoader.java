package com.ibm.tadfdc.data.loaders.common;

import com.ibm.sunset.common.WorkbenchException;
import com.ibm.sunset.common.globalization.Server.TADfDCMessageUtil;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.data.util.common.DefaultConfigRepository;
import com.ibm.tadfdc.data.util.common.IConfiguration;
import com.ibm.tadfdc.data.util.common.TADFDCUtil;

import java.io.Console;
import java.net.URL;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Class representing the base implementation of the data loader.
 */
public class TADFDCLoader implements ITADFDCLoader 
{
	protected static String m_usage = "";

	private IConfiguration m_config;

	private String m_name;
	
	private IDataLoader.LOADER_STATE m_state;
	
	private int m_progress;
	
	private Map<String, ITADFDCLoadUnit> m_loadUnits;
	
	private TADfDCMessageUtil m_msgUtil;
	
	private Logger m_logger;

	protected String m_className = this.getClass().getName();
            
	protected String m_entityType;
	
	protected String[] m_entityNames;
	
	protected String m_loadType;
	
	protected boolean m_cleanDataMart;

	protected static String m_currentTimestamp;
	
	private static final String m_msgResource = "TADFDCMessages.properties";
	
	/**
	 * Constructor
	 * @param name data loader name
	 * @throws TADfDCApiException if the name is null or empty
	 * @throws TADfDCConfigurationException
	 */
	public TADFDCLoader(String name) 
			throws TADfDCApiException, TADfDCConfigurationException
	{
		// Fetched first because the empty-name error below needs it for its message.
		m_msgUtil = TADFDCUtil.getInstance().getMessageUtil();

		if ( name == null || name.equals("") ) {
			throw new TADfDCApiException("CTGCP0000E", 
					m_msgUtil.getMessage("CTGCP0000E"));
		}
		m_name = name;

		// Must come before initLogging, which reads the LOG_CONFIG entry from this configuration.
		m_config = new DefaultConfigRepository(getConfigFileName());
		
		Timestamp t = new Timestamp(new Date().getTime());
		
		// This field is static, so every constructed loader overwrites it. getSessionTimeStamp
		// returns the time of the most recently constructed loader, in java.sql.Timestamp text
		// form.
		TADFDCLoader.m_currentTimestamp = t.toString();

		// Must run before init and every setter, since they all log through m_logger.
		initLogging();

		m_loadUnits = new LinkedHashMap<String, ITADFDCLoadUnit>();
		
		init();		
	}
	
	public TADFDCLoader(String name, String entityType, 
			String[] entityNames, String loadType, boolean cleanDataMart)
	throws TADfDCApiException, TADfDCConfigurationException
	{
		// The delegated constructor runs configuration, logging and init first, so these fields
		// are still unset while init runs.
		this(name);
		m_entityType = entityType;
		m_entityNames = entityNames;
		m_loadType = loadType;
		m_cleanDataMart = cleanDataMart;
	}

	/**
	 * Get name of configuration file.
	 * @return name of configuration file
	 */
	private String getConfigFileName()
	{
		// A loader named "MyLoader" reads "myloader.cfg".
		return m_name.toLowerCase() + "." + "cfg";
	}
	
	/**
	 * Initializes logger.
	 * @throws TADfDCApiException
	 */
	private void initLogging() throws TADfDCApiException
	{

		String logConfig = null;
		boolean logConfigErr = false;
		
		// Get the logger config file from the loader
		// configuration first. If the logger entry is not 
		// configured, use the default log file.
		try {
			// The key is "<name>.LOG_CONFIG". An exception from the lookup is treated the same as
			// a missing or empty entry.
			logConfig = m_config.getStringValue(
					m_name 
					+ "." + "LOG_CONFIG");
		} catch (TADfDCApiException e) {
			// Do nothing. Will use the default log file.
		}

		if ( logConfig == null || logConfig.equals("") ) {
			// Records that the default was used so the matching info message is logged. A loader
			// named "MyLoader" looks for "MYLOADER_log4j.properties" on the classpath.
			logConfigErr = true;
			// Set logger to default log file
			logConfig = m_name.toUpperCase() 
						+ "_log4j" + "." + "properties";
		}
		
		// Configure the log file
		ClassLoader loader = getClass().getClassLoader();
		// getClassLoader returns null for classes from the bootstrap loader, so the system loader
		// is used instead.
		if ( loader == null ) {
			loader = ClassLoader.getSystemClassLoader();
		}
		URL url = loader.getResource(logConfig);
		PropertyConfigurator.configure(url);
		m_logger = Logger.getLogger(m_name);
		if ( logConfigErr ) {
			m_logger.info(m_msgUtil.getMessage("CTGCP0000I", 
					new String[] {logConfig}));
		} else {
			m_logger.info(m_msgUtil.getMessage("CTGCP0001I", 
					new String[] {logConfig}));
		}
	}
	
	/**
	 * Initializes loader
	 * @throws TADfDCApiException
	 */
	private void init() throws TADfDCApiException
	{
		final String methodName = m_className + "::" + "init"; 
		
		setState(IDataLoader.LOADER_STATE.LOADER_STATE_READY);
		setProgress(0);
		
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + methodName);
	}
	
	/**
	 * Sets data loader state.
	 * @param state data loader state
	 */
	protected void setState(IDataLoader.LOADER_STATE state)
	{
		final String methodName = m_className + "::" + "setState";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + methodName);
		
		m_state = state;
		
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + methodName);
	}
	
	/**
	 * Sets the progress.
	 * @param progress
	 */
	protected void setProgress(int progress)
	{
		final String methodName = m_className + "::" + "setProgress";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + methodName);
		
		m_progress = progress;
		
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + methodName);
	}
	
	
	/**
	 * Gets the loader name.
	 */
	public String getName()
	{
		final String methodName = m_className + "::" + "getName";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + methodName);

		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + methodName);
		
		return m_name;
	}
	
	/**
	 * Gets loader configuration
	 */
	public IConfiguration getConfiguration()
	{
		final String methodName = m_className + "::" + "getConfiguration";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + methodName);
		
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + methodName);
		
		return m_config;
	}
	
	/**
	 * Adds the specified load unit.
	 * @param name load unit name
	 * @param loadUnit load unit instance
	 */
	public void addLoadUnit(String name, ITADFDCLoadUnit loadUnit)
	{
		final String methodName = m_className + "::" + "addLoadUnit";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + methodName);
		
		// Reusing a name replaces the earlier unit while LinkedHashMap keeps its first position.
		// startInt and shutDownInt visit units in insertion order.
		m_loadUnits.put(name, loadUnit);

		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + methodName);
	}
	
	/**
	 * Start the load
	 * @throws TADfDCApiException
	 */
	public void start() throws TADfDCApiException
	{
		final String methodName = m_className + "::" + "start";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + methodName);
		
		// STARTED holds only briefly, because startInt sets RUNNING and then a final outcome
		// before returning.
		setState(IDataLoader.LOADER_STATE.LOADER_STATE_STARTED);
		
		startInt();

		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + methodName);
				
	}
	
	/**
	 * Stops the load
	 */
	public void stop()
	{
		final String methodName = m_className + "::" + "stop";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + methodName);
		
		// The hook runs first, so the state changes only after stopInt returns normally. pause and
		// resume follow the same order.
		stopInt();
		
		setState(IDataLoader.LOADER_STATE.LOADER_STATE_STOPPED);
		
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + methodName);
		 
	}
	
	/**
	 * Pauses the load
	 */
	public void pause()
	{
		final String methodName = m_className + "::" + "pause";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + methodName);
		 
		pauseInt();
		
		setState(IDataLoader.LOADER_STATE.LOADER_STATE_PAUSED);
		
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + methodName);
		 
	}
	
	/**
	 * Resumes the load
	 */
	public void resume()
	{
		final String methodName = m_className + "::" + "resume";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + methodName);
	 
		resumeInt();
		
		setState(IDataLoader.LOADER_STATE.LOADER_STATE_RESUMED);
		
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + methodName);
		 
	}
	
	/**
	 * Checks whether loader is in an active state.
	 * <code>true</code> if loader is neither done, stopped nor paused
	 */
	public boolean isActive()
	{
		final String methodName = m_className + "::" + "isActive";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + methodName);
		
		// Only DONE, STOPPED and PAUSED count as inactive, so READY, FAILED and PARTIAL_SUCCESS
		// all report true.
		if ( m_state != IDataLoader.LOADER_STATE.LOADER_STATE_DONE 
				&& m_state != IDataLoader.LOADER_STATE.LOADER_STATE_STOPPED
				&& m_state != IDataLoader.LOADER_STATE.LOADER_STATE_PAUSED) {
			 m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + methodName);
			return true;
		} 
		
		 m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + methodName);
		return false;
		
	}
	
	/**
	 * Gets loader state.
	 */
	public IDataLoader.LOADER_STATE getState()
	{
		final String methodName = m_className + "::" + "getState";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + methodName);
		
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + methodName);
		return m_state;
	}
	
	/**
	 * Gets loader progress as percentage of completion.
	 */
	public int getProgress()
	{
		final String methodName = m_className + "::" + "getProgress";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + methodName);

		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + methodName);
		return m_progress;
	}
	
	/**
	 * Gets logger associated with this loader
	 */
	public Logger getLogger()
	{
		return m_logger;
	}
	
	/**
	 * Loader specific implementation of start method.
	 * Starts each load unit in turn; may be overridden by subclass.
	 * @throws TADfDCApiException
	 */
	protected void startInt() throws TADfDCApiException
	{
		final String methodName = m_className + "::" + "startInt";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + methodName);
		
		Iterator<Map.Entry<String, ITADFDCLoadUnit>> luIt;

		// Get all load units
		Set<Map.Entry<String, ITADFDCLoadUnit>> loadUnits = m_loadUnits.entrySet();
		luIt = loadUnits.iterator();
		
		setState(IDataLoader.LOADER_STATE.LOADER_STATE_RUNNING);
		
		// With no load units the loop never runs and no division happens. Progress keeps its
		// earlier value and the state goes straight to DONE.
		int nLoadUnits = loadUnits.size();
		int luCount = 0;
		
		// Flags used to determine state of this data loader
		// based on the state of each load unit. By default,
		// don't set flags
		boolean isPartial = false;
		boolean hasFailed = false;

		while ( luIt.hasNext() ) {
			Map.Entry<String, ITADFDCLoadUnit> luEntry = luIt.next();
			ITADFDCLoadUnit lu = luEntry.getValue();
			
			// Start load unit
			lu.start();
			
			// Get state of load unit and determine whether
			// data loader state also needs to be updated
			IDataLoader.LOADER_STATE loadUnitState = lu.getState();
			// A failed unit ends the loop at once, so the units after it are never started, and
			// the loader ends FAILED even if earlier units were partial.
			if ( loadUnitState == IDataLoader.LOADER_STATE.LOADER_STATE_FAILED ) {
				// One or more load units have failed.	Set "hasFailed" flag to true 
				// and break out of load unit iterator.
				hasFailed = true;
				break;
			} else if ( loadUnitState == IDataLoader.LOADER_STATE.LOADER_STATE_PARTIAL_SUCCESS ) {
				// Current load unit completed only partially
				isPartial = true;
			} else {
				
				// Update the load status
				luCount++;
				// Multiplying before dividing keeps the integer result useful. With 4 units the
				// third completed unit gives 100*3/4 = 75, and with 3 units the first gives 33.
				// Partial units are not counted, so progress stays below 100 when any unit is
				// partial.
				setProgress(100 * luCount/nLoadUnits);
			}
		}

		// Update state of data loader based on state of load units
		if ( hasFailed ) {
			setState(IDataLoader.LOADER_STATE.LOADER_STATE_FAILED);
		} else if ( isPartial ) {
			setState(IDataLoader.LOADER_STATE.LOADER_STATE_PARTIAL_SUCCESS);
		} else {
			setState(IDataLoader.LOADER_STATE.LOADER_STATE_DONE);
		}
		 
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + methodName);
	}
	
	/**
	 * Loader specific implementation of stop method.
	 * This stub method may be overridden by subclass.
	 */
	protected void stopInt()
	{
		final String methodName = m_className + "::" + "stopInt";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + methodName);
		
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + methodName);
	}
	
	/**
	 * Loader specific implementation of pause method.
	 * This stub method may be overridden by subclass.
	 */
	protected void pauseInt()
	{
		final String methodName = m_className + "::" + "pauseInt";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + methodName);
		
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + methodName);
	}
	
	/**
	 * Loader specific implementation of resume method.
	 * This stub method may be overridden by subclass.
	 */
	protected void resumeInt()
	{
		final String methodName = m_className + "::" + "resumeInt";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + methodName);
		
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + methodName);
	}
	
	/**
	  * Loader specific implementation of shutdown method.
	  * Stops each load unit; may be overridden by subclass.
	  * @throws WorkbenchException
	  */
	protected void shutDownInt() throws  WorkbenchException
	{

		// Get all load units
		Set<Map.Entry<String, ITADFDCLoadUnit>> loadUnits = m_loadUnits.entrySet();
		Iterator<Map.Entry<String, ITADFDCLoadUnit>> luIt = loadUnits.iterator();
		
		// Every unit is stopped in insertion order, whatever state it reached.
		while ( luIt.hasNext() ) {
			Map.Entry<String, ITADFDCLoadUnit> luEntry = luIt.next();
			ITADFDCLoadUnit lu = luEntry.getValue();
			
			// Stop load unit
			lu.stop();
			
			
		}
		
		final String methodName = m_className + "::" + "shutDownInt";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + methodName);
		
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + methodName);
	}

	/**
	 * Confirm with the user that it is OK to proceed with the DataMart
	 * population.
	 */
	protected boolean promptForConfirmation()
	{
		System.out.print(m_name 
				+ " ready to populate " 
				+ "DATAMART" 
				+ ". This can take several minutes " 
				+ "to complete.\n");
		Console cons = System.console();
		if ( cons != null ) {
			String confirm = null;
			int n = -1;

			try {
				// Only an empty line, a bare ENTER, ends the loop, and any typed text prompts
				// again.
				while (n != 0) {
					System.out.print("Press ENTER to continue...");	
					confirm = cons.readLine();
					// At end of input readLine returns null, so this throws and the catch returns
					// false.
					n = confirm.length();
				}
				return true;
			} catch (Exception e) {
				m_logger.error(": Failed to get user confirmation.");
				String msg = e.getMessage();
				if ( msg != null ) {
					m_logger.error(msg);
				}
				return false;
			} 

		} else {
			// System.console() is null when the process is not interactive, for example with
			// redirected input, so the population is refused.
			m_logger.error(m_name + ": Console not available.");
			return false;
		}
	}

	/**
	 * Gets usage.
	 * @return usage statement
	 */
	public static String getUsage()
	{
		return m_usage;
	}
	
	/**
	 * Shutdown
	 */
	public void shutDown()
	{
		m_logger.info(m_msgUtil.getMessage("CTGCP0002I", new String[] {m_name}));
		try {
			shutDownInt();
		} catch (WorkbenchException e) {
			// Only the fixed message is logged here, not the exception's own text.
			m_logger.error(m_msgUtil.getMessage("CTGCP0003E"));
		}
	}
	
	/**
	 * Gets all entities for the specified entity type.
	 * @param entityType entity type
	 * @return an array of entity names
	 */
	public String[] getAllEntities(String entityType)
	throws TADfDCApiException
	{
		return null;
	}

	/**
	 * This method returns the session time stamp
	 */
	public static String getSessionTimeStamp()
	{
		return m_currentTimestamp;
	}
	
	
	
}
