/*
 * Checks that the database name in the panel's user data is a non-empty String. In silent installs
 * it also opens a test connection with the entered host, port, name and admin credentials. On an
 * update or rollback it then checks the database table and stores "Exists" or "Not_Exists" under
 * user.table.present in the profile. Every failure becomes the returned status.
 */
package com.ibm.tivoli.cpdash.database.panels.validators;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.ICustomPanelData;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.api.utils.EncryptionUtils;
import com.ibm.cic.common.core.model.UserDataValidator;
import com.ibm.tivoli.cpdash.common.DbConnection;
import com.ibm.tivoli.cpdash.database.panels.InstallationMode;
import com.ibm.tivoli.cpdash.database.panels.ShouldSkipUtils;
import com.ibm.tivoli.cpdash.database.panels.Util;
import com.ibm.tivoli.cpdash.database.panels.internal.Messages;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Database name validator
 * Database name will be need in creating Database connection which will be used in checking if database table exist.
 * 
 */
public class DatabaseNameValidator extends UserDataValidator {

	/**
	 * Error text used when the name is absent, not a String, or empty.
	 */
	private static final String MESSAGE_FAIL = Messages.DATABASE_NAME_MISSING;

	/**
	 * Skipping follows the shared feature rule in ShouldSkipUtils, using the agent and profile
	 * jobs from the panel data.
	 */
	public boolean shouldSkipValidation(Map userData) {
		return ShouldSkipUtils.shouldSkipBecauseOfFeatures(getCustomPanelData().getAgent(),
																					getCustomPanelData().getProfileJobs());

	}

	public IStatus validateUserData(Map userData) {
		IStatus status = Status.OK_STATUS;
		int version_match = 1;
		int version_not_match = 0;
		// parameters used to check if the database table exists
		IProfile myProfile = this.getCustomPanelData().getProfile();
		IAgentJob[] jobs = this.getCustomPanelData().getProfileJobs();
		// Host, port and admin credentials are read here but only used by the silent-mode
		// connection and table checks below.
		Object name = userData.get("user.database.name");
		Object dbHostName = userData.get("user.database.host.name");
		Object dbPort = userData.get("user.database.port.number");
		Object adminPW = userData.get("user.database.admin.password");
		Object adminName = userData.get("user.database.admin.name");
		// The presence check runs first, and every later step depends on it passing.
		status = ValidationHelper.checkIfNullOrEmpty(name, MESSAGE_FAIL);

		// in silent mode, verify the connection and, on update or rollback, that the database table exists
		if (status.isOK()) {
			// Outside silent mode the result is just the presence check.
			if (InstallationMode.getInstallationMode() == InstallationMode.SILENT_MODE) {
				// The admin credentials double as the schema user for the connection.
				Object dbSchemaUserName = adminName;
				Object dbSchemaUserPassword = adminPW;
				boolean connectionStatus = false;
				try {
					// The password is held encrypted in user data and decrypted just for this
					// call. Any exception here, including a cast failure on a non-String host or
					// port, is written to the console and returned as a validation error.
					connectionStatus = Util.checkConnection((String) dbHostName, (String) dbPort, (String) name,
							(String) dbSchemaUserName, EncryptionUtils.decrypt((String) dbSchemaUserPassword));
				}
				catch (Exception e) {
					Util.writeToConsole(e.getLocalizedMessage());
					return new Status(IStatus.ERROR, "com.ibm.tivoli.cpdash.database.panels", Messages.VALIDATION_FAILED);
				}
				if (connectionStatus) {
					// Only the first job decides whether this is an update or rollback. A fresh
					// install skips the table check.
					if (jobs != null && jobs.length > 0 && (jobs[0].isUpdate() || jobs[0].isRollback())) {
						try {
							boolean tableVersionCheckPassOrSkipped = DbConnection.table_exist((String) dbHostName,
									(String) dbPort, (String) name, (String) dbSchemaUserName,
									EncryptionUtils.decrypt((String) dbSchemaUserPassword));
							// A true result records "Exists" in the profile for the cpdashboard
							// offering so later steps can read it.
							if (tableVersionCheckPassOrSkipped == true) {
								// pass the table check validation. set corresponding flag in profile
								myProfile.setOfferingUserData("user.table.present", "Exists",
										"com.ibm.tivoli.monitoring.cpdashboard");
							}
							else {
								myProfile.setOfferingUserData("user.table.present", "Not_Exists",
										"com.ibm.tivoli.monitoring.cpdashboard");
								Util.writeToConsole(Messages.VALIDATION_FAILED);
								Util.writeToConsole(Messages.UPDATE_ROLLBACK_DATABASE_CHECK_FAILED);
								return new Status(IStatus.ERROR, "com.ibm.tivoli.cpdash.database.panels",
										Messages.VALIDATION_FAILED);
							}
						}
						catch (Exception e) {
							// An exception during the table check returns an error without writing
							// the user.table.present flag.
							return new Status(IStatus.ERROR, "com.ibm.tivoli.cpdash.database.panels",
									Messages.VALIDATION_FAILED);
						}
					}

				}
				else {
					// A failed connection yields CANCEL_STATUS rather than an ERROR status.
					return Status.CANCEL_STATUS;
				}
			}
		}
		return status;
	}

	/**
	 * Panel data is obtained by adapting the validator's adaptable to ICustomPanelData.
	 */
	private ICustomPanelData getCustomPanelData() {
		return (ICustomPanelData) getAdaptable().getAdapter(ICustomPanelData.class);
	}

}
