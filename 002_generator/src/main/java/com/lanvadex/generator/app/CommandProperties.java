package com.lanvadex.generator.app;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Properties;

/**
 * Specialized properties container class for
 * command parsing
 *
 */

public class CommandProperties extends Properties {

    /**
     * Class constructors
     */
    public CommandProperties () {
        super();
    }

    public CommandProperties(Properties defaults) {
        super(defaults);
    }

    /**
     *  Attempts to parse the command.
     * Sets values here for each pair found
     * Returns the command name; throws InvalidCommandException if parse failed
     */
    public String parseCommand(String command) throws InvalidCommandException {

        if (command == null) {
            throw new InvalidCommandException("empty command string");
        }

        try {

            // create a stream tokenizer around the command string
            StreamTokenizer commandTokens = new StreamTokenizer
                (new StringReader(command));
            
            // special mode to treat "/file/path?name=value&name2=value2" as
            // one token
            commandTokens.resetSyntax();
            // Every byte from 0 to 32 counts as whitespace and every byte from 33 to 255 as part
            // of a word. This keeps characters such as '/', '?' and '&' inside one token, so a
            // path with its query string is read as a single command.
            commandTokens.whitespaceChars(0,32);
            commandTokens.wordChars(33,255); // Avoid all whitespace chars
            // Marking '=' as ordinary splits "name=value" into three tokens. This means '=' inside
            // the command word also ends that word.
            commandTokens.ordinaryChar('=');
            // A double-quoted value may hold spaces or '='. For such a token, nextToken returns
            // '"' and sval holds the text without the quotes.
            commandTokens.quoteChar('\"');

            // grab the file name portion
            int tType = commandTokens.nextToken();
            // An empty or all-whitespace command fails here, because the first token is TT_EOF.
            if ((tType != StreamTokenizer.TT_WORD) &&
                (tType != '\"')) {
                throw new InvalidCommandException(
                        "invalid command name");
            }
            String url = commandTokens.sval;
            // The command is stored under the key "command", so a later parameter named "command"
            // overwrites it in the table. The method still returns the first value.
            put("command", url);

            for (tType = commandTokens.nextToken();
                 tType != (int)StreamTokenizer.TT_EOF;
                 tType = commandTokens.nextToken()) {
                    String parName = null;
                    String parValue = null;

                    // first token is the name of the parameter
                    if ((tType != StreamTokenizer.TT_WORD) &&
                        (tType != '\"')){
                        throw new InvalidCommandException(
                                "expected name of parameter");
                    }
                    parName = new String(commandTokens.sval);

                    // second token is an "="
                    int equal = commandTokens.nextToken();
                    if (equal != '=' ) {
                        throw new InvalidCommandException("expected ="); 
                    }

                    // third token is the value of the parameter
                    tType = commandTokens.nextToken();
                    if ((tType != StreamTokenizer.TT_WORD) &&
                        (tType != '\"')){
                        throw new InvalidCommandException(
                                "expected value of parameter");
                    }
                    parValue = new String(commandTokens.sval);

                    // A repeated parameter name keeps its last value. Because put goes straight to
                    // the table, any defaults passed to the constructor are hidden for that key,
                    // not changed.
                    put(parName, parValue);
            }
            return (url);

        } catch (IOException ioe) {
            // Reading from a StringReader should not normally fail, but any IOException is
            // reported in the same way as a malformed command.
            throw new InvalidCommandException(
                "command format error");
        }
    }
}
