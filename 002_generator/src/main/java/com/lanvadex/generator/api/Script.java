package com.lanvadex.generator.api;

import com.lanvadex.generator.api.peer.BufferPeer;
import com.lanvadex.generator.api.peer.ScriptPeer;
import com.lanvadex.generator.platform.Mac;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

////////////////////////////////////////////////////////////////////////////
//  General description of the class
////////////////////////////////////////////////////////////////////////////

/**
	The <code>Script</code> class delivers information about the script for 
	indication or processing to insert macromedia type objects into 
	the current scope so they can be referenced by later actions, referencing
	buffers, writing buffers, adding MP3 files 
*/

public class Script extends GenObject {

////////////////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////////////////

	/**
		* Creates a script object for use in creating new scripts
	*/
	public Script () {
		// A zero peer means the native side could not create the script; every method below treats
		// zero as "no native object".
		peer = ScriptPeer.New();
		if (peer==0)
			throw new GeneratorApiRuntimeException("unable to create peer");
	}

	/**
		* Creates a <code>Script</code> object for an already existing <em>Macromedia Format </em> script.
		*
		* @param _peer A peer of an existing <em>Macromedia Format </em> script.
		*
	*/
	protected Script (int _peer) { 
		// Wraps a peer handed back by native calls; this object then releases it in release or
		// finalize.
		peer = _peer;
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
	}

	/**
	 * Releases the native script if release was not called first; zeroing the peer keeps a second
	 * release from running.
	 */
	protected void finalize() throws Throwable  {
		if (peer != 0)
			ScriptPeer.Release(peer);
		peer = 0;
	}

	/**
	  * Releases the current peer for this Script Object
	*/
	public void release() {
		if (peer != 0)
			ScriptPeer.Release(peer);
		peer = 0;
	}

////////////////////////////////////////////////////////////////////////////
// Public Methods
////////////////////////////////////////////////////////////////////////////

	/**
		* Sets the serial number that specifies whether <em>Generator </em> SDK can be used with the product of the script.
		*
		* @param serial The serial number, if one is required. Set to <code>null</code> if no serial number is required.
	*/
	public void setSerial (Serial serial) {
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");

		// A null serial is passed to the peer as zero, meaning no serial.
		int serial_peer = (serial != null) ? serial.peer : 0;
		ScriptPeer.SetSerial(peer, serial_peer);
	}

	/**
		* Reads the data from a <code>file</code>.
		*
		* @param file_name The <em>Macromedia Flash</em> movie file name.
		* @param delay_load If <code>false</code>, reads the entire file. If <code>true</code>, the actions are read as needed.
		*
		* @see #setBuffer
	*/
	public void setFile (String file_name, boolean delay_load) throws GeneratorApiException {
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
		if (file_name == null)
			throw new GeneratorApiException("null string");
				
		// On the Mac platform the path is rewritten before being passed on; elsewhere getMac
		// returns null and the name is used unchanged.
		Mac mac = Mac.getMac();
		if (mac != null)
			file_name = mac.makeSystemPretty(file_name);
			
		if (ScriptPeer.SetFile(peer, file_name, delay_load) == 0)
			throw new GeneratorApiException("error setting file");
	}

	/**
		* Reads the data from a <code>buffer</code>.
		*
		* @param buffer The Buffer object to read from.
		*
		* @see #setFile
	*/
	public void setBuffer (Buffer buffer) throws GeneratorApiException {
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
			
		// buffer must not be null; its peer is read directly.
		if (ScriptPeer.SetBuffer(peer, buffer.peer) == 0)
			throw new GeneratorApiException("error setting buffer");
	}

	/**
		* Inserts a macromedia type action at a specified location in a script.
		*
		* @param action  The action to insert.
		* @param at The index where the command will be inserted.
	*/
	public void insertAction (Action action, int at) throws GeneratorApiException {
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");

		if (ScriptPeer.InsertAction(peer, action.peer, at) == 0)
			throw new GeneratorApiException("error inserting action");
	}

	/**
		* Inserts a macromedia type object into the current scope.
		* @param action Object to insert.
		* @param source Optional source object; <code>null</code> for none.
		* @param name Optional name; <code>null</code> is treated as empty.
	*/
	public void insertObject (GenObject action, int x, int y, Matrix matrix, int z, Matrix color, GenObject source, String name) throws GeneratorApiException {
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");

		int source_peer = 0;
		// A null name reaches the native call as an empty string, and a null source as peer zero;
		// matrix and color must be non-null.
		String name1 = "";
		if (source != null)
		{
			source_peer = source.peer;
		}
		if (name != null)
		{
			name1 = name;
		}
		if (ScriptPeer.InsertObject(peer, action.peer, x, y, matrix.peer, z,color.peer,source_peer,name1) == 0)
			throw new GeneratorApiException("error inserting object");
	}
	


	/**
		* Inserts a script into the currect scope.
		*
		* @param script  The script to insert.
		* @param x  The x coordinate in <em>Flash</em> screen coordinates.
		* @param y  The y coordinate in <em>Flash</em> screen coordinates.
		* @param matrix_f8style  The x,y-placement matrix.
		* @param color The following members are used: <code>matrixRedGreenBlue</code>, <code>matrixAlpha</code>, <code>matrixOffsetRedGreenBlue</code>, and <code>matrixOffsetAlpha</code>.
	*/
	public void insertScript (Script script, int x, int y, Matrix matrix_f8style, int z, Matrix color ) throws GeneratorApiException {
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");

		if (ScriptPeer.InsertScript(peer, script.peer, x, y, matrix_f8style.peer, z,color.peer) == 0)
			throw new GeneratorApiException("error inserting script");
	}

