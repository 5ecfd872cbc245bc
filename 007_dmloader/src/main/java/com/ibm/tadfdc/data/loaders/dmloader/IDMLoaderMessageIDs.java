package com.ibm.tadfdc.data.loaders.dmloader;

/**
 * Message keys used by the DM loader.
 */
public class IDMLoaderMessageIDs
{


		/**
		 * Failed to get the latest retrieval timestamp for this data mart object type
		 */
		public static final String ERR_FAILED_GET_LATEST_TIMESTAMP = "ERR_FAILED_GET_LATEST_TIMESTAMP";

	 /**
		  * Failed to get matching rows
		  */
		 public static final String ERR_FAILED_GET_MATCHING_ROW = "ERR_FAILED_GET_MATCHING_ROW";

	/**
	 * TEPS Server Available
	 */
	public static final String MSG_TEPS_SERVER_AVAILABLE = "MSG_TEPS_SERVER_AVAILABLE";

	/**
	 * TEPS_SERVER_NOT_AVAILABLE
	 */
	public static final String MSG_KEY_ERR_TEPS_SERVER_NOT_AVAILABLE = "ADL00026E";

	/**
	 * These values are message lookup keys. All but MSG_KEY_ERR_TEPS_SERVER_NOT_AVAILABLE use
	 * their own name as the key; that one is a catalogue id and must keep its exact form.
	 */
	public static final String MSG_FOUND = "MSG_FOUND";

	/**
	 * {0} row(s)
	 */
	public static final String MSG_ROWS = "MSG_ROWS";

	/**
	 * {0} column(s)
	 */
	public static final String MSG_COLUMNS = "MSG_COLUMNS";

	/**
	 * Deleted stale rows
	 */
	public static final String MSG_DELETE_STALE_ROWS = "MSG_DELETE_STALE_ROWS";

}
