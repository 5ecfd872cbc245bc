package com.ibm.tivoli.cpdash.database.panels;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.ui.api.IAgentUI;
import com.ibm.cic.agent.ui.extensions.CustomPanel;
import com.ibm.cic.common.core.api.utils.EncryptionUtils;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.tivoli.cpdash.common.DbConnection;
import com.ibm.tivoli.cpdash.database.panels.internal.Messages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * This class is only used for the GUI mode for the upgrade scenario. 
 */
public class UpdateSchemaPanel extends CustomPanel {

    private IOffering offering = null;
    /**
     * Stays false until setInitialData has filled the fields, so the modify listeners fired by
     * those setText calls neither validate nor store anything.
     */
    private boolean canVerify = false;
    private static ILogger logger = IMLogger.getLogger(UpdateSchemaPanel.class.getName());
   	private Text hostNameText;
	private Text portNumberText;
	private Text dbAdminNameText;
	private Text dbAdminPasswordText;
	private Text databaseNameText;

    private Button checkConnectionButton;
    
    /**
     * Constructor for the panel used to update the schema for the GUI mode.
     */
    public UpdateSchemaPanel() {
        super(Messages.UPDATE_SCHEMA_PANEL_NAME);
        LogUtils.debugEntry(logger);
        // The mode is static, so constructing this panel switches every later mode check in the
        // process to GUI_MODE.
        InstallationMode.setInstallationMode(InstallationMode.GUI_MODE);
        LogUtils.debugExit(logger);
    }

    /**
     * Returns the agent instance.
     *
     * @return the agent
     */
    protected IAgent getAgent() {        
        // Same lookup as AbstractCli.getAgent. This class extends CustomPanel, not AbstractCli.
        return (IAgent) ((IAdaptable) getCustomPanelData()).getAdapter(IAgent.class);
    }

    /**
     * Returns a form toolkit instance.
     *
     * @return a {@link FormToolkit} instance
     */
    protected FormToolkit getFormToolkit() {
        return ((IAgentUI) ((IAdaptable) getCustomPanelData()).getAdapter(IAgentUI.class)).getFormToolkit();
    }

    /**
     * Marks the page as complete.
     *
     * @param complete true to mark the page as being complete; false otherwise
     */
    @Override
    public void setPageComplete(boolean complete) {
    	// Requires createControl to have run first, since the button is null before that. The
    	// button follows the page state here, so verifyComplete re-enables it separately while the
    	// page stays incomplete.
    	checkConnectionButton.setEnabled(complete);
        super.setPageComplete(complete);
    }

