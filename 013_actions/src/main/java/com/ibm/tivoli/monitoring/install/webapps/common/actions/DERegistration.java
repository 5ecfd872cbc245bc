/*
 * Builds a DERegistry from one, two or three string arguments plus the install invoke context,
 * then registers it. Any other argument count throws IllegalArgumentException, so register is only
 * called on a constructed registry.
 */
package com.ibm.tivoli.monitoring.install.webapps.common.actions;

import com.ibm.cic.agent.core.api.IInvokeContext;
import com.ibm.tivoli.monitoring.install.webapps.common.actions.registration.DERegistry;
import com.ibm.tivoli.monitoring.install.webapps.common.actions.registration.Registry;

import java.io.PrintWriter;

public class DERegistration {
	public void run(IInvokeContext iInvokeCtx, String[] args, PrintWriter out) throws Exception {
		Registry apRegistry = null;
		
		if (args.length == 3) {
			// Boolean.parseBoolean yields true only for "true" in any case; every other text, such
			// as "1", gives false.
			apRegistry = new DERegistry(iInvokeCtx,args[0], args[1], Boolean.parseBoolean(args[2]));	
		}
		else if (args.length == 2) {
			apRegistry = new DERegistry(iInvokeCtx, args[0], args[1]);
		}
		else if(args.length == 1) {
			apRegistry = new DERegistry(iInvokeCtx, args[0]);
		}
		else {
			throw new IllegalArgumentException();
		}

		apRegistry.register();
	}
}
