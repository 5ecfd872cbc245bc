package com.ibm.tadfdc.data.loaders.common;

/**
 * Table and column names of the datamart schema.
 */
public interface IDMSchema
{
    /**
     * The name of the Data Source that the Data Mart uses for discovered systems.
     */
    public static final String DM_DATA_SOURCE_DISC = "Discovery";
    
    /**
     *  The name of the default DM Data Center.
     */
    public static final String DM_DATA_CENTER_NAME_DEFUALT = "Default";
    
    /**
     * The name of the Data Source that the Data Mart uses for knowledge base data.
     */
    public static final String DM_DATA_SOURCE_KB = "Knowledge Base";
    
    /** Host name place holder. */
    public static final String DM_HOST_NAME_PLACE_HOLDER = "DUMMY_PHYSICAL_SERVER";
    
    /** Table name for physical servers. */
    public static final String DM_TABLE_PHYSICAL_SERVER = "CFG_PHYSICAL_SERVER";
    
    /** PK of a physical server. */
    public static final String DM_KEY_PHYSICAL_SERVER = "PHYSICAL_SERVER_PK";
    
    /** Host name of a server. */
    public static final String DM_COLUMN_HOST_NAME = "HOST_NAME";
    
    /** Update flag. */
    public static final String DM_COLUMN_UPDATE_FLAG = "UPDATE_FLAG";
    
    /** Table name for Virtual Machine, which is hosted on a server. */
    public static final String DM_TABLE_VM = "CFG_VIRTUAL_MACHINE";
    
    /** Table name for networks. */
    public static final String DM_TABLE_NETWORK = "CFG_NETWORK";
    
    /** Table name for enclosures, which includes one or more servers. */
    public static final String DM_TABLE_ENCLOSURE = "CFG_ENCLOSURE";
    
    /** Table name for Host Bus Adapter. */
    public static final String DM_TABLE_HBA = "CFG_HBA";
    
    /** Table name for IP interfaces. */
    public static final String DM_TABLE_IP_INTERFACE = "CFG_IP_INTERFACE";
    
    /** Table name for OS, which is running on a server or VM. */
    public static final String DM_TABLE_OS = "CFG_OPERATING_SYSTEM";
    
    /** Table name for software. */
    public static final String DM_TABLE_SOFTWARE = "CFG_SOFTWARE";
    
    /** Table name for NICs. */
    public static final String DM_TABLE_NIC = "CFG_NIC";
    
    /** Table name for data stores. */
    public static final String DM_TABLE_DATA_STORE = "CFG_DATA_STORE";
    
    /** Mapping between data store and physical server. */    
    public static final String DM_TABLE_DATA_STORE_TO_PHYSICAL_SERVER_MAP = "CFG_DATA_STORE_TO_PHYSICAL_SERVER_MAP";   
   
    /** Mapping between data store and VM. */    
    public static final String DM_TABLE_DATA_STORE_TO_VM_MAP = "CFG_DATA_STORE_TO_VIRTUAL_MACHINE_MAP";
    
    /**
     * Table name for storage volumes.
     */
    public static final String DM_TABLE_STORAGE_VOLUME = "CFG_STORAGE_VOLUME";
    
    /**
     * Mapping table between data stores and storage volumes, in the same CFG_..._MAP form as the
     * other data store maps.
     */
    public static final String DM_TABLE_DATA_STORE_TO_STORAGE_VOLUME_MAP = "CFG_DATA_STORE_TO_STORAGE_VOLUME_MAP";   
    
    /**
     * The tag mapping tables use the ANL_ prefix, unlike the CFG_ configuration tables above.
     */
    public static final String DM_TABLE_ANL_SERVER_TAG_MAP = "ANL_SERVER_TAG_MAP";
    public static final String DM_TABLE_ANL_VM_TAG_MAP = "ANL_VIRTUAL_MACHINE_TAG_MAP";
    

    /**
     * Column for the display name.
     */
    public static final String DM_COLUMN_DISPLAY_NAME = "DISPLAY_NAME";

	/**
	 * Column for the data center name.
	 */
	public static final String DM_COLUMN_DATA_CENTER_NAME = "DATA_CENTER_NAME";

