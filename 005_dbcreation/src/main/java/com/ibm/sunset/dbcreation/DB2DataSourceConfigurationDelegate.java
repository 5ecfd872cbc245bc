/*
 * Sets up a federated DB2 data source by queuing commands on a new OS-specific runner and running
 * them with one executeAll(). The order is: turn off automatic statistics, catalog the remote
 * TCP/IP node, catalog the remote database at that node, create the DRDA wrapper, create the
 * server, then create the user mapping. In DBA mode the two catalog commands are written to
 * federationqueries.ddl in the working directory instead of being queued, and each script call
 * gets a DBAMODE argument, so four commands run instead of six. executeDeleteServer() only logs
 * and returns null.
 */
package com.ibm.sunset.dbcreation;

import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.data.util.common.IConfiguration;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class DB2DataSourceConfigurationDelegate extends AbstractFederationDataSourceConfigurationDelegate {

	public DB2DataSourceConfigurationDelegate(IConfiguration config)
		throws TADfDCConfigurationException {
		super(config);
	}

	
	public ICommand executeCreateServer(boolean dbaMode) throws TADfDCApiException {
		String osType = System.getProperty("os.name");		
		ICommandRunner runner = FederationUtil.getOSCommandRunner(osType);
		FileWriter fstream = null;
		BufferedWriter out = null;
		// FederationUtil returns null for any os.name that does not contain "win" and is not
		// linux, aix, unix or sunos.
		if(runner == null) {
			m_logger.error("OS not supported.");
			throw new TADfDCApiException();
		}
		
		boolean terminateIfTDWCatalogExist = true; 
		
		String strUseExistingTDWCatalog = m_federationConfig.getStringValue("USE_EXISTING_CATALOGED_TDW");
		// Matched without regard to case. "YES" makes the catalog commands non-fatal, so an entry
		// that is already cataloged does not stop the run. With any other value, a catalog failure
		// ends the run and rolls back.
		if (strUseExistingTDWCatalog.equalsIgnoreCase("YES")) {
			terminateIfTDWCatalogExist = false;
		}
		
		// If dbaverification made enabled then open a file to write the queries that would be normally executed by the application
		if(dbaMode) {
			try {
				File f = new File(".");
				m_logger.debug("File path is " + f.getAbsolutePath() + File.separator + "federationqueries.ddl");
				// A new FileWriter without append replaces the file's contents on each call.
				fstream = new FileWriter(f.getAbsolutePath()+File.separator+ "federationqueries.ddl");
				out = new BufferedWriter(fstream);			
				
			} catch (IOException e) {
				m_logger.error("Unable to write in federationqueries.ddl file in case of DBA Verification Mode..throwing Exception " + e.getMessage());
				throw new TADfDCApiException();
			}
		}
		
		// getting current path
		File f = new File(".");

		StringBuffer strCmd = new StringBuffer();
		StringBuffer strUndoCmd =new StringBuffer();
		
		
		strCmd.append(f.getAbsolutePath())
		.append(File.separator)
		.append(FederationUtil.FEDERATION_SETUP_SCRIPT_NAME + FederationUtil.getScriptExtension(osType))		
		.append(" -CONFIGSERVER")
		.append(" ").append("SET_AUTO_STATS_PROF_OFF")
		.append(" ").append(m_federationConfig.getStringValue("CP_DB_NAME"))
		.append(" ").append(m_federationConfig.getStringValue("CP_DB_INSTANCE_OWNER"))
		.append(" ").append(m_federationConfig.getStringValue("CP_DB_INSTANCE_OWNER_PASSWORD"));
		
		if(dbaMode)
		{
			strCmd.append(" ").append("DBAMODE");
		}
		// Not fatal: a failure is logged and the next command still runs.
		runner.addCommand(strCmd.toString(), null, null, false);
		
		
		
		// RUN THIS AS LOCAL CLIENT
		//catalog the node
		strCmd = new StringBuffer();		
		// "db2" runs from the JVM's working directory and takes its arguments from the same
		// whitespace split as every other command.
		strCmd.append("db2 CATALOG TCPIP NODE ").append(m_federationConfig.getStringValue("NODE_ID"))
		.append(" REMOTE ").append(m_federationConfig.getStringValue("TDW_REMOTE_HOST_NAME"))
		.append(" SERVER ").append(m_federationConfig.getStringValue("TDW_REMOTE_PORT"));
		
		strUndoCmd = new StringBuffer();
		// Pushed for rollback only if the catalog command succeeds.
		strUndoCmd.append("db2 UNCATALOG NODE ").append(m_federationConfig.getStringValue("NODE_ID"));
		
		if(dbaMode)
		{
			try {
				out.write("\n" + strCmd.toString() + "\n");		
			} catch (IOException e) {
				m_logger.error("Unable to write in federationqueries.ddl file in case of DBA Verification Mode..throwing Exception " + e.getMessage());
				closeQuietly(out);
				throw new TADfDCApiException();
			}
		}
		
		//Not catalogue queries if dbaMode is true. The queries would be written in a file only
		if(!dbaMode){
			runner.addCommand(strCmd.toString(), strUndoCmd.toString(), null, terminateIfTDWCatalogExist);
		}
		
		strCmd = new StringBuffer();
		
		
		// This refers to NODE_ID, so it must be queued after the node catalog.
		strCmd.append("db2 CATALOG DATABASE ").append(m_federationConfig.getStringValue("TDW_REMOTE_DB_NAME"))
		.append(" AS ").append(m_federationConfig.getStringValue("TDW_LOCAL_ALIAS"))
		.append(" AT NODE ").append(m_federationConfig.getStringValue("NODE_ID"))
		.append(" AUTHENTICATION SERVER");
		

		strUndoCmd = new StringBuffer();
		// Because rollback pops in reverse order, this database entry is uncataloged before its
		// node.
		strUndoCmd.append("db2 UNCATALOG DATABASE ").append(m_federationConfig.getStringValue("TDW_LOCAL_ALIAS"));
		
		//Not catalogue queries if dbamode is true. The queries would be written in a file only
		if(dbaMode)
		{
			try {
				out.write(strCmd.toString() + "\n");
			} catch (IOException e) {
				m_logger.error("Unable to write in federationqueries.ddl file in case of DBA Verification Mode..throwing Exception " + e.getMessage());
				closeQuietly(out);
				throw new TADfDCApiException();
			}
		}
		
		if(!dbaMode){
			runner.addCommand(strCmd.toString(), strUndoCmd.toString(), null, terminateIfTDWCatalogExist);
		}
		
		
		// The DDL file is closed before any command runs, so it stays complete even if later steps
		// fail.
		if(out != null)
		{
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				m_logger.error("Unable to write in federationqueries.ddl file in case of DBA Verification Mode..throwing Exception " + e.getMessage());
				throw new TADfDCApiException();
			}
		}
		if(fstream != null)
		{
			try {
				fstream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		
		strCmd = new StringBuffer();
		// The wrapper step is not fatal, like the statistics step.
		strCmd.append(f.getAbsolutePath())
		.append(File.separator)
		.append(FederationUtil.FEDERATION_SETUP_SCRIPT_NAME + FederationUtil.getScriptExtension(osType))
		
		.append(" -CONFIGSERVER")
		.append(" ").append("CREATE_WRAPPER")
		.append(" ").append(m_federationConfig.getStringValue("CP_DB_NAME"))
		.append(" ").append(m_federationConfig.getStringValue("CP_DB_INSTANCE_OWNER"))
		.append(" ").append(m_federationConfig.getStringValue("CP_DB_INSTANCE_OWNER_PASSWORD"))
		.append(" ").append("DRDA")
		;
		
		if(dbaMode)
		{
			strCmd.append(" ").append("DBAMODE");
		}
		
		runner.addCommand(strCmd.toString(), null, null, false);
		
		
		strCmd = new StringBuffer(); 
		// The connection is packed into one argument such as "CONNECTION:db/owner/password". The
		// last argument joins the wrapper and local alias, so alias "TDW" gives "DRDA//TDW".
		strCmd.append(f.getAbsolutePath())
		.append(File.separator)
		.append(FederationUtil.FEDERATION_SETUP_SCRIPT_NAME + FederationUtil.getScriptExtension(osType))
		.append(" -CONFIGSERVER")
		.append(" ").append("CREATE_SERVER")
		.append(" ").append("CONNECTION:"+m_federationConfig.getStringValue("CP_DB_NAME")+"/"+m_federationConfig.getStringValue("CP_DB_INSTANCE_OWNER")+"/"+m_federationConfig.getStringValue("CP_DB_INSTANCE_OWNER_PASSWORD"))
		.append(" ").append(m_federationConfig.getStringValue("FED_SERVER_NAME"))
		.append(" ").append(m_federationConfig.getStringValue("FED_DB_SERVER_TYPE"))
		.append(" ").append(m_federationConfig.getStringValue("FED_DB_VERSION"))
		.append(" ").append(m_federationConfig.getStringValue("TDW_REMOTE_DB_INSTANCE_OWNER"))
		.append(" ").append(m_federationConfig.getStringValue("TDW_REMOTE_DB_INSTANCE_OWNER_PASSWORD"))
		.append(" ").append("DRDA")
		.append("/").append("/").append(m_federationConfig.getStringValue("TDW_LOCAL_ALIAS"));
		
		if(dbaMode)
		{
			strCmd.append(" ").append("DBAMODE");
		}
		
		
		// A failure here undoes any catalog entries made and skips the user mapping. The server
		// command is then the one returned.
		runner.addCommand(strCmd.toString(), null, null, true);
		
		
		//user mapping should be created
		
		strCmd = new StringBuffer();
		
		strCmd.append(f.getAbsolutePath())
		.append(File.separator)
		.append(FederationUtil.FEDERATION_SETUP_SCRIPT_NAME + FederationUtil.getScriptExtension(osType))
		.append(" -CONFIGSERVER")
		.append(" ").append("CREATE_USER_MAPPING")
		.append(" ").append(m_federationConfig.getStringValue("CP_DB_NAME"))
		.append(" ").append(m_federationConfig.getStringValue("CP_DB_INSTANCE_OWNER"))
		.append(" ").append(m_federationConfig.getStringValue("CP_DB_INSTANCE_OWNER_PASSWORD"))
		.append(" ").append(m_federationConfig.getStringValue("FED_SERVER_NAME"))
		.append(" ").append(m_federationConfig.getStringValue("TDW_REMOTE_DB_INSTANCE_OWNER"))
		.append(" ").append(m_federationConfig.getStringValue("TDW_REMOTE_DB_INSTANCE_OWNER_PASSWORD"));
		
		if(dbaMode)
		{
			strCmd.append(" ").append("DBAMODE");
		}
			
		
		// If every step runs, this is the returned command, and its exit code reports the whole
		// setup.
		runner.addCommand(strCmd.toString(), null, null, true);

		
		ICommand lastCmd = runner.executeAll();
		return lastCmd;
	}

	
	/**
	 * Close errors are logged rather than thrown, so the caller sees the TADfDCApiException that
	 * follows.
	 */
	private void closeQuietly(BufferedWriter writer) {
		try {
			writer.close();
		} catch (IOException e) {
			m_logger.error("Unable to close federationqueries.ddl file " + e.getMessage());
		}
	}

	public ICommand executeDeleteServer(boolean dbaMode) throws TADfDCApiException {
		m_logger.error("Not implemented");
		return null;
	}

}
