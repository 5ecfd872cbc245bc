/*
 * Defines string constants for a relational data model: table names, primary-key column names and
 * plain column names, plus two data-source labels and a placeholder host name. Fields in an
 * interface are implicitly public, static and final, so the explicit final static modifiers change
 * nothing, and the three unmarked constants at the top behave the same way. Code reads them
 * through the interface name or by implementing the interface, so SQL text and result-set lookups
 * share one spelling per name.
 */
package com.ibm.sunset.dbcreation;

public interface IDMSchemaInt
{
	// Constants used for Capacity Planning
	String DM_DATA_SOURCE_DISC = "Discovery";
	/**
	 * Same text as DATA_SOURCE_KB in IKBLoaderConstantsInt, so a value written through either
	 * constant compares equal to one checked against the other.
	 */
	String DM_DATA_SOURCE_KB = "Knowledge Base";
	/**
	 * A fixed literal that can be stored or compared in place of a real host name; String equality
	 * on it is case-sensitive.
	 */
	String DM_HOST_NAME_PLACE_HOLDER = "DUMMY_PHYSICAL_SERVER";

	// Table to hold Physical Server information
	final static String DM_TABLE_PHYSICAL_SERVER       = "CFG_PHYSICAL_SERVER";

	// PK of the CFG_PHYSICAL_SERVER Table
	final static String DM_KEY_PHYSICAL_SERVER       = "PHYSICAL_SERVER_PK";

	// Column names for CFG_PHYSICAL table
	final static String DM_COLUMN_HOST_NAME       = "HOST_NAME";

	// Table Names
	final static String DM_TABLE_VM                                    = "CFG_VIRTUAL_MACHINE";
	/**
	 * Table names carry either a CFG_ or an ANL_ prefix, and those ending in _MAP name one table
	 * against another; the VM constants spell VM out as VIRTUAL_MACHINE in their values.
	 */
	final static String DM_TABLE_NETWORK                               = "CFG_NETWORK";
	final static String DM_TABLE_ENCLOSURE                             = "CFG_ENCLOSURE";
	final static String DM_TABLE_HBA                                   = "CFG_HBA";
	final static String DM_TABLE_IP_INTERFACE                          = "CFG_IP_INTERFACE";
	final static String DM_TABLE_OS                                    = "CFG_OPERATING_SYSTEM";
	final static String DM_TABLE_SOFTWARE                              = "CFG_SOFTWARE";
	final static String DM_TABLE_NIC                                   = "CFG_NIC";
	final static String DM_TABLE_DATA_STORE                            = "CFG_DATA_STORE";
	final static String DM_TABLE_DATA_STORE_TO_PHYSICAL_SERVER_MAP     = "CFG_DATA_STORE_TO_PHYSICAL_SERVER_MAP";
	final static String DM_TABLE_DATA_STORE_TO_VM_MAP                  = "CFG_DATA_STORE_TO_VIRTUAL_MACHINE_MAP";
	final static String DM_TABLE_STORAGE_VOLUME                        = "CFG_STORAGE_VOLUME";
	final static String DM_TABLE_DATA_STORE_TO_STORAGE_VOLUME_MAP      = "CFG_DATA_STORE_TO_STORAGE_VOLUME_MAP";
	final static String DM_TABLE_ANL_SERVER_TAG_MAP                    = "ANL_SERVER_TAG_MAP";
	final static String DM_TABLE_ANL_VM_TAG_MAP                        = "ANL_VIRTUAL_MACHINE_TAG_MAP";

	// Column names for CFG_PHYSICAL_SERVER Table
	final static String DM_COLUMN_DISPLAY_NAME       = "DISPLAY_NAME";

