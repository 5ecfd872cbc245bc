/*
 * Stores tags as rows of ANL_SERVER_TAGS and links them to server or virtual machine keys through
 * a mapping table, all through one IDMAccess held in a static field. Writes and commits pass this
 * handler as the connection scope, and the inner mapping class passes its enclosing handler, so
 * tag inserts and mapping changes share that scope. The main path is handleTags: it resolves each
 * tag to a key (looking it up, or inserting it when absent), compares those keys with the mappings
 * already stored, deletes the stale ones, inserts the new ones and commits once. The read methods
 * turn rows back into Tag objects, splitting the comma-joined options text that insertTag writes.
 */
package com.ibm.sunset.dmstore.api;

import com.ibm.sunset.analytics.server.tags.Tag;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.sunset.dmstore.dmaccess.DMAccessImpl;
import com.ibm.sunset.dmstore.dmaccess.DMResultSet;
import com.ibm.sunset.dmstore.dmaccess.IDMAccess;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.TADfDCDBException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TagHandler {

	/**
	 * Shared by every instance and by the inner mapping class, which logs under its own class
	 * name.
	 */
	private static TADfDCLogger m_logger = (TADfDCLogger) DMStore.getLogger();

	/**
	 * Alias given to the COUNT(*) column in checkIfTagExist, though that method reads the count by
	 * position.
	 */
	private static final String COLUMN_COUNT = "TOTAL";

	/**
	 * Static, so each new TagHandler reassigns it in init and every instance uses whatever
	 * instance was fetched last.
	 */
	protected static IDMAccess m_dmAccess = null;
	
	/**
	 * Runs init so that m_dmAccess is set before any query method builds SQL with getSchema().
	 */
	public TagHandler() throws TADfDCApiException {
		init();
	}

	/**
	 * initialize member variables
	 * 
	 */
	protected void init() throws TADfDCApiException {
		// Both checked failures of getInstance are rewrapped with the same error code, message,
		// cause and data, so callers only need to handle TADfDCApiException.
		try {
			m_dmAccess = DMAccessImpl.getInstance();
		} catch (TADfDCConfigurationException e) {
			throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e, e.getData());
		} catch (TADfDCDBException e) {
			throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e, e.getData());
		}
	}
	
	/**
	 * Inserts one tag row, reads its SERVER_TAGS_PK back by type and name, then commits; returns
	 * -1 when the read-back finds no row. A null tag is rejected before any database access.
	 */
	public int insertTag(Tag tag) throws TADfDCApiException {
		if(tag == null) {
			m_logger.error(TagHandler.class, "Cannot save null tag.");
			throw new TADfDCApiException("CTGCP0036E", AnalyticsInternationalization.displayValue("CTGCP0036E"));
		}
		
		// Carries the upper-cased type and the tag value as message parameters for the CTGCP0201E
		// failure path below.
		Map<String, Object> data = new HashMap<String, Object>();
	    String[] params = {tag.getTagType().toUpperCase(), tag.getTagValue()};
	    data.put("messageParams", params);
	    
	    StringBuilder insertQuery = new StringBuilder("");
		// The column order here must match the order values are added to updateValues, because
		// they are bound by position.
		insertQuery = insertQuery.append("INSERT INTO "+ m_dmAccess.getSchema() +"."+ "ANL_SERVER_TAGS" 
				+ "(" + "TAG_TYPE" + "," + "TAG_NAME"
				+ "," + "TAG_CATEGORY" +	"," + "TAG_OPTIONS" 		
				+ ") VALUES ( " );

		StringBuffer  values = new StringBuffer();
		ArrayList<String > updateValues = new ArrayList<String>();
		
		updateValues.add(tag.getTagType().toUpperCase());
		updateValues.add(tag.getTagValue());
		
		// Without a category the text null is bound in its place.
		if(tag.getTagCategory() != null) {
			updateValues.add(tag.getTagCategory().toString());
		} else {
			updateValues.add("null");
		}
		
		// A non-empty options array is stored as one comma-joined string, e.g. {"a","b"} becomes
		// "a,b"; getAllTags splits it on commas again. A null array binds the text null and an
		// empty array binds an empty string.
		if(tag.getTagOptions() != null && tag.getTagOptions().length > 0) {
			String[] options = tag.getTagOptions();
			values.append("'");
			StringBuilder joinedOptions = new StringBuilder();
			for(int i=0; i<options.length; i++) {
				if(i > 0) {
					joinedOptions.append(",");
				}
				joinedOptions.append(options[i]);
			}
			updateValues.add(joinedOptions.toString());
			

		} else if(tag.getTagOptions() == null) { 
			updateValues.add("null");
		}  else {
			updateValues.add("");
		}
		
		// One placeholder per bound value; every branch above adds exactly one category and one
		// options entry, so four values give "?,?,?,?".
		String questiomList = "";
		if(updateValues.size() > 0)
			questiomList = "?";
		for(int i=1; i< updateValues.size(); i++) {
			questiomList += ",?";
		}
		insertQuery.append(questiomList);
		insertQuery.append(")");
		
		int tagKey = -1;
		
		String[] updateVal =  updateValues.toArray(new String[updateValues.size()]);

		// Each occurrence of the LYNX_COMMA token becomes a literal comma. This runs after the
		// options were joined, so it also applies inside the joined options text.
		for (int i = 0; i < updateValues.size(); i++) {
			updateVal[i] = updateVal[i].replaceAll("LYNX_COMMA", ",");
		}
		
		try {
			// The insert, the key lookup and the commit all use this handler as scope, and the
			// commit comes only after the lookup has run.
			m_dmAccess.executeUpdate(insertQuery, updateVal, null, this);
			
			String query = "SELECT SERVER_TAGS_PK FROM ANL_SERVER_TAGS WHERE TAG_TYPE =? AND TAG_NAME =?";
			ArrayList<String> clauseValues = new ArrayList<String>();
			clauseValues.add(tag.getTagType().toUpperCase());
			clauseValues.add(tag.getTagValue());
			
			tagKey = getPrimaryKeyValueForTable(query, clauseValues);
		
			m_dmAccess.commit(this);
		} catch (TADfDCDBException e) {
			if (m_dmAccess != null) {
				try {
					m_dmAccess.rollBack(this);
				} catch (TADfDCDBException tde) {
					m_logger.error(TagHandler.class, AnalyticsInternationalization.displayValue("CTGCP0187E") , tde);

				}
			}
			m_logger.error(TagHandler.class, AnalyticsInternationalization.displayValue("CTGCP0201E", params), e);
			if (e.getErrorCode() != null && e.getErrorCode().equals("CTGCP0171E"))
				throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e);
			throw new TADfDCApiException("CTGCP0201E", AnalyticsInternationalization.displayValue("CTGCP0201E", params), e, data);
		}  finally {
			// Runs on success and failure alike, releasing the connection held for this scope.
			if(m_dmAccess != null) {
				m_dmAccess.detachConnection(this);
			}
		}
		
		return tagKey; 
		
	}
	
	/**
	 * A null or empty list does nothing. Each tag goes through insertTag, which commits on its
	 * own, so a failure part way leaves the earlier tags stored.
	 */
	public void insertTags(List<Tag> tags) throws TADfDCApiException {
		if(tags == null || tags.size() == 0) {
			return;
		} else {
			Iterator<Tag> iterator = tags.iterator();
			while(iterator.hasNext()) {
				Tag tag = iterator.next();
				insertTag(tag);
			}
		}
	}
	
	/**
	 * Returns one Tag per row in the order the database returns them, with no de-duplication; an
	 * empty table gives an empty list.
	 */
	public List<Tag> getAllTags() throws TADfDCApiException {
		StringBuffer tagQuery = new StringBuffer();
		
		List<Tag> tagList = new ArrayList<Tag>();
		
		tagQuery.append("SELECT * ")
				.append(" FROM ")
				.append(m_dmAccess.getSchema())
				.append(".")
				.append("ANL_SERVER_TAGS");
		
		DMResultSet rs = null;
		try {
			
			m_logger.debug(TagHandler.class, "Executing query :: " + tagQuery.toString());
			rs = m_dmAccess.executeQueryGetResultSet(tagQuery.toString());
			
			if (rs != null && rs.getResultSet() != null) {
				ResultSet dbRs = rs.getResultSet();
				while (dbRs.next()){
					
					String tagType = dbRs.getString("TAG_TYPE");
					String tagName = dbRs.getString("TAG_NAME");
					
					String tagCategory = 
							dbRs.getString("TAG_CATEGORY");
					IDMStore.TagCategory category = null;
					// Enum valueOf throws for a null argument and for a name that is not a
					// constant; both are swallowed and the tag keeps a null category.
					try {
						category = IDMStore.TagCategory.valueOf(tagCategory);
					} catch(Exception ie) {
						// as the category in db could be empty, just ignore
					}
					
					String strTagOptions = 
							dbRs.getString("TAG_OPTIONS");
					String[] options = null;
					// Null or blank options give a null array; otherwise the text is split on
					// commas, e.g. "a,b" gives {"a","b"}, and split drops trailing empty pieces.
					if(strTagOptions != null && !strTagOptions.trim().equalsIgnoreCase("")) {
						options = strTagOptions.split(",");
					}
					
					// The Tag constructor takes the name first and the type second, the reverse of
					// the column order used by the insert.
					Tag tag = new Tag(tagName, tagType, category, options);
					
					tagList.add(tag);
				}
			}			
		} catch (SQLException e) {
			m_logger.error(TagHandler.class, AnalyticsInternationalization.displayValue("CTGCP0132E"), e);
			throw new TADfDCApiException("CTGCP0132E", AnalyticsInternationalization.displayValue("CTGCP0132E"), e);
		} catch (TADfDCDBException e) {
			m_logger.error(TagHandler.class, AnalyticsInternationalization.displayValue("CTGCP0132E"), e);
			if (e.getErrorCode() != null && e.getErrorCode().equals("CTGCP0171E"))
				throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e);
			throw new TADfDCApiException("CTGCP0132E", AnalyticsInternationalization.displayValue("CTGCP0132E"), e);
		} finally {
			if(rs != null) {
				rs.close();
			}
			if(m_dmAccess != null) {
				m_dmAccess.detachConnection(this);
			}
		}
		
		return tagList;
	}
	
	/**
	 * Returns one entry per tag type with a null name. DISTINCT runs over type, category and
	 * options together, so a type stored with several combinations yields several rows, and the
	 * map keeps whichever of them is read last.
	 */
	public Map<String, Tag> getAllTagMetaData() throws TADfDCApiException {
		StringBuffer tagQuery = new StringBuffer();
		
		Map<String, Tag> tagTypeMap = new HashMap<String, Tag>(); 
		
		tagQuery.append("SELECT DISTINCT ").append("TAG_TYPE")
			.append(",")
			.append("TAG_CATEGORY")
			.append(",")
			.append("TAG_OPTIONS")
			.append(" FROM ")
			.append(m_dmAccess.getSchema())
			.append(".")
			.append("ANL_SERVER_TAGS");
		
		DMResultSet rs = null;
		try {
			
			m_logger.debug(TagHandler.class, "Executing query :: " + tagQuery.toString());
			rs = m_dmAccess.executeQueryGetResultSet(tagQuery.toString());
			
			if (rs != null && rs.getResultSet() != null) {
				ResultSet dbRs = rs.getResultSet();
				while (dbRs.next()){
					
					String tagType = dbRs.getString("TAG_TYPE");
					
					String tagCategory = 
							dbRs.getString("TAG_CATEGORY");
					IDMStore.TagCategory category = null;
					try {
						category = IDMStore.TagCategory.valueOf(tagCategory);
					} catch(Exception ie) {
						// as the category in db could be empty, just ignore
					}
					
					String strTagOptions = 
							dbRs.getString("TAG_OPTIONS");
					String[] options = null;
					if(strTagOptions != null && !strTagOptions.trim().equalsIgnoreCase("")) {
						options = strTagOptions.split(",");
					}
					
					Tag tag = new Tag(null, tagType, category, options);
					
					// put replaces any earlier entry for the same type.
					tagTypeMap.put(tagType, tag);
				}
			}			
		} catch (SQLException e) {
			// Same error mapping as getAllTags, but with CTGCP0131E.
			m_logger.error(TagHandler.class, AnalyticsInternationalization.displayValue("CTGCP0131E"), e);
			throw new TADfDCApiException("CTGCP0131E", AnalyticsInternationalization.displayValue("CTGCP0131E"), e);
		} catch (TADfDCDBException e) {
			m_logger.error(TagHandler.class, AnalyticsInternationalization.displayValue("CTGCP0131E"), e);
			if (e.getErrorCode() != null && e.getErrorCode().equals("CTGCP0171E"))
				throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e);
			throw new TADfDCApiException("CTGCP0131E", AnalyticsInternationalization.displayValue("CTGCP0131E"), e);
		} finally {
			if(rs != null) {
				rs.close();
			}
		}
		
		return tagTypeMap;
	}
	
	/**
	 * Runs a parameterised query and returns the integer in the first column of the first row, or
	 * -1 when no row comes back. The connection for this scope is detached in its finally block,
	 * which in insertTag happens before the commit.
	 */
	private int getPrimaryKeyValueForTable(String query, ArrayList<String > clauseValues) throws TADfDCApiException {
		int pkValue = -1;
		
		DMResultSet rs = null;
		
 
		// Clause values get the same LYNX_COMMA replacement as insertTag applies to stored values,
		// so a lookup matches the text that was written.
		String[] clauses =  clauseValues.toArray(new String[clauseValues.size()]);
		for (int i = 0; i < clauseValues.size(); i++) {
			clauses[i] = clauses[i].replaceAll("LYNX_COMMA", ",");
		}
		
		try {
			
			m_logger.debug(TagHandler.class, "scope "+ this);
			m_logger.debug(TagHandler.class, "Executing query :: " + query);
			rs = m_dmAccess.executeQueryGetResultSet(query, clauses, this);
			
			// Only the first row is read, so when several rows match, the key of the first one
			// returned is used.
			if(rs != null && rs.getResultSet() != null && rs.getResultSet().next()) {  
				pkValue = rs.getResultSet().getInt(1);
			}  
		
		} catch (SQLException e) {
			m_logger.error(TagHandler.class, "Cannot get primary key value.", e);
			// SQL errors are wrapped with no specific error code; database-layer errors keep their
			// code, message and data.
			throw new TADfDCApiException(e);
		}  catch (TADfDCDBException tde) {
			m_logger.error(TagHandler.class, "Cannot get primary key value.", tde);
			throw new TADfDCApiException(tde.getErrorCode(), tde.getMessage(), tde, tde.getData());
		} finally {
			if(rs != null) {
				rs.close();
			}
			
			if(m_dmAccess != null) {
				m_dmAccess.detachConnection(this);
			}
		}
		
		return pkValue;
	}
	
	/**
	 * Builds the query from raw SQL fragments joined with AND, e.g. ("ID", "T", {"A=1","B=2"})
	 * gives "SELECT ID FROM <schema>.T WHERE A=1 AND B=2". Returns -1 when no row matches.
	 */
	private int getPrimaryKeyValueForTable(String primaryKey, String table, String[] clauses) throws TADfDCApiException {
		StringBuffer latestKeyQuery = new StringBuffer();
		
		latestKeyQuery.append("SELECT ")
					.append(primaryKey)
					.append(" FROM ")
					.append(m_dmAccess.getSchema())
					.append(".")
					.append(table);
		
		// With null or empty clauses there is no WHERE, and the first row of the whole table
		// supplies the key.
		if(clauses != null && clauses.length > 0) {
			boolean first = true;
			latestKeyQuery.append(" WHERE ");
			for(int i = 0; i < clauses.length; i++) {
				if(!first) {
					latestKeyQuery.append(" AND ");
				}
				latestKeyQuery.append(clauses[i]);
				first = false;
			}
		}
		
		int pkValue = -1;
		
		DMResultSet rs = null;
		
		try {
			
			m_logger.debug(TagHandler.class, "Executing query :: " + latestKeyQuery.toString());
			rs = m_dmAccess.executeQueryGetResultSet(latestKeyQuery.toString(), this);
			
			if(rs != null && rs.getResultSet() != null && rs.getResultSet().next()) {
				pkValue = rs.getResultSet().getInt(1);
			}  
		
		} catch (SQLException e) {
			m_logger.error(TagHandler.class, "Cannot get primary key value.", e);
			throw new TADfDCApiException(e);
		}  catch (TADfDCDBException tde) {
			m_logger.error(TagHandler.class, "Cannot get primary key value.", tde);
			throw new TADfDCApiException(tde.getErrorCode(), tde.getMessage(), tde, tde.getData());
		} finally {
			if(rs != null) {
				rs.close();
			}
		}
		
		return pkValue;
	}
	
	/**
	 * Counts tags whose type matches without regard to case and, when compareTagValue is set and
	 * the tag has a non-blank value, whose name also matches exactly; returns true for any count
	 * above zero. A blank value with compareTagValue set behaves as a type-only check.
	 */
	public boolean checkIfTagExist(Tag tag, boolean compareTagValue) throws TADfDCApiException {
		boolean result = false;
		String[] clauses = null;
		
		StringBuffer tagTypeQuery = new StringBuffer();
		tagTypeQuery.append("SELECT COUNT(*) as ")
						.append(COLUMN_COUNT)
						.append(" FROM ")
						.append(m_dmAccess.getSchema())
						.append(".")
						.append("ANL_SERVER_TAGS");
		tagTypeQuery.append(" WHERE ");
		
		tagTypeQuery.append("UCASE(")
							.append("TAG_TYPE")
							.append(" ) ")
							.append(" = ")
							.append("?");
				
		// The array size must equal the number of placeholders appended: one for the type alone,
		// two when the name is compared as well.
		if(compareTagValue) {
			if(tag.getTagValue() == null || tag.getTagValue().trim().equals("")) {
				clauses = new String[1];
			} else {
				clauses = new String[2];
				tagTypeQuery.append(" AND ");
				tagTypeQuery.append("TAG_NAME")
								.append(" = ")
								.append("?");
			}
		} else {
			clauses = new String[1];
		}
		
		m_logger.debug(TagHandler.class, "Tag type :" + tag.getTagType().toUpperCase());
		// Both sides are upper-cased (UCASE on the column, toUpperCase on the value), so a type of
		// "os" matches a stored "OS" or "Os".
		clauses[0] = tag.getTagType().toUpperCase();
		m_logger.debug(TagHandler.class, "clause length "+ clauses.length);
		
		if(clauses.length == 2) {
			m_logger.debug(TagHandler.class, "tag value : "+ tag.getTagValue());
			clauses[1] = tag.getTagValue();
		}
		
		int total = 0;
		
		DMResultSet rs = null;
		try {
			
			m_logger.debug(TagHandler.class, "Executing query :: " + tagTypeQuery.toString());
			
			rs = m_dmAccess.executeQueryGetResultSet(tagTypeQuery.toString(), clauses, this);
			
			if(rs != null && rs.getResultSet() != null && rs.getResultSet().next()) {
				// Column 1 is the COUNT(*) value; with no row, total stays 0 and the result is
				// false.
				total = rs.getResultSet().getInt(1);
			}  
		
		} catch (SQLException e) {
			m_logger.error(TagHandler.class, "Cannot check if Tag type exists : "+ tag.getTagType(), e);
			throw new TADfDCApiException(e);
		}  catch (TADfDCDBException e) {
			throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e, e.getData());
		} finally {
			// The connection is detached first and the result set closed after.
			if(m_dmAccess != null) {
				m_dmAccess.detachConnection(this);
			}
			if(rs != null) {
				rs.close();
			}
		}
		
		if(total > 0) {
			result = true;
		}
		
		return result;
	}

	/**
	 * Loads the per-type metadata and prints each type's fields to standard output.
	 */
	public static void main(String[] args) throws Exception {
		TagHandler t = new TagHandler();
		Map<String, Tag> tags = t.getAllTagMetaData();
		
		Iterator<String> iterator = tags.keySet().iterator();
		while(iterator.hasNext()) {
			String type = iterator.next();
			Tag tag = tags.get(type);
			System.out.println("### tag type : "+ tag.getTagType());
			System.out.println("### tag value : "+ tag.getTagValue());
			System.out.println("### tag category : "+ tag.getTagCategory());
			System.out.println("### tag options : "+ tag.getTagOptions()); 
 
		}
		
	}
	
	/**************************************************************************
	 * TagsMappingHandler class for handling tag mappings of servers and
	 * virtual machines
	 **************************************************************************/
	class TagsMappingHandler {
		/**
		 * Set once by the constructor; every statement in this class uses them as the table and
		 * key-column names.
		 */
		protected String m_mappingTable;
		protected String m_mappingTableTypeFK;
		
		/**
		 * objType 1 selects ANL_SERVER_TAG_MAP keyed by PHYSICAL_SERVER_PK, and 2 or 5 select
		 * ANL_VIRTUAL_MACHINE_TAG_MAP keyed by VIRTUAL_MACHINE_PK. Any other value fails with
		 * CTGCP0197E, with objType as the message parameter.
		 */
		public TagsMappingHandler(int objType) throws TADfDCApiException {
			Map<String, Object> data = new HashMap<String, Object>();
		    String[] params = {String.valueOf(objType)};
		    data.put("messageParams", params);
		    
			switch(objType) {
			case 1:
				m_mappingTable = "ANL_SERVER_TAG_MAP";
				m_mappingTableTypeFK = "PHYSICAL_SERVER_PK";
				break;
			case 2:
			case 5:
				m_mappingTable = "ANL_VIRTUAL_MACHINE_TAG_MAP";
				m_mappingTableTypeFK = "VIRTUAL_MACHINE_PK";
				break;
			default:
				throw new TADfDCApiException("CTGCP0197E", AnalyticsInternationalization.displayValue("CTGCP0197E", params), data);
			}
		}
		
		/**
		 * Issues one INSERT per tag key and returns the summed row counts. It does not commit;
		 * handleTags commits after it. A null or empty set returns 0 with no database access.
		 */
		public int insertServerTagsMapping(int serverKey, Set<Integer> tagKeySet) throws TADfDCApiException {
			int rows = 0;
			
			if(tagKeySet == null || tagKeySet.size() == 0)
				return rows;
			
			StringBuffer insertQuery = new StringBuffer();
			insertQuery.append("INSERT INTO ")
						.append(m_mappingTable)
						.append("(")
						.append(m_mappingTableTypeFK)
						.append(",")
						.append("SERVER_TAGS_PK")
						.append(")")
						.append(" VALUES ");

			try {
				Iterator<Integer> iterator = tagKeySet.iterator();
				while(iterator.hasNext()) {
					Integer tagKey = iterator.next();
					
					// Keys are written into the SQL text, e.g. serverKey 7 and tagKey 3 give "...
					// VALUES (7,3)".
					String queryToRun = insertQuery.toString() + "(" + serverKey 
							+ "," + tagKey + ")";
					
					rows += m_dmAccess.executeUpdate(queryToRun, TagHandler.this);
				}
				
				
			} catch (TADfDCDBException e) {
				m_logger.error(TagsMappingHandler.class, AnalyticsInternationalization.displayValue("CTGCP0037E"), e);
				if (e.getErrorCode() != null && e.getErrorCode().equals("CTGCP0171E"))
					throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e);
				throw new TADfDCApiException("CTGCP0037E", AnalyticsInternationalization.displayValue("CTGCP0037E"), e);
			}
			
			return rows;
		}
		
		/**
		 * Deletes the given tag keys for one server with a single IN list, e.g. serverKey 7 and
		 * {3,9} give "... = 7 AND SERVER_TAGS_PK IN (3,9)", with keys in set iteration order. The
		 * early return for an empty set also keeps the statement from being built with an empty
		 * list. It does not commit.
		 */
		public int removeServerTagsMapping(int serverKey, Set<Integer> tagKeySet) throws TADfDCApiException {
			int rows = 0;
			
			if(tagKeySet == null || tagKeySet.size() == 0)
				return rows;
			
			boolean first = true;
			
			StringBuffer deleteQuery = new StringBuffer();
			StringBuffer tagIdList = new StringBuffer();
			tagIdList.append("(");
			deleteQuery.append("DELETE FROM ")
						.append(m_mappingTable)
						.append(" WHERE ")
						.append(m_mappingTableTypeFK)
						.append(" = ")
						.append(serverKey)
						.append(" AND ")
						.append("SERVER_TAGS_PK")
						.append(" IN ");
			Iterator<Integer> iterator = tagKeySet.iterator();
			while(iterator.hasNext()) {
				if(!first) {
					tagIdList.append(",");
				}
				Integer tagKey = iterator.next();
				tagIdList.append(tagKey.intValue());
				first = false;
				
			}
			tagIdList.append(")");
			
			deleteQuery.append(tagIdList);
				
			try {
				rows = m_dmAccess.executeUpdate(deleteQuery.toString(), TagHandler.this);
				
			} catch (TADfDCDBException e) {
				m_logger.error(TagsMappingHandler.class, AnalyticsInternationalization.displayValue("CTGCP0038E"), e);
				if (e.getErrorCode() != null && e.getErrorCode().equals("CTGCP0171E"))
					throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e);
				throw new TADfDCApiException("CTGCP0038E", AnalyticsInternationalization.displayValue("CTGCP0038E"), e);
			}
			
			return rows;
		}
		
		/**
		 * Deletes every mapping row for the key and returns the count, without committing.
		 */
		public int removeAllServerTagsMapping(int serverKey) throws TADfDCApiException {
			int rows = 0;
			
			StringBuffer deleteQuery = new StringBuffer();

			deleteQuery.append("DELETE FROM ")
						.append(m_mappingTable)
						.append(" WHERE ")
						.append(m_mappingTableTypeFK)
						.append(" = ")
						.append(serverKey);
				
			try {
				rows = m_dmAccess.executeUpdate(deleteQuery.toString(), TagHandler.this);
			} catch (TADfDCDBException e) {
				m_logger.error(TagsMappingHandler.class, AnalyticsInternationalization.displayValue("CTGCP0038E"), e);
				if (e.getErrorCode() != null && e.getErrorCode().equals("CTGCP0171E"))
					throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e);
				throw new TADfDCApiException("CTGCP0038E", AnalyticsInternationalization.displayValue("CTGCP0038E"), e);
			}
			
			return rows;
		}
		
		/**
		 * Returns the tag keys currently mapped to the key; repeated rows collapse into one set
		 * entry, and no rows give an empty set.
		 */
		public Set<Integer> getExistingTagKeySetForServer(int serverKey) throws TADfDCApiException {
			Set<Integer> tagKeySet = new HashSet<Integer>();
			
			StringBuffer query = new StringBuffer();
			query.append("SELECT ")
					.append("SERVER_TAGS_PK")
					.append(" FROM ")
					.append(m_mappingTable)
					.append(" WHERE ")
					.append(m_mappingTableTypeFK)
					.append(" = ")
					.append(serverKey);
			
			DMResultSet dmRs = null;
			
			try {
				m_logger.debug(TagsMappingHandler.class, "## Executing query :: " + query.toString());
				dmRs = m_dmAccess.executeQueryGetResultSet(query.toString(), TagHandler.this);
				ResultSet rs;
				if(dmRs != null && dmRs.getResultSet() != null) { 
					rs = dmRs.getResultSet();
					while(rs.next()) {
						int tagKey = rs.getInt(1);
						tagKeySet.add(tagKey);
					}
				}
				
				
			} catch (SQLException e) {
				m_logger.error(TagsMappingHandler.class, AnalyticsInternationalization.displayValue("CTGCP0130E"), e);
				throw new TADfDCApiException("CTGCP0130E", AnalyticsInternationalization.displayValue("CTGCP0130E"), e);
			}   catch (TADfDCDBException e) {
				m_logger.error(TagsMappingHandler.class, AnalyticsInternationalization.displayValue("CTGCP0130E"), e);
				if (e.getErrorCode() != null && e.getErrorCode().equals("CTGCP0171E"))
					throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e);
				throw new TADfDCApiException("CTGCP0130E", AnalyticsInternationalization.displayValue("CTGCP0130E"), e);
			} finally {
				if(dmRs != null) {
					dmRs.close();
				}
			}
			
			return tagKeySet;
		}

		/**
		 * Makes the stored mappings for serverKey equal the non-blank tags in the list. A null or
		 * empty list removes all of them.
		 */
		public void handleTags(int serverKey, List<Tag> tags) throws TADfDCApiException {
			int rowsAffected = 0;
			
			try {
				if(tags == null || tags.size() == 0) {
					m_logger.debug(TagsMappingHandler.class, "No tags to update. Deleting all previous tag mapping...");
					rowsAffected = removeAllServerTagsMapping(serverKey);
					// The deletion is committed before the connection is detached and the method
					// returns; the finally block also detaches.
					m_dmAccess.commit(TagHandler.this);
					
					m_logger.debug(TagsMappingHandler.class, "Total server tag mapping deleted :: "+ rowsAffected);
					
					m_dmAccess.detachConnection(TagHandler.this);

					return;
				} 
				
				Set<Integer> tagKeySet = new HashSet<Integer>();
				Iterator<Tag> iterator = tags.iterator();
				while(iterator.hasNext()) {
					Tag tag = iterator.next();
					// Tags with a blank value are skipped, so a list holding only such tags ends
					// with every existing mapping removed, since the wanted key set stays empty.
					if(tag.getTagValue() == null || tag.getTagValue().trim().equals(""))
						continue;

					// check if tag exist, if not insert tag
					
					String query = "SELECT SERVER_TAGS_PK FROM ANL_SERVER_TAGS WHERE TAG_TYPE =? AND TAG_NAME =?";
					ArrayList<String> clauseValues = new ArrayList<String>();
					clauseValues.add(tag.getTagType());
					clauseValues.add(tag.getTagValue());
					
					m_logger.debug(TagHandler.class, "this object "+ this);
					m_logger.debug(TagHandler.class, "TagHandler.this object "+ TagHandler.this);
					// -1 means no matching tag row. insertTag then inserts and commits in the same
					// scope before any mapping change, so a later rollback here does not remove
					// that new tag row.
					int tagKey = getPrimaryKeyValueForTable(query, clauseValues);

					if(tagKey == -1) { // tag does not exist
						// insert tag
						tagKey = insertTag(tag);
					}
					tagKeySet.add(tagKey);			
					
				}
				
				m_logger.debug(TagsMappingHandler.class, "### tag keys :: "+ tagKeySet);
				
				// check if any tags needs to be deleted
				Set<Integer> existingTagKeys = getExistingTagKeySetForServer(serverKey);
				Set<Integer> tempSet = new HashSet<Integer>();
				tempSet.addAll(existingTagKeys);
				
				existingTagKeys.removeAll(tagKeySet); 
				
				rowsAffected = removeServerTagsMapping(serverKey, existingTagKeys);
				m_logger.debug(TagsMappingHandler.class, "Total server tag mapping deleted :: "+ rowsAffected);
				
				tagKeySet.removeAll(tempSet);
				
				// insert all the server tag mappings
				rowsAffected = insertServerTagsMapping(serverKey, tagKeySet);
				m_logger.debug(TagsMappingHandler.class, "Total server tag mapping inserted :: "+ rowsAffected);
				
				// A single commit covers both the deletions and the insertions above.
				m_dmAccess.commit(TagHandler.this);
				
			} catch (TADfDCApiException e) {
				if (m_dmAccess != null) {
					try {
						m_dmAccess.rollBack(TagHandler.this);
					} catch (TADfDCDBException tde) {
						// Ignore
					}
				}
				m_logger.error(TagsMappingHandler.class, AnalyticsInternationalization.displayValue("CTGCP0037E"), e);
				if (e.getErrorCode() != null && e.getErrorCode().equals("CTGCP0171E"))
					throw e;
				throw new TADfDCApiException("CTGCP0037E", AnalyticsInternationalization.displayValue("CTGCP0037E"), e);
			} catch (TADfDCDBException e) {
				if (m_dmAccess != null) {
					try {
						m_dmAccess.rollBack(TagHandler.this);
					} catch (TADfDCDBException tde) {
						// Ignore
					}
				}
				m_logger.error(TagsMappingHandler.class, AnalyticsInternationalization.displayValue("CTGCP0037E"), e);
				if (e.getErrorCode() != null && e.getErrorCode().equals("CTGCP0171E"))
					throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e);
				throw new TADfDCApiException("CTGCP0037E", AnalyticsInternationalization.displayValue("CTGCP0037E"), e);
			} finally {
				// Releases the connection for the shared scope on every exit path.
				if(m_dmAccess != null) {
					m_dmAccess.detachConnection(TagHandler.this);
				}
			}
		}
	}
}
