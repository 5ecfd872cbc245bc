/*
 * Names the keys passed to the message utilities, such as the TADfDCMessageUtil from TADFDCUtil or
 * TADFDCMessageUtility.getMessage, to fetch display text. Each constant's value is the lookup key
 * itself: some values are symbolic and equal the constant's name, others are coded identifiers.
 * DefaultConfigRepository uses MSG_KEY_ERR_INVALID_PATH, MSG_KEY_ERR_NOT_FOUND_RESOURCE_CFG and
 * BASE_ERR_INVALID_ARGUMENTS_METHOD.
 */
package com.ibm.tadfdc.data.util.common;

public interface ICommonMessageIDs {
	public static final String BASE_MSG_METHOD_ENTRY      = "BASE_MSG_METHOD_ENTRY";
	public static final String BASE_MSG_METHOD_EXIT       = "BASE_MSG_METHOD_EXIT";
	public static final String BASE_MSG_USING_DEFAULT     = "BASE_MSG_USING_DEFAULT";
	public static final String BASE_MSG_REFER_LOG_FILE    = "BASE_MSG_REFER_LOG_FILE";
	public static final String BASE_MSG_SUCCESS           = "BASE_MSG_SUCCESS";
	public static final String BASE_MSG_SUCCESS_PARTIAL   = "BASE_MSG_SUCCESS_PARTIAL";
	public static final String BASE_MSG_COMPLETE          = "BASE_MSG_COMPLETE";
	public static final String BASE_MSG_BLANK             = "BASE_MSG_BLANK";
	
	/**
	 * Coded keys sit next to symbolic ones; a message resource needs an entry for the value
	 * string, not for the constant name.
	 */
	public static final String MSG_KEY_INFO_USING_DEFAULT_LOG_CONFIG            = "CTGCP0000I";
	public static final String MSG_KEY_INFO_USING_LOG_CONFIG                    = "CTGCP0001I";
	
	public static final String BASE_ERR_FAILED            = "BASE_ERR_FAILED";
	/**
	 * Name and value differ here, so the resource must define BASE_ERR_FAILED_TO_OPEN_RESOURCE,
	 * not BASE_ERR_FAILED_OPEN_RESOURCE.
	 */
	public static final String BASE_ERR_FAILED_OPEN_RESOURCE = "BASE_ERR_FAILED_TO_OPEN_RESOURCE";
	public static final String BASE_ERR_NOT_FOUND         = "BASE_ERR_NOT_FOUND";
	/**
	 * DefaultConfigRepository uses this for both a missing configuration resource and a failed
	 * read, with the resource path as the single argument.
	 */
	public static final String MSG_KEY_ERR_NOT_FOUND_RESOURCE_CFG               = "CTGCP0179E";
	public static final String BASE_ERR_NOT_FOUND_CFG_ITEM  = "BASE_ERR_NOT_FOUND_CFG_ITEM";
	public static final String BASE_ERR_IO                = "BASE_ERR_IO";
	public static final String MSG_KEY_ERR_INVALID                              = "CTGCP0029E";
	public static final String BASE_ERR_INVALID_ARGUMENTS_METHOD                = "BASE_ERR_INVALID_ARGUMENTS_METHOD";
	public static final String MSG_KEY_ERR_INVALID_PATH                         = "CTGCP0001E";
	public static final String MSG_KEY_ERR_INVALID_RUNTIME                      = "CTGCP0010E";
	public static final String MSG_KEY_ERR_NOT_FOUND_LOGGER                     = "CTGCP0004E";
	public static final String BASE_ERR_EXCEPTION = "BASE_ERR_EXCEPTION";
	public static final String BASE_ERR_INVALID_DATE = "BASE_ERR_INVALID_DATE";
	public static final String BASE_MSG_FROM = "BASE_MSG_FROM";
	public static final String BASE_MSG_SKIPPING = "BASE_MSG_SKIPPING";
	public static final String BASE_MSG_EXPECTED = "BASE_MSG_EXPECTED";
	public static final String BASE_MSG_FOUND = "BASE_MSG_FOUND";
	public static final String BASE_MSG_ERROR_DETAILS = "BASE_MSG_ERROR_DETAILS";
}
