/*
 * Sets up a federation server and adds or removes view links by running an external setup script,
 * then reading its exit code and error output. The constructor first writes defaults for missing
 * configuration keys and logs the resulting values, so every later call reads filled-in settings.
 * The logger and message utility are static, set once in a static initializer and shared by all
 * instances. addLinks and deleteLinks build one command prefix, append each accepted link name and
 * run it, then parse FAILED_COUNT= markers; for "all", addLinks also calls printSummaryOfViews.
 * Script exit codes 6 to 9 end the JVM, and other failures are mapped to messages by
 * logErrorDescription.
 */
package com.ibm.sunset.dbcreation;

import com.ibm.sunset.common.globalization.Server.TADfDCMessageUtil;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.data.util.common.IConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

public class TADFDCFederator implements IFederator {

	/**
	 * Base name handed to the message utility in the static initializer to find localized texts.
	 */
	private static final String RESOURCE_BUNDLE_NAME = "ResourceBundle";

	/**
	 * The caller's configuration object itself; validateConfigParameters writes defaults into it,
	 * so the caller sees those values too after construction.
	 */
	protected IConfiguration m_federationConfig;
	protected static TADfDCMessageUtil m_msgUtil;
	protected static Logger m_logger;
	/**
	 * Whitelist of link names that addLinks and deleteLinks accept besides "all": eight base
	 * names, each with _H, _D, _W, _M, _Q and _Y variants, 56 entries in all.
	 */
	private static final List<String> ALL_SUPPORTED_VIEWS;
	static {
		String[] allSupportedViews = {
				// PS_CPU
				"PS_CPU", "PS_CPU_H",
				"PS_CPU_D", "PS_CPU_W",
				"PS_CPU_M", "PS_CPU_Q",
				"PS_CPU_Y",
				// PS_MEM
				"PS_MEM", "PS_MEM_H",
				"PS_MEM_D", "PS_MEM_W",
				"PS_MEM_M", "PS_MEM_Q",
				"PS_MEM_Y",
				// PS_IO
				"PS_IO", "PS_IO_H",
				"PS_IO_D", "PS_IO_W",
				"PS_IO_M", "PS_IO_Q",
				"PS_IO_Y",
				// PS_NET
				"PS_NET", "PS_NET_H",
				"PS_NET_D", "PS_NET_W",
				"PS_NET_M", "PS_NET_Q",
				"PS_NET_Y",
				// VM_CPU
				"VM_CPU", "VM_CPU_H",
				"VM_CPU_D", "VM_CPU_W",
				"VM_CPU_M", "VM_CPU_Q",
				"VM_CPU_Y",
				// VM_MEM
				"VM_MEM", "VM_MEM_H",
				"VM_MEM_D", "VM_MEM_W",
				"VM_MEM_M", "VM_MEM_Q",
				"VM_MEM_Y",
				// VM_NET
				"VM_NET", "VM_NET_H",
				"VM_NET_D", "VM_NET_W",
				"VM_NET_M", "VM_NET_Q",
				"VM_NET_Y",
				// VM_DS
				"VM_DS", "VM_DS_H",
				"VM_DS_D", "VM_DS_W",
				"VM_DS_M", "VM_DS_Q",
				"VM_DS_Y" };
		// contains() on this list compares exactly, so a trimmed name must match case and
		// spelling; "ps_cpu" is rejected while "PS_CPU" passes.
		ALL_SUPPORTED_VIEWS = Arrays.asList(allSupportedViews);
	}
	private boolean dBAVerificationMode = false;

	static {
		// The logger is assigned before the message utility, so the catch blocks below can log a
		// failure to build the message utility; the locale comes from the user.language system
		// property.
		try {
			/* Initialise logger */
			m_logger = Logger.getLogger("FEDFILE");

			/* Initialise message bundle */
			Locale loc = new Locale(System.getProperty("user.language"));
			m_msgUtil = new TADfDCMessageUtil(RESOURCE_BUNDLE_NAME, loc);
		} catch (TADfDCConfigurationException e) {
			m_logger.error("## Failed to initialize", e);
		} catch (Exception e) {
			m_logger.error("## Failed to initialize", e);
		}
	}

