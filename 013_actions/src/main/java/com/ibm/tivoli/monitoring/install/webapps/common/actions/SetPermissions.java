/*
 * Sets permissions through a Permissions object built from exactly two string arguments and the
 * invoke context. Any other count throws IllegalArgumentException before any Permissions object is
 * created.
 */
package com.ibm.tivoli.monitoring.install.webapps.common.actions;

import com.ibm.cic.agent.core.api.IInvokeContext;
import com.ibm.tivoli.monitoring.install.webapps.common.actions.security.Permissions;

import java.io.PrintWriter;

/**
 * Custom action to set permission on a file/folder.
 *
 */
public class SetPermissions {
	public void run(IInvokeContext iInvokeCtx, String[] args, PrintWriter out) throws Exception {
		if (args.length == 2) {
			Permissions apSetPermissions = new Permissions(iInvokeCtx, args[0], args[1]);
			apSetPermissions.setPermission();
		}
		else {
			throw new IllegalArgumentException();
		}
	}
}
