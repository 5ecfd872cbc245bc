package com.ibm.tivoli.monitoring.install.webapps.common.panels.utils;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.tivoli.monitoring.install.webapps.common.LogUtils;
import com.ibm.tivoli.monitoring.install.webapps.common.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class ConfigurationFeatureWarningUtils
{

  private static ILogger logger = IMLogger.getLogger(ConfigurationFeatureWarningUtils.class.getName());

  /**
   * Compiles set of offerings with un-selected configuration features
   * @param agentJobs - the agent jobs array
   * @return the offerings set (ordered by the offering name)
   */
  public static SortedSet<IOffering> getOfferingsWithUnselectedConfigurationFeatures(IAgentJob[] agentJobs)
  {
    LogUtils.debugEntry(logger, agentJobs);
    // Treeset here is ordered by the offering name
    SortedSet<IOffering> offerings = new TreeSet<IOffering>(new OfferingNameComparator());

    // Only install jobs are checked; modify, update, rollback and uninstall jobs never add an
    // offering.
    for (IAgentJob agentJob : agentJobs)
    {
      if (agentJob.isInstall())
      {
        IOffering currentOffering = agentJob.getOffering();
        IFeature[] selectedFeatures = agentJob.getFeaturesArray();

        if (hasUnselectedConfigurationFeatures(currentOffering, selectedFeatures))
        {
          // The set compares by name only, so an offering whose name equals one already added is
          // dropped.
          offerings.add(currentOffering);
        }
      }
    }
    LogUtils.debugExit(logger, offerings);
    return offerings;
  }

  /**
   * Checks if there are un-selected configuration features
   * 
   * @param offering
   * @param selectedFeatures
   * @return true if there are un-selected configuration features
   */
  public static boolean hasUnselectedConfigurationFeatures(IOffering offering, IFeature[] selectedFeatures)
  {
    LogUtils.debugEntry(logger, offering, selectedFeatures);
    // Starts true so an offering with a missing or empty property reports no unselected features.
    boolean isConfigFeaturePresent = true;

    String offeringNeedsDSChecks = offering.getProperty("showConfigurationFeatureWarningPanelFor");
    if (offeringNeedsDSChecks != null && offeringNeedsDSChecks.length() > 0)
    {
      // IDs are matched exactly and are not trimmed, so a space after a comma becomes part of the
      // next ID.
      List<String> datasourceFeaturesIds = Arrays.asList(offeringNeedsDSChecks.split(","));

      for (String dsFeatureId : datasourceFeaturesIds)
      {
        // Reset for each listed ID. The first ID with no match among the selected features ends
        // the search, and the method returns true.
        isConfigFeaturePresent = false;
        // Check if any of the selected features does match one of the ID's we seek
        for (IFeature feature : selectedFeatures)
        {
          if (feature.getIdentity().getId().equals(dsFeatureId))
          {
            isConfigFeaturePresent = true;
            break;
          }
        }
        // If not all of them were found here, then we've found un-selected
        // configuration feature
        if (!isConfigFeaturePresent) break;
      }
    }
    boolean result = !isConfigFeaturePresent;
    LogUtils.debugExit(logger, result);
    return result;
  }

  /**
   * Composes the offerings names into ordered list
   * @param offerings set
   * @return the concatenated string of offerings names
   */
  public static String makeOfferingsNamesOrderedList(Set<IOffering> offerings)
  {
    LogUtils.debugEntry(logger);
    List<String> items = new ArrayList<String>();
    for (IOffering offering : offerings)
    {
      items.add(offering.getName());
    }
    LogUtils.debugExit(logger);
    // Numbering follows the set's iteration order.
    return makeOrderedList(items.toArray(new String[0]));
  }

  public static String makeOrderedList(String... items)
  {
    LogUtils.debugEntry(logger);
    String lineSep = Utils.getLineSeparator();
    StringBuilder result = new StringBuilder();
    String delimeter = "";
    int i = 0;
    for (String item : items)
    {
      // Items "A" and "B" give "1. A", a line separator, then "2. B". There is no trailing
      // separator, and no items give "".
      result.append(delimeter).append(++i).append(". ").append(item);
      delimeter = lineSep;
    }
    String res = result.toString();
    LogUtils.debugExit(logger);
    return res;
  }

  /**
   * Composes the dashboard installation location based on the product install location
   * @param prof - the profile
   * @return the dashboard installation location
   */
  public static String getDashboardsInstallLocation(IProfile prof)
  {
    LogUtils.debugEntry(logger, prof);
    // An install location of "/opt/x" on Unix gives "/opt/x/installedDashboards/", which ends with
    // a separator.
    String result = prof.getInstallLocation() + File.separator + "installedDashboards" + File.separator;
    LogUtils.debugExit(logger, result);
    return result;
  }

  /**
   * Composes auth. policy server installation location based on the product install location
   * @param prof - the profile
   * @return the auth. policy server installation location
   */
  public static String getAuthPolicyServerInstallLocation(IProfile prof)
  {
    LogUtils.debugEntry(logger, prof);
    String result = prof.getInstallLocation() + File.separator + "AuthPolicyServer" + File.separator;
    LogUtils.debugExit(logger, result);
    return result;
 
  }

  /**
   * Checks if the IPI includes auth. policy server
   * @param offerings
   * @return true if auth. policy server is included
   */
  public static boolean isAuthPolicyServerIncluded(Set<IOffering> offerings)
  {
    LogUtils.debugEntry(logger);
    boolean isAuthPolicyServerIncluded = false;
    for (IOffering offering : offerings)
    {
      // The offering ID must match exactly. The loop stops at the first match.
      if (offering.getIdentity().getId().equals("com.ibm.tivoli.kge.server.offering"))
      {
        isAuthPolicyServerIncluded = true;
        break;
      }
    }
    LogUtils.debugExit(logger, isAuthPolicyServerIncluded);
    return isAuthPolicyServerIncluded;
  }

  public static class OfferingNameComparator implements Comparator<IOffering>
  {

    @Override
    public int compare(IOffering offering1, IOffering offering2)
    {
      // String.compareTo is case-sensitive, so uppercase names sort before lowercase ones. A
      // result of 0 makes a TreeSet treat two offerings as one.
      return offering1.getName().compareTo(offering2.getName());
    }
  }

}