	/**
	 * Defaults are filled in before the banner is logged, so the log shows effective values rather
	 * than raw input; a TADfDCApiException from validation or from any read ends construction.
	 */
	public TADFDCFederator(IConfiguration config)
			throws TADfDCConfigurationException, TADfDCApiException {
		m_federationConfig = config;

		validateConfigParameters();

		// Log the effective configuration
		m_logger.info("*****************************************************");
		m_logger.info("Node Name                "
				+ m_federationConfig.getStringValue("NODE_ID"));
		m_logger.info("TDW Host Name            "
				+ m_federationConfig
						.getStringValue("TDW_REMOTE_HOST_NAME"));
		m_logger.info("TDW Port                 "
				+ m_federationConfig
						.getStringValue("TDW_REMOTE_PORT"));
		m_logger.info("TDW Remote DB Name       "
				+ m_federationConfig
						.getStringValue("TDW_REMOTE_DB_NAME"));
		m_logger.info("TDW Remote DB Schema Name       "
				+ m_federationConfig
						.getStringValue("TDW_REMOTE_DB_SCHEMA_NAME"));
		m_logger.info("TDW Local Alias          "
				+ m_federationConfig
						.getStringValue("TDW_LOCAL_ALIAS"));
		m_logger.info("TDW Remote User Name     "
				+ m_federationConfig
						.getStringValue("TDW_REMOTE_DB_INSTANCE_OWNER"));
		m_logger.info("Data Source Server Type   "
				+ m_federationConfig
						.getStringValue("FED_DB_SERVER_TYPE"));
		m_logger.info("Data Source Server Version "
				+ m_federationConfig.getStringValue("FED_DB_VERSION"));
		m_logger.info("Federation Server Name   "
				+ m_federationConfig
						.getStringValue("FED_SERVER_NAME"));
		m_logger.info("CP Database Name         "
				+ m_federationConfig
						.getStringValue("CP_DB_NAME"));
		m_logger.info("CP Database Schema Name  "
				+ m_federationConfig
						.getStringValue("CP_DB_SCHEMA_NAME"));
		m_logger.info("*****************************************************");
	}

