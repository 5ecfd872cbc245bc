package com.ibm.tivoli.monitoring.install.webapps.common;

import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.cic.agent.core.api.IMStatuses;
import com.ibm.tivoli.monitoring.install.webapps.common.commands.CommandResult;
import com.ibm.tivoli.monitoring.install.webapps.common.commands.CommandRunner;
import com.ibm.tivoli.monitoring.install.webapps.common.commands.OperationStatus;
import com.ibm.tivoli.monitoring.install.webapps.common.commands.OperationType;
import com.ibm.tivoli.monitoring.install.webapps.common.nls.Messages;

import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * This class encapsulates the utility methods related to WebSphere Application
 * Server.
 *
 */
public class WASUtils {

	private static ILogger logger = IMLogger.getLogger(WASUtils.class.getName());

	/**
	 * The prefix added to the start of all external log files created as a
	 * result of startServer command execution.
	 */
	private static final String WAS_STARTSERVER_LOG_FILE_PREFIX = "startServer_"; //$NON-NLS-1$

	/**
	 * The prefix added to the start of all external log files created as a
	 * result of wsadmin command execution.
	 */
	private static final String WAS_WSADMIN_LOG_FILE_PREFIX = "wsadmin_"; //$NON-NLS-1$

	/**
	 * The prefix added to the start of all external log files created as a
	 * result of PropFilePasswordEncoder command execution.
	 */
	private static final String WAS_PROPFILEPASSWORDENCODER_LOG_FILE_PREFIX = "PropFilePasswordEncoder_"; //$NON-NLS-1$

