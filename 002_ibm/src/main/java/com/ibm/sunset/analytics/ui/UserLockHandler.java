package com.ibm.sunset.analytics.ui;

import com.ibm.sunset.analytics.server.misc.Clause;
import com.ibm.sunset.analytics.server.misc.DBInteraction;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class UserLockHandler {

	/**
	* 	This class provides a checkpoint lock handler via the application database.
	*/	
	
	
	/**
	 * Name of table where user locks are stored.
	 * This table will store a single entry indicating who has the 
	 * CP lock.
	 */
	private static final String CP_LOCK_TABLE = ".USER_LOCKS";

	/**
	 * The ID of the user who has the lock.
	 */
	public static final String COLUMN_USER_ID = "USER_ID";
	
	/**
	 * The hypervisor the lock applies to.
	 */
	public static final String COLUMN_HYPERVISOR = "HYPERVISOR";
	
	/**
	 * The time the lock was acquired.
	 */
	public static final String COLUMN_TIMESTAMP = "TIMESTAMP";

	/**
	 * The ID of the session that holds the lock.
	 */
	public static final String COLUMN_LOCK_SESSION_ID = "LOCK_SESSION_ID";

	private static TADfDCLogger logger = TADfDCLogger
			.getLogger("Analytics");

	/**
	 * Wraps a value in single quotes for use as an SQL literal, doubling any
	 * embedded quotes.
	 */
	private static String quote(String value) {
		return "'" + (value == null ? null : value.replace("'", "''")) + "'";
	}

	/**
	 * This method releases the user lock by deleting the row for the
	 * hypervisor (and the session and user, if given) from the lock table.
	 * 
	 * @param hypervisor
	 *            - the hypervisor whose lock is released
	 * @param user
	 *            - the ID that identifies the user
	 * @param sessionId
	 *            - the unique ID for the session
	 * @param actionOwner
	 *            - who is asking for the lock release
	 * @return 0 if success; 1 if no lock exists to release
	 */
	public static synchronized int releaseLock(String hypervisor, String user,
			String sessionId, String actionOwner) throws Exception {
		logger.debug("releaseLock() Enter. hypervisor:" + hypervisor
				+ ",user:" + user + ",sessionId:" + sessionId
				+ ",actionOwner:" + actionOwner);

		DBInteraction dbi = null;
		try {
			dbi = new DBInteraction();
			dbi.getConnection();

			// create the hypervisor, session id and user id clauses
			ArrayList<Clause> clauses = new ArrayList<Clause>();

			Clause hypClau = new Clause();
			hypClau.field = UserLockHandler.COLUMN_HYPERVISOR;
			hypClau.values = new ArrayList();
			hypClau.values.add(quote(hypervisor));
			clauses.add(hypClau);
			
			if (sessionId != null) {
				Clause sessClau = new Clause();
				sessClau.field = UserLockHandler.COLUMN_LOCK_SESSION_ID;
				sessClau.values = new ArrayList();
				sessClau.values.add(quote(sessionId));
				clauses.add(sessClau);
			}

			// Restrict to the user only when one is given
			if (user != null) {
				Clause usrClau = new Clause();
				usrClau.field = UserLockHandler.COLUMN_USER_ID;
				usrClau.values = new ArrayList();
				usrClau.values.add(quote(user));
				clauses.add(usrClau);
			}

			int i = dbi.deleteRecordSet(dbi.getSchema() + CP_LOCK_TABLE,
					clauses);
			if (i > 0) {
				logger.info("CP Lock released for hypervisor:" + hypervisor
						+ ",user:" + user + ",sessionId:" + sessionId
						+ ",actionOwner:" + actionOwner);
				return 0;
			} else {
				logger.info("No lock exists for hypervisor:" + hypervisor
						+ ",user:" + user + ",sessionId:" + sessionId
						+ ",actionOwner:" + actionOwner);
				return 1;
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new Exception(
					"Exception occured. Please check the log file for details");
		} finally {
			if (dbi != null) {
				dbi.closeConnection();
			}
		}

	}

	/**
	 * This method handles the user lock by asking the DB. There are three
	 * things which can occur here:
	 * 
	 * 1. The lock is available. The user is granted the lock and a new entry
	 * is created in the table with the user's id. 2. The lock is taken by the
	 * current user. The user keeps the lock and continues. 3. The lock is
	 * taken by someone else. The request is refused.
	 * 
	 * @param hypervisor
	 *            - the hypervisor to lock
	 * @param user
	 *            - the ID that identifies the user
	 * @param sessionId
	 *            - the unique ID for the session
	 * @return - true if the user holds the lock, false otherwise or on error.
	 */
	public static synchronized boolean getlock(String hypervisor, String user,
			String sessionId) {
		try {
			logger.debug("getLock Enter. hypervisor:" + hypervisor + ",user:"
					+ user + ",sessionId:" + sessionId);

			// call method to get the user lock details
			HashMap<String, Object> data = getLockDetails(hypervisor);

			String hyp = (String) data
					.get(UserLockHandler.COLUMN_HYPERVISOR);
			String usr = (String) data
					.get(UserLockHandler.COLUMN_USER_ID);

			// if both user ID and hypervisor are null, no lock exists - acquire
			// one
			if (hyp == null && usr == null) {
				return acquireLock(hypervisor, user, sessionId);
			}

			// if the user already owns the lock, allow continued access.
			if (usr.equalsIgnoreCase(user)) {
				logger.info("User already owns CP lock. hypervisor:"
						+ hypervisor + ",user:" + user + ",sessionId:"
						+ sessionId);
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			return false;
		}
	}

	/**
	 * This method acquires user lock by writing into the DB.
	 * 
	 * @param hypervisor
	 *            - The hypervisor to lock.
	 * @param user
	 *            - the ID that identifies the user
	 * @param sessionId
	 *            - the unique ID for the requesting session
	 * @return
	 * @throws Exception
	 */
	private static synchronized boolean acquireLock(String hypervisor,
			String user, String sessionId) throws Exception {
		logger.debug("acquireLock() Enter. hypervisor:" + hypervisor
				+ ",user:" + user + ",sessionId:" + sessionId);

		DBInteraction dbi = null;
		HashMap<String, Object> ret = new HashMap<String, Object>();
		ArrayList cols = new ArrayList();
		ArrayList colvals = new ArrayList();

		cols.add(UserLockHandler.COLUMN_HYPERVISOR);
		colvals.add(quote(hypervisor));
		cols.add(UserLockHandler.COLUMN_USER_ID);
		colvals.add(quote(user));
		cols.add(UserLockHandler.COLUMN_LOCK_SESSION_ID);
		colvals.add(quote(sessionId));

		SimpleDateFormat dbDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd-HH.mm.ss.SSSS");
		cols.add(UserLockHandler.COLUMN_TIMESTAMP);
		colvals.add("'" + dbDateFormat.format((new Date())) + "'");

		try {
			dbi = new DBInteraction();
			dbi.getConnection();
			// Clear any leftover rows for this hypervisor so that only the new lock remains.
			ArrayList<Clause> clauses = new ArrayList<Clause>();
			Clause hypClau = new Clause();
			hypClau.field = UserLockHandler.COLUMN_HYPERVISOR;
			hypClau.values = new ArrayList();
			hypClau.values.add(quote(hypervisor));
			clauses.add(hypClau);
			dbi.deleteRecordSet(dbi.getSchema() + CP_LOCK_TABLE, clauses);
			logger.debug("deleted the rows for hypervisor " + hypervisor
					+ " in table " + dbi.getSchema() + CP_LOCK_TABLE);

			dbi.insertRecordSet(dbi.getSchema() + CP_LOCK_TABLE, colvals,
					cols);

			logger.info("CP lock acquired. hypervisor:" + hypervisor + ",user:"
					+ user + ",sessionId:" + sessionId);
			return true;
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new Exception(
					"Exception occured. Please check the log file for details");
		} finally {
			if (dbi != null) {
				dbi.closeConnection();
			}
		}

	}

	/**
	 * 
	 * This method gets the user lock details for a hypervisor from the DB.
	 * 
	 * This method can additionally be used to trace the lock holder.
	 * 
	 * @param hypervisor
	 *            - the hypervisor whose lock is looked up
	 * @return - map containing user and lock information, empty if no lock
	 * @throws Exception
	 */
	public static synchronized HashMap<String, Object> getLockDetails(
			String hypervisor) throws Exception {
		DBInteraction dbi = null;
		ResultSet rst = null;
		HashMap<String, Object> ret = new HashMap<String, Object>();
		try {
			dbi = new DBInteraction();
			dbi.getConnection();
			rst = dbi.executeQuery("SELECT * FROM " + dbi.getSchema()
					+ UserLockHandler.CP_LOCK_TABLE + " WHERE "
					+ UserLockHandler.COLUMN_HYPERVISOR + " = "
					+ quote(hypervisor));

			// If the hypervisor is not in the table, just return an empty Hash Map
			// The timestamp is collected as a raw object, the other columns as strings
			while (rst.next()) {
				ret.put(UserLockHandler.COLUMN_HYPERVISOR,
						rst.getString(UserLockHandler.COLUMN_HYPERVISOR));
				ret.put(UserLockHandler.COLUMN_USER_ID,
						rst.getString(UserLockHandler.COLUMN_USER_ID));
				ret.put(UserLockHandler.COLUMN_LOCK_SESSION_ID,
						rst.getString(UserLockHandler.COLUMN_LOCK_SESSION_ID));
				ret.put(UserLockHandler.COLUMN_TIMESTAMP,
						rst.getObject(UserLockHandler.COLUMN_TIMESTAMP));
			}

			// done reading, clean up the result set
			dbi.cleanup(rst);
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new Exception(
					"Exception occured. Please check the log file for details");
		} finally {
			if (dbi != null) {
				dbi.closeConnection();
			}
		}
		return ret;
	}

}
