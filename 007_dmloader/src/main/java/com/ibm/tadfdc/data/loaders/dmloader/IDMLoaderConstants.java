/*
 * Shared constants for the loader: its name and config file, query parameter names, source names
 * and labels, dataset identifiers, attribute keys, enumeration values, entity types and load
 * options. Dataset identifiers are joined to DATASET_TYPE_METRICGROUP with "." to form the dataset
 * names passed to the load unit, and attribute keys are the map keys read from each returned row.
 * Many attribute keys repeat the same string across datasets, so a key means something only
 * together with its dataset.
 */
package com.ibm.tadfdc.data.loaders.dmloader;

/**
 * Static final fields for the DM Loader<br>
 *
 *
 */

public interface IDMLoaderConstants
{
	/**
	 * DM Loader Name
	 */
	public static final String LOADER_NAME_DMLOADER = "DMLoader";

	/**
	 * DM Loader Cfg
	 */
	public static final String LOADER_CFG_DMLOADER = "dmloader.cfg";

	/**
	 * TEPS default REST port 1920
	 */
	public static final long TEPS_DEFAULT_PORT = 1920;

	/*
	 * TEPS Attribute Keys specific to the agent
	 */

    /** EIF port */
    public static final String TEPS_CONFIG_PARAM_EIF_PORT = "EIF_PORT";

    /** Default EIF port */
    public static final long TEPS_DEFAULT_EIF_PORT = 5429;




	/**
	 * Holds the same text as ENUM_UNAVAILABLE_INT_VALUE; the two constants are separate and
	 * changing one does not change the other.
	 */
	public static final String TEPS_NA = "-1";

	/**
	 * DataExport web service URL criteria parameter Properties
	 */
	public static final String PARAM_PROPERTIES = "properties";

	/** Properties "all" */
	public static final String PROPERTIES_ALL = "all";

	/** DataExport web service URL criteria parameter Source Token */
	public static final String PARAM_SOURCE_TOKEN = "param_SourceToken";

	/**
	 * VMware VI Agent Name
	 */
	public static final String AGENT_NAME_VMWARE_VI = "*VMWARE_VI_AGENT";

	/**
	 * VMware VI Agent Label
	 */
	public static final String AGENT_LABEL_VMWARE_VI = "VMware VI Agent";
	
	/**
	 * VMware VI Agent Subnode Name
	 */
	public static final String AGENT_SUBNODE_NAME_VMWARE_VI = "*VMWARE_VI";


	/**
	 * VMware VI Agent Subnode Label
	 */
	public static final String AGENT_SUBNODE_LABEL_VMWARE_VI = "VMware VI";


	/**
	 * Prefix of the dataset names; DMLoader builds "MetricGroup.KVMSERVERG" from it and
	 * DATASET_SERVER_DETAILS.
	 */
	public static final String DATASET_TYPE_METRICGROUP = "MetricGroup";

	// Server Details Dataset
	public static final String DATASET_SERVER_DETAILS = "KVMSERVERG";

	// Virtual Machines Dataset
	public static final String DATASET_VIRTUAL_MACHINES = "KVMVM_GEN";

	// Data Stores Dataset
	public static final String DATASET_DATA_STORE = "KVMDSTORES";

	// VM NIC Dataset
	public static final String DATASET_VM_NIC = "KVMVM_NET";

	// PS NIC Dataset
	public static final String DATASET_PS_NIC = "KVMSERVERN";

	// PS HBA Dataset
	public static final String DATASET_PS_HBA = "KVMSRVHBAS";

	// PS Disks Dataset
	public static final String DATASET_PS_DISKS = "KVMSERVERD";

	// PS Data Stores Dataset
	public static final String DATASET_PS_DS = "KVMSERVRDS";

	// VM Data Store Dataset
	public static final String DATASET_VM_DS = "KVMSVMDSUT";

	/** Label of the HMC data source of the Power managed systems. */
	public static final String AGENT_LABEL_HMC = "HMC";

	// Managed Systems Dataset (HMC)
	public static final String DATASET_MANAGED_SYSTEMS = "KPHSERVER";

	// Partitions Dataset (HMC)
	public static final String DATASET_LPARS = "KPHLPAR";

	// ORIGINNODE Attribute Key
	public static final String ATTRIBUTE_KEY_ORIGINNODE = "ORIGINNODE";

	// Server Details Attributes


