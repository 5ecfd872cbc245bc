/*
 * Wraps a REST data service that returns JSON, reached with HTTP basic authentication through an
 * Apache Wink client. Each constructor builds the client and then resolves the provider and its
 * datasources at once. So an instance that constructs successfully already holds a provider entry
 * and a label-to-datasource map. getAttributeFromAttributeGroup uses that map to build an items
 * URI for one attribute group and passes it to getResponse. getResponse performs the GET and, for
 * items requests, follows it with a DELETE on the same dataset through deleteResponse. Every
 * failure reaches callers as a TADfDCApiException carrying a message code.
 */
package com.ibm.tadfdc.data.loaders.common;

import com.ibm.sunset.common.globalization.Server.TADfDCMessageUtil;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.data.util.common.TADFDCUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.apache.log4j.Logger;
import org.apache.wink.client.ClientAuthenticationException;
import org.apache.wink.client.ClientConfig;
import org.apache.wink.client.ClientResponse;
import org.apache.wink.client.ClientRuntimeException;
import org.apache.wink.client.ClientWebException;
import org.apache.wink.client.Resource;
import org.apache.wink.client.RestClient;
import org.apache.wink.client.handlers.BasicAuthSecurityHandler;

public class ITMRestDataProvider implements IDataProvider {
	
	/**
	 * Provider entry chosen by loadProviderDetails; its datasourcesUri is appended to baseURL to
	 * list the datasources.
	 */
	JSONObject provider;
	/**
	 * Datasource JSON objects keyed by their label, rebuilt by loadDataSourcesDetails;
	 * getAttributeFromAttributeGroup looks up its agent argument here, so agent must equal a label
	 * exactly, case included.
	 */
	Map<String, JSONObject> dataSourcesMap;
	
	private String baseURL;
	private RestClient restClient;
	private Logger logger;
	private TADfDCMessageUtil msgUtil;
	private String userName;

	/**
	 * constructor
	 * 
	 * @param urlString
	 * @param userName
	 * @param password
	 * @param connectTimeout
	 * @param readTimeout
	 * @param logger
	 * @throws TADfDCApiException
	 * @throws TADfDCConfigurationException
	 */
	public ITMRestDataProvider(String urlString, String userName, String password, int connectTimeout, int readTimeout, 
			Logger logger, String providerDescription) throws TADfDCApiException, TADfDCConfigurationException {
	
		this.logger = logger;
		this.msgUtil = TADFDCUtil.getInstance().getMessageUtil();
		this.userName = userName;
		
		// baseURL is joined directly with relative paths such as "providers", so the supplied URL
		// needs its trailing separator.
		this.baseURL = urlString.toString();
		ClientConfig config = new ClientConfig();
		// Timeouts arrive in seconds and the client takes milliseconds, so a value of 30 becomes
		// 30000.
		config.readTimeout(readTimeout*1000);
		config.connectTimeout(connectTimeout*1000);
		
		// The handler attaches the user name and password to each request made through restClient.
		BasicAuthSecurityHandler h = new BasicAuthSecurityHandler(userName,password);
		config.handlers(h);
		this.restClient = new RestClient(config);
		
		// get provider and datasources details
		loadProviderDetails(providerDescription);

	}

	/**
	 * constructor
	 * 
	 * @param host
	 * @param port
	 * @param userName
	 * @param password
	 * @param connectTimeout
	 * @param readTimeout
	 * @param logger
	 * @throws TADfDCApiException
	 * @throws TADfDCConfigurationException
	 */
	public ITMRestDataProvider(String host, String port, String restURL, String userName, String password, int connectTimeout, int readTimeout, 
			Logger logger, String providerDescription) throws TADfDCApiException, TADfDCConfigurationException {
		
		this.logger = logger;
		this.msgUtil = TADFDCUtil.getInstance().getMessageUtil();
		this.userName = userName;
		
		StringBuffer urlString = new StringBuffer();
		urlString.append("https://").append(host).append(":").append(port).append(restURL);
		this.baseURL = urlString.toString();
		ClientConfig config = new ClientConfig();
		config.readTimeout(readTimeout*1000);
		config.connectTimeout(connectTimeout*1000);
		
		System.out.println("### setting ssl = true");
		BasicAuthSecurityHandler h = new BasicAuthSecurityHandler(userName,password);
		config.handlers(h);
		config.handlers(h);
		
		this.restClient = new RestClient(config);
		
		// get provider and datasources details
		loadProviderDetails(providerDescription);

	}

