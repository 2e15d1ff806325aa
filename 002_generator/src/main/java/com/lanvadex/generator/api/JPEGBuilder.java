package com.lanvadex.generator.api;

import com.lanvadex.generator.api.peer.JPEGBuilderPeer;

/**
 * Builds a JPEG replacement image.
 */
public class JPEGBuilder extends GenObject
{
   public JPEGBuilder() throws GeneratorApiException {
      peer = JPEGBuilderPeer.New();
      if(peer == 0)
         throw new GeneratorApiException("unable to create peer");
   }

    /* for getting an object from a non-null pointer */
   protected JPEGBuilder(int pointer)throws GeneratorApiException {
      this.peer = pointer;
      if (this.peer == 0)
         throw new GeneratorApiException("invalid peer");
   }

   /**
    * Same single-release rule as release().
    */
   protected void finalize() throws Throwable{
      if (peer != 0) {
         JPEGBuilderPeer.Release(peer);
      }
      peer = 0;
   }

   public void release() {
      if (peer != 0) {
         JPEGBuilderPeer.Release(peer);
      }
      peer = 0;
   }

    /**
    * Sets the serial number object for this JPEGBuilder object
    * @param serialNumber a Serial object
    * @throws GeneratorApiException
    */
   public void setSerial(Serial serialNumber) throws GeneratorApiException {
      if (peer == 0) {
         throw new GeneratorApiException("invalid peer");
      }

      // A null Serial is passed as 0, and the native result is ignored.
      int serialPeer = serialNumber != null ? serialNumber.peer : 0;
      JPEGBuilderPeer.SetSerial(peer, serialPeer);
   }

    /**
    * Sets the progressive flag for the JPEG Builder object
    * @param flag the progressive flag
    * @throws GeneratorApiException
    */
   public void setProgressive(boolean flag) throws GeneratorApiException {
      if (peer == 0) {
         throw new GeneratorApiException("invalid peer");
      }
      int retval = JPEGBuilderPeer.SetProgressive(peer, flag);
      if (retval == 0) {
         throw new GeneratorApiException("error setting progressive JPEG flag");
      }
   }

    /**
    * Sets the quality of the image for the JPEG Builder object
    * @param value the quality
    * @throws GeneratorApiException
    */
   public void setQuality(int value) throws GeneratorApiException {
      if (peer == 0) {
         throw new GeneratorApiException("invalid peer");
      }
      // The quality value is not range-checked here; native code rejects values by returning 0.
      int retval = JPEGBuilderPeer.SetQuality(peer, value);
      if (retval == 0) {
         throw new GeneratorApiException("error setting JPEG quality");
      }
   }

    /**
    * Sets the dimensions for the JPEG Builder object
    * @param width the width
    * @param height the height
    * @throws GeneratorApiException
    */
   public void setDimensions(int width, int height) throws GeneratorApiException {
      if (peer == 0) {
         throw new GeneratorApiException("invalid peer");
      }
      int retval = JPEGBuilderPeer.SetDimensions(peer, width,height);
      if (retval == 0) {
         // The message says gif although this is the JPEG builder.
         throw new GeneratorApiException("error setting dimensions for gif");
      }
   }

   public void setExactFit(boolean flag) throws GeneratorApiException{
       if (peer == 0) {
           throw new GeneratorApiException("invalid peer");
       }
       int retval = JPEGBuilderPeer.SetExactFit(peer, flag);
       if (retval == 0) {
           throw new GeneratorApiException("error setting exact fit JPEG flag");
       }
   }

    /**
    * Sets the Background Color for the JPEG Builder object
    * @param color the Background color
    * @throws GeneratorApiException
    */
   public void setBackgroundColor (String color) throws GeneratorApiException {
       if (peer == 0) {
           throw new GeneratorApiException("invalid peer");
       }
       int retval = JPEGBuilderPeer.SetBackgroundColor(peer, color);
       if (retval == 0){
           throw new GeneratorApiException("error setting background color");
       }
   }   

    /**
     * Builds an image from a bitmap buffer object and puts it in another buffer object
     */
   public void build(Buffer bitmap, Buffer jpegBuf) throws GeneratorApiException {
      if (peer == 0) {
         throw new GeneratorApiException("invalid peer");
      }
      // Both buffers must hold live native objects; a null Buffer throws NullPointerException.
      if (bitmap.peer == 0 || jpegBuf.peer == 0) {
         throw new GeneratorApiException("invalid peer");
      }
      int retval = JPEGBuilderPeer.Build(peer,bitmap.peer, jpegBuf.peer);
      if (retval == 0) {
         throw new GeneratorApiException("error building the JPEG buffer");
      }
   }
}
