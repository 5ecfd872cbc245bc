/*
 * Base for data-source-specific delegates that configure a federated server by running the setup
 * script with values from the configuration. The constructor runs init(), which sets up the logger
 * and message utility, before it stores the configuration. executeUpdateServer() builds a single
 * UPDATE_USER_MAPPING script call, runs it through a runner chosen for the operating system, and
 * returns the executed command so the caller can check its exit code.
 */
package com.ibm.sunset.dbcreation;

import com.ibm.sunset.common.globalization.Server.TADfDCMessageUtil;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.data.util.common.IConfiguration;

import java.io.File;
import java.util.Locale;

import org.apache.log4j.Logger;

public abstract class AbstractFederationDataSourceConfigurationDelegate implements IFederationDataSourceConfigurationDelegate {
	
	private final static String RESOURCE_BUNDLE_NAME = "ResourceBundle";
	protected IConfiguration m_federationConfig;
	protected TADfDCMessageUtil m_msgUtil;
	protected Logger m_logger;

	
	public AbstractFederationDataSourceConfigurationDelegate(IConfiguration config) throws TADfDCConfigurationException {		
		// init() runs before m_federationConfig is assigned, so an override of init() sees a null
		// configuration.
		init();
		m_federationConfig = config;
	}
	
	protected void init() throws TADfDCConfigurationException{	
		m_logger = Logger.getLogger("FEDFILE");
		
		//Create TADfDCMessageUtil
		Locale loc = new Locale(System.getProperty("user.language"));
		m_msgUtil = new TADfDCMessageUtil(RESOURCE_BUNDLE_NAME, loc);
		
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.sunset.dbcreation.IFederationDataSourceConfigurationDelegate#executeUpdateServer(boolean)
	 */
	public ICommand executeUpdateServer(boolean dbaMode) throws TADfDCApiException {
		// os.name picks both the runner and the script extension through FederationUtil.
		String osType = System.getProperty("os.name");		
		ICommandRunner runner = FederationUtil.getOSCommandRunner(osType);
		
		StringBuffer strSetup = new StringBuffer();
		
		//current path
		File f = new File(".");
		strSetup.append(f.getAbsolutePath())
		.append(File.separator)
		.append(FederationUtil.FEDERATION_SETUP_SCRIPT_NAME + FederationUtil.getScriptExtension(osType))		
		.append(" -CONFIGSERVER")
		.append(" ").append("UPDATE_USER_MAPPING")
		.append(" ").append(m_federationConfig.getStringValue("CP_DB_NAME"))
		.append(" ").append(m_federationConfig.getStringValue("CP_DB_INSTANCE_OWNER"))
		.append(" ").append(m_federationConfig.getStringValue("CP_DB_INSTANCE_OWNER_PASSWORD"))
		.append(" ").append(m_federationConfig.getStringValue("FED_SERVER_NAME"))
		.append(" ").append(m_federationConfig.getStringValue("TDW_REMOTE_DB_INSTANCE_OWNER"))
		.append(" ").append(m_federationConfig.getStringValue("TDW_REMOTE_DB_INSTANCE_OWNER_PASSWORD"));
		
		if(dbaMode)
		{	strSetup.append(" ").append("DBAMODE");}
		
		// A single command with no undo, so stopping on failure has nothing to roll back.
		runner.addCommand(strSetup.toString(), null, null, true);
		
		ICommand lastCmd = runner.executeAll();
		return lastCmd;
	}

}
