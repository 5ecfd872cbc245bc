/*
 * Message identifiers whose values equal their own names, so a value can never drift from its
 * constant's name; the ERR_ and MSG_ prefixes keep the error identifiers apart from the rest.
 */
package com.ibm.tadfdc.data.loaders.kbloader;

public interface IKBLoaderMessageIDs
{

    public static final String ERR_INVALID_DATE = "ERR_INVALID_DATE";
    
    public static final String ERR_INVALID_RULE_TYPE = "ERR_INVALID_RULE_TYPE";
    
    public static final String ERR_NOT_FOUND_CSVS = "ERR_NOT_FOUND_CSVS";
    
    public static final String MSG_FILES_LOAD = "MSG_FILES_LOAD";
    
    public static final String MSG_FILES_UPDATE = "MSG_FILES_UPDATE";
    
    public static final String MSG_SUPPORTED_UPDATE = "MSG_SUPPORTED_UPDATE";
    
}
