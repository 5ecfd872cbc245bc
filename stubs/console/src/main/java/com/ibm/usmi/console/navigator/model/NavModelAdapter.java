/* Stand-in for the dashboard console host, which is not served: only the members the project calls. */
package com.ibm.usmi.console.navigator.model;

import java.util.Collections;
import java.util.List;

/** Base of a navigation model: no data sources and no collections until a model provides them. */
public abstract class NavModelAdapter
{
   public abstract INavIdentifier getIdentifier();

   public List<INavIdentifier> getDatasourceIdentifiers()
   {
      return Collections.emptyList();
   }

   public List<INavIdentifier> getCollectionIdentifiers(String datasourceID)
   {
      return Collections.emptyList();
   }

   public INavCollection getCollection(String datasource, String dataset, String[] parms) throws NavException
   {
      return new NavCollectionAdapter();
   }

   public void setCollection(String datasource, String dataset, String[] params, String collectionData)
   {
   }
}
