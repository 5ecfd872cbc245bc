package com.ibm.tadfdc.data.loaders.kbloader;

import com.ibm.sunset.dbcreation.KBLoaderInt;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.data.loaders.common.CSVLoader;
import com.ibm.tadfdc.data.loaders.common.IDataLoader;
import com.ibm.tadfdc.data.loaders.common.ILoaderConstants;
import com.ibm.tadfdc.data.util.dbaccess.IDBAccessConstants.COLUMN_TYPE;
import com.ibm.tadfdc.data.util.dbaccess.TADFDCDBException;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Loads the knowledge base tables of the datamart from CSV files.
 *
 * <pre>
 * KBLoader [-s] -load file.csv ...     reload the tables of the files (old rows are replaced)
 * KBLoader [-s] -update file.csv ...   update the tables of the files
 * KBLoader [-s] -samples               reload the tables from the files in CSV_DIR/samples
 * KBLoader -help
 * </pre>
 * The table of a file is found by its name (IKBLoaderConstants.CSV_*). Returns 0 on success, 1 on
 * partial success and -1 on failure.
 */
public class KBLoader extends CSVLoader
{
    /** CSV file name to knowledge base table. */
    private static final String[][] CSV_TO_TABLE = {
        {IKBLoaderConstants.CSV_IDEAS_RISC_IPF, IKBSchema.KBS_IDEAS_RISC_IPF},
        {IKBLoaderConstants.CSV_IDEAS_X86, IKBSchema.KBS_IDEAS_X86_IPF},
        {IKBLoaderConstants.CSV_IDEAS_OTHER, IKBSchema.KBS_IDEAS_OTHER},
        {IKBLoaderConstants.CSV_IDEAS_RPE_MODEL, IKBSchema.KBS_IDEAS_RPE_MODEL},
        {IKBLoaderConstants.CSV_SERVER_MODEL_CATALOG, IKBSchema.KBS_SERVER_MODEL_CATALOG},
        {IKBLoaderConstants.CSV_VIRTUALIZATION_OVERHEAD, IKBSchema.KBS_VIRTUALIZATION_OVERHEAD},
        {IKBLoaderConstants.CSV_FP_PVU, IKBSchema.KBS_FP_PVU},
        {IKBLoaderConstants.CSV_FP_HYPERVISOR, IKBSchema.KBS_FP_HYPERVISOR},
        {IKBLoaderConstants.CSV_FP_CUSTOMER_SPECIFIC, IKBSchema.KBS_FP_CUSTOMER_SPECIFIC},
        {IKBLoaderConstants.CSV_RULES, IKBSchema.RULEDIM},
        {IKBLoaderConstants.CSV_USER_DEFINED_BENCHMARK, IKBSchema.USER_DEFINED_BENCHMARK},
        {IKBLoaderConstants.CSV_CUSTOM_USER_DEFINED_BENCHMARK, IKBSchema.CUSTOM_USER_DEFINED_BENCHMARK}
    };

    /** Knowledge base table to its generated key, used to erase the rows a reload replaces. */
    private static final String[][] TABLE_TO_KEY = {
        {IKBSchema.KBS_IDEAS_RISC_IPF, IKBSchema.IDEAS_RISC_IPF_PK},
        {IKBSchema.KBS_IDEAS_X86_IPF, IKBSchema.IDEAS_X86_IPF_PK},
        {IKBSchema.KBS_IDEAS_OTHER, IKBSchema.IDEAS_OTHER_PK},
        {IKBSchema.KBS_IDEAS_RPE_MODEL, IKBSchema.IDEAS_RPE_MODEL_PK},
        {IKBSchema.KBS_SERVER_MODEL_CATALOG, IKBSchema.SERVER_MODEL_CATALOG_PK},
        {IKBSchema.KBS_VIRTUALIZATION_OVERHEAD, IKBSchema.VIRTUALIZATION_OVERHEAD_PK},
        {IKBSchema.KBS_FP_PVU, IKBSchema.FP_PVU_PK},
        {IKBSchema.KBS_FP_HYPERVISOR, IKBSchema.FP_HYPERVISOR_PK},
        {IKBSchema.KBS_FP_CUSTOMER_SPECIFIC, IKBSchema.FP_CUSTOMER_SPECIFIC_PK},
        {IKBSchema.RULEDIM, IKBSchema.RULEDIMKEY},
        {IKBSchema.USER_DEFINED_BENCHMARK, IKBSchema.USER_DEFINED_BENCHMARK_PK},
        {IKBSchema.CUSTOM_USER_DEFINED_BENCHMARK, IKBSchema.USER_DEFINED_BENCHMARK_PK}
    };

