/*
 * Holds string constants for an affinity report: two XML data file locations, element and
 * attribute names for machine and network data, a navigation model id and type, machine type
 * labels, image and icon paths for nodes and statuses, and keys and headers for node properties
 * and tooltips. Every member is a public static final String, so it is a compile-time constant
 * that users inline, and changing a value means recompiling them. No state or methods are
 * declared, and no call order applies.
 */
package com.ibm.sunset.analytics.server.affinity;

public class ConstantManager {

	/**
	 * Absolute Windows-style paths written with forward slashes. DATA_FILE names the machine data
	 * XML and DATA_FILE2 the network data XML in the same directory, so both resolve only on a
	 * host with that exact directory layout.
	 */
	public static final String DATA_FILE = "C:/eclipse_install/Workspace/Tivoli/WMW-TIP/wmwtip/WEB-INF/src/com/ibm/tivoli/rest/wmw/system/data/MachineData.xml";
	public static final String DATA_FILE2 = "C:/eclipse_install/Workspace/Tivoli/WMW-TIP/wmwtip/WEB-INF/src/com/ibm/tivoli/rest/wmw/system/data/NetworkData.xml";
	
	// XML NODE
	public static final String XML_NODE_NETWORK = "Network";
	/**
	 * XML element names are case-sensitive, so each value must match the tag spelling in the data
	 * files exactly, for example MachineIP rather than MachineIp.
	 */
	public static final String XML_NODE_MACHINE = "Machine";
	public static final String XML_NODE_MACHINE_NAME = "MachineName";
	public static final String XML_NODE_MACHINE_IP = "MachineIP";
	public static final String XML_NODE_MACHINE_Type = "MachineType";
	public static final String XML_NODE_MACHINE_STATUS = "MachineStatus";
	/**
	 * The one attribute name in this group rather than an element name, and it is lower case
	 * unlike the element names.
	 */
	public static final String XML_ATTRIBUTE_VALUE = "value";
	public static final String XML_NODE_RELATIONSHIP = "Relationship";
	public static final String XML_NODE_SOURCE_IP = "SourceIP";
	public static final String XML_NODE_DESTINATION_IP = "DestinationIP";
	public static final String XML_NODE_APPLICATION = "Application";
	public static final String XML_NODE_PORT = "Port";

	// NAVIGATION MODEL ID/TYPE
	public static final String NAVMODEL_ID = "affinityReport";
	/**
	 * The id and the type hold the same string, so a check on either one sees "affinityReport".
	 */
	public static final String NAVMODEL_TYPE = "affinityReport";
	
	//MACHINE/SYSTEM TYPE
	public static final String MACHINE_TYPE_DB_SRVR = "DATA SERVER";
	/**
	 * Labels are upper case with a space between words, so a type string such as "Web Server" does
	 * not match MACHINE_TYPE_WEB_SRVR under String.equals and needs a case-insensitive comparison.
	 */
	public static final String MACHINE_TYPE_FILE_SRVR = "FILE SERVER";
	public static final String MACHINE_TYPE_WEB_SRVR = "WEB SERVER";
	public static final String MACHINE_TYPE_APP_SRVR = "APPLICATION SERVER";
	public static final String MACHINE_TYPE_UNKNOWN = "UNKNOWN SERVER";
	
