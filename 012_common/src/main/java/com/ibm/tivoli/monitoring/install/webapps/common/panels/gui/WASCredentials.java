/*
 * Collects a WAS user name and password, checks them with the agent's common-data validation on
 * every edit, and lets the user run a live credential check against the server. createControl
 * builds a two-column form. setInitialData prefills the user name from common user data and turns
 * on checking. On each edit, verifyComplete writes the name and the encrypted password into the
 * profile when they pass validation, and enables the Validate button. validateWASCredentials reads
 * those values back from the profile together with the profile path, profile name and server name.
 * Only its success, or a configured skip, marks the page complete. shouldSkip combines a cached
 * tip check with a feature check.
 */
package com.ibm.tivoli.monitoring.install.webapps.common.panels.gui;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.cic.agent.core.api.IMStatuses;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.ui.api.IAgentUI;
import com.ibm.cic.agent.ui.extensions.CustomPanel;
import com.ibm.cic.common.core.api.utils.EncryptionUtils;
import com.ibm.tivoli.monitoring.install.webapps.common.InstallationMode;
import com.ibm.tivoli.monitoring.install.webapps.common.LogUtils;
import com.ibm.tivoli.monitoring.install.webapps.common.Utils;
import com.ibm.tivoli.monitoring.install.webapps.common.WASUtils;
import com.ibm.tivoli.monitoring.install.webapps.common.nls.Messages;
import com.ibm.tivoli.monitoring.install.webapps.common.panels.utils.WASCredentialsUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

@SuppressWarnings("restriction")
public class WASCredentials extends CustomPanel {
  
  private static ILogger logger = IMLogger.getLogger(WASCredentials.class.getName());
  
  /**
   * Null means the tip check has not run yet. The first shouldSkip call computes it and later
   * calls reuse it.
   */
  private Boolean shouldSkipBecauseOfTip;
  
  /**
   * Stays false until setInitialData finds a profile, so edits made before then, including the
   * prefill itself, trigger no validation.
   */
  private boolean canVerify = false; // can we verify entered credentials
  
  private Text wasUsernameText;
  private Text wasPasswordText;
  private Button validateWASCredentialsButton;
  
  public WASCredentials() {
    super(Messages.WAS_CREDENTIALS_PANEL_NAME);

    LogUtils.debugEntry(logger);
    // Marks the installation as GUI mode as soon as the panel is constructed.
    InstallationMode.setInstallationMode(InstallationMode.GUI_MODE);
    LogUtils.debugExit(logger);
  }
  
  /**
   * Returns {@link IAgent} instance
   */
  protected IAgent getAgent() {
    // The panel data is adapted to get the agent that both validates the common data and reads the
    // stored user name.
    return (IAgent)((IAdaptable)getCustomPanelData()).getAdapter(IAgent.class);
  }
  
  /**
   * Collects and returns {@link org.eclipse.ui.forms.widgets.FormToolkit} object.
   */
  protected FormToolkit getFormToolkit() {
    return ((IAgentUI)((IAdaptable)getCustomPanelData()).getAdapter(IAgentUI.class)).getFormToolkit();
  }
  