	/**
		* Inserts a <code>button</code> into the current scope.
		*
		* @param button  The <em>Button</em> object to insert.
		* @param x  The x coordinate in <em>Flash</em> screen coordinates.
		* @param y  The y coordinate in <em>Flash</em> screen coordinates.
		* @param matrix_f8style The x,y-placement matrix.
		* @param color  The following members are used: <code>matrixRedGreenBlue</code>, <code>matrixAlpha</code>, <code>matrixOffsetRedGreenBlue</code>, and <code>matrixOffsetAlpha</code>.
	*/
	public void insertButton (Button button, int x, int y, Matrix matrix_f8style, int z, Matrix color ) throws GeneratorApiException {
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");

		if (ScriptPeer.InsertButton(peer, button.peer, x, y, matrix_f8style.peer, z,color.peer) == 0)
			throw new GeneratorApiException("error inserting button");
	}

	/**
		* Inserts a <code>shape</code> object into the current scope.
		*
		* @param shape  The <em>Shape</em> object to insert.
		* @param x  The x coordinate in <em>Flash</em> screen coordinates.
		* @param y  The y coordinate in <em>Flash</em> screen coordinates.
		* @param matrix_f8style  The x,y-placement matrix.
		* @param color   The following members are used: <code>matrixRedGreenBlue</code>, <code>matrixAlpha</code>, <code>matrixOffsetRedGreenBlue</code>, and <code>matrixOffsetAlpha</code>.
	*/
	public void insertShape (Shape shape, int x, int y, Matrix matrix_f8style, int z, Matrix color ) throws GeneratorApiException {
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");

		if (ScriptPeer.InsertShape(peer, shape.peer, x, y, matrix_f8style.peer, z,color.peer) == 0)
			throw new GeneratorApiException("error inserting shape");
	}

	/**
		* Inserts a <code>text</code> object into a current scope.
		*
		* @param text  The <em>Text</em> object.
		* @param x   The x coordinate in <em>Flash</em> screen coordinates.
		* @param y  The y coordinate in <em>Flash</em> screen coordinates.
		* @param matrix_f8style   The x,y-placement matrix.
		* @param color The following members are used: <code>matrixRedGreenBlue</code>, <code>matrixAlpha</code>, <code>matrixOffsetRedGreenBlue</code>, and <code>matrixOffsetAlpha</code>.
	*/
	public void insertText (Text text, int x, int y, Matrix matrix_f8style, int z, Matrix color ) throws GeneratorApiException {
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");

		if (ScriptPeer.InsertText(peer, text.peer, x, y, matrix_f8style.peer, z,color.peer) == 0)
			throw new GeneratorApiException("error inserting text");
	}

	/**
		* Inserts a <code>bitmap</code> into the current scope.
		*
		* @param bitmap  The <em>Bitmap</em> object to insert.
		* @param x  The x coordinate in <em>Flash</em> screen coordinates.
		* @param y  The y coordinate in <em>Flash</em> screen coordinates.
		* @param matrix_f8style  The x,y-placement matrix.
		* @param color  The following members are used: <code>matrixRedGreenBlue</code>, <code>matrixAlpha</code>, <code>matrixOffsetRedGreenBlue</code>, and <code>matrixOffsetAlpha</code>.
	*/
	public void insertBitmap (Bitmap bitmap, int x, int y, Matrix matrix_f8style, int z, Matrix color ) throws GeneratorApiException {
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");

		if (ScriptPeer.InsertBitmap(peer, bitmap.peer, x, y, matrix_f8style.peer, z, color.peer) == 0)
			throw new GeneratorApiException("error inserting bitmap");
	}

	/**
		* Converts a sound from MP3 format to another sound format.
		*
		*/
	public void MP3convert (Buffer buffer, Buffer new_buffer, int samplesPerSec,	
												int bitsPerSample, int numChannels, int quality, int outputType) 
												throws GeneratorApiException {
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");

		if (ScriptPeer.MP3convert(peer, buffer.peer, new_buffer.peer, samplesPerSec,
		                          bitsPerSample, numChannels, quality, outputType) == 0)
			throw new GeneratorApiException("error inserting MP3 sound file");
	}
	/**
		* Inserts an animated bitmap into the current scope.
		* @param bitmap The file name of the animated bitmap to insert.
		* @param x  The x coordinate in <em>Flash</em> screen coordinates.
		* @param y The y coordinate in <em>Flash</em> screen coordinates.
		* @param matrix_f8style   The x,y-placement matrix.
		* @param color The following members are used: <code>matrixRedGreenBlue</code>, <code>matrixAlpha</code>, <code>matrixOffsetRedGreenBlue</code>, and <code>matrixOffsetAlpha</code>.
	*/
	public void insertAnimatedBitmap (String bitmap, int x, int y, Matrix matrix_f8style,
					  int z,Matrix color,boolean repeat,
					  int frameDelay, int start, int end) throws GeneratorApiException {
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
			
		if (bitmap == null)
			throw new GeneratorApiException("null string");

		// Both branches make the same native call; only the Mac branch rewrites the file name
		// first.
		int ok = 0;
		Mac mac = Mac.getMac();
		if (mac != null) {
			bitmap = mac.makeSystemPretty(bitmap);
			ok = ScriptPeer.InsertAnimatedBitmap(peer, bitmap, x, y, matrix_f8style.peer, z, color.peer, repeat,
                                                                                                frameDelay, start, end);
		} else {
			ok = ScriptPeer.InsertAnimatedBitmap(peer, bitmap, x, y, matrix_f8style.peer, z, color.peer, repeat,
                                                                                                frameDelay, start, end);
		}
		if (ok == 0)
			throw new GeneratorApiException("error inserting bitmap");
	}

