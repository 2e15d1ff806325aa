/*
 * Runs a template file through the generator and returns the resulting output buffer, acting as
 * the environment that every template command receives. processTemplate is the entry point. It
 * checks the serial result, seeds a root Context from name/value pairs and loads the template as a
 * Script. It then walks the template with processScript, applies the optional embedded string and
 * background colour, may insert a logo, and writes the buffer. processScript turns each command
 * string into a command class found reflectively through a per-instance class cache, and recurses
 * into sub-scripts. The busy flag, template, directory and nesting counter are per-call state, so
 * one instance handles one template at a time; all log output collects in an in-memory writer
 * filtered by the logging level.
 */
package com.lanvadex.generator.app;

import com.lanvadex.generator.api.Buffer;
import com.lanvadex.generator.api.Color;
import com.lanvadex.generator.api.Context;
import com.lanvadex.generator.api.GeneratorApiException;
import com.lanvadex.generator.api.Matrix;
import com.lanvadex.generator.api.Rect;
import com.lanvadex.generator.api.Script;
import com.lanvadex.generator.api.Serial;
import com.lanvadex.generator.commands.SetEnvironment2Command;
import com.lanvadex.generator.commands.SetEnvironmentCommand;
import com.lanvadex.generator.platform.Mac;
import com.lanvadex.generator.utils.GenInfo;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Each command's doCommand receives this object, so commands reach the caches, settings and
 * logging through it.
 */
public class FlashEnvironment extends Hashtable implements FlashCommandLog {

    // Invariant properties
    private int loggingLevel = 1;
    /**
     * In preview mode processTemplate ignores the serial result and passes false instead of true
     * as the second argument of the template's setFile.
     */
    private boolean previewMode;

    // Script properties
    private File directory;
    private Script template;
    /**
     * Current recursion depth of processScript; processTemplate resets it to 0 before walking each
     * template.
     */
    private int nestingCount;
    /**
     * Set while processTemplate runs past the serial check, and cleared on every exit path after
     * that point, so a second call on the same instance is refused instead of overwriting template
     * and directory.
     */
    private boolean busy;
    private String extFontLocation;

    // Generator properties
    private CacheManager cacheMgr;
    private Serial serial;
    /**
     * Both internal caches stay null unless createInternalCaches builds them, and callers of the
     * getters must handle null.
     */
    private FontCache fontCache = null;
    private MediaCache mediaCache = null;

    // Error message capture
    private StringWriter strWriter;
    /**
     * Wraps strWriter, so getMessages returns everything logged since construction; the shown code
     * never clears it.
     */
    private PrintWriter logWriter;

    // *** Optional Properties ***

    // Character encoding of the data source the commands read from.
    private String dataEncoding;

    // Command handler classes, cached by class name.
    private Hashtable templateCommands;

    private boolean defaultSymbolScriptLoaded = false;
    /**
     * Filled by loadDefaultSymbols or setDefaultSymbolScript; null when the symbol file is missing
     * or fails to load.
     */
    private Script defaultSymbolScript = null;
    
    // expired and invalid error data
    private byte [] expiredData = Expired.expiredData;
    /**
     * Written verbatim as the entire output when the serial check reports 1 (expired) or 2
     * (invalid).
     */
    private byte [] invalidData = Invalid.invalidData;

    // Set from the serial number once it is read; limited mode turns caches off.
    private static boolean limited = false;
    static { UrlDataSource.joinProtocols(); }

    /**
     * The constructor hands this environment to genInfo, so it can reach the environment
     * afterwards.
     */
    private GenInfo genInfo = new GenInfo();
    /**
     * When non-null, added to the template as a tag after processing, on every later
     * processTemplate call until changed.
     */
    private String embeddedString;
    /**
     * Parsed through Color.setRGBValue and inserted as the template's background after processing.
     */
    private String backgroundColor;