	/**
	 * Reads each key in turn and, when the value is null or only whitespace, writes a fixed
	 * default and logs it. The port is checked differently: it is read as an int, and the default
	 * is written only when that read throws. Any other TADfDCApiException from a read or write is
	 * logged and rethrown, so keys after the failing one are left unchecked.
	 */
	private void validateConfigParameters() throws TADfDCApiException {

		String value = null;

		try {
			value = m_federationConfig
					.getStringValue("NODE_ID");
			if (isStringNullOrBlank(value)) {
				m_logger.info("## Value for property (NODE_ID) not found. Using Default (WHNODE");
				m_federationConfig.setStringValue("NODE_ID",
						"WHNODE");
			}

			// TDW_REMOTE_HOST_NAME
			value = m_federationConfig
					.getStringValue("TDW_REMOTE_HOST_NAME");
			if (isStringNullOrBlank(value)) {
				m_logger.info("## Value for property (TDW_REMOTE_HOST_NAME) not found. Using Default (localhost");
				m_federationConfig.setStringValue(
						"TDW_REMOTE_HOST_NAME",
						"localhost");
			}

			// TDW_REMOTE_PORT
			try {
				// Example: a missing or non-numeric port makes getIntValue throw, and 50000 is
				// stored without a log line, unlike the string defaults.
				m_federationConfig.getIntValue(
						"TDW_REMOTE_PORT");
			} catch (TADfDCApiException e) {
				m_federationConfig.setIntValue(
						"TDW_REMOTE_PORT",
						50000);
			}

			// TDW_REMOTE_DB_NAME
			value = m_federationConfig
					.getStringValue("TDW_REMOTE_DB_NAME");
			if (isStringNullOrBlank(value)) {
				m_logger.info("## Value for property (TDW_REMOTE_DB_NAME) not found. Using Default (WAREHOUS");
				m_federationConfig
						.setStringValue("TDW_REMOTE_DB_NAME",
								"WAREHOUS");
			}

			// TDW_REMOTE_DB_SCHEMA_NAME
			value = m_federationConfig
					.getStringValue("TDW_REMOTE_DB_SCHEMA_NAME");
			if (isStringNullOrBlank(value)) {
				m_logger.info("## Value for property (TDW_REMOTE_DB_SCHEMA_NAME) not found. Using Default (ITMUSER");
				m_federationConfig
						.setStringValue(
								"TDW_REMOTE_DB_SCHEMA_NAME",
								"ITMUSER");
			}

			// TDW_LOCAL_ALIAS
			value = m_federationConfig
					.getStringValue("TDW_LOCAL_ALIAS");
			if (isStringNullOrBlank(value)) {
				m_logger.info("## Value for property (TDW_LOCAL_ALIAS) not found. Using Default (WHDB");
				m_federationConfig.setStringValue(
						"TDW_LOCAL_ALIAS",
						"WHDB");
			}

			// CP_DB_NAME
			value = m_federationConfig
					.getStringValue("CP_DB_NAME");
			if (isStringNullOrBlank(value)) {
				m_logger.info("## Value for property (CP_DB_NAME) not found. Using Default (TADFDCDB");
				m_federationConfig.setStringValue("CP_DB_NAME",
						"TADFDCDB");
			}

			// CP_DB_SCHEMA_NAME
			value = m_federationConfig
					.getStringValue("CP_DB_SCHEMA_NAME");
			if (isStringNullOrBlank(value)) {
				m_logger.info("## Value for property (CP_DB_SCHEMA_NAME) not found. Using Default (TADFDC");
				m_federationConfig.setStringValue("CP_DB_SCHEMA_NAME",
						"TADFDC");
			}

			// FED_SERVER_NAME
			value = m_federationConfig
					.getStringValue("FED_SERVER_NAME");
			if (isStringNullOrBlank(value)) {
				m_logger.info("## Value for property (FED_SERVER_NAME) not found. Using Default (WHSERVER");
				m_federationConfig.setStringValue(
						"FED_SERVER_NAME",
						"WHSERVER");
			}

			// FED_DB_SERVER_TYPE
			value = m_federationConfig
					.getStringValue("FED_DB_SERVER_TYPE");
			if (isStringNullOrBlank(value)) {
				m_logger.info("## Value for property (FED_DB_SERVER_TYPE) not found. Using Default (DB2");
				m_federationConfig
						.setStringValue("FED_DB_SERVER_TYPE",
								"DB2");
			}

			// FED_DB_VERSION
			value = m_federationConfig
					.getStringValue("FED_DB_VERSION");
			if (isStringNullOrBlank(value)) {
				m_logger.info("## Value for property (FED_DB_VERSION) not found. Using Default (9.5");
				m_federationConfig.setStringValue(
						"FED_DB_VERSION",
						"9.5");
			}

			// CP_DB_INSTANCE_OWNER
			value = m_federationConfig
					.getStringValue("CP_DB_INSTANCE_OWNER");
			if (isStringNullOrBlank(value)) {
				m_logger.info("## Value for property (CP_DB_INSTANCE_OWNER) not found. Using Default (db2inst1");
				m_federationConfig
						.setStringValue(
								"CP_DB_INSTANCE_OWNER",
								"db2inst1");
			}
			
			//CP_DB_INSTANCE_OWNER_PASSWORD
			value = m_federationConfig
					.getStringValue("CP_DB_INSTANCE_OWNER_PASSWORD");
			if (isStringNullOrBlank(value)) {
				// The log text masks the value written here instead of printing it.
				m_logger.info("## Value for property (CP_DB_INSTANCE_OWNER_PASSWORD) not found. Using Default (********)");
				m_federationConfig
						.setStringValue(
								"CP_DB_INSTANCE_OWNER_PASSWORD",
								"db2inst1");
			}

			// TDW_REMOTE_DB_INSTANCE_OWNER
			value = m_federationConfig
					.getStringValue("TDW_REMOTE_DB_INSTANCE_OWNER");
			if (isStringNullOrBlank(value)) {
				m_logger.info("## Value for property (TDW_REMOTE_DB_INSTANCE_OWNER) not found. Using Default (itmuser");
				m_federationConfig.setStringValue(
						"TDW_REMOTE_DB_INSTANCE_OWNER",
						"itmuser");
			}

			// TDW_REMOTE_DB_INSTANCE_OWNER_PASSWORD
			value = m_federationConfig
					.getStringValue("TDW_REMOTE_DB_INSTANCE_OWNER_PASSWORD");
			if (isStringNullOrBlank(value)) {
				m_logger.info("## Value for property (TDW_REMOTE_DB_INSTANCE_OWNER_PASSWORD) not found. Using Default (********");
				m_federationConfig.setStringValue(
						"TDW_REMOTE_DB_INSTANCE_OWNER_PASSWORD",
						"itmuser");
			}

			// USE_EXISTING_CATALOGED_TDW
			value = m_federationConfig
					.getStringValue("USE_EXISTING_CATALOGED_TDW");
			if (isStringNullOrBlank(value)) {
				m_logger.info("## Value for property (USE_EXISTING_CATALOGED_TDW) not found. Using Default (YES)");
				m_federationConfig.setStringValue(
						"USE_EXISTING_CATALOGED_TDW",
						"YES");
			}

		} catch (TADfDCApiException e) {
			m_logger.error("Invalid configuration.", e);
			// Rethrow to the caller.
			throw e;
		}
	}

