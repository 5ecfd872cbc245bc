/*
 * Shows a console panel that names the offerings whose configuration features were deselected and
 * tells the user which install directories hold their files. shouldSkip computes that set from the
 * profile jobs and stores it in a field. perform and its print helpers then read that same field,
 * so shouldSkip must run before perform or the field is still null. The location block is either
 * one path or an ordered list of two paths, and its label is singular or plural to match.
 */
package com.ibm.tivoli.monitoring.install.webapps.common.panels.cli;

import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.core.api.TextCustomPanel;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.tivoli.monitoring.install.webapps.common.InstallationMode;
import com.ibm.tivoli.monitoring.install.webapps.common.LogUtils;
import com.ibm.tivoli.monitoring.install.webapps.common.Utils;
import com.ibm.tivoli.monitoring.install.webapps.common.nls.Messages;
import com.ibm.tivoli.monitoring.install.webapps.common.panels.utils.ConfigurationFeatureWarningUtils;

import java.util.Set;

/**
 * Console panel warning the user about the offerings whose configuration features
 * have been unselected, and where to find their files.
 */
public class ConfigurationFeatureWarning extends TextCustomPanel {

	private static ILogger logger = IMLogger.getLogger(ConfigurationFeatureWarning.class.getName());

	/**
	 * Set by shouldSkip and read by perform and both print helpers; it stays null until shouldSkip
	 * has run.
	 */
	private Set<IOffering> offeringsWithUnselectedConfigurationFeatures;

	public ConfigurationFeatureWarning() {
		super(Messages.CONFIGURATION_FEATURE_WARNING_PANEL_NAME);
		LogUtils.debugEntry(logger);
		// Constructing the panel records console mode as the installation mode through a static
		// setter, so the mode is set before any other method of the panel runs.
		InstallationMode.setInstallationMode(InstallationMode.CONSOLE_MODE);
		LogUtils.debugExit(logger);
	}

	/**
	 * Prints out the warning message, with the names of the offerings whose configuration
	 * features have been unselected.
	 */
	@Override
	public void perform() {
		LogUtils.debugEntry(logger);

		Utils.printlnToConsole(new StringBuilder("> ").append(Messages.CONFIGURATION_FEATURE_WARNING_PANEL_NAME).toString()); //$NON-NLS-1$

		Utils.printlnToConsole();

		Utils.printlnToConsole(Messages.DESELECTED_CONFIGURATION_FEATURES_LABEL);
		printOfferingsNames(offeringsWithUnselectedConfigurationFeatures);

		Utils.printlnToConsole();
		Utils.printlnToConsole(Messages.APPLICATIONS_WILL_NOT_BE_DEPLOYED_WITH_IDASH_LABEL);
		Utils.printlnToConsole();

		printLabelAndPackagesInstallLocations(offeringsWithUnselectedConfigurationFeatures);

		Utils.printlnToConsole();
		Utils.printlnToConsole(Messages.AFTER_REVIEWING_THE_FILES_LABEL);

		LogUtils.debugExit(logger);
	}

	/**
	 * Skip whenever no configuration feature has been unselected.
	 */
	@Override
	public boolean shouldSkip() {
		LogUtils.debugEntry(logger);

		// Recomputed on every call, so a change to the feature selection between visits to the
		// panel is reflected in what perform prints.
		offeringsWithUnselectedConfigurationFeatures =
				ConfigurationFeatureWarningUtils
				.getOfferingsWithUnselectedConfigurationFeatures(getCustomPanelData().getProfileJobs());

		// Panel should be skipped if offerings with unselected configuration features is empty
		boolean shouldSkip = offeringsWithUnselectedConfigurationFeatures.isEmpty();

		LogUtils.debugExit(logger, shouldSkip);
		return shouldSkip;
	}

	protected void printOfferingsNames(final Set<IOffering> offeringsWithUnselectedConfigurationFeatures) {
		LogUtils.debugEntry(logger);

		// The helper turns the whole set into one ordered-list string, so all names are printed
		// with a single console call.
		String ordredListOfSitesNames = ConfigurationFeatureWarningUtils
				.makeOfferingsNamesOrderedList(offeringsWithUnselectedConfigurationFeatures);

		Utils.printlnToConsole(ordredListOfSitesNames);

		LogUtils.debugExit(logger);
	}

	protected void printLabelAndPackagesInstallLocations(final Set<IOffering> offeringsWithUnselectedConfigurationFeatures) {
		LogUtils.debugEntry(logger);
		IProfile profile = getCustomPanelData().getProfile();
		String packagesInstallLocations = "";
		// byRow becomes true only in the case where two locations are listed, and later selects
		// the plural label.
		boolean byRow = false;

		// There are three cases. If the authorization policy server is in the set along with other
		// offerings, both locations are listed. If it is alone, only its location is shown.
		// Otherwise only the dashboards location is shown. For example, the server plus one
		// dashboard offering gives a size of 2, so both paths go into the ordered list and byRow
		// is set.
		if (ConfigurationFeatureWarningUtils.isAuthPolicyServerIncluded(offeringsWithUnselectedConfigurationFeatures)) {
			// Authorization policy server offering is included.
			if (offeringsWithUnselectedConfigurationFeatures.size() > 1) {
				// Authorization policy server offering + at least one other offering
				String authPolicyServerInstallLocation = ConfigurationFeatureWarningUtils.getAuthPolicyServerInstallLocation(profile);
				String dashboardsInstallLocation = ConfigurationFeatureWarningUtils.getDashboardsInstallLocation(profile);
				packagesInstallLocations = ConfigurationFeatureWarningUtils.makeOrderedList(authPolicyServerInstallLocation, dashboardsInstallLocation);

				byRow = true;
			} else {
				// Only the authorization policy server offering
				packagesInstallLocations = ConfigurationFeatureWarningUtils.getAuthPolicyServerInstallLocation(profile);
			}
		} else {
			// Only dashboard offering(s)
			packagesInstallLocations = ConfigurationFeatureWarningUtils.getDashboardsInstallLocation(profile);
		}

		String labelKey;
		// The label must agree with the number of paths printed below it: plural for the two-entry
		// list, singular for a single path.
		if (byRow) {
			labelKey = Messages.INSPECT_FILES_UNDER_LOCATIONS_LABEL;
		} else {
			labelKey = Messages.INSPECT_FILES_UNDER_LOCATION_LABEL;
		}

		Utils.printlnToConsole(labelKey);
		Utils.printlnToConsole(packagesInstallLocations);

		LogUtils.debugExit(logger);
	}

}