    static {
        m_usage = "KBLoader [" + IKBLoaderConstants.CLI_OPT_SUPPRESS_PROMPT + "] "
                + IKBLoaderConstants.CLI_COMMAND_LOAD + " <csv files> | "
                + IKBLoaderConstants.CLI_COMMAND_UPDATE + " <csv files> | "
                + IKBLoaderConstants.CLI_COMMAND_SAMPLES + " | " + IKBLoaderConstants.CLI_OPT_HELP;
    }

    public KBLoader(String[][] reloadMap, String[][] updateMap) throws TADfDCApiException, TADfDCConfigurationException
    {
        super(IKBLoaderConstants.LOADER_NAME_KB, ILoaderConstants.DATAMART, reloadMap, updateMap,
                getColumnMap(), getTableToKeyMap());
    }

    /**
     * The columns of each table: those of the database installer's knowledge base loader; the custom
     * benchmark table has the columns of the benchmark table.
     */
    private static Map<String, Map<String, COLUMN_TYPE>> getColumnMap()
    {
        Map<String, Map<String, COLUMN_TYPE>> tables = new HashMap<String, Map<String, COLUMN_TYPE>>();
        for (Map.Entry<String, Map<String, KBLoaderInt.COLUMN_TYPE>> table : KBLoaderInt.getTableColumnsMap().entrySet()) {
            Map<String, COLUMN_TYPE> columns = new LinkedHashMap<String, COLUMN_TYPE>();
            for (Map.Entry<String, KBLoaderInt.COLUMN_TYPE> column : table.getValue().entrySet()) {
                columns.put(column.getKey(), COLUMN_TYPE.valueOf(column.getValue().name()));
            }
            tables.put(table.getKey(), columns);
        }
        tables.put(IKBSchema.CUSTOM_USER_DEFINED_BENCHMARK, tables.get(IKBSchema.USER_DEFINED_BENCHMARK));
        return tables;
    }

    private static Map<String, String> getTableToKeyMap()
    {
        Map<String, String> keys = new HashMap<String, String>();
        for (String[] pair : TABLE_TO_KEY) {
            keys.put(pair[0], pair[1]);
        }
        return keys;
    }

    /**
     * @return the table loaded from a CSV file, by the file's name; null if the name is not known
     */
    private static String getTableForFile(String path)
    {
        String name = new File(path).getName();
        for (String[] pair : CSV_TO_TABLE) {
            if (pair[0].equals(name)) {
                return pair[1];
            }
        }
        return null;
    }

    /**
     * The rules file holds XML with commas, so it is read by the installer's rule import.
     */
    @Override
    protected int populateTable(String csvPath, String table)
    {
        if (!IKBSchema.RULEDIM.equals(table)) {
            return super.populateTable(csvPath, table);
        }
        try {
            return new RuleImport(m_targetDB.getConnection(), m_targetDBSchema, m_logger).importRules(csvPath);
        } catch (TADFDCDBException e) {
            m_logger.error(m_msgUtil.getMessage("MSG_FAILED_DB_TABLE_POPULATION") + ": " + table, e);
            return -1;
        }
    }

    /** Reaches the rule import of the installer's knowledge base loader. */
    private static class RuleImport extends KBLoaderInt
    {
        RuleImport(Connection connection, String schema, Logger logger)
        {
            super(connection, schema, logger);
        }

        int importRules(String csvPath)
        {
            return populateTable(csvPath, IKBSchema.RULEDIM);
        }
    }

    public static void main(String[] args)
    {
        System.exit(main_int(args));
    }

