package com.lanvadex.generator.commands;

import com.lanvadex.generator.api.Context;
import com.lanvadex.generator.api.GeneratorApiException;
import com.lanvadex.generator.api.GeneratorApiRuntimeException;
import com.lanvadex.generator.api.Matrix;
import com.lanvadex.generator.api.Script;
import com.lanvadex.generator.app.FlashCommandException;
import com.lanvadex.generator.app.FlashEnvironment;
import com.lanvadex.generator.app.GenVector;
import com.lanvadex.generator.app.GenericCommand;

import java.util.Properties;

/**
 * The SetScaleCommand class is a non-graphical object that handles
 * Generator Set Scale commands.  The SetScaleCommand is an
 * attribute-based command.  The operation is specified within the String
 * associated with the &lt;generator command=&lt;SetScale&gt;&gt; tag.
 *
 * @see GenericCommand
 *
 */
public class SetScaleCommand extends GenericCommand {
  /**
   * Holds objects created during one doCommand call so they can be released together at the end;
   * reassigned on every call, so one instance must not run two commands at once.
   */
  GenVector commandVector;

  /**
   * DoCommand is the override for SetScaleCommand to perform the actions specified in the Generator script.
   * It parses the <code>Properties</code> for XOffset, YOffset, XScale, YScale and Rotate and sets them
   * appropriately. It constructs a Matrix object using the values specified or taking default (identity) 
   * values for those that are invalid. This matrix is then passed to the <code>Script</code> specified for the 
   * command.
   * 
   * @param fEnvironment		The FlashEnvironment which describes the FlashScript in which we are working.
   * @param gScript				The particular Script this command is working with.
   * @param gContext			The current Context for the environment.
   * @param iShapeLoc			The location in the Script where the Set Scale command occurs.
   * @param props					A Properties object used to keep track of Generators's parameters.
   * @exception FlashCommandException
   */
  public void doCommand(FlashEnvironment fEnvironment, Script gScript,
			Context gContext, int iShapeLoc, Properties props)
       throws FlashCommandException{
    
    // Initialize some internal variables.
    
    float fXScale = 1.0f;
    float fYScale = 1.0f;
    float fAngle = 0.0f;
    int newXOffset = 0;
    int newYOffset = 0;
    Matrix gMatrix;
    
    // Set up transform vector for later release.
    
    commandVector = new GenVector(16);  
    // Process the script.
    
    fEnvironment.processScript((Script)commandVector.add(gScript.getCommandScript(iShapeLoc)),gContext);
    
    // Handle properties given in the parameters.
    
    String sXOffset = "0";
    // Each property is parsed on its own, so one bad value falls back to its default and logs an
    // error without affecting the others.
    try {
      sXOffset = gContext.apply(props.getProperty("xoffset", ""));
      // Parsed as a float then truncated toward zero, so "12.9" gives 12 and "-3.7" gives -3.
      newXOffset = Float.valueOf(sXOffset).intValue();
    } catch (NumberFormatException e) {
      newXOffset = 0;
      logError(fEnvironment, "InvXOff", null);
    } 
    
    String sYOffset = "0";
    try {
      sYOffset = gContext.apply(props.getProperty("yoffset", ""));
      newYOffset = Float.valueOf(sYOffset).intValue();
    } catch (NumberFormatException e) {
      newYOffset = 0;
      logError(fEnvironment, "InvYOff", null);
    }
    
    String sXScaleStr = "";
    try {
      // A missing property becomes an empty string, which Float.valueOf rejects, so an absent
      // scale also logs InvalXScale and uses 1.0.
      sXScaleStr = gContext.apply(props.getProperty("xscale", ""));
      fXScale = Float.valueOf(sXScaleStr).floatValue();
    } catch (NumberFormatException e) {
      fXScale = (float)1.0;
      logError(fEnvironment, "InvalXScale", null);
    }
    
    String sYScaleStr = "";
    try {
      sYScaleStr = gContext.apply(props.getProperty("yscale", ""));
      fYScale = Float.valueOf(sYScaleStr).floatValue();
    } catch (NumberFormatException e) {
      fYScale = (float)1.0;
      logError(fEnvironment, "InvalYScale", null);
    }
    
    String sAngle = "";
    try {
      // The angle is passed to the matrix unchanged, with no range check or unit conversion here.
      sAngle = gContext.apply(props.getProperty("rotate", ""));
      fAngle = Float.valueOf(sAngle).floatValue();
    } catch (NumberFormatException e) {
      fAngle = (float)0.0;
      logError(fEnvironment, "InvalRotate", null);
    }
    
    /*
     * Generate the matrix and send it down to the object.
     */
    
    // Convert the pixels to twips.
    newXOffset *= 20;
    // Offsets arrive in pixels and the matrix takes twips at 20 per pixel, so 5 pixels becomes
    // 100; very large offsets can overflow int.
    newYOffset *= 20;
    
    try {
      // The matrix is added to commandVector so the release at the end covers it too.
      gMatrix = (Matrix)commandVector.add(new Matrix());
      gMatrix.setXScale(fXScale);
      gMatrix.setYScale(fYScale);
      gMatrix.setAngle(fAngle);
      gMatrix.setXOffset(newXOffset);
      gMatrix.setYOffset(newYOffset);
      // Failure here is logged and not rethrown, so the command still reaches the release below.
      gScript.setCommandMatrix(iShapeLoc, gMatrix);
    } catch (GeneratorApiException e) {
      logError(fEnvironment, "ErrorSettingScale", null);
    } catch (GeneratorApiRuntimeException e) {
      logError(fEnvironment, "ErrorSettingScale", null);
    }
    
    commandVector.release();

  }
}
