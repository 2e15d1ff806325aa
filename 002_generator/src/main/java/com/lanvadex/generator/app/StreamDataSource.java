/*
 * Parses delimited text from a stream into a table of strings, one array per line, in the manner
 * of a CSV reader. The quote and delimiter setters must be called before getData, which configures
 * a StreamTokenizer from them. The first non-empty line fixes the column count, and readRow pads
 * or cuts every later line to that width. The FlashEnvironment given to setEnvironment supplies
 * the character encoding and receives errors; getData reads it before anything else, so it must be
 * set first.
 */
package com.lanvadex.generator.app;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class 
StreamDataSource
{
    private boolean     useQuotes = true;
    /**
     * Kept as an int so it can be compared directly with the token codes StreamTokenizer returns.
     */
    private int         quoteChar = '"';
    /**
     * Compared against single-character tokens; because getData resets the tokenizer's syntax,
     * each delimiter character arrives as its own token.
     */
    private int         delimiter = ',';
    
    protected FlashEnvironment env;
    

    public StreamDataSource()
    {
        super();
    }

    public void
    setEnvironment(FlashEnvironment env)
    {
        this.env = env;
    }

    public void
    setSingleQuotes()
    {
        useQuotes = true;
        quoteChar = '\'';
    }

    public void
    setDoubleQuotes()
    {
        useQuotes = true;
        quoteChar = '"';
    }

    public void
    setNoQuotes()
    {
        useQuotes = false;
    }

    public void
    setCommaDelimiter()
    {
        delimiter = ',';
    }

    public void
    setTabDelimiter()
    {
        delimiter = '\t';
    }

    public void
    setSemicolonDelimiter()
    {
        delimiter = ';';
    }

    public void
    setCustomDelimiter(char c)
    {
        delimiter = (int)c;
    }

    public String[][]
    getData(InputStream stream, String szStringPath)
    {
        String[][]          ppszData = null;
        // Read before the try block, so env must already be set or this call fails outside the
        // error handling below.
        String              szDataEncoding = env.getDataEncoding();

        try
        {
            BufferedReader      reader;
            StreamTokenizer     tok;

            Vector  vRows = new Vector();

            String[]    pszColumns;

            // A null encoding falls back to the platform's default charset.
            if (szDataEncoding != null)
            {
                reader = new BufferedReader(new InputStreamReader(stream, szDataEncoding));
            }
            else
            {
                reader = new BufferedReader(new InputStreamReader(stream));
            }
            tok = new StreamTokenizer(reader);
            // After resetSyntax every character is ordinary and comes back as its own token,
            // spaces and tabs included; readRow trims those itself.
            tok.resetSyntax();

            // carriage returns and line feeds are whitespace, but line ends are reported
            tok.whitespaceChars('\r', '\r');
            // With line ends significant, both "\r" and "\n" produce an end-of-line token whose
            // value is '\n', and a "\r\n" pair yields only one, which readRow tests for.
            tok.whitespaceChars('\n', '\n');
            tok.eolIsSignificant(true);

            if (useQuotes)
            {
                // Text between two quote characters comes back as one token of type quoteChar with
                // the text in sval, so delimiters inside quotes stay part of the value; the
                // tokenizer also applies backslash escapes there.
                tok.quoteChar(quoteChar);
            }

            // An expected count of 0 takes the first non-empty line at its own width; that width
            // then fixes every later row.
            pszColumns = readRow(tok, 0);

            if (pszColumns != null)
            {
                vRows.addElement(pszColumns);

                int nColumns = pszColumns.length;
                pszColumns = readRow(tok, nColumns);

                while (pszColumns != null)
                {
                    vRows.addElement(pszColumns);
                    pszColumns = readRow(tok, nColumns);
                }
            }
            
            if (!vRows.isEmpty())
            {
                int nRows = vRows.size();
                ppszData = new String[nRows][];

                for (int nRow=0; nRow<nRows; ++nRow)
                {
                    ppszData[nRow] = (String[])vRows.elementAt(nRow);
                }
            }
        }
        catch (UnsupportedEncodingException e)
        {
            // The encoding name from the environment is not supported by the platform; it is
            // logged and the result is null.
            env.logError("com.lanvadex.generator.resources.DataSourceData", "UnsupportedEncoding", szDataEncoding);
            ppszData = null;
        }
        catch (Exception e)
        {
            // Any other failure while reading is logged under the "IOException" key with the
            // source path.
            env.logError("com.lanvadex.generator.resources.DataSourceData", "IOException", szStringPath);
            ppszData = null;
        }

        return ppszData;
    }

    /*
     * Reads one row of delimited fields, skipping empty lines.
     * If expectedColumns > 0, the row is padded or cut to that many columns.
     * Returns null at the end of the stream.
     */
    private String[]
    readRow(StreamTokenizer tok, int expectedColumns)
        throws IOException
    {
        // A null result from this method tells getData the stream has ended.
        String[]        pszColumns = null;
        StringBuffer    bufValue = new StringBuffer(80);
        Vector          vColumns = new Vector();

        int             token;
        int             nTrailingSpace;
        int             size;

        // The outer loop below repeats only while no field has been found yet, so lines that hold
        // nothing are consumed and the next line is read.
        token = tok.nextToken();

        // skip empty lines
        // check to make sure that we are not at the end of the file
        while (vColumns.isEmpty() && token != StreamTokenizer.TT_EOF)
        {
            while (token != '\n' && token != StreamTokenizer.TT_EOF)
            {
                nTrailingSpace = 0;
                bufValue.setLength(0);

                // Collects one field: characters up to the next delimiter, line end or end of
                // stream.
                while (token != '\n' && token != StreamTokenizer.TT_EOF && token != delimiter)
                {
                    if (useQuotes && token == quoteChar)
                    {
                        // quoted value replaces anything collected so far
                        bufValue.setLength(0);
                        bufValue.append(tok.sval);
                        nTrailingSpace = 0;
                    }
                    else if (token == StreamTokenizer.TT_WORD)
                    {
                        // Appends the token's text whenever a word token arrives.
                        bufValue.append(tok.sval);
                    }
                    else if (token > 32 || bufValue.length() > 0)
                    // strip all leading whitespace
                    {
                        // Codes above 32 (space) are content and reset the trailing count; spaces
                        // and control characters are kept only after content has started and are
                        // counted so they can be cut off. E.g. "  a b  ," drops the leading
                        // blanks, collects "a b  ", then removes the last two.
                        if (token > 32)
                        {
                            // keep track of any trailing spaces (to be removed later, but not earlier)
                            nTrailingSpace = 0;
                        }
                        else
                        {
                            ++nTrailingSpace;
                        }

                        bufValue.append((char)token);
                    }
                    token = tok.nextToken();
                }

                if (nTrailingSpace > 0)
                {
                    // Only trailing blanks are cut; blanks between words stay, as in "a b".
                    bufValue.setLength(bufValue.length() - nTrailingSpace);
                }

                // A field is kept when a delimiter follows it even if it is empty, so "a,,b" gives
                // three fields; "a," gives only "a", since the empty piece after a trailing
                // delimiter ends at the line end.
                if (token == delimiter || bufValue.length() > 0)
                {
                    // append column to vector
                    vColumns.addElement(bufValue.toString());
                }

                if (token == delimiter)
                {
                    // Steps past the delimiter so the next field starts with the following
                    // character.
                    token = tok.nextToken();
                }
            }

            // skip empty lines
            if (vColumns.isEmpty() && token == '\n')
            {
                // set to next token
                token = tok.nextToken();
            }
        }

        // At this point size is 0 only when the end of the stream was reached without any field.
        size = vColumns.size();

        if (size > 0)
        {
            // if expectedColumns > columns, then pad row with empty strings
            if (expectedColumns > size)
            {
                // Padding example: with 3 expected columns the line "a" becomes "a", "", "".
                for (int nColumn=size; nColumn<expectedColumns; ++nColumn)
                {
                    vColumns.addElement(new String(""));
                }
                size = expectedColumns;
            }
            
            // ignore any extra columns
            if (expectedColumns > 0)
                size = expectedColumns;

            // Cutting example: with 3 expected columns the line "a,b,c,d" becomes "a", "b", "c";
            // with 0 expected the row keeps its own width.
            if (size > 0)
            {
                pszColumns = new String[size];

                // insert strings in vector into array of strings
                for (int nColumn=0; nColumn<size; ++nColumn)
                {
                    pszColumns[nColumn] = (String)vColumns.elementAt(nColumn);
                }
            }
        }

        return pszColumns;
    }
}
