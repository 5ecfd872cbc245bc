package com.ibm.tivoli.monitoring.install.webapps.common.actions.commands;

import com.ibm.tivoli.monitoring.install.webapps.common.actions.helpers.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class CommandRunner {

	/**
	 * Runs one command to completion and appends its output to commandLog. Success is judged per
	 * operation type, either from the exit value or from messages in the output.
	 */
	public static CommandResult runCommand(String[] commandParms, Map<String, String> envSettings, String workingDirectory, 
			OperationType operationType, File commandLog) 
			throws IOException, InterruptedException {

		// Error output is merged into standard output, so one reader thread drains both and the
		// process cannot block on a full pipe.
		ProcessBuilder pb = new ProcessBuilder(commandParms).redirectErrorStream(true);
		
		// Additional environment settings can be added
		if (null != envSettings) {
			pb.environment().putAll(envSettings);
		}
		
		pb.directory(new File(workingDirectory));
		Process process = pb.start();
		
		// Monitor the process output (error output is merged into it).
		InputStream stream = process.getInputStream();
		StreamEater eater = new StreamEater(stream, operationType);
		// The reader starts before waitFor so output keeps draining while the process runs.
		eater.start();
		
		// Wait until the process finishes.  Need to get return value for error checking later on
		int exitValue = process.waitFor();
		
		// Wait for the StreamEater to finish processing, otherwise you could miss data
		eater.join();

		// Use operationType to determine if we track completion using the process exit value or the monitoring additional command output.
		OperationStatus operationStatus = OperationStatus.RESULT_FAILURE;
		
		// For the output-based types the status is null, not RESULT_FAILURE, when no target
		// message was seen.
		switch (operationType) {
		// Command execution completion result is based on the process exit value
		case QUERY_TIP_REGISTRY: 
		case QUERY_DE_REGISTRY: 
		case DE_REGISTER: 
		case DE_DEREGISTER:
		case TIP_REGISTER: 
		case TIP_DEREGISTER: 
		case PROPFILEPASSWORDENCODER_ENCODE_PASSWORD: {  
			// exitValue of 0 indicates success
			if (0 == exitValue) {
				operationStatus = OperationStatus.RESULT_SUCCESS;
			}
		} break;

		// Command execution completion result is based on additional command output
		case CHECK_TIP_CREDENTIALS:
		case START_TIP_SERVER: 
		case STOP_TIP_SERVER: { 
			// StreamEater sets success status for each operation based on search target
			operationStatus = eater.getOperationStatus();
		} break;
		
		case STARTSERVER_LAUNCH_SERVER: 
		case STOPSERVER_LAUNCH_SERVER: 
		case WSADMIN_VALIDATE_CREDENTIALS: { 
			// StreamEater sets success status for each operation based on search target
			operationStatus = eater.getOperationStatus();
		} break;
		

		// An unlisted type throws only after the process has already run, and before anything is
		// logged.
		default:
			// Invalid operationType
			throw new IllegalArgumentException();
		}

		// Append command's output to the log file
		Utils.appendToFile(commandLog, eater.getCommandOutput());
		
		// Output is null if reading failed, because the reader sets it only after the whole stream
		// is read.
		CommandResult cmdResult = new CommandResult(exitValue, operationStatus, eater.getCommandOutput());
		
		// Return the command result.
		return cmdResult;
	}
}