	public static final String DM_COLUMN_GUID = "GUID";
	
	public static final String DM_COLUMN_FQDN = "FQDN";
	
	/**
	 * Installed core count; DM_COLUMN_CPU_CORES_ENABLED holds the separate enabled count.
	 */
	public static final String DM_COLUMN_CPU_CORES_INSTALLED = "CPU_CORES_INSTALLED";
	
	public static final String DM_COLUMN_MEMORY_LIMIT = "MEMORY_LIMIT";
	
    public static final String DM_COLUMN_MANUFACTURER = "MANUFACTURER";
	
    public static final String DM_COLUMN_SERIAL_NUMBER = "SERIAL_NUMBER";

    public static final String DM_COLUMN_SIGNATURE = "SIGNATURE";
    
    public static final String DM_COLUMN_ARCHITECTURE = "ARCHITECTURE";
    
    public static final String DM_COLUMN_SYSTEM_SHORT_NAME = "SYSTEM_SHORT_NAME";
    
    public static final String DM_COLUMN_MANAGED_SYSTEM_NAME = "MANAGED_SYSTEM_NAME";

    public static final String DM_COLUMN_MAX_POWER = "MAX_POWER";
    
    /**
     * The value is TIMEZONE without an underscore, although the constant is named TIME_ZONE.
     */
    public static final String DM_COLUMN_TIME_ZONE = "TIMEZONE";
    
    public static final String DM_COLUMN_HYPER_THREADING_CAPABLE = "HYPER_THREADING_CAPABLE";
    
    public static final String DM_COLUMN_HYPER_THREADING_ENABLED = "HYPER_THREADING_ENABLED";
    
    public static final String DM_COLUMN_IS_VIRTUALIZED = "IS_VIRTUALIZED";
    
    public static final String DM_COLUMN_BIOS_DATE = "BIOS_DATE";
    
    public static final String DM_COLUMN_DATA_SOURCE = "DATA_SOURCE";
    
    public static final String DM_COLUMN_LAST_EDIT_TIMESTAMP = "LAST_EDIT_TIMESTAMP";
    
    public static final String DM_COLUMN_ENCLOSURE_PK = "ENCLOSURE_PK";
    
    public static final String DM_COLUMN_MATCHED_SERVER_CATALOG_PK = "MATCHED_SERVER_CATALOG_PK";
    
    public static final String DM_COLUMN_SERVER_POOL_NAME = "SERVER_POOL_NAME";
    
    public static final String DM_COLUMN_CPU_SPEED = "CPU_SPEED";
    
    public static final String DM_COLUMN_CPU_CORES_ENABLED = "CPU_CORES_ENABLED";
    
    /**
     * Separate from MEMORY_LIMIT and MEMORY_SIZE; each constant names its own column.
     */
    public static final String DM_COLUMN_MEMORY_INSTALLED = "MEMORY_INSTALLED";
    
    public static final String DM_COLUMN_HYPERVISOR_TYPE = "HYPERVISOR_TYPE";
    
    public static final String DM_COLUMN_HYPERVISOR_VERSION = "HYPERVISOR_VERSION";
    
    public static final String DM_COLUMN_NUMBER_OF_NICS = "NUMBER_OF_NICS";
    
    /**
     * The value is NUMBER_OF_VMS; the constant name drops "OF".
     */
    public static final String DM_COLUMN_NUMBER_VMS = "NUMBER_OF_VMS";
    
    /******* ENCLOSURE AND HMC ************/
    
    public static final String DM_COLUMN_ORIGIN_NODE = "ORIGIN_NODE";
    
    /**
     * The value is HMC_HOST_NAME, with an underscore the constant name lacks.
     */
    public static final String DM_COLUMN_HMC_HOSTNAME = "HMC_HOST_NAME";
    
    /**
     * VMID is a different column from the VIRTUAL_MACHINE_PK key in DM_KEY_VM.
     */
    public static final String DM_COLUMN_VM_ID = "VMID";
    
    public static final String DM_COLUMN_VM_POOL_NAME = "VM_POOL_NAME";
    
