/*
 * Orders VM objects largest getVMSize first: compare returns -1 when the first is bigger, 1 when
 * smaller, 0 when equal.
 */
package com.ibm.sunset.analytics.server.data;

import java.util.Comparator;

class VMOrder implements Comparator<VM> {
	@Override
	public int compare(VM o1, VM o2) {
		int retVal = 0;
		if (o1.getVMSize()>o2.getVMSize()) {
			retVal = -1;
		} else if (o1.getVMSize()==o2.getVMSize()) {
			retVal = 0;
		} else if (o1.getVMSize()<o2.getVMSize()) {
			retVal = 1;
		}
		return retVal;
	}
}
