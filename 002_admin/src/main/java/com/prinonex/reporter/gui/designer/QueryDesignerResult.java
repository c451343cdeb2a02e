package com.prinonex.reporter.gui.designer;

/**
 * What a query designer hands back to the SQL tab: the SQL to run and the designer's own saved
 * form of the query.
 */
public interface QueryDesignerResult {

	String getSql();

	String getQueryDesignerSql();
}