    public static final String DM_COLUMN_IP_ADDRESS = "IP_ADDRESS";
    
    public static final String DM_COLUMN_NUM_CPUS = "NUM_CPUS";
    
    public static final String DM_COLUMN_CPU_ALLOCATED = "CPU_ALLOCATED";
    
    public static final String DM_COLUMN_CPU_UNALLOCATED = "CPU_UNALLOCATED";
    
    /**
     * The percentage columns sit beside the absolute CPU_ALLOCATED and CPU_UNALLOCATED columns
     * rather than replacing them.
     */
    public static final String DM_COLUMN_CPU_ALLOCATED_PCT = "CPU_ALLOCATED_PCT";
    
    public static final String DM_COLUMN_CPU_UNALLOCATED_PCT = "CPU_UNALLOCATED_PCT";
    
    public static final String DM_COLUMN_CPU_SHARED_POOL_SIZE = "CPU_SHARED_POOL_SIZE";
    
    /**
     * The MB suffix is part of the column name; the allocated and unallocated memory columns are
     * the only memory columns here that carry a unit in their name.
     */
    public static final String DM_COLUMN_MEMORY_ALLOCATED_MB = "MEMORY_ALLOCATED_MB";
    
    public static final String DM_COLUMN_MEMORY_UNALLOCATED_MB = "MEMORY_UNALLOCATED_MB";
    
    public static final String DM_COLUMN_MEMORY_ALLOCATED_PCT = "MEMORY_ALLOCATED_PCT";
    
    public static final String DM_COLUMN_MEMORY_UNALLOCATED_PCT = "MEMORY_UNALLOCATED_PCT";
    
    public static final String DM_COLUMN_MACHINE_ID = "MACHINE_ID";
    
    /**
     * The _UNITS columns are separate from CPU_ALLOCATED, CPU_UNALLOCATED and
     * CPU_SHARED_POOL_SIZE.
     */
    public static final String DM_COLUMN_CPU_UNITS_ALLOCATED = "CPU_UNITS_ALLOCATED";
    
    public static final String DM_COLUMN_CPU_UNITS_UNALLOCATED = "CPU_UNITS_UNALLOCATED";

    public static final String DM_COLUMN_CPU_SHARED_POOL_SIZE_UNITS = "CPU_SHARED_POOL_SIZE_UNITS";

    public static final String DM_COLUMN_SHARED_PROCESSOR_POOLS = "SHARED_PROCESSOR_POOLS";
    
    public static final String DM_COLUMN_SHARED_PHYSB = "SHARED_PHYSB";
    
    public static final String DM_COLUMN_DEDICATED_PHYSB = "DEDICATED_PHYSB";
    
    public static final String DM_COLUMN_NUM_DEDICATED_MEM_LPARS = "NUM_DEDICATED_MEM_LPARS";
    
    public static final String DM_COLUMN_NUM_SHARED_MEM_LPARS = "NUM_SHARED_MEM_LPARS";
    
    public static final String DM_COLUMN_NUM_AMS_POOLS = "NUM_AMS_POOLS";
    
    /** TEPS Columns */
    
    public static final String DM_COLUMN_DIRECTOR_SERVER = "DIRECTOR_SERVER";
    
    /**
     * TEPS column for the director port, paired with DIRECTOR_SERVER above.
     */
    public static final String DM_COLUMN_DIRECTOR_PORT = "DIRECTOR_PORT";
    
    /**
     * TEPS flag column for using TEPS credentials.
     */
    public static final String DM_COLUMN_USE_TEPS_CREDENTIALS = "USE_TEPS_CREDENTIALS";
    
    /** min_number_Cpu */
    public static final String DM_COLUMN_CPU_MIN ="CPU_MIN";
    
    /** Max_number_Cpu */
    public static final String DM_COLUMN_CPU_MAX = "CPU_MAX";
    
    /** desired_number_cpu */
    public static final String DM_COLUMN_CPU_DESIRED ="CPU_DESIRED";

    /** desired_ram total memory */
    public static final String DM_COLUMN_MEMORY_SIZE ="MEMORY_SIZE";

