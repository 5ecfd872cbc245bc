package com.ibm.tivoli.monitoring.install.webapps.common.actions.helpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Small utility methods used by the actions. The logic is that of the common plug-in's
 * com.ibm.tivoli.monitoring.install.webapps.common.Utils.
 */
public class Utils {

	private Utils() {
	}

	/**
	 * Appends the line of text to the file; a null file or text does nothing.
	 */
	public static void appendToFile(File file, String stringToWrite)
			throws IOException {
		if (file != null && stringToWrite != null) {
			PrintWriter out = new PrintWriter(new FileWriter(file, true));
			out.println(stringToWrite);
			out.flush();
			out.close();
		}
	}

	/**
	 * Is the current OS Windows.
	 */
	public static boolean isWindows() {
		return System.getProperty("os.name").indexOf("Windows") >= 0; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The script extension according to the current OS.
	 */
	public static String getScriptExtension() {
		return isWindows() ? Constants.WIN_SCRIPT_EXT : Constants.UNIX_SCRIPT_EXT;
	}
}
