/*
 * Runs a console panel that asks for the WAS user name and password, checks them, and repeats
 * until they pass or the user declines to retry. In perform's loop, the user name is read through
 * the shared prompt utility. The password is then read without echo by
 * promptForCommonDataPassword, which stores it encrypted in the profile. Next,
 * validateWASCredentials reads the profile values back, decrypts the password and validates the
 * set unless validation is to be skipped. After a failure, promptUserForEnteringParametersAgain
 * asks a yes/no question that decides whether the loop runs again.
 */
package com.ibm.tivoli.monitoring.install.webapps.common.panels.cli;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.cic.agent.core.api.IMStatuses;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.core.api.TextCustomPanel;
import com.ibm.cic.common.core.api.utils.EncryptionUtils;
import com.ibm.imcc.panel.utils.TextCustomPanelUtils;
import com.ibm.tivoli.monitoring.install.webapps.common.InstallationMode;
import com.ibm.tivoli.monitoring.install.webapps.common.LogUtils;
import com.ibm.tivoli.monitoring.install.webapps.common.Utils;
import com.ibm.tivoli.monitoring.install.webapps.common.WASUtils;
import com.ibm.tivoli.monitoring.install.webapps.common.nls.Messages;
import com.ibm.tivoli.monitoring.install.webapps.common.panels.utils.ValidationProgressMonitor;
import com.ibm.tivoli.monitoring.install.webapps.common.panels.utils.WASCredentialsUtils;

