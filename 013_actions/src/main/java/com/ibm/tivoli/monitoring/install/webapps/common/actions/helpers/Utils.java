package com.ibm.tivoli.monitoring.install.webapps.common.actions.helpers;

import java.io.File;
import java.io.IOException;

/**
 * Small utility methods used by the actions: those of the common plug-in's
 * com.ibm.tivoli.monitoring.install.webapps.common.Utils, with the script extensions of the actions'
 * Constants.
 */
public class Utils {

	private Utils() {
	}

	public static void appendToFile(File file, String stringToWrite)
			throws IOException {
		com.ibm.tivoli.monitoring.install.webapps.common.Utils.appendToFile(file, stringToWrite);
	}

	public static boolean isWindows() {
		return com.ibm.tivoli.monitoring.install.webapps.common.Utils.isWindows();
	}

	/**
	 * The script extension according to the current OS.
	 */
	public static String getScriptExtension() {
		return isWindows() ? Constants.WIN_SCRIPT_EXT : Constants.UNIX_SCRIPT_EXT;
	}
}
