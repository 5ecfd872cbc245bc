/*
 * Defines string constants for the table and column names in the database schema that this package
 * creates, in groups that each start with a KBS_ name and are followed by that group's column
 * names. Each value is spelled exactly like its own identifier. There are no methods and no state,
 * so code uses these only by reference. That is done as IKBSchemaInt.NAME or, in classes that
 * implement the interface, by the bare name.
 */
package com.ibm.sunset.dbcreation;

/**
 * Interface fields are implicitly public, static and final, and these are compile-time constants.
 * Java inlines them into the classes that use them, so changing a value means recompiling every
 * caller.
 */
public interface IKBSchemaInt {
	public static final String KBS_IDEAS_RISC_IPF 	= "KBS_IDEAS_RISC_IPF";
	/**
	 * The constants from VENDOR through NOTES follow the KBS_IDEAS_RISC_IPF name. Other groups
	 * reuse some of them, such as MODEL, because an interface can declare each field name only
	 * once.
	 */
	public static final String VENDOR 				= "VENDOR"; 
	public static final String SERVER_DESCRIPTION 	= "SERVER_DESCRIPTION";
	public static final String MODEL 				= "MODEL";
	public static final String FAMILY 				= "FAMILY";
	public static final String PROCESSOR 			= "PROCESSOR";
	public static final String PROCESSOR_SPEED_MHZ 	= "PROCESSOR_SPEED_MHZ";
	public static final String PROCESSOR_CHIPS 		= "PROCESSOR_CHIPS";
	public static final String PROCESSOR_CORES 		= "PROCESSOR_CORES";
	public static final String RPE2 				= "RPE2";
	public static final String OLTP_RPE				= "OLTP_RPE";
	public static final String OS 					= "OS";
	public static final String DATE 				= "DATE";
	public static final String UVALUES 				= "UVALUES";
	public static final String HEIGHT_MM 			= "HEIGHT_MM";
	public static final String WIDTH_MM 			= "WIDTH_MM";
	public static final String DEPTH_MM 			= "DEPTH_MM";
	public static final String MAX_HEAT_MBTU 		= "MAX_HEAT_MBTU";
	public static final String MAX_POWER_WATTS 		= "MAX_POWER_WATTS";
	public static final String NOTES 				= "NOTES";
	
	/**
	 * KBS_IDEAS_X86_IPF has no columns of its own listed after it, so code for it must reuse the
	 * names declared above.
	 */
	public static final String KBS_IDEAS_X86_IPF 	= "KBS_IDEAS_X86_IPF";
	public static final String KBS_IDEAS_RPE_MODEL	= "KBS_IDEAS_RPE_MODEL";
	public static final String TYPE_FEATURE		 	= "TYPE_FEATURE";
	public static final String IDEAS_MODEL		 	= "IDEAS_MODEL";
	/**
	 * DESCRIPTION, SERVER_DESCRIPTION and MODEL_DESCRIPTION are three different strings. Picking
	 * the wrong one gives a different column name.
	 */
	public static final String DESCRIPTION			= "DESCRIPTION";
	
	public static final String KBS_SERVER_MODEL_CATALOG = "KBS_SERVER_MODEL_CATALOG";
	public static final String MODEL_DESCRIPTION = "MODEL_DESCRIPTION";

	//KBS_VIRTUALIZATION_OVERHEAD_TABLE
	public static final String KBS_VIRTUALIZATION_OVERHEAD = "KBS_VIRTUALIZATION_OVERHEAD";
	public static final String HYPERVISOR_TYPE = "HYPERVISOR_TYPE";
	public static final String HYPERVISOR_VERSION = "HYPERVISOR_VERSION";
	/**
	 * The lower and upper constants are declared as a pair and name the two ends of a core-count
	 * range.
	 */
	public static final String CPU_CORES_RANGE_LOWER = "CPU_CORES_RANGE_LOWER";
	public static final String CPU_CORES_RANGE_UPPER = "CPU_CORES_RANGE_UPPER";
	public static final String PERCENTAGE_CPU_OVERHEAD = "PERCENTAGE_CPU_OVERHEAD";
	public static final String PERCENTAGE_MEMORY_OVERHEAD = "PERCENTAGE_MEMORY_OVERHEAD";
	public static final String PERCENTAGE_NETWORK_OVERHEAD = "PERCENTAGE_NETWORK_OVERHEAD";
	public static final String PERCENTAGE_INTERNAL_DISK_OVERHEAD = "PERCENTAGE_INTERNAL_DISK_OVERHEAD";
	public static final String PERCENTAGE_DISK_IO_OVERHEAD = "PERCENTAGE_DISK_IO_OVERHEAD";
	public static final String APPLICATION_TYPE = "APPLICATION_TYPE";
	