	/**
	 * Validates credentials against the WAS server specified by provided
	 * parameters. If the validation procedure fails due to stopped WAS server
	 * an attempt to start the server is made.
	 *
	 * @param appHome
	 *            WAS home location.
	 * @param profileName
	 *            the name of WAS profile to use.
	 * @param serverName
	 *            the name of WAS server to start if it is stopped.
	 * @param username
	 *            the user name.
	 * @param password
	 *            the user password.
	 * @param monitor
	 *            the instance of a (progress) monitor or null.
	 * @return a processed validation status.
	 * @throws InterruptedException
	 *             if the job is cancelled.
	 */
	public static IStatus validateCredentials(final String appHome,
			final String profileName, final String serverName,
			final String username, final String password,
			IProgressMonitor monitor) throws InterruptedException {

		LogUtils.debugEntry(logger);

		Status status = null;

		try {
			CommandResult commandResult = runWsadminCommandToValidateCredentials(
					appHome, profileName, username, password, monitor);

			// A connection failure is taken to mean the server is stopped. One start is attempted
			// and, if it launches, validation runs once more; there is no further retry.
			if (commandResult.getOperationStatus() == OperationStatus.WSADMIN_CONNECTION_FAILURE) {
				logger.status(IMStatuses.WARNING
						.get(Messages.LOG_WARNING_WAS_IS_STOPPED$uid, 0,
								Messages.LOG_WARNING_WAS_IS_STOPPED));

				// try to start WAS server.
				CommandResult startServerCommandResult = runStartServerCommand(
						appHome, serverName, monitor);

				// Any start result other than a launch ends validation with an error. The status
				// set in that branch makes the classification below be skipped.
				if (startServerCommandResult.getOperationStatus() == OperationStatus.STARTSERVER_SERVER_LAUNCHED) {
					logger.status(IMStatuses.INFO
							.get(Messages.LOG_INFO_WAS_STARTED_SUCCESSFULLY$uid, 0,
									Messages.LOG_INFO_WAS_STARTED_SUCCESSFULLY));

					// the server has been started - rerun the command to
					// validate the credentials.
					commandResult = runWsadminCommandToValidateCredentials(
							appHome, profileName, username, password, monitor);
				} else {
					logger.status(IMStatuses.ERROR
							.get(Messages.LOG_ERROR_WAS_COULD_NOT_BE_STARTED$uid, 0,
									Messages.LOG_ERROR_WAS_COULD_NOT_BE_STARTED));

					logger.status(IMStatuses.ERROR
							.get(Messages.WAS_CREDENTIALS_VALIDATION_FAILED_SERVER_COULD_NOT_BE_STARTED$uid, 0,
									Messages.WAS_CREDENTIALS_VALIDATION_FAILED_SERVER_COULD_NOT_BE_STARTED));

					status = new Status(IStatus.ERROR,
							Constants.PLUGIN_ID,
							Messages.WAS_CREDENTIALS_VALIDATION_FAILED_SERVER_COULD_NOT_BE_STARTED);
				}
			}

			// process a validation result.
			if (status == null) {
				// Reached with either the first wsadmin result or the one from the rerun. Anything
				// other than success or authentication failure, including a second connection
				// failure, is reported as a generic validation failure.
				if (commandResult.getOperationStatus() == OperationStatus.WSADMIN_CONNECTION_SUCCESS) {
					logger.status(IMStatuses.INFO.get(
							Messages.WAS_CREDENTIALS_ARE_VALID$uid, 0,
							Messages.WAS_CREDENTIALS_ARE_VALID));

					status = new Status(IStatus.OK, Constants.PLUGIN_ID,
							Messages.WAS_CREDENTIALS_ARE_VALID);
				} else if (commandResult.getOperationStatus() == OperationStatus.WSADMIN_AUTHENTICATION_FAILURE) {
					logger.status(IMStatuses.ERROR.get(
							Messages.WAS_CREDENTIALS_ARE_INVALID$uid, 0,
							Messages.WAS_CREDENTIALS_ARE_INVALID));

					status = new Status(IStatus.ERROR, Constants.PLUGIN_ID,
							Messages.WAS_CREDENTIALS_ARE_INVALID);
				} else {
					logger.status(IMStatuses.ERROR
							.get(Messages.WAS_CREDENTIALS_VALIDATION_FAILED$uid, 0,
									Messages.WAS_CREDENTIALS_VALIDATION_FAILED));

					status = new Status(IStatus.ERROR, Constants.PLUGIN_ID,
							Messages.WAS_CREDENTIALS_VALIDATION_FAILED);
				}
			}
		} catch (IOException e) {
			// I/O problems with the log file, the temporary props file or the properties become a
			// generic failure. InterruptedException is not caught and reaches the caller.
			logger.status(IMStatuses.ERROR.get(
					Messages.WAS_CREDENTIALS_VALIDATION_FAILED$uid, e,
					Messages.WAS_CREDENTIALS_VALIDATION_FAILED));

			status = new Status(IStatus.ERROR, Constants.PLUGIN_ID,
					Messages.WAS_CREDENTIALS_VALIDATION_FAILED);
		}

		LogUtils.debugExit(logger, status);
		// Never null here: every path above sets a status or throws.
		return status;
	}

