/*
 * Reads colocation rules stored as XML in the RuleDim table and turns each rule into pairs of
 * servers that it constrains. getRules loads the rows whose RuleType is 'Colocation' and parses
 * each RuleXML into a DOM Document. It then builds a readable summary of each rule from
 * getConstraintType and two calls to getGroup. getServerPairsSatisfyingRule reads the literals of
 * group1 and group2 with getGroup and runs one nested query per literal through the inherited dbi.
 * It combines each group's ids with the group's and/or operator, then pairs servers across and
 * within the two groups. Both database methods open the dbi connection at their start and close it
 * in a finally block; the methods inherited for assignment-style rules only log a warning and
 * return empty collections.
 */
package com.ibm.sunset.analytics.server.CoLocationRules;

import com.ibm.sunset.analytics.server.misc.Clause;
import com.ibm.sunset.analytics.server.rules.Rules;
import com.ibm.sunset.analytics.server.util.ArrayListOperations;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.TADfDCDBException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Generic rules processor for colocation rules. 
 * Queries to the database are built from the literals found in the rule XML. 
 */
public class CoLocationRulesGeneric extends Rules  
{

	//Strings that appear in the XML schema for rules
	public static final String Group1Tag="group1";
	/**
	 * These are the element names looked up below the first <rule> element: group1 and group2 hold
	 * literals, while constraint and type each hold a single text value that is returned as
	 * stored.
	 */
	public static final String ConstraintTypeTag="constraint";
	public static final String Group2Tag="group2";
	public static final String DependentTypeTag="type";
	
	 
	
	
	/**
	 * Only delegates to Rules, and any configuration failure there propagates unchanged; m_logger,
	 * dbi and the mode constants used below are inherited, not declared in this class.
	 */
	public CoLocationRulesGeneric() throws TADfDCConfigurationException {
		super();
	}
	
	/**
	 * Shared by the methods that do not apply to colocation rules. It logs the given method name
	 * at debug level and a warning, then returns normally, so each caller still hands back its own
	 * empty result.
	 */
	private void stateInvalidMethod(String methodName){
		m_logger.debug(CoLocationRulesGeneric.class, "__BEGIN "+ methodName+" __");
		m_logger.warn(CoLocationRulesGeneric.class, "This method isn't meant to be run on Colocation Rules");
		m_logger.debug(CoLocationRulesGeneric.class, "__BEGIN "+ methodName+" __");

	}
	
	//Top level method that is meant for assignment and allocation type rules
	@Override
	public Hashtable <String,ArrayList<String[]>> getAllServers(int ruleType){
		// Returns an empty table rather than throwing, so a caller that holds this object as a
		// plain Rules sees no servers for any ruleType.
		stateInvalidMethod("CoLocationRules.getServers()");
		return new Hashtable<String,ArrayList<String[]>>();
		
	}
	
	/**
	 * Returns an empty list after the warning, so compatibility checks over colocation rules find
	 * nothing.
	 */
	public ArrayList<Rules> getAppOSCompatibilty(){
		stateInvalidMethod("CoLocationRules.getAppOSCompatibilty()");
		return new ArrayList<Rules>();
	}
	
