package com.lanvadex.generator.app;

import com.lanvadex.generator.api.Color;
import com.lanvadex.generator.api.Context;
import com.lanvadex.generator.api.FillStyle;
import com.lanvadex.generator.api.GeneratorApiException;
import com.lanvadex.generator.api.LineStyle;
import com.lanvadex.generator.api.Rect;
import com.lanvadex.generator.api.Script;
import com.lanvadex.generator.api.Shape;

import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * The abstract GenericCommand class implements FlashCommand by
 * adding common methods for extracting Command properties
 * and logging.
 * This is the base class for messaging and data processing Commands.
 *
 */
public abstract class GenericCommand implements FlashCommand
{
	/**
	 * Protected constructor - only subclasses should create an Instance
	 */
	protected GenericCommand()
	{
	}

	
	
	/***********************
	 * Logging and resources *
	***********************/

	/**
	 * Logs FlashException errors to log file depending on logging level
	 * @param environment  The current environment to log errors on
	 * @param id           The Message catalog id
	 * @param replacements A list separated by '^' of replacements for Message definition
	 */
	public void logError(FlashEnvironment environment, String id, String replacements)
	{
		// Errors are always passed on whatever the log level; the bundle name is the concrete
		// class name plus "Data", the same one getResourceString reads.
		environment.logError(getClass().getName() + "Data", id, replacements);
	}
	
	/**
	 * Logs FlashException warnings to log file depending on logging level
	 * @param environment  The current environment to log warnings on
	 * @param id           The Message catalog id
	 * @param replacements A list separated by '^' of replacements for Message definition
	 */
	public void logWarning(FlashEnvironment environment, String id, String replacements)
	{
		// Warnings are dropped unless the environment's log level is above 1.
		if (environment.logLevel() > 1)
			environment.logWarning(getClass().getName() + "Data", id, replacements);
	}

	/**
	 * Logs FlashException informational messages to log file depending on logging level
	 * @param environment  The current environment to log info-messages on
	 * @param id           The Message catalog id
	 * @param replacements A list separated by '^' of replacements for Message definition
	 */
	public void logMessage(FlashEnvironment environment, String id, String replacements)
	{
		// Informational messages use the same level gate as warnings, so both appear or vanish
		// together.
		if (environment.logLevel() > 1)
			environment.logMessage(getClass().getName() + "Data", id, replacements);
	}

	/**
	 * Gets localized string from Command-specific ResourceBundle ("getClass()+Data")
	 * @param environment The current environment to get resources from
	 * @param resource    The resource identifier
	 * @return The localized string
	 */
	public String getResourceString(FlashEnvironment environment, String resource)
	{
		// The bundle is looked up on every call with the JVM default locale; a missing bundle or
		// key throws MissingResourceException to the caller.
		ResourceBundle strings = ResourceBundle.getBundle(getClass().getName() + "Data", Locale.getDefault());
		return strings.getString(resource);
	}

	
	
	/**************
	 * Misc tools *
	**************/
	
	/** Creates white rect as Mask of passed width/height.
	 * It would be more efficient to create a single Mask and add to
	 * STAGE as Import - then no need to recreate scale that Mask.
	 * However, if transparency occurs it will not work!!!
	 *
	 * @param maskDoc Doc to insert Mask into
	 * @param bounds Dimensions of Mask rect
	 * @return new Mask shape or null if failed
	 */
	public Shape getMask(GenVector maskDoc, Rect bounds)
	{
		try
		{
			// Create a basic shape
			FillStyle emptyFill = (FillStyle)maskDoc.add(new FillStyle());
			// Both fills and the colour are added to maskDoc before use, so the shape's styles
			// come from the same document it is added to.
			FillStyle maskFill = (FillStyle)maskDoc.add(new FillStyle());
			Color white = (Color)maskDoc.add(new Color());
			white.setRgb(0xffffff);
			maskFill.setColor(white);
			// The outline is drawn in the same white as the fill so the one-unit edge adds no
			// visible border.
			LineStyle line = (LineStyle)maskDoc.add(new LineStyle());
			line.setWidth(1);
			line.setColor(white);

			Shape shape = (Shape)maskDoc.add(new Shape());
			shape.setFillStyle(maskFill, emptyFill);
			shape.setLineStyle(line);
			// The path starts and ends at the min corner, closing the rectangle clockwise through
			// the other three corners.
			shape.moveTo(bounds.getXMin(), bounds.getYMin());
			shape.lineTo(bounds.getXMax(), bounds.getYMin());
			shape.lineTo(bounds.getXMax(), bounds.getYMax());
			shape.lineTo(bounds.getXMin(), bounds.getYMax());
			shape.lineTo(bounds.getXMin(), bounds.getYMin());

			// Any GeneratorApiException from the steps above is swallowed and the caller gets
			// null, possibly after some styles were already added to maskDoc.
			return shape;
		}
		catch (GeneratorApiException e)
		{
		}
		
		// else
		return null;
	}


	
	/*****************
	 * Main engine *
    *****************/

