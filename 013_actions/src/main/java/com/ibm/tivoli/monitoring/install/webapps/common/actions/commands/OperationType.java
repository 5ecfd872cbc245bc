package com.ibm.tivoli.monitoring.install.webapps.common.actions.commands;

// Operation types of the commands that are run
public enum OperationType {
	/**
	 * Every value needs a case in CommandRunner.runCommand, which throws for types it does not
	 * handle.
	 */
	CHECK_TIP_CREDENTIALS, QUERY_TIP_REGISTRY, QUERY_DE_REGISTRY, START_TIP_SERVER, STOP_TIP_SERVER, DE_REGISTER, 
	DE_DEREGISTER, TIP_REGISTER, TIP_DEREGISTER, PROPFILEPASSWORDENCODER_ENCODE_PASSWORD, STARTSERVER_LAUNCH_SERVER, STOPSERVER_LAUNCH_SERVER,
	WSADMIN_VALIDATE_CREDENTIALS
}
