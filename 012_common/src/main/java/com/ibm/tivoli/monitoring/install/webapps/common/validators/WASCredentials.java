/*
 * Checks the WebSphere user name and password that an installer panel collects, before the install
 * goes on. The framework first asks shouldSkipValidation, which reads the profile jobs and agent
 * from the custom panel data. validateUserData then requires both values to be non-empty strings.
 * In silent mode it also decrypts the password and checks both values against the WebSphere
 * profile and server named in the profile's user data. init must run first, since it stores the
 * agent and profile that this check uses.
 */
package com.ibm.tivoli.monitoring.install.webapps.common.validators;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.ICustomPanelData;
import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.cic.agent.core.api.IMStatuses;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.api.utils.EncryptionUtils;
import com.ibm.cic.common.core.model.UserDataValidator;
import com.ibm.tivoli.monitoring.install.webapps.common.InstallationMode;
import com.ibm.tivoli.monitoring.install.webapps.common.LogUtils;
import com.ibm.tivoli.monitoring.install.webapps.common.WASUtils;
import com.ibm.tivoli.monitoring.install.webapps.common.nls.Messages;
import com.ibm.tivoli.monitoring.install.webapps.common.panels.utils.WASCredentialsUtils;

import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class WASCredentials extends UserDataValidator {
	
	/**
	 * Static, so one logger serves every instance of this validator.
	 */
	private static ILogger logger = IMLogger.getLogger(WASCredentials.class.getName());
	
	// settings taken from the custom panel data
	private ICustomPanelData customPanelData;
	/**
	 * Set only in init; stays null until then, so validateUserData in silent mode depends on init
	 * having run.
	 */
	private IAgent agent;
	private IProfile profile;
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.cic.common.core.model.UserDataValidator#shouldSkipValidation(java.util.Map)
	 */
	public boolean shouldSkipValidation(Map parameters) {
		LogUtils.debugEntry(logger, "unavailable");

		// skip the validation because of TIP or because of the selected features
		IAgent agent = this.getCustomPanelData().getAgent();
		IAgentJob[] jobs = this.getCustomPanelData().getProfileJobs();

		// The check is short-circuited: when the TIP check returns true, the features check is
		// never evaluated.
		boolean result = (WASCredentialsUtils.shouldSkipBecauseOfTip(jobs) || WASCredentialsUtils.shouldSkipBecauseOfFeatures(agent, jobs));
		
		LogUtils.debugExit(logger, result);
		
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.cic.common.core.model.UserDataValidator#validateUserData(java.util.Map)
	 */
	public IStatus validateUserData(Map parameters) {
		
		LogUtils.debugEntry(logger, parameters);
		IStatus status;
		
		logger.debug("Verifying that WAS user name is not empty");
		String UserNameKey = "user.WAS_USER_NAME";
		Object UserNameValue = parameters.get(UserNameKey);
		// Each check returns as soon as it fails, so a missing user name is reported and the
		// password is not examined.
		status = this.checkIfNullOrEmpty(UserNameValue, Messages.WAS_USERNAME_MISSING);
		if (!status.isOK()) {
		  LogUtils.debugExit(logger, status);
		  return status;
		}
		
		logger.debug("Verifying that WAS password is not empty");
		String PasswordKey = "user.WAS_PASSWORD";
		Object PasswordValue = parameters.get(PasswordKey);
		status = this.checkIfNullOrEmpty(PasswordValue, Messages.WAS_PASSWORD_MISSING);
		if (!status.isOK()) {
		  LogUtils.debugExit(logger, status);
		  return status;
		}
				
		// validate the WAS credentials only for silent mode
		if (InstallationMode.getInstallationMode() == InstallationMode.SILENT_MODE) {
			
            logger.debug("Validating the WAS credentials");
            
			// get the clear text password
			String clearTextPassword = EncryptionUtils.decrypt((String)PasswordValue);
		
			// Passes the agent and profile fields stored by init, not a fresh lookup from the
			// panel data.
			status = validateWASCredentials(this.agent, this.profile, (String)UserNameValue, clearTextPassword);
		}

		LogUtils.debugExit(logger, status);
		return status;
	}
	
	protected IStatus checkIfNullOrEmpty(Object field, String message) {
		IStatus status;
		// null and non-String values fail the instanceof test; a String fails only when its length
		// is zero, so " " passes.
		if (!(field instanceof String) || (((String)field).length() == 0)) {
			status = new Status(IStatus.ERROR, "com.ibm.tivoli.monitoring.install.webapps.common", message);
		} else  {
			status = Status.OK_STATUS;
		}
		return status;
	}
	
	private ICustomPanelData getCustomPanelData() {
		return (ICustomPanelData)getAdaptable().getAdapter( ICustomPanelData.class );
	}
	
	public void init(IAdaptable adaptable) {
		LogUtils.debugEntry( logger, adaptable );
		// super.init must come first so that getAdaptable returns this adaptable when
		// getCustomPanelData runs on the next line.
		super.init(adaptable);
		this.customPanelData = this.getCustomPanelData();
		this.agent = customPanelData.getAgent();
		this.profile = customPanelData.getProfile();
		LogUtils.debugExit( logger);
	}
	
	/*
	 * validate the WAS credentials
	 */
	private IStatus validateWASCredentials(IAgent agent, IProfile profile, String WASUserName, String WASPassword) {
		LogUtils.debugEntry( logger );		
		
		IStatus result = Status.OK_STATUS;
		
		// When skipped, the result below has OK severity, so isOK is true and validation does not
		// block; the message is kept for display and logging.
		if (WASCredentialsUtils.shouldSkipWASCredentialsValidation(agent)) {

			logger.status(IMStatuses.INFO.get(
				  Messages.WAS_CREDENTIALS_VALIDATION_HAS_BEEN_SKIPPED$uid, 0, 
				  Messages.WAS_CREDENTIALS_VALIDATION_HAS_BEEN_SKIPPED));

			result = new Status(IStatus.OK, "com.ibm.tivoli.monitoring.install.webapps.common", Messages.WAS_CREDENTIALS_VALIDATION_HAS_BEEN_SKIPPED);
			
		} else {
			try {
				// The profile path, server name and profile name come from the installation
				// profile, not from the parameters being validated.
				String WASProfilePath = profile.getUserData("user.WAS_PROFILE_PATH");
				String WASServerName  = profile.getUserData("user.WAS_SERVER_NAME");
				String WASProfileName = null;
				
				WASProfileName = profile.getUserData("user.WAS_PROFILE_NAME");
				
				result = WASUtils.validateCredentials(WASProfilePath, WASProfileName, WASServerName, WASUserName, WASPassword, null);
				
			} catch (InterruptedException ie) {
				// interrupted: the credentials were not checked, so report an error
				Thread.currentThread().interrupt();
				result = new Status(IStatus.ERROR, "com.ibm.tivoli.monitoring.install.webapps.common", Messages.WAS_CREDENTIALS_VALIDATION_HAS_BEEN_CANCELED, ie);
			}	
		}

		LogUtils.debugExit( logger, result );
		return result;
	}

}
