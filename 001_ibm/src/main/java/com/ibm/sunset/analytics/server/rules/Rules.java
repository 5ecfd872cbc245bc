/*
 * Loads, stores and evaluates rules kept as rows of the RuleDim table. Each row carries an XML
 * body with an if/antecedent part and a then/dependent part, both built from path, operator and
 * term literals. getRules reads rows through DBInteraction, filters them by active flag, parses
 * the XML, and uses getAntecedent and getDependent to render a readable sentence. getAllServers
 * runs each active rule's antecedent literals as queries, merges the matching keys by the rule's
 * and/or operator, and maps every key to the rule's dependent triples. Every database method opens
 * the instance's shared connection and closes it in finally.
 */
package com.ibm.sunset.analytics.server.rules;

import com.ibm.sunset.analytics.server.CoLocationRules.CoLocationRulesGeneric;
import com.ibm.sunset.analytics.server.misc.Clause;
import com.ibm.sunset.analytics.server.misc.DBInteraction;
import com.ibm.sunset.analytics.server.util.HashtableOperations;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.TADfDCDBException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 
 * This class is for Rules Based Engine Framework
 * This class is used for reading/writing rules from RuleDim table.
 *
 */
public class Rules {
	/**
	 * Table and column names used to build the requests sent through DBInteraction. The three key
	 * constants below are the values getViewKey can return.
	 */
	public static final String RuleTable = "RuleDim";
	public static final String ActiveColumn = "isActive";
	public static final String RuleStatusTable = "RuleStatus";
	public static final String RuleStatusTableTypeColumn = "RuleType_ID";
	public static final String RuleStatusTableExecutedColumn = "Executed";
	public static final String RuleStatusTableExecutedColumnData = "executed";
	public static final String VMPlacementSetKey = "VIRTUAL_MACHINE_PK";
	public static final String PlacementSetKey = "SERVER_PK";
	public static final String WorkingSetKey = "PHYSICAL_SERVER_PK";
	public static final String CompatibilityTable = "KBS_APP_COMPATIBILITY";
	public static final String CompatibilityTableAppColumn = "SOFTWARE_NAME";
	public static final String CompatibilityTableAppVersionColumn = "SOFTWARE_VERSION";
	public static final String CompatibilityTableOSColumn = "OS_FULL_NAME";
	public static final String CompatibilityTableFlagColumn = "COMPATIBILITY";
	public static final String CompatibilityTableFlagTrue = "TRUE";
	
	
	/**
	 * Rule type names exactly as stored in the RuleType column. getRuleTypeFull maps indexes 1 to
	 * 10 onto them in this order, and getRules selects rows by this exact text.
	 */
	public static final String RuleType_Migration_Eligibility = "Migration Eligibility";
	public static final String RuleType_Migration_Type = "Migration Type Selection";
	public static final String RuleType_Application = "Application Selection";
	public static final String RuleType_OS = "OS Selection";
	public static final String RuleType_Platform = "Platform Selection";
	public static final String RuleType_Configuration = "Configuration Selection";
	public static final String RuleType_CoLocation = "Colocation";
	public static final String RuleType_Utilization = "Utilization";
	public static final String RuleType_Boundary = "Boundary";
	public static final String RuleType_Application_Sizing = "Application Sizing";
	
	/*XML Tags*/
	public static final String RuleTag = "rule";
	/**
	 * Element names looked up with getElementsByTagName. A rule body nests rule, then
	 * if/antecedent and then/dependent, and each literal holds path, operator and term children.
	 */
	public static final String IfTag = "if";
	public static final String ThenTag = "then";
	public static final String AntecedentTag = "antecedent";
	public static final String DependentTag = "dependent";
	public static final String LiteralTag = "literal";
	public static final String PathTag = "path";
	public static final String OperatorTag = "operator";
	public static final String TermTag = "term";
	
	/**
	 * The antecedent's operator attribute decides how literal results merge in getAllServers. With
	 * and they pass through intersection, and with or through union. Any other value empties the
	 * rule's result once it has a second literal.
	 */
	public static final String AntecedentOperatorProperty = "operator";
	public static final String AntecedentOperatorAND = "and";
	public static final String AntecedentOperatorOR = "or";
	
	/**
	 * Must equal the number of cases in getRuleTypeFull, because getRules rejects indexes outside
	 * 1..NumRuleTypes.
	 */
	public static final int NumRuleTypes = 10; 
	
	/**
	 * Literal operators accepted by getAllServers, compared ignoring case and turned into = and !=
	 * for the query. Any other operator makes the literal be skipped with a warning.
	 */
	public static final String AntecedentLiteralOperatorEqualTo = "EQ";
	public static final String AntecedentLiteralOperatorNotEqualTo = "NEQ";
	
	/**
	 * Mode values for getRules: keep all rows, only rows whose isActive text is 1, or only the
	 * rest.
	 */
	public static final int AllRules = 1;
	public static final int ActiveRules = 2;
	public static final int InactiveRules = 3;
	
	/**
	 * One DBInteraction is shared by all methods of this instance. Each method calls getConnection
	 * itself and closes the connection in finally.
	 */
	protected DBInteraction dbi = new DBInteraction();
	
	/**
	 * These defaults mark an object not loaded from the database, and getRules overwrites them per
	 * row. ruleXML and ruleInEnglish keep their defaults when getRules runs with basic true.
	 */
	protected long ruleId = -1; //to be set from DB
	protected String ruleName = "Invalid";
	protected int priority = 0;
	protected String source = "None";
	protected boolean isActive = false;
	protected String ruleType = "Invalid";
	protected org.w3c.dom.Document ruleXML = null;
	protected String ruleInEnglish = "Invalid Rule";
	
	protected static TADfDCLogger m_logger = TADfDCLogger.getLogger("Analytics");
	
	/**
	 * Does no work. It declares TADfDCConfigurationException, which getRules catches when it
	 * creates a Rules per row.
	 */
	public Rules() throws TADfDCConfigurationException{
	}

