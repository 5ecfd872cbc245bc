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
import java.util.HashMap;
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
 * Datamart connection configuration data from the Configuration wizard GUI.
 * 
 */
public class AnalyticsNavModel extends
		NavModelAdapter implements ConmgrReceiveConfigInfo {

	HashMap<String,Properties> navModel = new HashMap<String,Properties>();


	private static final Class<AnalyticsNavModel> CLASS = AnalyticsNavModel.class;
	private static final String CLASS_NAME = CLASS.getName();
	private static final ClassLoader CLASS_LOADER = CLASS.getClassLoader();
	public static final Package PACKAGE = CLASS.getPackage();
	public static final String PACKAGE_NAME = PACKAGE.getName();
	/**
	 * Named after the package, so classes in this package that ask for a logger by the package
	 * name get this same logger.
	 */
	public static Logger LOGGER = Logger.getLogger(PACKAGE_NAME);

	/**
	 * Passed as the type when getIdentifier builds this model's identifier.
	 */
	public static final String NAVTYPE = "IBMTivoliMonitoringVirtualEnvironmentsDatamart";


	private INavIdentifier navIdentifier = null;
	public String navId = null;
	
	/**
	 * Construct with the nav ID passed from the dashboard server.
	 * 
	 * @param navId
	 */
	public AnalyticsNavModel(String navId) {
		this.navId = navId;		
	}


	/**
	 * Built on the first call and then reused. Synchronized so concurrent first callers all get
	 * the same instance. A later change to navId does not reach an identifier that was already
	 * built.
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
	                "ANALYTICS_NAV_MODEL_LABEL", //$NON-NLS-1$
					// Specify the key used to retrieve the description for this NavModel.
	                "ANALYTICS_NAV_MODEL_DESCRIPTION");//$NON-NLS-1$
			
			// The unique name for this MSS
			navIdentifier.setAttribute("MSSName", getMSSName());
			
			// The "private" attribute here stands against the "public" attribute that
			// DashboardNavModel sets on its own identifier.
			navIdentifier.setAttribute("private", Boolean.TRUE);
		}
		return navIdentifier;
	}

	
	/**
	 * Gets the MSS name (parent name) so associate navigators with Analytics servers.
	 * 
	 * @return a formatted MSS name
	 */
	public static String getMSSName()
	{
		if (fgMSSName == null)
		{
			StringBuffer sb = new StringBuffer();
			sb.append("ibm-cdm:///CDMMSS/Hostname=").append(DashboardUtils.getTIPHostname()); //$NON-NLS-1$
			sb.append("+ManufacturerName=").append(MANUFACTURER); //$NON-NLS-1$
			sb.append("+ProductName=").append(PRODUCT_NAME); //$NON-NLS-1$				
			fgMSSName = sb.toString();		
		}
		return fgMSSName;
	}
	
	/**
	 * Static initializers run in textual order. If an earlier static initializer called
	 * getMSSName, this explicit null would overwrite the cached value.
	 */
	private static String fgMSSName = null;
	public static final String MANUFACTURER = "IBM"; //$NON-NLS-1$
	public static final String PRODUCT_NAME = "IBM Tivoli Monitoring for Virtual Environments Datamart"; //$NON-NLS-1$

	/**
	 * A single data source whose id and name are both "datamartds".
	 */
	private List<INavIdentifier> datasourceIdentifiers = Arrays.asList(new INavIdentifier[] {
            new NavIdentifier(
                    // This returns the data source ID to be used in API method
                    // calls to get the datasourceID argument.
                    "datamartds",
                    // This returns the data source name.
                    "datamartds",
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
     * A new list is built on each call, with labels taken from the bundle for the current thread's
     * locale. datasourceID is ignored. A missing bundle key makes getString throw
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
     * Always returns a new, empty collection, whatever the arguments.
     */
    public INavCollection getCollection(final String datasource, final String dataset, final String[] parms)
                throws NavException
    {
    	return new NavCollectionAdapter();
    }
    
	
    /**
     * Set the ITM for VE Datamart server connection parameters from DataSourceManager.  Dashboard 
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
        // The parsing below runs only for a connection-manager push: datasource null,
        // collectionData non-null and dataset exactly "_connectionmanager_". Any other call only
        // logs entry and exit.
        final String METHOD = "setCollection(String,String,String[],String)"; //$NON-NLS-1$
        if (LOGGER.isLoggable(Level.FINER))
        {
            LOGGER.entering(CLASS_NAME, METHOD);
        }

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
                // caught below, and nothing is saved in that case.
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                final DocumentBuilder db = dbf.newDocumentBuilder();
                final Document doc = db
                        .parse(new InputSource(new StringReader(collectionData)));
                final Element root = (doc != null ? doc.getDocumentElement() : null);
                if (root != null)
                {
                    final Properties analyticsConnectionProperties = new Properties();

                    // Only direct children of the root are read, so nested field elements are
                    // ignored. Example: <root><field fieldName="Port"
                    // currentValue="50000"/></root> yields Port=50000.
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
                                // A field with no fieldName or no currentValue attribute is
                                // skipped. An empty currentValue is still stored, as "".
                                if (nodeValue != null && currentValue != null
                                        && currentValue.getNodeValue() != null)
                                {
                                    // Names must match exactly, case included; other field names
                                    // are dropped. If the same name appears twice, the later value
                                    // wins.
                                    if ("HOSTNAME".equals(nodeValue) || //$NON-NLS-1$
                                    	"Port".equals(nodeValue) || //$NON-NLS-1$
                                    	"Name".equals(nodeValue) || //$NON-NLS-1$
                                    	"Schema".equals(nodeValue) || //$NON-NLS-1$
                                    	"Username".equals(nodeValue) || //$NON-NLS-1$
                                    	"Password".equals(nodeValue) //$NON-NLS-1$
                                            )
                                    {
                                    	analyticsConnectionProperties.setProperty(nodeValue, currentValue.getNodeValue());
                                    }

                                }

                            }
                        }
                    }
                    
                    // Only the fields present in this update are passed on. If none are
                    // recognized, nothing is saved and the stored configuration stays as it was.
                    if (! analyticsConnectionProperties.isEmpty())
                    {
                        // Save the incremental updates.
                    	
                    	// FOR DEBUG
                    	System.out.println("NAVID="+navId);
                    	// FOR DEBUG
                    	
                    	DashboardUtils.setAnalyticsConfiguration(analyticsConnectionProperties);
                       
                    }
                }
            }
            catch (Exception e)
            {
                // Any failure, in parsing or in saving, is logged here at SEVERE so the lost
                // update is visible.
                LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD, e.getMessage(), e);
            }
        }
        
        if (LOGGER.isLoggable(Level.FINER))
        {
            LOGGER.exiting(CLASS_NAME, METHOD);
        }

    }

	

}
