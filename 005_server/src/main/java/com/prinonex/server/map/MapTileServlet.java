/*
 * Answers map tile requests over HTTP: it reads the provider and tile coordinates from the request
 * parameters and returns the bytes from MapTileCache. Failures are caught in processRequest and
 * sent back to the client as a ServerException object instead of tile bytes.
 */
package com.prinonex.server.map;

import com.prinonex.common.RequestConstants;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.server.servlet.AbstractSMDServlet;
import com.prinonex.server.servlet.LogManager;
import com.prinonex.server.servlet.ServletResponseUtils;

import java.io.IOException;
import java.io.ObjectInputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet for serving Map specific requests
 */
public class MapTileServlet extends AbstractSMDServlet {

	private static final long serialVersionUID = -574626696818398710L;

	@Override
	protected void processRequest(int requestType, HttpServletRequest request,
			HttpServletResponse response, ObjectInputStream in)
			throws ServletException, IOException {

		try{
			// Every request type, known or not, is handled as a tile request.
			switch (requestType){

			case RequestConstants.GET_MAP_TILE_REQUEST:
				getMapTile(request, response);
				break;

			default:
				getMapTile(request, response);
				break;
			}
		}
		catch (ServerException e){
			// ServerExceptions of type 5 are logged with their message only, and others with the
			// full exception; either way the exception itself is returned to the client.
			if (e.getType() == 5){
				LogManager.logInfo("MAP: Error processing Request Type: " + requestType + ", " + e.getMessage());
				writeObject(response, e);
			}
			else{
				LogManager.logInfo("MAP: Error processing Request Type: " + requestType, e);
				writeObject(response, e);
			}
		} catch (Exception e) {
			// Any other exception or throwable is wrapped in a new ServerException that carries
			// its message or text.
			LogManager.logError("MAP: Error processing Request Type: " + requestType, e);
			writeObject(response, new ServerException("Request Failed\n" + e.getMessage()));
		} catch (Throwable e) {
			LogManager.logFatal("MAP: Failure while processing request:" + e);
			LogManager.logFatal("MAP", e);
			writeObject(response, new ServerException("Internal Error\n" + e.toString()));
		} 
	}

	/**
	 * Provider is parsed as an int through Utils.getInt, while x, y and z pass through as strings
	 * and are validated by getTile.
	 */
	public void getMapTile(HttpServletRequest request,
			HttpServletResponse response) throws ServerException, IOException{

		int p = Utils.getInt(request.getParameter("Provider"));
		String x = request.getParameter("x");
		String y = request.getParameter("y");
		String z = request.getParameter("z");
		byte[] bts = MapTileCache.getInstance().getTile(p , x, y, z);
		ServletResponseUtils.writeResponseBytes(request, response, bts, 4, false, bts.length);
	}


}