	/**
	 * Invokes ${WAS_HOME}/bin/wsadmin command in order to validate credentials
	 * of a user. The output log file is attached to the log.
	 *
	 * @param appHome
	 *            WAS home location.
	 * @param profileName
	 *            the name of WAS profile to use.
	 * @param username
	 *            the user name.
	 * @param password
	 *            the user password.
	 * @param monitor
	 *            the instance of a (progress) monitor or null.
	 * @return the result of the command being executed.
	 * @throws IOException
	 *             if there is a problem while accessing an output log file of
	 *             an executed command.
	 * @throws InterruptedException
	 *             if the job is cancelled or the thread of an external process
	 *             has been interrupted.
	 */
	public static CommandResult runWsadminCommandToValidateCredentials(
			final String appHome, final String profileName,
			final String username, final String password,
			IProgressMonitor monitor) throws IOException, InterruptedException {
		LogUtils.debugEntry(logger);

		File outputFile = logger
				.createExternalLogFile(WAS_WSADMIN_LOG_FILE_PREFIX,
						Constants.OUT_SUFFIX);

		logger.status(IMStatuses.INFO
				.get(Messages.VALIDATING_WAS_CREDENTIALS$uid, 0,
						Messages.VALIDATING_WAS_CREDENTIALS));

		// Cancellation is checked only once, before the command starts; a running wsadmin is not
		// interrupted from here.
		if (monitor != null) {
			if (monitor.isCanceled()) {
				throw new InterruptedException();
			}

			monitor.setTaskName(Messages.VALIDATING_WAS_CREDENTIALS);
		}

		// For example "wsadmin.bat" on Windows and "wsadmin.sh" elsewhere. With appHome "/opt/WAS"
		// the bin folder is "/opt/WAS/bin/", which is also used as the working directory.
		String commandPath = "wsadmin" + Utils.getScriptExtension(); //$NON-NLS-1$
		String binFolderPath = appHome + File.separator + "bin" //$NON-NLS-1$
				+ File.separator;

		// a temporary copy of soap.client.props holding the given credentials.
		File soapClientPropsFile = createTempSoapClientPropsFile(appHome,
				username, password, monitor);

		// The credentials reach wsadmin through the temporary props file named by
		// -Dcom.ibm.SOAP.ConfigURL, not as command arguments. "-c exit" makes wsadmin connect and
		// leave at once, so the result reflects only the connection and login.
		CommandResult commandResult;
		try {
		commandResult = CommandRunner
				.runCommand(
						new String[] {
								binFolderPath
								+ commandPath,
								"-profileName", //$NON-NLS-1$
								profileName,
								"-javaoption", //$NON-NLS-1$
								"-Dcom.ibm.SOAP.ConfigURL=file:" + soapClientPropsFile.getCanonicalPath() + " ", //$NON-NLS-1$ //$NON-NLS-2$
								"-c", //$NON-NLS-1$
								"exit" //$NON-NLS-1$
						},
						null,
						binFolderPath,
						OperationType.WSADMIN_VALIDATE_CREDENTIALS,
						outputFile);
		} finally {
			// the temporary props file is no longer needed once wsadmin has finished.
			soapClientPropsFile.delete();
		}

		LogUtils.debugExit(logger, commandResult);
		return commandResult;
	}

	/**
	 * Invokes ${WAS_HOME}/bin/startServer command in order to start a WAS
	 * server. The output log file is attached to the log.
	 *
	 * @param appHome
	 *            WAS home location.
	 * @param serverName
	 *            the name of WAS server to launch.
	 * @param monitor
	 *            the instance of a (progress) monitor or null.
	 * @return the result of the command being executed.
	 * @throws IOException
	 *             if there is a problem while accessing an output log file of
	 *             an executed command.
	 * @throws InterruptedException
	 *             if the job is cancelled or the thread of an external process
	 *             has been interrupted.
	 */
	public static CommandResult runStartServerCommand(final String appHome,
			final String serverName, IProgressMonitor monitor)
					throws IOException, InterruptedException {

		LogUtils.debugEntry(logger);

		File outputFile = logger
				.createExternalLogFile(WAS_STARTSERVER_LOG_FILE_PREFIX,
						Constants.OUT_SUFFIX);

		logger.status(IMStatuses.INFO.get(Messages.STARTING_WAS$uid, 0,
				Messages.STARTING_WAS));

		if (monitor != null) {
			if (monitor.isCanceled()) {
				throw new InterruptedException();
			}

			monitor.setTaskName(Messages.STARTING_WAS);
		}

		String commandPath = "startServer" + Utils.getScriptExtension(); //$NON-NLS-1$
		String binFolderPath = appHome + File.separator + "bin" //$NON-NLS-1$
				+ File.separator;
		// The script takes the server name as its single argument after the script path.
		CommandResult commandResult = CommandRunner.runCommand(new String[] {
				binFolderPath + commandPath,
				// remember that the order is important.
				serverName }, null, binFolderPath,
				OperationType.STARTSERVER_LAUNCH_SERVER, outputFile);

		LogUtils.debugExit(logger, commandResult);
		return commandResult;
	}

