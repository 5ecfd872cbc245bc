/*
 * Parses the command line into a configuration, builds a TADFDCFederator from it, and then either
 * configures the federation server and adds every link in one batch run, or shows a menu and
 * performs one chosen action. The static flags isInteractive and isDBAVerificationMode are set
 * only by parseArguments, so that method must run before they are read. Messages come from a
 * shared resource bundle, and log output goes to the FEDFILE logger. The process ends through
 * System.exit, with 1 on configuration or API failure and 0 after printing usage.
 */
package com.ibm.sunset.dbcreation;

import com.ibm.sunset.common.globalization.Server.TADfDCMessageUtil;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.data.util.common.DefaultConfigRepository;
import com.ibm.tadfdc.data.util.common.IConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Locale;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The federation wrapper can be used to configure a federation
 * server for data warehouse, create views for utilization data,
 * delete views, add new links for new servers from which data
 * is collected.
 */
public class FederationWrapper
{
	/** In case of interactive mode, this variable is set */
	private static boolean isInteractive=false;
	/** ResourceBundle name */
	private static final String RESOURCE_BUNDLE_NAME = "ResourceBundle";
	/**
	 * Message lookup keyed by codes such as CTGCP0179E; it is set once in the static initializer
	 * and is shared by every method here.
	 */
	private static TADfDCMessageUtil m_msgUtil; 
	private static Logger m_logger;
	 /** In case of DBA Verification mode, this variable is set */
    private static boolean isDBAVerificationMode=false;

	
	
	static{
		try{
			// The logger is assigned first so that both catch blocks can log; if building the
			// message utility fails, m_msgUtil stays null.
			m_logger=Logger.getLogger("FEDFILE");
			// Only the language part of the locale is used, with no country.
			Locale loc = new Locale(System.getProperty("user.language"));
		   	m_msgUtil = new TADfDCMessageUtil(RESOURCE_BUNDLE_NAME,loc);
		}catch (com.ibm.tadfdc.common.TADfDCConfigurationException e){
			m_logger.error("## Failed to initialize", e);
		}catch(Exception e){
			m_logger.error("## Failed to initialize", e);
		}
	}
	
	
	
