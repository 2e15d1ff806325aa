package com.lanvadex.generator.api;

import com.lanvadex.generator.api.peer.GifBuilderPeer;

/**
 * Builds a GIF replacement image.
 */
public class GifBuilder extends GenObject
{
   public GifBuilder() throws GeneratorApiException {
      peer = GifBuilderPeer.New();
      if(peer == 0)
         throw new GeneratorApiException("unable to create peer");
   }

    /* for getting a gifBuilder object from a non-null pointer */
   protected GifBuilder(int pointer)throws GeneratorApiException {
      this.peer = pointer;
      if (this.peer == 0)
         throw new GeneratorApiException("invalid peer");
   }

   protected void finalize() throws Throwable {
      if (peer != 0) {
         GifBuilderPeer.Release(peer);
      }
      peer = 0;
   }

   public void release() {
       if (peer != 0) {
           GifBuilderPeer.Release(peer);
       }
       peer = 0;
   }

    /**
    * Sets the serial number object for this GifBuilder object
    * @param serialNumber a Serial object
    * @throws GeneratorApiException
    */
   public void setSerial(Serial serialNumber) throws GeneratorApiException {
      if (peer == 0) {
         throw new GeneratorApiException("invalid peer");
      }
      // A null Serial is passed as pointer 0; the native result is not checked, so this never
      // throws for a failed set.
      int serialPeer = serialNumber != null ? serialNumber.peer : 0;
      GifBuilderPeer.SetSerial(peer, serialPeer);
   }

    /**
    * Sets the interlace flag for the Gif Builder object
    * @param flag the interlace flag
    * @throws GeneratorApiException
    */
   public void setInterlace(boolean flag) throws  GeneratorApiException {
      if (peer == 0) {
         throw new GeneratorApiException("invalid peer");
      }
      int retval = GifBuilderPeer.SetInterlace(peer, flag);
      if (retval == 0) {
         throw new GeneratorApiException("error setting interlace flag");
      }
   }

    /**
    * Retrieves the interlace flag for the Gif Builder object
    * @return Boolean, the interlace flag value
    * @throws GeneratorApiException
    */
   public boolean getInterlace() throws GeneratorApiException {
      // Out-parameter array; the native call stores the flag in v[0].
      boolean[] v = new boolean[]{false};
      if (peer == 0) {
         throw new GeneratorApiException("invalid peer");
      }
      int retval = GifBuilderPeer.GetInterlace(peer, v);
      if (retval == 0) {
         throw new GeneratorApiException("error getting interlace flag");
      }

      return v[0];
   }

    /**
    * Sets the transparent flag for the Gif Builder object
    * @param flag the transparent flag
    * @throws GeneratorApiException
    */
   public void setTransparent(boolean flag) throws GeneratorApiException {
      if (peer == 0) {
         throw new GeneratorApiException("invalid peer");
      }
      int retval = GifBuilderPeer.SetTransparent(peer, flag);
      if (retval == 0) {
         throw new GeneratorApiException("error setting transparent flag");
      }
      }

    /**
    * Retrieves the transparent flag for the Gif Builder object
    * @return Boolean, the transparent flag value
    * @throws GeneratorApiException
    */
   public boolean getTransparent() throws GeneratorApiException {
       boolean[] v = new boolean[]{false};
       if (peer == 0) {
           throw new GeneratorApiException("invalid peer");
       }
       int retval = GifBuilderPeer.GetTransparent(peer, v);
       if (retval == 0) {
           throw new GeneratorApiException("error getting transparent flag");
       }

       return v[0];
   }

    /**
    * Sets the transparent smart flag for the Gif Builder object
    * @param flag the transparent smart flag
    * @throws GeneratorApiException
    */
   public void setTransparentSmart(boolean flag) throws GeneratorApiException {
       if (peer == 0) {
           throw new GeneratorApiException("invalid peer");
       }
       int retval = GifBuilderPeer.SetTransparentSmart(peer, flag);
       if (retval == 0) {
           throw new GeneratorApiException("error setting transparent smart flag");
       }
   }

