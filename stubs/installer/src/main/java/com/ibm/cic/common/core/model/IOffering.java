/* Stand-in for the installer host, which is not served: only the members the plug-ins call. */
package com.ibm.cic.common.core.model;

/** An installable offering: its id, its name and the properties of its metadata. */
public interface IOffering {
	IIdentity getIdentity();

	String getProperty(String name);

	String getName();
}
