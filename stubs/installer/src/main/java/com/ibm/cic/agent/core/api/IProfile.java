/* Stand-in for the installer host, which is not served: only the members the plug-ins call. */
package com.ibm.cic.agent.core.api;

import com.ibm.cic.common.core.model.IOffering;

/** An installation profile: its location, its installed offerings, common user data and per-offering user data. */
public interface IProfile {
	String getOfferingUserData(String key, String offeringId);

	void setOfferingUserData(String key, String value, String offeringId);

	String getUserData(String key);

	void setUserData(String key, String value);

	void removeUserData(String key);

	String getInstallLocation();

	IOffering[] getInstalledOfferings();
}