    /**
    * Retrieves the transparent smart flag for the Gif Builder object
    * @return Boolean, the transparent smart flag value
    * @throws GeneratorApiException
    */
    public boolean getTransparentSmart() throws GeneratorApiException {
        boolean[] v = new boolean[]{false};
        if (peer == 0) {
            throw new GeneratorApiException("invalid peer");
        }
        int retval = GifBuilderPeer.GetTransparentSmart(peer, v);
        if (retval == 0) {
           throw new GeneratorApiException("error getting transparent smart flag");
        }
        return v[0];
    }

    /**
    * Sets the transparent threshold value for the Gif Builder object
    * @param value the transparent threshold value
    * @throws GeneratorApiException
    */
    public void setTransparentThreshold(int value) throws GeneratorApiException {
        if (peer == 0) {
            throw new GeneratorApiException("invalid peer");
        }
        int retval = GifBuilderPeer.SetTransparentThreshold(peer, value);
        if (retval == 0) {
            throw new GeneratorApiException("error setting transparent threshold value");
        }
    }

    /**
    * Retrieves the transparent threshold value for the Gif Builder object
    * @return Integer, the transparent threshold value
    * @throws GeneratorApiException
    */
    public int getTransparentThreshold() throws GeneratorApiException  {
        int[] v = new int[]{0};
        if(peer == 0){
            throw new GeneratorApiException("invalid peer");
        }
        int retval = GifBuilderPeer.GetTransparentThreshold(peer, v);
        if (retval == 0) {
            throw new GeneratorApiException("error getting transparent threshold value");
        }
        return v[0];
    }

    /**
    * Sets the loop count for the Gif Builder object
    * @param value the loop count value
    * @throws GeneratorApiException
    */
   public void setLoopCount(int value) throws GeneratorApiException {
       if (peer == 0) {
           throw new GeneratorApiException("invalid peer");
       }
       int retval = GifBuilderPeer.SetLoopCount(peer, value);
       if (retval == 0) {
           throw new GeneratorApiException("error setting loop count");
       }
   }

    /**
    * Retrieves the loop count for the Gif Builder object
    * @return Integer, the loop count value
    * @throws GeneratorApiException
    */
   public int getLoopCount ()throws GeneratorApiException {
       int[] v = new int[]{0};
       if(peer == 0){
           throw new GeneratorApiException("invalid peer");
       }

       int retval = GifBuilderPeer.GetLoopCount(peer, v);
       if (retval == 0) {
           throw new GeneratorApiException("error getting loop count");
       }

       return v[0];

   }

    /**
    * Sets the first frame for the Gif Builder object
    * @param value the first frame value
    * @throws GeneratorApiException
    */
   public void setFirstFrame(int value) throws GeneratorApiException {
       if (peer == 0) {
           throw new GeneratorApiException("invalid peer");
       }
       int retval = GifBuilderPeer.SetFirstFrame(peer, value);
       if (retval == 0) {
           throw new GeneratorApiException("error setting first frame");
       }
   }

    /**
    * Retrieves the first frame for the Gif Builder object
    * @return Integer, the first frame value
    * @throws GeneratorApiException
    */
    public int getFirstFrame ()throws GeneratorApiException {
       int[] v = new int[]{0};

       if(peer == 0){
           throw new GeneratorApiException("invalid peer");
       }

       int retval = GifBuilderPeer.GetFirstFrame(peer, v);
       if (retval == 0) {
           throw new GeneratorApiException("error getting first frame");
       }

       return v[0];

    }

    /**
    * Sets the last frame for the Gif Builder object
    * @param value the last frame value
    * @throws GeneratorApiException
    */
   public void setLastFrame(int value) throws GeneratorApiException {
       if (peer == 0) {
           throw new GeneratorApiException("invalid peer");
       }
       int retval = GifBuilderPeer.SetLastFrame(peer, value);
       if (retval == 0) {
           throw new GeneratorApiException("error setting last frame");
       }

   }

