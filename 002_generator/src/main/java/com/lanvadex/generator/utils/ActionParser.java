/*
 * Turns a text script of named commands into an array of Action objects, reading either from a
 * string split on whitespace or from a file read through a StreamTokenizer. Both public entry
 * points fill the shared actions vector through parseActions, which pulls words one at a time from
 * readToken and calls the matching Action method for each, starting a new Action on each newAction
 * command. readToken picks its source from whichever tokenizer field is set and records the kind
 * of token in tokenType, which parseActions checks to stop at end of input. Problems are reported
 * through log, and parsing stops early on an unknown command or a bad number, keeping the actions
 * already built.
 */
package com.lanvadex.generator.utils;

import com.lanvadex.generator.api.Action;
import com.lanvadex.generator.api.GeneratorApiException;
import com.lanvadex.generator.app.FlashEnvironment;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Every parse works through instance fields (actions, the two tokenizers and tokenType), so an
 * instance handles one parse at a time; each public parse method clears these fields when it
 * returns normally.
 */
public class ActionParser {
        /**
         * Source for file parsing; readToken checks it before stringTokenizer, so it must be null
         * while a string is being parsed.
         */
        StreamTokenizer tokenizer = null;
        /**
         * Source for string parsing, set by ParseActionsFromString and cleared when that call
         * ends.
         */
        StringTokenizer stringTokenizer = null;
        /**
         * Collects the Actions built by parseActions in the order they were started; the parse
         * methods set it to null after copying it out and rebuild it at the next call.
         */
        Vector actions = null;
        FlashEnvironment environment = null;
        /**
         * When false, log writes nothing, so errors in a script pass silently and show only as
         * missing or fewer actions.
         */
        boolean verbose = true;
        /**
         * Type of the last token read, either a StreamTokenizer TT_ constant or the code of an
         * ordinary character; parseActions loops until it becomes TT_EOF.
         */
        int tokenType = 0;

        /**
         * The vector starts with room for five actions and grows by five; env may be null, in
         * which case log prints to standard output.
         */
        public ActionParser(FlashEnvironment env, boolean v)
        {
                actions = new Vector(5,5);
                environment = env;
                verbose = v;
        }

        /**
         * Splits for_string on whitespace and parses the words as commands. Returns null only when
         * no Action was collected; since parseActions adds a first Action before reading anything,
         * an empty string normally yields a one-element array whose Action has the default Down
         * transition.
         */
        public Action [] ParseActionsFromString(String for_string)
        {
                // A previous call leaves actions null, so it is rebuilt here before parsing.
                if (actions == null)
                        actions = new Vector(5,5);
                // StringTokenizer with its default delimiters splits only on spaces, tabs and line
                // breaks, so a command and each of its arguments must be separated by whitespace.
                stringTokenizer = new StringTokenizer(for_string);
                parseActions();
                int array_size = actions.size();
                Action [] array_actions = null;
                // Copies the vector into an array in the order the actions were added; a size of
                // zero leaves the result null rather than an empty array.
                if (array_size > 0) {
                        array_actions = new Action[array_size];
                        Enumeration temp = actions.elements();
                        int i = 0;
                        while (temp.hasMoreElements())
                                array_actions[i++] = (Action)temp.nextElement();
                }
                // Clearing both fields makes the next parse start with an empty vector and no
                // leftover tokenizer.
                actions = null;
                stringTokenizer = null;
                return array_actions;
        }