	/**
		* Inserts an animated bitmap from a buffer into the current scope.
		*
		* @param bitmap The buffer holding the animated bitmap to insert.
		* @param x  The x coordinate in <em>Flash</em> screen coordinates.
		* @param y The y coordinate in <em>Flash</em> screen coordinates.
		* @param matrix_f8style   The x,y-placement matrix.
		* @param color The following members are used: <code>matrixRedGreenBlue</code>, <code>matrixAlpha</code>, <code>matrixOffsetRedGreenBlue</code>, and <code>matrixOffsetAlpha</code>.
	*/
	public void insertAnimatedBitmapBuffer (Buffer bitmap, int x, int y, Matrix matrix_f8style, 
                                                int z,Matrix color,boolean repeat,
					  int frameDelay, int start, int end) throws GeneratorApiException {
       		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
		int ok = ScriptPeer.InsertAnimatedBitmapBuffer(peer, bitmap.peer, x, y, matrix_f8style.peer, z,color.peer,repeat,
			                                        frameDelay, start, end);
		if (ok == 0)
			throw new GeneratorApiException("error inserting bitmap");
	}
	
	/**
		* Inserts a solid background rectangle on the current scope.
		*
		* @param color  A <code>long</code> integer that specifies <em>R/G/B </em> color values.
	*/
	public void insertBackgroundRgb (int color) {
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
		// Unlike most inserts, failure here throws the unchecked runtime exception.
		if (ScriptPeer.InsertBackgroundRgb(peer, color) == 0)
			throw new GeneratorApiRuntimeException("error inserting background rgb color");
		return;
	}

	/**
		* Inserts a solid background rectangle on the current scope.
		*
		* @param c  A <code>Color</code> object that specifies color values.
	*/
	public void insertBackgroundColor (Color c) {
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
		if (ScriptPeer.InsertBackgroundColor(peer, c.peer) == 0)
			throw new GeneratorApiRuntimeException("error inserting background color");
	}


	/**
		* Inserts blank frames into the current scope.
		*
		* @param length  The number of frames.
		* @param at  Specifies where, in the current scope, to insert the blank frames.
	*/
	public void insertFrames (int length, int at) throws GeneratorApiException {
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
			
		if (ScriptPeer.InsertFrames(peer, length, at) == 0)
			throw new GeneratorApiException("error inserting frames");
	}

	/**
		* Inserts a sound into the current scope.
		*
		* @param sound  The <em>Sound</em> object to insert.
		* @param at    The frame position in the current scope in which to add the sound.
		* @param channel  The channel number in which to add the sound.
	*/
	public void insertSound (Sound sound, int at, int channel) throws GeneratorApiException {
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
			
		if (ScriptPeer.InsertSound(peer, sound.peer, at, channel) == 0)
			throw new GeneratorApiException("error inserting sound");
	}

	/**
		* 
		* Copies a portion of a <em>Macromedia Format</em> script and inserts the portion into the current scope.
		*
		* @param script  The input script Script object.
		* @param copy_layer_range	 The range, in layer positions, from which the scope layers are to be included in the new script.
		* @param copy_frame_length    The copy range, measured in frames, with the number of frames to copy.
		* @param insert_layer_position  The layer position at which the output scope begins.
		* @param insert_at_current_frame  Nonzero if the input script is to be appended into the current scope. Zero if the frame of the copied data is to begin at a particular frame.
		* @param color  The matrix applied to the merged script.
	*/
	public void mergeScript (Script script, int copy_layer_range, int copy_frame_length,
		int insert_layer_position, int insert_at_current_frame, Matrix color) throws GeneratorApiException {
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
			
		if (ScriptPeer.MergeScript(peer, script.peer, copy_layer_range,
				copy_frame_length, insert_layer_position, insert_at_current_frame, color.peer) == 0)
			throw new GeneratorApiException("error merging script");
	}

	/**
		* Appends a copy of an input <em>Macromedia Format</em> script to the end of the current scope.
		*
		* @param script The input script Script object.
	*/
	public void appendScript (Script script) throws GeneratorApiException {
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
			
		if (ScriptPeer.AppendScript(peer, script.peer) == 0)
			throw new GeneratorApiException("error appending script");
	}

