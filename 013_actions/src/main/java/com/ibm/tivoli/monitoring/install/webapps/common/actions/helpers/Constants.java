/*
 * String constants for the installer actions: start-up script extensions for Windows and Unix,
 * user.WAS_ keys for looking up WebSphere profile parameters, and the suffix for command output
 * log files.
 */
package com.ibm.tivoli.monitoring.install.webapps.common.actions.helpers;

public interface Constants {

	// Default start-up script type
	public static final String WIN_SCRIPT_EXT       = ".bat";
	public static final String UNIX_SCRIPT_EXT      = ".sh";
	
	// Parameter keys
	public static final String TIP_PATH_KEY = "user.WAS_PROFILE_PATH";
	public static final String TIP_USER_KEY = "user.WAS_USER_NAME";
	public static final String TIP_PASSWORD_KEY = "user.WAS_PASSWORD";
	public static final String TIP_SERVER_NAME = "user.WAS_SERVER_NAME";
	public static final String WAS_PROFILE_NAME = "user.WAS_PROFILE_NAME";
	
	
	/**
	 * Passed as the suffix to createExternalLogFile, so the command output logs end in .out.
	 */
	public static final String OUT_SUFFIX = ".out";
}
