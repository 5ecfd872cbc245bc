package com.ibm.tivoli.monitoring.install.webapps.common.panels.utils;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.tivoli.monitoring.install.webapps.common.InstallationMode;
import com.ibm.tivoli.monitoring.install.webapps.common.LogUtils;
import com.ibm.tivoli.monitoring.install.webapps.common.Utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WASCredentialsUtils
{

  private static ILogger logger = IMLogger.getLogger(WASCredentialsUtils.class.getName());

  /**
   * This method checks whether the WAS credentials panel should be skipped because of the TIP offering.
   * In console mode it is never skipped.
   * 
   * @param agentJobs - the array of agent jobs
   * @return true if we should not display it
   */
  public static boolean shouldSkipBecauseOfTip(IAgentJob[] agentJobs)
  {
    LogUtils.debugEntry(logger, agentJobs);
    boolean skipTip = false;
    // In console mode the panel is never skipped for TIP.
    if (InstallationMode.getInstallationMode() != InstallationMode.CONSOLE_MODE)
    {
      // A non-null profile for the TIP offering ID among the jobs is enough to skip.
      if (Utils.findProfile(agentJobs, "com.ibm.tivoli.tacct.psc.tip.install") != null)
      {
        skipTip = true;
      }
    }
    LogUtils.debugExit(logger, skipTip);
    return skipTip;
  }

  /**
   * Checks if it's necessary to skip the panel.
   * 
   * @param agentJobs
   * @return true to skip the panel, false otherwise
   */
  public static boolean shouldSkipBecauseOfFeatures(IAgent agent, IAgentJob[] agentJobs)
  {
    LogUtils.debugEntry(logger, agentJobs);
    // Starts true, so an empty job array skips the panel. A job of none of the handled kinds keeps
    // the previous job's result, which is still true.
    boolean skip = true;

    for (IAgentJob agentJob : agentJobs)
    {
      IProfile profile = agentJob.getAssociatedProfile();
      IOffering offering = agentJob.getOffering();
      if (agentJob.isInstall())
      {
        skip = shouldSkipBecauseOfFeatures(offering, agentJob.getFeaturesArray());
      }
      else
      {
        if (agentJob.isUninstall())
        {
          // For an uninstall, the features already installed decide, not the job's selection.
          skip = shouldSkipBecauseOfFeatures(offering, agent.getInstalledFeatures(profile, offering));
        }
        else
        {
          if (agentJob.isModify())
          {
            // For a modify, only the features added or removed count. Selected {a,b} and installed
            // {b,c} give {a,c}.
            skip = shouldSkipBecauseOfFeatures(
                offering,
                disjunction(new HashSet<IFeature>(Arrays.asList(agentJob.getFeaturesArray())), new HashSet<IFeature>(
                    Arrays.asList(agent.getInstalledFeatures(profile, offering)))).toArray(new IFeature[0]));
          }
          else
          {
            if (agentJob.isUpdate() || agentJob.isRollback())
            {
              if (agentJob.isUpdate())
              {
                skip = shouldSkipBecauseOfFeatures(offering, agentJob.getFeaturesArray());
              }
              else
              {
                skip = shouldSkipBecauseOfFeatures(offering, agent.getInstalledFeatures(profile, offering));
              }
              // If the new offering's metadata says skip, the installed offering's own property
              // and features are checked as well.
              if (skip)
              {
                // Fall back to the features of the installed offering
                IOffering installedOffering = agent.findInstalledOffering(profile, offering.getIdentity());
                if (installedOffering != null)
                {
                  IFeature[] installedFeatures = agent.getInstalledFeatures(profile, installedOffering);
                  skip = shouldSkipBecauseOfFeatures(installedOffering, installedFeatures);
                }
              }

            }
          }
        }
      }
      // Stop at the first offering that needs the panel
      if (!skip)
      {
        break;
      }
    }
    LogUtils.debugExit(logger, skip);
    return skip;
  }

  /**
   * @return the disjunction set of left and right
   */
  public static <T> Set<T> disjunction(Set<T> left, Set<T> right)
  {
    LogUtils.debugEntry(logger);
    // Gives the symmetric difference. {1,2} and {2,3} give {1,3}. Neither input set is changed.
    Set<T> union = new HashSet<T>(left);
    union.addAll(right);

    Set<T> intersection = new HashSet<T>(left);
    intersection.retainAll(right);

    union.removeAll(intersection);

    LogUtils.debugExit(logger);
    return union;
  }

  /**
   * @param offering - the offering metadata
   * @param selectedFeatures - the selected features
   * @return true to skip the panel
   */
  public static boolean shouldSkipBecauseOfFeatures(IOffering offering, IFeature[] selectedFeatures)
  {
    LogUtils.debugEntry(logger, offering, selectedFeatures);

    boolean skipTAC = true;

    String offeringNeedsDSChecks = offering.getProperty("showWASCredentialsPanelFor");

    // A missing property means skip. Any single listed ID among the features is enough to show the
    // panel.
    if (offeringNeedsDSChecks != null)
    {
      List<String> datasourceFeaturesIds = Arrays.asList(offeringNeedsDSChecks.split(","));

      // Check if any of the selected features does match one of the ID's we seek
      for (IFeature feature : selectedFeatures)
      {
        if (datasourceFeaturesIds.contains(feature.getIdentity().getId()))
        {
          skipTAC = false;
          break;
        }
      }
    }
    LogUtils.debugExit(logger, skipTAC);
    return skipTAC;

  }
  
  public static boolean shouldSkipWASCredentialsValidation(IAgent agent) {
    // Boolean.getBoolean reads a system property and is true only for "true", ignoring case.
    return agent.isSkipInstall() || Boolean.getBoolean("skipWASCredentialsValidation");
  }

}
