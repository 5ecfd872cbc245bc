/*
 * Outcomes a CommandRunner call reports, taken from the exit value or from recognized output
 * messages.
 */
package com.ibm.tivoli.monitoring.install.webapps.common.commands;

public enum OperationStatus {
	OVERALL_FAILURE,
	OVERALL_SUCCESS,
	WSADMIN_CONNECTION_SUCCESS,
	WSADMIN_CONNECTION_FAILURE,
	WSADMIN_AUTHENTICATION_FAILURE,
	STARTSERVER_SERVER_LAUNCHED;
}