	/**
	 * Picks a delegate from the configured data source type and runs its create-server command. A
	 * nonzero exit code logs the mapped error and ends the JVM with that same code, so control
	 * returns normally only on success, followed by a message naming the server.
	 */
	@Override
	public void configureFederationServer(boolean dbaMode) throws TADfDCApiException {
		IFederationDataSourceConfigurationDelegate configDelegate = FederationUtil
				.getConfigurationDelegateByDataSourceType(m_federationConfig);

		ICommand lastCmd = configDelegate.executeCreateServer(dbaMode);
		if (lastCmd.getExitCode() != 0) {
			String errorOutput = lastCmd.getErrorOutput();
			logErrorDescription(errorOutput);
			System.exit(lastCmd.getExitCode());
		}
		m_logger.info(m_msgUtil.getMessage(
				"CTGCP1005I",
				new String[] { m_federationConfig
						.getStringValue("FED_SERVER_NAME") }));
	}

	/**
	 * Same flow as configureFederationServer, but it runs the update command and logs a fixed
	 * message with no argument on success.
	 */
	@Override
	public void updateFederationServer(boolean dbaMode) throws TADfDCApiException {
		IFederationDataSourceConfigurationDelegate configDelegate = FederationUtil
				.getConfigurationDelegateByDataSourceType(m_federationConfig);

		ICommand lastCmd = configDelegate.executeUpdateServer(dbaMode);
		if (lastCmd.getExitCode() != 0) {
			String errorOutput = lastCmd.getErrorOutput();
			logErrorDescription(errorOutput);
			System.exit(lastCmd.getExitCode());
		}
		m_logger.info(m_msgUtil.getMessage("CTGCP1008I"));
	}

