package com.ibm.tivoli.monitoring.install.webapps.common.commands;

import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.tivoli.monitoring.install.webapps.common.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Drains a process stream on its own thread so a full pipe cannot stall the process. Callers must
 * join it before reading the results.
 */
public class StreamEater extends Thread {
	private static ILogger					logger						= IMLogger.getLogger(StreamEater.class.getName());

	// Specific keys inside WebSphere command line output
	private static final String				WSADMIN_CONNECTION_SUCCESS_MSG_ID		= "WASX7209I";
	/**
	 * Message IDs match as substrings anywhere in a line.
	 */
	private static final String				WSADMIN_CONNECTION_FAILURE_MSG_ID		= "WASX7023E";
	private static final String				WSADMIN_AUTHENTICATION_FAILURE_MSG_ID	= "WASX7246E";
	private static final String				STARTSERVER_SERVER_LAUNCHED_MSG_ID		= "ADMU3000I";

	private InputStream						inputStream;
	private OperationType					operationType;
	private String							commandOutput;
	/**
	 * Remains OVERALL_FAILURE when no recognised message ID appears in the output.
	 */
	private OperationStatus					operationStatus				= OperationStatus.OVERALL_FAILURE;

	/**
	 * A reader thread. Due to the risk of blocking whilst using Process in Java
	 * (because you need to read the output of the executing command and this
	 * is done via a stream which blocks if you try and read too much), this
	 * thread reads the output of a stream using a buffer and takes note of the
	 * type of operation being performed.
	 * 
	 * @param inputStream
	 *            == Stream to read
	 * @param operationType
	 *            == Type of command being performed
	 */
	public StreamEater(final InputStream inputStream, final OperationType operationType) {
		super();
		LogUtils.debugEntry(logger, inputStream, operationType);
		this.inputStream = inputStream;
		this.operationType = operationType;
		LogUtils.debugExit(logger);
	}

	public void run() {
		LogUtils.debugEntry(logger);
		// Decodes with the platform default charset.
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		String line = null;
		StringBuilder output = new StringBuilder();

		// You need to eat the entire output or you can end up blocking
		try {
			while ((line = bufferedReader.readLine()) != null) {
				// Line endings are normalised to "\n", and the last line gets one even if the
				// stream had none.
				output.append(line + "\n");

				switch (operationType) {
					case WSADMIN_VALIDATE_CREDENTIALS:
						// Checked on every line, so the last matching line decides the status.
						// Within one line the success ID wins over both failure IDs.
						if (line.indexOf(WSADMIN_CONNECTION_SUCCESS_MSG_ID) != -1) {
							operationStatus = OperationStatus.WSADMIN_CONNECTION_SUCCESS;
						} else if (line.indexOf(WSADMIN_CONNECTION_FAILURE_MSG_ID) != -1) {
							operationStatus = OperationStatus.WSADMIN_CONNECTION_FAILURE;
						} else if (line.indexOf(WSADMIN_AUTHENTICATION_FAILURE_MSG_ID) != -1) {
							operationStatus = OperationStatus.WSADMIN_AUTHENTICATION_FAILURE;
						}
						break;

					case STARTSERVER_LAUNCH_SERVER:
						if (line.indexOf(STARTSERVER_SERVER_LAUNCHED_MSG_ID) != -1) {
							operationStatus = OperationStatus.STARTSERVER_SERVER_LAUNCHED;
						}
						break;

					default:
						break;
				}
			}

			// Only set after the stream is read to the end. If reading throws, commandOutput stays
			// null and the partial output is discarded, but the status keeps its last value.
			commandOutput = output.toString();
			logger.debug(commandOutput);

		} catch (Exception e) {
			logger.error(e);
		} finally {
			try {
				bufferedReader.close();
			} catch (IOException e) {
				logger.error(e);
			}
		}
		LogUtils.debugExit(logger);
	}

	/**
	 * Fields are not volatile. Their values are visible to the caller only after join().
	 */
	public OperationStatus getOperationStatus() {
		return operationStatus;
	}

	public String getCommandOutput() {
		return commandOutput;
	}
}
