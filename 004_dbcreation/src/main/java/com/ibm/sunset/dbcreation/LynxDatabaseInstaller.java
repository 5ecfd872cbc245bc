/*
 * Creates a DB2 database and its objects from property files. main picks one or two configuration
 * files and runs each through a fresh installer: createLynxDB loads the default file and any
 * custom overlay, validateProperties fills and checks m_prop, and a DatabaseConfiguration is built
 * from it. createDatabase then checks the driver and script files, gathers credentials and lets
 * databaseCreation connect, create or recreate the database. It then runs the DDL and DML scripts
 * over the shared JDBC connection m_con, optionally runs the KB loader, and closes the connection.
 * Creating and dropping the database go through db2 command-line processes, while the scripts go
 * through JDBC, and most configuration errors end the process through System.exit.
 */
package com.ibm.sunset.dbcreation;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * This class provides the functionality of creation of a database
 * along with the creation of database level objects described
 * in the configured DDL and DML files.
 * 
 * It also supports the loading of knowledge base data (where required).
 */
public class LynxDatabaseInstaller {
    /**
     * Built by createLynxDB from the validated properties; loadKB reads its schema, so it must be
     * set before loadKB runs.
     */
    private DatabaseConfiguration m_lynxdb;
    /**
     * Effective settings: values from the custom file, with blanks filled from the defaults and
     * every checked value trimmed by checkAndSetProperty. When the default file itself is used,
     * this is the very same object as m_defaultProp.
     */
    private Properties            m_prop;
    /**
     * Properties of tadfdcdbinstaller.cfg, which is loaded on every run and supplies fallback
     * values for keys the custom file leaves blank.
     */
    private Properties            m_defaultProp;
    /**
     * Set by a case-sensitive comparison with the default file name; when true,
     * checkAndSetProperty looks up no fallback value.
     */
    private boolean               isDefaultConfigFile ;
    /**
     * Validated to RECREATE, EXIT or UPDATE, ignoring case; decides in databaseCreation what
     * happens when the database already answers a connection, and UPDATE also makes
     * executeDropDatabase refuse.
     */
    private String                m_dbExistsErr;
    /**
     * Validated to CONTINUE or EXIT; with EXIT a failed DDL statement closes the connection, drops
     * the database and fails runDDL, otherwise runDDL goes on with the next statement.
     */
    private String                m_tableExistsErr;
    /**
     * Validated to CONTINUE or EXIT, ignoring case, in validateProperties.
     */
    private String                m_dbNoSpace;
    /**
     * Trimmed value of TADFDCDB_LOAD_KB; createDatabase runs loadKB only when it is exactly "1".
     */
    private String 				  m_loadKB;
    /**
     * Opened by databaseCreation and then used by runDDL, runDML and loadKB; closed by
     * closeConnection, by executeDropDatabase or on error paths, but the field itself is never
     * reset to null.
     */
    private Connection            m_con; 
    /**
     * True when TADFDCDB_IPADDRESS names a host other than this one; create, drop and recreate are
     * then refused because they run db2 commands on the local machine.
     */
    private boolean				  m_isRemote;
    
    /* Class level logger */
    protected Logger        m_logger            = Logger.getLogger("LOGFILE");
    /* One console reader shared by all prompts, so input it has buffered is not lost */
    private static final BufferedReader s_consoleReader = new BufferedReader(new InputStreamReader(System.in));
    /**
     * Number of credential attempts made so far; createDatabase resets it to 0 and counts console
     * input as the first attempt, and databaseCreation keeps adding to it.
     */
    private int					m_tries;
    /**
     * Attempt limit for console credentials, set to 3 in createDatabase before databaseCreation
     * runs.
     */
    private int 				m_max;
  
    /**
     * Constructor for LynxDatabaseInstaller
     */
    public LynxDatabaseInstaller() {
        
        /* Configure log4j properties */
        PropertyConfigurator.configure("log4j.properties");
        // These lines are logged only after log4j has been configured from log4j.properties in the
        // working directory, so they go to that file's appenders; every new instance configures
        // log4j again.
        m_logger.info("*********************************************");
        m_logger.info("Welcome to the database installer program");
        m_logger.info("*********************************************");
    }
    
    /**
     * loadConfigFile: This is wrapper function.
     * Calls actual function with default config file name.
     * @return
     * 
     */
    public int loadConfigFile() {
    	// Relative name, so it is resolved against the process working directory.
    	String defaultConfigFileName =  new String("tadfdcdbinstaller.cfg");
    		
    	// Passing the default name makes the two-step loader set isDefaultConfigFile, so no
    	// fallback lookups happen later.
    	return loadConfigFile(defaultConfigFileName);
    }
    
    /**
     * loadConfigFile: This function loads the properties from the 
     *                 given configuration file name.
     * @param configFileName
     * @return
     */
    public int loadConfigFile(String configFileName) {
        // The default file is always loaded first and the custom one second; any problem ends the
        // process with System.exit(-2) or System.exit(-1) instead of returning, so a return always
        // means both loads worked.
        m_logger.info("Configuration file : " + configFileName);
        String defaultConfigFileName =  new String("tadfdcdbinstaller.cfg");
        // Exact, case-sensitive match: a name differing only in letter case leaves
        // isDefaultConfigFile false, while the case-insensitive test further down still makes
        // m_prop share the default properties.
        if (configFileName.equals(defaultConfigFileName)) {
        	isDefaultConfigFile = true;
        }
        else {
        	isDefaultConfigFile = false;
        }
        m_defaultProp = new Properties();
        FileInputStream defaultFileStream=null;
       try {
			// The default file is needed even when a custom file is named, because it supplies the
			// fallback values for checkAndSetProperty.
			defaultFileStream = new FileInputStream(defaultConfigFileName);
		} catch (FileNotFoundException e) {
			m_logger.error("Default configuration file not found");
			System.exit(-2);
		}
       // The stream is already open at this point; the File checks only reject a directory or a
       // zero-length file before any parsing.
       File defaultFile = new File(defaultConfigFileName);
       if (defaultFile.isFile()) {
    	   if (defaultFile.length() == 0) {
    		   m_logger.error("Default configuration file cannot be empty, Thus exiting");
    		   System.exit(-2);
    	   }
       }
       else {
    	   m_logger.error("Given default file name is not a file");
    	   System.exit(-2);    	   
       }
       try {
       	// The stream is closed only after a successful load; on an IOException the process exits
       	// anyway.
       	m_defaultProp.load(defaultFileStream);
       	defaultFileStream.close();
       	// A file holding only comments or blank lines parses to zero entries and is rejected here.
       	if (m_defaultProp.isEmpty()) {
       		m_logger.error("Contents of given default file are incorrect, Thus exiting");
       		System.exit(-2);
       	}
        
       }
       catch (IOException e){
       	m_logger.error("Exception in reading default configuration file");
    	System.exit(-2);
       }

        
        m_prop = new Properties();
        // A custom name gets its own Properties object, so the defaults stay separate and can
        // still be used as fallbacks.
        if ( ! configFileName.equalsIgnoreCase(defaultConfigFileName)){
        	FileInputStream fileStream=null;
        	try {
        		fileStream = new FileInputStream(configFileName);
        	} catch (FileNotFoundException e) {
        		m_logger.error("Configuration file not found");
        		System.exit(-2);
        	}
        	// Same checks as for the default file: the name must be a regular, non-empty file.
        	File customFile = new File(configFileName);
        	if (customFile.isFile() == true) {
		 	   if (customFile.length() == 0) {
		 		   m_logger.error("Custom configuration file cannot be empty, Thus exiting");
		 		  System.exit(-2);
		 	   }
        	}
		 	   else {
		 		  m_logger.error("Given file name is not a file");
		 		 System.exit(-2);
		 	   }
		 	   
		 		  
		 	  try {
		       	// Loaded keys replace nothing in m_defaultProp; the two sets are merged key by key
		       	// only later, in checkAndSetProperty.
		       	m_prop.load(fileStream);
		       	fileStream.close();
		       	if (m_prop.isEmpty()) {
		       		m_logger.error("Contents of given file are incorrect, Thus exiting");
		       		System.exit(-2);
		       	}
		        
		       }
		       catch (FileNotFoundException e) {
		    	m_logger.info(configFileName + " is not found");
		    	System.exit(-1);
		       } catch (IOException e) {
		    	m_logger.info("Exception in reading " + configFileName);
		    	e.getMessage();
		    	System.exit(-1);
		      }
		 	}
	        else {
	        	// Sharing one object means the trimmed values that checkAndSetProperty writes back
	        	// also land in m_defaultProp.
	        	m_prop =m_defaultProp;
	        }
        // createLynxDB does not look at this value; failure is signalled only by the process
        // exiting.
        return 1;
    }
    
