package com.lanvadex.generator.servlets;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The XGifGenerator Servlet answers GET requests with GIF output.  It calls
 * doGetForGif, with its flag set, to do most of this work.
 */


public class XGifGenerator extends FlashGenerator {


        // Return a string describing this servlet
    public String getServletInfo() {
        // This is the same resource key GifGenerator uses, so both servlets report the same
        // description.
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
        // Every failure, Errors included, ends as a bare 500 status. Nothing is logged or
        // rethrown.
        try {
            // Passing true is the only difference from GifGenerator, which passes false.
            doGetForGif(request, response, true);
        }
        catch (Exception e) {
            response.sendError(500 /* SC_INTERNAL_SERVER_ERROR */);
        }
        catch (Error e) {
            response.sendError(500 /* SC_INTERNAL_SERVER_ERROR */);
        }
    }
}
