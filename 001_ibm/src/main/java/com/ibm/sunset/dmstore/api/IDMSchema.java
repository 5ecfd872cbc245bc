/*
 * Gathers, as string constants, the names of the tables, views, key columns, ordinary columns and
 * stored procedures that DMStore code writes into SQL, grouped by feature with the grouping marked
 * only by comments. Nothing here builds or checks SQL, so renaming a database object means
 * changing the constant and also any query that spells the name as a literal, as ModelMatcherView
 * does for ANL_MATCHED_SERVER_CATALOG. Every field of an interface is implicitly public, static
 * and final, so entries declared with or without those modifiers behave the same.
 */
package com.ibm.sunset.dmstore.api;

/**
 *
 * IDMSchema defines the tables, columns, etc. in the database that DMStore uses.
 *
 */

public interface IDMSchema
{
	// Configuration Manager
	public static final String TABLE_DM_PHYSICALSERVER	= "CFG_PHYSICAL_SERVER";
	/**
	 * PhysicalServer uses this column as its primary key and as the ORDER BY column behind
	 * ROWNUMBER, so the order of rows across pages follows its values.
	 */
	public static final String PKEY_DM_PHYSICALSERVER		= "PHYSICAL_SERVER_PK";
	public static final String COLUMN_DATA_SOURCE				= "DATA_SOURCE";
	public static final String COLUMN_UPDATE_FLAG				= "UPDATE_FLAG";
	public static final String COLUMN_LAST_EDIT_TIMESTAMP	= "LAST_EDIT_TIMESTAMP";
	
	// CFG_USER_CONFIGURATION
	final String TABLE_USER_CONFIGURATION = "CFG_USER_CONFIGURATION";
	final String PKEY_USER_CONFIGURATION	= "USER_CONFIGURATION_PK";
	
	// CFG_VIRTUAL_MACHINE
	public static final String TABLE_DM_VIRTUAL_MACHINE	= "CFG_VIRTUAL_MACHINE";
	public static final String PKEY_DM_VIRTUAL_MACHINE		= "VIRTUAL_MACHINE_PK";
	
	// OS Dimension
	public static final String TABLE_DM_OSDIM     	= "OSDim";
	/**
	 * OperatingSystem assigns this to m_primaryKey.
	 */
	public static final String PKEY_DM_OSDIM       	= "OSDimKey";

	// Applications Dimension
	public static final String TABLE_DM_SOFTWAREDIM = "SoftwareDim";
	public static final String PKEY_DM_SOFTWAREDIM  = "SoftwareDimKey";

	/**
	 * ModelMatcherView updates this table and matches on this key column, but writes both names
	 * literally in its SQL rather than through these constants.
	 */
	public static final String TABLE_DM_MATCHED_SERVER_CATALOG = "ANL_MATCHED_SERVER_CATALOG";
	public static final String PKEY_DM_MATCHED_SERVER_CATALOG = "MATCHED_SERVER_CATALOG_PK";
	/**
	 * A view of similar name, ANL_RESOURCE_DEMAND_V, is declared separately as
	 * VIEW_RESOURCE_DEMAND.
	 */
	public static final String TABLE_DM_RESOURCE_DEMAND = "ANL_RESOURCE_DEMAND";
	public static final String PKEY_RESOURCE_DEMAND = "RESOURCE_DEMAND_PK";
	/**
	 * FKEY_SERVER_KEY holds SERVER_PK, a name that no primary-key constant in this interface uses.
	 */
	public static final String FKEY_SERVER_KEY = "SERVER_PK";
	public static final String COLUMN_DEVICE_TYPE = "DEVICE_TYPE";