	/**
	 * Same behaviour as getAppOSCompatibilty: a warning, then an empty list.
	 */
	public ArrayList<Rules> getAppOSCompatibiltyAll(){
		stateInvalidMethod("CoLocationRules.getAppOSCompatibiltyAll()");
		return new ArrayList<Rules>();
	}
	
	
	//Returns the group operator and fills the given lists with the literals of the group
	//If an element is missing, the lists get cleared and an exception is thrown
	//groupNumber is 1 or 2
	//Path,operator,term refer to the literals
	private String getGroup(Rules r, ArrayList<String> path,ArrayList<String> operator,ArrayList<String> term,int groupNumber) throws TADfDCApiException{
		m_logger.debug(CoLocationRulesGeneric.class, "__BEGIN getGroup()__");
		Map<String, Object> data = new HashMap<String,Object>();
		String[] params = null;
		String groupOperator=null;
		String groupTag;
		// groupNumber is checked before the XML is touched, so any value other than 1 or 2 throws
		// CTGCP0095E, with the number as the only message parameter, and leaves the caller's lists
		// untouched.
		if(groupNumber==1)groupTag=Group1Tag;
		else if(groupNumber==2)groupTag=Group2Tag;
		else{
			params = new String[1];
			params[0] = String.valueOf(groupNumber);
			data.put("messageParams", params);
			m_logger.error(CoLocationRulesGeneric.class, AnalyticsInternationalization.displayValue("CTGCP0095E", params));
			throw new TADfDCApiException("CTGCP0095E", AnalyticsInternationalization.displayValue("CTGCP0095E", params),data);
		}
		Document doc=r.getRuleXML();
		// normalize merges adjacent text nodes, so the getFirstChild calls below on path, operator
		// and term return each element's whole text rather than a fragment.
		doc.getDocumentElement().normalize();
		Element ruleElement=null;
		// getElementsByTagName searches every descendant in document order; only the first <rule>
		// is used and later ones are ignored.
		NodeList ruleList=doc.getElementsByTagName("rule");
		if (!(ruleList == null || ruleList.getLength() == 0)) {
			ruleElement = (Element) ruleList.item(0);
		}
		
		if(ruleElement==null){
			params = new String[1];
			params[0] = "<rule>";
			data.put("messageParams", params);
			m_logger.error(CoLocationRulesGeneric.class, AnalyticsInternationalization.displayValue("CTGCP0090E", params));
			throw new TADfDCApiException("CTGCP0090E", AnalyticsInternationalization.displayValue("CTGCP0090E", params),data);
		}
		Element groupElement=null;
		// The group element is searched among all descendants of <rule>, and the first match wins.
		NodeList groupList=ruleElement.getElementsByTagName(groupTag);
		if (!(groupList == null || groupList.getLength() == 0)) {
			groupElement = (Element) groupList.item(0);
		}
		
		if(groupElement==null){
			params = new String[1];
			params[0] = "<"+groupTag+">";
			data.put("messageParams", params);
			m_logger.error(CoLocationRulesGeneric.class, AnalyticsInternationalization.displayValue("CTGCP0090E", params));
			throw new TADfDCApiException("CTGCP0090E", AnalyticsInternationalization.displayValue("CTGCP0090E", params),data);
		}
		// DOM getAttribute returns an empty string, not null, when the operator attribute is
		// absent; the caller then matches it as neither and nor or.
		groupOperator= groupElement.getAttribute("operator");
		
		//get all literals
		NodeList literalList=groupElement.getElementsByTagName("literal");
		Element literalElement=null;
		// Each literal appends exactly one entry to each of path, operator and term, so the three
		// caller-owned lists stay index-aligned: entry i of each list describes literal i. With no
		// literals the loop is skipped, the lists stay empty and the group operator is still
		// returned.
		for(int i=0;i<literalList.getLength();i++){
			literalElement=null;
			if (!(literalList == null || literalList.getLength() == 0)) {
				literalElement = (Element) literalList.item(i);
			}
			
			if(literalElement==null){
				// On any missing part the lists are cleared before throwing, so a caller never
				// keeps a partial, misaligned set; this also removes anything the caller placed in
				// them beforehand.
				groupOperator=null;
				path.clear();
				operator.clear();
				term.clear();
				params = new String[1];
				params[0] = "<literal>";
				data.put("messageParams", params);
				m_logger.error(CoLocationRulesGeneric.class, AnalyticsInternationalization.displayValue("CTGCP0090E", params));
				throw new TADfDCApiException("CTGCP0090E", AnalyticsInternationalization.displayValue("CTGCP0090E", params),data);
			}
			//Process a single literal
			//if any element of the literal is missing, an exception is thrown. 
			//No path information
			NodeList pathList=literalElement.getElementsByTagName("path");
			// item(0) returns null on an empty node list, which is how a literal without <path> is
			// detected; only the first path inside the literal is read.
			Element pathElement=(Element)pathList.item(0);
			if(pathElement==null){
				groupOperator=null;
				path.clear();
				operator.clear();
				term.clear();
				params = new String[1];
				params[0] = "<path>";
				data.put("messageParams", params);
				m_logger.error(CoLocationRulesGeneric.class, AnalyticsInternationalization.displayValue("CTGCP0090E", params));
				throw new TADfDCApiException("CTGCP0090E", AnalyticsInternationalization.displayValue("CTGCP0090E", params),data);
			}
			// The path text is added before the operator and term are checked; if either of those
			// is missing, the clear in that branch removes this entry again.
			path.add(pathElement.getFirstChild().getNodeValue());
			//No operator information
			NodeList operatorList=literalElement.getElementsByTagName("operator");
			Element operatorElement=(Element)operatorList.item(0);
			if(operatorElement==null){
				groupOperator=null;
				path.clear();
				operator.clear();
				term.clear();
				params = new String[1];
				params[0] = "<operator>";
				data.put("messageParams", params);
				m_logger.error(CoLocationRulesGeneric.class, AnalyticsInternationalization.displayValue("CTGCP0090E", params));
				throw new TADfDCApiException("CTGCP0090E", AnalyticsInternationalization.displayValue("CTGCP0090E", params),data);
			}
			// Stores the literal's raw operator text, such as EQ; getServerPairsSatisfyingRule
			// maps it to SQL later, while getRules shows it unchanged.
			operator.add(operatorElement.getFirstChild().getNodeValue());
			//No term information
			NodeList  termList=literalElement.getElementsByTagName("term");
			Element termElement=(Element)termList.item(0);
			if(termElement==null){
				groupOperator=null;
				path.clear();
				operator.clear();
				term.clear();
				params = new String[1];
				params[0] = "<term>";
				data.put("messageParams", params);
				m_logger.error(CoLocationRulesGeneric.class, AnalyticsInternationalization.displayValue("CTGCP0090E", params));
				throw new TADfDCApiException("CTGCP0090E", AnalyticsInternationalization.displayValue("CTGCP0090E", params),data);
			}
			term.add(termElement.getFirstChild().getNodeValue());
		}
		m_logger.debug(CoLocationRulesGeneric.class, "__END getGroup__");
		return groupOperator;
	}
	//Returns the constraint type of the rule
	private String getConstraintType(Rules r) throws TADfDCApiException{
		m_logger.debug(CoLocationRulesGeneric.class, "__BEGIN getConstraintType()__");
		String result=null;
		Map<String, Object> data = new HashMap<String,Object>();
		String[] params=null;
		// Re-reads and re-normalizes the rule document on every call, with the same lookup as
		// getGroup: the first <rule>, then the first <constraint> below it.
		Document doc=r.getRuleXML();
		doc.getDocumentElement().normalize();
		Element ruleElement=null;
		NodeList ruleList=doc.getElementsByTagName("rule");
		if (!(ruleList == null || ruleList.getLength() == 0)) {
			ruleElement = (Element) ruleList.item(0);
		}
		
		if(ruleElement==null){
			params = new String[1];
			params[0] = "<rule>";
			data.put("messageParams", params);
			m_logger.error(CoLocationRulesGeneric.class, AnalyticsInternationalization.displayValue("CTGCP0090E", params));
			throw new TADfDCApiException("CTGCP0090E", AnalyticsInternationalization.displayValue("CTGCP0090E", params),data);
		}
		Element constraintElement=null;
		NodeList constraintList=ruleElement.getElementsByTagName(ConstraintTypeTag);
		if (!(constraintList == null || constraintList.getLength() == 0)) {
			constraintElement = (Element) constraintList.item(0);
		}
		if(constraintElement==null){
			params = new String[1];
			params[0] = "<"+ConstraintTypeTag+">";
			data.put("messageParams", params);
			m_logger.error(CoLocationRulesGeneric.class, AnalyticsInternationalization.displayValue("CTGCP0090E", params));
			throw new TADfDCApiException("CTGCP0090E", AnalyticsInternationalization.displayValue("CTGCP0090E", params),data);
		}
		// Returns the element's first text child exactly as stored, for example Exlcusion for the
		// sample rule in main; no check against known constraint names is made here.
		result= constraintElement.getFirstChild().getNodeValue();
		m_logger.debug(CoLocationRulesGeneric.class, "__END getConstraintType()__");
		return result;
	}
	//Returns the dependent type of the rule
	private String getDependentType(Rules r) throws TADfDCApiException{
		m_logger.debug(CoLocationRulesGeneric.class, "__BEGIN getDependentType()__");
		String result=null;
		Map<String, Object> data = new HashMap<String,Object>();
		String[] params=null;
		// Same lookup as getConstraintType, but for the first <type> element below the first
		// <rule>.
		Document doc=r.getRuleXML();
		doc.getDocumentElement().normalize();
		Element ruleElement=null;
		NodeList ruleList=doc.getElementsByTagName("rule");
		if (!(ruleList == null || ruleList.getLength() == 0)) {
			ruleElement = (Element) ruleList.item(0);
		}
		
		if(ruleElement==null){
			params = new String[1];
			params[0] = "<rule>";
			data.put("messageParams", params);
			m_logger.error(CoLocationRulesGeneric.class, AnalyticsInternationalization.displayValue("CTGCP0090E", params));
			throw new TADfDCApiException("CTGCP0090E", AnalyticsInternationalization.displayValue("CTGCP0090E", params),data);
		}
		Element typeElement=null;
		NodeList typeList=ruleElement.getElementsByTagName(DependentTypeTag);
		if (!(typeList == null || typeList.getLength() == 0)) {
			typeElement = (Element) typeList.item(0);
		}
		
		if(typeElement==null){
			params = new String[1];
			params[0] = "<"+DependentTypeTag+">";
			data.put("messageParams", params);
			m_logger.error(CoLocationRulesGeneric.class, AnalyticsInternationalization.displayValue("CTGCP0090E", params));
			throw new TADfDCApiException("CTGCP0090E", AnalyticsInternationalization.displayValue("CTGCP0090E", params),data);
		}
		// Returns the type text as stored, S2S in main's sample; getServerPairsSatisfyingRule
		// copies it into the value list attached to every pair.
		result= typeElement.getFirstChild().getNodeValue();
		m_logger.debug(CoLocationRulesGeneric.class, "__END getDependentType()__");
		return result;
	}
	
	
	//returns the colocation rules selected by mode (1 = all, 2 = active only, 3 = inactive only)
	public ArrayList<Rules> getRules(int ruleTypeInt, int mode) throws TADfDCApiException{
		m_logger.debug(CoLocationRulesGeneric.class, "__BEGIN CoLocationRulesGeneric.getAllRules__");
		
		ArrayList<Rules> rules = new ArrayList<Rules>();
		String ruleTypeString = "Colocation";
		ResultSet rs=null;
		Map<String, Object> data = new HashMap<String,Object>();
		String[] params = null;
		//Must specifically be a colocation type rule
		if (ruleTypeInt!=7 ) {
			params = new String[1];
			params[0] = ruleTypeString;
			data.put("messageParams", params);
			m_logger.error(CoLocationRulesGeneric.class,AnalyticsInternationalization.displayValue( "CTGCP0096E", params));
			throw new TADfDCApiException("CTGCP0096E", AnalyticsInternationalization.displayValue("CTGCP0096E", params),data);
		}
	
	String tableName ="RuleDim";
	ArrayList<Clause> clauses = new ArrayList<Clause>();
	Clause c1 = new Clause();
	ArrayList<String> colNames = new ArrayList<String  >();
	c1.field = "RuleType";
	c1.values = new ArrayList<String>();
	// The value carries its own single quotes, so the clause compares RuleType with the literal
	// 'Colocation' rather than with a bare word.
	c1.values.add("'"+ruleTypeString+"'");
	clauses.add(c1);
	// Every column read from the result set below must appear in this list.
	colNames.add("RuleDimKey");
	colNames.add("RuleName");
	colNames.add("Priority");
	colNames.add("Source");
	colNames.add("IsActive");
	colNames.add("RuleType");
	colNames.add("RuleXML");
	
	try {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		//Rule XML comes from the database; do not resolve external entities
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// XInclude and entity-reference expansion are also turned off. The builder is created once
		// and reused for every row.
		dbf.setXIncludeAware(false);
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		// The connection opened here is closed in the finally block on every path, including each
		// exception rethrown below.
		dbi.getConnection();
		rs = dbi.selectRecordSet(tableName, clauses, colNames);
		while (rs.next()) {
			m_logger.debug(CoLocationRulesGeneric.class, "Reading colocation rule with id "+rs.getLong("RuleDimKey"));
			Rules r = new Rules();
			r.setRuleId(rs.getLong("RuleDimKey"));
			r.setRuleName(rs.getString("RuleName"));
			r.setPriority(rs.getInt("Priority"));
			r.setSource(rs.getString("Source"));
			// Only the text 1 marks a rule active; any other value, such as 0, makes it inactive.
			// JDBC matches column names without regard to case, so isActive reads the IsActive
			// column.
			if(rs.getString("isActive").equalsIgnoreCase("1"))r.setIsActive(true);
			else r.setIsActive(false);
			
			String xml = rs.getString("RuleXML");
			// The stored XML text is encoded as UTF-8 bytes before parsing; a parse failure
			// surfaces as SAXException and ends the whole call, not just this row.
			InputStream istream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			Document document = db.parse(istream);
			istream.close();
			r.setRuleXML(document);
			r.setRuleType(rs.getString("RuleType"));
			
			//Generate the rule in English
			//Get the constraint;
			String constraintType=getConstraintType(r);
			String ruleInEnglish=constraintType+" between (";
			ArrayList<String> path= new ArrayList<String>();
			ArrayList<String> operator= new ArrayList<String>();
			ArrayList<String> term = new ArrayList<String>();
			String operatorLiteral=getGroup(r, path, operator, term,1);
			for(int i=0;i<path.size();i++){
				// For main's sample rule the summary becomes: Exlcusion between
				// ((WorkingSet.OSLongName EQ SunOS)) and
				// ((Source.WorkingSet*SoftwareDim.SoftwareName EQ Weblogic Server)). The group
				// operator appears only between literals, so a one-literal group shows none, and
				// an empty group yields "()".
				ruleInEnglish+="("+path.get(i)+" "+operator.get(i)+" "+term.get(i)+")";
				if(i!=path.size()-1)ruleInEnglish+=" "+operatorLiteral+" ";
			}
			ruleInEnglish+=") and (";
			// Fresh lists are needed because getGroup appends to the lists it is given rather than
			// replacing their contents.
			path= new ArrayList<String>();
			operator= new ArrayList<String>();
			term = new ArrayList<String>();
			operatorLiteral=getGroup(r, path, operator, term,2);
			for(int i=0;i<path.size();i++){
				ruleInEnglish+="("+path.get(i)+" "+operator.get(i)+" "+term.get(i)+")";
				if(i!=path.size()-1)ruleInEnglish+=" "+operatorLiteral+" ";
			}
			ruleInEnglish+=")";
			r.setRuleInEnglish(ruleInEnglish);
			//End of rule in english processing
			
			if(mode==AllRules || (mode==ActiveRules && r.getIsActive()) || (mode==InactiveRules && !r.getIsActive())){
				rules.add(r);
			}
	} 
	dbi.cleanup(rs); 
	} catch (TADfDCDBException e) {
	params = new String[1];
	params[0] = ruleTypeString;
	data.put("messageParams", params);
	m_logger.error(CoLocationRulesGeneric.class,AnalyticsInternationalization.displayValue(
			"CTGCP0088E", params), e);
	throw new TADfDCApiException("CTGCP0088E", AnalyticsInternationalization.displayValue(
			"CTGCP0088E", params), e,data);
	} catch (SQLException e) {
	m_logger.error(CoLocationRulesGeneric.class,AnalyticsInternationalization.displayValue(
			"CTGCP0088E", params), e);
	throw new TADfDCApiException("CTGCP0088E", AnalyticsInternationalization.displayValue(
			"CTGCP0088E", params), e,data);
	} catch (TADfDCApiException e) {
	// A TADfDCApiException raised by the XML helpers is wrapped again under CTGCP0088E, with the
	// original exception as its cause.
	m_logger.error(CoLocationRulesGeneric.class,AnalyticsInternationalization.displayValue(
			"CTGCP0088E", params), e);
	throw new TADfDCApiException("CTGCP0088E", AnalyticsInternationalization.displayValue(
			"CTGCP0088E", params), e,data);
	} catch (IOException e) {
	m_logger.error(CoLocationRulesGeneric.class,AnalyticsInternationalization.displayValue(
			"CTGCP0088E", params), e);
	throw new TADfDCApiException("CTGCP0088E", AnalyticsInternationalization.displayValue(
			"CTGCP0088E", params), e,data);
	} catch (SAXException e) {
	// Only XML parse failures are reported as CTGCP0089E; each of the other caught failures is
	// reported as CTGCP0088E.
	m_logger.error(CoLocationRulesGeneric.class,AnalyticsInternationalization.displayValue(
			"CTGCP0089E", params), e);
	throw new TADfDCApiException("CTGCP0089E", AnalyticsInternationalization.displayValue(
			"CTGCP0089E", params), e,data);
	} catch (TADfDCConfigurationException e) {
	m_logger.error(CoLocationRulesGeneric.class,AnalyticsInternationalization.displayValue(
			"CTGCP0088E", params), e);
	throw new TADfDCApiException("CTGCP0088E", AnalyticsInternationalization.displayValue(
			"CTGCP0088E", params), e,data);
	}
	catch(ParserConfigurationException e){
		m_logger.error(CoLocationRulesGeneric.class,AnalyticsInternationalization.displayValue(
				"CTGCP0088E", params), e);
		throw new TADfDCApiException("CTGCP0088E", AnalyticsInternationalization.displayValue(
				"CTGCP0088E", params), e,data);
	}
	finally {
		dbi.closeConnection();
	}
	
	
	m_logger.debug(CoLocationRulesGeneric.class, "__END CoLocationRulesGeneric.getAllRules__");
	return rules;
	
}
	
	
	/**
	 * Maps each server pair to one shared list holding the constraint, the type and the rule id as
	 * text. All pairs of one call point to the same list object, so a change made through one key
	 * is seen through every key.
	 */
	public Hashtable<ServerPair,ArrayList<String>> getServerPairsSatisfyingRule(Rules r) throws TADfDCApiException{
		m_logger.debug(CoLocationRulesGeneric.class, "__BEGIN getServerPairsSatisfyingRule()__");
		//Elements found in the rule
		String group1Operator="",group2Operator="";
		ArrayList<String> group1LiteralPaths=new ArrayList<String>();
		ArrayList<String> group1LiteralOperators=new ArrayList<String>();
		ArrayList<String> group1LiteralTerms=new ArrayList<String>();
		ArrayList<String> group2LiteralPaths=new ArrayList<String>();
		ArrayList<String> group2LiteralOperators=new ArrayList<String>();
		ArrayList<String> group2LiteralTerms=new ArrayList<String>();
		int literalCountGroup1=0,literalCountGroup2=0;
		String constraintType=null,dependentType=null;
		
		ArrayList<String> hashValue=new ArrayList<String>();
		//Output arrayList in dbi returns Strings only
		ArrayList<String> literalResult=new ArrayList<String>();
		ArrayList<String> group1Result=new ArrayList<String>();
		ArrayList<String> group2Result=new ArrayList<String>();
		
		Hashtable<ServerPair,ArrayList<String>> ruleResult = new Hashtable<ServerPair,ArrayList<String>>();

		
		
		
		
		try{
			// The connection opened here is released in the finally block below, whether the
			// groups and queries succeed or fail.
			dbi.getConnection();
			m_logger.debug(CoLocationRulesGeneric.class, "Processing colocation rule"+r.getRuleName());
			m_logger.debug(CoLocationRulesGeneric.class, "Rule XML:"+r.getRuleXML());
			// Both groups are read before the constraint and the type. A missing element in any of
			// them throws TADfDCApiException straight out of this method, and the finally block
			// still closes the connection.
			group1Operator=getGroup(r, group1LiteralPaths, group1LiteralOperators, group1LiteralTerms,1);
			literalCountGroup1=group1LiteralPaths.size();
			group2Operator=getGroup(r, group2LiteralPaths, group2LiteralOperators, group2LiteralTerms,2);
			literalCountGroup2=group2LiteralPaths.size();
			constraintType=getConstraintType(r);
			dependentType=getDependentType(r);
			
			hashValue.add(constraintType);
			hashValue.add(dependentType);
			// The rule id is stored as text because the value list holds only strings.
			hashValue.add(new Long(r.getRuleId()).toString());
			
			int pos;
			String concept;
			String path;
			String operator;
			String value;
			
			//Process group1 of literals using DBI
			m_logger.debug(CoLocationRulesGeneric.class, "Processing Group1");
			for(int j=0;j<literalCountGroup1;j++){
				literalResult.clear();
				// Each path must contain a dot: the text before the first dot is the concept, and
				// the rest is passed on as the view path. For
				// Source.WorkingSet*SoftwareDim.SoftwareName this gives the concept Source and the
				// path WorkingSet*SoftwareDim.SoftwareName.
				pos=group1LiteralPaths.get(j).indexOf('.');
				concept= group1LiteralPaths.get(j).substring(0,pos);
				path=group1LiteralPaths.get(j).substring(pos+1,group1LiteralPaths.get(j).length());
				
				operator=group1LiteralOperators.get(j);
				value=group1LiteralTerms.get(j);
						
				m_logger.debug(CoLocationRulesGeneric.class, "Concept:"+concept);
				m_logger.debug(CoLocationRulesGeneric.class, "Path:"+path);
				m_logger.debug(CoLocationRulesGeneric.class, "Operator:"+operator);
				m_logger.debug(CoLocationRulesGeneric.class, "Value:"+value);
				// EQ and NEQ, in any case, become the SQL operators = and !=. Any other operator
				// becomes null, so the literal is skipped with no query and no warning.
				if(operator.equalsIgnoreCase("EQ"))operator="=";
				else if(operator.equalsIgnoreCase("NEQ"))operator="!=";
				else{operator=null;}
				//Only = and != operators are supported
				
				if(operator!=null){
					ArrayList<String> cols=new ArrayList<String>();
					
					// The key column for the path is both the only column selected and the value
					// read back as the server id.
					String primaryKey=Rules.getViewKey(path);
					m_logger.debug(CoLocationRulesGeneric.class, "Key for Path: "+path+"="+primaryKey)	;
					cols.add(primaryKey);
					ResultSet rs=dbi.selectNestedGeneric(path, cols, value, concept, operator);
					while(rs.next()){
						String serverId = rs.getString(primaryKey);
						// The first literal's ids seed the group result directly, while later
						// literals collect into literalResult and are folded in afterwards. If the
						// first literal is skipped, the later literals are folded into an empty
						// seed.
						if(j==0){
							
							group1Result.add(serverId);
						}
						else{
							literalResult.add(serverId);
						}
					}
					dbi.cleanup(rs);
					
					if(j>0){
						// and/or are matched without regard to case and select
						// ArrayListOperations.intersection or union. Any other group operator,
						// including the empty string from a missing attribute, clears the result
						// at every literal after the first. With a single literal the operator is
						// never consulted.
						if(group1Operator.equalsIgnoreCase("and")){
							group1Result=ArrayListOperations.intersection(group1Result, literalResult);
						}
						else if(group1Operator.equalsIgnoreCase("or")){
							group1Result=ArrayListOperations.union(group1Result, literalResult);
						}
						else{group1Result.clear();
						//This should not happen, but checking as a precaution.
						m_logger.warn(CoLocationRulesGeneric.class, "Warning : getAllServers() : Invalid Antecedent Operator : "+group1Operator+" of rule "+r.getRuleName());
						}
					}
				}	
			}
			m_logger.debug(CoLocationRulesGeneric.class, "Group1 result:");
			m_logger.debug(CoLocationRulesGeneric.class, group1Result.toString());
			
			
			//Process group2 of literals using DBI
			m_logger.debug(CoLocationRulesGeneric.class, "Processing Group2");
			for(int j=0;j<literalCountGroup2;j++){
				// literalResult is reused across both groups, so it is cleared before each
				// literal's ids are collected.
				literalResult.clear();
				pos=group2LiteralPaths.get(j).indexOf('.');
				concept= group2LiteralPaths.get(j).substring(0,pos);
				path=group2LiteralPaths.get(j).substring(pos+1,group2LiteralPaths.get(j).length());
				
				operator=group2LiteralOperators.get(j);
				value=group2LiteralTerms.get(j);
				
				// Same mapping as for group1: only EQ and NEQ produce a query, and any other
				// operator skips the literal.
				if(operator.equalsIgnoreCase("EQ"))operator="=";
				else if(operator.equalsIgnoreCase("NEQ"))operator="!=";
				else{operator=null;}
						
				
				m_logger.debug(CoLocationRulesGeneric.class, "Concept:"+concept);
				m_logger.debug(CoLocationRulesGeneric.class, "Path:"+path);
				m_logger.debug(CoLocationRulesGeneric.class, "Operator:"+operator);
				m_logger.debug(CoLocationRulesGeneric.class, "Value:"+value);
				
				if(operator!=null){
					ArrayList<String> cols=new ArrayList<String>();
					String primaryKey=Rules.getViewKey(path);
					m_logger.debug(CoLocationRulesGeneric.class, "Key for Path: "+path+"="+primaryKey);
					cols.add(primaryKey);
					ResultSet rs=dbi.selectNestedGeneric(path, cols, value, concept, operator);
					while(rs.next()){
						String serverId = rs.getString(primaryKey);
						if(j==0){
							group2Result.add(serverId);
						}
						else{
							literalResult.add(serverId);
						}
					}
					dbi.cleanup(rs);
					
					
					// Same folding as for group1, except that an unknown group operator clears the
					// result without logging a warning.
					if(j>0){
						if(group2Operator.equalsIgnoreCase("and")){
							group2Result=ArrayListOperations.intersection(group2Result, literalResult);
						}
						else if(group2Operator.equalsIgnoreCase("or")){
							group2Result=ArrayListOperations.union(group2Result, literalResult);
						}
						else{group2Result.clear();}
					}
				}
			}
			m_logger.debug(CoLocationRulesGeneric.class, "Group2 result:");
			m_logger.debug(CoLocationRulesGeneric.class, group2Result.toString());
			
			
			// An empty group only logs a warning here. Because the common list is then empty too,
			// every pairing loop below adds nothing and the table returned is empty.
			if(group1Result.size()==0)m_logger.warn(Rules.class, "Rule with id "+r.getRuleId()+" will not be applied as no servers were found for condition specified in group1");
			if(group2Result.size()==0)m_logger.warn(Rules.class, "Rule with id "+r.getRuleId()+" will not be applied as no servers were found for condition specified in group2");
			
			} catch (TADfDCDBException e) {
			//Empty the arrayLists
				group2Result.clear();
				group1Result.clear();
				m_logger.error(CoLocationRulesGeneric.class,
						AnalyticsInternationalization.displayValue("CTGCP0091E"));
				throw new TADfDCApiException("CTGCP0091E",
						AnalyticsInternationalization.displayValue("CTGCP0091E"));
			} catch (SQLException e) {
				group2Result.clear();
				group1Result.clear();
				m_logger.error(CoLocationRulesGeneric.class,
						AnalyticsInternationalization.displayValue("CTGCP0091E"));
				throw new TADfDCApiException("CTGCP0091E",
						AnalyticsInternationalization.displayValue("CTGCP0091E"));
			}finally{
				dbi.closeConnection();
			}
		
		m_logger.debug(CoLocationRulesGeneric.class, "Group1 Result = "+group1Result);
		m_logger.debug(CoLocationRulesGeneric.class, "Group2 Result = "+group2Result);
		
		//Create the list of unique server ids
		ArrayList<Long> idList1 = new ArrayList<Long>();
		ArrayList<Long> idList2 = new ArrayList<Long>();
		ArrayList<Long> idListCommon = new ArrayList<Long>();   //Intersection of id_set1 and id_set2
		ArrayList<Long> idList1minusCommon = new ArrayList<Long>(); //Contains elements only in id_set1, but not id_set2 
		ArrayList<Long> idList2minusCommon = new ArrayList<Long>();  //Contains elements only in id_set2, but not id_set1
		
		// Ids are converted with new Long, so each key value read must be decimal number text;
		// otherwise a NumberFormatException reaches the caller, because this code is outside the
		// try block.
		for(int i = 0; i < group1Result.size(); i++)idList1.add(new Long(group1Result.get(i)));
		for(int i = 0; i < group2Result.size(); i++)idList2.add(new Long(group2Result.get(i)));
		
		
		
		//Finding common elements in idList1 and idList2 and storing them in idListCommon
		for(int i = 0; i < idList1.size(); i++){
			boolean isCommonElement = false;
			// The inner scan stops at the first match. Every occurrence in idList1 is tested, so
			// an id repeated there is added to idListCommon once per occurrence.
			for(int j = 0; j < idList2.size() && !isCommonElement; j++){
				if(idList1.get(i).longValue()==idList2.get(j).longValue()){
					isCommonElement = true;
				}
			}
			if(isCommonElement){
				idListCommon.add(idList1.get(i));
				m_logger.debug(CoLocationRulesGeneric.class, "General : getServerPairsSatisfyingRule : Server "+idList1.get(i)+" is in both groups");
				
			}
		}
		
		//Finding the elements of idList1 that are not in idListCommon
		//and storing them in idList1minusCommon
		for(int i = 0; i < idList1.size(); i++){
			boolean isCommonElement = false;
			for(int j = 0; j < idListCommon.size() && !isCommonElement; j++){
				if(idList1.get(i).longValue()==idListCommon.get(j).longValue()){
					isCommonElement = true;
				}
			}
			// An id found in the common list is excluded, so idList1minusCommon keeps only servers
			// matched by group1 alone, in their original order.
			if(!isCommonElement){
				idList1minusCommon.add(idList1.get(i));
			}
		}
		
		//Finding the elements of idList2 that are not in idListCommon
		//and storing them in idList2minusCommon
		for(int i = 0; i < idList2.size(); i++){
			boolean isCommonElement = false;
			for(int j = 0; j < idListCommon.size() && !isCommonElement; j++){
				if(idList2.get(i).longValue()==idListCommon.get(j).longValue()){
					isCommonElement = true;
				}
			}
			if(!isCommonElement){
				idList2minusCommon.add(idList2.get(i));
			}
		}
		

		
		m_logger.debug(CoLocationRulesGeneric.class, idList1);
		m_logger.debug(CoLocationRulesGeneric.class, idList2);
		m_logger.debug(CoLocationRulesGeneric.class, idListCommon);
		m_logger.debug(CoLocationRulesGeneric.class, idList1minusCommon);
		m_logger.debug(CoLocationRulesGeneric.class, idList2minusCommon);


		
		//Creating the pairs
		//Create pairs between servers in idList1minusCommon and idList2minusCommon
		for (int i= 0; i < idList1minusCommon.size(); i++) {
			for (int j=0; j < idList2minusCommon.size(); j++) {
				long id1 = idList1minusCommon.get(i).longValue();
				long id2 = idList2minusCommon.get(j).longValue();
				
				// The first id comes from group1 or the common list and the second from group2 or
				// the common list. Whether (a,b) and (b,a) count as the same key depends on
				// ServerPair's equals and hashCode.
				ServerPair sp = new ServerPair(id1, id2 );
				ruleResult.put(sp,hashValue);

			}
			
		}
		
		//Create pairs between servers in idList1minusCommon and idListCommon		
		for (int i=0; i < idList1minusCommon.size(); i++) {
			for (int j=0; j < idListCommon.size(); j++) {
				long id1 = idList1minusCommon.get(i).longValue();
				long id2 = idListCommon.get(j).longValue();
				
				ServerPair sp = new ServerPair(id1, id2 );
				ruleResult.put(sp,hashValue);

			}
		}
		
		//Create pairs between servers in idListCommon and idList2minusCommon
		for (int i=0; i < idListCommon.size(); i++) {
			for (int j=0; j < idList2minusCommon.size(); j++) {
				long id1 = idListCommon.get(i).longValue();
				long id2 = idList2minusCommon.get(j).longValue();
				
				ServerPair sp = new ServerPair(id1, id2 );
				ruleResult.put(sp,hashValue);

			}
		}
		
		//Create pairs between servers within idListCommon.
		//Pairs will be unique, eg. if (a,b) already exists, (b,a) will not get added.
		for (int i=0; i < idListCommon.size(); i++) {
			// Starting j at i+1 skips self-pairs and takes each unordered pair of common servers
			// once; for example, common {3,5,7} gives (3,5), (3,7) and (5,7).
			for (int j=i+1; j < idListCommon.size(); j++) {
				long id1 = idListCommon.get(i).longValue();
				long id2 = idListCommon.get(j).longValue();
				
				ServerPair sp = new ServerPair(id1, id2 );
				ruleResult.put(sp,hashValue);

			}
		}
		
		
		
		m_logger.debug(CoLocationRulesGeneric.class, "__END getServerPairsSatisfyingRule __");
		return ruleResult;
		
	}
	
	
	
