/*
 * An interface that holds two shared String constants, COPY_UTILIZATION_DATA and CLONE_SOURCE.
 */
package com.ibm.sunset.analytics.ui.common;

public interface UIConstants {

	public static final String UI_COLUMN_COPY_UTILIZATION_DATA = "COPY_UTILIZATION_DATA";
	
	public static final String UI_COLUMN_CLONE_SOURCE = "CLONE_SOURCE";
}
