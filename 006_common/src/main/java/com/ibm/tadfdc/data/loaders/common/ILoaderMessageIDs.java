package com.ibm.tadfdc.data.loaders.common;

/**
 * Interface fields are implicitly public static final, so entries declared without final are still
 * constants. The MSG_KEY_ entries hold CTGCP codes. The other entries hold a string equal to their
 * own constant name.
 */
public interface ILoaderMessageIDs
{
	/**
	 * invalid loader error
	 */
	public static String ERR_INVALID_LOADER = "ERR_INVALID_LOADER"; //$NON-NLS-1$

	/**
	 * Message key name: Could not find a loader for the specified name.
	 */
	public static final String MSG_KEY_ERR_INVALID_NAME_LOADER = "CTGCP0000E"; //$NON-NLS-1$

	/**
	 * invalid loader unit name error
	 */
	public static String ERR_INVALID_NAME_LOADER_UNIT = "ERR_INVALID_NAME_LOADER_UNIT"; //$NON-NLS-1$

	/**
	 * Message key name: A loader unit contained incorrect or missing configuration code
	 */
	public static final String MSG_KEY_ERR_INVALID_CONFIG_LOADER = "CTGCP0030E"; //$NON-NLS-1$

	/**
	 * invalid loader LOG configuration error
	 */
	public static String ERR_INVALID_CONFIG_LOG = "ERR_INVALID_CONFIG_LOG"; //$NON-NLS-1$

	/**
	 * invalid DB Name configuration error
	 */
	public static String ERR_INVALID_CONFIG_DBNAME = "ERR_INVALID_CONFIG_DBNAME"; //$NON-NLS-1$

	/**
	 * As with the other MSG_KEY_ entries, the value is a CTGCP code, so lookups go by the code and
	 * not by the constant's name.
	 */
	public static final String MSG_KEY_ERR_INVALID_NUMBER_ROWS = "CTGCP0027E"; //$NON-NLS-1$


	/**
	 * failed erase table error
	 */
	public static String ERR_FAILED_ERASE_TABLE = "ERR_FAILED_ERASE_TABLE"; //$NON-NLS-1$

	/**
	 * failed traversing result set error
	 */
	public static String ERR_FAILED_TRAVERSE_RS = "ERR_FAILED_TRAVERSE_RS"; //$NON-NLS-1$

	/**
	 * Message key name: One or more tables failed to load correctly
	 */
	public static final String MSG_KEY_ERR_FAILED_LOAD_UNIT = "CTGCP0005E"; //$NON-NLS-1$

	/**
	 * Message key name: Failed to stop all of the processes.
	 */
	public static final String MSG_KEY_ERR_FAILED_LOAD_UNIT_STOP = "CTGCP0006E"; //$NON-NLS-1$

	/**
	 * Message key name: failed to pause the load unit
	 */
	public static final String MSG_KEY_ERR_FAILED_LOAD_UNIT_PAUSE = "CTGCP0007E"; //$NON-NLS-1$

	/**
	 * Message key name: failed to resume the load unit
	 */
	public static final String MSG_KEY_ERR_FAILED_LOAD_UNIT_RESUME = "CTGCP0008E"; //$NON-NLS-1$

	/**
	 * Message key name: Cannot load ATM Vocabulary, missing config option
	 */
	public static final String MSG_KEY_ERR_VOC_DP_NO_CONFIG = "CTGCP0009E"; //$NON-NLS-1$

	/**
	 * Message key name: data feed is preparing <br>
	 * DataLoader is getting ready to start data feed
	 */
	public static final String MSG_LOADER_INIT = "MSG_LOADER_INIT"; //$NON-NLS-1$

	/**
	 * Message key name: Data loader %1 has been terminated.
	 */
	public static final String MSG_KEY_INFO_LOADER_SHUT_DOWN = "CTGCP0002I"; //$NON-NLS-1$

	/**
	 * message if the write thread has started
	 */
	public static String MSG_LOADER_WRITE_THREAD_START = "MSG_LOADER_WRITE_THREAD_START"; //$NON-NLS-1$

	/**
	 * message if the write thread has terminated
	 */
	public static String MSG_LOADER_WRITE_THREAD_EXIT = "MSG_LOADER_WRITE_THREAD_EXIT"; //$NON-NLS-1$

	/**
	 * Message key name: Initializing configuration
	 *
	 */
	public static String MSG_INIT_CONFIGURATION = "MSG_INIT_CONFIGURATION"; //$NON-NLS-1$

	/**
	 * message if the white is erasing an old table
	 */
	public static String MSG_DB_TABLE_ERASING = "MSG_DB_TABLE_ERASING"; //$NON-NLS-1$

	/**
	 * message to update that the table has been successfully erased
	 */
	public static String MSG_DB_TABLE_DONE_ERASE = "MSG_DB_TABLE_DONE_ERASE"; //$NON-NLS-1$

