/*
 * Wraps a native bitmap handle held in peer: the image is set from a file or a Buffer, in a plain
 * or PNG form, and size, bounds, center, quality and export format are read or set through
 * BitmapPeer. Each method first rejects a zero handle, then treats a zero return from the native
 * call as failure and throws GeneratorApiException. Getters pass a one-element int array that the
 * native call fills in. release or finalize frees the handle once and leaves peer at 0.
 */
package com.lanvadex.generator.api;

import com.lanvadex.generator.api.peer.BitmapPeer;
import com.lanvadex.generator.platform.Mac;

public class Bitmap extends GenObject {
  /**
   * A zero from BitmapPeer.New means no native object was made, so the constructor throws.
   */
  public Bitmap() throws GeneratorApiException {
    peer = BitmapPeer.New();
    if( peer == 0 )
      throw new GeneratorApiException ("unable to create peer");
  }

  protected Bitmap(int peer) throws GeneratorApiException {
    this.peer = peer;
    if( this.peer == 0 )
      throw new GeneratorApiException ("invalid peer");
  }

  /**
   * finalize and release share one guard: after either runs, peer is 0, so the other does nothing
   * and later calls throw invalid peer.
   */
  protected void finalize() throws Throwable {
    if( peer != 0 )
      BitmapPeer.Release(peer);
    peer = 0;
  }

  public void release () {
    if( peer != 0 )
      BitmapPeer.Release(peer);
    peer = 0;
  }

  //------------------------------------------------------------------------
  // spec
  //------------------------------------------------------------------------

  public void setFile (String fileName)
           throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( fileName == null )
      throw new GeneratorApiException ("null string");

    // handle platform weenies where system specific computation is needed
    int rc = 0;
    // With a non-null Mac object the path is first converted by makeSystemPretty; with null it
    // goes through unchanged. Either way rc receives the native result.
    Mac mac = Mac.getMac();
    if( mac != null ) {
      String pretty = mac.makeSystemPretty(fileName);
      rc = BitmapPeer.SetFile(peer, pretty);
    }
    else
      rc = BitmapPeer.SetFile(peer, fileName);

    // rc is set on both branches, so a zero here always comes from SetFile.
    if( rc == 0 )
      throw new GeneratorApiException ("error setting file");
  }

  public void setBuffer (Buffer buffer)
           throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( buffer == null )
      throw new GeneratorApiException ("null buffer");
    // Only the Buffer's handle is passed; its peer field is not checked for zero here.
    if( BitmapPeer.SetBuffer(peer, buffer.peer) == 0 )
      throw new GeneratorApiException ("error setting buffer");
  }

  public void setPngFile (String fileName)
           throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( fileName == null )
      throw new GeneratorApiException ("null string");

    // handle platform weenies where system specific computation is needed
    int rc = 0;
    // Same path handling as setFile, but the result comes from SetPngFile.
    Mac mac = Mac.getMac();
    if( mac != null ) {
      String pretty = mac.makeSystemPretty(fileName);
      rc = BitmapPeer.SetPngFile(peer, pretty);
    }
    else
      rc = BitmapPeer.SetPngFile(peer, fileName);

    if( rc == 0 )
      throw new GeneratorApiException ("error setting file");
  }

  public void setPngBuffer (Buffer buffer)
           throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( buffer == null )
      throw new GeneratorApiException ("null buffer");
    if( BitmapPeer.SetPngBuffer(peer, buffer.peer) == 0 )
      throw new GeneratorApiException ("error setting buffer");
  }

  public int getWidth () throws GeneratorApiException {
    // The array lets the native call write the width back into result[0], which is returned only
    // when the call reports success.
    int[] result = { 0 };
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( BitmapPeer.GetWidth(peer, result) == 0 )
      throw new GeneratorApiException ("error getting width");
    return result[0];
  }

  public int getHeight () throws GeneratorApiException {
    int[] result = { 0 };
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( BitmapPeer.GetHeight(peer, result) == 0 )
      throw new GeneratorApiException ("error getting height");
    return result[0];
  }

  public Rect getBounds () throws GeneratorApiException {
    // GetBounds writes a handle into handle[0], and Rect(int) wraps it, so each call returns a new
    // Rect object.
    int[] handle = { 0 };
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( BitmapPeer.GetBounds(peer, handle) == 0 )
      throw new GeneratorApiException ("error getting bounds");

    Rect rect = new Rect(handle[0]);
    return rect;
  }

  public void setCenter (int x, int y)
           throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( BitmapPeer.SetCenter(peer, x, y) == 0 )
      throw new GeneratorApiException ("error setting center");
  }

  public void setQuality (int quality)
           throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    // quality is forwarded with no range check; getQuality reads back whatever the peer holds.
    if( BitmapPeer.SetQuality(peer, quality) == 0 )
      throw new GeneratorApiException ("error setting quality");
  }

  public int getQuality () throws GeneratorApiException {
    int[] result = { 0 };
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( BitmapPeer.GetQuality(peer, result) == 0 )
      throw new GeneratorApiException ("error getting quality");
    return result[0];
  }

  public void setExport (int exportFormat)
           throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    // exportFormat is forwarded unchanged; getExport reads the stored value back the same way.
    if( BitmapPeer.SetExport(peer, exportFormat) == 0 )
      throw new GeneratorApiException ("error setting export format");
  }

  public int getExport () throws GeneratorApiException {
    int[] result = { 0 };
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( BitmapPeer.GetExport(peer, result) == 0 )
      throw new GeneratorApiException ("error getting export format");
    return result[0];
  }
}
