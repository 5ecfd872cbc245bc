package com.ibm.tadfdc.data.loaders.dmloader;

/**
 * Interface Schema contain the queries that returns the KVM object details and
 * its child object details.
 * 
 * 
 * This class is used to provide the constants of queries and there respective
 * attribute values.
 * 
 * 
 */

public interface IDMLoaderSchema {
	/*
	 * VMWare VI Manage Systems Item type LabelName
	 */
	public static final String MSL_VMWARE_VI = "*VMWARE_VI";

	/*
	 * KVM Agent SubNode Name
	 */
	public static final String MSL_VMWARE_VI_AGENT = "*VMWARE_VI_AGENT";

	/*
	 * KVM schema SERVERG query: Server Details
	 */
	public static final String Q_PHYSICAL_SERVERS = "zkvm.SERVERG_V7";

	/*
	 * KVM schema VM_GEN query: Virtual Machines Details
	 */
	public static final String Q_VIRTUAL_MACHINES = "zkvm.VM_GEN_V7";

	/**
	 * This holds the same virtual machine data as Q_VIRTUAL_MACHINES, with templates excluded.
	 */
	public static final String Q_VIRTUAL_MACHINES_NO_TMPL = "zkvm.Virtual_Machines_Not_Templates_V7";

	/*
	 * KVM schema DSTORES query: DataStore Details.
	 */
	public static final String Q_DATA_STORES = "zkvm.DSTORES_V7";

	/*
	 * KVM schema query: Server DataStore Details.
	 */
	public static final String Q_SERVER_DATA_STORES = "zkvm.SERVRDS_V7";

	/*
	 * KVM schema query: Server Disk Details.
	 */
	public static final String Q_SERVER_DISKS = "zkvm.SERVERD_V7";

	/*
	 * KVM schema query: Server HBAS Details.
	 */
	public static final String Q_SERVER_HBAS = "zkvm.SRVHBAS";

	/*
	 * KVM schema query: Server SAN Disk Details.
	 */
	public static final String Q_SERVER_SAN_DISKS = "zkvm.SRVRSAN_V7";

	/*
	 * KVM schema query: Server Network Details.
	 */
	public static final String Q_SERVER_NETWORK = "zkvm.SERVERN_V7";

	/*
	 * KVM schema query: Data Store Utilization Details.
	 */
	public static final String Q_VM_DATA_STORE_UTIL = "zkvm.VMDSUTL_V7";

	/*
	 * KVM schema query: Virtual Network Details.
	 */
	public static final String Q_VM_NETWORK = "zkvm.VM_NET_V7";

	// Attribute Location Fields
	public static final int PS_SERVER_HOSTNAME = 2;
	/**
	 * Attribute location fields are column positions within a query result row. They must follow
	 * the column order of the query they belong to, since reordering a query's columns shifts
	 * every later position.
	 */
	public static final int PS_PRODUCT = 5;
	public static final int PS_VERSION = 7;
	public static final int PS_NUMBER_VMS = 10;
	public static final int PS_PHYSICAL_CPUS = 12;
	public static final int PS_NUMBER_NICS = 13;
	public static final int PS_PHYSICAL_MEMORY = 14;
	public static final int PS_UUID = 18;
	public static final int PS_DATA_CENTER = 19;
	public static final int PS_TOTAL_CPU = 21;
	public static final int PS_CLUSTER = 22;
	public static final int PS_FQDN = 29;
	public static final int PS_PROCESSOR_FAMILY = 31;
	public static final int PS_SYSTEM_VENDOR = 32;
	public static final int PS_SYSTEM_MODEL = 33;
	public static final int PS_BIOS_DATE = 34;
	public static final int PS_HYPERTHREADING_ENABLED = 35;

	// Attribute Location Fields
	public static final int HBA_SERVER_HOSTNAME = 2; // Origin node
	/**
	 * The host name sits at position 2 in the HBA, NIC and disk rows, the same place as in the
	 * server rows.
	 */
	public static final int HBA_DEVICE = 4;
	public static final int HBA_MODEL = 6;

	// Attribute Location Fields
	public static final int PS_NIC_SERVER_HOSTNAME = 2; // Origin node
	public static final int PS_NIC_NAME = 3;
	public static final int PS_NIC_LINK_SPEED = 10;

	// Attribute Location Fields
	public static final int PS_DISK_SERVER_HOSTNAME = 2; // Origin node
	public static final int PS_DISK_NAME = 3;
	public static final int PS_DISK_DATA_STORE = 26;

	// Attribute Location Fields
	public static final int PS_SAN_DISK_NAME = 2;
	/**
	 * The SAN disk positions have no matching attribute keys in IDMLoaderConstants.
	 */
	public static final int PS_SAN_DATA_STORE = 3;

	// Attribute Location Fields
	public static final int VM_VM_NAME = 2;
	public static final int VM_ESX_NAME = 3;
	public static final int VM_GUEST_OS_NAME = 7;
	public static final int VM_IP_ADDRESS = 9;
	public static final int VM_HOST_NAME = 10;
	public static final int VM_NUM_CPUS = 11; 
	public static final int VM_MEMORY_SIZE = 13; 
	public static final int VM_MEMORY_LIMIT = 14;
	public static final int VM_CPUS_SHARES = 18;
	public static final int VM_MEMORY_SHARES = 19;
	public static final int VM_UUID = 22;
	public static final int VM_DATA_CENTER = 24;
	public static final int VM_CLUSTER = 27;
	public static final int VM_CPU_RESERVATION = 29;
	public static final int VM_MEMORY_RESERVATION = 30;
	public static final int VM_CPU_LIMIT = 31;

	// Attribute Location Fields
	public static final int VM_NIC_VM_NAME = 2;
	public static final int VM_NIC_VM_ESX_NAME = 3;
	public static final int VM_NIC_DESCRIPTION = 4;
	public static final int VM_NIC_VM_HOST_NAME = 10;

	// Attribute Location Fields
	public static final int DS_NAME = 2;
	/**
	 * Each group pairs with the attribute keys of the same name in IDMLoaderConstants, for example
	 * DS_NAME here and ATTRIBUTE_KEY_DS_NAME.
	 */
	public static final int DS_DATA_CENTER = 3;
	public static final int DS_TYPE = 4;
	public static final int DS_ACCESSIBLE = 6;
	public static final int DS_REMOTE_HOST_ADDRESS = 7;
	public static final int DS_REMOTE_PATH = 8;
	public static final int DS_URL = 9;
	public static final int DS_CAPACITY = 10;
	public static final int DS_USED_SPACE = 11;
	public static final int DS_FREE_SPACE = 12;
	public static final int DS_PCTG_USED = 13;
	public static final int DS_PCTG_FREE = 14;

	// Attribute Location Fields
	public static final int PS_DS_SERVER_HOST_NAME = 2;
	public static final int PS_DS_DS_NAME = 3;

	// Attribute Location Fields
	public static final int VM_DS_DS_NAME = 2;
	public static final int VM_DS_VM = 4;

}
