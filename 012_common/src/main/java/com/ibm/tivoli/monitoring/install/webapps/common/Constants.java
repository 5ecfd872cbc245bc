package com.ibm.tivoli.monitoring.install.webapps.common;

/**
 * This class holds the all the constants used across the plug-in.
 *
 */

public class Constants {

	/**
	 * The ID of the plug-in.
	 */
	public static final String PLUGIN_ID = "com.ibm.tivoli.monitoring.install.webapps.common"; //$NON-NLS-1$

	/**
	 * The ID of the offering which is to be used to install the TIP components.
	 */
	public static final String TIP_OFFERING_ID = "com.ibm.tivoli.tacct.psc.tip.install"; //$NON-NLS-1$

	/**
	 * The ID of the configuration feature for TIP.
	 */
	public static final String TIP_CONFIGURATION_FEATURE_ID = "com.ibm.tivoli.tacct.psc.install.server.feature.tip.config"; //$NON-NLS-1$

	/**
	 * The ID of the offering which is to be used to install the Authentication
	 * Policy components.
	 */
	public static final String AUTH_POLICY_SERVER_OFFERING_ID = "com.ibm.tivoli.kge.server.offering"; //$NON-NLS-1$

	/**
	 * The key of the user data value for WAS profile path.
	 */
	public static final String WAS_PROFILE_PATH = "user.WAS_PROFILE_PATH"; //$NON-NLS-1$

	/**
	 * The key of the user data value for WAS profile name.
	 */
	public static final String WAS_PROFILE_NAME = "user.WAS_PROFILE_NAME"; //$NON-NLS-1$

	/**
	 * The key of the user data value for WAS server name.
	 */
	public static final String WAS_SERVER_NAME = "user.WAS_SERVER_NAME"; //$NON-NLS-1$

	/**
	 * The key of the user data value for WAS user name.
	 */
	public static final String WAS_USERNAME = "user.WAS_USER_NAME"; //$NON-NLS-1$

	/**
	 * The key of the user data value for WAS password.
	 */
	public static final String WAS_PASSWORD = "user.WAS_PASSWORD"; //$NON-NLS-1$

	/**
	 * The key of the user data for the CLI panel - repeat the entry of
	 * parameters again or not.
	 */
	public static final String CLI_ENTER_PARAMETERS_AGAIN = "user.cli.enter.parameters.again"; //$NON-NLS-1$

	/**
	 * On Windows systems the file extension of a script is *.bat.
	 */
	public static final String WIN_SCRIPT_EXT = ".bat"; //$NON-NLS-1$

	/**
	 * On Linux/POSIX systems the file extension of a script is *.sh.
	 */
	public static final String UNIX_SCRIPT_EXT = ".sh"; //$NON-NLS-1$

	/**
	 * A constant for files to create with the *.out extension.
	 */
	public static final String OUT_SUFFIX = ".out"; //$NON-NLS-1$

	/**
	 * The identifier for the offering which we are interested in.
	 */
	public static final String SHOW_WAS_CREDENTIALS_PANEL_FOR = "showWASCredentialsPanelFor"; //$NON-NLS-1$

	/**
	 * The identifier for the offering which we are interested in.
	 */
	public static final String SHOW_CONFIGURATION_FEATURE_WARNING_PANEL_FOR = "showConfigurationFeatureWarningPanelFor"; //$NON-NLS-1$

	/**
	 * The identifier to skip WAS credentials validation.
	 */
	public static final String SKIP_WAS_CREDENTIALS_VALIDATION = "skipWASCredentialsValidation"; //$NON-NLS-1$

	/**
	 * The directory name used for installed dashboards.
	 */
	public static final String DASHBOARDS_INSTALL_LOCATION_DIRECTORY = "installedDashboards"; //$NON-NLS-1$

	/**
	 * The directory name used for the Authentication Policy Server.
	 */
	public static final String AUTH_POLICY_SERVER_INSTALL_LOCATION_DIRECTORY = "AuthPolicyServer"; //$NON-NLS-1$

	/**
	 * The separator used to split the comma separated list of offering to
	 * install before the current offering.
	 */
	public static final String OFFERING_PROPERTY_LIST_SEPARATOR = ","; //$NON-NLS-1$

}