	/**
		* Returns a buffer containing current scope as a <em>Macromedia Format</em> script file.
		*
		* @throws  GeneratorApiRuntimeException If it is unable to write the script to the buffer.
		*
		* @return The buffer with all data inside it.
	*/
	public Buffer writeBuffer () throws GeneratorApiException {
		// The native call fills slot 0 with a new buffer peer, which the returned Buffer then
		// owns.
		int [] buffer_peer = {0};
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
		
		if (ScriptPeer.Write(peer, buffer_peer) == 0)
			throw new GeneratorApiRuntimeException("unable to write to buffer");
		// A zero result throws the runtime exception even though the method declares the checked
		// one.
		return new Buffer(buffer_peer[0]);
	}


	/**
		* Writes the data from the current scope to a file.
		*
		* @param file_name  	The <em>Macromedia Flash</em> movie file name.
		*
		* @throws  GeneratorApiException If unable to write the current scope to the file.
	*/
	public void writeFile(String file_name) throws GeneratorApiException {
		int [] count = {0};
		int [] buffer_peer = {0};

		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
		if (file_name == null)
			throw new GeneratorApiException("null string");

				
		if (ScriptPeer.Write(peer, buffer_peer) == 0)
			throw new GeneratorApiException("unable to write " + file_name);
		
		// The written buffer may hold several chunks; count receives how many, and each chunk is
		// copied out in index order so the file bytes match the native order.
		BufferPeer.GetBufferCount(buffer_peer[0], count);
		// With zero chunks no file is created or truncated at all, but the native buffer is still
		// released below.
		if (count[0] > 0) {
			try {
				File f = new File(file_name);
				// Opening the stream truncates any existing file of that name, so a write failing
				// partway leaves a partial file behind.
				FileOutputStream fos = new FileOutputStream(f);

            for (int i = 0; i < count[0]; i++) {
                int [] size = {0};
                // Each chunk's size is asked for separately, so the Java array is allocated to
                // exactly that many bytes before GetBuffer fills it.
                BufferPeer.GetBufferSize(buffer_peer[0], i, size);
                byte bytes[] = new byte[size[0]];
                BufferPeer.GetBuffer(buffer_peer[0], i, bytes);
                fos.write(bytes);
            }
				// The stream is closed only on success; when write throws, the IOException path
				// releases the buffer but leaves fos open.
				fos.close();
			} catch (IOException e) {
				// The native buffer must be released on the error path too, because the throw
				// skips the release at the end of the method.
				BufferPeer.Release(buffer_peer[0]);
				throw new GeneratorApiException("unable to write " + file_name);
			}
		}
		// Reached on success and when count is zero; each path releases the buffer exactly once.
		BufferPeer.Release(buffer_peer[0]);
	}

	/**
		* Writes the data from the current scope to an output stream.
		*
		* @param output_stream   a write-only connection to an output stream, set with the <code>OutputStream</code> method.
		*
		* @throws  GeneratorApiException If unable to write the current scope to the stream.
	*/
	public void writeStream(OutputStream output_stream) throws GeneratorApiException {
		int [] count = {0};
		int [] buffer_peer = {0};

		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");

				
		// Unlike writeFile, a zero result here reports a generic stream message, and the caller's
		// stream is neither flushed nor closed by this method.
		if (ScriptPeer.Write(peer, buffer_peer) == 0)
			throw new GeneratorApiException("unable to write to stream");
		
		BufferPeer.GetBufferCount(buffer_peer[0], count);
		if (count[0] > 0) {
			try {
            // Chunks are written to the caller's stream in index order; the stream remains owned
            // by the caller and stays open afterwards.
            for (int i = 0; i < count[0]; i++) {
                int [] size = {0};
                BufferPeer.GetBufferSize(buffer_peer[0], i, size);
                byte bytes[] = new byte[size[0]];
                BufferPeer.GetBuffer(buffer_peer[0], i, bytes);
                output_stream.write(bytes);
            }
			} catch (IOException e) {
				// Released here because the throw skips the release after the block.
				BufferPeer.Release(buffer_peer[0]);
				throw new GeneratorApiException("unable to write to stream");
			}
		}
		BufferPeer.Release(buffer_peer[0]);
	}

	/**
		* Sets the width of the bounding box for the script.
		*
		* @param width The width of the bounding box (in pixels).
	*/
	public void setWidth (int width) {
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
			
		// Pixels are stored times 20, so setWidth(550) passes 11000 to the peer. The int multiply
		// overflows for widths above Integer.MAX_VALUE / 20.
		if (ScriptPeer.SetWidth(peer, width * 20) == 0)
			throw new GeneratorApiRuntimeException("error setting width");
	}

	/**
		* Returns the width of the bounding box for the script.
		*
		* @return The width of the bounding box.
	*/
	public int getWidth () {
		int [] return_value = {0};
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
		if (ScriptPeer.GetWidth(peer, return_value) == 0)
			throw new GeneratorApiRuntimeException("error getting width");
		// The value comes back from the peer unscaled, so it is not divided by 20 to undo
		// setWidth.
		return return_value[0];
	}

	/**
		* Sets the height of the bounding box for the current script.
		*
		* @param height The height of the bounding box (in pixels).
	*/
	public void setHeight (int height) {
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
			
		// Height is scaled by 20 like width: setHeight(400) passes 8000.
		if (ScriptPeer.SetHeight(peer, height * 20) == 0)
			throw new GeneratorApiRuntimeException("error setting height");
	}