	/* (non-Javadoc)
	 * @see com.ibm.tadfdc.data.loaders.common.IDataProvider#getAttributeFromAttributeGroup(java.lang.String, java.lang.String, java.lang.String[][])
	 */
	@Override
	public String getAttributeFromAttributeGroup(String agent, String attributeGroup, String[][] params) throws TADfDCApiException {
		
		StringBuffer uri = new StringBuffer(baseURL);
		String strItems = null;
		// The reference id is this prefix followed by the current epoch milliseconds, and it is
		// sent only when params is non-null.
		String queryId = "lynx_";
		Long t = new Date().getTime();
		queryId = queryId + t.toString();

		try {
			logger.debug("getAttributeFromAttributeGroup starts --- Current time "+System.currentTimeMillis());
			// Datasources are matched by exact label; an unknown agent fails with CTGCP0035E,
			// thrown as is because the catch below handles only JSON errors.
			JSONObject dsJson = dataSourcesMap.get(agent);
			if(dsJson==null) {
				throw new TADfDCApiException("CTGCP0035E", msgUtil.getMessage("CTGCP0035E"));
			}
			// With datasetsUri "ds/7" and attributeGroup "G" the path becomes baseURL +
			// "ds/7/G/items"; a datasource without datasetsUri raises a JSONException, reported as
			// CTGCP0035E.
			uri.append(dsJson.getString("datasetsUri"))
			   .append("/")
			   .append(attributeGroup)
			   .append("/")
			   .append("items");

			if(params!=null) {
				boolean isFirst = true;
				for(int i=0; i<params.length; i++) {
					String paramName = params[i][0];
					String paramValue = params[i][1];
					if(isFirst) {
						uri.append("?");
						isFirst = false;
					} else {
						uri.append("&");
					}
					uri.append(paramName).append("=").append(paramValue);
				}
				uri.append("&").append("param_refId").append("=").append(queryId);
				uri.append("&").append("param_providerVersion").append("=").append("06.30.00.00");
			} else {
				// With no params only the provider version is sent, without a reference id.
				uri.append("?");
				uri.append("param_providerVersion").append("=").append("06.30.00.00");
			}
			
			logger.debug("## Requesting resource information from URI : " + uri.toString().replaceAll(" ", "%20"));
			logger.debug("getAttributeFromAttributeGroup Calling get Response starts -- Current time "+ System.currentTimeMillis());
			// Only spaces are encoded, as %20; the "/items?" in this URI makes getResponse delete
			// the dataset after reading it.
			strItems = getResponse(uri.toString().replaceAll(" ", "%20"));
			logger.debug("getAttributeFromAttributeGroup Calling get Response ends -- Current time "+System.currentTimeMillis());
		
		} catch (JSONException je) {
			logger.error(msgUtil.getMessage("CTGCP0035E"), je );
			throw new TADfDCApiException("CTGCP0035E", msgUtil.getMessage("CTGCP0035E"), je);
		}
		logger.debug("getAttributeFromAttributeGroup ends --- Current time "+System.currentTimeMillis());
		return strItems;
	}

	/**
	 * retrieves provider details
	 * 
	 * @param provider description as returned by a rest call (store inside the provider instance variable)
	 * 
	 * @throws TADfDCApiException
	 */
	protected void loadProviderDetails(String providerDescription) throws TADfDCApiException {

        logger.debug("## base url = "+baseURL+"providers");

        String providers = null;
        try {
			// The provider list is requested with the same provider version parameter that every
			// request in this class carries.
			providers = getResponse(baseURL+"providers" + "?" + "param_providerVersion" + "="
					+ "06.30.00.00");
			JSONObject provJson = new JSONObject(providers);
			JSONArray items = provJson.getJSONArray("items");
			int provCount = items.length();
			// find provider by description, ignoring case
			for(int i=0; i<provCount; i++) {
				JSONObject prov = items.getJSONObject(i);
				String provDescription = prov.getString("description");
				// The first item whose description equals providerDescription, ignoring case,
				// wins; a null providerDescription matches nothing.
				if(provDescription.equalsIgnoreCase(providerDescription)) {
					provider = prov;
					break;
				}
			}
			
			// didn't find provider by description
			if(provider==null) {
				// Reached when no item matched, including an empty items array; the unmatched
				// description becomes the message parameter.
				throw new TADfDCApiException("CTGCP0034E", msgUtil.getMessage("CTGCP0034E",new String[] {providerDescription} ));
			}			

			// Datasources can be loaded only after provider is set, because their URI comes from
			// the provider entry.
			loadDataSourcesDetails();
			
		} catch(JSONException je) {
			logger.error(msgUtil.getMessage("CTGCP0035E"), je );
			throw new TADfDCApiException("CTGCP0035E", msgUtil.getMessage("CTGCP0035E"), je);
		}
	}

