/*
 * Checks that the database admin password in user data is a non-empty String, unless the shared
 * feature rule skips validation.
 */
package com.ibm.tivoli.cpdash.database.panels.validators;

import com.ibm.cic.agent.core.api.ICustomPanelData;
import com.ibm.cic.common.core.model.UserDataValidator;
import com.ibm.tivoli.cpdash.database.panels.ShouldSkipUtils;
import com.ibm.tivoli.cpdash.database.panels.internal.Messages;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;

public class DbAdminPasswordValidator extends UserDataValidator {

	/**
	 * Error text returned when the password is absent, not a String, or empty.
	 */
	private static final String MESSAGE_FAIL = Messages.DATABASE_ADMIN_PASSWORD_MISSING;

	public boolean shouldSkipValidation(Map userData) {
		return ShouldSkipUtils.shouldSkipBecauseOfFeatures(getCustomPanelData().getAgent(),
																					getCustomPanelData().getProfileJobs());

	}

	public IStatus validateUserData(Map userData) {

		// The value is checked as stored, possibly encrypted, and is never decrypted here.
		Object adminPassword = userData.get("user.database.admin.password");
		IStatus status = ValidationHelper.checkIfNullOrEmpty(adminPassword, MESSAGE_FAIL);
		return status;

	}

	/**
	 * Panel data comes from adapting the adaptable, which supplies the agent and jobs for the skip
	 * rule.
	 */
	private ICustomPanelData getCustomPanelData() {
		return (ICustomPanelData) getAdaptable().getAdapter(ICustomPanelData.class);
	}

}
