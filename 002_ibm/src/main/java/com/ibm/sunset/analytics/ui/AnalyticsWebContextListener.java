/*
 * Ties shared helpers to the web application's lifetime. On startup it creates a TagManipulation
 * and a DBInteraction and publishes both, plus the DBInteraction's connection, as servlet context
 * attributes. On shutdown it closes whatever Connection sits under "CONNECTION". Errors on either
 * side are logged and not rethrown, so deployment and undeployment go on.
 */
package com.ibm.sunset.analytics.ui;

import com.ibm.sunset.analytics.server.misc.DBInteraction;
import com.ibm.sunset.analytics.server.tags.TagManipulation;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class AnalyticsWebContextListener implements ServletContextListener
{
    /**
     * Static and shared by all instances; errors are logged with this class as their source.
     */
    protected static TADfDCLogger m_logger = TADfDCLogger.getLogger("Analytics");

    public void contextDestroyed(ServletContextEvent arg0)
    {
        Object conn = arg0.getServletContext().getAttribute("CONNECTION");
        // The instanceof test also covers a null attribute, for example when startup failed before
        // the connection was stored, so nothing is closed then.
        if (conn instanceof Connection)
        {
            try
            {
                ((Connection) conn).close();
            }
            catch (Exception e)
            {
                m_logger.error(AnalyticsWebContextListener.class, e.getMessage(), e);
            }
        }
    }

    /**
     * Stores the tag manipulation helper, the DB interaction helper and its
     * connection as servlet context attributes.
     */
    public void contextInitialized(ServletContextEvent event)
    {
        ServletContext sc = event.getServletContext();

        try
        {
           // Both helpers are built before any attribute is set. A failing constructor therefore
           // leaves no attributes, while a failing getConnection leaves the two helpers set
           // without "CONNECTION".
           TagManipulation tagManip = new TagManipulation();
 
            DBInteraction dbi = new DBInteraction();
            
            sc.setAttribute("TAGMANIPULATION", tagManip);
            sc.setAttribute("DBINTERACTION", dbi);
            sc.setAttribute("CONNECTION", dbi.getConnection());
        }
        catch (Exception e)
        {
            m_logger.error(AnalyticsWebContextListener.class, e.getMessage(), e);
        }

    }

}
