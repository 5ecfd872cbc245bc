/*
 * Builds the shell command lines that set up federation to a Microsoft SQL data source, queues
 * them in the command runner chosen for the current OS, runs them, and returns the command the
 * runner reports last. Creation queues four invocations of the tadfdc_setup_fed script in a fixed
 * order: statistics profiling off, the MSSQLODBC3 wrapper, the server, then the user mapping. An
 * update queues one UPDATE_USER_MAPPING invocation. Every argument is read from m_federationConfig
 * in the parent class, and dbamode appends a trailing DBAMODE token to each command.
 */
package com.ibm.sunset.dbcreation;

import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.data.util.common.IConfiguration;

import java.io.File;

/**
 * MSSQLDataSourceConfigurationDelegate: configuration delegate for
 * configuring a federation instance for a data source of type 
 * Microsoft SQL.
 */
public class MSSQLDataSourceConfigurationDelegate
    extends AbstractFederationDataSourceConfigurationDelegate {

    /**
     * @param conf
     * @throws TADfDCConfigurationException 
     */
    public MSSQLDataSourceConfigurationDelegate(IConfiguration conf) throws TADfDCConfigurationException {
        super(conf);
    }

    /**
     * @see com.ibm.sunset.dbcreation.IFederationDataSourceConfigurationDelegate#executeCreateServer(boolean)
     */
    @Override
    public ICommand executeCreateServer(boolean dbamode) throws TADfDCApiException {
        
        /* Get the ICommand Runner for the OS */
        String osType = System.getProperty("os.name");
        // FederationUtil chooses the runner from the os.name value; a null runner aborts creation
        // with TADfDCApiException.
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
        
        // getAbsolutePath on "." keeps the dot: in /opt/fed the script path becomes
        // /opt/fed/./tadfdc_setup_fed plus the OS extension.
        File f=new File(".");
        StringBuffer strCmd = new StringBuffer();
        StringBuffer strBuff1 = new StringBuffer();
        
        strCmd.append(f.getAbsolutePath()).append(File.separator)
            .append("tadfdc_setup_fed").append(FederationUtil.getScriptExtension(osType))
            .append(" -CONFIGSERVER SET_AUTO_STATS_PROF_OFF ")
            .append(m_federationConfig.getStringValue("CP_DB_NAME")).append(" ")
            .append(m_federationConfig.getStringValue("CP_DB_INSTANCE_OWNER")).append(" ")
            .append(m_federationConfig.getStringValue("CP_DB_INSTANCE_OWNER_PASSWORD"));
        if(dbamode){
        	strCmd.append(" ").append("DBAMODE");
        }
        // The first two steps are queued with terminate-on-failure false, and the server and
        // mapping steps with true.
        runner.addCommand(strCmd.toString(), null, null, false);

        strCmd = new StringBuffer();
        strCmd.append(f.getAbsolutePath()).append(File.separator)
        .append("tadfdc_setup_fed").append(FederationUtil.getScriptExtension(osType))
        .append(" -CONFIGSERVER CREATE_WRAPPER ")
        .append(m_federationConfig.getStringValue("CP_DB_NAME")).append(" ")
        .append(m_federationConfig.getStringValue("CP_DB_INSTANCE_OWNER")).append(" ")
        .append(m_federationConfig.getStringValue("CP_DB_INSTANCE_OWNER_PASSWORD")).append(" ")
        .append("MSSQLODBC3");
        if(dbamode){
        	strCmd.append(" ").append("DBAMODE");
        }
        runner.addCommand(strCmd.toString(), null, null, false);

        
        // CREATE_SERVER packs values with slashes: the connection is CONNECTION:db/owner/password,
        // and the last token joins wrapper, node and database, for example MSSQLODBC3/N1/TDW with
        // NODE_ID N1 and TDW_REMOTE_DB_NAME TDW.
        strCmd = new StringBuffer();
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
            .append("MSSQLODBC3").append("/")
            .append(m_federationConfig.getStringValue("NODE_ID")).append("/")
            .append(m_federationConfig.getStringValue("TDW_REMOTE_DB_NAME"));
        // DBAMODE is always appended as the final space-separated token, after any packed values.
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
       
        // The commands run in the order they were added; what comes back is the command the runner
        // returns from executeAll.
        ICommand lastCmd = runner.executeAll();
        
        return lastCmd;
    }

    /**
     * @see com.ibm.sunset.dbcreation.IFederationDataSourceConfigurationDelegate#executeDeleteServer(boolean)
     */
    @Override
    public ICommand executeDeleteServer(boolean dbaMode) throws TADfDCApiException {
        m_logger.error("Not implemented");
        return null;
    }

    /**
     * @see com.ibm.sunset.dbcreation.IFederationDataSourceConfigurationDelegate#executeUpdateServer(boolean)
     */
    @Override
    public ICommand executeUpdateServer(boolean dbaMode) throws TADfDCApiException {
        String osType = System.getProperty("os.name");
               
        // The update path obtains its runner the same way, but without the null check done in
        // executeCreateServer.
        ICommandRunner runner = FederationUtil.getOSCommandRunner(osType);

        /* 
         * execute command to update server 
         */
        StringBuffer strSetup = new StringBuffer();
        File f=new File(".");
        // The argument order here matches CREATE_USER_MAPPING: database, owner, password, server
        // name, remote owner, remote password.
        strSetup.append(f.getAbsolutePath()).append(File.separator).append("tadfdc_setup_fed")
            .append(FederationUtil.getScriptExtension(osType)).append(" -CONFIGSERVER UPDATE_USER_MAPPING ")
            .append(m_federationConfig.getStringValue("CP_DB_NAME")).append(" ")
            .append(m_federationConfig.getStringValue("CP_DB_INSTANCE_OWNER")).append(" ")
            .append(m_federationConfig.getStringValue("CP_DB_INSTANCE_OWNER_PASSWORD")).append(" ")
            .append(m_federationConfig.getStringValue("FED_SERVER_NAME")).append(" ")
            .append(m_federationConfig.getStringValue("TDW_REMOTE_DB_INSTANCE_OWNER")).append(" ")
            .append(m_federationConfig.getStringValue("TDW_REMOTE_DB_INSTANCE_OWNER_PASSWORD"));
        if(dbaMode){
        	strSetup.append(" ").append("DBAMODE");
        }
        // This single step is queued with terminate-on-failure true.
        runner.addCommand(strSetup.toString(), null, null, true);
       
        ICommand lastCmd = runner.executeAll();
        
        return lastCmd;
    }

}
