/*
 * Restarts an application server using settings from the installer profile; the profile path,
 * user, decrypted password and server name are read once in the constructor. restartTip backs up
 * the SOAP client properties file and rewrites it with the credentials and security options. It
 * then stops and starts the server and restores the backup afterwards. Success requires both the
 * stop and the start to report RESULT_SUCCESS.
 */
package com.ibm.tivoli.monitoring.install.webapps.common.actions.tip;

import com.ibm.cic.agent.core.api.IInvokeContext;
import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.cic.common.core.api.utils.EncryptionUtils;
import com.ibm.tivoli.monitoring.install.webapps.common.actions.commands.OperationStatus;
import com.ibm.tivoli.monitoring.install.webapps.common.actions.helpers.LogUtils;
import com.ibm.tivoli.monitoring.install.webapps.common.actions.helpers.WASUtils;

import java.io.File;
import java.io.IOException;

public class TipCommand {
	
	private static ILogger							logger = IMLogger.getLogger(TipCommand.class.getName());
	private String tipLocation;
	private String tipUser;
	private String tipPassword;
	private String serverName;

    public TipCommand(IInvokeContext com) {
    	tipLocation = com.getProfile().getUserData("user.WAS_PROFILE_PATH");
    	tipUser     = com.getProfile().getUserData("user.WAS_USER_NAME");
		// The stored value is decrypted here, so the field holds the usable password for the
		// object's lifetime.
		tipPassword = EncryptionUtils.decrypt(com.getProfile().getUserData("user.WAS_PASSWORD"));
		serverName  = com.getProfile().getUserData("user.WAS_SERVER_NAME");
    }
    
    public boolean restartTip() throws IOException, InterruptedException {
    	LogUtils.debugEntry(logger);
    	// The backup is taken before any change so that the original file can be put back.
    	File file = WASUtils.backupSoapClientPropsFile(tipLocation);
    	boolean stopTIP;
    	boolean startTIP;
    	try {
    		WASUtils.updateSOAPClientPropertiesToEnableSecurityOptions(tipLocation, tipUser, tipPassword);
    		// The start still runs when the stop returns false; only an exception skips it.
    		stopTIP = stopTip();
    		startTIP = startTip();
    	} finally {
    		// Runs even if stop or start throws, so the backup is always restored.
    		WASUtils.restoreSoapClientPropsFile(file, tipLocation);
    	}
    	LogUtils.debugExit(logger, (stopTIP && startTIP));
    	// Both steps must succeed, so a failed stop followed by a good start still yields false.
    	if (stopTIP && startTIP) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    protected boolean startTip() throws IOException, InterruptedException {
    	LogUtils.debugEntry(logger);
    	// Maps the command's status to a boolean, so any status other than RESULT_SUCCESS counts
    	// as failure.
    	if (WASUtils.runStartServerCommand(tipLocation, serverName).getOperationStatus() == OperationStatus.RESULT_SUCCESS) {
    		LogUtils.debugExit(logger, true);
    		return true;
    	} else {
    		LogUtils.debugExit(logger, false);
    		return false;
    	}
    }
    
    protected boolean stopTip() throws IOException, InterruptedException {
    	LogUtils.debugEntry(logger);
    	// Uses the same status check as startTip, applied to the stop command.
    	if (WASUtils.runStopServerCommand(tipLocation, serverName).getOperationStatus() == OperationStatus.RESULT_SUCCESS) {
    		LogUtils.debugExit(logger, true);
    		return true;
    	} else {
    		LogUtils.debugExit(logger, false);
    		return false;
    	}
    }
}