    //PS - Table
    public static final String ATTRIBUTE_KEY_SERVER_HOSTNAME    = "SH";
	/**
	 * Server-details row keys; like ATTRIBUTE_KEY_SERVER_HOSTNAME ("SH"), they must match the
	 * property names the data source returns, or map lookups yield null.
	 */
	public static final String ATTRIBUTE_KEY_PRODUCT = "PRODUCT";
	public static final String ATTRIBUTE_KEY_VERSION = "VERSION";
	public static final String ATTRIBUTE_KEY_NUMBER_VMS = "NUMBER_VMS";

	/**
	 * Short keys such as "PC" are the source's own property names and are not derived from the
	 * constant names.
	 */
	public static final String ATTRIBUTE_KEY_PHYSICAL_CPUS = "PC";
	public static final String ATTRIBUTE_KEY_NUMBER_NICS = "NICS";

	public static final String ATTRIBUTE_KEY_PHYSICAL_MEMORY = "PM";
	/**
	 * "UUID" is also ATTRIBUTE_KEY_VM_UUID, so server and virtual-machine rows use the same key.
	 */
	public static final String ATTRIBUTE_KEY_UUID = "UUID";
	/**
	 * "DATACENTER" is shared by the server, virtual-machine and data-store keys.
	 */
	public static final String ATTRIBUTE_KEY_DATA_CENTER = "DATACENTER";

	public static final String ATTRIBUTE_KEY_TOTAL_CPU = "TCM";
	/**
	 * Same string as ATTRIBUTE_KEY_VM_CLUSTER.
	 */
	public static final String ATTRIBUTE_KEY_CLUSTER = "CLUSTER";
    public static final String ATTRIBUTE_KEY_FQDN = "FQN";
 	/**
 	 * "PF" is also ATTRIBUTE_KEY_DS_PCTG_FREE; only the dataset tells the two apart.
 	 */
 	public static final String ATTRIBUTE_KEY_PROCESSOR_FAMILY = "PF";
	public static final String ATTRIBUTE_KEY_SYSTEM_VENDOR = "SV";
	public static final String ATTRIBUTE_KEY_SYSTEM_MODEL = "SM";
	public static final String ATTRIBUTE_KEY_BIOS_DATE = "BIOS_DATE";
	public static final String ATTRIBUTE_KEY_HYPERTHREADING_ENABLED = "HE";

	// Virtual Machines Dataset
	public static final String ATTRIBUTE_KEY_VM_VM_NAME = "VM_NAME";
	/**
	 * "VSN" is reused by ATTRIBUTE_KEY_VM_NIC_VM_ESX_NAME in the VM NIC dataset.
	 */
	public static final String ATTRIBUTE_KEY_VM_ESX_NAME = "VSN";
	public static final String ATTRIBUTE_KEY_VM_GUEST_OS_NAME = "GN";
	public static final String ATTRIBUTE_KEY_VM_IP_ADDRESS = "IP_ADDRESS";
	public static final String ATTRIBUTE_KEY_VM_HOST_NAME = "HOSTNAME";
	public static final String ATTRIBUTE_KEY_VM_NUM_CPUS = "NUM_CPUS";

	/**
	 * "MS" and "MS0" differ by one character and name different attributes, so keep them distinct
	 * when editing.
	 */
	public static final String ATTRIBUTE_KEY_VM_MEMORY_SIZE = "MS";
	public static final String ATTRIBUTE_KEY_VM_MEMORY_LIMIT = "ML";
	public static final String ATTRIBUTE_KEY_VM_CPUS_SHARES = "CPU_SHARES";

	public static final String ATTRIBUTE_KEY_VM_MEMORY_SHARES = "MS0";
	/**
	 * Same text as ATTRIBUTE_KEY_UUID; DMLoader requests "UUID" together with "SH" from server
	 * details.
	 */
	public static final String ATTRIBUTE_KEY_VM_UUID = "UUID";
	public static final String ATTRIBUTE_KEY_VM_DATA_CENTER = "DATACENTER";
	public static final String ATTRIBUTE_KEY_VM_CLUSTER = "CLUSTER";

	/**
	 * Reservation and limit keys for virtual machines; "CPU_LIMIT" is spelled out while memory
	 * uses "ML".
	 */
	public static final String ATTRIBUTE_KEY_VM_CPU_RESERVATION = "CR";
	public static final String ATTRIBUTE_KEY_VM_MEMORY_RESERVATION = "MR";
	public static final String ATTRIBUTE_KEY_VM_CPU_LIMIT = "CPU_LIMIT";
	public static final String ATTRIBUTE_KEY_VM_TEMPLATE = "TEMPLATE";


