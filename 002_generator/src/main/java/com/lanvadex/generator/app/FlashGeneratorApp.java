/*
 * Command-line driver that turns one template file into a set of output files. It reads arguments
 * into per-format output paths and settings, runs the template through a FlashEnvironment to get a
 * buffer of movie bytes, then hands that buffer to format builders (projector, text, GIF, JPEG,
 * PNG, image maps) and writes each result to disk or standard output. main calls init, which loads
 * the resource bundle, merges a properties file into the system properties, sets up the serial
 * record and builds the cache manager. It then calls execute, which runs processArgs and, only if
 * that succeeds, processTemplate. The instance fields carry state between these steps, so
 * processArgs must run before processTemplate, and resetPaths clears the paths afterwards.
 */
package com.lanvadex.generator.app;

import com.lanvadex.generator.api.Buffer;
import com.lanvadex.generator.api.Color;
import com.lanvadex.generator.api.GeneratorApiException;
import com.lanvadex.generator.api.GifBuilder;
import com.lanvadex.generator.api.JPEGBuilder;
import com.lanvadex.generator.api.PngBuilder;
import com.lanvadex.generator.api.ProjectorBuilder;
import com.lanvadex.generator.api.Serial;
import com.lanvadex.generator.api.TextBuilder;
import com.lanvadex.generator.platform.Mac;
import com.lanvadex.generator.platform.Unix;
import com.lanvadex.generator.utils.GenUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Fulfils FlashCommandLog through logLevel and the two logMessage overloads, and all of them end
 * in log.
 */
public class FlashGeneratorApp implements FlashCommandLog {

    /**
     * Verbosity passed to the environment; -debug only accepts values 0 through 3, and anything
     * outside that range stops argument parsing.
     */
    protected int logLevel = 1;
    protected String extFontLocation = null;
    /**
     * Set once an attempt to open logPath has been made, even a failed one, so log does not retry
     * the open for every message.
     */
    protected boolean logOpened = false;
    protected String logPath;
    protected String inputPath;
    protected String gifPath;
    protected String jpegPath;
    protected String pngPath;
    protected String QTMPath;
    protected String txtPath;
    protected String flashPath;
    protected String projectorWPath;
    protected String projectorMPPCPath;
    protected String projectorM68kPath;
    protected String projectorMFatPath;
    protected String projectorW16Path;
    protected String serverMapPath;
    protected String clientMapPath;
    protected String clientMapName;
    protected String embeddedString;
    /**
     * Each element is a String[2] holding a name and a value from one -param flag, in command-line
     * order; processArgs replaces the Vector on every call.
     */
    protected Vector params;
    protected PrintWriter logWriter;
    protected boolean isPreviewMode = false;
    protected int projectorType = 0;
    /**
     * -1 means no default size was given; -defaultsize only stores values when both are positive,
     * and these seed the GIF, JPEG and PNG sizes in processTemplate.
     */
    protected int defaultWidth = -1;
    protected int defaultHeight = -1;
    protected int defaultBitDepth = 0;      // 0, 1, 2 stand for 8, 24, 32 bit PNG
    /**
     * Set by -exactFit and passed unchanged to the GIF, JPEG and PNG builders.
     */
    protected boolean exactFit = false;
    /**
     * Checked in processArgs by parsing it with Color; null means the builders keep their own
     * background, because each builder only receives it when it is non-null.
     */
    protected String bgColor;
    protected ResourceBundle resources;

    // Serialization data
    protected Serial serial = null;
    /**
     * Copied into serial by initSerialization; a matching key in the properties file can clear it.
     */
    protected boolean publishSerialNum = true;

    // caching data
    protected CacheManager cacheMgr = null;
    /**
     * Created in initProperties before any key is merged, so it can claim cache keys; initCaches
     * later builds the cache manager from it.
     */
    protected CacheProperties cacheProps = null;
    
    public FlashGeneratorApp() {
    }

    /**
     * Flushes and closes the log and disposes of the cache manager if the collector finalizes this
     * instance; fields are nulled so a second pass does nothing.
     */
    protected void finalize() throws Throwable {
        if (logWriter != null) {
            logWriter.flush();
            logWriter.close();
            logWriter = null;
        }
        if (cacheMgr != null) {
            cacheMgr.dispose();
            cacheMgr = null;
        }
    }

    /**
     * Clears the input and output paths so a later execute on the same instance only writes what
     * its own arguments ask for. logLevel, default sizes, exactFit and bgColor are not touched
     * here and keep their values.
     */
    protected void resetPaths() {
        logPath = null;
        inputPath = null;
        gifPath = null;
        jpegPath = null;
        pngPath = null;
        QTMPath = null;
        txtPath = null;
        flashPath = null;
        projectorWPath = null;
        projectorMPPCPath = null;
        projectorM68kPath = null;
        projectorMFatPath = null;
        projectorW16Path = null;
        serverMapPath = null;
        clientMapPath = null;
        clientMapName = null;
    }

    /**
     * Loaded only once per instance; getResString depends on it, so this must run before any
     * resource message is logged, which is why init calls it first.
     */
    protected void loadResources() {
        if (resources == null) {
            resources = ResourceBundle.getBundle("com.lanvadex.generator.resources.ResourceData"
                                                 , Locale.getDefault());
        }
    }

    /**
     * Built from the installpath system property at call time, so the result depends on whether
     * that property is already set when initProperties runs.
     */
    protected String getPropertiesPath() {
        String installPath = System.getProperty("com.lanvadex.generator.installpath");
        String pathSep = System.getProperty("file.separator");

        return installPath + pathSep + "properties" + pathSep + "generator.properties";
    }

    protected String getSerializePath() {
        String installPath = System.getProperty("com.lanvadex.generator.installpath");
        String pathSep = System.getProperty("file.separator");

        return installPath + pathSep + ".serialize";
    }

