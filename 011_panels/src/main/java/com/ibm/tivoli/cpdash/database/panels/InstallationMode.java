package com.ibm.tivoli.cpdash.database.panels;

import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;

/**
 * The class that identifies the current installation mode information.
 */
public enum InstallationMode {
	GUI_MODE, CONSOLE_MODE, SILENT_MODE;
	
	private static ILogger logger      = IMLogger.getLogger(InstallationMode.class.getName());
	/**
	 * Shared by every caller in the process, so the last setter wins.
	 */
	private static InstallationMode installationMode = null;
	
	static {
		// SILENT_MODE holds until a panel sets another mode. UpdateSchemaPanel's constructor sets
		// GUI_MODE.
		installationMode = SILENT_MODE;
	}
	
	static
	/**
	 * Sets the installation mode to the one specified.
	 * 
	 * @param mode the installation mode
	 */
	public void setInstallationMode(final InstallationMode mode) {
		logger.debug("Setting the installation mode to: " + mode);
		installationMode = mode;
	}
	
	/**
	 * Returns the current installation mode.
	 * 
	 * @return installation mode
	 */
	public static InstallationMode getInstallationMode() {
		logger.debug("Getting the installation mode [" + installationMode + "]");
		return installationMode;
	}
}
