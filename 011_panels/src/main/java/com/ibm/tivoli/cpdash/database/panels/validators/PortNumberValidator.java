package com.ibm.tivoli.cpdash.database.panels.validators;

import com.ibm.cic.agent.core.api.ICustomPanelData;
import com.ibm.cic.common.core.model.UserDataValidator;
import com.ibm.tivoli.cpdash.database.panels.ShouldSkipUtils;
import com.ibm.tivoli.cpdash.database.panels.internal.Messages;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;

/**
 * Port number validator
 * Port number will be needed in creating a database connection which will be used in checking if database table exist.
 * 
 */
public class PortNumberValidator extends UserDataValidator {

	private static final String MESSAGE_FAIL = Messages.DATABASE_PORT_NUMBER_MISSING;

	public boolean shouldSkipValidation(Map userData) {
		return ShouldSkipUtils.shouldSkipBecauseOfFeatures(getCustomPanelData().getAgent(),
																				getCustomPanelData().getProfileJobs());

	}

	/**
	 * Passes any non-empty string that parses as a Java int, for example "50000". No port range is
	 * checked here.
	 */
	public IStatus validateUserData(Map userData) {
		Object name = userData.get("user.database.port.number");
		IStatus status = ValidationHelper.checkIfValidPortValue(name, MESSAGE_FAIL);
		return status;
	}

	private ICustomPanelData getCustomPanelData() {
		return (ICustomPanelData) getAdaptable().getAdapter(ICustomPanelData.class);
	}

}
