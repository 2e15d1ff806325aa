/*
 * Inserts a named sound into the movie script at the frame of the current command. It reads the
 * name, loop and instancename properties and expands each through the context, then labels the
 * command and settles on a loop count. It looks the sound up first in the script and then in the
 * environment's template, inserts it and releases it. Each problem found is reported through the
 * inherited logError.
 */
package com.lanvadex.generator.commands;

import com.lanvadex.generator.api.Context;
import com.lanvadex.generator.api.GeneratorApiException;
import com.lanvadex.generator.api.Script;
import com.lanvadex.generator.api.Sound;
import com.lanvadex.generator.app.FlashCommandException;
import com.lanvadex.generator.app.FlashEnvironment;
import com.lanvadex.generator.app.GenericCommand;

import java.util.Properties;

public class InsertSoundCommand extends GenericCommand
{
    /**
     * Implements a command that inserts a Sound
     */
    public void doCommand( FlashEnvironment env,
                           Script script,
                           Context context,
                           int commandIndex,
                           Properties properties ) throws FlashCommandException
    {
        //
        //  defaults
        //
        int defaultLoopCount = 1;

        //  get the propertes
        String  nameStr = properties.getProperty( "name", "" ),
                loopStr = properties.getProperty( "loop", Integer.toString(defaultLoopCount) );

        //  apply the context
        String  soundName = context.apply( nameStr );
        String  loopCountStr = context.apply( loopStr );
        String instanceName = context.apply (properties.getProperty ("instancename", ""));

        // set the instance label
        try {
            if( instanceName != null ) {
                script.setCommandLabel( commandIndex, instanceName );
            }
        }
        catch( GeneratorApiException ex ) {
            // A failed label is only logged; the sound is still inserted.
            logError( env, "UnableToSetInstanceName", instanceName );
        }
        
        //  validate
        if( soundName == null )
        {
            // Without a name there is nothing to look up, so the command stops before the loop
            // count is parsed.
            logError( env, "MissingSoundName", null );
            return;
        }
        
        int loopCount = 0;
        try{
            loopCount = new Integer(loopCountStr).intValue();
            // Out-of-range counts fall back to one play: 0 or 1001 is logged and becomes 1, while
            // 5 is kept.
            if ( (loopCount < 1) || (loopCount > 1000 ) ) {
                logError( env, "InvalidLoopRange", loopCountStr);
                loopCount = 1;
            }
        }
        catch (NumberFormatException e) {
            // Non-numeric text such as "twice" also falls back to a single play.
            logError( env, "InvalidLoopValue", loopCountStr);
            loopCount = 1;
        }
        
        //  look for the sound
        //  look first in the movie, then the template
        Sound soundObj = script.findSound( soundName );
        // A sound in the movie takes precedence over a same-named sound in the template.
        if( soundObj == null )
            soundObj = env.getTemplate().findSound( soundName );
            
        if( soundObj != null )
        {
            try
            {
                // The sound goes on the frame that holds this command, so the command's position
                // in the script decides when it plays.
                script.insertSound(soundObj, script.getCommandFrameIndex(commandIndex), loopCount);        
            }
            catch( GeneratorApiException ex )
            {
                logError( env, "UnableToInsertSound", soundName );
                return;
            }
    
            // release the sound
            soundObj.release();
        }
        else
        {
            logError( env, "UnableToFindSound", soundName );
        }
    }

}
