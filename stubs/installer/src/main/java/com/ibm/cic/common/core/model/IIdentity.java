/* Stand-in for the installer host, which is not served: only the members the plug-ins call. */
package com.ibm.cic.common.core.model;

public interface IIdentity {
	String getId();
}
