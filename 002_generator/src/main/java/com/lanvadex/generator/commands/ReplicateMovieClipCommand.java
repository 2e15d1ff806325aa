/*
 * Repeats a command's script once for each data row from a URL data source, and puts the joined
 * result in place of the command. Row 0 of the returned table names the columns. Each later row
 * becomes a child Context of the caller's context, and a fresh copy of the command script is
 * processed against it. When expand is true, frames are inserted into the enclosing script so that
 * it is long enough for the replicated result.
 */
package com.lanvadex.generator.commands;

import com.lanvadex.generator.api.Context;
import com.lanvadex.generator.api.GeneratorApiException;
import com.lanvadex.generator.api.Script;
import com.lanvadex.generator.app.FlashCommandException;
import com.lanvadex.generator.app.FlashEnvironment;
import com.lanvadex.generator.app.GenVector;
import com.lanvadex.generator.app.GenericCommand;
import com.lanvadex.generator.app.UrlDataSource;

import java.util.Properties;

public class ReplicateMovieClipCommand extends GenericCommand {
     
    GenVector vector;
        
    public void doCommand(FlashEnvironment env, Script script, Context context,
        int paramIdx, Properties params) throws FlashCommandException {
         
 		vector = new GenVector(16);
 			
 		Script cmdScript = script.getCommandScript(paramIdx);
 		cmdScript = (Script)vector.add(cmdScript);

        String srcStr = params.getProperty("datasource", "");
        String expandStr = params.getProperty("expand", "true");

        String srcVal = context.apply(srcStr);
        String expandVal = context.apply(expandStr);

        UrlDataSource urlDS = new UrlDataSource();
        urlDS.setEnvironment(env);
        String[][] data = urlDS.getData(srcVal);                                                                
                                         
        try {
            if (data == null) {
                logError(env, "DataSourceFormatError", srcVal);
                script.setCommandScript(paramIdx, null);
                vector.release();
                return;
            }

            // Fewer than two rows means a header with no data rows, or nothing at all. Like a null
            // table, this is logged as a format error, the command script is set to null, and the
            // vector is released before returning.
            if (data.length < 2) {
                logError(env, "DataSourceFormatError", srcVal);
                script.setCommandScript(paramIdx, null);
                vector.release();
                return;
            }

			Script replicatedScript = new Script();
			replicatedScript = (Script)vector.add(replicatedScript);
			replicatedScript.setFileVersion(script.getFileVersion());

 		// skip first entry, which is the list of components
            for (int i = 1; i < data.length; i++) {
                // Each row gets its own child context, with the caller's context as parent, that
                // binds header name data[0][j] to the row's value data[i][j]. A copy of the
                // original command script is processed with it and appended, so every row starts
                // from the unexpanded script.
                Context rowContext = new Context();
				rowContext = (Context)vector.add(rowContext);
                rowContext.setParent(context);
                for (int j = 0; j < data[i].length; j++) {
                    rowContext.setValue(data[0][j], data[i][j]);
                }
                Script newScript = (Script)cmdScript.copyScript();
				newScript = (Script)vector.add(newScript);
                env.processScript(newScript, rowContext);
                replicatedScript.appendScript(newScript);
				// The row's context and copy are released once the copy has been appended, before
				// the next row begins.
				vector.release(rowContext);
				vector.release(newScript);
            }
            script.setCommandScript(paramIdx, replicatedScript);

            // now adjust total frames.
            if (expandVal.equalsIgnoreCase("true")) {
                // Example: if the command spans 10 frames and the replicated script ends at frame
                // 25, frameDiff is 15 and 15 frames are inserted at the command's frame index. A
                // result of 10 frames or fewer inserts nothing.
                int newLastFrame = replicatedScript.getLastFrame();
                int cmdFrame = script.getCommandFrameIndex(paramIdx);
                int cmdFrameCount = script.getCommandFrameCount(paramIdx);
                int frameDiff = 0;
                if (newLastFrame > cmdFrameCount) {
                    frameDiff = newLastFrame - cmdFrameCount;
                }
                if (frameDiff > 0) {
                    script.insertFrames(frameDiff, cmdFrame);
                }
            }
			vector.release(replicatedScript);
        }
        catch (GeneratorApiException gene) {
            logError(env, "ErrorReplicatingClips", null);
        }
 		vector.release();
    }
}
