package com.ibm.tivoli.monitoring.install.webapps.common;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IOffering;

import java.io.Console;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * This class contains a set of very simple and handy utility methods used
 * across the plug-in.
 *
 */
public class Utils {

	/**
	 * Only static helpers; no instances are created.
	 */
	private Utils() {
		// no instances of this class for you!
	}

	/**
	 * Search for an offering with the given ID in the array of agent jobs. If
	 * the offering is not found in the array this method returns null.
	 *
	 * @param agentJobs
	 *            the array of agent jobs.
	 * @param offeringID
	 *            the ID of the offering we are looking for in the array of
	 *            agent jobs.
	 * @return found instance of the offering or null if not found.
	 */
	public static IOffering findOffering(IAgentJob[] agentJobs,
			final String offeringID) {
		IOffering offering;

		for (IAgentJob job : agentJobs) {
			offering = job.getOffering();

			// Jobs without an offering are skipped. The first job whose offering ID matches wins,
			// and no match gives null.
			if (offering != null
					&& offering.getIdentity().getId().equals(offeringID)) {
				return offering;
			}
		}

		return null;
	}

	/**
	 * Get the profile of the offering with the given ID.
	 *
	 * @param agentJobs
	 *            array of jobs.
	 * @param offeringID
	 *            the offering ID.
	 * @return the profile of the offering.
	 */
	public static IProfile findProfile(IAgentJob[] agentJobs,
			final String offeringID) {
		IOffering offering;

		for (IAgentJob job : agentJobs) {
			offering = job.getOffering();

			if (offering != null
					&& offering.getIdentity().getId().equals(offeringID)) {
				// Returns the profile of the first matching job, using the same matching as
				// findOffering; null when no job matches.
				return job.getAssociatedProfile();
			}
		}

		return null;
	}

	/**
	 * The very simple method to append the line of text to the existing file.
	 *
	 * @param file
	 *            the file to modify
	 * @param stringToWrite
	 *            the string to append to the file
	 * @throws IOException
	 *             if there is a problem while appending the new line to the
	 *             file.
	 */
	public static void appendToFile(File file, String stringToWrite)
			throws IOException {
		// A null file or null text does nothing and throws nothing.
		if (file != null && stringToWrite != null) {
			// The true flag opens the file for appending, so existing content is kept.
			PrintWriter out = new PrintWriter(new FileWriter(file, true));
			out.println(stringToWrite);
			out.flush();
			out.close();
			if (out.checkError()) {
				throw new IOException("Could not append to file " + file); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Is the current OS Windows.
	 *
	 * @return true if it is Windows, false - otherwise.
	 */
	public static boolean isWindows() {
		// Case-sensitive substring match, so any os.name containing "Windows" counts.
		return System.getProperty("os.name").indexOf("Windows") >= 0; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The script extension according to the current OS.
	 *
	 * @return the script extension.
	 */
	public static String getScriptExtension() {
		return isWindows() ? Constants.WIN_SCRIPT_EXT : Constants.UNIX_SCRIPT_EXT;
	}

	/**
	 * This methods returns the value of the user data from the common agent. If
	 * it is not defined in the profile, the default value specified in the
	 * userData.properties file will be taken into account.
	 *
	 * @param agent
	 *            the common agent instance.
	 * @param profile
	 *            the agent's profile.
	 * @param dataKey
	 *            the key of the data.
	 * @return the value of the data if present or the default value.
	 */
	public static String getCommonUserDataValue(IAgent agent,
			IProfile profile, String dataKey) {
		String value = null;
		value = profile.getUserData(dataKey);

		// Only a missing value (null) falls back to the agent default; an empty string set in the
		// profile is returned as is.
		if (value == null) {
			value = agent.getCommonDataDefaultValue(dataKey);
		}

		return value;
	}

	/**
	 * Prints an empty line to the console output.
	 */
	public static void printlnToConsole() {
		// System.console() is null when there is no interactive terminal, for example with
		// redirected output, so System.out is used then.
		Console console = System.console();

		if (console == null) {
			System.out.println();
		} else {
			console.writer().println();
		}
	}

	/**
	 * Prints a message to the console output.
	 *
	 * @param message
	 *            the message to print.
	 */
	public static void printlnToConsole(String message) {
		Console console = System.console();

		if (console == null) {
			System.out.println(message);
		} else {
			console.writer().println(message);
		}
	}

	/**
	 * Returns a line separator used by the current operating system.
	 *
	 * @return the line separator.
	 */
	public static String getLineSeparator() {
		// For example "\r\n" on Windows and "\n" on Linux.
		return System.getProperty("line.separator"); //$NON-NLS-1$
	}
}
