package com.ibm.tadfdc.data.loaders.common;

/**
 * Several keys here share one string: USER, PASSWORD, UPDATE, BASE_URL and DATAPROVIDER_MODE each
 * appear twice. A reader that merged the DATAMART, TEPS and ITMDP settings into one map could not
 * tell them apart.
 */
public interface ILoaderConstants
{
	/**
	 * suffix for the logging configuration file
	 */
	public static final String LOADER_SUFFIX_LOG_CONFIG_FILE = "_log4j.properties"; //$NON-NLS-1$

	/**
	 * property key to define the path for the log file
	 */
	public static final String LOADER_CONFIG_LOG_CONFIG = "LOG_CONFIG"; //$NON-NLS-1$

	/**
	 * property key to define the path for the CSV file
	 */
	public static final String LOADER_CONFIG_CSV_DIR = "CSV_DIR"; //$NON-NLS-1$

	/*****************************
	 * DB configuration values
	 ****************************/
	/**
	 * property key to define the Database driver name
	 */
	public static final String DB_DRIVER = "DB_DRIVER"; //$NON-NLS-1$

	/**
	 * property key to define the type of database
	 */
	public static final String DB_CONFIG_PARAM_DBTYPE = "DB_TYPE"; //$NON-NLS-1$

	/**
	 * property key to define the host/address of the database
	 */
	public static final String DB_CONFIG_PARAM_HOST = "DB_HOST"; //$NON-NLS-1$

	/**
	 * property key to define name of the database
	 */
	public static final String DB_CONFIG_PARAM_DBNAME = "DB_NAME"; //$NON-NLS-1$

	/**
	 * property key to define the port for the database
	 */
	public static final String DB_CONFIG_PARAM_PORT = "DB_PORT"; //$NON-NLS-1$

	/**
	 * property key to define the schema of the database
	 */
	public static final String DB_CONFIG_PARAM_SCHEMA = "SCHEMA_NAME"; //$NON-NLS-1$

	/**
	 * property key to define the username for the database
	 */
	public static final String DB_CONFIG_PARAM_USER = "USER"; //$NON-NLS-1$

	/**
	 * property key to define the password for the database
	 */
	public static final String DB_CONFIG_PARAM_PASSWORD = "PASSWORD"; //$NON-NLS-1$

	/**
	 * Property key to define the datamart settings
	 */
	public static final String DATAMART = "DATAMART"; //$NON-NLS-1$

	/**
	 * default Database driver name
	 */
	public static final String DB_DB2_DRIVER = "com.ibm.db2.jcc.DB2Driver"; //$NON-NLS-1$

	/**
	 * This default goes with DB_DB2_DRIVER above. Changing one default without the other gives a
	 * type and driver that do not match.
	 */
	public static final String DB_DEFAULT_DBTYPE = "DB2"; //$NON-NLS-1$

	/**
	 * The default value of a database hostname
	 */
	public static final String DB_DEFAULT_HOSTNAME = "localhost"; //$NON-NLS-1$

	/**
	 * The default database name
	 */
	public static final String DM_DEFAULT_DB_NAME = "TADFDCDB"; //$NON-NLS-1$

	/**
	 * The default name of the database port
	 */
	public static final long DM_DEFAULT_DB_PORT = 50000; //$NON-NLS-1$

	/**
	 * The default name of the datamart db schema
	 */
	public static final String DM_DEFAULT_DB_SCHEMA = "TADFDC"; //$NON-NLS-1$

	/**
	 * The default name of the datamart database userid
	 */
	public static final String DM_DEFAULT_DB_USERID = "db2inst1"; //$NON-NLS-1$

	/**
	 * Default password for the datamart database user, used with DM_DEFAULT_DB_USERID.
	 */
	public static final String DM_DEFAULT_DB_PASSWORD = "db2inst1"; //$NON-NLS-1$

	/*****************************
	 * TATool return codes
	 ****************************/

	/**
	 * Ended wih an error return code
	 */
	public static final int CODE_ERR_GENERAL = -1;

	/**
	 * Successful execution of the Tool
	 */
	public static final int CODE_SUCCESS = 0;

	/**
	 * Partial success lies between CODE_ERR_GENERAL (-1) and CODE_SUCCESS (0). A caller that
	 * treats only 0 as success will report a partial load as a failure.
	 */
	public static final int CODE_SUCCESS_PARTIAL = 1;

	/**
	 * Not Applicable
	 */
	public static final String VALUE_NA = "Unavailable"; //$NON-NLS-1$

	/*****************************
	 * Vocabulary Config Constants
	 ****************************/