    /**
    * Retrieves the last frame for the Gif Builder object
    * @return Integer, the last frame value
    * @throws GeneratorApiException
    */
    public int getLastFrame () throws GeneratorApiException {
        int[] v = new int[]{0};

        if(peer == 0){
            throw new GeneratorApiException("invalid peer");
        }

        int retval = GifBuilderPeer.GetLastFrame(peer, v);
        if (retval == 0) {
            throw new GeneratorApiException("error getting last frame");
        }
        return v[0];
    }

    /**
    * Sets the dither flag for the Gif Builder object
    * @param flag the dither flag
    * @throws GeneratorApiException
    */
   public void setDither(boolean flag) throws GeneratorApiException {
      if (peer == 0) {
         throw new GeneratorApiException("invalid peer");
      }
      int retval = GifBuilderPeer.SetDither(peer, flag);
      if (retval == 0) {
         throw new GeneratorApiException("error setting dither flag");
      }
   }

    /**
    * Retrieves the dither flag for the Gif Builder object
    * @return Boolean, the dither flag value
    * @throws GeneratorApiException
    */
    public  boolean getDither () throws GeneratorApiException {
        boolean[] v = new boolean[]{false};
        if(peer == 0)
            throw new GeneratorApiException("invalid peer");

        int retval = GifBuilderPeer.GetDither(peer, v);
        if (retval == 0) {
            throw new GeneratorApiException("error getting dither flag");
        }
        return v[0];
    }

    /**
    * Sets the dither type for the Gif Builder object
    * @param value the dither type value
    * @throws GeneratorApiException
    */
   public void setDitherType(int value) throws GeneratorApiException {
       if (peer == 0) {
           throw new GeneratorApiException("invalid peer");
       }
       int retval = GifBuilderPeer.SetDitherType(peer, value);
       if (retval == 0) {
           throw new GeneratorApiException("error setting dither type flag");
       }
   }

    /**
    * Retrieves the dither type for the Gif Builder object
    * @return Integer, the dither type value
    * @throws GeneratorApiException
    */
    public int getDitherType () throws GeneratorApiException {
        // 2 is the default dither type
        int[] v = new int[]{2};
        if(peer == 0){
            throw new GeneratorApiException("invalid peer");
        }
        int retval = GifBuilderPeer.GetDitherType(peer, v);
        if (retval == 0) {
            throw new GeneratorApiException("error getting dither type value");
        }
        return v[0];
    }

    /**
    * Sets the smooth flag for the Gif Builder object.
    * @param flag the smooth flag
    * @throws GeneratorApiException
    */
   public void setSmooth(boolean flag) throws GeneratorApiException {
        if(peer == 0){
            throw new GeneratorApiException("invalid peer");
        }

        int retval = GifBuilderPeer.SetSmooth(peer, flag);
        if (retval == 0) {
            throw new GeneratorApiException("error setting smooth flag");
        }

   }

    /**
    * Retrieves the smooth flag for the Gif Builder object
    * @return Boolean, the smooth flag value
    * @throws GeneratorApiException
    */
    public boolean getSmooth() throws GeneratorApiException {
        // Starts at true; returned only if the native call succeeds without writing.
        boolean[] v = new boolean[]{true};
        if(peer == 0){
            throw new GeneratorApiException("invalid peer");
        }
        int retval = GifBuilderPeer.GetSmooth(peer, v);
        if (retval == 0) {
            throw new GeneratorApiException("error getting smooth flag");
        }
        return v[0];
    }

    /**
    * Sets the gradient flag for the Gif Builder object
    * @param flag the gradient flag
    * @throws GeneratorApiException
    */
   public void setGradient(boolean flag) throws GeneratorApiException {
      if (peer == 0) {
         throw new GeneratorApiException("invalid peer");
      }
      int retval = GifBuilderPeer.SetGradient(peer, flag);
      if (retval == 0) {
         throw new GeneratorApiException("error setting gradient flag");
      }
   }

