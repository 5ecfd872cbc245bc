package com.ibm.sunset.dmstore.api;

import com.ibm.tadfdc.common.TADfDCApiException;

public interface IDMInventory extends IDMView {

	/** Object type: Physical Server */
	public static final int DMOBJ_TYPE_PHYSICAL_SERVER = 1;

	/** Object type: Operating System */
	public static final int DMOBJ_TYPE_OPERATING_SYSTEM = 2;

	/** Object type: Software */
	public static final int DMOBJ_TYPE_SOFTWARE = 3;

	/**
	 * Depth constant
	 */
	public static final int DEPTH_NONE = 0;

	/**
	 * Depth constant
	 */
	public static final int DEPTH_ALL = 1;

	/**
	 * Retrieves a list of iterators that fetch attributes of objects in this view based on the filter specified. This method
	 * returns subset of the objects that satisfy the filter criteria.
	 * 
	 * @param objectType
	 *            The type of object. This parameter accepts the following values: 
	 *            <br>
     *            - DMOBJ_TYPE_PHYSICAL_SERVER: Physical server<ul> - The hierarchical containment for Physical server is: <br>
     *            {@code Physical server -> 1..n Operating System -> 1..n Software}.  </ul><br>
	 * 
	 *            - DMOBJ_TYPE_OPERATING_SYSTEM: Operating system<ul> - The hierarchical containment for Operating System is: <br>
	 *         {@code Physical server -> 1..n Operating System -> 1..n Software}.  </ul><br>
	 *          
	 *            - DMOBJ_TYPE_SOFTWARE: Software<ul> - The hierarchical containment for Software is: <br>
	 *      * {@code Physical server -> 1..n Operating System -> 1..n Software}.</ul>
	 * 
	 * @param filter
	 *            Criteria to specify an object(s). Filter parameter takes the format of one or more fields from the ANL_PHYSICAL_SERVERS view:
	 *            A criteria must include the fieldname, comparison, and value. For example, <br>
  	 *            <br> Physical Server level filter:
	 *                        <br> {@code   .. WHERE PHYSICALSERVERNAME = ‘server1’.}
	 *                        <br> Operating System level filter.
	 *                        <br> {@code   .. WHERE PHYSICALSERVERNAME = ‘server1’ AND OPERATINGSYSTEMNAME = ‘Red Hat’.}
	 *                        <br> Software level filter: 
	 *                        <br> {@code   .. WHERE PHYSICALSERVERNAME = ‘server1’ AND SOFTWARENAME = ‘IBM WebSphere Application Server’.}  
	 *                        <br> Note: The operating System name is being used.
	 * 
	 * @param depth
	 *            The depth to which the attributes of the child objects will be fetched. This parameter accepts the following values:
	 * 
	 *            - DEPTH_NONE: Fetch attributes of objects at the current level only. <br> <ul> {@code For
	 *            Physical server: physical server attributes. <br> For Operating system: physical server and operating system
	 *            attributes. <br> For Software: physical server, operating system, and software attributes.} </ul> <br>
	 * 
	 *            - DEPTH_ALL: Fetch attributes of objects at the current level and all child levels. <br> <ul> {@code - For
	 *            Physical server: physical server, operating system, and software attributes. <br> For Operating system:
	 *            physical server, operating system, and software attributes. <br> For Software: physical server, operating
	 *            system, and software attributes.} </ul> <br>
	 * @return IDMIterator
	 * @throws TADfDCApiException
	 */
	IDMIterator getObjectsByType(int objectType, String filter, int depth)
			throws TADfDCApiException;