	/**
	 * property key for the database driver
	 */
	public static final String VOC_DP_DB_DRIVER = "JDBC_Driver"; //$NON-NLS-1$

	/**
	 * property key for the database type
	 */
	public static final String VOC_DP_DB_CONFIG_PARAM_DBTYPE = "Type"; //$NON-NLS-1$

	/**
	 * property key for the database Hostname
	 */
	public static final String VOC_DP_DB_CONFIG_PARAM_HOST = "HOSTNAME"; //$NON-NLS-1$

	/**
	 * property key for the database Name
	 */
	public static final String VOC_DP_DB_CONFIG_PARAM_DBNAME = "Name"; //$NON-NLS-1$

	/**
	 * property key for the database port
	 */
	public static final String VOC_DP_DB_CONFIG_PARAM_PORT = "Port"; //$NON-NLS-1$

	/**
	 * property key for the database schema
	 */
	public static final String VOC_DP_DB_CONFIG_PARAM_SCHEMA = "Schema"; //$NON-NLS-1$

	/**
	 * property key for the database username
	 */
	public static final String VOC_DP_DB_CONFIG_PARAM_USER = "Username"; //$NON-NLS-1$

	/**
	 * property key for the database password
	 */
	public static final String VOC_DP_DB_CONFIG_PARAM_PASSWORD = "Password"; //$NON-NLS-1$

	/**
	 * property key to update the DB
	 */
	public static final String VOC_DP_DM_UPDATE_DB = "UPDATE"; //$NON-NLS-1$

	/**
	 * property to read the datamart configuration from a properties file
	 */
	public static final String DM_CONFIG_FROM_FILE = "CONFIG_FROM_FILE"; //$NON-NLS-1$

	/**
	 * Property key to define the Tivoli Enterprise Portal (TEPS) settings
	 */
	public static final String TEPS = "TEPS"; //$NON-NLS-1$

	/**
	 * property key to define the host (name or ip) of the TEPS
	 */
	public static final String TEPS_CONFIG_PARAM_HOST_NAME = "HOST"; //$NON-NLS-1$

	/**
	 * The default value of a host name (localhost)
	 */
	public static final String TEPS_DEFAULT_HOST_NAME = "localhost"; //$NON-NLS-1$

	/**
	 * property key to define the port for the TEPS
	 */
	public static final String TEPS_CONFIG_PARAM_PORT = "PORT"; //$NON-NLS-1$

	/**
	 * property key to define the user of the TEPS
	 */
	public static final String TEPS_CONFIG_PARAM_USER = "USER"; //$NON-NLS-1$

	/**
	 * The default value of a user id
	 */
	public static final String TEPS_DEFAULT_USERID = "sysadmin"; //$NON-NLS-1$

	/**
	 * property key to define the password of the TEPS user
	 */
	public static final String TEPS_CONFIG_PARAM_PASSWORD = "PASSWORD"; //$NON-NLS-1$

	/**
	 * The default value of a password - empty
	 */
	public static final String TEPS_DEFAULT_PASSWORD = ""; //$NON-NLS-1$

	/**
	 * Update DB argument
	 */
	public static final String DM_UPDATE_DB = "UPDATE"; //$NON-NLS-1$

	/*******************************************************************************
	 * Vocabulary Configuration Values
	 ******************************************************************************/
	/**
	 * Property key for the hostname and port of the ITMDP
	 */
	public static final String ITMDP_HOSTNAME = "ITMDP_HOSTNAME";
	/**
	 * ITMDP_DEFAULT_PORT holds the matching default.
	 */
	public static final String ITMDP_PORT = "ITMDP_PORT";
	/**
	 * This is the same string as ITMDP_CONFIG_PARAM_BASE_URL, so both constants name one key.
	 */
	public static final String BASE_URL = "BASE_URL";

	/**
	 * Property key for the credentials of the ITMDP
	 */
	public static final String ITMDP_USER = "ITMDP_USER";
	/**
	 * Password key paired with ITMDP_USER.
	 */
	public static final String ITMDP_PASSWORD = "ITMDP_PASSWORD";

	/**
	 * This is the same string as ITMDP_CONFIG_PARAM_DATAPROVIDER_MODE.
	 */
	public static final String DATAPROVIDER_MODE = "DATAPROVIDER_MODE";

