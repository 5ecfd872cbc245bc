/*
 * Collects database connection settings for the cpdashboard offering at the console and loops
 * until they validate. Each pass prompts, in order, for host, port, admin name, admin password and
 * database name, fetching defaults afresh through getOfferingUserDataValue. The password is read
 * without echo and stored encrypted. validateDatabaseConnection reads all five values back,
 * decrypting the password, and tests a connection. For an update or rollback it also checks that
 * the tables exist and records the result as the user.table.present offering user data.
 */
package com.ibm.tivoli.cpdash.database.panels;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.api.utils.EncryptionUtils;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.imcc.panel.utils.TextCustomPanelUtils;
import com.ibm.tivoli.cpdash.common.DbConnection;
import com.ibm.tivoli.cpdash.database.panels.internal.Messages;

import java.io.Console;

/**
 * A command-line panel for the database user name, database host name and
 * password page.
 */
public class UpdateSchemaPanelCli extends AbstractCli {
	
	/**
	 * One logger shared by every instance; used for entry and exit tracing and for CLI_ERROR
	 * reports.
	 */
	private static ILogger logger =  IMLogger.getLogger(UpdateSchemaPanelCli.class.getName());

	public UpdateSchemaPanelCli() {
		super(Messages.UPDATE_SCHEMA_PANEL_NAME);
		LogUtils.debugEntry(logger);
		
		// Switches the process-wide installation mode to console as soon as the panel is built,
		// before perform runs.
		InstallationMode.setInstallationMode(InstallationMode.CONSOLE_MODE);

		LogUtils.debugExit(logger);
	}

	/**
	 * Perform the panel; display and get the values.
	 */
	@Override
	public void perform() {
		LogUtils.debugEntry(logger);
		
		// The offering and job lookups below run before the null check, and each returns null if
		// no job carries the cpdashboard offering id.
		IProfile profile = getCustomPanelData().getProfile();
		IAgent agent = getAgent();
		IOffering offering = Util.findOffering(getCustomPanelData()
				.getAllJobs(), "com.ibm.tivoli.monitoring.cpdashboard");
		IAgentJob job = Util.findAgentJobForOffering(getCustomPanelData()
				.getAllJobs(), "com.ibm.tivoli.monitoring.cpdashboard");
		if (profile == null) {
			logger.error(Messages.CLI_ERROR);
			return;
		} 

		/************************************
		 * DATABASE HOST NAME PROMPT
		 ************************************/
		boolean validated = false;
		// Repeats all five prompts until validation passes, so a failed check makes the user enter
		// every field again.
		do {
			/*****************************
			 * database host name
			 *****************************/
			String hostDefault = getOfferingUserDataValue(agent, profile, offering,
					"user.database.host.name");

			logger.debug("DEFAULT: "
					+ "user.database.host.name"
					+ "=" + hostDefault);

			logger.debug("Prompt for "
					+ "user.database.host.name");

			TextCustomPanelUtils
					.promptForOfferingDataText(
							agent,
							job,
							"user.database.host.name",
							Messages.DB_HOST_NAME_LABEL, hostDefault, null,
							true, null);


			/*****************************
			 * database port number
			 *****************************/
			String portNumDefault = getOfferingUserDataValue(agent, profile, offering,
					"user.database.port.number");

			logger.debug("DEFAULT: "
					+ "user.database.port.number"
					+ "=" + portNumDefault);

			logger.debug("Prompt for "
					+ "user.database.port.number");

			TextCustomPanelUtils.promptForOfferingDataText(agent, job,
					"user.database.port.number",
					Messages.DB_PORT_NUMBER_LABEL, portNumDefault, null,
					true, null);

			/*****************************
			 * database admin name
			 *****************************/
			String userDefault = getOfferingUserDataValue(agent, profile, offering,
					"user.database.admin.name");

			logger.debug("DEFAULT: "
					+ "user.database.admin.name"
					+ "=" + userDefault);

			logger.debug("Prompt for "
					+ "user.database.admin.name");

			TextCustomPanelUtils
					.promptForOfferingDataText(
							agent,
							job,
							"user.database.admin.name",
							Messages.DB_ADMIN_NAME_LABEL, userDefault, null,
							true,
							null);

			/*****************************
			 * database admin password
			 *****************************/
			logger.debug("Prompt for "
					+ "user.database.admin.password");

			// currentValue is null, so an empty entry keeps nothing and promptForPassword repeats
			// until a non-empty password is typed.
			promptForPassword(
					agent,
					profile,
					"user.database.admin.password",
					Messages.DB_ADMIN_PASSWORD_LABEL, null, null, true);
			
			
			String dbNameDefault = getOfferingUserDataValue(agent, profile, offering,
					"user.database.name");

			logger.debug("DEFAULT: "
					+ "user.database.name"
					+ "=" + dbNameDefault);

			/**************************************
			 * Prompt for Database Name
			 **************************************/
			logger.debug("Prompt for "
					+ "user.database.name");

			TextCustomPanelUtils.promptForOfferingDataText(agent, job,
					"user.database.name",
					Messages.DATABASE_NAME_LABEL, dbNameDefault,
					null, true, null);

			// validate
			validated = validateDatabaseConnection(profile, agent, offering);
			// Only success is announced here; validateDatabaseConnection prints its own failure
			// messages.
			if(validated)
				Util.writeToConsole(Messages.DB_PARAMS_VALIDATION_SUCCEEDED);
		} while (!validated);
	}

