/*
 * Stand-in for the database server's command-line processor (run as stubs/bin/db2), which is not served:
 * the commands the project runs, against the H2 databases of com.ibm.db2.jcc.DB2Driver (see its head for
 * the directory setting DB_DATA_DIR). It prints the server's message lines (DB20000I on success,
 * SQLnnnnN ... SQLSTATE=xxxxx on failure) and exits 0, 1 (a query found no row) or 4 (an error).
 * The connection of `connect to`, the node and database directories and the configuration values are
 * kept between runs in DB_DATA_DIR/clp.properties. The first `create database` writes the instance
 * owner's account db2inst1=db2inst1 to DB_DATA_DIR/users.properties when that file is missing.
 */
package com.ibm.db2.clp;

import com.ibm.db2.jcc.DB2Driver;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommandLine
{
   private static final String OK = "DB20000I  The %s command completed successfully.";
   /** The catalog views and functions the project reads, made with each database. */
   private static final String[] CATALOG = {
      "CREATE SCHEMA SYSIBM",
      "CREATE VIEW SYSIBM.SYSTABLES AS SELECT TABLE_NAME AS NAME, TABLE_SCHEMA AS CREATOR,"
         + " CASE TABLE_TYPE WHEN 'VIEW' THEN 'V' ELSE 'T' END AS TYPE FROM INFORMATION_SCHEMA.TABLES",
      "CREATE VIEW SYSIBM.SYSCOLUMNS AS SELECT COLUMN_NAME AS NAME, TABLE_NAME AS TBNAME, TABLE_SCHEMA AS TBCREATOR,"
         + " ORDINAL_POSITION - 1 AS COLNO FROM INFORMATION_SCHEMA.COLUMNS",
      "CREATE VIEW SYSIBM.SQLPRIMARYKEYS AS SELECT K.TABLE_SCHEMA AS TABLE_SCHEM, K.TABLE_NAME, K.COLUMN_NAME,"
         + " K.ORDINAL_POSITION AS KEY_SEQ, K.CONSTRAINT_NAME AS PK_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS C"
         + " JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE K ON K.CONSTRAINT_SCHEMA = C.CONSTRAINT_SCHEMA"
         + " AND K.CONSTRAINT_NAME = C.CONSTRAINT_NAME WHERE C.CONSTRAINT_TYPE = 'PRIMARY KEY'",
      "CREATE VIEW SYSIBM.SQLFOREIGNKEYS AS SELECT P.TABLE_SCHEMA AS PKTABLE_SCHEM, P.TABLE_NAME AS PKTABLE_NAME,"
         + " P.COLUMN_NAME AS PKCOLUMN_NAME, F.TABLE_SCHEMA AS FKTABLE_SCHEM, F.TABLE_NAME AS FKTABLE_NAME,"
         + " F.COLUMN_NAME AS FKCOLUMN_NAME, F.ORDINAL_POSITION AS KEY_SEQ, F.CONSTRAINT_NAME AS FK_NAME"
         + " FROM INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS R JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE F"
         + " ON F.CONSTRAINT_SCHEMA = R.CONSTRAINT_SCHEMA AND F.CONSTRAINT_NAME = R.CONSTRAINT_NAME"
         + " JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE P ON P.CONSTRAINT_SCHEMA = R.UNIQUE_CONSTRAINT_SCHEMA"
         + " AND P.CONSTRAINT_NAME = R.UNIQUE_CONSTRAINT_NAME AND P.ORDINAL_POSITION = F.POSITION_IN_UNIQUE_CONSTRAINT",
      "CREATE ALIAS SYSIBM.INT FOR \"com.ibm.db2.jcc.DB2Driver.integer\"",
      "CREATE ALIAS SYSIBM.TIMESTAMP FOR \"com.ibm.db2.jcc.DB2Driver.timestamp\"" };

   private final File m_dir = DB2Driver.dataDir();
   private final File m_stateFile = new File(m_dir, "clp.properties");
   private final Properties m_state = new Properties();
   private final PrintStream m_out;

   public CommandLine(PrintStream out)
   {
      m_out = out;
   }

   public static void main(String[] args)
   {
      System.exit(new CommandLine(System.out).run(String.join(" ", args).trim()));
   }

   /** Runs one command and gives the exit code. */
   public int run(String command)
   {
      try
      {
         m_dir.mkdirs();
         if (m_stateFile.exists())
         {
            try (Reader reader = new FileReader(m_stateFile))
            {
               m_state.load(reader);
            }
         }
         int rc = execute(command);
         try (Writer writer = new FileWriter(m_stateFile))
         {
            m_state.store(writer, "command-line processor state");
         }
         return rc;
      }
      catch (SQLException e)
      {
         int code = Math.abs(e.getErrorCode());
         m_out.println(e.getErrorCode() == -4214
            ? "SQL30082N  Security processing failed with reason \"24\" (\"USERNAME AND/OR PASSWORD INVALID\").  SQLSTATE=08001"
            : String.format("SQL%04dN  %s  SQLSTATE=%s", code == 4499 ? 1013 : code, e.getMessage().replaceAll(" ERRORCODE=.*", ""),
               e.getSQLState()));
         return 4;
      }
      catch (IOException e)
      {
         m_out.println("SQL1031N  The database directory cannot be used: " + e + "  SQLSTATE=58031");
         return 4;
      }
   }

   private int execute(String command) throws SQLException, IOException
   {
      Matcher m;
      // Anything after the database name, such as code set or page size options, is accepted and
      // ignored here, whereas the real processor applies those options.
      if ((m = match("create\\s+(?:database|db)\\s+(\\w+)(?:\\s.*)?", command)) != null)
      {
         return createDatabase(m.group(1).toUpperCase());
      }
      if ((m = match("drop\\s+(?:database|db)\\s+(\\w+)", command)) != null)
      {
         return dropDatabase(m.group(1).toUpperCase());
      }
      if ((m = match("connect\\s+to\\s+(\\w+)(?:\\s+user\\s+(\\S+)\\s+using\\s+(\\S+))?", command)) != null)
      {
         String user = m.group(2) != null ? m.group(2) : System.getProperty("user.name");
         DB2Driver.open(m.group(1), null, user, m.group(3), m.group(2) != null).close();
         m_state.remove("schema");
         m_state.setProperty("database", m.group(1).toUpperCase());
         m_state.setProperty("user", user);
         m_state.setProperty("password", m.group(3) != null ? m.group(3) : "");
         m_state.setProperty("checkUser", String.valueOf(m.group(2) != null));
         // The real processor names the database server product and its version on this line; this
         // stub names H2 and the H2 version.
         m_out.printf("%n   Database Connection Information%n%n Database server        = H2 %s%n"
            + " SQL authorization ID   = %s%n Local database alias   = %s%n%n", org.h2.engine.Constants.VERSION,
            user.toUpperCase(), m.group(1).toUpperCase());
         return 0;
      }
      if ((m = match("(disconnect|terminate|connect\\s+reset)(?:\\s.*)?", command)) != null)
      {
         for (String key : new String[] { "database", "user", "password", "checkUser", "schema" })
         {
            m_state.remove(key);
         }
         return ok(m.group(1).toLowerCase().startsWith("terminate") ? "TERMINATE" : "SQL DISCONNECT");
      }
      if ((m = match("update\\s+(?:db|database)\\s+(?:cfg|configuration)(?:\\s+for\\s+(\\w+))?\\s+using\\s+(.+)",
         command)) != null)
      {
         String database = (m.group(1) != null ? m.group(1) : m_state.getProperty("database", "")).toUpperCase();
         if (!exists(database))
         {
            return notFound(database);
         }
         // The real processor rejects an unknown configuration parameter, but here any name is
         // stored as given and an unpaired last word is dropped.
         String[] pairs = m.group(2).trim().split("\\s+");
         for (int i = 0; i + 1 < pairs.length; i += 2)
         {
            m_state.setProperty("cfg." + database + "." + pairs[i].toUpperCase(), pairs[i + 1]);
         }
         return ok("UPDATE DATABASE CONFIGURATION");
      }
      if ((m = match("catalog\\s+tcpip\\s+node\\s+(\\w+)\\s+remote\\s+(\\S+)\\s+server\\s+(\\S+)(?:\\s.*)?", command)) != null)
      {
         if (m_state.containsKey("node." + m.group(1).toUpperCase()))
         {
            m_out.println("SQL1018N  The node name \"" + m.group(1) + "\" specified in the CATALOG NODE command already exists.");
            return 4;
         }
         m_state.setProperty("node." + m.group(1).toUpperCase(), m.group(2) + ":" + m.group(3));
         return ok("CATALOG TCPIP NODE");
      }
      if ((m = match("uncatalog\\s+node\\s+(\\w+)", command)) != null)
      {
         if (m_state.remove("node." + m.group(1).toUpperCase()) == null)
         {
            m_out.println("SQL1097N  The node name was not found in the node directory.");
            return 4;
         }
         return ok("UNCATALOG NODE");
      }
      if ((m = match("catalog\\s+(?:database|db)\\s+(\\w+)(?:\\s+as\\s+(\\w+))?(?:\\s+at\\s+node\\s+(\\w+))?(?:\\s.*)?",
         command)) != null)
      {
         String alias = (m.group(2) != null ? m.group(2) : m.group(1)).toUpperCase();
         if (exists(alias) || m_state.containsKey("alias." + alias))
         {
            return aliasExists(alias);
         }
         m_state.setProperty("alias." + alias, m.group(1).toUpperCase() + (m.group(3) != null ? "@" + m.group(3).toUpperCase() : ""));
         return ok("CATALOG DATABASE");
      }
      if ((m = match("uncatalog\\s+(?:database|db)\\s+(\\w+)", command)) != null)
      {
         return m_state.remove("alias." + m.group(1).toUpperCase()) == null ? notFound(m.group(1)) : ok("UNCATALOG DATABASE");
      }
      return sql(command);
   }

   private int createDatabase(String name) throws SQLException, IOException
   {
      if (exists(name) || m_state.containsKey("alias." + name))
      {
         return aliasExists(name);
      }
      try (Connection connection = DriverManager.getConnection(DB2Driver.h2Url(name), "SA", "");
         Statement statement = connection.createStatement())
      {
         // The real catalog views carry many more columns; these views give only the columns
         // listed in CATALOG, so a query on any other column fails here.
         for (String sql : CATALOG)
         {
            statement.execute(sql);
         }
      }
      File users = new File(m_dir, "users.properties");
      if (!users.exists())
      {
         try (Writer writer = new FileWriter(users))
         {
            writer.write("# Accounts the database server checks: user=password, user in lower case.\ndb2inst1=db2inst1\n");
         }
      }
      return ok("CREATE DATABASE");
   }

   private int dropDatabase(String name) throws SQLException
   {
      if (!exists(name))
      {
         return notFound(name);
      }
      try (Connection connection = DB2Driver.open(name, null, null, null, false);
         Statement statement = connection.createStatement())
      {
         ResultSet sessions = statement.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS");
         sessions.next();
         if (sessions.getInt(1) > 1)
         {
            m_out.println("SQL1035N  The operation failed because the specified database cannot be connected to in the"
               + " mode requested.  SQLSTATE=57019");
            return 4;
         }
         statement.execute("DROP ALL OBJECTS DELETE FILES");
      }
      if (name.equals(m_state.getProperty("database")))
      {
         m_state.remove("database");
      }
      return ok("DROP DATABASE");
   }

   /** A statement against the database of the last `connect to`, in the schema it left set. */
   private int sql(String command) throws SQLException
   {
      String database = m_state.getProperty("database");
      if (database == null)
      {
         m_out.println("SQL1024N  A database connection does not exist.  SQLSTATE=08003");
         return 4;
      }
      try (Connection connection = DB2Driver.open(database, m_state.getProperty("schema"), m_state.getProperty("user"),
         m_state.getProperty("password"), Boolean.parseBoolean(m_state.getProperty("checkUser")));
         Statement statement = connection.createStatement())
      {
         int rows = 0;
         boolean query = statement.execute(command);
         m_state.setProperty("schema", connection.getSchema());
         if (!query)
         {
            return ok("SQL");
         }
         else
         {
            ResultSet result = statement.getResultSet();
            int columns = result.getMetaData().getColumnCount();
            StringBuilder line = new StringBuilder();
            // Columns are joined by two spaces with no padding, whereas the real processor aligns
            // each column to its width.
            for (int i = 1; i <= columns; i++)
            {
               line.append(result.getMetaData().getColumnLabel(i)).append(i < columns ? "  " : "");
            }
            m_out.println();
            m_out.println(line);
            m_out.println(line.toString().replaceAll("\\S", "-"));
            for (; result.next(); rows++)
            {
               line.setLength(0);
               for (int i = 1; i <= columns; i++)
               {
                  line.append(result.getString(i) == null ? "-" : result.getString(i)).append(i < columns ? "  " : "");
               }
               m_out.println(line);
            }
            m_out.printf("%n  %d record(s) selected.%n%n", rows);
         }
         return rows == 0 ? 1 : 0;
      }
   }

   private boolean exists(String name)
   {
      return new File(m_dir, name.toUpperCase() + ".mv.db").exists();
   }

   private int ok(String what)
   {
      m_out.println(String.format(OK, what));
      return 0;
   }

   private int notFound(String name)
   {
      m_out.println("SQL1013N  The database alias name or database name \"" + name.toUpperCase()
         + "\" could not be found.  SQLSTATE=42705");
      return 4;
   }

   private int aliasExists(String name)
   {
      m_out.println("SQL1005N  The database alias \"" + name + "\" already exists in either the local database"
         + " directory or system database directory.");
      return 4;
   }

   private static Matcher match(String regex, String command)
   {
      Matcher m = Pattern.compile("(?is)" + regex).matcher(command);
      return m.matches() ? m : null;
   }
}
