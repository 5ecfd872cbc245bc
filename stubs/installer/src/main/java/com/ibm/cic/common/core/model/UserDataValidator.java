/* Stand-in for the installer host, which is not served: only the members the plug-ins call. */
package com.ibm.cic.common.core.model;

import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;

/**
 * A validator of user data. The host makes one, calls init with an adaptable (to the panel data, the agent and the
 * profile's jobs), and, unless shouldSkipValidation says so, validateUserData with the keys and values to check.
 */
public abstract class UserDataValidator {
	private IAdaptable m_adaptable;

	public void init(IAdaptable adaptable) {
		m_adaptable = adaptable;
	}

	public IAdaptable getAdaptable() {
		return m_adaptable;
	}

	public boolean shouldSkipValidation(Map userData) {
		return false;
	}

	public abstract IStatus validateUserData(Map userData);
}
