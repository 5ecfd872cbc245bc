/* Stand-in for the installer host, which is not served: only the members the plug-ins call. */
package com.ibm.cic.agent.core.api;

import org.eclipse.core.runtime.CoreException;

/** The context of a custom action: the profile and the host's variables (${context:installLocation}). */
public interface IInvokeContext {
	String substituteVariables(String text) throws CoreException;

	IProfile getProfile();
}