	/**
	 * Column constants hold bare column names with no table qualifier, so one constant serves any
	 * table with a column of that name, for example DM_COLUMN_DATA_SOURCE together with the
	 * DM_DATA_SOURCE_* labels above.
	 */
	final static String DM_COLUMN_DATA_CENTER_NAME       = "DATA_CENTER_NAME";
	final static String DM_COLUMN_GUID       = "GUID";
	final static String DM_COLUMN_FQDN       = "FQDN";
	final static String DM_COLUMN_CPU_CORES_INSTALLED       = "CPU_CORES_INSTALLED";
	final static String DM_COLUMN_MEMORY_LIMIT       = "MEMORY_LIMIT";
	final static String DM_COLUMN_MANUFACTURER       = "MANUFACTURER";
	final static String DM_COLUMN_SERIAL_NUMBER       = "SERIAL_NUMBER";
	final static String DM_COLUMN_SIGNATURE       = "SIGNATURE";
	final static String DM_COLUMN_ARCHITECTURE       = "ARCHITECTURE";
	final static String DM_COLUMN_SYSTEM_SHORT_NAME       = "SYSTEM_SHORT_NAME";
	final static String DM_COLUMN_MANAGED_SYSTEM_NAME       = "MANAGED_SYSTEM_NAME";
	final static String DM_COLUMN_MAX_POWER       = "MAX_POWER";
	/**
	 * Name and value differ here: DM_COLUMN_TIME_ZONE yields "TIMEZONE" without an underscore, and
	 * that is the text that reaches any SQL built from it.
	 */
	final static String DM_COLUMN_TIME_ZONE       = "TIMEZONE";
	final static String DM_COLUMN_HYPER_THREADING_CAPABLE       = "HYPER_THREADING_CAPABLE";
	final static String DM_COLUMN_HYPER_THREADING_ENABLED       = "HYPER_THREADING_ENABLED";
	final static String DM_COLUMN_IS_VIRTUALIZED       = "IS_VIRTUALIZED";
	final static String DM_COLUMN_BIOS_DATE       = "BIOS_DATE";
	final static String DM_COLUMN_DATA_SOURCE       = "DATA_SOURCE";
	final static String DM_COLUMN_LAST_EDIT_TIMESTAMP       = "LAST_EDIT_TIMESTAMP";
	final static String DM_COLUMN_OPERATING_SYSTEM_VERSION       = "OPERATING_SYSTEM_VERSION";
	final static String DM_COLUMN_OPERATING_SYSTEM_NAME       = "OPERATING_SYSTEM_NAME";
	final static String DM_COLUMN_ENCLOSURE_PK       = "ENCLOSURE_PK";
	final static String DM_COLUMN_MATCHED_SERVER_CATALOG_PK       = "MATCHED_SERVER_CATALOG_PK";
	final static String DM_COLUMN_SERVER_POOL_NAME  = "SERVER_POOL_NAME";
	final static String DM_COLUMN_CPU_SPEED = "CPU_SPEED";
	final static String DM_COLUMN_CPU_CORES_ENABLED = "CPU_CORES_ENABLED";
	final static String DM_COLUMN_MEMORY_INSTALLED = "MEMORY_INSTALLED";
	final static String DM_COLUMN_HYPERVISOR_TYPE = "HYPERVISOR_TYPE";
	final static String DM_COLUMN_HYPERVISOR_VERSION = "HYPERVISOR_VERSION";
	final static String DM_COLUMN_NUMBER_OF_NICS = "NUMBER_OF_NICS";
	/**
	 * Values do not follow the constant names word for word: DM_COLUMN_NUMBER_VMS is
	 * "NUMBER_OF_VMS" and DM_COLUMN_VM_ID is "VMID", so rebuilding a column name from a constant's
	 * identifier gives a different string.
	 */
	final static String DM_COLUMN_NUMBER_VMS = "NUMBER_OF_VMS";
	final static String DM_COLUMN_VM_ID = "VMID";
	final static String DM_COLUMN_VM_POOL_NAME = "VM_POOL_NAME";
	final static String DM_COLUMN_IP_ADDRESS       = "IP_ADDRESS";
	final static String DM_COLUMN_NUM_CPUS = "NUM_CPUS";
	final static String DM_COLUMN_CPU_MIN = "CPU_MIN";
	final static String DM_COLUMN_CPU_MAX = "CPU_MAX";
	final static String DM_COLUMN_CPU_DESIRED = "CPU_DESIRED";
	final static String DM_COLUMN_MEMORY_SIZE = "MEMORY_SIZE";
	final static String DM_COLUMN_MEMORY_MIN = "MEMORY_MIN";
	final static String DM_COLUMN_MEMORY_MAX = "MEMORY_MAX";
	final static String DM_COLUMN_MEMORY_DESIRED = "MEMORY_DESIRED";
	/**
	 * Holds the same value as DM_COLUMN_OPERATING_SYSTEM_NAME, so both constants name the same
	 * column and either can be used.
	 */
	final static String DM_COLUMN_OS_NAME = "OPERATING_SYSTEM_NAME";