  /**
   * Creates controls of this panel.
   * 
   * @param parentComposite -
   *          parent composite.
   */
  private void createPanelControls(final Composite parentComposite, FormToolkit formToolkit) {
    LogUtils.debugEntry(logger);
    
    formToolkit.createLabel(parentComposite, Messages.GUI_WAS_USERNAME_LABEL);    
    wasUsernameText = formToolkit.createText(parentComposite, null, SWT.BORDER | SWT.SINGLE);    
    wasUsernameText.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));    
    // Every keystroke validates again and can re-enable or disable the Validate button.
    wasUsernameText.addModifyListener(new ModifyListener() {      
            public void modifyText(ModifyEvent modifyevent) {              
              verifyComplete();
            }
          });    
    
    formToolkit.createLabel(parentComposite, Messages.GUI_WAS_PASSWORD_LABEL);    
    // SWT.PASSWORD masks the typed characters.
    wasPasswordText = formToolkit.createText(parentComposite, null, SWT.BORDER | SWT.PASSWORD | SWT.SINGLE);    
    wasPasswordText.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));    
    wasPasswordText.addModifyListener(new ModifyListener() {      
            public void modifyText(ModifyEvent modifyevent) {              
              verifyComplete();
            }
          });
    
    validateWASCredentialsButton = formToolkit.createButton(parentComposite, Messages.GUI_VALIDATE_WAS_CREDENTIALS_LABEL, SWT.PUSH);
    validateWASCredentialsButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent selectionevent) {
              validateWASCredentials();
            }
          });
    
    LogUtils.debugExit(logger);
  }
  
  /**
   * Updates text fields with information from current {@link IProfile}.
   * 
   * @see #wasUsernameText
   * @see #wasPasswordText
   */
  public void setInitialData() {
    LogUtils.debugEntry(logger);
    
    // With no profile, the fields stay empty and canVerify stays false, so later edits never
    // validate.
    final IProfile profile = getCustomPanelData().getProfile();
    if (profile != null)
    {
      // initializing "WAS User Name" input box
      String wasUsername = Utils.getCommonUserDataValue(getAgent(), profile, "user.WAS_USER_NAME");
      if (wasUsername != null)
      {
        // This setText fires the modify listener, but canVerify is still false at this point, so
        // the explicit verifyComplete call below does the first check.
        wasUsernameText.setText(wasUsername);
      }      
      
      // when initial data is set, we can verify credentials
      canVerify = true;
      verifyComplete();
    }
    
    // this code sets focus on password text field from a separate thread
    new Thread() {      
          public void run() {            
            // syncExec runs the focus call on the display thread, because SWT widgets may only be
            // touched there. The worker thread ends right after it.
            Display.getDefault().syncExec(new Runnable() {              
                      public void run() {                        
                        wasPasswordText.setFocus();
                      }
                    });
          }
        }.start();
    LogUtils.debugExit(logger);
  }
  
  /**
   * Verifies panel completeness based on current values of text boxes. If the entered values are valid, they are
   * stored in the current profile and the "Validate" button is enabled, otherwise the button is disabled and an
   * error message is shown.
   * 
   * @see #canVerify
   * @see #wasUsernameText
   * @see #wasPasswordText
   * @see #validateWASCredentialsButton
   */
  private void verifyComplete() {
    LogUtils.debugEntry(logger);
    
    // The page is made incomplete on every edit, so a change made after a successful Validate
    // click requires validating again.
    setPageComplete(false);
    if (canVerify)
    {
      final Map<String,String> commonData = new HashMap<String,String>();
      // The trimmed values are checked by the agent under the same keys that are used in the
      // profile.
      commonData.put("user.WAS_USER_NAME", wasUsernameText.getText().trim());
      commonData.put("user.WAS_PASSWORD", wasPasswordText.getText().trim());

      final IStatus status = getAgent().validateCommonData(commonData);
      if (status.isOK())
      {
        // if everything's fine, collect info entered by user into current profile
        IProfile profile = getCustomPanelData().getProfile();
        // Only values that passed validation reach the profile. The password is stored encrypted
        // and is decrypted again in validateWASCredentials.
        profile.setUserData("user.WAS_USER_NAME", wasUsernameText.getText().trim());
        profile.setUserData("user.WAS_PASSWORD", 
            EncryptionUtils.encrypt(wasPasswordText.getText()));
        
        setErrorMessage(null);
        setMessage(Messages.GUI_MESSAGE_CLICK_VALIDATE_TO_CONTINUE, IMessageProvider.NONE);
        validateWASCredentialsButton.setEnabled(true);
      }
      else
      {
        // Disabling the button keeps validateWASCredentials from running on values that the agent
        // rejected.
        setErrorMessage(status.getMessage());
        validateWASCredentialsButton.setEnabled(false);
        setPageComplete(false);
      }
    }
    LogUtils.debugExit(logger);
  }
  
  /**
   * Executed when "Validate" button is clicked. It calls {@link WASUtils#validateCredentials(String, String, String, String, String, IProgressMonitor)}
   * method and displays its result. More specifically, if there is failure a result is shown as error message, otherwise - as information message
   * with "Next" button left enabled.
   */
  private void validateWASCredentials() {
    LogUtils.debugEntry(logger);
    
    // When skipping applies, the page is completed without contacting the server, and an info
    // status is logged.
    if (WASCredentialsUtils.shouldSkipWASCredentialsValidation(getAgent()))
    {
      logger.status(IMStatuses.INFO.get(Messages.WAS_CREDENTIALS_VALIDATION_HAS_BEEN_SKIPPED$uid, 0,
          Messages.WAS_CREDENTIALS_VALIDATION_HAS_BEEN_SKIPPED, new Object[0]));
      setErrorMessage(null);
      setMessage(Messages.WAS_CREDENTIALS_VALIDATION_HAS_BEEN_SKIPPED, IMessageProvider.NONE);
      setPageComplete(true);
    }
    else
    {
      try
      {
        final ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
        // The first flag runs the runnable on a separate thread, and the second lets the user
        // cancel the dialog.
        progressDialog.run(true, true, new IRunnableWithProgress() {
          public void run(IProgressMonitor progressMonitor) throws InvocationTargetException, InterruptedException {
            progressMonitor.beginTask(Messages.VALIDATING_WAS_CREDENTIALS, IProgressMonitor.UNKNOWN);
            final IProfile profile = getCustomPanelData().getProfile();
            final String wasProfilePath = profile.getUserData("user.WAS_PROFILE_PATH");
            final String wasServerName = profile.getUserData("user.WAS_SERVER_NAME");
            final String wasProfileName = profile.getUserData("user.WAS_PROFILE_NAME");
            final String wasUsername = profile.getUserData("user.WAS_USER_NAME");
            // The password was stored encrypted by verifyComplete, so it is decrypted before it is
            // passed on.
            final String wasPassword = EncryptionUtils.decrypt(profile.getUserData("user.WAS_PASSWORD"));
            final IStatus wasCredentialsValidationStatus =
              WASUtils.validateCredentials(wasProfilePath, wasProfileName, wasServerName, wasUsername,
                wasPassword, progressMonitor);
            // The result is handed to the display thread, because the messages and the page state
            // belong to UI widgets.
            Display.getDefault().syncExec(new Runnable() {
              public void run()
              {
                if (wasCredentialsValidationStatus.isOK())
                {
                  setErrorMessage(null);
                  setMessage(wasCredentialsValidationStatus.getMessage(), IMessageProvider.INFORMATION);
                  setPageComplete(true);
                }
                else
                {
                  setErrorMessage(wasCredentialsValidationStatus.getMessage());
                  setPageComplete(false);
                }
              }
            });
            progressMonitor.done();
          }
        });
      }
      catch(InvocationTargetException e)
      {
        logger.status(IMStatuses.ERROR.get(Messages.WAS_CREDENTIALS_VALIDATION_FAILED$uid, e,
            Messages.WAS_CREDENTIALS_VALIDATION_FAILED, new Object[0]));
        setErrorMessage(Messages.WAS_CREDENTIALS_VALIDATION_FAILED);
        setPageComplete(false);
      }
      catch(InterruptedException e)
      {
        logger.status(IMStatuses.ERROR.get(Messages.WAS_CREDENTIALS_VALIDATION_HAS_BEEN_CANCELED$uid, e,
            Messages.WAS_CREDENTIALS_VALIDATION_HAS_BEEN_CANCELED, new Object[0]));
        setErrorMessage(Messages.WAS_CREDENTIALS_VALIDATION_HAS_BEEN_CANCELED);
        setPageComplete(false);
      }
    }
    
    LogUtils.debugExit(logger);
  }
  
  public void createControl(Composite parentComposite) {
    LogUtils.debugEntry(logger);
    
    final FormToolkit formToolkit = getFormToolkit();
    final Composite contentComposite = formToolkit.createComposite(parentComposite);
    
    // Two columns put each label beside its text field, and the Validate button starts a new row
    // in the first column.
    GridLayout layout = new GridLayout(2, false);
         
    contentComposite.setLayout(layout);    
    GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);        
    contentComposite.setLayoutData(layoutData);
    
    createPanelControls(contentComposite, formToolkit);      
    
    setControl(contentComposite);
    LogUtils.debugExit(logger);
  }


  @Override
  public IStatus performFinish(IProgressMonitor progressMonitor) {
    // Nothing is saved here, because verifyComplete already wrote the credentials into the
    // profile.
    return Status.OK_STATUS;
  }
  
  public boolean shouldSkip() {
    LogUtils.debugEntry(logger);
    
    final IAgent agent = getCustomPanelData().getAgent();
    final IAgentJob[] profileJobs = getCustomPanelData().getProfileJobs();
    // Only the tip result is cached. The feature check runs again on every call, so changed
    // feature selections are seen.
    if (shouldSkipBecauseOfTip == null)
    {
      shouldSkipBecauseOfTip = WASCredentialsUtils.shouldSkipBecauseOfTip(profileJobs);      
    }
    // The panel is skipped if either check says so, and the feature check is not evaluated when
    // the tip check is true.
    boolean skip = shouldSkipBecauseOfTip ||
      WASCredentialsUtils.shouldSkipBecauseOfFeatures(agent, profileJobs);
    LogUtils.debugExit(logger, Boolean.valueOf(skip));
    
    return skip;
  }
}