    /**
     * validateProperties: checks if all the mandatory properties are present in the
     *                     properties file. If all are present, then initializes the
     *                     relevant class members
     * @return
     */
    public int validateProperties() {
    	// Each check writes the trimmed, possibly defaulted value back into m_prop, so every later
    	// getProperty call sees the cleaned value; the first missing mandatory key stops
    	// validation with -3.
    	if (!checkAndSetProperty("TADFDCDB_IPADDRESS")){
    		m_logger.error("Unable to initialize Property TADFDCDB_IPADDRESS");
    		return -3;
    	}
    	if (!checkAndSetProperty("TADFDCDB_PORT")){
    		m_logger.error("Unable to initialize Property TADFDCDB_PORT");
    		return -3;
    	}
    	if (!checkAndSetProperty("TADFDCDB_NAME")){
    		m_logger.error("Unable to initialize Property TADFDCDB_NAME");
    		return -3;
    	}

    	if (!checkAndSetProperty("TADFDCDB_SCHEMA")){
    		m_logger.error("Unable to initialize Property TADFDCDB_SCHEMA");
    		return -3;
    	}

    	// User and password are optional; if they stay blank, createDatabase asks for them on the
    	// console.
    	checkAndSetProperty("TADFDCDB_USER");
    	checkAndSetProperty("TADFDCDB_PASSWORD");

    	if (!checkAndSetProperty("TADFDCDB_DRIVER")){
    		m_logger.error("Unable to initialize Property TADFDCDB_IPADDRESS");
    		return -3;
    	}

    	if (!checkAndSetProperty("TADFDCDB_DDLFILENAME")){
    		m_logger.error("Unable to initialize Property TADFDCDB_DDLFILENAME");
    		return -3;
    	}

    	if (!checkAndSetProperty("TADFDCDB_DDLFILEDELIM")){
    		m_logger.error("Unable to initialize Property TADFDCDB_DDLFILEDELIM");
    		return -3;
    	}
    	// The DML list, its delimiter and the installer settings are optional; with no DML list,
    	// runDML processes no files and succeeds.
    	checkAndSetProperty("TADFDCDB_DMLFILENAME");                           
    	checkAndSetProperty("TADFDCDB_DMLFILEDELIM");
    	checkAndSetProperty("TADFDCDB_INSTALLER");
    	checkAndSetProperty("TADFDCDB_INSTALLER_PARAMS");

    	// Only its presence is checked here; createLynxDB parses it as an integer later.
    	if (!checkAndSetProperty("TADFDCDB_SPACEREQ")){
    		m_logger.error("Unable to initialize Property TADFDCDB_SPACEREQ");
    		return -3;
    	}
    	if (!checkAndSetProperty("TADFDCDB_CREATESTMT")){
    		m_logger.error("Unable to initialize Property TADFDCDB_CREATESTMT");
    		return -3;
    	}
    	
    	//Error handling properties
    	if (!checkAndSetProperty("DB_EXISTS_ERR")){
    		m_logger.error("Unable to initialize Property DB_EXISTS_ERR");
    		return -3;
    	}
    	if (!checkAndSetProperty("TABLE_EXISTS_ERR")){
    		m_logger.error("Unable to initialize Property TABLE_EXISTS_ERR");
    		return -3;
    	}
    	if (!checkAndSetProperty("DB_NO_SPACE")){
    		m_logger.error("Unable to initialize Property DB_NO_SPACE");
    		return -3;
    	}
    	// These values cannot be null here, because the three checks above succeeded and stored
    	// trimmed non-null strings.
    	m_dbExistsErr = m_prop.getProperty("DB_EXISTS_ERR");
    	m_tableExistsErr = m_prop.getProperty("TABLE_EXISTS_ERR");
    	m_dbNoSpace = m_prop.getProperty("DB_NO_SPACE");
    	m_logger.debug("Error handling flags : ");
    	m_logger.debug("DB_EXISTS_ERR = " + m_dbExistsErr);
    	m_logger.debug("TABLE_EXISTS_ERR = " + m_tableExistsErr);
    	m_logger.debug("DB_NO_SPACE = " + m_dbNoSpace);

    	// Comparisons ignore case, so DB_EXISTS_ERR=recreate is accepted just like RECREATE.
    	if (!m_dbExistsErr.equalsIgnoreCase("RECREATE") &&
    			!m_dbExistsErr.equalsIgnoreCase("EXIT") && !m_dbExistsErr.equalsIgnoreCase("UPDATE")) {
    		m_logger.error("Invalid value for DB_EXISTS_ERR");
    		return -3;
    	}
    	
    	if (!m_dbNoSpace.equalsIgnoreCase("CONTINUE") &&
    			!m_dbNoSpace.equalsIgnoreCase("EXIT")) {
    		m_logger.error("Invalid value for DB_NO_SPACE");
    		return -3;    		 
    	}
    	
    	// TABLE_EXISTS_ERR is accepted in any case here, but runDDL compares EXIT ignoring case
    	// and CONTINUE with exact case.
    	if (!m_tableExistsErr.equalsIgnoreCase("CONTINUE") &&
    			!m_tableExistsErr.equalsIgnoreCase("EXIT")) {
    		m_logger.error("Invalid value for TABLE_EXISTS_ERR");
    		return -3;    		 
    	}

    	if (!checkAndSetProperty("TADFDCDB_LOAD_KB")){
    		m_logger.error("Unable to initialize Property TADFDCDB_LOAD_KB");
    		return -3;
    	}
    	// Read back after checkAndSetProperty, so this is the trimmed value that createDatabase
    	// compares with "1".
    	m_loadKB = m_prop.getProperty("TADFDCDB_LOAD_KB");
    	//Now check if database is remote
    	
    	m_isRemote = checkIfRemote();
    	// Zero is success; createLynxDB turns any negative result into its own -2.
    	return 0;
    }

    

	private boolean checkIfRemote() {
		String ip = m_prop.getProperty("TADFDCDB_IPADDRESS");
		if (ip == null || ip.trim().equalsIgnoreCase("")) {
			return false;
		}
		
		try {
			InetAddress thisIp=InetAddress.getLocalHost();
			if (ip.equalsIgnoreCase(thisIp.getHostAddress()) || (ip.equalsIgnoreCase("localhost")) || (ip.equalsIgnoreCase("127.0.0.1")) 
					|| ip.equalsIgnoreCase("127::1")){
				return false;
			}	else {
				return true;
			}
		} catch (Exception e) {
			m_logger.warn("Error in fetching IP of local machine");
			m_logger.warn("Assuming local IP");
			return true;
		}
	}



