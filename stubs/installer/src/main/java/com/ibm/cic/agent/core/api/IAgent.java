/* Stand-in for the installer host, which is not served: only the members the plug-ins call. */
package com.ibm.cic.agent.core.api;

import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;

/** The installer agent: defaults of user data, what a profile has installed, and the validation of user data. */
public interface IAgent {
	String getOfferingDataDefaultValue(IOffering offering, String key);

	String getCommonDataDefaultValue(String key);

	IFeature[] getInstalledFeatures(IProfile profile, IOffering offering);

	IOffering findInstalledOffering(IProfile profile, IIdentity identity);

	/** Runs the offering's validators that read any of the given keys; the first refusal is returned. */
	IStatus validateOfferingUserData(IOffering offering, Map userData);

	/** Runs the validators of common (profile-wide) data that read any of the given keys. */
	IStatus validateCommonData(Map commonData);

	boolean isSkipInstall();
}
