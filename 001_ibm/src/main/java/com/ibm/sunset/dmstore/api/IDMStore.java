package com.ibm.sunset.dmstore.api;

/**
 *
 * IDMStore defines a common interface for DMStore database
 * implementations using any supported DBMS products.
 *
 */
public interface IDMStore
{
	/**
	 * Implicitly public static final, as all interface fields are.
	 */
	final String MODULE_DMSTORE = "DMStore";

	// Supported data category
	public static final String INVENTORY	= "Inventory";
	/**
	 * Same value as TAGTYPE_WORKINGSET below; both name the working set tag type.
	 */
	public static final String TAG_TYPE_WORKINGSET	= "WorkingSet";
	public static final String TAG_TYPE_CANDIDATE	= "Type"; // Candidate type tag

	public static final String DICTIONARY	= "Dictionary";

	// Object types
	public static final int OBJTYPE_PHYSICAL_SERVER = 1;
	public static final int OBJTYPE_VIRTUAL_MACHINE = 2;
	public static final int OBJTYPE_OS					= 3;
	public static final int OBJTYPE_SOFTWARE			= 4;
	public static final int OBJTYPE_VIOS_LPAR     = 5;

	public static final String PHYSICAL_SERVER = "PhysicalServer";
	public static final String VIOS_PARTITION = "ViosPartition";
	public static final String OS	= "OperatingSystem";
	public static final String SOFTWARE	= "Software";
	public static final String VIRTUAL_MACHINE = "VirtualMachine";

	// Status codes
	public static final int SUCCESS = 0;
	/**
	 * Failures are negative and success is zero, so a result can be tested with < 0.
	 */
	public static final int ERR_GENERAL = -1;
	public static final int ERR_INTERNAL = -2;
	public static final int ERR_NOT_SUPPORTED = -3;

	// Messages
	public static final String MESSAGE_ERR_INTERNAL = "Internal Error";
	public static final String MESSAGE_ERR_FILE_NOT_FOUND_DICT = "Dictionary file not found.";
	public static final String MESSAGE_ERR_NOT_SUPPORTED = "Not supported.";
	public static final String MESSAGE_ERR_INVALID = "Invalid.";
	public static final String MESSAGE_ERR_RESOURCE_RELEASE = "Failed to release a resource.";
	public static final String MESSAGE_ERR_FAILED_TO_GET_RESULTSET_SIZE = "Could not get size of the result set.";

	// Common strings
	public static final String COMMA_SEPARATOR = ",";  //When using tag names and like operator in query, use this separator.
	public static final String LYNX_COMMA = "LYNX_COMMA";
	public static final String TAG_NAME_SEPARATOR = ";";  //TAG_NAME column can return multiple tags and will be separated by this
	public static final String NEW_LINE = "\n";
	public static final String TAGTYPE_WORKINGSET = "WorkingSet";
	public static final String TAGVALUE_TRUE = "TRUE";
	
	/**
	 * The declaration order matches the TAG_CATEGORY codes 0 to 3 in IDMSchema. Reordering breaks
	 * that match wherever ordinals are stored.
	 */
	public static enum TagCategory {
		FIXED_SINGLE_VALUE, FIXED_MULTIPLE_VALUE, SINGLE_VALUE, MULTIPLE_VALUE
	};

	/* Below are required for migration with workingset */
	public static final String TAG_OPTION_SOURCE = "Source";
	public static final String TAG_OPTION_TARGET = "Target";
	public static final String TAG_OPTION_TRUE = "TRUE";
	public static final String TAG_OPTION_FALSE = "FALSE";
	
	//Data Source
	public static final String DATA_SOURCE_FICTITIOUS = "Fictitious";
	public static final String DATA_SOURCE_KB = "Knowledge Base";
	public static final String DATA_SOURCE_DISCOVERY = "Discovery";
	
	// Host Name
	public static final String HOST_NAME_NOT_AVAILABLE = "Not_Available";
	public static final String HOST_NAME_DUMMY_PHYSICAL_SERVER = "DUMMY_PHYSICAL_SERVER";
}
