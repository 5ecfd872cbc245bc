/*
 * On an update or rollback, finds the job for the cpdashboard offering. It reads the efdVersion
 * property of both the target offering and the installed one, and stores both in that job's
 * profile as user data. Validation itself never fails: the method always returns OK, and its only
 * effect is writing the two profile entries.
 */
package com.ibm.tivoli.cpdash.database.panels.validators;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.ICustomPanelData;
import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.UserDataValidator;
import com.ibm.tivoli.cpdash.database.panels.ShouldSkipUtils;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/*
 * On update or rollback, stores the target and installed versions of the capacity planner offering
 * in the profile.
 */
public class VersionValidatorForCP extends UserDataValidator {
	/**
	 * The logger is named after the UserDataValidator base class, so messages appear under that
	 * name.
	 */
	private static ILogger logger = IMLogger.getLogger(UserDataValidator.class.getName());

	@Override
	public boolean shouldSkipValidation(Map userData) {
		return ShouldSkipUtils.shouldSkipBecauseOfFeatures(getCustomPanelData().getAgent(),
											getCustomPanelData().getProfileJobs());
	}

	@Override
	public IStatus validateUserData(Map userData) {
		IAgent agent = getCustomPanelData().getAgent();
		// Jobs are adapted directly here rather than taken from the panel data used by the skip
		// rule.
		IAgentJob[] jobs = (IAgentJob[]) getAdaptable().getAdapter(IAgentJob[].class);
		String offeringID = "UNKNOWN_OFFERING_ID";
		IAgentJob jobToBeProcessed = null;
		// As in the database-name check, only the first job's kind decides whether versions are
		// recorded.
		if (jobs != null && jobs.length > 0 && (jobs[0].isUpdate() || jobs[0].isRollback())) {
			IAgentJob[] jobArray = jobs;
			int jobCount = jobs.length;
			// Takes the first job whose offering id matches cpdashboard and stops there.
			for (int index = 0; index < jobCount; ++index) {
				IAgentJob job = jobArray[index];
				if (job.getOffering() != null) {
					offeringID = job.getOffering().getIdentity().getId();
				}
				if ("com.ibm.tivoli.monitoring.cpdashboard".equals(offeringID)) {
					jobToBeProcessed = job;
					break;
				}
			}
			if (jobToBeProcessed != null) {
				IOffering offering = jobToBeProcessed.getOffering();
				IIdentity id = offering.getIdentity();
				IProfile profile = jobToBeProcessed.getAssociatedProfile();
				// The installed offering is looked up in the same profile by the target offering's
				// identity.
				IOffering currentOffering = agent.findInstalledOffering(profile, id);
				String targetVersion = offering.getProperty(OFFERING_EFD_VERSION);
				String installedVersion = currentOffering.getProperty(OFFERING_EFD_VERSION);
				// A missing or empty property is logged and replaced by a fixed default, so the
				// profile always gets a non-empty value.
				if (targetVersion == null || targetVersion.length() == 0) {
					logger.info("Failed to get target version of capacity planner.");
					targetVersion = "7.2.0.000";
				}
				if (installedVersion == null || installedVersion.length() == 0) {
					logger.info("Failed to get installed version of capacity planner.");
					installedVersion = "7.2.0.000";
				}
				// With no associated profile, the versions are computed but not stored.
				if (profile != null) {
					logger.info("Setting in profile target version: " + targetVersion);
					profile.setOfferingUserData("user.cp.target.version", targetVersion,
							"com.ibm.tivoli.monitoring.cpdashboard");
					logger.info("Setting in profile installed version: " + installedVersion);
					profile.setOfferingUserData("user.cp.installed.version", installedVersion,
							"com.ibm.tivoli.monitoring.cpdashboard");
				}
			}
		}
		return Status.OK_STATUS;
	}

	// Offering property holding the version of the target and installed offering
	private static final String OFFERING_EFD_VERSION = "offering.efdVersion";

	/**
	 * Panel data supplies the agent used both for the skip rule and for the installed-offering
	 * lookup.
	 */
	private ICustomPanelData getCustomPanelData() {
		return (ICustomPanelData) getAdaptable().getAdapter(ICustomPanelData.class);
	}

}
