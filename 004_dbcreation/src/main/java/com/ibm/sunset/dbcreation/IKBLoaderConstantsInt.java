/*
 * Collects the samples directory name and the CSV input file names, along with a default target
 * server pool name and a data-source label, as implicitly public static final interface constants.
 */
package com.ibm.sunset.dbcreation;

public interface IKBLoaderConstantsInt {
	
	final static String DIR_SAMPLES = "samples";
	
	final static String CSV_IDEAS_RISC_IPF = "IDEAS_RISC_IPF.csv";
	final static String CSV_IDEAS_X86 = "IDEAS_X86.csv";
	final static String CSV_IDEAS_OTHER = "IDEAS_OTHER.csv";	
	final static String CSV_IDEAS_RPE_MODEL = "IDEAS_RPE_MODEL.csv";
	final static String CSV_SERVER_MODEL_CATALOG = "SERVER_MODEL_CATALOG.csv";
	final static String CSV_VIRTUALIZATION_OVERHEAD = "VIRTUALIZATION_OVERHEAD.csv";
	final static String CSV_TARGET_SERVER_INVENTORY = "TARGET_SERVER_INVENTORY.csv";
	final static String CSV_FP_PVU = "FP_PVU.csv";
	final static String CSV_FP_HYPERVISOR = "FP_HYPERVISOR.csv";
	final static String CSV_FP_CUSTOMER_SPECIFIC = "FP_CUSTOMER_SPECIFIC.csv";
	/**
	 * This file name is mixed case, unlike the others, so lookups on case-sensitive file systems
	 * need exactly this spelling.
	 */
	final static String CSV_RULES = "RuleDim.csv";
	final static String CSV_USER_DEFINED_BENCHMARK = "USER_DEFINED_BENCHMARK.csv";
	
	final static String DEFAULT_TARGET_SERVERPOOL = "TARGETPOOL";
	final static String DATA_SOURCE_KB = "Knowledge Base";
}
