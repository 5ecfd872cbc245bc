/*
 * Shows a read-only warning that lists the offerings whose configuration features were left
 * unselected, and the install locations of the files the user should inspect. The installer's call
 * to shouldSkip asks ConfigurationFeatureWarningUtils for those offerings from the current profile
 * jobs. An empty set skips the panel. Otherwise both read-only text fields are filled, and the
 * location label switches between singular and plural wording. createControl must have run before
 * shouldSkip finds offerings, because the update methods write into widgets that only
 * createPanelControls creates.
 */
package com.ibm.tivoli.monitoring.install.webapps.common.panels.gui;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.ui.extensions.CustomPanel;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.tivoli.monitoring.install.webapps.common.LogUtils;
import com.ibm.tivoli.monitoring.install.webapps.common.nls.Messages;
import com.ibm.tivoli.monitoring.install.webapps.common.panels.utils.ConfigurationFeatureWarningUtils;

import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

@SuppressWarnings("restriction")
public class ConfigurationFeatureWarning extends CustomPanel {
  
  /**
   * Vertical gap above each label after the first, and the indent of the two text fields; PADDING
   * derives from it.
   */
  private static final int VERTICAL_INDENT = 10;
  
  private static final int HORIZONTAL_INDENT = 10;
  
  /**
   * Twice VERTICAL_INDENT, so 20 pixels are taken off the client width to get the wrap width of
   * the labels.
   */
  private static final int PADDING = VERTICAL_INDENT * 2;
  
  private static ILogger logger = IMLogger.getLogger(ConfigurationFeatureWarning.class.getName());
  
  /**
   * Kept as a field because updatePackagesInstallLocationsOnPanel switches its text between the
   * one-location and several-locations messages.
   */
  private Label inspectFilesLabel;
  /**
   * Created empty and filled only when shouldSkip finds offerings to warn about.
   */
  private Text offeringsNames;
  private Text packagesInstallLocations;
  
  public ConfigurationFeatureWarning() {
    super(Messages.CONFIGURATION_FEATURE_WARNING_PANEL_NAME);
    
    LogUtils.debugEntry(logger);
    LogUtils.debugExit(logger);
  }
  
  /**
   * The panel only informs the user, so there is nothing to store when it finishes.
   */
  public IStatus performFinish(IProgressMonitor progressMonitor) {
    return Status.OK_STATUS;
  }
  
  /**
   * Collects and returns {@link org.eclipse.ui.forms.widgets.FormToolkit} object.
   */
  protected FormToolkit getFormToolkit() {
    // The toolkit comes from the agent UI, so the widgets get the same look as the other installer
    // panels.
    return getCustomPanelData().getAgentUI().getFormToolkit();
  }
  
  public void createControl(Composite parentComposite) {
    LogUtils.debugEntry(logger);
    
    final FormToolkit formToolkit = getFormToolkit();
    final Composite contentComposite = formToolkit.createComposite(parentComposite);
    
    // A single column stacks the labels and text fields top to bottom in creation order.
    GridLayout layout = new GridLayout(1, false);         
    contentComposite.setLayout(layout);    
    GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);        
    contentComposite.setLayoutData(layoutData);
    
    createPanelControls(contentComposite, formToolkit);      
    