	/**
		* Returns the height of the bounding box for the script.
		*
		* @return The height of the bounding box.
	*/
	public int getHeight () {
		int [] return_value = {0};
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
		if (ScriptPeer.GetHeight(peer, return_value) == 0)
			throw new GeneratorApiRuntimeException("error getting height");
		// Returned without dividing by 20, unlike the scaling in setHeight.
		return return_value[0];
	}

	/**
		* Returns a <code>Rect.</code> object that contains the on-Stage coordinates of the bounding box for the script.
		*
		* @return A <code>Rect.</code> object that contains the bounding box coordinates, or <code>null</code> if unavailable.
	*/
	public Rect getBounds () {
		Rect return_rect = null;

		int [] rect_peer = {0};
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
		
		// A zero result yields null instead of an exception.
		if (ScriptPeer.GetBounds(peer, rect_peer) != 0)
			return_rect = new Rect(rect_peer[0]);
		return return_rect;
	}

	/**
		* Sets the frame rate of the script.
		*
		* @param frame_rate The new frame rate value for the script, in frames per second (fps).
	*/
	public void setFrameRate (float frame_rate) {
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
		
		if (ScriptPeer.SetFrameRate(peer, frame_rate) == 0)
			throw new GeneratorApiRuntimeException("error setting frame rate");
	}

	/**
		* Gets the current frame rate of the current script.
		*
		* @return The frame rate of the current <em>Macromedia Format</em> script.
	*/
	public float getFrameRate () {
		float [] frame_rate = {0};
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
		if (ScriptPeer.GetFrameRate(peer, frame_rate) == 0)
			throw new GeneratorApiRuntimeException("error getting frame rate");
		return frame_rate[0];
	}

	//*****
	//*****Command Scope
	//*****

	/**
		* Gets the number of commands inside a Script object.  
		*
		* @return The number of commands.
	*/
	public int getCommandCount () {
		int [] command_count = {0};
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
		if (ScriptPeer.GetCommandCount(peer, command_count) == 0)
			throw new GeneratorApiRuntimeException("error getting command count");
		return command_count[0];
	}

	/**
		* Returns the command string (a parameterized tag statement) of a specified command.
		*
		* @param index The index of the command in the current scope for which the string is returned.
		*
		* @return The command string.
	*/
	public String getCommandString (int index) {
		String [] return_string = new String[1];
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
		// A zero result from the peer gives null instead of throwing.
		if (ScriptPeer.GetCommandString(peer, index, return_string) == 0)
			return null;
		return return_string[0];
	}

	/**
		* Returns the starting frame index number at which the specified command appears.
		*
		* @param index The index number of the command that is returned.
		*
		* @return The first frame on which the command resides.
	*/
	public int getCommandFrameIndex (int index) {
		int [] frame_index = {0};
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
		if (ScriptPeer.GetCommandFrameIndex(peer, index, frame_index) == 0)
			throw new GeneratorApiRuntimeException("error getting command frame index");
		return frame_index[0];
	}
	

	/**
		* Returns the number of frames that the specified command occupies.
		*
		* @param index The index number of the command for which the number of frames it occupies will be returned.
		*
		* @return The number of frames that the specified command appears.
	*/
	public int getCommandFrameCount (int index) {
		int [] frame_count = {0};
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
		if (ScriptPeer.GetCommandFrameCount(peer, index, frame_count) == 0)
			throw new GeneratorApiRuntimeException("error getting command frame count");
		return frame_count[0];
	}


	
	/**
		* Returns the chosen layer value of the specified command.
		*
		* @param index The index number of the command for which the layer value is returned.
		*
		* @return The layer number that the command occupies.
	*/
	public int getCommandLayer (int index) {
		int layer[] = {0};
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
		if (ScriptPeer.GetCommandLayer(peer, index, layer) == 0)
			throw new GeneratorApiRuntimeException("error getting command layer");
		return layer[0];
	}

	
	/**
		* Sets a new Script as the script used by the specified command.
		*
		* @param index The index of the command.
		* @param script The new command script to set.
	*/
	public void setCommandScript (int index, Script script) throws GeneratorApiException {
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
			
		// A null script is passed as peer zero.
		int local_peer = (script != null) ? script.peer : 0;
		if (ScriptPeer.SetCommandScript(peer, index, local_peer) == 0)
			throw new GeneratorApiException("error setting command script");
	}

	/**
		* Returns a Script object that contains the script associated with the specified command.
		*
		* @param index The index number of the command.
		*
		* @return A <em>Macromedia Format</em> script Script object.
	*/
	public Script getCommandScript (int index) {
		int [] local_peer = {0};
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
		// Returns null both when the call fails and when it succeeds with no script attached.
		if (ScriptPeer.GetCommandScript(peer, index, local_peer) == 0)
			return null;
       		if (local_peer[0] == 0)
                	return null;
                return new Script(local_peer[0]);
	}

	/**
		* Attach the specified Mask object to the specified command.
		*
		* @param index the index number of command for which the mask will be set.
		* @param mask the Mask object to set.
		*
	*/
	public void setCommandMask (int index, GenObject mask) throws GeneratorApiException {
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
		if (ScriptPeer.SetCommandMask(peer, index, mask.peer) == 0)
			throw new GeneratorApiException("error setting command mask");
	}
	

