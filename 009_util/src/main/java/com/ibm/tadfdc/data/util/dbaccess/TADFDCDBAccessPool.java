/*
 * Keeps a fixed number of connected IDBAccess copies in two bounded queues: free sessions wait in
 * m_availableQ and handed-out ones sit in m_usedQ. getDBAccess moves one from available to used,
 * blocking until one is free. returnDBAccess moves it back and notifies on m_usedQ. destroy waits
 * for those notifications until nothing is in use, then disconnects every session.
 */
package com.ibm.tadfdc.data.util.dbaccess;

import com.ibm.tadfdc.common.TADfDCConfigurationException;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

public class TADFDCDBAccessPool implements IDBAccessPool {
	
	private LinkedBlockingQueue<IDBAccess> m_availableQ;
	
	private LinkedBlockingQueue<IDBAccess> m_usedQ;
	
	/**
	 * Each slot gets its own copy, connected before it is queued; if a copy or connect fails,
	 * every copy already queued is disconnected before the exception propagates. An interrupt
	 * during put is swallowed and the loop moves on.
	 */
	public TADFDCDBAccessPool(final IDBAccess dbAccess, final int nSize) throws TADFDCDBException {
		m_availableQ = new LinkedBlockingQueue<IDBAccess>(nSize);
		
		for (int i = 0; i < nSize; ++i) {
			try {
				IDBAccess dbCopy = dbAccess.getCopy();
				dbCopy.connect();
				m_availableQ.put(dbCopy);
			} catch (InterruptedException e) {
			} catch (TADfDCConfigurationException e) {
				for (IDBAccess dbConnected : m_availableQ) {
					dbConnected.disConnect();
				}
				throw new TADFDCDBException(e);
			} catch (TADFDCDBException e) {
				for (IDBAccess dbConnected : m_availableQ) {
					dbConnected.disConnect();
				}
				throw e;
			}
		}
		
		m_usedQ = new LinkedBlockingQueue<IDBAccess>(nSize);
	}
	
	@Override
	public int getSize() {
		return m_availableQ.size();
	}
	
	@Override
	public synchronized IDBAccess getDBAccess() {
		IDBAccess db = null;
		
		try {
			db = m_availableQ.take();
			m_usedQ.put(db);
		} catch (InterruptedException e) {
			db = null;
		}
		
		return db;
	}
	
	@Override
	public void returnDBAccess(final IDBAccess dbAccess) {
		try {
			synchronized(m_usedQ) {
				m_usedQ.remove(dbAccess);
				m_availableQ.put(dbAccess);
				m_usedQ.notify();
			}
		} catch (InterruptedException e) {
		}
	}
	
	@Override
	public synchronized void destroy() throws TADFDCDBException {
		synchronized(m_usedQ) {
			while (!m_usedQ.isEmpty()) {
				try {
					// Woken by the notify in returnDBAccess; the loop rechecks emptiness after
					// each wake.
					m_usedQ.wait();
				}
				catch (InterruptedException e) {}
			}
		}
		
		Iterator<IDBAccess> it = null;
	
		if (m_availableQ != null) {
			it = m_availableQ.iterator();
			
			while (it.hasNext()) {
				it.next().disConnect();
			}
			
			m_availableQ.clear();
			m_availableQ = null;
		}
		
		if (m_usedQ != null) {
			it = m_usedQ.iterator();
			
			while (it.hasNext()) {
				it.next().disConnect();
			}
			
			m_usedQ.clear();
			m_usedQ = null;
		}
	}
}
