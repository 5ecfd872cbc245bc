package com.ibm.tivoli.cpdash.database.panels;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;

import java.util.Arrays;
import java.util.List;

/**
 * Decides whether the database connection panel is skipped, based on which features the profile
 * jobs involve.
 */
public class ShouldSkipUtils {
	
    /**
     * An empty job array returns true. The first job that needs the panel ends the loop. Otherwise
     * the result is that of the last job, and a job of none of the listed kinds keeps the previous
     * job's value.
     */
    public static boolean shouldSkipBecauseOfFeatures(IAgent agent, IAgentJob[] profileJobs) {		
    	// skip the panel by default
    	boolean ret_val = true;
    	
		for (IAgentJob job : profileJobs) {
			IOffering offering = job.getOffering();
			IProfile prof = job.getAssociatedProfile();
	
			if (job.isInstall()) {
	    	    // On install, we should only look at the job features.
				IFeature[] features = job.getFeaturesArray();
				ret_val = shouldSkipBecauseOfFeatures(offering, features);
			} else if (job.isUninstall()) {
				// skip the panel for uninstall
				ret_val = true;
			} else if (job.isUpdate() || job.isRollback()) {
				if (job.isUpdate()) {
					// on update, just look at the features in the job
					IFeature[] features = job.getFeaturesArray();
					ret_val = shouldSkipBecauseOfFeatures(offering, features);				
				} else {
					// on rollback, don't trust the features in the job, because they aren't accurate. The rollback
					// can be for multiple features, and only the profile knows what is installed.
					IFeature[] features = agent.getInstalledFeatures(prof, offering);				
					ret_val = shouldSkipBecauseOfFeatures(offering, features);
				}

				// try the installed offering
				if (ret_val) {
					// check to see if the offering is already installed
					IOffering installedOffering = agent.findInstalledOffering(prof, offering.getIdentity());
					if (installedOffering != null) {
						IFeature[] features = agent.getInstalledFeatures(prof, installedOffering);
						ret_val = shouldSkipBecauseOfFeatures(installedOffering, features);
					}
				}
			}
			
			if (!ret_val) {
				// the panel should be part of the navigation wizard
				break;
			}

		}
		
		return ret_val;
    }

    /**
     * Determines whether or not this panel should be shown.
     *
     * @param offering the offering whose property lists the target features
     * @param features the features to check
     * 
     * @return true => the panel should not be shown since we are not installing the target feature.
     * 
     */
	public static boolean shouldSkipBecauseOfFeatures(IOffering offering, IFeature[] features) {
    	// skip the panel by default
    	boolean ret_val = true;
    	
    	String prop = offering.getProperty(Constants.SHOW_CONNECT_TO_DATABASE_PANEL_FOR);

    	// With no property or no features, the panel is skipped.
    	if (prop != null) {
	        // Entries are not trimmed, so "f1, f2" yields " f2", which matches no feature id.
	        List<String> ids = Arrays.asList(prop.split(","));
	        for (IFeature feature : features) {
	            if (ids.contains(feature.getIdentity().getId())) {
	                return false;
	            }
	        }
    	}
    	
        return ret_val;
    }
}