	/**
	 * Executes specific command
	 * @param arg1 ------------------: The current environment
	 * @param arg2 ------------------: The Flash document to process
	 * @param arg3 ------------------: The Command Context
	 * @param arg4 ------------------: The Command Type
	 * @param arg5 ------------------: The Command properties
	 * @exception FlashCommandException : If any processing error occured
	 */
	public abstract void doCommand(FlashEnvironment arg1,
                                  Script arg2,
                                  Context arg3,
                                  int arg4,
                                  Properties arg5)
                                  throws FlashCommandException;


    /**
	 * Finds column whose name matches colName in outputTextTable array.
	 * @param outputTextTable    Array to process
	 * @param colName            column name compare to find match
	 * @return index of matching column or -1 if no match found
	 */
	public int findColumn(String[][] outputTextTable, String colName)
	{
		// Row 0 is taken as the header row; an empty table or a null header cell throws rather
		// than returning -1.
		for(int i=0;i<outputTextTable[0].length;i++)
		{
			// Matching ignores case, and the first matching column wins when names repeat.
			if (outputTextTable[0][i].equalsIgnoreCase(colName))
				return i;
		}
		return -1;		
	}

	/**
	 * Convert a String into Integer.
	 * If fails convert use defaultVal
	 * returns: converted value
	 */
	public int convertStringToInt( String strVal,  int defaultVal)
	{
		// A null strVal throws NullPointerException at the "default" check below.
		int intVal = defaultVal;
		
		// "default" keeps the default value
		if (!strVal.equalsIgnoreCase("default"))
	    {
			try
			{
				// Only plain decimal integers parse; a value with spaces, a sign-less overflow
				// such as "3000000000", or "" falls back to defaultVal.
				intVal = Integer.valueOf(strVal).intValue();
			}
			catch(NumberFormatException ignore)
			{
				intVal = defaultVal;
			}
		}
		
		// else
		return intVal;
	}


	/**
	 * Extracts named string param from current Properties and applies current Context to it.
	 *
	 * @param applyContext to extract values from
	 * @param params current properties to process
	 * @param paramName - name of property to extract from current properties
	 * @param defaultVal - value of param if not in current properties
	 *
	 * @returns string value as passed in current Context
	 */
	public String getStringParam(Context applyContext, Properties params, String paramName, String defaultVal)
	{
		// The default is applied before the Context, so defaultVal also goes through
		// applyContext.apply.
		String paramVal = params.getProperty(paramName, defaultVal);
		return applyContext.apply(paramVal);
	}

	/**
	 * Extracts named string param as passed from current Properties.
	 * If no param found will return ""!!!
	 *
	 * @param applyContext to extract values from
	 * @param params current properties to process
	 * @param paramName - name of property to extract from current properties
	 *
	 * @returns string value as passed in current Context
	 */
	public String getStringParamEmpty(Context applyContext, Properties params, String paramName)
	{
		// A missing property becomes "" rather than null, so callers can call string methods on
		// the result.
		String paramVal = params.getProperty(paramName, "");
		return applyContext.apply(paramVal);
	}

	/**
	 * Extracts named int param from current Properties and applies current Context to it.
	 *
	 * @param applyContext to extract values from
	 * @param params current properties to process
	 * @param paramName name of property to extract from current properties
	 * @param defaultVal Default value of param if not in current properties
	 *
	 * @returns int value of param
	 */
	public int getIntParam(Context applyContext, Properties params, String paramName, int defaultVal)
	{
	   // A missing param gives "", which fails to parse and so yields defaultVal; e.g. absent
	   // "width" with default 100 returns 100.
	   return convertStringToInt(getStringParamEmpty(applyContext, params, paramName), defaultVal);
	}

	/**
	 * Extracts named BOOL param as passed from current Properties.
	 * If no param found will return false!!!
	 *
	 * @param applyContext to extract values from
	 * @param params Current properties to process
	 * @param paramName name of property to extract from current properties
	 *
	 * @returns boolean value of param
	 */
	public boolean getBoolParam(Context applyContext, Properties params, String paramName)
	{
		// Only "true" in any case gives true; "yes", "1" or a missing param give false.
		return getStringParamEmpty(applyContext, params, paramName).equalsIgnoreCase("true");
	}
}
