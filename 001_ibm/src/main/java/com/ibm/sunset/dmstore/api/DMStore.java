/*
 * Creates one shared DMStore on first use and hands out the inventory and view objects whose
 * iterators read the data store. Construction configures log4j from log4j.properties on the class
 * path, then init() loads the DMDictionary singleton; reset() runs cleanUp() and then init()
 * again. The private test helpers and main() walk an IDMIterator with hasNext() and next(), map
 * each returned slot to a column or tag name, and close the iterator in a finally block.
 */
package com.ibm.sunset.dmstore.api;

import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.net.URL;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 *  Provides access to internal objects, like the dictionary,
 *  the inventory and the views.
 */
public class DMStore
{
    //  DMStore Module
    public static final String MODULE_DMSTORE = "DMStore";

    //  Singleton
    private static DMStore m_dmStore;

    //  Dictionary
    private static DMDictionary m_dict;

    //  Log4j configuration properties file
    protected static String m_logConfig = "log4j.properties";
    
    private static final String PHYSICAL_SERVER_CSV_FILE_NAME = "PhysicalServerData.csv";
    private static final String VIRTUAL_MACHINE_CSV_FILE_NAME = "VirtualMachineData.csv";
    private static final String README_FILE_NAME        = "ReadMeServerData.txt";
    
    //  Logger
    protected static TADfDCLogger m_logger = TADfDCLogger.getLogger("Analytics");

    /**
     * Synchronized so that concurrent first calls build a single instance; if construction throws,
     * m_dmStore stays null and the next call tries again.
     */
    public static synchronized DMStore getInstance()
    throws TADfDCApiException
    {
        if(m_dmStore == null)
            m_dmStore = new DMStore();

        return m_dmStore;
    }

    /**
     *  Constructor.
     *  @throws TADfDCApiException In case of failure.
     */
    protected DMStore()
    throws TADfDCApiException
    {
        //  Initialize logger
        ClassLoader loader = getClass().getClassLoader();
        // getClassLoader() returns null for the bootstrap loader, so the system loader is used for
        // the resource lookup instead.
        if(loader == null)
            loader = ClassLoader.getSystemClassLoader();

        // PropertyConfigurator applies this file before the first log call below.
        URL url = loader.getResource(m_logConfig);
        PropertyConfigurator.configure(url);

        m_logger.debug(DMStore.class, "Constructing the instance...");

        init();
    }

    /**
     *  Initializes internal objects.
     *  @throws TADfDCApiException In case of failure.
     */
    protected void init()
    throws TADfDCApiException
    {
        m_logger.info(this.getClass(), "Initializing the instance...");
        try {
            // Stored in a static field, so each reset() replaces the dictionary for every caller
            // of getDictionary().
            m_dict = DMDictionary.getInstance();
        } catch(TADfDCConfigurationException ex) {
            m_logger.error(DMStore.class, ex.getMessage());
            throw new TADfDCApiException(ex.getErrorCode(),
                                     ex.getMessage(),
                                     ex,
                                     ex.getData());
        }
    }

    /**
     *  Cleans up internal objects.
     *  @throws TADfDCApiException In case of failure.
     */
    public synchronized void cleanUp()
    throws TADfDCApiException
    {
        // Only logs, so reset() amounts to fetching the dictionary again.
        m_logger.info(this.getClass(), "Cleaning up...");
    }

    /**
     *  Resets internal objects.
     *  @throws TADfDCApiException In case of failure.
     */
    public synchronized void reset()
    throws TADfDCApiException
    {
        m_logger.info(this.getClass(), "Resetting...");
        cleanUp();
        init();
    }

    /**
     *  Accessor for dictionary object.
     *  @return DMDictionary object reference.
     */
    public DMDictionary getDictionary()
    {
        m_logger.debug(DMStore.class, "Getting dictionary...");
        // Returns the dictionary loaded by the last init() without fetching it again.
        return m_dict;
    }

    /**
     *  Accessor for inventory object.
     *  @return DMInventory object reference.
     */
    public IDMInventory getInventory()
    throws TADfDCApiException
    {
        m_logger.debug(DMStore.class, "Getting ANL_INVENTORY_V");
        // The inventory comes from its own singleton, while the views below are created anew on
        // each call.
        return DMInventory.getInstance();
    }

    public IDMView getModelMatcher()
    throws TADfDCApiException
    {
        m_logger.debug(DMStore.class, "Getting ANL_NORMALIZED_CAPACITY_V");
        return new ModelMatcherView();
    }

    public IDMView getResourceDemand()
    throws TADfDCApiException
    {
        m_logger.debug(DMStore.class, "Getting ANL_RESOURCE_DEMAND_V");
        return new ResourceDemandView();
    }

