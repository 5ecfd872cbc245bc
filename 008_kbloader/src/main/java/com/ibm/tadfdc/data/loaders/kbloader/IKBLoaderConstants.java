/*
 * Holds the loader's string constants: command-line option and command tokens, a loader name, a
 * directory key, CSV file names, a default pool name and a data source label. Interface fields are
 * implicitly public, static and final, and these are compile-time constants, so code that uses
 * them copies the values in when it is compiled and must be recompiled after any value changes.
 */
package com.ibm.tadfdc.data.loaders.kbloader;

@SuppressWarnings("squid:S1192")
public interface IKBLoaderConstants {
  /**
   * Each value includes its leading hyphen, so it is the whole token as typed, e.g. "-help" rather
   * than "help".
   */
  public static final String CLI_OPT_SUPPRESS_PROMPT = "-s";
  public static final String CLI_OPT_HELP = "-help";
  public static final String CLI_COMMAND_LOAD = "-load";
  public static final String CLI_COMMAND_UPDATE = "-update";
  public static final String CLI_COMMAND_SAMPLES = "-samples";

  public static final String LOADER_NAME_KB = "KBLoader";
  public static final String KBLOADER_CSV_DIR = "CSV_DIR";

  public static final String DIR_SAMPLES = "samples";

  /**
   * Values keep the .csv extension and their exact case; RuleDim.csv is the only mixed-case one.
   */
  public static final String CSV_IDEAS_RISC_IPF = "IDEAS_RISC_IPF.csv";
  public static final String CSV_IDEAS_X86 = "IDEAS_X86.csv";
  public static final String CSV_IDEAS_OTHER = "IDEAS_OTHER.csv";
  public static final String CSV_IDEAS_RPE_MODEL = "IDEAS_RPE_MODEL.csv";
  public static final String CSV_SERVER_MODEL_CATALOG = "SERVER_MODEL_CATALOG.csv";
  public static final String CSV_VIRTUALIZATION_OVERHEAD = "VIRTUALIZATION_OVERHEAD.csv";
  public static final String CSV_TARGET_SERVER_INVENTORY = "TARGET_SERVER_INVENTORY.csv";
  public static final String CSV_FP_PVU = "FP_PVU.csv";
  public static final String CSV_FP_HYPERVISOR = "FP_HYPERVISOR.csv";
  public static final String CSV_FP_CUSTOMER_SPECIFIC = "FP_CUSTOMER_SPECIFIC.csv";
  public static final String CSV_RULES = "RuleDim.csv";
  public static final String CSV_USER_DEFINED_BENCHMARK = "USER_DEFINED_BENCHMARK.csv";
  public static final String CSV_CUSTOM_USER_DEFINED_BENCHMARK = "CUSTOM_USER_DEFINED_BENCHMARK.csv";

    public static final String DEFAULT_TARGET_SERVERPOOL = "TARGETPOOL";

  public static final String DATA_SOURCE_KB = "Knowledge Base";
}
