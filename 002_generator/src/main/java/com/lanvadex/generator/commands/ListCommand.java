/*
 * Builds a list inside a command's movie clip from tabular data: row 0 of the data source holds
 * column names, and each later row describes one item. For each row, the clip named in the clip
 * column is looked up in the command's script, then in the template; it is copied and processed
 * with a child context holding that row's values. The copies are laid end to end along one axis in
 * a new content script, using the command's bounding rect and the alignment settings. The content
 * script can then be scaled into the box before it is inserted as "contents", with an optional
 * mask and label. The fields hold state set per call; overhang is not reset at the start of a
 * call.
 */
package com.lanvadex.generator.commands;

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

import java.util.Properties;

public class ListCommand extends GenericCommand
{

    GenVector pool;
    Context context;
    Properties properties;
    String [][] data;
    /**
     * Set only by auto spacing when an item's bounds do not cross 0 on the list axis, and later
     * added twice to the content size before scaling. A value from an earlier call on the same
     * instance remains until a later item sets it again.
     */
    int overhang = 0;

    public void doCommand(FlashEnvironment flashenvironment, Script script, Context context, int i, Properties properties)
	throws FlashCommandException
    {
	this.context = context;
	this.properties = properties;
	pool = new GenVector(16);
	
	String instanceName = null;
		
	try
	{
	    Script listScript = (Script)pool.add(script.getCommandScript(i));
	    // The FlashCommandException thrown here is not caught by the GeneratorApiException handler
	    // below, so it leaves the method before the pool is released.
	    if (listScript == null)
		throw new FlashCommandException("movie clip missing");
	    
		String datasource = getStringParamEmpty(this.context, this.properties, "datasource");
		boolean horizontal = getStringParamEmpty(this.context, this.properties, "orient").equalsIgnoreCase("horizontal");
		boolean autoSpacing = getStringParamEmpty(this.context, this.properties, "spacing").equalsIgnoreCase("auto");
		String hAlign = getStringParamEmpty(this.context, this.properties, "halign");
		String vAlign = getStringParamEmpty(this.context, this.properties, "valign");
		// Converts the item spacing from pixels to twips, so an itemspace of 5 gives 100.
		int itemSpace = 20 * getIntParam(this.context, this.properties, "itemspace", 0);
		boolean mask = getBoolParam(this.context, this.properties, "mask");
		String alignmentMode = getStringParamEmpty(this.context, this.properties, "scale");
		instanceName = getStringParamEmpty(this.context, this.properties, "instancename");
		    
		UrlDataSource contentSource = new UrlDataSource();
		contentSource.setEnvironment(flashenvironment);
		data = contentSource.getData(datasource);

		// At least two rows are needed: the header row plus one item row.
		if (data == null || data.length < 2) {
		    logError(flashenvironment, "DataSourceFormatError", datasource);
		    pool.release();
		    return;
		}
		
		// The clip and space column names can be renamed by properties, with "clip" and "space" as
		// defaults. The clip column is required, while the space and instancename columns are
		// optional.
		int clipIndex = findColumn(data, getStringParam(this.context, this.properties, "clip", "clip"));
		int spaceIndex = findColumn(data, getStringParam(this.context, this.properties, "space", "space"));
		int instanceNameIndex = findColumn(data, "instancename");
		
		if(clipIndex < 0) {
		    logError(flashenvironment, "ClipColumnNotFound", datasource);
		    pool.release();
		    return;
		}
		
		Rect bounds = (Rect)pool.add(script.getCommandRect(i));
		int xMin = bounds.getXMin();
		int yMin = bounds.getYMin();
		int xMax = bounds.getXMax();
		int yMax = bounds.getYMax();
		// Indexed by data row, so slot 0, which belongs to the header row, is never filled.
		Script scripts[] = new Script[data.length];
		int offset = 0;
		for (int j = 1; j < data.length; j++)
		{
		    Context itemContext = (Context)pool.add(new Context());
		    // The item context falls back to the command context, and each header name is bound to
		    // this row's cell, so processScript can substitute per-row values.
		    itemContext.setParent(this.context);
		    for (int k = 0; k < data[j].length; k++)
			itemContext.setValue(data[0][k], data[j][k]);
	
		    scripts[j] = (Script)pool.add(script.findScript(data[j][clipIndex]));
		    if (scripts[j] == null) 
		    {
			scripts[j] = (Script)pool.add(flashenvironment.getTemplate().findScript(data[j][clipIndex]));
		    }
		    if (scripts[j] != null) 
		    {
			// The found clip is copied before processing, so each row's values are applied to its
			// own script.
			scripts[j] = (Script)pool.add(scripts[j].copyScript());   	       
			flashenvironment.processScript(scripts[j], itemContext);
		    } 
		    else 
			// failed to locate movie clip template.
		    {
			// The slot stays null, and the layout loop skips that row, so it takes up no space in
			// the list.
			flashenvironment.logError(new StringBuffer().append("Unable To Find Symbol ").append(data[j][clipIndex]).toString());
		    }
		    pool.release(itemContext);
		}
	
		Script contentScript = (Script)pool.add(new Script());
		contentScript.setFileVersion(script.getFileVersion());
		offset = 0;
		for (int j = 1; j < data.length; j++)
		if (scripts[j] != null)
		{
	
		    Matrix matrix;
		    int space = itemSpace;
		    // A row's space cell adds to the base spacing: itemspace 5 and a space cell of "3"
		    // give 100 + 60 = 160 twips.
		    if (spaceIndex >= 0)
			space += 20 * convertStringToInt(data[j][spaceIndex], 0);
		    
		    if (autoSpacing)
		    {
	
			// calculate automatic spacing between this item and the next,
			Rect itemBounds = scripts[j].getBounds();
			int firstBound = (horizontal ? itemBounds.getXMin() : itemBounds.getYMin());
			int lastBound = (horizontal ? itemBounds.getXMax() : itemBounds.getYMax());
			
			// If the item lies entirely after 0, or entirely before 0, the extent is measured from
			// 0 and the gap is recorded as overhang. For example, xMin 30 and xMax 150 give space
			// += 150 and overhang 30.
			if(firstBound > 0)
			{
			    overhang = firstBound;
			    firstBound = 0;
			}
			
			if(lastBound < 0)
			{
			    overhang = lastBound;
			    lastBound = 0;
			}
	
			space += lastBound - firstBound;
		    }
	
		    matrix = (Matrix)pool.add(new Matrix());
		    // build a matrix that offsets to the current location in the box.
		    if (hAlign.equalsIgnoreCase("left"))
		    {
			if (horizontal)
			    matrix.setXOffset(xMin + offset);
			else
			    matrix.setXOffset(xMin);
		    }
		    else if (hAlign.equalsIgnoreCase("right"))
		    {
			if (horizontal)
			    matrix.setXOffset(xMin + offset + space);
			else
			    matrix.setXOffset(xMax);
		    }
		    else
		    if (horizontal)
			matrix.setXOffset(xMin + offset + space / 2);
		    else
			matrix.setXOffset((xMin + xMax) / 2);
	
		    if (vAlign.equalsIgnoreCase("top"))
		    {
			if (horizontal)
			    matrix.setYOffset(yMin);
			else
			    matrix.setYOffset(yMin + offset);
		    }
		    else if (vAlign.equalsIgnoreCase("bottom"))
		    {
			if (horizontal)
			    matrix.setYOffset(yMax);
			else
			    matrix.setYOffset(yMin + offset + space);
		    }
		    else
		    if (horizontal)
			matrix.setYOffset((yMin + yMax) / 2);
		    else
			matrix.setYOffset(yMin + offset + space / 2);
	
		    // insert the object at the current location in the box.
		    String instance;
		    
		    // The instance name comes from the instancename column when it exists, and otherwise
		    // from the clip name.
		    if (instanceNameIndex != -1) {
		    	instance = data[j][instanceNameIndex];
		    } else {
		    	instance = data[j][clipIndex];
		    }
		    
		    contentScript.insertObject(scripts[j], 0, 0, matrix, scripts[j].getLastFrame(), matrix, null, instance);
	    	    
		    // Moves the running position past this item's slot, so the next item starts where this
		    // one ends.
		    offset += space;
	    }
	
	    // build an empty matrix.
	    Matrix matrix = (Matrix)pool.add(new Matrix());
	    String instance = "contents";
		
	    if (!alignmentMode.equalsIgnoreCase("off"))
	    {
		int scaleWidth;
		int scaleHeight;
		
		// build a new matrix that scales to all content.
	
		Rect contentBounds = new Rect();
		contentBounds = contentScript.getBounds();
	
		if (horizontal) 
	    	{
		    // Overhang is counted twice along the list axis, once for each end of the content.
		    scaleWidth = (contentBounds.getXMax() - contentBounds.getXMin()) + (overhang * 2);
		    scaleHeight = contentBounds.getYMax() - contentBounds.getYMin();	
		} 
		else 
		{
		    scaleWidth = contentBounds.getXMax() - contentBounds.getXMin();
		    scaleHeight = (contentBounds.getYMax() - contentBounds.getYMin()) + (overhang * 2);
		}
		
		int containerWidth = xMax - xMin;
		int containerHeight = yMax - yMin;
	
		int containerMidX = containerWidth / 2;
		int containerMidY = containerHeight / 2;
	
		float widthRatio = (float)containerWidth / scaleWidth;
		float heightRatio = (float)containerHeight / scaleHeight;
	
		float scaleRatio = 1.0F;
	
		if (alignmentMode.equalsIgnoreCase("proportional"))
		{
		    
		    // proportional scaling between box and content.
		    
		    
		    if(widthRatio < heightRatio)
		    	scaleRatio = widthRatio;
		    else
		    	scaleRatio = heightRatio;
	
		    			
		    matrix.setXScale(scaleRatio);
		    matrix.setYScale(scaleRatio);
				
		    if (horizontal)
		    {
				// Shifts by the midpoint's change under scaling: a midX of 1000 at scale 1.5 gives
				// 1500 - 1000 = 500.
				matrix.setXOffset((int)((containerMidX * scaleRatio) - containerMidX));
				if(vAlign.equalsIgnoreCase("top")) 
				{
					matrix.setYOffset((int)((containerMidY * scaleRatio) - containerMidY));
				} 
				else if(vAlign.equalsIgnoreCase("bottom")) 
				{
					matrix.setYOffset((int)(containerMidY - (containerMidY * scaleRatio)));
				}
		    }
		    else
		    {
				matrix.setYOffset((int)((containerMidY * scaleRatio) - containerMidY));
				if(hAlign.equalsIgnoreCase("left")) 
				{
					matrix.setXOffset((int)((containerMidX * scaleRatio) - containerMidX));
				} 
				else if(hAlign.equalsIgnoreCase("right")) 
				{
					matrix.setXOffset((int)(containerMidX - (containerMidX * scaleRatio)));
				}
		    }
		}
		else if (alignmentMode.equalsIgnoreCase("absolute"))
		{
		    
		    // absolute scaling between box and content.
		    
		    matrix.setXScale(widthRatio);
		    matrix.setYScale(heightRatio);
	    	    
		    if (horizontal)
		    {
		    	matrix.setXOffset((int)((containerMidX * widthRatio) - containerMidX));
				if(vAlign.equalsIgnoreCase("top")) 
				{
					matrix.setYOffset((int)((containerMidY * heightRatio) - containerMidY));
				} 
				else if(vAlign.equalsIgnoreCase("bottom")) 
				{
					matrix.setYOffset((int)(containerMidY - (containerMidY * heightRatio)));
				}
		    }
		    else
		    {
				matrix.setYOffset((int)((containerMidY * heightRatio) - containerMidY));
				if(hAlign.equalsIgnoreCase("left")) 
				{
					matrix.setXOffset((int)((containerMidX * widthRatio) - containerMidX));
				} 
				else if(hAlign.equalsIgnoreCase("right")) 
				{
					matrix.setXOffset((int)(containerMidX - (containerMidX * widthRatio)));
				}
		    }
		}
	    }
	
	    if(contentScript != null) {
	    	listScript.insertObject(contentScript, 0, 0, matrix, 1, matrix, null, instance);
	    }
	
	    if(mask == true)
	    	script.setCommandMask(i, getMask(pool, bounds));
	
	    if (instanceName != null)
			script.setCommandLabel(i, instanceName);
		} 
		catch (GeneratorApiException e)
		{
		    // Any API failure in the steps above is logged once under a single key, and then the
		    // pool is released.
		    logError(flashenvironment, "ErrorCreatingList", null);
		}
		pool.release();
    }
}
