/*
 * Unordered pair of server ids used as a Hashtable key, so a pair and its reverse count as the
 * same key.
 */
package com.ibm.sunset.analytics.server.CoLocationRules;

import java.util.ArrayList;

public class ServerPair {
	private long serverId1;
	private long serverId2;

	/**
	 * -1 marks both ids as unset.
	 */
	public ServerPair() {
		this.serverId1 = -1;
		this.serverId2 = -1;
	}

	public ServerPair(long id1, long id2) {
		this.serverId1 = id1;
		this.serverId2 = id2;
	}

	public boolean contains(long id) {
		if(id != this.serverId1 && id != this.serverId2)
			return false;
		else 
			return true;
	}

	/**
	 * Builds a new list on each call, in the order id1, id2.
	 */
	public ArrayList<Long> getIds() {
		ArrayList<Long> ids = new ArrayList<Long>();
		ids.add(new Long(this.serverId1));
		ids.add(new Long(this.serverId2));
		return ids;
	}

	public void setIds(long id1, long id2) {
		this.serverId1 = id1;
		this.serverId2 = id2;
	}

	public boolean equals(Object other) {
		ArrayList<Long> ids1 = getIds();
		ArrayList<Long> ids2 = ((ServerPair) other).getIds();
		long pair1Id1 = ids1.get(0).longValue();
		long pair1Id2 = ids1.get(1).longValue();
		long pair2Id1 = ids2.get(0).longValue();
		long pair2Id2 = ids2.get(1).longValue();
		// Matches in either orientation: (3,5) equals (5,3).
		if((pair1Id1 == pair2Id1 && pair1Id2 == pair2Id2) || (pair1Id1 == pair2Id2 && pair1Id2 == pair2Id1))
			return true;
		else
			return false;
	}
	
	public int hashCode(){
		long l1, l2;
		l1 = getIds().get(0);
		l2 = getIds().get(1);
		// The product is symmetric, so equal pairs in either orientation hash alike: (3,5) and
		// (5,3) both give 15. The cast keeps the low 32 bits of the long product.
		return (int) (l1 * l2);
	}
	
	public String toString() {
		return getIds().toString();
	}
}