        /**
         * Parses the named file with the same command set; returns null when the file cannot be
         * opened, and otherwise an array in the same form as ParseActionsFromString.
         */
        public Action [] ParseActionsFromFile(String filename) 
        {
                if (actions == null)
                        actions = new Vector(5,5);
                try {
                FileInputStream fis = new FileInputStream(filename);
                // InputStreamReader decodes the file with the platform default charset.
                BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                // By default StreamTokenizer reads runs of letters as words and returns text
                // inside double or single quotes with the quotes removed, so a file argument
                // containing spaces or punctuation can be quoted.
                tokenizer = new StreamTokenizer(br);
                tokenizer.ordinaryChar('.');
                // By default '/' starts a comment that drops the rest of the line; as an ordinary
                // character it comes back as its own token, for which readToken returns null.
                tokenizer.ordinaryChar('/');
                tokenizer.ordinaryChar(':');
                // parseNumbers, called after the ordinaryChar lines, marks digits, '.' and '-' as
                // numeric again, so 12 or 1.5 comes back as a TT_NUMBER that readToken turns into
                // text.
                tokenizer.parseNumbers();
                parseActions();
                } catch (FileNotFoundException fne){
                        log("Failed to open data source: " +fne);
                        // A file that cannot be opened gives null, which callers can tell apart
                        // from a parsed file, which normally yields at least the first Action.
                        return null;
                } catch (IOException ioe) {
                        log("Error getting token: " + ioe);
                        return null;
                }
                // readToken consults stringTokenizer only while tokenizer is null, so clearing it
                // here lets a later ParseActionsFromString read its own words.
                tokenizer = null;
                int array_size = actions.size();
                Action [] array_actions = null;
                if (array_size > 0) {
                        array_actions = new Action[array_size];
                        Enumeration temp = actions.elements();
                        int i = 0;
                        while (temp.hasMoreElements())
                                array_actions[i++] = (Action)temp.nextElement();
                }
                actions = null;
                return array_actions;
        }

        private int getTokenType()
        {
                return tokenType;
        }

        /**
         * Returns the next token as text, or null at end of input, after a read error, or for a
         * single non-word character from the file tokenizer. It sets tokenType before returning,
         * which is how parseActions tells end of input from an unknown character.
         */
        private String readToken()
        {
                String sval = null;

                if (tokenizer != null) {
                        try {
                                tokenizer.nextToken();
                                tokenType = tokenizer.ttype;
                                if (tokenizer.ttype == StreamTokenizer.TT_WORD)
                                        sval = tokenizer.sval;
                                else if ((tokenizer.ttype == '"') || (tokenizer.ttype == '\''))
                                        sval = tokenizer.sval;
                                else if (tokenizer.ttype == StreamTokenizer.TT_NUMBER) {
                                        // Whole numbers are printed without a decimal part so
                                        // integer arguments can be parsed: 3 comes back as "3"
                                        // rather than "3.0", while 2.5 stays "2.5" and would then
                                        // fail Integer.parseInt in GotoFrame.
                                        if ((int)tokenizer.nval == tokenizer.nval)
                                                sval = Integer.toString((int)tokenizer.nval);
                                        else
                                                sval = Double.toString(tokenizer.nval);
                                }else if (tokenizer.ttype == StreamTokenizer.TT_EOF)
                                                        log("EOF");
                                        else
                                                log("Unknown tokenizer type: " + tokenizer.ttype);
                        } catch (IOException ioe) {
                                // An IOException leaves tokenType at its previous value and
                                // returns null, so parseActions treats the null as an unknown
                                // command and stops.
                                log("error getting token: " + ioe);
                        }
                }
                else if (stringTokenizer != null) {
                        try {
                                // Every token from a string counts as a word, so numbers and
                                // punctuation arrive as plain text.
                                sval = stringTokenizer.nextToken();
                                tokenType = StreamTokenizer.TT_WORD;
                                // remove quotes if necessary
                                if (sval != null) {
                                        // Only one leading and one trailing double quote are
                                        // removed per token, and quotes do not join words: Push "a
                                        // b" gives the tokens a and b, so Push receives a and b is
                                        // then read as an unknown command, ending the parse.
                                        // Single quotes are kept.
                                        if (sval.startsWith("\""))
                                                sval = sval.substring(1);
                                        if (sval.endsWith("\""))
                                                sval = sval.substring(0, sval.length()-1);
                                }
                        } catch (NoSuchElementException se) {
                                        // Running out of words is this source's end of input;
                                        // marking TT_EOF ends the parseActions loop.
                                        tokenType = StreamTokenizer.TT_EOF;
                                        log("EOF");
                        }
                }
                return sval;
        }