	/**
		* Sets the label property of the specified command object.
		*
		* @param index The index of the command for which the label value will be set.
		* @param label The label value associated with the command object.
		*
	*/
	public void setCommandLabel (int index, String label) throws GeneratorApiException {
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
		// A null label is sent as an empty string.
		String label_string = (label != null) ? label : "";
		if (ScriptPeer.SetCommandLabel(peer, index, label_string) == 0)
			throw new GeneratorApiException("error setting command label");
	}
	
	/**
		* Returns a Rect object that defines the location of the input command on the stage.
		*
		* @param index The index number of the command.
		*
		* @return A Rect object that defines stage bounds.
	*/
	public Rect getCommandRect (int index) throws GeneratorApiException {
		int [] local_peer = {0};
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
		// Null on failure or when no rect peer comes back.
		if (ScriptPeer.GetCommandRect(peer, index, local_peer) == 0)
			return null;
       		if (local_peer[0] == 0)
                	return null;
                return new Rect(local_peer[0]);
	}
	
	/**
		* Tints the specified command toward a color by the given blend amount.
		*
		*/
	public void setCommandTint (int index, int color, float blendx) {
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
			
		if (ScriptPeer.SetCommandTint(peer, index, color, blendx) == 0)
			throw new GeneratorApiRuntimeException("error setting tint");
	}

	public void setCommandBrightness (int index, float brightness) {
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
			
		if (ScriptPeer.SetCommandBrightness(peer, index, brightness) == 0)
			throw new GeneratorApiRuntimeException("error setting brightness");
	}

    public void setCommandTransparency (int index, float transparency) {
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
			
		if (ScriptPeer.SetCommandTransparency(peer, index, transparency) == 0)
			throw new GeneratorApiRuntimeException("error setting transparency");
	} 

	public void setCommandColor (int index, float matrixScaleRed,
                                int matrixOffsetRed, float matrixScaleGreen,
                                int matrixOffsetGreen, float matrixScaleBlue,
                                int matrixOffsetBlue, float matrixScaleAlpha,
                                int matrixOffsetAlpha) {
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
			
		if (ScriptPeer.SetCommandColor(peer, index, matrixScaleRed, matrixOffsetRed,
                                    matrixScaleGreen, matrixOffsetGreen, 
                                    matrixScaleBlue, matrixOffsetBlue,
                                    matrixScaleAlpha, matrixOffsetAlpha) == 0)
			throw new GeneratorApiRuntimeException("error setting custom color");
	}
		/**
		* Sets the matrix associated with the specified command.
		* @param index The index of the command for which the matrix will be set.
		* @param matrix_f8style The Matrix object used to define the dimensions, scaling, and rotation of the command object.
		*
	*/
	public void setCommandMatrix (int index, Matrix matrix_f8style) {
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");

		if (ScriptPeer.SetCommandMatrix(peer, index, matrix_f8style.peer) == 0)
			throw new GeneratorApiRuntimeException("error setting matrix");
	}

	/**
		* Returns the Matrix object associated with the input command.
		*
		* @param index The index of the command for which the matrix will be returned.
		*
		* @return A Matrix object for the command.
	*/
	public Matrix getCommandMatrix (int index) throws GeneratorApiException {
		int [] local_peer = {0};
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
		// Null on failure or when the matrix peer is zero.
		if (ScriptPeer.GetCommandMatrix(peer, index, local_peer) == 0)
			return null;
       		if (local_peer[0] == 0)
                	return null;
                return new Matrix(local_peer[0]);
	}

	//*****
	//*****Externals
	//*****

	/**
		* Attaches external media (font resources) to the current scope.
		*
		* @param new_peer A peer of external media.
		*
	*/
	public void addExternalMedia (Script new_peer) throws GeneratorApiException {
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
			
		if (ScriptPeer.AddExternalMedia(peer, new_peer.peer) == 0)
			throw new GeneratorApiException("error adding external media");
	}

////////////////////////////////////////////////////////////////////////////
// External Font Methods
////////////////////////////////////////////////////////////////////////////

	public void newExternalFont(Font font) {
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");

		if (ScriptPeer.NewExternalFont(peer, font.peer) == 0)
			throw new GeneratorApiRuntimeException("error applying the context");
	}
	
	public int getExternalFontCount() {
		int [] count = {0};

		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");

		if (ScriptPeer.GetExternalFontCount(peer, count) == 0)
			throw new GeneratorApiRuntimeException("error getting external font count");
		return count[0];
	}

	public String getExternalFontFile(int index) {
		String [] file_name = new String[1];

		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");

		if (ScriptPeer.GetExternalFontFile(peer, index, file_name) == 0)
			return null;
		return file_name[0];
	}

	public void loadExternalFontFile(int index, String file_name, boolean delay_load)
	throws GeneratorApiException {
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
			
		Mac mac = Mac.getMac();
		// file_name is not null-checked here, unlike setFile.
		if (mac != null)
			file_name = mac.makeSystemPretty(file_name);
			
		if (ScriptPeer.LoadExternalFontFile(peer, index, file_name, delay_load) == 0)
			throw new GeneratorApiException("error loading external font file");
	}
	
	public void loadExternalFontBuffer(int index, Buffer buffer)
	throws GeneratorApiException {
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");

		if (ScriptPeer.LoadExternalFontBuffer(peer, index, buffer.peer) == 0)
			throw new GeneratorApiException("error loading external font file");
	}
	