    /**
     * Logging is wired up before the caches are created, and busy starts false so the first
     * processTemplate call is accepted.
     */
    public FlashEnvironment(int logLevel, boolean preview, Serial sno,
                            String extFontLoc, CacheManager cacheManager) {
        super();

        loggingLevel = logLevel;
        extFontLocation = extFontLoc;
        previewMode = preview;
        serial = sno;
        cacheMgr = cacheManager;
        strWriter = new StringWriter();
        logWriter = new PrintWriter(strWriter);
        genInfo.setEnvironment(this);

        // Create internal caches if the cache manager asks for them
        createInternalCaches();
        busy = false;
    }

    /*
     * If the cache manager asks for internal caching, create internal
     * caches for those of its caches that are disabled
     */
    private void createInternalCaches() {
        // Without a cache manager, or when it does not ask for internal caching, both caches stay
        // null.
        if (cacheMgr == null || !cacheMgr.useInternalCache())
            return;

        // Passed unchanged to both cache constructors.
        long expParam = 0;
        // Create the fontCache if the cache manager's own font cache is disabled
        if ((cacheMgr.getFontCache() != null) &&
            !cacheMgr.getFontCache().isCacheEnabled()) {
            long fontCacheMaxSize = cacheMgr.getInternalFontCacheMaxSize();
            fontCache =
                new FontCache(fontCacheMaxSize, false, true, expParam, true, 0,
                              0, null);
        }

        // Create the mediaCache if the cache manager's own media cache is disabled
        if ((cacheMgr.getMediaCache() != null) &&
            !cacheMgr.getMediaCache().isCacheEnabled()) {
            long mediaCacheMaxSize = cacheMgr.getInternalMediaCacheMaxSize();
            mediaCache =
                new MediaCache(mediaCacheMaxSize, false, true, expParam, true,
                               0, 0, null);
        }
    }

    /**
     * Disposes each cache and nulls the field, so a second call does nothing.
     */
    private void destroyInternalCaches() {
        if (fontCache != null) {
            fontCache.dispose();
            fontCache = null;
        }
        if (mediaCache != null) {
            mediaCache.dispose();
            mediaCache = null;
        }
    }

    /**
     * Releases any internal caches when the object is garbage-collected.
     */
    protected void finalize() throws Throwable {
        destroyInternalCaches();
    }

    /**
     * Resolves a command class name with Class.forName and caches the Class per instance;
     * synchronized so the lazy map creation and put cannot race. Any failure is logged through env
     * and returns null, which processScript treats as "skip this command".
     */
    private synchronized Class findTemplateCommand(String className, FlashEnvironment env) {
        if (templateCommands == null) {
            templateCommands = new Hashtable();
        }

        try {
            Class cl = (Class) templateCommands.get(className);
            // Failed names are never stored, so each later occurrence of the same bad name retries
            // the lookup and logs again.
            if (cl == null) {
                cl = Class.forName(className);
                templateCommands.put(className, cl);
            }

            return cl;
        } catch (ClassNotFoundException ce) {
            ResourceBundle resourceBundle =
                ResourceBundle.getBundle("com.lanvadex.generator.resources.ResourceData",
                                         Locale.getDefault());
            env.logError(resourceBundle.getString("FlashCommand") + className +
                               ": " + resourceBundle.getString("TemplateNotFound"));
        } catch (ClassCastException cast_exp) {
            ResourceBundle resourceBundle =
                ResourceBundle.getBundle("com.lanvadex.generator.resources.ResourceData",
                                         Locale.getDefault());
            env.logError(resourceBundle.getString("FlashCommand") + className +
                               ": " + resourceBundle.getString("TemplateCast"));

        } catch (Exception ex) {
            ResourceBundle resourceBundle =
                ResourceBundle.getBundle("com.lanvadex.generator.resources.ResourceData",
                                         Locale.getDefault());
            env.logError(resourceBundle.getString("FlashCommand") + className +
                               ": " + ex.getMessage());
        }
        return (null);
    }