    /**
     * Creates the controls that make up the panel.
     *
     * @param parent the parent composite
     * @param tk     the form toolkit
     */
    private void createPanelControls(Composite parent, FormToolkit tk) {
    	tk.createLabel(parent, Messages.DB_HOST_NAME_LABEL);
        hostNameText = tk.createText(parent, null, SWT.BORDER | SWT.SINGLE);
    	GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
    	hostNameText.setLayoutData(data);
		hostNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				verifyComplete();
			}
		});
    	
    	tk.createLabel(parent, Messages.DB_PORT_NUMBER_LABEL);
        // Only the port starts with a default, and setInitialData may overwrite it.
        portNumberText = tk.createText(parent, Messages.DEFAULT_DATABASE_PORT_NUMBER, SWT.BORDER | SWT.SINGLE);
    	data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
    	portNumberText.setLayoutData(data);
		portNumberText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				verifyComplete();
			}
		});
		
    	tk.createLabel(parent, Messages.DB_ADMIN_NAME_LABEL);
        dbAdminNameText = tk.createText(parent, null, SWT.BORDER | SWT.SINGLE);
    	data = new GridData(SWT.FILL, GridData.CENTER, true, false);
    	dbAdminNameText.setLayoutData(data);
		dbAdminNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				verifyComplete();
			}
		});

    	tk.createLabel(parent, Messages.DB_ADMIN_PASSWORD_LABEL);
        // SWT.PASSWORD masks the input. setInitialData never pre-fills this field.
        dbAdminPasswordText = tk.createText(parent, null, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
    	data = new GridData(SWT.FILL, GridData.CENTER, true, false);
    	dbAdminPasswordText.setLayoutData(data);
		dbAdminPasswordText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				verifyComplete();
			}
		});

    	tk.createLabel(parent, Messages.DATABASE_NAME_LABEL);
        databaseNameText = tk.createText(parent, null, SWT.BORDER | SWT.SINGLE);
    	data = new GridData(SWT.FILL, GridData.CENTER, true, false);
    	databaseNameText.setLayoutData(data);
		databaseNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				verifyComplete();
			}
		});
    	

        // configure check connection button
        checkConnectionButton = tk.createButton(parent, Messages.CHECK_DB_CONNECTION_BUTTON_LABEL, SWT.PUSH);
    	GridData gd = new GridData();
    	// The button spans both columns of the two-column grid built in createControl.
    	gd.horizontalSpan = 2;
    	checkConnectionButton.setLayoutData(gd);
    	checkConnectionButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                dbCheckConnection();
            }
        });
    }

    /**
     * Initializes this panel's user interface with data that had been collected from previous panels (if any).
     */
    public void setInitialData() {
        IProfile prof = getCustomPanelData().getProfile();
        // Without a profile the fields stay as created and canVerify stays false, so nothing is
        // validated or stored.
        if (prof == null) {
            return;
        }

        IAgent agent = getAgent();
        // Kept for validateOfferingUserData in verifyComplete.
        offering = Util.findOffering(getCustomPanelData().getAllJobs(), Constants.OFFERING_ID);

        // initialize the database host name
        String profValue = getOfferingUserDataValue(agent, prof, offering, Constants.DB_HOST_NAME);

        if (profValue != null) {
            hostNameText.setText(profValue);
        }

        // initialize the database port number
        profValue = getOfferingUserDataValue(agent, prof, offering, Constants.DB_PORT_NUMBER);

        if (profValue != null) {
            portNumberText.setText(profValue);
        }

        // initialize the database administrator name
        profValue = getOfferingUserDataValue(agent, prof, offering, Constants.DB_ADMIN_NAME);

        if (profValue != null) {
            dbAdminNameText.setText(profValue);
        }

        // initialize the database name
        profValue = getOfferingUserDataValue(agent, prof, offering, Constants.DATABASE_NAME);

        if (profValue != null) {
            databaseNameText.setText(profValue);
        }

        // Turned on only after all fields are loaded, then validated once for the loaded values.
        canVerify = true;
        verifyComplete();
    }

    /**
     * Gets the default value from the agent's default data.
     *
     * @param agent        the agent instance
     * @param prof         the profile instance
     * @param currentOffering the offering on this panel
     * @param name         the name of the data
     *
     * @return the default value for this property
     */
    public String getOfferingUserDataValue(IAgent agent, IProfile prof, IOffering currentOffering, String name) {
        // Same lookup order as AbstractCli.getOfferingUserDataValue: profile value first, agent
        // default only when that is null.
        String return_value = prof.getOfferingUserData(name, currentOffering.getIdentity().getId());

        if (return_value == null) {
            return_value = agent.getOfferingDataDefaultValue(currentOffering, name);
        }

        return return_value;
    }

    /**
     * Verify the data entered is complete.
     */
    private void verifyComplete() {
        // The page never completes here. Only a successful check in dbCheckConnection completes
        // it.
        setPageComplete(false);

        if (canVerify) {
            // store the values to be validated against in a map
            Map<String, String> keyValuePairs = new HashMap<String, String>();
            // Values are trimmed before validation and storage, so leading or trailing spaces are
            // never kept.
            keyValuePairs.put(Constants.DB_HOST_NAME, hostNameText.getText().trim());
            keyValuePairs.put(Constants.DB_PORT_NUMBER, portNumberText.getText().trim());
            keyValuePairs.put(Constants.DB_ADMIN_PASSWORD, dbAdminPasswordText.getText().trim());
            keyValuePairs.put(Constants.DB_ADMIN_NAME, dbAdminNameText.getText().trim());
            keyValuePairs.put(Constants.DATABASE_NAME, databaseNameText.getText().trim());
           
            // call the validation API. because we don't validate the database credentials here, a successful validation
            // from the API does not yet mean we have valid database credentials.
            IStatus status = getAgent().validateOfferingUserData(offering, keyValuePairs);

            if (status.isOK()) {
                IProfile prof = getCustomPanelData().getProfile();

                // store away the values the user entered
                prof.setOfferingUserData(Constants.DB_HOST_NAME, hostNameText.getText().trim(), Constants.OFFERING_ID);
                prof.setOfferingUserData(Constants.DB_PORT_NUMBER, portNumberText.getText().trim(), Constants.OFFERING_ID);
                prof.setOfferingUserData(Constants.DB_ADMIN_NAME, dbAdminNameText.getText().trim(), Constants.OFFERING_ID);
                // The password is stored in the profile only in encrypted form. The other fields
                // are stored as typed, after trimming.
                prof.setOfferingUserData(Constants.DB_ADMIN_PASSWORD, EncryptionUtils.encrypt(dbAdminPasswordText.getText().trim()), Constants.OFFERING_ID);
                prof.setOfferingUserData(Constants.DATABASE_NAME, databaseNameText.getText().trim(), Constants.OFFERING_ID);
                setErrorMessage(null);
                setMessage(Messages.GUI_MESSAGE_PRESS_VALIDATE_TO_CONTINUE, IMessageProvider.NONE);
                // Re-enables the button that setPageComplete(false) turned off, so the user can
                // run the connection check while the page stays incomplete.
                checkConnectionButton.setEnabled(true);
            } else {
                setErrorMessage(status.getMessage());
                checkConnectionButton.setEnabled(false);
                // Also keeps the check button off until the input validates.
                setPageComplete(false);
            }
        }
    }

    /**
     * Checks the connection to the database.
     */
    private void dbCheckConnection() {
    	// get all the jobs since the user could be doing an install, upgrade, and/or uninstall
    	IAgentJob[] allJobs = getCustomPanelData().getProfileJobs();
    	
    	// we should have already been validated. limit the test if possible
        if (canVerify) {
            // put the cursor as busy until proven otherwise
            Shell curShell    = getControl().getShell();
            Cursor oldCursor = curShell.getCursor();
            // Busy cursor during the blocking connection test. It is restored at the end on every
            // path.
            curShell.setCursor(curShell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
            checkConnectionButton.setSelection(true);
            // Starts as OK so later branches can tell whether an exception has already supplied a
            // more specific status.
            IStatus s = Status.OK_STATUS;
            boolean isOK = false;
            boolean exists = false;            

            // now we can perform connection testing for what we are actually doing
            try {
            	isOK = Util.checkConnection(hostNameText.getText().trim(), portNumberText.getText().trim(), databaseNameText.getText().trim(), dbAdminNameText.getText().trim(), dbAdminPasswordText.getText().trim());
            } catch (Exception e) {
                // something went wrong with the check process. turn off the busy cursor
                curShell.setCursor(oldCursor);
                checkConnectionButton.setSelection(false);
                isOK = false;

                // set the error status
                s = new Status(IStatus.ERROR, Constants.PLUGIN_ID, Messages.DATABASE_CONNECTION_CHECK_FAILED, e);
            }
           
            if (isOK) {
            	// the connection was successful. next check to see if we should bother checking the table
            	if (allJobs != null && allJobs.length > 0 && (allJobs[0].isUpdate() || allJobs[0].isRollback())) {
            		try {
            			exists = DbConnection.table_exist(hostNameText.getText().trim(), portNumberText.getText().trim(), databaseNameText.getText().trim(), dbAdminNameText.getText().trim(), dbAdminPasswordText.getText().trim());
            			
                        IProfile prof = getCustomPanelData().getProfile();

            			if (exists) {
                            // Recorded in the profile for later steps. The page completes only
                            // when the table exists.
                            prof.setOfferingUserData(Constants.TABLE_PRESENT, "Exists", Constants.OFFERING_ID);
	           	            MessageDialog.openInformation(curShell, Messages.VALIDATION_SUCCEEDED, Messages.DATABASE_CONNECTION_CHECK_SUCCESS);
	           	            setPageComplete(true);
            			} else {
                            prof.setOfferingUserData(Constants.TABLE_PRESENT, "Not_Exists", Constants.OFFERING_ID);
            				setErrorMessage(Messages.UPDATE_ROLLBACK_DATABASE_CHECK_FAILED);

            				if (s.isOK()) {
            					s = new Status(IStatus.ERROR, Constants.PLUGIN_ID, Messages.UPDATE_ROLLBACK_DATABASE_CHECK_FAILED);
            				}
            				ErrorDialog.openError(curShell, Messages.VALIDATION_FAILED, Messages.VALIDATION_FAILED, s);
            			}
            		} catch (Exception e) {
                        // something went wrong with the check process. turn off the busy cursor
                        curShell.setCursor(oldCursor);
                        checkConnectionButton.setSelection(false);
                        // The page stays incomplete. The cursor and button are reset again after
                        // this block.
                        isOK = false;

                        // set the error status
                        s = new Status(IStatus.ERROR, Constants.PLUGIN_ID, Messages.UPDATE_ROLLBACK_DATABASE_CHECK_FAILED, e);
                        setErrorMessage(Messages.UPDATE_ROLLBACK_DATABASE_CHECK_FAILED);
                        ErrorDialog.openError(curShell, Messages.VALIDATION_FAILED, Messages.VALIDATION_FAILED, s);
            		}
            	} else {
	                MessageDialog.openInformation(curShell, Messages.VALIDATION_SUCCEEDED, Messages.DATABASE_CONNECTION_CHECK_SUCCESS);
	                setPageComplete(true);
            	}
            } else {
                setErrorMessage(Messages.DATABASE_CONNECTION_CHECK_FAILED);
                // Keeps the exception-bearing status from the catch above, so the error dialog
                // shows the underlying cause.
                if (s.isOK()) {
                	s = new Status(IStatus.ERROR, Constants.PLUGIN_ID, Messages.DATABASE_CONNECTION_CHECK_FAILED);
                }
                ErrorDialog.openError(curShell, Messages.VALIDATION_FAILED, Messages.VALIDATION_FAILED, s);
            }

            // restore the cursor back to normal
            curShell.setCursor(oldCursor);
            checkConnectionButton.setSelection(false);
        }
    }

	public IStatus performFinish(IProgressMonitor monitor) {
		// Nothing is written here. All values are stored in the profile by verifyComplete as they
		// are entered.
		return Status.OK_STATUS;
	}

    /**
     * Creates the controls associated with this panel.
     *
     * @param parent the parent composite
     */
    public void createControl(Composite parent) {
        FormToolkit tk = getFormToolkit();
        Composite cmp = tk.createComposite(parent);
        // Two columns: a label followed by its field on each row.
        cmp.setLayout(new GridLayout(2, false));
        cmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        createPanelControls(cmp, tk);
        setControl(cmp);
    }

    /**
     * Indicates whether or not this panel should be shown.
     *
     * @return true => the panel should not be shown since we are not installing the target feature.
     */
    public boolean shouldSkip() {
    	// Skipped unless a profile job involves a feature listed in the offering's
    	// SHOW_CONNECT_TO_DATABASE_PANEL_FOR property.
    	return ShouldSkipUtils.shouldSkipBecauseOfFeatures(getCustomPanelData().getAgent(), getCustomPanelData().getProfileJobs());
    }
}
