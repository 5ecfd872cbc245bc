package com.ibm.tivoli.cpdash.database.panels.validators;

import com.ibm.cic.agent.core.api.ICustomPanelData;
import com.ibm.cic.common.core.model.UserDataValidator;
import com.ibm.tivoli.cpdash.database.panels.ShouldSkipUtils;
import com.ibm.tivoli.cpdash.database.panels.internal.Messages;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;

/**
 * Host name validator
 * Hostname will be needed in creating the database connection which will be used in checking if database table exist.
 * 
 */
public class HostNameValidator extends UserDataValidator {

	private static final String MESSAGE_FAIL = Messages.DATABASE_HOST_NAME_MISSING;

	/**
	 * Skipping follows the same feature and job rule as the other database validators.
	 */
	public boolean shouldSkipValidation(Map userData) {
		return ShouldSkipUtils.shouldSkipBecauseOfFeatures(getCustomPanelData().getAgent(),
																				getCustomPanelData().getProfileJobs());

	}

	/**
	 * Any non-empty string passes. The host name is not resolved or contacted here;
	 * DatabaseNameValidator uses it in silent mode.
	 */
	public IStatus validateUserData(Map userData) {
		Object name = userData.get("user.database.host.name");
		IStatus status = ValidationHelper.checkIfNullOrEmpty(name, MESSAGE_FAIL);
		return status;
	}

	private ICustomPanelData getCustomPanelData() {
		return (ICustomPanelData) getAdaptable().getAdapter(ICustomPanelData.class);
	}

}