	/**
     * checkAndSetProperty(String propertyName): Checks that the given property has a value,
     *                                           falling back to the default configuration
     *                                           file, and stores the trimmed value
     * @param propertyName
     * @return
     */
    private boolean checkAndSetProperty(String propertyName) {
    	// Fallback rule: with a custom file, a missing or empty key is read from the defaults, and
    	// only when both are empty does the method return false. For example, TADFDCDB_NAME
    	// missing from the custom file and set to " X " in the defaults ends up stored in m_prop
    	// as "X".
    	m_logger.debug("checkAndSetProperty(String propertyName)");
    	String propertyValue = m_prop.getProperty(propertyName);
    	if ((propertyValue == null || propertyValue.equalsIgnoreCase(""))
    			&& !isDefaultConfigFile) {
    		m_logger.debug(propertyName + " is not available in " + "specified config file, assuming default");
    		propertyValue = m_defaultProp.getProperty(propertyName);
        	// The emptiness test is made before trimming, so a whitespace-only value passes and is
        	// stored as an empty string.
        	if (propertyValue == null || propertyValue.equalsIgnoreCase("")) {
    	    		m_logger.debug(propertyName + " is not available in " + "default config file");
    	    		return false;
    	    	}
    	}else  if ( (propertyValue == null || propertyValue.equalsIgnoreCase("")) && isDefaultConfigFile ) {
    		m_logger.debug(propertyName + " is not available in " + "default config file");
    		return false;
    	}
    	
    	propertyValue = propertyValue.trim();
    	// Writing the value back is what makes fallback values part of m_prop for every later
    	// getProperty call.
    	m_prop.setProperty(propertyName, propertyValue);
    	return true;
    }
    
    /**
     * createLynxDB() : This function loads the configuration details and then 
     *                  calls createDatabase() to create the database and
     *                  run the DDL and DML files
     * @return
     */
    private int createLynxDB(String configFileName) {
    	// Every value is read from m_prop after validation, so each is trimmed; the optional ones
    	// may still be null.
    	String ipaddress, port, name, schema, user, password, driver, ddlFileName, ddlFileDelim, installer, installerParams, createStmt, dmlFileName, dmlFileDelim;
    	int spaceReq;
    	
    	m_logger.debug("int createLynxDB()");
        
        // A null or blank name selects the default file.
        if (configFileName == null || configFileName.trim().length() == 0) {
            loadConfigFile();
        }
        else {
        	loadConfigFile(configFileName);
        }
        
         // Any negative validation result becomes -2 for main.
         if (validateProperties() < 0){
        	return -2;
        }

         ipaddress =  m_prop.getProperty("TADFDCDB_IPADDRESS");
         port = m_prop.getProperty("TADFDCDB_PORT");
         name = m_prop.getProperty("TADFDCDB_NAME");
         schema = m_prop.getProperty("TADFDCDB_SCHEMA");
         user = m_prop.getProperty("TADFDCDB_USER");
         password = m_prop.getProperty("TADFDCDB_PASSWORD");
         driver = m_prop.getProperty("TADFDCDB_DRIVER");
         ddlFileName = m_prop.getProperty("TADFDCDB_DDLFILENAME");
         ddlFileDelim = m_prop.getProperty("TADFDCDB_DDLFILEDELIM");
         installer = m_prop.getProperty("TADFDCDB_INSTALLER");
         installerParams = m_prop.getProperty("TADFDCDB_INSTALLER_PARAMS");
         
         try {
             // A non-numeric TADFDCDB_SPACEREQ, such as "10GB", returns -2 before anything touches
             // the database.
             spaceReq = Integer.parseInt(m_prop.getProperty("TADFDCDB_SPACEREQ"));
         } catch (NumberFormatException e) {
        	 m_logger.error("Number Format Exception for " + m_prop.getProperty("TADFDCDB_SPACEREQ"));
             return -2;
          }

         createStmt = m_prop.getProperty("TADFDCDB_CREATESTMT");
         dmlFileName = m_prop.getProperty("TADFDCDB_DMLFILENAME");
         dmlFileDelim = m_prop.getProperty("TADFDCDB_DMLFILEDELIM");

         // Argument order must match the DatabaseConfiguration constructor; every later step reads
         // its settings from this object.
         m_lynxdb = new DatabaseConfiguration ( ipaddress, port, name, schema, user, password, driver, ddlFileName, ddlFileDelim, installer, installerParams, spaceReq, createStmt, dmlFileName, dmlFileDelim);
        
        // The fixed name "TADFDCDB" passed as dbname is what enables the name and schema
        // substitution in runDDL and runDML.
        if (createDatabase (m_lynxdb, "TADFDCDB") != true ) {
            return -3;
        }
        
        // main maps these codes to the exit status: 0 success, -2 configuration failure, -3
        // creation failure.
        return 0;
    	
    }

    private boolean loadKB(){
    	m_logger.debug("int loadKB()");
        boolean status = true;

        // Needs an open m_con and a built m_lynxdb, so it is called only after the DDL and DML
        // runs; the directory comes from TADFDCDB_LOAD_KB_DIR, which validateProperties does not
        // check, so it may be null.
        KBLoaderInt kbLoader = new KBLoaderInt(m_con,  m_lynxdb.getSchema(), m_logger);
        status = kbLoader.load(m_prop.getProperty("TADFDCDB_LOAD_KB_DIR"));
        return status;
    }
    
	
    /**
     * readUsername() : This function reads username from console
     *           
     * @return		the user name entered, or null on an I/O error
     */
	private String readUsername() {
		String userArg = null;
		m_logger.debug("String readUsrename()");
		// readLine returns null at end of input, for example when standard input is closed, as
		// well as on the I/O error path.
		BufferedReader inputReader = s_consoleReader;
		try {
			System.out.print("Enter the user name: ");
			userArg = inputReader.readLine();
		} catch (IOException e) {
			m_logger.error("I/O error in reading username");
			m_logger.error(e.getMessage());
			}
		return userArg;
		}

	/**
     * readPassword() : This function reads password from console
     *           
     * @return		the password entered, or null on an I/O error
     */
	private String readPassword() {
		String passwordArg = null;
		m_logger.debug("String readPassword()");
		// Same shared reader as the user name prompt, so answers typed ahead on one line each are
		// read in order.
		BufferedReader inputReader = s_consoleReader;
		try {
			System.out.print("Enter the password: ");
			// The password is read through System.in, so it is shown on screen as it is typed.
			passwordArg = inputReader.readLine();
		} catch (IOException e) {
			m_logger.error("I/O error in reading password");
			m_logger.error(e.getMessage());
			}
		return passwordArg;
		}

	
	/**
     * closeConnection() : This function closes JDBC connection
     *           
     * @return		false if error in closing connection
     */
	private boolean closeConnection() {
		// Returns true when there is nothing to close; m_con keeps pointing at the closed
		// connection afterwards.
		try {
			if (m_con != null) {
				m_con.close();
				m_logger.info("Closing the JDBC connection");
				}
			return true;
			} catch( SQLException exe ){
				m_logger.error("SQL exception");
				m_logger.error(exe.getMessage());
				return false;
				}
			}


	/**
     * executeDropDatabase() : This function drops a database instance (if exists)
     *                         after closing the JDBC connection.
     *                  
     * @param dbname database name
     *           
     * @return		false if database is not dropped
     *              true if database is dropped
     */
	private boolean executeDropDatabase(String dbname){
		m_logger.debug("int executeDropDatabase(String dbname)");
		String cmdOutput = null;
		// Commands are built as strings for Runtime.exec; on an operating system that getDB2Prompt
		// does not recognise the prefix is empty, so the command begins with the word disconnect.
		String db2Prompt = getDB2Prompt();
		String disconnect = db2Prompt + " disconnect " + dbname;
		String terminate = db2Prompt + " terminate";
		String dropDatabase = db2Prompt + " drop database " + dbname;
		//If db is remote then we cant create or drop database. Works only on current server.
		if (m_isRemote){
			m_logger.error("Remote database cannot be dropped");
			return false;
		}
		// In UPDATE mode the database is never dropped, so failures in runDDL or runDML leave it
		// and its objects in place.
		if (m_dbExistsErr.equalsIgnoreCase("UPDATE")) {
			m_logger.error("Property DB_EXIST_ERR set to UPDATE," +
	    			"Database is not dropped by installer\n");
				m_logger.error("User may want to  manually drop database or drop schema ");
				return false;
			}

		//If not already closed, we close the connection
		try {
			// The JDBC connection is closed first so that this process holds no connection to the
			// database while it is dropped.
			if (m_con != null) {
				m_con.close();
				m_logger.info("Closing the JDBC connection");
				}
			} catch( SQLException exe ){
				m_logger.error("SQL exception");
				m_logger.error(exe.getMessage());
				}
		
		//Now, we drop the database; failures of disconnect and terminate are ignored
		if (!executeCommand(disconnect)) {
		}
		// Each executeCommand call starts its own process; like disconnect, the result of
		// terminate does not affect the outcome.
		if (!executeCommand(terminate)) {
		}
		// Only the drop command decides the result, and it fails when executeCommand finds an
		// error marker in its output.
		if (!executeCommand(dropDatabase)) {
			m_logger.info("The database " + dbname  + " cound not be dropped");
			return false;
		}
		m_logger.info("The database is dropped successfully");
		return true;
	}
		
