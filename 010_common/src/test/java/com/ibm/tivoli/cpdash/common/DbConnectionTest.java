package com.ibm.tivoli.cpdash.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.db2.clp.CommandLine;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import org.junit.BeforeClass;
import org.junit.Test;

/** DbConnection against a database made by the database stand-in under DB_DATA_DIR (set by the pom). */
public class DbConnectionTest
{
   private static final String DB = "DCTEST";

   @BeforeClass
   public static void createDatabase()
   {
      CommandLine db2 = new CommandLine(System.out);
      db2.run("drop database " + DB);
      assertEquals(0, db2.run("create database " + DB));
   }

   @Test
   public void connectsAndTellsWhetherTheServerTableExists() throws Exception
   {
      assertTrue(DbConnection.testConnection("localhost", "50000", DB, "db2inst1", "db2inst1"));
      assertFalse(DbConnection.table_exist("localhost", "50000", DB, "db2inst1", "db2inst1"));
      try (Connection connection = DriverManager.getConnection(
         "jdbc:db2://localhost:50000/" + DB + ":currentSchema=TADFDC;", "db2inst1", "db2inst1");
         Statement statement = connection.createStatement())
      {
         statement.execute("CREATE TABLE CFG_PHYSICAL_SERVER (PHYSICAL_SERVER_PK BIGINT NOT NULL PRIMARY KEY)");
      }
      assertTrue(DbConnection.table_exist("localhost", "50000", DB, "db2inst1", "db2inst1"));
   }

   @Test
   public void reportsTheCodesTheInstallerSortsFailuresBy() throws Exception
   {
      assertFailure(-4214, "28000", "localhost", DB, "wrong");
      assertFailure(-4499, "08004", "localhost", "NODB", "db2inst1");
      assertFailure(-4222, "08001", "no-such-host.invalid", DB, "db2inst1");
   }

   private static void assertFailure(int code, String state, String host, String db, String password)
      throws ClassNotFoundException
   {
      try
      {
         DbConnection.testConnection(host, "50000", db, "db2inst1", password);
         fail("connected to " + db + " on " + host);
      }
      catch (SQLException e)
      {
         assertEquals(code, e.getErrorCode());
         assertEquals(state, e.getSQLState());
      }
   }
}
