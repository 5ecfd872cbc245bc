package com.ibm.tivoli.monitoring.install.webapps.common.actions.commands;

// Tracks the final result of the execution.
public enum OperationStatus {
	/**
	 * RESULT_SERVER_STOPPED is set only for CHECK_TIP_CREDENTIALS, when the stopped message
	 * appears.
	 */
	RESULT_SUCCESS, RESULT_FAILURE, RESULT_SERVER_STOPPED 
}