	/**
	 * Retrieves attributes of physical servers, operating systems or software objects (identified by attribute name and
	 * attribute value pairs).
	 * 
	 * @param objectType
	 *            The type of object. This parameter accepts the following values:
	 * <br>
	 *            - DMOBJ_TYPE_PHYSICAL_SERVER: Physical server<ul> - The hierarchical containment for Physical server is: <br>
	 *            {@code Physical server -> 1..n Operating System -> 1..n Software}.  </ul><br>
	 * 
	 *            - DMOBJ_TYPE_OPERATING_SYSTEM: Operating system<ul> - The hierarchical containment for Operating System is: <br>
	 *         {@code Physical server -> 1..n Operating System -> 1..n Software}.  </ul><br>
	 *          
	 *            - DMOBJ_TYPE_SOFTWARE: Software<ul> - The hierarchical containment for Software is: <br>
	 *      * {@code Physical server -> 1..n Operating System -> 1..n Software}.</ul>
	 * 
	 * @param keys
	 *            A list of keys to return a list of objects for Software it is CustomName to identify an object, and for OS and physical server, key is the name
	 * 
	 * @param depth
	 *            The depth to which the attributes of the child objects will be fetched. This parameter accepts the following values:
	 * <ul>
	 *            - DEPTH_NONE: Fetch attributes of objects at the current level only. <br>
	 *            - For Physical server: physical server attributes. <br> 
	 *            - For Operating system: physical server and operating system
	 *            attributes. <br> - For Software: physical server, operating system, and software attributes. </ul>  <br>
	 * 
	 *            - DEPTH_ALL: Fetch attributes of objects at the current level and all child levels. <br> 
	 *             - For Physical server: physical server, operating system, and software attributes. <br>
	 *             - For Operating system: physical server, operating system, and software attributes. <br> 
	 *             - For Software: physical server, operating system, and software attributes.  <br>
	 * @return List of arrays containing values for attributes.
	 * @throws TADfDCApiException
	 */
	String[][] getObjectsByKey(int objectType, String[] keys, int depth)
			throws TADfDCApiException;

	/**
	 * Updates a subset (specified by criteria) of the objects at the current level. Attributes at child levels can not be updated.
	 * 
	 * @param objectType
	 *            The type of object. This parameter accepts the following values:
	 * <br>
     *            - DMOBJ_TYPE_PHYSICAL_SERVER: Physical server<ul> - The hierarchical containment for Physical server is: <br>
     *            {@code Physical server -> 1..n Operating System -> 1..n Software}.  </ul><br>
	 * 
	 *            - DMOBJ_TYPE_OPERATING_SYSTEM: Operating system<ul> - The hierarchical containment for Operating System is: <br>
	 *         {@code Physical server -> 1..n Operating System -> 1..n Software}.  </ul><br>
	 *          
	 *            - DMOBJ_TYPE_SOFTWARE: Software<ul> - The hierarchical containment for Software is: <br>
	 *      * {@code Physical server -> 1..n Operating System -> 1..n Software}.</ul>
	 * 
	 * @param criteria
	 *            Criteria to specify an object(s). This criteria can be in the format of one or more fields from the ANL_PHYSICAL_SERVERS view: 
	 *            A criteria must include the fieldname, comparison, and value.  For example, to update Physical server  
	 *                        <br> {@code   PHYSICALSERVERNAME = ‘server1’ }, 
	 *                        <br> {@code   SCALABILITY_COEFFICIENT = 1.0 }, such that SCALABILITY_COEFFICIENT is fieldname, = is comparison and 1.0 is value
	 *                        <br> Operating System level filter
	 *                        <br> {@code   PHYSICALSERVERNAME = ‘server1’ AND OPERATINGSYSTEMNAME = ‘Red Hat’}. 
	 *                        <br> Software level filter
	 *                        <br> {@code   PHYSICALSERVERNAME = ‘server1’ AND SOFTWARENAME = ‘IBM WebSphere Application Server’}.  
	 *                        <br> Note: The operating System name is being used.
	 * 
	 * @param attributes
	 *            An object containing an array of attributes (or key/value pairs) which will be updated for each matching object. Attribute name and value pairs should be defined as follows: inventory.updateObjectsByCriteria(DMOBJ_TYPE_PHYSICAL_SERVER,"[PHYSICALSERVERNAME = ‘server1’]", [["SCALABILITY_COEFFICIENT","1.0"]]); [["EXCLUDE_FROM_MODELING","TRUE"]])};
	 * @return The number of objects at the current level that were updated.
	 * @throws TADfDCApiException
	 */
	int updateObjectsByCriteria(int objectType, String criteria,
			String[][] attributes) throws TADfDCApiException;

