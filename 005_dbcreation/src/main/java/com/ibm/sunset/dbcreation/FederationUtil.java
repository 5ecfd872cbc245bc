package com.ibm.sunset.dbcreation;

import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.data.util.common.IConfiguration;

public class FederationUtil {

	public static final String FEDERATION_SETUP_SCRIPT_NAME="tadfdc_setup_fed";
	
	/**
	 * returns ICommandRunner for current operating system 
	 * @param type - OS name
	 * @return ICommandRunner
	 */
	public static ICommandRunner getOSCommandRunner(String type) {
		// Matching is case-insensitive. Any name containing "win" selects Windows, while Unix
		// names must match exactly. For example, "Linux" gives a Unix runner but "Mac OS X" gives
		// null.
		type = type.toLowerCase();
		if (type.contains("win") || type.contains("WIN")) {
			return new WindowsCommandRunner();
		} else if (type.equalsIgnoreCase("linux") || type.equalsIgnoreCase("aix") || type.equalsIgnoreCase("unix") || type.equalsIgnoreCase("sunos")) {
			return 	new UnixCommandRunner();		
		}
		return null;
	}
	
	/**
	 * returns file extension for scripts depending upon the operating system platform
	 * @param type - operating system name
	 * @return file extension
	 */
	public static String getScriptExtension(String type) {
		// Uses the same rules as getOSCommandRunner, so the extension always fits the runner; any
		// other system gives null.
		type = type.toLowerCase();
		
		if (type.contains("win") || type.contains("WIN"))
		{
			return ".bat";
		} 
		else if (type.equalsIgnoreCase("linux") || type.equalsIgnoreCase("aix") || type.equalsIgnoreCase("unix") || type.equalsIgnoreCase("sunos")) 
		{
			return ".sh";		
		}
		return null;
	}
		
	/**
	 * returns IFederationDataSourceConfigurationDelegate depending upon data source type for federation configuration
	 * @param config - IConfiguration
	 * @return IFederationDataSourceConfigurationDelegate or null if data source type is not supported
	 * @throws TADfDCApiException
	 */
	public static IFederationDataSourceConfigurationDelegate getConfigurationDelegateByDataSourceType(IConfiguration config) throws TADfDCApiException
	{
		try {
			// Matches on an upper-cased prefix, so "db2" and "DB2 UDB" both select DB2. An unknown
			// type returns null. Configuration errors from a delegate constructor are rethrown
			// wrapped in TADfDCApiException.
			String dataSourceType = config.getStringValue("FED_DB_SERVER_TYPE");
			if(dataSourceType.toUpperCase().startsWith("DB2"))
			{
				return new DB2DataSourceConfigurationDelegate(config);
			}
			else if(dataSourceType.toUpperCase().startsWith("ORACLE"))
			{
				return new OracleDataSourceConfigurationDelegate(config);
			}
			else if(dataSourceType.toUpperCase().startsWith("MSSQL"))
			{
				return new MSSQLDataSourceConfigurationDelegate(config);
			}
			
		} catch (TADfDCConfigurationException e) {
			throw new TADfDCApiException(e);
		}
		return null;
		
	}
}