	/**
	 * Invokes ${WAS_HOME}/bin/PropFilePasswordEncoder command in order to
	 * encode the plain text password specified by a property in a properties
	 * file provided. The output log file is attached to the log.
	 *
	 * @param appHome
	 *            WAS home location.
	 * @param propertiesFile
	 *            the fully qualified path of a property file to modify its
	 *            content.
	 * @param keyToUpdate
	 *            the key of a property which is to be encoded.
	 * @param monitor
	 *            the instance of a (progress) monitor or null.
	 * @return the result of the command being executed.
	 * @throws IOException
	 *             if there is a problem while accessing an output log file of
	 *             an executed command.
	 * @throws InterruptedException
	 *             if the job is cancelled or the thread of an external process
	 *             has been interrupted.
	 */
	public static CommandResult runPropFilePasswordEncoderCommand(
			final String appHome, final String propertiesFile,
			final String keyToUpdate, IProgressMonitor monitor)
					throws IOException, InterruptedException {
		LogUtils.debugEntry(logger);

		File outputFile = logger
				.createExternalLogFile(
						WAS_PROPFILEPASSWORDENCODER_LOG_FILE_PREFIX,
						Constants.OUT_SUFFIX);

		// Cancellation is only checked before the command starts.
		if (monitor != null && monitor.isCanceled()) {
			throw new InterruptedException();
		}

		String commandPath = "PropFilePasswordEncoder" + Utils.getScriptExtension(); //$NON-NLS-1$
		String binFolderPath = appHome + File.separator + "bin" //$NON-NLS-1$
				+ File.separator;
		// The encoder takes the properties file path first, then the key whose value it encodes.
		CommandResult commandResult = CommandRunner.runCommand(new String[] {
				binFolderPath + commandPath,
				// remember that the order is important.
				propertiesFile, keyToUpdate }, null, binFolderPath,
				OperationType.PROPFILEPASSWORDENCODER_ENCODE_PASSWORD, outputFile);

		LogUtils.debugExit(logger, commandResult);
		return commandResult;
	}

	/**
	 * This method creates a temporary soap.client.props at the temporary
	 * location for a temporary use.
	 *
	 * @param appHome
	 *            WAS home location.
	 * @param username
	 *            the user name.
	 * @param password
	 *            the user password.
	 * @param monitor
	 *            the instance of a (progress) monitor or null.
	 * @return the instance of a soap.client.props at the temporary location.
	 * @throws IOException
	 *             if there is a problem while reading or writing the
	 *             properties files.
	 * @throws InterruptedException
	 *             if the job is cancelled or the thread of an external process
	 *             has been interrupted.
	 */
	public static File createTempSoapClientPropsFile(final String appHome,
			final String username, final String password,
			IProgressMonitor monitor) throws IOException, InterruptedException {
		LogUtils.debugEntry(logger);

		File soapPropClient = null;
		FileReader fileReader = null;
		FileWriter fileWriter = null;
		// With appHome "/opt/WAS", the source is "/opt/WAS/properties/soap.client.props" and the
		// copy goes to "/opt/WAS/temp". That directory must already exist, or createTempFile
		// throws IOException.
		String soapPropClientLocation = appHome + File.separator + "properties" //$NON-NLS-1$
				+ File.separator + "soap.client.props"; //$NON-NLS-1$
		String tempDirectoryLocation = appHome + File.separator + "temp"; //$NON-NLS-1$

		try {
			// A null suffix gives ".tmp", so the name looks like "soap.client.props.123456.tmp".
			soapPropClient = File.createTempFile("soap.client.props.", null, new File( //$NON-NLS-1$
					tempDirectoryLocation));
			// deleteOnExit removes the file when the JVM ends, in case the caller does not
			// delete it sooner.
			soapPropClient.deleteOnExit();
			// read the soap client properties of the given WAS home.
			fileReader = new FileReader(new File(soapPropClientLocation));

			// load the soap client information.
			Properties properties = new Properties();
			// Only the key/value pairs survive the copy. Comments and ordering of the original
			// file are lost, and store() adds its own timestamp comment line.
			properties.load(fileReader);

			// edit the *.props file and enable security
			updateSOAPClientPropertiesToEnableSecurityOptions(properties,
					username, password);

			// write the changes to the temp file.
			fileWriter = new FileWriter(soapPropClient);
			// store() flushes the writer, so the encoder below sees the full file even though the
			// writer is only closed in the finally block.
			properties.store(fileWriter, null);

			// This must follow store(): the plain password has to be in the file before the
			// encoder can replace the loginPassword value.
			encodeSOAPClientPropertiesPassword(appHome, soapPropClient, monitor);
		} catch (IOException e) {
			// rethrow exception
			throw e;
		} finally {
			// Runs on both success and failure. Resources not yet opened are still null and are
			// skipped.
			silentlyReleaseResources(fileReader, fileWriter);
		}

		LogUtils.debugExit(logger, soapPropClient);
		return soapPropClient;
	}

