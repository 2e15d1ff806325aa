/*
 * Runs one SQL query through JDBC and returns the result as a table of strings whose first row
 * holds the column labels. getData opens a connection, logs any connection warnings through
 * checkWarnings, hands the result set to buildRows, and closes every JDBC object again in its
 * finally block. SQL errors are logged through the FlashCommandLog given to setLog and turn the
 * result into null. When the log's level is above 2, each returned row is also logged as a
 * numbered, comma-separated line.
 */
package com.lanvadex.generator.app;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Vector;

public class 
SqlDataSource
{
    /**
     * Resource bundle name passed with every message key, so the log can look up the text for keys
     * such as "SQLState" or "DumpRow".
     */
    protected String            szResourceBundle = "com.lanvadex.generator.resources.DataSourceData";
    /**
     * Receiver of all messages, set by setLog; the warning and error paths call it directly, while
     * the dump at the end of getData checks it for null first.
     */
    protected FlashCommandLog   log;

    public SqlDataSource()
    {
        super();
    }

    public void
    setLog(FlashCommandLog log)
    {
        this.log = log;
    }

    public String[][]
    getData(String szDatabase, String szUser, String szPassword, String szQuery)
    {
        Connection          connection = null;
        Statement           statement = null;
        ResultSet           results = null;
        String[][]          ppszData = null;

        try
        {
            // Loading the driver class lets it register itself with DriverManager before
            // getConnection looks for a driver that accepts the szDatabase URL.
            Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");

            connection = DriverManager.getConnection(szDatabase, szUser, szPassword);
            checkWarnings(connection.getWarnings());

            connection.getMetaData();

            statement = connection.createStatement();
            results = statement.executeQuery(szQuery);
            ppszData = buildRows(results);
            // These closes run on success; the finally block closes the same objects again, and
            // closing an already closed JDBC object has no effect.
            results.close();

            statement.close();
            connection.close();
        }
        catch (SQLException e)
        {
            // display any sql errors
            SQLException ex = e;
            
            // Logs one header, then walks the chain of linked exceptions, logging the SQL state,
            // message and vendor error code of each.
            log.logMessage(szResourceBundle, "SQLWarning", "");
            for (; ex != null; ex = ex.getNextException())
            {
                log.logMessage(szResourceBundle, "SQLState", ex.getSQLState());
                log.logMessage(szResourceBundle, "SQLMessage", ex.getMessage());
                log.logMessage(szResourceBundle, "SQLVendor", ex.getErrorCode()+"\n");
            }
            ppszData = null;
        }
        catch (Exception e)
        {
            // Any other failure, such as the driver class not being found, also yields null, but
            // nothing is logged for it.
            ppszData = null;
        }
        finally
        {
            // Each close sits in its own try so that a failure closing one object still lets the
            // others close; those exceptions are dropped.
            try { if (results != null) results.close(); } catch (SQLException e) {}
            try { if (statement != null) statement.close(); } catch (SQLException e) {}
            try { if (connection != null) connection.close(); } catch (SQLException e) {}
        }

        // Row numbers start at 1, so the label row is logged first; e.g. labels ID, NAME and one
        // record 7, Ann log as "1: ID, NAME" and "2: 7, Ann".
        if (ppszData != null && log != null && log.logLevel() > 2)
        {
            log.logMessage(szResourceBundle, "DumpData", szDatabase + szQuery);
            int nRows = ppszData.length;
            StringBuffer bufRow = new StringBuffer(128);
            for (int nRow = 0; nRow < nRows; ++nRow)
            {
                bufRow.setLength(0);
                bufRow.append(nRow + 1);
                bufRow.append(": ");
                int nColumns = ppszData[nRow].length;
                for (int nColumn = 0; nColumn < nColumns; ++nColumn)
                {
                    if (nColumn > 0)
                    {
                        bufRow.append(", ");
                    }
                    bufRow.append(ppszData[nRow][nColumn]);
                }
                log.logMessage(szResourceBundle, "DumpRow", bufRow.toString());
            }
        }

        return ppszData;
    }

    /**
     * Logs a header and then every warning in the chain with its state, message and vendor code;
     * returns true when at least one warning was present.
     */
    private boolean
    checkWarnings(SQLWarning warn)
        throws SQLException
    {
        if (warn != null)
        {
            log.logMessage(szResourceBundle, "SQLWarning", "");
            for (; warn != null; warn = warn.getNextWarning())
            {
                log.logMessage(szResourceBundle, "SQLState", warn.getSQLState());
                log.logMessage(szResourceBundle, "SQLMessage", warn.getMessage());
                log.logMessage(szResourceBundle, "SQLVendor", warn.getErrorCode()+"\n");
            }
            return true;
        }
        return false;
    }

    /**
     * Converts the whole result set into rows of strings: the first row holds the column labels
     * and each later row one record, with SQL NULLs as empty strings. Returns null when the result
     * has no columns; otherwise the label row alone makes at least one row, so a query matching no
     * records yields a one-row table.
     */
    private String[][]
    buildRows(ResultSet results)
        throws SQLException
    {
        String[][]      ppszData = null;

        Vector          vRows = new Vector();

        ResultSetMetaData meta = results.getMetaData();

        String[]        pszColumns = null;
        int             nColumns = meta.getColumnCount();

        if (nColumns > 0)
        {
            // allocate a string array to hold the data for all the columns
            pszColumns = new String[nColumns];
            // the column labels form the first row
            for (int nColumn = 0; nColumn < nColumns; ++nColumn)
            {
                // JDBC numbers columns from 1, hence nColumn+1; the label is used rather than the
                // name, so an alias given in the query is what appears.
                pszColumns[nColumn] = meta.getColumnLabel(nColumn+1);
            }
            vRows.addElement(pszColumns);
            pszColumns = null;

            while (results.next())
            {
                // A fresh array per record is needed because the Vector keeps a reference to each
                // array it is given.
                pszColumns = new String[nColumns];
                for (int nColumn = 0; nColumn < nColumns; ++nColumn)
                {
                    pszColumns[nColumn] = results.getString(nColumn+1);
                    if (pszColumns[nColumn] == null)
                    {
                        // If a column is empty in database, then a null will be returned
                        pszColumns[nColumn] = "";
                    }
                }
                vRows.addElement(pszColumns);
                pszColumns = null;
            }

            if (vRows.isEmpty() == false)
            {
                int nRows = vRows.size();
                ppszData = new String[nRows][];
                for (int nRow = 0; nRow < nRows; ++nRow)
                {
                    // Copies the row references into the returned array; the rows themselves are
                    // not copied.
                    ppszData[nRow] = (String[])vRows.elementAt(nRow);
                }
            }
        }

        return ppszData;
    }
}
