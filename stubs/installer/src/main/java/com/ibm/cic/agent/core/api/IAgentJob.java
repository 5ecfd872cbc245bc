/* Stand-in for the installer host, which is not served: only the members the plug-ins call. */
package com.ibm.cic.agent.core.api;

import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;

/** One job of an installer session: an offering, the profile it goes to, its selected features and its kind. */
public interface IAgentJob {
	IOffering getOffering();

	IProfile getAssociatedProfile();

	IFeature[] getFeaturesArray();

	boolean isInstall();

	boolean isUninstall();

	boolean isUpdate();

	boolean isRollback();

	boolean isModify();
}