	/*******************************************************************************
	 * ITM DATA PROVIDER REST API - JSON
	 ******************************************************************************/
	/**
	 * The below are the names of the properties we parsed from response
	 */
	public final static String PROPERTY_KEY_ITEMS = "items";
	/**
	 * These are JSON property names in REST responses and must match the server's spelling and
	 * case exactly.
	 */
	public final static String PROPERTY_KEY_DESCRIPTION = "description";
	/**
	 * URL path segment. For example, ITMDP_DEFAULT_BASE_URL + REST_URL_PATH_SEPARATOR +
	 * "providers" gives "/ibm/tivoli/rest/providers".
	 */
	public final static String REST_URL_KEYWORD_PROVIDERS = "providers";
	public final static String PROPERTY_KEY_DATASOURCES_URI = "datasourcesUri";
	public final static String PROPERTY_KEY_LABEL = "label";
	public final static String PROPERTY_KEY_DATASETS_URI = "datasetsUri";
	/**
	 * Joins URL path segments. Adding it next to a value that already ends in "/" doubles the
	 * slash.
	 */
	public final static String REST_URL_PATH_SEPARATOR = "/";
	/**
	 * Same string as PROPERTY_KEY_ITEMS, but this one names a URL path segment rather than a JSON
	 * property.
	 */
	public final static String REST_URL_KEYWORD_ITEMS = "items";
	public final static String PROPERTY_KEY_ID = "id";
	public final static String PROPERTY_KEY_DISPLAY_VALUE = "displayValue";
	/**
	 * The param_ prefix is part of the name being matched.
	 */
	public final static String PROPERTY_PARAM_REFID = "param_refId";
	public final static String PROPERTY_PARAM_PROVIDER_VERSION = "param_providerVersion";

	/**
	 * Minimum Supported version of ITMDP API
	 */
	public static final String ITMDP_MIN_VERSION = "06.30.00.00";

	/**
	 * The name of Dataprovider
	 */
	public final static String ITMDP_NAME = "IBM Tivoli Monitoring dashboard data provider"; //$NON-NLS-1$

	/**
	 * Prefix name for ITMDP
	 */
	public final static String ITMDP_PREFIX = "ITMDP"; //$NON-NLS-1$

	/**
	 * property key to define the base url of the ITMDP
	 */
	public final static String ITMDP_CONFIG_PARAM_BASE_URL = "BASE_URL"; //$NON-NLS-1$

	/**
	 * Duplicates DATAPROVIDER_MODE above. Either constant reads the same key.
	 */
	public final static String ITMDP_CONFIG_PARAM_DATAPROVIDER_MODE = "DATAPROVIDER_MODE";

	/**
	 * Default base url for ITM Data Provider (ITMDP)
	 */
	public final static String ITMDP_DEFAULT_BASE_URL = "/ibm/tivoli/rest"; //$NON-NLS-1$

	/**
	 * default port number for the ITMDP
	 */
	public final static long ITMDP_DEFAULT_PORT = 15210; //$NON-NLS-1$

	/**
	 * Keyword name in API Response
	 */
	public final static String KEY_NAME_PROPERTIES = "properties"; //$NON-NLS-1$

	/**
	 * The default value of a ITMDP Hostname
	 *
	 */
	public final static String ITMDP_DEFAULT_HOSTNAME = "localhost"; //$NON-NLS-1$

	/**
	 * The name of PA Attribute
	 *
	 */
	public final static String KEY_NAME_CURRENT_TIMESTAMP = "CURRENT_TIMESTAMP"; //$NON-NLS-1$

	/**
	 * property keys to define the connect and read timeouts of the ITMDP
	 */
	public static final String ITMDP_CONFIG_PARAM_DATAPROVIDER_CONNECT_TIMEOUT = "CONNECT_TIMEOUT"; //$NON-NLS-1$
	/**
	 * Both timeout defaults below evaluate to 3 * 60 = 180.
	 */
	public static final String ITMDP_CONFIG_PARAM_DATAPROVIDER_READ_TIMEOUT = "READ_TIMEOUT"; //$NON-NLS-1$

	/**
	 * The default value of a connect timeout <br>
	 * multiplied by 60
	 */
	public static final int ITMDP_DEFAULT_CONNECT_TIMEOUT = 3 * 60;

	/**
	 * The default value of a read timeout <br>
	 * multiplied by 60
	 */
	public static final int ITMDP_DEFAULT_READ_TIMEOUT = 3 * 60;

	/**
	 * Load type values have mixed case ("Incremental" but "full"). String.equals is
	 * case-sensitive, so "Full" would not match LOAD_TYPE_FULL.
	 */
	public static final String LOAD_TYPE_INCREMENTAL = "Incremental";
	public static final String LOAD_TYPE_FULL = "full";
	public static final String LOAD_TYPE_INCREMENTAL_AND_ITERATIVE = "IncrementalAndIterative";
}