    /** min_ram - minimum memory */
    public static final String DM_COLUMN_MEMORY_MIN ="MEMORY_MIN";

    /** max_ram - maximum memory */
    public static final String DM_COLUMN_MEMORY_MAX ="MEMORY_MAX";
    
    /** max number of physical CPUs */
    public static final String DM_COLUMN_MAX_PHYS_CPUS ="MAX_PHYS_CPUS";
    
    /** max number of virtual CPUs */
    public static final String DM_COLUMN_MAX_VIRT_CPUS ="MAX_VIRT_CPUS";

    /** desired ram */
    public static final String DM_COLUMN_MEMORY_DESIRED ="MEMORY_DESIRED";

    
    /** VM name */
    public static final String DM_COLUMN_VM_NAME = "VM_NAME";
    
    /**
     * Full operating system name column; DM_COLUMN_OS holds the separate, shorter column name OS.
     */
    public static final String DM_COLUMN_OS_NAME = "OPERATING_SYSTEM_NAME";
    
    public static final String DM_COLUMN_OS_VERSION = "OPERATING_SYSTEM_VERSION";

    
    /** VM Key. */
    public static final String DM_KEY_VM = "VIRTUAL_MACHINE_PK";
    
    /** Mapping between VM and phy store. */
    public static final String DM_COLUMN_VIOS_STORAGE_VIRT_MC_PK = "VIOS_STORAGE_VIRT_MC_PK";
    

    /** Mapping between VM and phy network. */
    public static final String DM_COLUMN_VIOS_NETWORK_VIRT_MC_PK = "VIOS_NETWORK_VIRT_MC_PK";
    

    /**Storage assigned*/
    public static final String DM_COLUMN_STORAGE_ASSIGNED="STORAGE_ASSIGNED";
    
    /**Storage consumed*/
    public static final String DM_COLUMN_STORAGE_CONSUMED="STORAGE_CONSUMED";
    
    /** Storage Device Type */
    public static final String DM_COLUMN_TYPE = "TYPE";
    
    /**  the url on Storage*/
    public static final String DM_COLUMN_URL = "URL";
    
    /**  the flag on Storage*/
    public static final String DM_COLUMN_IS_ACCESSIBLE = "IS_ACCESSIBLE";

    /**  the amount of capacity on Storage*/
    public static final String DM_COLUMN_CAPACITY = "CAPACITY";
    
	/**  Allocated capacity*/
    public static final String DM_COLUMN_USED_CAPACITY = "USED_CAPACITY";
    
	/**  Unallocated capacity*/
    public static final String DM_COLUMN_FREE_CAPACITY = "FREE_CAPACITY";
    
	/**  Used percentage */
    public static final String DM_COLUMN_USED_PCT = "USED_PERCENTAGE";
    
	/**  Unused percentage */
    public static final String DM_COLUMN_FREE_PCT = "FREE_PERCENTAGE";
    
	/**  Network Device SERVER AND URI*/
    public static final String DM_COLUMN_REMOTE_SERVER_NAME = "REMOTE_SERVER_NAME";
    /**
     * URI column paired with REMOTE_SERVER_NAME; the comment above covers both.
     */
    public static final String DM_COLUMN_REMOTE_DEVICE_URI = "REMOTE_DEVICE_URI";
    
    
    /** PK of a data store. */
    public static final String DM_KEY_DATASTORE = "DATA_STORE_PK";
    

    /** Name of attribute, table, etc. */
    public static final String DM_COLUMN_NAME = "NAME";
    
    /** Speed of NIC, HBA, etc. */
    public static final String DM_COLUMN_SPEED = "SPEED";
    
    /**
     * Primary-key column name for NICs, following the _PK pattern of DM_KEY_PHYSICAL_SERVER.
     */
    public static final String DM_KEY_NIC = "NIC_PK";
    
    /** Model of HBA. */
    public static final String DM_COLUMN_MODEL = "MODEL";
    
    /**
     * Primary-key column name for HBAs, in the same _PK form.
     */
    public static final String DM_KEY_HBA = "HBA_PK";
    