	// Inventory
	public static final String VIEW_ANL_INVENTORY	                  = "ANL_INVENTORY_V";
	public static final String VIEW_ANL_VIRTUAL_MACHINE_INVENTORY	  = "ANL_VIRTUAL_MACHINE_INVENTORY_V";
	/**
	 * Holds the database view name that ModelMatcherView passes to DefaultDMView;
	 * ModelMatcherView's own VIEW_MODEL_MATCHER constant is a different string, ModelMatcherView,
	 * so the two must not be swapped.
	 */
	public static final String VIEW_MODEL_MATCHER					  = "ANL_NORMALIZED_CAPACITY_V";
	public static final String VIEW_RESOURCE_DEMAND                   = "ANL_RESOURCE_DEMAND_V";
	/**
	 * PhysicalServer's depth 0 count query selects TAG_TYPE and TAG_NAME together with
	 * PHYSICAL_SERVER_PK from ANL_INVENTORY_V, so that view must expose all three columns.
	 */
	public static final String COLUMN_TAGTYPE									= "TAG_TYPE";
	public static final String COLUMN_TAGNAME									= "TAG_NAME";
	public static final String COLUMN_HOSTNAME								= "HOST_NAME";
	public static final String COLUMN_OSSHORTNAME							= "OSSHORTNAME";
	public static final String COLUMN_OSLONGNAME								= "OSLONGNAME";
	public static final String COLUMN_OSVERSION								= "OSVERSION";
	public static final String COLUMN_PSHOSTNAME								= "PS_HOST_NAME";

	// Server tag map
	public static final String PKEY_DM_SERVERTAGS			= "SERVER_TAGS_PK";
	public static final String PKEY_DM_SERVERTAGMAP			= "SERVER_TAG_MAP_PK";
	public static final String SERVER_MODEL_CATALOG         = "KBS_SERVER_MODEL_CATALOG";
	public static final String TABLE_DM_VMTAGMAP 			= "ANL_VIRTUAL_MACHINE_TAG_MAP";
	public static final String TABLE_DM_SERVERTAGMAP			= "ANL_SERVER_TAG_MAP";
	public static final String TABLE_DM_SERVERTAGS			= "ANL_SERVER_TAGS";
	public static final String VIEW_ANL_VIRTUAL_MACHINE_UTILIZATION	= "ANL_VIRTUAL_MACHINE_UTILIZATION_V";
	public static final String VIEW_ANL_WORKING_SET = "ANL_WORKING_SET_V";

	// Tag constants - Start
	public static final String COLUMN_TYPE_DB_COLUMN	= "COLUMN";
	/**
	 * Unlike the identifiers around them, these two hold plain values, COLUMN and TAG; no table or
	 * column of either name is declared here.
	 */
	public static final String COLUMN_TYPE_TAG   		= "TAG";

	// TAGS category - 0 = Fixed single value, 1 = Fixed multiple values, 2 = Single user-defined value, 3 = Multiple user-defined values
	public static final String COLUMN_TAG_CATEGORY		= "TAG_CATEGORY";
	/**
	 * The category codes 0 to 3 listed above follow the same order as the ordinals of
	 * IDMStore.TagCategory, from FIXED_SINGLE_VALUE at 0 to MULTIPLE_VALUE at 3.
	 */
	public static final String COLUMN_TAG_OPTIONS			= "TAG_OPTIONS";
	public static final String COLUMN_WORKINGSET                    = "WORKINGSET";

	/**
	 * These seven are stored procedure names rather than table or column names, even though they
	 * sit inside the tag block markers; an eighth, ANL_WORKLOAD_SIZING_TIME_SHIFT, is declared
	 * further down.
	 */
	public static final String STORED_PROCEDURE_ANL_WORKLOAD_SIZING  = "ANL_WORKLOAD_SIZING";
	public static final String STORED_PROCEDURE_ANL_VARIANCE  = "ANL_VARIANCE";
	public static final String STORED_PROCEDURE_ANL_PERCENTILE_CPU_SIZING  = "ANL_PERCENTILE_CPU_SIZING";
	public static final String STORED_PROCEDURE_ANL_PERCENTILE_MEM_SIZING  = "ANL_PERCENTILE_MEM_SIZING";
	public static final String STORED_PROCEDURE_ANL_PERCENTILE_DISK_SIZING  = "ANL_PERCENTILE_DISK_SIZING";
	public static final String STORED_PROCEDURE_ANL_PERCENTILE_NW_SIZING  = "ANL_PERCENTILE_NW_SIZING";
	public static final String STORED_PROCEDURE_ANL_CORRELATION_GROUPS	  = "ANL_CORRELATION_GROUPS";
	// Tag constants - Ends