    /**
    * Retrieves the gradient flag for the Gif Builder object
    * @return Boolean, the gradient flag value
    * @throws GeneratorApiException
    */
    public boolean getGradient () throws GeneratorApiException{
        boolean[] v = new boolean[]{false};
        if(peer == 0){
            throw new GeneratorApiException("invalid peer");
        }

        int retval = GifBuilderPeer.GetGradient(peer, v);
        if (retval == 0) {
            throw new GeneratorApiException("error getting gradient flag");
        }

        return v[0];
    }

    /**
    * Sets the dimensions for the Gif Builder object
    * @param width the width
    * @param height the height
    * @throws GeneratorApiException
    */
   public void setDimensions(int width, int height) throws GeneratorApiException {
       if (peer == 0) {
           throw new GeneratorApiException("invalid peer");
       }
       int retval =  GifBuilderPeer.SetDimensions(peer, width, height);
       if (retval == 0) {
           throw new GeneratorApiException("error setting dimensions for gif");
       }
   }

    /**
    * Retrieves the dimensions for the Gif Builder object
    * @param width
    * @param height
    * @throws GeneratorApiException
    */
    public boolean getDimensions ( int width [], int height []) throws GeneratorApiException {
        if(peer == 0 ){
            throw new GeneratorApiException("invalid peer");
        }

        int retval =  GifBuilderPeer.GetDimensions(peer,width, height);
        if (retval == 0){
             throw new GeneratorApiException("error getting dimensions");
        }
        return true;
    }

    /**
     * Builds an image from a bitmap buffer object and puts it in another buffer object
     */
   public void build(Buffer bitmap, Buffer gif) throws GeneratorApiException {
      if (peer == 0) {
         throw new GeneratorApiException("invalid peer");
      }
      // Both buffers must still hold live native objects; a null Buffer throws
      // NullPointerException instead.
      if (bitmap.peer == 0 || gif.peer == 0) {
         throw new GeneratorApiException("invalid peer");
      }
      int retval = GifBuilderPeer.Build(peer, bitmap.peer, gif.peer);
      if (retval == 0) {
         throw new GeneratorApiException("error building the GIF buffer");
      }
   }

    /**
     * Builds an image from an imagemap buffer and puts it in another buffer object
     */
    public void buildImageMap (boolean isVB, int instance, Buffer imagemap
                                   , Buffer map, String name) throws GeneratorApiException{

        if (peer == 0) {
            throw new GeneratorApiException("invalid peer");
        }
        // A null Buffer here throws NullPointerException before the native call is reached.
        if (imagemap.peer == 0 || map.peer == 0) {
            throw new GeneratorApiException("invalid peer");
        }
        // A null name becomes "NOMAPNAME", so native code never receives a null map name.
        if (name == null) {
            name = new String("NOMAPNAME");
        }
        int retval =  GifBuilderPeer.BuildImageMap(peer, isVB, instance,
                                      imagemap.peer, map.peer, name);
        if (retval == 0) {
            throw new GeneratorApiException("error building the image map buffer");
        }
    }

    /**
    * Sets the Color OPtimization flag for the Gif Builder object
    * @param flag the Color OPtimization flag
    * @throws GeneratorApiException
    */
    public void setColorOptimization(boolean flag) throws GeneratorApiException{
        if (peer == 0) {
            throw new GeneratorApiException("invalid peer");
        }
        int retval = GifBuilderPeer.SetColorOptimization(peer, flag);
        if (retval == 0){
            throw new GeneratorApiException("error setting color optimization flag");
        }
    }

    /**
    * Retrieves the Color Optimization flag for the Gif Builder object
    * @return Boolean, the Color Optimization flag value
    * @throws GeneratorApiException
    */
    public boolean getColorOptimization () throws GeneratorApiException{
        // Starts at true; returned only if the native call succeeds without writing.
        boolean[] v = new boolean[]{true};
        if (peer == 0) {
            throw new GeneratorApiException("invalid peer");
        }
        int retval = GifBuilderPeer.GetColorOptimization(peer, v);
        if (retval == 0) {
            throw new GeneratorApiException("error getting the color optimization flag");
        }
        return v[0];
    }

