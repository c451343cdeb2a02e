/*
 * Holds the catalogue of query designer expressions and answers lookups for one database driver
 * type. Each public lookup turns the driver type into a database name through the DATABASE_NAMES
 * table and then walks the expressions list. It skips entries that do not apply to that database,
 * and invisible ones too except in getExpression. The map methods pass the collected names to
 * getObjectMap, which pairs each name with a localised label from SMDResourceBundle. The nested
 * Expression, ExpressionArg and PostColumn classes describe an expression's SQL, its input
 * arguments and its post columns.
 */
package com.prinonex.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QueryDesignerExpressionData implements Serializable
{
	private static final long										serialVersionUID			= 8390392975172340332L;

	/**
	 * Starts empty, but setExpressions may set it to null; every loop checks for null, so lookups
	 * then give empty maps or a null expression.
	 */
	private List<Expression>	expressions = new ArrayList<Expression>();

	public static final String										ARG_TYPE_TEXT				= "TEXT";

	public static final String										ARG_TYPE_COLUMN				= "COLUMN";

	public static final String										ARG_TYPE_STRING				= "STRING";

	public static final String										ARG_TYPE_NUMBER				= "NUMBER";

	public static final String										ARG_TYPE_KEYWORD			= "KEYWORD";

	public static final String										ARG_TYPE_EXPRESSION			= "EXPRESSION";
	
	public static final String										ARG_TYPE_TEXT_AREA			= "TEXT-AREA";	

	public static final String										EXPR_NAME					= "EXPR_NAME";

	public static final String										EXPR_ALIAS					= "EXPR_ALIAS";

	// Database names mapped to their driver type ids
	private static final String[][]									DATABASE_NAMES				= { { "ORACLE", "SQL_SERVER", "MYSQL", "DB2", "SYBASE", "ACCESS", "EXCEL", "HSQLDB", "SAP_DATASOURCE","APACHE_DERBY" },

	{ String.valueOf(1), String.valueOf(2), String.valueOf(5),
			String.valueOf(10), String.valueOf(11), String.valueOf(4),
			String.valueOf(6), String.valueOf(12), String.valueOf(9),String.valueOf(13) }, };

	/**
	 * Collects the distinct categories of visible, applicable expressions in first-seen order; the
	 * contains check lists each category once even when several expressions share it.
	 */
	private List<String> getCategories(int driverType)
	{
		// The driver type is passed as text, so driver type 5 is looked up as "5".
		String databaseName = Utils.getDisplayString(DATABASE_NAMES, String.valueOf(driverType));
		List<String> categories = new ArrayList<String>();

		for (int i = 0; expressions != null && i < expressions.size(); i++)
		{
			Expression expr = expressions.get(i);
			if (!expr.isVisible())
				continue;
			if (!expr.isApplicableForDatabase(databaseName))
				continue;

			if (!categories.contains(expr.getCategory()))
				categories.add(expr.getCategory());
		}

		return categories;
	}

	/**
	 * Row 0 of the result holds the localised labels and row 1 the raw category names, in the same
	 * order.
	 */
	public String[][] getCategoriesMap(int driverType)
	{
		return getObjectMap("QueryDesignerExpressionData.CATEGORY", getCategories(driverType));
	}

	public String[][] getExpressionsMap(int driverType)
	{
		String databaseName = Utils.getDisplayString(DATABASE_NAMES, String.valueOf(driverType));

		List<String> exprs = new ArrayList<String>();

		for (int i = 0; expressions != null && i < expressions.size(); i++)
		{
			Expression expr = expressions.get(i);
			if (!expr.isVisible())
				continue;
			if (!expr.isApplicableForDatabase(databaseName))
				continue;

			exprs.add(expr.getName());
		}

		return getObjectMap("QueryDesignerExpressionData.EXPRESSION", exprs);
	}

	public String[][] getExpressionsMapByCategory(int driverType, String category)
	{
		String databaseName = Utils.getDisplayString(DATABASE_NAMES, String.valueOf(driverType));

		List<String> exprs = new ArrayList<String>();

		for (int i = 0; expressions != null && i < expressions.size(); i++)
		{
			Expression expr = expressions.get(i);
			if (!expr.isVisible())
				continue;
			// Category is compared with equals, so an expression's category must be non-null and
			// must match exactly, including case.
			if (!expr.getCategory().equals(category) || !expr.isApplicableForDatabase(databaseName))
				continue;

			exprs.add(expr.getName());
		}

		return getObjectMap("QueryDesignerExpressionData.EXPRESSION", exprs);
	}

	public String[][] getWizardsMap(int driverType)
	{
		String databaseName = Utils.getDisplayString(DATABASE_NAMES, String.valueOf(driverType));
		List<String> exprs = new ArrayList<String>();
		for (int i = 0; expressions != null && i < expressions.size(); i++)
		{
			Expression expr = expressions.get(i);
			if (!expr.isVisible())
				continue;
			// Only expressions flagged as wizards are listed.
			if (!expr.isWizard() || !expr.isApplicableForDatabase(databaseName))
				continue;

			exprs.add(expr.getName());
		}

		return getObjectMap("QueryDesignerExpressionData.EXPRESSION", exprs);
	}

	/**
	 * Returns the first applicable expression whose name matches regardless of case, or null when
	 * none does; unlike the map methods it does not skip invisible expressions.
	 */
	public Expression getExpression(String name, int driverType)
	{
		String databaseName = Utils.getDisplayString(DATABASE_NAMES, String.valueOf(driverType));

		for (int i = 0; expressions != null && i < expressions.size(); i++)
		{
			Expression expr = expressions.get(i);
			if (!expr.isApplicableForDatabase(databaseName))
				continue;

			if (Utils.checkEqualsIgnoreNullAndCase(expr.getName(), name))
				return expr;
		}

		return null;
	}

	/**
	 * Builds a 2 by n array with the bundle text for key + "." + name in row 0 and the name itself
	 * in row 1. With key QueryDesignerExpressionData.CATEGORY and name Date, the label is read
	 * under QueryDesignerExpressionData.CATEGORY.Date. An empty list gives two empty rows.
	 */
	private static String[][] getObjectMap(String key, List<String> strs)
	{
		String nameArr[][] = new String[2][strs.size()];
		SMDResourceBundle instance = SMDResourceBundle.getInstance();
		for (int i = 0; i < strs.size(); i++)
		{
			String name = strs.get(i);
			nameArr[0][i] = instance.getString(key + "." + name, true);
			nameArr[1][i] = name;
		}
		return nameArr;
	}

	public List<Expression> getExpressions()
	{
		return expressions;
	}

	public void setExpressions(List<Expression> expressions)
	{
		this.expressions = expressions;
	}

	/**
	 * One designer expression: its category and name, SQL text, post filter, the databases it
	 * applies to, its arguments and post columns, and flags for visibility, wizard use and
	 * deleting existing columns.
	 */
	public static class Expression implements Serializable, Cloneable
	{
		private static final long			serialVersionUID			= -2379687035144839020L;

		private String				category;

		private String				name;

		private String				sql;

		private String				postFilter;

		private List<String>		databases;

		private List<ExpressionArg>	args;

		private List<PostColumn>	postColumns;

		/**
		 * Visible by default; an invisible expression is still found by getExpression but is left
		 * out of every map.
		 */
		private boolean				visible						= true;

		private boolean				wizard;

		private boolean				deleteExistingColumns;

		public String getCategory()
		{
			return category;
		}

		public void setCategory(String category)
		{
			this.category = category;
		}

		public String getSql()
		{
			return sql;
		}

		public void setSql(String sql)
		{
			this.sql = sql;
		}

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public List<ExpressionArg> getArgs()
		{
			return args;
		}

		public void setArgs(List<ExpressionArg> args)
		{
			this.args = args;
		}

		public List<String> getDatabases()
		{
			return databases;
		}

		public void setDatabases(List<String> databases)
		{
			this.databases = databases;
		}

		public boolean isVisible()
		{
			return visible;
		}

		public void setVisible(boolean visible)
		{
			this.visible = visible;
		}

		public static long getSerialVersionUID()
		{
			return serialVersionUID;
		}

		public boolean isWizard()
		{
			return wizard;
		}

		public void setWizard(boolean wizard)
		{
			this.wizard = wizard;
		}

		public String getPostFilter()
		{
			return postFilter;
		}

		public void setPostFilter(String postFilter)
		{
			this.postFilter = postFilter;
		}

		public List<PostColumn> getPostColumns()
		{
			return postColumns;
		}

		public void setPostColumns(List<PostColumn> postColumns)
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
		 * Object.clone makes a shallow copy, so the clone shares the databases, args and
		 * postColumns lists with the original.
		 */
		public Object clone() throws CloneNotSupportedException
		{
			return super.clone();
		}

		/**
		 * databases must be non-null. An ALL entry admits any database not excluded as ~NAME,
		 * where the exclusion must match exact case; otherwise the name must be in the list,
		 * ignoring case. With [ALL, ~ACCESS], ORACLE passes at once, while ACCESS fails the first
		 * test and falls through to the list check.
		 */
		public boolean isApplicableForDatabase(String databaseName)
		{
			if (databases.contains("ALL") && !databases.contains("~" + databaseName))
				return true;

			return Utils.containsIgnoreCase(databases, databaseName);
		}
	}

	/**
	 * Describes one input an expression takes; mandatory, includeParas and showLabel default to
	 * true, and editable and repeat default to false.
	 */
	public static class ExpressionArg implements Serializable
	{
		private static final long	serialVersionUID	= 6116921967618771961L;

		private String				type;

		private String				name;

		private List<String>		options;

		private List<String>		checks;

		private List<String>		operators;

		private String				defaultValue;
									
		private String				nullValue;

		private String				separator;

		private String				template;

		private boolean				mandatory			= true;

		private boolean				editable;

		private boolean				repeat;

		private boolean				includeParas		= true;

		private boolean				showLabel			= true;

		public String getDefaultValue()
		{
			return defaultValue;
		}

		public void setDefaultValue(String defaultValue)
		{
			this.defaultValue = defaultValue;
		}

		public String getType()
		{
			return type;
		}

		public void setType(String type)
		{
			this.type = type;
		}

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public List<String> getOptions()
		{
			return options;
		}

		public void setOptions(List<String> options)
		{
			this.options = options;
		}

		public boolean isMandatory()
		{
			return mandatory;
		}

		public void setMandatory(boolean mandatory)
		{
			this.mandatory = mandatory;
		}

		public boolean isEditable()
		{
			return editable;
		}

		public void setEditable(boolean editable)
		{
			this.editable = editable;
		}

		public boolean isIncludeParas()
		{
			return includeParas;
		}

		public void setIncludeParas(boolean includeParas)
		{
			this.includeParas = includeParas;
		}

		public String getSeparator()
		{
			return separator;
		}

		public void setSeparator(String separator)
		{
			this.separator = separator;
		}

		public boolean isRepeat()
		{
			return repeat;
		}

		public void setRepeat(boolean repeat)
		{
			this.repeat = repeat;
		}

		public void setTemplate(String template)
		{
			this.template = template;
		}

		public String getTemplate()
		{
			return template;
		}

		public List<String> getChecks()
		{
			return checks;
		}

		public void setChecks(List<String> checks)
		{
			this.checks = checks;
		}

		public List<String> getOperators()
		{
			return operators;
		}

		public void setOperators(List<String> operators)
		{
			this.operators = operators;
		}

		public String getNullValue()
		{
			return nullValue;
		}

		public void setNullValue(String nullValue)
		{
			this.nullValue = nullValue;
		}

		public boolean isShowLabel()
		{
			return showLabel;
		}

		public void setShowLabel(boolean showLabel)
		{
			this.showLabel = showLabel;
		}
	}

	/**
	 * A column tied to an expression, given by its source column, function, sort order, alias and
	 * whether it is grouped.
	 */
	public static class PostColumn implements Serializable
	{
		private static final long	serialVersionUID	= 4046121972786578139L;

		private String				argColumn;

		// Meaning any created column by the expression for which this post column
		// is added

		private String				functionName;

		private String				sortOrder;

		private String				alias;

		private boolean				groupBy;

		public String getSortOrder()
		{
			return sortOrder;
		}

		public void setSortOrder(String sortOrder)
		{
			this.sortOrder = sortOrder;
		}

		public String getFunctionName()
		{
			return functionName;
		}

		public void setFunctionName(String functionName)
		{
			this.functionName = functionName;
		}

		public String getArgColumn()
		{
			return argColumn;
		}

		public void setArgColumn(String argColumn)
		{
			this.argColumn = argColumn;
		}

		public boolean isGroupBy()
		{
			return groupBy;
		}

		public void setGroupBy(boolean groupBy)
		{
			this.groupBy = groupBy;
		}

		public static long getSerialVersionUID()
		{
			return serialVersionUID;
		}

		public void setAlias(String alias)
		{
			this.alias = alias;
		}

		public String getAlias()
		{
			return alias;
		}

		public String toString()
		{
			// Parts are joined without spaces, giving text such as amountGroupBy trueOrderBy
			// ASCFunctionName SUM.
			return argColumn + "GroupBy " + groupBy + "OrderBy " + sortOrder + "FunctionName " + functionName;
		}
	}

	/**
	 * Turns the two-character sequences backslash-n and backslash-t into real newline and tab
	 * characters. The text a\nb becomes a, a line break, then b, and null is returned as is.
	 */
	public static String replaceSpecialChar(String value)
	{
		if (value == null)
			return null;
		
		value = Utils.replace(value, "\\n", "\n");
		value = Utils.replace(value, "\\t", "\t");
		
		return value;
	}
}