	/**
     * executeCreateDatabase(String dbname, String dbCreateStmt): 
     * This function creates a database instance using the properties provided.
     * @param 	dbname database name
     * @param 	dbCreateStmt options appended to the create database command
     *           
     * @return		constant true if createStmt is correctly executed
     */
	private boolean executeCreateDatabase(String dbname, String dbCreateStmt){
		m_logger.debug("int executeCreateDatabase (String dbname, String dbCreateStmt)");
		String cmdOutput = null;
		// On Linux, name "TADFDCDB" with TADFDCDB_CREATESTMT "X" gives "db2  create database
		// TADFDCDB X"; the create options are appended as written.
		String createDatabase = getDB2Prompt() + " create database " + dbname + " " + dbCreateStmt;
		//If remote server, we cant create database
		if (m_isRemote){
			m_logger.error("Remote database cannot be created");
			return false;
		}
		//And then we create the database
		m_logger.info("Creating the database");
		// Failure means executeCommand saw an error marker or could not start the process.
		if (!executeCommand(createDatabase)) 
			return false;
		m_logger.info("The database " + dbname + " is created successfully");
		return true;


	}

	
	/**
     * recreateDatabase(String dbname, String dbCreateStmt): 
     * This function drops the given DB and creates the database using the 
     * properties provided.
     * @param 	dbname database name
     * @param 	dbCreateStmt options appended to the create database command
     *           
     * @return	constant true if database is successfully recreated
     */
	private boolean recreateDatabase(String dbname, String dbCreateStmt) {
		m_logger.debug("boolean recreateDatabase(String dbname, String dbCreateStmt)");
		// Both steps below also refuse remote databases; this check only logs the refusal earlier.
		if (m_isRemote) {
			m_logger.info("Remote database cannot be recreated");
			return false;
		}
		m_logger.info("Recreating the database");
		// The drop must succeed before creating, so with DB_EXISTS_ERR=UPDATE this always returns
		// false.
		if (executeDropDatabase(dbname) != true) {
			return false;
		}
		if (executeCreateDatabase(dbname, dbCreateStmt) != true) {
			return false;
		}
		return true;
	}

	/**
     * getOSType(): 
     * This function returns the os type
     *           
     * @return	returns os type
     */
	String getOSType() {
		// Lowercased, so callers compare against lowercase names such as "linux".
		String os = System.getProperty("os.name" ).toLowerCase();
		return os;
	}

	/**
     * getDB2Prompt(): 
     * This function returns the prompt of db2
     *           
     * @return	returns db2 prompt. For linux it is db2 and 
     * for windows db cmd option 
     */
	String getDB2Prompt() {
		StringBuffer db2Prefix = new StringBuffer();
		String os = getOSType();
		// Unix-like systems must match os.name exactly, while Windows matches any name containing
		// "win", for example "windows 10"; a name such as "mac os x" matches neither and leaves
		// the prefix empty.
		if (os.equalsIgnoreCase("linux") || os.equalsIgnoreCase("aix") || os.equalsIgnoreCase("unix") || os.equalsIgnoreCase("sunos"))
			//In case of linux: db2 create database TADFDCDB
			db2Prefix.append("db2 ");
		else if (os.contains("win") || os.contains("WIN"))
			//In case of windows: db2cmd /c /i /w db2 create database TADFDCDB
			db2Prefix.append("db2cmd /c /i /w db2 ");
		
		// The prefix ends with a space and callers add another; Runtime.exec splits the command on
		// whitespace, so the double space is harmless, but no argument can contain a space.
		return db2Prefix.toString();
}
	
	
	/**
     * executeCommand(String cmd): runs the given command and scans its output
     * for DB2 error markers.
     * 
     * @return	false if the command failed or reported an error
     */
	private boolean executeCommand(String cmd) {
		try {
			m_logger.debug("Command : " + cmd);
	        // exec(String) splits the command on whitespace without a shell, so quoting and shell
	        // operators are passed through as literal words.
	        Process p = Runtime.getRuntime().exec(cmd); 
	        BufferedReader input =
	            new BufferedReader
	                (new InputStreamReader(p.getInputStream()));
	        String cmdOutput;
					// Only standard output is read, and success is judged from its text alone; the
					// process exit value is never checked. The first line with an error marker
					// ends reading and returns false.
					while ((cmdOutput = input.readLine()) != null) { 
						m_logger.debug(cmdOutput);
					// Any line containing error, Error or ERROR, an SQLSTATE or SQLCODE mention,
					// or one of the listed message numbers counts as failure, so a word like
					// "errors" in normal output also fails the command.
					if (cmdOutput.contains("error") ||cmdOutput.contains("Error") || cmdOutput.contains("ERROR")
							|| cmdOutput.contains("SQLSTATE") || cmdOutput.contains("SQLCODE")||cmdOutput.contains("SQL1005N")
							||cmdOutput.contains("SQL1025N")||cmdOutput.contains("SQL1026N")
							|| cmdOutput.contains("SQL3304N")) {
						input.close();
						return false;
							}
					}
	        input.close();
			m_logger.debug(cmd + " is executed successfully");
			return true;
	        } catch (IOException e) {
	        	m_logger.error(cmd + "failed");
				m_logger.debug(e.getMessage());
	        	return false;
				}	
				catch (Exception e) {
					m_logger.debug(e.getMessage());
					return false;
				}
	}


