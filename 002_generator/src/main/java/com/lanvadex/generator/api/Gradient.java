/*
 * Wraps a native gradient handle that is either newly created or adopted from a nonzero pointer,
 * and freed by release() or finalize(). Entries are added one at a time, each pairing an int ratio
 * with either a plain int color or a Color wrapper. FillStyle's linear and radial gradient setters
 * accept the result.
 */
package com.lanvadex.generator.api;

import com.lanvadex.generator.api.peer.GradientPeer;

public class Gradient extends GenObject
{
   public Gradient() throws GeneratorApiException {
      peer = GradientPeer.New();
      if(peer == 0)
         throw new GeneratorApiException("unable to create peer");
   }

    /* for getting an object from a non-null pointer */
   protected Gradient(int pointer) throws GeneratorApiException {
      this.peer = pointer;
      if (this.peer == 0)
         throw new GeneratorApiException("invalid peer");
   }

   protected void finalize()throws Throwable {
      if (peer != 0)
         GradientPeer.Release(peer);
      peer = 0;
   }

   public void release() {
       if (peer != 0)
           GradientPeer.Release(peer);
       peer = 0;
   }

   /**
    * Both ints are forwarded to the native call with no range check here.
    */
   public void addRgb(int ratio, int color) throws GeneratorApiException {
      if (peer == 0)
         throw new GeneratorApiException("invalid peer");

      int retval = GradientPeer.AddRgb(peer, ratio, color);
      if (retval == 0) {
          throw new GeneratorApiException("error adding rgb");
      }
   }
   
   /**
    * color.peer is read without a null or zero check. A null Color throws NullPointerException,
    * and a released Color passes zero to the native call.
    */
   public void addColor(int ratio, Color color) throws GeneratorApiException {
      if (peer == 0)
         throw new GeneratorApiException("invalid peer");

      int retval = GradientPeer.AddColor(peer, ratio, color.peer);
      if (retval == 0) {
          throw new GeneratorApiException("error adding color");
      }
   }
}