    setControl(contentComposite);
    LogUtils.debugExit(logger);
  }
  
  /**
   * Creates controls of this panel.
   * 
   * @param parentComposite -
   *          parent composite.
   */
  private void createPanelControls(final Composite parentComposite, FormToolkit formToolkit) {
    LogUtils.debugEntry(logger);
    
    // Set before the texts are created, so the read-only fields are drawn without a border and
    // look like plain text.
    formToolkit.setBorderStyle(SWT.NONE);    
    final Label deselectedConfigurationFeatureLabel = formToolkit.createLabel(parentComposite,
        Messages.DESELECTED_CONFIGURATION_FEATURES_LABEL, SWT.WRAP);
    final GridData firstLabelGridData = new GridData();
    deselectedConfigurationFeatureLabel.setLayoutData(firstLabelGridData);
    
    
    // Multi-line so that the ordered list from makeOfferingsNamesOrderedList shows one entry per
    // line.
    offeringsNames = formToolkit.createText(parentComposite, null, SWT.MULTI | SWT.READ_ONLY);
    GridData offeringsNamesGridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
    offeringsNamesGridData.horizontalIndent = HORIZONTAL_INDENT;
    offeringsNames.setLayoutData(offeringsNamesGridData);    
    
    
    final Label applicationsWillNotBeDeployedWithIdashLabel = formToolkit.createLabel(parentComposite,
        Messages.APPLICATIONS_WILL_NOT_BE_DEPLOYED_WITH_IDASH_LABEL, SWT.WRAP);
    final GridData secondLabelGridData = new GridData();
    secondLabelGridData.verticalIndent = VERTICAL_INDENT;
    applicationsWillNotBeDeployedWithIdashLabel.setLayoutData(secondLabelGridData);
    
    // Starts with the singular wording, and updatePackagesInstallLocationsOnPanel replaces it once
    // the locations are known.
    inspectFilesLabel = formToolkit.createLabel(parentComposite, Messages.INSPECT_FILES_UNDER_LOCATION_LABEL, SWT.WRAP);
    final GridData inspectFilesLabelGridData = new GridData();
    inspectFilesLabelGridData.verticalIndent = VERTICAL_INDENT;
    inspectFilesLabel.setLayoutData(inspectFilesLabelGridData);
    
    packagesInstallLocations = formToolkit.createText(parentComposite, null, SWT.MULTI | SWT.READ_ONLY);
    GridData packagesInstallLocationsGridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
    packagesInstallLocationsGridData.horizontalIndent = HORIZONTAL_INDENT;
    packagesInstallLocations.setLayoutData(packagesInstallLocationsGridData);      
    
    
    final Label afterReviewingTheFilesLabel = formToolkit.createLabel(parentComposite,
        Messages.AFTER_REVIEWING_THE_FILES_LABEL, SWT.WRAP);
    final GridData fourthLabelGridData = new GridData();
    fourthLabelGridData.verticalIndent = VERTICAL_INDENT;
    afterReviewingTheFilesLabel.setLayoutData(fourthLabelGridData);
    
    // handler for labels: rewraps them to the composite's width on resize
    parentComposite.addListener(SWT.Resize, new Listener()
    {
      public void handleEvent(Event event)
      {
        // Each width hint is the client width minus PADDING, so a 600-pixel client area wraps the
        // labels at 580 pixels. The same four GridData objects set on the labels above are changed
        // in place.
        firstLabelGridData.widthHint = parentComposite.getClientArea().width - PADDING;
        secondLabelGridData.widthHint = parentComposite.getClientArea().width - PADDING;
        inspectFilesLabelGridData.widthHint = parentComposite.getClientArea().width - PADDING;
        fourthLabelGridData.widthHint = parentComposite.getClientArea().width - PADDING;
        // Both flags force the whole tree to lay out again, so the new width hints take effect
        // right away.
        parentComposite.layout(true, true);
      }
    });
    
    // The page is complete from the start, because the warning needs no input and Next stays
    // available.
    setMessage(Messages.GUI_MESSAGE_READ_AND_CLICK_NEXT_TO_CONTINUE, IMessageProvider.WARNING);
    setPageComplete(true);
    LogUtils.debugExit(logger);
  }
  
  /**
   * Returns true only when no offering has unselected configuration features. Otherwise it returns
   * false and, as a side effect, fills the panel's text fields before the panel is shown.
   */
  public boolean shouldSkip() {
    LogUtils.debugEntry(logger);
    
    IAgentJob[] profileJobs = getCustomPanelData().getProfileJobs();
    Set<IOffering> offeringsWithUnselectedConfigurationFeatures = ConfigurationFeatureWarningUtils
      .getOfferingsWithUnselectedConfigurationFeatures(profileJobs);
    boolean offeringSetIsEmpty = offeringsWithUnselectedConfigurationFeatures.isEmpty();
    if (!offeringSetIsEmpty)
    {
      updateOfferingsNamesOnPanel(offeringsWithUnselectedConfigurationFeatures);
      updatePackagesInstallLocationsOnPanel(offeringsWithUnselectedConfigurationFeatures);
    }
    LogUtils.debugExit(logger, Boolean.valueOf(offeringSetIsEmpty));
    return offeringSetIsEmpty;
  }
  
  /**
   * Updates labels of this panel with names of Offerings with unselected Configuration Features.
   * 
   * @param offeringsWithUnselectedConfigurationFeatures -
   *          Set of {@link IOffering} objects.
   */
  protected void updateOfferingsNamesOnPanel(Set<IOffering> offeringsWithUnselectedConfigurationFeatures) {
    LogUtils.debugEntry(logger);
    
    String offeringsNamesString = ConfigurationFeatureWarningUtils
      .makeOfferingsNamesOrderedList(offeringsWithUnselectedConfigurationFeatures);
    offeringsNames.setText(offeringsNamesString);

    LogUtils.debugExit(logger);
  }
  
  /**
   * Updates labels of this panel with names of install locations of Application Support packages
   * for unselected Configuration Features.
   * 
   * @param offeringsWithUnselectedConfigurationFeatures -
   *          Set of {@link IOffering} objects.
   * 
   * @see ConfigurationFeatureWarningUtils#getDashboardsInstallLocation(IProfile)
   * @see ConfigurationFeatureWarningUtils#getAuthPolicyServerInstallLocation(IProfile)
   */
  protected void updatePackagesInstallLocationsOnPanel(Set<IOffering> offeringsWithUnselectedConfigurationFeatures) {
    LogUtils.debugEntry(logger);
    
    // The profile is passed to the utility lookups that resolve each install location.
    final IProfile profile = getCustomPanelData().getProfile();
    String packagesInstallLocationsString = ""; //$NON-NLS-1$
    boolean multipleLocations = false;
    
    // Three cases. If the Auth Policy Server is in the set together with other offerings, both
    // locations are listed. If the set holds only the Auth Policy Server, its location alone is
    // shown. If it is absent, only the dashboards location is shown.
    if (ConfigurationFeatureWarningUtils.isAuthPolicyServerIncluded(offeringsWithUnselectedConfigurationFeatures))
    {
      // A size above one means that at least one offering besides the Auth Policy Server is in the
      // set.
      if (offeringsWithUnselectedConfigurationFeatures.size() > 1)
      {
        // if Auth Policy Server Support is amongst unselected Configuration Features, construct list of dash files
        // locations
        final String authPolicyServerInstallLocation = ConfigurationFeatureWarningUtils.getAuthPolicyServerInstallLocation(profile);
        final String dashboardsInstallLocation = ConfigurationFeatureWarningUtils.getDashboardsInstallLocation(profile);        
        packagesInstallLocationsString = ConfigurationFeatureWarningUtils.makeOrderedList(
            authPolicyServerInstallLocation, dashboardsInstallLocation);
        multipleLocations = true;
      }
      else
      {
        // otherwise only install location of Auth Policy Server is shown
        packagesInstallLocationsString = ConfigurationFeatureWarningUtils.getAuthPolicyServerInstallLocation(profile);
      }
    }
    else
    {
      // otherwise only install location of dash files is shown
      packagesInstallLocationsString = ConfigurationFeatureWarningUtils.getDashboardsInstallLocation(profile);
    }
    // The plural label is chosen only in the two-location branch.
    inspectFilesLabel.setText(multipleLocations ? Messages.INSPECT_FILES_UNDER_LOCATIONS_LABEL
      : Messages.INSPECT_FILES_UNDER_LOCATION_LABEL);
    packagesInstallLocations.setText(packagesInstallLocationsString);
    LogUtils.debugExit(logger);
  }
}
