package com.lanvadex.generator.servlets;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The GifGenerator Servlet answers GET requests with GIF output.  It calls
 * doGetForGif to do most of this work.
 */


public class GifGenerator extends FlashGenerator {


        /**
         * Return a string describing this servlet.
         */
    public String getServletInfo() {
        // The text comes from the resource string "ServletGifGenerator", which XGifGenerator also
        // uses.
        return getResString("ServletGifGenerator");
    }


        /**
         * Process a get request.  Call doGetForGif to handle most processing.
         * @param request HttpServletRequest object
         * @param response HttpServletResponse object
         */
    public void doGet( HttpServletRequest request, HttpServletResponse response )
        throws ServletException, IOException
    {
        // Every failure ends as a bare 500 status. The caught throwable is neither logged nor
        // rethrown, so the container never sees it.
        try {
            // XGifGenerator differs only in passing true for this flag.
            doGetForGif(request, response, false);
        }
        catch (Exception e) {
            response.sendError(500 /* SC_INTERNAL_SERVER_ERROR */);
        }
        catch (Error e) {
            response.sendError(500 /* SC_INTERNAL_SERVER_ERROR */);
        }
    }

}