	public static void main(String[] args)  throws Exception
	{
	    int exitCode = 0;
	    FederationWrapper wrapper = new FederationWrapper();
	    
		/*
		 * Parse the command line arguments
		 */
		try {
		    // parseArguments must run before isInteractive is tested, because it is the only code
		    // that sets the flag.
		    IConfiguration config = wrapper.parseArguments(args);
	        IFederator fw=new TADFDCFederator(config);

		    if(isInteractive){
		        readInputAndPerformAction(fw);
		    } else {
		        // Batch mode runs two steps in order: configure the server, then add links with
		        // the single token "all".
		        fw.configureFederationServer(isDBAVerificationMode);
		        fw.addLinks(new String[]{"all"}, isDBAVerificationMode);
		    }
	    } catch (TADfDCConfigurationException e) {
	        m_logger.error(e.getMessage(), e);
	        exitCode = 1;
	    } catch (TADfDCApiException e) {
	        m_logger.error(e.getMessage(), e);
	        exitCode = 1;
	    }
	    // Exit code 0 on success and 1 on configuration or API failure; any other exception
	    // propagates out of main.
	    System.exit(exitCode);
	}
	/**
	 * Walks args with a manual index so that "-f" can consume the next element. For example,
	 * ["/opt/java", "-i", "-f", "my.cfg"] skips index 0, sets interactive mode, and selects
	 * my.cfg, leaving i at 4.
	 */
	private IConfiguration parseArguments(String[] args) throws TADfDCConfigurationException, TADfDCApiException {
	    IConfiguration config = null;
	    String configFile = "fed_config.cfg";
	    int i=0;
	    while(i<args.length){
        	if(args[i].equals("-v")){
        		i++;
        		isDBAVerificationMode=true;
        		continue;
        	}
		    if(args[i].equals("-i")){
        		i++;
        		isInteractive=true;
        		continue;
        	}
		    if(args[i].equals("-f")){
        		i++;
        		// When "-f" is the last argument, usage is printed and the JVM exits with code 0.
        		if (i >= args.length) {
        			// filename not specified, invalid usage
        			printFedAdminCommandUsage();
        		} else {
        			configFile = args[i].trim();
        		}
        		
        		// getClassLoader can return null for classes loaded by the bootstrap loader, so
        		// the system loader is the fallback.
        		ClassLoader loader =   	this.getClass().getClassLoader();
        		
        		if(loader == null){
        			loader = ClassLoader.getSystemClassLoader();
        		}
        		URL url = loader.getResource(configFile);
        		// The file name is resolved as a class-path resource, not as a file-system path.
        		if(url == null){
        			throw new TADfDCConfigurationException("CTGCP0179E", m_msgUtil.getMessage("CTGCP0179E", new String[]{configFile}));
        		}
        		
        		i++;
        		continue;
        	}
        	
        	// Index 0 holds the Java home or the script path and is skipped. An option at index 0
        	// is still honoured, because the option checks run first.
        	if(i == 0 || i>args.length){
        		i++; // ignore: the first command is either java_home or script name with full/relative path
        	}else{
        		// Recognised options were already consumed above, so reaching this branch means an
        		// unknown argument: usage is printed and the process exits.
        		if(!args[i].equals("-i") && !args[i].equals("-v") && !args[i].equals("-f"))
        			printFedAdminCommandUsage(); // else Invalid Usage
        	}
        }
	    
	    if (isDBAVerificationMode){
            // Log only errors for DBA Verification mode
	        m_logger.info("Running in DBA Verification Mode ");
	        File f = new File("");
	        m_logger.info("Queries will be written in "  +f.getAbsolutePath() + File.separator + "federationqueries.ddl");
	        // The two info lines are written before the level is raised to ERROR, so they still
	        // appear.
	        m_logger.setLevel (Level.ERROR);
        }  
	
	    // Without "-f", the default name is passed on without the class-path check.
	    config = new DefaultConfigRepository(configFile);
	    return config;
	 

	}
	/**
	 * Handles a single menu choice per run; there is no loop back to the menu.
	 */
	private static void readInputAndPerformAction(IFederator fw) throws TADfDCApiException {
		printMenu();
		String input = "";
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(System.in));
			 input=br.readLine();
			 // At end of input, parseInt receives null and throws NumberFormatException, which
			 // leads to exit code 1.
			 int opCode=Integer.parseInt(input == null ? null : input.trim());
			 String links;
			 switch(opCode) {
			     case 1:
			         fw.configureFederationServer(isDBAVerificationMode);
			         break;
			     case 2:
			         fw.updateFederationServer(isDBAVerificationMode);
			         break;
                 case 3:
	                 printUsage();
                 System.out.println(m_msgUtil.getMessage("MSG_ENTER_ADD_LINKS"));
	                 links = br.readLine();
	                 if(isStringNullOrBlank(links)){
		                 m_logger.error("empty or invalid links");
	                 } else	{
	                     // Links are split on single spaces, so two spaces in a row produce an
	                     // empty token.
	                     fw.addLinks(links.split(" "), isDBAVerificationMode);
	                 }
                     break;
			     case 4:
		                 printUsage();
	                 System.out.println(m_msgUtil.getMessage("MSG_ENTER_DELETE_LINKS"));
	                 links = br.readLine();
	                 if(isStringNullOrBlank(links)){
		                 m_logger.error("empty or invalid links");
	                 } else	{
	                     fw.deleteLinks(links.split(" "), isDBAVerificationMode);
	                 }
	                 break;
			     // Option 5 returns without performing any action.
			     case 5:
			         break;
			     default:
			    	 m_logger.error(m_msgUtil.getMessage("CTGCP1003E"));
			         System.exit(1);
			 }
			 
		} catch(NumberFormatException e) {
	       	m_logger.error(m_msgUtil.getMessage("CTGCP1003E"));
			 System.exit(1);
		} catch (IOException e) {
	       	m_logger.error(m_msgUtil.getMessage("CTGCP1001E"));

			System.exit(1);
		}finally{
			// Closing the reader also closes System.in.
			if(br!=null)
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
	}
	private static void printMenu() {
	    System.out.println(m_msgUtil.getMessage("MSG_OPTION_CONFIG_FED_SERVER"));
	    System.out.println(m_msgUtil.getMessage("MSG_OPTION_UPDATE_FED_SERVER"));
	    System.out.println(m_msgUtil.getMessage("MSG_OPTION_ADD_LINKS"));
	    System.out.println(m_msgUtil.getMessage("MSG_OPTION_DELETE_LINKS"));
	    System.out.println( m_msgUtil.getMessage("MSG_OPTION_EXIT"));
	  
	  System.out.print(m_msgUtil.getMessage("MSG_ENTER_OPTION"));
	  
	}
	private static boolean isStringNullOrBlank(String str) {
		// Text made only of whitespace also counts as blank.
		if(str!=null && !str.trim().equals(""))
			return false;
		return true;
	}
	private static void printUsage() {
	    StringBuffer usage=new StringBuffer();
	    usage.append("########################## USAGE ################################\n" )
	        .append("\t[ all | PS_CPU[_[H|D|W|M|Q|Y]] PS_MEM[_[H|D|W|M|Q|Y]]\n" )
	        .append("\tPS_IO[_[H|D|W|M|Q|Y]] PS_NET[_[H|D|W|M|Q|Y]]\n")
	        .append("\tVM_CPU[_[H|D|W|M|Q|Y]] VM_MEM[_[H|D|W|M|Q|Y]]\n")
	        .append("\tVM_NET[_[H|D|W|M|Q|Y]] VM_DS[_[H|D|W|M|Q|Y]] ]\n")
	        .append("\tArguments are of the form MACHINE_COMPONENT[_AGGREGATION-LEVEL]\n")
	        .append("where\n")
	        .append("\tMACHINE     : physical server (PS) or virtual machine (VM),\n")
	        .append("\tCOMPONENT   : CPU (CPU), memory (MEM), IO (IO),\n")
	        .append("\tnetwork (NET) or datastore (DS)\n")
	        .append("and\n")
	        .append("\tAGGREGATION-LEVEL   : Hourly (_H), Daily (_D), Weekly (_W),\n")
	        .append("\tMonthly (_M), Quarterly (_Q) or Yearly (_Y)\n")
	        .append("\tArgument all adds or deletes all the required federation links.\n");
	    
	    usage.append("#################################################################\n");
	    System.out.println(usage.toString());
	}
	private void printFedAdminCommandUsage()
	{
	    StringBuffer usage=new StringBuffer();
	    usage.append("Usage:     fed_admin.bat/.sh [JAVA_HOME] [-i] [-v][-f filename]\n");
	    usage.append("\t where  JAVA_HOME = Path to Java Home. If JAVA_HOME is not already set, it should "
                            + "be 1st argument to the script. \n");
        usage.append("\t  -i runs script in interactive mode\n");
        usage.append("\t -v runs in DBA Verification Mode \n");
        usage.append("\t filename = custom configuration file \n");
        usage.append("\t Default filename is fed_config.cfg \n");
        usage.append("\t If no option is specified then federation server is configured "
                             + "and views for all utilization tables are created" );
        System.out.println(usage.toString());
        // Every path that prints this usage ends the JVM with code 0.
        System.exit(0);
 } 
	
	
}