	public static final String COLUMN_CPU_MIN	                = "CPU_MIN";
	public static final String COLUMN_CPU_MAX					= "CPU_MAX";
	public static final String COLUMN_NUM_CPUS					= "NUM_CPUS";
	public static final String COLUMN_MEMORY_MIN				= "MEMORY_MIN";
	public static final String COLUMN_MEMORY_MAX				= "MEMORY_MAX";

	/**
	 * Only one primary-key constant, USER_DEFINED_BENCHMARK_PK, is declared for the two benchmark
	 * tables.
	 */
	public static final String TABLE_USER_DEFINED_BENCHMARK = "USER_DEFINED_BENCHMARK";
	
	public static final String TABLE_CUSTOM_USER_DEFINED_BENCHMARK = "CUSTOM_USER_DEFINED_BENCHMARK";
	
	public static final String COLUMN_CPU_BENCHMARK_CAPACITY = "CPU_BENCHMARK_CAPACITY";
	
	public static final String PKEY_USER_DEFINED_BENCHMARK = "USER_DEFINED_BENCHMARK_PK";
	
	public static final String COLUMN_PROCESSOR                 = "PROCESSOR";
	public static final String COLUMN_SERVER_DESCRIPTION        = "SERVER_DESCRIPTION";
	public static final String COLUMN_PROCESSOR_SPEED_MHZ       = "PROCESSOR_SPEED_MHZ";
	public static final String COLUMN_PROCESSOR_CHIPS	        = "PROCESSOR_CHIPS";
	public static final String COLUMN_PROCESSOR_CORES	        = "PROCESSOR_CORES";
	public static final String COLUMN_MODEL	                    = "MODEL";
	public static final String COLUMN_VENDOR                    = "VENDOR";
	
	public static final String COLUMN_MANUFACTURER				= "MANUFACTURER";
	public static final String COLUMN_MODEL_NAME				= "MODEL_NAME";
	public static final String COLUMN_ARCHITECTURE				= "ARCHITECTURE";
	public static final String COLUMN_CPU_SPEED					= "CPU_SPEED";
	public static final String COLUMN_CPU_CORES_INSTALLED		= "CPU_CORES_INSTALLED";

		/**
		 * DESC is also an SQL keyword, as used in ORDER BY clauses.
		 */
		public static final String COLUMN_DESC = "DESC";
		public static final String COLUMN_DESC_VAR = "DESC_VAR";
		public static final String COLUMN_CPU_UTIL_TYPE  = "CPU_UTIL_TYPE";
		public static final String COLUMN_MEM_UTIL_TYPE  = "MEM_UTIL_TYPE";
		public static final String COLUMN_DISK_UTIL_TYPE  = "DISK_UTIL_TYPE";
		public static final String COLUMN_NETWORK_UTIL_TYPE = "NETWORK_UTIL_TYPE";
		public static final String COLUMN_CPU_VAR  = "CPU_VAR";
		public static final String COLUMN_MEM_VAR  = "MEM_VAR";
		public static final String COLUMN_DISK_VAR  = "DISK_VAR";
		public static final String COLUMN_NETWORK_VAR = "NETWORK_VAR";
		public static final String COLUMN_STORAGE_PROTECTION = "STORAGE_PROTECTION";

