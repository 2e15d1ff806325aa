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
 * a Datasource attribute into the context. Each record after the
 * first supplies a name and a value from the NAME and VALUE columns.
 */
public class SetEnvironmentCommand extends GenericCommand {

    /**
     * Reads each data source named in "datasource" and imports one name/value pair per row from
     * its NAME and VALUE columns.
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

            int col, row; 

            // find the NAME column
            for(col=0; col<data[0].length && 
                       !data[0][col].equalsIgnoreCase("NAME"); col++);
            // A column index equal to the header width means no match was found.
            if( col == data[0].length ) {
                logError(flashEnv, "NameColumnNotFound",
                         dataSourceStr);
                return;
            }
            int nameColumn = col;

            // find the VALUE column
            for(col=0; col<data[0].length && 
                       !data[0][col].equalsIgnoreCase("VALUE"); col++);
            if( col == data[0].length ) {
                logError(flashEnv, "ValueColumnNotFound",
                         dataSourceStr);
                return;
            }
            int valueColumn = col;

            String name, value;
            // Row 0 is the header, so data rows start at 1.
            for(row=1; row<data.length; row++) {
                name = data[row][nameColumn];
                value = data[row][valueColumn];

                // apply context
                name = context.apply(name);
                value = context.apply(value);

                // import the data
                context.setValue(name, value);
            }
        }
    }
}
