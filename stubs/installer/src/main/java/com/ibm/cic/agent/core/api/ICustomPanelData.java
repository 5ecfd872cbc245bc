/* Stand-in for the installer host, which is not served: only the members the plug-ins call. */
package com.ibm.cic.agent.core.api;

import com.ibm.cic.agent.ui.api.IAgentUI;

/** What the host hands to a panel or validator; the host's object also adapts to IAgent and IAgentUI. */
public interface ICustomPanelData {
	IAgent getAgent();

	IProfile getProfile();

	IAgentJob[] getAllJobs();

	IAgentJob[] getProfileJobs();

	IAgentUI getAgentUI();
}