	//ANL_THRESHOLDS
	public static final String TABLE_DM_ANL_THRESHOLDS              = "ANL_THRESHOLDS";

	/**
	 * START_TIME and END_TIME are plain column names; no table is tied to them here, so which
	 * table carries them is set by the queries that use them.
	 */
	public static final String COLUMN_START_TIME = "START_TIME";
	public static final String COLUMN_END_TIME = "END_TIME";
	public static final String COLUMN_CPU_DEMAND_BENCHMARK = "CPU_DEMAND_BENCHMARK";
	public static final String COLUMN_CPU_DEMAND_PERCENTAGE = "CPU_DEMAND_PERCENTAGE";
	public static final String COLUMN_MEMORY_DEMAND_PERCENTAGE = "MEMORY_DEMAND_PERCENTAGE";
	public static final String COLUMN_MEMORY_DEMAND_MB = "MEMORY_DEMAND_MB";
	public static final String COLUMN_DISK_DEMAND_MBPS = "DISK_DEMAND_MBPS";
	public static final String COLUMN_NETWORK_DEMAND_MBPS = "NETWORK_DEMAND_MBPS";
	public static final String COLUMN_MEMORY_LIMIT = "MEMORY_LIMIT";
	/**
	 * Whatever its constant name, this holds the column name SIGNATURE, so code using
	 * COLUMN_CONFIDENCE reads and writes the SIGNATURE column.
	 */
	public static final String COLUMN_CONFIDENCE = "SIGNATURE";
	public static final String COLUMN_VM_NAME = "VM_NAME";
	public static final String COLUMN_USERNAME = "USERNAME";
	public static final String COLUMN_COMPONENT_NAME = "COMPONENT_NAME";

	public static final String TABLE_ANL_TIME	= "ANL_TIME_DIM";

	/**
	 * TABLE_MES_VM_CPU and TABLE_MES_VM_MEM are the only tables declared here with the MES_
	 * prefix.
	 */
	public static final String TABLE_MES_VM_CPU = "MES_VM_CPU";
	public static final String TABLE_MES_VM_MEM = "MES_VM_MEM";

	public static final String COLUMN_AVG_CPU_UTILIZATION = "AVG_CPU_UTILIZATION";
	public static final String COLUMN_AVG_GUEST_UTILIZATION = "AVG_GUEST_UTILIZATION";
	public static final String COLUMN_WRITETIME = "WRITETIME";
	public static final String COLUMN_CANDLETIMESTAMP = "CANDLETIMESTAMP";
	public static final String COLUMN_TIME_RANGE_START = "TIME_RANGE_START";

	public static final String TABLE_CAPACITY_VIOLATION = "CAPACITY_VIOLATION";

	public static final String COLUMN_SERVER_ID = "SERVER_ID";
	public static final String COLUMN_RESOURCE_TYPE = "RESOURCE_TYPE";

	public static final String STORED_PROCEDURE_ANL_WORKLOAD_SIZING_TIME_SHIFT  = "ANL_WORKLOAD_SIZING_TIME_SHIFT";


	public static final String COLUMN_CURRENT_HOUR			= "CURRENT_HOUR";
	public static final String COLUMN_DAY_OF_WEEK			= "DAY_OF_WEEK";
	public static final String COLUMN_WEEK_OF_MONTH			= "WEEK_OF_MONTH";
	public static final String COLUMN_CURRENT_MONTH			= "CURRENT_MONTH";
	public static final String COLUMN_CURRENT_QUARTER		= "CURRENT_QUARTER";
	public static final String COLUMN_CURRENT_YEAR			= "CURRENT_YEAR";

	public static final String COLUMN_NUMBER_OF_VIOLATIONS			= "NUMBER_OF_VIOLATIONS";
	public static final String COLUMN_AVERAGE_VIOLATION_PERCENTAGE	= "AVERAGE_VIOLATION_PERCENTAGE";

