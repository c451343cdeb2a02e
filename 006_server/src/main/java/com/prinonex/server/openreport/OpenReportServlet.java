package com.prinonex.server.openreport;

import com.prinonex.common.Utils;
import com.prinonex.server.reporter.ReportServlet;
import com.prinonex.server.servlet.LogManager;
import com.prinonex.server.servlet.ServletResponseUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OpenReportServlet extends ReportServlet
{
  private static final long serialVersionUID = 6467654000447469064L;
  
  // Methods ------------------------------------------------------------------------------------------------------------
  
  /**
   * Handles GET requests the same way as POST requests
   */
  public void doGet( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException
  {
    doPost( request, response );
  } // doGet
  
  /**
   * Forwards to the open report page unless open reports are disabled
   */
  public void doPost( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException
  {
    LogManager.logDebug( "OPEN_REPORT: Request Recieved" );
    
    String queryStr = request.getQueryString();
    // Password values in the query string are masked before logging, in any letter case. For
    // example "user=a&Password=x" is logged as "user=a&Password=***". With no query string the log
    // shows "?null".
    LogManager.logInfo( "OPEN_REPORT: Calling URL: " + request.getRequestURL() +
        "?" +
        ( queryStr == null ? null : queryStr.replaceAll( "(?i)(^|&)(password=)[^&]*", "$1$2***" ) ) );
    
    // Check for open report disable
    String response_text = isOpenReportEnabled( request );
    // A non-empty result is sent to the client as the whole response, and the forward is skipped.
    if( !Utils.checkNullEmpty( response_text ) )
    {
      ServletResponseUtils.writeText( response, response_text );
      return;
    } // if
    
    // Show the open report main page
    request.getRequestDispatcher( "OpenReport.html?" + request.getQueryString() ).forward( request, response );
  } // doPost

} // OpenReportServlet
