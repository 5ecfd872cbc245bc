/*
 * Holds the localized strings for the WAS credential validation panels, the command-line prompts
 * and the log messages as public static fields. When the class loads, Eclipse NLS reads the
 * messages bundle and gives each field the value of the property with the same name, so callers
 * just read fields such as Messages.STARTING_WAS.
 */
package com.ibm.tivoli.monitoring.install.webapps.common.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * The class only holds static fields, so the constructor is private and no instances are made.
	 */
	private Messages() {
	}

	/**
	 * Each field name must match a key in the bundle; NLS sets a field with no matching key to a
	 * missing-message text instead of its translation.
	 */
	public static String	WAS_CREDENTIALS_PANEL_NAME;
	public static String	CONFIGURATION_FEATURE_WARNING_PANEL_NAME;
	public static String	GUI_WAS_USERNAME_LABEL;
	public static String	GUI_WAS_PASSWORD_LABEL;
	public static String	GUI_VALIDATE_WAS_CREDENTIALS_LABEL;
	public static String	CLI_WAS_USERNAME_LABEL;
	public static String	CLI_WAS_PASSWORD_LABEL;
	public static String	GUI_MESSAGE_CLICK_VALIDATE_TO_CONTINUE;
	public static String	CLI_ERROR_PROMPT;
	public static String	CLI_ENTER_ANY_KEY_TO_RETURN;
	public static String	CLI_CONFIGURATION_VALIDATION;
	public static String	CLI_ENTER_PARAMETERS_AGAIN_PROMPT;
	public static String	CLI_YES_LABEL;
	public static String	CLI_NO_LABEL;
	public static String	CLI_CMD_KEY_Y;
	public static String	CLI_CMD_KEY_N;
	public static String	WAS_USERNAME_MISSING;
	public static String	WAS_PASSWORD_MISSING;
	public static String	STARTING_WAS;
	public static String	VALIDATING_WAS_CREDENTIALS;
	public static String	WAS_CREDENTIALS_ARE_VALID;
	public static String	WAS_CREDENTIALS_ARE_INVALID;
	public static String	WAS_CREDENTIALS_VALIDATION_FAILED;
	public static String	WAS_CREDENTIALS_VALIDATION_FAILED_SERVER_COULD_NOT_BE_STARTED;
	public static String	WAS_CREDENTIALS_VALIDATION_HAS_BEEN_CANCELED;
	public static String	WAS_CREDENTIALS_VALIDATION_HAS_BEEN_SKIPPED;
	public static String	LOG_WARNING_WAS_IS_STOPPED;
	public static String	LOG_INFO_WAS_STARTED_SUCCESSFULLY;
	public static String	LOG_ERROR_WAS_COULD_NOT_BE_STARTED;
	public static String	CONFIGURATION_FEATURE_IS_NOT_APPLICABLE;
	public static String	DESELECTED_CONFIGURATION_FEATURES_LABEL;
	public static String	APPLICATIONS_WILL_NOT_BE_DEPLOYED_WITH_IDASH_LABEL;
	public static String	INSPECT_FILES_UNDER_LOCATION_LABEL;
	public static String	INSPECT_FILES_UNDER_LOCATIONS_LABEL;
	public static String	AFTER_REVIEWING_THE_FILES_LABEL;
	public static String	GUI_MESSAGE_READ_AND_CLICK_NEXT_TO_CONTINUE;
	/**
	 * Fields ending in $uid are looked up by their full names, including the suffix, and form a
	 * separate set of keys that parallels several of the plain messages above.
	 */
	public static String	STARTING_WAS$uid;
	public static String	VALIDATING_WAS_CREDENTIALS$uid;
	public static String	WAS_CREDENTIALS_ARE_VALID$uid;
	public static String	WAS_CREDENTIALS_ARE_INVALID$uid;
	public static String	WAS_CREDENTIALS_VALIDATION_FAILED$uid;
	public static String	WAS_CREDENTIALS_VALIDATION_FAILED_SERVER_COULD_NOT_BE_STARTED$uid;
	public static String	WAS_CREDENTIALS_VALIDATION_FAILED_UNEXPECTED_WSADMIN_CMD_OUTPUT$uid;
	public static String	WAS_CREDENTIALS_VALIDATION_HAS_BEEN_CANCELED$uid;
	public static String	WAS_CREDENTIALS_VALIDATION_HAS_BEEN_SKIPPED$uid;
	public static String	LOG_WARNING_WAS_IS_STOPPED$uid;
	public static String	LOG_INFO_WAS_STARTED_SUCCESSFULLY$uid;
	public static String	LOG_ERROR_WAS_COULD_NOT_BE_STARTED$uid;

	/**
	 * This names the properties bundle; the static block that follows runs once when the class
	 * loads, so every field is filled before its first use.
	 */
	private static final String	BUNDLE_NAME	= "com.ibm.tivoli.monitoring.install.webapps.common.nls.messages"; //$NON-NLS-1$

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
