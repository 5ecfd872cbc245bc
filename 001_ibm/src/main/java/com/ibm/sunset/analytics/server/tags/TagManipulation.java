/*
 * Stores and queries server tags as type/name pairs, and links them to servers through the
 * ANL_SERVER_TAGS and ANL_SERVER_TAG_MAP tables, using SQL built by a shared DBInteraction.
 * Writing methods look up a tag's key first, create the tag when it is missing, and then insert or
 * delete mapping rows. Reading methods resolve tags to keys and then read the mapped servers, or
 * they list tag types and values. String values are passed through quote before they go into
 * clauses. getTagId and insertNewTag never open a connection, so every public caller opens one
 * first and closes it afterwards.
 */
package com.ibm.sunset.analytics.server.tags;

import com.ibm.sunset.analytics.server.input.Inventory;
import com.ibm.sunset.analytics.server.misc.Clause;
import com.ibm.sunset.analytics.server.misc.DBInteraction;
import com.ibm.sunset.analytics.server.misc.GenericClause;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.sunset.dmstore.api.IDMStore;
import com.ibm.sunset.dmstore.api.TagHandler;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.TADfDCDBException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All methods run through the one dbi instance. Each public operation calls getConnection, does
 * its work, and calls closeConnection, so a nested call such as addServerTagClean into
 * deleteServerTag closes the connection before the outer method opens its own.
 */
public class TagManipulation {

	/**
	 * Each tag row holds a generated SERVER_TAGS_PK key. The lookups in this class find a tag by
	 * its TAG_TYPE and TAG_NAME pair.
	 */
	public static final String tagTable = "ANL_SERVER_TAGS";	
	/**
	 * Each mapping row pairs a SERVER_TAGS_PK with a PHYSICAL_SERVER_PK. The add and delete
	 * methods work only on these rows and leave the tag rows in place.
	 */
	public static final String tagServerMappingTable = "ANL_SERVER_TAG_MAP";
	public static final String tagAppMappingTable = "ANL_APP_TAG_MAP";
	/**
	 * Both views are joined with the mapping table in listServersForTag, and each must expose
	 * PHYSICAL_SERVER_PK and HOST_NAME.
	 */
	static final String sourceView = "SourceView";
	static final String targetView = "TargetView";

	static final String tagTypeCol = "TAG_TYPE";
	static final String tagValueCol = "TAG_NAME";
	static final String tagIdCol = "SERVER_TAGS_PK";
	static final String tagServerMappingIdCol = "SERVER_TAG_MAP_PK";
	static final String tagAppMappingIdCol = "SERVER_TAG_MAP_PK";
	static final String serverIdCol = "PHYSICAL_SERVER_PK";
	static final String hostNameCol = "HOST_NAME";
	static final String appIdCol = "SOFTWARE_PK";

	static final String tagTypeEnvironment = "Environment";
	static final String tagTypeFunction = "Function";

	/**
	 * Shared by every method of this instance, so connection state set by one call is seen by the
	 * next.
	 */
	public DBInteraction dbi;
	private static TADfDCLogger m_logger = TADfDCLogger.getLogger("Analytics");

	/**
	 * Building the DBInteraction is the only setup, and it can fail with a configuration
	 * exception.
	 */
	public TagManipulation() throws TADfDCConfigurationException{
		dbi = new DBInteraction();
	}