	// Managed Systems Dataset; SERVER_NAME also names the system of a partition
	public static final String ATTRIBUTE_KEY_MANAGED_SYSTEM_NAME = "SERVER_NAME";
	/**
	 * Same string as AGENT_LABEL_HMC, but this one is a row key in the managed-systems dataset.
	 */
	public static final String ATTRIBUTE_KEY_MS_HMC = "HMC";
	/**
	 * Managed-system row keys; the partitions dataset reuses ATTRIBUTE_KEY_MANAGED_SYSTEM_NAME to
	 * name a partition's system.
	 */
	public static final String ATTRIBUTE_KEY_MS_TYPE_MODEL = "TYPE_MODEL";
	public static final String ATTRIBUTE_KEY_MS_SERIAL = "SERIAL_NUM";
	public static final String ATTRIBUTE_KEY_MS_PROC_TYPE = "PROC_TYPE";
	public static final String ATTRIBUTE_KEY_MS_PROC_SPEED = "PROC_MHZ";
	public static final String ATTRIBUTE_KEY_MS_INSTALLED_PROCS = "INSTALLED_PROCS";
	public static final String ATTRIBUTE_KEY_MS_ACTIVE_PROCS = "ACTIVE_PROCS";
	public static final String ATTRIBUTE_KEY_MS_INSTALLED_MEM = "INSTALLED_MEM";

	// Partitions Dataset
	public static final String ATTRIBUTE_KEY_LPAR_NAME = "LPAR_NAME";
	/**
	 * Partition row keys; the min, desired and max fields come in matching sets for processing
	 * units and memory.
	 */
	public static final String ATTRIBUTE_KEY_LPAR_ID = "LPAR_ID";
	public static final String ATTRIBUTE_KEY_LPAR_OS_NAME = "OS_NAME";
	public static final String ATTRIBUTE_KEY_LPAR_OS_VERSION = "OS_VERSION";
	public static final String ATTRIBUTE_KEY_LPAR_PROC_MODE = "PROC_MODE";
	public static final String ATTRIBUTE_KEY_LPAR_SHARING_MODE = "SHARING_MODE";
	public static final String ATTRIBUTE_KEY_LPAR_MIN_PROC_UNITS = "MIN_PROC_UNITS";
	public static final String ATTRIBUTE_KEY_LPAR_DESIRED_PROC_UNITS = "DESIRED_PROC_UNITS";
	public static final String ATTRIBUTE_KEY_LPAR_MAX_PROC_UNITS = "MAX_PROC_UNITS";
	public static final String ATTRIBUTE_KEY_LPAR_DESIRED_PROCS = "DESIRED_PROCS";
	public static final String ATTRIBUTE_KEY_LPAR_MIN_MEM = "MIN_MEM";
	public static final String ATTRIBUTE_KEY_LPAR_DESIRED_MEM = "DESIRED_MEM";
	public static final String ATTRIBUTE_KEY_LPAR_MAX_MEM = "MAX_MEM";

	// Data Stores Dataset
	public static final String ATTRIBUTE_KEY_DS_NAME = "NAME";
	/**
	 * Data-store row keys read from rows of DATASET_DATA_STORE.
	 */
	public static final String ATTRIBUTE_KEY_DS_DATA_CENTER = "DATACENTER";
	public static final String ATTRIBUTE_KEY_DS_TYPE = "TYPE";
	public static final String ATTRIBUTE_KEY_DS_ACCESSIBLE = "ACCESSIBLE";

	public static final String ATTRIBUTE_KEY_DS_REMOTE_HOST_ADDRESS = "RHA";
	public static final String ATTRIBUTE_KEY_DS_REMOTE_PATH = "RP";
	public static final String ATTRIBUTE_KEY_DS_URL = "URL";

	public static final String ATTRIBUTE_KEY_DS_CAPACITY = "CAPACITY";
	public static final String ATTRIBUTE_KEY_DS_USED_SPACE = "USED_SPACE";
	public static final String ATTRIBUTE_KEY_DS_FREE_SPACE = "FREE_SPACE";
	/**
	 * "PU" and "PF" are the used and free percentage keys; "PF" collides with
	 * ATTRIBUTE_KEY_PROCESSOR_FAMILY.
	 */
	public static final String ATTRIBUTE_KEY_DS_PCTG_USED = "PU";
	public static final String ATTRIBUTE_KEY_DS_PCTG_FREE = "PF";



