/*
 * Restarts TIP through TipCommand only when exactly one argument is given and it parses as true.
 * Any other count or value returns quietly, with no exception.
 */
package com.ibm.tivoli.monitoring.install.webapps.common.actions;

import com.ibm.cic.agent.core.api.IInvokeContext;
import com.ibm.tivoli.monitoring.install.webapps.common.actions.tip.TipCommand;

public class TipRestart {
	
	/** 
	 * Custom action to restart TIP
	 */

	public void run(IInvokeContext iInvokeCtx, String[] args) throws Exception {
		if (args.length == 1) {
			// parseBoolean gives true only for "true" in any case; "yes" gives false.
			if (Boolean.parseBoolean(args[0])) {
				TipCommand tipCmd = new TipCommand(iInvokeCtx);
				tipCmd.restartTip();
			}
		}
	}
}