	public long getRuleId() {
		return ruleId;
	}
	
	public String getRuleName() {
		return ruleName;
	}
	public int getPriority() {
		return priority;
	}
	public String getSource() {
		return source;
	}
	/**
	 * Held as a boolean here, while the database column holds the text 1 or 0.
	 */
	public boolean getIsActive() {
		return isActive;
	}
	public String getRuleType() {
		return ruleType;
	}
	public org.w3c.dom.Document getRuleXML() {
		return ruleXML;
	}
	
	public String getRuleInEnglish() {
		return ruleInEnglish;
	}

	public void setRuleId(long i) {
		ruleId = i;
	}
	public void setRuleName(String n) {
		ruleName = n;
	}
	public void setPriority(int p) {
		priority = p;
	}
	public void setSource(String s) {
		source = s;
	}
	public void setIsActive(boolean b) {
		isActive = b;
	}
	public void setRuleType(String s) {
		ruleType = s;
	}
	public void setRuleXML(org.w3c.dom.Document xml) {
		ruleXML = xml;
	}
	public void setRuleInEnglish(String s) {
		ruleInEnglish = s;
	}
	/**
	 * write rule to Rules table
	 * @param rulename
	 * @param priority
	 * @param source
	 * @param isActive
	 * @param ruleType
	 * @param ruleXML
	 * @throws TADfDCApiException 
	 */
	public void writeRuleInDB(String rulename, int priority, String source,
			boolean isActive, String ruleType, String ruleXML) throws TADfDCApiException {
		
		m_logger.debug(Rules.class, "__BEGIN writeRuleInDB __");
		// setCols and colData are paired by index, so the two add sequences must stay in the same
		// order. Each text value is wrapped in single quotes after escapeQuotes, so it's becomes
		// 'it''s'. Priority goes in unquoted as a number.
		ArrayList<String> setCols = new ArrayList<String>();
		ArrayList<String> colData = new ArrayList<String>();
		String tableName = RuleTable;
		setCols.add("RuleName");
		setCols.add("Priority");
		setCols.add("Source");
		setCols.add("isActive");
		setCols.add("ruleType");
		setCols.add("ruleXML");
		colData.add("'"+escapeQuotes(rulename)+"'");
		colData.add(new Integer(priority).toString());
		colData.add("'"+escapeQuotes(source)+"'");
		// The flag is stored as the quoted text 1 or 0. This is the same form getRules tests and
		// enableRule and disableRule write.
		if(isActive==true)
			colData.add("'1'");
		else
			colData.add("'0'");
		colData.add("'"+escapeQuotes(ruleType)+"'");
		colData.add("'"+escapeQuotes(ruleXML)+"'");
		Map<String, Object> data = new HashMap<String, Object>();
		String [] params = null;
		
		// A database failure is logged and rethrown as TADfDCApiException with the rule type as
		// the message parameter. The connection is closed in finally on both paths.
		try {
			dbi.getConnection();
			dbi.insertRecordSet(tableName, colData, setCols);
		} catch (TADfDCDBException e) {
			params = new String[] {ruleType};
			data.put("messageParams", params);
			m_logger.error(Rules.class, AnalyticsInternationalization.displayValue("CTGCP0087E", params), e);
			throw new TADfDCApiException("CTGCP0087E", AnalyticsInternationalization.displayValue("CTGCP0087E", params), e, data);
		} finally {
			dbi.closeConnection();
		}
		
		m_logger.debug(Rules.class, "__END writeRuleInDB__");
	}
	
