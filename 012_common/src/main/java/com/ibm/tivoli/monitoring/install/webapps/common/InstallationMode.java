package com.ibm.tivoli.monitoring.install.webapps.common;

import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;

/**
 * 
 * This class represents all possible modes of installation we have: graphical
 * user interface, text-based user interface and silent install.
 */
public enum InstallationMode {
	/**
	 * Use the GUI for installation.
	 */
	GUI_MODE,

	/**
	 * Use the console mode for installation.
	 */
	CONSOLE_MODE,

	/**
	 * Install silently without user interaction - using the response file.
	 */
	SILENT_MODE;

	private static ILogger logger = IMLogger.getLogger(InstallationMode.class
			.getName());
	/**
	 * Starts as null only until the static block below runs, so callers never see null unless null
	 * is passed to the setter.
	 */
	private static InstallationMode installationMode = null;

	static {
		// default mode is silent
		installationMode = SILENT_MODE;
	}

	/**
	 * The setter method for installation mode. Silent by default. This method
	 * should be invoked ONLY by the installer.
	 *
	 * @param installationMode
	 *            the installation mode
	 */
	public static void setInstallationMode(InstallationMode installationMode) {
		logger.debug("Setting the installation mode to: " + installationMode); //$NON-NLS-1$
		// There is no null check here: a null passed in is stored and then returned by the getter.
		InstallationMode.installationMode = installationMode;
	}

	/**
	 * The getter method for installation mode. Silent by default.
	 *
	 * @return the installation mode used
	 */
	public static InstallationMode getInstallationMode() {
		logger.debug("Getting the installation mode [" + installationMode + "]"); //$NON-NLS-1$ //$NON-NLS-2$
		return installationMode;
	}
}