	/**
     * runDDL(DatabaseConfiguration dbconfig, String dbname) : 
     * This function reads the DDL file
     * and separates it into individual SQL statements, delimited by the 
     * configured delimiter.
     * 
     * @param 	dbconfig database configuration
     *          dbname database name
     *           
     * @return	> 0 if DDL statements are successfully executed ( return value 2 indicates completion with warnings )
     *   		= 0 if DDL statements have not been successfully executed
     */
	private int runDDL(DatabaseConfiguration dbconfig, String dbname)  {
		FileInputStream file = null;
		DataInputStream dataInput = null;
		String fileString = null;
		StringBuffer fileStringBuffer = new StringBuffer();
		int returnValue = 0;
		
		String fileStatement = null; 
		Statement stmt=null;        

		String name = dbconfig.getName();
		String schema = dbconfig.getSchema();
		String ddlFileNameList =dbconfig.getDdlFileName();
		String ddlFileDelim= dbconfig.getDdlFileDelim();
		String ddlFileName = null;
		int warningCount = 0;
		// TADFDCDB_DDLFILENAME is a comma-separated list; the files run in order on the same
		// connection, and a failure in any file stops all later ones.
		StringTokenizer st = new StringTokenizer(ddlFileNameList, ",");
		while (st.hasMoreTokens()) {
			ddlFileName = st.nextToken().trim();
			try {
				file = new FileInputStream(ddlFileName);
			}catch (FileNotFoundException e) {
				m_logger.error("DDL file " + ddlFileName + " not found");
				m_logger.error(e.getMessage());
				// returnValue is still 0 here, so every early return in this method reports
				// failure; only the end of the method sets 1 or 2.
				return returnValue;
			}
			m_logger.info("Using ddl file : " + ddlFileName);
			dataInput = new DataInputStream(file);
			fileStringBuffer = new StringBuffer();
			fileString = "";
			try {
				// Reading stops once available() reports no buffered bytes, which for a local file
				// normally means the end of the file.
				while (dataInput.available() != 0) {
					// Whole-line "--" comments are dropped and trailing ones are cut, so "CREATE
					// TABLE T (A INT); -- note" keeps "CREATE TABLE T (A INT); "; a "--" inside a
					// string literal is cut as well.
					String fileLine = dataInput.readLine().trim();
					if(fileLine.startsWith("--")){
						continue;    
					}
					int lineEnd = fileLine.indexOf("--");
					if (lineEnd == -1) {
						fileStringBuffer = fileStringBuffer.append(fileLine);
					} else {
						fileStringBuffer =fileStringBuffer.append(fileLine.substring(0, lineEnd));
					}
					// The newline keeps words on adjacent lines apart once the lines are joined
					// into one string.
					fileStringBuffer =fileStringBuffer.append("\n");
				}
			} catch (IOException ex) {
				m_logger.error("Exception reading the DDL file" + ddlFileName);
				m_logger.error(ex.getMessage());
				// An unreadable script drops the database, unless it is remote or DB_EXISTS_ERR is
				// UPDATE, in which case the drop refuses.
				executeDropDatabase(name);
				return returnValue;
			} finally {
				try {
					dataInput.close();
				} catch (IOException ex) {
					m_logger.error(ex.getMessage());
				}
			}

			fileString =fileStringBuffer.toString();
			try {
				stmt= m_con.createStatement();
				if (schema == null || schema.equals("")){
					m_logger.error("Schame name cannot be null or blank");
					try {
							stmt.close();
							m_con.close();
							 m_logger.info("Closing the connection");
						} catch( SQLException ex ){
							m_logger.error("SQL exception");
							m_logger.error(ex.getMessage());
						}
					executeDropDatabase(name);
					return returnValue;
					
				}
					// The current schema is set once for each file, so unqualified names in that
					// file's statements resolve to the configured schema.
					stmt.executeUpdate ("set current schema="+schema);
					} catch (SQLException e) {
						m_logger.error("SQL exception");
						m_logger.error("Exception in setting current schema");
						m_logger.error(e.getMessage());
						try {
							stmt.close();
							m_con.close();
							 m_logger.info("Closing the connection");
							} catch( SQLException ex ){
								m_logger.error("SQL exception");
								m_logger.error(ex.getMessage());
							}
						executeDropDatabase(name);
						return returnValue;
					}


			int startIndex = 0;
			// Splitting uses plain indexOf, so a delimiter character inside a string literal also
			// ends a statement.
			int delimIndex = fileString.indexOf(dbconfig.getDdlFileDelim(),startIndex) ;
			// startIndex is always 0 here, so this fires when the whole file text, including an
			// empty file, has no delimiter; the database is then dropped where dropping is
			// allowed.
			if (startIndex == 0 && delimIndex == -1) {
				m_logger.error("No valid SQL statements in DDL file " + ddlFileName +" with delimiter " + dbconfig.getDdlFileDelim());
				executeDropDatabase(name);
				return returnValue;
			}
			while (delimIndex != -1) {
				fileStatement = fileString.substring(startIndex, delimIndex);
				fileStatement = fileStatement.trim();
				PreparedStatement prepStmt=null;

				try {
					/* Replace the default database and schema names with the configured ones */ 
					if (fileStatement.contains("TADFDC") && dbname.equals("TADFDCDB")) {
						String[] parts = fileStatement.split("TADFDCDB", -1);
						StringBuffer replaced = new StringBuffer();
						for (int i = 0; i < parts.length; ++i) {
							if (i > 0) {
								replaced.append(name);
							}
							replaced.append(parts[i].replace("TADFDC",schema));
						}
						fileStatement = replaced.toString();
					}
					// Statements containing "UPDATE DB" are run as db2 commands, not through JDBC;
					// a failure only counts a warning, which makes the final result 2.
					if (fileStatement.contains("UPDATE DB")) {
						StringBuffer fileStatementBuffer = new StringBuffer();
						String db2Prompt = getDB2Prompt();
						fileStatementBuffer.append(db2Prompt + fileStatement);
						m_logger.debug("Statement = " + fileStatementBuffer.toString());
						if (!executeCommand(fileStatementBuffer.toString())) {
							m_logger.warn("Unable to update database configuration. Performance might get affected.");
							warningCount++;
						}
						else 
							m_logger.debug("Database configuration is updated");
					}
					else {
						m_logger.debug("Statement = " + fileStatement);
						// Each statement gets its own PreparedStatement, closed right after
						// execution on success.
						prepStmt = m_con.prepareStatement(fileStatement);
						prepStmt.execute();
						prepStmt.close();
						m_logger.debug("Database object is created");
					}
				}catch (SQLException e) {
					m_logger.error("SQL exception");
					m_logger.error("Unable to create the database object");
					m_logger.error(e.getMessage());
					
					// This error code ends the run at once, without closing the connection or
					// dropping the database.
					if (e.getErrorCode() == IConstants.UNDEF_NAME ){
						m_logger.error("Database is not empty");
						m_logger.error("Database installer unable to proceed. exiting");
						return returnValue;
					}
					// EXIT closes the connection and drops the database, where dropping is
					// allowed, before reporting failure.
					if (m_tableExistsErr.equalsIgnoreCase("EXIT")) {
						try {
							stmt.close();
							m_con.close();
							 m_logger.info("Closing the connection");
							} catch( SQLException ex ){
								m_logger.error("SQL exception");
								m_logger.error(ex.getMessage());
							}
						executeDropDatabase(name);
						return returnValue;
					}
					// This exact-case test only controls the log line; any value other than EXIT,
					// such as "continue", still goes on to the next statement.
					if (m_tableExistsErr.equals("CONTINUE")) {
						m_logger.info("Continuing");
					}
					// On failure the statement is closed here, because the close after execute was
					// skipped.
					if (prepStmt != null){
						try{
							prepStmt.close();
						}
						catch (Exception ex){
							m_logger.error("SQL exception");
							m_logger.error(ex.getMessage());
						}
					}
				}
				// The next statement starts just after the delimiter that ended this one.
				startIndex = delimIndex + 1;
				delimIndex = fileString.indexOf(dbconfig.getDdlFileDelim(),startIndex);
			}
			// Non-blank text after the last delimiter is an error: for "A;B" with delimiter ";", B
			// is reported and the method returns 0 without dropping the database.
			if (startIndex < fileString.length()) {
				fileStatement = fileString.substring(startIndex, fileString.length());
				fileStatement = fileStatement.trim();
				if (fileStatement.length() > 0) {
					m_logger.error("SQL statement " + fileStatement + " is not delimited by " + dbconfig.getDdlFileDelim());
					return returnValue;       
				}
			}
			try {
					stmt.close();
				} catch (SQLException e) {
					m_logger.error("SQL exception");
					m_logger.error(e.getMessage());
					executeDropDatabase(name);
					return returnValue;        
				}
		}
		// 1 means a clean run; 2 means every file ran but at least one UPDATE DB command failed.
		if (warningCount > 0) 
			returnValue = 2;
		else
			returnValue = 1;
		return returnValue;
	}       

	/**
     * runDML(DatabaseConfiguration dbconfig, String dbname) : 
     * This function reads the DML file
     * and separates it into individual SQL statements, delimited by the 
     * configured delimiter.
     * 
     * @param 	dbconfig database configuration
     *          dbname database name
     *           
     * @return	constant true if DML statements have been successfully executed
     *   		constant false if DML statements have not been successfully executed
     */
	