	/**
	 * Validate that the database can be connected to and, for an update or
	 * rollback, that the tables already exist.
	 * 
	 * @return true if the validation succeeded. false otherwise.
	 */
	private boolean validateDatabaseConnection(IProfile profile,
			IAgent agent, IOffering offering) {
		LogUtils.debugEntry(logger);
		// valid starts false and is only set from connected, then possibly lowered by the table
		// check.
		boolean valid = false;
		boolean connected = false;
		boolean checkTableStatus = false;
		
		Util.writeToConsole(Messages.VALIDATION_IN_PROGRESS);
		
		
		
		// The job list decides whether this is an update or rollback; only its first entry is
		// examined.
		IAgentJob[] jobs = getCustomPanelData().getProfileJobs();
		
		// Test connection
		try {
			// checkConnection returns true or throws, so connected stays false only when the catch
			// below runs. The stored password is encrypted, hence the decrypt call.
			connected = Util.checkConnection(
					getOfferingUserDataValue(agent, profile, offering,
							"user.database.host.name"),
					getOfferingUserDataValue(agent, profile, offering,
							"user.database.port.number"),
					getOfferingUserDataValue(agent, profile, offering,
							"user.database.name"),
					getOfferingUserDataValue(agent, profile, offering,
							"user.database.admin.name"),
					EncryptionUtils
							.decrypt(getOfferingUserDataValue(
									agent,
									profile,
									offering,
									"user.database.admin.password")));
		} catch (Exception e) {
			// handle below
			Util.writeToConsole(Messages.VALIDATION_FAILED);
			// The exception text follows the generic failure line so the user sees the cause, for
			// example a missing-driver message from checkConnection.
			Util.writeToConsole(e.getLocalizedMessage());
		}

		// A working connection is enough for a fresh install; the update/rollback branch can only
		// turn this back to false.
		valid = connected;
		
		// an update or rollback needs the existing tables
		if (connected) { 
				// Check if the tables exist in the database
			
			if (jobs != null && jobs.length > 0 && (jobs[0].isUpdate() || jobs[0].isRollback())) {
				// The check is skipped when the profile has no jobs, or when the first job is
				// neither an update nor a rollback.
				try {
					// Reconnects with the same five values to ask whether the tables are present.
					checkTableStatus = DbConnection.table_exist(
							getOfferingUserDataValue(agent, profile, offering,
									"user.database.host.name"),
							getOfferingUserDataValue(agent, profile, offering,
									"user.database.port.number"),
							getOfferingUserDataValue(agent, profile, offering,
									"user.database.name"),
							getOfferingUserDataValue(agent, profile, offering,
									"user.database.admin.name"),
							EncryptionUtils
									.decrypt(getOfferingUserDataValue(
											agent, profile, offering,
											"user.database.admin.password"))
							);
					
					// The flag is written under the cpdashboard offering in both outcomes, so
					// later steps can read Exists or Not_Exists.
					if (checkTableStatus == true)
						profile.setOfferingUserData("user.table.present", "Exists", "com.ibm.tivoli.monitoring.cpdashboard");
					else
					{
						profile.setOfferingUserData("user.table.present", "Not_Exists", "com.ibm.tivoli.monitoring.cpdashboard");
						Util.writeToConsole(Messages.VALIDATION_FAILED);
						Util.writeToConsole(Messages.UPDATE_ROLLBACK_DATABASE_CHECK_FAILED);
						// Missing tables fail validation even though the connection worked,
						// forcing another round of prompts.
						valid = false;
					}
						

				} catch (Exception e) {
					// handle below
					Util.writeToConsole(Messages.VALIDATION_FAILED);
					Util.writeToConsole(e.getLocalizedMessage());
					// A failure inside the table check also fails validation, but leaves any
					// earlier user.table.present value as it was.
					valid = false;
				}
			}
		}
		
		LogUtils.debugExit(logger, valid);
		return valid;
	}