	/**
		* 
		* Returns the last frame index in the current scope.
		* 
		* @return The index of the last frame.
	*/
	public int getLastFrame() {
		int [] last_frame = {0};
		if (peer == 0)
			throw new GeneratorApiRuntimeException("invalid peer");

		if (ScriptPeer.GetLastFrame(peer, last_frame) == 0)
			throw new GeneratorApiRuntimeException("error getting last frame index");
		return last_frame[0];
	}
	

	/**
		*  Indicates whether the script (Script object) has been interpreted as a command.
		*
		*  @return A Boolean flag.
	*/
	public boolean getIsCommand() {
		boolean  [] is_command = {false};

		if (peer == 0)
			throw new GeneratorApiRuntimeException("invalid peer");

		if (ScriptPeer.GetIsCommand(peer, is_command) == 0)
			throw new GeneratorApiRuntimeException("error getting command flag");
		return is_command[0];
	}
	

	/**
		*  Returns a Boolean indicating whether the input scope is referenced by a command.
		*
		*  @return A Boolean; true if the scope is referenced; otherwise, false.
	*/
	public boolean getIsReferenced() {
		boolean  [] is_referenced = {false};

		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");

		if (ScriptPeer.GetIsReferenced(peer, is_referenced) == 0)
			throw new GeneratorApiRuntimeException("error getting referenced flag");
		return is_referenced[0];
	}

	/**
		*  Indicates whether the script (Script object) has been processed (that is, had its commands executed).
		*
		*  @return A Boolean flag.
	*/
	public boolean getIsProcessed() {
		boolean [] is_processed = {false};

		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");

		if (ScriptPeer.GetIsProcessed(peer, is_processed) == 0)
			throw new GeneratorApiRuntimeException("error getting processed flag");
		return is_processed[0];
	}

	/**
		* Sets a Boolean indicating whether the current script (Script object) has been processed (its commands executed).
		*
		* @param is_processed The Boolean to set
	*/
	public void setIsProcessed(boolean is_processed) {
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");

		if (ScriptPeer.SetIsProcessed(peer, is_processed) == 0)
			throw new GeneratorApiRuntimeException("error setting processed flag");
	}

	/**
		*  Indicates whether the SWF file is read from a starting point at the top row.
		*
		*  @return A Boolean flag.
	*/
	public boolean getLoadTopDown() {
		boolean [] flag = {false};
		
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");

		if (ScriptPeer.GetLoadTopDown(peer, flag) == 0)
			throw new GeneratorApiRuntimeException("error getting load top down flag");
		return flag[0];
	}

	/**
		* Sets a Boolean indicating whether a <em>Macromedia Format</em> script should be read from the top row.
		*
		* @param flag A Boolean flag. If <code>true</code>, then  the SWF file will be read from a starting point at the top row.
	*/
	public void setLoadTopDown(boolean flag) {
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");

		if (ScriptPeer.SetLoadTopDown(peer, flag) ==0)
			throw new GeneratorApiRuntimeException("error setting load top down flag");
	}
	
	/**
		*  Returns the frame number of the frame in the current scope that has a specified name.
		*
		*  @param frame_name The label of the frame for which the number is to be found.
		*
		*  @return The index of the first frame that has the specified name.
	*/
	public int findFrameLabel(String frame_name) throws GeneratorApiException {
		int [] frame_index = {0};
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
		if (frame_name == null)
			throw new GeneratorApiException("null string");
		if (ScriptPeer.FindFrameLabel(peer, frame_name, frame_index) == 0)
			throw new GeneratorApiException("error getting frame label");
		return frame_index[0];
	}

	/**
		*  Returns the number of script objects that are part of the current script (Script object).
		*
		*  @return The number of scripts contained within the current <em>Macromedia Format</em> script.
	*/
	public int getScriptCount() {
		int [] script_count = {0};
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
		if (ScriptPeer.GetScriptCount(peer, script_count) == 0)
			throw new GeneratorApiRuntimeException("error getting script count");
		return script_count[0];
	}

	/**
		* Returns a Script object that is part of the current script, if any exist, at a specified index location.
		*
		* @param index    The index value of a script object within the current script.
		*
		* @return A <em>Macromedia Format</em> script object, if one exists at the specified index location; otherwise, null.
	*/
	public Script getScript(int index) {
		int [] local_peer = {0};
	
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
			
		if (ScriptPeer.GetScript(peer, index, local_peer) == 0)
			return null;
		// The peer filled on success is not checked for zero; a zero value makes the Script
		// constructor throw "invalid peer".
		return new Script(local_peer[0]);
	}

	/**
		* Returns the Script object with the specified name that is part of the current script, if such a script exists.
		*
		* @param name  The name of the script object to be returned.
		*
		* @return The Script object  that has the specified name.
	*/
	public Script findScript(String name) {
		int [] local_peer = {0};
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
		// A null name is searched for as the empty string.
		if (name == null)
			name = "";
		if (ScriptPeer.FindScript(peer, name, local_peer) == 0)
			return null;
		// As in getScript, a zero peer on success makes the constructor throw.
		return new Script(local_peer[0]);
	}