	private boolean runDML(DatabaseConfiguration dbconfig, String dbname) {
		FileInputStream file = null;
		DataInputStream dataInput = null;
		String fileString = null;
		StringBuffer fileStringBuffer = new StringBuffer();
		
		String fileStatement = null; 
		Statement stmt=null;        

		String name = dbconfig.getName();
		String schema = dbconfig.getSchema();
		String dmlFileNameList = dbconfig.getDmlFileName();
		String dmlFileDelim = dbconfig.getDmlFileDelim();
		String dmlFileName = null;
		
		// A null list gives no tokens, so no DML file runs and the method returns true.
		StringTokenizer st = new StringTokenizer(dmlFileNameList == null ? "" : dmlFileNameList, ",");
		while (st.hasMoreTokens()) {
			dmlFileName = st.nextToken().trim();
		try {
			file = new FileInputStream(dmlFileName);
		}catch (FileNotFoundException e) {
			m_logger.error("DML file not found");
			m_logger.error(e.getMessage());
			return false;
		}
		m_logger.info("Using dml file : " + dmlFileName);
		dataInput = new DataInputStream(file);
		fileStringBuffer = new StringBuffer();
		fileString = "";
		try {
			while (dataInput.available() != 0) {
				String fileLine = dataInput.readLine().trim();
				if(fileLine.startsWith("--")){
					continue;    
				}
				int lineEnd = fileLine.indexOf("--");
				if (lineEnd == -1) {
					fileStringBuffer = fileStringBuffer.append(fileLine);
				} else {
					fileStringBuffer =fileStringBuffer.append(fileLine.substring(0, lineEnd));
				}
				fileStringBuffer =fileStringBuffer.append("\n");
			}
		} catch (IOException ex) {
			m_logger.error("Exception reading the DML file");
			m_logger.error(ex.getMessage());
			executeDropDatabase(name);
			return false;
		} finally {
			try {
				dataInput.close();
			} catch (IOException ex) {
				m_logger.error(ex.getMessage());
			}
		}

		fileString =fileStringBuffer.toString();
		try {
			// A fresh Statement is created for each DML file and closed at the end of that file.
			stmt= m_con.createStatement();
			if (schema == null || schema.equals("")){
				m_logger.error("Schame name cannot be null or blank");
				try {
						stmt.close();
						m_con.close();
						 m_logger.info("Closing the connection");
					} catch( SQLException ex ){
						m_logger.error("SQL exception");
						m_logger.error(ex.getMessage());
					}
				executeDropDatabase(name);
				return false;
			}
				stmt.executeUpdate ("set current schema="+schema);
				// Setting the path as well as the schema lets unqualified routine names in the DML
				// resolve to the configured schema.
				stmt.executeUpdate ("set path="+schema);
				} catch (SQLException e) {
					m_logger.error("SQL exception");
					m_logger.error("Exception in setting current schema or path");
					m_logger.error(e.getMessage());
					try {
						stmt.close();
						m_con.close();
						 m_logger.info("Closing the connection");
						} catch( SQLException ex ){
							m_logger.error("SQL exception");
							m_logger.error(ex.getMessage());
						}
					executeDropDatabase(name);
					return false;
				}


		int startIndex = 0;
		int delimIndex = fileString.indexOf(dbconfig.getDmlFileDelim(),startIndex) ;
		// Unlike runDDL, empty file text is allowed and simply runs nothing; only a non-empty file
		// without any delimiter fails.
		if (startIndex == 0 && delimIndex == -1 && fileString.length() > 0) {
		    
			m_logger.error("No valid SQL statements in DML file " + dmlFileName +" with delimiter " + dbconfig.getDmlFileDelim());
			executeDropDatabase(name);
			return false;
		}
		while (delimIndex != -1) {
			// Statements are not trimmed here, so leading newlines from the file reach the driver.
			fileStatement = fileString.substring(startIndex, delimIndex);
			
			//Replace the default schema name with the configured one
			if ( fileStatement.contains("TADFDC") && dbname.equals("TADFDCDB")) {
				// Plain replacement: with schema "S1", "TADFDC.T" becomes "S1.T" and "TADFDCDB"
				// becomes "S1DB"; the database name is not substituted here.
				fileStatement = fileStatement.replace("TADFDC",schema);
			}
			
			PreparedStatement prepStmt=null;
			m_logger.debug("Statement = " + fileStatement);
			try {
				prepStmt = m_con.prepareStatement(fileStatement);
				prepStmt.execute();
				m_logger.debug("DML statement is executed successfully");
				prepStmt.close();
			} catch (SQLException e) {
				m_logger.error("SQL exception");
				m_logger.error("Unable to execute the DML statement");
				m_logger.error(e.getMessage());
				if (prepStmt != null){
					try{
						prepStmt.close();
					}
					catch (Exception ex){
						m_logger.error("SQL exception");
						m_logger.error(ex.getMessage());
						return false;
					}
				}
				try {
					stmt.close();
					m_con.close();
					 m_logger.info("Closing the connection");
					} catch( SQLException ex ){
						m_logger.error("SQL exception");
						m_logger.error(ex.getMessage());
						return false;
					}
					
				executeDropDatabase(name);
				return false;
				}
			// The next statement starts just after the delimiter that ended this one.
			startIndex = delimIndex + 1;
			delimIndex = fileString.indexOf(dbconfig.getDmlFileDelim(),startIndex);
		}
		// Non-blank text after the last delimiter fails the run, without dropping the database.
		if (startIndex < fileString.length()) {
			fileStatement = fileString.substring(startIndex, fileString.length());
			fileStatement = fileStatement.trim();
			if (fileStatement.length() > 0) {
				m_logger.error("SQL statement " + fileStatement + " is not delimited by " + dbconfig.getDmlFileDelim());
				return false;       
			}
		}
		try { 
			stmt.close();
		} catch (SQLException e) {
			m_logger.error("SQL exception");
			m_logger.error(e.getMessage());
			executeDropDatabase(name);
			return false;        
		}
		}       
		return true;
	}        


	 
	/**
	 * Leaves m_con open on a database that exists and accepts the final credentials, or returns
	 * false. A successful connect means the database exists, and DB_EXISTS_ERR picks update, skip
	 * or recreate. A failed connect is read through its error code: two codes lead to creating the
	 * database, an authentication failure leads to recreating it and retrying credentials, and any
	 * other code fails.
	 */
	private boolean databaseCreation(DatabaseConfiguration dbconfig, String inputMode, String tempUserName, String tempPassword) {
	    m_logger.debug("boolean databaseCreation(DatabaseConfiguration dbconfig, String inputMode, String tempUserName, String tempPassword)");
	    String ipaddress, port, name, user, password, createStmt;
	    int spaceReq;
	    
	    ipaddress = dbconfig.getIpaddress();
	    port=dbconfig.getPort();
	    name=dbconfig.getName();
	    user=dbconfig.getUser();
	    password=dbconfig.getPassword();
	    createStmt=dbconfig.getCreateStmt();
	    spaceReq=dbconfig.getSpaceReq();
      
		String databaseURL = "jdbc:db2://".concat(ipaddress);
		databaseURL = databaseURL.concat(":");
		databaseURL = databaseURL.concat(port);
		databaseURL= databaseURL.concat("/");
		databaseURL= databaseURL.concat(name);

		/* Check if database exists by trying to connect to it */
		try {
	    m_logger.info("Checking existence of " + name + " database");
		m_logger.debug("Opening the connection");
	    // A successful connection is the proof that the database exists.
	    m_con=DriverManager.getConnection(databaseURL,user,password);
	    m_logger.info("Database connection successful");
		if (m_isRemote){
			m_logger.debug("Remote database is present");
		}
		else {
			m_logger.error("Database already exists before creation");
		}
		// With UPDATE, or for any remote database, the existing database is kept and reconnected;
		// DDL then meets existing objects under the TABLE_EXISTS_ERR rule.
		if (m_dbExistsErr.equalsIgnoreCase("UPDATE") || m_isRemote) {
			m_logger.debug("Updating the database");
			m_con.close();
			m_con=DriverManager.getConnection(databaseURL,user,password);
		} else {
		// EXIT returns with m_con still open; createDatabase then reports failure without closing
		// it.
		if (m_dbExistsErr.equalsIgnoreCase("EXIT")) {
			m_logger.debug("Skipping the database");
			return false;
		}
		// Close the connection to remove all locks on the database, as we want to drop / create it
		m_logger.info("Closing the connection");
		m_con.close();
		if (recreateDatabase(name, createStmt) != true) {
			return false;
		}
		// The recreated database is reached with the configured or console credentials held in
		// user and password.
		m_con=DriverManager.getConnection(databaseURL,user,password);
		}}
		catch (IllegalArgumentException e) {
			m_logger.error("Illegal argument exception");
			m_logger.error(e.getMessage());
			return false;
			}
		catch( SQLException ex ){
			m_logger.debug("SQL exception");
			m_logger.debug(ex.getMessage());
			// Both values decide which branch below runs.
			int errorcode = ex.getErrorCode();
			String sqlstate = ex.getSQLState();
			m_logger.debug("Error code = " + errorcode + " SQL state = " + sqlstate);
			m_logger.debug("Database connection failed");
			// For a remote database every failed connection ends here, because it cannot be
			// created from this machine.
			if (m_isRemote){
				m_logger.error("Remote database does not exist");
				return false;
			}
			/* Error codes -4499 and -99999 mean that the database does not exist */
			if (errorcode != IConstants.FATAL_ERROR && errorcode != IConstants.UNKNOWN_ERROR){
				// Wrong credentials are taken to mean the database exists, so unless DB_EXISTS_ERR
				// is EXIT it is recreated before the credentials are tried again.
				if (errorcode == IConstants.AUTH_ERROR && sqlstate.equals(IConstants.AUTH_FAILURE)) {	//Invalid username/password
					m_logger.error("Database already exists before creation, username/password is incorrect");
					if (m_dbExistsErr.equalsIgnoreCase("EXIT")) {
						m_logger.error("Skipping the database");
						return false;
					}
					if (recreateDatabase(name, createStmt) != true) {
						m_logger.error("Could not recreate the database");
						return false;
					}
					// Reset to the configured values; only null values are prompted for here,
					// while blank strings are passed on as they are.
					user = tempUserName;
					password = tempPassword;
					while (true) {
						if (user == null)
							user = readUsername();
						if (password == null)
							password = readPassword();
						try {
							m_logger.info("Opening the connection");
							m_con=DriverManager.getConnection(databaseURL,user,password);
							m_logger.info("Database connection successful");
						} catch( SQLException e ){
							m_logger.error("SQL exception");
							m_logger.error(e.getMessage());
							m_logger.error("Incorrect username/password");
							user = tempUserName;
							password = tempPassword;
							// m_tries carries on from createDatabase, which already counted
							// console input as one attempt, so two more failures reach the limit
							// of 3.
							m_tries=m_tries+1;
							if (inputMode.equals("config")) {
								m_logger.error("Incorrect username/ password in config file");
								m_logger.error("Skipping the database");
								return false;
							}
							// At the limit the loop falls through to the check below instead of
							// retrying.
							if (m_tries < m_max) {
								continue;
							}
						}
						// Reached after the limit or after a successful login; in console mode the
						// limit drops the database and gives up.
						if (m_tries == m_max && inputMode.equals("console")) {
							m_logger.error("Maximum number of tries failed");
							executeDropDatabase(name);
							m_logger.error("Skipping the database");
							return false;
						}
						// A successful login is followed by another drop and create, then a final
						// connection with the accepted credentials.
						if (recreateDatabase(name, createStmt) != true) {
							return false;
						}
						try {
							m_con=DriverManager.getConnection(databaseURL,user,password);
						} catch( SQLException e ){
							m_logger.error("SQL exception");
							m_logger.error(e.getMessage());
							return false;
						}
						m_logger.debug("Exiting the database creation function()");
						return true;
					}
				}
				if (errorcode == IConstants.CONN_ERROR && sqlstate.equals(IConstants.UNABLE_TO_CONNECT)) {//Incorrect hostname
					m_logger.error("Incorrect hostname");
					return false;
				}
				return false;
			}

			// Reached only for the two codes above, and only for a local database.
			m_logger.info("The database does not exist");
			if (executeCreateDatabase(name, createStmt) != true) {
				return false;
			}
			// Config mode drops the database after the first failed login; console mode prompts
			// for blank values and retries until m_tries reaches m_max.
			while (true) {
				try {
					m_logger.info("Opening the connection");
					m_con=DriverManager.getConnection(databaseURL,user,password);
					m_logger.info("Database connection successful");
				} catch( SQLException e ){
					m_logger.error("SQL exception");
					m_logger.error(e.getMessage());
					ex.getErrorCode();
					ex.getSQLState();
					if (inputMode.equals("config")) {
						executeDropDatabase(name);
						m_logger.error("Skipping the database");
						return false;
					}
					user = tempUserName;
					password = tempPassword;
					// Unlike the authentication branch, blank strings are prompted for here as
					// well as null ones.
					if (user == null || user.equalsIgnoreCase(""))
						user = readUsername();
					if (password == null || password.equalsIgnoreCase(""))
						password = readPassword();
					m_tries=m_tries+1;
					if (m_tries < m_max) {
						continue;
					}
				}
				// When the limit is reached the new database is dropped again, where dropping is
				// allowed.
				if (m_tries == m_max && inputMode.equals("console")) {
					m_logger.error("Maximum number of tries failed");
					executeDropDatabase(name);
					m_logger.error("Skipping the database");
					return false;
				}
				// Leaves the loop with m_con open after a successful login.
				break;
			}
			}
				catch (Exception e) {
					m_logger.error(e.getMessage());
					return false;
		}
		
		
		m_logger.debug("Exiting the database creation function()");
		return true;
			
	}


	
	/**
     * createDatabase(DatabaseConfiguration dbconfig) : This function identifies the mode of input(console or configure) 
     * and also gets the username and password. The method is called to check existence of database, 
     * if exists - recreate/exit/update. Creation of database. 
     * AT THIS LEVEL, THE TWO MODES(CONSOLE AND FILE/CONFIGURE) ARE IDENTIFIED
     * 
     * @param 	dbconfig database configuration
     *           
     * @return		constant true if database is successfully created and completed with DDL and DML
     */
	