    /**
     * Merges the properties file into the running JVM. If the file cannot be read, the local set
     * stays empty and only the Mac install-path step and the resets at the end take effect.
     */
    protected void initProperties() {
        // We also have the properties specified in a file
        Properties localProperties = new Properties();
        try {
            FileInputStream fileStream = new FileInputStream(getPropertiesPath());
            localProperties.load(fileStream);
            fileStream.close();
        }
        catch (IOException e) {
            // Keep going
        }
        // Must exist before the loop below so setCacheProperty can claim cache keys before they
        // would fall through to the system properties.
        cacheProps = new CacheProperties();

        // Merge the properties file into the runtime properties
        Hashtable runtimeHashTable = System.getProperties();
        System.getProperties().propertyNames();

        // On Mac the install path is set to the working directory plus "Generator" before the file
        // keys are merged. An installpath key in the file is put later in the loop and so replaces
        // this value, but the properties file itself was already located using the earlier value.
        if(Mac.getMac() != null) {
            String curDir = System.getProperty("user.dir");
            String fileSep = System.getProperty("file.separator");
            String installPath = curDir + fileSep + "Generator";

            Properties props = System.getProperties();
            props.put("com.lanvadex.generator.installpath", installPath);
            System.setProperties(props);
        }

        Enumeration propertyKeys = localProperties.keys();
        while(propertyKeys.hasMoreElements()) {
            String thisKey = (String)propertyKeys.nextElement();
            // The trimmed value is used for the comparison and for the cache properties; the
            // classpath and plain system-property branches below store the untrimmed value from
            // localProperties.
            String thisValue = ((String)localProperties.get(thisKey)).trim();

            if(thisKey.equalsIgnoreCase("com.lanvadex.generator.userclasspath")) {
                // Use the path separator and add it to classpath directly
                String curClassPath = (String)runtimeHashTable.get("java.class.path");
                // Appends rather than replaces; for example a class path of "a.jar", a separator
                // of ":" and a value of "lib/x.jar" give "a.jar:lib/x.jar".
                curClassPath += (System.getProperty("path.separator") +
                                 localProperties.get(thisKey));
                runtimeHashTable.put("java.class.path", curClassPath);
            } else if (thisKey.equalsIgnoreCase("com.lanvadex.generator.qastud")) {
                // One specific value of this key turns off publishing of the serial number. If
                // serial already exists, for example after an earlier init, it is updated too,
                // since initSerialization only copies the flag when it runs.
                if (thisValue.equalsIgnoreCase("beauchamp")) {
                    publishSerialNum = false;
                    if (serial != null) {
                        serial.setPublished(false);
                    }
                }
            } else if (!setCacheProperty(thisKey, thisValue)) {
                runtimeHashTable.put(thisKey, (String)localProperties.get(thisKey));
            }

        }

        // Cleared on every init so a reused instance does not carry a previous run's -embed or
        // -bgColor value; processArgs sets them again.
        embeddedString = null;
        bgColor = null;
    }

    /**
     * True only when cacheProps exists and accepts the key; false sends the key to the system
     * properties instead.
     */
    protected boolean setCacheProperty(String key, String value) {
        if (cacheProps != null)
            return cacheProps.set(key, value);
        else
            return false;
    }

    /**
     * The Serial is created once per instance. On Unix it is filled from the .serialize file under
     * the install path; if that file is missing, the property set stays empty and each setter
     * receives null. The published flag is reapplied on every call, even when the Serial is
     * reused.
     */
    protected void initSerialization() {
        if (serial == null) {
            serial = new Serial();
            // On Unix, the serial is initialized from the .serialize file
            if (Unix.getUnix() != null) {
                // Find and read serialization data, if it has been provided
                Properties serialProps = new Properties();
                try {
                    FileInputStream fileStream = new FileInputStream(getSerializePath());
                    serialProps.load(fileStream);
                    fileStream.close();
                }
                catch (IOException e) {
                    // Keep going
                }
                serial.setFirstName((String) serialProps.get("FirstName"));
                serial.setMiddleName((String) serialProps.get("MiddleName"));
                serial.setLastName((String) serialProps.get("LastName"));
                serial.setOrganization((String) serialProps.get("Organization"));
                serial.setServerNumber((String) serialProps.get("ServerNumber"));
            }
        }
        serial.setPublished(publishSerialNum);
    }

    /**
     * Uses the cache settings gathered from the properties file when initProperties has run, and
     * the manager's own defaults otherwise.
     */
    protected void initCaches() {
        if (cacheProps != null)
            cacheMgr = new CacheManager(cacheProps);
        else
            cacheMgr = new CacheManager();
    }

    /**
     * Tags an output file with a Mac type and creator code. It returns silently when any argument
     * is null, when not running on Mac, or when the file does not exist, so it is called only
     * after the file has been written.
     */
    protected void setMacFileType(String pathName, String ftype, String creat) {
        if (pathName == null || ftype == null || creat == null) {
            return;
        }

        Mac mm = Mac.getMac();
        if (mm == null) {
            return;
        }

        File file = new File(pathName);
        if (file == null) {
            return;
        }
        if (file.exists()) {
            mm.setTypeAndCreator(file, ftype, creat);
        }
    }

    /**
     * Only on Mac does this add an extension, and only if the path does not already end with it.
     * For example "proj" with ".hqx" or with "hqx" gives "proj.hqx", "proj." with "hqx" gives
     * "proj.hqx", and "proj.hqx" stays as it is. On other platforms the path is returned
     * unchanged.
     */
    protected String addExtension(String pathName, String ext) {
        if (pathName == null || ext == null) {
            return pathName;
        }

        Mac mm = Mac.getMac();
        if (mm == null) {
            return pathName;
        }

        if (pathName.endsWith(ext)) {
            return pathName;
        }

        if (!(ext.startsWith(".") || pathName.endsWith("."))) {
            ext = "." + ext;
        }

        pathName = pathName + ext;
        return pathName;
    }

