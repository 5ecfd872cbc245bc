/*
 * Creates federation to an Oracle data source by queuing four tadfdc_setup_fed script invocations
 * in the OS-specific command runner and running them. The steps run in order: statistics profiling
 * off, the NET8 wrapper, the server, then the user mapping. All values come from
 * m_federationConfig in the parent class, and dbamode appends a DBAMODE token to each command. The
 * delete operation returns null without queuing anything.
 */
package com.ibm.sunset.dbcreation;

import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.data.util.common.IConfiguration;

import java.io.File;

/**
 * OracleDataSourceConfigurationDelegate: configuration delegate for
 * configuring a federation instance for a data source of type 
 * Oracle
 */
public class OracleDataSourceConfigurationDelegate 
    extends AbstractFederationDataSourceConfigurationDelegate {
    /**
     * constructor
     * @param conf
     * @throws TADfDCConfigurationException 
     */
    public OracleDataSourceConfigurationDelegate(IConfiguration conf) throws TADfDCConfigurationException {
        super(conf);
    }

    /**
     * @see com.ibm.sunset.dbcreation.IFederationDataSourceConfigurationDelegate#executeCreateServer(boolean)
     */
    @Override
    public ICommand executeCreateServer(boolean dbamode) throws TADfDCApiException {
        /* Get the ICommand Runner for the OS */
        String osType = System.getProperty("os.name");
        // os.name picks the runner; when no runner matches, TADfDCApiException is thrown before
        // any command is built.
        ICommandRunner runner = FederationUtil.getOSCommandRunner(osType);
        if(runner == null) {
            m_logger.error("OS not supported.");
            throw new TADfDCApiException();
        }
        
        boolean terminateIfTDWCatalogExist = true;
        String strUseExistingTDWCatalog = m_federationConfig.getStringValue("USE_EXISTING_CATALOGED_TDW");      
        if(strUseExistingTDWCatalog.equalsIgnoreCase("YES")) {
            terminateIfTDWCatalogExist = false;
        }
        
        File f=new File(".");
        StringBuffer strCmd = new StringBuffer();
        StringBuffer strBuff1 = new StringBuffer();

        // The script path starts from the absolute form of ".", for example
        // /opt/fed/./tadfdc_setup_fed plus the OS script extension.
        strCmd.append(f.getAbsolutePath()).append(File.separator)
            .append("tadfdc_setup_fed").append(FederationUtil.getScriptExtension(osType))
            .append(" -CONFIGSERVER SET_AUTO_STATS_PROF_OFF ")
            .append(m_federationConfig.getStringValue("CP_DB_NAME")).append(" ")
            .append(m_federationConfig.getStringValue("CP_DB_INSTANCE_OWNER")).append(" ")
            .append(m_federationConfig.getStringValue("CP_DB_INSTANCE_OWNER_PASSWORD"));
        if(dbamode){
        	strCmd.append(" ").append("DBAMODE");
        }
        // Steps queued with false here are flagged as not terminating on failure, unlike the
        // server and mapping steps.
        runner.addCommand(strCmd.toString(), null, null, false);

        strCmd = new StringBuffer();        
        strCmd.append(f.getAbsolutePath()).append(File.separator)
        .append("tadfdc_setup_fed").append(FederationUtil.getScriptExtension(osType))
        .append(" -CONFIGSERVER CREATE_WRAPPER ")
        .append(m_federationConfig.getStringValue("CP_DB_NAME")).append(" ")
        .append(m_federationConfig.getStringValue("CP_DB_INSTANCE_OWNER")).append(" ")
        .append(m_federationConfig.getStringValue("CP_DB_INSTANCE_OWNER_PASSWORD")).append(" ")
        .append("NET8");
        if(dbamode){
        	strCmd.append(" ").append("DBAMODE");
        }
        runner.addCommand(strCmd.toString(), null, null, false);
        
        strCmd = new StringBuffer();        
        // The final packed token here is NET8/ followed by NODE_ID and a closing slash, for
        // example NET8/ORA1/ for node ORA1; no remote database name is appended.
        strCmd.append(f.getAbsolutePath()).append(File.separator)
            .append("tadfdc_setup_fed").append(FederationUtil.getScriptExtension(osType))
            .append(" -CONFIGSERVER CREATE_SERVER ").append("CONNECTION:")
            .append(m_federationConfig.getStringValue("CP_DB_NAME")).append("/")
            .append(m_federationConfig.getStringValue("CP_DB_INSTANCE_OWNER")).append("/")
            .append(m_federationConfig.getStringValue("CP_DB_INSTANCE_OWNER_PASSWORD")).append(" ")
            .append(m_federationConfig.getStringValue("FED_SERVER_NAME")).append(" ")
            .append(m_federationConfig.getStringValue("FED_DB_SERVER_TYPE")).append(" ")
            .append(m_federationConfig.getStringValue("FED_DB_VERSION")).append(" ")
            .append(m_federationConfig.getStringValue("TDW_REMOTE_DB_INSTANCE_OWNER")).append(" ")
            .append(m_federationConfig.getStringValue("TDW_REMOTE_DB_INSTANCE_OWNER_PASSWORD")).append(" ")
            .append("NET8").append("/")
            .append(m_federationConfig.getStringValue("NODE_ID")).append("/");
        // With dbamode set, the command ends in "NET8/ORA1/ DBAMODE", so the token is separated by
        // a space.
        if(dbamode){
        	strCmd.append(" ").append("DBAMODE");
        }
        runner.addCommand(strCmd.toString(), null, null, true);

        
        strCmd = new StringBuffer();        
        strCmd.append(f.getAbsolutePath()).append(File.separator)
            .append("tadfdc_setup_fed").append(FederationUtil.getScriptExtension(osType))
            .append(" -CONFIGSERVER CREATE_USER_MAPPING ")
            .append(m_federationConfig.getStringValue("CP_DB_NAME")).append(" ")
            .append(m_federationConfig.getStringValue("CP_DB_INSTANCE_OWNER")).append(" ")
            .append(m_federationConfig.getStringValue("CP_DB_INSTANCE_OWNER_PASSWORD")).append(" ")
            .append(m_federationConfig.getStringValue("FED_SERVER_NAME")).append(" ")
            .append(m_federationConfig.getStringValue("TDW_REMOTE_DB_INSTANCE_OWNER")).append(" ")
            .append(m_federationConfig.getStringValue("TDW_REMOTE_DB_INSTANCE_OWNER_PASSWORD"));
        if(dbamode){
        	strCmd.append(" ").append("DBAMODE");
        }
        runner.addCommand(strCmd.toString(), null, null, true);
       
        // executeAll runs the four queued commands in insertion order, and its returned command is
        // handed back unchanged.
        ICommand lastCmd = runner.executeAll();
        
        return lastCmd;
    }

    /**
     * @see com.ibm.sunset.dbcreation.IFederationDataSourceConfigurationDelegate#executeDeleteServer(boolean)
     */
    @Override
    public ICommand executeDeleteServer(boolean dbaMode) throws TADfDCApiException {
        // Returns null and queues no commands.
        return null;
    }
}