	/**
	 * Updates a subset (specified by a list of keys) of the physical server or operating system or software objects (specified by type) at the current level. Attributes at child levels cannot be updated.
	 * 
	 * @param objectType
	 *            The type of object. This parameter accepts the following values:
	 * <br>
     *            - DMOBJ_TYPE_PHYSICAL_SERVER: Physical server<ul> - The hierarchical containment for Physical server is: <br>
     *            {@code Physical server -> 1..n Operating System -> 1..n Software}.  </ul><br>
	 * 
	 *            - DMOBJ_TYPE_OPERATING_SYSTEM: Operating system<ul> - The hierarchical containment for Operating System is: <br>
	 *         {@code Physical server -> 1..n Operating System -> 1..n Software}.  </ul><br>
	 *          
	 *            - DMOBJ_TYPE_SOFTWARE: Software<ul> - The hierarchical containment for Software is: <br>
	 *      * {@code Physical server -> 1..n Operating System -> 1..n Software}.</ul>
	 * 
	 * @param keys
	 *            A list of keys used to identify a set of objects. For Software it is CustomName and for OS and physical server, key is the name. The key string value must be unique for each key value. {@code inventory.updateObjectsByType(DMOBJ_TYPE_PHYSICAL_SERVER,["server1”],[["EXCLUDE_FROM_MODELING","TRUE"]])}; where "server1”  is the Physical server name, and an item(s) in the ANL_PHIYSCIAL_SERVER view
	 * 
	 * @param attributes
	 *            An object containing an array of attributes (or key/value pairs) which will be updated for each matching object. Attribute name and value pairs should be defined as follows: 
	 *            <br>[[“name1”,”value1”],[”name2”,”value2”],...,[“nameN”,”valueN”]]
	 *            thusly: (EXCLUDE_FROM_MODELING, TRUE/FALSE) and {@code inventory.updateObjectsByType(DMOBJ_TYPE_PHYSICAL_SERVER,["server1”],[["EXCLUDE_FROM_MODELING","TRUE"]])}.
	 * @return The number of objects at the current level that were updated.
	 * @throws TADfDCApiException
	 */
	int updateObjectsByType(int objectType, String[] keys,
			String[][] attributes) throws TADfDCApiException;

	/**
	 * Deletes a subset of the physical server, operating system, or software objects specified by a list of keys at the current level. 
	 * Attributes at child levels cannot be updated.
	 * 
     * <b> Note: Executing this method makes the deployment insenstive to any changes performed by any inventory collector. 
     * Therefore, it is recommended to not utilize this function. If this is not used, there will be no effect to any deployment. 
     * It is always safe to ignore these methods and continue using the deployment without interruption. </b>
	 * 
	 * @param objectType
	 *            The type of object. This parameter accepts the following values:
	 * <br>
	 *            - DMOBJ_TYPE_PHYSICAL_SERVER: Physical server<ul> - The hierarchical containment for Physical server is: <br>
	 *            {@code Physical server -> 1..n Operating System -> 1..n Software}.  </ul><br>
	 * 
	 *            - DMOBJ_TYPE_OPERATING_SYSTEM: Operating system<ul> - The hierarchical containment for Operating System is: <br>
	 *         {@code Physical server -> 1..n Operating System -> 1..n Software}.  </ul><br>
	 *          
	 *            - DMOBJ_TYPE_SOFTWARE: Software<ul> - The hierarchical containment for Software is: <br>
	 *      * {@code Physical server -> 1..n Operating System -> 1..n Software}.</ul>
	 * 
	 * <br> The immediate children are deleted. For example, <br>
	 *            For a physical server object with a set of keys identifying only physical servers (that is, the data to be deleted is at physical server level), the system would delete the set of specified physical servers only. <br>
	 *            For a physical server object with a set of keys identifying OS objects (contained by the physical servers), the system would delete all the specified OS and their child level entities (OS and Software). <br>
	 *            For an OS object with a set of keys identifying OS\ objects, the system will delete the OS objects and all their child entities (OS and Software).  <br>
 	 *             For an OS object with a set of keys identifying software objects, the system will fail deletion of those objects. <br>
	 *            For a Software object with a set of keys identifying software objects only, the system will delete those software entities.
	 * 
	 * @param keys
	 *            A list of keys used to identify set of objects. For Software it is CustomName and for OS and physical server key is the name. The key string value must be unique for each item. {@code inventory.deleteObjects(DMOBJ_TYPE_PHYSICAL_SERVER,["server1”])}; where "server1”  is the Physical server name, and an item(s) in the ANL_PHIYSCIAL_SERVER view
	 * @return If the number of objects deleted was zero, then successful completion is indicated; otherwise an error or exception is
	 *         returned.
	 * @throws TADfDCApiException
	 */
	int deleteObjects(int objectType, String[] keys) throws TADfDCApiException;
}
