/* Stand-in for the installer host, which is not served: only the members the plug-ins call. */
package com.ibm.imcc.panel.utils;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;

/**
 * Console prompts of the host. Each shows its label and default, reads a line from the terminal (an empty line
 * takes the default), validates the answer through the agent when asked to, asks again after a refusal, and stores
 * the answer in the profile.
 */
public final class TextCustomPanelUtils {
	private static final String ARROW = "-----> ";
	private static BufferedReader s_in;

	private TextCustomPanelUtils() {
	}

	/** Stores the answer as user data of the job's offering in the job's profile. */
	public static String promptForOfferingDataText(IAgent agent, IAgentJob job, String key, String label,
			String defaultValue, String indent, boolean validate, Map userData) {
		String value;
		IStatus status;
		do {
			value = ask(label, defaultValue, indent);
			status = null;
			if (validate) {
				Map<Object, Object> data = userData == null ? new HashMap<Object, Object>() : userData;
				data.put(key, value);
				status = agent.validateOfferingUserData(job.getOffering(), data);
				refused(status);
			}
		} while (status != null && !status.isOK());
		job.getAssociatedProfile().setOfferingUserData(key, value, job.getOffering().getIdentity().getId());
		return value;
	}

	/** Stores the answer as common user data of the profile. */
	public static String promptForCommonDataText(IAgent agent, IProfile profile, String key, String label,
			String defaultValue, String indent, boolean validate, Map commonData) {
		String value;
		IStatus status;
		do {
			value = ask(label, defaultValue, indent);
			status = null;
			if (validate) {
				Map<Object, Object> data = commonData == null ? new HashMap<Object, Object>() : commonData;
				data.put(key, value);
				status = agent.validateCommonData(data);
				refused(status);
			}
		} while (status != null && !status.isOK());
		profile.setUserData(key, value);
		return value;
	}

	/**
	 * Shows the choices (key: its label from displayValues), reads a key (any case) and stores the key's value from
	 * values as common user data.
	 */
	public static String promptForCommonDataList(IAgent agent, IProfile profile, String key, String label,
			Map displayValues, Map values, String defaultKey, boolean validate, Map commonData) {
		String value = null;
		while (value == null) {
			out().println();
			out().println(label);
			for (Object choice : displayValues.keySet()) {
				out().println("     " + choice + ". " + displayValues.get(choice));
			}
			String answer = ask(null, defaultKey, null);
			for (Object choice : values.keySet()) {
				if (choice.toString().equalsIgnoreCase(answer.trim())) {
					value = (String) values.get(choice);
				}
			}
			if (value != null && validate) {
				Map<Object, Object> data = commonData == null ? new HashMap<Object, Object>() : commonData;
				data.put(key, value);
				IStatus status = agent.validateCommonData(data);
				if (refused(status)) {
					value = null;
				}
			}
		}
		profile.setUserData(key, value);
		return value;
	}

	private static String ask(String label, String defaultValue, String indent) {
		String pad = indent == null ? "" : indent;
		if (label != null) {
			out().println();
			out().println(pad + label);
		}
		if (defaultValue != null && defaultValue.length() > 0) {
			out().println(pad + "     [" + defaultValue + "]");
		}
		out().print(ARROW);
		out().flush();
		String line = readLine();
		if (line == null) {
			throw new IllegalStateException("The terminal closed before the panel was answered");
		}
		return line.length() == 0 && defaultValue != null ? defaultValue : line;
	}

	private static boolean refused(IStatus status) {
		if (status.isOK()) {
			return false;
		}
		out().println();
		out().println("ERROR: " + status.getMessage());
		return true;
	}

	private static PrintWriter out() {
		Console console = System.console();
		return console != null ? console.writer() : new PrintWriter(System.out, true);
	}

	private static String readLine() {
		Console console = System.console();
		if (console != null) {
			return console.readLine();
		}
		try {
			if (s_in == null) {
				s_in = new BufferedReader(new InputStreamReader(System.in));
			}
			return s_in.readLine();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