    /**
     * The value ends in _KEY rather than _PK; names are matched exactly as spelled here.
     */
    public static final String DM_KEY_STORAGE_VOLUME = "STORAGE_VOLUME_KEY";
    
    /** Vendor of HBA. */
    public static final String DM_COLUMN_VENDOR = "VENDOR";
    
    public static final String DM_COLUMN_SERVER_DESCRIPTION = "SERVER_DESCRIPTION";
    
    public static final String DM_COLUMN_FAMILY = "FAMILY";
    
    public static final String DM_COLUMN_PROCESSOR = "PROCESSOR";
    
    /**
     * Speed in MHz per the column name; DM_COLUMN_CPU_SPEED names a different column, CPU_SPEED.
     */
    public static final String DM_COLUMN_PROCESSOR_SPEED_MHZ = "PROCESSOR_SPEED_MHZ";
    
    public static final String DM_COLUMN_PROCESSOR_CHIPS = "PROCESSOR_CHIPS";
    
    public static final String DM_COLUMN_PROCESSOR_CORES = "PROCESSOR_CORES";
    
    /**
     * Benchmark capacity; the OLTP variant below is a separate column.
     */
    public static final String DM_COLUMN_CPU_BENCHMARK_CAPACITY = "CPU_BENCHMARK_CAPACITY";
    
    public static final String DM_COLUMN_CPU_OLTP_BENCHMARK_CAPACITY = "CPU_OLTP_BENCHMARK_CAPACITY";
    
    /**
     * Column OS, distinct from OPERATING_SYSTEM_NAME in DM_COLUMN_OS_NAME.
     */
    public static final String DM_COLUMN_OS = "OS";
    
    public static final String DM_COLUMN_DATE = "DATE";
    
    public static final String DM_COLUMN_UVALUES = "UVALUES";
    
    /**
     * The dimension columns carry their unit in the name: millimetres here and in WIDTH_MM and
     * DEPTH_MM.
     */
    public static final String DM_COLUMN_HEIGHT_MM = "HEIGHT_MM";
    
    public static final String DM_COLUMN_WIDTH_MM = "WIDTH_MM";
    
    public static final String DM_COLUMN_DEPTH_MM = "DEPTH_MM";
    
    /**
     * The heat and power columns carry BTU and WATTS in the name; DM_COLUMN_MAX_POWER is a
     * separate MAX_POWER column without a unit.
     */
    public static final String DM_COLUMN_MAX_HEAT_BTU = "MAX_HEAT_BTU";
    
    public static final String DM_COLUMN_MAX_POWER_WATTS = "MAX_POWER_WATTS";
    
    public static final String DM_COLUMN_NOTES = "NOTES";
    
    /**
     * Table names for user-defined and custom user-defined benchmarks.
     */
    public static final String DM_TABLE_USER_DEFINED_BENCHMARK = "USER_DEFINED_BENCHMARK";
    
    public static final String DM_TABLE_CUSTOM_USER_DEFINED_BENCHMARK = "CUSTOM_USER_DEFINED_BENCHMARK";
    
    /**
     * Same string as DM_TABLE_USER_DEFINED_BENCHMARK; the two constants are independent, so
     * renaming the table means changing both.
     */
    public static final String USER_DEFINED_BENCHMARK = "USER_DEFINED_BENCHMARK";
    
    public static final String USER_DEFINED_BENCHMARK_PK = "USER_DEFINED_BENCHMARK_PK";
    
    /**
     * Same string as DM_TABLE_CUSTOM_USER_DEFINED_BENCHMARK; the two must be changed together.
     */
    public static final String CUSTOM_USER_DEFINED_BENCHMARK = "CUSTOM_USER_DEFINED_BENCHMARK";

    /** Virtualization overhead table */
    public static final String KBS_VIRTUALIZATION_OVERHEAD = "KBS_VIRTUALIZATION_OVERHEAD";
    
