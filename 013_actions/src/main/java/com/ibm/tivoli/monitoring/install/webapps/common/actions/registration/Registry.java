/*
 * Abstract base for install-time registrations. The constructor resolves the installer's
 * installLocation variable into a field shared by subclasses, which implement register and
 * deregister.
 */
package com.ibm.tivoli.monitoring.install.webapps.common.actions.registration;

import com.ibm.cic.agent.core.api.IInvokeContext;

import java.io.File;

import org.eclipse.core.runtime.CoreException;

public abstract class Registry {

	protected static final String separator = File.separator;
	protected String installLocation;

	public Registry(IInvokeContext aContext) throws CoreException {
	    installLocation = aContext.substituteVariables("${context:installLocation}");
	}

	public abstract boolean register() throws Exception;

	public abstract boolean deregister() throws Exception;

}