	// IDEAS Other 
	public static final String KBS_IDEAS_OTHER		= "KBS_IDEAS_OTHER";
	
	//KBS_FP_PVU
	public static final String FP_PVU_PK = "FP_PVU_PK";
	/**
	 * Here the key name FP_PVU_PK comes before its group name, and the same order is used for
	 * KBS_FP_HYPERVISOR.
	 */
	public static final String KBS_FP_PVU = "KBS_FP_PVU";
	public static final String PVUS_PER_CORE = "PVUS_PER_CORE";
	public static final String SERVER_COST = "SERVER_COST";
	public static final String ANNUAL_MAINTENANCE_COST = "ANNUAL_MAINTENANCE_COST";
	public static final String MEMORY_STANDARD = "MEMORY_STANDARD";
	public static final String MEM_PRICE_PER_GB = "MEM_PRICE_PER_GB";
	public static final String LIFE_CYCLE = "LIFE_CYCLE";
	//KBS_FP_HYPERVISOR
	public static final String FP_HYPERVISOR_PK = "FP_HYPERVISOR_PK";
	public static final String KBS_FP_HYPERVISOR 			= "KBS_FP_HYPERVISOR";
	public static final String HYPERVISOR_COST_PER_PROCESSOR = "HYPERVISOR_COST_PER_PROCESSOR";
	public static final String HYPERVISOR_COST_PER_PVU       = "HYPERVISOR_COST_PER_PVU";
	/**
	 * ANNUAL_MAINTENANCE is a different string from ANNUAL_MAINTENANCE_COST in the group above.
	 * Mixing them up names a different column.
	 */
	public static final String ANNUAL_MAINTENANCE            = "ANNUAL_MAINTENANCE";

	//KBS_FP_CUSTOMER_SPECIFIC
	public static final String FP_CUSTOMER_SPECIFIC_PK       = "FP_CUSTOMER_SPECIFIC_PK";
	
	//KBS_FP_CUSTOMER_SPECIFIC
	public static final String KBS_FP_CUSTOMER_SPECIFIC = "KBS_FP_CUSTOMER_SPECIFIC";
	/**
	 * Most of the cost and rack constants come in SOURCE and TARGET pairs that use the same stem.
	 */
	public static final String COOLING_COST_SOURCE = "COOLING_COST_SOURCE";
	public static final String COOLING_COST_TARGET = "COOLING_COST_TARGET";
	public static final String POWER_COST_SOURCE = "POWER_COST_SOURCE";
	public static final String POWER_COST_TARGET = "POWER_COST_TARGET";
	public static final String RACK_HEIGHT_U = "RACK_HEIGHT_U";
	public static final String SQUAREFEET_PER_RACK = "SQUAREFEET_PER_RACK";
	public static final String FLOORSPACE_COST_SOURCE = "FLOORSPACE_COST_SOURCE";
	public static final String FLOORSPACE_COST_TARGET = "FLOORSPACE_COST_TARGET";
	public static final String RACK_OCCUPANCY_SOURCE = "RACK_OCCUPANCY_SOURCE";
	public static final String RACK_OCCUPANCY_TARGET = "RACK_OCCUPANCY_TARGET";

	//UD_Benchmark
	public static final String RULEDIM = "RULEDIM";
	public static final String RULENAME = "RULENAME";
	public static final String PRIORITY = "PRIORITY";
	public static final String SOURCE    = "SOURCE";
	public static final String ISACTIVE = "ISACTIVE";
	public static final String RULETYPE = "RULETYPE";
	public static final String RULEXML = "RULEXML";
	/**
	 * Unlike the KBS_ groups, this group name comes after its column names, starting from RULEDIM.
	 */
	public static final String USER_DEFINED_BENCHMARK = "USER_DEFINED_BENCHMARK";
}