	/**
	 * Builds one sample rule by hand, with one literal per group, and logs the resulting pairs at
	 * debug level; getServerPairsSatisfyingRule opens a connection through dbi for its queries.
	 */
	public static void main(String [] args)throws Exception{
	Rules r = new Rules();
	String xml="";
	xml=xml.concat("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	xml=xml.concat("<rule>");
		xml=xml.concat("<group1 operator=\"AND\">");
			xml=xml.concat("<literal>");
				xml=xml.concat("<path>WorkingSet.OSLongName</path>");
				xml=xml.concat("<operator>EQ</operator>");
				xml=xml.concat("<term>SunOS</term>");
			xml=xml.concat("</literal>");
		xml=xml.concat("</group1>");
		xml=xml.concat("<constraint>");
			xml=xml.concat("Exlcusion");
		xml=xml.concat("</constraint>");
		xml=xml.concat("<group2 operator=\"AND\">");
			xml=xml.concat("<literal>");
				xml=xml.concat("<path>Source.WorkingSet*SoftwareDim.SoftwareName</path>");
				xml=xml.concat("<operator>EQ</operator>");
				xml=xml.concat("<term>Weblogic Server</term>");
			xml=xml.concat("</literal>");
		xml=xml.concat("</group2>");
		xml=xml.concat("<type>");
			xml=xml.concat("S2S");
		xml=xml.concat("</type>");
	xml=xml.concat("</rule>");
	
	try {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		InputSource is = new InputSource(new StringReader(xml));
		Document d = builder.parse(is);
		r.setRuleId(1L);
		r.setRuleName("Don't mix SunOS and apache servers");
		r.setPriority(1);
		r.setSource("General");
		r.setIsActive(true);
		// 7 is the same rule type number that getRules requires.
		r.setRuleType(Rules.getRuleTypeFull(7));
		r.setRuleXML(d);
		
		Hashtable <ServerPair,ArrayList<String>> h = new Hashtable <ServerPair,ArrayList<String>>();
		ArrayList<String> dependent;
	    CoLocationRulesGeneric c = new CoLocationRulesGeneric();
	    // Only the XML and the rule id matter to this call; the name, priority, source and active
	    // flag set above are not read by getServerPairsSatisfyingRule.
	    h=c.getServerPairsSatisfyingRule(r);
	    Enumeration<ServerPair> keys = h.keys();
	    while(keys.hasMoreElements()){
	    	ServerPair sp = keys.nextElement();
	    	dependent=h.get(sp);
	    	m_logger.debug(CoLocationRulesGeneric.class, sp.getIds()+" : "+ dependent);
	    	
	    }
	} 
	catch(Exception ex){
		// Failures inside the try block, including constructor and query errors, are printed here
		// rather than rethrown, so the declared throws Exception covers only the code before it.
		ex.printStackTrace();
	}
	
	}
}
