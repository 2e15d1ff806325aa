/*
 * Parses the command line for a preview run of the generator and then drives template processing.
 * processArgs walks the arguments once, left to right. Each recognised flag consumes its value or
 * values and sets an output path, a log setting or a template parameter on fields inherited from
 * FlashGeneratorApp. The -c flag splits one quoted argument into tokens and runs a smaller set of
 * flags over them. On a Mac, path values pass through makeJavaPretty. main sets preview mode and
 * calls init before parsing, and calls processTemplate only when parsing succeeds.
 */
package com.lanvadex.generator.app;

import com.lanvadex.generator.platform.Mac;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Vector;

//==============================================
// Class FlashGeneratorPreview
//==============================================
public class FlashGeneratorPreview extends FlashGeneratorApp 
{
    // Constructor
    protected FlashGeneratorPreview() {
        super();
    }

    // FlashGeneratorApp class methods

    //------------------------------
    // processArgs()
    //  Argument Pattern: [-f file.swf] | [-g file.gif] | [-jpg file.jpg] |
    //                    [-qtm file.qtm] | [-png file.png] | [-t template] | 
    //                    [-p name value] (single param) | [-c "name value ..."] (multiple params)
    //------------------------------
    protected boolean processArgs(String[] args) {
        int         i;
        String      s;
        Mac         mac = Mac.getMac();

        // A new Vector is made on every call, so parameters from an earlier call are dropped. Each
        // element added later is a two-String array holding {name, value}.
        params = new Vector();

        // With zero arguments the loop would never run, so the InvalidArgs message is logged here
        // and false is returned.
        if (args.length < 1) {
            log(getResString("InvalidArgs"));
            return false;
        }

        for (i = 0; i < args.length; i++) {
            // Only the lowercased copy s is matched against flags. Values are read back from args,
            // so paths and parameter values keep their case.
            s = args[i].toLowerCase();	// commands are caseless

            // -h stops parsing at once with the InvalidArgs message and returns false, so nothing
            // is processed.
            if (s.equals("-h")) {
                log(getResString("InvalidArgs"));
                return false;
            }
            else if (s.equals("-f") || s.equals("-swf")) {
                // A flag that needs a value must not be the last argument. For example, with args
                // {"-f"}, i is 0 and 0 + 1 >= 1, so the error is logged.
                if (i + 1 >= args.length) {
                    log(getResString("DashFRequiresArg"));
                    return false;
                }
                // The pre-increment moves i onto the value, and the loop's own i++ then steps past
                // it. The same pattern is used by every flag that takes a value.
                flashPath = args[++i];
                if (mac != null)
                    flashPath = mac.makeJavaPretty(flashPath);
            }
            else if (s.equals("-g") || s.equals("-gif")) {
                if (i + 1 >= args.length) {
                    log(getResString("DashGRequiresArg"));
                    return false;
                }
                gifPath = args[++i];
                if (mac != null)
                    gifPath = mac.makeJavaPretty(gifPath);
            }
            else if (s.equals("-l")) {
                if (i + 1 >= args.length) {
                    log(getResString("DashLRequiresArg"));
                    return false;
                }
                logPath = args[++i];
                if (mac != null)
                    logPath = mac.makeJavaPretty(logPath);
                
                try {
                    File logFile = new File(logPath);
                    // A FileOutputStream opened on a File replaces any existing contents. Later
                    // log output goes to logWriter.
                    logWriter = new PrintWriter(new FileOutputStream(logFile));
                    if (mac != null)
                        mac.setTypeAndCreator(logFile, "TEXT", "ttxt");
                } catch (Exception ex) {
                    // If the log file cannot be opened, the message goes to standard error and
                    // parsing continues.
                    System.err.println(getResString("LogFileInvalid") + logPath);
                }
                // logOpened is set after the try, so it becomes true even when the catch ran.
                logOpened = true;
            }
            else if (s.equals("-c")) { // multiple params
                // -c takes one following argument that holds several space-separated tokens. It is
                // tokenised below and then matched against the -p, -jpg, -qtm, -png and -g flags.
                if ((i + 1) < args.length)
                {
                    // parse the stringed params with ' ' compared to -p's 2 params
                    String cParams[] = new String[64];
                    // cParams has room for 64 tokens. cCnt is the next free slot, and after the
                    // loop it is the number of tokens.
                    int cCnt = 0;
                    String cStr = args[++i];

                    // quoteDepth only ever holds 0 or 1, so quotes do not nest.
                    int quoteDepth = 0;    //!< Nonzero while inside a quoted entity
                    StringBuffer cBuf = new StringBuffer();
                    // inParam is true while a token has started but has not yet been stored in
                    // cParams.
                    boolean inParam = false;
                    
                    int idx = 0;
                    cStr.trim();
                    // Each branch below moves idx forward by one or two characters, so the loop
                    // always ends.
                    while(idx < cStr.length())
                    {
                        // A space outside quotes ends the current token. A run of spaces produces
                        // no empty tokens, because inParam is already false after the first one.
                        if (cStr.charAt(idx) == ' ')    //!< Find the first space
                        {
                            // Handle our habit of ending a parameter w/excess space
                            if (inParam)
                            {
                                // Inside a quoted token, spaces are kept as part of the token.
                                if (quoteDepth != 0) {
                                    // We're still inside the quote, so keep the space
                                    cBuf.append(cStr.charAt(idx));
                                    idx++;
                                    continue;
                                }
                                
                                cParams[cCnt++] = cBuf.toString();
                                inParam = false;
                                quoteDepth = 0;
                                cBuf.setLength(0);  // Reset cBuf                        
                            }
                            // A space with no open token is simply skipped.
                            idx++;
                        }
                        else if (cStr.charAt(idx) == 34) // '"' opens and closes a quoted entity
                        {
                             // 34 is the code for '"'. The quote characters stay in the token. For
                             // example, -p name "a b" yields the tokens -p, name and "a b", with
                             // the quotes included.
                             if (quoteDepth != 0) 
                             {
                                // !(quoteDepth == 0), so we're ending the quote
                                cBuf.append(cStr.charAt(idx));
                                cParams[cCnt++] = cBuf.toString();
                                cBuf.setLength(0);  // Reset cBuf
                                inParam = false;
                                quoteDepth = 0;
                                idx++;
                             }
                             else if (!inParam)  // Start of a quoted entity
                             {                                
                                // An opening quote starts a new token and sets quoteDepth, so
                                // spaces are kept until the matching quote.
                                cBuf.append(cStr.charAt(idx));
                                quoteDepth = 1; 
                                inParam = true;
                                idx++;
                             }
                             else // we're inside a param already, so just add
                             {
                                // A quote in the middle of an unquoted token, as in ab"c, is kept
                                // as a literal and does not start quoting.
                                cBuf.append(cStr.charAt(idx));
                                idx++;
                             }
                        }
                        else if (cStr.charAt(idx) == 92)
                        {
                            // Escape character: append the character that follows it
                            // to the stream as is.
                            if (idx + 1 < cStr.length()) 
                            {
                                // A backslash adds the next character as it is, so it neither ends
                                // the token nor toggles quoting. For example, a\ b becomes the
                                // single token "a b".
                                cBuf.append(cStr.charAt(idx+1));
                                idx+=2;
                                if (!inParam)
                                    inParam = true;
                            }       
                            else // invalid, just skip it
                            {
                                // A backslash at the very end of the string is dropped.
                                idx++;
                                continue;
                            }
                        }
                        else 
                        {
                            // Any other character starts or extends the current token.
                            cBuf.append(cStr.charAt(idx));
                            idx++;
                            inParam = true;
                        }
                    }/*end while*/

                    // Capture any trailing goo
                    if (cBuf.length() > 0)
                        cParams[cCnt++] = cBuf.toString();
                    
                    // Add command line args to params list
                    for (int j = 0; j < cCnt; j++)
                    {                        
                        // Tokens are lowercased only for matching. The values copied below come
                        // from cParams, so their case is kept.
                        String strType = cParams[j].toLowerCase();
                        // Only -g selects the GIF path in this branch. -gif, -f and any token not
                        // named here match no branch and are passed over without a message.
                        if ((!strType.equals("-g")) && (!strType.equals("-G")))
                        {
                            if ((strType.equals("-p")) || (strType.equals("-param")))
                            {
                                // -p needs a name token and a value token after it. For example,
                                // with tokens {"-p","x"}, j + 2 = 2 >= cCnt, so the pair is
                                // skipped and the loop moves on to "x", which is then ignored.
                                if ((j+2) >= cCnt)
                                {
                                    log(getResString("InvalidNumPArgs"));
                                    continue;
                                }
                                String cParam[] = new String[2];
                                cParam[0] = cParams[j+1];
                                cParam[1] = cParams[j+2];
                                boolean bValidParam = false;
                                // A name or value may begin with "-", unless it exactly matches
                                // one of the output or -p flags listed here. That match is
                                // case-sensitive against the raw token.
                                if (cParam[0].startsWith("-"))
                                {
                                    if ((cParam[0].equals("-p")) || (cParam[0].equals("-param")) || 
                                        (cParam[0].equals("-png")) || (cParam[0].equals("-jpg")) || 
                                        (cParam[0].equals("-qtm")) ||(cParam[0].equals("-g")) || 
                                         (cParam[0].equals("-gif")))
                                    {
                                        // The name is a flag, so nothing is stored and j is not
                                        // advanced. The next pass then handles that flag token
                                        // itself. For example, -p -png out.png still sets the PNG
                                        // path.
                                        log(getResString("InvalidNumPArgs"));
                                    }
                                    else if (cParam[1].startsWith("-"))
                                    {
                                        if ((cParam[1].equals("-p")) || (cParam[1].equals("-param")) || 
                                            (cParam[1].equals("-png")) || (cParam[1].equals("-jpg")) || 
                                            (cParam[1].equals("-qtm")) ||(cParam[1].equals("-g")) || 
                                            (cParam[1].equals("-gif")))
                                        {
                                            log(getResString("InvalidNumPArgs"));
                                            // The value is a flag, so j++ steps over the name and
                                            // the loop then lands on the flag token. For example,
                                            // with -p name -jpg a.jpg, j becomes 1 and the next
                                            // pass handles -jpg.
                                            j++;
                                        }
                                        else
                                            bValidParam = true;
                                    }
                                    else
                                        bValidParam = true;
                                }
                                else
                                    if (cParam[1].startsWith("-"))
                                    {
                                        if ((cParam[1].equals("-p")) || (cParam[1].equals("-param")) || 
                                            (cParam[1].equals("-png")) || (cParam[1].equals("-jpg")) || 
                                            (cParam[1].equals("-qtm")) ||(cParam[1].equals("-g")) || 
                                            (cParam[1].equals("-gif")))
                                        {
                                            log(getResString("InvalidNumPArgs"));
                                            j++;
                                        }
                                        else
                                            bValidParam = true;
                                    }
                                    else
                                        bValidParam = true;
                                
                                // For a valid pair, the pair is stored and j is moved onto the
                                // value token. Any further tokens that do not start with "-" are
                                // counted as extra values.
                                if (bValidParam==true)
                                {
                                    params.addElement(cParam);
                                    j+=2;
                                    int k = 1;
                                    if ((j + k) < cCnt)
                                    {
                                        boolean bParamFound = false;
                                        boolean bEndSearch = false;
                                        // The loop stops at the first token starting with "-". For
                                        // example, with {-p,a,b,c,d,-jpg,x.jpg}, j is 2 after the
                                        // add, k stops at 3, j becomes 4, and the loop's j++ lands
                                        // on -jpg.
                                        while(((j + k) < cCnt) && (bEndSearch==false))
                                        {
                                            if (cParams[j+k].startsWith("-"))
                                                bEndSearch = true;
                                            else
                                            {
                                                bParamFound = true;
                                                k++;
                                            }
                                        }
                                        if (bParamFound==true)
                                        {
                                            j += (k-1);
                                            // Extra values are skipped with a warning, not treated
                                            // as an error, so parsing continues.
                                            log(getResString("TooManyPArgs"));
                                        }   
                                    }
                                }
                            }
                            else
                                if (strType.equals("-jpg"))//-jpeg path
                                {
                                // A -jpg, -qtm or -png token inside -c with no path after it fails
                                // the whole processArgs call. The DashGRequiresArg message key is
                                // reused for all of them.
                                if (j + 1 >= cCnt)
                                {
                                    log(getResString("DashGRequiresArg"));
                                    return false;
                                }
                                jpegPath = cParams[++j];
                                if (mac != null)
                                    jpegPath = mac.makeJavaPretty(jpegPath);
                                }
                                else
                                    if (strType.equals("-qtm"))// -qtm path
                                    {
                                    if (j + 1 >= cCnt)
                                    {
                                        log(getResString("DashGRequiresArg"));
                                        return false;
                                    }
                                    QTMPath = cParams[++j];
                                    if (mac != null)
                                        QTMPath = mac.makeJavaPretty(QTMPath);                            
                                    }
                                    else
                                        if (strType.equals("-png"))// -png path
                                        {
                                            if (j + 1 >= cCnt)
                                            {
                                                log(getResString("DashGRequiresArg"));
                                                return false;
                                            }
                                            pngPath = cParams[++j];
                                            if (mac != null)
                                                pngPath = mac.makeJavaPretty(pngPath);                            
                                        }
                        }
                        else
                        {
                            // This branch handles -g, which reads the next token as the GIF path.
                            if (j + 1 >= cCnt)
                            {
                                log(getResString("DashGRequiresArg"));
                                return false;
                            }
                            gifPath = cParams[++j];
                            if (mac != null)
                                gifPath = mac.makeJavaPretty(gifPath);
                        }
                    }
                }
                else
                {
                    // A -c with nothing after it reports the same message key used for a missing
                    // -d value.
                    log(getResString("DashDRequiresArg"));
                    return false;
                }
            }            
            else if (s.equals("-d")) {
                if (i + 1 >= args.length) {
                    log(getResString("DashDRequiresArg"));
                    return false;
                }
                try {
                    // A non-numeric level is turned into -1, so the range check that follows
                    // rejects it.
                    logLevel = Integer.valueOf(args[++i]).intValue();
                } catch (NumberFormatException nfe) {
                    logLevel = -1;
                }
                // Log levels 0 to 3 inclusive are accepted. Any other value stops parsing.
                if (logLevel < 0 || logLevel > 3) {
                    log(getResString("InvalidDashDArg"));
                    return false;
                }
            }
            else if ((s.equals("-p")) || (s.equals("-param"))) {
                // Unlike most flags, a -p without two following arguments only logs a message, and
                // parsing goes on with the next argument. For example, a trailing -p x then
                // reaches "x", which is rejected as an invalid flag.
                if ((i+2) < args.length)
                {
                    String param[] = new String[2];
                    param[0] = args[i+1];
                    param[1] = args[i+2];
                    // The name and value are checked the same way as in the -c branch. A value
                    // that starts with "-" is allowed unless it exactly matches a listed flag.
                    boolean bValidParam = false;
                    if (param[0].startsWith("-"))
                    {
                        if ((param[0].equals("-p")) || (param[0].equals("-param")) || 
                            (param[0].equals("-png")) || (param[0].equals("-jpg")) ||
                            (param[0].equals("-g")) || (param[0].equals("-gif")) || 
                            (param[0].equals("-qtm")))
                        {
                            log(getResString("InvalidNumPArgs"));
                        }
                        else if (param[1].startsWith("-"))
                        {
                            if ((param[1].equals("-p")) || (param[1].equals("-param")) || 
                                (param[1].equals("-png")) || (param[1].equals("-jpg")) ||
                                (param[1].equals("-qtm")) || (param[1].equals("-g")) ||
                                (param[1].equals("-gif")))
                            {
                                log(getResString("InvalidNumPArgs"));
                                // The value is a flag, so i++ steps over the name and the loop's
                                // own increment lands on that flag.
                                i++;
                            }
                            else
                                bValidParam = true;
                        }
                        else
                            bValidParam = true;
                    }
                    else
                        if (param[1].startsWith("-"))
                        {
                            if ((param[1].equals("-p")) || (param[1].equals("-param")) || 
                                (param[1].equals("-png")) || (param[1].equals("-jpg")) ||
                                (param[1].equals("-qtm")) || (param[1].equals("-g")) || 
                                (param[1].equals("-gif")))
                            {
                                log(getResString("InvalidNumPArgs"));
                                i++;
                            }
                            else
                                bValidParam = true;
                        }
                        else
                            bValidParam = true;
                    
                    if (bValidParam==true)
                    {
                        params.addElement(param);
                        // i moves onto the value token. The scan below skips any extra non-flag
                        // arguments and logs TooManyPArgs. For example, -p a b c -f x.swf ends
                        // with i on "c", so -f is handled next.
                        i+=2;
                        int j = 1;
                        if ((i + j) < args.length)
                        {
                            boolean bParamFound = false;
                            boolean bEndSearch = false;
                            while(((i + j) < args.length) && (bEndSearch==false))
                            {
                                if (args[i+j].startsWith("-"))
                                    bEndSearch = true;
                                else
                                {
                                    bParamFound = true;
                                    j++;
                                }
                            }
                            if (bParamFound==true)
                            {
                                i += (j-1);
                                log(getResString("TooManyPArgs"));
                            }   
                        }
                    }
                }
                else
                    log(getResString("InvalidNumPArgs"));
            }
            else if (s.equals("-t")) {
                // -t sets the input template. Only one input is allowed across -t and bare
                // .swf/.swt arguments. A -t with nothing after it is ignored, and the inputPath
                // check after the loop reports the missing input.
                if (i + 1 < args.length) {
                    if (inputPath == null) {
                        inputPath = args[++i];
                        if (mac != null)
                            inputPath = mac.makeJavaPretty(inputPath);
                        continue;
                    }
                    log(getResString("MultipleInputFiles") + args[i]);
                    return false;
                }
            }
            else if (s.endsWith(".swf") || s.endsWith(".swt"))
            {
                // Any argument ending in .swf or .swt, in any case, is taken as the input file. It
                // fills the same slot as -t.
                if (inputPath == null) {
                    inputPath = args[i];
                    if (mac != null)
                        inputPath = mac.makeJavaPretty(inputPath);
                    continue;
                }
                log(getResString("MultipleInputFiles") + args[i]);
                return false;
            }
            //-jpeg path
            else if (s.equals("-jpg")) {
                if (i + 1 >= args.length) {
                    log(getResString("DashGRequiresArg"));
                    return false;
                }
                jpegPath = args[++i];
                if (mac != null)
                    jpegPath = mac.makeJavaPretty(jpegPath);
            }
            else if (s.equals("-txt")) {
                if (i + 1 >= args.length) {
                    log(getResString("DashTxtRequiresArg"));
                    return false;
                }
                txtPath = args[++i];
                if (mac != null)
                    txtPath = mac.makeJavaPretty(txtPath);
            }
            // -qtm path
            else if (s.equals("-qtm")) {
                if (i + 1 >= args.length) {
                    log(getResString("DashGRequiresArg"));
                    return false;
                }
                QTMPath = args[++i];
                if (mac != null)
                    QTMPath = mac.makeJavaPretty(QTMPath);
            }
            // -png path
            else if (s.equals("-png")) {
                if (i + 1 >= args.length) {
                    log(getResString("DashGRequiresArg"));
                    return false;
                }
                pngPath = args[++i];
                if (mac != null)
                    pngPath = mac.makeJavaPretty(pngPath);
            }
            // -xwin32 path
            else if (s.equals("-xwin32")) {
                if (i + 1 >= args.length) {
                    log(getResString("DashWin32RequiresArg"));
                    return false;
                }
                projectorWPath = args[++i];
                if (mac != null)
                    projectorWPath = mac.makeJavaPretty(projectorWPath);
            }
            // -xmacppc path
            else if (s.equals("-xmacppc")) {
                if (i + 1 >= args.length) {
                    log(getResString("DashWinPpcRequiresArg"));
                    return false;
                }
                projectorMPPCPath = args[++i];
                if (mac != null)
                    projectorMPPCPath = mac.makeJavaPretty(projectorMPPCPath);
            }
            else if (s.equals("-smap")) {
                if (i + 1 >= args.length) {
                    log(getResString("DashSmapRequiresArg"));
                    return false;
                }
                serverMapPath = args[++i];
                if (mac != null)
                    serverMapPath = mac.makeJavaPretty(serverMapPath);
            }
            else if (s.equals("-cmap")) {
                if (i + 1 >= args.length) {
                    log(getResString("DashCmapRequiresArg"));
                    return false;
                }
                clientMapPath = args[++i];
                if (mac != null)
                    clientMapPath = mac.makeJavaPretty(clientMapPath);
                // -cmap gives a default map name only when none is set yet. So -cmapname keeps its
                // value whether it comes before or after -cmap.
                if (clientMapName == null)
                    clientMapName = new String("NOMAPNAME");
            }
            else if (s.equals("-cmapname")) {
                if (i + 1 >= args.length) {
                    log(getResString("DashCmapnameRequiresArg"));
                    return false;
                }
                // The map name is stored as given and is not passed through makeJavaPretty.
                clientMapName = args[++i];
            }
            // -embed string
            else if (s.equals("-embed")) {
                if (i + 1 >= args.length) {
                    log(getResString("DashEmbedRequiresArg"));
                    return false;
                }
                // The embed string is not a path, so makeJavaPretty is not applied to it.
                embeddedString = args[++i];
            }
            else if (s.equals("-defaultsize")) {
                // -defaultsize needs both a width and a height after it.
                if (i + 2 >= args.length) {
                    log(getResString("DashDefaultSizeRequiresArg"));
                    usage(false);
                    return false;
                }
                try {
                    defaultWidth = Integer.valueOf(args[++i]).intValue();
                    defaultHeight = Integer.valueOf(args[++i]).intValue();
                } catch (NumberFormatException nfe) {
                    // A non-numeric width or height sets both to -1, so the positive check below
                    // rejects the pair.
                    defaultWidth = -1;
                    defaultHeight = -1;
                }
                if (defaultWidth <= 0 || defaultHeight <= 0) {
                    log(getResString("DashDefaultSizeInvalidArg"));
                    usage(false);
                    return false;
                }
            }
            else if (s.equalsIgnoreCase("-exactFit")) {
                // s is already lowercased, so the equalsIgnoreCase match is what lets mixed-case
                // flag names such as -exactFit be accepted.
                exactFit = true;
            }
            else if (s.equalsIgnoreCase("-pngBitDepth")) {
                int bitDepth;

                if (i + 1 >= args.length) {
                    log(getResString("DashBitDepthRequiresArg"));
                    usage(false);
                    return false;
                }
                try {
                    bitDepth = -1;
                    // Bit counts are mapped to codes: 8 gives 0, 24 gives 1 and 32 gives 2. For
                    // example, -pngBitDepth 24 stores 1. Any other number leaves -1 and is
                    // rejected.
                    switch (Integer.valueOf(args[++i]).intValue()) {
                      case  8:  bitDepth = 0; break;
                      case 24:  bitDepth = 1; break;
                      case 32:  bitDepth = 2; break;
                    }
                } catch (NumberFormatException nfe) {
                    bitDepth = -1;
                }
                if (bitDepth < 0 || bitDepth > 2) {
                    log(getResString("DashBitDepthInvalidArg"));
                    usage(false);
                    return false;
                }
                defaultBitDepth = bitDepth;
            }
            else if (s.equalsIgnoreCase("-bgColor")) {
                if (i + 1 >= args.length) {
                    log(getResString("DashBGColorRequiresArg"));
                    usage(false);
                    return false;
                }
                // The background colour is stored exactly as given. Its format is not checked
                // here.
                bgColor = args[++i];
            }
            else {
                // Any argument that is neither a known flag nor a .swf/.swt file stops parsing
                // with false.
                log(getResString("InvalidFlag") + args[i]);
                return false;
            }
        }

        // An input template is required no matter which outputs were requested.
        if (inputPath == null) {
            log(getResString("InputFileError"));
            return false;
        }

        //--- now do some additional checking
        if (flashPath == null 
            && gifPath == null 
            && serverMapPath == null 
            && clientMapPath == null 
            && projectorWPath == null 
            && projectorMPPCPath == null
            && jpegPath == null
            && QTMPath == null
            && pngPath == null
            && txtPath == null) {
            // At least one output must be requested. Paths set inside -c count toward this.
            // -embed, -d or -defaultsize alone do not.
            log(getResString("NothingToDo"));
            return false;
        }

        return true;
    }

