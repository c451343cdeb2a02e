/*
 * Issues a security code over HTTP POST: it trims the login parameter, picks a database
 * configuration by the env parameter (else the first configured one), and asks
 * SecurityCodeGenerator for a code tied to the login, the caller's remote address and that
 * configuration's open report timeout, writing the code back as the response body.
 */
package com.prinonex.server.staticreport;

import com.prinonex.common.SMDConfiguration;
import com.prinonex.common.SMDDatabaseConfiguration;
import com.prinonex.server.servlet.AbstractSMDServlet;
import com.prinonex.server.servlet.LogManager;
import com.prinonex.server.servlet.SecurityCodeGenerator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URLDecoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class StaticKeyServlet extends AbstractSMDServlet
{
  private static final long serialVersionUID = -8956294072383391291L;

  public void doPost( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException
  {
    // Get the login
    String login = request.getParameter( "login" );
    if( login != null)
    {
      // The parameter is URL-decoded as UTF-8 and trimmed; a null login skips this and reaches the
      // generator as null.
      login = URLDecoder.decode( login, "UTF-8" ).trim();
    } // if
    
    // Get the environment from the request, defaulting to the first database
    String environmentName = request.getParameter( "env" );
    SMDDatabaseConfiguration environment = null;
    if( environmentName != null )
    {
      environment = SMDConfiguration.getInstance().getDatabase( environmentName );
    }
    else
    {
      environment = SMDConfiguration.getInstance().getDatabases().get( 0 );
    } // if  
    
    // The timeout interval is multiplied by 60 * 1000, treating it as minutes in milliseconds; an
    // interval of 5 gives 300000.
    writeResponse( response, SecurityCodeGenerator.generateCode( login, request.getRemoteAddr(), environment.getOpenReportTimeoutInterval() * 60 * 1000L ) );
  } // doPost
  
  protected void processRequest( int requestType, HttpServletRequest request, HttpServletResponse response, ObjectInputStream in ) throws IOException, ServletException
  {
    // Requests are handled in doPost
  } // processRequest
  
  private void writeResponse( HttpServletResponse response, String body )
  {
    try
    {
      // A null code from the generator is replaced by a fixed message so the client still receives
      // text.
      if( body == null )
      {
        body = "Unable to get report";
      } // if
      
      response.setContentType( "text/html" );
      // getBytes() encodes with the platform default charset, and any write failure is only
      // logged, so the caller sees no exception.
      response.getOutputStream().write( body.getBytes() );
      response.getOutputStream().flush();
    }
    catch( Exception e )
    {
      LogManager.logError( "REPORTER: Unable to Process Response", e );
    } // try
  }  
  
} // StaticKeyServlet
