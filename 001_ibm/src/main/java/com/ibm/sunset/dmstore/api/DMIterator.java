/*
 * Walks the rows of a paged database query supplied by an IDMStoreIteratable and returns one
 * String[] per key, folding any following rows with the same key into tag slots. The constructor
 * checks the iteratable and reads its column list, optional tag list, key index and total row
 * count, then pages in the first result set. getNextPage() asks the iteratable for the next page's
 * query whenever the current result set runs out. next() calls extractNextRow(), which uses
 * readRow() for the first row of a key and then scans forward, merging tag names, until the key
 * changes. m_rowsConsumed counts raw result rows against m_totalRows, and that comparison alone
 * decides exhaustion in hasNext(), next() and getNextElements().
 */
package com.ibm.sunset.dmstore.api;

import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.sunset.dmstore.dmaccess.DMAccessImpl;
import com.ibm.sunset.dmstore.dmaccess.DMResultSet;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.TADfDCDBException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DMIterator implements IDMIterator
{
    //  Logger
    private static TADfDCLogger m_logger = (TADfDCLogger)DMStore.getLogger();

    //  DMAccess
    private static DMAccessImpl m_dmAccess;

    //  Constants
    private static final String DEFAULT_ITERATOR = "DefaultIterator";

    //  Members
    private int m_keyColumnIndex;
    /**
     * Query text of the most recently paged-in page, as returned by the iteratable.
     */
    private String m_query;
    /**
     * Wrapper for the current page; this is the object closeResultSet() closes before each new
     * page.
     */
    private DMResultSet m_dmResultSet;
    /**
     * JDBC cursor of the current page, which next() and extractNextRow() move forward and, at a
     * key change, one step back.
     */
    private ResultSet m_resultSet;
    /**
     * Total raw rows reported by the iteratable; rows sharing a key count separately, so this can
     * exceed the number of elements returned.
     */
    private int m_totalRows;
    /**
     * Raw result rows read so far across all pages, including rows merged into an earlier element;
     * the only measure of exhaustion.
     */
    private int m_rowsConsumed;
    /**
     * Number of pages paged in; incremented only after a query succeeds.
     */
    private int m_currentPageNumber;
    private IDMStoreIteratable m_iteratable;
    /**
     * Column names in result-set order; readRow() and extractNextRow() expect the last two to be
     * TAG_TYPE followed by TAG_NAME.
     */
    private String[] m_columns;
    /**
     * Tag types in the order of their trailing slots in each row; null when the iteratable reports
     * none, in which case tag values are dropped.
     */
    private ArrayList<String> m_tagColumns;

    /**
     *	Constructor.
     *  @param  dmStoreIteratable Input object implementing DMStoreIteratable
     *          interface.
     *  @throws TADfDCApiException In case of failure.
     */
    public DMIterator(IDMStoreIteratable dmStoreIteratable)
    throws TADfDCApiException
    {
        m_logger.debug(DMIterator.class, DEFAULT_ITERATOR + ": Constructing...");
        // Rejected before any state is set, with error CTGCP0193E.
        if(dmStoreIteratable == null)
        {
            m_logger.error(DMIterator.class, DEFAULT_ITERATOR + ": Invalid iteratable.");
            throw new TADfDCApiException("CTGCP0193E",
                                 AnalyticsInternationalization.displayValue("CTGCP0193E"));
        }
        m_iteratable = dmStoreIteratable;

        //  Extract columns of the iteratable
        String columns = m_iteratable.getColumns();
        // The column list is required, since both the row size and the tag positions are computed
        // from it.
        if(columns == null)
        {
            m_logger.error(DMIterator.class, DEFAULT_ITERATOR + ": Invalid columns.");
            throw new TADfDCApiException("CTGCP0194E",
                                 AnalyticsInternationalization.displayValue("CTGCP0194E"));
        }
        m_logger.info(DMIterator.class, DEFAULT_ITERATOR + ": COLUMNS of the view: " + columns);
        // Split on commas with no trimming, so a name with surrounding spaces will not match
        // TAG_TYPE or TAG_NAME in readRow().
        m_columns = columns.split(",");
        if(m_columns == null)
        {
            m_logger.error(DMIterator.class, DEFAULT_ITERATOR +
                          ": Invalid columns of the iteratable.");
            throw new TADfDCApiException("CTGCP0194E",
                                 AnalyticsInternationalization.displayValue("CTGCP0194E"));
        }

        //  Extract Tag Columns of the iteratable
        columns = m_iteratable.getTagColumns();
        // Tag columns are optional; m_tagColumns stays null when none are given, and readRow() and
        // extractNextRow() then skip tag handling.
        if(columns == null)
            m_logger.debug(DMIterator.class, DEFAULT_ITERATOR + ": No tag columns.");
        else {
            m_logger.info(DMIterator.class, DEFAULT_ITERATOR + ": TAGS of the view: " + columns);
            // List order fixes each tag type's slot, e.g. columns ID,HOST,TAG_TYPE,TAG_NAME and
            // tags OS,APP put OS at row index 2 and APP at 3.
            m_tagColumns = new ArrayList<String>();
            String[] tmp = columns.split(",");
            if(tmp == null)
                m_logger.debug(DMIterator.class, DEFAULT_ITERATOR +
                                  ": Invalid tag columns of the iteratable.");
            else {
                for(int i = 0; i < tmp.length; i++)
                    m_tagColumns.add(tmp[i]);
            }
        }

        // 1-based JDBC index of the key column; extractNextRow() subtracts one to read the key
        // from the row array, which matches the column position only for non-tag columns.
        m_keyColumnIndex = m_iteratable.getKeyIndex();
        m_dmResultSet = null;
        m_resultSet = null;
        m_rowsConsumed = 0;

        //  Initialize DMAccess.
        try {
            // Configuration and database failures are rethrown as TADfDCApiException, keeping
            // their error code, message and data.
            m_dmAccess = DMAccessImpl.getInstance();
        } catch(TADfDCConfigurationException confEx) {
            throw new TADfDCApiException(confEx.getErrorCode(),
                                     confEx.getMessage(),
                                     confEx,
                                     confEx.getData());
        } catch(TADfDCDBException dbEx) {
            throw new TADfDCApiException(dbEx.getErrorCode(),
                                     dbEx.getMessage(),
                                     dbEx,
                                     dbEx.getData());
        }

        //  Get total number of rows matching the "select criteria"
        m_totalRows = m_iteratable.getTotalNumberOfRows();
        m_logger.debug(DMIterator.class, DEFAULT_ITERATOR +
                      ": Size of the pool of matching rows: " + Integer.toString(m_totalRows));

        // Starts at 0; getNextPage() increments it on success, so the first page is page 1.
        m_currentPageNumber = 0;

        // Runs the first query, so m_resultSet is set before next() can be called.
        init();
    }

    /**
     *  Internal objects initializer; pages in the first page.
     *  @throws TADfDCApiException In case of failure.
     */
    private void init()
    throws TADfDCApiException
    {
        m_logger.debug(DMIterator.class, DEFAULT_ITERATOR + ": Initializing...");
        getNextPage();
    }

    public int size()
    {
        m_logger.debug(DMIterator.class, DEFAULT_ITERATOR + ": Returning size...");
        // Counts raw result rows, not merged elements, so it can exceed the number of arrays
        // next() returns when several rows share a key.
        return m_totalRows;
    }

    public String[] getAttributes()
    {
        m_logger.debug(DMIterator.class, DEFAULT_ITERATOR + ": Returning columns...");
        // Returns a copy of the split list, which still contains TAG_TYPE and TAG_NAME; in the
        // returned rows those two positions hold tag slots instead.
        return m_columns.clone();
    }

    public String[] getTags()
    {
        m_logger.debug(DMIterator.class, DEFAULT_ITERATOR + ": Returning tag columns...");
        // Copies the tag types into a fresh array in slot order; returns null when the iteratable
        // gave no tag columns.
        if(m_tagColumns != null) {
            String s[] = new String[m_tagColumns.size()];
            m_tagColumns.toArray(s);
            return s;
        }
        return null;
    }

    protected void closeResultSet()
    {
        m_logger.debug(DMIterator.class, DEFAULT_ITERATOR + ": Closing the result set...");
        // No result set exists yet on the first paging, so there is nothing to close.
        if(m_dmResultSet == null)
            return;

        m_dmResultSet.close();
    }

    protected void getNextPage()
    throws TADfDCApiException
    {
        m_logger.debug(DMIterator.class, DEFAULT_ITERATOR +
                      ": PAGING IN page - " + Integer.toString(m_currentPageNumber + 1));

        //  Close the existing result set before executing another query.
        closeResultSet();

        // The iteratable supplies each page's query; this class keeps no row offset of its own.
        m_query = m_iteratable.getQueryForNextPage();
        Map<String, Object> data = new HashMap<String, Object>();
        // messageParams carries the number of raw rows already consumed, so a CTGCP0195E message
        // shows how far reading got, e.g. 200 after two pages of 100 rows.
        String params[] = { Integer.toString(m_rowsConsumed) };
        data.put("messageParams", params);
        try {
            m_dmResultSet = m_dmAccess.executeQueryGetResultSet(m_query);
            m_resultSet = m_dmResultSet.getResultSet();
            // Incremented only when the query succeeds, so a failed page leaves the count
            // unchanged.
            m_currentPageNumber++;
        } catch(TADfDCDBException dbEx) {
            m_logger.error(DMIterator.class,
                          AnalyticsInternationalization.displayValue("CTGCP0195E", params),
                          dbEx);
            // CTGCP0171E passes through with its own code and message; any other database error
            // becomes CTGCP0195E carrying the messageParams map.
            if (dbEx.getErrorCode() != null && dbEx.getErrorCode().equals("CTGCP0171E"))
                throw new TADfDCApiException(dbEx.getErrorCode(), dbEx.getMessage(), dbEx);
            throw new TADfDCApiException("CTGCP0195E",
                                     AnalyticsInternationalization.displayValue("CTGCP0195E", params),
                                     dbEx,
                                     data);
        }

        m_logger.debug(DMIterator.class, DEFAULT_ITERATOR +
                      ": PAGING IN - DONE.");
    }

    @Override
    public String[][] getNextElements(int n)
    {
        // Returns null, not an empty array, when nothing is left.
        String[][] rows = null;
        m_logger.debug(DMIterator.class, DEFAULT_ITERATOR +
                      "::GETNEXTELEMENTS - Retrieving next n. Element: " +
                      Integer.toString(m_rowsConsumed) + " to Element: " +
                      Integer.toString(m_rowsConsumed + n));
        //  m_iteratable EXHAUSTED?
        if(!hasNext()) {
            m_logger.debug(DMIterator.class, DEFAULT_ITERATOR +
                          ": Iterator exhausted.");
            return rows;
        }

        //  Return less than n elements, if there are
        //  no more elements left in the m_iteratable which is
        //  equal to less than n.
        int rowsLeft = m_totalRows - m_rowsConsumed;
        // Clamps to the raw rows left, e.g. 10 total, 8 consumed and n = 5 gives 2; because one
        // next() can consume several rows that share a key, trailing entries can still be null
        // once the count runs out.
        if(rowsLeft < n)
            n = rowsLeft;

        rows = new String[n][];
        for(int i = 0; i < n; i++)
            rows[i] = next();

        m_logger.debug(DMIterator.class, DEFAULT_ITERATOR +
                      "::GETNEXTELEMENTS - DONE.");

        return rows;
    }

    public boolean hasNext()
    {
        m_logger.debug(DMIterator.class, DEFAULT_ITERATOR +
                      ": HASNEXT - Checking For Element -> " +
                      Integer.toString(m_rowsConsumed));
        // The total reported by the iteratable, not the cursor position, decides whether more
        // elements exist.
        if(m_rowsConsumed < m_totalRows) {
            m_logger.debug(DMIterator.class, DEFAULT_ITERATOR +
                          "::HASNEXT - Element availble.");
            return true;
        }

        m_logger.debug(DMIterator.class, DEFAULT_ITERATOR +
                      "::HASNEXT - All elements have been consumed.");
        return false;
    }

    /**
     *  Get next element from the iteratable.
     *  Rows sharing the same key are merged into one element
     *  by extractNextRow().
     *  @return String[] element, or null when exhausted or on failure.
     */
    public String[] next()
    {
        m_logger.debug(DMIterator.class, DEFAULT_ITERATOR +
                      "::NEXT - Retrieving Element: " + Integer.toString(m_rowsConsumed));
        // Same test as hasNext(), so a call past the end returns null without touching the cursor.
        if(m_rowsConsumed >= m_totalRows) {
            m_logger.debug(DMIterator.class, DEFAULT_ITERATOR +
                          "::NEXT - All elements have been exhausted.");
            return null;
        }

        String[] row = null;
        try {
            //  Get to next row.
            if(!m_resultSet.next()) {
                // The current page is used up, so the next page is paged in and the cursor moved
                // onto its first row; this relies on m_totalRows having shown that a row remains.
                getNextPage();
                m_resultSet.next();
            }

            // Reads this row and any following rows with the same key, advancing m_rowsConsumed
            // once for each.
            row = extractNextRow();
        } catch(SQLException sqlEx) {
            m_logger.error(DMIterator.class,
                          "DefaultIterator::NEXT - " + AnalyticsInternationalization.displayValue("CTGCP0196E"),
                          sqlEx);
            // A failure yields null, the same value returned at exhaustion.
            return null;
        } catch(TADfDCApiException apiEx) {
            m_logger.error(DMIterator.class, DEFAULT_ITERATOR +
                          "::NEXT - " + apiEx.getMessage(), apiEx);
            return null;
        }


        m_logger.debug(DMIterator.class, DEFAULT_ITERATOR +
                      "::NEXT - Returning next row.");
        return row;
    }

    /**
     *  Returns the next row, from the current result.
     *  It also extracts the TagColumns into the row.
     */
    protected String[] extractNextRow()
    {
        m_logger.debug(DMIterator.class, DEFAULT_ITERATOR +
                      ": Extracting next row...");

        // Positions come from the column layout, e.g. with 4 columns ID,HOST,TAG_TYPE,TAG_NAME the
        // tag slots start at row index 2, and TAG_TYPE and TAG_NAME are JDBC columns 3 and 4.
        int tagStartIndex = m_columns.length - 2;
        int rsTagTypeColumnIndex = tagStartIndex + 1;
        int rsTagNameColumnIndex = rsTagTypeColumnIndex + 1;

        String[] row = null;
        try {
            //  Read in the row from the result set.
            row = readRow();

            m_logger.debug(DMIterator.class, DEFAULT_ITERATOR +
                          ": Row: " + Integer.toString(m_rowsConsumed) + ": " +
                          row[0]);

            //  Move on to next row.
            m_rowsConsumed++;
            // Rows are grouped by this value, compared ignoring case.
            String currentKey = row[m_keyColumnIndex - 1];

            //  Check for duplicate column entries
            //  and extract Tags.
            while(true)
            {
                // Stops at the total before touching the cursor, so the last element needs no
                // further row to end it.
                if(m_rowsConsumed >= m_totalRows) {
                    m_logger.debug(DMIterator.class, DEFAULT_ITERATOR +
                                  ": All rows consumed. Returning.");
                    return row;
                }

                //  Get to next row.
                if(!m_resultSet.next()) {
                    // A group can span a page boundary; paging in here keeps merging into the same
                    // row.
                    getNextPage();
                    m_resultSet.next();
                }

                //  Check for duplicate or completion of current tag set?
                String nextKey = m_resultSet.getString(m_keyColumnIndex);
                // A different key ends the group, and previous() steps back so the next call's
                // m_resultSet.next() lands on this row again (after a fresh page this moves before
                // its first row); previous() requires a scrollable result set.
                if(currentKey.equalsIgnoreCase(nextKey) == false) {
                    //  Found next key, step back so it is read by the next call.
                    m_resultSet.previous();
                    break;
                }

                m_logger.debug(DMIterator.class, DEFAULT_ITERATOR +
                              ": Found the same server again. Extracting tags...");

                //  Extract tag and add to tag set
                if(m_tagColumns != null)
                {
                    // Only the tag columns are read from repeat rows; their other columns are
                    // dropped.
                    String tagType = m_resultSet.getString(rsTagTypeColumnIndex);
                    if(tagType != null && !tagType.equals("")) {
                        //  Get the correspoing tag name
                        int tagOffset = m_tagColumns.indexOf(tagType);
                        if (tagOffset != -1)
                        {
                            String tagName = m_resultSet.getString(rsTagNameColumnIndex);
                            if(tagName == null) {
                                m_logger.debug(DMIterator.class, DEFAULT_ITERATOR + ": TagType: " +
                                              tagType + "\t" + "TagName: null");
                            } else {
                                // Slot for this tag type, e.g. tags OS,APP with 4 columns put APP
                                // at 2 + 1 = 3.
                                int tagLocation = tagStartIndex + tagOffset;
                                m_logger.debug(DMIterator.class, DEFAULT_ITERATOR + ": TagType: " +
                                              tagType + "\t" + "TagName: " +
                                              tagName);
                                // Several names for one tag type are joined with ';', so 'Linux'
                                // then 'AIX' gives 'Linux;AIX'; a name that already occurs as a
                                // substring of the stored value is not appended.
                                if(row[tagLocation] != null) {
                                    tagName = row[tagLocation].contains(tagName) ?
                                              row[tagLocation] : row[tagLocation] + ";" + tagName;
                                }
                                m_logger.debug(DMIterator.class, DEFAULT_ITERATOR +
                                              ": Putting In TAGNAME: " + tagName +
                                              "\t" + "At: " + Integer.toString(tagLocation));
                                //  Put Tag_Name into row at specific index
                                row[tagLocation] = tagName;
                            }
                        }
                    }
                }

                //  Move ahead
                m_rowsConsumed++;
            }
        } catch(SQLException sqlEx) {
            // An error in the middle of a group discards the partial row and returns null, while
            // rows already counted stay consumed.
            m_logger.error(DMIterator.class,
                          DEFAULT_ITERATOR + ": Failed to get row number: " + Integer.toString(m_rowsConsumed),
                          sqlEx);
            return null;
        } catch(TADfDCApiException apiEx) {
            m_logger.error(DMIterator.class,
                          DEFAULT_ITERATOR + ": Failed to get row number: " + Integer.toString(m_rowsConsumed),
                          apiEx);
            return null;
        }

        m_logger.debug(DMIterator.class, DEFAULT_ITERATOR +
                      ": Next row extracted.");

        return row;
    }

    /**
     *  Gets the current row from the database resultset.
     *  @return String[] Database result row.
     *  @throws TADfDCApiException In case of failure.
     */
    private String[] readRow()
    throws TADfDCApiException
    {
        m_logger.debug(DMIterator.class, DEFAULT_ITERATOR +
                      ": Reading in a row...");

        // Stays 0 when there are no tag columns; the array then has room only for the non-tag
        // columns.
        int tagStartIndex = 0;
        //  Subtract 2 for TAG_TYPE and TAG_NAME columns
        int rowSize = m_columns.length - 2;

        // Row length is the non-tag columns plus one slot per tag type, e.g. 4 columns and tags
        // OS,APP give 2 + 2 = 4.
        if(m_tagColumns != null) {
            tagStartIndex = rowSize;
            // Add Tag count to row size
            rowSize = rowSize + m_tagColumns.size();
        }

        String[] row = new String[rowSize];

        //  Read in each column from the database result set.
        try {
            String columnName;
            String value;
            int rsIndex = 1;
            int columnIndex = 0;
            // rsIndex is the 1-based JDBC position and columnIndex the matching 0-based name
            // index; they advance together over every column.
            while(rsIndex <= m_columns.length)
            {
                columnName = m_columns[columnIndex];
                value = m_resultSet.getString(rsIndex);

                m_logger.debug(DMIterator.class, "\tColumn Name: " + columnName +
                              "\tColumn Value: " + value);

                // A null value leaves its slot null; a null TAG_TYPE adds no tag.
                if (value != null) {
                    // Column names are compared ignoring case.
                    if(columnName.equalsIgnoreCase("TAG_TYPE")) {
                        if(m_tagColumns != null) {
                            //  Get the correspoing tag name
                            int tagOffset = m_tagColumns.indexOf(value);
                            if (tagOffset != -1)
                            {
                                // TAG_NAME is read from the column right after TAG_TYPE, so the
                                // two must be adjacent and in that order.
                                String tagName = m_resultSet.getString(rsIndex + 1);
                                int tagNameLocation = tagStartIndex + tagOffset;
                                m_logger.debug(DMIterator.class, DEFAULT_ITERATOR +
                                              ": Putting In TAGNAME: " + tagName + " of TAGTYPE: " +
                                              value + "\t" + "At: " + Integer.toString(tagNameLocation));
                                //  Put Tag_Name into row at specific index
                                row[tagNameLocation] = tagName;
                            }
                        }
                    }
                    else if(columnName.equalsIgnoreCase("TAG_NAME")) {
                        //  Ignore TAG_NAME
                    } else
                        row[columnIndex] = value;
                }
                rsIndex++;
                columnIndex++;
            }
        } catch(SQLException sqlEx) {
            // SQL failures become CTGCP0196E, which extractNextRow() logs before returning a null
            // row.
            throw new TADfDCApiException("CTGCP0196E",
                                     AnalyticsInternationalization.displayValue("CTGCP0196E"),
                                     sqlEx);
        }

        m_logger.debug(DMIterator.class, DEFAULT_ITERATOR +
                      ": Row read.");
        return row;
    }

    public void remove()
    {
        // Removal is not supported; the call only logs and leaves the iterator unchanged.
        m_logger.debug(DMIterator.class, DEFAULT_ITERATOR + ":: REMOVE: Not Implemented.");
    }

    public void close()
    {
        m_logger.debug(DMIterator.class, DEFAULT_ITERATOR +
                      ":: CLOSE'ing the iterator.");
        // Closes only the current page's result set; DMStore's test helpers call close() in a
        // finally block.
        closeResultSet();
    }
}
