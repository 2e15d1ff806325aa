/*
 * Wraps a native font handle with the same lifecycle as the other GenObject wrappers: the
 * constructor creates a nonzero handle or adopts one, release() or finalize() frees it, and calls
 * fail once it is zero. A font is selected either from a file, through setFile or setFftFile, or
 * by name with bold and italic flags through setFont. The metric getters read ascent, descent and
 * leading back through one-element arrays that the native side fills.
 */
package com.lanvadex.generator.api;

import com.lanvadex.generator.api.peer.FontPeer;
import com.lanvadex.generator.platform.Mac;

/**
 * 
 * Wraps a native Generator API type "font"
 *  
 */
public class Font extends GenObject
{
   public Font() throws GeneratorApiException {
      peer = FontPeer.New();
      if(peer == 0)
         throw new GeneratorApiException("unable to create peer");
   }

    /* for getting a font object from a non-null pointer */
   protected Font(int pointer) throws GeneratorApiException {
      this.peer = pointer;
      if (this.peer == 0)
         throw new GeneratorApiException("invalid peer");
   }

   protected void finalize() throws Throwable {
      if (peer != 0) {
         FontPeer.Release(peer);
      }
      peer = 0;
   }

   public void release() {
      if (peer != 0) {
         FontPeer.Release(peer);
      }
      peer = 0;
   }

   public void setFile(String fileName)throws GeneratorApiException {
      if (peer == 0) {
         throw new GeneratorApiException("invalid peer");
      }
      if (fileName == null) {
         throw new GeneratorApiException("null string");
      }

      // retval stays 0 until one of the two branches assigns it.
      int retval = 0;
      // Where Mac.getMac() returns an instance, the name is rewritten with makeSystemPretty before
      // the native call; otherwise it is passed unchanged.
      Mac mac = Mac.getMac();
      if (mac != null) {
          String prettyFileName = mac.makeSystemPretty(fileName);
          retval = FontPeer.SetFile(peer, prettyFileName);
      }
      else {
          retval = FontPeer.SetFile(peer, fileName);
      }

      if (retval == 0) {
          throw new GeneratorApiException("error setting file");
      }
   }

   /**
    * Uses the same null checks and platform path conversion as setFile and calls a different
    * native entry point. Its failure message is the same as setFile's, so the message alone does
    * not tell which setter failed.
    */
   public void setFftFile(String fileName) throws GeneratorApiException {
      if (peer == 0) {
         throw new GeneratorApiException("invalid peer");
      }
      if (fileName == null) {
         throw new GeneratorApiException("null string");
      }

      int retval = 0;
      Mac mac = Mac.getMac();
      if (mac != null) {
          String prettyFileName = mac.makeSystemPretty(fileName);
          retval = FontPeer.SetFftFile(peer, prettyFileName);
      }
      else {
          retval = FontPeer.SetFftFile(peer, fileName);
      }

      if (retval == 0) {
          throw new GeneratorApiException("error setting file");
      }
   }

   /**
    * The peer check runs before the name check. A released font given a null name therefore
    * reports "invalid peer", not "null string".
    */
   public void setFont(String fontName, boolean isBold, boolean isItalic)throws GeneratorApiException{
      if (peer == 0) {
         throw new GeneratorApiException("invalid peer");
      }
      if (fontName == null) {
         throw new GeneratorApiException("null string");
      }
      int retval = FontPeer.SetFont(peer, fontName, isBold, isItalic);
      if (retval == 0) {
         throw new GeneratorApiException("error setting font");
      }
   }

   public int getAscent()throws GeneratorApiException {
      // The one-element array is an out-parameter for FontPeer.GetAscent. v[0] is returned only
      // after a nonzero result; on a zero result the exception is thrown instead.
      int[] v = new int[]{0};

      if (peer == 0)
         throw new GeneratorApiException("invalid peer");

      int retval = FontPeer.GetAscent(peer, v);
      if (retval == 0) {
          throw new GeneratorApiException("error getting ascent");
      }

      return v[0];
   }

   /**
    * Uses the same out-parameter pattern as getAscent.
    */
   public int getDescent()throws GeneratorApiException{
       int[] v = new int[]{0};

      if (peer == 0)
         throw new GeneratorApiException("invalid peer");

      int retval = FontPeer.GetDescent(peer, v);
      if (retval == 0) {
          throw new GeneratorApiException("error getting descent");
      }

      return v[0];
   }

   /**
    * Uses the same out-parameter pattern as getAscent.
    */
   public int getLeading()throws GeneratorApiException{
       int[] v = new int[]{0};

      if (peer == 0)
         throw new GeneratorApiException("invalid peer");

      int retval = FontPeer.GetLeading(peer, v);
      if (retval == 0) {
          throw new GeneratorApiException("error getting leading");
      }

      return v[0];
   }
}