	/**
	 * message to update that the table is being populated
	 */
	public static String MSG_DB_TABLE_POPULATING = "MSG_DB_TABLE_POPULATING"; //$NON-NLS-1$

	/**
	 * message to notify of the number of table rows populated
	 */
	public static String MSG_DB_TABLE_ROWS_POPULATED = "MSG_DB_TABLE_ROWS_POPULATED"; //$NON-NLS-1$

	/**
	 * message to notify the table is updated.
	 */
	public static String MSG_DB_TABLE_ROWS_UPDATED = "MSG_DB_TABLE_ROWS_UPDATED"; //$NON-NLS-1$

	/**
	 * message to notify of print a success message
	 */
	public static String MSG_SUCCESS_DB_TABLE_POPULATION = "MSG_SUCCESS_DB_TABLE_POPULATION"; //$NON-NLS-1$

	/**
	 * Message to notify of a partial success. Not all rows were loaded, but table was at least partially loaded
	 */
	public static String MSG_SUCCESS_PARTIAL_DB_TABLE_POPULATION = "MSG_SUCCESS_PARTIAL_DB_TABLE_POPULATION"; //$NON-NLS-1$

	/**
	 * message to notify of a failed population
	 */
	public static String MSG_FAILED_DB_TABLE_POPULATION = "MSG_FAILED_DB_TABLE_POPULATION"; //$NON-NLS-1$

	/**
	 * message to to update that the table is updating
	 */
	public static String MSG_UPDATING = "MSG_UPDATING"; //$NON-NLS-1$

	/**
	 * message to to update that the table is loading
	 */
	public static String MSG_LOADING = "MSG_LOADING"; //$NON-NLS-1$

	/**
	 * message to to update that the table is loaded
	 */
	public static String MSG_LOADED = "MSG_LOADED"; //$NON-NLS-1$

	/**
	 * message to to update that the table is not Loaded
	 */
	public static String MSG_NOT_LOADED = "MSG_NOT_LOADED"; //$NON-NLS-1$

	/**
	 * message to to update that the table is updated
	 */
	public static String MSG_UPDATED = "MSG_UPDATED"; //$NON-NLS-1$

	/**
	 * message to to update that the table is not updated
	 */
	public static String MSG_NOT_UPDATED = "MSG_NOT_UPDATED"; //$NON-NLS-1$

	/**
	 * Each key's value equals its constant name. Renaming the Java constant leaves the key
	 * unchanged, but editing the string breaks the lookup.
	 */
	public static String MSG_PS = "MSG_PS"; //$NON-NLS-1$
	public static String MSG_PS_NICS = "MSG_PS_NICS"; //$NON-NLS-1$
	public static String MSG_PS_HBAS = "MSG_PS_HBAS"; //$NON-NLS-1$
	public static String MSG_PS_DISKS = "MSG_PS_DISKS"; //$NON-NLS-1$
	public static String MSG_VMS = "MSG_VMS"; //$NON-NLS-1$
	public static String MSG_VM_NICS = "MSG_VM_NICS"; //$NON-NLS-1$
	public static String MSG_DS = "MSG_DS"; //$NON-NLS-1$
	public static String MSG_FAILED_EXTRACT = "MSG_FAILED_EXTRACT"; //$NON-NLS-1$

	public static String MSG_DELETING = "MSG_DELETING"; //$NON-NLS-1$

	/**
	 * Key string equals the constant name, like the keys above.
	 */
	public static String MSG_AUTOMATIC_NORMALIZATION_CAPACITY_FAILED = "MSG_AUTOMATIC_NORMALIZATION_CAPACITY_FAILED"; //$NON-NLS-1$

	/**
	 * The message key for invalid URI error
	 */
	public static final String MSG_KEY_ERR_INVALID_URI = "CTGCP0031E"; //$NON-NLS-1$

	/**
	 * The message key for getting response from URI failure
	 *
	 */
	public static final String MSG_KEY_ERR_GET_RESPONSE_FROM_URI_FAILED = "CTGCP0032E"; //$NON-NLS-1$

	/**
	 * The message key for Authentication failure
	 *
	 */
	public static final String MSG_KEY_ERR_AUTHENTICATION_FAILED = "CTGCP0033E"; //$NON-NLS-1$

	/**
	 *
	 * The message key for message - Data provider not found/supported
	 *
	 */
	public static final String MSG_KEY_ERR_PROVIDER_NOT_FOUND = "CTGCP0034E"; //$NON-NLS-1$

	/**
	 *
	 * The message key for invalid response
	 *
	 */

	public static final String MSG_KEY_ERR_INVALID_RESPONSE = "CTGCP0035E"; //$NON-NLS-1$
}
