/*
 * Registers and deregisters a product with a TIP installation by running the tipRegister or
 * tipDeregister script from the TIP bin directory. The constructors chain down to the
 * three-argument form, which checks installLocation from Registry and stores the TIP path and
 * product key; the longer forms add the name, version and type. A non-success command status
 * becomes an OperationCanceledException, so each method either returns true or throws.
 */
package com.ibm.tivoli.monitoring.install.webapps.common.actions.registration;

import com.ibm.cic.agent.core.api.IInvokeContext;
import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.tivoli.monitoring.install.webapps.common.actions.commands.CommandResult;
import com.ibm.tivoli.monitoring.install.webapps.common.actions.commands.CommandRunner;
import com.ibm.tivoli.monitoring.install.webapps.common.actions.commands.OperationStatus;
import com.ibm.tivoli.monitoring.install.webapps.common.actions.commands.OperationType;
import com.ibm.tivoli.monitoring.install.webapps.common.actions.helpers.Constants;
import com.ibm.tivoli.monitoring.install.webapps.common.actions.helpers.Utils;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.OperationCanceledException;

public class TipRegistry extends Registry {

	// Logger
    private static ILogger logger = IMLogger.getLogger(DERegistry.class.getName());
    private static final String TIP_REGISTER_LOG_FILE_PREFIX   = "tipRegister_";
    private static final String TIP_DEREGISTER_LOG_FILE_PREFIX = "tipDeregister_";

	/**
	 * The script names end with the extension from Utils.getScriptExtension, fixed when the
	 * instance is created.
	 */
	private String tipRegisterScript = "tipRegister" + Utils.getScriptExtension();
	private String tipDeregisterScript = "tipDeregister" + Utils.getScriptExtension();
	private String tipPath;
	private String productKey;
	private String productName;
	private String version;
	/**
	 * Defaults to product; only the six-argument constructor overrides it.
	 */
	private String type = "product";

    public TipRegistry(IInvokeContext aContext, String tipPath, String productKey,
                       String productName, String version, String type) throws CoreException {
        this(aContext, tipPath, productKey, productName, version);
        this.type = type;
    }

    /**
     * productName and version stay null when only the three-argument constructor is used, and
     * register still places them in its argument array.
     */
    public TipRegistry(IInvokeContext aContext, String tipPath, String productKey,
                       String productName, String version) throws CoreException {
        this(aContext, tipPath, productKey);
        this.productName = productName;
        this.version = version;
	}

	public TipRegistry(IInvokeContext aContext, String tipPath, String productKey)
    throws CoreException {
	    super(aContext);
	    // A null installLocation is rejected, since register passes it as the product's location.
	    if (installLocation == null) {
	        throw new IllegalArgumentException();
	    }
	    this.tipPath = tipPath;
	    this.productKey = productKey;
	}

	/**
	 * This method tries to registry the product to TIP
	 * @return
	 * @throws Exception
	 */
	@Override
	public boolean register() throws Exception {
		File outTipRegisterFile = logger.createExternalLogFile(TIP_REGISTER_LOG_FILE_PREFIX, Constants.OUT_SUFFIX);
		// The arguments are, in order: product key, name, install location, version, type, and the
		// literal none.
		CommandResult commandRes = CommandRunner.runCommand(new String[] {
				getTipBinPath() + tipRegisterScript, productKey, productName, installLocation, version, type, "none" }, null, getTipBinPath(),
				 OperationType.TIP_REGISTER, outTipRegisterFile);
        if (commandRes.getOperationStatus() == OperationStatus.RESULT_SUCCESS) {
            return true;
        }
        throw new OperationCanceledException();
	}

	/**
	 * This method tries to de-registry the product from TIP
	 * @return
	 * @throws Exception
	 */
	@Override
	public boolean deregister() throws Exception {
		File outTipDeregisterFile = logger.createExternalLogFile(TIP_DEREGISTER_LOG_FILE_PREFIX, Constants.OUT_SUFFIX);
		// Deregistration passes only the product key, so name, version and type play no part here.
		CommandResult commandRes = CommandRunner.runCommand(new String[] {
				getTipBinPath() + tipDeregisterScript, productKey }, null, getTipBinPath(),
				 OperationType.TIP_DEREGISTER, outTipDeregisterFile);
        if (commandRes.getOperationStatus() == OperationStatus.RESULT_SUCCESS) {
            return true;
        }
        throw new OperationCanceledException();
	}

	private String getTipBinPath(){
		// The trailing separator lets script names be appended directly; for a tipPath of /opt/tip
		// on Unix this gives /opt/tip/bin/.
		return tipPath + separator + "bin" + separator;

	}
}