	@Override
	public void addLinks(String[] linkNames, boolean dbaMode) throws TADfDCApiException {

		// A null or empty array skips all work and ends in the exception thrown at the bottom.
		if (!(linkNames == null || linkNames.length == 0 )) {
			int successCount = 0;
			// Declared outside the loop so the final summary can test the last name processed. It
			// is assigned before validation, so it may hold a rejected name.
			String linkName="";
             // Set only by printSummaryOfViews, which runs for the exact name "all".
             boolean bFailedViewsPresent=false;
			String osType = System.getProperty("os.name");
			ICommandRunner runner = FederationUtil.getOSCommandRunner(osType);

			// The script is looked up in the current working directory; getAbsolutePath on "."
			// keeps the dot, giving a path such as "/work/." followed by the separator and the
			// script name.
			File f = new File(".");

			StringBuffer strSetup = new StringBuffer();
			// With the default settings and mode off, the prefix reads
			// "<cwd>/./tadfdc_setup_fed<ext> -server WHSERVER -dm TADFDCDB -dmschema TADFDC
			// DBAMODEOFF ITMUSER -add ", and the link name is appended per run. Both schema names
			// are upper-cased.
			strSetup.append(f.getAbsolutePath()).append(File.separator)
					.append("tadfdc_setup_fed")
					.append(FederationUtil.getScriptExtension(osType))
					.append(" -server ")
					.append(m_federationConfig
							.getStringValue("FED_SERVER_NAME"))
					.append(" -dm ")
					.append(m_federationConfig
							.getStringValue("CP_DB_NAME"))
					.append(" -dmschema ")
					.append(m_federationConfig.getStringValue(
							"CP_DB_SCHEMA_NAME").toUpperCase());

			// The mode word and the TDW schema follow the -dmschema value as bare tokens with no
			// flag, so their position in the string is what the script receives.
			if (dbaMode) {
				strSetup.append(" DBAMODE ");
			} else {
				strSetup.append(" DBAMODEOFF ");
			}

			strSetup.append(m_federationConfig
					.getStringValue("TDW_REMOTE_DB_SCHEMA_NAME")
					.toUpperCase());
			strSetup.append(" -add ");

			for (int i = 0; i < linkNames.length; i++) {
				linkName = linkNames[i];
				// Rejected names are logged and skipped. They never add to successCount, so one
				// bad entry rules out the all-success message.
				if (isStringNullOrBlank(linkName)) {
					// Invalid link name
					m_logger.error(m_msgUtil.getMessage(
							"CTGCP1015E",
							new String[] { linkName }));
					continue;
				} else if (!ALL_SUPPORTED_VIEWS.contains(linkName.trim())
						&& !linkName.equalsIgnoreCase("all")) {
					// Invalid link name
					m_logger.error(m_msgUtil.getMessage(
							"CTGCP1015E",
							new String[] { linkName }));
					continue;
				}
				// Only trimmed names that passed the whitelist, or "all" in any case, reach here;
				// " -add " already ends in a space, so e.g. "PS_CPU_D" gives "... -add PS_CPU_D".
				String cmd = strSetup.toString() + linkName.trim();

				// One runner serves every link: it is cleared and given a single command before
				// each run, so each run's result belongs to that link alone.
				runner.clear();
				runner.addCommand(cmd, null /* workdir */, null /* env */,
						false);
				ICommand lastCmd = runner.executeAll();
				// The view summary is printed before the exit code is checked, so it also appears
				// when the script fails; equals is exact, so "ALL" passes validation but gets no
				// summary.
				if (linkName.equals("all")) {
					String errorOutput = lastCmd.getErrorOutput();

					bFailedViewsPresent = printSummaryOfViews(errorOutput);
				}

				// Codes 6, 7, 8 and 9 each log their own message and end the JVM, so the break
				// after each exit is never reached; any other nonzero code falls through to the
				// generic handling below.
				if (lastCmd.getExitCode() != 0) {
					switch (lastCmd.getExitCode()) {
					case 6:
						m_logger.error(m_msgUtil.getMessage(
								"CTGCP1008E",
								new String[] { m_federationConfig
										.getStringValue("CP_DB_NAME")}));
						System.exit(lastCmd.getExitCode());
						break;
					case 7:
							m_logger.error(m_msgUtil.getMessage("CTGCP1018E",
									new String[]{m_federationConfig.getStringValue(
									"CP_DB_SCHEMA_NAME")}));
						
						System.exit(lastCmd.getExitCode());
						break;
					case 8:
							m_logger.error(m_msgUtil.getMessage("CTGCP1019E"));
						
						System.exit(lastCmd.getExitCode());
					
						break;
					case 9:
						
						m_logger.error(m_msgUtil.getMessage(
								"CTGCP1001E"));
						System.exit(lastCmd.getExitCode());
						break;
					default:
						break;
					}
					
					// Generic failure: SQL codes in the error output are mapped to messages, then
					// the link is reported by its display name. For example, "PS_IO_D" becomes
					// "MES_PS_DISK_D", while "all" is shown as is.
					String errorOutput = lastCmd.getErrorOutput();
					logErrorDescription(errorOutput);
					String strLink=linkName;
					if(!linkName.equalsIgnoreCase("all"))
						strLink="MES_"+getDMViewName(linkName);
					m_logger.error(m_msgUtil.getMessage(
							"CTGCP1016E",
							new String[] { strLink }));
					// Continue with the remaining links
					m_logger.debug("### Exit code is :: "
							+ lastCmd.getExitCode());
				} else {

					// On exit code 0, the count is the text between "FAILED_COUNT=" and the next
					// newline, trimmed; "FAILED_COUNT= 0\n" gives 0. Without the marker, nothing
					// is logged and the link does not count as a success.
					String errorOutput = lastCmd.getErrorOutput();
					
						int indexFailedCount = errorOutput.indexOf("FAILED_COUNT=");
						int len = "FAILED_COUNT=".length();
						int failedCount = 0;
						if (indexFailedCount != -1) {
							String strFailedCount = errorOutput.substring(errorOutput
									.indexOf("FAILED_COUNT="));
							strFailedCount = strFailedCount.substring(len,
									strFailedCount.indexOf("\n"));
							failedCount = Integer.parseInt(strFailedCount.trim());
							// A nonzero count on a single link logs a warning, and zero logs
							// success and counts it. For "all" neither branch runs, so "all" never
							// adds to successCount.
							if(failedCount!=0&&!linkName.equalsIgnoreCase("all"))
							{
								m_logger.warn(m_msgUtil.getMessage(
										"CTGCP1001W"));
							}
							else if(!linkName.equalsIgnoreCase("all"))
							{
							 String strLink=linkName;
							 if(!linkName.equalsIgnoreCase("all"))
									strLink="MES_"+getDMViewName(linkName);
							 m_logger.info(m_msgUtil.getMessage(
										"CTGCP1009I",
										new String[] { strLink }));
								successCount++;
							}
							    
						}
				}
			}

			// Success is measured against every array entry, skipped ones included: for ["PS_CPU",
			// "bad"] with PS_CPU passing, 1 of 2 gives the warning. Zero successes logs the error
			// with an empty argument, unless the last name was exactly "all" and no failed views
			// were reported.
			if (successCount == linkNames.length) {
				m_logger.info(m_msgUtil.getMessage(
						"CTGCP1006I"));
			} else {
				if (successCount > 0) {
					m_logger.warn(m_msgUtil.getMessage(
							"CTGCP1001W"));
				} else {
					if (!linkName.equals("all") || bFailedViewsPresent) {
						m_logger.error(m_msgUtil.getMessage("CTGCP1016E", new String[]{""}));
					}
				}
			}
		} else {
			throw new TADfDCApiException("Invalid links.", null);
		}
	}

/**
 * Reports, for each of the four VM view groups, which summarization levels succeeded or which TDW
 * tables blocked them. It returns true when any group reports failed tables, and returns false at
 * once when neither "SUCCESS_VIEWS=" nor "TDW_TABLES" appears in the output.
 */
private boolean printSummaryOfViews(String errorOutput){

	boolean bFailedViewsPresent=false;
	String strSucessViewNames = "";
	int indexofSuccessViews = errorOutput.indexOf("SUCCESS_VIEWS=");
	int indexOfTdwTables=errorOutput.indexOf("TDW_TABLES");
	int successLen = "SUCCESS_VIEWS=".length();

	if(indexofSuccessViews==-1&&indexOfTdwTables==-1)
      return bFailedViewsPresent;
	
	// The success list is the rest of the line after the marker, up to the first following
	// newline; without the marker it stays empty, so every group takes the failure path.
	if (indexofSuccessViews != -1) {
	strSucessViewNames = errorOutput.substring(errorOutput
			.indexOf("SUCCESS_VIEWS="));
	strSucessViewNames = strSucessViewNames.substring(successLen,
			strSucessViewNames.indexOf("\n"));
	}
	
	// Only these four VM prefixes are summarized; PS views never appear in this report.
	List<String> list = new ArrayList<String>(5);
	list.add("MES_VM_CPU");
	list.add("MES_VM_MEM");
	list.add("MES_VM_DATA_STORE");
	list.add("MES_VM_NETWORK");
	for(String viewName:list){
		
		// The category is the text after "VM_", e.g. "DATA_STORE" from "MES_VM_DATA_STORE". The
		// table key "DATA_STORE_TDW_TABLES=" is built before the rename to the display label
		// "STORAGE", so this order matters.
		String category=viewName.substring(viewName.indexOf("VM_")+3);
		String tdwTableNameHolder=category+"_TDW_TABLES=";
		if(category.equals("MEM"))
			category="MEMORY";
		if(category.equals("DATA_STORE")){
			category="STORAGE";
		}
	// This is a substring test: if the success line contains "MES_VM_CPU_H" and "MES_VM_CPU_D",
	// this group is treated as a success and its levels read "Hourly,Daily".
	if(strSucessViewNames.contains(viewName+"_")){
		String summarization_levels="";

				if (strSucessViewNames.contains(viewName+ "_H")) {
					summarization_levels += "Hourly,";
				}
				if (strSucessViewNames.contains(viewName + "_D")) {
					summarization_levels += "Daily,";
				}
				if (strSucessViewNames.contains(viewName
						+ "_W")) {
					summarization_levels += "Weekly,";
				}
				if (strSucessViewNames.contains(viewName
						+ "_M")) {
					summarization_levels += "Monthly,";
				}
				if (strSucessViewNames.contains(viewName
						+ "_Q")) {
					summarization_levels += "Quarterly,";
				}
				if (strSucessViewNames.contains(viewName
						+ "_Y")) {
					summarization_levels += "Yearly";
				}

				// Every level but Yearly adds a trailing comma, so one is stripped only when
				// Yearly is absent: "Hourly,Daily," becomes "Hourly,Daily".
				if (summarization_levels.endsWith(",")) {
					int indexOfComma = summarization_levels.lastIndexOf(",");
					summarization_levels = summarization_levels.substring(0,
							indexOfComma);
				}
				m_logger.info("For "+category);
				m_logger.info("Success: You are configured to use "
						+ summarization_levels + " data in the "
						+ "Capacity planning tool " + "\n");
			
			}
	else{
		// Failure path: reads the "<category>_TDW_TABLES=" line up to its newline. When that key
		// is absent, the group is skipped silently and the returned flag is left unchanged.
		int indexofFailedTdwTables= errorOutput.indexOf(tdwTableNameHolder);
		int len = tdwTableNameHolder.length();
		if(indexofFailedTdwTables!=-1){
			String tdwTableName = errorOutput.substring(errorOutput
					.indexOf(tdwTableNameHolder));
			tdwTableName = tdwTableName.substring(len,
					tdwTableName.indexOf("\n"));
		// Both branches log the same guidance; a comma list is only split so that each table
		// prints on its own line.
		if (tdwTableName.contains(",")){
			m_logger.info("For "+category);
			m_logger.info("Failure : Please enable at least one summarization interval in history collection configuration"
					+ " for the following attribute groups in ITM ");
			String[] tables = tdwTableName.split(",");
			for (int i = 0; i < tables.length; i++) {
				m_logger.info(tables[i]);
			}
			m_logger.info("\n");
			
			
		}
		else{
			m_logger.info("For "+category);
			m_logger.info("Failure : Please enable at least one summarization interval in history collection configuration for the following attribute groups in ITM");
			m_logger.info(tdwTableName);
			m_logger.info("\n");
		}
		bFailedViewsPresent=true;
			}
			
      }
	
	}

return bFailedViewsPresent;
}

