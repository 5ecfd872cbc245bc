/* Stand-in for the installer host, which is not served: only the members the plug-ins call. */
package com.ibm.cic.agent.ui.api;

import org.eclipse.ui.forms.widgets.FormToolkit;

/** The host's graphical side: the toolkit panels build their widgets with. */
public interface IAgentUI {
	FormToolkit getFormToolkit();
}
