/*
 * Maps a message identifier to its display text.
 */
package com.ibm.tadfdc.data.util.common;

public interface IMessageUtility {
	
	public String getMessage(final String msgId);
	
}
