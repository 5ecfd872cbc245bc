/*
 * Holds the outcome of one external command run by CommandRunner: the process exit value, an
 * OperationStatus chosen from that exit value or from messages in the output, depending on the
 * operation type, and the collected output text.
 */
package com.ibm.tivoli.monitoring.install.webapps.common.actions.commands;

public class CommandResult {
	// Exit value received on process completion
	private int exitValue;

	// More user friendly command operation status
	private OperationStatus operationStatus;

	// Command output
	private String commandOutput;

	/**
	 * Values are stored as given and never cross-checked. For output-monitored operations, a zero
	 * exit value can come with a failure status, and the status can be null when no matching
	 * message appeared in the output.
	 */
	public CommandResult(int exitValue, OperationStatus operationStatus, String commandOutput) {
		this.exitValue = exitValue;
		this.operationStatus = operationStatus;
		this.commandOutput = commandOutput;
	}

	public void setExitValue(int exitValue) {
		this.exitValue = exitValue;
	}
	
	public int getExitValue() {
		return this.exitValue;
	}

	public void setOperationStatus(OperationStatus operationStatus) {
		this.operationStatus = operationStatus;
	}
	
	public OperationStatus getOperationStatus() {
		return this.operationStatus;
	}
	
	public void setCommandOutput(String commandOutput) {
		this.commandOutput = commandOutput;
	}
	
	public String getCommandOutput() {
		return this.commandOutput;
	}
}