    public CacheManager getCacheManager() {
        return cacheMgr;
    }

    public String getDataEncoding() {
        return dataEncoding;
    }

    public Script getDefaultSymbolScript() {
        return defaultSymbolScript;
    }

    public File getDirectory() {
        return directory;
    }

    public String getExternalFontLocation() {
        return extFontLocation;
    }

    public FontCache getFontCache() {
        return fontCache;
    }

    public PrintWriter getLogWriter() {
        return logWriter;
    }

    public MediaCache getMediaCache() {
        return mediaCache;
    }

    /**
     * Returns all log text collected so far.
     */
    public String getMessages() {
        return strWriter.toString();
    }

    public boolean getPreviewMode() {
        return previewMode;
    }

    /**
     * Loads the bundle for the default locale on each call; a missing key makes
     * ResourceBundle.getString throw MissingResourceException.
     */
    public String getResString(String keyName) {
        ResourceBundle resourceBundle =
            ResourceBundle.getBundle("com.lanvadex.generator.resources.ResourceData",
                                     Locale.getDefault());
        return (resourceBundle.getString(keyName));
    }

    public Script getTemplate() {
        return template;
    }

    /**
     * Builds installpath + sep + "bin" + sep + "DefaultSymbolFile.swt" (for example
     * /opt/gen/bin/DefaultSymbolFile.swt), or the bare file name relative to the working directory
     * when the property is unset. The loaded script is stored and also returned.
     */
    public Script loadDefaultSymbols() {
        String path = System.getProperty("com.lanvadex.generator.installpath");
        String filesep = System.getProperty("file.separator");
        String filename;

        filename = "DefaultSymbolFile.swt";
        if (path != null) {
            filename = path + filesep + "bin" + filesep + filename;
        }

        File file = null;
        Mac currentMac = Mac.getMac();
        if (currentMac != null) {
            filename = currentMac.makeJavaPretty(filename);

            file = new File(filename);
            if (file == null || !file.exists() || !file.isFile()) {
                // On the Mac path, when the converted name is not a file, it retries with the
                // first character removed.
                file = new File(filename.substring(1));
            }
        } else {
            file = new File(filename);
        }

        if (file == null || !file.exists() || !file.isFile()) {
            defaultSymbolScript = null;
        } else {
            defaultSymbolScript = new Script();

            try
            {
                defaultSymbolScript.setFile(file.getPath(),true);
            }
            catch (GeneratorApiException e)
            {
                defaultSymbolScript=null;
            }
        }

        return defaultSymbolScript;
    }

    /**
     * Each logged line is indented with a tab so messages from one run read as a block.
     */
    public void logError(String msg) {
        if (loggingLevel > 0)
            logWriter.println("\t" + msg);
    }

    /**
     * Writes the bundle text for resName followed by msg, with a null msg treated as empty.
     */
    public void logError(String bundleName, String resName, String msg) {
        if (loggingLevel > 0) {
            ResourceBundle resourceBundle =
                ResourceBundle.getBundle(bundleName, Locale.getDefault());
            logWriter.println("\t" + resourceBundle.getString(resName) +
                              ((msg != null) ? msg : ""));
        }
    }

    public int logLevel() {
        return loggingLevel;
    }

    public void logMessage(String msg) {
        if (loggingLevel > 2)
            logWriter.println("\t" + msg);
    }

    public void logMessage(String bundleName, String resName, String msg) {
        if (loggingLevel > 2) {
            ResourceBundle resourceBundle =
                ResourceBundle.getBundle(bundleName, Locale.getDefault());
            logWriter.println("\t" + resourceBundle.getString(resName) +
                              ((msg != null) ? msg : ""));
        }
    }

    public void logWarning(String msg) {
        if (loggingLevel > 1)
            logWriter.println("\t" + msg);
    }