	/**
	 * Same command building and exit-code handling as addLinks, but with -delete and no view
	 * summary; the final all-failed error always logs, with no argument.
	 */
	@Override
	public void deleteLinks(String[] linkNames, boolean dbaMode) throws TADfDCApiException {

		if (!(linkNames == null || linkNames.length == 0)) {
			int successCount = 0;
			String osType = System.getProperty("os.name");
			ICommandRunner runner = FederationUtil.getOSCommandRunner(osType);

			File f = new File(".");

			StringBuffer strSetup = new StringBuffer();
			strSetup.append(f.getAbsolutePath()).append(File.separator)
					.append("tadfdc_setup_fed")
					.append(FederationUtil.getScriptExtension(osType))
					.append(" -server ")
					.append(m_federationConfig
							.getStringValue("FED_SERVER_NAME"))
					.append(" -dm ")
					.append(m_federationConfig
							.getStringValue("CP_DB_NAME"))
					.append(" -dmschema ")
					.append(m_federationConfig.getStringValue(
							"CP_DB_SCHEMA_NAME").toUpperCase());
			if (dbaMode) {
				strSetup.append(" DBAMODE ");
			} else {
				strSetup.append(" DBAMODEOFF ");
			}

			strSetup.append(m_federationConfig
					.getStringValue("TDW_REMOTE_DB_SCHEMA_NAME")
					.toUpperCase());

			strSetup.append(" -delete ");

			for (int i = 0; i < linkNames.length; i++) {
				String linkName = linkNames[i];
				if (isStringNullOrBlank(linkName)) {
					// Invalid link name
					m_logger.error(m_msgUtil.getMessage(
							"CTGCP1015E",
							new String[] { linkName }));
					continue;
				} else if (!ALL_SUPPORTED_VIEWS.contains(linkName.trim())
						&& !linkName.equalsIgnoreCase("all")) {
					// Invalid link name
					m_logger.error(m_msgUtil.getMessage(
							"CTGCP1015E",
							new String[] { linkName }));
					continue;
				}
				String cmd = strSetup.toString() + linkName.trim();

				runner.clear();
				runner.addCommand(cmd, null /* workdir */, null /* env */,
						false);
				ICommand lastCmd = runner.executeAll();
				if (lastCmd.getExitCode() != 0) {
					switch (lastCmd.getExitCode()) {
					case 6:
						m_logger.error(m_msgUtil.getMessage(
								"CTGCP1008E",
								new String[] { m_federationConfig
										.getStringValue("CP_DB_NAME")}));
						System.exit(lastCmd.getExitCode());
						break;
					case 7:
							m_logger.error(m_msgUtil.getMessage("CTGCP1018E",
									new String[]{m_federationConfig.getStringValue(
									"CP_DB_SCHEMA_NAME")}));
						
						System.exit(lastCmd.getExitCode());
						break;
					case 8:
							m_logger.error(m_msgUtil.getMessage("CTGCP1019E"));
						
						System.exit(lastCmd.getExitCode());
					
						break;
					case 9:
						
						m_logger.error(m_msgUtil.getMessage(
								"CTGCP1001E"));
						System.exit(lastCmd.getExitCode());
						break;
					default:
						break;
					}
					String errorOutput = lastCmd.getErrorOutput();
					logErrorDescription(errorOutput);
					String strLink=linkName;
					 if(!linkName.equalsIgnoreCase("all"))
							strLink="MES_"+getDMViewName(linkName);
					// Report the failure and continue with the remaining links
					m_logger.error(m_msgUtil.getMessage(
							"CTGCP1017E",
							new String[] { strLink }));
					m_logger.debug("### Exit code is :: "
							+ lastCmd.getExitCode());
				} else {
					
					String errorOutput = lastCmd.getErrorOutput();
					
					int indexFailedCount = errorOutput.indexOf("FAILED_COUNT=");
					int len = "FAILED_COUNT=".length();
					int failedCount = 0;
					if (indexFailedCount != -1) {
						String strFailedCount = errorOutput.substring(errorOutput
								.indexOf("FAILED_COUNT="));
						strFailedCount = strFailedCount.substring(len,
								strFailedCount.indexOf("\n"));
						failedCount = Integer.parseInt(strFailedCount.trim());
						// Unlike addLinks, this check also covers "all", so a clean "all" run
						// counts as a success here.
						if(failedCount!=0)
						{
							m_logger.warn(m_msgUtil.getMessage(
									"CTGCP1002W"));
							
						}
						else {
							String strLink=linkName;
							 if(!linkName.equalsIgnoreCase("all"))
									strLink="MES_"+getDMViewName(linkName);
							m_logger.info(m_msgUtil.getMessage(
									"CTGCP1010I",
									new String[] { strLink }));
							successCount++;
						}
						    
					}
				}
			}

			if (successCount == linkNames.length) {
				m_logger.info(m_msgUtil.getMessage(
						"CTGCP1007I"));
			} else {
				if (successCount > 0) {
					m_logger.warn(m_msgUtil.getMessage(
							"CTGCP1002W"));
				} else {
					m_logger.error(m_msgUtil.getMessage(
							"CTGCP1017E"));
				}
			}
		} else {
			throw new TADfDCApiException("Invalid links.", null);
		}
	}

