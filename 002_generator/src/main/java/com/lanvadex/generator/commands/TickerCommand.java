/*
 * Builds a scrolling ticker from rows of a URL data source and places it inside the command's
 * movie clip. Row 0 holds column names, and every later row picks a symbol and supplies the values
 * used when processing it. The processed symbols are laid out back to back along one axis inside
 * the command's rect, with `current` tracking the running strip length. The ticker is then placed
 * in the clip once, or twice side by side so it can scroll. Every object created along the way
 * goes into `pool`, which is released on each way out.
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

import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

public class TickerCommand extends GenericCommand 
{
	/**
	 * Holds every script, context, rect and matrix made during one `doCommand`, so a single
	 * `release()` frees them all; it is recreated at the start of each call.
	 */
	GenVector pool;
	Context rootContext;
	Properties properties;
	String[][] data;


	public void doCommand(FlashEnvironment env, Script script, Context cntx, int command, Properties properties) throws FlashCommandException
	{
		rootContext = cntx;
		this.properties = properties;
		pool = new GenVector(16);
		
		try
		{
			Script clip = (Script)pool.add(script.getCommandScript(command));
			if (clip == null)
			{
				throw new FlashCommandException ("movie clip missing");
			}
	
			String  dataSource = getStringParamEmpty(rootContext, properties, "datasource");
			getStringParamEmpty(rootContext, properties, "stepsize");
	
			// Both flags are true only when the parameter matches, ignoring case, the resource
			// word for that key; any other or empty value means vertical orientation and fixed
			// spacing.
			boolean horizontal = getStringParamEmpty(rootContext, properties, "orient").equalsIgnoreCase(getResourceString(env, "horizontal"));
			boolean autoSpacing = getStringParamEmpty(rootContext, properties, "spacing").equalsIgnoreCase(getResourceString(env, "auto"));
			String  hAlign = getStringParamEmpty(rootContext, properties, "halign");
			String  vAlign = getStringParamEmpty(rootContext, properties, "valign");
			// Parameter values are multiplied by 20 into the unit used by the rect and matrix
			// offsets, so an `itemspace` of 5 gives 100 per slot.
			int		slotSize = getIntParam(rootContext, properties, "itemspace", 0) * 20;
			boolean mask = getBoolParam(rootContext, properties, "mask");
			int     stepSize = getIntParam(rootContext, properties, "stepsize", 0) * 20;
			// The floor applies after scaling: a `stepsize` of 0 or missing gives 0, which becomes
			// 10, so the loop count below never divides by zero.
			if (stepSize < 10)
			{
				logWarning( env, "StepError", null);
				stepSize = 10;
			}
			String 	instanceName = getStringParamEmpty(rootContext, properties, "instancename");

			UrlDataSource dataSourceUtil = new UrlDataSource();
			dataSourceUtil.setEnvironment(env);
			data = dataSourceUtil.getData(dataSource);
			// A header row plus at least one data row is required, so fewer than two rows means
			// there is nothing to lay out.
			if (data == null || data.length < 2)
			{
				logError(env, "DataSourceFormatError", dataSource);
				// The final `pool.release()` at the end of the method is skipped by this return,
				// so the pool is freed here.
				pool.release();
				return;
			}

			// The clip and space column names come from parameters that default to "clip" and
			// "space", while the item-name column is always looked up as "instancename"; a
			// negative index means the column is absent.
			int clipNameCol = findColumn(data, getStringParam(rootContext, properties, "clip", "clip"));
			int slotSpaceCol = findColumn(data, getStringParam(rootContext, properties, "space", "space"));
			int itemNameCol = findColumn(data, "instancename");
			if (clipNameCol < 0)
			{
				logError(env, "ClipColumnNotFound", dataSource);
				pool.release();
				return;
			}
			
			Rect size = (Rect)pool.add(script.getCommandRect(command));
			int xl = size.getXMin();
			int yl = size.getYMin();
			int xh = size.getXMax();
			int yh = size.getYMax();

			// parse all of the MC's
			Script childClips[] = new Script[data.length];
			// Starts at 1 because row 0 is the header; `childClips[0]` stays null and is skipped
			// later.
			for (int i = 1; i < data.length; i++)
			{
				// build a context for the row
				Context clipContext = (Context)pool.add( new Context());
				clipContext.setParent(rootContext);
				for (int j = 0; j < data[i].length; j++)
				{
					// Each cell is stored under its header name, so the symbol is processed with
					// this row's values ahead of the root context's values.
					clipContext.setValue(data[0][j], data[i][j]);
				}
	
				// copy the child movies
				childClips[i] = (Script)pool.add(script.findScript(data[i][clipNameCol]));
				// The symbol is looked up first in this script and then in the environment's
				// template; if both fail, the row is logged and left null, so it takes no slot.
				if (childClips[i] == null)
				{
					childClips[i] =(Script) pool.add(env.getTemplate().findScript(data[i][clipNameCol]));
				}
				
				if (childClips[i] != null)
				{
					childClips[i] = (Script)pool.add(childClips[i].copyScript());
					env.processScript(childClips[i], clipContext);
				}
				else
				{
					logError(env, "UnableToFindSymbol", data[i][clipNameCol]);
				}
				// The row context is released once its symbol has been processed, since nothing
				// placed later refers to it.
				pool.release(clipContext);
			}
			
			// build a movie holding all slots in a row or column
			Script ticker = (Script)pool.add(new Script());
			ticker.setFileVersion(script.getFileVersion());

			// Running length of the strip along the ticker axis; it gives each slot's offset and,
			// at the end, the full length used for looping.
			int current = 0;
			for (int i = 1; i < data.length; i++)
			{
				if (childClips[i] != null)
				{
					// get the size to offset the slots
					int slotSpacing = slotSize;
					if (slotSpaceCol >= 0)
					{
						// A per-row space cell is added to the fixed item space, so a cell of "3"
						// adds 60; a value that won't convert adds 0.
						slotSpacing += convertStringToInt(data[i][slotSpaceCol], 0) * 20;
					}
					
					if (autoSpacing)
					{
						Rect stickSize = childClips[i].getBounds();
						int tempXL = horizontal ? stickSize.getXMin() : stickSize.getYMin();
						int tempXH = horizontal ? stickSize.getXMax() : stickSize.getYMax();
						// Clamping keeps the origin within the measured span: bounds from 100 to
						// 300 count as 0 to 300, giving 300, while bounds from -50 to 150 give
						// 200.
						if (tempXL > 0) tempXL = 0;  // don't let it get bigger if drawn into a rect
						if (tempXH < 0) tempXH = 0;
						slotSpacing = slotSpacing + (tempXH - tempXL);
					}
					
					// place the slot, knowing how big it is
					Matrix childPosition = (Matrix)pool.add( new Matrix());

					// horizontal population
					if (hAlign.equalsIgnoreCase(getResourceString(env, "left")))
					{
						if (horizontal)
						{
							childPosition.setXOffset(xl + current);
						}
						else
						{
							childPosition.setXOffset(xl);
						}
					}
					else if (hAlign.equalsIgnoreCase(getResourceString(env, "right")))
					{
						if (horizontal)
						{
							childPosition.setXOffset(xl + current + slotSpacing);
						}
						else
						{
							childPosition.setXOffset(xh);
						}
					}
					else // center
					{
						if (horizontal)
						{
							// Along the ticker axis the slot is placed at its start, middle or
							// end: with `xl` 0, `current` 400 and spacing 200, centering gives
							// 500.
							childPosition.setXOffset(xl + current + slotSpacing / 2);
						}
						else
						{
							childPosition.setXOffset((xl + xh) / 2);
						}
					}

					// vertical population
					if (vAlign.equalsIgnoreCase(getResourceString(env, "top")))
					{
						if (horizontal)
						{
							childPosition.setYOffset(yl);
						}
						else
						{
							childPosition.setYOffset(yl + current);
						}
					}
					else if (vAlign.equalsIgnoreCase(getResourceString(env, "bottom")))
					{
						if (horizontal)
						{
							childPosition.setYOffset(yh);
						}
						else
						{
							childPosition.setYOffset(yl + current + slotSpacing);
						}
					}
					else
					{
						if (horizontal)
						{
							childPosition.setYOffset((yl + yh) / 2);
						}
						else
						{
							childPosition.setYOffset(yl + current + slotSpacing / 2);
						}
					}
								
					Matrix hue = null;
					//instance name
					String name=null;
					// Uses the item-name column when present, else the clip name from the row.
					if(itemNameCol !=-1)
						name = data[i][itemNameCol];
					else
						name = data[i][clipNameCol];
					
					// add the movie in
					int lastframe = childClips[i].getLastFrame();
					ticker.insertObject(childClips[i], 0, 0, childPosition, lastframe, childPosition, hue,name);
					
					// Advances the strip by this slot's full spacing so the next slot starts right
					// after it.
					current += slotSpacing;
				}
			}
			
			// figure out the loop/no scroll stuff
			int numLoops =  current / stepSize;
			// The loop count is the strip length divided by the step, held between 1 and 1000: a
			// strip of 3000 with a step of 100 gives 30.
			if (numLoops < 1)
			{
				numLoops = 1;
			}
			if (numLoops > 1000) 
			{
				numLoops = 1000;
			}
			
			// With one loop the ticker is placed once at the origin with no offset.
			if (numLoops == 1)
			{
				//instance the final movie
				Matrix restingPlace = (Matrix)pool.add( new Matrix());
				
                // Loads the bundle named after this class plus "Data", which is
                // `TickerCommandData`, to get the instance name for the placed ticker.
                ResourceBundle FlashData = 
						ResourceBundle.getBundle(this.getClass().getName().concat("Data"), Locale.getDefault());
                String name = FlashData.getString("contents");
                
				if (ticker != null)
				{
					clip.insertObject(ticker, 0, 0, restingPlace, 1, restingPlace, null,name);
				}
			}
			else
			{
				//instance the first clip again
				Matrix a = (Matrix)pool.add( new Matrix());
				Matrix b = (Matrix)pool.add( new Matrix());
				if (horizontal)
				{
					// Offset one full strip length back along the ticker axis.
					b.setXOffset(-current);
				}
				else
				{
					b.setYOffset(-current);
				}
				
				//instance the second clip again
				Matrix c = (Matrix)pool.add( new Matrix());
				if (horizontal)
				{
					// Offset one full strip length forward, so the pair (`c`, `a`) is the pair
					// (`a`, `b`) shifted by the strip length.
					c.setXOffset(current);
				}
				else
				{
					c.setYOffset(current);
				}
				
                ResourceBundle FlashData = 
						ResourceBundle.getBundle(this.getClass().getName().concat("Data"), Locale.getDefault());
                String name = FlashData.getString("contents");
               
                ResourceBundle FlashData2 = 
						ResourceBundle.getBundle(this.getClass().getName().concat("Data"), Locale.getDefault());
                String name2 = FlashData2.getString("contents_2");
				
				
				if (ticker != null)
				{
					// The same ticker is inserted twice over `numLoops` frames under two names,
					// the second copy trailing the first by one strip length.
					clip.insertObject(ticker, 0, 0, a, numLoops, b, null,name);
					clip.insertObject(ticker, 0, 0, c, numLoops, a, null, name2);
				}
			}
			
			// set up the masking
			if (mask)
			{
				// The mask is built from the command's rect.
				script.setCommandMask(command, getMask(pool, size) );
			}
			// set up the instance name
			if (instanceName != null)
			{
				script.setCommandLabel(command, instanceName);
			}				
		} 
		catch (GeneratorApiException gae)
		{
			// An API failure anywhere above skips the remaining steps, but control still reaches
			// the pool release below.
			logError(env, "ErrorCreatingTicker", null);
		}
		
		pool.release();
	}
}