    public void logWarning(String bundleName, String resName, String msg) {
        if (loggingLevel > 1) {
            ResourceBundle resourceBundle =
                ResourceBundle.getBundle(bundleName, Locale.getDefault());
            logWriter.println("\t" + resourceBundle.getString(resName) +
                              ((msg != null) ? msg : ""));
        }
    }

    /**
     * Runs every command of the script in order, then recurses into unprocessed sub-scripts, then
     * applies the collected context to the script. Commands and child scripts write their results
     * into childContext, so sub-scripts inherit values set by earlier commands through the parent
     * chain.
     */
    public void processScript(Script script, Context context) {
        // Have we got an infinite loop?
        nestingCount++;
        // The counter rises before the test, so depths 1 to 49 run and the 50th nested call only
        // logs InfiniteLoop; it still marks the script processed and decrements on the way out.
        if (nestingCount < 50) {
            // Create a child context to inherit command results
            Context childContext;
            // The template shares the root context created by processTemplate; any other script
            // gets its own child whose parent is the caller's context.
            if (script == template) {
                childContext = context;
            } else {
                childContext = new Context();
                childContext.setParent(context);
            }

            // Process the script commands
            int nCommands = script.getCommandCount();
            boolean frameCommandFound = false;
            for (int i = 0; i < nCommands; i++) {
                // What type of command
                String commandString = script.getCommandString(i);

                try {
                    CommandProperties commandProps = new CommandProperties();
                    commandProps.parseCommand(commandString);
                    // The "command" property of the parsed string names the class to instantiate.
                    String cmdToInstantiate = commandProps.getProperty("command");
                    Class commandClass = findTemplateCommand(cmdToInstantiate, this);
                    // An unknown class has already been logged by findTemplateCommand.
                    if (commandClass == null)
                        continue;

                    // We know what command to instantiate, test its creation
                    GenericCommand command = (GenericCommand) commandClass.newInstance();
                    if (command == null)
                        continue;
                    System.currentTimeMillis();
                    // Only the first SetEnvironment or SetEnvironment2 command in one script runs;
                    // later ones are skipped silently. The flag is local, so each nested script
                    // may have its own.
                    if ((command instanceof SetEnvironmentCommand)
                        || (command instanceof SetEnvironment2Command)) {
                        if (frameCommandFound)
                            continue;	// only allow 1 SetEnvironment command per script.

                        frameCommandFound = true;
                    }
                    // The command index i is passed so the command knows its position in the
                    // script.
                    command.doCommand(this, script, childContext, i, commandProps);
                } catch (InstantiationException exp) {
                    logError(getResString("CommandProcess") + i + ": " +
                                   commandString);
                } catch (IllegalAccessException exp) {
                    logError(getResString("CommandProcess") + i + ": " +
                                   commandString);
                } catch (FlashCommandException fce) {
                    logError(getResString("CommandProcess") + i + ": " +
                                   commandString);
                } catch (InvalidCommandException ice) {
                    logError(getResString("CommandProcess") + i + ": " +
                                   commandString);
                } catch (RuntimeException rte) {
                    logError(getResString("CommandProcess") + i + ": " +
                                   commandString);
                }
            }
            // Process the sub-scripts
            int numScripts = script.getScriptCount();
            for (int i = 0; i < numScripts; i++) {
                Script transform = script.getScript(i);

                // Sub-scripts that are commands, or that have already been processed, are not
                // walked again, but every sub-script is released after the check.
                if (!transform.getIsCommand() && !transform.getIsProcessed())
                    processScript(transform, childContext);
                transform.release();
            }
            // Applied after both loops so the script sees results from its own commands and from
            // its sub-scripts.
            script.applyContext(childContext);

            // Destroy the child context
            if (childContext != context)
                childContext.release();
        } else // The loop limit has been reached
        {
            logError(getResString("InfiniteLoop"));
        }
        // Marked processed even when the depth limit was hit, so the sub-script loop never walks
        // it again.
        script.setIsProcessed(true);
        nestingCount--;
    }