	//SYSTEM NODE IMAGE 
	public static final String SYSTEM_NODE_SMALL_IMAGE = "[widget]/resources/common_assets/common_resource_icons/re64_hostos1_8.png";
	/**
	 * The small and large system node images are the same PNG, and only the scalar variant differs
	 * as an SWF. Each path starts with the literal token [widget], which this class does not
	 * expand.
	 */
	public static final String SYSTEM_NODE_LARGE_IMAGE = "[widget]/resources/common_assets/common_resource_icons/re64_hostos1_8.png";
	public static final String SYSTEM_NODE_SCALAR_IMAGE = "[widget]/resources/common_assets/common_resource_icons/re64_hostos1.swf";
	
	
	//STATUS IMAGE - SWF
	public static final String MACHINE_STATUS_IMAGE_UNRECOVERABLE = "[widget]/resources/common_assets/status_icons/BK_SWF/fatalBk141x117gradient.swf";
	/**
	 * INACTIVE, SERVICE and UNKNOWN all point to the same unknown gradient SWF, so those three
	 * statuses share one background.
	 */
	public static final String MACHINE_STATUS_IMAGE_CRITICAL = "[widget]/resources/common_assets/status_icons/BK_SWF/criticalBk141x117gradient.swf";
	public static final String MACHINE_STATUS_IMAGE_WARNING = "[widget]/resources/common_assets/status_icons/BK_SWF/majorBk141x117gradient.swf";
	public static final String MACHINE_STATUS_IMAGE_INACTIVE = "[widget]/resources/common_assets/status_icons/BK_SWF/unknownBk141x117gradient.swf";
	public static final String MACHINE_STATUS_IMAGE_INFORMATION = "[widget]/resources/common_assets/status_icons/BK_SWF/infoBk141x117gradient.swf";
	public static final String MACHINE_STATUS_IMAGE_SERVICE = "[widget]/resources/common_assets/status_icons/BK_SWF/unknownBk141x117gradient.swf";
	public static final String MACHINE_STATUS_IMAGE_UNKNOWN = "[widget]/resources/common_assets/status_icons/BK_SWF/unknownBk141x117gradient.swf";
	public static final String MACHINE_STATUS_IMAGE_NORMAL = "[widget]/resources/common_assets/status_icons/BK_SWF/normalBk141x117gradient.swf";

	// STATUS ICON - PNG
	public static final String MACHINE_STATUS_ICON_UNRECOVERABLE = "[widget]/resources/common_assets/status_icons/PNG/16x16/st16_fatal_24.png";
	/**
	 * INACTIVE and SERVICE share one file while UNKNOWN has its own. The critical file name ends
	 * in "_" without the "24" suffix the others carry, so that exact spelling must be kept.
	 */
	public static final String MACHINE_STATUS_ICON_CRITICAL = "[widget]/resources/common_assets/status_icons/PNG/16x16/st16_critical_.png";
	public static final String MACHINE_STATUS_ICON_WARNING = "[widget]/resources/common_assets/status_icons/PNG/16x16/st16_WarningMajor_24.png";
	public static final String MACHINE_STATUS_ICON_INACTIVE = "[widget]/resources/common_assets/status_icons/PNG/16x16/ac16_WarningMinor_24.png";
	public static final String MACHINE_STATUS_ICON_INFORMATION = "[widget]/resources/common_assets/status_icons/PNG/16x16/st16_informational_24.png";
	public static final String MACHINE_STATUS_ICON_SERVICE = "[widget]/resources/common_assets/status_icons/PNG/16x16/ac16_WarningMinor_24.png";
	public static final String MACHINE_STATUS_ICON_UNKNOWN = "[widget]/resources/common_assets/status_icons/PNG/16x16/st16_unknown_24.png";
	public static final String MACHINE_STATUS_ICON_NORMAL = "[widget]/resources/common_assets/status_icons/PNG/16x16/st16_normal_24.png";

	// STATUS ICON - SWF
	public static final String MACHINE_STATUS_SWF_UNRECOVERABLE = "[widget]/resources/common_assets/status_icons/SWF/st16_fatal_24.swf";
	/**
	 * These use the same base names as the PNG icons, and INACTIVE and SERVICE again share one
	 * file.
	 */
	public static final String MACHINE_STATUS_SWF_CRITICAL = "[widget]/resources/common_assets/status_icons/SWF/st16_critical_.swf";
	public static final String MACHINE_STATUS_SWF_WARNING = "[widget]/resources/common_assets/status_icons/SWF/st16_WarningMajor_24.swf";
	public static final String MACHINE_STATUS_SWF_INACTIVE = "[widget]/resources/common_assets/status_icons/SWF/ac16_WarningMinor_24.swf";
	public static final String MACHINE_STATUS_SWF_INFORMATION = "[widget]/resources/common_assets/status_icons/SWF/st16_informational_24.swf";
	public static final String MACHINE_STATUS_SWF_SERVICE = "[widget]/resources/common_assets/status_icons/SWF/ac16_WarningMinor_24.swf";
	public static final String MACHINE_STATUS_SWF_UNKNOWN = "[widget]/resources/common_assets/status_icons/SWF/st16_unknown_24.swf";
	public static final String MACHINE_STATUS_SWF_NORMAL = "[widget]/resources/common_assets/status_icons/SWF/st16_normal_24.swf";

	
	//MACHINE/SYSTEM NODE IMAGE
	public static final String MACHINE_IMAGE_WEBSRVR_SMALL = "[widget]/resources/common_assets/common_resource_icons/re64_webserver1_8.png";
	/**
	 * Each machine type follows one pattern: SMALL and LARGE are the same PNG, and SCALAR is an
	 * SWF with the same base name.
	 */
	public static final String MACHINE_IMAGE_WEBSRVR_LARGE = "[widget]/resources/common_assets/common_resource_icons/re64_webserver1_8.png";
	public static final String MACHINE_IMAGE_WEBSRVR_SCALAR = "[widget]/resources/common_assets/common_resource_icons/re64_webserver1_8.swf";
	
