package com.prinonex.server.reporter;

import com.prinonex.server.servlet.LogManager;
import com.prinonex.server.servlet.ServerManager;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * The Class FavoriteManager.
 */
public class FavoriteManager {

  /** The manager instance. */
  private static FavoriteManager instance = new FavoriteManager();

  /**
   * Gets the single instance of FavoriteManager.
   * 
   * @return single instance of FavoriteManager
   */
  public static FavoriteManager getInstance() {
    return instance;
  }

  /**
   * Execute.
   * 
   * @param environment the environment
   * @param params the params
   * @return the object
   * @throws SQLException the SQL exception
   */
  public Object execute(String environment, Map<String, Object> params) throws SQLException {

    // The unboxing cast throws NullPointerException when FavoriteType is absent and
    // ClassCastException when it is not an Integer.
    int type = (Integer) params.get("FavoriteType");

    String controlType = (String) params.get("ControlType");
    String login = (String) params.get("login");
    String reportId = (String) params.get("ReportId");

    // Invoke action based on favorite type
    switch (type) {
      // Only favorite type 1 is handled, and every DAO call below also passes category 1.
      case 1:
        // An unknown or null ControlType falls through to the break and the method returns null.
        if ("InsertControlType".equals(controlType))
          return addFavorite(environment, login, reportId); // Add as new
        else if ("DeleteControlType".equals(controlType))
          return deleteFavorite(environment, login, reportId);
        else if ("ReadControlType".equals(controlType))
          return listFavorites(environment, login); // List favorites
        break;
      default:
        // Log invalid type
        LogManager.logDebug("Invalid type");
    }

    // Null is returned for an unhandled type or control type and also for a successful add, so
    // callers cannot tell these apart.
    return null;
  }

  /**
   * Adds the favorite.
   * 
   * @param environment the environment
   * @param login the login
   * @param reportId the report id
   * @return the string
   * @throws SQLException the SQL exception
   */
  public String addFavorite(String environment, String login, String reportId) throws SQLException {
    // Check for existing favorite
    if (ServerManager.getInstance().getEnvironment(environment).getDAOFactory().getFavoriteDAO().hasFavorite(1, login, reportId))
      return "DUPLICATE";

    // Add as new favorite
    ServerManager.getInstance().getEnvironment(environment).getDAOFactory().getFavoriteDAO().addFavorite(1, login, reportId);

    // Null means the favorite was added; "DUPLICATE" means it already existed and nothing was
    // written.
    return null;
  }

  /**
   * Deletes the favorite.
   * 
   * @param environment the environment
   * @param login the login
   * @param reportId the report id
   * @return null
   * @throws SQLException the SQL exception
   */
  public String deleteFavorite(String environment, String login, String reportId) throws SQLException {
    return ServerManager.getInstance().getEnvironment(environment).getDAOFactory().getFavoriteDAO().deleteFavorite(1, login, reportId);
  }

  /**
   * List favorites.
   * 
   * @param environment the environment
   * @param login the login
   * @return the list
   * @throws SQLException the SQL exception
   */
  public List<String> listFavorites(String environment, String login) throws SQLException {
    return ServerManager.getInstance().getEnvironment(environment).getDAOFactory().getFavoriteDAO().listFavorites(1, login);
  }
}