    /**
     * Runs the loader with command-line options.
     *
     * @return 0 success, 1 partial success, -1 failure
     */
    public static int main_int(String[] args)
    {
        boolean prompt = true;
        boolean samples = false;
        List<String> reload = new ArrayList<String>();
        List<String> update = new ArrayList<String>();
        List<String> files = null;

        for (String arg : args) {
            if (IKBLoaderConstants.CLI_OPT_SUPPRESS_PROMPT.equals(arg)) {
                prompt = false;
            } else if (IKBLoaderConstants.CLI_OPT_HELP.equals(arg)) {
                System.out.println(getUsage());
                return ILoaderConstants.CODE_SUCCESS;
            } else if (IKBLoaderConstants.CLI_COMMAND_LOAD.equals(arg)) {
                files = reload;
            } else if (IKBLoaderConstants.CLI_COMMAND_UPDATE.equals(arg)) {
                files = update;
            } else if (IKBLoaderConstants.CLI_COMMAND_SAMPLES.equals(arg)) {
                samples = true;
                files = null;
            } else if (files != null) {
                files.add(arg);
            } else {
                System.err.println(getUsage());
                return ILoaderConstants.CODE_ERR_GENERAL;
            }
        }
        if (!samples && reload.isEmpty() && update.isEmpty()) {
            System.err.println(getUsage());
            return ILoaderConstants.CODE_ERR_GENERAL;
        }

        KBLoader loader = null;
        try {
            loader = new KBLoader(null, null);
            if (samples) {
                File dir = new File(loader.m_csvContainer, IKBLoaderConstants.DIR_SAMPLES);
                for (String[] pair : CSV_TO_TABLE) {
                    File f = new File(dir, pair[0]);
                    if (f.isFile()) {
                        reload.add(f.getPath());
                    }
                }
            }
            loader.m_reloadTableMap = loader.toTableMap(reload);
            loader.m_updateTableMap = loader.toTableMap(update);
            if (loader.m_reloadTableMap == null || loader.m_updateTableMap == null) {
                return ILoaderConstants.CODE_ERR_GENERAL;
            }
            if (loader.m_reloadTableMap.length + loader.m_updateTableMap.length == 0) {
                loader.m_logger.error(loader.m_msgUtil.getMessage(IKBLoaderMessageIDs.ERR_NOT_FOUND_CSVS));
                return ILoaderConstants.CODE_ERR_GENERAL;
            }
            if (prompt && !loader.promptForConfirmation()) {
                return ILoaderConstants.CODE_ERR_GENERAL;
            }
            loader.start();
        } catch (TADfDCApiException e) {
            System.err.println(e.getMessage());
            return ILoaderConstants.CODE_ERR_GENERAL;
        } catch (TADfDCConfigurationException e) {
            System.err.println(e.getMessage());
            return ILoaderConstants.CODE_ERR_GENERAL;
        } finally {
            if (loader != null) {
                loader.shutDown();
            }
        }

        IDataLoader.LOADER_STATE state = loader.getState();
        if (state == IDataLoader.LOADER_STATE.LOADER_STATE_DONE) {
            loader.m_logger.info(loader.m_msgUtil.getMessage("MSG_SUCCESS_DB_TABLE_POPULATION"));
            return ILoaderConstants.CODE_SUCCESS;
        } else if (state == IDataLoader.LOADER_STATE.LOADER_STATE_PARTIAL_SUCCESS) {
            loader.m_logger.warn(loader.m_msgUtil.getMessage("MSG_SUCCESS_PARTIAL_DB_TABLE_POPULATION"));
            return ILoaderConstants.CODE_SUCCESS_PARTIAL;
        }
        loader.m_logger.error(loader.m_msgUtil.getMessage("MSG_FAILED_DB_TABLE_POPULATION"));
        return ILoaderConstants.CODE_ERR_GENERAL;
    }

    /**
     * Pairs each file (a name without a directory is taken from the CSV directory) with its table.
     *
     * @return the pairs, or null if a file name is not that of a knowledge base file
     */
    private String[][] toTableMap(List<String> files)
    {
        List<String[]> map = new ArrayList<String[]>();
        for (String file : files) {
            String table = getTableForFile(file);
            if (table == null) {
                m_logger.error(m_msgUtil.getMessage("ERR_UNKNOWN_TABLE") + ": " + file);
                return null;
            }
            File f = new File(file);
            if (f.getParent() == null) {
                f = new File(m_csvContainer, file);
            }
            map.add(new String[] {f.getPath(), table});
        }
        return map.toArray(new String[0][]);
    }
}
