package com.lanvadex.generator.commands;

import com.lanvadex.generator.api.Context;
import com.lanvadex.generator.api.Script;
import com.lanvadex.generator.app.FlashCommandException;
import com.lanvadex.generator.app.FlashEnvironment;
import com.lanvadex.generator.app.GenericCommand;
import com.lanvadex.generator.app.UrlDataSource;
import com.lanvadex.generator.utils.DataSourceTokenizer;

import java.util.Properties;

/**
 * Purpose:  used to import data from a URL or stream defined by 
 * a Datasource attribute into the context. The first record holds
 * the names, the second record the values.
 */
public class SetEnvironment2Command extends GenericCommand {

    /**
     * Reads each data source named in "datasource" and copies its first row as names and second
     * row as values into the context.
     */
    public void doCommand(FlashEnvironment flashEnv, Script script, 
                          Context context, int commandIndex, 
                          Properties attributes)
    throws FlashCommandException {

        UrlDataSource dataSource = null;
        String[][] data = null;

        // properties setup
        String dataSourceStr = context.apply(attributes.getProperty("datasource", ""));
        DataSourceTokenizer dst = new DataSourceTokenizer(dataSourceStr);

        // create datasource
        dataSource = new UrlDataSource();
        dataSource.setEnvironment(flashEnv);

        // Sources are handled in order; a failing source ends the whole command, and sources that
        // follow it are never read.
        for (String resName = dst.nextDataSource(); 
                resName != null; 
                resName = dst.nextDataSource()) {

            // get the data
            data = dataSource.getData(resName);
            if (data == null) {
                logError(flashEnv, "DataSourceError",
                         dataSourceStr);
                return;
            } else if (data.length < 2) {
                logError(flashEnv, "DataSourceFormatError",
                         dataSourceStr);
                return;
            }

            // Import the data without resolving it against the context
            String dataName = null;
            String dataValue = null;
            // Iterates over the width of the value row, so the name row must have at least as many
            // columns.
            for (int col = 0; col < data[1].length; col++) {
                dataName = data[0][col];
                dataValue = data[1][col];
                // A later source that uses the same name replaces the value set earlier.
                context.setValue(dataName, dataValue);
            }
        }
    }
}
