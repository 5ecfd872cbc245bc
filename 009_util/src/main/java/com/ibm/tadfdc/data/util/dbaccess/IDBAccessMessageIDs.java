/*
 * Message keys for the database-access layer, passed to a message utility to fetch text. As in the
 * common package, each value is the lookup key itself: symbolic entries equal their constant name,
 * and the rest are coded identifiers, so the resource must define the value string.
 * DefaultQueryResult uses MSG_KEY_ERR_FAILED_CLOSE_RS and MSG_KEY_ERR_FAILED_CLOSE_SQL_STMT when
 * closing fails.
 */
package com.ibm.tadfdc.data.util.dbaccess;

public interface IDBAccessMessageIDs {
    /**
     * Names prefixed MSG_KEY_ carry coded values, while ERR_ names carry their own name as the
     * value, so ERR_INVALID_DB_PORT looks up "ERR_INVALID_DB_PORT".
     */
    public static final String MSG_KEY_ERR_INVALID_DB_DRIVER = "CTGCP0011E";
    public static final String ERR_INVALID_DB_PORT = "ERR_INVALID_DB_PORT";
	public static final String MSG_KEY_ERR_NOT_SUPPORTED_DB_TYPE = "CTGCP0025E";
	public static final String MSG_KEY_ERR_INVALID_DB_CONFIG = "CTGCP0024E";
	public static final String ERR_UNKNOWN_TABLE = "ERR_UNKNOWN_TABLE";
	public static final String MSG_KEY_ERR_FAILED_EXECUTION_QUERY = "CTGCP0015E";
	public static final String MSG_KEY_ERR_FAILED_EXECUTION_SP = "CTGCP0018E";
	public static final String ERR_FAILED_TO_GET_DB_TYPE = "ERR_FAILED_TO_GET_DB_TYPE";
	public static final String ERR_FAILED_TO_GET_DB_CONFIG_PARAMS = "ERR_FAILED_TO_GET_DB_CONFIG_PARAMS";
	public static final String ERR_INVALID_DB_PARAMS = "ERR_INVALID_DB_PARAMS";
	public static final String ERR_FAILED_DB_ACCESS_COPY = "ERR_FAILED_DB_ACCESS_COPY";
	public static final String MSG_KEY_ERR_FAILURE_NOT_FOUND_DB_DRIVER = "CTGCP0012E";
	public static final String MSG_KEY_ERR_INVALID_QUERY = "CTGCP0014E";
	public static final String MSG_KEY_ERR_FAILED_RELEASE_RESOURCES = "CTGCP0003E";
	/**
	 * DefaultQueryResult.dispose logs these as warnings when closing throws; it closes the result
	 * set first, so MSG_KEY_ERR_FAILED_CLOSE_RS is the earlier of the two.
	 */
	public static final String MSG_KEY_ERR_FAILED_CLOSE_SQL_STMT = "CTGCP0016E";
	public static final String MSG_KEY_ERR_FAILED_CLOSE_RS = "CTGCP0017E";
	public static final String ERR_FAILED_TO_GET_DB_URL = "ERR_FAILED_TO_GET_DB_URL";
	public static final String MSG_KEY_ERR_INVALID_DB_CONNECTION = "CTGCP0019E";
	public static final String MSG_KEY_ERR_FAILED_COMMIT = "CTGCP0022E";
	public static final String MSG_KEY_ERR_FAILED_ROLLBACK = "CTGCP0023E";
	public static final String MSG_KEY_ERR_FAILED_GET_AUTO_COMMIT = "CTGCP0020E";
	public static final String MSG_KEY_ERR_FAILED_SET_AUTO_COMMIT = "CTGCP0021E";
	public static final String ERR_FAILED_MATCH_SERVER = "ERR_FAILED_MATCH_SERVER";
	public static final String MSG_KEY_ERR_FAILED_LAST_ROW = "CTGCP0028E";
	public static final String ERR_FAILED_GET_PREP_STATEMENT = "ERR_FAILED_GET_PREP_STATEMENT";
	public static final String ERR_FAILED_EXEC_PREP_STATEMENT = "ERR_FAILED_EXEC_PREP_STATEMENT";
	public static final String MSG_KEY_ERR_FAILED_DB_CONNECTION = "CTGCP0013E";
	public static final String ERR_ROW_BLANK = "ERR_ROW_BLANK";
	public static final String ERR_INVALID_NUMBER_OF_COLUMN = "ERR_INVALID_NUMBER_OF_COLUMN";
	public static final String ERR_INVALID_PREP_STATEMENT = "ERR_INVALID_PREP_STATEMENT";
	public static final String ERR_INVALID_DB_CONNECTION_PARAMS = "ERR_INVALID_DB_CONNECTION_PARAMS";
	public static final String ERR_FAILED_FIND_MATCH = "ERR_FAILED_FIND_MATCH";
	public static final String ERR_UNDEFINED_DB_OBJECT = "ERR_UNDEFINED_DB_OBJECT";
	/**
	 * These three informational keys are the only coded non-error entries in the list.
	 */
	public static final String MSG_KEY_SUCCESS_EXECUTION_SP = "CTGCP0005I";
	public static final String MSG_KEY_SUCCESS_EXECUTION_QUERY = "CTGCP0004I";
	public static final String MSG_KEY_SUCCESS_DB_CONNECTION = "CTGCP0003I";
	/**
	 * The MSG_ entries from here on are symbolic keys equal to their constant name; a lookup
	 * through TADFDCMessageUtility for one the resource lacks returns the key itself.
	 */
	public static final String MSG_DB_URL = "MSG_DB_URL";
	public static final String MSG_DB_CONNECTION_TIMEOUT= "MSG_DB_CONNECTION_TIMEOUT";
	public static final String MSG_EXECUTING_QUERY= "MSG_EXECUTING_QUERY";
	public static final String MSG_RELEASING_RESOURCES = "MSG_RELEASING_RESOURCES";
	public static final String MSG_EXEC_BATCH = "MSG_EXEC_BATCH";
	public static final String MSG_EXCEPTION_BATCH_UPDATE = "MSG_EXCEPTION_BATCH_UPDATE";
	public static final String MSG_SQL_CODE = "MSG_SQL_CODE";
	public static final String MSG_SQL_STATE = "MSG_SQL_STATE";
	public static final String MSG_IMPORTING = "MSG_IMPORTING";
	public static final String MSG_INSERTING_RECORD = "MSG_INSERTING_RECORD";
	public static final String MSG_UPDATING_RECORD = "MSG_UPDATING_RECORD";
	public static final String MSG_RECORD_NUMBER = "MSG_RECORD_NUMBER";
	public static final String MSG_SKIPPING_RECORD = "MSG_SKIPPING_RECORD";
	public static final String MSG_CONVERTING_DATE = "MSG_CONVERTING_DATE";
}
