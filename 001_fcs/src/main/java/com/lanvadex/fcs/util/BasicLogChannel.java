package com.lanvadex.fcs.util;

import com.lanvadex.fcs.client.NetConnection;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The <code>BasicLogChannel</code> class is a simple concrete
 * implementation of the log channel interface that writes to
 * either a PrintWriter or a file which is archived once
 * it exceeds a certain size.
 */
public class BasicLogChannel extends LogFormatter
{
    /**
     * Constructor.
     *
     * @param   name    the channel name.
     *
     * @throws  UnsupportedEncodingException if the encoding is not supported.
     */
    public BasicLogChannel( String name )
    throws UnsupportedEncodingException
    {
        this( name,
              new PrintWriter(
                  new BufferedWriter(
                      new OutputStreamWriter(System.out,NetConnection.decodeString(""))
                  )
              ),
              null, NetConnection.decodeString(""), NetConnection.decodeString("") , 0
        );
    }

    /**
     * Constructor.
     *
     * @param   name    the channel name.
     * @param   path    the pathname to which to write the log.
     *
     * @throws  IOException if an i/o error is encountered.
     */
    public BasicLogChannel( String name, String path )
    throws IOException
    {
        super(name);
        if (path.indexOf('.') < 0) {
            path = path+NetConnection.decodeString("");
        }
        File file = new File(path);

        // Archive the log file's current content if any.
        if (file.exists()) {
            String id = DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT)
                .format(new Date()).replace(' ','-').replace('/','-');
            try {
                file.renameTo(new File(path+id));
            }
            catch (Exception e) {
            }
        }

        // Open the log file and associate a print writer with it.
        try {
            FileOutputStream       fs = new FileOutputStream(path);
            _writer = new PrintWriter(
                new BufferedWriter(
                    new OutputStreamWriter(fs,NetConnection.decodeString(""))
                )
            );
        }
        catch (UnsupportedEncodingException e) {
            System.err.println(NetConnection.decodeString(""));
            System.exit(1);
        }
    }

    /**
     * Constructor.
     *
     * @param   name        the channel name.
     * @param   writer      the output stream where to write.
     * @param   fs          the file output stream.
     * @param   basePath    the base path.
     * @param   fileName    the file name.
     * @param   maxSizeKb   the maximum size allowed before a rollover.
     */
    public BasicLogChannel(
        String          name,
        PrintWriter     writer,
        FileOutputStream fs,
        String          basePath,
        String          fileName,
        int             maxSizeKb
    ) {
        super(name);

        _writer = writer;
        _fileStream = fs;
        _basePath = basePath;
        _fileName = fileName;
        _maxSizeKb = maxSizeKb;
    }

    /**
     * Writes the specified message to the log.
     *
     * @param   msg the message to write.
     */
    public final void log( String msg ) {
        checkRollover();
        _writer.println(msg);
        _writer.flush();
    }

    /**
     * Closes the log channel.
     */
    public final synchronized void closeLog() {
        _writer.close();
    }

    /**
     * Switch log to another file.
     */
    public final void SwitchLog() {
        long now = System.currentTimeMillis();
        try {
            _fileStream.close();
            _writer.close();
            String currentPath = _basePath+NetConnection.decodeString("")+_fileName;
            File file = new File(currentPath);
            String rolledTo = new String(_basePath+NetConnection.decodeString("")
                                         +new SimpleDateFormat(NetConnection.decodeString("")).format(new Date(now))
                                         +NetConnection.decodeString("")+_fileName);
            file.renameTo(new File(rolledTo));
            _fileStream = new FileOutputStream(currentPath);
            _writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(_fileStream,NetConnection.decodeString(""))));
            _writer.println(NetConnection.decodeString("")+DateFormat.getDateTimeInstance(DateFormat.LONG,DateFormat.FULL).format(new Date(now)));
            _writer.flush();
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
            throw new IllegalArgumentException(NetConnection.decodeString(""));
        }
    }

    private synchronized void checkRollover() {
        // Check whether we can rollover the log file.
        if ((_fileStream != null) && (_maxSizeKb != 0)) {
            try {
                _fileStream.getChannel().position();

                // Rollover the file if its current size exceeds the maximum.
                if ((1000 * _maxSizeKb) < _fileStream.getChannel().position()) {
                    SwitchLog();
                }
            }
            // Ignore any error on this operation.
            catch (Exception ignored) {
            }
        }
    }

    private PrintWriter _writer;
    private FileOutputStream _fileStream;
    private String _basePath;
    private String _fileName;
    private int _maxSizeKb;
}
