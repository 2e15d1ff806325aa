/*
 * Wraps a native fill style held as the int peer handle inherited from GenObject. The public
 * constructor asks FillStylePeer for a new handle, and the protected one adopts an existing
 * pointer; both reject zero. Each setter first rejects a zero peer, then passes the handle, plus
 * the other wrapper's peer for object arguments, to the native call. A zero native result is
 * reported as GeneratorApiException. release() and finalize() free the handle and set it to zero,
 * so any later setter throws "invalid peer".
 */
package com.lanvadex.generator.api;

import com.lanvadex.generator.api.peer.FillStylePeer;

public class FillStyle extends GenObject
{
   public FillStyle() throws GeneratorApiException {
      peer = FillStylePeer.New();
      if(peer == 0)
         throw new GeneratorApiException("unable to create peer");
   }

    /* for getting a fillstyle object from a non-null pointer */
   protected FillStyle(int pointer) throws GeneratorApiException{
      this.peer = pointer;
      if(this.peer == 0)
         throw new GeneratorApiException("invalid peer");
   }

   /**
    * Frees the handle the same way release() does. Because release() sets peer to zero, a font
    * already released explicitly is not freed a second time here.
    */
   protected void finalize() throws Throwable {
      if (peer != 0) {
           FillStylePeer.Release(peer);
      }
      peer = 0;
   }

   public void release() {
       if (peer != 0) {
           FillStylePeer.Release(peer);
       }
       peer = 0;
   }
   
   /**
    * matrix.peer is read directly. A null Matrix therefore throws NullPointerException, and a
    * released Matrix passes zero to the native call with no Java-side check.
    */
   public void setMatrix(Matrix matrix) throws GeneratorApiException {
       if (peer == 0) {
           throw new GeneratorApiException("invalid peer");
       }
       int retval = FillStylePeer.SetMatrix(peer, matrix.peer);
       if (retval == 0) {
           throw new GeneratorApiException("error setting matrix");
       }
   }
   
   /**
    * The int is handed to the native call as is; this method checks neither its range nor how it
    * is packed.
    */
   public void setRgb(int color) throws GeneratorApiException {
       if (peer == 0) {
           throw new GeneratorApiException("invalid peer");
       }
       int retval = FillStylePeer.SetRgb(peer, color);
       if (retval == 0) {
           throw new GeneratorApiException("error setting rgb");
       }
   }
   
   /**
    * Like setMatrix, this reads color.peer without a null or zero check.
    */
   public void setColor(Color color) throws GeneratorApiException {
       if (peer == 0) {
           throw new GeneratorApiException("invalid peer");
       }
       int retval = FillStylePeer.SetColor(peer, color.peer);
       if (retval == 0) {
           throw new GeneratorApiException("error setting color");
       }
   }
   
   /**
    * The tiled and clipped variants take the same Bitmap and differ only in the native entry point
    * they call.
    */
   public void setTiledBitmap(Bitmap bitmap) throws GeneratorApiException {
       if (peer == 0) {
           throw new GeneratorApiException("invalid peer");
       }
       int retval = FillStylePeer.SetTiledBitmap(peer, bitmap.peer);
       if (retval == 0) {
           throw new GeneratorApiException("error setting tiled bitmap");
       }
   }
   
   public void setClippedBitmap(Bitmap bitmap) throws GeneratorApiException {
       if (peer == 0) {
           throw new GeneratorApiException("invalid peer");
       }
       int retval = FillStylePeer.SetClippedBitmap(peer, bitmap.peer);
       if (retval == 0) {
           throw new GeneratorApiException("error setting clipped bitmap");
       }
   }
   
   /**
    * The linear and radial variants take the same Gradient and differ only in the native entry
    * point they call.
    */
   public void setLinearGradient(Gradient gradient) throws GeneratorApiException {
       if (peer == 0) {
           throw new GeneratorApiException("invalid peer");
       }
       int retval = FillStylePeer.SetLinearGradient(peer, gradient.peer);
       if (retval == 0) {
           throw new GeneratorApiException("error setting linear gradient");
       }
   }   
   
   public void setRadialGradient(Gradient gradient) throws GeneratorApiException {
       if (peer == 0) {
           throw new GeneratorApiException("invalid peer");
       }
       int retval = FillStylePeer.SetRadialGradient(peer, gradient.peer);
       if (retval == 0) {
           throw new GeneratorApiException("error setting radial gradient");
       }
   }
}
