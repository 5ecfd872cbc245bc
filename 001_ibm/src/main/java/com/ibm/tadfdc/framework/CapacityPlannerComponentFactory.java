/*
 * Hands out the compute-usage and benchmark-matcher components, typed as their interfaces. Each
 * getter builds a new ComponentManager, which reads components.properties, then asks it for the
 * component by a fixed name and casts the result. A configuration error from the manager is logged
 * and rethrown as TADfDCApiException with the same code, message and data. A component of the
 * wrong type is reported as CTGCP0204E, with the component name as message parameter.
 */
package com.ibm.tadfdc.framework;

import com.ibm.sunset.analytics.server.mapper.IMapper;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;
import com.ibm.tadfdc.sizing.IComputeUsage;

import java.util.HashMap;
import java.util.Map;

public class CapacityPlannerComponentFactory
{
   /**
    * Used as the name part of the property key component.<name>.class that ComponentManager reads.
    */
   private static final String COMPONENT_NAME_COMPUTE_USAGE = "computeusage";
   private static final String COMPONENT_NAME_BENCHMARK_MATCHER = "benchmarkmatcher";
   /**
    * Same Log4j name as ComponentManager's logger, so both fields refer to one logger instance.
    */
   private static TADfDCLogger m_logger = TADfDCLogger.getLogger("Analytics");

   public CapacityPlannerComponentFactory()
   {
   }

   public IComputeUsage getComputeUsage() throws TADfDCApiException
   {
      IComputeUsage cu = null;
      try
      {
         ComponentManager cm = new ComponentManager();
         // getComponent is generic and its own cast is unchecked, so a class that does not
         // implement IComputeUsage fails at this cast and lands in the ClassCastException handler
         // below. A TADfDCApiException thrown by getComponent passes through unchanged.
         cu = (IComputeUsage) cm.getComponent(COMPONENT_NAME_COMPUTE_USAGE);

      }
      catch (ClassCastException e)
      {
         String params[] =
         { COMPONENT_NAME_COMPUTE_USAGE };
         Map<String, Object> errorData = new HashMap<String, Object>();
         errorData.put("messageParams", params);

         // Logged under ComponentManager's simple name, so the line reads "ComponentManager :
         // ...".
         m_logger.fatal(ComponentManager.class, "Cannot load component because of type mismatch.", e);
         m_logger.fatal(ComponentManager.class, AnalyticsInternationalization.displayValue("CTGCP0204E", params));
         throw new TADfDCApiException("CTGCP0204E", AnalyticsInternationalization.displayValue("CTGCP0204E", params), e, errorData);
      }
      catch (TADfDCConfigurationException e)
      {
         m_logger.error(CapacityPlannerComponentFactory.class, e.getMessage(), e);
         throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e.getData());
      }
      return cu;
   }

   public IMapper getBenchmarkMatcher() throws TADfDCApiException
   {
      IMapper bm = null;
      try
      {
         ComponentManager cm = new ComponentManager();
         bm = (IMapper) cm.getComponent(COMPONENT_NAME_BENCHMARK_MATCHER);
      }
      catch (ClassCastException e)
      {
         String params[] =
         { COMPONENT_NAME_BENCHMARK_MATCHER };
         Map<String, Object> errorData = new HashMap<String, Object>();
         errorData.put("messageParams", params);

         m_logger.fatal(ComponentManager.class, "Cannot load component because of type mismatch.", e);
         m_logger.fatal(ComponentManager.class, AnalyticsInternationalization.displayValue("CTGCP0204E", params));
         throw new TADfDCApiException("CTGCP0204E", AnalyticsInternationalization.displayValue("CTGCP0204E", params), e, errorData);
      }
      catch (TADfDCConfigurationException e)
      {
         m_logger.error(CapacityPlannerComponentFactory.class, e.getMessage(), e);
         throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e.getData());
      }
      return bm;
   }

}
