/*
 * Builds a list of movie clips from tabular data. Each data row picks a symbol through its clip
 * column and gets its own copy, processed with that row's values. The copies are placed one after
 * another along a horizontal or vertical axis inside the command's rectangle. doCommand works in
 * one pass: read the parameters, load the rows, prepare the copies, lay them out, then insert
 * them. In list style they go straight into the command's clip; otherwise they go into a new
 * script that is inserted with a frame count, a shifted end matrix and stop actions on the first
 * and last frames. The API objects it creates are added to a GenVector pool, which is released
 * before each return.
 */
package com.lanvadex.generator.commands;

import com.lanvadex.generator.api.Action;
import com.lanvadex.generator.api.Context;
import com.lanvadex.generator.api.GeneratorApiException;
import com.lanvadex.generator.api.Matrix;
import com.lanvadex.generator.api.Rect;
import com.lanvadex.generator.api.Script;
import com.lanvadex.generator.app.FlashCommandException;
import com.lanvadex.generator.app.FlashEnvironment;
import com.lanvadex.generator.app.GenVector;
import com.lanvadex.generator.app.GenericCommand;
import com.lanvadex.generator.app.UrlDataSource;

import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Lays out the movie clips named in a data source one after another, either
 * as a static list or as a scrolling "ticker" movie.
 */

public class ScrollingListCommand extends GenericCommand
{
    /**
     * Holds the API objects created during one doCommand call, so that a single release frees
     * them; it is recreated at the start of every call.
     */
    GenVector pool;
    /**
     * Source of the parameter lookups; each row context is parented to it.
     */
    Context rootContext;
    Properties properties;
    
    /**
     * Table from the data source: row 0 holds the column names and each later row describes one
     * item; it is replaced on every call.
     */
    String[][] dataRows;