	/**
	 * Retrieves datasource details for current provider
	 * 
	 * @throws TADfDCApiException
	 */
	protected void loadDataSourcesDetails() throws TADfDCApiException {

		// A new map on each call, so no entry survives from an earlier load.
		dataSourcesMap = new HashMap<String, JSONObject>();
		String strDataSources = null;
		try {
			// The provider's datasourcesUri is relative and is resolved against baseURL.
			String strDSUri = baseURL+provider.getString("datasourcesUri") + "?" + "param_providerVersion" + "="
					+ "06.30.00.00";
			strDataSources = getResponse(strDSUri);
			JSONObject wrapperJson = new JSONObject(strDataSources);
			JSONArray dsArr = wrapperJson.getJSONArray("items");
			int dsCount = dsArr.length();
			for(int i=0; i<dsCount; i++) {
				JSONObject ds = dsArr.getJSONObject(i);
				String dsLabel = ds.getString("label");
				// Labels are the keys, so a later datasource with a repeated label replaces the
				// earlier one.
				dataSourcesMap.put(dsLabel, ds);
			}
		} catch(JSONException je) {
			logger.error(msgUtil.getMessage("CTGCP0035E"), je );
			throw new TADfDCApiException("CTGCP0035E", msgUtil.getMessage("CTGCP0035E"), je);
		}
	}

	/**
	 * issues a rest request and interpret the results
	 * 
	 * @param uri
	 * @return
	 * @throws TADfDCApiException
	 */
	@SuppressWarnings("deprecation")
	protected String getResponse(String uri) throws TADfDCApiException {
		String retObj = null;
		logger.debug("getResponse starts -- Current time "+System.currentTimeMillis());
		// A null, empty or all-whitespace URI fails with CTGCP0031E before any request is made.
		if(uri!=null && !uri.trim().equals("")) {
			try	{
				logger.debug("getResponse Calling get resource starts -- Current time "+System.currentTimeMillis());
			    Resource resource = this.restClient.resource(uri);
				logger.debug("getResponse Calling get resource ends .. Resource Accept starts -- Current time "+System.currentTimeMillis());
				// The GET asks for JSON only.
				ClientResponse response = resource.accept(new MediaType[] {MediaType.APPLICATION_JSON_TYPE}).get();
				logger.debug("getResponse .. Resource Accept ends -- Current time "+System.currentTimeMillis());
				
				logger.debug("## response status type ::" + response.getStatusType());
				logger.debug("## response status code ::" + response.getStatusCode());
				
				// Only status 200 counts as success; any other status, including other 2xx codes,
				// fails with CTGCP0032E carrying the URI in messageParams.
				if(!response.getStatusType().equals(Response.Status.OK)) {
					logger.error(response.getStatusCode() + " - " + response.getStatusType() + " - " + response.getMessage());
					Map<String,Object> params = new HashMap<String, Object>();
					params.put("messageParams", new String[] {uri} );
					throw new TADfDCApiException("CTGCP0032E", msgUtil.getMessage("CTGCP0032E", new String[] {uri}),
							params);
				}
				// The whole body is returned as one string; callers do the parsing.
				retObj = response.getEntity(String.class);
				
				/*
				 * After reading items, issue a delete on the same dataset with the same parameters.
				 */
				if(uri.contains("/items?")){
				  // The replacement "\\?" is a literal question mark, so ".../G/items?a=1&b=2"
				  // becomes ".../G?a=1&b=2", the same dataset and parameters without the items
				  // segment; only the first match is replaced.
				  String deleteUri = uri.replaceFirst("/items\\?","\\?"); 
				  // A non-200 delete only returns false, which is ignored here; a client failure
				  // during the delete throws out of this method, and the items already read are
				  // then not returned.
				  deleteResponse(deleteUri);
				}				
			}
			catch(ClientAuthenticationException cae)
			{
				// Authentication failures name the user; the other client failures below name the
				// URI.
				logger.error(msgUtil.getMessage("CTGCP0033E",new String[]{userName}), cae);
				Map<String,Object> params = new HashMap<String, Object>();
				params.put("messageParams", new String[] {userName} );
				throw new TADfDCApiException("CTGCP0033E", msgUtil.getMessage("CTGCP0033E", new String[] {userName}),params);
			} catch(ClientWebException cwe) {
				logger.info("ClientWebException");
				logger.error(msgUtil.getMessage("CTGCP0032E", new String[] {uri}), cwe );
				Map<String,Object> params = new HashMap<String, Object>();
				params.put("messageParams", new String[] {uri} );
				throw new TADfDCApiException("CTGCP0032E", msgUtil.getMessage("CTGCP0032E", new String[] {uri}), params);
			}
			catch(ClientRuntimeException cre)
			{
				logger.error(msgUtil.getMessage("CTGCP0032E",new String[]{uri}), cre);
				Map<String,Object> params = new HashMap<String, Object>();
				params.put("messageParams", new String[] {uri} );
				throw new TADfDCApiException("CTGCP0032E", msgUtil.getMessage("CTGCP0032E", new String[] {uri}), cre, params);
			}
			logger.debug("getResponse Ends -- Current time "+System.currentTimeMillis());
		} else {
			logger.error(msgUtil.getMessage("CTGCP0031E", new String[] {uri}));
			throw new TADfDCApiException("CTGCP0031E", msgUtil.getMessage("CTGCP0031E", new String[] {uri}));
		}
		return retObj;
	}	
	
	
	/**
	 * This method issues a delete rest request; it is called by getResponse after an items request,
	 * with the same parameters as that request.
	 * 
	 * @param uri The uri for the delete call as supplied by the rest get Response method.
	 *
	 * @return boolean- true if the OK response was returned. False for all other response types.
	 * 
	 * @throws TADfDCApiException if the uri is empty or the request fails on the client side.
	 */
	
