/*
 * Shared database constants. The DB_ keys and the VOC_DP_ keys are two naming sets for the same
 * settings. The VOC_DP_ names match the keys DMStoreConfig writes in file mode, and the defaults
 * match its fallbacks.
 */
package com.ibm.sunset.dmstore.dmaccess;

public interface IDbUtilConstants {

	/**
	 * The DB_ set of keys is separate from the VOC_DP_ keys that DMStoreConfig stores.
	 */
	public static final String DB_DRIVER = "DB_DRIVER";
	public static final String DB_CONFIG_PARAM_HOST = "DB_HOST";
	public static final String DB_CONFIG_PARAM_DBNAME = "DB_NAME";
	public static final String DB_CONFIG_PARAM_PORT = "DB_PORT";
	public static final String DB_CONFIG_PARAM_SCHEMA = "SCHEMA_NAME";
	public static final String DB_CONFIG_PARAM_USER = "USER";
	public static final String DB_CONFIG_PARAM_PASSWORD = "PASSWORD";

	public static final String DB_DB2_DRIVER = "com.ibm.db2.jcc.DB2Driver";

	public static final String DB_DEFAULT_HOSTNAME = "localhost";
	public static final String DB_DEFAULT_USERID = "db2inst1";
	public static final String DB_DEFAULT_PASSWORD = "db2inst1";
	public static final String DB_DEFAULT_PORT = "50000";

	/**
	 * Return codes
	 */
	public static final int ERR_GENERAL = -1;
	public static final int SUCCESS = 0;
	public static final int SUCCESS_PARTIAL = 1;


	/**
	 * These match the fallback database name and schema that DMStoreConfig.initDBProperties uses
	 * when database.properties omits them.
	 */
	public static final String DB_DATAMART_NAME = "TADFDCDB";
	public static final String DB_DATAMART_SCHEMA = "TADFDC";
	
	/**
	 * File mode in DMStoreConfig never writes this key, so a JDBC_Driver entry is present only if
	 * the dashboard configuration supplies one.
	 */
	public static final String VOC_DP_DB_DRIVER = "JDBC_Driver";
	public static final String VOC_DP_DB_CONFIG_PARAM_HOST = "HOSTNAME";
	public static final String VOC_DP_DB_CONFIG_PARAM_DBNAME = "Name";
	public static final String VOC_DP_DB_CONFIG_PARAM_PORT = "Port";
	public static final String VOC_DP_DB_CONFIG_PARAM_SCHEMA = "Schema";
	public static final String VOC_DP_DB_CONFIG_PARAM_USER = "Username";
	public static final String VOC_DP_DB_CONFIG_PARAM_PASSWORD = "Password";
	
	/**
	 * DMDBConnection.isValid treats a connection as valid only when both this error code and the
	 * SQLSTATE below match together.
	 */
	public static final int DB_PACKAGE_NOT_FOUND_ERROR_CODE = -805;
	public static final String DB_PACKAGE_NOT_FOUND_SQLSTATE= "51002";

}
