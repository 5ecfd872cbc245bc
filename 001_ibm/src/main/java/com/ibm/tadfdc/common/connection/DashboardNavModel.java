package com.ibm.tadfdc.common.connection;

import com.ibm.sysmgmt.utils.ThreadContextService;
import com.ibm.tivoli.conmgr.util.ConmgrReceiveConfigInfo;
import com.ibm.usmi.console.navigator.model.INavCollection;
import com.ibm.usmi.console.navigator.model.INavIdentifier;
import com.ibm.usmi.console.navigator.model.NavCollectionAdapter;
import com.ibm.usmi.console.navigator.model.NavException;
import com.ibm.usmi.console.navigator.model.NavIdentifier;
import com.ibm.usmi.console.navigator.model.NavModelAdapter;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * This is the Nav Model implementation class for dashboard to get the
 * ITM configuration data from the Configuration wizard GUI.
 * 
 */
public class DashboardNavModel extends
		NavModelAdapter implements ConmgrReceiveConfigInfo {


	private static final Class<DashboardNavModel> CLASS = DashboardNavModel.class;
	private static final String CLASS_NAME = CLASS.getName();
	private static final ClassLoader CLASS_LOADER = CLASS.getClassLoader();


	public static final String NAVTYPE = "IBMTivoliMonitoringVirtualizationDashboard";

	public static final String VMWARE_ITM_DP_NAVID = "ITMfVE Capacity Planning Data Provider for VMware";
	public static final String POWER_ITM_DP_NAVID = "ITMfVE Capacity Planning Data Provider for PowerVM";

	
	private INavIdentifier navIdentifier = null;
	public String navId = null;
	
	/**
	 * Construct with the nav ID passed from the dashboard server.
	 * 
	 * @param navId
	 */
	public DashboardNavModel(String navId) {
		this.navId = navId;		
	}



	/**
	 * Built on the first call and then reused, under the same lock. Unlike AnalyticsNavModel, this
	 * identifier gets no MSSName and is marked "public".
	 */
	@Override
	public synchronized INavIdentifier getIdentifier() {
		if (null == navIdentifier) {
			navIdentifier = new NavIdentifier(navId, NAVTYPE,
					// Specify the class loader for this NavModel implementation.
					CLASS_LOADER,
					// Specify the ResourceBundle that contains NLS messages.
					"com.ibm.tivoli.itmfvs.dashboard.DashboardResourceBundle", //$NON-NLS-1$
					// Specify the key used to retrieve the label for this NavModel.
	                "NAV_MODEL_LABEL", //$NON-NLS-1$
					// Specify the key used to retrieve the description for this NavModel.
	                "NAV_MODEL_DESCRIPTION");//$NON-NLS-1$
			
			navIdentifier.setAttribute("public", Boolean.TRUE);
		}
		return navIdentifier;
	}

	
	public static final String PRODUCT_NAME = "IBM Tivoli Monitoring Virtualization Dashboard"; //$NON-NLS-1$
	public static final String MANUFACTURER = "IBM"; //$NON-NLS-1$

	/**
	 * A single data source whose id and name are both "itmdp".
	 */
	private List<INavIdentifier> datasourceIdentifiers = Arrays.asList(new INavIdentifier[] {
            new NavIdentifier(
                    // This returns the data source ID to be used in API method
                    // calls to get the datasourceID argument.
                    "itmdp",
                    // This returns the data source name.
                    "itmdp",
                    // Specify the class loader for this NavModel implementation.
                    CLASS_LOADER,
                    // Specify the ResourceBundle that contains NLS messages.
					"com.ibm.tivoli.itmfvs.dashboard.DashboardResourceBundle",
                    // Specify the key used to retrieve the label for this data source definition.
                    "DATASOURCE_LABEL",
                    // Specify the key used to retrieve the description for this data source definition.
                    "DATASOURCE_DESCRIPTION")
    });

    @Override
    public List<INavIdentifier> getDatasourceIdentifiers() {
            return datasourceIdentifiers;
    }
   
    /**
     * A new list is built on each call, with labels from the bundle for the current thread's
     * locale. datasourceID is ignored. A missing key makes getString throw
     * MissingResourceException.
     */
    public List<INavIdentifier> getCollectionIdentifiers(final String datasourceID)
    {
    		final ResourceBundle bundle = DashboardUtils.getBundle(ThreadContextService.getLocale());
            final List<INavIdentifier> collectionIdentifiers = Arrays.asList(new INavIdentifier[]
            { new NavIdentifier("EMPTY", CLASS_LOADER, //$NON-NLS-1$
                                "com.ibm.tivoli.itmfvs.dashboard.DashboardResourceBundle", //$NON-NLS-1$
                                bundle.getString("EMPTY_LABEL"), //$NON-NLS-1$
                                bundle.getString("EMPTY_DESCRIPTION")) }); //$NON-NLS-1$
            return collectionIdentifiers;
    }

    /**
     * collection is never assigned, so every call returns a new, empty NavCollectionAdapter.
     */
    public INavCollection getCollection(final String datasource, final String dataset, final String[] parms)
                throws NavException
    {
    		final String METHOD = "getCollection(String,String,String[])"; //$NON-NLS-1$
    		INavCollection collection = null;
    	
    		return (collection != null ? collection : new NavCollectionAdapter());
    }
    
	/**
     * Set the ITM for VE Capacity Planning data provider connection parameters from DataSourceManager.  Dashboard 
     * will invoke this method once we specify its collectors/collector types.  We basically
     * flows the connection parameters in an xml format to the data source manager,
     * DataSourceManager will only send incremental updates.  Refer to Dashboard publish of 
     * ConmgrReceiveConfigInfo for more information    
     * 
     * @param datasource
     *            The name of the data source.
     * @param dataset
     *            The collector name associate with DataSourceManager
     * @param param0
     *            Not Used
     * @param collectionData
     *            XML document containing the incremental update configuration parameters.
     */
    public void setCollection(String datasource, String dataset, String[] param0, String collectionData)
    {
        final String METHOD = "setCollection(String,String,String[],String)"; //$NON-NLS-1$
        // The concatenated argument string is built only when FINER is enabled.
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, METHOD, "datasource:"+datasource+", dataset:"+dataset);
        }

        // The parsing below runs only when datasource is null, collectionData is non-null and
        // dataset is exactly "_connectionmanager_". Any other call only logs entry and exit.
        if (datasource == null
                && collectionData != null
                && "_connectionmanager_".equals(dataset))
        {
            try
            {
                // We pass everything from the sender as property list.  
                
                // Keep external entities and DTDs out of the parsed document.
                final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // setFeature throws if the parser does not support a feature. That exception is
                // caught below, and no configuration is saved.
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                final DocumentBuilder db = dbf.newDocumentBuilder();
                final Document doc = db
                        .parse(new InputSource(new StringReader(collectionData)));
                final Element root = (doc != null ? doc.getDocumentElement() : null);
                if (root != null)
                {
                    final Properties itmdpConnectionProperties = new Properties();

                    // Only direct children of the root are read. Example: <root><field
                    // fieldName="ITMDP_PORT" currentValue="15200"/></root> yields
                    // ITMDP_PORT=15200.
                    for (Node child = root.getFirstChild(); child != null; child = child
                            .getNextSibling())
                    {
                        if (child.getNodeType() == Node.ELEMENT_NODE
                                && "field".equals(child
                                        .getNodeName()))
                        {
                            if (child.hasAttributes())
                            {
                                final NamedNodeMap attrMap = child.getAttributes();
                                final Node fieldName = attrMap
                                        .getNamedItem("fieldName");
                                final Node currentValue = attrMap
                                        .getNamedItem("currentValue");

                                final String nodeValue = (fieldName != null ? fieldName
                                        .getNodeValue() : null);
                                // A field with no fieldName or no currentValue is skipped. An
                                // empty currentValue is stored as "".
                                if (nodeValue != null && currentValue != null
                                        && currentValue.getNodeValue() != null)
                                {
                                    // Exact, case-sensitive names; any other field is dropped. A
                                    // repeated name keeps its last value.
                                    if ("ITMDP_HOSTNAME".equals(nodeValue)
                                            || "ITMDP_PORT"
                                                    .equals(nodeValue)
                                            || "ITMDP_USER"
                                                    .equals(nodeValue)
                                            || "ITMDP_PASSWORD"
                                            .equals(nodeValue)
                                            || "BASE_URL"
                                                    .equals(nodeValue)
                                            || "DATAPROVIDER_MODE"
                                                    .equals(nodeValue)
                                            )
                                    {
                                        itmdpConnectionProperties.setProperty(nodeValue, currentValue
                                                .getNodeValue());
                                    }

                                }

                            }
                        }
                    }
                    
                    // Only the fields in this update are passed on. If none are recognized,
                    // nothing is saved and the earlier configuration stands.
                    if (! itmdpConnectionProperties.isEmpty())
                    {
                        // Save the incremental updates.
                    
                    	DashboardUtils.setITMDataProviderConfiguration(itmdpConnectionProperties);                        
                    }
                }
            }
            catch (Exception e)
            {
                // Parse and save failures are logged at WARNING. The caller gets no other sign
                // that the update was not applied.
                if (logger.isLoggable(Level.WARNING))
                {
                    logger.logp(Level.WARNING, CLASS_NAME, METHOD, e.getMessage(), e);
                }
            }
        }
        
        if (logger.isLoggable(Level.FINER))
        {
            logger.exiting(CLASS_NAME, METHOD);
        }

    }

	
	/**
	 * Assigned during class initialization, before any instance can call setCollection, so its
	 * place at the end of the class does not matter.
	 */
	private static Logger logger = Utils.LOGGER;
	


}
