package com.lanvadex.generator.commands;

import com.lanvadex.generator.api.Color;
import com.lanvadex.generator.api.Context;
import com.lanvadex.generator.api.GeneratorApiException;
import com.lanvadex.generator.api.LineStyle;
import com.lanvadex.generator.api.Matrix;
import com.lanvadex.generator.api.Rect;
import com.lanvadex.generator.api.Script;
import com.lanvadex.generator.api.Shape;
import com.lanvadex.generator.app.FlashCommandException;
import com.lanvadex.generator.app.FlashEnvironment;
import com.lanvadex.generator.app.GenVector;
import com.lanvadex.generator.app.GenericCommand;
import com.lanvadex.generator.app.UrlDataSource;
import com.lanvadex.generator.utils.PropertyParser;

import java.util.Properties;

/**
   Plot command - places instances of movie clips, one per row of a
   data source, into the movie clip of the command frame.
   <p>
   Each row names the clip to insert and its x and y position. The
   positions are mapped from the xmin..xmax and ymin..ymax range onto
   the command rectangle. Optional columns give the x scale, y scale,
   rotation and instance name. A border may be drawn around the
   command rectangle.
   </p>
   @see com.lanvadex.generator.app.GenericCommand
   @see com.lanvadex.generator.app.GenVector
   @see com.lanvadex.generator.api.Matrix
   @see com.lanvadex.generator.api.Script
*/
public class PlotMovieClipCommand extends GenericCommand 
{

	GenVector pool;

	/**
	 Helper function to find a specific column in a table.
	 @param context The current context
	 @param table The table of values
	 @param str The string to search for
	 @return -1 if it's not found, otherwise the index into the table
	 of the passed string.
	*/
	protected int findColumn(Context context, String[][] table, String str)
	{
		// Row 0 of the table is the header row, so only it is searched; matching ignores case. An
		// empty table (no rows) makes table[0] throw, and a null header cell throws on
		// equalsIgnoreCase.
		for (int i = 0; i < table[0].length; i++)
		{
			if (table[0][i].equalsIgnoreCase(str)) return i;
		}
		return -1;
	}

