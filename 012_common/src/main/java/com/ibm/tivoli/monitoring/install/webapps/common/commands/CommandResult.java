package com.ibm.tivoli.monitoring.install.webapps.common.commands;

/**
 * Mutable holder for one command run: exit value, derived status and captured output. Nothing is
 * validated, so status and output may be null; output is null when reading the process stream
 * failed.
 */
public class CommandResult {

	private int				exitValue;
	private OperationStatus	operationStatus;
	private String			commandOutput;

	/**
	 * A structure which temporarily stores the results of running a command.
	 * 
	 * @param exitValue
	 *            Represents the exit value of a command
	 * @param operationStatus
	 *            Represents the status of an operation (success, failure,
	 *            etc.)
	 * @param commandOutput
	 *            A string representing the command output
	 */
	public CommandResult(final int exitValue, final OperationStatus operationStatus, final String commandOutput) {
		// Stores the values as given, with no null or range checks.
		this.exitValue = exitValue;
		this.operationStatus = operationStatus;
		this.commandOutput = commandOutput;
	}

	/**
	 * Sets the exit value
	 * 
	 * @param exitValue
	 *            Represents the exit value of a command
	 */
	public void setExitValue(final int exitValue) {
		this.exitValue = exitValue;
	}

	/**
	 * Gets the exit value
	 * 
	 * @return Represents the exit value of a command
	 */
	public int getExitValue() {
		return exitValue;
	}

	/**
	 * Sets the operation status
	 * 
	 * @param operationStatus
	 *            Represents the status of an operation (success, failure,
	 *            etc.)
	 */
	public void setOperationStatus(final OperationStatus operationStatus) {
		this.operationStatus = operationStatus;
	}

	/**
	 * Gets the operation status
	 * 
	 * @return Represents the status of an operation (success, failure, etc.)
	 */
	public OperationStatus getOperationStatus() {
		return operationStatus;
	}

	/**
	 * Sets the command output
	 * 
	 * @param commandOutput
	 *            A string representing the output of a command
	 */
	public void setCommandOutput(final String commandOutput) {
		this.commandOutput = commandOutput;
	}

	/**
	 * Gets the command output
	 * 
	 * @return A string representing the output of a command
	 */
	public String getCommandOutput() {
		return commandOutput;
	}
}
