/*
 * Selection expression that returns an error status during an install when the context's profile
 * already holds the TIP offering without its configuration feature installed. evaluate looks up
 * the agent job, profile and agent through IAdaptable adapters on the evaluation context and
 * returns OK in every other case.
 */
package com.ibm.tivoli.monitoring.install.webapps.common.selectors;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.tivoli.monitoring.install.webapps.common.nls.Messages;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ConfigurationFeatureSelector implements ISelectionExpression
{

  /**
   * The context must implement IAdaptable, or the casts throw ClassCastException. A missing job, a
   * job that is not an install, or a missing profile each gives OK.
   */
  public IStatus evaluate(final EvaluationContext context)
  {
    IStatus retval = Status.OK_STATUS;
    IAgentJob agentJob = getAgentJob((IAdaptable) context);
    if (agentJob != null)
    {
      if (agentJob.isInstall())
      {
        final IProfile profile = getProfile((IAdaptable) context);
        if (profile != null)
        {
          // Only the first TIP offering found decides the result, since both branches below
          // return.
          for (final IOffering offering : profile.getInstalledOfferings())
          {
            if (isTIPOffering(offering))
            {
              // The agent adapter is used without a null check, so the context must also adapt to
              // IAgent once a TIP offering is present.
              IFeature[] features = getAgent((IAdaptable) context).getInstalledFeatures(profile, offering);
              for (final IFeature feature : features)
              {
                // If configuration feature already installed unselector is not applicable
                if (isTIPConfigurationFeature(feature))
                {
                  return retval;
                }
              }
              // Example: the TIP offering is installed with only other features, so the loop finds
              // no match and this status, with code 1, is returned.
              IStatus status = new Status(
                  IStatus.ERROR,
                  "com.ibm.tivoli.monitoring.install.webapps.common",
                  1,
                  Messages.CONFIGURATION_FEATURE_IS_NOT_APPLICABLE,
                  null);
              return status;
            }
          }
        }
      }
    }
    return retval;
  }

  protected boolean isTIPConfigurationFeature(final IFeature feature)
  {
    // Exact, case-sensitive comparison of the feature id.
    return feature.getIdentity().getId().equals("com.ibm.tivoli.tacct.psc.install.server.feature.tip.config");
  }

  protected boolean isTIPOffering(final IOffering offering)
  {
    return offering.getIdentity().getId().equals("com.ibm.tivoli.tacct.psc.tip.install");
  }

  protected IAgent getAgent(final IAdaptable contextObject)
  {
    return (IAgent) contextObject.getAdapter(IAgent.class);
  }

  protected IAgentJob getAgentJob(final IAdaptable contextObject)
  {
    return (IAgentJob) contextObject.getAdapter(IAgentJob.class);
  }

  protected IProfile getProfile(final IAdaptable contextObject)
  {
    return (IProfile) contextObject.getAdapter(IProfile.class);
  }

}
