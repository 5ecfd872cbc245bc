/*
 * Registers through a TipRegistry built from the invoke context and four or five string arguments.
 * Other counts throw IllegalArgumentException before registration.
 */
package com.ibm.tivoli.monitoring.install.webapps.common.actions;

import com.ibm.cic.agent.core.api.IInvokeContext;
import com.ibm.tivoli.monitoring.install.webapps.common.actions.registration.TipRegistry;

import java.io.PrintWriter;

public class TipRegistration {
	public void run(IInvokeContext iInvokeCtx, String[] args, PrintWriter out) throws Exception {
		TipRegistry apRegistry = null;
		
		if (args.length == 4) {
			apRegistry = new TipRegistry(iInvokeCtx, args[0], args[1], args[2], args[3]);
		}
		else if(args.length == 5){
			apRegistry = new TipRegistry(iInvokeCtx, args[0], args[1], args[2], args[3], args[4]);
		}
		else {
			throw new IllegalArgumentException();
		}

		apRegistry.register();
	}
}