    // LPAR overhead
	public static final String DM_COLUMN_CPU_ENTITLEMENT = "CPU_ENTITLEMENT";
	/**
	 * These LPAR columns continue the "LPAR overhead" group started above.
	 */
	public static final String DM_COLUMN_LPAR_NUMBER = "LPAR_NUMBER";
	public static final String DM_COLUMN_NUMBER_OF_PHYSICAL_CPUS = "NUMBER_OF_PHYSICAL_CPUS";
	public static final String DM_COLUMN_NUMBER_OF_VIRTUAL_CPUS = "NUMBER_OF_VIRTUAL_CPUS";
	public static final String DM_COLUMN_NUMBER_OF_LOGICAL_CPUS = "NUMBER_OF_LOGICAL_CPUS";
	/**
	 * ENTITLEMENT is a separate column from CPU_ENTITLEMENT above; the two constants are not
	 * aliases.
	 */
	public static final String DM_COLUMN_ENTITLEMENT = "ENTITLEMENT";
	public static final String DM_COLUMN_SHARED_MODE = "SHARED_MODE";
	public static final String DM_COLUMN_CAPPED_MODE = "CAPPED_MODE";
	public static final String DM_COLUMN_SMT_MODE = "SMT_MODE";
	public static final String DM_COLUMN_CAPACITY_WEIGHT = "CAPACITY_WEIGHT";
	public static final String DM_COLUMN_ENTITLEMENT_PCT = "ENTITLEMENT_PCT";
	
	/** Needed for storage LUN mapping. */
	public static final String DM_COLUMN_DATASTORE_TO_STORAGE_VOLUME_MAP_KEY = "DS_SV_MAP_PK";
	
	/** Key of the data store to physical server mapping. */
	public static final String DM_COLUMN_DATASTORE_TO_PHYSICAL_SERVER_MAP_KEY = "DS_PS_MAP_PK";
	
	/** Key of the data store to VM mapping. */
	public static final String DM_COLUMN_DATASTORE_TO_VIRTUAL_MACHINE_MAP_KEY = "DS_VM_MAP_PK";
	
	/** CPU Pool Table**/
	public static final String DM_TABLE_CFG_CPU_POOLS = "CFG_CPU_POOLS";
	
	/** CPU Pool Primary Key  */
	public static final String DM_KEY_CPU_POOL = "CPU_POOL_PK";
	
	/**  Defines the name of CPU Pool.  */
	public static final String DM_COLUMN_CPU_POOL_NAME = "POOL_NAME";
	
	/**  Identifies the CPU Pool. */
	public static final String DM_COLUMN_CPU_POOL_ID = "POOL_ID";
	
	/**  Specifies the available processing units that are still available in the Shared CPU Pool  */
	public static final String DM_COLUMN_AVAILABLE_CPU_UNITS_IN_POOL =  "AVAILABLE_CPU_UNITS_IN_POOL";
	
	/**  Specifies the total amount of entitled processor capacity available in CPU Pool. */
	public static final String DM_COLUMN_ENTITLED_POOL_CAPACITY = "ENTITLED_POOL_CAPACITY";

	/**  Identifies the processor units that are reserved for capped LPARs that are within the processor pool. */
	public static final String DM_COLUMN_RESERVE_SIZE = "RESERVE_SIZE";

	/**  Specifies the processor capacity available for active LPARs that belong to the shared processor pool.  */
	public static final String DM_COLUMN_MAXIMUM_POOL_CAPACITY = "MAXIMUM_POOL_CAPACITY";

	/** Specifies the total amount of entitled processor units that are assigned to active LPARs 	   */
	public static final String DM_COLUMN_CPU_UNITS_CONSUMED = "CPU_UNITS_CONSUMED";

	/**  Specifies the number of virtual processors that are assigned to active LPARs  */
	public static final String DM_COLUMN_NUMBER_OF_VCPUS = "NUMBER_OF_VCPUS";

	/**  Specifies the amount of borrowed processor units that active partitions are using from the shared processor pool */
	public static final String DM_COLUMN_BORROWED_CPU_UNITS_USED = "BORROWED_CPU_UNITS_USED";
	
	/**
	 * Spelled POOLID with no underscore, unlike DM_COLUMN_CPU_POOL_ID ("POOL_ID"); the two are
	 * different column names.
	 */
	public static final String DM_COLUMN_VM_POOLID = "POOLID";
}