	public boolean createDatabase(DatabaseConfiguration dbconfig, String dbname) {
		m_logger.debug("boolean createDatabase(DatabaseConfiguration dbconfig, String dbname)");
		// Local copies of the configuration, used mainly for logging and for checks that run
		// before any database work.
		String ipaddress = null, port=null, name=null, schema=null, user=null, password=null, driver=null, ddlFileName=null, 
			   ddlFileNameList=null, ddlFileDelim=null, installer=null, installerParams=null, createStmt=null, dmlFileNameList=null,
			   dmlFileName=null, dmlFileDelim=null, inputMode=null;
		int spaceReq=0;
		FileInputStream file = null;
	   
		ipaddress = dbconfig.getIpaddress();
		port=dbconfig.getPort();
		name=dbconfig.getName();
		schema=dbconfig.getSchema();
		user=dbconfig.getUser();
		password=dbconfig.getPassword();
		driver=dbconfig.getDriver();
		ddlFileNameList=dbconfig.getDdlFileName();
	    ddlFileDelim=dbconfig.getDdlFileDelim();
	    installer=dbconfig.getInstaller();
	    installerParams=dbconfig.getInstallerParams();
	    spaceReq=dbconfig.getSpaceReq();
	    createStmt=dbconfig.getCreateStmt();
	    dmlFileNameList=dbconfig.getDmlFileName();
	    dmlFileDelim=dbconfig.getDmlFileDelim();
	    
	    m_logger.debug("Configuration file details");
	    m_logger.debug("IP address = "+ipaddress);
	    m_logger.debug("Port = "+port);
	    m_logger.debug("Database name = "+name);
	    m_logger.debug("Database schema = "+schema);
	    m_logger.debug("User = "+user);
	    m_logger.debug("Driver = " + driver);
	    m_logger.debug("DDL file list = " + ddlFileNameList);
		m_logger.debug("DDL file delimeter = " + ddlFileDelim);
		m_logger.debug("Installer = " + installer);
		m_logger.debug("Installer parameters = " +installerParams);
		m_logger.debug("Space requirement = " + spaceReq);
		m_logger.debug("Create statement = " + createStmt);
		m_logger.debug("DML file list= " + dmlFileNameList);
		m_logger.debug("DML file delimeter = " + dmlFileDelim);
		
		//Keep the configured credentials to fall back on when retrying
		String tempUserName=user;
		String tempPassword=password;

		/*Check if JDBC driver is correct*/
		try {
			 // Loading the class lets DriverManager find the driver for the jdbc:db2 URL; a wrong
			 // TADFDCDB_DRIVER fails here before anything is created.
			 Class.forName(driver);
				 m_logger.debug("Database driver class " + driver +" is found");
		 }
		 catch (ClassNotFoundException e) {
				 m_logger.error("Class not found for driver : " + driver);
				 m_logger.error(e.getMessage());
				return false;
		 }

		
		/*Check if DDL files are available*/

		StringTokenizer st = new StringTokenizer(ddlFileNameList, ",");
		// Every DDL file is opened and closed before any database work, so a bad name fails early;
		// a list such as "a.ddl, ,b.ddl" yields a blank token after trimming and fails too.
		while (st.hasMoreTokens()) {

			ddlFileName = st.nextToken().trim();
			if (ddlFileName == null || ddlFileName.equals("")) {
				m_logger.error("Invalid ddl file name");
				return false;
			}
			try {
				file = new FileInputStream(ddlFileName);
				m_logger.debug("The DDL file " + ddlFileName + " is found ");
			}catch (FileNotFoundException e) {
				m_logger.error("Not able to find the DDL file " + ddlFileName);
				m_logger.error(e.getMessage());
				return false;
			}
			if (file != null ) {
				try {
					file.close();
				}catch (IOException e) {
					m_logger.error("Not able to close the DDL file " + ddlFileName);
					m_logger.error(e.getMessage());
					return false;
				}
			}
		}
		
		/*Check if DML files are available*/
		st = new StringTokenizer(dmlFileNameList == null ? "" : dmlFileNameList, ",");
		// Same early check for the DML files; a null list is treated as empty and passes.
		while (st.hasMoreTokens()) {
			dmlFileName = st.nextToken().trim();
			if (dmlFileName == null || dmlFileName.equals("")) {
				m_logger.error("Invalid dml file name");
				return false;
			}
			try {
				file = new FileInputStream(dmlFileName);
				m_logger.debug("The DML file " + dmlFileName + " is found ");
			}catch (FileNotFoundException e) {
				m_logger.error("Not able to find the DML file " + dmlFileName);
				m_logger.error(e.getMessage());
				return false;
			}
			if (file != null ) {
				try {
					file.close();
				}catch (IOException e) {
					m_logger.error("Not able to close the DML file " + dmlFileName);
					m_logger.error(e.getMessage());
					return false;
				}
			}
		}
		
		/* If the config file has both username and password we use them, else we ask on the console */
		m_tries = 0;
		// Limit of three credential attempts, shared with databaseCreation through the m_tries and
		// m_max fields.
		m_max = 3;
		// Config mode needs both values non-blank; checkAndSetProperty trims values, so
		// whitespace-only ones count as blank and lead to console mode.
		if (user!=null && password!=null && !user.equalsIgnoreCase("") && !password.equalsIgnoreCase("")){
			m_logger.debug("Using config file for username/password");
			inputMode="config";
		} else {
			//Database user name and password
			inputMode="console";
			m_logger.debug("Using console input for username/password");
			/* Reading the credentials here counts as the first try */
			if (user == null || user.equalsIgnoreCase("")){
				user = readUsername();
				// Prompted values are stored in dbconfig because databaseCreation reads them from
				// there; tempUserName and tempPassword keep the configured values for later
				// retries.
				dbconfig.setUser(user);
			}
			if (password == null || password.equalsIgnoreCase("") ){
				password = readPassword();
				dbconfig.setPassword(password);
			}
			// The console input just read counts as the first of the m_max attempts.
			m_tries=m_tries+1;
			m_logger.debug("Tries in if statement = "+m_tries);
		}
	
		
		/*Database creation*/
		if (databaseCreation(dbconfig, inputMode, tempUserName, tempPassword) != true ) {
			// m_con may be open or closed here; no cleanup is attempted.
			m_logger.error(name + " database creation failed");
			return false;
		}
		m_logger.info("Completed function call databaseCreation()");
		
		
		/*DDL statements execution*/
		
		
		int returnValue = runDDL(dbconfig, dbname);
		// 0 is failure; 2 means completion with failed UPDATE DB commands, which still lets the
		// run go on.
		if (returnValue==0) {
				m_logger.error("DDL file run failed");
				return false;
			}
		if (returnValue==2)
			m_logger.info("DDL file execution is completed with warning(s)");
		else
			m_logger.info("DDL file run successful");
		
		/*DML statements execution*/
		if (runDML(dbconfig, dbname) != true ) {
			m_logger.error("DML file run failed");
			return false;
		}
		m_logger.info("DML file run successful");
		
		//KB loading
		if (m_loadKB.equals("1")){
			// The KB loader uses the same open connection as the DDL and DML runs.
			if (loadKB() != true) {
				m_logger.error("Knowledge base loading failed");
				return false;
			}
		}
		
		// Reached only when every step succeeded; the failure paths above return without calling
		// it.
		if (closeConnection() != true) {
			m_logger.error("JDBC connection could not be closed");
			return false;
		}
		m_logger.debug("JDBC connection is closed successfully");
		return true;
	}
	
