/*
 * Deregisters through a TipRegistry built from exactly two string arguments and the invoke
 * context. Any other count throws IllegalArgumentException, so deregister is only reached with a
 * constructed registry.
 */
package com.ibm.tivoli.monitoring.install.webapps.common.actions;

import com.ibm.cic.agent.core.api.IInvokeContext;
import com.ibm.tivoli.monitoring.install.webapps.common.actions.registration.TipRegistry;

import java.io.PrintWriter;

public class TipDeregistration {
	public void run(IInvokeContext iInvokeCtx, String[] args, PrintWriter out) throws Exception {
		TipRegistry apRegistry = null;
		
		if (args.length == 2) {
			apRegistry = new TipRegistry(iInvokeCtx, args[0], args[1]);
		}
		else {
			throw new IllegalArgumentException();
		}
		
		apRegistry.deregister();
	}
}
