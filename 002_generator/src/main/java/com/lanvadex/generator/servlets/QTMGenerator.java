package com.lanvadex.generator.servlets;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The QTMGenerator Servlet answers GET requests with QuickTime movie output.
 * It calls doGetForQTM to do most of this work.
 */


public class QTMGenerator extends FlashGenerator {



        // Return a string describing this servlet
    public String getServletInfo() {
        return getResString("ServletQTMGenerator");
    }


        /**
         * Process a get request.  Call doGetForQTM to handle most processing.
         * @param request HttpServletRequest object
         * @param response HttpServletResponse object
         */

    public void doGet( HttpServletRequest request, HttpServletResponse response )
        throws ServletException, IOException
    {
        // Every failure ends as a bare 500 status. The caught throwable is neither logged nor
        // rethrown, so the container never sees the cause.
        try {
            doGetForQTM(request, response);
        }
        catch (Exception e) {
            response.sendError(500 /* SC_INTERNAL_SERVER_ERROR */);
        }
        catch (Error e) {
            response.sendError(500 /* SC_INTERNAL_SERVER_ERROR */);
        }
    }


}
