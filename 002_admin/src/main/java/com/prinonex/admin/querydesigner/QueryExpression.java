/*
 * Describes one expression placed in a query: its own name and display text plus a copy of the
 * fields of an expression definition, such as SQL, post filter, post columns and whether existing
 * columns are deleted. setExpressionDefinition fills the definition fields, while the name,
 * display SQL and argument values are set separately. checkTables checks each argument value
 * against a table list, and getExpressionByName finds an expression in a list by its name. equals
 * and hashCode cover the superclass state and all nine fields.
 */
package com.prinonex.admin.querydesigner;

import com.prinonex.common.QueryDesignerExpressionData;
import com.prinonex.common.TableRowRecord;
import com.prinonex.common.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QueryExpression extends TableRowRecord
{
    private static final long serialVersionUID = 7166052406100524156L;
    /**
     * The name given to this expression; getExpressionByName and toString use it, whereas
     * expressionName holds the definition's name.
     */
    private String name;
    private String category;
    private String expressionName;
    private String sql;
    private String displaySQL;
    private String postFilter;
    private List<QueryDesignerExpressionData.PostColumn> postColumns;
    /**
     * Argument values keyed by argument name; checkTables asks each one whether its tables are
     * present.
     */
    private Map<String,QueryDesignerData.ExpressionArgValue> argumentsMap;
    private boolean deleteExistingColumns;
    
    /**
     * sets properties from the given expressionDefinition,
     * does not copy argument values 
     */
    public void setExpressionDefinition(QueryDesignerExpressionData.Expression expressionDefinition)
    {
        // A null definition leaves all fields unchanged, and name, displaySQL and argumentsMap are
        // never touched here.
        if (expressionDefinition != null) {
            this.setExpressionName(expressionDefinition.getName());
            this.setCategory(expressionDefinition.getCategory());
            this.setSql(expressionDefinition.getSql());
            this.setPostFilter(expressionDefinition.getPostFilter());
            this.setPostColumns(expressionDefinition.getPostColumns());
            this.setDeleteExistingColumns(expressionDefinition.isDeleteExistingColumns());
        }
    }
    
    /**
     * expressions have no rowid
     */
    public String getRowid()
    {
        // Always null, and setRowid ignores its value.
        return null;
    }
    public void setRowid(String rowid)
    {
    }
    
    public String getSql()
    {
        return sql;
    }
    public void setSql(String sql)
    {
        this.sql = sql;
    }
    public String getExpressionName()
    {
        return expressionName;
    }
    public void setExpressionName(String expressionName)
    {
        this.expressionName = expressionName;
    }
    public String getCategory()
    {
        return category;
    }
    public void setCategory(String category)
    {
        this.category = category;
    }
    public String getName()
    {
        return name;
    }
    public void setName(String name)
    {
        this.name = name;
    }
    public Map<String,QueryDesignerData.ExpressionArgValue> getArgumentsMap()
    {
        return argumentsMap;
    }
    public void setArgumentsMap(Map<String,QueryDesignerData.ExpressionArgValue> argumentsMap)
    {
        this.argumentsMap = argumentsMap;
    }
    public String getDisplaySQL()
    {
        return displaySQL;
    }
    public void setDisplaySQL(String displaySQL)
    {
        this.displaySQL = displaySQL;
    }
    public String getPostFilter()
    {
        return postFilter;
    }
    public void setPostFilter(String postFilter)
    {
        this.postFilter = postFilter;
    }
    public List<QueryDesignerExpressionData.PostColumn> getPostColumns()
    {
        return postColumns;
    }
    public void setPostColumns(List<QueryDesignerExpressionData.PostColumn> postColumns)
    {
        this.postColumns = postColumns;
    }
    public boolean isDeleteExistingColumns()
    {
        return deleteExistingColumns;
    }
    public void setDeleteExistingColumns(boolean deleteExistingColumns)
    {
        this.deleteExistingColumns = deleteExistingColumns;
    }
    /**
     * shows the displaySQL, or the name when no displaySQL is set
     */
    public String toString()
    {
        // Falls back to getName() only when displaySQL is null, so an empty displaySQL still shows
        // as empty text.
        return (displaySQL == null ? getName() : displaySQL);
    }
    /**
     * returns true if all the table arguments are in the list
     */
    public boolean checkTables(List<String> tableList)
    {
        // A null map passes, and so does an empty one, since the loop then never runs.
        if (argumentsMap == null) return true;
        
        // The keys are copied to a list and each value is fetched again from the map.
        List<String> argNames = new ArrayList<String>(argumentsMap.keySet());
        for (int i=0;i<argNames.size();i++)
        {
            QueryDesignerData.ExpressionArgValue argValue = argumentsMap.get(argNames.get(i));
            // Arguments with a null value are skipped, and the first value that fails ends the
            // check with false.
            if (argValue != null)
            {
                if (!argValue.checkTables(tableList)) return false;
            }
        }
        
        return true;
    }
    
    /**
     * returns the first expression in the list with the given name, or null
     */
    public static QueryExpression getExpressionByName(List<QueryExpression> expressionList, String expressionName)
    {
        // A null list is treated like an empty one and gives null.
        for (int i=0;expressionList != null && i<expressionList.size();i++)
        {
            QueryExpression expression = expressionList.get(i);
            // Matches on name, not expressionName, so two expressions from the same definition are
            // told apart by their own names.
            if (Utils.checkEqualsIgnoreNull(expression.getName(), expressionName))
            {
                return expression;
            }
        }
        return null;
    }
    
    @Override
    public int hashCode()
    {
        final int prime = 31;
        // Starts from the superclass hash so equal objects stay consistent with the super.equals
        // check in equals.
        int result = super.hashCode();
        result = prime * result + ((argumentsMap == null) ? 0 : argumentsMap.hashCode());
        result = prime * result + ((category == null) ? 0 : category.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + (deleteExistingColumns ? 1231 : 1237);
        result = prime * result + ((displaySQL == null) ? 0 : displaySQL.hashCode());
        result = prime * result + ((expressionName == null) ? 0 : expressionName.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((postColumns == null) ? 0 : postColumns.hashCode());
        result = prime * result + ((postFilter == null) ? 0 : postFilter.hashCode());
        result = prime * result + ((sql == null) ? 0 : sql.hashCode());
        return result;
    }
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        // Superclass equality is checked first, then exact class, so a subclass instance never
        // equals a QueryExpression.
        if (!super.equals(obj)) return false;
        if (getClass() != obj.getClass()) return false;
        QueryExpression other = (QueryExpression) obj;
        if (argumentsMap == null)
        {
            if (other.argumentsMap != null) return false;
        }
        else
        {
            if (!argumentsMap.equals(other.argumentsMap)) return false;
        }
        if (category == null)
        {
            if (other.category != null) return false;
        }
        else if (!category.equals(other.category)) return false;
        if (deleteExistingColumns != other.deleteExistingColumns) return false;
        if (displaySQL == null)
        {
            if (other.displaySQL != null) return false;
        }
        else if (!displaySQL.equals(other.displaySQL)) return false;
        if (expressionName == null)
        {
            if (other.expressionName != null) return false;
        }
        else if (!expressionName.equals(other.expressionName)) return false;
        if (name == null)
        {
            if (other.name != null) return false;
        }
        else if (!name.equals(other.name)) return false;
        if (postColumns == null)
        {
            if (other.postColumns != null) return false;
        }
        else if (!postColumns.equals(other.postColumns)) return false;
        if (postFilter == null)
        {
            if (other.postFilter != null) return false;
        }
        else if (!postFilter.equals(other.postFilter)) return false;
        if (sql == null)
        {
            if (other.sql != null) return false;
        }
        else if (!sql.equals(other.sql)) return false;
        return true;
    }
    
}