	/**
	 * Inserts a tag row and then reads back its generated key by selecting on type and name. This
	 * works on whatever connection dbi already holds, so callers open one first. It either returns
	 * the key or throws; it never returns -1.
	 */
	public int insertNewTag(Tag tag) throws TADfDCApiException {
		m_logger.debug(TagManipulation.class, "__BEGIN insertNewTag()__");
		int tagId = -1;

		ArrayList<Clause> clauses = new ArrayList<Clause>();
		ArrayList<String> colNames = new ArrayList<String>();
		ArrayList<String> colData = new ArrayList<String>();
		ArrayList<String> setCols = new ArrayList<String>();
		Clause c1 = new Clause();
		Clause c2 = new Clause();

		Map<String, Object> data = new HashMap<String, Object>();
		// These type and value strings fill the localized message, and they travel as
		// messageParams in data on the failure paths below.
		String[] params = new String[]{tag.getTagType(), tag.getTagValue()};
		data.put("messageParams", params);

		try{
			String tableName = tagTable;

			setCols.add(tagTypeCol);
			setCols.add(tagValueCol);
			setCols.add("TAG_CATEGORY");
			setCols.add("TAG_OPTIONS");

			// colData must stay in the same order as setCols: type, name, category, options.
			colData.add(quote(tag.getTagType()));
			colData.add(quote(tag.getTagValue()));
			// A tag without a category is stored as SINGLE_VALUE.
			if (tag.getTagCategory() == null) {
				colData.add(quote(IDMStore.TagCategory.SINGLE_VALUE.toString()));
			}
			else {
				colData.add(quote(tag.getTagCategory().toString()));
			}

			// options are stored as one quoted, comma separated string
			String tagOptions = null;
			// For example, options {"a","b"} become the single value 'a,b'. A null or empty array
			// leaves the column null.
			if (tag.getTagOptions() != null && tag.getTagOptions().length > 0) {
				String[] options = tag.getTagOptions();
				tagOptions = "";
				for (int i=0; i < options.length; i++) {
					if (i > 0) tagOptions += ",";
					tagOptions += options[i];
				}
				tagOptions = quote(tagOptions);
			}
			else {
				tagOptions = null;
			}
			colData.add(tagOptions);		
			// The key is not returned by the insert, so it is fetched by a separate select on the
			// type and name that were just written.
			dbi.insertRecordSet(tableName, colData, setCols);

			colNames.add(tagIdCol);

			c1.field = tagTypeCol;
			c1.values = new ArrayList<String>();
			c1.values.add(quote(tag.getTagType()));

			c2.field = tagValueCol;
			c2.values = new ArrayList<String>();
			c2.values.add(quote(tag.getTagValue()));

			clauses.add(c1);
			clauses.add(c2);

			ResultSet rs = dbi.selectRecordSet(tableName, clauses, colNames);

			// This exception is thrown inside the try, but it is neither a SQLException nor a
			// TADfDCDBException, so it reaches the caller unchanged.
			if (!rs.next()){
				m_logger.error(TagManipulation.class, AnalyticsInternationalization.displayValue("CTGCP0201E", params));
				m_logger.debug(TagManipulation.class, "__END insertNewTag()__");
				throw new TADfDCApiException("CTGCP0201E", AnalyticsInternationalization.displayValue("CTGCP0201E", params), data);
			}

			tagId = rs.getInt(tagIdCol);
			dbi.cleanup(rs);
		} catch (SQLException e){
			m_logger.error(TagManipulation.class, AnalyticsInternationalization.displayValue("CTGCP0201E", params), e);
			m_logger.debug(TagManipulation.class, "__END insertNewTag()__");
			throw new TADfDCApiException("CTGCP0201E", AnalyticsInternationalization.displayValue("CTGCP0201E", params), e, data);
		} catch (TADfDCDBException e) {
			m_logger.error(TagManipulation.class, AnalyticsInternationalization.displayValue("CTGCP0201E", params), e);	
			m_logger.debug(TagManipulation.class, "__END insertNewTag()__");
			// A database error carrying CTGCP0171E is passed on with its own code and message and
			// without messageParams. Every other database error is rewrapped under this method's
			// message key.
			if (e.getErrorCode() != null && e.getErrorCode().equals("CTGCP0171E")) {				
				throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e);
			} 
			throw new TADfDCApiException("CTGCP0201E", AnalyticsInternationalization.displayValue("CTGCP0201E", params), e, data);
		}		
		m_logger.debug(TagManipulation.class, "DB : insertNewTag : Inserted Tag " + tag.getTagType() + "-" + tag.getTagValue() + " in DB");
		m_logger.debug(TagManipulation.class, "__END insertNewTag()__");
		return tagId;
	}

	/**
	 * Returns the tag's key, or -1 when no row matches the type and name. A missing tag only logs
	 * a warning, and callers decide whether that counts as an error.
	 */
	private int getTagId(Tag tag) throws TADfDCApiException{
		m_logger.debug(TagManipulation.class, "__BEGIN getTagId()__");
		int tagId = -1;
		ArrayList<Clause> clauses = new ArrayList<Clause>();
		ArrayList<String> colNames = new ArrayList<String>();
		Clause c1 = new Clause();
		Clause c2 = new Clause();
		Clause c3;

		String tableName = tagTable;

		c1.field = tagTypeCol;
		c1.values = new ArrayList<String>();
		c1.values.add(quote(tag.getTagType()));

		c2.field = tagValueCol;
		c2.values = new ArrayList<String>();
		c2.values.add(quote(tag.getTagValue()));

		c3 = new Clause();
		c3.values = new ArrayList<String>();

		clauses.add(c1);
		clauses.add(c2);

		colNames.add(tagIdCol);

		Map<String, Object> data = new HashMap<String, Object>();
		String[] params = new String[] {tag.getTagType(), tag.getTagValue()};
		data.put("messageParams", params);
		try {
			ResultSet rs = dbi.selectRecordSet(tableName, clauses, colNames);		
			if (!rs.next()){
				m_logger.warn(TagManipulation.class, AnalyticsInternationalization.displayValue("CTGCP0189E", params));
				m_logger.debug(TagManipulation.class, "__END getTagId()__");
			}
			else{
				tagId = rs.getInt(tagIdCol);
			}
			dbi.cleanup(rs);
		} catch (SQLException e) {
			m_logger.error(TagManipulation.class, AnalyticsInternationalization.displayValue("CTGCP0189E", params));

			throw new TADfDCApiException("CTGCP0189E", AnalyticsInternationalization.displayValue("CTGCP0189E", params),e, data);
		} catch (TADfDCDBException e){
			m_logger.error(TagManipulation.class, AnalyticsInternationalization.displayValue("CTGCP0189E", params));	
			if (e.getErrorCode() != null && e.getErrorCode().equals("CTGCP0171E")) {				
				throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e);
			} 
			throw new TADfDCApiException("CTGCP0189E", AnalyticsInternationalization.displayValue("CTGCP0189E", params),e, data);			
		}
		m_logger.debug(TagManipulation.class, "__END getTagId__");
		return tagId;
	}

	/**
	 * Wraps the single server in a list so that both forms follow the same path.
	 */
	public void addServerTag(String serverId, Tag tag) throws TADfDCApiException{
		ArrayList<String> serverIdList = new ArrayList<String>();
		serverIdList.add(serverId);		
		addServerTag(serverIdList, tag);		
	}

	/**
	 * Gives the tag to each listed server, creating the tag first if it does not exist. With 20
	 * servers or fewer, each server is checked with its own select and only servers not yet mapped
	 * get a row, all inserted in one batch.
	 */
	public void addServerTag(ArrayList<String> serverIdList, Tag tag) throws TADfDCApiException{
		m_logger.debug(TagManipulation.class, "__BEGIN addServerTag()__");
		
		// Above 20 servers the per-server selects are replaced by one delete and one batch insert.
		// For example, 25 servers cost two statements instead of 25 selects plus an insert.
		if (serverIdList.size() > 20) {
			addServerTagClean(serverIdList, tag);
			return;
		}
		
		ArrayList<Clause> clauses = new ArrayList<Clause>();
		ArrayList<String> colNames = new ArrayList<String>();
		ArrayList<String> colData = new ArrayList<String>();
		ArrayList<ArrayList<String>> allData = new ArrayList<ArrayList<String>>();
		ArrayList<String> setCols = new ArrayList<String>();
		Clause c1 = new Clause();
		Clause c2 = new Clause();
		c1.values = new ArrayList<String>();
		c2.values = new ArrayList<String>();

		try {			
			// The connection has to be open before getTagId and insertNewTag, because neither of
			// them opens one.
			dbi.getConnection();

			int tagId = getTagId(tag);

			// A key of zero or less means no tag was found, so the tag is created and its new key
			// is used.
			if (tagId <= 0)
				tagId = insertNewTag(tag);

			String tableName = tagServerMappingTable;

			colNames.clear();
			colNames.add(tagServerMappingIdCol);

			// c1 and c2 stay in clauses for the whole loop. c1 is fixed to the tag key, while c2's
			// value list is replaced for each server, so every select checks one tag and server
			// pair.
			c1.field = tagIdCol;
			c1.values.clear();
			c1.values.add(new Integer(tagId).toString());

			c2.field = serverIdCol;

			clauses.clear();
			clauses.add(c1);
			clauses.add(c2);

			setCols.clear();
			setCols.add(tagIdCol);
			setCols.add(serverIdCol);

			tableName = tagServerMappingTable;

			for (int i=0; i<serverIdList.size(); i++){
				c2.values.clear();
				c2.values.add(serverIdList.get(i));

				ResultSet rs = dbi.selectRecordSet(tableName, clauses, colNames);
				// An empty result means this server is not mapped yet. A server that already has
				// the tag gets no second row.
				if (!rs.next()){
					// each server gets its own row list so all rows can be inserted in one batch
					colData = new ArrayList<String>();
					colData.add(new Integer(tagId).toString());	
					colData.add(serverIdList.get(i));
					m_logger.debug(TagManipulation.class, "New Tag to be added for " + serverIdList.get(i));
					allData.add(colData);									
				}
				dbi.cleanup(rs);
			}

			// When every server was already mapped, no insert statement runs.
			if (allData.size() > 0) {
				dbi.insertBatchRecordSet(tableName, allData, setCols);
			}
		} catch (SQLException e) {
			m_logger.error(TagManipulation.class, AnalyticsInternationalization.displayValue("CTGCP0037E"), e);
			throw new TADfDCApiException("CTGCP0037E", AnalyticsInternationalization.displayValue("CTGCP0037E"), e);
		} catch (TADfDCDBException e) {   
			m_logger.error(TagManipulation.class, AnalyticsInternationalization.displayValue("CTGCP0037E"), e);
			if (e.getErrorCode() != null && e.getErrorCode().equals("CTGCP0171E")) {            
				throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e);
			} 
			throw new TADfDCApiException("CTGCP0037E", AnalyticsInternationalization.displayValue("CTGCP0037E"), e);			
		} finally {
			// Runs on success and on both rethrow paths.
			dbi.closeConnection();
		}

		m_logger.debug(TagManipulation.class, "__END addServerTag()__");
	}

	// Removes the tag from the given servers, then adds it to all of them in one batch
	public void addServerTagClean(ArrayList<String> serverIdList, Tag tag) throws TADfDCApiException{
		// Any TADfDCApiException from the delete is logged as a warning, and the insert still
		// runs. That covers getTagId finding nothing, which makes deleteServerTag throw. Because
		// the delete opens and closes its own connection, it must come before getConnection below.
		m_logger.debug(TagManipulation.class, "__BEGIN addServerTag()__");
		
		try {
			deleteServerTag(serverIdList, tag);
		} catch (TADfDCApiException e) {
			// a tag that does not exist yet is a valid case
			m_logger.warn(TagManipulation.class, e.getMessage(), e);
		}
		
		ArrayList<String> colData = new ArrayList<String>();
		ArrayList<ArrayList<String>> allData = new ArrayList<ArrayList<String>>();
		ArrayList<String> setCols = new ArrayList<String>();
		Clause c1 = new Clause();
		Clause c2 = new Clause();
		c1.values = new ArrayList<String>();
		c2.values = new ArrayList<String>();

		try {			
			// A fresh connection is needed here because deleteServerTag closed its own in its
			// finally block.
			dbi.getConnection();

			int tagId = getTagId(tag);

			if (tagId <= 0)
				tagId = insertNewTag(tag);

			String tableName = tagServerMappingTable;

			setCols.clear();
			setCols.add(tagIdCol);
			setCols.add(serverIdCol);

			tableName = tagServerMappingTable;

			// No existence check is made, because the delete above has already removed any
			// existing mapping for these servers.
			for (int i=0; i<serverIdList.size(); i++){
				c2.values.clear();
				c2.values.add(serverIdList.get(i));
				colData = new ArrayList<String>();
				colData.add(new Integer(tagId).toString());	
				colData.add(serverIdList.get(i));
				m_logger.debug(TagManipulation.class, "New Tag to be added for " + serverIdList.get(i));
				allData.add(colData);									
			}

			// An empty list skips the batch insert. deleteServerTag also returns early on an empty
			// list.
			if (serverIdList.size() > 0) {
				dbi.insertBatchRecordSet(tableName, allData, setCols);
			}
		}			
		catch (TADfDCDBException e) {   
			m_logger.error(TagManipulation.class, AnalyticsInternationalization.displayValue("CTGCP0037E"));
			if (e.getErrorCode() != null && e.getErrorCode().equals("CTGCP0171E")) {            
				throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e);
			} 
			throw new TADfDCApiException("CTGCP0037E", AnalyticsInternationalization.displayValue("CTGCP0037E"), e);			
		} finally {
			dbi.closeConnection();
		}

		m_logger.debug(TagManipulation.class, "__END addServerTag()__");	
	}
	
	/**
	 * Removes every mapping row for the tag, whichever servers they belong to. The tag row itself
	 * stays in ANL_SERVER_TAGS.
	 */
	public void deleteAllServerTags(Tag tag) throws TADfDCApiException{
		m_logger.debug(TagManipulation.class, "__BEGIN deleteServerTag()__");

		int count = 0;

		try {
			dbi.getConnection();
			int tagId = getTagId(tag);

			// An unknown tag is logged and the method returns without throwing. The finally block
			// still closes the connection.
			if (tagId <= 0){
				m_logger.error(TagManipulation.class, "Invalid Tag " + tag.getTagType() + "-" + tag.getTagValue());	
				m_logger.debug(TagManipulation.class, "Error : deleteServerTag() : Invalid Tag " + tag.getTagType() + "-" + tag.getTagValue());
				return;
			}

			String tableName = tagServerMappingTable;
			Clause c1 = new Clause();

			c1.field = tagIdCol;
			c1.values = new ArrayList<String>();
			c1.values.add(new Integer(tagId).toString());			

			ArrayList<Clause> clauses = new ArrayList<Clause>();
			clauses.add(c1);		

			// Only the tag key is filtered on, so the count logged below is whatever
			// deleteRecordSet reports for all of that tag's mappings.
			count = dbi.deleteRecordSet(tableName, clauses);
			m_logger.debug(TagManipulation.class, "General: deleteAllServerTags : Number of servers stripped of tag " + tag.getTagType() + "-" + tag.getTagValue() + " = " + count);
		} catch (TADfDCDBException e) {    
			m_logger.error(TagManipulation.class, AnalyticsInternationalization.displayValue("CTGCP0038E"), e);
			if (e.getErrorCode() != null && e.getErrorCode().equals("CTGCP0171E")) {              
				throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e);
			} 
			throw new TADfDCApiException("CTGCP0038E", AnalyticsInternationalization.displayValue("CTGCP0038E"), e);			
		} finally {
			dbi.closeConnection();
		}

		m_logger.debug(TagManipulation.class, "__END deleteAllServerTags()__");
	}
	
	/**
	 * Wraps the single server in a list so that both forms share the same delete path.
	 */
	public void deleteServerTag(String serverId, Tag tag) throws TADfDCApiException{
		ArrayList<String> serverIdList = new ArrayList<String>();
		serverIdList.add(serverId);		
		deleteServerTag(serverIdList, tag);
	}

	/**
	 * Deletes the tag's mapping rows for the listed servers with a single deleteRecordSet call.
	 * Unlike deleteAllServerTags, an unknown tag causes an exception here.
	 */
	public void deleteServerTag(ArrayList<String> serverIdList, Tag tag) throws TADfDCApiException{
		m_logger.debug(TagManipulation.class, "__BEGIN deleteServerTag()__");
		
		// An empty list returns before any connection is opened.
		if (serverIdList.size() < 1){
			m_logger.debug(TagManipulation.class, " No servers to delete tags ");
			m_logger.debug(TagManipulation.class, "__ END deleteServerTag()__");
			return;
		}
		int count = 0;
		
		ArrayList<Clause> clauses = new ArrayList<Clause>();		
		Clause c1 = new Clause();
		Clause c2 = new Clause();
		c1.values = new ArrayList<String>();
		c2.values = new ArrayList<String>();
		
		try {
			dbi.getConnection();
			int tagId = getTagId(tag);
			
			// getTagId signals a missing tag with exactly -1. This exception is not a
			// TADfDCDBException, so it leaves the method directly after finally closes the
			// connection.
			if (tagId == -1){
				m_logger.error(TagManipulation.class, AnalyticsInternationalization.displayValue("CTGCP0038E"));
				throw new TADfDCApiException("CTGCP0038E", AnalyticsInternationalization.displayValue("CTGCP0038E"));
			}			
			
			String tableName = tagServerMappingTable;
			c1.field = tagIdCol;
			c1.values.clear();
			c1.values.add(new Integer(tagId).toString());			

			c2.field = serverIdCol;

			clauses.clear();
			clauses.add(c1);
			clauses.add(c2);

			// c2 gathers every server id in one clause, so the whole list goes to one delete
			// instead of one statement per server.
			for (int i=0; i<serverIdList.size(); i++){
				c2.values.add(serverIdList.get(i));
			}

			count = dbi.deleteRecordSet(tableName, clauses);
			m_logger.debug(TagManipulation.class, "General: deleteServerTag : Number of servers stripped of tag " + tag.getTagType() + "-" + tag.getTagValue() + " = " + count);
		} catch (TADfDCDBException e) {    
			m_logger.error(TagManipulation.class, AnalyticsInternationalization.displayValue("CTGCP0038E"), e);
			if (e.getErrorCode() != null && e.getErrorCode().equals("CTGCP0171E")) {              
				throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e);
			} 
			throw new TADfDCApiException("CTGCP0038E", AnalyticsInternationalization.displayValue("CTGCP0038E"), e);			
		} finally {
			dbi.closeConnection();
		}

		m_logger.debug(TagManipulation.class, "__END deleteServerTag()__");
	}

	/**
	 * Resolves each tag to its key and then returns the distinct servers mapped to those keys.
	 * Servers from SourceView come first, followed by servers from TargetView that do not also
	 * appear in the source list.
	 */
	public ArrayList<Inventory> listServersForTag(ArrayList<Tag> tags) throws TADfDCApiException {
		m_logger.debug(TagManipulation.class, "__BEGIN listServersForTag__");
		ArrayList<Inventory> serverList = new ArrayList<Inventory>();
		ArrayList<Inventory> sourceServerList = new ArrayList<Inventory>();
		ArrayList<Inventory> targetServerList = new ArrayList<Inventory>();
		ArrayList<Integer> tagIdList = new ArrayList<Integer>();
		ArrayList<String> tableNameList = new ArrayList<String>();
		ArrayList<String> colNames = new ArrayList<String>();
		ArrayList<Clause> clauses = new ArrayList<Clause>();
		Clause c1 = new Clause();
		Clause c2 = new Clause();

		// 1. Get the set of all tagIds matching these set of tags
		// 2. Get the set of all servers with these tags				

		int tagId;

		try {
			dbi.getConnection();

			colNames.add(tagIdCol);

			c1.field = tagTypeCol;
			c2.field = tagValueCol;
			c1.values = new ArrayList<String>();
			c2.values = new ArrayList<String>();

			clauses.add(c1);
			clauses.add(c2);

			String tableName = tagTable;

			// c1 and c2 are reused for each tag, with only their values swapped. Each lookup
			// expects one row for the type and name pair.
			for (int i=0; i<tags.size(); i++){
				c1.values.clear();
				c2.values.clear();

				c1.values.add(quote(tags.get(i).getTagType()));
				c2.values.add(quote(tags.get(i).getTagValue()));					

				ResultSet rs = dbi.selectRecordSet(tableName, clauses, colNames);
				if (rs.next()){
					tagId = rs.getInt(tagIdCol);
					tagIdList.add(new Integer(tagId));
					dbi.cleanup(rs);
				}
				else{
					// If any tag is unknown, the whole call returns an empty list instead of
					// throwing, even when other tags exist. The connection is closed here because
					// the normal close further down is skipped.
					m_logger.error(TagManipulation.class, "Invalid tag " + tags.get(i).getTagType() + "-" + tags.get(i).getTagValue());
					m_logger.debug(TagManipulation.class, "Error : listServersforTag: Invalid tag " + tags.get(i).getTagType() + " " + tags.get(i).getTagValue());
					dbi.closeConnection();
					m_logger.debug(TagManipulation.class, "__END listServerforTags__");
					return serverList;
				}						
			}	

			// The second phase selects distinct server id and host name from the mapping table
			// together with SourceView.
			tableNameList.add(tagServerMappingTable);
			tableNameList.add(sourceView);
			colNames.clear();
			clauses.clear();
			colNames.add("SourceView." + serverIdCol);
			colNames.add("SourceView." + hostNameCol);
			
			c1.field = tagServerMappingTable + "." + tagIdCol;
			c1.values.clear();		
			// All resolved tag keys go into one clause, so a server matches when it is mapped to
			// any of the tags.
			for (int i=0; i<tagIdList.size(); i++){
				c1.values.add(tagIdList.get(i).toString());
			}
			// The value is a column name rather than a quote-wrapped literal, so this clause
			// compares SourceView's server id with the mapping table's server id.
			c2.field = sourceView + "." + serverIdCol;
			c2.values.clear();
			c2.values.add(tagServerMappingTable + "." + serverIdCol);
			clauses.add(c1);
			clauses.add(c2);
			
			ResultSet rs = dbi.selectDistinctRecordSet(tableNameList, clauses, colNames);			
			while (rs.next()){
				int serverId = rs.getInt(1);
				String serverName = rs.getString(2);				
				Inventory server = new Inventory(serverId, serverName);
				sourceServerList.add(server);
			}
			dbi.cleanup(rs);
			
			// The same query is rebuilt against TargetView, reusing the same lists and clause
			// objects.
			tableNameList.clear();
			tableNameList.add(tagServerMappingTable);
			tableNameList.add(targetView);
			colNames.clear();
			clauses.clear();
			colNames.add(targetView + "." + serverIdCol);
			colNames.add(targetView + "." + hostNameCol);
			
			c1.field = tagServerMappingTable + "." + tagIdCol;
			c1.values.clear();		
			for (int i=0; i<tagIdList.size(); i++){
				c1.values.add(tagIdList.get(i).toString());
			}
			c2.field = targetView + "." + serverIdCol;
			c2.values.clear();
			c2.values.add(tagServerMappingTable + "." + serverIdCol);

			clauses.add(c1);
			clauses.add(c2);
						
			rs = dbi.selectDistinctRecordSet(tableNameList, clauses, colNames);			
			while (rs.next()){
				int serverId = rs.getInt(1);
				String serverName = rs.getString(2);
				Inventory server = new Inventory(serverId, serverName);
				targetServerList.add(server);
			}
			dbi.cleanup(rs);

			// drop target servers that are already in the source list
			for (int i=0; i<sourceServerList.size(); i++){
				// For each source server, the first target entry with the same number is removed.
				// For example, source {5,7} and target {7,9} leave target {9}, and the result
				// becomes {5,7,9}.
				boolean found = false;
				for (int j=0; j<targetServerList.size() && !found; j++){
					if (targetServerList.get(j).getNumber() == sourceServerList.get(i).getNumber()){
						found = true;
						targetServerList.remove(j);
					}
				}
			}

			serverList.addAll(sourceServerList);
			serverList.addAll(targetServerList);

		} catch (SQLException e) {
			m_logger.error(TagManipulation.class, AnalyticsInternationalization.displayValue("CTGCP0070E"), e);	
			throw new TADfDCApiException("CTGCP0070E", AnalyticsInternationalization.displayValue("CTGCP0070E"), e);
		}  catch (TADfDCDBException e) {	
			m_logger.error(TagManipulation.class, AnalyticsInternationalization.displayValue("CTGCP0070E"), e);
			if (e.getErrorCode() != null && e.getErrorCode().equals("CTGCP0171E")) {
				throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e);
			} 
			throw new TADfDCApiException("CTGCP0070E", AnalyticsInternationalization.displayValue("CTGCP0070E"), e);			
		}
		// On the normal path the connection is closed here after the result lists are built.
		dbi.closeConnection();
		m_logger.debug(TagManipulation.class, "__END listServerForTags__");
		return serverList;
	}

	/**
	 * Returns the ids of servers mapped to a single tag. It returns null when the tag does not
	 * exist, and an empty list when the tag exists but has no servers.
	 */
	public ArrayList<Long> getServersForTag(Tag tag) throws TADfDCApiException {
		m_logger.debug(TagManipulation.class, "__BEGIN getServersForTag__");
		ArrayList<Long> serverList = new ArrayList<Long>();

		ArrayList<Integer> tagIdList = new ArrayList<Integer>();
		ArrayList<String> colNames = new ArrayList<String>();
		ArrayList<Clause> clauses = new ArrayList<Clause>();

		Map<String, Object> data = new HashMap<String, Object>();
		String[] params = new String[] {"(" + tag.getTagType() + "-" + tag.getTagValue()};
		data.put("messageParams", params);

		try {
			dbi.getConnection();

			String tableName = tagTable;

			colNames.add(tagIdCol);

			Clause c1 = new Clause();
			Clause c2 = new Clause();

			c1.field = tagTypeCol;
			c2.field = tagValueCol;
			c1.values = new ArrayList<String>();
			c2.values = new ArrayList<String>();

			c1.values.add(quote(tag.getTagType()));
			c2.values.add(quote(tag.getTagValue()));

			clauses.add(c1);
			clauses.add(c2);

			ResultSet rs = dbi.selectRecordSet(tableName, clauses, colNames);
			if (rs.next()){
				tagIdList.add(new Integer(rs.getInt(tagIdCol)));
				dbi.cleanup(rs);
			}
			else{
				// Callers have to check for null here, because this path differs from the empty
				// list returned when there are no mapped servers.
				m_logger.error(TagManipulation.class, "Invalid tag " + tag.getTagType() + "-" + tag.getTagValue());
				m_logger.debug(TagManipulation.class, "Error : listServersforTag: Invalid tag " + tag.getTagType() + " " + tag.getTagValue());
				dbi.closeConnection();
				m_logger.debug(TagManipulation.class, "__END getServersForTag__");
				return null;
			}			

			colNames.clear();
			colNames.add(serverIdCol);

			clauses.clear();			

			// c1 is reused with the resolved key. tagIdList holds at most one entry in this
			// method.
			c1.field = tagIdCol;
			c1.values.clear();		
			for (int i=0; i<tagIdList.size(); i++){
				c1.values.add(tagIdList.get(i).toString());
			}
			clauses.add(c1);

			// The mapping table is read on its own, with no join, and only distinct
			// PHYSICAL_SERVER_PK values are taken.
			rs = dbi.selectDistinctRecordSet(tagServerMappingTable, clauses, colNames);	
			while (rs.next()){
				serverList.add(rs.getLong(1));
			}
			dbi.cleanup(rs);

		} catch (SQLException e) {
			m_logger.error(TagManipulation.class, AnalyticsInternationalization.displayValue("CTGCP0070E"), e);	
			throw new TADfDCApiException("CTGCP0070E", AnalyticsInternationalization.displayValue("CTGCP0070E"), e);
		}  catch (TADfDCDBException e) {	
			m_logger.error(TagManipulation.class, AnalyticsInternationalization.displayValue("CTGCP0070E"), e);
			if (e.getErrorCode() != null && e.getErrorCode().equals("CTGCP0171E")) {
				throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e);
			} 
			throw new TADfDCApiException("CTGCP0070E", AnalyticsInternationalization.displayValue("CTGCP0070E"), e);			
		}

		dbi.closeConnection();
		m_logger.debug(TagManipulation.class, "__END getServersForTag__");
		return serverList;
	} 

	/**
	 * Returns each distinct TAG_TYPE found in the tag table, in the order the result set gives
	 * them.
	 */
	public ArrayList<String> listTagTypes() throws TADfDCApiException{
		m_logger.debug(TagManipulation.class, "__BEGIN listTagTypes__");
		ArrayList<String> list = new ArrayList<String>();
		ArrayList<String> colNames = new ArrayList<String>();
		try {
			dbi.getConnection();
			String tableName = tagTable;
			colNames.add(tagTypeCol);
			// Passing null clauses means the select has no filter, so every tag row is considered.
			ResultSet rs = dbi.selectDistinctRecordSet(tableName, null, colNames);	

			while (rs.next()){
				list.add(rs.getString(1));
			}
			dbi.cleanup(rs);
		} catch (SQLException e) {
			m_logger.error(TagHandler.class, AnalyticsInternationalization.displayValue("CTGCP0131E"), e);	
			throw new TADfDCApiException("CTGCP0131E", AnalyticsInternationalization.displayValue("CTGCP0131E"), e);
		}  catch (TADfDCDBException e) {	
			m_logger.error(TagHandler.class, AnalyticsInternationalization.displayValue("CTGCP0131E"), e);	
			if (e.getErrorCode() != null && e.getErrorCode().equals("CTGCP0171E")) {				
				throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e);
			} 
			throw new TADfDCApiException("CTGCP0131E", AnalyticsInternationalization.displayValue("CTGCP0131E"), e);
		}
		dbi.closeConnection();
		m_logger.debug(TagManipulation.class, "__END listTagTypes__");
		return list;
	}

	/**
	 * Returns the distinct TAG_NAME values stored under the given type. An unknown type gives an
	 * empty list.
	 */
	public ArrayList<String> listTagValuesForTagType(String tagType) throws TADfDCApiException{
		m_logger.debug(TagManipulation.class, "__BEGIN listTagValuesForTagType__");

		ArrayList<String> list = new ArrayList<String>();
		ArrayList<Clause> clauses = new ArrayList<Clause>();
		Clause c1 = new Clause();
		ArrayList<String> colNames = new ArrayList<String>();

		Map<String, Object> data = new HashMap<String, Object>();
		String[] params = new String[]{tagType};
		data.put("messageParams", params);

		try {			
			dbi.getConnection();
			String tableName = tagTable;

			colNames.add(tagValueCol);

			c1.field = tagTypeCol;
			c1.values = new ArrayList<String>();			
			c1.values.add(quote(tagType));
			clauses.add(c1);

			ResultSet rs = dbi.selectDistinctRecordSet(tableName, clauses, colNames);	
			while (rs.next()){
				list.add(rs.getString(tagValueCol));
			}

			dbi.cleanup(rs);
		} catch (SQLException e) {
			m_logger.error(TagManipulation.class, AnalyticsInternationalization.displayValue("CTGCP0071E", params), e);	
			throw new TADfDCApiException("CTGCP0071E", AnalyticsInternationalization.displayValue("CTGCP0071E", params), e, data);
		}  catch (TADfDCDBException e) {	
			m_logger.error(TagManipulation.class, AnalyticsInternationalization.displayValue("CTGCP0071E", params), e);	
			if (e.getErrorCode() != null && e.getErrorCode().equals("CTGCP0171E")) {				
				throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e);
			} 
			throw new TADfDCApiException("CTGCP0071E", AnalyticsInternationalization.displayValue("CTGCP0071E", params), e, data);
		}
		dbi.closeConnection();	
		m_logger.debug(TagManipulation.class, "__END listTagValuesForTagType__");
		return list;
	}
	
	/**
	 * Joins the mapping and tag tables to collect the tags of one server, grouped by tag type. A
	 * server with no tags gets an empty map.
	 */
	public Map<String, List<String>> getTagsForServer(Long serverKey) throws TADfDCApiException {
		m_logger.debug(TagManipulation.class, "__BEGIN getTagValue__");
		
		Map<String, List<String>> returnMap = new HashMap<String, List<String>>();
		ArrayList<GenericClause> clauses = new ArrayList<GenericClause>();
		Map<String, String> colNames = new HashMap<String, String>();
		Map<String, String> tables = new HashMap<String, String>();
		GenericClause c1 = new GenericClause();
		GenericClause c2 = new GenericClause();

		try {			
			dbi.getConnection();
			
			// join the tag map and tag tables on the tag key, filtered by server
			tables.put("ANL_SERVER_TAG_MAP", "stm");
			tables.put("ANL_SERVER_TAGS", "st");
			
			colNames.put("stm.PHYSICAL_SERVER_PK",  "PHYSICAL_SERVER_PK");
			colNames.put("st.TAG_TYPE",  "TAG_TYPE");
			colNames.put("st.TAG_NAME",  "TAG_NAME");
			
			// This clause compares two aliased columns and acts as the join between the map table
			// (stm) and the tag table (st).
			c2.field = "st.server_tags_pk";
			c2.values = new ArrayList<String>();
			c2.values.add("stm.server_tags_pk");
			
			c1.field = "stm.PHYSICAL_SERVER_PK";
			c1.values = new ArrayList<String>();
			
			// The server key goes in unquoted as a numeric literal.
			c1.values .add(String.valueOf(serverKey));		

			c1.operator = "=";
			c2.operator = "=";

			clauses.add(c1);
			clauses.add(c2);

			ResultSet rs = dbi.selectJoinRecordSet(tables, clauses, colNames);			
			// Values are appended per type in result order. For example, rows (Environment, Prod),
			// (Function, Web), (Environment, Test) become {Environment=[Prod, Test],
			// Function=[Web]}.
			while (rs.next()){
				String tagType = rs.getString("TAG_TYPE");
				List<String> valueList = null;
				if (returnMap.containsKey(tagType)) {
					valueList = returnMap.get(tagType);
				}
				else {
					valueList = new ArrayList<String>();
				}
				valueList.add(rs.getString("TAG_NAME"));
				returnMap.put(tagType, valueList);
			}

			dbi.cleanup(rs);
		} catch (SQLException e) {
			m_logger.error(TagManipulation.class, AnalyticsInternationalization.displayValue("CTGCP0130E"), e);	
			throw new TADfDCApiException("CTGCP0130E", AnalyticsInternationalization.displayValue("CTGCP0130E"), e);
		}  catch (TADfDCDBException e) {	
			m_logger.error(TagManipulation.class, AnalyticsInternationalization.displayValue("CTGCP0130E"), e);	
			if (e.getErrorCode() != null && e.getErrorCode().equals("CTGCP0171E")) {				
				throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e);
			} 
			throw new TADfDCApiException("CTGCP0130E", AnalyticsInternationalization.displayValue("CTGCP0130E"), e);
		}
		dbi.closeConnection();	
		m_logger.debug(TagManipulation.class, "__END getTagValue__");		
		return returnMap;
	}

	/**
	 * Wraps the value as a SQL string literal and doubles any embedded single quotes, so O'Brien
	 * becomes 'O''Brien'. A null value becomes 'null', because String.valueOf turns null into that
	 * text.
	 */
	private static String quote(String value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * Only constructs the class, which tests that DBInteraction can be created from the current
	 * configuration.
	 */
	public static void main(String[] args) throws Exception{
		new TagManipulation();
	}
}