	public void 
	doCommand(FlashEnvironment env, Script parent, Context context,
			  int frame, Properties props)
		throws FlashCommandException 
	{
		
		// A fresh pool is created on every call, and it is stored in a field that
		// createBorderShape also uses, so the border shape's objects go into the same pool.
		pool = new GenVector( 16 );

		Script clip = (Script) pool.add(parent.getCommandScript(frame));
		// The command script is tested only after pool.add has returned it, so this relies on add
		// passing its argument back unchanged.
		if (clip == null)
		{
			throw new FlashCommandException("movie clip missing");
		}

		// Extract values we're interested in
		String ds = props.getProperty("datasource", 	"");
		String min_x = props.getProperty("xmin", "");
		String min_y = props.getProperty("ymin", "");
		String max_x = props.getProperty("xmax", "");
		String max_y = props.getProperty("ymax", "");
		String label = props.getProperty("instancename", "");

		// Evaluate parameters
		String dataSourceName = context.apply(ds);
		String minX = context.apply(min_x);
		String minY = context.apply(min_y);
		String maxX = context.apply(max_x);
		String maxY = context.apply(max_y);
		String movieLabel = context.apply(label);

		// Check for Min Max values 
		int xMin;
		int xMax;
		int yMin;
		int yMax;

		try
		{
			// Empty or missing min/max properties end up here as well, because parsing an empty
			// string throws NumberFormatException.
			xMin = Integer.valueOf( minX ).intValue();
			xMax = Integer.valueOf( maxX ).intValue();
			yMin = Integer.valueOf( minY  ).intValue();
			yMax = Integer.valueOf( maxY ).intValue();
		} catch ( NumberFormatException e ) {
			logError(env, "MinMaxMustBeNumbers", null);
			return;
		}

		if (xMin >= xMax){
			logError(env, "XMinGreaterThanXMax", null);
		}

		if (yMin >= yMax){
			logError(env, "YMinGreaterThanYMax", null);
		}

		// Both specific errors above are logged first, then this general one, and only this check
		// stops the command. Equal bounds are rejected because the ranges divide the position
		// mapping below.
		if (xMin >= xMax || yMin >= yMax){
			logError(env, "MinMaxInvalid", null);
			return;
		}

		// Load the data source
		UrlDataSource urlds = new UrlDataSource();
		urlds.setEnvironment(env);
		String[][] data = urlds.getData(dataSourceName);
		if (data == null) {
			logError(env, "DataSourceError", dataSourceName);
			return;
		}
		// Data source must contain at least two rows
		if (data.length < 2) {
			logError(env, "DataSourceFormatError", dataSourceName);
			return;
		}

		// Find columns used as data sources
		int xCol = findColumn(context, data, getStringParam(context, props, "x", "x"));
		int yCol = findColumn(context, data, getStringParam(context, props, "y", "y"));
		int xscaleCol =  findColumn(context, data, getStringParam(context, props, "xs", "xscale"));
		int yscaleCol =  findColumn(context, data, getStringParam(context, props, "ys", "yscale"));
		int rotateCol = findColumn(context, data, getStringParam(context, props, "rotate",  "rotate"));
		int clipCol = findColumn(context, data, getStringParam(context, props, "clip", "clip"));
		int labelCol = findColumn(context, data, getStringParam(context, props, "instance", "instancename"));

		// Check to make sure we have a movieClip to work with
		if (clipCol == -1) 
		{
			logError(env, "ClipColumnNotFound", dataSourceName);
			return;
		}

		// Check to make sure that we have the correct xCol, and yCol specified.
		if (xCol == -1) 
		{
			logError(env, "XColumnNotFound", dataSourceName);
			return;
		}

		if (yCol == -1) 
		{
			logError(env, "YColumnNotFound", dataSourceName);
			return;
		}

		// Get the bounds of the command rectangle

		Rect r;
		int rectXMin, rectYMin, rectXMax, rectYMax;

		try
		{
			r = (Rect)pool.add(parent.getCommandRect(frame));
			rectXMin = r.getXMin();
			rectYMin = r.getYMin();
			rectXMax = r.getXMax();
			rectYMax = r.getYMax();

		} catch ( GeneratorApiException e ) {
			logError(env, "UnableToInsertSymbol", null);
			return;
		}
			
		boolean drawBorders = false;
		int thickness = 0;
		String colorStr = null;
		PropertyParser pp = new PropertyParser( getClass().getName(), env, context, props );

		// A borders value other than on or off is logged and borders stay off.
		if ( pp.HasParam( "borders" ) )
		{
			if ( pp.ParamEquals( "borders", "on" ) )
				drawBorders = true;
			else if ( pp.ParamEquals( "borders", "off" ) )
				drawBorders = false;
			else
				logError( env, "badBorderParam", pp.GetStringParam("borders") );
		}


		if ( drawBorders )
		{
			// do the following if borders are set to on
			
			// get the border color
			if ( pp.HasParam( "bordercolor" ) ) 
			{
				colorStr = pp.GetStringParam( "bordercolor" );
					
				// check the color for validity
				try
				{
					Color.getRGBValue( colorStr );
				} 
				catch ( GeneratorApiException err ) 
				{
					// An invalid color is logged and replaced with black, so the border is still
					// drawn.
					logError( env, "borderColorErr", pp.GetStringParam("bordercolor") );
					colorStr = "black";
				}

			} 
			else
			{
				// supply the default color, if not specified by the user
				colorStr = "black";
			}
				
			if ( pp.HasParam( "borderthickness" ) ) 
			{
				// A thickness of zero or below turns the border off. If no thickness is given,
				// thickness stays 0, but the border is still drawn.
				thickness = pp.GetIntParam( "borderthickness", 20 );
				
				if ( thickness <= 0 )
				{
					drawBorders = false;
				}
			}
				
				
		}

		if ( drawBorders ) 
		{
			try 
			{
				Shape borderShape = createBorderShape( r, colorStr, thickness );
				Matrix m = (Matrix)pool.add(new Matrix());
				// The same identity matrix is passed as both the start and end transform, so the
				// border stays fixed for every frame of the command.
				clip.insertShape( borderShape, 0, 0, m, parent.getCommandFrameCount(frame), m);
			}
			catch (GeneratorApiException se)
			{
				logError(env, "plotError", "");
				pool.release();
				return;
			}
		}
		

		
		// Start at 1 to skip the header row.
		for (int i = 1; i < data.length; i++)
		{
			// Prepare the context for evaluating this data.
			Context userContext = (Context)pool.add(new Context());
			userContext.setParent(context);
			// Each cell is bound under its column header name, so the copied clip can refer to
			// values from its own row. A row shorter than the header stops early, and a longer row
			// throws ArrayIndexOutOfBounds.
			for (int j = 0; j < data[i].length; j++)
			{
				userContext.setValue(data[0][j], data[i][j]);
			}
			
			Script movieClipInstance = null;
			
			try 
			{
				int xpos = 0;
				int ypos = 0;
				float xscale = 1.0f;
				float yscale = 1.0f;
				float rotate = 0.0f;
				String instanceName = null;
				
				// find clip from clipname/column
				movieClipInstance = (Script)pool.add(parent.findScript(data[i][clipCol]));
				
				// The clip is looked up in the parent script first, and the template is searched
				// only if it is not found there.
				if ( movieClipInstance == null )
				{
					// couldn't find the clip within in the parent script, check the template
					movieClipInstance = (Script)pool.add(env.getTemplate().findScript(data[i][clipCol]));
				}

				if (movieClipInstance != null)
				{
					
					// The first field that fails to parse skips every later field and the insert
					// for this row only; the loop then moves on to the next row.
					boolean readOK = true;
					
					// get the x position from the data spreadsheet
					try
					{
						xpos = Integer.valueOf(data[i][xCol]).intValue();
					}
					catch ( NumberFormatException e)
					{
						readOK = false;
						logError(env, "xposInvalid", null);
					}
					
					if ( readOK )
					{
						try
						{
							ypos = Integer.valueOf(data[i][yCol]).intValue();
						}
						catch ( NumberFormatException e)
						{
							readOK = false;
							logError(env, "yposInvalid", null);
						}
					}
					
					// get the xScale from the data spreadsheet
					if ( readOK )
					{
						try
						{
							xscale = (xscaleCol == -1) ? 1.0f : Float.valueOf(data[i][xscaleCol]).floatValue();
						}
						catch ( NumberFormatException e )
						{
							readOK = false;
							logError(env, "xscaleInvalid", null);
						}
					}
					
					// get the yScale from the data spreadsheet
					if ( readOK )
					{
						try
						{
							yscale = (yscaleCol == -1) ? 1.0f : Float.valueOf(data[i][yscaleCol]).floatValue();
						}
						catch ( NumberFormatException e )
						{
							readOK = false;
							logError(env, "yscaleInvalid", null);
						}
					}
					
					// get the rotate value from the data spreadsheet
					if ( readOK )
					{
						try
						{
							rotate = (rotateCol == -1) ? 0.0f : Float.valueOf(data[i][rotateCol]).floatValue();
						}
						catch ( NumberFormatException e )
						{
							readOK = false;
							logError(env, "rotateInvalid", null);
						}
					}
					
					// get the instance name
					if ( readOK )
					{
								
						instanceName = (labelCol == -1 ? null : data[i][labelCol]);

					}

					if ( readOK )
					{
						Script newMC = (Script)pool.add(movieClipInstance.copyScript());
						env.processScript( newMC, userContext );

						// create a transform matrix to set
						// stretches, translations and rotations
						Matrix transform = (Matrix)pool.add(new Matrix());
						
						// map the data position into the command rectangle,
						// relative to the center of the rectangle
						int xRange = xMax-xMin;
						int yRange = yMax-yMin;
						// This maps a data value onto the rectangle width. For example, with xMin
						// 0, xMax 100, xpos 25 and a width of 400, px = 25*400/100 = 100, and the
						// offset below is 100 - 200 = -100, measured from the center. The
						// multiplication comes before the division so integer division keeps
						// precision; the product is computed as a long so it cannot overflow int.
						int px = (int)(((long)xpos - xMin)*(rectXMax - rectXMin)/xRange);
						int py = (int)(((long)ypos - yMin)*(rectYMax - rectYMin)/yRange);

						transform.setXOffset( px - (rectXMax - rectXMin)/2 );
						transform.setYOffset( py - (rectYMax - rectYMin)/2 );
						
						transform.setXScale( xscale );
						transform.setYScale( yscale );
						transform.setAngle( rotate );
										
						// insert the new movie clip
						int frame_count = parent.getCommandFrameCount( frame );

			
						// When there is no instance column, the clip name from the row is used as
						// the instance name.
						String instanceOrCol = labelCol != -1 ? data[i][labelCol] : data[i][clipCol];
						clip.insertObject(newMC,
										0,
										0,
										transform,
										frame_count,
										transform,
										null,
										instanceOrCol );
			

						// Releasing here keeps the pool from growing with each row; the rest of
						// its contents are released at the end.
						pool.release( transform );
						pool.release( newMC );
					}
				}
				else 
				{
					logError(env, "UnableToInsertSymbol", data[i][clipCol]); 
				}
			} 
			catch ( GeneratorApiException e )
			{
				logError(env, "UnableToInsertSymbol", data[i][clipCol]);
			}

			pool.release( userContext );
		}
		
		
		// set the label!:
		try
		{
			// movieLabel is never null, since the property defaults to "", so setCommandLabel is
			// always called, even with an empty label.
			if ( movieLabel != null )
			{
				parent.setCommandLabel(frame, movieLabel );
			}
		}
		catch ( GeneratorApiException gae )
		{
			logError( env, "UnableToSetInstanceName", movieLabel );
		}
	
		pool.release(); 
	}

	private Shape createBorderShape( Rect r, String color, int thickness )
	{
		try
		{
			// If setRGBValue throws, this method returns null and the caller passes null to
			// insertShape.
			Shape s = (Shape)pool.add(new Shape());
			Color col = (Color)pool.add(new Color());
			col.setRGBValue( color );
			
			LineStyle ls = (LineStyle)pool.add(new LineStyle());
			ls.setWidth(thickness);
			ls.setColor( col );
			s.setLineStyle(ls);
			
			int minX = r.getXMin();
			int minY = r.getYMin();
			int maxX = r.getXMax();
			int maxY = r.getYMax();
			
			// The path starts at the min-x/max-y corner and ends back at the same point to close
			// the rectangle.
			s.moveTo( minX, maxY );
			s.lineTo( maxX, maxY );
			s.lineTo( maxX, minY );
			s.lineTo( minX, minY );
			s.lineTo( minX, maxY );
				
			

			return s;
		}
		catch (GeneratorApiException gae)
		{
			return null;
		}
	}


  }
