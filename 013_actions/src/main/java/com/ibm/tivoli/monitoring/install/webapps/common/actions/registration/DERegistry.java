/*
 * Registers and deregisters the installed package with a deployment engine by running its
 * manage-IU command with a create or delete operation against the install location. The
 * constructors resolve the engine's bin directory and command name through DeploymentEngine, and
 * may also override the descriptor directory or force the action. Both operations first call
 * shouldSkipAction and return true without running anything when it says to skip. Otherwise a
 * non-success command status becomes an OperationCanceledException.
 */
package com.ibm.tivoli.monitoring.install.webapps.common.actions.registration;

import com.ibm.cic.agent.core.api.IInvokeContext;
import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.tivoli.monitoring.install.webapps.common.actions.commands.CommandResult;
import com.ibm.tivoli.monitoring.install.webapps.common.actions.commands.CommandRunner;
import com.ibm.tivoli.monitoring.install.webapps.common.actions.commands.OperationStatus;
import com.ibm.tivoli.monitoring.install.webapps.common.actions.commands.OperationType;
import com.ibm.tivoli.monitoring.install.webapps.common.actions.helpers.Constants;
import com.ibm.tivoli.monitoring.install.webapps.common.actions.registration.helpers.DeploymentEngine;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.OperationCanceledException;

public class DERegistry extends Registry {

	// Logger
    private static ILogger logger = IMLogger.getLogger(DERegistry.class.getName());
    /**
     * Prefixes for the per-run output logs of the create and delete commands.
     */
    private static final String DE_REGISTER_LOG_FILE_PREFIX    = "manage_ui_create_";
    private static final String DE_DEREGISTER_LOG_FILE_PREFIX  = "manage_ui_delete_";
	private static final String deMainFile = "packagedIU.xml";
    /**
     * Subdirectory of installLocation that holds packagedIU.xml; the three- and four-argument
     * constructors replace it.
     */
    private String deMainFileDir = "de";
	private String deBinDir;
	private String deManageUICmd;
	/**
	 * When true, the command runs even if the engine bin directory or command name is null.
	 */
	private boolean isActionRequired;

	public DERegistry(IInvokeContext aContext, String deBinDir)
			throws CoreException {
	    super(aContext);
	    isActionRequired = false;
	    // installLocation is set by the Registry constructor; a null value is rejected before any
	    // command path is built from it.
	    if(installLocation == null){
	    	throw new IllegalArgumentException();
	    }
	    // If either value resolved here is null, shouldSkipAction later skips both operations
	    // unless isActionRequired is set.
	    DeploymentEngine deEngine = new DeploymentEngine(deBinDir);
	    this.deBinDir = deEngine.getDEBinDirectory();
	    this.deManageUICmd = deEngine.getManageIUCommand();	    
	}

	public DERegistry(IInvokeContext aContext, String deBinDir, String deMainFileDir)
			throws CoreException {
	    this(aContext, deBinDir);
	    this.deMainFileDir = deMainFileDir;
	   }
	
	public DERegistry(IInvokeContext aContext, String deBinDir, String deMainFileDir, boolean isActionRequired)
			throws CoreException {
	    this(aContext, deBinDir, deMainFileDir);
	    this.isActionRequired = isActionRequired;
	   }

	/**
	 * This method executes DE registry 
	 * @return
	 * @throws Exception
	 */
	@Override
	public boolean register() throws Exception {
	 
		if (shouldSkipAction())
		{
			logger.debug("DE registration skipped");
			return true;
		}
		
		File outDeRegisterFile = logger.createExternalLogFile(DE_REGISTER_LOG_FILE_PREFIX, Constants.OUT_SUFFIX);
		// Example: with installLocation /opt/app on Unix, this runs the engine command with -o
		// create -r /opt/app -p /opt/app/de/packagedIU.xml.
		CommandResult commandRes = CommandRunner.runCommand(new String[] {
				deBinDir + separator + deManageUICmd,
				"-o", "create", "-r", installLocation, "-p", installLocation + getDeMainFilePath() }, null, installLocation,
				 OperationType.DE_REGISTER, outDeRegisterFile);
        if (commandRes.getOperationStatus() == OperationStatus.RESULT_SUCCESS) {
            return true;
        }
        // A failed create aborts the operation instead of returning false.
        throw new OperationCanceledException();
	}

	/**
	 * This method executes DE deregistry 
	 * @return
	 * @throws Exception
	 */
	@Override
	public boolean deregister() throws Exception {
		
		if (shouldSkipAction())
		{
			logger.debug("DE deregistration skipped");
			return true;
		}
	
		File outDeDeregisterFile = logger.createExternalLogFile(DE_DEREGISTER_LOG_FILE_PREFIX, Constants.OUT_SUFFIX);
		CommandResult commandRes = CommandRunner.runCommand(new String[] {
				deBinDir + separator + deManageUICmd,
				"-o", "delete", "-r", installLocation, "-p", installLocation + getDeMainFilePath() }, null, installLocation,
				 OperationType.DE_DEREGISTER, outDeDeregisterFile);
        if (commandRes.getOperationStatus() == OperationStatus.RESULT_SUCCESS) {
            return true;
        }
        throw new OperationCanceledException();
	}
	
	/**
	 * This method returns the Main package file location inside the installer
	 */
	private String getDeMainFilePath(){
		// The leading separator lets the result be appended straight to installLocation.
		return separator + deMainFileDir + separator + deMainFile;
	}
	
	/**
	 * This method checks if should skip the action request or not
	 * if the installer should skip the action, true will be returned
	 * @return
	 */
	private boolean shouldSkipAction(){
		
		if(isActionRequired)
		{
			return false;
		}
		if (deBinDir == null || deManageUICmd == null)
		{
			return true;
		}
		
		return false;
	}

}
