/*
 * Gives an exception a settable origin object and data payload.
 */
package com.ibm.tadfdc.data.util.common;

public interface IException {
	
	public Object getOrigin();
	
	public void setOrigin(final Object orig);
	
	public Object getData();
	
	public void setData(final Object orig);
	
}
