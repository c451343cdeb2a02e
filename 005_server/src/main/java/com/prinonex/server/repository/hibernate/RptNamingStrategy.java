/*
 * Makes every table name that Hibernate derives from an entity class start with rpt_. The parent
 * ImprovedNamingStrategy first reduces the class name to its unqualified form and converts camel
 * case to lower case with underscores.
 */
package com.prinonex.server.repository.hibernate;

import org.hibernate.cfg.ImprovedNamingStrategy;

/**
 * A tuning of the standard hibernate naming convention - prefixes the table names with 'rpt_'
 */
public class RptNamingStrategy extends ImprovedNamingStrategy {

	/**
	 * Prepended only in classToTableName, so table names set explicitly through tableName do not
	 * get it.
	 */
	private static final String tablePrefix = "rpt_";

	@Override
	public String classToTableName(String className) {
		// Example: com.x.ReportItem becomes report_item and then rpt_report_item.
		return tablePrefix.concat( super.classToTableName( className ));
	}

	@Override
	public String collectionTableName(String ownerEntity, String ownerEntityTable, String associatedEntity,
			String associatedEntityTable, String propertyName) {
		// Every override from here on passes its arguments unchanged to ImprovedNamingStrategy, so
		// these names follow the parent rules exactly.
		return super.collectionTableName( ownerEntity, ownerEntityTable, associatedEntity, associatedEntityTable,
				propertyName );
	}

	@Override
	public String columnName(String columnName) {
		return super.columnName( columnName );
	}

	@Override
	public String foreignKeyColumnName(String propertyName, String propertyEntityName, String propertyTableName,
			String referencedColumnName) {
		return super.foreignKeyColumnName( propertyName, propertyEntityName, propertyTableName, referencedColumnName );
	}

	@Override
	public String joinKeyColumnName(String joinedColumn, String joinedTable) {
		return super.joinKeyColumnName( joinedColumn, joinedTable );
	}

	@Override
	public String logicalCollectionColumnName(String columnName, String propertyName, String referencedColumn) {
		return super.logicalCollectionColumnName( columnName, propertyName, referencedColumn );
	}

	@Override
	public String logicalCollectionTableName(String tableName, String ownerEntityTable, String associatedEntityTable,
			String propertyName) {
		return super.logicalCollectionTableName( tableName, ownerEntityTable, associatedEntityTable, propertyName );
	}

	@Override
	public String logicalColumnName(String columnName, String propertyName) {
		return super.logicalColumnName( columnName, propertyName );
	}

	@Override
	public String propertyToColumnName(String propertyName) {
		return super.propertyToColumnName( propertyName );
	}

	@Override
	public String tableName(String tableName) {
		return super.tableName( tableName );
	}

	public static void main(String[] args) {
	}
}