	@SuppressWarnings("deprecation")
	protected boolean deleteResponse(String uri) throws TADfDCApiException {
		// Stays false unless the DELETE answers with status 200.
		boolean retObj = false;
		
		logger.debug("deleteResponse starts -- Current time "+System.currentTimeMillis());
		   if (uri!=null && !uri.trim().equals("")) {
		    try	{
				logger.debug("deleteResponse Calling get resource starts -- Current time "+System.currentTimeMillis());
				Resource resource = this.restClient.resource(uri);
				logger.debug("deleteResponse Calling get resource ends .. Resource Accept starts -- Current time "+System.currentTimeMillis());
			    ClientResponse response = resource.delete();
			
			    // Other statuses are only logged at debug level and yield false, so an
			    // unsuccessful delete never interrupts the caller.
			    if(response.getStatusType().equals(Response.Status.OK)) {
			    	retObj =true;
			    	logger.debug("## Requesting delete on dataset URI: " + uri);
		    		logger.debug("REST dataset delete was successfull. Returned code: "+response.getStatusCode() 
		    	    		      +" - Status:"+response.getStatusType()+" - Message:" +response.getMessage());
			    }
				else{
					logger.debug("REST dataset delete returned code: "+response.getStatusCode() 
							      +" - Status:"+response.getStatusType()+" - Message:" +response.getMessage());
				}
			}
			catch(ClientAuthenticationException cae)
			{
				logger.error(msgUtil.getMessage("CTGCP0033E",new String[]{userName}), cae);
				// Unlike getResponse, these rethrows keep the client exception as the cause and
				// attach no messageParams map.
				throw new TADfDCApiException("CTGCP0033E", msgUtil.getMessage("CTGCP0033E", new String[] {userName}),cae);
			} catch(ClientWebException cwe) {
				logger.info("ClientWebException");
				logger.error(msgUtil.getMessage("CTGCP0032E", new String[] {uri}), cwe );
				throw new TADfDCApiException("CTGCP0032E", msgUtil.getMessage("CTGCP0032E", new String[] {uri}), cwe);
			}
			catch(ClientRuntimeException cre)
			{
				logger.error(msgUtil.getMessage("CTGCP0032E",new String[]{uri}), cre);
				throw new TADfDCApiException("CTGCP0032E", msgUtil.getMessage("CTGCP0032E", new String[] {uri}), cre);
			}
		
			logger.debug("deleteResponse Ends -- Current time "+System.currentTimeMillis());
		} 
		else {
			// A null, empty or all-whitespace URI fails with CTGCP0031E without contacting the
			// server.
			logger.error(msgUtil.getMessage("CTGCP0031E", new String[] {uri}));
			throw new TADfDCApiException("CTGCP0031E", msgUtil.getMessage("CTGCP0031E", new String[] {uri}));
		}
		
		return retObj;
	}
	   	

	
}