import java.io.Console;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class WASCredentials extends TextCustomPanel {

	private static ILogger logger = IMLogger.getLogger(WASCredentials.class.getName());

	/**
	 * Prompt marker printed before each password read and before the pause that follows a
	 * validation error.
	 */
	public static final String ARROW = "-----> "; //$NON-NLS-1$

	/**
	 * This is a Boolean object so that null can mean "not yet computed"; shouldSkip fills it on
	 * its first call and reuses it afterwards.
	 */
	private Boolean shouldSkipBecauseOfTip;

	public WASCredentials() {
		super(Messages.WAS_CREDENTIALS_PANEL_NAME);
		LogUtils.debugEntry(logger);
		InstallationMode.setInstallationMode(InstallationMode.CONSOLE_MODE);
		LogUtils.debugExit(logger);
	}

	@Override
	public void perform() {
		LogUtils.debugEntry(logger);

		IAgent agent = getCustomPanelData().getAgent();
		IProfile profile = getCustomPanelData().getProfile();

		Map commonData = new HashMap();

		Utils.printlnToConsole(new StringBuilder("> ").append(Messages.WAS_CREDENTIALS_PANEL_NAME).toString()); //$NON-NLS-1$

		boolean shouldPromptAgain;
		do {
			// The map is cleared before each prompt so it carries only the other credential key,
			// which the agent's validation receives alongside the entered value.
			commonData.clear();
			commonData.put("user.WAS_PASSWORD", "validPassword"); //$NON-NLS-1$ //$NON-NLS-2$

			String originalUsernameValue = Utils.getCommonUserDataValue(agent, profile, "user.WAS_USER_NAME"); //$NON-NLS-1$
			// The current profile value of the user name is offered as the default, so on a retry
			// the user can keep the name entered before.
			TextCustomPanelUtils.promptForCommonDataText(agent, profile, "user.WAS_USER_NAME", Messages.CLI_WAS_USERNAME_LABEL, originalUsernameValue, null, true, commonData); //$NON-NLS-1$

			commonData.clear();
			// The user name just stored in the profile is passed with the password so the agent
			// validates the two together.
			commonData.put("user.WAS_USER_NAME", profile.getUserData("user.WAS_USER_NAME")); //$NON-NLS-1$ //$NON-NLS-2$
			promptForCommonDataPassword(agent, profile, "user.WAS_PASSWORD", Messages.CLI_WAS_PASSWORD_LABEL, true, commonData); //$NON-NLS-1$

			printHeaderForConfigurationValidation();

			IStatus validateCredentialsStatus = Status.OK_STATUS;

			try {
				validateCredentialsStatus = validateWASCredentials(agent, profile);
			} catch (InterruptedException e) {
				// Ignored; the status stays OK.
			}

			Utils.printlnToConsole(validateCredentialsStatus.getMessage());

			// An OK status ends the loop, including the one returned when validation is skipped;
			// any other status leaves the decision to the user.
			if (validateCredentialsStatus.isOK()) {
				shouldPromptAgain = false;
			} else {
				shouldPromptAgain = promptUserForEnteringParametersAgain(agent, profile);
			}

		} while (shouldPromptAgain);

		LogUtils.debugExit(logger);
	}

	private IStatus validateWASCredentials(final IAgent agent, final IProfile profile) throws InterruptedException {
		LogUtils.debugEntry(logger);

		IStatus validateWASCredentialsStatus;

		// When validation is skipped the result is still an OK status carrying the skipped
		// message, which perform prints before leaving its loop.
		if (WASCredentialsUtils.shouldSkipWASCredentialsValidation(agent)) {
			logger.status(IMStatuses.INFO.get(Messages.WAS_CREDENTIALS_VALIDATION_HAS_BEEN_SKIPPED$uid, 0,
					Messages.WAS_CREDENTIALS_VALIDATION_HAS_BEEN_SKIPPED, new Object[0]));

			validateWASCredentialsStatus = new Status(IStatus.OK, "com.ibm.tivoli.monitoring.install.webapps.common", Messages.WAS_CREDENTIALS_VALIDATION_HAS_BEEN_SKIPPED); //$NON-NLS-1$
		} else {
			String profilePath = profile.getUserData("user.WAS_PROFILE_PATH"); //$NON-NLS-1$
			String profileName = profile.getUserData("user.WAS_PROFILE_NAME"); //$NON-NLS-1$
			String serverName = profile.getUserData("user.WAS_SERVER_NAME"); //$NON-NLS-1$
			String username = profile.getUserData("user.WAS_USER_NAME"); //$NON-NLS-1$
			String encryptedPassword = profile.getUserData("user.WAS_PASSWORD"); //$NON-NLS-1$
			// promptForCommonDataPassword stored the password encrypted, so it is decrypted here
			// before being passed to the check.
			String password = EncryptionUtils.decrypt(encryptedPassword);

			ValidationProgressMonitor validationProgressMonitor = new ValidationProgressMonitor();

			validateWASCredentialsStatus = WASUtils.validateCredentials(
					profilePath, profileName, serverName, username, password, validationProgressMonitor);
		}

		LogUtils.debugExit(logger, validateWASCredentialsStatus);
		return validateWASCredentialsStatus;
	}

	private void printHeaderForConfigurationValidation() {
		Utils.printlnToConsole();
		Utils.printlnToConsole();
		Utils.printlnToConsole(new StringBuilder("---- ").append(Messages.CLI_CONFIGURATION_VALIDATION).toString()); //$NON-NLS-1$
		Utils.printlnToConsole();
		Utils.printlnToConsole();
	}

	private boolean promptUserForEnteringParametersAgain(final IAgent agent, final IProfile profile) {
		LogUtils.debugEntry(logger);

		boolean answer;

		Map displayValues = new HashMap();
		displayValues.put(Messages.CLI_CMD_KEY_Y, Messages.CLI_YES_LABEL);
		displayValues.put(Messages.CLI_CMD_KEY_N, Messages.CLI_NO_LABEL);

		Map intValues = new HashMap();
		// Y and N map to the strings true and false, which the prompt stores under a temporary
		// profile key.
		intValues.put(Messages.CLI_CMD_KEY_Y, String.valueOf(true));
		intValues.put(Messages.CLI_CMD_KEY_N, String.valueOf(false));

		String defaultValue = Messages.CLI_CMD_KEY_Y;

		Utils.printlnToConsole();
		Utils.printlnToConsole();

		TextCustomPanelUtils.promptForCommonDataList(agent, profile, "user.cli.enter.parameters.again", Messages.CLI_ENTER_PARAMETERS_AGAIN_PROMPT, displayValues, intValues, defaultValue, false, null); //$NON-NLS-1$

		String answerString = profile.getUserData("user.cli.enter.parameters.again"); //$NON-NLS-1$
		// The temporary key is removed right after reading it, so the answer does not stay in the
		// profile data.
		profile.removeUserData("user.cli.enter.parameters.again"); //$NON-NLS-1$

		// parseBoolean returns true only for "true" in any case; any other string, or null, counts
		// as no.
		answer = Boolean.parseBoolean(answerString);

		LogUtils.debugExit(logger, answer);

		return answer;
	}

	/**
	 * Like promptForCommonDataText, but does not display the new password.
	 * 
	 * @param agent The IM Agent.
	 * @param profile The profile.
	 * @param key The key of the common data.
	 * @param label The prompted label.
	 * @param validate Whether to validate the input data.
	 * @param commonData The temporary commonData map, used only when validate is true.
	 */
	private void promptForCommonDataPassword(final IAgent agent, final IProfile profile,
			final String key, final String label, final boolean validate,
			Map<String, String> commonData) {
		LogUtils.debugEntry(logger);

		Console cmd = System.console();

		// Without a console, hidden input cannot be read, so the key is set to an empty string and
		// the method returns without prompting.
		if (cmd == null) {
			String msg = "ERROR: WASCredentials: java.io.Console is null. Cannot ask for a password"; //$NON-NLS-1$
			logger.error(msg);
			profile.setUserData(key, "");
			return;
		}

		IStatus status = Status.OK_STATUS;

		// The loop repeats only while validation fails; with validate false the status stays OK
		// and the body runs once.
		do {
			cmd.writer().println();
			cmd.writer().println(label);
			cmd.writer().print(ARROW);
			cmd.writer().flush();
			String value = new String(cmd.readPassword());
			if (validate) {
				if (commonData == null)
					commonData = new HashMap<String, String>();
				commonData.put(key, value);
				status = agent.validateCommonData(commonData);
				// On a failed check the error is shown and the method waits for one line of input
				// before prompting again.
				if (!status.isOK()) {
					cmd.writer().println();
					cmd.writer().print(Messages.CLI_ERROR_PROMPT);
					cmd.writer().println(status.getMessage());
					cmd.writer().println();
					cmd.writer().println(Messages.CLI_ENTER_ANY_KEY_TO_RETURN);
					cmd.writer().print(ARROW);
					cmd.writer().flush();
					cmd.readLine();
				}
			}

			// The password is stored encrypted.
			String encryptedPassword = EncryptionUtils.encrypt(value);
			// The value is stored on every pass, so after a failed check the profile holds the
			// rejected entry until the next entry replaces it.
			profile.setUserData(key, encryptedPassword);

		} while (!status.isOK());

		LogUtils.debugExit(logger);
	}

	@Override
	public boolean shouldSkip() {
		LogUtils.debugEntry(logger);

		boolean shouldSkip;

		IAgent agent = getCustomPanelData().getAgent();
		IAgentJob[] jobs = getCustomPanelData().getProfileJobs();

		// The tip check runs once per panel instance, while the feature check below runs on every
		// call.
		if (shouldSkipBecauseOfTip == null) {
			shouldSkipBecauseOfTip = WASCredentialsUtils.shouldSkipBecauseOfTip(jobs);
		}

		shouldSkip = shouldSkipBecauseOfTip || WASCredentialsUtils.shouldSkipBecauseOfFeatures(agent, jobs);

		LogUtils.debugExit(logger, shouldSkip);
		return shouldSkip;
	}

}