    //------------------------------
    // main()
    //------------------------------
    public static void main(String[] args) {
        FlashGeneratorPreview fg = new FlashGeneratorPreview();
        // Preview mode is set before init and before parsing, so both see it.
        fg.isPreviewMode = true;
        fg.init();

        try {
            // processTemplate runs only when processArgs returns true. Parse errors have already
            // been logged by then.
            if (fg.processArgs(args)) {
                fg.processTemplate();
            }
        } catch (Exception e) {
            // Stack traces go to the log file when one was opened, and otherwise to standard
            // error.
            if (fg.logWriter == null) {
                e.printStackTrace();
            } else {
                e.printStackTrace(fg.logWriter);
            }
        } catch (Error err) {
            if (fg.logWriter == null) {
                err.printStackTrace();
            } else {
                err.printStackTrace(fg.logWriter);
            }
        }
        
        try{
            // finalize is called directly for cleanup. Anything it throws is ignored.
            fg.finalize();
        }catch(Throwable t){            
        }
        fg = null;
    }

    //------------------------------
    // usage()
    //------------------------------
    protected void usage(boolean showFlags, String s) {
        // The String argument is not used. With showFlags false nothing is printed at all.
        if (showFlags) {
            // A missing serial, or a limited one, prints the DevBuild label. Only a present serial
            // whose getLimited() is false prints Build.
            if (serial != null) {
                if (serial.getLimited() == false)
                    log(getResString("Title") + " " 
                        + getResString("Version") + " " 
                        + getResString("Build") + " - " 
                        + getResString("BuildDate"));
                else
                    log(getResString("Title") + " " 
                        + getResString("Version") + " " 
                        + getResString("DevBuild") + " - " 
                        + getResString("BuildDate"));
            } else {
                log(getResString("Title") + " " 
                    + getResString("Version") + " " 
                    + getResString("DevBuild") + " - " 
                    + getResString("BuildDate"));
            }
            log(getResString("Copyright"));
        }
    }
}