        /**
         * Builds Actions from tokens until end of input. Commands are matched case-insensitively
         * and always go to the most recently started Action, and each Action begins with the Down
         * transition until a transition command changes it.
         */
        private void parseActions() 
        {
        String streamToken = null;
        Action action = null;
        try {
                // An Action exists before the first token, so a script need not begin with
                // newAction and an empty script still produces one Action.
                action = new Action();
                actions.addElement(action);
                action.setTransitionState(Action.bsOverUpToOverDown);
                streamToken = readToken();
                // Testing tokenType rather than the token keeps a null token apart from end of
                // input: at TT_EOF the loop ends normally, while a null from any other token type
                // reaches the Unknown command branch.
                while (getTokenType() != StreamTokenizer.TT_EOF) {
                        if (streamToken == null) {
                                        // Here tokenType holds the character code from the file
                                        // tokenizer, such as '/' or ':', so the message shows that
                                        // character; parsing stops and the actions already built
                                        // are kept.
                                        log("Unknown command: " + (char)getTokenType());
                                        return;
                        }else if (streamToken.equalsIgnoreCase("newAction")) {
                                action = new Action();
                                actions.addElement(action);
                                action.setTransitionState(Action.bsOverUpToOverDown);
                                log("New Action");
                        }else if (streamToken.equalsIgnoreCase("transition")) {
                                        // Applies to the current Action and replaces any earlier
                                        // transition on it; a missing or unknown name falls back
                                        // to the Down state through getTransitionState.
                                        streamToken = readToken();
                                        log("Transition: " + streamToken);
                                        int transition_state = getTransitionState(streamToken);
                                        action.setTransitionState(transition_state);
                        }else if (streamToken.equalsIgnoreCase("push")) {
                                        streamToken = readToken();
                                        // A missing argument at the end of input is logged and
                                        // skipped; the next readToken again returns null with
                                        // TT_EOF, so the loop then ends.
                                        if (streamToken != null) {
                                                log("Push: " + streamToken);
                                                action.addPush(streamToken);
                                        }
                                        else
                                                log("Push argument error");
                        }else if (streamToken.equalsIgnoreCase("GotoFrame")) {
                                        streamToken = readToken();
                                        log("GotoFrame " + streamToken);
                                        // A missing or non-integer frame number makes parseInt
                                        // throw, and the NumberFormatException handler below then
                                        // ends the whole parse, keeping the actions built so far.
                                        int frame_number = Integer.parseInt(streamToken);
                                        action.addGotoFrame(frame_number);
                        }else if (streamToken.equalsIgnoreCase("GetURL")) {
                                        // Reads two arguments in order and passes them as the
                                        // first and second parameters of addGetURL; either may be
                                        // null if the input runs out.
                                        streamToken = readToken();
                                        String temp = readToken();
                                        log("GetURL: " + streamToken + ", " + temp);
                                        action.addGetURL(streamToken, temp);

                        }else if (streamToken.equalsIgnoreCase("NextFrame")) {
                                        log("NextFrame");
                                        action.addNextFrame();

                        }else if (streamToken.equalsIgnoreCase("PrevFrame")) {
                                        log("PrevFrame");
                                        action.addPrevFrame();

                        }else if (streamToken.equalsIgnoreCase("Play")) {
                                        log("Play");
                                        action.addPlay();

                        }else if (streamToken.equalsIgnoreCase("Stop")) {
                                        log("Stop");
                                        action.addStop();

                        }else if (streamToken.equalsIgnoreCase("ToggleQuality")) {
                                        log("ToggleQuality");
                                        action.addToggleQuality();

                        }else if (streamToken.equalsIgnoreCase("StopSounds")) {
                                        log("StopSounds");
                                        action.addStopSounds();

                        }else if (streamToken.equalsIgnoreCase("WaitForFrame")) {
                                        streamToken = readToken();
                                        log("WaitForFrame " + streamToken);
                                        // Same rule as GotoFrame: a missing or non-integer
                                        // argument ends the parse here.
                                        int frame_number = Integer.parseInt(streamToken);
                                        action.addWaitForFrame(frame_number);

                        }else if (streamToken.equalsIgnoreCase("TellTarget")) {
                                        streamToken = readToken();
                                        log("TellTarget " + streamToken);
                                        action.addTellTarget(streamToken);

                        }else if (streamToken.equalsIgnoreCase("GotoLabel")) {
                                        streamToken = readToken();
                                        log("GotoLabel " + streamToken);
                                        action.addGotoLabel(streamToken);

                        }else if (streamToken.equalsIgnoreCase("Add")) {
                                        log("Add");
                                        action.addAdd();

                        }else if (streamToken.equalsIgnoreCase("Subtract")) {
                                        log("Subtract");
                                        action.addSubtract();

                        }else if (streamToken.equalsIgnoreCase("Multiply")) {
                                        log("Multiply");
                                        action.addMultiply();

                        }else if (streamToken.equalsIgnoreCase("Divide")) {
                                        log("Divide");
                                        action.addDivide();

                        }else if (streamToken.equalsIgnoreCase("Eq") || streamToken.equalsIgnoreCase("Equals")) {
                                        log("Eq");
                                        action.addEq();

                        }else if (streamToken.equalsIgnoreCase("Less")) {
                                        log("Less");
                                        action.addLess();

                        }else if (streamToken.equalsIgnoreCase("And")) {
                                        log("And");
                                        action.addAnd();

                        }else if (streamToken.equalsIgnoreCase("Or")) {
                                        log("Or");
                                        action.addOr();

                        }else if (streamToken.equalsIgnoreCase("Not")) {
                                        log("Not");
                                        action.addNot();

                        }else if (streamToken.equalsIgnoreCase("StringEq") || 
                                        streamToken.equalsIgnoreCase("StringEquals") ||
                                        streamToken.equalsIgnoreCase("StrEq") ||
                                        streamToken.equalsIgnoreCase("StrEquals")) {
                                        log("StringEq");
                                        action.addStringEq();

                        }else if (streamToken.equalsIgnoreCase("StringLen") ||
                                        streamToken.equalsIgnoreCase("StringLength") ||
                                        streamToken.equalsIgnoreCase("StrLen") ||
                                        streamToken.equalsIgnoreCase("StrLength")) {
                                        log("StringLength");
                                        action.addStringLength();

                        }else if (streamToken.equalsIgnoreCase("StringAdd") ||
                                        streamToken.equalsIgnoreCase("StrAdd")) {
                                        log("StringAdd");
                                        action.addStringAdd();

                        }else if (streamToken.equalsIgnoreCase("StringExtract") ||
                                        streamToken.equalsIgnoreCase("StrExtract")) {
                                        log("StringExtract");
                                        action.addStringExtract();

                        }else if (streamToken.equalsIgnoreCase("Push")) {
                                        streamToken = readToken();
                                        log("Push " + streamToken);
                                        action.addPush(streamToken);

                        }else if (streamToken.equalsIgnoreCase("Pop")) {
                                        log("Pop");
                                        action.addPop();

                        }else if (streamToken.equalsIgnoreCase("ToInteger")) {
                                        log("ToInteger");
                                        action.addToInteger();

                        }else if (streamToken.equalsIgnoreCase("Jump")) {
                                        log("Jump");
                                        action.addJump();

                        }else if (streamToken.equalsIgnoreCase("EndJump")) {
                                        log("EndJump");
                                        action.addEndJump();

                        }else if (streamToken.equalsIgnoreCase("If")) {
                                        log("If");
                                        action.addIf();

                        }else if (streamToken.equalsIgnoreCase("EndIf")) {
                                        log("EndIf");
                                        action.addEndIf();

                        }else if (streamToken.equalsIgnoreCase("Call")) {
                                        log("Call");
                                        action.addCall();

                        }else if (streamToken.equalsIgnoreCase("GetVariable")) {
                                        log("GetVariable");
                                        action.addGetVariable();

                        }else if (streamToken.equalsIgnoreCase("SetVariable")) {
                                        log("SetVariable");
                                        action.addSetVariable();
                        }else if (streamToken.equalsIgnoreCase("GetURL2")) {
                                        streamToken = readToken();
                                        log("GetURL2: " + streamToken);
                                        // NOSEND is kept for a null argument, for the word NOSEND
                                        // itself and for any word other than GET, POST, MOVIE or
                                        // LOADMOVIE; MOVIE and LOADMOVIE select the literal 0.
                                        int send_type = Action.NOSEND;
                                        if (streamToken == null)
                                                log("Unrecognized send type.  Using NOSEND");
                                        else if (streamToken.equalsIgnoreCase("GET"))
                                                send_type = Action.GET;
                                        else if (streamToken.equalsIgnoreCase("POST"))
                                                send_type = Action.POST;
                                        else if (streamToken.equalsIgnoreCase("MOVIE") || 
                                                 streamToken.equalsIgnoreCase("LOADMOVIE"))
                                                send_type = 0x0;
                                        else if (!streamToken.equalsIgnoreCase("NOSEND"))
                                                log("Unrecognized send type.  Using NOSEND");
                                        action.addGetURL2(send_type);

                        }else if (streamToken.equalsIgnoreCase("GotoFrame2")) {
                                        log("GotoFrame2");
                                        action.addGotoFrame2();

                        }else if (streamToken.equalsIgnoreCase("PushProperty") ||
                                        streamToken.equalsIgnoreCase("PushProp")) {
                                        // The argument is a property name, not a number: PushProp
                                        // rot pushes PROP_ROTATION, while an unknown name such as
                                        // width is logged and pushes PROP_X_POSITION.
                                        streamToken = readToken();
                                        action.addPushProperty(getPropertyIndex(streamToken));

                        }else if (streamToken.equalsIgnoreCase("SetTarget2")) {
                                        log("SetTarget2");
                                        action.addSetTarget2();

                        }else if (streamToken.equalsIgnoreCase("GetProperty")) {
                                        log("GetProperty");
                                        action.addGetProperty();

                        }else if (streamToken.equalsIgnoreCase("SetProperty")) {
                                        log("SetProperty");
                                        action.addSetProperty();

                        }else if (streamToken.equalsIgnoreCase("CloneSprite")) {
                                        log("CloneSprite");
                                        action.addCloneSprite();

                        }else if (streamToken.equalsIgnoreCase("RemoveSprite")) {
                                        log("RemoveSprite");
                                        action.addRemoveSprite();

                        }else if (streamToken.equalsIgnoreCase("Trace")) {
                                        log("Trace");
                                        action.addTrace();

                        }else if (streamToken.equalsIgnoreCase("StartDrag")) {
                                        log("StartDrag");
                                        action.addStartDrag();

                        }else if (streamToken.equalsIgnoreCase("EndDrag")) {
                                        log("EndDrag");
                                        action.addEndDrag();

                        }else if (streamToken.equalsIgnoreCase("StringLess")) {
                                        log("StringLess");
                                        action.addStringLess();

                        }else if (streamToken.equalsIgnoreCase("WaitForFrame2")) {
                                        log("WaitForFrame2");
                                        action.addWaitForFrame2();

                        }else if (streamToken.equalsIgnoreCase("RandomNumber")) {
                                        log("RandomNumber");
                                        action.addRandomNumber();

                        }else if (streamToken.equalsIgnoreCase("MBStringLength")) {
                                        log("MBStringLength");
                                        action.addMBStringLength();

                        }else if (streamToken.equalsIgnoreCase("CharToAscii")) {
                                        log("CharToAscii");
                                        action.addCharToAscii();

                        }else if (streamToken.equalsIgnoreCase("AsciiToChar")) {
                                        log("AsciiToChar");
                                        action.addAsciiToChar();

                        }else if (streamToken.equalsIgnoreCase("GetTime")) {
                                        log("GetTime ");
                                        action.addGetTime();

                        }else if (streamToken.equalsIgnoreCase("MBStringExtract")) {
                                        log("MBStringExtract");
                                        action.addMBStringExtract();

                        }else if (streamToken.equalsIgnoreCase("MBCharToAscii")) {
                                        log("MBCharToAscii");
                                        action.addMBCharToAscii();

                        }else if (streamToken.equalsIgnoreCase("MBAsciiToChar")) {
                                        log("MBAsciiToChar");
                                        action.addMBAsciiToChar();

                        }else {
                                        // Any unlisted word stops parsing here, so commands after
                                        // a misspelt one are dropped while earlier ones stay in
                                        // actions.
                                        log("Unknown command: " + streamToken);
                                        return;
                        }
                        // Each branch consumes only its own arguments, so this read fetches the
                        // next command word for the loop test.
                        streamToken = readToken();
                }
        } catch(GeneratorApiException e) {
                // Exceptions raised by the Action methods end the parse early; actions added
                // before the failure remain in the vector and are still returned by the calling
                // method.
                log("api exception: " + e);
        }catch (NumberFormatException nfe) {
                log("Number format exception: " + nfe);
        }
        }