	/**
	 * Whitespace-only counts as blank: "  " trims to "" and returns true.
	 */
	private boolean isStringNullOrBlank(String str) {
		if (str == null || str.trim().equals("")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Builds the display name that callers prefix with "MES_", replacing every occurrence in this
	 * order: IO becomes DISK, NET becomes NETWORK, DS becomes DATA_STORE. For example, "VM_DS_W"
	 * gives "VM_DATA_STORE_W", and "PS_NET_H" gives "PS_NETWORK_H".
	 */
	private String getDMViewName(String linkName) {
		String result=linkName;
		if(!isStringNullOrBlank(linkName)){
			result = result.replace("IO", "DISK");
			result = result.replace("NET", "NETWORK");
			result = result.replace("DS", "DATA_STORE");
		}
		return result;
	}

	/**
	 * Scans the output for SQL codes in a fixed order; the first match logs its message key,
	 * filled with the relevant configuration values. Output with no listed code logs nothing here,
	 * and blank output returns at once.
	 */
	protected void logErrorDescription(String errorOutput) {
		String result = null;
		if (isStringNullOrBlank(errorOutput)) {
			return;
		}
		try {
			if (errorOutput.contains("SQL20076N")) {
				result = "CTGCP1001E";
				m_logger.error(m_msgUtil.getMessage(result));
			} else if (errorOutput
					.contains("SQL10007N")) {
				result = "CTGCP1004E";
				m_logger.error(m_msgUtil.getMessage(result));
			} else if (errorOutput
					.contains("SQL1092N")) {
				result = "CTGCP1005E";
				m_logger.error(m_msgUtil.getMessage(result));
			} else if (errorOutput
					.contains("SQL1018N")) {
				result = "CTGCP1006E";
				m_logger.error(m_msgUtil.getMessage(result,
						new String[] { m_federationConfig
								.getStringValue("NODE_ID") }));
			} else if (errorOutput
					.contains("SQL1005N")) {
				result = "CTGCP1007E";
				m_logger.error(m_msgUtil.getMessage(result,
						new String[] { m_federationConfig
								.getStringValue("TDW_LOCAL_ALIAS") }));
			} else if (errorOutput
					.contains("SQL1013N")) {
				result = "CTGCP1008E";
				m_logger.error(m_msgUtil.getMessage(result,
						new String[] { m_federationConfig
								.getStringValue("CP_DB_NAME") }));
			} else if (errorOutput
					.contains("SQL1816N")) {
				result = "CTGCP1009E";
				m_logger.error(m_msgUtil.getMessage(result,
						new String[] { m_federationConfig
								.getStringValue("FED_SERVER_NAME"),
								m_federationConfig
										.getStringValue("FED_DB_SERVER_TYPE") }));
			} else if (errorOutput
					.contains("SQL30061N")) {
				result = "CTGCP1010E";
				m_logger.error(m_msgUtil.getMessage(result,
						new String[] { m_federationConfig
								.getStringValue("FED_SERVER_NAME"),
								m_federationConfig
										.getStringValue("TDW_REMOTE_DB_NAME"),
								m_federationConfig
										.getStringValue("TDW_REMOTE_HOST_NAME") }));
			} else if (errorOutput
					.contains("SQL1101N")) {
				result = "CTGCP1011E";
				m_logger.error(m_msgUtil.getMessage(result,
						new String[] { m_federationConfig
								.getStringValue("FED_SERVER_NAME"),
								m_federationConfig
										.getStringValue("TDW_REMOTE_DB_NAME") }));
			} else if (errorOutput
					.contains("SQL30082N")) {
				result = "CTGCP1012E";
				m_logger.error(m_msgUtil.getMessage(result,
						new String[] { m_federationConfig
										.getStringValue("CP_DB_NAME") }));
			}else if (errorOutput
					.contains("SQL0601N")) {
				result =  "CTGCP1020E";
				m_logger.error(m_msgUtil.getMessage(result,
						new String[] { m_federationConfig
										.getStringValue("FED_SERVER_NAME") }));
			}
		} catch (TADfDCApiException e) {
			// A failed configuration read is logged and swallowed, so the caller still goes on to
			// its own exit or failure reporting.
			m_logger.warn("Exception getting config parameter.", e);
		}

	}
}