	public static final String MACHINE_IMAGE_FILESRVR_SMALL = "[widget]/resources/common_assets/common_resource_icons/re64_filesystem1_8.png";
	public static final String MACHINE_IMAGE_FILESRVR_LARGE = "[widget]/resources/common_assets/common_resource_icons/re64_filesystem1_8.png";
	public static final String MACHINE_IMAGE_FILESRVR_SCALAR = "[widget]/resources/common_assets/common_resource_icons/re64_filesystem1_8.swf";
	
	public static final String MACHINE_IMAGE_APPSRVR_SMALL = "[widget]/resources/common_assets/common_resource_icons/re64_appserver1_8.png";
	public static final String MACHINE_IMAGE_APPSRVR_LARGE = "[widget]/resources/common_assets/common_resource_icons/re64_appserver1_8.png";
	public static final String MACHINE_IMAGE_APPSRVR_SCALAR = "[widget]/resources/common_assets/common_resource_icons/re64_appserver1_8.swf";
	
	public static final String MACHINE_IMAGE_DBSRVR_SMALL = "[widget]/resources/common_assets/common_resource_icons/re64_databasecluster1_8.png";
	public static final String MACHINE_IMAGE_DBSRVR_LARGE = "[widget]/resources/common_assets/common_resource_icons/re64_databasecluster1_8.png";
	public static final String MACHINE_IMAGE_DBSRVR_SCALAR = "[widget]/resources/common_assets/common_resource_icons/re64_databasecluster1_8.swf";
	
	/**
	 * This image set pairs by name with MACHINE_TYPE_UNKNOWN.
	 */
	public static final String MACHINE_IMAGE_UNKNOWNSRVR_SMALL = "[widget]/resources/common_assets/common_resource_icons/re64_unknownserver1_8.png";
	public static final String MACHINE_IMAGE_UNKNOWNSRVR_LARGE = "[widget]/resources/common_assets/common_resource_icons/re64_unknownserver1_8.png";
	public static final String MACHINE_IMAGE_UNKNOWNSRVR_SCALAR = "[widget]/resources/common_assets/common_resource_icons/re64_unknownserver1_8.swf";
	
	/**
	 * These two are property names, not paths.
	 */
	public static final String KEY_BGSCALAR_IMAGE = "backgroundScalarImage";
	public static final String KEY_COLOR = "color";
	
	//Node properties keys
	public static final String NODEPROPS_IP = "ip";
	public static final String NODEPROPS_OS = "os";
	public static final String NODEPROPS_TYPE = "type";
	/**
	 * Unlike the other node property keys, the host name key contains a space.
	 */
	public static final String NODEPROPS_HOSTNAME = "host name";
	
	/**
	 * LINKTOOLTIPHEADER_PORT holds the same string "Port" as XML_NODE_PORT, but the two are
	 * separate constants.
	 */
	public static final String LINKTOOLTIPHEADER_TYPE = "Type";
	public static final String LINKTOOLTIPHEADER_PORT = "Port";
	
	public static final String TOOLTIPHEADER_PROPERTY = "Property";
	public static final String TOOLTIPHEADER_VALUE = "Value";
	
	
}