        /**
         * Maps a property name, case-insensitively and in short or long spelling, to an Action
         * property constant; null and unknown names are logged and map to PROP_X_POSITION, the
         * same result as xpos.
         */
        private int getPropertyIndex(String streamToken) {
                int property_index = Action.PROP_X_POSITION;
                if (streamToken == null)
                        log("Invalid property: " + streamToken);
                else if (streamToken.equalsIgnoreCase("xpos") || streamToken.equalsIgnoreCase("xposition"))
                        property_index = Action.PROP_X_POSITION;
                else if (streamToken.equalsIgnoreCase("ypos") || streamToken.equalsIgnoreCase("yposition"))
                        property_index = Action.PROP_Y_POSITION;
                else if (streamToken.equalsIgnoreCase("xscale"))
                        property_index = Action.PROP_X_SCALE;
                else if (streamToken.equalsIgnoreCase("yscale"))
                        property_index = Action.PROP_Y_SCALE;
                else if (streamToken.equalsIgnoreCase("alpha"))
                        property_index = Action.PROP_ALPHA;
                else if (streamToken.equalsIgnoreCase("vis") || streamToken.equalsIgnoreCase("visibility"))
                        property_index = Action.PROP_VISIBILITY;
                else if (streamToken.equalsIgnoreCase("rot") || streamToken.equalsIgnoreCase("rotation"))
                        property_index = Action.PROP_ROTATION;
                else if (streamToken.equalsIgnoreCase("name"))
                        property_index = Action.PROP_NAME;
                else
                        log("Invalid property: " + streamToken);
                return property_index;
        }

        /**
         * Maps Enter, Down, Up and Exit to button state constants; null and other words are logged
         * and give bsOverUpToOverDown, which is also what Down gives and what every new Action
         * starts with.
         */
        private int getTransitionState(String transition)
        {
                int transition_state = Action.bsOverUpToOverDown;
                if (transition == null)
                        log("InvalidTransition: " + transition);
                else if (transition.equalsIgnoreCase("Enter"))
                        transition_state = Action.bsIdleToOverUp;
                else if (transition.equalsIgnoreCase("Down"))
                        transition_state = Action.bsOverUpToOverDown;
                else if (transition.equalsIgnoreCase("Up"))
                        transition_state = Action.bsOutDownToIdle;
                else if (transition.equalsIgnoreCase("Exit"))
                        transition_state = Action.bsOverDownToOutDown;
                else
                        log("InvalidTransition: " + transition);
                return transition_state;
        }

        /**
         * Messages go to the environment's logMessage when one was supplied, otherwise to standard
         * output with an ActionParser Error: prefix; nothing is written unless verbose is set.
         */
        private void log(String message) {
                if (verbose) {
                        if (environment != null)
                                environment.logMessage(message);
                        else
                                System.out.println("ActionParser Error: " + message);
                }
        }
}