    /**
     * Writes every chunk of the buffer in index order, either to a new file or to standard output
     * when the path is "-". A null path writes nothing. Failures are logged rather than thrown, so
     * processTemplate continues with its other outputs.
     */
    protected void writeBuffer(String pathName, Buffer buffer) {
        try {
            if (pathName != null) {
                if (!pathName.equals("-")) {
                    File file = new File(pathName);
                    FileOutputStream fostream =  new FileOutputStream(file);
                    int  n = buffer.getBufferCount();
                    for (int i = 0; i < n; i++) {
                        byte buf[] = buffer.getBuffer(i);
                        fostream.write(buf);
                    }
                    fostream.close();
                } else {
                    int  n = buffer.getBufferCount();
                    for (int i = 0; i < n; i++) {
                        byte buf[] = buffer.getBuffer(i);
                        System.out.write(buf);
                    }
                }
            }
        } catch(FileNotFoundException e) {
            this.log(getResString("OutputFileInvalid") + pathName);
        } catch(IOException e) {
            this.log(getResString("OutputFileError") + pathName);
        } catch (GeneratorApiException e) {
            this.log(getResString("OutputFileError") + pathName);
        }
    }

    /**
     * Skips null and "-" (standard output) and removes only regular files, so a directory at the
     * target path is left alone.
     */
    protected void deleteFile(String pathName) {
        if (pathName == null || pathName.equals("-")) {
            return;
        }

        File file = new File(pathName);
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * Returns true only when an input file and at least one output were given. Every error logs a
     * message, prints short usage and returns false at once, so later arguments are not read.
     * Values are taken from the original args, so only flag names are case-insensitive.
     */
    protected boolean processArgs(String[] args) {
        Mac mm = Mac.getMac();
        params = new Vector();

        if (args.length < 1) {
            usage(true);
            return false;
        }

        // Parse Cmd Line
        for (int i = 0; i < args.length; i++)  {
            // Lowercased so flags match in any case, for example "-SWF"; the equalsIgnoreCase
            // checks further down for mixed-case names such as "-pngBitDepth" also match this
            // lowercased form.
            String arg = args[i].toLowerCase();

            // Old one-letter flags are logged as obsolete and rewritten to their long form, so the
            // long-form branch below handles them in the same pass.
            if (arg.equals("-h")) {
                log(getResString("DashHObsolete"));
                arg = "-help";
            } else if (arg.equals("-d")) {
                log(getResString("DashDObsolete"));
                arg = "-debug";
            } else if (arg.equals("-f")) {
                log(getResString("DashFObsolete"));
                arg = "-swf";
            } else if (arg.equals("-s")) {
                log(getResString("DashSObsolete"));
                arg = "-smap";
            } else if (arg.equals("-c")) {
                log(getResString("DashCObsolete"));
                arg = "-cmap";
            } else if (arg.equals("-n")) {
                log(getResString("DashNObsolete"));
                arg = "-cmapname";
            } else if (arg.equals("-g")) {
                log(getResString("DashGObsolete"));
                arg = "-gif";
            } else if (arg.equals("-l")) {
                log(getResString("DashLObsolete"));
                arg = "-log";
            } else if (arg.equals("-p")) {
                log(getResString("DashPObsolete"));
                arg = "-param";
            }

            if (arg.equals("-help")) {
                usage(true);
                return false;
            } else if (arg.equals("-swf")) {
                // Each flag that takes a value first checks that a next argument exists, then
                // consumes it with ++i so the loop skips it.
                if ((i+1) >= args.length) {
                    log(getResString("DashSwfRequiresArg"));
                    usage(false);
                    return false;
                }
                flashPath = args[++i];
                if (mm != null) {
                    // On Mac, file paths pass through makeJavaPretty before use; the projector,
                    // map and embed values below do not.
                    flashPath = mm.makeJavaPretty(flashPath);
                }
            } else if (arg.equals("-gif")) {
                if ((i+1) >= args.length) {
                    log(getResString("DashGifRequiresArg"));
                    usage(false);
                    return false;
                }
                gifPath = args[++i];
                if (mm != null) {
                    gifPath = mm.makeJavaPretty(gifPath);
                }
            } else if (arg.equals("-txt")) {
                if ((i+1) >= args.length) {
                    log(getResString("DashTxtRequiresArg"));
                    usage(false);
                    return false;
                }
                txtPath = args[++i];
                if (mm != null) {
                    txtPath = mm.makeJavaPretty(txtPath);
                }
            } else if (arg.equals("-jpg")) {
                if ((i+1) >= args.length) {
                    log(getResString("DashJpgRequiresArg"));
                    usage(false);
                    return false;
                }
                jpegPath = args[++i];
                if (mm != null) {
                    jpegPath = mm.makeJavaPretty(jpegPath);
                }
            } else if (arg.equals("-png")) {
                if ((i+1) >= args.length) {
                    log(getResString("DashPngRequiresArg"));
                    usage(false);
                    return false;
                }
                pngPath = args[++i];
                if (mm != null) {
                    pngPath = mm.makeJavaPretty(pngPath);
                }
            } else if (arg.equals("-qtm")) {
                if ((i+1) >= args.length) {
                    log(getResString("DashQTMRequiresArg"));
                    usage(false);
                    return false;
                }
                QTMPath = args[++i];
                if (mm != null) {
                    QTMPath = mm.makeJavaPretty(QTMPath);
                }
            } else if (arg.equals("-xwin32")) {
                if ((i+1) >= args.length) {
                    log(getResString("DashWin32RequiresArg"));
                    usage(false);
                    return false;
                }
                projectorWPath = args[++i];
            } else if (arg.equals("-xwin16")) {
                if ((i+1) >= args.length) {
                    log(getResString("DashWin16RequiresArg"));
                    usage(false);
                    return false;
                }
                projectorW16Path = args[++i];
            } else if (arg.equals("-xmacfat")) {
                if ((i+1) >= args.length) {
                    log(getResString("DashMacFatRequiresArg"));
                    usage(false);
                    return false;
                }
                projectorMFatPath = args[++i];
            } else if (arg.equals("-xmacppc")) {
                if ((i+1) >= args.length) {
                    log(getResString("DashWinPpcRequiresArg"));
                    usage(false);
                    return false;
                }
                projectorMPPCPath = args[++i];
            } else if (arg.equals("-xmac68k")) {
                if ((i+1) >= args.length) {
                    log(getResString("DashMac68KRequiresArg"));
                    usage(false);
                    return false;
                }
                projectorM68kPath = args[++i];
            } else if (arg.equals("-smap")) {
                if ((i+1) >= args.length) {
                    log(getResString("DashSmapRequiresArg"));
                    usage(false);
                    return false;
                }
                serverMapPath = args[++i];
            } else if (arg.equals("-cmap")) {
                if ((i+1) >= args.length) {
                    log(getResString("DashCmapRequiresArg"));
                    usage(false);
                    return false;
                }
                clientMapPath = args[++i];
                // Supplies a default map name only if none is set yet, so "-cmapname x -cmap y"
                // keeps x; a -cmapname given after -cmap replaces the default.
                if (clientMapName == null) {
                    clientMapName = new String("NOMAPNAME");
                }
            } else if ( arg.equals("-cmapname")) {
                if ((i+1) >= args.length) {
                    log(getResString("DashCmapnameRequiresArg"));
                    usage(false);
                    return false;
                }
                clientMapName = args[++i];
            } else if (arg.equals("-log")) {
                if ((i+1) >= args.length) {
                    log(getResString("DashLogRequiresArg"));
                    usage(false);
                    return false;
                }
                logPath = args[++i];
                if (mm != null) {
                    logPath = mm.makeJavaPretty(logPath);
                }
                // Opens the log immediately, so messages logged before this flag go to standard
                // error. logOpened is set even if opening fails, which keeps log from retrying and
                // leaves later messages on standard error.
                try {
                    File file = new File(logPath);
                    logWriter = new PrintWriter(new FileOutputStream(file));
                    if (mm != null) {
                        mm.setTypeAndCreator(file, "TEXT", "ttxt");
                    }
                } catch (Exception e) {
                    System.err.println(getResString("LogFileInvalid") + logPath);
                }
                logOpened = true;
            } else if (arg.equals("-debug")) {
                if ((i+1) >= args.length) {
                    log(getResString("DashDebugRequiresArg"));
                    usage(false);
                    return false;
                }
                try {
                    // A non-numeric value becomes -1 so it fails the range check below along with
                    // out-of-range numbers such as 4.
                    logLevel = Integer.valueOf(args[++i]).intValue();
                } catch (NumberFormatException e) {
                    logLevel = -1;
                }
                if (logLevel < 0 || logLevel > 3) {
                    log(getResString("InvalidDashDebugArg"));
                    usage(false);
                    return false;
                }
            } else if (arg.equals("-font")) {
                 // A trailing -font with no value is ignored rather than reported.
                 if ((i+1) < args.length) { // ignore invalid entries
                    i++;
                    extFontLocation = args[i];
                    if (mm != null) {
                        extFontLocation = mm.makeJavaPretty(extFontLocation);
                    }
                }
            } else if (arg.equals("-param")) {
                // Needs two following arguments, a name and a value. The name is stored as typed;
                // only the value has its escaped carriage returns and newlines converted. i is
                // advanced by two afterwards so both are skipped.
                if ((i+2) >= args.length) {
                    log(getResString("DashParamRequiresArg"));
                    usage(false);
                    return false;
                }
                String[] param = new String[2];
                param[0] = args[i+1];
                param[1] = args[i+2];
                // convert the esc-r and esc-n strings
                param[1] = GenUtils.replace(param[1], "\\r", '\r');
                param[1] = GenUtils.replace(param[1], "\\n", '\n');
                params.addElement(param);
                i += 2;
            } else if (arg.equals("-t")) {
                // An explicit input flag; with no following argument it is ignored, but a second
                // input file is an error, just like a second bare .swf or .swt argument.
                if ((i+1) < args.length) { // ignore invalid entries after '-t'
                    if (inputPath != null) {
                        log(getResString("MultipleInputFiles") + args[i]);
                        usage(false);
                        return false;
                    }
                    inputPath = args[++i];
                    if (mm != null) {
                        inputPath = mm.makeJavaPretty(inputPath);
                    }
                }
            } else if (arg.equals("-embed")) {
                if ((i+1) >= args.length) {
                    log(getResString("DashEmbedRequiresArg"));
                    usage(false);
                    return false;
                }
                embeddedString = args[++i];
            } else if (arg.equalsIgnoreCase("-defaultsize")) {
                // Both numbers are required. If either is not a number, both fall back to -1; zero
                // or negative values are rejected too, so "-defaultsize 400 0" stops parsing.
                if ((i+2) >= args.length) {
                    log(getResString("DashDefaultSizeRequiresArg"));
                    usage(false);
                    return false;
                }
                try {
                    defaultWidth = Integer.valueOf(args[++i]).intValue();
                    defaultHeight = Integer.valueOf(args[++i]).intValue();
                } catch (NumberFormatException e) {
                    defaultWidth = -1;
                    defaultHeight = -1;
                }
                if (defaultWidth <= 0 || defaultHeight <= 0) {
                    log(getResString("DashDefaultSizeInvalidArg"));
                    usage(false);
                    return false;
                }
            } else if (arg.equalsIgnoreCase("-pngBitDepth")) {
                if ((i+1) >= args.length) {
                    log(getResString("DashBitDepthRequiresArg"));
                    usage(false);
                    return false;
                }

                int pngBitDepth = -1;
                try {
                    // Map 8, 24, 32 bit to the PNG types 0, 1, 2
                    switch (Integer.valueOf(args[++i]).intValue()) {
                    case  8: pngBitDepth = 0; break;
                    case 24: pngBitDepth = 1; break;
                    case 32: pngBitDepth = 2; break;
                    default: break;
                    }
                } catch (NumberFormatException e) {
                    pngBitDepth = -1;
                }
                if (pngBitDepth < 0 || pngBitDepth > 2) {
                    log(getResString("DashBitDepthInvalidArg"));
                    usage(false);
                    return false;
                }

                defaultBitDepth = pngBitDepth;
            } else if (arg.equalsIgnoreCase("-exactFit")) {
                exactFit = true;
            } else if (arg.equalsIgnoreCase("-bgColor")) {
                if ((i+1) >= args.length) {
                    log(getResString("DashBGColorRequiresArg"));
                    usage(false);
                    return false;
                }
                bgColor = args[++i];
                // A value starting with "#" must be exactly seven characters, for example
                // "#FF0000"; other forms are left to the Color parse that follows.
                if (bgColor.charAt(0) == '#' && bgColor.length() != 7) {
                    log(getResString("DashBGColorInvalidHex") + bgColor);
                    usage(false);
                    return false;
                }
                try {
                    // Parsed only to check it; the Color is discarded and the original string is
                    // what the environment and builders receive.
                    new Color().setRGBValue(bgColor);
                } catch (GeneratorApiException e) {
                    log(getResString("DashBGColorInvalidColor") + bgColor);
                    usage(false);
                    return false;
                }
            } else if (arg.endsWith(".swf") || arg.endsWith(".swt")) {
                if (inputPath != null) {
                    log(getResString("MultipleInputFiles") + args[i]);
                    usage(false);
                    return false;
                }
                inputPath = args[i];
                if (mm != null) {
                    inputPath = mm.makeJavaPretty(inputPath);
                }
            } else {
                log(getResString("InvalidFlag") + args[i]);
                usage(false);
                return false;
            }
        }

        // check for basic errors
        if (inputPath == null) {
            usage(false);
            return false;
        }
        // At least one output must be requested, otherwise there is nothing to build.
        if (flashPath == null && gifPath == null && jpegPath == null && pngPath == null
        && QTMPath == null
        && serverMapPath == null && clientMapPath == null
        && projectorWPath == null && projectorMPPCPath == null
        && projectorMFatPath == null &&  projectorM68kPath == null && projectorW16Path == null
        && txtPath == null) {
            log(getResString("NothingToDo"));
            usage(false);
            return false;
        }

        return true;
    }

    /**
     * Produces every requested output from one pass over the template. Existing target files are
     * deleted first, so an output that fails to build leaves no file from an earlier run. Returns
     * true in every path; failures only show up in the log.
     */
    protected boolean processTemplate() {

        // Delete any existing target files
        if (gifPath 		!= null) deleteFile(gifPath);
        if (jpegPath 		!= null) deleteFile(jpegPath);
        if (pngPath  		!= null) deleteFile(pngPath);
        if (QTMPath 		!= null) deleteFile(QTMPath);
        if (txtPath 		!= null) deleteFile(txtPath);
        if (flashPath 		!= null) deleteFile(flashPath);
        if (projectorWPath 	!= null) deleteFile(projectorWPath);
        if (projectorMPPCPath 	!= null) deleteFile(projectorMPPCPath);
        if (projectorMFatPath 	!= null) deleteFile(projectorMFatPath);
        if (projectorM68kPath 	!= null) deleteFile(projectorM68kPath);
        if (projectorW16Path 	!= null) deleteFile(projectorW16Path);
        if (serverMapPath 	!= null) deleteFile(serverMapPath);
        if (clientMapPath 	!= null) deleteFile(clientMapPath);

        // Create a flash environment
        FlashEnvironment fe = new FlashEnvironment(logLevel,
                           isPreviewMode, serial, extFontLocation, cacheMgr);
        fe.setEmbeddedString(embeddedString);
        fe.setBackgroundColor(bgColor);

        // Real work is done here
        try {
            // The template is expanded once with the -param pairs; every output below reads the
            // same buffer. A null result skips all writing, but the environment's messages are
            // still logged.
            Buffer ubuffer = fe.processTemplate(new File(inputPath), params);

            if (ubuffer != null) {

                // Default values
                int gifWidth = defaultWidth;
                int gifHeight = defaultHeight;
                int gifLoopCount = 0;
                int gifDitherType = 2;
                int gifPaletteType = 0;
                int gifMaxColors = -1;
                int gifTransparentThreshold = 128;
                boolean gifAnimated = true;
                boolean gifDither = false;
                boolean gifSmooth = true;
                boolean gifInterlace = false;
                boolean gifTransparent = false;
                boolean gifTransparentSmart = false;
                boolean gifNoGradients = false;
                boolean gifColorOpt = true;
                boolean gifQuality = false;
                String gifPaletteFile = "";

                int jpegWidth = defaultWidth;
                int jpegHeight = defaultHeight;
                int jpegQuality = 70;
                boolean jpegProgressive = true;

                int pngType = defaultBitDepth;
                int pngWidth = defaultWidth;
                int pngHeight = defaultHeight;
                int pngOption = 0;
                int pngDitherType = 0;
                int pngPaletteType = 0;
                int pngMaxColors = 64;
                boolean pngInterlace = true;
                boolean pngSmooth = true;
                boolean pngDither = true;
                boolean pngNoGradients = false;
                boolean pngColorOpt = true;
                String pngPaletteFile = "";

                // Get GifData
                Boolean b;
                // When the template sets GifInitialized, every GIF value is read from the
                // environment and replaces its default. Each one is unboxed, so the environment
                // must supply every key once the flag is set.
                b = (Boolean)fe.get("GifInitialized");
                if (b != null && b == true) {
                    gifWidth = ((Integer)fe.get("GifWidth")).intValue();
                    gifHeight = ((Integer)fe.get("GifHeight")).intValue();
                    gifLoopCount = ((Integer)fe.get("GifLoopCount")).intValue();
                    gifAnimated = ((Boolean)fe.get("GifAnimated")).booleanValue();
                    gifDither = ((Boolean)fe.get("GifDither")).booleanValue();
                    gifDitherType = ((Integer)fe.get("GifDitherType")).intValue();
                    gifSmooth = ((Boolean)fe.get("GifSmooth")).booleanValue();
                    gifInterlace = ((Boolean)fe.get("GifInterlace")).booleanValue();
                    gifTransparent = ((Boolean)fe.get("GifTransparent")).booleanValue();
                    gifTransparentSmart = ((Boolean)fe.get("GifTransparentSmart")).booleanValue();
                    gifTransparentThreshold = ((Integer)fe.get("GifTransparentThreshold")).intValue();
                    gifNoGradients = ((Boolean)fe.get("GifNoGradients")).booleanValue();
                    gifColorOpt = ((Boolean)fe.get("GifColorOpt")).booleanValue();
                    gifPaletteType = ((Integer)fe.get("GifPaletteType")).intValue();
                    gifMaxColors = ((Integer)fe.get("GifMaxColors")).intValue();
                    gifQuality = ((Boolean)fe.get("GifQuality")).booleanValue();
                    gifPaletteFile = (String)fe.get("GifPaletteFile");
                }

                // Get JpegData
                b = (Boolean)fe.get("JPEGInitialized");
                if (b != null && b == true) {
                    jpegWidth = ((Integer)fe.get("JPEGWidth")).intValue();
                    jpegHeight = ((Integer)fe.get("JPEGHeight")).intValue();
                    jpegQuality = ((Integer)fe.get("JPEGQuality")).intValue();
                    jpegProgressive = ((Boolean)fe.get("JPEGProgressive")).booleanValue();
                }

                // Get PNGData
                b = (Boolean)fe.get("PNGInitialized");
                if (b != null && b == true) {
                    pngType = ((Integer)fe.get("PNGType")).intValue();
                    pngWidth = ((Integer)fe.get("PNGWidth")).intValue();
                    pngHeight = ((Integer)fe.get("PNGHeight")).intValue();
                    pngOption = ((Integer)fe.get("PNGOption")).intValue();
                    pngDitherType = ((Integer)fe.get("PNGDitherType")).intValue();
                    pngInterlace = ((Boolean)fe.get("PNGInterlace")).booleanValue();
                    pngSmooth = ((Boolean)fe.get("PNGSmooth")).booleanValue();
                    pngDither = ((Boolean)fe.get("PNGDither")).booleanValue();
                    pngNoGradients = ((Boolean)fe.get("PNGNoGradients")).booleanValue();
                    pngColorOpt = ((Boolean)fe.get("PNGColorOpt")).booleanValue();
                    pngPaletteType = ((Integer)fe.get("PNGPaletteType")).intValue();
                    pngMaxColors = ((Integer)fe.get("PNGMaxColors")).intValue();
                    pngPaletteFile = (String)fe.get("PNGPaletteFile");
                }

                // The movie itself is written straight from the expanded buffer with no builder.
                if (flashPath != null) {
                    writeBuffer(flashPath, ubuffer);
                    setMacFileType(flashPath, "SWFL", "SWF2");
                }

                // Each projector block builds from the same buffer, using the player file under
                // the install path's bin folder and an OS code chosen by the flag. Each block
                // writes through writeBuffer and releases its own buffer and builder.
                if (projectorWPath != null) {
                    String installPath = System.getProperty("com.lanvadex.generator.installpath");

                    ProjectorBuilder builder = new ProjectorBuilder();
                    Buffer buffer = new Buffer();
                    String pathSeparator = System.getProperty("file.separator");

                    builder.setPlayerFile(installPath + pathSeparator + "bin" + pathSeparator + "FlashPla.exe");

                    builder.setOS(0);
                    builder.build(ubuffer, buffer);

                    writeBuffer(projectorWPath, buffer);
                    buffer.release();
                    builder.release();
                    setMacFileType(projectorWPath, "TEXT", "LMAN");
                }

                if (projectorMPPCPath != null) {
                    String installPath = System.getProperty("com.lanvadex.generator.installpath");

                    ProjectorBuilder builder = new ProjectorBuilder();
                    Buffer buffer = new Buffer();
                    String pathSeparator = System.getProperty("file.separator");

                    builder.setPlayerFile(installPath + pathSeparator + "bin" + pathSeparator + "FlashPla.exe");

                    builder.setOS(1);
                    builder.build(ubuffer, buffer);
                    // The extension is added before writing so the file on disk and the later
                    // setMacFileType call use the same name; on other platforms the path is
                    // unchanged.
                    projectorMPPCPath = addExtension(projectorMPPCPath, ".hqx");
                    writeBuffer(projectorMPPCPath, buffer);
                    buffer.release();
                    builder.release();
                    setMacFileType(projectorMPPCPath, "TEXT", "SITx");
                }

                if (projectorMFatPath != null) {
                    String installPath = System.getProperty("com.lanvadex.generator.installpath");

                    ProjectorBuilder builder = new ProjectorBuilder();
                    Buffer buffer = new Buffer();
                    String pathSeparator = System.getProperty("file.separator");

                    builder.setPlayerFile(installPath + pathSeparator + "bin" + pathSeparator + "FlashPla.exe");

                    builder.setOS(2);
                    builder.build(ubuffer, buffer);
                    projectorMFatPath = addExtension(projectorMFatPath, ".hqx");
                    writeBuffer(projectorMFatPath, buffer);
                    buffer.release();
                    builder.release();
                    setMacFileType(projectorMFatPath, "TEXT", "SITx");
                }

                if (projectorM68kPath != null) {
                    String installPath = System.getProperty("com.lanvadex.generator.installpath");

                    ProjectorBuilder builder = new ProjectorBuilder();
                    Buffer buffer = new Buffer();
                    String pathSeparator = System.getProperty("file.separator");

                    builder.setPlayerFile(installPath + pathSeparator + "bin" + pathSeparator + "FlashPla.exe");

                    builder.setOS(3);
                    builder.build(ubuffer, buffer);
                    projectorM68kPath = addExtension(projectorM68kPath, ".hqx");
                    writeBuffer(projectorM68kPath, buffer);
                    buffer.release();
                    builder.release();
                    setMacFileType(projectorM68kPath, "TEXT", "SITx");
                }

                if (projectorW16Path != null) {
                    String installPath = System.getProperty("com.lanvadex.generator.installpath");

                    ProjectorBuilder builder = new ProjectorBuilder();
                    Buffer buffer = new Buffer();
                    String pathSeparator = System.getProperty("file.separator");

                    builder.setPlayerFile(installPath + pathSeparator + "bin" + pathSeparator + "FlashPla.exe");

                    builder.setOS(0);
                    builder.build(ubuffer, buffer);

                    writeBuffer(projectorW16Path, buffer);
                    buffer.release();
                    builder.release();
                    setMacFileType(projectorW16Path, "TEXT", "LMAN");
                }

                if (txtPath != null) {
                    TextBuilder builder = new TextBuilder();
                    Buffer buffer = new Buffer();
                    builder.build(ubuffer, buffer);
                    writeBuffer(txtPath, buffer);
                    buffer.release();
                    setMacFileType(txtPath, "TEXT", "ttxt");
                }

                // GIF output gets the serial, the template or default settings, and the global
                // exactFit and background color.
                if (gifPath != null) {
                    GifBuilder builder = new GifBuilder();
                    builder.setSerial(serial);
                    Buffer buffer = new Buffer();
                    builder.setDither(gifDither);
                    builder.setSmooth(gifSmooth);
                    builder.setInterlace(gifInterlace);
                    builder.setTransparent(gifTransparent);
                    builder.setTransparentSmart(gifTransparentSmart);
                    builder.setTransparentThreshold(gifTransparentThreshold);
                    builder.setGradient(gifNoGradients);
                    builder.setLoopCount(gifLoopCount);
                    builder.setDitherType(gifDitherType);
                    builder.setColorOptimization(gifColorOpt);
                    builder.setPaletteType(gifPaletteType);
                    builder.setQuality(gifQuality);
                    builder.setMaxColors(gifMaxColors);
                    builder.setAnimated(gifAnimated);
                    Mac mac = Mac.getMac();
                    if (mac != null) {
                        // On Mac the palette file path is converted by makeSystemPretty before it
                        // is passed to the builder.
                        gifPaletteFile = mac.makeSystemPretty(gifPaletteFile);
                    }
                    builder.setFilePalette(gifPaletteFile);
                    // Dimensions are set only when both are positive; with no -defaultsize and no
                    // template size, both stay at -1 and the builder keeps its own size.
                    if (gifWidth > 0 && gifHeight > 0) {
                        builder.setDimensions(gifWidth, gifHeight);
                    }
                    builder.setExactFit(exactFit);
                    if (bgColor != null) {
                        builder.setBackgroundColor(bgColor);
                    }

                    builder.build(ubuffer, buffer);
                    writeBuffer(gifPath, buffer);
                    buffer.release();
                    builder.release();
                    setMacFileType(gifPath, "GIFf", "MFL2");
                }

                if (jpegPath != null) {
                    JPEGBuilder builder = new JPEGBuilder();
                    builder.setSerial(serial);
                    Buffer buffer = new Buffer();
                    // JPEG dimensions are applied when at least one of width and height is
                    // positive, for example 300 and -1.
                    if (jpegWidth > 0 || jpegHeight > 0) {
                        builder.setDimensions(jpegWidth, jpegHeight);
                    }
                    builder.setQuality(jpegQuality);
                    builder.setProgressive(jpegProgressive);
                    builder.setExactFit(exactFit);
                    if (bgColor != null) {
                        builder.setBackgroundColor(bgColor);
                    }
                    Mac.getMac();
                    builder.build(ubuffer, buffer);
                    writeBuffer(jpegPath, buffer);
                    buffer.release();
                    builder.release();
                    setMacFileType(jpegPath, "JPEG", "MFL2");
                }

                if (pngPath != null) {
                    PngBuilder builder = new PngBuilder();
                    builder.setSerial(serial);
                    Buffer buffer = new Buffer();
                    // The type comes from the -pngBitDepth mapping (0, 1 or 2) unless the
                    // template's PNG settings replace it.
                    builder.setType(pngType);
                    builder.setOption(pngOption);
                    builder.setDitherType(pngDitherType);
                    builder.setInterlace(pngInterlace);
                    builder.setSmooth(pngSmooth);
                    builder.setDither(pngDither);
                    builder.setGradient(pngNoGradients);
                    builder.setColorOptimization(pngColorOpt);
                    builder.setPaletteType(pngPaletteType);
                    builder.setMaxColors(pngMaxColors);
                    builder.setExactFit(exactFit);
                    if (bgColor != null) {
                        builder.setBackgroundColor(bgColor);
                    }
                    Mac mac = Mac.getMac();
                    if (mac != null) {
                        pngPaletteFile = mac.makeSystemPretty(pngPaletteFile);
                    }
                    builder.setFilePalette(pngPaletteFile);
                    if (pngWidth > 0 && pngHeight > 0) {
                        builder.setDimensions(pngWidth, pngHeight);
                    }
                    builder.build(ubuffer, buffer);
                    writeBuffer(pngPath, buffer);
                    buffer.release();
                    builder.release();
                    setMacFileType(pngPath, "PNG", "MOSS");
                }

                // Writes the marker bytes followed by the raw movie chunks, using the same "-" for
                // standard output and the same error logging as writeBuffer; the Mac file type is
                // set only for a real file.
                if (QTMPath != null) {
                    // marker bytes are "SWFLtext"
                    byte textBytes[] = {0x53, 0x57, 0x46, 0x4c, 0x74, 0x65, 0x78, 0x74};
                    int  n = ubuffer.getBufferCount();

                    try {
                        if (QTMPath != null) {
                            if (!QTMPath.equals("-")) {
                                File file = new File(QTMPath);
                                FileOutputStream fostream =  new FileOutputStream(file);

                                // Write the textBytes
                                fostream.write(textBytes);

                                // Then write the balance of the buffer
                                for (int i = 0; i < n; i++) {
                                    fostream.write(ubuffer.getBuffer(i));
                                }
                                fostream.close();
                                setMacFileType(QTMPath, "MooV", "TVOD");
                            } else {

                                // Write the textBytes
                                System.out.write(textBytes);

                                // Then write the balance of the buffer
                                for (int i = 0; i < n; i++) {
                                    byte buf[] = ubuffer.getBuffer(i);
                                    System.out.write(buf);
                                }
                            }
                        }
                    } catch(FileNotFoundException e) {
                        this.log(getResString("OutputFileInvalid") + QTMPath);
                    } catch(IOException e) {
                        this.log(getResString("OutputFileError") + QTMPath);
                    } catch (GeneratorApiException e) {
                        this.log(getResString("OutputFileError") + QTMPath);
                    }

                }

                // The server-side image map reuses the GIF settings but is built with the client
                // flag false and no map name.
                if (serverMapPath != null) {
                    GifBuilder builder = new GifBuilder();
                    Buffer buffer = new Buffer();
                    builder.setDither(gifDither);
                    builder.setSmooth(gifSmooth);
                    builder.setInterlace(gifInterlace);
                    builder.setTransparent(gifTransparent);
                    builder.setGradient(gifNoGradients);
                    builder.setLoopCount(gifLoopCount);
                    builder.setDitherType(gifDitherType);
                    builder.setColorOptimization(gifColorOpt);
                    builder.setPaletteType(gifPaletteType);
                    builder.setQuality(gifQuality);
                    builder.setMaxColors(gifMaxColors);
                    if (gifWidth > 0 && gifHeight > 0) {
                        builder.setDimensions(gifWidth, gifHeight);
                    }
                    builder.buildImageMap(false, 0, ubuffer, buffer, null);
                    writeBuffer(serverMapPath, buffer);
                    buffer.release();
                }

                // The client-side map is built with the client flag true and clientMapName, which
                // is "NOMAPNAME" when only -cmap was given.
                if (clientMapPath != null) {
                    GifBuilder builder = new GifBuilder();
                    Buffer buffer = new Buffer();
                    builder.setDither(gifDither);
                    builder.setSmooth(gifSmooth);
                    builder.setInterlace(gifInterlace);
                    builder.setTransparent(gifTransparent);
                    builder.setGradient(gifNoGradients);
                    builder.setLoopCount(gifLoopCount);
                    builder.setDitherType(gifDitherType);
                    builder.setColorOptimization(gifColorOpt);
                    builder.setPaletteType(gifPaletteType);
                    builder.setQuality(gifQuality);
                    builder.setMaxColors(gifMaxColors);
                    if (gifWidth > 0 && gifHeight > 0) {
                        builder.setDimensions(gifWidth, gifHeight);
                    }
                    builder.buildImageMap(true, 0, ubuffer, buffer, clientMapName);
                    writeBuffer(clientMapPath, buffer);
                    buffer.release();
                }

                // Released only after every output above has read from it.
                ubuffer.release();

            }
            // Environment messages are logged only when there are some, each batch headed by a
            // timestamp and the input path.
            String messages = fe.getMessages();
            if (messages.length() > 0) {
                Date date = new Date();
                log(date.toString() + ": " + inputPath);
                log(messages);
            }
        } catch (GeneratorApiException e) {
            // An API failure anywhere in the build is logged and ends processing, but the method
            // still returns true.
            log(getResString("OutputFileError") + e);
        }

        System.runFinalization();
        System.gc();
        return true;
    }

    /**
     * Requires loadResources to have run; a missing key makes ResourceBundle.getString throw
     * MissingResourceException.
     */
    protected String getResString(String key) {
        return resources.getString(key);
    }

    /**
     * Sends a message to the log file when one is open and to standard error otherwise.
     */
    protected void log(String msg) {

        // Open the log file on first use if it was not opened yet
        if (logPath != null && logWriter == null && !logOpened) {
            try {
                logWriter = new PrintWriter(new FileOutputStream(new File(logPath)));
            } catch (Exception e) {
                System.err.println(getResString("LogFileInvalid") + logPath);
            }
            logOpened = true;
        }

        if (logWriter != null) {
            logWriter.println(msg);
            // Flushed after every message so the file holds each message as soon as it is logged.
            logWriter.flush();
        } else {
            System.err.println(msg);
        }
    }

    protected void usage(boolean isVerbose) {
        if (isVerbose) {
            if (serial!=null) {
                // A limited serial shows the development build string
                if (!serial.getLimited()) log(getResString("Title") + " " + getResString("Version") + " " + getResString("Build") + " - " + getResString("BuildDate"));
                else log(getResString("Title") + " " + getResString("Version") + " " + getResString("DevBuild") + " - " + getResString("BuildDate"));
            } else log(getResString("Title") + " " + getResString("Version") + " " + getResString("DevBuild") + " - " + getResString("BuildDate"));
            log(getResString("Copyright"));
            log(getResString("VerboseUsage"));
        } else {
            log(getResString("Usage"));
        }
    }

    public int logLevel() {
        return logLevel;
    }
    /**
     * Loads the named bundle on every call and appends msg to the looked-up text; a null msg is
     * treated as empty.
     */
    public void logMessage(String fName, String msgName, String msg) {
        ResourceBundle resource = ResourceBundle.getBundle(fName, Locale.getDefault());
        if (msg == null)
            msg = "";
        log(resource.getString(msgName) + msg);
    }
    public void logMessage(String msg) {
        log(msg);
    }

    /**
     * Order matters: resources come first because messages need them, properties come before
     * serialization because they can clear publishSerialNum, and caches come last because they
     * read cacheProps.
     */
    public void init() {
        loadResources();
        initProperties();

        // Check installpath. If does not exist, set to default.
        if (System.getProperty("com.lanvadex.generator.installpath") == null) {
            String defaultPath = "/";
            System.getProperties().put("com.lanvadex.generator.installpath", defaultPath);

            logMessage("Flash Generator: Install path not found, using default: " + defaultPath);
        }

        initSerialization();
        initCaches();
    }

    /**
     * Runs one command line. Any Exception or Error is caught, the paths are cleared, and the
     * stack trace is printed to the log file if one is open, or to standard error otherwise. Paths
     * are not cleared when processArgs returns false.
     */
    public void execute(String[] args) {
        try {
            if (processArgs(args)) {
                processTemplate();
                resetPaths();
            }
        }
        catch (Exception e) {
            resetPaths();
            if(logWriter == null)
                e.printStackTrace();
            else
                e.printStackTrace(logWriter);
        }
        catch (Error e) {
            resetPaths();
            if(logWriter == null)
                e.printStackTrace();
            else
                e.printStackTrace(logWriter);
        }
    }

    /**
     * One instance per run: init prepares shared state, then execute handles the arguments.
     */
    public static void main(String[] args) {
        FlashGeneratorApp fa = new FlashGeneratorApp();
        fa.init();
        fa.execute(args);
        fa = null;
    }

}
