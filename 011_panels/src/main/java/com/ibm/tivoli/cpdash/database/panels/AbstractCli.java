package com.ibm.tivoli.cpdash.database.panels;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.core.api.TextCustomPanel;
import com.ibm.cic.common.core.model.IOffering;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;

/**
 * The class containing helper methods  for the classes that are responsible for implementing the console modes.
 */
public abstract class AbstractCli extends TextCustomPanel {
	
	protected Boolean skipIt = null;
	
    public AbstractCli(String nm) {
        super(nm);
    }

    /**
     * Returns the instance of the agent.
     *
     * @return the agent
     */
    protected IAgent getAgent() {        
        // The panel data must adapt to IAgent. If it is not IAdaptable, this cast throws
        // ClassCastException.
        return (IAgent) ((IAdaptable) getCustomPanelData()).getAdapter(IAgent.class);
    }

    /**
     * Parses the data stores in the agent and returns the specific value.
     *
     * @param agent        the agent instance
     * @param prof         the profile instance
     * @param currentOffering the offering instance
     * @param name         the name of the data to be retrieved
     *
     * @return the value for the name specified
     */
    protected String getOfferingUserDataValue(IAgent agent, IProfile prof, IOffering currentOffering, String name) {
        // A value stored in the profile for this offering wins. The agent default is used only
        // when it is null, so a stored empty string is returned as is.
        String return_value = prof.getOfferingUserData(name, currentOffering.getIdentity().getId());
        if (return_value == null) {
            return_value = agent.getOfferingDataDefaultValue(currentOffering, name);
        }
        return return_value;
    }

    /**
     * Checks whether there is an error or cancellation.
     *
     * @param s the {@link IStatus} instance
     *
     * @return true if there is no error or cancellation or false otherwise
     */
    protected boolean isStatusOK(IStatus s) {
        // Only CANCEL and ERROR fail. OK, INFO and WARNING all count as success.
        return !(s.getSeverity() == IStatus.CANCEL || s.getSeverity() == IStatus.ERROR);
    }

    /**
     * Returns the specific value for the name specified.
     *
     * @param agent        the agent instance
     * @param prof         the profile instance
     * @param name         the name of the value to be retrieved
     *
     * @return the value for the name specified
     */
    protected String getUserData(IAgent agent, IProfile prof, String name) {
        // Common user data is not tied to an offering, unlike the lookup in
        // getOfferingUserDataValue.
        String s = prof.getUserData(name);
        if (s == null) {
            s = agent.getCommonDataDefaultValue(name);
        }
        return s;
    }
}