	// VM NIC Dataset
	public static final String ATTRIBUTE_KEY_VM_NIC_VM_NAME = "VM_NAME";
	/**
	 * VM NIC rows share "VM_NAME" and "VSN" with the virtual-machine dataset.
	 */
	public static final String ATTRIBUTE_KEY_VM_NIC_VM_ESX_NAME = "VSN";
	public static final String ATTRIBUTE_KEY_VM_NIC_DESCRIPTION = "D";
	public static final String ATTRIBUTE_KEY_VM_NIC_VM_HOST_NAME = "VH";

	// PS NIC Dataset
	public static final String ATTRIBUTE_KEY_PS_NIC_SERVER_HOSTNAME = "SH";
	/**
	 * PS NIC rows are tied to their server by "SH", the key DMLoader deduplicates on.
	 */
	public static final String ATTRIBUTE_KEY_PS_NIC_NAME = "NIC_NAME";
	public static final String ATTRIBUTE_KEY_PS_NIC_LINK_SPEED = "LINK_SPEED";

	// PS HBA Dataset
	public static final String ATTRIBUTE_KEY_HBA_SERVER_HOSTNAME = "SH";
	/**
	 * HBA rows also use "SH" for the owning server.
	 */
	public static final String ATTRIBUTE_KEY_HBA_DEVICE = "DEVICE";
	public static final String ATTRIBUTE_KEY_HBA_MODEL = "MODEL";
	public static final String ATTRIBUTE_KEY_HBA_SPEED = "SPEED";

	// PS Disks Dataset
	public static final String ATTRIBUTE_KEY_PS_DISK_SERVER_HOSTNAME = "SH";
	public static final String ATTRIBUTE_KEY_PS_DISK_NAME = "DISK_NAME";
	/**
	 * "BD" ties a server disk row to a data store.
	 */
	public static final String ATTRIBUTE_KEY_PS_DISK_DATA_STORE = "BD";

	// PS Data Stores Dataset
	public static final String ATTRIBUTE_KEY_PS_DS_SERVER_HOST_NAME = "SH";
	/**
	 * "NAME" is also the data-store name key in DATASET_DATA_STORE and DATASET_VM_DS.
	 */
	public static final String ATTRIBUTE_KEY_PS_DS_DS_NAME = "NAME";

	// VM Data Store Dataset
	public static final String ATTRIBUTE_KEY_VM_DS_DS_NAME = "NAME";
	/**
	 * Links a data-store utilization row to its virtual machine.
	 */
	public static final String ATTRIBUTE_KEY_VM_DS_VM = "VM";

	// Enumeration Values

	public static final String ENUM_YES = "Yes";
	/**
	 * Yes/No labels come in pairs with stored values: ENUM_YES maps to "1" and ENUM_NO maps to
	 * "0".
	 */
	public static final String ENUM_YES_VALUE = "1";
	public static final String ENUM_NO = "No";
	public static final String ENUM_NO_VALUE = "0";
	public static final String ENUM_UNAVAILABLE = "Unavailable";
	public static final String ENUM_NOT_APPLICABLE = "Not_applicable";
	/**
	 * Spelled with a space, unlike ENUM_NOT_APPLICABLE, which uses an underscore; the two strings
	 * do not compare equal.
	 */
	public static final String ENUM_NOT_SPACE_APPLICABLE = "Not applicable";
	public static final String ENUM_UNAVAILABLE_CHAR_VALUE = "";
	/**
	 * The same text as TEPS_NA, kept as a separate constant.
	 */
	public static final String ENUM_UNAVAILABLE_INT_VALUE = "-1";





	/**
	 * DMLoader.getAllEntities compares against the literal "PHYSICAL_SERVER", so this value must
	 * stay equal to it.
	 */
	public static final String ENTITY_PHYSICAL_SERVER = "PHYSICAL_SERVER";

	/** Entity type of the Power managed systems. */
	public static final String ENTITY_MANAGED_SYSTEM = "MANAGED_SYSTEM";

	/** Setting of the entity type a load that names none loads (default: the VMware servers). */
	public static final String LOADER_CFG_ENTITY_TYPE = LOADER_NAME_DMLOADER + ".ENTITY_TYPE";


    public static final String PARAM_CONDITION = "condition";
    public static final String LOAD_TYPE_INCREMENTAL_AND_ITERATIVE = "IncrementalAndIterative";
    /**
     * These strings equal Boolean.toString output, so a cleanup flag passed as text can be
     * compared with them directly.
     */
    public static final String CLEAN_UP_TRUE = "true";
    public static final String CLEAN_UP_FALSE = "false";
}
