/*
 * Kinds of command CommandRunner runs; each one selects how its status is judged.
 */
package com.ibm.tivoli.monitoring.install.webapps.common.commands;

public enum OperationType {
	WSADMIN_VALIDATE_CREDENTIALS,
	STARTSERVER_LAUNCH_SERVER,
	PROPFILEPASSWORDENCODER_ENCODE_PASSWORD;
}
