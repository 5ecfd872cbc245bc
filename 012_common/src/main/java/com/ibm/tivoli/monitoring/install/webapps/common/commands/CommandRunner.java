/*
 * Runs an external command with its error output merged into standard output, drains that output
 * on a StreamEater thread, and turns the exit value and scanned output into a CommandResult. The
 * full output is also appended to the given file.
 */
package com.ibm.tivoli.monitoring.install.webapps.common.commands;

import com.ibm.tivoli.monitoring.install.webapps.common.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class CommandRunner {

	public static CommandResult runCommand(final String[] cmd, final Map<String, String> envp, final String cwd,
										   final OperationType operationType,
										   final File commandOutputFile) throws IOException, InterruptedException {

		ProcessBuilder processBuilder;
		// Join the error and output streams
		processBuilder = new ProcessBuilder(cmd).redirectErrorStream(true);

		// Set the environment
		if (envp != null) {
			processBuilder.environment().putAll(envp);
		}

		// Set the current working directory
		processBuilder.directory(new File(cwd));

		Process process = processBuilder.start();
		InputStream is = process.getInputStream();
		StreamEater se = new StreamEater(is, operationType);
		// The reader starts before waitFor so the child process cannot stall on a full output
		// pipe.
		se.start();

		int exitValue = process.waitFor();
		// Joining after waitFor makes sure the eater has read everything and set its status and
		// output before they are read below.
		se.join();

		// This stays OVERALL_FAILURE unless the rule for the operation type raises it; for
		// example, the password encoder succeeds only on exit value 0, whatever its output says.
		OperationStatus operationStatus = OperationStatus.OVERALL_FAILURE;
		switch (operationType) {
			case WSADMIN_VALIDATE_CREDENTIALS:
			case STARTSERVER_LAUNCH_SERVER:
				// These types ignore the exit value and take the status from the message IDs the
				// eater found in the output.
				operationStatus = se.getOperationStatus();
				break;

			case PROPFILEPASSWORDENCODER_ENCODE_PASSWORD:
				if (exitValue == 0) {
					operationStatus = OperationStatus.OVERALL_SUCCESS;
				}
				break;

			default:
				break;
		}

		Utils.appendToFile(commandOutputFile, se.getCommandOutput());
		CommandResult commandResult = new CommandResult(exitValue, operationStatus, se.getCommandOutput());
		return commandResult;
	}
}