    /**
    * Sets the palette Type for the Gif Builder object
    * @param value the palette type
    * @throws GeneratorApiException
    */
   public void setPaletteType(int value) throws GeneratorApiException{
       if (peer == 0) {
           throw new GeneratorApiException("invalid peer");
       }
       int retval = GifBuilderPeer.SetPaletteType(peer, value);
       if (retval == 0) {
           throw new GeneratorApiException("error setting palette type");
       }
   }

    /**
    * Sets the max number of colors for the Gif Builder object
    * @param value the max number of colors
    * @throws GeneratorApiException
    */
   public void setMaxColors(int value) throws GeneratorApiException {
           if (peer == 0) {
               throw new GeneratorApiException("invalid peer");
           }
           int retval = GifBuilderPeer.SetMaxColors(peer, value);
           if (retval == 0) {
               throw new GeneratorApiException("error setting max number of colors");
           }
   }

    /**
    * Sets the custom palette file for the Gif Builder object
    * @param file the custom palette file
    * @throws GeneratorApiException
    */
   public void setFilePalette (String file) throws GeneratorApiException{
       if (peer == 0) {
           throw new GeneratorApiException("invalid peer");
       }
       // A null file is passed on unchecked; any rejection comes back from native code as 0.
       int retval = GifBuilderPeer.SetFilePalette(peer, file);
       if (retval == 0){
        throw new GeneratorApiException("error setting the custom palette");
       }
   }

    /**
    * Sets the Quality flag for the Gif Builder object
    * @param flag the Quality flag
    * @throws GeneratorApiException
    */
   public void setQuality (boolean flag) throws GeneratorApiException {
       if (peer == 0) {
           throw new GeneratorApiException("invalid peer");
       }
       int retval=  GifBuilderPeer.SetQuality(peer, flag);
       if (retval == 0){
           throw new GeneratorApiException("Error Setting Quality");
       }
   }

    /**
    * Sets the Exact Fit flag for the Gif Builder object
    * @param flag the Exact Fit flag
    * @throws GeneratorApiException
    */
    public void setExactFit (boolean flag) throws GeneratorApiException {
        if (peer == 0) {
            throw new GeneratorApiException("invalid peer");
        }
        int retval = GifBuilderPeer.SetExactFit(peer, flag);
        if (retval == 0) {
            throw new GeneratorApiException("error setting exact fit flag");
        }
    }

    /**
    * Sets the Animated flag for the Gif Builder object
    * @param flag the Animated flag
    * @throws GeneratorApiException
    */
   public void setAnimated (boolean flag) throws GeneratorApiException {
       if (peer == 0) {
           throw new GeneratorApiException("invalid peer");
       }
       int retval = GifBuilderPeer.SetAnimated(peer, flag);
       if (retval == 0) {
           throw new GeneratorApiException("error setting animated flag");
       }
   }

    /**
    * Retrieves the Animated flag for the Gif Builder object
    * @return Boolean, the Animated flag value
    * @throws GeneratorApiException
    */
  public boolean getAnimated () throws GeneratorApiException {
       boolean[] v = new boolean[]{false};
       if (peer == 0) {
           throw new GeneratorApiException("invalid peer");
       }
       int retval = GifBuilderPeer.GetAnimated(peer, v);
       if (retval == 0) {
           throw new GeneratorApiException("error getting animated flag");
       }
       return v[0];
   }

    /**
    * Sets the Background Color for the Gif Builder object
    * @param color the Background color
    * @throws GeneratorApiException
    */
   public void setBackgroundColor (String color) throws GeneratorApiException {
       if (peer == 0) {
           throw new GeneratorApiException("invalid peer");
       }
       // The color is passed as a string with no check here; a null or malformed value is rejected
       // only if native code returns 0.
       int retval = GifBuilderPeer.SetBackgroundColor(peer, color);
       if (retval == 0){
           throw new GeneratorApiException("error setting background color");
       }
   }    
}