	/**
	 * Display a prompt for a password.
	 * 
	 * @param agent
	 *            The agent with the profile
	 * @param profile
	 *            The profile for the user data
	 * @param userDataKey
	 *            The profile's userdata key
	 * @param label
	 *            The label for the display
	 * @param currentValue
	 *            The value kept when nothing is entered
	 * @param indent
	 *            The text indent
	 * @param required
	 *            true if the option is required
	 */

	private void promptForPassword(IAgent agent, IProfile profile,
			String userDataKey, String label, String currentValue, String indent, boolean required) {
		// Logs a fixed placeholder instead of the arguments, so the password never reaches the
		// debug log.
		LogUtils.debugEntry(logger, "unavailable");

		Console console = System.console();
		// System.console() is null when no interactive console is attached; an empty value is then
		// stored with setUserData, not under the offering, and no prompt is shown.
		if (console == null) {
			logger.error(Messages.CLI_ERROR);
			profile.setUserData(userDataKey, ""); //$NON-NLS-1$
			return;
		}

		String password = currentValue;
		String value = null;
		// Loops while password is null. Example: with currentValue null and an empty entry, value
		// stays null, the error is shown, and the prompt repeats.
		do {

			console.writer().println();
			console.writer().println(label);
			console.writer().print(FOOTER);
			console.writer().flush();

			value = null;
			// readPassword suppresses echo and returns null at end of input, which is treated the
			// same as an empty entry.
			char[] pw = console.readPassword();
			if (pw != null && pw.length > 0) {
				value = new String(pw);
			}

			// The user must press Enter to dismiss the error before the prompt is shown again.
			if (required && (pw == null || pw.length <= 0)) {
				console.writer().println();
				console.writer().print(Messages.ERROR_PROMPT);
				console.writer().println(Messages.DATABASE_ADMIN_PASSWORD_MISSING);
				console.writer().println();
				console.writer().println(Messages.ENTER_KEY_TO_RETURN);
				console.writer().print(FOOTER);
				console.writer().flush();
				console.readLine();
			}

			// A non-empty entry replaces currentValue; an empty one keeps it.
			if (value != null) {
				password = value;
			}

			if (password != null) {
				// Only the encrypted form is stored, which is why validation decrypts it before
				// connecting.
				profile.setOfferingUserData(
						userDataKey,
						EncryptionUtils.encrypt(password), "com.ibm.tivoli.monitoring.cpdashboard");
			}
		} while (password == null);

		LogUtils.debugExit(logger);
	}

	@Override
	public boolean shouldSkip() {
		// Skipping is decided from the agent and the profile jobs by the feature check alone.
		return ShouldSkipUtils.shouldSkipBecauseOfFeatures(
				getCustomPanelData().getAgent(), getCustomPanelData()
						.getProfileJobs());
	}
	
	/**
	 * Marker printed before each input, both for the password prompt and for the press-Enter
	 * pause.
	 */
	public static final String FOOTER = "-----> "; //$NON-NLS-1$
	
	
}