	/**
	 * Updates soap.client.props with required values to enable security.
	 *
	 * @param soapClientProperties
	 *            the properties from the soap.client.props file.
	 * @param userName
	 *            the username to log in with.
	 * @param password
	 *            the user password.
	 */
	protected static void updateSOAPClientPropertiesToEnableSecurityOptions(
			Properties soapClientProperties, String userName, String password) {

		// Only the in-memory copy is changed; the original soap.client.props stays untouched.
		// userName and password must be non-null, since Properties.setProperty rejects null
		// values.
		soapClientProperties.setProperty(
				"com.ibm.SOAP.securityEnabled", "true");//$NON-NLS-1$ //$NON-NLS-2$
		soapClientProperties.setProperty("com.ibm.SOAP.loginUserid", userName); //$NON-NLS-1$
		soapClientProperties.setProperty("com.ibm.SOAP.loginPassword", password); //$NON-NLS-1$
		soapClientProperties.setProperty("com.ibm.SOAP.loginSource", "none"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * This step runs the PropFilePasswordEncoder command line utility in order
	 * to encode a plain text password stored in a properties file.
	 *
	 * @param appHome
	 *            WAS home location.
	 * @param soapClientPropertiesFile
	 *            the instance of a soap client properties file whose password
	 *            is to be encoded.
	 * @param monitor
	 *            the instance of a (progress) monitor or null.
	 * @throws IOException
	 *             if there is a problem while accessing an output log file of
	 *             an executed command.
	 * @throws InterruptedException
	 *             if the job is cancelled or the thread of an external process
	 *             has been interrupted.
	 */
	protected static void encodeSOAPClientPropertiesPassword(String appHome,
			File soapClientPropertiesFile, IProgressMonitor monitor)
					throws IOException, InterruptedException {
		// The key must be the same one that updateSOAPClientPropertiesToEnableSecurityOptions uses
		// for the plain password.
		runPropFilePasswordEncoderCommand(appHome,
				soapClientPropertiesFile.getCanonicalPath(),
				"com.ibm.SOAP.loginPassword", monitor); //$NON-NLS-1$
	}

	/**
	 * Closes the given resources silently by ignoring all IO exceptions and
	 * skipping null resources.
	 *
	 * @param resources
	 *            the resources to silently release.
	 */
	protected static void silentlyReleaseResources(Closeable... resources) {
		// Each close is tried on its own, so a failing close does not stop the rest from being
		// closed.
		for (Closeable closeable : resources) {
			try {
				if (closeable != null) {
					closeable.close();
				}
			} catch (IOException ignoreMe) {
				// ignore
			}
		}
	}
}