    public IDMView getVirtualMachineUtilization(String filter)
    throws TADfDCApiException
    {
        m_logger.debug(DMStore.class, "Getting ANL_VIRTUAL_MACHINE_UTILIZATION_V");
        // The filter is passed to the view unchanged; main() passes null.
        return new VMUtilizationView(filter);
    }

    /**
     *  Accessor for logger.
     *  @return Logger reference.
     */
    public static Logger getLogger()
    {
        // Returned as a log4j Logger; DMIterator and DMStoreUtil cast it back to TADfDCLogger.
        return m_logger;
    }

    private static void test(int objType, String filter, int depth)
    throws TADfDCApiException
    {
        System.out.println("_________________ Inventory ___________________");
        IDMIterator it = null;
        try {
            System.out.println("MAIN: Instantiating DMStore ...");
            DMStore dmStore = DMStore.getInstance();
            IDMInventory dmI = dmStore.getInventory();
    
            System.out.println("Getting PhysicalServer objects ...");
            // Iterator over inventory objects of the given type, filtered and expanded to the
            // given depth.
            it = dmI.getObjectsByType(objType, filter, depth);
    
            int row = 0;
            System.out.println("Total Number of Rows in the Result: " +
                               Integer.toString(it.size()));
    
            String[] cols = it.getAttributes();
            String[] tags = it.getTags();
    
            // next() returns null on a read failure, so each row is checked and a null row is
            // reported and skipped.
            while(it.hasNext()) {
                row++;
                String[] s = it.next();
    
                if(s == null) {
                    System.out.println("Row null!");
                    continue;
                }
    
                System.out.println("Row: " + Integer.toString(row));
                int t = 0;
                for(int i = 0; i < s.length; i++) {
                    String column = null;
                    // Uses readRow()'s layout: the first cols.length - 2 slots are regular columns
                    // and the rest are tags in order, e.g. cols ID,HOST,TAG_TYPE,TAG_NAME with
                    // tags OS,APP name the slots ID,HOST,OS,APP.
                    if(i < (cols.length - 2))
                        column = cols[i];
                    else {
                        column = tags[t];
                        t++;
                    }
    
                    System.out.println(Integer.toString(i) + "]. Attribute Name: " +
                                       column +
                                       "\tValue: " + s[i]);
                }
            }
        } finally {
            // Closes the iterator's result set even when reading throws.
            if(it != null)
                it.close();
        }
    }
    
    /**
     * Same slot-to-name mapping as test(), but writes to the debug log instead of standard output.
     */
    private static void printRows(IDMIterator it)
    {
        int row = 0;
        String cols[] = it.getAttributes();
        String tags[] = it.getTags();
        while(it.hasNext()) {
            row++;
            String[] s = it.next();
    
            if(s == null) {
                m_logger.debug(DMStore.class, "Row null!");
                continue;
            }
    
            m_logger.debug(DMStore.class, "Row: " + Integer.toString(row));
            int t = 0;
            for(int i = 0; i < s.length; i++) {
                String column = null;
                if(i < (cols.length - 2))
                    column = cols[i];
                else {
                    column = tags[t];
                    t++;
                }
    
                m_logger.debug(DMStore.class, "[" + Integer.toString(i) + "]. Attribute Name: " +
                                   column +
                                   "\tValue: " + s[i]);
            }
        }
    }

    private static void testModelMatcher()
    throws TADfDCApiException
    {
        System.out.println("_________________ Model Matcher ___________________");
        IDMIterator it = null;
        try
        {
            IDMView dmView = DMStore.getInstance().getModelMatcher();
            it = dmView.getRows();

            printRows(it);
        } finally {
            if(it != null)
                it.close();
        }
    }

    private static void testResourceDemand(String filter)
    throws TADfDCApiException
    {
        System.out.println("_________________ Resource Demand ___________________");
        IDMIterator it = null;
        try
        {
            // Reads the virtual machine utilization view for the given filter.
            IDMView dmView = DMStore.getInstance().getVirtualMachineUtilization(filter);
            it = dmView.getRows();

            printRows(it);
        } finally {
            if(it != null)
                it.close();
        }
    }

    /**
     * Each entry is expected to hold a name, a value and a type at indexes 0, 1 and 2.
     */
    private void printData(String data[][])
    {
        for(int i=0 ; i<data.length ; i++)
        {
        	System.out.println("## Attribute Name  :: "+data[i][0]);
        	System.out.println("## Attribute Value :: "+data[i][1]);
        	System.out.println("## Attribute Type  :: "+data[i][2]);
            System.out.println("#######################################################");
        }
    }

    /**
     *  Test entry point.
     */
    public static void main(String[] args)
    throws Exception
    {
        System.out.println("Test Run: START");
        // Runs only the utilization test, with no filter.
        testResourceDemand(null);
    }
}