	/**
		* Returns an independent copy of the current Script object.
		*
		* @return The copied Script object.
	*/
	public Script copyScript() {
		int [] peer_ptr = {0};
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
		if (ScriptPeer.CopyScript(peer, peer_ptr) == 0)
			throw new GeneratorApiRuntimeException("error copying script");
		// The copy gets its own peer and is released separately from this script.
		return new Script(peer_ptr[0]);
	}

	/**
		* Finds a sound object, if such an object exists, for a specified sound-object name.
		*
		* @param name  Specifies the sound-object name to find; <code>null</code> is treated as empty.
		*
		* @return A Sound object.
	*/
	public Sound findSound(String name) {
		int [] local_peer = {0};
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
		if (name == null)
			name = ""; 
		if (ScriptPeer.FindSound(peer, name, local_peer) == 0)
			return null;
		return new Sound(local_peer[0]);
	}

	//*****
	//*****Context Methods
	//*****

	/**
		* Runs a file of <em>Generator </em> macromedia commands in an application.
		*
		* @param context The Context object to run.
		*
		* @throws GeneratorApiRuntimeException If unable to apply the context to the script.
	*/
	public void applyContext(Context context) {
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
			
		if (ScriptPeer.ApplyContext(peer, context.peer) == 0)
			throw new GeneratorApiRuntimeException("error applying the context");
	}

	/**
		* Writes the text representation of the current scope to a buffer.
		*
		* @return A text buffer containing the text version.
		*
		* @throws GeneratorApiRuntimeException If unable to write the text representation of the script to the buffer.
	*/
	public Buffer writeText() throws GeneratorApiException {
		int [] buffer_peer = {0};
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
		if (ScriptPeer.WriteText(peer, buffer_peer) == 0)
			throw new GeneratorApiRuntimeException("unable to write text to the buffer");
		// The returned Buffer owns the native text buffer.
		return new Buffer(buffer_peer[0]);
	}

	/**
		* Returns the version number of the <em>Macromedia Flash</em> SWF file format for which a movie is formatted.
		*
		* @return The file version number.
		*
		* @throws GeneratorApiException If there is an error in getting the file version.
	*/
	public int getFileVersion() throws GeneratorApiException {
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
			
		int [] file_versionm = {0};
		if (ScriptPeer.GetFileVersion(peer, file_versionm)==0)
			throw new GeneratorApiException("error getting file version");
		return file_versionm[0];
	}

	/**
		* Sets the version of the <em>Macromedia Flash</em> SWF file format.
		*
		* @param version  The SWF file version.
		*
		* @throws GeneratorApiException If there is an error in setting the file version on the script.
	*/
	public void setFileVersion(int version) throws GeneratorApiException {
		if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");
			
		if (ScriptPeer.SetFileVersion(peer, version)==0)
			throw new GeneratorApiException("error setting file version");
	}


//	
// *****
// * Extrude stuff
// *****
//
  public void extrude(Script font_ptr, float flatness_index, int font_group_contour_type,
			Color front_color,Color side_color,int style,
                        Color silhouette_color,float advance_in) throws GeneratorApiException {
    if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");

    // Every color and the font script must be non-null; getPeer is called on each.
    if(ScriptPeer.Extrude(peer,font_ptr.getPeer(),flatness_index,font_group_contour_type,front_color.getPeer(),side_color.getPeer(),
                style,silhouette_color.getPeer(),advance_in) == 0)
		      throw new GeneratorApiException("error extruding");
  }

/**
 * Passes id to the native layer unchanged; a zero result from AddTag becomes a checked exception.
 */
public void addTag(String id) throws GeneratorApiException {
    if (peer==0)
			throw new GeneratorApiRuntimeException("invalid peer");

    if (ScriptPeer.AddTag(peer,id) == 0) {
		    throw new GeneratorApiException("error adding tag");
    }
}
/**
 * Builds one tag string from the command name followed by each style property as key="value". For
 * command "Chart" and style {color=red}, the tag becomes: Chart color="red".
 */
public void addCommand(String command, Properties style,
                int before_path_index, int layer, int frame_index)
                throws GeneratorApiException {
  if (peer==0)
    throw new GeneratorApiRuntimeException("invalid peer");

  // An empty or null command name is rejected before style is touched, so style may be null only
  // when this check throws.
  if (command == null || command.length() == 0 ) {
    throw new GeneratorApiRuntimeException("invalid command name");
  } else {
    String tag = command;
    // propertyNames also walks defaults of the Properties object, so inherited keys are appended
    // too; their order follows the enumeration, not insertion.
    Enumeration e = style.propertyNames();

    // append every property except "command" as key="value"
    while (e.hasMoreElements()) {
      String key = (String)e.nextElement();
      // A key named "command" in any letter case is skipped, because the command name already
      // heads the tag and would otherwise appear twice.
      if (!key.equalsIgnoreCase("command")) {
        String value = style.getProperty(key);
        // Values are inserted between double quotes as they stand; a value that itself holds a
        // double quote ends the attribute early in the resulting tag.
        tag += (" "+key+"=\""+value+"\"");
      }
    }

    // A zero result reports "error adding tag", the same text as addTag, so the message alone does
    // not tell the two apart.
    if (ScriptPeer.AddCommand(peer,tag,before_path_index,layer,frame_index) == 0) {
        throw new GeneratorApiException("error adding tag");
    }
  } 
}
}