	/**
	 * Doubles single quotes so the value can be embedded in a quoted SQL literal.
	 */
	private static String escapeQuotes(String value) {
		// Null passes through as null. Every single quote is doubled, so a value without quotes
		// comes back with the same content.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * returns the full name of the ruletype given the ruletype integer index
	 * @param ruleType
	 * @return
	 */
	public static String getRuleTypeFull(int ruleType) {
		// Indexes 1 to 10 map to the rule type names. Anything else, including 0 and negatives,
		// returns Invalid, which getRules only uses as an error message parameter.
		switch(ruleType) {
		case 1:
			return RuleType_Migration_Eligibility;
		case 2:
			return RuleType_Migration_Type;
		case 3:
			return RuleType_Application;
		case 4:
			return RuleType_OS;
		case 5:
			return RuleType_Platform;
		case 6:
			return RuleType_Configuration;
		case 7:
			return RuleType_CoLocation;
		case 8:
			return RuleType_Utilization;
		case 9:
			return RuleType_Boundary;
		case 10:
			return RuleType_Application_Sizing;
		default:
			return "Invalid";
		}
	
	}
	/**
	 * Reads all RuleDim rows of one rule type, keeps those matching mode, and builds a Rules per
	 * kept row. With basic true only the scalar columns are selected and no XML is parsed.
	 * Otherwise each kept rule's XML is parsed and rendered into ruleInEnglish. Database, XML, IO
	 * and configuration failures are all rethrown as TADfDCApiException.
	 */
	public ArrayList<Rules> getRules(int ruleTypeInt, int mode, boolean basic) throws TADfDCApiException {
		
		m_logger.debug(Rules.class, "__BEGIN getAllRules__");
		ArrayList<Rules> rules = new ArrayList<Rules>();

		String ruleTypeString = getRuleTypeFull(ruleTypeInt);
		Map<String, Object> data = new HashMap<String, Object>();
		String [] params = null;
		
		//to check if rule type is valid
		if (ruleTypeInt<1 || ruleTypeInt>NumRuleTypes){
			
			params = new String[] {ruleTypeString};
			data.put("messageParams", params);
			m_logger.error(Rules.class, AnalyticsInternationalization.displayValue("CTGCP0082E", params));
			throw new TADfDCApiException("CTGCP0082E", AnalyticsInternationalization.displayValue("CTGCP0082E", params), data);
			
		}
		ResultSet rs=null;
		String tableName = RuleTable;
		ArrayList<Clause> clauses = new ArrayList<Clause>();
		Clause c1 = new Clause();
		ArrayList<String> colNames = new ArrayList<String>();
		
		c1.field = "RuleType";
		c1.values = new ArrayList<String>();
		// The type name is placed into the clause already wrapped in single quotes, the same
		// quoting writeRuleInDB uses for text values.
		c1.values.add("'"+ruleTypeString+"'");
		clauses.add(c1);
		
		colNames.add("RuleDimKey");
		colNames.add("RuleName");
		colNames.add("Priority");
		colNames.add("Source");
		colNames.add("IsActive");
		colNames.add("RuleType");
		// RuleXML is selected only when the XML is parsed further down, which is the only place it
		// is read.
		if(!basic)
		{
			colNames.add("RuleXML");
		}
		
		
		try {
			
			// One builder is created per call and reused to parse every row's XML.
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// rule XML is stored data; DTDs and external entities are not allowed
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			dbi.getConnection();
			rs = dbi.selectRecordSet(tableName, clauses, colNames);
		while(rs.next()) {
			Rules r = new Rules();
			r.setRuleId(rs.getLong("RuleDimKey"));
			r.setRuleName(rs.getString("RuleName"));
			r.setPriority(rs.getInt("Priority"));
			r.setSource(rs.getString("Source"));
			
			// isActive must be non-null, and only the text 1, in any case, counts as active.
			if(rs.getString("isActive").equalsIgnoreCase("1")) {
				r.setIsActive(true);
				}
			else {
				r.setIsActive(false);
				}

			// Filtering happens after the read, so ActiveRules mode still fetches inactive rows
			// and drops them here. A mode other than 1 to 3 keeps no rows at all.
			if(mode==AllRules || (mode==ActiveRules && r.getIsActive()) || (mode==InactiveRules && !r.getIsActive())) {
				//populate the rule
				if(!basic)
				{
					String xml = rs.getString("RuleXML");
					// The stored text is handed to the parser as its UTF-8 bytes.
					InputStream istream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
					org.w3c.dom.Document doc = db.parse(istream);
					istream.close();
					r.setRuleXML(doc);
					
					// For literals (A.x, EQ, 1) and (A.y, NEQ, 2) under operator and, with
					// dependent (B.z, EQ, 3), this builds If ((A.x EQ 1) and (A.y NEQ 2)) Then
					// (B.z EQ 3). The operator word goes only between literals.
					String ruleInEnglish = "If (", operatorLiteral;
					ArrayList<String> path = new ArrayList<String>();
					ArrayList<String> operator = new ArrayList<String>();
					ArrayList<String> term = new ArrayList<String>();
					operatorLiteral = getAntecedent(r, path, operator, term);
					for(int i=0;i<path.size();i++) {
						ruleInEnglish = ruleInEnglish+"("+path.get(i)+" "+operator.get(i)+" "+term.get(i)+")";
						if(i!=path.size()-1) {
							ruleInEnglish = ruleInEnglish+" "+operatorLiteral+" ";
						}
					}

					ruleInEnglish = ruleInEnglish+") Then ";
					// Only the first dependent triple is rendered, so a rule needs at least one
					// dependent literal here.
					ArrayList<String> d= getDependent(r);
					ruleInEnglish = ruleInEnglish+"("+d.get(0)+" "+d.get(1)+" "+d.get(2)+")";
				
					r.setRuleInEnglish(ruleInEnglish);
				}
				// RuleType is set only for rows kept by the mode filter.
				r.setRuleType(rs.getString("RuleType"));
				
			rules.add(r);
			
		}

		}
		// The result set is released only on the normal path, while the connection is closed in
		// finally regardless.
		dbi.cleanup(rs);
		} catch (TADfDCDBException e) {
			 m_logger.error(Rules.class, AnalyticsInternationalization.displayValue("CTGCP0088E"), e);
			 throw new TADfDCApiException("CTGCP0088E", AnalyticsInternationalization.displayValue("CTGCP0088E"), e);
		} catch (SAXException e){
			 m_logger.error(Rules.class, AnalyticsInternationalization.displayValue("CTGCP0089E"), e);
			 throw new TADfDCApiException("CTGCP0089E", AnalyticsInternationalization.displayValue("CTGCP0089E"), e);
		} catch (IOException e) {
			 m_logger.error(Rules.class, AnalyticsInternationalization.displayValue("CTGCP0088E"), e);
			 throw new TADfDCApiException("CTGCP0088E", AnalyticsInternationalization.displayValue("CTGCP0088E"), e);
		} catch (SQLException e) {
			 m_logger.error(Rules.class, AnalyticsInternationalization.displayValue("CTGCP0088E"), e);
			 throw new TADfDCApiException("CTGCP0088E", AnalyticsInternationalization.displayValue("CTGCP0088E"), e);
		} catch (TADfDCConfigurationException e) {
			 m_logger.error(Rules.class, AnalyticsInternationalization.displayValue("CTGCP0088E"), e);
			 throw new TADfDCApiException("CTGCP0088E", AnalyticsInternationalization.displayValue("CTGCP0088E"), e);
		} catch (ParserConfigurationException e) {
			 m_logger.error(Rules.class, AnalyticsInternationalization.displayValue("CTGCP0088E"), e);
			 throw new TADfDCApiException("CTGCP0088E", AnalyticsInternationalization.displayValue("CTGCP0088E"), e);
		} finally {
			dbi.closeConnection();
		}
		
		m_logger.debug(Rules.class, "__END getAllRules__");
		return rules;
	}
	
	

	/**Function to get the overall log operation (OR/AND) and the conditional relation (EQ/NEQ) for the literals of Antecedent
	 * 
	 * @param r --> The rule for which overall log operation and conditional relation of literals of Antecedent part has to be returned.
	 * @param path --> List of paths of Antecedent literals of corresponding Antecedent literals of Rule <code>r</code>.
	 * @param operator --> List of conditional relation of Antecedent literals of corresponding Antecedent literals of Rule <code>r</code>.
	 * @param term --> List of values of Antecedent literals of corresponding Antecedent literals of Rule <code>r</code>.
	 * @return Overall Log. Operation (OR/AND) to be applied on the literals of Antecedent part of rule <code>r</code>.
	 * @throws TADfDCApiException 
	 */
	private String getAntecedent(Rules r, ArrayList<String> path,
			ArrayList<String> operator, ArrayList<String> term) throws TADfDCApiException {
		
		m_logger.debug(Rules.class, "__BEGIN getAntecedent()__");
		org.w3c.dom.Document doc = r.getRuleXML();
		// normalize merges adjacent text nodes, so getFirstChild below returns the whole text of
		// each path, operator and term.
		doc.getDocumentElement().normalize();
		
		String antecedentOperator = null;
		
		// getElementsByTagName searches all descendants, not only children. The first rule, if and
		// antecedent found in document order are used even when nested deeper.
		NodeList ruleList = doc.getElementsByTagName(RuleTag);
		Element ruleElement = null;
		
		Map<String, Object> data = new HashMap<String, Object>();
		String [] params = null;;
		
		//Handling No rule element
		if(ruleList!=null && ruleList.getLength()!=0) {
			ruleElement = (Element)ruleList.item(0);
		}
		if(ruleElement==null) {
			
			params = new String[] {"<"+RuleTag+">"};
			data.put("messageParams", params);
			m_logger.error(Rules.class, AnalyticsInternationalization.displayValue("CTGCP0090E", params));
			throw new TADfDCApiException("CTGCP0090E", AnalyticsInternationalization.displayValue("CTGCP0090E", params), data);
		}
		
		NodeList ifList = ruleElement.getElementsByTagName(IfTag);
		Element ifElement = null;
		//Handling no If element 
		if(ifList!=null && ifList.getLength()!=0) {
			ifElement = (Element)ifList.item(0);
		}
		if(ifElement==null) {
			params = new String[] {"<"+IfTag+">"};
			data.put("messageParams", params);
			m_logger.error(Rules.class, AnalyticsInternationalization.displayValue("CTGCP0090E", params));
			throw new TADfDCApiException("CTGCP0090E", AnalyticsInternationalization.displayValue("CTGCP0090E", params), data);
		}
		
		
		NodeList antecedentList = ifElement.getElementsByTagName(AntecedentTag);
		Element antecedentElement = null;
		//Handling no Antecedent element
		if(antecedentList!=null && antecedentList.getLength()!=0) {
			antecedentElement = (Element)antecedentList.item(0);
		}
		if(antecedentElement==null) {
			params = new String[] {"<"+AntecedentTag+">"};
			data.put("messageParams", params);
			m_logger.error(Rules.class, AnalyticsInternationalization.displayValue("CTGCP0090E", params));
			throw new TADfDCApiException("CTGCP0090E", AnalyticsInternationalization.displayValue("CTGCP0090E", params), data);
		}
		
		
		// Read before the literals and returned as it stands. It is not checked against and or or
		// here; getAllServers decides what it means.
		antecedentOperator = antecedentElement.getAttribute(AntecedentOperatorProperty);

		
		NodeList literalList = antecedentElement.getElementsByTagName(LiteralTag);
		Element literalElement = null;
		// The shown callers pass empty lists. When a child is missing, the three lists are cleared
		// before the throw so they never hold part of a rule.
		for(int i=0;i<literalList.getLength();i++) {
			
			literalElement = null;
			if(literalList!=null && literalList.getLength()!=0){
				literalElement = (Element)literalList.item(i);
			}
			if(literalElement==null) {
				
				antecedentOperator = null;
				path.clear();
				operator.clear();
				term.clear();
				
				params = new String[] {"<"+LiteralTag+">"};
				data.put("messageParams", params);
				m_logger.error(Rules.class, AnalyticsInternationalization.displayValue("CTGCP0090E", params));
				throw new TADfDCApiException("CTGCP0090E", AnalyticsInternationalization.displayValue("CTGCP0090E", params), data);
			}
			
			NodeList pathList = literalElement.getElementsByTagName(PathTag);
			Element pathElement = (Element)(pathList.item(0));
			if(pathElement==null) {
				
				antecedentOperator = null;
				path.clear();
				operator.clear();
				term.clear();
				params = new String[] {"<"+PathTag+">"};
				data.put("messageParams", params);
				m_logger.error(Rules.class, AnalyticsInternationalization.displayValue("CTGCP0090E", params));
				throw new TADfDCApiException("CTGCP0090E", AnalyticsInternationalization.displayValue("CTGCP0090E", params), data);
			}
			
			// Each path, operator and term element must contain text, because its first child's
			// value is read directly.
			path.add(pathElement.getFirstChild().getNodeValue());
			NodeList operatorList = literalElement.getElementsByTagName(OperatorTag);
			Element operatorElement = (Element)(operatorList.item(0));
			if(operatorElement==null) {
				antecedentOperator = null;
				path.clear();
				operator.clear();
				term.clear();
				params = new String[] {"<"+OperatorTag+">"};
				data.put("messageParams", params);
				m_logger.error(Rules.class, AnalyticsInternationalization.displayValue("CTGCP0090E", params));
				throw new TADfDCApiException("CTGCP0090E", AnalyticsInternationalization.displayValue("CTGCP0090E", params), data);
			}
			// After each pass path, operator and term have grown by one, so index i in all three
			// belongs to literal i.
			operator.add(operatorElement.getFirstChild().getNodeValue());
			NodeList termList = literalElement.getElementsByTagName(TermTag);
			Element termElement = (Element)(termList.item(0));
			if(termElement==null) {
				antecedentOperator = null;
				path.clear();
				operator.clear();
				term.clear();
				
				params = new String[] {"<"+TermTag+">"};
				data.put("messageParams", params);
				m_logger.error(Rules.class, AnalyticsInternationalization.displayValue("CTGCP0090E", params));
				throw new TADfDCApiException("CTGCP0090E", AnalyticsInternationalization.displayValue("CTGCP0090E", params), data);
			}
			term.add(termElement.getFirstChild().getNodeValue());
		}
		
		m_logger.debug(Rules.class, "__END getAntecedent()__");
		return antecedentOperator;
	}
	
	/**
	 * Finds the first then and dependent inside the first rule element and returns the triples of
	 * all its literals flattened in order. For example, two literals give [p1, op1, t1, p2, op2,
	 * t2]. A missing rule, then or dependent element throws, and a dependent with no literals
	 * returns an empty list.
	 */
	private ArrayList<String> getDependent(Rules r) throws TADfDCApiException {

		m_logger.debug(Rules.class, "__BEGIN getDependent()__");
		ArrayList<String> result = new ArrayList<String>();
		
		org.w3c.dom.Document doc = r.getRuleXML();
		doc.getDocumentElement().normalize();
		
		Map<String, Object> data = new HashMap<String, Object>();
		String [] params = null;;
		
		//Handling rule element
		NodeList ruleList = doc.getElementsByTagName(RuleTag);
		Element ruleElement = null;
		if(ruleList!=null && ruleList.getLength()!=0) {
			ruleElement = (Element)ruleList.item(0);
		}
		if(ruleElement==null) {
			
			params = new String[] {"<"+RuleTag+">"};
			data.put("messageParams", params);
			m_logger.error(Rules.class, AnalyticsInternationalization.displayValue("CTGCP0090E", params));
			throw new TADfDCApiException("CTGCP0090E", AnalyticsInternationalization.displayValue("CTGCP0090E", params), data);
		}
		
				
		//Handling then element
		NodeList thenList = ruleElement.getElementsByTagName(ThenTag);
		Element thenElement = null;
		if(thenList!=null && thenList.getLength()!=0) {
			thenElement =  (Element)thenList.item(0);
		}
		if(thenElement==null) {
			
			params = new String[] {"<"+ThenTag+">"};
			data.put("messageParams", params);
			m_logger.error(Rules.class, AnalyticsInternationalization.displayValue("CTGCP0090E", params));
			throw new TADfDCApiException("CTGCP0090E", AnalyticsInternationalization.displayValue("CTGCP0090E", params), data);
		}
		
		//Handling dependent element
		NodeList dependentList = thenElement.getElementsByTagName(DependentTag);
		Element dependentElement = null;
		if(dependentList!=null && dependentList.getLength()!=0) {
			 dependentElement = (Element)dependentList.item(0);
		}
		if(dependentElement==null) {
			
			params = new String[] {"<"+DependentTag+">"};
			data.put("messageParams", params);
			m_logger.error(Rules.class, AnalyticsInternationalization.displayValue("CTGCP0090E", params));
			throw new TADfDCApiException("CTGCP0090E", AnalyticsInternationalization.displayValue("CTGCP0090E", params), data);
		}
		// Each literal is validated by getLiteralsFromLiteralElement, so one malformed literal
		// aborts the whole dependent.
		NodeList literalList = dependentElement.getElementsByTagName(LiteralTag);
		Element literalElement = null;
		if(literalList!=null && literalList.getLength()!=0) {
			for(int i=0;i<literalList.getLength();i++) {
			literalElement =  (Element)literalList.item(i);
			ArrayList<String> tempResult = getLiteralsFromLiteralElement(literalElement);
			result.addAll(tempResult);
			}
		}
		

		m_logger.debug(Rules.class, "__END getDependent()__");
		return result;
	}
	
	
	/**
	 * This function returns an array of string having 3 elements only. These 3 elements are (in order) path operator value. 
	 * @param literalElement
	 * @return
	 * @throws TADfDCApiException
	 */
	private ArrayList<String> getLiteralsFromLiteralElement(Element literalElement) throws TADfDCApiException {

		
		ArrayList<String> result = new ArrayList<String>();
		
		Map<String, Object> data = new HashMap<String, Object>();
		String [] params = null;;
		
		//Handling literal element
		if(literalElement==null)
		{
			params = new String[] {"<"+LiteralTag+">"};
			data.put("messageParams", params);
			m_logger.error(Rules.class, AnalyticsInternationalization.displayValue("CTGCP0090E", params));
			throw new TADfDCApiException("CTGCP0090E", AnalyticsInternationalization.displayValue("CTGCP0090E", params), data);
		}
			
		
			// Only the first path, operator and term descendants are read; extra ones are ignored.
			// Each must contain text, since the first child's value is taken.
			NodeList pathList = literalElement.getElementsByTagName(PathTag);
			Element pathElement = null;
			
			if(pathList!=null && pathList.getLength()!=0){
				pathElement =  (Element)pathList.item(0);
			}
			if(pathElement==null) {
				
				params = new String[] {"<"+PathTag+">"};
				data.put("messageParams", params);
				m_logger.error(Rules.class, AnalyticsInternationalization.displayValue("CTGCP0090E", params));
				throw new TADfDCApiException("CTGCP0090E", AnalyticsInternationalization.displayValue("CTGCP0090E", params), data);
			}
			String path = pathElement.getFirstChild().getNodeValue();
			
			NodeList operatorList = literalElement.getElementsByTagName(OperatorTag);
			Element operatorElement = (Element)operatorList.item(0);
			
			if(operatorList!=null && operatorList.getLength()!=0){
				operatorElement =  (Element)operatorList.item(0);
			}
			if(operatorElement==null) {
				
				params = new String[] {"<"+OperatorTag+">"};
				data.put("messageParams", params);
				m_logger.error(Rules.class, AnalyticsInternationalization.displayValue("CTGCP0090E", params));
				throw new TADfDCApiException("CTGCP0090E", AnalyticsInternationalization.displayValue("CTGCP0090E", params), data);
			}
			String operator = operatorElement.getFirstChild().getNodeValue();

			NodeList termList = literalElement.getElementsByTagName(TermTag);
			Element termElement = (Element)termList.item(0);
			
			if(termList!=null && termList.getLength()!=0){
				termElement =  (Element)termList.item(0);
			}
			if(termElement==null) {
				
				params = new String[] {"<"+TermTag+">"};
				data.put("messageParams", params);
				m_logger.error(Rules.class, AnalyticsInternationalization.displayValue("CTGCP0090E", params));
				throw new TADfDCApiException("CTGCP0090E", AnalyticsInternationalization.displayValue("CTGCP0090E", params), data);
			}
			String term = termElement.getFirstChild().getNodeValue();
			
			// Order matters to every caller: index 0 is the path, 1 the operator and 2 the term.
			result.add(path);
			result.add(operator);
			result.add(term);

			
		
		
		return result;
	}
	
	/**
	 * Evaluates the antecedents of all active rules of the given type and maps each matching
	 * server key to the dependent values of the rule it matched.
	 * @param ruleType
	 * @return
	 * @throws TADfDCApiException
	 */
	public Hashtable<String, ArrayList<String[]>> getAllServers(int ruleType) throws TADfDCApiException {
		
		m_logger.debug(Rules.class, "__BEGIN getAllServers()__");
		// getRules runs first and closes its own connection on the shared dbi. getConnection below
		// then opens the one used for every literal query of every rule.
		ArrayList<Rules> r = getRules(ruleType, ActiveRules, false);
		
		// With no active rule of this type, an empty table is returned before any connection is
		// opened.
		if(r.size()==0)
			return new Hashtable<String, ArrayList<String[]>>();
		
		String antecedentOperator = "";
		ArrayList<String> antecedentLiteralPaths = new ArrayList<String>();
		ArrayList<String> antecedentLiteralOperators = new ArrayList<String>();
		ArrayList<String> antecedentLiteralTerms = new ArrayList<String>();
		ArrayList<String> dependentLiteral = new ArrayList<String>();
		String concept;
		String path, operator, value;
		int literalCount = 0;
		// For j above 0, currentLiteralResult holds the keys matching literal j. currentRuleResult
		// accumulates one rule's merged result, and ruleResult gathers all rules through
		// HashtableOperations.combine.
		Hashtable<String,ArrayList<String[]>> currentLiteralResult = new Hashtable<String,ArrayList<String[]>>();
		Hashtable<String,ArrayList<String[]>> currentRuleResult = new Hashtable<String,ArrayList<String[]>>();
		Hashtable<String,ArrayList<String[]>> ruleResult = new Hashtable<String,ArrayList<String[]>>();
		ArrayList<String[]> hashValue = new ArrayList<String[]>();
		String serverId;
		int pos;
		String primaryKey;
		try {
		dbi.getConnection();
		for(int i=0;i<r.size();i++) {
			
			m_logger.debug(Rules.class, "Processing rule with id: "+r.get(i).getRuleId());
			m_logger.debug(Rules.class, "Processing rule with id: "+r.get(i).getRuleXML());
			// The scratch lists are reused across rules, so they are cleared before getAntecedent
			// appends to them.
			antecedentLiteralPaths.clear();
			antecedentLiteralOperators.clear();
			antecedentLiteralTerms.clear();
			dependentLiteral.clear();

			currentRuleResult.clear();
			antecedentOperator = getAntecedent(r.get(i), antecedentLiteralPaths, antecedentLiteralOperators, antecedentLiteralTerms);

			dependentLiteral = getDependent(r.get(i));
			
			literalCount =antecedentLiteralPaths.size(); 
			for(int j=0;j<literalCount;j++) {
				currentLiteralResult.clear();
				// The path splits at its first dot, so A.ANL_WORKING_SET_V.OS gives concept A and
				// path ANL_WORKING_SET_V.OS. Each path must contain a dot; otherwise pos is -1 and
				// substring throws StringIndexOutOfBoundsException.
				pos = antecedentLiteralPaths.get(j).indexOf('.');
				concept = antecedentLiteralPaths.get(j).substring(0, pos);
				path = antecedentLiteralPaths.get(j).substring(pos+1, antecedentLiteralPaths.get(j).length());
				operator = antecedentLiteralOperators.get(j);
				value = antecedentLiteralTerms.get(j);
				
				// EQ and NEQ, in any case, become = and !=. Anything else becomes null and the
				// literal is skipped further down.
				if(operator.equalsIgnoreCase(AntecedentLiteralOperatorEqualTo)) {
					operator = "=";				
				}
				else if(operator.equalsIgnoreCase(AntecedentLiteralOperatorNotEqualTo)) {
					operator = "!=";
				}
				else {
					operator = null;
				}
				m_logger.debug(CoLocationRulesGeneric.class, "Concept:"+concept);
				m_logger.debug(CoLocationRulesGeneric.class, "Path:"+path);
				m_logger.debug(CoLocationRulesGeneric.class, "Operator:"+operator);
				m_logger.debug(CoLocationRulesGeneric.class, "Value:"+value);
				if(operator!=null) {
					
				
					ArrayList<String> cols = new ArrayList<String>();
					//Get appropriate primary key
					primaryKey = getViewKey(path);
					
					cols.add(primaryKey);
					m_logger.debug(Rules.class, "Key for Path: "+path+"="+primaryKey);
					//Fetch All those servers which satisfies the current literal
					
					
					ResultSet rs = dbi.selectNestedGeneric(path, cols, value, concept, operator);
					
					//Creating result
					while(rs.next()) {
						
						serverId = rs.getString(primaryKey);
						// Each matching key gets its own value list built from the rule's
						// dependent triples, because constructHashValueForRuleType returns a new
						// list per call.
						hashValue = constructHashValueForRuleType(ruleType,dependentLiteral);
						// The first literal seeds the rule result directly, and later literals go
						// to currentLiteralResult to be merged below. If literal 0 was skipped,
						// the rule result starts empty and the merges begin from that.
						if(j==0) {
							currentRuleResult.put(serverId, hashValue);
						}
						else {
							currentLiteralResult.put(serverId, hashValue);
						}
					} // end while
					dbi.cleanup(rs);
					// No merge happens for j of 0, so a rule with one literal never consults the
					// antecedent operator. For keys {s1,s2} from literal 0 and {s2,s3} from
					// literal 1, and sends both tables through intersection and or through union.
					if(j>0) {
						if(antecedentOperator.equalsIgnoreCase(AntecedentOperatorAND)) {
							currentRuleResult  = HashtableOperations.intersection(currentRuleResult, currentLiteralResult);
							if(HashtableOperations.isOperationSuccess()) {
								m_logger.debug(Rules.class, "Warning : getAllServers() : Rule = "+r.get(i).getRuleName()+" Literal = "+concept+"."+path+operator+value );
							}
						}
						else if(antecedentOperator.equalsIgnoreCase(AntecedentOperatorOR)) {
							currentRuleResult = HashtableOperations.union(currentRuleResult, currentLiteralResult);
							if(HashtableOperations.isOperationSuccess()) {
								m_logger.debug(Rules.class, "Warning : getAllServers() :  Rule = "+r.get(i).getRuleName()+" Literal = "+concept+"."+path+operator+value );
							}
						}
						else {
							// An unrecognized operator discards everything gathered so far for
							// this rule, and later literals keep merging into the now empty table.
							currentRuleResult.clear();
							m_logger.warn(Rules.class, "Warning : getAllServers() : Invalid Antecedent Operator : "+ antecedentOperator+" of rule "+r.get(i).getRuleName());
						}
					}
					
				}
				else {
					m_logger.warn(Rules.class, "Warning : getAllServers() : Invalid antecedent literal "+path+operator+value+" for rule "+r.get(i).getRuleName());
				}
			} // end for each literal
			m_logger.debug(Rules.class, "Get all servers output for rule with id  "+ r.get(i).getRuleId()+" is "+currentRuleResult.toString());
			if(currentRuleResult.size()==0) {
				m_logger.warn(Rules.class, "Rule with id "+r.get(i).getRuleId()+" will not be applied as no servers were found for given condition (antecedent)");
			}
			// Rules are merged in the order getRules returned them, including rules whose result
			// is empty.
			ruleResult = HashtableOperations.combine(ruleResult, currentRuleResult);
			
		} // end for loop
		}
		catch(TADfDCDBException e)
		{
			// Database and SQL failures are rethrown with only the message key and text, and the
			// connection is closed in finally.
			currentRuleResult.clear();
			m_logger.error(Rules.class, AnalyticsInternationalization.displayValue("CTGCP0091E"));
			throw new TADfDCApiException("CTGCP0091E", AnalyticsInternationalization.displayValue("CTGCP0091E"));
		}
		catch(SQLException e)
		{
			currentRuleResult.clear();
			m_logger.error(Rules.class, AnalyticsInternationalization.displayValue("CTGCP0091E"));
			throw new TADfDCApiException("CTGCP0091E", AnalyticsInternationalization.displayValue("CTGCP0091E"));
		}
		finally{
			dbi.closeConnection();
		}
		m_logger.debug(Rules.class, "Get all servers output for "+ getRuleTypeFull(ruleType)+"rules is "+ruleResult.toString());
		m_logger.debug(Rules.class, "__END getAllServers __");
		
		return ruleResult;
	
	}
	
	/**
	 * Builds the value stored per server: the dependent literal triples (path, operator, term).
	 * Application Sizing rules keep every triple, all other types only the first one.
	 * @param ruleType
	 * @param dependentLiteral
	 * @return
	 */
	private ArrayList<String[]> constructHashValueForRuleType(int ruleType,ArrayList<String> dependentLiteral)
	{
		
		String dependentLiteralPath;
		String dependentLiteralOperator;
		String dependentLiteralTerm;
		ArrayList<String[]> hashValue = new ArrayList<String[]>();
		switch(ruleType) 
		{
		// Case 10 is Application Sizing. Triples are read in steps of three: with 7 entries,
		// iterations is 2, a warning is logged, and the seventh entry is dropped while the two
		// full triples are still kept.
		case 10:
		{
			//Get the number of iterations from dependentLiteral
			int iterations=dependentLiteral.size()/3;
			
			if(dependentLiteral.size()%3!=0)
			{
				m_logger.warn(Rules.class, "Warning : getAllServers() : Malformed Dependent for rule , not executing this rule.");
				
			}
			for(int i=0;i<iterations;i++)
			{
				//dependentLiteral holds consecutive triples of path, operator and value
				dependentLiteralPath = dependentLiteral.get(i*3);
				dependentLiteralOperator = dependentLiteral.get(i*3+1);
				dependentLiteralTerm = dependentLiteral.get(i*3+2);
				m_logger.debug(Rules.class, "dependentLiteralPath:"+dependentLiteralPath);
				m_logger.debug(Rules.class, "dependentLiteralOperator:"+dependentLiteralOperator);
				m_logger.debug(Rules.class, "dependentLiteralTerm:"+dependentLiteralTerm);
				hashValue.add(new String[]{dependentLiteralPath, dependentLiteralOperator, dependentLiteralTerm});
			}
		} break;//10
		
		default:
		{
			// Other rule types keep only the first triple, so the dependent must hold at least
			// three entries here.
			dependentLiteralPath = dependentLiteral.get(0);
			dependentLiteralOperator = dependentLiteral.get(1);
			dependentLiteralTerm = dependentLiteral.get(2);
			m_logger.debug(Rules.class, "dependentLiteralPath:"+dependentLiteralPath);
			m_logger.debug(Rules.class, "dependentLiteralOperator:"+dependentLiteralOperator);
			m_logger.debug(Rules.class, "dependentLiteralTerm:"+dependentLiteralTerm);
			String dependentValues[]=new String[3];
			dependentValues[0] = dependentLiteralPath;
			dependentValues[1] = dependentLiteralOperator;
			dependentValues[2] = dependentLiteralTerm;
			
			hashValue.add(dependentValues); 
		}
	} // End switch
	
	return hashValue;
	}
	/**
	 * Returns the primary key column of the view referenced by the given path.
	 * @param path
	 * @return
	 */
	public static String getViewKey(String path)
	{
		// The VM view is tested first, so a path naming both views yields VIRTUAL_MACHINE_PK. A
		// path naming neither falls back to SERVER_PK. Matching uses case-sensitive substring
		// tests.
		if(path.contains("ANL_VM_PLACEMENT_SET_V"))
			return VMPlacementSetKey;
		else if(path.contains("ANL_WORKING_SET_V"))
			return WorkingSetKey;
		else
			return PlacementSetKey;
	}
	/**
	 * Sets isActive to the text 1 on the row whose RuleDimKey equals ruleId, passing the set
	 * expression as a ready string in cols. A failure is rethrown with the id as the message
	 * parameter, and the connection is closed in finally.
	 */
	public void enableRule(long ruleId) throws TADfDCApiException {
		
		m_logger.debug(Rules.class, "__BEGIN EnableRule()__");
		//UPDATE ACTIVATION to 1
		ArrayList<Clause> clauses = new ArrayList<Clause>();
		ArrayList<String> cols = new ArrayList<String>();
		
		Clause clause1 = new Clause();
		clause1.field = "RuleDimKey";
		clause1.values = new ArrayList<String>();
		clause1.values.add(Long.toString(ruleId));
		
		clauses.add(clause1);
		cols.add("isActive = '1'");
		
		Map<String, Object> data = new HashMap<String, Object>();
		String [] params = null;
		
		try {
			dbi.getConnection();
			dbi.updateRecordSet(RuleTable, clauses, cols);
		} catch (TADfDCDBException e) {
			
			params = new String[] {Long.toString(ruleId)};
			data.put("messageParams", params);
			m_logger.error(Rules.class, AnalyticsInternationalization.displayValue("CTGCP0093E", params), e);
			throw new TADfDCApiException("CTGCP0093E", AnalyticsInternationalization.displayValue("CTGCP0093E", params), e, data);
		} finally {
			dbi.closeConnection();
		}
	
		m_logger.debug(Rules.class, "__END EnableRule __");
	}
	/**
	 * Sets isActive to the text 0 on the row whose RuleDimKey equals ruleId, using the same clause
	 * shape as enableRule. A failure is rethrown with the id as the message parameter, and the
	 * connection is closed in finally.
	 */
	public void disableRule(long ruleId) throws TADfDCApiException {
		
		m_logger.debug(Rules.class, "__BEGIN disableRule()__");
		//UPDATE ACTIVATION to 0
		ArrayList<Clause> clauses = new ArrayList<Clause>();
		ArrayList<String> cols = new ArrayList<String>();
		
		Clause clause1 = new Clause();
		clause1.field = "RuleDimKey";
		clause1.values = new ArrayList<String>();
		clause1.values.add(Long.toString(ruleId));
		
		clauses.add(clause1);
		cols.add("isActive = '0'");
		
		Map<String, Object> data = new HashMap<String, Object>();
		String [] params = null;
		
		try {
			dbi.getConnection();
			dbi.updateRecordSet(RuleTable, clauses, cols);
		} catch (TADfDCDBException e) {
			
			params = new String[] {Long.toString(ruleId)};
			data.put("messageParams", params);
			m_logger.error(Rules.class, AnalyticsInternationalization.displayValue("CTGCP0094E", params), e);
			throw new TADfDCApiException("CTGCP0094E", AnalyticsInternationalization.displayValue("CTGCP0094E", params), e, data);
		} finally {
			dbi.closeConnection();
		}
	
		m_logger.debug(Rules.class, "__END disableRule __");
		
	}
	/**
	 * Builds index-to-name pairs for 1 through 10, the same range getRules accepts, using
	 * getRuleTypeFull for each name.
	 */
	public Hashtable<Integer, String> getRuleTypes() {
		
		Hashtable<Integer,String> ht = new Hashtable<Integer,String>();
		for(int i=1;i<11;i++) {
			ht.put(i, getRuleTypeFull(i));
		}
		return ht;
	}

	/**
	 * Copies the scalar fields and then serializes ruleXML to a string with an identity
	 * transformer set to indent. ruleXML is filled only by getRules with basic false; a Rules
	 * loaded with basic true still holds null there.
	 */
	public JSONObject toJSON() throws TransformerException, JSONException {
		
		JSONObject json = new JSONObject();
		
		json.put("ruleId", this.ruleId);
		json.put("ruleName", this.ruleName);
		json.put("priority", this.priority);
		json.put("source", this.source);
		json.put("isActive", this.isActive);
		json.put("ruleType", this.ruleType);
		json.put("ruleInEnglish", this.ruleInEnglish);
		
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		StreamResult result = new StreamResult(new StringWriter());
		DOMSource source = new DOMSource(this.ruleXML);
		transformer.transform(source, result);
		String xmlString = result.getWriter().toString();	
		
		json.put("ruleXML", xmlString);
		
		return json;
	}
	
	/**
	 * Wraps each rule's toJSON under a rule key and the whole list under rules, giving
	 * {"rules":[{"rule":{...}}]}. An empty list gives an empty array, and a null list gives an
	 * empty string instead of JSON.
	 */
	private static String convertAllRulesToJSON(ArrayList<Rules> allRules) throws TransformerException, JSONException {
		
		if(allRules!=null)
		{
			
			JSONArray jsonArray = new JSONArray();
			Iterator<Rules> iterator = allRules.iterator();
			while (iterator.hasNext()) {
				Rules rule = iterator.next();
				JSONObject ruleJSON = new JSONObject();
				ruleJSON.put("rule", rule.toJSON());
				jsonArray.put(ruleJSON);
			}
			
			JSONObject json = new JSONObject();
			json.put("rules", jsonArray);
			
			return json.toString();
		}
		else
			return "";
	}
	
	/**
	 * Disables the rule whose RuleDimKey is 1, using a new instance and therefore its own
	 * connection.
	 */
	public static void main(String[] args) throws Exception {

		Rules r = new Rules();
		r.disableRule(1); 
		String xml="";
	}
	
	

}