    /**
     * Each element of resultPairs must be a String array of at least two entries, name then value,
     * and each pair seeds the root context. Returns null after logging on most failures; a
     * font-loading failure returns null without logging here.
     */
    public Buffer processTemplate(File templateFile, Vector resultPairs) {

        Buffer buffer;

        // A call made while another is running on this instance logs InvalidCall and leaves the
        // running call's state untouched.
        if (busy) {
            logError(getResString("InvalidCall"));

            return (null);
        }

        // Determine whether to serialise the template and, if so, whether valid
        int ser_result = serial.flush(previewMode);
        if (previewMode)	// ignore serialization errors during preview mode.
          ser_result = 0;

        // Results 1 and 2 return a buffer holding only the matching fixed data, without reading
        // the template or setting busy; every other value falls through to normal processing.
        switch (ser_result) {
        case 1: // expired
            try {
                buffer = new Buffer();
                buffer.write(expiredData);
            } catch (GeneratorApiException exp) {
                logError(getResString("MemWriteErr"));

                return (null);
            }

            return (buffer);
        case 2: // invalid
            try {
                buffer = new Buffer();
                buffer.write(invalidData);
            } catch (GeneratorApiException exp) {
                logError(getResString("MemWriteErr"));

                return (null);
            }

            return (buffer);
        default:
            break;
        }

        /* Try to prevent multiple calls to
           processTemplate from affecting one another */
        busy = true;

        // Now, since we are not invalid,
        // parse result pairs and insert into the context
        Context context = new Context();
        // A later pair with the same name overwrites the earlier value through setValue.
        Enumeration e = resultPairs.elements();

        while (e.hasMoreElements()) {
            String pair[] = (String[]) e.nextElement();
            context.setValue(pair[0], pair[1]);
        }

        // Load and parse the template
        if (!templateFile.exists() || !templateFile.isFile()) {
            // From here on every early return releases the root context and clears busy; otherwise
            // every later call would be refused.
            logError(getResString("LoadTempError") +
                           templateFile.getAbsolutePath());
            context.release();
            busy = false;

            return (null);
        }
        // Making the path absolute lets getParent find the containing directory even for a bare
        // name: "page.swt" run from /work gives /work.
        File tempF = new File(templateFile.getAbsolutePath());
        String tempPath = tempF.getParent();

        if (tempPath == null) {
            logError(getResString("TempPathErr"));
            context.release();
            busy = false;

            return (null);
        }
        // Kept for commands during processing and cleared again once the buffer is written.
        directory = new File(tempPath);
        try {
            template = new Script();
            template.setFile(tempF.getPath(), !previewMode);

            // Attach the serializer to write the buffer
            template.setSerial(serial);
        } catch (GeneratorApiException exp) {
            logError(getResString("TempCreateErr"));
            context.release();
            busy = false;

            return (null);
        }
        try {
            // External fonts are loaded before any command runs, so commands can use them.
            if (cacheMgr != null)
                cacheMgr.loadExternalFonts(this, template);
        } catch (GeneratorApiException exp) {
            context.release();
            busy = false;

            return (null);
        }

        // Process the template and write the buffer
        nestingCount = 0;
        // Reset here because an earlier aborted call could have left the counter non-zero.
        processScript(template, context);

        // Failures to embed the string or set the colour are only logged; the buffer is still
        // written.
        if (embeddedString != null) {
            try {
                template.addTag(embeddedString);
            } catch (GeneratorApiException exp) {
                logError(getResString("EmbedStringErr"));
            }
        }
        if (backgroundColor != null) {
            try {
                Color color = new Color();
                color.setRGBValue(backgroundColor);
                template.insertBackgroundColor(color);
                color.release();
            } catch (GeneratorApiException exp) {
                logError(getResString("BGColorErr"));
            }
        }

        // Add the logo
        if (ser_result == 3) {
            try {
                int lastFrame = template.getLastFrame();

                Buffer logoBuffer = new Buffer();
                logoBuffer.write(Logo.logoData);

                Script logoScript = new Script();
                logoScript.setBuffer(logoBuffer);
                logoScript.insertFrames(0, lastFrame);

                template.getWidth();
                template.getHeight();
                int logoWidth = logoScript.getWidth();
                int logoHeight = logoScript.getHeight();
                // Tenths of a second since the epoch, used both as the logo instance name and to
                // pick its placement.
                long nmseconds = System.currentTimeMillis() / 100;
                String instanceName = Long.toString(nmseconds);

                // choose the location of logo for effect
                int radix = (int) (nmseconds % 5); // upper left for zero remainder
                int scaleX = 100;
                int scaleY = 100;
                int offsetX = logoWidth / 2;
                int offsetY = logoHeight / 2;

                Rect rect = template.getBounds();
                switch (radix) {
                case 1: // upper right
                    offsetX = rect.getXMax() - offsetX;
                    offsetY = rect.getYMin() + offsetY;

                    break;

                case 2: // lower right
                    offsetX = rect.getXMax() - offsetX;
                    offsetY = rect.getYMax() - offsetY;

                    break;

                case 3: // lower left
                    offsetX = rect.getXMin() + offsetX;
                    offsetY = rect.getYMax() - offsetY;

                    break;

                case 4: // relative to the center
                    // Midpoint minus four times the half size: bounds 0 to 5500 with a 1000-wide
                    // logo give 2750 - 2000 = 750.
                    offsetX = ((rect.getXMin() + rect.getXMax()) >> 1) - (offsetX << 2);
                    offsetY = ((rect.getYMin() + rect.getYMax()) >> 1) - (offsetY << 2);

                    break;

                default: // upper left
                    offsetX = rect.getXMin() + offsetX;
                    offsetY = rect.getYMin() + offsetY;

                    break;
                }

                float randX = 1.f;
                float randY = 1.f;

                Matrix newXForm = new Matrix();
                newXForm.setXOffset(offsetX);
                newXForm.setYOffset(offsetY);
                newXForm.setXScale(randX);
                newXForm.setYScale(randY);

                // The same matrix serves as the initial and final transform, so the logo does not
                // move between frame 0 and lastFrame.
                template.insertObject(logoScript, 0, 0, // index, depth
                                      newXForm, lastFrame, newXForm, // initial and final transform
                                      null, instanceName);

                logoScript.release();
                newXForm.release();
                logoBuffer.release();
            } catch (GeneratorApiException exp) {
                logError(getResString("InsertMarkErr"));
                context.release();
                busy = false;

                return (null);
            }
        }
        try {
            // The template serialises itself through the Serial attached earlier.
            buffer = template.writeBuffer();
        } catch (GeneratorApiException exp) {
            logError(getResString("MemWriteErr"));
            context.release();
            busy = false;

            return (null);
        }

        // Clean up
        template.release();
        template = null;
        directory = null;
        context.release();
        busy = false;

        return (buffer);
    }

    /**
     * Static, so the limited flag is shared by every instance in the process.
     */
    public static boolean isLimited() {
        return limited;
    }

    public static void setLimited(boolean isLimited) {
        limited = isLimited;
    }

    public GenInfo getGenInfo() {
        return genInfo;
    }

    /**
     * Like the colour and encoding setters, this persists across later processTemplate calls until
     * changed.
     */
    public void setEmbeddedString(String embedded) {
        embeddedString = embedded;
    }

    public void setBackgroundColor(String color) {
        backgroundColor = color;
    }

    public void setDataEncoding(String encoding) {
        dataEncoding = encoding;
    }

    public void setDefaultSymbolScript(Script symbolScript) {
        defaultSymbolScript = symbolScript;
    }



}