	public static final String TABLE_VIRTUALIZATION_OVERHEAD = "KBS_VIRTUALIZATION_OVERHEAD";

	// These are the columns with respective to KBS_VIRTUALIZATION_OVERHEAD table
	public static final String COLUMN_HYPERVISOR_VERSION = "Hypervisor_Version";

	/**
	 * Unlike the upper-case names elsewhere, this table's columns are written in mixed case; SQL
	 * folds unquoted identifiers to upper case, so whether a query must quote them depends on how
	 * the columns were created, not on the case shown here.
	 */
	public static final String COLUMN_HYPERVISOR_TYPE = "Hypervisor_Type";

	/**
	 * The lower and upper core bounds form a range; whether either end is inclusive is left to the
	 * queries that read them.
	 */
	public static final String COLUMN_CPU_CORES_RANGE_LOWER = "CPU_Cores_Range_Lower";

	public static final String COLUMN_CPU_CORES_RANGE_UPPER = "CPU_Cores_Range_Upper";

	public static final String COLUMN_PERCENTAGE_CPU_OVERHEAD = "Percentage_CPU_Overhead";

	public static final String COLUMN_PERCENTAGE_MEMORY_OVERHEAD = "Percentage_Memory_Overhead";

	public static final String COLUMN_PERCENTAGE_NETWORK_OVERHEAD = "Percentage_Network_Overhead";

	public static final String COLUMN_PERCETAGE_INTERNAL_DISK_OVERHEAD = "Percentage_Internal_Disk_Overhead";

	public static final String COLUMN_PERCETAGE_DISK_IO_OVERHEAD = "Percentage_Disk_IO_Overhead";


	/**
	 * Following constants & corresponding columns in CFG_VIRTUAL_MACHINE are used for LPAR - VIOS storage mapping
	 */
	public static final String COLUMN_SHARED_MODE = "SHARED_MODE";
	public static final String COLUMN_CAPPED_MODE = "CAPPED_MODE";
	public static final String COLUMN_OPERATING_SYSTEM_NAME = "OPERATING_SYSTEM_NAME";
	public static final String COLUMN_OPERATING_SYSTEM_VERSION = "OPERATING_SYSTEM_VERSION";

	/* VIOS storage and network virtualization columns */
	public static final String COLUMN_VIOS_STORAGE_NAME="VIOS_STORAGE_NAME";
	public static final String COLUMN_VIOS_NETWORK_NAME="VIOS_NETWORK_NAME";
	/**
	 * The _KEY aliases declared below hold exactly these two strings, so either constant of each
	 * pair names the same column.
	 */
	public static final String COLUMN_VIOS_STORAGE_MC_PK = "VIOS_STORAGE_VIRT_MC_PK";
	public static final String COLUMN_VIOS_NETWORK_MC_PK = "VIOS_NETWORK_VIRT_MC_PK";
	/* Aliases of the VIOS key columns */
	public static final String COLUMN_VIOS_STORAGE_KEY = "VIOS_STORAGE_VIRT_MC_PK";
	public static final String COLUMN_VIOS_NETWORK_KEY = "VIOS_NETWORK_VIRT_MC_PK";

	/*
	 * DMStore IDMSchema Constants required for utilization plot
	 */
	public static final String COLUMN_READ_OPS="READ_OPS";
	/**
	 * Here the strings differ from the constant names: READ_OPS_SIZE holds READ_SIZE and
	 * WRITE_OPS_SIZE holds WRITE_SIZE, while NET_OPS_SIZE keeps its full name.
	 */
	public static final String COLUMN_READ_OPS_SIZE="READ_SIZE";
	public static final String COLUMN_WRITE_OPS="WRITE_OPS";
	public static final String COLUMN_WRITE_OPS_SIZE="WRITE_SIZE";
	public static final String COLUMN_NET_OPS="NET_OPS";
	public static final String COLUMN_NET_OPS_SIZE="NET_OPS_SIZE";

}
