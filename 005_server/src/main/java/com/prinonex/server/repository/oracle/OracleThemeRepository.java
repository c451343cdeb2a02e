/*
 * Stores report themes through the single stored procedure upd_themes, choosing the action with a
 * one-letter mode in parameter 1. The parameters are 2 id, 3 name, 4 encoded theme and 5 error
 * text. A null or empty error means success. The default theme is the DEFAULT_THEME key of the
 * repository DAO, and loads compare each theme's id with it to set the default flag. listAll
 * instead reads rpt_themes directly and fills only id and name.
 */
package com.prinonex.server.repository.oracle;

import com.prinonex.common.ReportTheme;
import com.prinonex.common.Utils;
import com.prinonex.server.repository.base.ThemeDAO;
import com.prinonex.server.servlet.DatabaseConnection;
import com.prinonex.server.servlet.LogManager;
import com.prinonex.server.servlet.ServerManager;
import com.prinonex.server.servlet.ServletResponseUtils;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class OracleThemeRepository extends OracleRepository implements ThemeDAO {
    public OracleThemeRepository(String id)
    {
        super(id);
    }

    /**
     * Loads by id ("R" mode); getTheme loads by name ("N" mode).
     */
    public ReportTheme getById(String id) throws SQLException {
        return loadTheme(id, false);
    }

    public ReportTheme getTheme(String name) throws SQLException {
        return loadTheme(name, true);
    }

    /**
     * The default key is read through the environment registered for sourceId, before this
     * method's own connection is opened.
     */
    public List<ReportTheme> listAll() throws SQLException {
        String defaultName = ServerManager.getInstance().getEnvironment(sourceId)
                                    .getDAOFactory().getRepositoryDAO().getRepositoryKey("DEFAULT_THEME");
        DatabaseConnection dbc = getConnection();
        PreparedStatement stmt= null;
        ResultSet rs = null;
        try
        {
            stmt = dbc.getOrOpenConnection().prepareStatement("select theme_id,theme_name from rpt_themes order by upper(theme_name)");
            rs = stmt.executeQuery();
            List themes = new ArrayList();
            while(rs.next())
            {
                ReportTheme theme= null;
                try
                {
                    theme = new ReportTheme();
                }
                catch(Exception e)
                {
                    LogManager.logError("Unable to load theme", e);
                }
                theme.setId(rs.getString(1));
                theme.setName(rs.getString(2));
                // The comparison here is exact and case-sensitive, unlike loadTheme, which ignores
                // case and null.
                if(theme.getId().equals(defaultName))
                {
                    theme.setDefaultTheme(true);
                }
                themes.add(theme);
            }
            return themes;
        }
        finally
        {
            ServletResponseUtils.closeResources(rs, stmt, dbc);
        }
    }

    /**
     * "N" sends the name in parameter 3 and gets the id back in parameter 2; "R" does the reverse.
     * Both receive the encoded theme in parameter 4, which rt.decode turns into the theme's
     * settings.
     */
    private ReportTheme loadTheme(String identifier,boolean isName) throws SQLException
    {
        DatabaseConnection dbc = getConnection();
        CallableStatement stmt = null;
        try
        {
            stmt = dbc.getOrOpenConnection().prepareCall("begin upd_themes(?,?,?,?,?);end;");
            stmt.registerOutParameter(4, Types.VARCHAR);
            stmt.registerOutParameter(5, Types.VARCHAR);
            if(isName)
            {
                stmt.setString(1,"N");
                stmt.registerOutParameter(2, Types.VARCHAR);
                stmt.setString(3,identifier);
            }
            else
            {
                stmt.setString(1,"R");
                stmt.setString(2,identifier);
                stmt.registerOutParameter(3, Types.VARCHAR);
            }
            stmt.execute();
            String errorText = stmt.getString(5);
            if(Utils.checkNullEmpty(errorText))
            {
                ReportTheme rt = new ReportTheme();
                if(isName)
                {
                    rt.setId(stmt.getString(2));
                    rt.setName(identifier);
                }
                else
                {
                    rt.setId(identifier);
                    rt.setName(stmt.getString(3));
                }
                rt.decode(stmt.getString(4));
                // This comparison uses the theme id, whether the theme was loaded by name or by id.
                if(Utils.checkEqualsIgnoreNullAndCase(rt.getId(),getDefaultTheme()))
                {
                    rt.setDefaultTheme(true);
                }
                return rt;
            }
            // A procedure error is logged at info level and becomes a null return, not an
            // exception.
            LogManager.logInfo("REPORT THEME: "+errorText);
            return null;
        }
        finally
        {
            ServletResponseUtils.closeResources(null, stmt, dbc);
        }
    }

    public String saveItem(ReportTheme rt) throws SQLException
    {

        DatabaseConnection dbc = getConnection();
        CallableStatement stmt = null;
        try
        {
            stmt = dbc.getOrOpenConnection().prepareCall("begin upd_themes(?,?,?,?,?);end;");
            // "I" sends the name and encoded theme in parameters 3 and 4 and receives the new id
            // in parameter 2. Parameters 3 to 5 are registered as outputs, and 3 and 4 are also
            // set as inputs.
            stmt.registerOutParameter(3, Types.VARCHAR);
            stmt.registerOutParameter(4, Types.VARCHAR);
            stmt.registerOutParameter(5, Types.VARCHAR);
            stmt.setString(1,"I");
            stmt.registerOutParameter(2, Types.VARCHAR);
            stmt.setString(3,rt.getName());
            stmt.setString(4,rt.encode());
            stmt.execute();
            String errorText = stmt.getString(5);
            String themeId = null;
            if(Utils.checkNullEmpty(errorText))
            {
               themeId = stmt.getString(2);
            }
            else
            {
                LogManager.logInfo("REPORT THEME: "+errorText);
            }
            return themeId;
        }
        finally
        {
            ServletResponseUtils.closeResources(null, stmt, dbc);
        }
    }

    public void updateItem(ReportTheme rt) throws SQLException
    {
        DatabaseConnection dbc = getConnection();
        CallableStatement stmt = null;
        try
        {
            stmt = dbc.getOrOpenConnection().prepareCall("begin upd_themes(?,?,?,?,?);end;");
            stmt.registerOutParameter(3, Types.VARCHAR);
            stmt.registerOutParameter(4, Types.VARCHAR);
            stmt.registerOutParameter(5, Types.VARCHAR);
            // "U" sends the id, name and encoded theme. Only the error text in parameter 5 is read
            // back.
            stmt.setString(1,"U");
            stmt.setString(2,rt.getId());
            stmt.setString(3,rt.getName());
            stmt.setString(4,rt.encode());
            stmt.execute();
            String errorText = stmt.getString(5);
            // Procedure failures are logged and raised as an SQLException, so callers know the
            // update did not happen.
            if(!Utils.checkNullEmpty(errorText))
            {
                LogManager.logInfo("REPORT THEME: "+errorText);
                throw new SQLException(errorText);
            }
        }
        finally
        {
            ServletResponseUtils.closeResources(null, stmt, dbc);
        }

    }

    public void deleteById(String id) throws SQLException
    {
        DatabaseConnection dbc = getConnection();
        CallableStatement stmt = null;
        try
        {
            stmt = dbc.getOrOpenConnection().prepareCall("begin upd_themes(?,?,?,?,?);end;");
            // "D" needs only the id. Unlike updateItem, an error is logged but not thrown, so
            // callers cannot tell whether the delete happened.
            stmt.setString(1,"D");
            stmt.setString(2,id);
            stmt.registerOutParameter(3, Types.VARCHAR);
            stmt.registerOutParameter(4, Types.VARCHAR);
            stmt.registerOutParameter(5, Types.VARCHAR);
            stmt.execute();
            String errorText = stmt.getString(5);
            if(!Utils.checkNullEmpty(errorText))
            {
                LogManager.logInfo("REPORT THEME: "+errorText);
            }
        }
        finally
        {
            ServletResponseUtils.closeResources(null, stmt, dbc);
        }
    }

    public boolean themeExists(String id) throws SQLException
    {
        // Returns getMetadata().isUnreferenced for type code "TH".
        return getMetadata().isUnreferenced("TH",id);
    }

    public String getDefaultTheme() throws SQLException
    {
        // Reads the same DEFAULT_THEME key that listAll reads, here through getEnvironmentManager.
        return getEnvironmentManager().getDAOFactory().getRepositoryDAO().getRepositoryKey("DEFAULT_THEME");
    }

    public void setDefaultTheme(String id) throws SQLException
    {
        // A null id is stored as an empty string, since setRepositoryValue replaces the row rather
        // than removing it.
        getEnvironmentManager().getDAOFactory().getRepositoryDAO().setRepositoryValue("DEFAULT_THEME",(id == null ? "" : id));
    }
}