	// PK of CFG_VIRTUAL_MACHINE table
	final static String DM_KEY_VM       = "VIRTUAL_MACHINE_PK";

	//Column names for CFG_DATA_STORE table
	final static String DM_COLUMN_TYPE = "TYPE";
	final static String DM_COLUMN_URL = "URL";
	final static String DM_COLUMN_IS_ACCESSIBLE = "IS_ACCESSIBLE";
	final static String DM_COLUMN_CAPACITY = "CAPACITY";
	final static String DM_COLUMN_USED_CAPACITY = "USED_CAPACITY";
	final static String DM_COLUMN_FREE_CAPACITY = "FREE_CAPACITY";
	/**
	 * The Java names abbreviate to PCT but the values spell the word out, e.g. DM_COLUMN_USED_PCT
	 * is "USED_PERCENTAGE".
	 */
	final static String DM_COLUMN_USED_PCT = "USED_PERCENTAGE";
	final static String DM_COLUMN_FREE_PCT = "FREE_PERCENTAGE";
	final static String DM_COLUMN_REMOTE_SERVER_NAME = "REMOTE_SERVER_NAME";
	final static String DM_COLUMN_REMOTE_DEVICE_URI = "REMOTE_DEVICE_URI";

	//PK of CFG_DATA_STORE table
	final static String DM_KEY_DATASTORE       = "DATA_STORE_PK";

	//Column names  in CFG_NETWORK table
	final static String DM_COLUMN_NAME = "NAME";
	/**
	 * NAME, SPEED and the other generic names here are not tied to any one table; which table they
	 * refer to depends only on the query that uses them.
	 */
	final static String DM_COLUMN_SPEED = "SPEED";

	//Primary key for CFG_NIC table
	final static String DM_KEY_NIC       = "NIC_PK";

	// Column name in CFG_NIC table
	final static String DM_COLUMN_MODEL = "MODEL";

	//Primary key for CFG_HBA table
	final static String DM_KEY_HBA       = "HBA_PK";

	//Primary key for CFG_STORAGE_VOLUME table
	final static String DM_KEY_STORAGE_VOLUME       = "STORAGE_VOLUME_KEY";

	// Column names for the Benchmark/Model Catalog table
	final static String DM_COLUMN_VENDOR       = "VENDOR";
	/**
	 * In the benchmark catalog columns, the _MHZ, _MM, _BTU and _WATTS endings record units only
	 * in the column names; nothing in this interface enforces them.
	 */
	final static String DM_COLUMN_SERVER_DESCRIPTION       = "SERVER_DESCRIPTION";
	final static String DM_COLUMN_FAMILY       = "FAMILY";
	final static String DM_COLUMN_PROCESSOR       = "PROCESSOR";
	final static String DM_COLUMN_PROCESSOR_SPEED_MHZ       = "PROCESSOR_SPEED_MHZ";
	final static String DM_COLUMN_PROCESSOR_CHIPS       = "PROCESSOR_CHIPS";
	final static String DM_COLUMN_PROCESSOR_CORES       = "PROCESSOR_CORES";
	final static String DM_COLUMN_CPU_BENCHMARK_CAPACITY       = "CPU_BENCHMARK_CAPACITY";
	final static String DM_COLUMN_CPU_OLTP_BENCHMARK_CAPACITY       = "CPU_OLTP_BENCHMARK_CAPACITY";
	final static String DM_COLUMN_OS       = "OS";
	final static String DM_COLUMN_DATE       = "DATE";
	final static String DM_COLUMN_UVALUES       = "UVALUES";
	final static String DM_COLUMN_HEIGHT_MM       = "HEIGHT_MM";
	final static String DM_COLUMN_WIDTH_MM       = "WIDTH_MM";
	final static String DM_COLUMN_DEPTH_MM       = "DEPTH_MM";
	final static String DM_COLUMN_MAX_HEAT_BTU       = "MAX_HEAT_BTU";
	/**
	 * Distinct from DM_COLUMN_MAX_POWER, whose value is "MAX_POWER", so the two constants produce
	 * different column names.
	 */
	final static String DM_COLUMN_MAX_POWER_WATTS       = "MAX_POWER_WATTS";
	final static String DM_COLUMN_NOTES       = "NOTES";

	// Table to hold user specified benchmark information
	final static String DM_TABLE_USER_DEFINED_BENCHMARK       = "USER_DEFINED_BENCHMARK";

}