	/**
     * main() : This is main function
     * 1. Checks the number of arguments and determines the configuration file name
     * 2. Invokes the method createLynxDB
     * @param args Command line argument - should include name of the configuration file
     */
    public static void main ( String[] args ) {
    	
    	// status stays 0 until a run returns non-zero; numSchemas is the number of configuration
    	// files to process.
    	int status=0;
    	int numSchemas =0;
    	String[] configFileName = null;
    	// More than two arguments exits with status 1 before any installer is created.
    	if (args.length > 2) {
    		System.out.println("Incorrect number of arguments. This program can have at max 2 arguments");
    		System.out.println("Usage : LynxDatabaseInstaller <configuration_file_name> where configuration_file_name is optional");
    		status = 1;
        	System.exit(Math.abs(status));
    	}
    	// Two arguments are processed in the given order, each as its own configuration file.
    	if (args.length == 2) {
    		numSchemas = 2;
    		configFileName = new String[numSchemas];
    		for (int  i = 0 ; i < numSchemas; ++i) {
    			configFileName[i] = args[i];
    		}
    		
    	}
    	else if (args.length == 1) {
    		numSchemas = 1;
    		configFileName = new String[numSchemas];
    		configFileName[0] = args[0];
    	}
    	else if (args.length == 0) {
    		// With no arguments, tadfdcdbinstaller.cfg runs first as the default file, then
    		// tadfdcdbinstaller_p.cfg as a custom file whose blanks fall back to the defaults.
    		numSchemas = 2;
    		configFileName = new String[numSchemas];
    		configFileName[0] = "tadfdcdbinstaller.cfg";
    		configFileName[1] = "tadfdcdbinstaller_p.cfg";
    	}
    	// Each file gets a fresh installer, which reconfigures log4j in its constructor. The first
    	// failing status reaches the exit code, and a configuration error inside
    	// loadConfigFile exits the process before later files run.
    	for (int i = 0 ; i < numSchemas ; ++i) {
    	try {
	    	LynxDatabaseInstaller ldi = new LynxDatabaseInstaller();
	    	int result=ldi.createLynxDB(configFileName[i]);
	    	// Results -2 and then 0 leave status at -2, which ends the process with exit code 2.
	    	if (status == 0) {
	    		status = result;
	    	}
	    }
    	catch (Exception e) {
    		// An exception is printed and the loop goes on with the next file; status is not
    		// changed.
    		System.out.println("Exception caught");
    		System.out.println("Message : " + e.getMessage());
    	}
    	}
    	// Math.abs turns the negative result codes into positive exit codes, for example -3
    	// becomes 3.
    	System.exit(Math.abs(status));

    }
	
	}