    /**
     * i selects the command within script whose nested clip and rect are read and whose mask and
     * label are set.
     */
    public void doCommand ( FlashEnvironment env, Script script,
                            Context context, int i, Properties params )
        throws FlashCommandException
    {    
        rootContext = context;
        properties = params;
        
        pool = new GenVector(16);

        try {

            String style;

            // The command's nested script is the target clip; in list style the items go into it
            // directly.
            Script clip =
                (Script) pool.add(script.getCommandScript(i));
            
            if (clip == null) 
                throw new FlashCommandException("movie clip missing");

            style = getStringParamEmpty (rootContext, properties, "style");

            // Keywords are matched case-insensitively against resource strings; a style matching
            // neither keyword gives the default scrolling style.
            boolean isTicker = style.equalsIgnoreCase(getResourceString(env, "ticker"));
            boolean isList = style.equalsIgnoreCase(getResourceString(env, "list"));

            String dataSource = getStringParamEmpty (rootContext, properties, "datasource");

            getStringParamEmpty (rootContext, properties, "stepsize");

            // Any orient other than 'horizontal' lays the items out vertically; halign and valign
            // values other than the named edges mean center.
            String orientStr = getStringParamEmpty (rootContext, properties, "orient");
            boolean horizontal = orientStr.equalsIgnoreCase(getResourceString(env, "horizontal"));
            String spaceStr = getStringParamEmpty (rootContext, properties, "spacing");
            boolean auto = spaceStr.equalsIgnoreCase(getResourceString(env, "auto"));
            String halign = getStringParamEmpty (rootContext, properties, "halign");
            String valign = getStringParamEmpty (rootContext, properties, "valign");

            // Spacing is scaled by 20, so an itemspace of 3 gives 60.
            int spaceBetweenItems =  getIntParam (rootContext, properties, "itemspace", 0) * 20;

            boolean mask = getBoolParam (rootContext, properties, "mask");
  
            // stepsize is scaled the same way, so any value of 1 or more gives at least 20; 0 or
            // less is replaced by 10 with a warning.
            int step = getIntParam (rootContext, properties, "stepsize", 0) * 20;
            if (step < 10) {
                logWarning(env, "StepError", null);
                step = 10;
            }

            String instanceName =  getStringParamEmpty (rootContext, properties, "instancename");

	        UrlDataSource dataSrc = new UrlDataSource();
	        dataSrc.setEnvironment(env);

            dataRows = dataSrc.getData(dataSource);
            
            // Row 0 is the header, so at least one data row is required; null or header-only data
            // is logged and the clip is left untouched.
            if (dataRows == null || dataRows.length < 2) {
                logError(env, "DataSourceFormatError", dataSource);
                pool.release();
                return;
            }
            
            // The space and clip column names can be overridden by parameters of the same names.
            String spaceCol = getStringParam (rootContext, properties, "space", "space");

            String clipCol = getStringParam (rootContext, properties, "clip", "clip");
            
            int clipColumn = findColumn(dataRows, clipCol);
            int spaceColumn = findColumn(dataRows, spaceCol);
            int instanceColumn = findColumn(dataRows, "instancename");
            
            // findColumn gives a negative index when the header lacks the name; only the clip
            // column is mandatory.
            if (clipColumn < 0) {
                logError(env, "ClipColumnNotFound", dataSource);
                pool.release();
                return;
            }

            // Every layout position below is derived from the edges of this rect.
            Rect rect = (Rect) pool.add(script.getCommandRect(i));
            int left = rect.getXMin();
            int top = rect.getYMin();
            int right = rect.getXMax();
            int bottom = rect.getYMax();

            // Indexed like dataRows, so slot 0 stays null, and rows whose symbol isn't found stay
            // null and are skipped during layout.
            Script[] list = new Script[dataRows.length];

            int row;

            for (row = 1; row < dataRows.length; row++)
            {
                // A child context makes each header name resolve to this row's cell, while other
                // names fall back to rootContext.
                Context cx = (Context) pool.add(new Context());
                cx.setParent(rootContext);
                for (int col = 0; col < dataRows[row].length; col++)
                {
                    cx.setValue(dataRows[0][col], dataRows[row][col]);
                }

                list[row] = (Script) pool.add(script.findScript(dataRows[row][clipColumn]));
                if (list[row] == null) {
                    // check the movie's library as well
                    list[row] = (Script) pool.add(env.getTemplate().findScript(dataRows[row][clipColumn]));
                }
                if (list[row] != null)
                {
                    // Rows naming the same symbol each get their own copy, which is processed with
                    // that row's values.
                    list[row] = (Script) pool.add(list[row].copyScript());
                    env.processScript(list[row], cx);
                }
                else
                    logError(env, "UnableToFindSymbol", dataRows[row][clipColumn]);

                // The context is needed only while the copy is processed, so it is released at
                // once.
                pool.release(cx);
            }

            Script objList = null;

            if (isList) {
                objList = clip;
            }
            else {
                // Non-list styles collect the items in a fresh script with the source's file
                // version, which is later inserted into clip as a unit.
                objList = (Script) pool.add(new Script());
                objList.setFileVersion(script.getFileVersion());
            }

            // Running distance from the rect's start edge to the current slot; after the loop it
            // equals the total length of all placed slots.
            int offset = 0;
            for (row = 1; row < dataRows.length; row++)
            {
                if (list[row] != null)
                {
                    // A slot's length is the base spacing, plus the row's own space cell (also
                    // scaled by 20), plus with 'auto' the item's extent along the axis.
                    int space = spaceBetweenItems;

                    if (spaceColumn >= 0) {
                        space += convertStringToInt(dataRows[row][spaceColumn], 0) * 20;
                    }

                    if (auto) {

                        int min, max;

                        Rect box = list[row].getBounds();

                        // for horizontal spacing, use x coordinates, for vertical use y
                        if (horizontal) {
                            min = box.getXMin();
                            max = box.getXMax();
                        }
                        else {
                            min = box.getYMin();
                            max = box.getYMax();
                        }

                        // Clamping includes the item's origin: a box from -50 to 200 gives 250,
                        // one from 30 to 200 gives 200.
                        if (min > 0)
                            min = 0;

                        if (max < 0)
                            max = 0;

                        space += (max - min);
                    }

                    Matrix mat = (Matrix) pool.add(new Matrix());

                    // Along the axis, left or top puts the item at the start of its slot, right or
                    // bottom at its end, and anything else at its middle; across the axis it goes
                    // to the rect's edge or center. For example, horizontal with left 0, offset
                    // 100 and space 60 gives x 100, 160 or 130.
                    if (halign.equalsIgnoreCase(getResourceString(env,"left"))) {
                        if (horizontal) {
                            mat.setXOffset(left + offset);
                        }
                        else {
                            mat.setXOffset(left);
                        }
                    }
                    else if (halign.equalsIgnoreCase(getResourceString(env,"right"))) {
                        if (horizontal) {
                            mat.setXOffset(left + offset + space);
                        }
                        else {
                            mat.setXOffset(right);
                        }
                    }
                    else {
                        if (horizontal) {
                            mat.setXOffset(left + offset + space/2);
                        }
                        else {
                            mat.setXOffset((left + right)/2);
                        }
                    }

                    if (valign.equalsIgnoreCase(getResourceString(env,"top"))) {
                        if (horizontal) {
                            mat.setYOffset(top);
                        }
                        else {
                            mat.setYOffset(top + offset);
                        }
                    }
                    else if (valign.equalsIgnoreCase(getResourceString(env,"bottom"))) {
                        if (horizontal) {
                            mat.setYOffset(bottom);
                        }
                        else {
                            mat.setYOffset(top + offset + space);
                        }
                    }
                    else {
                        if (horizontal) {
                            mat.setYOffset((top + bottom)/2);
                        }
                        else {
                            mat.setYOffset(top + offset + space/2);
                        }
                    }

                    String instName;
                    // The instancename column, when present, names each item; otherwise the clip
                    // name is used.
                    if (instanceColumn != -1) {
                        instName = dataRows[row][instanceColumn];
                    } else {
                        instName = dataRows[row][clipColumn];
                    }

                    // The same matrix fills both matrix arguments, with a count of 1.
                    objList.insertObject(list[row], 0, 0, mat, 1, mat, null, instName);

                    offset += space;

                }

            }

            // List style is finished here; the other styles wrap objList into clip.
            if (!isList) {

                // The default style subtracts the visible length minus one step: a total of 3000,
                // a width of 1000 and a step of 20 give 3000 - 980 = 2020. Ticker keeps the full
                // 3000.
                if (!isTicker) {
                    if (horizontal) {
                        offset -= (right - left - step);
                    }
                    else {
                        offset -= (bottom - top - step);
                    }
                }

                // 2020 / 20 gives 101 frames. Content shorter than the area makes offset negative,
                // so the count is clamped to 1; it is capped at 1000.
                int frames = offset / step;
                if (frames < 1) frames = 1;
                if (frames > 1000) frames = 1000;

                // With a single frame, objList is inserted unshifted and no stop actions are
                // added.
                if (frames == 1) {

                    Matrix mat = (Matrix) pool.add(new Matrix());
                    // The bundle name comes from the runtime class and resolves here to
                    // ScrollingListCommandData, whose 'contents' entry names the inserted
                    // instance.
                    String movieName = ResourceBundle.getBundle(getClass().getName() + "Data", Locale.getDefault()).getString("contents");

                    if (objList != null)
                        clip.insertObject(objList, 0, 0, mat, 1, mat, null, movieName);

                }
                else {
                    Matrix mat1 = (Matrix) pool.add(new Matrix());

                    Matrix mat2 = (Matrix) pool.add(new Matrix());

                    // mat2 is shifted back by the whole distance along the axis; mat1 is left as
                    // created.
                    if (horizontal) {
                        mat2.setXOffset(-offset);
                    }
                    else {
                        mat2.setYOffset(-offset);
                    }

                    String movieName = ResourceBundle.getBundle(getClass().getName() + "Data", Locale.getDefault()).getString("contents");

                    if (objList != null)
                        clip.insertObject(objList, 0, 0, mat1, frames, mat2, null, movieName);

                    // The same stop action is inserted at the first and last frame indices.
                    Action a = (Action) pool.add(new Action());
                    a.addStop();
                    clip.insertAction(a, 0);
                    clip.insertAction(a, frames-1);
                }
            }

            if (mask) {
                // getMask receives the pool, so whatever it creates is freed with the rest.
                script.setCommandMask(i, getMask(pool, rect));
            }

            if (instanceName != null) {
                script.setCommandLabel(i, instanceName);
            }

        } catch (GeneratorApiException ex) {
            // API failures anywhere above are logged under one generic key and still reach the
            // pool release below.
            logError ( env, "ErrorCreatingScrollingList", null );
        }

        // Release the pool, which will free up the memory automatically
        pool.release();
    }
    
}
